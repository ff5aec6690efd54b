/*
 * Shared, mutable look settings: a font name, a colour list for the spectrum display and a set of
 * sizes. MusicTransDesktop.main overwrites several fields per operating system before any window
 * is built, so the values here are what other systems use.
 */
package lorrevel.musictrans;

public final class Theme {
	/**
	 * Replaced by a font family name on Windows, Linux and macOS.
	 */
	public static String fontName = "Ubuntu-R.ttf";
	
	public static final String[] spectrumColors = new String[] {
		"#FF0238A0",  
		"#FF084098",
		"#FF024882",
		"#FF08508C",
		"#FF025886",
		"#FF086080",
		"#FF056878",
		"#FF057072",
		"#FF05786C",
		"#FF058066",
		"#FF058860",
		"#FF059058",
		"#FF059852",
		"#FF05A050",
		"#FF05A84D",
		"#FF05B04C",
		"#FF05B846",
		"#FF05BA44",
		"#FF05BD42",
		"#FF05C040",
		"#FF05C838",
		"#FF05CA36",
		"#FF05CD34",
		"#FF05D032",
		"#FFF05003" 
	};

	public static int largeTextSize = 56;
	public static int smallTextSize = 13;
	public static int headingSize = 18;
	public static int bodySize = 14;
	public static int captionSize = 12;
	public static int buttonSize = 40;
	public static int padding = 4;
	public static int smallIconSize = 16;
	public static int panelWidth = 400;
	public static int labelSize = 14;
	public static int tinySize = 12;
	public static int subtitleSize = 12;
	public static int spacing = 8;
	public static int borderWidth = 4;
	public static int gapWidth = 4;
	public static int marginSize = 6;
}
