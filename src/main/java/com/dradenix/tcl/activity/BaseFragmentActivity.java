/*
 * Abstract activity base that fixes the setup order for subclasses and supplies a shared title
 * bar, loading dialogs and permission plumbing. onCreate runs the layout hook first, then the
 * view, event, window, listener and data hooks, and picks a status-bar style last. Subclasses that
 * call findTitleViews get the back icon wired through BackClickListener to handleBack, which they
 * may override. showLoading and hideLoading share the two dialog fields. Permission results are
 * forwarded to EasyPermissions with this activity as the PermissionCallbacks receiver.
 */
package com.dradenix.tcl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ImmersiveStatusBar;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.permission.EasyPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragmentActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    protected RelativeLayout titleBar;
    protected ImageView backButton;
    public TextView titleName;
    private Dialog loadingDialog;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout must run first because later hooks, such as a findTitleViews call in
        // initEvents, look up views that exist only after the subclass sets its content view.
        this.initLayout();
        this.initViews();
        this.initEvents();
        this.initWindow();
        this.initListeners();
        this.initData();
        this.applyStatusBarStyle();
    }

    private void applyStatusBarStyle() {
        // MIUI V6 takes precedence and gets the immersive style with true as its flag. Other
        // devices get the translucent style only when Util reports support, and otherwise no style
        // is applied.
        if (Gl.isMiuiV6()) {
            ImmersiveStatusBar.applyImmersive(this, true);
        } else if(Util.isTranslucentStatusBarSupported()) {
            ImmersiveStatusBar.applyTranslucent(this);
        }
    }
    protected void initViews() {
    }

    protected abstract void initLayout();

    protected abstract void initWindow();

    protected abstract void initListeners();

    protected abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session with the app key and channel from Gl. The
        // MobclickAgent.onPause call in onPause closes it.
        MobclickAgent.onResume(this, Gl.getUmengAppKey(), Gl.getChannel());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initEvents() {
    }


    /**
     * Call this after the content view is set. Any of the three views may be absent from the
     * layout, so titleBar can stay null, and addTitleBarView allows for that.
     */
    protected void findTitleViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        if (backButton != null) {
            backButton.setOnClickListener(new BackClickListener(this));
        }
    }

    /**
     * The default back action just finishes. Subclasses override it to refuse leaving or to do
     * work first.
     */
    protected void handleBack() {
        this.finish();
    }

    protected void addTitleBarView(View view) {
        // Pins the view to the bottom-right of the title bar with at least the title-bar height.
        // If findTitleViews found no title bar, the view is not added.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        view.setMinimumHeight((int) ResUtil.getDimension2(R.dimen.title_bar_height));
        if (titleBar != null) {
            titleBar.addView(view, lp);
        }
    }

    public void showLoading() {
        // A finishing activity gets no dialog. Otherwise one dialog is created once and reused,
        // but its content view is re-inflated on every call.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.myDialogTheme);
            }
            loadingDialog.setContentView(View.inflate(this, R.layout.skin_appaly_loading_view, null));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }
    public void hideLoading() {
        // Dismissing also clears each field, so the next showLoading builds a fresh dialog.
        if (!isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty defaults; subclasses override these to react to EasyPermissions outcomes.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
