package lorrevel.musictrans.effects;

/**
 * The action number of each effect button, indexed by the button's "id".
 */
final class MenuItems {

	static int[] ids() {
		// Each call returns a new array, so a caller can change it without affecting other
		// callers.
		return new int[] {1, 2, 3};
	}
}
