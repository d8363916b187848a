/*
 * Holds shared sans-serif typefaces, created once by family name when the class loads.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui;

import android.graphics.Typeface;
import android.os.Build;

public class Typefaces
{
	public static final Typeface sansSerif = Typeface.create("sans-serif", Typeface.NORMAL);
	public static final Typeface sansSerifLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
	public static final Typeface sansSerifCondensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
	/**
	 * On API levels below 17 (thin) and 21 (medium), these fall back to the light and regular
	 * typefaces above.
	 */
	public static final Typeface sansSerifThin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Typeface.create("sans-serif-thin", Typeface.NORMAL) : sansSerifLight;
	public static final Typeface sansSerifMedium = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : sansSerif;
}
