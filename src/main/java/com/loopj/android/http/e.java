/*
 * Runnable that passes response a to an overload of b.d.a, with b.b and b.c first, chosen by a's
 * runtime type. A JSONObject or JSONArray passes straight through, a String goes with a
 * JSONException saying it cannot be parsed, and any other type yields an unexpected-type
 * JSONException with a null JSONObject.
 */
package com.loopj.android.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class e implements Runnable {

    final Object a;
    final d b;

    e(d handler, Object response){
        this.b = handler;
        this.a = response;
    }

    @Override
    public void run() {
        if(a instanceof JSONObject) {
            b.d.a(b.b, b.c, (JSONObject)a);
        }else if(a instanceof JSONArray) {
            b.d.a(b.b, b.c, (JSONArray)a);
        }else if(a instanceof String) {
            b.d.a(b.b, b.c, (String)a, new JSONException("Response cannot be parsed as JSON data"));
        }else {
            b.d.a(b.b, b.c, new JSONException("Unexpected response type " + a.getClass().getName()), (JSONObject)null);
        }

    }
}
