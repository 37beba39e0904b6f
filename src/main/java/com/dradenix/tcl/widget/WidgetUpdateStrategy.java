package com.dradenix.tcl.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.dradenix.tcl.util.log.MojiLog;

/* 更新的策略,由子类实现具体的绘制 */
public abstract class WidgetUpdateStrategy {
    /**
     * 实现小部件更新方法
     *
     * @param context
     * @param provider 存放尺寸和相关信息的接收器类
     * @param views    需要更新的数据
     */
    public void updateWidget(Context context,
                                Class<? extends MJAppWidgetProvider> provider, MJRemoteViews views) {
        MojiLog.debug("WidgetUpdateStrategy", "--------" + provider.getName());

        // Failures are logged, not thrown, so the caller cannot tell whether the widget was
        // redrawn.
        try {
            // A ComponentName update replaces the views of every widget instance of that provider
            // class, not a single widget id.
            ComponentName weatherWidgetComponent = new ComponentName(context,
                    provider);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // update some wedget
            widgetManager.updateAppWidget(weatherWidgetComponent, views);
        } catch (Exception e) {
            MojiLog.error("WidgetUpdateStrategy", "--------" + e);
        }
    }

    /**
     * General setup, run once by MJWidgetManager.init. initForSize is the per-size variant used by
     * configure.
     */
    public abstract void init(Context context);

    /**
     * 按尺寸初始化小部件
     * @param context
     * @param size    尺寸
     */
    public abstract void initForSize(Context context, EWidgetSize size);

    /**
     * 更新小部件的内容
     *
     * @param context
     */
    public abstract void refreshContent(Context context);

    /**
     * 更新小部件的内容
     *
     * @param context
     * @param size
     */
    public abstract void refreshContentForSize(Context context, EWidgetSize size);

    /**
     * 控制小部件的组件可见性
     *
     * @param context
     */
    public abstract void refreshVisibility(Context context);

    /**
     * 控制小部件的组件可见性
     *
     * @param context
     * @param size
     */
    public abstract void refreshVisibilityForSize(Context context, EWidgetSize size);

    /**
     * 更新背景
     *
     * @param context
     */
    public abstract void updateBackground(Context context);

    /**
     * 更新背景
     *
     * @param context
     * @param size
     */
    public abstract void updateBackgroundForSize(Context context, EWidgetSize size);

    /**
     * 显示正在定位的状态
     *
     * @param context
     */
    public abstract void showLoadingState(Context context);

    /**
     * 显示正在定位的状态
     *
     * @param context
     * @param size
     */
    public abstract void showLoadingStateForSize(Context context, EWidgetSize size);

    /**
     * 显示城市不存在的状态
     *
     * @param context
     */
    public abstract void showNoCityState(Context context);

    /**
     * 显示城市不存在的状态
     *
     * @param context
     * @param size
     */
    public abstract void showNoCityStateForSize(Context context, EWidgetSize size);
}
