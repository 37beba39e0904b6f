/*
 * Converts between flat maps and org.json objects. toJson writes any map, and toStringMap and
 * toLongMap read one level back as text or long values. All three log JSON errors and return what
 * they have built instead of throwing.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.util.log.MojiLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flat JSON objects to and from maps, for the maps Gl keeps in preferences.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String toJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // A value that org.json rejects ends the loop through the catch, but the entries
                // put before it stay in the output.
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            MojiLog.warn("JsonUtils", e);
        }
        return json.toString();
    }

    /**
     * Every value as text; an empty map when the text is not a JSON object.
     */
    public static HashMap<String, String> toStringMap(String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            // Text that is not a JSON object throws here, so the map stays empty.
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString gives non-text values in their text form. If a read fails partway
                // through, the keys already read stay in the map.
                map.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            MojiLog.warn("JsonUtils", e);
        }
        return map;
    }

    /**
     * Numeric values only; others are skipped.
     */
    public static Map<String, Long> toLongMap(String json) {
        HashMap<String, Long> map = new HashMap<String, Long>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The inner catch skips only the key that fails, so one bad value does not drop
                // the others.
                try {
                    map.put(key, obj.getLong(key));
                } catch (JSONException e) {
                    MojiLog.warn("JsonUtils", "not a number: " + key);
                }
            }
        } catch (JSONException e) {
            MojiLog.warn("JsonUtils", e);
        }
        return map;
    }
}
