/*
 * Acts as the home screen for widget tests. place binds a new id to a provider and hands that
 * provider its enable and update broadcasts through deliver. The Manager shadow turns each
 * provider-wide update into an update of the bound ids. view, find and text read back the views
 * Robolectric's widget manager built from the app's RemoteViews.
 */
package com.dradenix.tcl;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * A home screen for the widget tests (use with {@code @Config(shadows = WidgetHost.Manager.class)}): it binds a widget
 * id to a provider of the manifest and sends that provider the update broadcast, as the system's widget service does;
 * each RemoteViews the app then pushes is applied to the widget's view, which the tests read.
 */
public final class WidgetHost {
    /**
     * Starts at 100 and only grows, so every place call gets an id not handed out before.
     */
    private static int nextId = 100;

    private WidgetHost() {
    }

    /**
     * AppWidgetManager as Android has it: an update by provider (ComponentName), which Robolectric's shadow drops,
     * reaches every widget id bound to that provider, applied on the host's main thread.
     */
    @Implements(AppWidgetManager.class)
    public static class Manager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(final ComponentName provider, final RemoteViews views) {
            // The update is posted rather than run at once, so it is applied on the main thread,
            // and only when the test idles or waits on the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Reads the provider's bound ids when the post runs, not when it was made. A
                    // widget bound in between gets the update too.
                    updateAppWidget(getAppWidgetIds(provider), views);
                }
            });
        }
    }

    /**
     * Places a widget of the provider: binds a new id to it and sends the provider APPWIDGET_ENABLED (when it is the
     * provider's first widget) and APPWIDGET_UPDATE for that id.
     */
    public static int place(Class<? extends AppWidgetProvider> provider) {
        int id = nextId++;
        ComponentName component = new ComponentName(AppSupport.app(), provider);
        // Checked before binding: once the new id is bound, the provider always has at least one
        // id.
        boolean first = manager().getAppWidgetIds(component).length == 0;
        shadowOf(manager()).bindAppWidgetId(id, component);
        if (first) {
            // ENABLED goes before UPDATE, the order for a provider's first widget.
            deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
        }
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    /**
     * Delivers an explicit broadcast to the manifest's receiver of its component only, as the system's widget service
     * does (Robolectric also hands it to every other receiver whose filter matches the action).
     */
    public static void deliver(Intent intent) {
        boolean delivered = false;
        for (ShadowApplication.Wrapper w : shadowOf(AppSupport.app()).getRegisteredReceivers()) {
            // Receivers are matched by exact class name against the intent's component. A receiver
            // of another class with the same action is never called, even a subclass.
            if (w.broadcastReceiver.getClass().getName().equals(intent.getComponent().getClassName())) {
                // onReceive is called directly, so the provider's code runs before deliver
                // returns. Anything it posts still waits for the looper.
                w.broadcastReceiver.onReceive(w.context, intent);
                delivered = true;
            }
        }
        if (!delivered) {
            // A provider missing from the manifest fails here, instead of leaving a later wait for
            // a view that never comes.
            throw new AssertionError("no receiver in the manifest takes " + intent);
        }
    }

    public static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(AppSupport.app());
    }

    /** The widget's view as the home screen shows it, or null before the app has pushed any. */
    public static View view(int widgetId) {
        return shadowOf(manager()).getViewFor(widgetId);
    }

    /** A child view of the widget, or null. */
    public static View find(int widgetId, int viewId) {
        View root = view(widgetId);
        return root == null ? null : root.findViewById(viewId);
    }

    /** The text a TextView of the widget shows, or null while there is no such view. */
    public static String text(int widgetId, int viewId) {
        View v = find(widgetId, viewId);
        // A view under that id that is not a TextView also gives null.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
