/*
 * Wraps one shared Gson instance that maps fields by name in both directions; parse failures are
 * logged instead of thrown.
 */
package com.dradenix.tcl.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Object to JSON and back by field names (Gson).
 */
public final class JSONHelper {

    // Null fields are written too: Gl.parseFeedBacks reads every field of a saved message back
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private JSONHelper() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null when the text is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Any syntax or type mismatch is caught here, so callers must check the result for
            // null.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            com.dradenix.tcl.util.log.MojiLog.warn("JSONHelper", "fromJson " + clazz.getSimpleName(), e);
            return null;
        }
    }
}
