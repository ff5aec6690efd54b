package lorrevel.core.swt.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.ImageAsset;
import lorrevel.core.swt.Paint;

/**
 * On/off switch drawn from an ImageAsset; a click flips state 1 and then fires the selection
 * handlers. The on state gets a green fill and its marker on the right.
 */
public class ToggleButton extends CustomCanvas {
	private ImageAsset image;
	private int alpha = 255;
	private Paint onPaint = new Paint("#9040D040");
	private Paint markPaint = new Paint("#FFF0F0F0");

	public ToggleButton(Composite parent, int style) {
		super(parent, style);
	}

	public void setImage(ImageAsset image) {
		this.image = image;
		refresh();
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		refresh();
	}

	public boolean isSelected() {
		return getState(1);
	}

	@Override
	protected void onClick(MouseEvent e) {
		// Flipping first means the selection handlers already see the new isSelected.
		setState(1, !getState(1));
	}

	@Override
	protected void onPaint(PaintEvent e) {
		GC gc = e.gc;
		int w = getClientArea().width;
		int h = getClientArea().height;
		// Set before the image so it fades too; each Paint's apply later replaces it with its own
		// alpha.
		gc.setAlpha(alpha);
		if (image != null) {
			image.setState(3, getState(3));
			image.draw(gc, 0, 0, w, h);
		}
		boolean on = isSelected();
		if (on) {
			onPaint.apply(gc);
			gc.fillRoundRectangle(0, 0, w, h, 8, 8);
		}
		markPaint.apply(gc);
		// Marker diameter is height minus 8, leaving 4 pixels all round; e.g. height 24 gives a
		// 16-pixel circle.
		int d = h - 8;
		gc.fillOval(on ? w - d - 4 : 4, 4, d, d);
	}

	@Override
	protected void onDispose() {
		if (image != null)
			image.dispose();
	}
}
