/*
 * Draws a 3 x 3 pattern grid and turns a touch gesture into an ordered list of joined cells.
 * onTouchEvent clears the previous pattern on ACTION_DOWN and feeds every sampled finger position
 * to joinDotAt. On ACTION_UP it hands the listener a copy of the pattern and its digit string.
 * onDraw renders from the same pattern list, joined matrix and last finger position. The geometry
 * helpers work the grid out from the current view size on every call, so no layout values are
 * cached.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 grid of white dots, centred in the largest square that fits the view. A drag joins each
 * dot it passes over once; the path runs between the joined dots and on to the finger while it
 * is down. When the finger lifts, the listener gets the cells in order.
 */
public class MaterialLockView extends View
{
	/**
	 * Sizes are in dp and are multiplied by the screen density where they are used: at density 2 a
	 * plain dot has a 12 px radius and a joined dot 24 px.
	 */
	private static final float dotRadius = 6f; // dp
	private static final float joinedDotRadius = 12f; // dp
	private static final float pathWidth = 4f; // dp

	public static class Cell
	{
		public final int row;
		public final int column;

		Cell(int row, int column)
		{
			this.row = row;
			this.column = column;
		}
	}

	/**
	 * Colours the path and joined dots: Correct in white, Wrong in red.
	 */
	public enum DisplayMode
	{
		Correct,
		Wrong
	}

	public static abstract class OnPatternListener
	{
		/**
		 * Invoked when the first dot of a new drag joins.
		 */
		public void onPatternStart()
		{
		}

		/**
		 * Invoked when the finger lifts after at least one dot joined. SimplePattern holds one
		 * character per cell, its 1-based index row * 3 + column + 1, so the top row then the
		 * centre is "1235".
		 */
		public void onPatternDetected(List<Cell> pattern, String SimplePattern)
		{
		}
	}

	private final float density;
	private final Paint dotPaint;
	private final Paint pathPaint;
	private final List<Cell> pattern = new ArrayList<>();
	/**
	 * Mirrors pattern as a lookup, so joinDotAt can reject an already joined cell without scanning
	 * the list; the two must always be reset together, as clearPattern does.
	 */
	private final boolean[][] joined = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inStealthMode;
	private boolean tactileFeedbackEnabled = true;
	private OnPatternListener onPatternListener;
	/**
	 * Finger position while a drag is in progress; the path ends there.
	 */
	private boolean dragging;
	private float fingerX;
	private float fingerY;

	public MaterialLockView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		density = getResources().getDisplayMetrics().density;

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(Color.WHITE);
		dotPaint.setStyle(Paint.Style.FILL);

		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(pathWidth * density);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setInStealthMode(boolean inStealthMode)
	{
		this.inStealthMode = inStealthMode;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled)
	{
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setOnPatternListener(OnPatternListener onPatternListener)
	{
		this.onPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode)
	{
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * Drops the joined dots and returns to the Correct display.
	 */
	public void clearPattern()
	{
		pattern.clear();
		joined[0] = new boolean[3];
		joined[1] = new boolean[3];
		joined[2] = new boolean[3];
		// Clearing also drops a Wrong display, so every new drag starts in the Correct colours.
		displayMode = DisplayMode.Correct;
		dragging = false;
		invalidate();
	}

	private float cellSize()
	{
		// Side of one cell in the largest square that fits: a 900 x 1200 view gives 300, and the
		// square then sits (1200 - 900) / 2 = 150 px below the top edge.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column)
	{
		// The first term is the margin beside the square and the second the offset of the cell's
		// centre; for column 0 in a 900 px wide view that is 0 + 150 = 150.
		return (getWidth() - 3 * cellSize()) / 2f + (column + 0.5f) * cellSize();
	}

	private float centerY(int row)
	{
		return (getHeight() - 3 * cellSize()) / 2f + (row + 0.5f) * cellSize();
	}

	/**
	 * Joins the dot within a third of a cell of (x, y), unless none is there or it already joined.
	 */
	private void joinDotAt(float x, float y)
	{
		// With the 300 px cell from cellSize, a point must land within 100 px of a dot's centre,
		// so the hit areas of neighbouring dots, 300 px apart, never overlap.
		float hitRadius = cellSize() / 3f;

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				if (joined[row][column] || Math.hypot(x - centerX(column), y - centerY(row)) > hitRadius) {
					continue;
				}
				joined[row][column] = true;
				pattern.add(new Cell(row, column));
				// The two ignore flags make the vibration depend only on tactileFeedbackEnabled,
				// not on the system or view haptic settings.
				if (tactileFeedbackEnabled) {
					performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
				}
				// The pattern was emptied on ACTION_DOWN, so a size of 1 marks the first join of
				// this drag and onPatternStart fires at most once per drag.
				if (pattern.size() == 1 && onPatternListener != null) {
					onPatternListener.onPatternStart();
				}
				// At most one dot joins per sampled point.
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new drag replaces whatever pattern is still shown.
				clearPattern();
				dragging = true;
				joinDotAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Historical points keep a fast drag from skipping the dots between two events.
				for (int i = 0; i < event.getHistorySize(); i++) {
					joinDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				joinDotAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				// Lifting ends the line to the finger but keeps the joined dots on screen until
				// clearPattern or the next ACTION_DOWN.
				dragging = false;
				if (!pattern.isEmpty() && onPatternListener != null) {
					StringBuilder simplePattern = new StringBuilder();
					for (Cell cell : pattern) {
						// Cell indices run from 1 to 9, so each cell adds exactly one digit: row
						// 1, column 2 appends 6.
						simplePattern.append(cell.row * 3 + cell.column + 1);
					}
					// The listener gets a copy, so a later clearPattern does not empty the list it
					// holds.
					onPatternListener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				break;
		}
		// Stored after the switch for every action, so the tail drawn in onDraw ends at the newest
		// point.
		fingerX = event.getX();
		fingerY = event.getY();
		invalidate();
		// Returning true claims the whole gesture, so the view keeps receiving the move and up
		// events that follow ACTION_DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Stealth mode hides the lines and the joined-dot discs but still draws the plain white
		// dots.
		boolean showPath = !inStealthMode && !pattern.isEmpty();
		// The colour is picked on every frame from displayMode, so setDisplayMode only has to
		// invalidate.
		pathPaint.setColor(displayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE);

		if (showPath) {
			// Starting at 1 pairs each cell with the one before it, so a single-cell pattern draws
			// no segment.
			for (int i = 1; i < pattern.size(); i++) {
				Cell from = pattern.get(i - 1);
				Cell to = pattern.get(i);
				canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
			}
			// The tail to the finger is drawn only while the finger is down.
			if (dragging) {
				Cell last = pattern.get(pattern.size() - 1);
				canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, pathPaint);
			}
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				canvas.drawCircle(centerX(column), centerY(row), dotRadius * density, dotPaint);
				if (showPath && joined[row][column]) {
					// The shared path paint switches to FILL for the larger joined-dot disc and
					// back to STROKE, so it leaves the loop in the state the constructor set.
					pathPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(column), centerY(row), joinedDotRadius * density, pathPaint);
					pathPaint.setStyle(Paint.Style.STROKE);
				}
			}
		}
	}
}
