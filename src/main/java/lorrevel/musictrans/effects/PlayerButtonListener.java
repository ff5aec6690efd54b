/*
 * Forwards Play and Stop selections to TrackListPanel.onButton, which tells the two buttons apart
 * by the widget passed in.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

/**
 * Play and Stop buttons of the TrackListPanel.
 */
final class PlayerButtonListener extends SelectionHandler {

	private TrackListPanel panel;

	PlayerButtonListener(TrackListPanel panel) {
		this.panel = panel;
	}

	public final void onSelected(Widget widget) {
		panel.onButton(widget);
	}
}
