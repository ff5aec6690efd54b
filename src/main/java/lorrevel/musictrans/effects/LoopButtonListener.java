package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

/**
 * Loop start, loop end and loop off buttons of the ControlsPanel.
 */
final class LoopButtonListener extends SelectionHandler {

	private ControlsPanel panel;

	LoopButtonListener(ControlsPanel panel) {
		this.panel = panel;
	}

	public final void onSelected(Widget widget) {
		// All three loop buttons share this listener; ControlsPanel tells them apart by widget
		// identity.
		panel.onButton(widget);
	}
}
