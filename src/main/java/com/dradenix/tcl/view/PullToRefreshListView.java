/*
 * A ListView whose first header is a pull-to-refresh bar, sized by its top padding and driven by a
 * small state machine. onTouchEvent moves the state between DONE, PULL and RELEASE while a
 * top-of-list pull is tracked. A release in RELEASE, or startRefresh(), enters REFRESHING.
 * onRefreshComplete() moves it to CLOSING, and the close animation returns it to DONE. No pull
 * starts while REFRESHING or CLOSING. Listener callbacks and delayed work run on the main-thread
 * handler, which is emptied when the view detaches.
 */
package com.dradenix.tcl.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.UiUtil;

/**
 * 下拉刷新列表
 * <p>
 * The refresh header is the list's header view, so it is list position 0 and the first adapter
 * row is position 1. At rest the header is zero high (its top padding is minus its height);
 * pulling down at the top of the list grows it, and letting go past its full height starts a
 * refresh: the header stays open and the listener's onRefreshStarted() runs. onRefreshComplete()
 * leaves the result text (refreshHintText, set by the caller) shown briefly, closes the header
 * and only then calls the listener's onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {

    /**
     * 刷新回调
     */
    public interface OnRefreshListener {
        /** 开始刷新（下拉松手或 startRefresh） */
        void onRefreshStarted();

        /** 刷新结束，头部收起之后调用 */
        void onRefreshComplete(boolean isSuccess);
    }

    private static final int STATE_DONE = 0;            // 头部收起
    private static final int STATE_PULL = 1;            // 下拉中，未到刷新高度
    private static final int STATE_RELEASE = 2;         // 下拉超过刷新高度，松手即刷新
    private static final int STATE_REFRESHING = 3;      // 刷新中
    private static final int STATE_CLOSING = 4;         // 刷新结束，头部收起中

    /**
     * For example, 240 px of finger travel opens the header by 120 px.
     */
    private static final float PULL_RATIO = 2f;         // 手指移动距离与头部拉开距离之比
    private static final long RESULT_SHOW_MILLIS = 800; // 刷新结果文字显示的时间
    private static final long CLOSE_MILLIS = 300;

    /** 头部的提示文字 */
    public TextView refreshHintText;

    private LinearLayout headerView;
    private ProgressBar progressBar;
    /**
     * 60 dp in pixels, via UiUtil.dpToPx.
     */
    private int headerHeight;
    /**
     * Every change goes through showState() except the move to CLOSING, which onRefreshComplete
     * sets directly.
     */
    private int state = STATE_DONE;
    private OnRefreshListener refreshListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True while a downward pull is measured from startY; set on DOWN at the top, or when a move
     * reaches the top.
     */
    private boolean tracking = false;
    private float startY;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerHeight = UiUtil.dpToPx(60);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(UiUtil.dpToPx(20), UiUtil.dpToPx(20));
        progressParams.rightMargin = UiUtil.dpToPx(8);
        content.addView(progressBar, progressParams);
        refreshHintText = new TextView(context);
        refreshHintText.setTextColor(Color.WHITE);
        refreshHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(refreshHintText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        // The inner row is always headerHeight tall and the header wraps it, so top padding sets
        // how much shows: -headerHeight shows none and 0 shows all.
        headerView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The header starts fully hidden.
        setHeaderPadding(-headerHeight);
        showState(STATE_DONE);
        // Added in init, before any adapter is set, so it is position 0. It carries no data and
        // cannot be selected.
        addHeaderView(headerView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 头部完全打开时的高度
     */
    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * 不经下拉直接开始刷新：打开头部并通知监听者。正在刷新或正在收起时不重复
     */
    public void startRefresh() {
        if (state == STATE_REFRESHING || state == STATE_CLOSING) {
            return;
        }
        beginRefresh();
    }

    /**
     * 刷新结束。正在刷新时，结果文字（调用者随后写入 refreshHintText）显示片刻，头部收起后才回调
     * 监听者；没有在刷新时立即（在下一个消息里）回调
     */
    public void onRefreshComplete(final boolean isSuccess) {
        if (state == STATE_REFRESHING) {
            // CLOSING blocks startRefresh() and touch pulls until the close animation ends.
            state = STATE_CLOSING;
            progressBar.setVisibility(View.GONE);
            // Only the progress bar is hidden now; the header closes after 800 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeHeader(isSuccess);
                }
            }, RESULT_SHOW_MILLIS);
        } else if (state != STATE_CLOSING) {
            // Posted so the callback never runs inside the caller's own call. In CLOSING nothing
            // is posted, because the pending close will report.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyComplete(isSuccess);
                }
            });
        }
    }

    private void beginRefresh() {
        // Top padding 0 opens the header fully.
        setHeaderPadding(0);
        showState(STATE_REFRESHING);
        if (refreshListener != null) {
            refreshListener.onRefreshStarted();
        }
    }

    private void closeHeader(final boolean isSuccess) {
        int from = headerView.getPaddingTop();
        // Animates from the current padding, normally 0, to fully hidden over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(from, -headerHeight);
        animator.setDuration(CLOSE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderPadding((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Sets the final value exactly, whatever the last frame was.
                setHeaderPadding(-headerHeight);
                showState(STATE_DONE);
                // The state is already DONE here, so the listener may start a new refresh at once.
                notifyComplete(isSuccess);
            }
        });
        animator.start();
    }

    private void notifyComplete(boolean isSuccess) {
        if (refreshListener != null) {
            refreshListener.onRefreshComplete(isSuccess);
        }
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
    }

    private void showState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_PULL:
                progressBar.setVisibility(View.GONE);
                refreshHintText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case STATE_RELEASE:
                progressBar.setVisibility(View.GONE);
                refreshHintText.setText(R.string.pull_to_refresh_release_label);
                break;
            case STATE_REFRESHING:
                progressBar.setVisibility(View.VISIBLE);
                refreshHintText.setText(R.string.weather_updating);
                break;
            // DONE and any other value show the pull label with no progress bar.
            default:
                progressBar.setVisibility(View.GONE);
                refreshHintText.setText(R.string.pull_to_refresh_pull_label);
                break;
        }
    }

    /**
     * 列表在最顶端（头部是第一个可见项且没有被卷上去）
     */
    private boolean isAtTop() {
        // At position 0 the first child is the header, and a top of at least 0 means none of it is
        // scrolled away; an empty list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only start at once if the list is already at the top when the finger
                // goes down.
                tracking = isAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing or closing, moves only scroll the list.
                if (state == STATE_REFRESHING || state == STATE_CLOSING) {
                    break;
                }
                if (!tracking && isAtTop()) {
                    // 列表滚到顶端后继续下拉，从这里开始计算
                    tracking = true;
                    // Measuring from the point where the list reached the top keeps the header
                    // from jumping open.
                    startY = ev.getY();
                }
                if (tracking) {
                    // For example, with headerHeight 180 px, 400 px of travel gives pulled 200,
                    // padding 20 and RELEASE. 200 px gives pulled 100, padding -80 and PULL.
                    float pulled = (ev.getY() - startY) / PULL_RATIO;
                    if (pulled > 0) {
                        setHeaderPadding((int) pulled - headerHeight);
                        int newState = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                        if (newState != state) {
                            showState(newState);
                        }
                        // Keeps the list pinned at the header while its padding changes. Returning
                        // true stops the list from scrolling with the same move.
                        setSelection(0);
                        return true;
                    } else if (state != STATE_DONE) {
                        // The finger went back above startY, so the header closes and the state
                        // returns to DONE.
                        setHeaderPadding(-headerHeight);
                        showState(STATE_DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // Only a tracked pull is ended here; other gestures reach ListView unchanged.
                if (state == STATE_RELEASE || state == STATE_PULL) {
                    if (state == STATE_RELEASE) {
                        beginRefresh();
                    } else {
                        setHeaderPadding(-headerHeight);
                        showState(STATE_DONE);
                    }
                    // 下拉的手势由这里处理，列表只收到取消，不会当作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending close or completion, so neither runs after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
