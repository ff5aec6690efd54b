package lorrevel.core.swt;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

/**
 * Closes a message shell when its OK button is pressed.
 */
final class CloseHandler extends SelectionHandler {
	private Shell shell;

	CloseHandler(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void onSelected(Widget widget) {
		// Closing disposes the shell, so runEventLoop in showMessage returns.
		shell.close();
	}
}
