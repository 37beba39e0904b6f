/*
 * Turns a push-style Intent into a posted system notification. handlePushIntent reads the push
 * type, title, content, id, icon key and a nested bundle of statistics fields from the Intent's
 * extras, reports a push_notify statistic, then hands the Intent itself to postNotification as the
 * notification's tap target. loadIcon picks the large icon from an alert-level drawable, from a
 * raw resource keyed through ResourceUtil, or from the bitmap disk cache. The singleton is created
 * lazily on the first getInstance call, and context is read once when the class loads.
 */
package com.dradenix.tcl.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.enumdata.PUSH_TYPE;
import com.dradenix.tcl.util.image.BitmapDiskCache;
import com.dradenix.tcl.util.log.MojiLog;

public class NotificationMgr {

	private final static String TAG = NotificationMgr.class.getSimpleName();

	/**
	 * Read once at class initialization, so Gl.getAppContext() has to return a usable context the
	 * first time this class is touched.
	 */
	private static final Context context = Gl.getAppContext();
	private static NotificationMgr instance;

	public static NotificationMgr getInstance() {
		if (instance == null) {
			instance = new NotificationMgr();
		}

		return instance;
	}

	private NotificationMgr() {
	}

	/**
	 * Returns early unless the extras hold a non-empty Push_Type_Name. A notification is posted
	 * only when Notification_Id is also present; without it, the title and content extras are
	 * still read and removed, but nothing is shown or reported.
	 */
	public void handlePushIntent(Intent _fromIntent) {
		if (_fromIntent == null) {
			return;
		}

		Bundle bundle = _fromIntent.getExtras();
		if ((bundle == null) || (!bundle.containsKey("Push_Type_Name"))) {
			return;
		}

		String pushTypeStr = bundle.getString("Push_Type_Name");
		if (Util.isEmpty(pushTypeStr)){
			return;
		}

		// The lookup is by enum constant name, so the extra must hold the constant's exact
		// spelling, not its tag.
		PUSH_TYPE pushType = PUSH_TYPE.valueOf(pushTypeStr);
		if (pushType == null) {
			return;
		}

		String title = "";
		if (bundle.containsKey("Notification_Title")) {
			title = bundle.getString("Notification_Title");
			// The same Intent becomes the notification's content intent in postNotification, so
			// each removed display extra no longer travels to whatever the tap opens.
			_fromIntent.removeExtra("Notification_Title");
		}

		// An absent or empty title falls back to the app's default notification title string.
		if (Util.isEmpty(title)) {
			title = context.getResources().getString(R.string.moji_notification_title);
			// thrown only to capture the caller's stack trace in the log
			try {
				throw new Exception();
			} catch (Exception e) {
				MojiLog.info(TAG, "Notification pushType:" + pushType.name() + " with null title", e);
			}
		}

		String contentText = "";
		if (bundle.containsKey("Notification_Content")) {
			contentText = bundle.getString("Notification_Content");
			_fromIntent.removeExtra("Notification_Content");
		}

		if (bundle.containsKey("Notification_Id")) {
			int notifyId = bundle.getInt("Notification_Id");

			Bitmap icon = null;
			if (bundle.containsKey("Notification_Icon")) {
				String uri = bundle.getString("Notification_Icon");
				_fromIntent.removeExtra("Notification_Icon");
				icon = loadIcon(uri, pushType);
			}

			String isOpe = "", taskId = "", msgId = "";
			// Each of these statistics fields stays an empty string when the nested bundle or the
			// key is missing.
			if (bundle.containsKey("Notification_Extra_Parameters")) {
				Bundle bunExParam = bundle
						.getBundle("Notification_Extra_Parameters");
				if (bunExParam != null) {
					if (bunExParam.containsKey("push_is_ope")) {
						isOpe = bunExParam.getString("push_is_ope");
					}
					if (bunExParam.containsKey("push_task_id")) {
						taskId = bunExParam.getString("push_task_id");
					}
					if (bunExParam.containsKey("push_message_id")) {
						msgId = bunExParam.getString("push_message_id");
					}
				}
			}
			
			// The label is the type's tag alone, or tag + "&" + isOpe when isOpe is set; a tag T
			// with isOpe "1" gives "T&1".
			StatUtil.sendPushFeedback(StatUtil.STAT_TAG.push_notify, Util.isEmpty(isOpe) ? pushType.getTag() : (pushType.getTag() + "&" + isOpe), 
					taskId, msgId);

			postNotification(notifyId, title, contentText, icon, _fromIntent);
		}
	}

	/**
	 * Returns null for an empty key or a null type. A key that parses as a non-negative int picks
	 * an alert drawable by level for ALERT, or, for other types, the raw resource that
	 * ResourceUtil maps the key to ("011" parses to 11 but is looked up as "011"). A negative
	 * number gives null. A non-numeric key, such as a URL, or any failure while decoding, lands in
	 * the catch and is loaded from BitmapDiskCache instead.
	 */
	private Bitmap loadIcon(String uri, PUSH_TYPE pushType) {
		Bitmap icon = null;

		if ((!Util.isEmpty(uri)) && (pushType != null)) {
			try {
				int alertType = Integer.parseInt(uri);
				if (alertType >= 0) {
					if (pushType == PUSH_TYPE.ALERT) {
						if (Util.useTransparentIcon()) {
							icon = BitmapFactory.decodeResource(
									context.getResources(), AlertUtil.getTransparentAlertIcon(alertType));
						} else {
							icon = BitmapFactory.decodeResource(
									context.getResources(), AlertUtil.getAlertIcon(alertType));
						}
					} else {
						// A key missing from the icon map makes the int unboxing fail, which is
						// caught below and falls back to the disk cache.
						icon = ResUtil.decodeRawResource(NotificationUtil.getIdByKey(uri));
					}
				}
			} catch (Exception e) {
				MojiLog.debug(TAG, e);
				icon = BitmapDiskCache.getInstance().loadBitmap(uri);
			}
		}

		return icon;
	}

	/**
	 * Posting under an id replaces any notification already shown with that id, and cancelling
	 * that id removes it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void postNotification(int id, String title, String contentText,
			Bitmap icon, Intent _fromIntent) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A null intent falls back to launching the main activity class.
		Intent intent = _fromIntent;
		if (intent == null) {
			intent = new Intent(context, Gl.getMainActivityClass());
		}
		
		// setFlags replaces any flags the Intent already had. NEW_TASK is needed to start an
		// activity from the context of a notification tap.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The intent's hash code serves as the request code, so PendingIntents built from
		// different Intent objects rarely match one another. With flags 0, an existing matching
		// PendingIntent is returned as is.
		PendingIntent setIntent = PendingIntent.getActivity(context, intent.hashCode(),
				intent, 0);

		Notification.Builder notificationBuilder = new Notification.Builder(context)
			.setTicker(contentText)
			.setContentIntent(setIntent)
			.setContentText(contentText)
			.setContentTitle(title);
		
		// The transparent small icon is paired with an accent colour; otherwise the regular app
		// icon is used.
		if(Util.useTransparentIcon()){
			notificationBuilder.setSmallIcon(R.drawable.ali_icon_transparent);
			notificationBuilder.setColor(ResUtil.getColor2(R.color.moji_icon_bg));
		}else{
			notificationBuilder.setSmallIcon(R.drawable.icon_ali);
		}
		
		if (icon != null) {
			notificationBuilder.setLargeIcon(icon);
		}

		Notification notification = notificationBuilder.build();
		// This assignment replaces every flag the builder set with AUTO_CANCEL, so the
		// notification is dismissed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		if (Build.VERSION.SDK_INT >= 16) {  
			notification.priority = Notification.PRIORITY_HIGH; 
		}
		
		// Sound and vibration are OR-ed into defaults independently, according to the two user
		// settings.
		if (Gl.isVoiceCheckbox()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		if (Gl.isShakeCheckbox()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		mNotificationManager.notify(id, notification);
	}

}
