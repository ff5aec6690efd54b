/*
 * Runs on the UI thread after a license check. It clears the drop area and refreshes views, then
 * opens the command-line file if there is one, or else the most recent file, but only when the
 * license is valid. Last, it shows the validation result with {code} set to the reason, or, when
 * no result was requested, the demo notice on a fault.
 */
package lorrevel.musictrans.dialog;

import java.io.File;

import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.LicenseStrings;
import lorrevel.musictrans.MusicTransDesktop;

final class LicenseCheckRunnable implements Runnable {
	private MainWindow window;
	private boolean showResult;
	private String code;

	LicenseCheckRunnable(MainWindow window, boolean showResult, String code) {
		this.window = window;
		this.showResult = showResult;
		this.code = code;
	}

	@Override
	public final void run() {
		window.dropArea.updateInfo(null);
		window.refreshViews();
		
		File startupFile = MusicTransDesktop.getStartupFile();
		if (startupFile != null) {
			window.openFile(startupFile.getAbsolutePath());
		} else {
			if (!window.licenseFault) {
				// try to open previous recent file
				window.openLastRecent();
			}
		}
		
		if (showResult) {
			String message = window.licenseFault ? LicenseStrings.licenseErrorMessage : LicenseStrings.licenseSuccessMessage;
			message = message.replace("{code}", code);
			SwtUtils.showMessage(window.dropArea.getControl(), LicenseStrings.licenseDialogTitle, message);
		} else {
			if (window.licenseFault) {
				SwtUtils.showMessage(window.dropArea.getControl(), LicenseStrings.demoTitle, LicenseStrings.demoMessage);
			}
		}
	}
}
