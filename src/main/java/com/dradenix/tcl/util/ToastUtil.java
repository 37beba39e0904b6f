/*
 * Shows toasts through a single static Toast that is reused, so a new message replaces the current
 * text instead of queuing another toast. The first call of either method creates the Toast; later
 * calls only change its text and duration before showing it again.
 */
package com.dradenix.tcl.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    
    private static Toast toast = null;
    
    public static void showToast(final Context context, final String text, final int duration) {

        if (toast == null) {
            
            // The Toast keeps the context of this first call for all later messages.
            toast = Toast.makeText(context, text, duration);

        } else {

            toast.setText(text);
            toast.setDuration(duration);
        }
        
        toast.show();
    }
    
    public static void showToastRes(final Context context, final int resId, final int duration) {

        if (toast == null) {
            
            // The resource id is resolved through ResUtil.getString2 before it is shown.
            toast = Toast.makeText(context, ResUtil.getString2(resId), duration);

        } else {

            toast.setText(ResUtil.getString2(resId));
            toast.setDuration(duration);
        }
        
        toast.show();
    }
    


}
