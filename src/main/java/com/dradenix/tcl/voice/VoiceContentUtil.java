/*
 * Builds the view that shows the forecast behind the spoken announcement. It returns a placeholder
 * layout when the voice period is outside 1 to 6, or is 5 after daytime. Otherwise it returns a
 * date header plus day and night temperatures with icons. By day it shows today's date and
 * temperatures; by night it shows tomorrow's date and high with today's low.
 */
package com.dradenix.tcl.voice;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

public class VoiceContentUtil {

    private static final String TAG = VoiceContentUtil.class.getSimpleName();

    public static View getNoVoiceView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the caller must attach the returned view itself.
        View view = inflater.inflate(R.layout.layout_no_voice_data,null);
        return view;
    }

    public static View getVoiceContentView(Context context){
        View view = null;
        CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        int nPeriod = Util.getVoicePeriod();
        // Only periods 1 to 6 are shown, and period 5 only while it is still day by today's
        // sunrise and sunset.
        if(nPeriod < 1 || nPeriod > 6){
            view = getNoVoiceView(context);
            return view;
        }
        // The same day flag also picks between the today and tomorrow branches below, not only the
        // period 5 check.
        boolean isDay = UiUtil.isDayAt(info,1);
        if(nPeriod == 5 && !isDay){
            view = getNoVoiceView(context);
            return view;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.layout_voice_content,null);
        LinearLayout dateContainer = (LinearLayout)view.findViewById(R.id.layout_voice_date);
        LinearLayout dateLayout = (LinearLayout)inflater.inflate(R.layout.layout_voice_date,null);

        TextView curr = (TextView) dateLayout.findViewById(R.id.textView_date_curr);
        TextView date = (TextView) dateLayout.findViewById(R.id.textView_date);
        TextView week = (TextView) dateLayout.findViewById(R.id.textView_week);
        TextView forcecast_night_des = (TextView)view.findViewById(R.id.textView_forcecast_night_des);
        ImageView forecast_night_icon = (ImageView)view.findViewById(R.id.imageView_forecast_night_icon);
        TextView forecast_day_des = (TextView)view.findViewById(R.id.textView_forcecast_day_des);
        ImageView forecast_day_icon = (ImageView)view.findViewById(R.id.imageView_forecast_day_icon);
        // The forecast list starts with yesterday: entry 1 is today and entry 2 tomorrow (the
        // period is no day index).
        WeatherDayDetailInfo detailInfo = info.mWeatherDayDetailInfoList.get(1);
        // These strings follow the month number and the day number in the date text.
        String monthStr = context.getResources().getString(R.string.voice_month);
        String dateStr = context.getResources().getString(R.string.voice_date);
        if(isDay){
            MojiLog.debug(TAG, "isDay");
            curr.setText(context.getResources().getString(R.string.today) + ", ");
            week.setText(Util.getDayOfWeekName(detailInfo.mWeek) + ", ");
            // The date is split on "/" and parts 1 and 2 are used, e.g. "X/5/18" shows 5, the
            // month text, 18, the date text; with fewer than three parts the date stays blank.
            String[] strDates = detailInfo.mDate.split("/");
            if(strDates.length < 3){
                date.setText("");
            }else{
                date.setText(strDates[1]+monthStr+strDates[2]+dateStr);
            }

            // The header is attached only after all its texts are set, and only inside this
            // branch, so each branch adds it exactly once.
            dateContainer.addView(dateLayout);
            // 显示今天夜间和白天的温度
            forcecast_night_des.setText(detailInfo.mLowTemperature + "\u00b0C");
            forecast_night_icon.setImageResource(UiUtil.getWeatherIcon(detailInfo.mLowWeatherIconId,false));
            forecast_day_des.setText(detailInfo.mHighTemperature + "\u00b0C");
            forecast_day_icon.setImageResource(UiUtil.getWeatherIcon(detailInfo.mHighWeatherIconId,true));
            dateLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        }else{
            MojiLog.debug(TAG, "isNight");
            // At night the header, date and day temperature come from the next entry (tomorrow).
            // The night temperature still comes from today's entry.
            detailInfo = info.mWeatherDayDetailInfoList.get(2);
            curr.setText(context.getResources().getString(R.string.tomorrow) + ", ");
            week.setText(Util.getDayOfWeekName(detailInfo.mWeek) + ", ");
            String[] strDates = detailInfo.mDate.split("/");
            if(strDates.length < 3){
                date.setText("");
            }else{
                date.setText(strDates[1]+monthStr+strDates[2]+dateStr);
            }
            forecast_day_des.setText(detailInfo.mHighTemperature + "\u00b0C");
            forecast_day_icon.setImageResource(UiUtil.getWeatherIcon(detailInfo.mHighWeatherIconId,true));
            // Tonight's low still comes from entry 1, today, even though the rest of the view
            // shows tomorrow.
            forcecast_night_des.setText(info.mWeatherDayDetailInfoList.get(1).mLowTemperature + "\u00b0C");
            forecast_night_icon.setImageResource(UiUtil.getWeatherIcon(info.mWeatherDayDetailInfoList.get(1).mLowWeatherIconId,false));

            dateContainer.addView(dateLayout);
            dateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The minimum width of the screen makes the content span the full screen width wherever it
        // is placed.
        view.setMinimumWidth(UiUtil.getScreenWidth());
        return view;
    }
}
