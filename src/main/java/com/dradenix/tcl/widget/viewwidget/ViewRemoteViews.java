/*
 * RemoteViews for the weather widget that fill one layout from the city at
 * Gl.getLastForceCityIndex(). fillContent first calls updateVisibility, which either draws the
 * loading or no-city state itself or reports that real data can be shown. Only in that last case
 * does it set the city, weather, icon, temperature, lunar month and weekday. updateBackground
 * picks the background image from a setting and from the city's sunrise and sunset. The state
 * methods fill in placeholder text and icons and look up the forecast slot view ids by name at run
 * time.
 */
package com.dradenix.tcl.widget.viewwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.NongliUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.widget.MJRemoteViews;

import java.util.Calendar;
import java.util.Date;

public class ViewRemoteViews extends MJRemoteViews{
    public ViewRemoteViews(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Left empty; MJRemoteViews calls it from the constructor, and showNoCityState calls it again
     * at its end.
     */
    @Override
    public void init(Context context) {
    }

    public void fillContent(Context context){
        // 设置是否显示
        boolean hasCity = updateVisibility(context);
        // When this returns, updateVisibility has already drawn the loading or no-city layout, so
        // nothing else is touched.
        if(!hasCity) return;

        setViewVisibility(R.id.rl_widget_no_city, View.GONE);
        setViewVisibility(R.id.ll_widget_bg, View.VISIBLE);
        CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        if(info != null){
            // The -99 id is the one given to the placeholder city that is added when a widget is
            // enabled with no cities, so that city gets the location marker.
            if(info.m_cityID == -99){
                setViewVisibility(R.id.iv_widget_location, View.VISIBLE);
            } else {
                setViewVisibility(R.id.iv_widget_location, View.GONE);
            }
            if(info.mWeatherMainInfo != null){
                // Empty strings are skipped, leaving whatever text the view already showed.
                if(!TextUtils.isEmpty(info.mWeatherMainInfo.mCityName)){
                    setTextViewText(R.id.tv_widget_city,info.mWeatherMainInfo.mCityName);
                }
                if(!TextUtils.isEmpty(info.mWeatherMainInfo.mWeatherDescription)){
                    setTextViewText(R.id.tv_widget_weather,info.mWeatherMainInfo.mWeatherDescription);
                }
                // A weather id of 44 leaves the icon as it was, and a temperature of -100 likewise
                // leaves the temperature text unchanged.
                if(info.mWeatherMainInfo.mWeatherId != 44){
                    boolean isDay = UiUtil.isDay(WeatherData.getCityInfo(Gl.getLastForceCityIndex()));
                    setImageViewResource(R.id.iv_widget_icon,UiUtil.getWeatherIcon(info.mWeatherMainInfo.mWeatherId,isDay));
                }
                if(info.mWeatherMainInfo.mCurrentTemperature != -100){
                    setTextViewText(R.id.tv_widget_temp, UNIT_TEMP.getValueStringByCurrentUnitTemp(info.mWeatherMainInfo.mCurrentTemperature,false)+"°");
                }
            }

            // 日期
            Calendar calendar = Calendar.getInstance();
            NongliUtil nongliUtil = new NongliUtil(calendar);
            String chinaMonth = nongliUtil.getChinaMonth();
            setTextViewText(R.id.tv_widget_china_month, chinaMonth);
            String day = getWeekdayName(0);
            // In English mode the Chinese weekday labels from getWeekdayName are swapped for
            // three-letter English names; a label matching none of the seven stays unchanged.
            if(Gl.isEnglishLanguage()){
                if("周一".equals(day)){
                    day = "Mon";
                }else if("周二".equals(day)){
                    day = "Tue";
                }else if("周三".equals(day)){
                    day = "Wed";
                }else if("周四".equals(day)){
                    day = "Thu";
                }else if("周五".equals(day)){
                    day = "Fri";
                }else if("周六".equals(day)){
                    day = "Sat";
                }else if("周日".equals(day)){
                    day = "Sun";
                }
            }
            setTextViewText(R.id.tv_widget_week, day);
        }
    }

    /**
     * 根据设置更新背景
     * 0 按日出日落切换
     * 1 固定背景
     * 其他 不改变
     *
     * @param context
     */
    public void updateBackground(Context context) {
        // Requires the city and its mWeatherMainInfo to be non-null; sunrise and sunset are read
        // as epoch milliseconds.
        CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        Date sunrise = new Date(info.mWeatherMainInfo.mSunRise);
        Date sunset = new Date(info.mWeatherMainInfo.mSunSet);
        Date now = new Date(System.currentTimeMillis());

        switch (Gl.getWidgetUseBackground()) {
            case 0:
                // For example, with sunrise at 06:00 and sunset at 18:00, a current time of 18:00
                // picks the second image, because the sunset bound is exclusive.
                if (isDaytime(now, sunrise, sunset)) {
                    setImageViewResource(R.id.iv_widget_bg, R.drawable.org3_widgetback1);
                } else {
                    setImageViewResource(R.id.iv_widget_bg, R.drawable.org3_widgetback2);
                }
                break;
            case 1:
                setImageViewResource(R.id.iv_widget_bg, R.drawable.org3_widgetback3);
                break;
            default:
                break;
        }
    }

    protected boolean isDaytime(Date now, Date sunrise, Date sunset) {
        // Half-open range from sunrise up to but not including sunset; if sunset is not after
        // sunrise, no time qualifies and the result is false.
        return ((now.getTime() >= sunrise.getTime()) && now.getTime() < sunset.getTime());
    }

    public static String getWeekdayName(int afterDay) {
        Calendar cal = Calendar.getInstance();
        // afterDay counts forward from today, and Calendar.add rolls the date over into the next
        // week or year as needed.
        cal.add(Calendar.DAY_OF_YEAR, afterDay);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // 0 表示周日
        dayOfWeek = dayOfWeek - 1;
        // Calendar numbers Sunday as 1 through Saturday as 7, so after the shift Sunday is 0. For
        // example, today Friday (6) with afterDay 2 lands on Sunday (1), which becomes 0. Both the
        // clamp and the default fall back to Sunday.
        if (dayOfWeek < 0) dayOfWeek = 0;
        String result = "";
        switch (dayOfWeek) {
            case 0:
                result = ResUtil.getString2(R.string.widget_week_sunday);
                break;
            case 1:
                result = ResUtil.getString2(R.string.widget_week_monday);
                break;
            case 2:
                result = ResUtil.getString2(R.string.widget_week_tuesday);
                break;
            case 3:
                result = ResUtil.getString2(R.string.widget_week_wendesday);
                break;
            case 4:
                result = ResUtil.getString2(R.string.widget_week_thursday);
                break;
            case 5:
                result = ResUtil.getString2(R.string.widget_week_friday);
                break;
            case 6:
                result = ResUtil.getString2(R.string.widget_week_saturday);
                break;
            default:
                result = ResUtil.getString2(R.string.widget_week_sunday);
                break;
        }
        return result;
    }

    protected boolean updateVisibility(Context context) {
        // No city, or a city in ST_NOSET, gives the no-city state. ST_SET_NONE_DATA,
        // ST_NEED_BE_UPDATE or ST_LOCATIONING gives the loading state. Any other state clears the
        // message view and returns true, the only path on which fillContent goes on.
        CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        if (null != info && (CityWeatherInfo.ShowType.ST_SET_NONE_DATA == info.mShowType
                || CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE == info.mShowType)) {
            showLoadingState(context);
        } else if (null != info && CityWeatherInfo.ShowType.ST_NOSET != info.mShowType) {
            if(info.mShowType == CityWeatherInfo.ShowType.ST_LOCATIONING){
                showLoadingState(context);
            } else {
                setTextViewText(R.id.TextViewMessage,
                        "");

                return true;
            }
        } else {
            showNoCityState(context);
        }

        return false;
    }

    // 显示正在定位的状态
    public void showLoadingState(Context context) {
        setViewVisibility(R.id.rl_widget_no_city, View.GONE);
        setViewVisibility(R.id.ll_widget_bg, View.VISIBLE);
        setViewVisibility(R.id.iv_widget_location, View.VISIBLE);
        // Expects a city at the current index; its stored name is shown while real weather data is
        // missing.
        CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        setTextViewText(R.id.tv_widget_city, cityWeatherInfo.mCityName);

        setImageViewResource(R.id.iv_widget_icon, R.drawable.na);
        setTextViewText(R.id.tv_widget_temp, ResUtil.getString2(R.string.widget_temp));

        Calendar calendar = Calendar.getInstance();
        NongliUtil nongliUtil = new NongliUtil(calendar);
        String chinaMonth = nongliUtil.getChinaMonth();
        setTextViewText(R.id.tv_widget_china_month, chinaMonth);
        setTextViewText(R.id.tv_widget_week, getWeekdayName(0));

        // Five slots: slot 0 uses the bare view name and slot i uses the name with i appended,
        // e.g. tv_widget_temp_low_hei3 for i = 3. getIdentifier returns 0 when no such id resource
        // exists.
        for (int i = 0; i < 5; i++) {
            String timeViewName = i == 0 ? "tv_widget_time" : "tv_widget_time" + i;
            String tempViewName = i == 0 ? "tv_widget_temp_low_hei" : "tv_widget_temp_low_hei" + i;
            String weatherViewName = i == 0 ? "iv_widget_icon" : "iv_widget_icon" + i;

            setTextViewText(context.getResources().getIdentifier(tempViewName, "id", context.getPackageName()),
                    ResUtil.getString2(R.string.widget_temp_low_hei));
            setImageViewResource(context.getResources().getIdentifier(weatherViewName, "id", context.getPackageName()),
                    R.drawable.na);

            // Only slots 2 to 4 get weekday labels, each getWeekdayName(i) days ahead; slots 0 and
            // 1 keep their existing text.
            if (i > 1) {
                String day = getWeekdayName(i);
                setTextViewText(context.getResources().getIdentifier(timeViewName, "id", context.getPackageName()),
                        day);
            }

        }
    }

    // 显示城市不存在的状态
    public void showNoCityState(Context context) {
        // 设置是否显示
        setViewVisibility(R.id.rl_widget_no_city, View.VISIBLE);
        // Hides the weather panel and shows the no-city panel, the reverse of what fillContent and
        // showLoadingState do.
        setViewVisibility(R.id.ll_widget_bg, View.GONE);

        setTextViewText(R.id.tv_widget_city, ResUtil.getString2(R.string.widget_city));
        setTextViewText(R.id.tv_widget_weather, ResUtil.getString2(R.string.widget_weather));

        setImageViewResource(R.id.iv_widget_icon, R.drawable.na);
        setTextViewText(R.id.tv_widget_temp, ResUtil.getString2(R.string.widget_temp));

        Calendar calendar = Calendar.getInstance();
        NongliUtil nongliUtil = new NongliUtil(calendar);
        String chinaMonth = nongliUtil.getChinaMonth();
        setTextViewText(R.id.tv_widget_china_month, chinaMonth);
        setTextViewText(R.id.tv_widget_week, getWeekdayName(0));

        for (int i = 0; i < 5; i++) {
            String timeViewName = i == 0 ? "tv_widget_time" : "tv_widget_time" + i;

            if (i > 1) {
                String day = getWeekdayName(i);
                setTextViewText(context.getResources().getIdentifier(timeViewName, "id", context.getPackageName()),
                        day);
            }

        }

        // Tapping widgetOtherLayer opens the splash activity with the widget-configure action and
        // isNeedCheckNotify set to false.
        Intent launchIntent = new Intent(context, Gl.getSplashClass());
        // FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from outside an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.setAction("com.dradenix.mjweather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
        launchIntent.putExtra("isNeedCheckNotify",false);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, launchIntent, 0);
        setOnClickPendingIntent(
                R.id.widgetOtherLayer, pendingIntent);

        // init is empty here, so this call changes nothing unless a subclass overrides it.
        init(context);
    }
}
