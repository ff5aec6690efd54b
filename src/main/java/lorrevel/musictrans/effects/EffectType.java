package lorrevel.musictrans.effects;

/**
 * The effects of the effects row, in button order.
 */
enum EffectType {
	VOICE_REMOVAL, SURROUND, EQUALIZER;

	/**
	 * Declaration order is button order, so reordering the constants reorders the row.
	 */
	static EffectType[] all() {
		return values();
	}
}
