/*
 * Defines the selectable wind speed units, each tied to a display-name string resource, a symbol
 * string resource and a short tag string. The static helpers read the app's current speed unit
 * from Gl and turn a raw speed, taken as metres per second, into display text. Most units give a
 * rounded number, Beaufort gives a force number and DESCRIP_HK picks a text label from a string
 * array. The symbol shown also depends on the current unit and language.
 */
package com.dradenix.tcl.data.enumdata;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;

/**
 * 风速单位
 */
public enum UNIT_SPEED {
    BEAUFORT_SCALE(R.string.units_speed_beau, R.string.units_speed_beau_symbol, "beau"),
    KILOMETERS_PER_HOUR(R.string.units_speed_km, R.string.units_speed_km_symbol, "kmh"),
    MILES_PER_HOUR(R.string.units_speed_mile, R.string.units_speed_mile_symbol, "mph"),
    METERS_PER_SECOND(R.string.units_speed_meter, R.string.units_speed_meter_symbol, "ms"),
    KNOT(R.string.units_speed_kt, R.string.units_speed_kt_symbol, "knot"),
    DESCRIP_HK(R.string.units_speed_hk, R.string.units_speed_hk_symbol, "hk");//香港风力描述

    /**
     * Resource ids are looked up through ResUtil each time a getter runs, so the text follows the
     * current resources rather than being cached here.
     */
    private int mNameId;
    private int mUnitSymbolId;
    private String mHttpTag;

    private UNIT_SPEED(int nameId, int unitSymbolId, String httpTag) {
        mNameId = nameId;
        mUnitSymbolId = unitSymbolId;
        mHttpTag = httpTag;
    }

    public String getSymbol() {
        // An empty lookup result becomes "" so callers can append the symbol without a null check.
        String symbol = ResUtil.getString2(mUnitSymbolId);
        if (Util.isEmpty(symbol)) {
            symbol = "";
        } else {
            // The "Level" override depends on the app's current speed unit, not on this constant,
            // and only applies when the language is English.
            if (Gl.getSpeedUnit() == UNIT_SPEED.BEAUFORT_SCALE) {//蒲福风级
                if (Gl.isEnglishLanguage()) {
                    symbol = "Level";
                }
            }
        }
        return symbol;
    }

    public String getName() {
        String name = ResUtil.getString2(mNameId);
        if (Util.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    public String getHttpTag() {
        return mHttpTag;
    }

    /**
     * Under Beaufort the caller's ready-made beau text is used and value is ignored; an empty beau
     * gives "". Under any other unit, beau is ignored and value is formatted with its symbol.
     */
    public static String getWindDescription(String beau, double value) {//风级单位用描述加符号，其他是value+单位
        if (Gl.getSpeedUnit() == UNIT_SPEED.BEAUFORT_SCALE) {
            String windDescribe = "";
            if (!Util.isEmpty(beau)) {
                windDescribe = beau + UNIT_SPEED.BEAUFORT_SCALE.getSymbol();
            }
            return windDescribe;
        } else {
            return getValueStringByCurrentUnitSpeed(value, true);
        }
    }

    /**
     * 是否包含该name单位
     */
    public static boolean containsName(String name) {
        boolean isContain = false;
        for (UNIT_SPEED temp : UNIT_SPEED.values()) {
            if (temp.name().equals(name)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * 根据语言获取对应的风速单位
     */
    public static UNIT_SPEED getUnitSpeedByCurrentLanguage() {
        // Every switch branch assigns result, so this starting value only matters for readability.
        UNIT_SPEED result = BEAUFORT_SCALE;
        switch (Gl.getCurrentLanguage(false)) {
            case CN:
                result = BEAUFORT_SCALE;
                break;
            case TW:
                result = METERS_PER_SECOND;
                break;
            case EN:
                result = KILOMETERS_PER_HOUR;
                break;
            case HK:
                result = DESCRIP_HK;
                break;
            default:
                result = BEAUFORT_SCALE;
                break;
        }
        return result;
    }

    /**
     * 根据当前的风速单位获取其符号
     */
    public static String getSymbolByCurrentUnitSpeed() {
        return Gl.getSpeedUnit().getSymbol();
    }

    /**
     * 根据当前的风速单位来格式化value 后台返回的value默认为m/s,前台根据切换的单位显示对应的风级数
     *
     * @param value      后台返回的value，默认 m/s
     * @param withSymbol 是否加上风的单位
     */
    public static String getValueStringByCurrentUnitSpeed(double value, boolean withSymbol) {
        String symbol = "";//风的单位
        String valueStr = "";//显示的value+symbol
        UNIT_SPEED unitSpeed = Gl.getSpeedUnit();
        // With no current unit, the raw value is printed without a symbol, e.g. 5 gives "5.0".
        if (unitSpeed == null) {
            valueStr = "" + value;
        } else {
            //包含单位
            if (withSymbol) {
                symbol = unitSpeed.getSymbol();
            }
            switch (unitSpeed) {
                case KILOMETERS_PER_HOUR:
                    // The maths runs in double, Math.round returns a long, and dividing by 10f
                    // gives one decimal as a float. For example, 5 m/s becomes 5*3.6*10 = 180,
                    // which rounds to 180 and gives "18.0".
                    valueStr = Math.round(value * 3.6f * 10) / 10f + symbol;
                    break;
                case MILES_PER_HOUR:
                    // m/s times 3600 gives metres per hour, and dividing by 1609.344 converts to
                    // miles. For example, 10 m/s becomes 22.369, then 223.69 rounds to 224, giving
                    // "22.4".
                    valueStr = Math.round(value * 3600 / 1609.344f * 10) / 10f + symbol;
                    break;
                case METERS_PER_SECOND:
                    valueStr = Math.round(value * 10) / 10f + symbol;
                    break;
                case KNOT:
                    // Same pattern with 1852 metres per nautical mile. For example, 10 m/s becomes
                    // 19.438, then 194.38 rounds to 194, giving "19.4".
                    valueStr = Math.round(value * 3600 / 1852.0f * 10) / 10f + symbol;
                    break;
                case BEAUFORT_SCALE:
                    int wind;
                    // Each band is [lower, upper) in m/s and negative values fall into 0. For
                    // example, 6.0 lands in [5.5, 8.0) and gives "4". A NaN fails every comparison
                    // and reaches the final else, giving 0.
                    if (value < 0.3f) {
                        wind = 0;
                    } else if (value >= 0.3f && value < 1.6f) {
                        wind = 1;
                    } else if (value >= 1.6f && value < 3.4f) {
                        wind = 2;
                    } else if (value >= 3.4f && value < 5.5f) {
                        wind = 3;
                    } else if (value >= 5.5f && value < 8.0f) {
                        wind = 4;
                    } else if (value >= 8.0f && value < 10.8f) {
                        wind = 5;
                    } else if (value >= 10.8f && value < 13.9f) {
                        wind = 6;
                    } else if (value >= 13.9f && value < 17.2f) {
                        wind = 7;
                    } else if (value >= 17.2f && value < 20.8f) {
                        wind = 8;
                    } else if (value >= 20.8f && value < 24.5f) {
                        wind = 9;
                    } else if (value >= 24.5f && value < 28.5f) {
                        wind = 10;
                    } else if (value >= 28.5f && value < 32.7f) {
                        wind = 11;
                    } else if (value >= 32.7f && value < 37.0f) {
                        wind = 12;
                    } else if (value >= 37.0f && value < 41.5f) {
                        wind = 13;
                    } else if (value >= 41.5f && value < 46.2f) {
                        wind = 14;
                    } else if (value >= 46.2f && value < 51.0f) {
                        wind = 15;
                    } else if (value >= 51.0f && value < 56.1f) {
                        wind = 16;
                    } else if (value >= 56.1f) {
                        wind = 17;
                    } else {
                        wind = 0;
                    }
                    valueStr = wind + symbol;
                    break;
                case DESCRIP_HK:
                    // The value is converted to km/h and rounded to a whole number before banding.
                    // For example, 10 m/s becomes 36 km/h, which falls in [31, 41) and picks
                    // describes[3]. A NaN rounds to 0 and picks describes[0].
                    long wind_hk = Math.round(value * 3.6f);
                    // The resource array must hold at least eight entries, or the last bands throw
                    // an index exception.
                    String[] describes = Gl.getAppContext().getResources().getStringArray(R.array
                            .units_hk_description);
                    String describe_hk;
                    if (wind_hk < 2) {
                        describe_hk = describes[0];
                    } else if (wind_hk >= 2 && wind_hk < 13) {
                        describe_hk = describes[1];
                    } else if (wind_hk >= 13 && wind_hk < 31) {
                        describe_hk = describes[2];
                    } else if (wind_hk >= 31 && wind_hk < 41) {
                        describe_hk = describes[3];
                    } else if (wind_hk >= 41 && wind_hk < 63) {
                        describe_hk = describes[4];
                    } else if (wind_hk >= 63 && wind_hk < 88) {
                        describe_hk = describes[5];
                    } else if (wind_hk >= 88 && wind_hk < 118) {
                        describe_hk = describes[6];
                    } else if (wind_hk >= 118) {
                        describe_hk = describes[7];
                    } else {
                        describe_hk = "";
                    }
                    valueStr = describe_hk + symbol;
                    break;
                default:
                    valueStr = value + symbol;
                    break;
            }
        }
        return valueStr;
    }
}
