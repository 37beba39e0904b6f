/*
 * Runnable that hands the stored JSONException a and a null JSONObject to b.e.a, after b.b and
 * b.c.
 */
package com.loopj.android.http;

import org.json.JSONException;
import org.json.JSONObject;

class i implements Runnable {
    final JSONException a;
    final g b;

    i(g handler, JSONException exception){
        this.b = handler;
        this.a = exception;
    }

    @Override
    public void run() {
        b.e.a(
                b.b,
                b.c,
                a, (JSONObject)null
        );
    }
}
