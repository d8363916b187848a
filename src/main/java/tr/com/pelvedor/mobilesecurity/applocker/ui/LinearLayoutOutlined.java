/*
 * Draws a one-pixel rectangle outline inside its clip bounds, choosing the colour from state set
 * by callers. setHighlight picks the primary-coloured or white outline and redraws. setIsFirstPass
 * decides whether a divider-coloured outline appears when neither of those is set.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import tr.com.pelvedor.mobilesecurity.applocker.R;

public class LinearLayoutOutlined extends LinearLayout
{
	private Paint primaryPaint;
	private Paint whitePaint;
	private Rect innerRect;
	private Rect clipBounds;
	private boolean highlighted;
	private boolean whiteOutline;
	/**
	 * firstPass starts true, so no outline is drawn until it is cleared or a highlight is set.
	 */
	private boolean firstPass;

	public LinearLayoutOutlined(Context context)
	{
		super(context);
		init(context);
	}

	public LinearLayoutOutlined(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public LinearLayoutOutlined(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		highlighted = false;
		whiteOutline = false;
		firstPass = true;
		primaryPaint = new Paint();
		primaryPaint.setStyle(Paint.Style.STROKE);
		primaryPaint.setColor(ContextCompat.getColor(context, R.color.primary));
		primaryPaint.setStrokeWidth(1.0f);
		whitePaint = new Paint();
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setColor(ContextCompat.getColor(context, R.color.white));
		whitePaint.setStrokeWidth(1.0f);
		innerRect = new Rect(0, 0, 0, 0);
		clipBounds = new Rect(0, 0, 0, 0);
	}

	public void setHighlight(boolean highlight, boolean white)
	{
		highlighted = highlight;
		whiteOutline = white;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.getClipBounds(clipBounds);
		// The outline is inset 1 px from the left and top edges, 3 px from the right and 5 px from
		// the bottom of the clip bounds. For a 200×100 clip this gives (1,1,197,95).
		innerRect.set(1, 1, clipBounds.right - 3, clipBounds.bottom - 5);

		// The highlight takes precedence over the white outline, and the divider outline appears
		// only when neither is set and firstPass is false.
		if (highlighted) {
			canvas.drawRect(innerRect, primaryPaint);
		} else if (whiteOutline) {
			// The colour is set again on each draw because the divider branch reuses whitePaint
			// with another colour.
			whitePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
			canvas.drawRect(innerRect, whitePaint);
		} else if (!firstPass) {
			whitePaint.setColor(ContextCompat.getColor(getContext(), R.color.divider));
			canvas.drawRect(innerRect, whitePaint);
		}
	}

	public void setIsFirstPass(boolean firstPass)
	{
		// This does not invalidate the view, so the change shows only at the next draw.
		this.firstPass = firstPass;
	}
}
