/*
 * User-facing texts for the demo notice, key-code license validation, key-code re-send requests
 * and the update prompt, held as public static fields that dialogs read directly. Placeholders in
 * braces are filled in by callers; LicenseCheckRunnable, for one, replaces {code} with the
 * validation reason.
 */
package lorrevel.musictrans;

public final class LicenseStrings {
	public static String demoTitle = "MusicTrans DEMO";
	public static String demoMessage = "This is a DEMO version of MusicTrans.\n\nThe DEMO will run for about 6 minutes and then it will go to SILENCE.\n\nIf you have purchased a license, use the Key icon to register your email and Key Code.";
	public static String licenseDialogTitle = "Key Code License Validation";
	/**
	 * The {code} marker receives the failure reason; the success text below has no marker, so the
	 * same replace call leaves it unchanged.
	 */
	public static String licenseErrorMessage = "The email and/or key code cannot be validated.\n\nReason: {code}\n\nMusicTrans will continue running as DEMO.";
	public static String licenseSuccessMessage = "Your license has been verified.  Thanks for your support";
	/**
	 * Static fields initialize in textual order, so this field must stay above the two messages
	 * that concatenate it, or they would embed null.
	 */
	private static String author = "Jane Doe <jane.doe@mail.example>";
	public static String purchaseLabel = "Purchase";
	public static String validateLabel = "Validate";
	
	public static String resendLabel = "Re-send Key Code";
	public static String resendTitle = "Key Code re-send request";
	public static String emailRequiredMessage = "You must supply your email address";
	public static String resendErrorMessage = "Error requesting key code. Please write to " + author;
	/**
	 * {email} appears here and twice in the not-found message below; a single String.replace call
	 * covers every occurrence.
	 */
	public static String resendSuccessMessage = "Your Key Code has been sent to {email}";
	public static String emailNotFoundMessage = "The email address {email} was not found.\nIf you purchased MusicTrans recently, you should receive your Key Code at {email} in a few minutes.\n\nPlease write to " + author + " if you still have not received your Key Code."; 

	public static String enterEmailMessage = "Enter the email address that you used to purchase MusicTrans and the Key Code that has been sent to that email address.";
	public static String emailLabel = "E-mail";
	public static String keyCodeLabel = "Key Code";
	public static String keyCodeTitle = "Key Code Validation";
	public static String emailMissingMessage = "You must supply your email address";
	public static String keyCodeRequiredMessage = "You must supply your key code";
	
	public static String updateMessage = "There is a new version of MusicTrans available.  We recommend you to download and install the new version.";
	public static String updateTitle = "Update available";
}
