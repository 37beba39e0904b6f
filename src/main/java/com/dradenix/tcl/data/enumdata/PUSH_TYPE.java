/*
 * Maps push message kinds to the tag strings that identify them; getPushTypeByTag resolves an
 * incoming tag to its kind.
 */
package com.dradenix.tcl.data.enumdata;

import com.dradenix.tcl.util.Util;

public enum PUSH_TYPE {
    ALERT("alert"),
    WEATHER_CHANGE("change"),
    AIRNUT_ALERT("an_al"),
    AIRNUT_BATTERY("an_bt"),
    AIRNUT_OFFLINE("an_ol"),
    FESTIVAL("holiday"),
    CAR_LIMIT("carlimit"),
    MO_MESSAGE("xiaomo"),
    LIVEVIEW_COMMENT("c_pic"),
    FORUM_COMMENT("c_topic"),
    PICTURE_SINGLE("pic"),
    AQI_COMMENT("c_aqi"),
    AIRNUT_COMMENT("c_airnut"),
    AIRNUT_APPLY("apply_airnut"),
    AIRNUT_FOLLOW("follow_airnut"),
    //新版本发布
    NEW_VERSION("up_optional"),
    NEW_VERSION_FORCE("up_force"),
    CITY_SUBSCRIBE("subscribe"),
    VOICE_ALARM("VOICE_ALARM"),
    GOODS_DELIVERY("GOODS_DELIVERY"),
    HOT_AREA("HOT_AREA"),
    AQI("aqi"),
    SKIN("skin_activity"),
    SPLASH("SPLASH"),
    AD_SPLASH("ad_splash"),
    FEED_COMMENT("c_feed"),
    UNUSUAL_WEATHER("unusual_weayher"),
    EVERDAY_WEATHER("everday_weayher"),
    SHORT_FORECAST("snatch_notice"),;
    /**
     * Tags mix lower-case and upper-case forms and must be matched exactly as declared.
     */
    private final String mTag;

    PUSH_TYPE(String _tag) {
        mTag = _tag;
    }

    public String getTag() {
        return mTag;
    }
    /**
     * 根据传递过来的参数判断类型
     *
     * @param _tag 推送类型标识
     * @return 类型
     */
    public static PUSH_TYPE getPushTypeByTag(String _tag) {
        PUSH_TYPE result = null;
        // An empty tag, as judged by Util.isEmpty, skips the scan and returns null, and so does a
        // tag with no match.
        if (!Util.isEmpty(_tag)) {
            for (PUSH_TYPE entry : PUSH_TYPE.values()) {
                // Case-sensitive whole-string match: "change" gives WEATHER_CHANGE, while "Change"
                // or "c_aq" gives null.
                if (entry.getTag().equals(_tag)) {
                    return entry;
                }
            }
        }
        return result;
    }
}
