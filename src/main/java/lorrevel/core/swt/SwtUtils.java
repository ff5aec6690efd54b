package lorrevel.core.swt;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Static SWT helpers: colours, fonts, classpath images, GridData hints, shell placement, modal
 * loops and message dialogs.
 */
public final class SwtUtils {
	/** The application's Display, set by main before any widget is built. */
	public static Display display;
	/**
	 * Unsynchronized, so fonts should be created on the UI thread only.
	 */
	private static HashMap<String, Font> fonts = new HashMap<>();

	/** "#RRGGBB" or "#AARRGGBB"; a Color has no alpha, so the alpha pair is ignored. */
	public static Color parseColor(String color) {
		// Only the last six digits count: "#80FF8000" and "#FF8000" both give red 255, green 128,
		// blue 0.
		int rgb = (int) Long.parseLong(color.substring(color.length() - 6), 16);
		return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	/** The application's Display, or the current thread's when main has not set it. */
	static Display device() {
		return display != null ? display : Display.getCurrent();
	}

	/** Fonts are shared per name, size and style and live as long as the Display. */
	public static Font createFont(String name, int size, int style) {
		String key = name + "/" + size + "/" + style;
		Font font = fonts.get(key);
		// A disposed font, e.g. after its Display ended, is replaced rather than returned.
		if (font == null || font.isDisposed()) {
			font = new Font(device(), name, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	/** The control's GridData, installing a new one when it has none. */
	public static GridData applyGridData(Control control) {
		// Existing GridData is edited in place, so successive hint calls accumulate on one object.
		if (control.getLayoutData() instanceof GridData)
			return (GridData) control.getLayoutData();
		GridData data = new GridData();
		control.setLayoutData(data);
		return data;
	}

	public static void fillHorizontal(Control control) {
		GridData data = applyGridData(control);
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
	}

	public static void fillVertical(Control control) {
		GridData data = applyGridData(control);
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
	}

	public static void fillBoth(Control control) {
		fillHorizontal(control);
		fillVertical(control);
	}

	public static void setWidthHint(Control control, int width) {
		applyGridData(control).widthHint = width;
	}

	public static void setHeightHint(Control control, int height) {
		applyGridData(control).heightHint = height;
	}

	public static void setSizeHint(Control control, int width, int height) {
		setWidthHint(control, width);
		setHeightHint(control, height);
	}

	public static void setHorizontalAlignment(Control control, int alignment) {
		applyGridData(control).horizontalAlignment = alignment;
	}

	/** Adds the grab flags of a GridData style (GRAB_HORIZONTAL, GRAB_VERTICAL). */
	public static void setGridStyle(Control control, int style) {
		GridData data = applyGridData(control);
		// Only grab flags are honoured; other style bits, e.g. FILL_HORIZONTAL, are ignored.
		if ((style & GridData.GRAB_HORIZONTAL) != 0) data.grabExcessHorizontalSpace = true;
		if ((style & GridData.GRAB_VERTICAL) != 0) data.grabExcessVerticalSpace = true;
	}

	public static Shell getShell(Control control) {
		return control.getShell();
	}

	/** Centres the shell over its parent shell, or on the screen when it has none. */
	public static void centerOnParent(Shell shell) {
		if (shell.getParent() == null) {
			centerOnScreen(shell);
			return;
		}
		center(shell, shell.getParent().getBounds());
	}

	public static void centerOnScreen(Shell shell) {
		center(shell, shell.getDisplay().getPrimaryMonitor().getClientArea());
	}

	private static void center(Shell shell, Rectangle area) {
		Rectangle bounds = shell.getBounds();
		// E.g. a 200-wide shell over an area at x 100, width 1000, goes to 500.
		shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
	}

	/** Runs the event loop until the shell is disposed. */
	public static void runEventLoop(Shell shell) {
		// Uses the calling thread's Display, so this must run on the UI thread.
		Display d = Display.getCurrent();
		while (!shell.isDisposed()) {
			// Sleeps only when no event was pending, so the loop never spins.
			if (!d.readAndDispatch())
				d.sleep();
		}
	}

	/**
	 * Modal message: a shell titled title holding a wrapped Label and an OK button; returns once
	 * it is closed.
	 */
	public static void showMessage(Control parent, String title, String text) {
		// APPLICATION_MODAL blocks input to the other shells while this one is open.
		Shell shell = new Shell(getShell(parent), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, false));
		Label label = new Label(shell, SWT.WRAP);
		label.setText(text);
		// Caps the wrap width at 400 pixels; shorter text keeps its natural width.
		setWidthHint(label, Math.min(label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 400));
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		setHorizontalAlignment(ok, SWT.CENTER);
		setWidthHint(ok, 80);
		ok.addSelectionListener(new CloseHandler(shell));
		shell.setDefaultButton(ok);
		// Packed before centring so the final size is used.
		shell.pack();
		centerOnParent(shell);
		shell.open();
		// Nested loop: events keep flowing, and the call returns once OK or the close box disposes
		// the shell.
		runEventLoop(shell);
	}

	/** Adds a Label and a bordered Text filling its cell; returns the Text. */
	public static Text addTextField(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		fillHorizontal(text);
		return text;
	}

	/** A PNG (or other SWT image) from the classpath. */
	public static Image loadImage(Display d, String path) throws IOException {
		InputStream in = SwtUtils.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
			throw new FileNotFoundException(path);
		try {
			return new Image(d, in);
		} finally {
			in.close();
		}
	}

	/** The pattern's "{size}" replaced by 16, 32, 48 and 64. */
	public static Image[] loadIcons(Display d, String pattern) throws IOException {
		int[] sizes = {16, 32, 48, 64};
		Image[] icons = new Image[sizes.length];
		for (int i = 0; i < sizes.length; i++)
			icons[i] = loadImage(d, pattern.replace("{size}", Integer.toString(sizes[i])));
		return icons;
	}

	/** Decodes image file bytes (PNG, JPEG, ...) on the application's Display. */
	public static Image loadImage(byte[] data) {
		// Uses device(), so off the UI thread it needs main to have set display.
		return new Image(device(), new ByteArrayInputStream(data));
	}

	/** A new image of the given size holding the source scaled smoothly. */
	public static Image scaleImage(Image image, int width, int height) {
		// The caller owns and must dispose the new image; the source is left untouched.
		Image scaled = new Image(image.getDevice(), width, height);
		GC gc = new GC(scaled);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		Rectangle r = image.getBounds();
		gc.drawImage(image, 0, 0, r.width, r.height, 0, 0, width, height);
		gc.dispose();
		return scaled;
	}

	/** The text, shortened with "..." until it fits width pixels. */
	public static String fitText(GC gc, int width, String text) {
		if (gc.textExtent(text).x <= width)
			return text;
		int n = text.length();
		// Drops one character per pass, re-measuring each time; if even "..." is too wide, the
		// result is just "...".
		while (n > 0 && gc.textExtent(text.substring(0, n) + "...").x > width)
			n--;
		return text.substring(0, n) + "...";
	}
}

