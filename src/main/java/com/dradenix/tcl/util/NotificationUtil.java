/*
 * Static helpers for push notifications. handlePushMessage turns a JSON push payload into a
 * NotificationIntent and starts it as PushNotifyService; showAqiNotification posts a daily AQI
 * notice straight through NotificationMgr; and getActivityClassName chooses which activity a push
 * opens. Each PUSH_TYPE owns a block of 500 notification ids starting at 1001 + ordinal * 500, and
 * cancelNotifications clears a whole block. The send… methods only cancel their type's block, some
 * of them gated by settings. context and notificationMgr are fixed when the class loads, while the
 * NotificationManager is looked up on the first cancel.
 */
package com.dradenix.tcl.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.main.AqiDetailActivity;
import com.dradenix.tcl.activity.main.WeatherAlertActivity;
import com.dradenix.tcl.data.NotificationIntent;
import com.dradenix.tcl.data.enumdata.PUSH_TYPE;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.PMInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.service.PushNotifyService;
import com.dradenix.tcl.service.UpdateSplashService;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.MojiLogUtil;
import com.dradenix.tcl.util.log.UserLog;
import com.dradenix.tcl.x5webview.BrowserActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {

    private final static Context context = Gl.getAppContext();
    private static final NotificationMgr notificationMgr = NotificationMgr.getInstance();
    private final static String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Filled lazily by cancelNotification and reused afterwards.
     */
    private static NotificationManager notificationManager;

    /**
     * Posts at most one AQI notice per city per day: the AQI data must request a pop-up, and the
     * yyyy/MM/dd date stored for the city must differ from today's. position indexes WeatherData's
     * cities, and the city's PM and main info are dereferenced, so they must be non-null.
     */
    public static void showAqiNotification(int position) {
        if (Gl.isAqiCheckboxEnabled() && Gl.isPushMessageEnabled()) {
            CityWeatherInfo cityInfo = WeatherData.getCityInfo(position);
            PMInfo.PMItem mPMInfo = cityInfo.mPMInfo;
            int cityId = cityInfo.mWeatherMainInfo.mCityId;
            String today = MojiDateUtil.formatDate(new Date(), "yyyy/MM/dd");
            if (mPMInfo.mNeedPopUp && !Gl.getAqiNotifyDate(cityId).equals(today)) {
                // The date is stored before posting, so the city counts as notified today even if
                // posting then fails.
                Gl.setAqiNotifyDate(today, cityId);
                String title = mPMInfo.mPMCityName + context.getResources().getString(R.string.pm_pi) + mPMInfo.mQualityIndex;
                // The key "011" is parsed by NotificationMgr.loadIcon, and because the type is AQI
                // rather than ALERT it is resolved through ResourceUtil's icon map.
                NotificationIntent notificationIntent = new NotificationIntent(PUSH_TYPE.AQI, title, mPMInfo.mContent,
                        "011");
                // Handled in-process by NotificationMgr, not routed through PushNotifyService as
                // pushed messages are.
                notificationMgr.handlePushIntent(notificationIntent);
            }
        }
    }
    //-------------------------Purge AQI & Weather Change & Update notify-------------------------//
    public static void sendAqiNotification() {
        // Clears the AQI block only while the AQI setting is on.
        if(Gl.isAqiCheckboxEnabled()){
            cancelNotifications(PUSH_TYPE.AQI);
        }
    }

    public static void sendWeatherChangeNotification() {
        cancelNotifications(PUSH_TYPE.WEATHER_CHANGE);
    }

    public static void sendNewVersionNotification() {
        cancelNotifications(PUSH_TYPE.NEW_VERSION);
    }

    public static void sendAlertNotification() {
        // Both settings must be on before the alert block is cleared.
        if (Gl.isCheckboxPreference()
                && Gl.isAlertCheckboxEnabled()) {
            cancelNotifications(PUSH_TYPE.ALERT);
        }
    }

    /**
     * Cancels ids from notificationId to notificationId + 499; a type with ordinal 2 clears 2001
     * through 2500. A null type does nothing.
     */
    public static void cancelNotifications(PUSH_TYPE pushType) {
        if (pushType != null) {
            int notificationId = getNotificationId(pushType);
            for (int i = 0; i < 500; i++) {
                NotificationUtil.cancelNotification(notificationId + i);
            }
        }
    }

    public static void cancelNotification(int id) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) Gl.getAppContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        // Cancelling an id with no notification showing does nothing, so sweeping a whole block is
        // harmless.
        notificationManager.cancel(id);
    }

    /**
     * triggerAt is in epoch milliseconds; because the test is !before, a time equal to now counts
     * as reached.
     */
    public static boolean isTimeReached(long triggerAt) {
        Date now = new Date();
        Date networkTime = new Date(triggerAt);
        return !now.before(networkTime);
    }

    /**
     * Block start is 1001 + ordinal * 500: ordinal 0 gives 1001 and ordinal 3 gives 2501, while
     * null gives 0. Reordering PUSH_TYPE constants shifts every block, so notifications posted
     * under the old order would fall outside the range later cancels sweep.
     */
    public static int getNotificationId(PUSH_TYPE pushType) {
        if (pushType == null) {
            return 0;
        } else {
            return 1001 + pushType.ordinal() * 500;
        }

    }

    /**
     * Returns the class name of the activity a push should open, or "" for a null type or a type
     * with no case. A target URL starting with http wins for every type except MO_MESSAGE. For
     * ALERT it also logs a push_click event carrying the bundle's city id, so mPushBundle must be
     * non-null there; a JSONException is printed, and the name set so far is returned.
     */
    public static String getActivityClassName(PUSH_TYPE pushType, String targetUrl, String path, Bundle mPushBundle) {
        String activityClassName = "";
        try {
            if (pushType == null) {
                return "";
            }
            if (Util.isNotEmpty(targetUrl) && targetUrl.startsWith("http") && pushType != PUSH_TYPE.MO_MESSAGE) {
                activityClassName = BrowserActivity.class.getName();
            } else {
                switch (pushType) {
                    case AQI:
                        activityClassName = AqiDetailActivity.class.getName();
                        break;
                    case WEATHER_CHANGE:
                        activityClassName = BrowserActivity.class.getName();
                        break;
                    case ALERT:
                        JSONObject event = new JSONObject();
                        event.put("key", "push_click");
                        event.put("value", "1");

                        JSONObject source = new JSONObject();
                        source.put("com", "gexin");
                        source.put("cityid", mPushBundle.getString("Notification_City_Id"));
                        MojiLogUtil.getInstance().onEvent(event, source, true);

                        activityClassName = WeatherAlertActivity.class.getName();
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activityClassName;
    }

    /**
     * The Integer from the map is unboxed, so a key absent from iconIdMap throws a
     * NullPointerException instead of returning an id.
     */
    public static int getIdByKey(String key) {
        return ResourceUtil.getInstance().iconIdMap.get(key);
    }

    // ---------------------------------handle push
    // message--------------------------------------------------------------------------

    public static void handlePushMessage(Context context, String payLoadString, String taskId, String messageId) {
        // Any exception from here on, including malformed JSON, is reported as push_ignor with the
        // label "parse error!" and then logged.
        JSONObject payloadJson;
        try {
            payloadJson = new JSONObject(payLoadString);
            String pushTag = payloadJson.optString("name");
            if (null == pushTag) {
                // missing push name tag
                StatUtil.sendPushFeedback(StatUtil.STAT_TAG.push_ignor, pushTag, taskId, messageId);
                return;
            }
            MojiLog.debug(TAG, payLoadString);

            // A tag that resolves to no PUSH_TYPE goes to the else branch, which reports
            // push_ignor.
            PUSH_TYPE pushType = PUSH_TYPE.getPushTypeByTag(pushTag);
            if (pushType != null) {
                MojiLog.info(TAG, "pushType:" + pushType.getTag());
                String title = payloadJson.optString("title");
                String alert = payloadJson.optString("alert");
                String icon = payloadJson.optString("icon");
                String h5Url = payloadJson.optString("h5");
                // 城市id
                String cityId = payloadJson.optString("cityid");
                String is_ope = payloadJson.optString("is_ope");
                // Title and alert must both be non-empty. Otherwise the push is reported as
                // ignored, labelled tag&is_ope when is_ope is set, and then dropped.
                if (Util.isEmpty(title) || Util.isEmpty(alert)) {
                    // ignore non-standard PUSH
                    StatUtil.sendPushFeedback(StatUtil.STAT_TAG.push_ignor, !Util.isEmpty(is_ope) ? pushTag + "&" + is_ope : pushTag, 
                    		taskId, messageId);
                    MojiLog.warn(TAG,
                            "Non-standard PUSH Got! Type:" + pushType.name() + " Title:" + title + " Content:"
                                    + alert);
                    return;
                }

                // PUSH_GOT is sent for every push that passes the checks above, before type
                // dispatch, including pushes later dropped because their setting is off.
                EventManager.getInstance().send(EVENT_TAG.PUSH_GOT, !Util.isEmpty(is_ope) ? pushTag + "&" + is_ope : pushTag);
                // AD_SPLASH shows no notification; it only starts the splash update service.
                if (pushType == PUSH_TYPE.AD_SPLASH) {
                    UserLog.debug(TAG, "got AD_SPLASH");
                    UpdateSplashService.start();
                } else {
                    // exParam uses the same push_is_ope, push_task_id and push_message_id keys
                    // that NotificationMgr reads for its push_notify statistic. target_url is set
                    // only when the h5 link starts with http.
                    Bundle exParam = new Bundle();
                    if (Util.isNotEmpty(h5Url) && h5Url.startsWith("http")) {
                        exParam.putString("target_url", h5Url);
                    }
                    if (Util.isNotEmpty(is_ope)) {
                        exParam.putString("push_is_ope", is_ope);
                    }
                    if (Util.isNotEmpty(taskId)) {
                        exParam.putString("push_task_id", taskId);
                    }
                    if (Util.isNotEmpty(messageId)) {
                        exParam.putString("push_message_id", messageId);
                    }

                    NotificationIntent notificationIntent = null;

                    // Only ALERT and WEATHER_CHANGE build an intent, each gated by its own
                    // setting; any other type leaves notificationIntent null and nothing is
                    // started.
                    switch (pushType) {
                        case ALERT:
                            if (Gl.isAlertCheckboxEnabled()) {
                                // Records a push_arrived event with the payload's city id before
                                // the notification is built.
                                JSONObject event = new JSONObject();
                                event.put("key", "push_arrived");
                                event.put("value", "1");

                                JSONObject source = new JSONObject();
                                source.put("com", "gexin");
                                source.put("cityid", cityId);
                                MojiLogUtil.getInstance().onEvent(event, source, true);

                                String file = payloadJson.optString("file");
                                exParam.putString("Notification_City_Id", cityId);
                                exParam.putString("Notification_File_Url", file);
                                notificationIntent = new NotificationIntent(pushType, title, alert, icon, exParam);
                            }
                            break;
                        case WEATHER_CHANGE:
                            if (Gl.isWeatherWarnEnabled()) {
                                exParam.putString("Notification_City_Id", cityId);
                                notificationIntent = new NotificationIntent(pushType, title, alert, icon, exParam);
                            }
                            break;
                        default:

                            break;
                    }
                    if (notificationIntent != null) {
                        // The intent is retargeted at PushNotifyService and started as a service,
                        // carrying the title, content, icon and exParam extras.
                        notificationIntent.setClass(context, PushNotifyService.class);
                        context.startService(notificationIntent);
                    }
                }
            } else {
                // unknown push name
                StatUtil.sendPushFeedback(StatUtil.STAT_TAG.push_ignor, pushTag, taskId, messageId);
                MojiLog.debug(TAG, "Unknow push name:" + pushTag);
            }
        } catch (Exception e) {
            StatUtil.sendPushFeedback(StatUtil.STAT_TAG.push_ignor, "parse error!", taskId, messageId);
            MojiLog.info(TAG, "", e);
        }
    }

}
