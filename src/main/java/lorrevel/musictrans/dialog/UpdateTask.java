/*
 * Runs owner.checkForUpdate in the background and shows UpdateDialog when a message comes back. In
 * every outcome, an error included, it then calls showLicenseDialog(false) on the owner.
 */
package lorrevel.musictrans.dialog;

import lorrevel.core.swt.AsyncTask;

final class UpdateTask extends AsyncTask {
	
	private MainWindow owner;
	
	UpdateTask(MainWindow owner) {
		this.owner = owner;
	}
	
	public final void onError(Exception e) {
		e.printStackTrace();
		owner.showLicenseDialog(false);
	}

	@Override
	public final void onPostExecute(Object object) {
		String msg = (String)object;
		if (msg != null) {
			UpdateDialog dialog = new UpdateDialog(owner.window, msg);
			dialog.open();
		}
		owner.showLicenseDialog(false);
	}

	@Override
	public final Object doInBackground() {
		return owner.checkForUpdate();
	}

}
