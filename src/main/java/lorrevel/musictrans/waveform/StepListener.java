/*
 * Callback pair for single-step zoom requests from the zoom buttons.
 */
package lorrevel.musictrans.waveform;

interface StepListener {
	void onStepBackward();
	void onStepForward();
}
