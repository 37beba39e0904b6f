/*
 * Runs the browser's deferred setup: every message, whatever its contents, calls initViews,
 * loadTargetUrl and applyIntentTitle on the activity, in that order.
 */
package com.dradenix.tcl.x5webview;

import android.os.Handler;
import android.os.Message;

/** handler for browser . 负责页面加载消息. */
class BrowserHandler extends Handler {
	final BrowserActivity activity;

	BrowserHandler(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.initViews();
		activity.loadTargetUrl();
		activity.applyIntentTitle();
	}
}
