/*
 * Applies the reply of the city search header request to the add-city fragment. The JSON body is
 * parsed into a new CitySearchBgData kept on the fragment. Its content and colour drive the
 * picture caption, and its nick shows or hides the title row. Content and nick are also saved
 * through Gl, as an empty string when absent. In English, the caption is only hidden and the
 * content is not saved.
 */
package com.dradenix.tcl.activity.main;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.CitySearchBgData;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.tcl.util.log.MojiLog;

import org.json.JSONObject;

class CitySearchBgResponseHandler extends MojiJsonHttpResponseHandler {

    final AddCityFragment fragment;

    CitySearchBgResponseHandler(AddCityFragment st, Activity activity) {
        super(activity);
        fragment = st;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {

        if (response != null) {
            MojiLog.debug("AddCityFragment", "response=" + response.toString());
            fragment.mSearchBgData = new CitySearchBgData();
            fragment.mSearchBgData.saveToObject(response.toString());
            if (fragment.mSearchBgData != null) {

                // In English the caption is hidden whatever the reply holds, and the saved header
                // content is left unchanged.
                if (Gl.isEnglishLanguage()) {
                    fragment.mSearchPicContent.setVisibility(View.INVISIBLE);
                } else {
                    if (Util.isNotEmpty(fragment.mSearchBgData.content)) {
                        fragment.mSearchPicContent.setVisibility(View.VISIBLE);
                        Gl.setCitySearchHeaderContent(fragment.mSearchBgData.content);
                        fragment.mSearchPicContent.setText(fragment.mSearchBgData.content);
                        if (Util.isNotEmpty(fragment.mSearchBgData.color)) {
                            // White is used whenever the colour string cannot be parsed.
                            int color = Color.WHITE;
                            // Values with '#' go to Color.parseColor. Bare hex digits are parsed
                            // in base 16 and forced opaque, so "336699" becomes 0xFF336699. Eight
                            // digits above 7FFFFFFF overflow parseInt and leave the colour white.
                            if (fragment.mSearchBgData.color.contains("#")) {
                                try {
                                    color = Color.parseColor(fragment.mSearchBgData.color);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    color = 0xFF000000 | Integer.parseInt(fragment.mSearchBgData.color, 16);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            fragment.mSearchPicContent.setTextColor(color);
                        }
                    } else {
                        fragment.mSearchPicContent.setVisibility(View.INVISIBLE);
                        Gl.setCitySearchHeaderContent("");
                    }
                }

                if (Util.isNotEmpty(fragment.mSearchBgData.nick)) {
                    fragment.mSearchTitleLayout.setVisibility(View.VISIBLE);
                    Gl.setCitySearchHeaderName(fragment.mSearchBgData.nick);
                } else {
                    fragment.mSearchTitleLayout.setVisibility(View.INVISIBLE);
                    Gl.setCitySearchHeaderName("");
                }
            }
        }
    }

}
