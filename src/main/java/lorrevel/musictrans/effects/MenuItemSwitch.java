package lorrevel.musictrans.effects;

/**
 * The case of MenuActionListener's switch for each action number (action - 1): 1 voice removal,
 * 2 surround, 3 equalizer.
 */
final class MenuItemSwitch {

	/**
	 * Entry action - 1 holds the case, so action 2 selects case 2, surround.
	 */
	static final int[] map = new int[] {1, 2, 3};
}
