/*
 * Applies the stored background colour setting to a screen's root view.
 */
package nl.jalsatia.social.main;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import nl.jalsatia.social.data.Constants;

public class ThemeHelper {

	/**
	 * Gives the view the colour of the background setting; unset, it keeps its own background.
	 */
	public static void styleBackground(Activity activity, View view) {
		// The value must be a string that Color.parseColor accepts, such as "#336699", which gives
		// the opaque colour 0xff336699.
		String color = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(Constants.SETTING_BACKGROUND_COLOR, null);
		if (color != null) {
			view.setBackgroundColor(Color.parseColor(color));
		}
	}
}
