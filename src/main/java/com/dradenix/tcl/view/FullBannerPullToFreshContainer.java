/*
 * A pull-to-refresh container that adds its own header text line beneath the pulled content.
 * PullRefresher reports the pull distance through onPullChanged and the start of a refresh through
 * onRefreshing. This subclass shows, positions and labels the header from those two callbacks.
 * init runs in every constructor, so the header exists before any callback arrives.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 顶部全宽横幅的下拉刷新容器
 * <p>
 * The layout's child is the pulled content; a text line behind it, at the top, becomes visible
 * as the content is pulled down and shows the refreshing text while refreshing.
 */
public class FullBannerPullToFreshContainer extends PullRefresher {

    private TextView headerText;
    private int refreshingTextId = 0;

    public FullBannerPullToFreshContainer(Context context) {
        super(context);
        init(context);
    }

    public FullBannerPullToFreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullBannerPullToFreshContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerText.setGravity(Gravity.CENTER);
        headerText.setVisibility(View.INVISIBLE);
        // 放在最下层，内容（布局中的子视图）盖在它上面
        addView(headerText, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * 刷新时显示的文字
     */
    public void setRefreshingText(int resId) {
        refreshingTextId = resId;
    }

    @Override
    protected void onPullChanged(float distance) {
        // A distance of zero hides the line again once the content is back at the top.
        headerText.setVisibility(distance > 0 ? View.VISIBLE : View.INVISIBLE);
        // Centres the text in the gap opened above the content. Pulling 100 px with a 40 px tall
        // header moves it down (100 - 40) / 2 = 30 px; a pull shorter than the header leaves it at
        // the top.
        headerText.setTranslationY(Math.max(0, distance - headerText.getHeight()) / 2);
    }

    @Override
    protected void onRefreshing() {
        // Without a resource id, the text is left unchanged.
        if (refreshingTextId != 0) {
            headerText.setText(refreshingTextId);
        }
        headerText.setVisibility(View.VISIBLE);
    }
}
