/*
 * Opens an app when one of the 4x1 widget's two hot areas is tapped. handleWidgetAction maps the
 * action to area 1 or 2, reads that area's setting from Gl and takes the part after the bar as the
 * target: the phone's alarm list, this app's splash screen, or the launch intent of a named
 * package. A target that cannot be resolved falls back to the splash screen.
 */
package com.dradenix.tcl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.widget.EWidgetSize;
import com.dradenix.tcl.widget.MJAppWidgetProvider;

/**
 * 4*1天气小部件, 由widget.viewwidget.ViewUpdateStrategy绘制
 * 左右两个热区按Gl.getCustomHotAreaValue(ID, "4x1")的设置打开应用: "名称|包名",
 * default为本应用, phone_clock为手机时钟, 其余为该包名的应用
 */
public class CMojiWidget4x1 extends MJAppWidgetProvider {
    private static final String TAG = "CMojiWidget4x1";

    /**
     * Only these two actions are handled; handleWidgetAction returns at once for any other action.
     */
    public static final String ACTION_LEFT_HOT_AREA = "com.dradenix.mjweather.widget.LEFT_BOTTOM_BITMAP_BUTTON";
    public static final String ACTION_RIGHT_HOT_AREA = "com.dradenix.mjweather.widget.RIGHT_BOTTOM_BITMAP_BUTTON";

    @Override
    protected EWidgetSize getWidgetSize() {
        return EWidgetSize.ST_4x1;
    }

    @Override
    protected void handleWidgetAction(Context context, String action) {
        int areaId;
        if (ACTION_LEFT_HOT_AREA.equals(action)) {
            areaId = 1;
        } else if (ACTION_RIGHT_HOT_AREA.equals(action)) {
            areaId = 2;
        } else {
            return;
        }
        // A value such as Clock|phone_clock gives phone_clock, while a value with no bar, such as
        // default, is used whole.
        String value = Gl.getCustomHotAreaValue(areaId, "4x1");
        String[] parts = value.split("\\|");
        String packageName = parts.length > 1 ? parts[1] : parts[0];
        MojiLog.debug(TAG, "hot area " + areaId + ": " + value);

        Intent intent = null;
        if ("phone_clock".equals(packageName)) {
            intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            // Dropped when no activity handles the alarm list, so the splash fallback below runs.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = null;
            }
        } else if (!"default".equals(packageName)) {
            // This returns null for a package that is not installed or has no launch activity,
            // which also leads to the fallback.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            // 默认打开本应用
            intent = new Intent(context, Gl.getSplashClass());
            intent.putExtra("Intent_From", "widget");
        }
        // NEW_TASK is required because the context here is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MojiLog.warn(TAG, e);
        }
    }
}
