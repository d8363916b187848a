/*
 * Lays out ten digit keys and optional skip and delete buttons on a grid of three columns and six
 * rows, and reports presses to a single KeyListener. init creates every child once. onMeasure
 * needs definite sizes, computes the key cell size and measures the digit keys. onLayout then
 * places each child by column and row. Digit keys report on touch down, while skip and delete
 * report on click. The padding setters request a new layout; the button visibility setters
 * re-place the children at once from the last measured size.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.applocker.R;

public class Keypad extends ViewGroup
{
	public interface KeyListener
	{
		/**
		 * Invoked when a keypad key is pressed.
		 */
		void onKeyPressed(Keypad keypad, KeypadKey key);

		/**
		 * Invoked when the skip button is pressed (if enabled).
		 *
		 */
		void onSkip(Keypad keypad);

		/**
		 * Invoked when the delete button is pressed (if enabled).
		 */
		void onDelete(Keypad keypad);
	}

	/**
	 * The listener may be null; every callback checks it before calling.
	 */
	private KeyListener listener;
	private boolean showSkipButton;
	private boolean showDeleteButton;
	/**
	 * Both paddings are kept in dp and converted to pixels each time they are used.
	 */
	private int horizontalPadding;
	private int verticalPadding;
	/**
	 * Key cell sizes are in pixels and are recomputed by computeKeySizes in both onMeasure and
	 * layoutKeys.
	 */
	private int keyWidth;
	private int keyHeight;
	private List<KeypadKey> keys;
	private Button skipButton;
	private AppCompatImageButton deleteButton;

	/**
	 * Default constructor.
	 *
	 * @param context The context.
	 */
	public Keypad(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Default constructor.
	 *
	 * @param context The context.
	 * @param attrs Attribute set.
	 */
	public Keypad(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * Default constructor.
	 *
	 * @param context The context.
	 * @param attrs Attribute set.
	 * @param defStyle Style set.
	 */
	public Keypad(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Keypad(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Helper method used to compute the size of the keys based on the size of the surrounding view.
	 */
	private void computeKeySizes(int w, int h)
	{
		int horizontalPaddingPx = dpToPx(horizontalPadding);
		int verticalPaddingPx = dpToPx(verticalPadding);

		// Three columns share the width minus two gaps, and six rows share the height minus five
		// gaps. With a 4 dp gap at density 2 (8 px), w = 720 gives (720 − 16) / 3 = 234, and h =
		// 1200 gives (1200 − 40) / 6 = 193.
		keyWidth = (int)((w - (horizontalPaddingPx * 2)) / 3.0f);
		keyHeight = (int)((h - (verticalPaddingPx * 5)) / 6.0f);
	}

	/**
	 * Converts density pixels to real pixels based on the current density groups.
	 */
	private int dpToPx(float dp)
	{
		// The result is truncated toward zero by the int cast.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}

	private Bitmap drawableToBitmap(Drawable drawable)
	{
		// A BitmapDrawable hands back its own bitmap. Any other drawable is rendered at its
		// intrinsic size into a new ARGB_8888 bitmap, and Bitmap.createBitmap throws if either
		// size is not positive.
		if(drawable instanceof BitmapDrawable){
			return((BitmapDrawable)drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(),canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Helper method to layout the keys within the view, typically called when the view bounds change.
	 */
	private void layoutKeys()
	{
		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();

		this.computeKeySizes(w, h);

		int horizontalPaddingPx = dpToPx(horizontalPadding);
		int verticalPaddingPx = dpToPx(verticalPadding);

		// Each digit key is placed at the column and row it reports about itself.
		for (KeypadKey key : keys) {
			layoutButton(key, 0, 0, horizontalPaddingPx, verticalPaddingPx, key.getKeypadColumn(), key.getKeypadRow());
		}

		if (showSkipButton) {
			this.skipButton.setVisibility(View.VISIBLE);
			// Skip takes column 0 and delete takes column 2 of row 4, the fifth of the six rows.
			layoutButton(this.skipButton, 0, 0, horizontalPaddingPx, verticalPaddingPx, 0, 4);
		} else {
			this.skipButton.setVisibility(View.GONE);
		}

		if (showDeleteButton) {
			this.deleteButton.setVisibility(View.VISIBLE);
			layoutImageButton(this.deleteButton, 0, 0, horizontalPaddingPx, verticalPaddingPx, 2, 4);
		} else {
			this.deleteButton.setVisibility(View.GONE);
		}
	}

	private void layoutButton(Button button, int offsetX , int offsetY, int horizontalPaddingPx, int verticalPaddingPx, int column, int row)
	{
		// With gap 8, width 234 and column 2, l = 2 × (8 + 234) = 484 and r = 718. Both offsets
		// are always 0 in this class.
		int l = offsetX + (column * (horizontalPaddingPx + keyWidth));
		int t = offsetY + (row * (verticalPaddingPx + keyHeight));
		int r = l + keyWidth;
		int b = t + keyHeight;

		button.layout(l, t, r, b);

		if (!(button instanceof KeypadKey)) {
			// Only non-key buttons, here the skip button, get text sized in pixels to 45% of the
			// key height, which replaces the 24 sp set in init.
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 0.45f);
		}
	}

	private void layoutImageButton(AppCompatImageButton button, int offsetX , int offsetY, int horizontalPaddingPx, int verticalPaddingPx, int column, int row)
	{
		int l = offsetX + (column * (horizontalPaddingPx + keyWidth));
		int t = offsetY + (row * (verticalPaddingPx + keyHeight));
		int r = l + keyWidth;
		int b = t + keyHeight;

		button.layout(l, t, r, b);
	}

	private void init()
	{
		listener = null;
		horizontalPadding = 4;
		verticalPadding = 4;
		keys = new ArrayList<>();

		// add the digit keys
		for (int i = 0; i < 10; ++i) {
			final KeypadKey key = new KeypadKey(getContext(), i);

			key.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The key reports on ACTION_DOWN, so a press registers at once. Returning true
					// on down keeps the later events of the gesture coming to this key. Up and
					// cancel are consumed, and any other action returns false.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							if (listener != null) {
								listener.onKeyPressed(Keypad.this, key);
							}
							return true;
						}
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							return true;
					}
					return false;
				}
			});

			keys.add(key);
			addView(key);
		}

		this.skipButton = new Button(getContext());
		this.skipButton.setText("Skip");
		this.skipButton.setBackgroundColor(Color.TRANSPARENT);
		this.skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
		this.skipButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null) {
					listener.onSkip(Keypad.this);
				}
			}
		});
		addView(this.skipButton);

		// If any step here throws, the catch below absorbs it and deleteButton is never assigned.
		try {
			Drawable deleteDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_content_backspace_24dp);
			Bitmap deleteBitmap = drawableToBitmap(deleteDrawable);
			// A BitmapDrawable may hold no bitmap; in that case the original drawable is wrapped
			// unchanged.
			if (deleteBitmap == null) {
				deleteDrawable = DrawableCompat.wrap(deleteDrawable);
			} else {
				// The icon is shrunk to two thirds, so 48×48 becomes 32×32.
				int reducedWidth = (int) (deleteBitmap.getWidth() / 1.5d);
				int reducedHeight = (int) (deleteBitmap.getHeight() / 1.5d);
				deleteBitmap = Bitmap.createScaledBitmap(deleteBitmap, reducedWidth, reducedHeight, true);
				deleteDrawable = DrawableCompat.wrap(new BitmapDrawable(getResources(), deleteBitmap));
			}

			this.deleteButton = new AppCompatImageButton(getContext());
			this.deleteButton.setBackgroundColor(Color.TRANSPARENT);
			this.deleteButton.setImageDrawable(deleteDrawable);
			this.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDelete(Keypad.this);
					}
				}
			});
			addView(this.deleteButton);
		} catch(Exception e) {
			e.getLocalizedMessage();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		// MarginLayoutParams lets children declare margins; by default they match the parent in
		// both dimensions.
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams lp)
	{
		return new MarginLayoutParams(lp);
	}

	public int getHorizontalPadding()
	{
		return this.horizontalPadding;
	}

	public boolean getShowDeleteButton()
	{
		return this.showDeleteButton;
	}

	public boolean getShowSkipButton()
	{
		return this.showSkipButton;
	}

	public int getVerticalPadding()
	{
		return this.verticalPadding;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The given bounds are ignored; layoutKeys works from the measured width and height.
		layoutKeys();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Only UNSPECIFIED is rejected. Both EXACTLY and AT_MOST take the given size as the full
		// keypad size.
		if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
			throw new IllegalStateException("Keypad view needs exact dimensions and does not support WRAP_CONTENT layout mode.");
		}

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		computeKeySizes(w, h);

		// Only the digit keys are measured here; skip and delete are placed directly by layout.
		for (KeypadKey key : keys) {
			key.measure(
					MeasureSpec.makeMeasureSpec(keyWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(keyHeight, MeasureSpec.EXACTLY));
		}


		// This overrides the dimension that super.onMeasure set.
		setMeasuredDimension(w, h);
	}

	public void setHorizontalPadding(int horizontalPadding)
	{
		// The keys are measured and laid out again with the new padding.
		if (this.horizontalPadding != horizontalPadding) {
			this.horizontalPadding = horizontalPadding;
			invalidate();
			requestLayout();
		}
	}

	public void setKeypadListener(KeyListener listener)
	{
		this.listener = listener;
	}

	/**
	 * This calls layoutKeys directly rather than requestLayout, so it uses the last measured size.
	 */
	public void setShowDeleteButton(boolean showDeleteButton) {
		if (this.showDeleteButton != showDeleteButton) {
			this.showDeleteButton = showDeleteButton;
			layoutKeys();
		}
	}

	public void setShowSkipButton(boolean showSkipButton)
	{
		if (this.showSkipButton != showSkipButton) {
			this.showSkipButton = showSkipButton;
			layoutKeys();
		}
	}

	/**
	 * Like setHorizontalPadding, this causes a new measure and layout only when the value actually
	 * changes.
	 */
	public void setVerticalPadding(int verticalPadding)
	{
		if (this.verticalPadding != verticalPadding) {
			this.verticalPadding = verticalPadding;
			invalidate();
			requestLayout();
		}
	}
}
