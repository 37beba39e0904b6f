/*
 * Shows the about screen: a version label, three tappable links opened in an outside viewer, and a
 * logo that counts taps. initWindow finds the views and calls initLinks, which reads the version
 * from PackageManager and wraps each link label in a LinkSpan that holds its target address.
 * Tapping a link sends a VIEW intent only if some activity can resolve it, and otherwise shows a
 * toast. Logo taps increase clickCount and hand a delayed message to AboutHandler.
 */
package com.dradenix.tcl.activity.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;

/**
 * 关于我们页面
 */
public class MojiAboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = MojiAboutActivity.class.getSimpleName();
    private TextView weiboText;
    private TextView forumText;
    private TextView privacyText;
    private PackageInfo packageInfo;
    private ImageView logoView;
    /**
     * Package-visible tap counter for the logo; onClick wraps it back to 0 once it passes 6.
     */
    int clickCount = 0;
    /**
     * Built with this activity; what happens when message 1000 arrives is decided inside
     * AboutHandler.
     */
    private final Handler handler = new AboutHandler(this);

    @Override
    protected void initListeners() {
        logoView.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initWindow() {
        privacyText = (TextView) this.findViewById(R.id.setting_about_privacy);
        weiboText = (TextView) this.findViewById(R.id.weibo);
        forumText = (TextView) this.findViewById(R.id.forum);
        logoView = (ImageView) (this.findViewById(R.id.moji_logo));

        initLinks();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.setting_about);
    }

    @Override
    protected void initEvents() {
        findTitleViews();
        titleName.setText(R.string.about_us);

    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initLinks() {
        /*得到版本信息*/

        PackageManager manager = this.getPackageManager();
        // If the package lookup fails, the exception is swallowed and packageInfo stays null, so
        // the label shows a fixed fallback version text instead of versionName.
        try {
            packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView verView = (TextView) this.findViewById(R.id.about_text_version);
        verView.setText(packageInfo != null ? "V" + packageInfo.versionName : "V1.0.0");

        // Each link label becomes one span that covers the whole string, from 0 to its length. The
        // LinkMovementMethod set afterwards is what lets the TextView pass taps on to a
        // ClickableSpan.
        SpannableString text = new SpannableString(getResources().getString(R.string.setting_about_weibo));
        text.setSpan(new LinkSpan(getResources().getString(R.string.setting_about_weibo), "http://weibo.com/mojiweather"), 0, getResources().getString(
                R.string.setting_about_weibo).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        weiboText.setText(text);
        weiboText.setMovementMethod(LinkMovementMethod.getInstance());

        text = new SpannableString(getResources().getString(R.string.setting_about_forum));
        text.setSpan(new LinkSpan(getResources().getString(R.string.setting_about_forum), "http://forum.mojichina.com"), 0, getResources().getString(R.string.setting_about_forum).length(), Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        forumText.setText(text);
        forumText.setMovementMethod(LinkMovementMethod.getInstance());


        text = new SpannableString(getResources().getString(R.string.setting_about_privacy));

        // The privacy link's target is built at run time from the current language instead of
        // being a fixed address.
        text.setSpan(new LinkSpan(getResources().getString(R.string.setting_about_privacy), applyStatusBarStyle()), 0, getResources().getString(R.string.setting_about_privacy).length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyText.setText(text);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Builds the agreement page URL for the current language.
     */
    public static String applyStatusBarStyle() {
        // Puts name() of the value from Gl.getCurrentLanguage(false) between the fixed prefix and
        // the .html suffix, so each language maps to its own page.
        StringBuilder sb = new StringBuilder("http://www.dradenix.com/agreement/agreement-zh_");
        sb.append(Gl.getCurrentLanguage(false).name());
        sb.append(".html");
        return sb.toString();

    }

    private class LinkSpan extends ClickableSpan {
        final String url;
        String text;

        public LinkSpan(String currentText, String currentUrl) {
            text = currentText;
            url = currentUrl;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
            super.updateDrawState(ds);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // resolveActivity returns null when no installed activity handles the VIEW intent;
            // checking first keeps startActivity from throwing ActivityNotFoundException and shows
            // a toast instead.
            ComponentName name = intent.resolveActivity(MojiAboutActivity.this.getPackageManager());
            if (name != null) {
                MojiAboutActivity.this.startActivity(intent);
            } else {
                Toast.makeText(MojiAboutActivity.this, R.string.about_activity_no_web_tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == logoView) {
            clickCount++;
            // Removing any pending message 1000 before posting a new one keeps at most one queued,
            // so it arrives one second after the latest tap. For example, taps at 0, 400 and 800
            // ms yield a single message at 1800 ms.
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 1000);
            if (clickCount > 6) {
                clickCount = 0;
            }
        }
    }
}
