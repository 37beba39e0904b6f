/*
 * Defines the two temperature units, each tied to a name resource, a symbol resource and a tag
 * string. The static helpers read the app's current unit from Gl and format a Celsius value for
 * display, converting it to Fahrenheit when that unit is selected. The default unit for a language
 * is Fahrenheit for English and Celsius otherwise.
 */
package com.dradenix.tcl.data.enumdata;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;

/**
 * 温度单位
 */
public enum UNIT_TEMP {
    CENTIGRADE(R.string.units_temp_c, R.string.units_temp_c_symbol, "c"),
    FAHENHEIT(R.string.units_temp_f, R.string.units_temp_f_symbol, "f");//华氏温度

    private int mNameId;
    private int mUnitSymbolId;
    private String mHttpTag;

    private UNIT_TEMP(int nameId, int unitSymbolId, String httpTag) {
        mNameId = nameId;
        mUnitSymbolId = unitSymbolId;
        mHttpTag = httpTag;
    }

    public String getSymbol() {
        String symbol = ResUtil.getString2(mUnitSymbolId);
        if (Util.isEmpty(symbol)) {
            symbol = "";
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
     * 是否包含该name单位
     */
    public static boolean containsName(String name) {
        // Matching is against the constant names "CENTIGRADE" or "FAHENHEIT", is case-sensitive,
        // and returns false for null.
        boolean isContain = false;
        for (UNIT_TEMP temp : UNIT_TEMP.values()) {
            if (temp.name().equals(name)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * 根据语言获取对应的温度单位
     */
    public static UNIT_TEMP getUnitTempByCurrentLanguage() {
        return Gl.isEnglishLanguage() ? FAHENHEIT : CENTIGRADE;
    }

    /**
     * 根据当前的温度单位获取其符号
     */
    public static String getSymbolByCurrentUnitTemp() {
        return Gl.getTempUnit().getSymbol();
    }

    /**
     * 根据当前的温度单位来格式化value 后台返回的value默认为摄氏度,华氏度=摄氏度*1.8+32
     *
     * @param value      默认为摄氏度
     * @param withSymbol 是否加上温度单位
     */
    public static String getValueStringByCurrentUnitTemp(double value, boolean withSymbol) {
        String symbol = "";//温度单位
        String valueStr = "";//显示的value+symbol
        UNIT_TEMP unitTemp = Gl.getTempUnit();
        if (unitTemp == null) {
            // With no current unit, the value is truncated to an int and shown without a symbol.
            valueStr = "" + (int) value;
        } else {
            //包含单位
            if (withSymbol) {
                symbol = unitTemp.getSymbol();
            }
            switch (unitTemp) {
                case FAHENHEIT:
                    // The Celsius value is truncated before converting. For example, 25.7 becomes
                    // 25, then 25*1.8+32 = 77 gives "77". A value of -0.5 becomes 0 and gives
                    // "32".
                    valueStr = Math.round(32 + (int) value * 1.8f) + symbol;
                    break;
                default:
                case CENTIGRADE:
                    // The cast truncates toward zero, so -3.7 shows as "-3".
                    valueStr = (int) value + symbol;
                    break;
            }
        }
        return valueStr;
    }
}
