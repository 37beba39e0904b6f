/*
 * Draws a red dot over a row's children whenever the count read by updateBadge is positive.
 * updateBadge chooses its count source by walking up the view tree for a ListviewItemTag, so the
 * tag is found only once the layout sits inside that row. onAttachedToWindow refreshes the count
 * each time the view is shown. alignType and count are the only state, and changing either
 * triggers a redraw.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.activity.main.ListviewItemTag;
import com.dradenix.tcl.data.enumdata.ALIGN_TYPE;
import com.dradenix.tcl.data.event.MessageEvent;
import com.dradenix.tcl.util.UiUtil;

/**
 * 带红点的行布局
 * <p>
 * Inside a city list row (an ancestor carries a ListviewItemTag) the badge shows that city's new
 * alarms (Gl.getTagIndex); elsewhere, as the settings row, it shows new feedback messages. The
 * red dot is drawn at the aligned position over the children.
 */
public class BadgeLayout extends RelativeLayout {

    /**
     * Default dot position is the right edge, vertically centred.
     */
    private ALIGN_TYPE alignType = ALIGN_TYPE.RIGHT_CENTER;
    /**
     * Cached count, and the dot is drawn only while it is above zero.
     */
    private int count = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeLayout(Context context) {
        super(context);
        init();
    }

    public BadgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        // 子视图之后还要画红点
        setWillNotDraw(false);
    }

    /**
     * 红点的位置
     */
    public void setAlignType(ALIGN_TYPE type) {
        alignType = type;
        invalidate();
    }

    /**
     * 重新读取消息数并重画
     */
    public void updateBadge() {
        // The nearest tag wins, starting with this view itself.
        ListviewItemTag tag = findItemTag();
        if (tag != null) {
            count = Gl.getTagIndex(tag);
        } else {
            // With no tag anywhere above, the feedback message count is used instead.
            count = Gl.getMessageCount(MessageEvent.TYPE.MESSAGE_FEED_BACK);
        }
        invalidate();
    }

    /**
     * 自己或祖先视图上的列表项 tag
     */
    private ListviewItemTag findItemTag() {
        // The walk ends at the first parent that is not a View, such as the view root, and then
        // returns null.
        View view = this;
        while (view != null) {
            if (view.getTag() instanceof ListviewItemTag) {
                return (ListviewItemTag) view.getTag();
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the count on every attach, so a row shown again picks up the current value for
        // whatever tag it now sits under.
        updateBadge();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the dot on top of the children.
        super.dispatchDraw(canvas);
        if (count <= 0) {
            return;
        }
        // The margin is the radius plus a 2 dp gap, so the dot's edge stays 2 dp inside the
        // border.
        float radius = UiUtil.dpToPx(4);
        float margin = UiUtil.dpToPx(2) + radius;
        float x;
        float y;
        // Horizontal position: LEFT_* at margin, CENTER_* at mid-width, and every other value,
        // including RIGHT_*, at width minus margin.
        switch (alignType) {
            case LEFT_TOP:
            case LEFT_CENTER:
            case LEFT_BOTTOM:
                x = margin;
                break;
            case CENTER_TOP:
            case CENTER:
            case CENTER_BOTTOM:
                x = getWidth() / 2f;
                break;
            default:
                x = getWidth() - margin;
                break;
        }
        // Vertical position: *_TOP at margin, *_BOTTOM at height minus margin, and the rest
        // centred. For example, RIGHT_CENTER on a 100 by 40 px row with a 12 px margin draws at
        // (88, 20).
        switch (alignType) {
            case LEFT_TOP:
            case CENTER_TOP:
            case RIGHT_TOP:
                y = margin;
                break;
            case LEFT_BOTTOM:
            case CENTER_BOTTOM:
            case RIGHT_BOTTOM:
                y = getHeight() - margin;
                break;
            default:
                y = getHeight() / 2f;
                break;
        }
        canvas.drawCircle(x, y, radius, paint);
    }
}
