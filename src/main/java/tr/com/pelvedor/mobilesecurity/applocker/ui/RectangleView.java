/*
 * Paints a white background with a 1 dp divider-coloured line along the bottom, then a filled
 * square and two filled bars sized from the view height. onMeasure stores the spec sizes in
 * viewWidth and viewHeight, and onDraw reads them.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import tr.com.pelvedor.mobilesecurity.applocker.R;

public class RectangleView extends View
{
	private float density;
	private Paint linePaint;
	private Paint fillPaint;
	private float strokeWidth;
	private RectF rectF;
	private Rect squareRect;
	private Rect longBarRect;
	private Rect shortBarRect;
	/**
	 * These stay 0 until the first onMeasure call.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;

	public RectangleView(Context context)
	{
		super(context);
		init(context);
	}

	public RectangleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public RectangleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		density = getResources().getDisplayMetrics().density;
		rectF = new RectF(0, 0, 0, 0);
		squareRect = new Rect(0, 0, 0, 0);
		longBarRect = new Rect(0, 0, 0, 0);
		shortBarRect = new Rect(0, 0, 0, 0);
		strokeWidth = dpToPx(1);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setColor(ContextCompat.getColor(context, R.color.divider));

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(ContextCompat.getColor(context, R.color.divider));
	}

	private float dpToPx(float dp)
	{
		return dp * density;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawColor(Color.WHITE);

		// Moving the line up by half the stroke width keeps the whole stroke inside the bottom
		// edge.
		float strokeInset = strokeWidth / 2.0f;

		// bottom line
		canvas.drawLine(0.0f, viewHeight-strokeInset, viewWidth, viewHeight-strokeInset, linePaint);

		int frameX = 20;
		int frameY = viewHeight/4;

		// square block
		int side = (int)(viewHeight * 0.75);
		// Rect.set takes left, top, right and bottom, so right and bottom equal side itself. With
		// viewHeight 80, frameY is 20 and side is 60, giving (20,20,60,60).
		squareRect.set(frameX, frameY, side, side);
		canvas.drawRect(squareRect, fillPaint);

		// With viewHeight 80 this gives (100,20,180,40): it starts 20 px past frameX + side, is
		// viewHeight wide and is a quarter of the height tall.
		longBarRect.set(frameX+20+side, frameY, frameX+20+side+viewHeight, frameY+(viewHeight/4));
		canvas.drawRect(longBarRect, fillPaint);

		// With viewHeight 80 this gives (100,50,140,60): its top is 10 px below the long bar's
		// bottom and it is half the height wide.
		shortBarRect.set(frameX+20+side, (frameY+10)+(viewHeight/4), frameX+20+side+(viewHeight/2), frameY + (viewHeight/2));
		canvas.drawRect(shortBarRect, fillPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The spec sizes are stored whatever the measure mode is.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(viewWidth, viewHeight);

		// super.onMeasure runs last and sets the measured dimension again by View's default rules,
		// while onDraw keeps using the stored spec sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
