/*
 * Wraps a private preferences file that holds the chosen language code. Constructing it reapplies
 * any saved code, and setLanguage saves a new code and then applies it. Applying sets the JVM
 * default locale and updates the resource configuration of the given context, so strings loaded
 * afterwards come in that language.
 */
package com.ixlano.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's shared preferences; the saved language is applied to the app's resources.
 */
public class MusicPreference {

	private static final String LANGUAGE = "language";

	private final Context mContext;
	private final SharedPreferences preferences;

	public MusicPreference(Context context) {
		mContext = context;
		preferences = context.getSharedPreferences("com.ixlano", Context.MODE_PRIVATE);
		String language = preferences.getString(LANGUAGE, null);
		if (language != null) {
			applyLanguage(language);
		}
	}

	public void setLanguage(String language) {
		// commit writes synchronously, so the choice is stored before LanguageActivity starts the
		// restart.
		preferences.edit().putString(LANGUAGE, language).commit();
		applyLanguage(language);
	}

	private void applyLanguage(String language) {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources resources = mContext.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
