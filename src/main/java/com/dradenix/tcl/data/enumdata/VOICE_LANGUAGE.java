/*
 * Lists the voice broadcast language choices, each with a description string resource. Names saved
 * as strings are checked or resolved back to a constant by comparing them with the constant names.
 */
package com.dradenix.tcl.data.enumdata;

import com.dradenix.tcl.R;

/**
 * 播报语言切换
 */
public enum VOICE_LANGUAGE {
    DEFAULT_VOICE("", R.string.follow_dis),
    CN("CN", R.string.voice_language_desc_cn),
    HK("HK", R.string.voice_language_desc_hk),
    TW("TW", R.string.voice_language_desc_tw),
    EN("EN", R.string.voice_language_desc_en);

    private int mDescId;

    /**
     * Only the description id is stored; the string argument is not kept.
     */
    private VOICE_LANGUAGE(String name, int descId) {
        mDescId = descId;
    }

    public int getDescId() {
        return mDescId;
    }

    /**
     * 是否包含该name语言播报
     */
    public static boolean containsName(String name) {
        boolean isContain = false;
        for (VOICE_LANGUAGE temp : VOICE_LANGUAGE.values()) {
            if (temp.name().equals(name)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Returns DEFAULT_VOICE when nothing matches, including for null or lower-case input, so
     * callers always get a non-null value.
     */
    public static VOICE_LANGUAGE getVoiceLanguageByName(String name) {
        VOICE_LANGUAGE result = DEFAULT_VOICE;
        for (VOICE_LANGUAGE temp : VOICE_LANGUAGE.values()) {
            if (temp.name().equals(name)) {
                result = temp;
                break;
            }
        }
        return result;
    }
}
