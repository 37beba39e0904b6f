/*
 * Lazily created singleton that forwards widget drawing requests, for all sizes or for one size,
 * to a WidgetUpdateStrategy, which init and configure both create as a ViewUpdateStrategy.
 * getInstance builds it and runs init once; configure replaces the strategy with a fresh one set
 * up for one size. Each forwarding method except showNoCityState catches and prints any exception,
 * so a drawing failure does not reach the caller. The static schedule methods do not use the
 * instance and submit a WidgetUpdateService task to a shared thread pool.
 */
package com.dradenix.tcl.widget;

import android.content.Context;

import com.dradenix.tcl.service.WidgetUpdateService;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.widget.viewwidget.ViewUpdateStrategy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * widget管理器
 * */
public class MJWidgetManager {

    // 单件类实例
    private static MJWidgetManager instance = null;

    // 异步线程池
    private static ExecutorService executor = new ThreadPoolExecutor(1,
            Integer.MAX_VALUE, 65, TimeUnit.SECONDS, new SynchronousQueue());

    // 采用的更新策略
    private WidgetUpdateStrategy strategy;
    private int counter = 0;

    private MJWidgetManager() {
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; init runs inside
     * the lock before the instance is returned.
     */
    synchronized public static MJWidgetManager getInstance(Context context) {
        if (instance == null) {
            instance = new MJWidgetManager();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Replaces the current strategy with a new one that is initialized only for the given size.
     */
    public void configure(Context context, EWidgetSize size) {
        try {
            strategy = new ViewUpdateStrategy();
            MojiLog.debug("MJWidgetManager", "validConfig:"
                    + strategy.getClass().getSimpleName());
            strategy.initForSize(context, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshContentForSize(Context context, EWidgetSize size) {
        try {
            strategy.refreshContentForSize(context, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshVisibilityForSize(Context context, EWidgetSize size) {
        try {
            strategy.refreshVisibilityForSize(context, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBackgroundForSize(Context context, EWidgetSize size) {
        try {
            strategy.updateBackgroundForSize(context, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingStateForSize(Context context, EWidgetSize size) {
        try {
            strategy.showLoadingStateForSize(context, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNoCityStateForSize(Context context, EWidgetSize size) {
        try {
            strategy.showNoCityStateForSize(context, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        try {
            strategy = new ViewUpdateStrategy();
            MojiLog.debug("MJWidgetManager", "validConfig:"
                    + strategy.getClass().getSimpleName());
            strategy.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshContent(Context context) {
        try {
            strategy.refreshContent(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshVisibility(Context context) {
        try {
            strategy.refreshVisibility(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBackground(Context context) {
        try {
            strategy.updateBackground(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingState(Context context) {
        try {
            strategy.showLoadingState(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNoCityState(Context context) {
        // Unlike the other forwarding methods, this call has no try block, so exceptions from the
        // strategy reach the caller.
        strategy.showNoCityState(context);
    }

    // 更新全部
    public static void scheduleUpdate(Context context, int mode) {
        // A null size is what sets this task apart from the one built by scheduleUpdateForSize.
        WidgetUpdateService task = new WidgetUpdateService(context, mode, null);
        // The pool keeps one core thread and hands each task straight to a thread through a
        // SynchronousQueue, creating a new thread whenever none is idle, so tasks never wait in a
        // queue and may run at once; extra threads end after 65 idle seconds.
        executor.execute(task);
    }

    // 更新指定的大小
    public static void scheduleUpdateForSize(Context context, int mode, EWidgetSize size) {
        WidgetUpdateService task = new WidgetUpdateService(context, mode, size);
        executor.execute(task);
    }
}
