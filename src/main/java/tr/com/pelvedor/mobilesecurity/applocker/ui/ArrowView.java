/*
 * Draws a white dashed cubic curve that rises from near x = originX at mid-height to a point near
 * the top, and ends it with two short solid strokes that form an arrowhead. The constructor fixes
 * both x positions in pixels and reads the display density. onDraw converts the dp constants
 * through dpToPx, draws the curve, then calls drawArm twice from the curve's end point.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ArrowView extends View
{
	private static final int padding = 10; // dp

	private static final float armLength = 95f;
	private static final float armWidth = 30f;
	private static final float tipOffset = 25f;
	private static final int spacing = 10;
	private static final int strokeGap = 10;
	/**
	 * Unlike padding and spacing, strokeLength is used unscaled, so the dash pattern is in raw
	 * pixels at every density.
	 */
	private static final int strokeLength = 10; // length of the dash of the lines in px

	// reference coordinates of the curve start and the arrow tip
	private final int originX;
	private final int tipX;

	private final float density;

	/**
	 * originX and tipX are in pixels.
	 */
	public ArrowView(Context context, int originX, int tipX)
	{
		super(context);

		this.originX = originX;
		this.tipX = tipX;
		density = getResources().getDisplayMetrics().density;
	}

	@SuppressWarnings("SuspiciousNameCombination")
	private void drawArm(Canvas canvas, float startX, float startY, float degrees, float length, Paint paint)
	{
		// Finds the end point by polar offset. Canvas y grows downward, so positive angles turn
		// clockwise: 125° gives cos −0.57 and sin 0.82 (down-left), and 65° gives down-right.
		float endX = (float)(startX + Math.cos(Math.toRadians(degrees)) * length);
		float endY = (float)(startY + Math.sin(Math.toRadians(degrees)) * length);

		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	private float dpToPx(float dp)
	{
		return dp * density;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		Paint dottedPaint = new Paint();
		dottedPaint.setAntiAlias(true);
		dottedPaint.setColor(Color.WHITE);
		dottedPaint.setStyle(Paint.Style.STROKE);
		dottedPaint.setStrokeWidth(dpToPx(2));
		// The dash pattern is 10 px drawn and 20 px skipped, starting at phase 0.
		dottedPaint.setPathEffect(new DashPathEffect(new float[] {strokeLength, 20}, 0));

		Paint solidPaint = new Paint();
		solidPaint.setAntiAlias(true);
		solidPaint.setColor(Color.WHITE);
		solidPaint.setStyle(Paint.Style.STROKE);
		solidPaint.setStrokeWidth(dpToPx(2));

		float curveStartX = originX + dpToPx(padding);
		// height / 2 is integer division, so an odd height rounds down before the 10 dp offset is
		// subtracted.
		float curveStartY = (height / 2) - dpToPx(spacing);
		// At density 2 with tipX 500, the tip sits at (480,20).
		float armStartX = tipX - dpToPx(padding);
		float armStartY = dpToPx(padding);

		Path path = new Path();
		path.reset();
		path.moveTo(curveStartX, curveStartY);
		// The first control point sits at the right edge at the start height, so the curve bulges
		// right. The second point's y lies halfway above the gap: with height 400 and density 2 it
		// is (200 − (20 + 20)) / 2 = 80.
		path.cubicTo(width, curveStartY, originX + dpToPx(padding), ((height / 2) - (armStartY + dpToPx(spacing))) / 2.0f, armStartX, armStartY);

		canvas.drawPath(path, dottedPaint);

		// Each arm is 95 / 3.8 = 25 dp long, or 50 px at density 2. Angles of 125° and 65° spread
		// downward from the end point, so the tip points up.
		drawArm(canvas, armStartX, armStartY, 180.0f - 55.0f, dpToPx(armLength / 3.8f), solidPaint);
		drawArm(canvas, armStartX, armStartY, 180.0f - 115.0f, dpToPx(armLength / 3.8f), solidPaint);
	}
}
