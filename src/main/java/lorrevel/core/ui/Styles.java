package lorrevel.core.ui;

import lorrevel.core.swt.Paint;

/**
 * Named fills of the toolkit's buttons; "button" is the only style.
 */
public final class Styles {
	private static Paint button;

	/**
	 * Every name returns the same lazily created fill, so the name has no effect.
	 */
	public static Paint get(String name) {
		if (button == null)
			button = new Paint("#FF505860");
		return button;
	}
}
