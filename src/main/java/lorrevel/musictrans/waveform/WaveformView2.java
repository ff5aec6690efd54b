/*
 * Draws the loaded audio as a scrollable, zoomable waveform with time ticks, a selection
 * highlight, a playback cursor, a loop bar, zoom buttons and a time label. load supplies the
 * controller and audio source. onPaint rebuilds a cached waveform image from smoothed levels only
 * when zoom, offset, width or selection changed, then composes the overlays in an offscreen
 * buffer. Mouse press, drag and release pan the view, while clicks go to the zoom buttons or seek
 * playback. Offset and zoom changes report the visible range to an optional OverviewBar.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import lorrevel.core.TextUtils;
import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.OffscreenBuffer;
import lorrevel.core.swt.Paint;
import lorrevel.musictrans.Logger;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.Theme;
import lorrevel.musictrans.audio.AudioConstants;
import lorrevel.musictrans.audio.AudioProcessor;


public class WaveformView2 extends CustomCanvas {


	private static final String logTag = WaveformView2.class.getSimpleName();
	/**
	 * Mouse x at press time; onDrag pans by the distance moved from it.
	 */
	private float dragStartX;

	public WaveformView2(Composite parent) {
		super(parent,SWT.NO_BACKGROUND);

		buffer = new OffscreenBuffer(getDisplay());
		waveColor = new Paint("#FF66EA31");
		gridPaint = new Paint("#50FFFFFF");
		backgroundPaint = new Paint("#FF000000");
		highlightPaint = new Paint("#FF6631EA");
		markerPaint = new Paint("#60DEA680");
		markerLinePaint = new Paint("#A0DEA680");
		cursorPaint = new Paint("#C0F9E2B6");

		markerLinePaint.setFont(Theme.fontName,Theme.smallTextSize,SWT.NORMAL);
		// Text insets in pixels for tick labels; textY also sets the height of the label strip
		// reserved above the waveform.
		textX = 4;
		textY = 2;

		loopBar = new LoopBar(this);
		zoomControls = new ZoomControls(this);
		timeLabel = new TimeLabel(this);

		// Loop bar edits reach the external LoopListener through ScrollForwarder, which doubles
		// the positions.
		loopBar.setListener(new ScrollForwarder(this));
		zoomControls.stepListener = new StepListenerAdapter(this);

	}


	/**
	 * Must be called before audio can be painted; setting cachedOffset to -1 forces the next paint
	 * to rebuild the image.
	 */
	public final void load(MainController controller, AudioProcessor data) {
		this.controller = controller;
		this.waveData = data;
		scrollOffset = 0;
		cachedOffset = -1;
		viewSpan = getContentWidth();
	}

	public final void onPaint(PaintEvent pe) {
		GC gc = pe.gc;
		// while a file is being opened the old data stays, but none of it is painted
		if(waveData == null || controller.getAudioFile() == null) {
      backgroundPaint.apply(pe.gc);
      pe.gc.fillRectangle(0,0, getBounds().width,getBounds().height);
      return;
    }
		boolean pixelsChanged = false;
		int width = getContentWidth();
		int viewHeight = getContentHeight();
		// viewSpan follows the width on every paint, so offset clamping and pixel timing use the
		// current size.
		viewSpan = getContentWidth();
		int old = zoom;
		// Resetting zoom first makes setZoom see a change, so it clamps the scroll offset
		// and refreshes the loop bar against the current width.
		zoom = -1;
    setZoom(old);
		// Height of the label strip: the small text size plus twice the vertical text inset.
		int top = (int)(Theme.smallTextSize+(textY*2));

		int height = viewHeight-top;
		// Scales a level to half a bar's height; e.g. with height 260 a level of 127 gives h 127,
		// a bar 254 pixels tall.
		float heightFactor = height/260f;


		// The smoothed levels are rebuilt only when zoom, scroll offset, width or the dirty
		// flag changed; otherwise the cached image is reused.
		if(zoom != cachedZoom || cachedOffset != scrollOffset || dirty || cachedWidth != width) {
			// One level per column at this zoom; the drawing loop below reads it at scrollOffset
			// plus column and stops at its end.
			byte samples[] = waveData.getLevels(zoom, width);

			if(smoothed == null || smoothed.length != samples.length) {
				smoothed = new int[samples.length];
			}

			dirty = false;
			pixelsChanged = true;
			cachedZoom = zoom;
			cachedOffset = scrollOffset;
			cachedWidth = width;

			// moving average over the last four levels
			int pos = 0;
			for(int i = 0; i < window.length; i++)
				window[i] = 0;

			for(int i = 0; i < samples.length; i++) {
				int sample = samples[i];
				// Negative bytes are shifted up by 128, so levels fall in 0..127; e.g. -28 becomes
				// 100.
				if(sample<0) sample += 128;

				window[pos] = sample;

				int tot = sample;
				// Sums the current level and the three before it in the ring; early on, the zeroed
				// slots pull the average down, e.g. a first level of 100 gives 25.
				for(int j = 1; j < 4; j++) {
					int idx = pos-j;
					if(idx < 0) idx += window.length;

					tot += window[idx];
				};

				int value = (int)(tot / 4);
				smoothed[i] = value;

				pos++;
				if(pos >= window.length) {
					pos = 0;
				}

			}

		}


		if(pixelsChanged) {
			Logger.log(logTag,"new pixels");
			if(waveImage != null) waveImage.dispose();

      int midHeight = height / 2;
			// The image is sized to the full content height and is disposed and recreated on every
			// rebuild.
			waveImage = new Image(Display.getDefault(),width,viewHeight);
			gc = new GC(waveImage);

			backgroundPaint.apply(gc);
      gc.fillRectangle(0,0,width,viewHeight);

      // Selection bounds pass through screenToOffset so they compare with the column index i.
      int selStart = screenToOffset(selectionStart);
      int selEnd = screenToOffset(selectionEnd);
      // A -1 in either bound means no selection is drawn.
      boolean drawSelection = (selectionStart >=0) && (selectionEnd >=0);


			int ofs = scrollOffset;


			// Time per column scaled by SAMPLE_SCALE; timeAt turns a column into tenths of a
			// second.
			float time = (float) (AudioConstants.SAMPLE_SCALE * waveData.pixelTime(zoom, width));
			// totalTime is the time at the right edge and y the time at the left edge.
			float totalTime = timeAt(ofs, time, width);
			float y = timeAt(ofs, time, 0);

			// ten ticks across the visible width
			float distance = (totalTime-y) / 10f;
			float nextTickTime = 0;


			// Index of the tick interval containing the column just left of the view; e.g.
			// distance 50 and time 120 give index 2, so the next tick is at 150.
			float currentTickTime = (int)(timeAt(ofs, time, -1) / distance);
			nextTickTime = distance+(distance*currentTickTime);

			for(int i = 0; i < width; i++) {
				// Stops where the level data ends, leaving the rest of the view as background.
				if((ofs+i) >= smoothed.length) break;

				float sample = (float) smoothed[ofs+i];

				Paint stroke = waveColor;

				if(drawSelection && (i >= selStart) && (i <= selEnd)) {
					stroke = highlightPaint;
				}


				// Alpha rises with the level, from 96 at silence to 254 at 127.
				int intensity = (int)(96.0 + 1.25*sample);
				stroke.setAlpha(intensity);

				stroke.apply(gc);

				float h = sample * heightFactor;

				gc.drawLine(i,(int)(top+midHeight-h),i,(int)(top+midHeight+h));

				// Draw Time Ticks
				y = timeAt(ofs, time, i);

				if(y >= nextTickTime) {

					markerPaint.apply(gc);
					gc.drawLine(i, 0, i, viewHeight);

					markerLinePaint.apply(gc);

					// y is in tenths of a second; e.g. 754 gives minute 1, second 15, tenth 4.
					int seconds10ths = (int)y;

          int tenth = seconds10ths % 10;
          int seconds = seconds10ths / 10;
          int minutes = seconds / 60;
          seconds = seconds % 60;
					String sec10ths = "";

					// Tenths are shown only when ticks are less than one second (10 tenths) apart.
					if(distance < 10f) sec10ths = "."+tenth;

					gc.drawText(TextUtils.leftPad(""+minutes,2)+":"+TextUtils.leftPad(""+seconds,2)+sec10ths, (int)(i+textX), (int)textY, true); // transparent
					// Moves ahead by one interval per tick, so each column draws at most one tick.
					nextTickTime += distance;
				}

			}

			// draw center line
			gridPaint.apply(gc);
      gc.drawLine(0, midHeight+top, width, midHeight + top);

      gc.dispose();
		}

    // Only the waveform is cached; the cursor, loop bar, zoom buttons and time label are drawn
    // fresh on every paint.
    gc = buffer.begin(width, viewHeight);

    // draw waveform
    Rectangle imgSize = waveImage.getBounds();
    gc.drawImage(waveImage, padding.x, padding.y, imgSize.width, imgSize.height, 0, 0, width, viewHeight);

    // draw cursor
    int cursorX = cursorX();
    // The cursor is drawn only when its column lies inside the view.
    if(cursorX >= 0 && cursorX < width) {
      cursorPaint.apply(gc);
      gc.drawLine(cursorX, padding.y, cursorX, padding.y + viewHeight);
    }

    // draw loop bar
		loopBar.draw(gc);

    // draw the zoom control
		zoomControls.zoomBounds.y = padding.y+4;
		// The zoom buttons and time label are re-anchored on each paint to the top-right and
		// bottom-right corners, 4 pixels in, so they follow resizes.
		zoomControls.zoomBounds.x = padding.x+getBounds().width - zoomControls.zoomBounds.width - 4;
    zoomControls.draw(gc);

		timeLabel.bounds.y = padding.y + getBounds().height-4 - timeLabel.bounds.height;
    timeLabel.bounds.x = padding.x + getBounds().width - timeLabel.bounds.width - 4;
    timeLabel.drawTime(gc,playbackMarker);
		buffer.paintTo(pe.gc);
	}



	private boolean dragging = false;

	private AudioProcessor waveData;
	private Image waveImage = null;
	/**
	 * Last cursor column seen by setCursor; ViewRefresher scrolls by it.
	 */
	int lastCursorX = -1;
	private float textX, textY;
	/**
	 * Level index shown at column 0, kept in 0..maxOffset by setOffset.
	 */
	private int scrollOffset = 0;
	/**
	 * Zoom level; stepping keeps it within 0..10.
	 */
	private int zoom = 0;
	private int viewSpan = 0;
	/**
	 * Cursor position after setCursor halves its input.
	 */
	private int cursorPos = 0;

	private Paint waveColor, backgroundPaint, gridPaint;

	/**
	 * Selection bounds after halving; -1 means unset.
	 */
	private int selectionStart = -1;
	private int selectionEnd = -1;
	private Paint highlightPaint;
	private Paint cursorPaint;
	private int[] smoothed = null;
	/**
	 * Ring buffer for the four-level moving average.
	 */
	private int[] window = new int[4];
	private int cachedZoom = -1;
	private int cachedOffset = -1;
	/**
	 * Set by selection changes to force an image rebuild on the next paint.
	 */
	private boolean dirty = false;

	private int cachedWidth = 0;
	private LoopBar loopBar = null;
	private int playbackMarker = 0;

	private OverviewBar positionListener = null;
	/**
	 * Read by ScrollForwarder.
	 */
	LoopListener listener = null;
	private ZoomControls zoomControls = null;
  private TimeLabel timeLabel = null;
	private Paint markerPaint;
	private Paint markerLinePaint;
	private int dragStartOffset;
	private MainController controller;

	/**
	 * Largest scroll offset for the current zoom and view span; 0 when no audio is loaded.
	 */
	private int maxOffset() {
		if(waveData == null) return 0;

		return waveData.maxOffset(zoom,viewSpan);
	}

	/**
	 * Clamps n into 0..maxOffset, e.g. 620 with a maximum of 500 becomes 500. It returns false
	 * when the result equals the current offset, so callers repaint only on change. On change it
	 * syncs the loop bar and the overview bar.
	 */
	private boolean setOffset(int n) {
		if(n < 0) n = 0;

		int m = maxOffset();
		if(n > m) n = m;

		if(scrollOffset == n) return false;

		scrollOffset = n;
		loopBar.setOffset(scrollOffset);
    notifyPosition();

		return true;
	}

	/**
	 * Input is halved, like setSelectionEnd and setCursor; dirty makes the next paint draw the
	 * highlight.
	 */
	public final void setSelectionStart(int x) {
		selectionStart = x / 2;
		dirty = true;
    loopBar.setStartPosition(selectionStart);
		refresh();
	}

	public final void setSelectionEnd(int x) {
		selectionEnd = x / 2;
		dirty = true;
    loopBar.setEndPosition(selectionEnd);
		refresh();
	}

	public final void clearSelection() {
		selectionStart = -1;
		selectionEnd = -1;
		dirty = true;
    this.loopBar.reset();
		refresh();
	}

	private int cursorX() {
		return screenToOffset(cursorPos);
	}

  /**
   * Divides by the scaled time per pixel and subtracts the scroll offset; the result is negative
   * or past the width when the position is off screen.
   */
  private int screenToOffset(int screenX) {
    if(waveData == null) return 0;
    float timePerPixel = waveData.pixelTime(zoom,viewSpan);
    return (int)(screenX / (AudioConstants.SAMPLE_SCALE * timePerPixel)) - scrollOffset;
  }

  /**
   * Time in tenths of a second at column x of the view: (x plus ofs) times time times 2, over
   * frequency times channels, times 10.
   */
  private float timeAt(int ofs,float time, int x) {
		return (((x+ofs)*time)*2) / (controller.getFrequency() * controller.getChannels()) * 10f;
	}

  /**
   * Sends the view start, span and cursor times to the overview bar; does nothing without audio or
   * without an overview bar.
   */
  final void notifyPosition() {
    if(waveData == null) return;

    float position0 = waveData.offsetTime(zoom,scrollOffset,viewSpan);
    float position1 = waveData.offsetTime(zoom,viewSpan,viewSpan);
    float cursor = waveData.cursorTime(cursorPos);
    if(positionListener != null) {
      positionListener.setView(position0,position1,cursor);
    }
  }

  /**
   * Repaints and queues a deferred scroll only when the cursor column changes.
   */
  public final void setCursor(int x) {
		cursorPos = x / 2;
		int newCursor = cursorX();
		if(newCursor != lastCursorX) {
			lastCursorX = newCursor;
			refresh();
			runAsync(new ViewRefresher(this));
		}
	}

	/**
	 * Pages the view: a delta past 90% of the span moves forward by 80% of it, and a negative
	 * delta moves back by that amount. Other deltas do nothing, as does any delta while dragging.
	 * E.g. span 1000 and column 950 add 800.
	 */
	public final void scrollBy(int delta) {
		if(dragging) return;

		if(delta>viewSpan * 0.9) {
			if(setOffset((int)(scrollOffset+(viewSpan*0.8)))) refresh();
		} else if(delta<0) {
			if(setOffset(scrollOffset+delta)) refresh();
		}

	}

	public final void setLoopListener(LoopListener l) {
		this.listener = l;
	}

	public final void setPositionListener(OverviewBar positionListener) {
		this.positionListener = positionListener;
	}

	public final void setPlaybackMarker(int playbackMarker) {
		this.playbackMarker = playbackMarker;
	}


  /**
   * Returns false when n equals the current zoom, skipping the clamp and notifications.
   */
  public final boolean setZoom(int n) {
    if(n == zoom) return false;

    zoom = n;

    // A new zoom can lower maxOffset, so the offset is clamped and the loop bar synced.
    int maxOfs = maxOffset();
    if(scrollOffset > maxOfs) {
      scrollOffset = maxOfs;
      loopBar.setOffset(scrollOffset);
    }

    // The loop bar scale follows the time per pixel at the new zoom; waveData must be set by this
    // point.
    loopBar.setScale(waveData.pixelTime(zoom,getContentWidth()));

		notifyPosition();
    return true;
  }

	public final void stepBackward() {
		if(zoom<=0) return;

		setZoom(zoom-1);

    refresh();
	}

	public final void stepForward() {
		// Zoom never goes past 10 by stepping.
		if(zoom>=10) return;

		setZoom(zoom + 1);
		refresh();
	}
	
	@Override
	public final void onDispose() {
		// Releases every paint, the zoom button and icon images, the label resources, the cached
		// image and the buffer.
		waveColor.dispose();
		backgroundPaint.dispose();
		gridPaint.dispose();
		cursorPaint.dispose();
		highlightPaint.dispose();
		markerPaint.dispose();
		markerLinePaint.dispose();

		zoomControls.zoomInButton.dispose();
		zoomControls.zoomOutButton.dispose();

		zoomControls.zoomInIcon.dispose();
		zoomControls.zoomOutIcon.dispose();

		timeLabel.background.dispose();
    timeLabel.label.dispose();

		if(waveImage != null) waveImage.dispose();
		buffer.dispose();
	}
	
  private OffscreenBuffer buffer = null;

	protected final void onClick(MouseEvent e) {
    // Clicks on zoom buttons are consumed; any other click becomes a seek to the time under the
    // column.
    if(zoomControls.handleClick(e)) return;

		int offset = e.x+scrollOffset;
		float timePerPixel = waveData.pixelTime(zoom,viewSpan);
    int second = (int) ((offset * timePerPixel) * AudioConstants.SAMPLE_SCALE * 2);

		controller.seekTo(second);
	}


	protected final void onDrag(MouseEvent e) {
		// Loop bar drags take priority over panning.
		if(loopBar.onMouseMove(e)) return;
		if(!dragging) return;


		// Dragging left moves forward in time; e.g. pressing at x 300 with offset 100 and moving
		// to 250 gives offset 150.
		float dx = dragStartX-e.x;
		int oldOffset = scrollOffset;
		setOffset((int) (dragStartOffset + dx));
		if(oldOffset != scrollOffset) {
			redraw();
		}

	}

	protected final void onRelease(MouseEvent e) {
		dragging = false;
		zoomControls.releaseButtons();
		loopBar.onMouseUp();
	}


	/**
	 * Every press starts a pan, even one that lands on a zoom button or the loop bar.
	 */
	protected final void onPress(MouseEvent e) {
		zoomControls.onMouseDown(e);
		loopBar.onMouseDown(e);
		dragStartX = e.x;
		dragStartOffset = scrollOffset;
		dragging = true;
	}

}
