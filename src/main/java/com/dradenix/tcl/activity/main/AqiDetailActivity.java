/*
 * Shows an air-quality detail screen for one city. The city id and name come from the launching
 * intent or from the current city in WeatherData, and the id is sent to
 * MojiAsynClient.getAqiDetail with an AqiDetailResponseHandler. The JSON reply can be turned into
 * a PMTotalInfo by parsePmInfo, which holds a Chinese-standard section and a US-standard section.
 * populateViews then fills the screen from the section chosen by areaType, and it reads pmInfo and
 * areaType, so both must be set before it runs. The activity listens on EventBus between
 * initListeners and onDestroy, and its title-bar button shares a text summary of the Chinese data.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.event.CurveScrollEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.PMInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherMainInfo;
import com.dradenix.tcl.network.MojiAsynClient;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;
import com.dradenix.tcl.view.AqiCurveView;
import com.dradenix.tcl.view.Hour24FloatView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its setup through the BaseFragmentActivity hooks it overrides, and receives clicks for
 * the share button that initEvents adds.
 */
public class AqiDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Number of ranked entries from the "total" extra; -1 means the extra was absent.
     */
    private int totalCount;
    /**
     * Rank from the "rank" extra; -1 means absent, and the rank row is shown only when both rank
     * and totalCount are set.
     */
    private int rank;
    public TextView rankText;
    public TextView rankTotalText;
    /** 排名布局 */
    public LinearLayout rankLayout;
    /**
     * Weather info for the current city index; bindPmItem later reads its timezone.
     */
    private CityWeatherInfo cityInfo;

    /**
     * 当前城市的id
     */
    private int m_cityId;

    /**
     * PM25、PM10布局
     */
    private LinearLayout pollutantLayout;

    /**
     * 当前城市名称
     */
    private String m_cityName;

    /**
     * Receives the delayed message 101 that onEventMainThread posts after an AQI curve scroll
     * event.
     */
    private final Handler handler = new AqiScrollHandler(this);

    /**
     * 0 selects the Chinese-standard data in populateViews; any other value selects the US data.
     */
    int areaType;

    private ImageView levelBackground;
    private TextView indexText;
    private TextView levelText;
    private TextView sourceText;
    private TextView publishTimeText;
    private TextView noticeText;

    private TextView pm10Text;
    private TextView pm25Text;
    private TextView no2Text;
    private TextView so2Text;
    private TextView o3Text;
    private TextView coText;
    private TextView unitText;

    AqiCurveView curveView;
    Hour24FloatView floatView;

    HorizontalScrollView trendScrollView;
    private LinearLayout trendCurveLayout;

    /**
     * Parsed AQI result that populateViews and shareAqi read; it stays null until it is assigned.
     */
    PMInfo.PMTotalInfo pmInfo;

    /** 观测站点布局 */
    private LinearLayout observationLayout;

    /**
     * True when the "isItemClick" extra was set; then the intent supplies the city id and name.
     */
    private boolean fromItemClick = false;

    /**
     * Resolves which city to query. Example: without the item-click flag and with m_cityID -99,
     * the id and name fall back to those in mWeatherMainInfo.
     */
    @Override
    protected void initViews() {
        super.initViews();

        totalCount = getIntent().getIntExtra("total", -1);
        rank = getIntent().getIntExtra("rank", -1);
        // Assumes a city exists at the last forced index, since mWeatherMainInfo is read from it
        // without a null check.
        cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        WeatherMainInfo mWeatherMainInfo = cityInfo.mWeatherMainInfo;
        this.m_cityId = cityInfo.m_cityID;

        fromItemClick = getIntent().getBooleanExtra("isItemClick", false);
        // The intent's "cityid" defaults to 0 when missing, so an item-click launch should always
        // carry it.
        if (this.fromItemClick) {
            this.m_cityId = getIntent().getIntExtra("cityid", 0);
            this.m_cityName = getIntent().getStringExtra("cityname");
        } else {
            this.m_cityId = cityInfo.m_cityID;
            this.m_cityName = cityInfo.mCityName;
            //当定位在非系统的城市时
            if (m_cityId == -99 || m_cityId == 0) {
                this.m_cityId = mWeatherMainInfo.mCityId;
                this.m_cityName = mWeatherMainInfo.mCityName;
            }
        }

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_aqi_detail);

    }

    @Override
    protected void initListeners() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // Starts the network request; the screen keeps its initial state until the response
        // handler acts.
        loadAqiData();
    }

    /**
     * 加载Aqi数据
     */
    private void loadAqiData() {
        //直接通过cityId进行查询
        requestAqi(m_cityId, 0, 0);
    }

    /**
     * Only cityId goes into the request body; a JSONException is printed and the request is still
     * sent.
     */
    private void requestAqi(int cityId, double latitude, double longtitude) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cityId", cityId);
            WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The handler gets this activity twice, once as the context and once as the object it
        // reports back to.
        MojiAsynClient.getAqiDetail(this, obj, new AqiDetailResponseHandler(this,this));
    }

    /**
     * Walks the "result" array. An item with "index" 0 becomes the Chinese section with station
     * list, trend and city values, and any other index becomes the US section. Any JSONException
     * stops the walk and returns what was filled so far. Not private, so other classes in the
     * package can call it.
     */
    PMInfo.PMTotalInfo parsePmInfo(JSONObject jsonObject) {
        PMInfo.PMTotalInfo pmTotalInfo = new PMInfo.PMTotalInfo();
        try {
            // Both items are created once, before the loop, so a repeated index adds more stations
            // and trend points to the same lists and overwrites the scalar fields.
            PMInfo.PMItem chinaAqiItem = new PMInfo.PMItem();
            PMInfo.PMItem USAqiItem = new PMInfo.PMItem();
            JSONArray resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject item = (JSONObject) resultArray.get(i);
                // optInt returns 0 when "index" is missing, so an item without it is treated as
                // Chinese data.
                if (item.optInt("index") == 0) {//表示当前是国内的结束
                    //观测站点
                    JSONArray stationArray = item.getJSONArray("point_aqi_list");
                    for (int t = 0; t < stationArray.length(); t++) {
                        JSONObject stationItem = stationArray.getJSONObject(t);
                        PMInfo.AqiObservationItem observationItem = new PMInfo.AqiObservationItem();
                        // The item is added to the list before its fields are set, so it is still
                        // kept even if a later field read fails.
                        chinaAqiItem.observationItems.add(observationItem);
                        observationItem.name = stationItem.optString("name");
                        observationItem.aqi = stationItem.optInt("value");
                        observationItem.desc = stationItem.optString("level");
                        observationItem.primaryPolutant = stationItem.optString("primary_pollutants");
                        observationItem.colorLevel = stationItem.optInt("colour_level");
                    }

                    //trendHour
                    JSONArray aqiTrendArray = item.optJSONArray("trend_hour");
                    if (aqiTrendArray != null) {
                        for (int j = 0; j < aqiTrendArray.length(); j++) {
                            PMInfo.AqiTrend24Hour aqiTrend24HourOfChina = new PMInfo.AqiTrend24Hour();
                            JSONObject chinaAqiTrendItem = aqiTrendArray.getJSONObject(j);
                            int aqi = chinaAqiTrendItem.getInt("value");
                            long publicTime = chinaAqiTrendItem.getLong("public_time");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(publicTime);
                            // The hour label uses the device's default timezone. Example: a
                            // public_time that falls at 14:00 local time gives "14" followed by
                            // the short_hour string.
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            aqiTrend24HourOfChina.aqi = aqi;
                            aqiTrend24HourOfChina.hour = hour + this.getString(R.string.short_hour);
                            // English builds a month-day label with the English formatter;
                            // otherwise the default formatter is used.
                            if(Gl.isEnglishLanguage()) {
                                aqiTrend24HourOfChina.date = MojiDateUtil.formatMonthDayEn(publicTime);
                            } else {
                                aqiTrend24HourOfChina.date = MojiDateUtil.formatMonthDay(publicTime);
                            }
                            pmTotalInfo.aqiTrendOfChina.add(aqiTrend24HourOfChina);
                        }
                    }

                    JSONObject cityAqi = item.getJSONObject("city_aqi");
                    JSONObject aqiItemJsonObject = cityAqi.getJSONObject("aqi");
                    chinaAqiItem.mAqiUnit = aqiItemJsonObject.optString("unitsStr");
                    chinaAqiItem.mPM10 = aqiItemJsonObject.optInt("pm10");
                    chinaAqiItem.mPM2p5 = aqiItemJsonObject.optInt("pm25");
                    chinaAqiItem.mNo2 = aqiItemJsonObject.optInt("no2");
                    chinaAqiItem.mSo2 = aqiItemJsonObject.optInt("so2");
                    chinaAqiItem.mO3 = aqiItemJsonObject.optInt("o3");
                    chinaAqiItem.mCo = aqiItemJsonObject.optInt("co");
                    chinaAqiItem.mQualityIndex = cityAqi.optInt("value");
                    chinaAqiItem.mAqiGrade = cityAqi.optString("level");
                    chinaAqiItem.mSource = item.optString("source");
                    // The publish time is stored as "yyyy-MM-dd HH:mm" text, which bindPmItem and
                    // buildShareText parse back later.
                    chinaAqiItem.mPublishTime = MojiDateUtil.formatDate(new Date(cityAqi.optLong("public_time")), "yyyy-MM-dd HH:mm");

                    chinaAqiItem.mPmDescrition = cityAqi.optString("tips");
                    chinaAqiItem.mSourceIndex = item.optInt("index");
                    chinaAqiItem.mShowDesc = cityAqi.optString("desc");
                    chinaAqiItem.mColourLevel = cityAqi.optInt("colour_level");

                    // Assigned only after every required key has been read, so a missing
                    // "city_aqi" or "aqi" leaves ChineseAqiData unset.
                    pmTotalInfo.ChineseAqiData = chinaAqiItem;
                } else {
                    // getJSONArray here needs "trend_hour" in non-Chinese items; if it is missing,
                    // the parse stops and the US section is left unset.
                    JSONArray aqiTrendArray = item.getJSONArray("trend_hour");

                    for (int j = 0; j < aqiTrendArray.length(); j++) {
                        PMInfo.AqiTrend24Hour aqiTrend24HourOfUS = new PMInfo.AqiTrend24Hour();
                        JSONObject chinaAqiTrendItem = aqiTrendArray.getJSONObject(j);
                        int aqi = chinaAqiTrendItem.getInt("value");
                        long publicTime = chinaAqiTrendItem.getLong("public_time");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(publicTime);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        aqiTrend24HourOfUS.aqi = aqi;
                        aqiTrend24HourOfUS.hour = hour + this.getString(R.string.short_hour);
                        if(Gl.isEnglishLanguage()) {
                            aqiTrend24HourOfUS.date = MojiDateUtil.formatMonthDayEn(publicTime);
                        } else {
                            aqiTrend24HourOfUS.date = MojiDateUtil.formatMonthDay(publicTime);
                        }
                        pmTotalInfo.aqiTrendOfUS.add(aqiTrend24HourOfUS);
                    }

                    JSONObject cityAqi = item.getJSONObject("city_aqi");
                    JSONObject aqiItemJsonObject = cityAqi.getJSONObject("aqi");

                    USAqiItem.mAqiUnit = aqiItemJsonObject.optString("unitsStr");
                    USAqiItem.mPM10 = aqiItemJsonObject.optInt("pm10");
                    USAqiItem.mPM2p5 = aqiItemJsonObject.optInt("pm25");
                    USAqiItem.mNo2 = aqiItemJsonObject.optInt("no2");
                    USAqiItem.mSo2 = aqiItemJsonObject.optInt("so2");
                    USAqiItem.mO3 = aqiItemJsonObject.optInt("o3");
                    USAqiItem.mCo = aqiItemJsonObject.optInt("co");

                    USAqiItem.mQualityIndex = cityAqi.optInt("value");
                    USAqiItem.mAqiGrade = cityAqi.optString("level");
                    USAqiItem.mSource = item.optString("source");
                    USAqiItem.mPublishTime = MojiDateUtil.formatDate(new Date(cityAqi.optLong("public_time")), "yyyy-MM-dd HH:mm");

                    USAqiItem.mShowDesc = cityAqi.optString("desc");
                    USAqiItem.mPmDescrition = cityAqi.optString("tips");
                    USAqiItem.mSourceIndex = item.optInt("index");
                    USAqiItem.mColourLevel = cityAqi.optInt("colour_level");
                    // The US section becomes visible in the result only after all of its reads
                    // succeed.
                    pmTotalInfo.USAqiData = USAqiItem;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pmTotalInfo;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initListeners, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initWindow() {
        // Finds the views and shows the rank row. It also tints the level background from cached
        // PM info before any network data arrives.
        findTitleViews();
        Util.initWindowStyle(this);

        levelBackground = (ImageView) findViewById(R.id.aqi_index_level_bkg);
        indexText = (TextView) findViewById(R.id.tv_caqi_index);
        levelText = (TextView) findViewById(R.id.tv_caqi_level);
        sourceText = (TextView) findViewById(R.id.tv_caqi_source);
        publishTimeText = (TextView) findViewById(R.id.tv_cpublish_time);
        noticeText = (TextView) findViewById(R.id.tv_caqi_notice);

        unitText = (TextView) findViewById(R.id.aqi_detail_unit);

        pm10Text = (TextView) findViewById(R.id.tv_caqi_pm10);
        pm25Text = (TextView) findViewById(R.id.tv_caqi_pm25);
        no2Text = (TextView) findViewById(R.id.tv_caqi_no2);
        so2Text = (TextView) findViewById(R.id.tv_caqi_so2);
        o3Text = (TextView) findViewById(R.id.tv_caqi_o3);
        coText = (TextView) findViewById(R.id.tv_caqi_co);

        curveView = (AqiCurveView) findViewById(R.id.aqi_curve_view);
        floatView = (Hour24FloatView) findViewById(R.id.aqi_float_view);

        trendCurveLayout = (LinearLayout) findViewById(R.id.aqi_trend_curve_layout);

        rankText = (TextView) findViewById(R.id.aqi_detail_observation_rank);
        rankTotalText = (TextView) findViewById(R.id.aqi_detail_observation_rank_total);
        observationLayout = (LinearLayout) findViewById(R.id.aqi_observation_layout);
        rankLayout = (LinearLayout) findViewById(R.id.aqi_detail_observation_rank_layout);
        pollutantLayout = (LinearLayout) findViewById(R.id.aqi_polutant_layout);

        // Example: rank 3 and total 10 show "3" and "/10"; if either is -1 the row keeps its
        // layout visibility.
        if (rank != -1 && totalCount != -1) {
            rankLayout.setVisibility(View.VISIBLE);
            rankText.setText(rank + "");
            rankTotalText.setText("/" + totalCount);
        }
        trendScrollView = (HorizontalScrollView) findViewById(R.id.scrollview_trend_cn);
        // The listener receives this activity, which links trend scrolling to its handler.
        trendScrollView.getViewTreeObserver().addOnScrollChangedListener(new AqiScrollChangedListener(this));

        CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        // Both checks let the screen open without cached PM data; the tint then stays unset until
        // bindPmItem runs.
        if (cityWeatherInfo != null && cityWeatherInfo.mPMInfo != null) {
            int color = getAqiColor(cityWeatherInfo.mPMInfo.mQualityIndex);
            levelBackground.setImageDrawable(new ColorDrawable(color));
        }

    }

    /**
     * EventBus calls this on the main thread for each CurveScrollEvent. Only an AQI-type event
     * with position -1 schedules message 101 for 200 ms later.
     */
    public void onEventMainThread(CurveScrollEvent event) {
        if (event.mType == CurveDrawer.TYPE.AQI && event.mPosition == -1) {
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(101), 200);
            }
        }
    }

    /**
     * 根据AQI 值设定背景颜色
     */
    private int getAqiColor(int aqi) {
        int color = 0;
        if (aqi >= 0 && aqi <= 50) {
            return color;
        } else if (aqi > 50 && aqi <= 100) {
            color = 0x1A000000;
        } else if (aqi > 100 && aqi <= 150) {
            color = 0x33000000;
        } else if (aqi > 150 && aqi <= 200) {
            color = 0x4D000000;
        } else if (aqi > 200 && aqi <= 300) {
            color = 0x66000000;
        } else if (aqi > 300) {
            color = 0x80000000;
        }
        return color;
    }

    /**
     * Shows "--" for "0" or an empty string; value must be non-null because equals is called on
     * it.
     */
    private String valueOrDashes(String value) {
        if (value.equals("0") || value.equals("")) {
            return "--";
        }
        return value;
    }

    /**
     * Treats null, "" and "0" as empty; since bindPmItem builds its strings from ints, only 0
     * counts there.
     */
    private boolean isEmptyValue(String value) {
        return value == null || "".equals(value) || "0".equals(value);
    }

    /*
     * 从别的界面返回会调用onResume 这里主要图形重画
     */
    @Override
    public void onResume() {
        // Resets and redraws the curve each time the screen comes back, so it is drawn again after
        // returning from another screen.
        super.onResume();
        if (curveView != null) {
            curveView.reset();
            curveView.redraw();
        }

    }

    /**
     * 将AQI趋势图 浮动layout 和 曲线图进行初始化
     */
    private void showTrend(List<PMInfo.AqiTrend24Hour> trendOfChina) {
        // Hides the whole trend block when there is no curve view or no points, and skips the
        // float view setup.
        if (curveView == null || trendOfChina == null || trendOfChina.size() == 0) {
            trendCurveLayout.setVisibility(View.GONE);
            return;
        }
        curveView.setData(trendOfChina);
        ViewGroup.LayoutParams curveViewLayoutParams = curveView.getLayoutParams();
        // Each point gets 51 dp of width, so 24 hourly points make a curve 1224 dp wide inside the
        // horizontal scroll view.
        curveViewLayoutParams.width = UiUtil.dpToPx(51) * trendOfChina.size();
        curveView.setLayoutParams(curveViewLayoutParams);
        floatView.setType(CurveDrawer.TYPE.AQI);
        // The float view gets the same points after DataPointsConvertor converts them, so both
        // views draw the same series.
        floatView.setData(DataPointsConvertor.convert(trendOfChina));
        curveView.redraw();
    }

    @Override
    protected void initEvents() {
        // 添加一个分享按钮等
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with titleBar as the parent for layout params but not attached, then added
        // through addTitleBarView.
        View addRightView = inflater.inflate(R.layout.pm_index_menu, titleBar, false);
        ImageButton shareBtn = (ImageButton) addRightView.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(this);
        findTitleViews();
        titleBar.setBackgroundResource(R.drawable.clear);
        addTitleBarView(addRightView);

        // The intent name is used only for item-click launches with a non-empty "cityname";
        // otherwise the current city's main-info name is used.
        if(fromItemClick && getIntent() != null && !Util.isEmpty(getIntent().getStringExtra("cityname"))) {
            m_cityName = getIntent().getStringExtra("cityname");
        } else {
            m_cityName = WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mCityName;
        }
        titleName.setText(m_cityName);
    }

    @Override
    protected void handleBack() {
        finish();
    }

    /**
     * English returns null, so the view has no background. Colour levels 1 to 6 map to trend0 to
     * trend5, and any other level maps to trend6.
     */
    private Drawable getTrendBackground(int colorLevelPosition) {
        if(Gl.isEnglishLanguage()) {
            return null;
        }
        return colorLevelPosition == 1 ? ResUtil.getDrawable2(R.drawable.aqi_background_trend0) : colorLevelPosition == 2 ? ResUtil.getDrawable2(R.drawable.aqi_background_trend1) : colorLevelPosition == 3 ? ResUtil.getDrawable2(R.drawable.aqi_background_trend2) : colorLevelPosition == 4 ? ResUtil.getDrawable2(R.drawable.aqi_background_trend3) : colorLevelPosition == 5 ? ResUtil.getDrawable2(R.drawable.aqi_background_trend4) : colorLevelPosition == 6 ? ResUtil.getDrawable2(R.drawable.aqi_background_trend5) : ResUtil.getDrawable2(R.drawable.aqi_background_trend6);
    }

    /**
     * Fills the index, level, pollutant, source, publish-time and notice views from one standard's
     * data.
     */
    private void bindPmItem(PMInfo.PMItem pmDetailIndexItem) {
        unitText.setText(pmDetailIndexItem.mAqiUnit);

        final String pm10 = pmDetailIndexItem.mPM10 + "";
        final String pm25 = pmDetailIndexItem.mPM2p5 + "";
        final String no2 = pmDetailIndexItem.mNo2 + "";
        final String so2 = pmDetailIndexItem.mSo2 + "";
        final String o3 = pmDetailIndexItem.mO3 + "";
        final String co = pmDetailIndexItem.mCo + "";

        // The pollutant block is hidden only when all six values are 0. Example: pm25 35 with the
        // rest 0 keeps it visible, showing "35" and "--" for the others.
        if(isEmptyValue(pm10) && isEmptyValue(pm25) && isEmptyValue(no2) && isEmptyValue(so2) && isEmptyValue(o3) && isEmptyValue(co)) {
            pollutantLayout.setVisibility(View.GONE);
        } else {
            pm10Text.setText(valueOrDashes(pm10));
            pm25Text.setText(valueOrDashes(pm25));
            no2Text.setText(valueOrDashes(no2));
            so2Text.setText(valueOrDashes(so2));
            o3Text.setText(valueOrDashes(o3));
            coText.setText(valueOrDashes(co));
        }

        indexText.setText("" + pmDetailIndexItem.mQualityIndex);
        // Recomputes the tint from the loaded index and replaces the cached-value tint set in
        // initWindow.
        levelBackground.setImageDrawable(new ColorDrawable(getAqiColor(pmDetailIndexItem.mQualityIndex)));
        levelText.setText("" + pmDetailIndexItem.mAqiGrade);
        levelText.setBackgroundDrawable(getTrendBackground(pmDetailIndexItem.mColourLevel));

        //来源
        sourceText.setText(pmDetailIndexItem.mSource);
        //发布时间
        String timeText = Util.getPublishTimeText(MojiDateUtil.parseDateTimeMillis(pmDetailIndexItem.mPublishTime), cityInfo.mWeatherMainInfo.mTimezone);
        if (timeText != null && timeText.length() > 0) {
            // When the text equals the ago_publish_out string, it is shown alone; any other
            // non-empty text gets the publish word added.
            if (timeText.equals(ResUtil.getString2(R.string.ago_publish_out))) {
                publishTimeText.setText(timeText);//此时不追加“发布”
            } else {
                //英文时加空格
                String spaceText = Gl.isEnglishLanguage() ? " " : "";
                publishTimeText.setText(timeText + spaceText + ResUtil.getString2(R.string.publish));
            }
        } else {
            publishTimeText.setText("");
        }

        noticeText.setText(pmDetailIndexItem.mPmDescrition);
    }

    /**
     * Chooses the Chinese or US section by areaType, adds station rows for the Chinese one, then
     * draws the trend and binds the values. Any exception is printed and leaves the views partly
     * filled, for example when pmInfo is still null.
     */
    final void populateViews() {
        try {
            //AQI趋势列表,AQI实体items
            List<PMInfo.AqiTrend24Hour> trendList;
            PMInfo.PMItem detailIndexItem;
            // 0 为国内标准
            if (areaType == 0) {
                // 观测站点布局填充和隐藏
                if (!Gl.isEnglishLanguage()) {
                    List<PMInfo.AqiObservationItem> observationItems = pmInfo.ChineseAqiData.observationItems;
                    for (int i = 0; i < observationItems.size(); i++) {
                        PMInfo.AqiObservationItem item = observationItems.get(i);

                        // Inflated with no parent, so the row's root layout params are not applied
                        // before addView.
                        LinearLayout observationItemLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_aqi_observation_item, null);

                        TextView observationName = (TextView) observationItemLayout.findViewById(R.id.aqi_detail_observation_name);
                        TextView observationAqi = (TextView) observationItemLayout.findViewById(R.id.aqi_detail_observation_index);
                        TextView observationDesc = (TextView) observationItemLayout.findViewById(R.id.aqi_detail_observation_desc);
                        TextView observationPolutant = (TextView) observationItemLayout.findViewById(R.id.aqi_detail_observation_pollutant);

                        ImageView divider = (ImageView) observationItemLayout.findViewById(R.id.aqi_detail_observation_divider);

                        // The station block stays hidden when the list is empty and becomes
                        // visible with the first row.
                        if (observationLayout.getVisibility() != View.VISIBLE) {
                            observationLayout.setVisibility(View.VISIBLE);
                        }
                        // Rows are appended to what observationLayout already holds.
                        observationLayout.addView(observationItemLayout);

                        observationName.setText(item.name);
                        observationAqi.setText(item.aqi + "");
                        observationDesc.setText(item.desc);
                        final String s = item.primaryPolutant;
                        // Maps "no2", "o3" and "so2" (ignoring case) to their subscript forms;
                        // other codes are shown as given and an empty code shows "--".
                        String polutant = Util.isEmpty(s) ? "--" : ("no2".equalsIgnoreCase(s) ? "NO₂" : ("o3".equalsIgnoreCase(s) ? "O₃" : ("so2".equalsIgnoreCase(s) ? "SO₂" : s)));
                        observationPolutant.setText(polutant);

                        observationDesc.setBackgroundDrawable(getTrendBackground(item.colorLevel));

                        // The last row has no divider below it.
                        if (i == observationItems.size() - 1) {
                            divider.setVisibility(View.GONE);
                        }
                    }
                } else {
                    observationLayout.setVisibility(View.GONE);
                }

                trendList = pmInfo.aqiTrendOfChina;
                detailIndexItem = pmInfo.ChineseAqiData;
            } else {
                trendList = pmInfo.aqiTrendOfUS;
                detailIndexItem = pmInfo.USAqiData;
            }

            showTrend(trendList);
            bindPmItem(detailIndexItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Util.canClick decides whether this click is handled; when it returns false, the click is
        // ignored.
        if (!Util.canClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_share:
                shareAqi();
                break;
        }
    }

    /**
     * Always shares the Chinese-standard data, even when areaType selects US, and does nothing
     * until that data is loaded.
     */
    private void shareAqi() {
        String shareString = "";
        if (pmInfo == null || pmInfo.ChineseAqiData == null) {
            return;
        }
        shareString = getResources().getString(R.string.aqi_broadcast) + m_cityName + getResources().getString(R.string.notification_air_index_share) + pmInfo.ChineseAqiData.mQualityIndex + "。" + buildShareText(pmInfo.ChineseAqiData);

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareString);
        // NEW_TASK is set on the send intent before it is wrapped in the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
    }

    /**
     * 根据分享的格式来形成文字
     */
    public static String buildShareText(PMInfo.PMItem pmItem) {
        String result = "";
        try {
            Date date = MojiDateUtil.parseDate(pmItem.mPublishTime.trim(), "yyyy-MM-dd HH:mm");
            // The English pattern "MMM dd" leaves out the hour, while the Chinese pattern keeps
            // HH:mm.
            String timeText = Gl.isEnglishLanguage() ? MojiDateUtil.formatDateWithLocale(date, "MMM dd", Locale.ENGLISH) : MojiDateUtil.formatDate(date, "M月d日 HH:mm");
            result = result + getAqiShareText(pmItem.mAqiGrade);
            result = result + timeText + ResUtil.getString2(R.string.publish) + "。 ";

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Parses the level as a number; text that is not a number counts as 1. Levels 1 to 7 pick
     * aqi_share_text0 to text6, and any other value picks text0. Example: "3" gives
     * aqi_share_text2.
     */
    public static String getAqiShareText(String aqiLeval) {
        int value;
        try {
            value = Integer.parseInt(aqiLeval);
        } catch (Exception e) {
            value = 1;
        }
        return value == 1 ? ResUtil.getString2(R.string.aqi_share_text0) : value == 2 ? ResUtil.getString2(R.string.aqi_share_text1) : value == 3 ? ResUtil.getString2(R.string.aqi_share_text2) : value == 4 ? ResUtil.getString2(R.string.aqi_share_text3) : value == 5 ? ResUtil.getString2(R.string.aqi_share_text4) : value == 6 ? ResUtil.getString2(R.string.aqi_share_text5) : value == 7 ? ResUtil.getString2(R.string.aqi_share_text6) : ResUtil
                .getString2(R.string.aqi_share_text0);
    }

}
