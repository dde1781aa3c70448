/*
 * Converts dp to whole pixels by the display density, rounded: at density 1.5, 70 dp gives 105.
 */
package nl.jalsatia.social;

import android.content.Context;

public class ViewHelper {

	/**
	 * The pixels of that many dp at the display's density.
	 */
	public static int scaleDPtoPixel(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
