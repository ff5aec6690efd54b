package lorrevel.core.swt;

import java.util.ArrayDeque;

import org.eclipse.swt.widgets.Display;

/**
 * The worker thread of AsyncTask: runs queued tasks one after another until shutdown, finishing
 * the tasks already queued.
 */
public class TaskRunner extends Thread {
	private Display display;
	private ArrayDeque<AsyncTask> queue = new ArrayDeque<>();
	private boolean stopping;

	public TaskRunner(Display display) {
		super("TaskRunner");
		this.display = display;
	}

	synchronized void post(AsyncTask task) {
		queue.add(task);
		notifyAll();
	}

	/** Lets the thread end once the queue is empty. */
	public synchronized void shutdown() {
		stopping = true;
		notifyAll();
	}

	private synchronized AsyncTask next() throws InterruptedException {
		while (queue.isEmpty() && !stopping)
			wait();
		// Null only once stopping with an empty queue, which ends run.
		return queue.poll();
	}

	@Override
	public void run() {
		try {
			AsyncTask task;
			// Tasks run one at a time in posting order, so a slow task delays all later ones.
			while ((task = next()) != null)
				task.run(display);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
