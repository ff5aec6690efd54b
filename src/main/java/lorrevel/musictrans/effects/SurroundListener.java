package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.ToggleButton;
import lorrevel.core.ui.SelectionHandler;

/**
 * Sends the surround dialog's toggle and channel choice to the dialog whenever either changes.
 */
final class SurroundListener extends SelectionHandler {

	private SurroundDialog dialog;
	private ToggleButton toggle;
	private ComboBox channelCombo;

	SurroundListener(SurroundDialog dialog, ToggleButton toggle, ComboBox channelCombo) {
		this.dialog = dialog;
		this.toggle = toggle;
		this.channelCombo = channelCombo;
	}

	public final void onSelected(Widget widget) {
		// ToggleButton flips before its handlers run, so isSelected is the new state; both values
		// are sent on every change.
		dialog.setSurround(toggle.isSelected(), channelCombo.getSelectionIndex());
	}
}
