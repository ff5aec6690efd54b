package lorrevel.core.swt.widgets;

/**
 * Told of every value change of a Slider; byUser is true for changes made with the mouse.
 */
public interface SliderListener {
	/**
	 * Called after the new value is stored and a redraw is requested.
	 */
	void onValueChanged(Slider slider, int value, boolean byUser);
}
