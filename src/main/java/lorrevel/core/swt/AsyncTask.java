package lorrevel.core.swt;

import org.eclipse.swt.widgets.Display;

/**
 * A job whose doInBackground runs on the shared worker thread; its result then goes to
 * onPostExecute, or its exception to onError, on the UI thread.
 */
public abstract class AsyncTask {
	/** The worker every task is queued on; main starts it before any task runs. */
	public static TaskRunner worker;

	/** Queues the task on the worker; without a worker nothing runs. */
	public void execute() {
		if (worker != null)
			worker.post(this);
	}

	public abstract Object doInBackground();

	public abstract void onPostExecute(Object result);

	public void onError(Exception e) {
		e.printStackTrace();
	}

	/** Worker side: runs doInBackground and posts the outcome to the UI thread. */
	void run(Display display) {
		Object result = null;
		Exception error = null;
		try {
			// Only Exception is caught; an Error ends the worker thread and no completion is
			// posted.
			result = doInBackground();
		} catch (Exception e) {
			error = e;
		}
		// Once the display is disposed the outcome is dropped, since asyncExec would throw.
		if (!display.isDisposed())
			display.asyncExec(new TaskCompletion(this, result, error));
	}
}
