/*
 * Gives page JavaScript one callable method, androidEdition, which returns a JSON string of the
 * form {"code":1,"msg":<build version code>} built from Gl. A JSONException is only printed.
 */
package com.dradenix.tcl.util.jsbridge;

import android.webkit.JavascriptInterface;

import com.dradenix.tcl.Gl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android原生向JS打交道的接口
 */
public class JSInterface {

    @JavascriptInterface
    public String androidEdition() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("code", 1);
            obj.put("msg", Gl.getBuildVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

}
