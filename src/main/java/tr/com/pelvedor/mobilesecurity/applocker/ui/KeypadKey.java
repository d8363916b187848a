/*
 * A white digit button on a transparent background that also tells the Keypad where it goes.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;

/**
 * One digit key of the Keypad. Digits 1 to 9 fill rows 1 to 3, three a row; 0 sits in column 1 of
 * row 4, between the skip and delete buttons.
 */
public class KeypadKey extends Button
{
	private final int digit;

	public KeypadKey(Context context, int digit)
	{
		super(context);
		this.digit = digit;
		setText(getKeypadLetter());
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.TRANSPARENT);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
		setTypeface(Typefaces.sansSerifLight);
	}

	public String getKeypadLetter()
	{
		return String.valueOf(digit);
	}

	public int getKeypadColumn()
	{
		// Digits 1 to 9 map to columns 0 to 2; for example 8 gives (8-1)%3 = 1.
		return digit == 0 ? 1 : (digit - 1) % 3;
	}

	public int getKeypadRow()
	{
		// 8 gives (8-1)/3+1 = 3, the third row; 0 alone goes to row 4.
		return digit == 0 ? 4 : (digit - 1) / 3 + 1;
	}
}
