/*
 * Reacts to package added, removed and replaced broadcasts. Adding any package calls
 * Gl.onPackageAdded. Removing com.dradenix.tcl only checks the stored version. Replacing it runs
 * an upgrade sequence: delete the old city database and cached files, reset the initialised flag,
 * reinitialise, reschedule every stored alarm, flag city info when the stored version is below
 * 10033000, then store the current version code.
 */
package com.dradenix.tcl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.util.db.VoiceDbMgr;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.util.ArrayList;

/**
 * 包安装、卸载、替换接收器
 */
public class PackageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			String packageName = "";
			if (intent.getDataString() != null) {
				// Example: "package:com.dradenix.tcl" becomes "com.dradenix.tcl"; with no data
				// string the name stays empty and matches no check below.
				packageName = intent.getDataString().substring("package:".length());
			}

			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

				Gl.onPackageAdded();

			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

				if (packageName.equals("com.dradenix.tcl")) {
					updateCityInfoIfOld();
				}
			} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {

				if (packageName.equals("com.dradenix.tcl")) {
					// 旧版本升级到新版本
					deleteOldDatabase(context);
					emptyStep();
					deleteCachedFiles();
					Gl.setInitialized(false);
					Gl.setAppUpgraded(true);
					Util.initOnStartup();
					rescheduleAlarms(context);
					Util.onAppUpgraded(context);
					updateCityInfoIfOld();
					// Must come after updateCityInfoIfOld, which reads the stored version that
					// this call overwrites.
					saveVersion();
				}
			}
		}
	}


	private void updateCityInfoIfOld() {
		// Compares the stored version, not the running build's version code.
		if (Gl.getCurrentVersion() < 10033000) {
			WeatherData.needCityInfoUpdate();
		}
	}

	private void saveVersion() {
		MojiLog.debug("PackageReceiver", "version = " + Gl.getCurrentVersion());
		Gl.setCurrentVersion(Gl.getVersionCode());
	}

	/**
	 * 删除旧数据库
	 */
	private void deleteOldDatabase(Context context) {
		try {
		    MojiLog.debug("dbxxx", "删除数据库");
			File delFile = context.getDatabasePath("mojicity3.db");
			// Deletion is tried only when the file exists; a failed delete is logged and the
			// upgrade continues.
			if (delFile.exists() && !delFile.delete()) {
				MojiLog.warn("PackageReceiver", "File delete failed");
			}
		} catch (Exception e) {
			MojiLog.error(this, e);
		}
	}

	private void emptyStep() {
	}

	/**
	 * 删除缓存文件
	 */
	private void deleteCachedFiles() {
		Gl.getAppContext().deleteFile("newversion.xml");
		Gl.getAppContext().deleteFile("pushinfo.xml");
	}

	private void rescheduleAlarms(Context context) {
		VoiceDbMgr voiceDbMgr = new VoiceDbMgr(context);
		ArrayList<AlarmData> alarms = voiceDbMgr.getAlarms();
		// A null list leaves nothing rescheduled; each stored alarm, enabled or not, is passed to
		// scheduleAlarm.
		if (alarms != null) {
			for (AlarmData alarm : alarms) {
				AlarmsData.scheduleAlarm(context, alarm);
			}
		}
	}
}
