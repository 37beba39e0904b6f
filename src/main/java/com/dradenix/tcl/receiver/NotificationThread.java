/*
 * Worker thread holding one push message's payload, task id and message id. Its run method passes
 * them to NotificationUtil.handlePushMessage, away from the receiver's thread.
 */
package com.dradenix.tcl.receiver;

import android.content.Context;

import com.dradenix.tcl.util.NotificationUtil;

class NotificationThread extends Thread {
    final Context context;
    final String payload;
    final String taskId;
    final String messageId;
    final GexinSdkMsgReceiver receiver;
    NotificationThread(GexinSdkMsgReceiver gexinsdkmsgreceiver, Context context, String payload, String taskId, String messageId){
        super();
    	receiver  = gexinsdkmsgreceiver;
        this.context = context;
        this.payload = payload;
        this.taskId = taskId;
        this.messageId = messageId;
    }
    @Override
    public void run(){
        // Any exception from handling is caught and discarded, so a failure ends only this thread.
        try {
            NotificationUtil.handlePushMessage(context, payload, taskId, messageId);
        } catch(Exception e){
        }
    }
}
