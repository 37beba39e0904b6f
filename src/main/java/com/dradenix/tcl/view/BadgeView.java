/*
 * Draws a centred red circle filling the smaller side of the view while its cached count is
 * positive. The count is read only in refresh, which runs when a matching MessageEvent arrives
 * through EventBus on the main thread. Nothing here reads the count on attach, so it stays 0 until
 * refresh runs. setMessageType should be set before events arrive, since matching compares against
 * it.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.event.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * 红点：指定类型的消息数（Gl.getMessageCount）大于 0 时显示
 * <p>
 * While attached it listens for MessageEvents of its type, which are posted when that count
 * changes, and refreshes itself.
 */
public class BadgeView extends View {

    /**
     * Type to listen for and whose count is read, null until setMessageType is called.
     */
    private MessageEvent.TYPE messageType;
    private int count = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMessageType(MessageEvent.TYPE type) {
        messageType = type;
    }

    /**
     * 重新读取消息数并重画
     */
    public void refresh() {
        count = Gl.getMessageCount(messageType);
        invalidate();
    }

    /**
     * EventBus finds this handler by its name and calls it on the main thread; events of other
     * types are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.getType() == messageType) {
            refresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids EventBus's exception on a repeated register if the view attaches more
        // than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach drops the bus's reference to this view, so a detached view stops
        // receiving events.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // The radius is half the smaller side, so a 10 by 16 px view draws a 5 px circle centred
        // at (5, 8).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
