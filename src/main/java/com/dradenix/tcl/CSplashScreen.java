/*
 * Launch screen that holds app start behind a first-run consent dialog and runtime permissions,
 * then sets up the window, alarms and crash handling and hands off to the next activity. onCreate
 * reads the isFirstRun flag from the "share" preferences: on first run it shows a dialog whose
 * listener classes write the flag and call checkPermissions, otherwise checkPermissions runs at
 * once. checkPermissions either goes on to initApp or requests the permission set; the permission
 * callbacks then walk the storage, phone and location groups one at a time. When no denied
 * permission still calls for a rationale, an exit dialog offers the settings screen, and returning
 * from it re-enters checkPermissions. initApp runs initWindow, then readIntentExtras, which leads
 * to initData and finally launchNextScreen, which starts the add-city screen or the main screen
 * and finishes this one.
 */
package com.dradenix.tcl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradenix.tcl.activity.main.AddCityFirstRunActivity;
import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.CrashHandler;
import com.dradenix.tcl.util.ImmersiveStatusBar;
import com.dradenix.tcl.util.SmartBarUtils;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.permission.EasyPermissions;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class CSplashScreen extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * Full set checked by hasRequiredPermissions and requested together under code 331 from
     * checkPermissions; after that, ensurePermissions works through the smaller per-group arrays
     * below instead of this one.
     */
    private static final String[] requiredPermissions = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    // permission
    /** 定位权限. */
    public static final String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };
    /** 读取手机状态权限. */
    public static final String[] phonePermissions = new String[]{
            "android.permission.READ_PHONE_STATE"
    };

    /** 存储空间权限. */
    public static final String[] storagePermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Mirrors the consent checkbox through FirstRunCheckListener; FirstRunOkClickListener clears
     * isFirstRun only while this is true, so with the box unticked the consent dialog appears
     * again on the next launch.
     */
    boolean agreedToTerms = true;
    /**
     * Holds whichever dialog is current: first the consent dialog, later the exit dialog that
     * showExitDialog puts in its place. The listener classes read this field directly to dismiss
     * it.
     */
    Dialog firstRunDialog;
    /**
     * Set when onStop dismissed a showing dialog, so that onStart knows to show it again.
     */
    private boolean dialogHiddenOnStop;
    /**
     * Editor on the "share" preferences, created in onCreate before any dialog, so
     * FirstRunOkClickListener can commit isFirstRun=false through it.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Value of the where_for_cs extra; launchNextScreen compares it with "notify", and it stays
     * null if reading the extra fails.
     */
    private String launchSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MojiLog.debug(this, "onCreate");

        // Mode 0 is private mode, and a missing isFirstRun key counts as a first run.
        final SharedPreferences prefs = getSharedPreferences("share", 0);
        final boolean isFirstRun = prefs.getBoolean("isFirstRun", true);
        prefsEditor = prefs.edit();
        if(isFirstRun){
            Log.d("debug" , "第一次运行");
            showFirstRunDialog();
        }else{
            checkPermissions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code openAppSettings uses, so coming back from the app settings page
        // checks permissions again. The result code is not read; the check is made afresh whatever
        // the user did there.
        if (requestCode == 111) {
            checkPermissions();
        }
    }

    /**
     * Package-private so FirstRunOkClickListener can call it. When anything is missing it requests
     * all five permissions at once, and the answer comes back through onRequestPermissionsResult.
     */
    final void checkPermissions(){
        if(hasRequiredPermissions()){
            initApp();
        }else
            EasyPermissions.requestPermissions(this, 331, requiredPermissions);
    }

    private boolean hasRequiredPermissions() {
        return EasyPermissions.hasPermissions(getApplicationContext(), requiredPermissions);
    }

    /**
     * readIntentExtras chains into initData and launchNextScreen, so initServices runs after the
     * next activity has been started and finish has been called on this one.
     */
    private void initApp(){
        initWindow();
        readIntentExtras();
        initServices();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start, paired with the onPause call below; the key and channel come
        // from Gl.
        MobclickAgent.onResume(this, Gl.getUmengAppKey(), Gl.getChannel());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Picks the status-bar style from the Gl.isMiuiV6 flag that initWindow set: immersive when the
     * flag is set, otherwise translucent if the device supports it, otherwise nothing.
     */
    private void initServices() {
        if (Gl.isMiuiV6()) {
            ImmersiveStatusBar.applyImmersive(this, true);
        } else {
            if (Util.isTranslucentStatusBarSupported()) {
                ImmersiveStatusBar.applyTranslucent(this);
            }
        }
    }

    /**
     * Sets the splash layout, hides the navigation bar and records in Gl whether immersive mode is
     * available, along with the transparent status-bar height that initServices relies on.
     */
    protected void initWindow() {
        long start = System.currentTimeMillis();
        UiUtil.initAfterLayout(this);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        this.setContentView(R.layout.layout_splash);
        SmartBarUtils.hideNavigationBar(getWindow().getDecorView());

        // 透明状态栏可用
        if (ImmersiveStatusBar.isImmersiveSupported()) {
            ImmersiveStatusBar.applyImmersive(this, true);
            Gl.setStatusBarHeightTransparent(ImmersiveStatusBar.getStatusBarHeight(this));
            // Only the immersive branch stores true; both other branches store false, so the flag
            // is set explicitly on every launch.
            Gl.setMiuiV6(true);
        } else if (Util.isTranslucentStatusBarSupported()) {
            Gl.setStatusBarHeightTransparent(ImmersiveStatusBar.getStatusBarHeight(this));
            Gl.setMiuiV6(false);
        } else {
            Gl.setMiuiV6(false);
        }
        MojiLog.debug("TIME", "SPLASH initWindow time = " + (System.currentTimeMillis() - start));
        Gl.setPreTutorialVersion(10010002);
    }

    protected void readIntentExtras() {
        // If reading the extra throws, launchSource stays null, the trace is printed, and initData
        // still runs.
        try {
            this.launchSource = getIntent().getStringExtra("where_for_cs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData();
    }

    /**
     * Builds the consent dialog. Its OK button records consent and goes on to checkPermissions;
     * cancelling the dialog or pressing its cancel button finishes the activity.
     */
    private void showFirstRunDialog() {
        firstRunDialog = new Dialog(this, R.style.MyDialog);
        Window window = firstRunDialog.getWindow();

        window.setContentView(R.layout.first_enter_dialog_layout);
        firstRunDialog.show();

        // Cancelling the dialog, for example with Back, finishes the splash through
        // SplashCancelListener.
        firstRunDialog.setOnCancelListener(new SplashCancelListener(this));
        Button okButton = (Button) window.findViewById(R.id.first_enter_ok);
        Button cancelButton = (Button) window.findViewById(R.id.first_enter_cancel);

        CheckBox chb = (CheckBox) window.findViewById(R.id.attention_sure);

        chb.setOnCheckedChangeListener(new FirstRunCheckListener(this));

        okButton.setOnClickListener(new FirstRunOkClickListener(this));

        cancelButton.setOnClickListener(new FirstRunCancelClickListener(this));
    }

    /**
     * Ends the splash: it stores the system status-bar height in Gl if the reflection succeeds,
     * then starts either the add-city screen or the main screen and finishes.
     */
    private void launchNextScreen() {
        Gl.clearOverwriteFlag();
        try {
            // The internal dimen field holds a resource id, which is then turned into pixels; if
            // any step fails, Gl.setStatusBarHeight is not called and launch goes on.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            Gl.setStatusBarHeight(getResources().getDimensionPixelSize(x));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent;
        // 判断是否要进入添加城市页面
        if (Gl.isFirstRun() && WeatherData.getCityCount() == 0) {
            // When launched with where_for_cs "notify" while AddCityFirstRunActivity.instance is
            // non-null, the splash just finishes and no further add-city screen is started.
            if ("notify".equals(launchSource) && AddCityFirstRunActivity.instance != null) {
                finish();
                return;
            }
            intent = new Intent(CSplashScreen.this, AddCityFirstRunActivity.class);
            Bundle bundle = new Bundle();
            // With the city count at zero, index 0 is the first slot; isNoDisplayLocation=true is
            // passed along with it.
            bundle.putInt("cityindex", 0);
            bundle.putBoolean("isNoDisplayLocation", true);
            intent.putExtras(bundle);

            MojiLog.debug(CSplashScreen.this, "Gl.isFirstRun()=" + Gl.isFirstRun());
        } else {
            intent = new Intent(CSplashScreen.this, MainActivity.class);
            intent.putExtra("first_splash", "from_splash");
            Intent fromIntent = getIntent();
            // Forwards the caller's Intent_From extra; a launch without that extra is tagged
            // "screen_icon".
            if (fromIntent != null && fromIntent.hasExtra("Intent_From")) {
                intent.putExtra("Intent_From", fromIntent.getStringExtra("Intent_From"));
            } else {
                intent.putExtra("Intent_From", "screen_icon");
            }
        }
        startActivity(intent);
        // Applied after startActivity, so the next screen fades in while this one holds before
        // finish.
        overridePendingTransition(R.anim.fade, R.anim.hold);
        CSplashScreen.this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed on stop and re-shown in onStart, and the flag records that it
        // was showing at the time.
        if(null != firstRunDialog && firstRunDialog.isShowing()){
            firstRunDialog.dismiss();
            dialogHiddenOnStop = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog hidden in onStop is shown again when the activity becomes visible.
        if (dialogHiddenOnStop && null != firstRunDialog) {
            firstRunDialog.show();
        }
        // Cleared on every start, so a later stop with no dialog showing does not bring one back.
        dialogHiddenOnStop = false;
    }

    /**
     * Fills in defaults, adds the default alarms once, installs the crash handler when MojiLog is
     * disabled, and then launches the next screen.
     */
    private void initData() {
        // Runs UiUtil.initAfterLayout again only while the default index is still 0.
        if (UiUtil.getDefaultIndex() == 0) {
            UiUtil.initAfterLayout(this);
        }

        Gl.setForceCityIndex(Gl.getLastForceCityIndex());

        try {
            // 初始化闹钟
            if (!Gl.isFirstAddDefaultAlarm()) {
                // Runs only while Gl.isFirstAddDefaultAlarm() is false; any exception here is logged and launch
                // continues.
                AlarmsData.addDefaultAlarms(CSplashScreen.this);
                // The flag is set right after adding the defaults, so if disabling expired alarms
                // or scheduling the next alert throws, the defaults are not added again on the
                // next launch.
                Gl.setFirstAddDefaultAlarm(true);
                AlarmsData.disableExpiredAlarms(CSplashScreen.this);
                AlarmsData.setNextAlert(CSplashScreen.this);
            }
        } catch (Exception e) {
            MojiLog.error(CSplashScreen.this, e);
        }

        // debug不用crashhandler
        if (!MojiLog.isEnabled()) {
            // Set as the process-wide default handler, taking the place of any handler that was
            // set before.
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        launchNextScreen();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this activity as the receiver lets EasyPermissions turn the raw result into
        // onPermissionsGranted or onPermissionsDenied calls.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 检查权限
     * return true 已有权限 false 没有权限
     */
    private boolean ensurePermissions() {
        // Checks the groups in a fixed order and requests only the first one missing. For example,
        // with storage granted and phone denied, it requests code 332 and returns false.
        boolean hasPermission = false;
        if (!EasyPermissions.hasPermissions(this, storagePermissions)) {
            requestStoragePermission();
        } else if (!EasyPermissions.hasPermissions(this, phonePermissions)) {
            requestPhonePermission();
        } else if (!EasyPermissions.hasPermissions(this, locationPermissions)) {
            requestLocationPermission();
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * 请求储存权限
     */
    private void requestStoragePermission() {
        EasyPermissions.requestPermissions(this, 333, storagePermissions);
    }

    /**
     * 请求手机权限
     */
    private void requestPhonePermission() {
        EasyPermissions.requestPermissions(this, 332, phonePermissions);
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        EasyPermissions.requestPermissions(this, 331, locationPermissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Each of the three codes runs ensurePermissions again; while a group is still missing it
        // requests that group and returns. So initApp runs only once storage, phone and location
        // are all held, while any other code goes straight to initApp.
        switch (requestCode) {
            case 331:
            case 332:
            case 333:
                if(!ensurePermissions()) return;
                break;
            default:
                break;
        }
        initApp();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // If any denied permission still warrants a rationale, the request is made again through
        // ensurePermissions; otherwise the user gets an exit dialog naming the group.
        if (anyShouldShowRationale(list.toArray(new String[list.size()]))) {
            ensurePermissions();
        } else {
            String permName = getResources().getString(R.string.first_permission_needed);
            // The generic name and empty info stay in place when the denied list contains none of
            // the three groups in full.
            String permInfo = "";
            // Groups are tested in the same order as in ensurePermissions, so a list holding
            // several groups gets the text of the first match.
            if (list.containsAll(Arrays.asList(storagePermissions))) {
                permName = getResources().getString(R.string.first_permission_storage);
                permInfo = getResources().getString(R.string.first_permission_storage_info);
            } else if(list.containsAll(Arrays.asList(phonePermissions))) {
                permName = getResources().getString(R.string.first_permission_phone);
                permInfo = getResources().getString(R.string.first_permission_phone_info);
            } else if(list.containsAll(Arrays.asList(locationPermissions))) {
                permName = getResources().getString(R.string.first_permission_location);
                permInfo = getResources().getString(R.string.first_permission_location_info);
            }
            // The format string receives the group name first and its info second.
            showExitDialog(String.format(getResources().getString(R.string.first_permission_will_exit), permName, permInfo));
        }
    }

    private void showExitDialog(String msg) {
        // Any showing dialog is dismissed and the field is replaced, so the listeners below act on
        // this exit dialog.
        if(null != firstRunDialog && firstRunDialog.isShowing()){
            firstRunDialog.dismiss();
        }
        firstRunDialog = new Dialog(this, R.style.MyDialog);
        Window window = firstRunDialog.getWindow();

        window.setContentView(R.layout.first_perm_dialog_layout);
        firstRunDialog.show();

        // Cancelling this dialog finishes the activity.
        firstRunDialog.setOnCancelListener(new PermissionCancelListener(this));
        Button okButton = (Button) window.findViewById(R.id.first_enter_ok);
        Button cancelButton = (Button) window.findViewById(R.id.first_enter_cancel);

        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(msg);

        // OK opens the app settings page and cancel finishes the activity; both dismiss this
        // dialog first.
        okButton.setOnClickListener(new PermissionSettingsClickListener(this));

        cancelButton.setOnClickListener(new PermissionExitClickListener(this));
    }

    /**
     * Opens this app's system details page, and onActivityResult picks up code 111 to check
     * permissions again. If no activity handles the intent, a warning is logged and the splash is
     * left as it is.
     */
    final void openAppSettings(){
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, 111);
        } catch (ActivityNotFoundException e) {
            MojiLog.warn("jump2PermSetting", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean anyShouldShowRationale(String[] permissions) {
        // True if any listed permission should show a rationale. Because of the short-circuit, the
        // system call stops once one returns true: with three permissions where the first gives
        // true, the call is made only once.
        boolean result = false;
        for (String perm : permissions) {
            result = result || shouldShowRequestPermissionRationale(perm);
        }
        return result;
    }
}
