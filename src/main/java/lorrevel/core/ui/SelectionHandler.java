package lorrevel.core.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Widget;

/**
 * Selection listener whose subclasses only say what a selection of a widget does.
 */
public abstract class SelectionHandler implements SelectionListener {

	public abstract void onSelected(Widget widget);

	@Override
	public void widgetSelected(SelectionEvent e) {
		onSelected(e.widget);
	}

	/**
	 * Default selection, such as Enter or a double-click, is ignored; only widgetSelected reaches
	 * onSelected.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
