/*
 * Selection handler registered on the tempo panel's percentage label, keeping the panel that
 * created it.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class TempoClickListener extends SelectionHandler {
	
	private TempoPanel panel;

	TempoClickListener (TempoPanel panel) {
		this.panel = panel;
	}

	public final void onSelected(Widget widget) {
		
	}
	

}
