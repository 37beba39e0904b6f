/*
 * Turns scroll and touch events into messages on a handler built around this view, so the listener
 * work runs later rather than inside onScrollChanged. initScroll() must run once the content is in
 * place: until contentView is set, neither scroll changes nor finger lifts post anything.
 * ACTION_DOWN clears scrollStarted so each gesture can begin afresh, and detaching drops every
 * pending message.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可以监听滚动的 ScrollView
 * <p>
 * Each scroll change posts message 2 (scroll callback) and message 1 (top/bottom check) to the
 * ScrollHandler; lifting the finger posts message 99, which polls until the scroll stops.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * 滚动回调
     */
    public interface OnScrollListener {
        /** 一次滚动开始 */
        void onScrollStart();

        /** 滚动位置变化 */
        void onScrolled(int scrollY);

        /** 滚动到顶部 */
        void showTopButton();

        /** 滚动停止或到达底部时，检查广告是否露出 */
        void reportAdExposure(int scrollY);
    }

    View contentView;
    OnScrollListener scrollCallback;
    /**
     * Cleared on every ACTION_DOWN and by initScroll().
     */
    boolean scrollStarted = false;
    final Handler handler;

    public ObservableScrollView(Context context) {
        super(context);
        handler = new ScrollHandler(this);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new ScrollHandler(this);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new ScrollHandler(this);
    }

    /**
     * 内容加载完后调用：记下内容视图，复位滚动状态
     */
    public void initScroll() {
        // ScrollView holds a single child, so the first child is the whole content.
        contentView = getChildAt(0);
        scrollStarted = false;
    }

    public void setScrollListener(OnScrollListener listener) {
        scrollCallback = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Before initScroll() scrolling posts nothing.
        if (contentView == null) {
            return;
        }
        // Queued in this order, so message 2 is handled before message 1 for each scroll change.
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 新的一次滚动
                scrollStarted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (contentView != null) {
                    // Removing any pending 99 first leaves a single pending one, even after rapid
                    // lifts; it runs 5 ms later.
                    handler.removeMessages(99);
                    handler.sendEmptyMessageDelayed(99, 5);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every pending message and callback, so none runs after the view
        // leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
