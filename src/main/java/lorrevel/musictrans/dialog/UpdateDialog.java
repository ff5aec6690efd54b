/*
 * Modal notice offering a new version, with a download button that opens the product web page and
 * an ignore button that closes the notice. The constructor only builds the widgets and wires the
 * two listeners. open must be called afterwards to size, center, show and run the window.
 */
package lorrevel.musictrans.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.LicenseStrings;

public final class UpdateDialog {
	
	/**
	 * Package-visible so that IgnoreListener can close it.
	 */
	Shell shell;
	
	public UpdateDialog(Shell parent, String message) {
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		shell.setText(LicenseStrings.updateTitle);
		shell.setImages(parent.getImages());
		shell.setLayout(new GridLayout(1,true));
		
		Label label = new Label(shell, SWT.WRAP);
		// The message wraps within the 300-pixel width hint set below.
		label.setText(message);
		SwtUtils.applyGridData(label);
		SwtUtils.setWidthHint(label, 300);
		SwtUtils.setHorizontalAlignment(label, SWT.CENTER);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout(2,false));
		SwtUtils.fillHorizontal(composite);
		
		Button download = new Button(composite, SWT.PUSH);
		download.setText("Download Update");
		SwtUtils.fillHorizontal(download);

		Button ignore = new Button(composite, SWT.PUSH);
		ignore.setText("Ignore");
		SwtUtils.fillHorizontal(ignore);
		
		download.addSelectionListener(new DownloadListener(this));
		ignore   .addSelectionListener(new IgnoreListener(this));
	}

	public final void open() {
		shell.pack();
		SwtUtils.centerOnParent(shell);
		shell.open();
		SwtUtils.runEventLoop(shell);
	}

}
