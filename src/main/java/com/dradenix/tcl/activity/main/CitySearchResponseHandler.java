/*
 * Handles one network city search for the add-city fragment, built with the keyword it searched
 * for. On success, the returned cities are merged into the fragment's results only while that
 * keyword still equals the fragment's current search word, and ids already present are skipped.
 * onSuccess and onFailure then show the no-result picture when the list is empty and hide it
 * otherwise. onStart does the same for a non-empty search box and shows the start prompt for an
 * empty one.
 */
package com.dradenix.tcl.activity.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.CitySearchNetData;
import com.dradenix.tcl.data.CitySearchResultData;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class CitySearchResponseHandler extends MojiJsonHttpResponseHandler {

    final AddCityFragment fragment;
    /**
     * The word this request searched for. It is compared with the fragment's current word when the
     * reply arrives, so replies to older queries are not merged.
     */
    final String keyword;

    CitySearchResponseHandler(AddCityFragment st, Activity activity, String key) {
        super(activity);
        fragment = st;
        keyword = key;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        if (response != null) {
            CitySearchNetData citySearchNetData = new CitySearchNetData();
            citySearchNetData.saveToObject(response.toString());
            ArrayList<CitySearchResultData> dataList = new ArrayList<CitySearchResultData>();
            // An absent or empty city_list leaves dataList empty, so nothing is merged.
            if (citySearchNetData != null && citySearchNetData.city_list != null && citySearchNetData.city_list.size() > 0) {
                dataList.addAll(citySearchNetData.city_list);
            }
            //if the keyword is current keyword, we show the data
            if (keyword.equals(fragment.mSearchWord)) {
                if (fragment.mSearchResults == null) {
                    fragment.mSearchResults = new ArrayList<CitySearchResultData>();
                }
                // Collects the returned cities whose id is already shown, so the merge only adds
                // new ids: shown ids 1,2 and returned ids 2,3 leave only 3 to add.
                List<CitySearchResultData> exist = new ArrayList<CitySearchResultData>();
                for (CitySearchResultData city : fragment.mSearchResults) {
                    for (CitySearchResultData cityData : dataList) {
                        // Ids are compared by int value through Integer.valueOf.
                        if (Integer.valueOf(cityData.id).intValue() == Integer.valueOf(city.id).intValue()) {
                            exist.add(cityData);
                            break;
                        }
                    }
                }
                dataList.removeAll(exist);
                fragment.mSearchResults.addAll(dataList);
                if (fragment.mSearchResultAdapter != null) {
                    // Makes the list rebuild its rows from the merged results.
                    fragment.mSearchResultAdapter.notifyDataSetInvalidated();
                }
            }
        }
        // Runs even for a null body or a stale keyword, so the empty state reflects whatever
        // results the fragment already holds.
        if (fragment.mSearchResults == null || fragment.mSearchResults.size() == 0) {
            fragment.mSearchStartBg.setVisibility(View.VISIBLE);
            fragment.mSearchStartBg.setImageResource(R.drawable
                    .city_search_no_result_bg);
            fragment.mSearchStartText.setText(ResUtil
                    .getString2(R.string.city_search_no_result_text));
        } else {
            fragment.mSearchStartBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String key = "";
        if (fragment.mSearchEdit != null && fragment.mSearchEdit.getText() != null) {
            key = fragment.mSearchEdit.getText().toString();
        }
        // An empty search box shows the start prompt; the picture's visibility is left as it was.
        if (TextUtils.isEmpty(key)) {
            // 显示搜索提示
            fragment.mSearchStartBg.setImageResource(R.drawable
                    .city_search_start_bg);
            fragment.mSearchStartText.setText(ResUtil
                    .getString2(R.string.city_search_start_text));
        } else {
            // With a query present, the progress indicator is hidden as soon as the request
            // starts.
            fragment.mNetSearchProgress.setVisibility(View.GONE);
            if (fragment.mSearchResults == null || fragment.mSearchResults.size() == 0) {
                fragment.mSearchStartBg.setVisibility(View.VISIBLE);
                fragment.mSearchStartBg.setImageResource(R.drawable
                        .city_search_no_result_bg);
                fragment.mSearchStartText.setText(ResUtil
                        .getString2(R.string.city_search_no_result_text));
            } else {
                fragment.mSearchStartBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure() {
        super.onFailure();
        // On failure the progress is hidden and the network error text is shown, while any
        // existing results stay visible.
        fragment.mNetSearchProgress.setVisibility(View.GONE);
        fragment.mNetSearchText.setText(R.string.network_connect_error);
        if (fragment.mSearchResults == null || fragment.mSearchResults.size() == 0) {
            fragment.mSearchStartBg.setVisibility(View.VISIBLE);
            fragment.mSearchStartBg.setImageResource(R.drawable
                    .city_search_no_result_bg);
            fragment.mSearchStartText.setText(ResUtil
                    .getString2(R.string.city_search_no_result_text));
        } else {
            fragment.mSearchStartBg.setVisibility(View.GONE);
        }
    }


}
