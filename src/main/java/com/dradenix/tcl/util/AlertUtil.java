/*
 * Maps an alert code to drawable resource ids. The coloured icon and its background are chosen by
 * the code's last digit, so they always match in colour. The white transparent symbol is chosen by
 * the whole code from a fixed list.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.R;

/**
 * 预警图标：预警编号的个位是预警颜色（1 蓝、2 黄、3 橙、4 红、5 绿、6 紫、7 黑，其它为默认），
 * 彩色图标与底图按颜色取；白色的透明图标按编号取，没有对应的用 alertdef_na。
 */
public final class AlertUtil {

    /**
     * Static methods only, so the class has no instances.
     */
    private AlertUtil() {
    }

    /**
     * The alert icon in the colour of the alert's level.
     */
    public static int getAlertIcon(int alertCode) {
        // Only the last decimal digit counts: code 123 gives 123 % 10 = 3, the orange icon. Java
        // keeps the sign of a negative code in the remainder, so -3 gives -3 and falls to the
        // default.
        switch (alertCode % 10) {
            case 1:
                return R.drawable.ic_alert_bule;
            case 2:
                return R.drawable.ic_alert_yellow;
            case 3:
                return R.drawable.ic_alert_orange;
            case 4:
                return R.drawable.ic_alert_red;
            case 5:
                return R.drawable.ic_alert_green;
            case 6:
                return R.drawable.ic_alert_purple;
            case 7:
                return R.drawable.ic_alert_black;
            default:
                // Codes whose last digit is 0, 8 or 9, and all negative codes, land here.
                return R.drawable.ic_alert_normal;
        }
    }

    /**
     * The ground behind the alert icon, in the same colour.
     */
    public static int getAlertLayoutIcon(int alertCode) {
        // Uses the same digit rule as getAlertIcon, so a code always gets an icon and a background
        // of one colour; code 54 gives digit 4, the red background.
        switch (alertCode % 10) {
            case 1:
                return R.drawable.alert_bg_blue;
            case 2:
                return R.drawable.alert_bg_yellow;
            case 3:
                return R.drawable.alert_bg_orange;
            case 4:
                return R.drawable.alert_bg_red;
            case 5:
                return R.drawable.alert_bg_green;
            case 6:
                return R.drawable.alert_bg_purple;
            case 7:
                return R.drawable.alert_bg_black;
            default:
                // As in getAlertIcon, codes ending in 0, 8 or 9, and negative codes, get the plain
                // background.
                return R.drawable.alert_bg_normal;
        }
    }

    /**
     * The white alert symbol on a transparent ground, for notifications from Android 5.0.
     */
    public static int getTransparentAlertIcon(int alertCode) {
        // Matches the whole code, not its last digit: 44 gives alertdef_44, while 45 has no entry
        // and gives alertdef_na.
        switch (alertCode) {
            case 14:
                return R.drawable.alertdef_14;
            case 24:
                return R.drawable.alertdef_24;
            case 34:
                return R.drawable.alertdef_34;
            case 44:
                return R.drawable.alertdef_44;
            case 54:
                return R.drawable.alertdef_54;
            case 64:
                return R.drawable.alertdef_64;
            case 74:
                return R.drawable.alertdef_74;
            case 84:
                return R.drawable.alertdef_84;
            case 94:
                return R.drawable.alertdef_94;
            case 104:
                return R.drawable.alertdef_104;
            case 114:
                return R.drawable.alertdef_114;
            case 124:
                return R.drawable.alertdef_124;
            case 134:
                return R.drawable.alertdef_134;
            case 144:
                return R.drawable.alertdef_144;
            case 154:
                return R.drawable.alertdef_154;
            case 164:
                return R.drawable.alertdef_164;
            case 206:
                return R.drawable.alertdef_206;
            case 216:
                return R.drawable.alertdef_216;
            case 226:
                return R.drawable.alertdef_226;
            case 236:
                return R.drawable.alertdef_236;
            case 246:
                return R.drawable.alertdef_246;
            case 256:
                return R.drawable.alertdef_256;
            case 266:
                return R.drawable.alertdef_266;
            case 276:
                return R.drawable.alertdef_276;
            case 281:
                return R.drawable.alertdef_281;
            case 296:
                return R.drawable.alertdef_296;
            case 304:
                return R.drawable.alertdef_304;
            case 314:
                return R.drawable.alertdef_314;
            case 321:
                return R.drawable.alertdef_321;
            case 336:
                return R.drawable.alertdef_336;
            default:
                // Every code outside the list gets this fallback, including codes whose last digit
                // has a colour icon above.
                return R.drawable.alertdef_na;
        }
    }
}
