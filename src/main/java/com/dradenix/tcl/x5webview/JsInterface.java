/*
 * Holds share fields that page script sets through setShareContent, and answers a version query
 * with a JSON string. BrowserActivity reads the public fields directly when it builds its share
 * text.
 */
package com.dradenix.tcl.x5webview;

import android.webkit.JavascriptInterface;

import com.dradenix.tcl.Gl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScriptinterface for the android system
 */
public class JsInterface {

    public String mTitle;
    public String mDes;
    public String mLink;
    public String mImgUrl;
    public String mBigImgUrl;

    @JavascriptInterface
    public void setShareContent(String title, String des, String link, String imgUrl, String bigImgUrl) {
        mTitle = title;
        mDes = des;
        mLink = link;
        mImgUrl = imgUrl;
        mBigImgUrl = bigImgUrl;
    }

    public boolean initFailed() {
        // True while no field has been set, and also after script passes null for all five fields.
        return mTitle == null && mDes == null && mLink == null && mImgUrl == null && mBigImgUrl == null;
    }


    @JavascriptInterface
    public String androidEdition() {
        JSONObject obj = new JSONObject();
        try {
            // The code is always 1, and the message carries Gl.getBuildVersionCode().
            obj.put("code", 1);
            obj.put("msg", Gl.getBuildVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
