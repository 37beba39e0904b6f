/*
 * Static UI helpers, grouped by topic. They blend ARGB colors, and read screen size and convert dp
 * using the app's display metrics. They decide day or night from a city's sunrise and sunset, and
 * turn weather codes and wind levels into drawable ids or image indices. Display metrics for the
 * screen size getters are cached in a static field on first use. isDay and isDayAt both decide
 * through isDayTime.
 */
package com.dradenix.tcl.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class UiUtil {

    private static final ArrayList<String> supportedResolutions = new ArrayList<String>();
    private static DisplayMetrics displayMetrics;

    
    static {
        Collections.addAll(supportedResolutions, "240x320",
                "240x400", "320x480", "480x800", "480x854", "540x960",
                "640x960", "600x1024", "720x1280", "720x1184", "800x1280");
    }
    
    /**
     * Mixes each 8-bit channel linearly, weighting colorA by amountA and colorB by 1 - amountA,
     * and truncates the result. For example, 0xFF000000 and 0xFFFFFFFF at 0.5 give 255 for alpha
     * and 127 for red, green and blue, so the result is 0xFF7F7F7F. Weights outside 0 to 1 can
     * push a channel out of range, and the 0xFF mask then wraps it.
     */
    public static int blendColor(int colorA, int colorB, float amountA) {
        float amountB = 1.0f - amountA;
        // The arithmetic shift carries the sign bit, so the & 0xff mask is needed to keep only the
        // alpha byte.
        int a = (int) (((colorA >> 24) & 0xff) * amountA + ((colorB >> 24) & 0xff)
                * amountB)  & 0xFF;
        int r = (int) (((colorA >> 16) & 0xff) * amountA + ((colorB >> 16) & 0xff)
                * amountB)  & 0xFF;
        int g = (int) (((colorA >> 8) & 0xff) * amountA + ((colorB >> 8) & 0xff)
                * amountB)  & 0xFF;
        int b = (int) ((colorA & 0xff) * amountA + (colorB & 0xff) * amountB)  & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | (b << 0);
    }
    
    public static int getScreenHeight() {
        // The first call to either size getter caches the app's DisplayMetrics, and both getters
        // read from that same object afterwards.
        if (displayMetrics == null) {
            displayMetrics = Gl.getAppContext().getResources().getDisplayMetrics();
        }
        return displayMetrics.heightPixels;
    }
    
    public static int getScreenWidth() {
        if (displayMetrics == null) {
            displayMetrics = Gl.getAppContext().getResources().getDisplayMetrics();
        }
        return displayMetrics.widthPixels;
    }
    
    static int defaultIndex = 0;
    static Rect screenRect;
    
    public static int getDefaultIndex() {
        return defaultIndex;
    }
    
    /**
     * Applies an alpha from 0 to 255 to the background drawable, if present, and to every state of
     * the text colors.
     */
    public static void setTextAlpha(TextView tv, int alphaValue) {
        
        if(tv.getBackground() != null) {
            tv.getBackground().setAlpha(alphaValue);
        }
       
        ColorStateList csl = tv.getTextColors();
        // withAlpha returns a new ColorStateList, so it has to be set back on the view to take
        // effect.
        tv.setTextColor(csl.withAlpha(alphaValue));
    }
    
    public static void initAfterLayout(Context context) {
        // The runnable is deferred through the main thread handler instead of being run immediately.
        new Handler(Looper.getMainLooper()).post(new StatusBarHeightRunnable(context));
    }

    
    /**
     * Returns true when the current instant is after the stored sunset time. Calendar.after
     * compares milliseconds, so the time zone set here does not change the result. A null info
     * object, or any exception, gives false.
     */
    public static boolean isNight(CityWeatherInfo cityWeatherInfo) {
        boolean result = false;
        try {
            if (cityWeatherInfo != null) {
                TimeZone tz = TimeZone.getTimeZone(cityWeatherInfo.mWeatherMainInfo.mTimezone);
                //now
                Calendar now = Calendar.getInstance();
                now.setTimeZone(tz);
                //time
                Calendar sunset = Calendar.getInstance();
                sunset.setTimeZone(tz);
                sunset.setTimeInMillis(cityWeatherInfo.mWeatherMainInfo.mSunSet);
                result = now.after(sunset) ;
            }
        } catch (Exception e) {
            result = false;
        }
        
        return result;
    }

    /**
     * now time is between time1 and time2
     */
    public static boolean isDayTime(long time1 , long time2 , String timeZone){
        boolean result = false;
        try {
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            //now
            Calendar now = Calendar.getInstance();
            now.setTimeZone(tz);
            //time1
            Calendar time1Sc = Calendar.getInstance();
            time1Sc.setTimeZone(tz);
            time1Sc.setTimeInMillis(time1);
            //time2
            Calendar time2Sc = Calendar.getInstance();
            time2Sc.setTimeZone(tz);
            time2Sc.setTimeInMillis(time2);
            //compare
            if(now.after(time1Sc) && now.before(time2Sc)){
                result = true ;
            }

        } catch (Exception e) {
            result = true;
            MojiLog.error("UiUtil", "在isDay方法中捕捉到异常",e);
        }
        return result;
    }

    /**
     * 以城市当天的日出日落调用 isDayTime
     */
    public static boolean isDay(CityWeatherInfo cityWeatherInfo) {
        // A null cityWeatherInfo or main info throws here, because this call sits outside
        // isDayTime's try block.
        return isDayTime(cityWeatherInfo.mWeatherMainInfo.mSunRise,
                cityWeatherInfo.mWeatherMainInfo.mSunSet,
                cityWeatherInfo.mWeatherMainInfo.mTimezone);
    }

    /**
     * 以指定日期的日出日落调用 isDayTime
     * @param index 第几天
     */
    public static boolean isDayAt(CityWeatherInfo cityWeatherInfo,int index){
        // An index outside the detail list throws from get before any time check.
        WeatherDayDetailInfo weatherDayDetailInfo = cityWeatherInfo.mWeatherDayDetailInfoList.get(index);
        return isDayTime(weatherDayDetailInfo.mSunRise, weatherDayDetailInfo.mSunSet,
                cityWeatherInfo.mWeatherMainInfo.mTimezone);
    }


    /**
     * Maps a weather code to a drawable id. For the pairs 0/30, 1/31, 3/33, 13/34, 18/32 and
     * 20/36, the cityDay flag picks the drawable, not which code of the pair came in. For example,
     * code 30 with cityDay true gives w0. Codes 10 and 11 share w10, and 45 and 46 share w45.
     * Unlisted codes, such as 12 or 22, fall back to na.
     */
    public static int getWeatherIcon(int weatherCode, boolean cityDay) {
        int weatherId;
        switch (weatherCode) {
        case 0:
        case 30:
            if (cityDay) {
                weatherId = R.drawable.w0;
            } else {
                weatherId = R.drawable.w30;
            }
            break;
        case 1:
        case 31:
            if (cityDay) {
                weatherId = R.drawable.w1;
            } else {
                weatherId = R.drawable.w31;
            }
            break;
        case 2:
            weatherId = R.drawable.w2;
            break;
        case 3:
        case 33:
            if (cityDay) {
                weatherId = R.drawable.w3;
            } else {
                weatherId = R.drawable.w33;
            }
            break;
        case 4:
            weatherId = R.drawable.w4;
            break;
        case 5:
            weatherId = R.drawable.w5;
            break;
        case 6:
            weatherId = R.drawable.w6;
            break;
        case 7:
            weatherId = R.drawable.w7;
            break;
        case 8:
            weatherId = R.drawable.w8;
            break;
        case 9:
            weatherId = R.drawable.w9;
            break;
        case 10:
        case 11:
            weatherId = R.drawable.w10;
            break;
        case 13:
        case 34:
            if (cityDay) {
                weatherId = R.drawable.w13;
            } else {
                weatherId = R.drawable.w34;
            }
            break;
        case 14:
            weatherId = R.drawable.w14;
            break;
        case 15:
            weatherId = R.drawable.w15;
            break;
        case 16:
            weatherId = R.drawable.w16;
            break;
        case 17:
            weatherId = R.drawable.w17;
            break;
        case 18:
        case 32:
            if (cityDay) {
                weatherId = R.drawable.w18;
            } else {
                weatherId = R.drawable.w32;
            }
            break;
        case 19:
            weatherId = R.drawable.w19;
            break;
        case 20:
        case 36:
            if (cityDay) {
                weatherId = R.drawable.w20;
            } else {
                weatherId = R.drawable.w36;
            }
            break;
        case 21:
            weatherId = R.drawable.w21;
            break;
        case 29:
            weatherId = R.drawable.w29;
            break;
        case 35:
            weatherId = R.drawable.w35;
            break;
        case 45:
        case 46:

            weatherId = R.drawable.w45;
            break;
        default:
            weatherId = R.drawable.na;
            break;
        }
        return weatherId;
    }

    /**
     * 根据天气代码获取天气图标（不区分昼夜）
     */
    public static int getDayWeatherIcon(int weatherCode){
        int weatherId;
        switch (weatherCode){
        case 0:
            weatherId = R.drawable.w0;
            break;
        case 1:
            weatherId = R.drawable.w1;
            break;
        case 2:
            weatherId = R.drawable.w2;
            break;
        case 3:
            weatherId = R.drawable.w3;
            break;
        case 4:
            weatherId = R.drawable.w4;
            break;
        case 5:
            weatherId = R.drawable.w5;
            break;
        case 6:
            weatherId = R.drawable.w6;
            break;
        case 7:
            weatherId = R.drawable.w7;
            break;
        case 8:
            weatherId = R.drawable.w8;
            break;
        case 9:
            weatherId = R.drawable.w9;
            break;
        case 10:
        case 11:
            weatherId = R.drawable.w10;
            break;
        case 13:
            weatherId = R.drawable.w13;
            break;
        case 14:
            weatherId = R.drawable.w14;
            break;
        case 15:
            weatherId = R.drawable.w15;
            break;
        case 16:
            weatherId = R.drawable.w16;
            break;
        case 17:
            weatherId = R.drawable.w17;
            break;
        case 18:
            weatherId = R.drawable.w18;
            break;
        case 19:
            weatherId = R.drawable.w19;
            break;
        case 20:
            weatherId = R.drawable.w20;
            break;
        case 29:
            weatherId = R.drawable.w29;
            break;
        case 21:
            weatherId = R.drawable.w21;
            break;
        case 45:
            weatherId = R.drawable.w45;
            break;
        case 46:
            weatherId = R.drawable.w45;
            break;

        case 30:
            weatherId = R.drawable.w30;
            break;
        case 31:
            weatherId = R.drawable.w31;
            break;
        case 32:
            weatherId = R.drawable.w32;
            break;
        case 33:
            weatherId = R.drawable.w33;
            break;
        case 34:
            weatherId = R.drawable.w34;
            break;
        case 35:
            weatherId = R.drawable.w35;
            break;
        case 36:
            weatherId = R.drawable.w36;
            break;
        default:
            weatherId = R.drawable.na;
            break;
        }

        return weatherId;
    }

    
    
    /**
     * Returns exactly what getWeatherIcon returns for the same arguments.
     */
    public static int getWeatherIconRes(int weatherCode, boolean cityDay) {
        int weatherId = getWeatherIcon(weatherCode, cityDay);

        return weatherId;
    }
    
    /**
     * 获取天气图片的Index
     */
    public static int getWeatherIconIndex(int weatherCode, boolean cityDay) {
        int weatherId;
        switch (weatherCode) {
        case 0:
        case 30:
            if (cityDay) {
                weatherId = 1;
            } else {
                weatherId = 2;
            }
            break;
        case 1:
        case 31:
            if (cityDay) {
                weatherId = 3;
            } else {
                weatherId = 4;
            }
            break;
        case 2:
            weatherId = 5;
            break;
        case 3:
        case 33:
            if (cityDay) {
                weatherId = 6;
            } else {
                weatherId = 7;
            }
            break;
        case 4:
            weatherId = 8;
            break;
        case 5:
            if (cityDay) {
                weatherId = 9;
            } else {
                weatherId = 10;
            }
            break;
        case 6:
            if (cityDay) {
                weatherId = 11;
            } else {
                weatherId = 12;
            }
            break;
        case 7:
            if (cityDay) {
                weatherId = 13;
            } else {
                weatherId = 14;
            }
            break;
        case 8:
            if (cityDay) {
                weatherId = 15;
            } else {
                weatherId = 16;
            }
            break;
        case 9:
        case 10:
        case 11:
            if (cityDay) {
                weatherId = 17;
            } else {
                weatherId = 18;
            }
            break;
        case 13:
        case 34:
            if (cityDay) {
                weatherId = 19;
            } else {
                weatherId = 20;
            }
            break;
        case 14:
            if (cityDay) {
                weatherId = 21;
            } else {
                weatherId = 22;
            }
            break;
            
        case 15:
        case 16:
            if (cityDay) {
                weatherId = 23;
            } else {
                weatherId = 24;
            }
            break;
        case 17:
            if (cityDay) {
                weatherId = 25;
            } else {
                weatherId = 26;
            }
            break;
        case 18:
        case 32:
            if (cityDay) {
                weatherId = 27;
            } else {
                weatherId = 28;
            }
            break;
        case 19:
            if (cityDay) {
                weatherId = 29;
            } else {
                weatherId = 30;
            }
            break;
        case 29:
        case 20:
        case 35:
        case 36:
            weatherId = 31;
            break;
        case 45:
        case 46:
            weatherId = 32;
            break;
        default:
            weatherId = 40;
            break;
        }
        return weatherId;
    }
    
    /**
     * Reads the metrics on every call instead of using the cached ones, and rounds by adding 0.5
     * before truncating. For example, 51 dp at density 2.75 gives 140.25 + 0.5, which becomes 140
     * px.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Gl.getAppContext().getResources().getDisplayMetrics();
        int px = (int)(dp*displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Checks in order: the breeze or no-fixed label, the rotate label, the sunrise and sunset
     * markers 1001 and 1002, the Util.useDefaultWindIcon switch, an empty level, and finally the
     * per-level icon. Because the sunrise and sunset markers come before the default-icon switch,
     * they keep their own icons even when the default icon is in force.
     */
    public static int getWindIcon(String windLevel) {
        
        int resId = R.drawable.main_icon_wind;
        
        if(ResUtil.getString2(R.string.trend_wind_breeze).equals(windLevel)
                || ResUtil.getString2(R.string.trend_wind_nofixd).equals(windLevel) ) {
            
            resId = R.drawable.main_icon_wind;
            
        } else if(ResUtil.getString2(R.string.trend_wind_rotate).equals(windLevel)) {
            
            resId = R.drawable.main_icon_wind_rotate;
         // 日出图标索引
        } else if (String.valueOf(1001).equals(windLevel)) {
            resId = R.drawable.sunrise;
            // 日落图标索引
        } else if (String.valueOf(1002).equals(windLevel)) {
            resId = R.drawable.sunset;
        } else if(Util.useDefaultWindIcon()) {
            
            resId = R.drawable.main_icon_wind;
            
        } else if(!Util.isNotEmpty(windLevel)) {
            
            resId = R.drawable.main_icon_wind_no;
            
        } else {
            
            resId = getWindLevelIcon(windLevel);
        }
        
        return resId;
    }
    
    /**
     * Compares the level with the localized labels trend_wind_1 to trend_wind_8. An empty value,
     * the first label or any text that matches no label gives trend_wind_1.
     */
    public static int getWindLevelIcon(String windLevel) {
        
        int resId = R.drawable.trend_wind_1;
        if(Util.isNotEmpty(windLevel) && !windLevel.equals(ResUtil.getString2(R.string.trend_wind_1))) {
            
            if(windLevel.equals(ResUtil.getString2(R.string.trend_wind_2))) {
                
                resId = R.drawable.trend_wind_2;
                
            } else if(windLevel.equals(ResUtil.getString2(R.string.trend_wind_3))) {
                
                resId = R.drawable.trend_wind_3;
                
            } else if(windLevel.equals(ResUtil.getString2(R.string.trend_wind_4))) {
                
                resId = R.drawable.trend_wind_4;
                
            } else if(windLevel.equals(ResUtil.getString2(R.string.trend_wind_5))) {
                
                resId = R.drawable.trend_wind_5;
                
            } else if(windLevel.equals(ResUtil.getString2(R.string.trend_wind_6))) {
                
                resId = R.drawable.trend_wind_6;
                
            } else if(windLevel.equals(ResUtil.getString2(R.string.trend_wind_7))) {
                
                resId = R.drawable.trend_wind_7;
                
            } else if(windLevel.equals(ResUtil.getString2(R.string.trend_wind_8))) {
                
                resId = R.drawable.trend_wind_8;
                
            }
        }
        
        return resId;
    }
    
    // 按风速单位调整风力图标大小
    public static int getWindIconSize() {
        // Stays 0 for any speed unit not handled below.
        int windIconSize = 0;
        // Every size is a fraction of 51 dp. At density 2 that is 102 px, so km/h gives (int)(102
        // * 0.55) = 56 px.
        final int defSize = UiUtil.dpToPx(51);
        switch (Gl.getSpeedUnit()) {
        case KILOMETERS_PER_HOUR:// km/h
            windIconSize = (int) (defSize * 0.55f);
            break;
        case METERS_PER_SECOND:// m/s
            windIconSize = (int) (defSize * 0.35f);
            break;
        case MILES_PER_HOUR:// mile/h
        case DESCRIP_HK:
            windIconSize = (int) (defSize * 0.3f);
            break;
        case KNOT:// knot
            windIconSize = (int) (defSize * 0.2f);
            break;
        default:
            break;
        }

        return windIconSize;
    }

}
