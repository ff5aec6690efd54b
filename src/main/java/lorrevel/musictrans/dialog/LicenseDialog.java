/*
 * Modal window where the user enters an email and a license key, then buys, asks for the key to be
 * resent, or activates. The constructor builds the widgets and fills both fields from the stored
 * "musictrans" preferences. It then opens the shell and runs its event loop. Three listener
 * classes route button clicks back to openWebsite, resendEmail and activate. Activation writes the
 * entries back to the same preferences and sets the public activated flag, which callers read
 * after the constructor returns.
 */
package lorrevel.musictrans.dialog;

import java.net.URLEncoder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONException;
import org.json.JSONObject;

import lorrevel.core.Preferences;
import lorrevel.core.swt.AsyncTask;
import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.LicenseStrings;

public final class LicenseDialog  {
	
	private Shell shell;
	/**
	 * Stays false unless activate passes both checks and saves, so closing the window any other
	 * way reports no activation.
	 */
	public boolean activated = false;
	
	/**
	 * The {email} placeholder is replaced with the URL-encoded address before the host is put in
	 * front.
	 */
	private static String RESEND_PATH="/services/resend.php?email={email}";
	
	public LicenseDialog(Shell parent) {
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		shell.setText("MusicTrans License Key");
		shell.setImages(parent.getImages());
		shell.setLayout(new GridLayout(1,true));

		Label label = new Label(shell, SWT.WRAP);
		label.setText(LicenseStrings.enterEmailMessage);
		SwtUtils.applyGridData(label);
		SwtUtils.setWidthHint(label, 300);
		SwtUtils.setHorizontalAlignment(label, SWT.CENTER);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout(2,false));
		SwtUtils.setHorizontalAlignment(composite, SWT.CENTER);
		
		Text emailField   = SwtUtils.addTextField(composite, LicenseStrings.emailLabel); 
		SwtUtils.setWidthHint(emailField, 200);
		Text licenseField = SwtUtils.addTextField(composite,LicenseStrings.keyCodeLabel);
		SwtUtils.setWidthHint(licenseField, 200);
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(3,true));
		SwtUtils.fillHorizontal(buttonComposite);
		Button purchase = new Button(buttonComposite, SWT.PUSH);
		purchase.setText(LicenseStrings.purchaseLabel);
		SwtUtils.setHorizontalAlignment(purchase, SWT.CENTER);
		
		Button resend	= new Button(buttonComposite, SWT.PUSH);
		resend	.setText(LicenseStrings.resendLabel);
		SwtUtils.setHorizontalAlignment(resend, SWT.CENTER);
		
		Button activate   = new Button(buttonComposite, SWT.PUSH);
		activate.setText(LicenseStrings.validateLabel);
		SwtUtils.setHorizontalAlignment(activate, SWT.CENTER);
		
		purchase.addSelectionListener(new WebsiteListener(this));
		resend	.addSelectionListener(new ResendListener(this, resend, emailField));
		activate .addSelectionListener(new ActivateListener(this, activate, emailField, licenseField));
		
		
		Preferences settings = new Preferences("musictrans");
		JSONObject json = settings.getData();
		// optString yields an empty string for a missing key, so on a first run both fields start
		// blank instead of failing.
		emailField   .setText(json.optString("userid"));
		licenseField .setText(json.optString("keycode"));
		
		shell.pack();
		SwtUtils.centerOnParent(shell);
		shell.open();
		SwtUtils.runEventLoop(shell);
	}

	protected final void resendEmail(Button button, String email) {
		if (email.trim().length()==0) {
			SwtUtils.showMessage(SwtUtils.getShell(button), LicenseStrings.resendTitle, LicenseStrings.emailRequiredMessage);
			return;
		}
		// The button stays disabled while the request runs, which blocks duplicate sends;
		// ResendTask turns it back on after showing the reply.
		button.setEnabled(false);
		ResendResponseParser parser = new ResendResponseParser(this);
		String path = RESEND_PATH.replace("{email}", URLEncoder.encode(email));
		String url = "http://api.vendor.example/"+path;
		AsyncTask task = new ResendTask(this, parser, url, email, button);
		task.execute();
	}
	
	protected static void openWebsite() {
		Program.launch("http://vendor.example");
	}
	
	/**
	 * Email is checked before the code, so with both blank only the missing-email message appears;
	 * blank means empty after trimming.
	 */
	protected final void activate(Button button, String email, String code) {
		if (email.trim().length()==0) {
			SwtUtils.showMessage(SwtUtils.getShell(button), LicenseStrings.keyCodeTitle, LicenseStrings.emailMissingMessage);
			return;
		}
		
		if (code.trim().length()==0) {
			SwtUtils.showMessage(SwtUtils.getShell(button), LicenseStrings.keyCodeTitle, LicenseStrings.keyCodeRequiredMessage);
			return;
		}
		
		Preferences settings = new Preferences("musictrans");
		JSONObject json = settings.getData();
		try {
			json.put("userid", email);
			json.put("keycode", code);
			json.remove("deviceCode");
		} catch (JSONException e) {
			// A JSON failure is only printed; the preferences are still saved and the dialog still
			// reports activation.
			e.printStackTrace();
		}
		settings.save();			
		activated = true;
		shell.close();
	}
	
	

}
