/*
 * Shows a pushed splash image for the splash's duration, or 3000 ms when no ready splash matches
 * the current id, then runs hideTask through the handler. initWindow must run before initData,
 * because initData reads the splash and the views that initWindow finds. The splash's ratio splits
 * the screen between a tappable top part and a bottom part. A tap opens the splash's http URL in
 * BrowserActivity, and a press on the root cancels the timer, with an upward drag sliding the
 * layout up. finish consumes the splash id and cancels the timer.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.event.EventParams;
import com.dradenix.tcl.event.RT_EVENT_TYPE;
import com.dradenix.tcl.util.SplashShowUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.x5webview.BrowserActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

public class PushSplashActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView backgroundImage;
    private Drawable splashDrawable;
    private SplashData.Splash splash;
    private LinearLayout contentLayout;//包含背景图和点击图的布局
    RelativeLayout rootLayout;
    /**
     * Fallback display time in ms, used only when no push splash was found.
     */
    private long delayMillis = 3000;
    private String url = "";
    private String callback = "";
    private String imgCallback = "";
    /**
     * Percentage of the content height given to clickView; this default is overwritten by the
     * splash's ratio before it is ever applied.
     */
    private int ratio = 70;
    private RelativeLayout bottomLayout;
    LinearLayout clickView;
    /**
     * Reset to false when the timer starts and set true once an upward drag has shifted the root
     * layout.
     */
    private boolean moved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        Gl.setAlreadyChecked(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_push_splash);
    }

    @Override
    protected void initWindow() {
        backgroundImage = (ImageView) findViewById(R.id.imageView_bg);

        clickView = (LinearLayout) findViewById(R.id.click_view);
        splash = findPushSplash();

        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
    }

    @Override
    protected void initListeners() {
        clickView.setOnTouchListener(new SplashTouchListener(this));
        rootLayout.setOnTouchListener(new SlideTouchListener());
        clickView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        long splashTime = delayMillis;
        if (splash != null) {
            splashTime = splash.duration;
            url = splash.url;
            callback = splash.callback;
            imgCallback = splash.imgcallback;
        }
        applyStatusBarStyle();
        MojiLog.debug(this, "splsh time = " + splashTime);
        startTime = System.currentTimeMillis();
        // The timer starts only after the image and weights are applied; any press on the root
        // cancels it.
        handler.postDelayed(hideTask, splashTime);
        moved = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_view:
                // Taps do nothing unless Util.canClick allows it and the url begins with "http";
                // after the browser opens, message 0 goes to the handler.
                if (Util.canClick() && Util.isNotEmpty(url) && url.startsWith("http")) {
                    Intent intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("target_url", url);
                    startActivity(intent);
                    EventManager.getInstance().send(EVENT_TAG.SPLASH_CLICK, splash.id + "", new EventParams().setRTParams(
                            1, splash.id, RT_EVENT_TYPE.CLICK, 1));
                    handler.sendEmptyMessage(0);
                }
                break;
        }

    }

    long startTime;

    /**
     * Loads the splash image, named by the last path part of splash.image.image, from
     * Constants.PATH_PUSH_SPLASH while holding an exclusive lock on the file. Any failure logs a
     * warning and finishes the activity. The show event is sent even when decoding returns null.
     */
    private void applyStatusBarStyle() {
        if (splash == null || backgroundImage == null || contentLayout == null || clickView == null
                || bottomLayout == null) {
            return;
        }
        RandomAccessFile raf = null;
        try {
            String imgPath = Constants.PATH_PUSH_SPLASH + new File(splash.image.image).getName();
            ratio = splash.image.ratio;
            File fileStartupPic = new File(imgPath);//启动图片
            raf = new RandomAccessFile(fileStartupPic, "rws");
            // lock() blocks until the exclusive lock is granted; closing raf in the finally block
            // releases it.
            raf.getChannel().lock();
            splashDrawable = Drawable.createFromPath(imgPath);
            if (splashDrawable != null) {
                backgroundImage.setImageDrawable(splashDrawable);
                // Ratios outside 1..100 leave the inflated layout params untouched; for 70 the
                // click area gets weight 70 and the bottom part 30.
                if (ratio > 0 && ratio <= 100) {
                    clickView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, ratio));
                    bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 100 - ratio));
                }
                contentLayout.requestLayout();
            }
            EventManager.getInstance().send(EVENT_TAG.SPLASH_SHOW, splash.id + "");
        } catch (Exception e) {
            MojiLog.warn(this, e);
            finish();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (splash != null) {
            SplashShowUtil.consumeSplashId(splash.id);
        }
        // Removing hideTask keeps the timer from firing after the activity has finished, and
        // clearing the drawable's callback drops its reference to the image view.
        handler.removeCallbacks(hideTask);

        if (splashDrawable != null) {
            splashDrawable.setCallback(null);
        }
    }

    /**
     * 获取推送下来的闪屏信息
     */
    private SplashData.Splash findPushSplash() {
        SplashData.Splash pushSplash = null;
        try {
            List<SplashData.Splash> splashes = (List<SplashData.Splash>) WeatherData.splashData.splashs;
            long currentId = SplashShowUtil.getCurrentId();
            // A negative current id returns null without scanning the list.
            if (currentId < 0) {
                return null;
            }
            // If several entries share the id and are ready, the last one in the list wins; any
            // exception, such as a null splash list, yields null.
            for (SplashData.Splash result : splashes) {
                if (result.id == currentId && SplashShowUtil.isSplashReady(result)) {
                    pushSplash = result;
                }
            }
        } catch (Exception e) {
            MojiLog.error(this, "getPushSplashInfo ERROR", e);
            pushSplash = null;
        }
        return pushSplash;
    }

    final Handler handler = new SplashScrollHandler(this);

    private final Runnable hideTask = new SplashFinishRunnable(this);

    class SlideTouchListener implements View.OnTouchListener {
        /**
         * Raw screen Y of the press, which drag distances are measured against.
         */
        private int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int y = (int) event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(hideTask);
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only upward drags move the view: pressed at 800 and moved to 650 gives t =
                    // -150, so the layout shifts 150 px up; downward moves are ignored.
                    if (y - downY < 0) {
                        int t = y - downY;
                        v.layout(0, t, v.getWidth(), t + v.getHeight());
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (splash != null) {
                        EventManager.getInstance().send(EVENT_TAG.SPLASH_SLIDE_UP, splash.id + "");
                    }
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    // arg1 carries the signed drag distance, negative for an upward drag; the
                    // message is sent on every release, whether or not the view moved.
                    message.arg1 = y - downY;
                    handler.sendMessage(message);
                default:
                    break;
            }
            // Returning true consumes every event, so this listener keeps receiving the MOVE and
            // UP events of the gesture.
            return true;
        }

    }
}
