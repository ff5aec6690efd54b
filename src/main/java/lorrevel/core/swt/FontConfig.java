package lorrevel.core.swt;

/**
 * Default font of the toolkit's text-drawing widgets; main copies the theme into it.
 */
public final class FontConfig {
	/**
	 * Read when a font is created, so changes reach only widgets built afterwards.
	 */
	public static String fontName = "Sans";
	public static int normalSize = 10;
	public static int smallSize = 9;
}
