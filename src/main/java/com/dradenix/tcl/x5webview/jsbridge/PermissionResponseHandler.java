/*
 * Receives the authByAppId reply and finishes the bridge call started by PermissionQueryHandler.
 * If rc.c equals "0", the response is mapped to JsPermissionReturnData, its handlers are
 * registered on the parent's sdk for that sdk's webView, and the callback gets code "1". Any other
 * response, or a transport failure, gets code "false". The reply object passed in is the one the
 * query handler created, so each request answers with its own object.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dradenix.tcl.data.JsPermissionReturnData;
import com.dradenix.tcl.util.JSONHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PermissionResponseHandler extends JsonHttpResponseHandler {
    PermissionResponseHandler(PermissionQueryHandler parentHandler, JSONObject resultJson, CallBackFunction callback) {
        super();
        this.parentHandler = parentHandler;
        this.resultJson = resultJson;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            JSONObject rc = response.optJSONObject("rc");
            // Example: {"rc":{"c":"0"}} leads to registration, while {"rc":{"c":"1"}} or a
            // response without rc yields false. optString turns a numeric 0 into "0", so both the
            // number and the string form pass.
            if (rc != null && "0".equals(rc.optString("c"))) {
                JsPermissionReturnData responseObject = JSONHelper.fromJson(response.toString(), JsPermissionReturnData.class);
                // Registration runs before the callback, so the handlers are in place by the time
                // the page sees code "1".
                parentHandler.sdk.registerHandlers(responseObject, parentHandler.sdk.webView);
                resultJson.put("code", "1");
                callback.call(resultJson.toString());
            } else {
                resultJson.put("code", "false");
                callback.call(resultJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Every failure status answers code "false", the same as a rejected app id, so the page
        // cannot tell the two apart.
        super.onFailure(statusCode, headers, responseString, throwable);
        try {
            resultJson.put("code", "false");
            callback.call(resultJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final PermissionQueryHandler parentHandler;
    final JSONObject resultJson;
    final CallBackFunction callback;
}
