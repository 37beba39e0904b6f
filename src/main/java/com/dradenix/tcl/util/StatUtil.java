/*
 * Sends push feedback receipts through the push SDK's PushManager. Each sender checks the tag and
 * ids, then maps the tag to an action offset. It adds that offset and the push type's index from
 * getPushTypeIndex to a base of 90001, and passes the sum to sendFeedbackMessage with the app
 * context. A push_got tag also raises PUSH_ARRIVED on the event bus before the receipt goes out.
 * init has no body.
 */
package com.dradenix.tcl.util;

import com.igexin.sdk.PushManager;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.enumdata.PUSH_TYPE;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.log.MojiLog;

public class StatUtil {

    private static final String LOG_TAG = StatUtil.class.getSimpleName();
    
    /**
     *  推送统计索引
     */
    public enum STAT_TAG {
        push_got(1, "推送到达", 0),
        push_notify(2, "推送弹出通知", 0),
        push_open(3, "推送点开", 0),
        push_ignor(4, "收到无效推送", 0);

        /** 索引 */
        private final int mIndex;
        /** 描述 */
        private final String mTagDescription;
        /** 类型 */
        private final int mType;


        STAT_TAG(int index, String des, int type) {
            mIndex = index;
            mType = type;
            mTagDescription = des;
        }

    }
    
    public static void init() {
        // NULL
    }
    
    
    /**
     * Returns false without contacting the SDK when the tag is null or either id is empty;
     * otherwise it returns the SDK's result. The offsets are 40 for got, 80 for notify, 120 for
     * open and 0 for ignore. For example, push_open with type index 2 sends 90001 + 120 + 2 =
     * 90123.
     */
    public static boolean sendPushFeedback(final STAT_TAG statTag, final String pushType, final String taskId, final String messageId) {
        
        boolean isSuccess = false;
        if(statTag == null) {
            
            MojiLog.debug(LOG_TAG, "eventGeTui()参数STAT_TAG为空！");
            
        } else if(Util.isEmpty(taskId) || Util.isEmpty(messageId)) {
            
            MojiLog.debug(LOG_TAG, "eventGeTui()参数taskId 或 messageId 为空！");
                    
        } else {
            
            int actionid = 0;
            switch(statTag) {
            case push_got:
                actionid = 40;
                // Sent before the SDK call, so the arrival event fires even when the receipt
                // fails.
                EventManager.getInstance().send(EVENT_TAG.PUSH_ARRIVED);
                break;
                
            case push_notify:
                actionid = 80;
                break;
                
            case push_open:
                actionid = 120;
                break;
                
            // Ignored pushes keep offset 0, so their code is just 90001 plus the type index.
            case push_ignor:
                break;
                
            // Reached only by a tag not handled above; it logs and returns false without calling
            // the SDK.
            default:
                MojiLog.debug(LOG_TAG, "eventGeTui()参数STAT_TAG无效！");
                return isSuccess;
            }
            
            // 调用第三方接口
            isSuccess = PushManager.getInstance().sendFeedbackMessage(
                    Gl.getAppContext(), taskId, messageId,
                    90001 + actionid + getPushTypeIndex(pushType));
            
            MojiLog.debug(LOG_TAG, "第三方回执接口调用" + (isSuccess ? "成功" : "失败"));
        }

        return isSuccess;
    }
    
    /**
     * Uses the same checks, offsets and SDK call as sendPushFeedback, so the same inputs give the
     * same code.
     */
    public static boolean sendPushFeedbackFlagged(final STAT_TAG statTag, final String pushType, final String taskId, final String messageId, boolean isFlagged
            ) {
        
        boolean isSuccess = false;
        if(statTag == null) {
            
            MojiLog.debug(LOG_TAG, "eventGeTui()参数STAT_TAG为空！");
            
        } else if(Util.isEmpty(taskId) || Util.isEmpty(messageId)) {
            
            MojiLog.debug(LOG_TAG, "eventGeTui()参数taskId 或 messageId 为空！");
                    
        } else {
            
            int actionid = 0;
            switch(statTag) {
            case push_got:
                actionid = 40;
                EventManager.getInstance().send(EVENT_TAG.PUSH_ARRIVED);
                break;
                
            case push_notify:
                actionid = 80;
                break;
                
            case push_open:
                actionid = 120;
                break;
                
            case push_ignor:
                break;
                
            default:
                MojiLog.debug(LOG_TAG, "eventGeTui()参数STAT_TAG无效！");
                return isSuccess;
            }
            
            // 调用第三方接口
            isSuccess = PushManager.getInstance().sendFeedbackMessage(
                    Gl.getAppContext(), taskId, messageId,
                    90001 + actionid + getPushTypeIndex(pushType));
            
            MojiLog.debug(LOG_TAG, "第三方回执接口调用" + (isSuccess ? "成功" : "失败"));
        }

        return isSuccess;
    }

    
    /**
     * Maps a push type string to an index by dropping everything from the first "&" and looking up
     * PUSH_TYPE by the remaining tag. For example, "abc&x=1" is looked up as "abc". An empty
     * string, a null or an unknown tag gives the fallback.
     */
    private static int getPushTypeIndex(String pushType) {
        // The fallback index is 39.
        int pushTypeIndex = 40 - 1;
        if (!Util.isEmpty(pushType)) {
            if (pushType.contains("&")) {
                pushType = pushType.substring(0, pushType.indexOf("&"));
            }
            PUSH_TYPE pushTypeInfo = PUSH_TYPE.getPushTypeByTag(pushType);
            if (pushTypeInfo != null) {
                // The index is the enum's declaration position, so reordering PUSH_TYPE changes
                // the codes sent to the SDK.
                pushTypeIndex = pushTypeInfo.ordinal();
            } 
        }

        return pushTypeIndex;
    }

}
