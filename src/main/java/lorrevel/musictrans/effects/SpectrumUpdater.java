package lorrevel.musictrans.effects;

/**
 * Timer runnable of the ToolBar's display loop.
 */
final class SpectrumUpdater implements Runnable {

	private ToolBar toolBar;

	SpectrumUpdater(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	@Override
	public final void run() {
		// Each run is one tick; ToolBar.update schedules this same instance again, and
		// timerExec(-1) cancels it.
		toolBar.update();
	}
}
