/*
 * RemoteViews for the app's own package that calls the subclass's init from its constructor,
 * before subclass fields are initialized.
 */
package com.dradenix.tcl.widget;

import android.content.Context;
import android.widget.RemoteViews;

abstract public class MJRemoteViews extends RemoteViews{

    public MJRemoteViews(Context context, int layoutId){
        super(context.getPackageName(), layoutId);
        init(context);
    }

    abstract public void init(Context context);
}
