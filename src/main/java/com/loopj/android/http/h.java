/*
 * Same type-based dispatch as e, but on b.e.a with b.d added. A JSONObject or JSONArray comes
 * after b.b, b.c and b.d; a String comes before b.d; any other type yields an unexpected-type
 * JSONException with a null JSONObject.
 */
package com.loopj.android.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class h implements Runnable {

    final Object a;
    final g b;

    h(g owner, Object response){
        this.b = owner;
        this.a = response;
    }

    @Override
    public void run() {
        if(a instanceof JSONObject) {
            b.e.a(b.b, b.c, b.d, (JSONObject)a);
        }else if(a instanceof JSONArray) {
            b.e.a(b.b, b.c, b.d, (JSONArray)a);
        } else if(a instanceof String) {
            b.e.a(b.b, b.c, (String)a, b.d);
        } else {
            b.e.a(b.b, b.c, new JSONException("Unexpected response type " + a.getClass().getName()), (JSONObject)null);
        }
    }
}
