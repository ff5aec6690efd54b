/*
 * Sends the license dialog's purchase button to the static openWebsite, which opens the product
 * page.
 */
package lorrevel.musictrans.dialog;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class WebsiteListener extends SelectionHandler {
	
	private LicenseDialog dialog;
	
	WebsiteListener(LicenseDialog dialog) {
		this.dialog= dialog;
	}
	
	public final void onSelected(Widget widget) {
		LicenseDialog.openWebsite();
	}

}
