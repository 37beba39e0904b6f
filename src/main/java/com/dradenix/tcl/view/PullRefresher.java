/*
 * Pulls its last child down by setting that child's translationY; touch state is shared between
 * onInterceptTouchEvent and onTouchEvent. Intercept handles gestures that a child takes.
 * onTouchEvent handles those that no child consumed, and it keeps moving the content once pulling
 * is set. refreshing blocks all pulls from refresh() until the delayed runnable on the main-thread
 * handler clears it. Subclasses draw the header through onPullChanged and onRefreshing.
 */
package com.dradenix.tcl.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器
 * <p>
 * A container whose content can be pulled down when none of its visible scrollable descendants
 * can scroll up any more. The content follows half the finger distance, up to the maximum pull
 * height. Letting go past the refresh height calls onContainerRefresh(); refresh() holds the
 * refreshing position for a moment, then the content slides back and onContainerRefreshEnd()
 * is called. With refreshing disabled the container passes every touch through.
 */
public class PullRefresher extends FrameLayout {

    /**
     * 刷新回调
     */
    public interface OnContainerRefreshListener {
        /** 下拉超过刷新高度后松手 */
        void onContainerRefresh();

        /** 刷新结束，内容已回到原位 */
        void onContainerRefreshEnd();
    }

    /**
     * How long the content rests at the refresh position before sliding back.
     */
    private static final long HOLD_MILLIS = 1000;
    private static final long BACK_MILLIS = 300;

    /**
     * When false, both touch methods fall straight through to FrameLayout.
     */
    private boolean refreshEnabled = true;
    /**
     * Zero (the default) means a release never starts a refresh, because of the refreshHeight > 0
     * check.
     */
    private int refreshHeight;
    /**
     * Zero or less means the pull has no cap.
     */
    private int maxPullHeight;
    private OnContainerRefreshListener refreshListener;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The Y position of ACTION_DOWN, set by whichever touch method saw it; pull distances are
     * measured from here.
     */
    private float downY;
    private boolean pulling = false;
    private boolean refreshing = false;

    public PullRefresher(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullRefresher(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullRefresher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * 松手后开始刷新所需的下拉距离（像素）
     */
    public void setRefreshHeight(int px) {
        refreshHeight = px;
    }

    /**
     * 最大下拉距离（像素）
     */
    public void setMaxPullHeight(int px) {
        maxPullHeight = px;
    }

    public void setOnRefreshListener(OnContainerRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 刷新：停在刷新位置片刻后收回，结束时回调 onContainerRefreshEnd()。不会再回调 onContainerRefresh()
     */
    public void refresh() {
        // A second call while refreshing does nothing, so only one delayed end is ever pending.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // When called after a release, the content is usually below refreshHeight and eases back
        // up to it.
        moveContentTo(refreshHeight, BACK_MILLIS);
        onRefreshing();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared and onContainerRefreshEnd() is called just after the 300 ms
                // slide back starts, not when it ends.
                moveContentTo(0, BACK_MILLIS);
                refreshing = false;
                onPullChanged(0);
                if (refreshListener != null) {
                    refreshListener.onContainerRefreshEnd();
                }
            }
        }, HOLD_MILLIS);
    }

    /**
     * 内容下移的距离变化（子类更新头部）
     */
    protected void onPullChanged(float distance) {
    }

    /**
     * 进入刷新状态（子类显示刷新文字）
     */
    protected void onRefreshing() {
    }

    /**
     * 被拉动的内容：最后一个子视图（子类可以在它下面放头部）
     */
    protected View getContentView() {
        // Children added earlier sit beneath it and stay in place, which lets subclasses place a
        // header there.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void moveContentTo(float y, long millis) {
        final View content = getContentView();
        if (content == null) {
            return;
        }
        // The animation starts from the current offset, so the content never jumps. Earlier
        // animators are not cancelled.
        ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationY(), y);
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                content.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * 可见的可滚动子孙中，有一个还能向上滚动
     */
    private static boolean canScrollUp(View view) {
        // GONE and INVISIBLE views, with their subtrees, are ignored.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // -1 asks whether the view can scroll toward its top.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first: any visible descendant that can still scroll up blocks the pull.
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing || getContentView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a touchSlop of 16 px, a finger 20 px below downY and no child
                // able to scroll up, this method takes the gesture. The child then gets a cancel,
                // and later moves arrive in onTouchEvent.
                if (ev.getY() - downY > touchSlop && !canScrollUp(getContentView())) {
                    pulling = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (!refreshEnabled || refreshing || content == null) {
            return super.onTouchEvent(ev);
        }
        // Reached when no child consumed the touch, so intercept never saw a move; this tracks it
        // from ACTION_DOWN itself.
        if (!pulling) {
            // 没有子视图接收的触摸：从按下开始跟踪，超过滑动阈值后开始下拉
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                // Returning true on DOWN is what makes the following moves come here.
                return true;
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop
                    && !canScrollUp(content)) {
                pulling = true;
            } else {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance: 300 px below downY gives 150, and a maxPullHeight of
                // 120 caps that at 120. Moving above downY gives 0.
                float distance = Math.max(0, (ev.getY() - downY) / 2);
                if (maxPullHeight > 0) {
                    distance = Math.min(distance, maxPullHeight);
                }
                content.setTranslationY(distance);
                onPullChanged(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // For example, refreshHeight 100 with the content at 120 starts a refresh; at 90
                // the content slides back.
                if (content.getTranslationY() >= refreshHeight && refreshHeight > 0) {
                    if (refreshListener != null) {
                        // The listener runs first and may call refresh() itself, which is why
                        // refresh() is only called here if it has not started already.
                        refreshListener.onContainerRefresh();
                    }
                    if (!refreshing) {
                        refresh();
                    }
                } else {
                    moveContentTo(0, BACK_MILLIS);
                    onPullChanged(0);
                }
                return true;
            default:
                // All other actions are consumed while pulling.
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending slide-back so it never runs on a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
