/*
 * Runnable that hands the stored JSONException a and a null JSONObject to b.d.a, after b.b and
 * b.c.
 */
package com.loopj.android.http;

import org.json.JSONException;
import org.json.JSONObject;

class f implements Runnable {

    final JSONException a;
    final d b;

    f(d handler, JSONException exception){
        this.b = handler;
        this.a = exception;
    }

    @Override
    public void run() {
        b.d.a(
                b.b,
                b.c,
                a, (JSONObject)null
        );
    }
}
