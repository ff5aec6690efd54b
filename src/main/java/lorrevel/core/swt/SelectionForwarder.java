/*
 * Wraps the untyped SWT Event in a SelectionEvent and hands it to widgetSelected, the same entry
 * point a Button calls on its selection listeners.
 */
package lorrevel.core.swt;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import lorrevel.core.ui.SelectionHandler;

/**
 * Passes a CustomCanvas's Selection event to a SelectionHandler.
 */
final class SelectionForwarder implements Listener {
	private SelectionHandler handler;

	SelectionForwarder(SelectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void handleEvent(Event event) {
		handler.widgetSelected(new SelectionEvent(event));
	}
}
