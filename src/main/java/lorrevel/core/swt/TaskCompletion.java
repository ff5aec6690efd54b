package lorrevel.core.swt;

/**
 * UI-thread end of an AsyncTask: hands the result to onPostExecute or the error to onError.
 */
final class TaskCompletion implements Runnable {
	private AsyncTask task;
	private Object result;
	private Exception error;

	TaskCompletion(AsyncTask task, Object result, Exception error) {
		this.task = task;
		this.result = result;
		this.error = error;
	}

	@Override
	public void run() {
		// Exactly one hook runs; a null result still goes to onPostExecute.
		if (error != null)
			task.onError(error);
		else
			task.onPostExecute(result);
	}
}
