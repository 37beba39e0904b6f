/*
 * Languages the app can display, each with a locale and string resources for its name and
 * description. Saved names are resolved with containsName and getLanguageByName, and
 * getSystemLanguageTag turns the device locale into a matching upper-case tag.
 */
package com.dradenix.tcl.data.enumdata;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;

import java.util.Locale;

public enum LANGUAGE {
    /**
     * DEFAULT carries a null locale, so getLocale returns null for it.
     */
    DEFAULT(null, R.string.follow_os, R.string.clear),//默认
    CN(Locale.CHINA, R.string.language_cn, R.string.language_desc_cn),//中国大陆
    HK(new Locale("zh", "HK"), R.string.language_hk, R.string.language_desc_hk),//香港
    TW(Locale.TAIWAN, R.string.language_tw, R.string.language_desc_tw),//台湾
    EN(Locale.ENGLISH, R.string.language_en, R.string.language_desc_en),;//英文

    private Locale mLocale;//地区
    private int mNameId;//name resource id
    private int mDescId;//description resource id

    LANGUAGE(Locale _locale, int _nameId, int _descId) {
        mLocale = _locale;
        mNameId = _nameId;
        mDescId = _descId;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public int getDescId() {
        return mDescId;
    }

    public int getNameId() {
        return mNameId;
    }

    /**
     * 判断集合是否包含语言名
     * @param languageName name
     * @return boolean 包含true
     */
    public static boolean containsName(String languageName) {
        for (LANGUAGE language : LANGUAGE.values()) {
            // Exact, case-sensitive match on the constant name: "EN" matches, while "en" and null
            // do not.
            if (language.name().equals(languageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过名称获取对应语言
     * @param languageName name
     * @return LANGUAGE 对应语言
     */
    public static LANGUAGE getLanguageByName(String languageName) {
        for (LANGUAGE language : LANGUAGE.values()) {
            if (language.name().equals(languageName)) {
                return language;
            }
        }
        // Unknown or null names fall back to DEFAULT.
        return DEFAULT;
    }

    /**
     * 返回当前系统语言
     * 注: 必须转大写哟
     * @return CN TW etc.
     */
    public static String getSystemLanguageTag() {
        String result;
        Locale locale = Gl.getAppContext().getResources().getConfiguration().locale;
        // Upper-casing lines non-Chinese codes up with constant names, e.g. English gives "EN". A
        // code with no constant, such as "FR", is returned as is.
        String language = locale.getLanguage().toUpperCase(locale);
        String cuntry = locale.getCountry();
        // Chinese is split by country: HK and TW keep their own tag, and any other country, e.g.
        // mainland or Singapore, becomes "CN".
        if ("zh".equalsIgnoreCase(language)) {
            if ("HK".equalsIgnoreCase(cuntry)) {
            	//香港
                result = HK.name();
            } else if ("TW".equalsIgnoreCase(cuntry)) {
                result = TW.name();
            } else {
                result = CN.name();
            }
        } else {
            result = language;
        }
        return result;
    }

}
