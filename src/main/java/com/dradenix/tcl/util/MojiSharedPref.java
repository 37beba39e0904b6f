/*
 * Wraps one private SharedPreferences file in a lazily created singleton for storing long values.
 * init must run before saveLong or getLong, because both use the preferences field that init sets.
 */
package com.dradenix.tcl.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MojiSharedPref {

	private static MojiSharedPref instance;
	
	private SharedPreferences preferences;
	
	private Context context;
	
	public void init(Context context) {
		this.context = context;
		preferences = this.context.getSharedPreferences("moji_share_file", Context.MODE_PRIVATE);
	}
	
	private MojiSharedPref() {
		
	}
	
	public synchronized static MojiSharedPref getInstance() {
		if(instance == null) {
			instance = new MojiSharedPref();
		}
		return instance;
	}
	
	public void saveLong(String key, long value) {
		// apply updates the in-memory value at once and writes to disk in the background without
		// reporting failure.
		preferences.edit().putLong(key, value).apply();
	}
	
	public long getLong(String key, long der) {
		return preferences.getLong(key, der);
	}
}
