/*
 * Runnable, not an Android service, that applies one widget operation through MJWidgetManager.
 * updateType picks the operation: 0 configure or init, 1 refresh content, 2 update background, 3
 * refresh visibility, 4 show loading, 5 show the no-city state. Any other value does nothing. A
 * non-null widgetSize routes the call to the size-specific method, and null routes it to the
 * method without a size.
 */
package com.dradenix.tcl.service;

import android.content.Context;

import com.dradenix.tcl.widget.EWidgetSize;
import com.dradenix.tcl.widget.MJWidgetManager;

public class WidgetUpdateService implements Runnable {

    private Context context;
    private int updateType;
    private EWidgetSize widgetSize;

    public WidgetUpdateService(Context context, int updateType,
            EWidgetSize widgetSize) {
        this.context = context;
        this.updateType = updateType;
        this.widgetSize = widgetSize;
    }

    @Override
    public void run() {
        // anySize is true exactly when a size was passed in; for example, updateType 2 with a null
        // size calls updateBackground(context), and with a size it calls
        // updateBackgroundForSize(context, widgetSize).
        boolean anySize = widgetSize != null;

        // Each case fetches the manager with getInstance(context) and then passes context again to
        // the chosen method.
        switch (updateType) {
        case 0:
            if (anySize) {
                MJWidgetManager.getInstance(context).configure(context,
                        widgetSize);
            } else {
                MJWidgetManager.getInstance(context).init(context);
            }
            break;
        case 1:
            if (anySize) {
                MJWidgetManager.getInstance(context).refreshContentForSize(
                        context, widgetSize);
            } else {
                MJWidgetManager.getInstance(context).refreshContent(context);
            }
            break;
        case 2:
            if (anySize) {
                MJWidgetManager.getInstance(context).updateBackgroundForSize(
                        context, widgetSize);
            } else {
                MJWidgetManager.getInstance(context).updateBackground(context);
            }
            break;
        case 3:
            if (anySize) {
                MJWidgetManager.getInstance(context).refreshVisibilityForSize(
                        context, widgetSize);
            } else {
                MJWidgetManager.getInstance(context).refreshVisibility(context);
            }
            break;
        case 4:
            if (anySize) {
                MJWidgetManager.getInstance(context).showLoadingStateForSize(
                        context, widgetSize);
            } else {
                MJWidgetManager.getInstance(context).showLoadingState(context);
            }
            break;
        case 5:
            if (anySize) {
                MJWidgetManager.getInstance(context).showNoCityStateForSize(
                        context, widgetSize);
            } else {
                MJWidgetManager.getInstance(context).showNoCityState(context);
            }
            break;
        default:
            break;
        }

    }
}
