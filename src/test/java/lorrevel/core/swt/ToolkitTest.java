/*
 * Sends synthetic mouse events to a Slider and a ToggleButton, and runs two AsyncTask probes. Each
 * widget test builds a shell on the shared display and disposes it in finally. Recorders turn each
 * callback into a string, so every test compares one list or one outcome. The task test pumps the
 * event loop until both probes report.
 */
package lorrevel.core.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.SliderListener;
import lorrevel.core.swt.widgets.ToggleButton;
import lorrevel.core.ui.SelectionHandler;
import lorrevel.musictrans.TestSupport;

/**
 * Toolkit rules the effect dialogs and tasks rest on: mouse input on sliders and toggles, and the
 * hand-back of task results to the UI thread.
 */
class ToolkitTest {

	@Test
	void verticalSliderFollowsTheMouseAndTellsWhoMovedIt() {
		Shell shell = new Shell(TestSupport.display());
		try {
			Slider slider = new Slider(shell, SWT.VERTICAL);
			// knob height 12, so the travel runs from y=6 (maximum) to y=106 (0)
			slider.setBounds(0, 0, 40, 112);
			List<String> seen = new ArrayList<>();
			slider.addSliderListener(new Recorder(seen));
			// Pressing at y=6 puts the knob at the top: value 100, by the user. y=81 is 75 of the
			// 100 travel pixels down, so the move reports 25.
			slider.notifyListeners(SWT.MouseDown, mouse(20, 6));
			slider.notifyListeners(SWT.MouseMove, mouse(20, 81));
			// Releasing at the same point adds no entry, as the expected list shows.
			slider.notifyListeners(SWT.MouseUp, mouse(20, 81));
			// A value set from code is recorded with byUser false.
			slider.setValue(60, true, false);
			assertEquals(List.of("100 true", "25 true", "60 false"), seen);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void toggleClickFlipsBeforeHandlersButADragIsNoClick() {
		Shell shell = new Shell(TestSupport.display());
		try {
			ToggleButton toggle = new ToggleButton(shell, SWT.CHECK);
			toggle.setBounds(0, 0, 55, 24);
			List<String> seen = new ArrayList<>();
			toggle.addSelectionHandler(new ToggleRecorder(seen, toggle));
			toggle.notifyListeners(SWT.MouseDown, mouse(5, 5));
			// A press and release at one point is a click. The handler already sees the toggle
			// selected, which gives "selected true".
			toggle.notifyListeners(SWT.MouseUp, mouse(5, 5));
			toggle.notifyListeners(SWT.MouseDown, mouse(5, 5));
			toggle.notifyListeners(SWT.MouseMove, mouse(30, 5));
			// This press moves 25 pixels before release, so it counts as a drag and adds no second
			// entry.
			toggle.notifyListeners(SWT.MouseUp, mouse(30, 5));
			assertEquals(List.of("selected true"), seen);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void taskResultsAndErrorsComeBackOnTheUiThread() {
		TestSupport.display();
		Probe ok = new Probe(false);
		Probe failing = new Probe(true);
		// Both probes run on the worker; ok returns the worker thread's name, which the expected
		// string gives as TaskRunner.
		ok.execute();
		failing.execute();
		// Results come back through the event loop, so the test pumps it for up to 5 s instead of
		// sleeping.
		TestSupport.pumpUntil(new Done(ok, failing), 5000);
		assertEquals("result TaskRunner on UI true", ok.outcome);
		assertEquals("error boom on UI true", failing.outcome);
	}

	private static Event mouse(int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		return e;
	}

	static final class Recorder implements SliderListener {
		private List<String> seen;

		Recorder(List<String> seen) {
			this.seen = seen;
		}

		public void onValueChanged(Slider slider, int value, boolean byUser) {
			seen.add(value + " " + byUser);
		}
	}

	static final class ToggleRecorder extends SelectionHandler {
		private List<String> seen;
		private ToggleButton toggle;

		ToggleRecorder(List<String> seen, ToggleButton toggle) {
			this.seen = seen;
			this.toggle = toggle;
		}

		public void onSelected(Widget widget) {
			seen.add((widget == toggle ? "selected " : "other ") + toggle.isSelected());
		}
	}

	static final class Probe extends AsyncTask {
		private boolean fail;
		/**
		 * Stays null until onPostExecute or onError sets it; Done treats null as not finished.
		 */
		volatile String outcome;

		Probe(boolean fail) {
			this.fail = fail;
		}

		public Object doInBackground() {
			if (fail) throw new IllegalStateException("boom");
			return Thread.currentThread().getName();
		}

		public void onPostExecute(Object result) {
			outcome = "result " + result + " on UI " + onUiThread();
		}

		public void onError(Exception e) {
			outcome = "error " + e.getMessage() + " on UI " + onUiThread();
		}

		private static boolean onUiThread() {
			return Thread.currentThread() == TestSupport.display().getThread();
		}
	}

	static final class Done implements BooleanSupplier {
		private Probe[] probes;

		Done(Probe... probes) {
			this.probes = probes;
		}

		public boolean getAsBoolean() {
			// Done holds only once every probe has an outcome.
			for (Probe probe : probes)
				if (probe.outcome == null) return false;
			return true;
		}
	}
}
