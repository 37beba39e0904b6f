/*
 * Fills the air-quality block and the alert block of a city page from a CityWeatherInfo. bindView
 * must run first to look up the child views; update returns silently while either block is still
 * unbound. Each block is shown only when there is data for it and is otherwise set to GONE, so a
 * null city hides both blocks.
 */
package com.dradenix.tcl.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.PMInfo;
import com.dradenix.tcl.data.weather.WeatherAlertInfo;
import com.dradenix.tcl.util.AlertUtil;
import com.dradenix.tcl.util.Util;

/**
 * 首页顶部的空气质量块（cityview_pm）和预警块（cityview_alert）
 * <p>
 * Not a View itself: bindView() looks the two blocks up in the page's top part, update() fills
 * them from a city and hides a block that has nothing to show.
 */
public class CityWeatherInfoView {

    private LinearLayout aqiLayout;
    private ImageView aqiIcon;
    private TextView aqiData;
    private TextView aqiLevelDesc;

    private LinearLayout alertLayout;
    private ImageView alertIcon;
    private ImageView alertIconRes;
    private TextView alertDesc;
    private TextView alertText;

    public CityWeatherInfoView() {
    }

    public void bindView(LinearLayout topChild) {
        aqiLayout = (LinearLayout) topChild.findViewById(R.id.cityview_pm);
        aqiIcon = (ImageView) topChild.findViewById(R.id.aqi_icon);
        aqiData = (TextView) topChild.findViewById(R.id.aqi_data);
        aqiLevelDesc = (TextView) topChild.findViewById(R.id.aqi_level_desc);

        alertLayout = (LinearLayout) topChild.findViewById(R.id.cityview_alert);
        alertIcon = (ImageView) topChild.findViewById(R.id.cityview_alert_icon);
        alertIconRes = (ImageView) topChild.findViewById(R.id.cityview_alert_icon_res);
        alertDesc = (TextView) topChild.findViewById(R.id.cityview_alert_des);
        alertText = (TextView) topChild.findViewById(R.id.cityview_alert_alert);
    }

    public void update(CityWeatherInfo cityInfo) {
        if (aqiLayout == null || alertLayout == null) {
            return;
        }
        // A null city passes null on, which hides the air-quality block.
        updateAqi(cityInfo == null ? null : cityInfo.mPMInfo);
        WeatherAlertInfo alert = null;
        // Only the first alert in the list is shown. An empty or null list passes null on, which
        // hides the alert block.
        if (cityInfo != null && cityInfo.mWeatherAlertInfoList != null && cityInfo.mWeatherAlertInfoList.size() > 0) {
            alert = cityInfo.mWeatherAlertInfoList.get(0);
        }
        updateAlert(alert);
    }

    /**
     * 空气质量指数大于 0 时显示：图标颜色按指数分级，指数，等级
     */
    private void updateAqi(PMInfo.PMItem pm) {
        // A quality index of zero or below counts as no data.
        if (pm == null || pm.mQualityIndex <= 0) {
            aqiLayout.setVisibility(View.GONE);
            return;
        }
        aqiLayout.setVisibility(View.VISIBLE);
        aqiIcon.setImageResource(getAqiIcon(pm.mQualityIndex));
        aqiData.setText(String.valueOf(pm.mQualityIndex));
        // The grade text is preferred; the quality description is used when the grade is empty.
        aqiLevelDesc.setText(Util.isEmpty(pm.mAqiGrade) ? pm.mQualityDescribe : pm.mAqiGrade);
    }

    /**
     * 有预警时显示第一条：预警图标、名称
     */
    private void updateAlert(WeatherAlertInfo alert) {
        if (alert == null) {
            alertLayout.setVisibility(View.GONE);
            return;
        }
        alertLayout.setVisibility(View.VISIBLE);
        int iconId = 0;
        try {
            iconId = Integer.parseInt(alert.mAlertIconId);
        } catch (Exception e) {
            // 非数字的图标编号按 0 处理，与预警列表相同
        }
        // One parsed number selects both the block's icon and the alert's own icon. A null id also
        // fails to parse, so both lookups get 0.
        alertIcon.setImageResource(AlertUtil.getAlertLayoutIcon(iconId));
        alertIconRes.setImageResource(AlertUtil.getAlertIcon(iconId));
        alertDesc.setText(alert.mAlertDescription);
        alertText.setText(R.string.alert);
    }

    /**
     * 按空气质量指数分级：0-50 优，51-100 良，101-150 轻度，151-200 中度，201-300 重度，301-500 严重，以上爆表
     */
    private static int getAqiIcon(int aqi) {
        // Every boundary is inclusive: 50 is green and 51 is yellow, and 500 is maroon and 501
        // brown. Values of zero or below never reach here, because updateAqi hides the block
        // first.
        if (aqi <= 50) {
            return R.drawable.aqi_icon_green;
        } else if (aqi <= 100) {
            return R.drawable.aqi_icon_yellow;
        } else if (aqi <= 150) {
            return R.drawable.aqi_icon_orange;
        } else if (aqi <= 200) {
            return R.drawable.aqi_icon_red;
        } else if (aqi <= 300) {
            return R.drawable.aqi_icon_purple;
        } else if (aqi <= 500) {
            return R.drawable.aqi_icon_maroon;
        }
        return R.drawable.aqi_icon_brown;
    }
}
