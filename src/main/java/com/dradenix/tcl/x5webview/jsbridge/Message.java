/*
 * Holds one bridge message as five nullable strings and converts between it and the JSON used by
 * the page script. Incoming messages are parsed by toArrayList. Outgoing ones are serialized with
 * toJson before BridgeWebView escapes and sends them.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 桥上的一条消息. 页面与 Java 之间以 JSON 传递, 键为 callbackId, responseId, responseData, data,
 * handlerName (与 assets/WebViewJavascriptBridge.js 一致).
 */
public class Message {

    private static final String CALLBACK_ID_STR = "callbackId";
    private static final String RESPONSE_ID_STR = "responseId";
    private static final String RESPONSE_DATA_STR = "responseData";
    private static final String DATA_STR = "data";
    private static final String HANDLER_NAME_STR = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public Message() {
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    /**
     * Only responseId and responseData have setters; the other fields are filled only by
     * toArrayList.
     */
    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so null fields are left out. A
            // reply with only responseId and responseData serializes to just those two keys.
            json.put(CALLBACK_ID_STR, callbackId);
            json.put(RESPONSE_ID_STR, responseId);
            json.put(RESPONSE_DATA_STR, responseData);
            json.put(DATA_STR, data);
            json.put(HANDLER_NAME_STR, handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** 页面 _fetchQueue 送来的消息数组. data 和 responseData 若是对象, 取其 JSON 文本. */
    public static List<Message> toArrayList(String jsonStr) throws JSONException {
        List<Message> list = new ArrayList<Message>();
        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole list.
            JSONObject json = array.getJSONObject(i);
            Message m = new Message();
            m.callbackId = optText(json, CALLBACK_ID_STR);
            m.responseId = optText(json, RESPONSE_ID_STR);
            m.responseData = optText(json, RESPONSE_DATA_STR);
            m.data = optText(json, DATA_STR);
            m.handlerName = optText(json, HANDLER_NAME_STR);
            list.add(m);
        }
        return list;
    }

    private static String optText(JSONObject json, String name) {
        Object value = json.opt(name);
        // JSON null and missing keys both become Java null. Other values become text, so
        // callbackId 12 becomes "12" and data {"a":1} becomes its JSON text.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }
}
