/*
 * Builds the Intent that opens the main activity from a push notification. It tags the Intent with
 * the push type name, a notification id, the title and content, and an optional icon and extra
 * bundle.
 */
package com.dradenix.tcl.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.enumdata.PUSH_TYPE;
import com.dradenix.tcl.util.NotificationUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

public class NotificationIntent extends Intent {

    /**
     * Read from Gl once, at class load.
     */
    private static final Context mContext = Gl.getAppContext();

    public NotificationIntent(PUSH_TYPE pushType, String title, String content, String icon){
        this(pushType, title, content, icon, null);


    }
    public NotificationIntent(PUSH_TYPE pushType, String title, String content, String icon, Bundle bundle) {
        // A null type logs an error and returns early, leaving an Intent with no target class or
        // extras.
        if(pushType == null){
            MojiLog.error(NotificationIntent.class.getSimpleName(), "Can not build a NotificationIntent with PUSH_TYPE:" + pushType);
            return;
        }
        final int notificationId;
        // These listed types take their id from NotificationUtil.getNotificationId; all other
        // types get one from Gl.nextNotificationId.
        switch (pushType){
            case AIRNUT_COMMENT:
            case AIRNUT_FOLLOW:
            case AQI_COMMENT:
            case GOODS_DELIVERY:
            case LIVEVIEW_COMMENT:
            case FORUM_COMMENT:
            case WEATHER_CHANGE:
            case FEED_COMMENT:
                notificationId = NotificationUtil.getNotificationId(pushType);
                break;
            default:
                notificationId =  Gl.nextNotificationId(pushType);
                break;
        }
        setClass(mContext,Gl.getMainActivityClass());
        putExtra("Push_Type_Name", pushType.name());
        //NOTIFICATION ID，也就是标示位
        putExtra("Notification_Id", notificationId);
        //Notification的Title和Content
        putExtra("Notification_Title", title);
        putExtra("Notification_Content", content);       
        // The icon extra is added only when Util.isNotEmpty accepts it, and the bundle only when
        // non-null, so readers must handle both being absent.
        if(Util.isNotEmpty(icon))
        {
       	 putExtra("Notification_Icon", icon);
        }
        if(bundle != null){
            putExtra("Notification_Extra_Parameters",bundle);
        }
    }
}
