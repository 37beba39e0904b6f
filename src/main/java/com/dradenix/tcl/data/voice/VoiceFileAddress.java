/*
 * Holds a domain and three region-keyed strings, all read from one JSON object text.
 */
package com.dradenix.tcl.data.voice;

import android.util.Log;

import org.json.JSONObject;

public class VoiceFileAddress {
    
    public String domain;	
    
    public String CN;
    public String TW;
    public String HK;
    
    /**
     * Assigns the fields in order. A parse error or missing key is only logged, so fields set
     * before the failure keep their new values and later ones keep their old ones.
     */
    public void saveToObject(String text) {
		try {
			JSONObject item = new JSONObject(text);
			domain = item.getString("domain");
			CN = item.getString("CN");
			TW = item.getString("TW");
			HK = item.getString("HK");
		}
		catch (Exception e) {
			Log.d("voice_debug","exception=="+e.getMessage());
		}
    }

}
