/*
 * Shows the settings screen from R.xml.settings. Static helpers read and write two values, the
 * useData flag and the high score, in the app's default SharedPreferences. The helpers need only a
 * Context, so other code can use them without opening this activity.
 */
package com.garralia.hangagubbe;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity{
	private static final String HIGHSCORE = "highscore";
	private static final String USE_DATA_STRING = "useData";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
	
	public static void setUseDataSetting(Context baseContext, Boolean useData){
		// commit() writes synchronously before returning.
		PreferenceManager.getDefaultSharedPreferences(baseContext).edit().putBoolean(USE_DATA_STRING, useData).commit();
	}
	
	public static Boolean getUseDataSetting(Context baseContext){
		// The defaults are false for useData and 0 for the high score when nothing has been
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean(USE_DATA_STRING, false);
	}
	
	public static int getHighScore(Context baseContext){
		return PreferenceManager.getDefaultSharedPreferences(baseContext).getInt(HIGHSCORE, 0);
	}
	
	public static void setHighScore(Context baseContext, int highScore){
		PreferenceManager.getDefaultSharedPreferences(baseContext).edit().putInt(HIGHSCORE, highScore).commit();
	}

}
