/*
 * Turns a share result string into a status JSON. It defaults to code 0 with msg "failed" and
 * changes to code 1 with "success" when JSONHelper parses the string into a WebShareData.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.data.WebShareData;
import com.dradenix.tcl.util.JSONHelper;

import org.json.JSONObject;

public class MojiShare {

    public static String buildShareResult(String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("msg", "failed");
            WebShareData bean = (WebShareData) JSONHelper.fromJson(result, WebShareData.class);
            // Any non-null bean counts as success, and its fields are not checked.
            if (bean != null) {
                json.put("code", 1);
                json.put("msg", "success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
