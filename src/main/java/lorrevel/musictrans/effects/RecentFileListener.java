/*
 * Stands for one recent track in the menu; selecting it closes the menu first and then passes the
 * track to the player's addRecent.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;
import lorrevel.musictrans.audio.AudioFile;

final class RecentFileListener extends SelectionHandler {

	private FileOpener opener;
	private AudioFile track;

	RecentFileListener(FileOpener opener, AudioFile track) {
		this.opener = opener;
		this.track = track;
	}
	
	public final void onSelected(Widget widget) {
		opener.menuShell.close();
		opener.player.addRecent(track);
	}

}
