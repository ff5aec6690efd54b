/*
 * Forwards clicks on the track panel's key button to TrackInfoPanel.checkLicense, which opens the
 * license dialog.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class LicenseClickListener extends SelectionHandler {

	private TrackInfoPanel panel;

	LicenseClickListener (TrackInfoPanel panel) {
		this.panel = panel;
	}
	

	public final void onSelected(Widget widget) {
		panel.checkLicense();
	}
}
