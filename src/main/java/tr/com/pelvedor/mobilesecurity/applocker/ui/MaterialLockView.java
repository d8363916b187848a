package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

// SKELETON: issue 3 fills this in.
public class MaterialLockView extends View
{
	public static class Cell
	{
	}

	public enum DisplayMode
	{
		Correct,
		Wrong
	}

	public static abstract class OnPatternListener
	{
		public void onPatternStart()
		{
		}

		public void onPatternDetected(List<Cell> pattern, String SimplePattern)
		{
		}
	}

	public MaterialLockView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setInStealthMode(boolean inStealthMode)
	{
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled)
	{
	}

	public void setOnPatternListener(OnPatternListener onPatternListener)
	{
	}

	public void setDisplayMode(DisplayMode displayMode)
	{
	}

	public void clearPattern()
	{
	}
}
