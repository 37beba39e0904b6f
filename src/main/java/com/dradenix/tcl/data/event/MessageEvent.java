/*
 * Wraps one TYPE constant that is set in the constructor and read back through getType. There is
 * no setter, so an instance keeps the same type for its whole life.
 */
package com.dradenix.tcl.data.event;

/**
 * 消息或红点更新事件
 */

public class MessageEvent {
    /**
     * Holds whatever the constructor received, null included.
     */
    private MessageEvent.TYPE mType;

    public MessageEvent(TYPE type) {
        mType = type;
    }

    public MessageEvent.TYPE getType() {
        return mType;
    }

    /**
     * The constants carry no values of their own, so receivers tell them apart by identity alone.
     * Inserting or reordering constants shifts every later ordinal(), and any code that stores or
     * compares ordinals would then match different entries.
     */
    public enum TYPE {

        MESSAGE_NUM_ENVELOPE, // 平台消息
        MESSAGE_NEW_AVATAR, // 头像没有设置
        MESSAGE_NEW_APPS, // 应用中心，有新应用
        MESSAGE_NUM_MALL, // 商城
        MESSAGE_NEW_VERSION, // 有新版本
        MESSAGE_NUM_NEW_FANS, // 有新的关注者
        MESSAGE_FRIEND_NEW_DYNAMIC, //动态RedDotBar
        MESSAGE_NUM_MO_NEW_MESSAGE, // MO通知数量
        MESSAGE_NUM_LIVEVIEW_COMMENT, // 通知：直播被评论
        MESSAGE_NUM_LIVEVIEW_NEW_LIKE, // 通知：直播被点赞
        MESSAGE_NUM_AQI_COMMENT, // 通知：空气质量评论
        MESSAGE_NUM_AIRNUT_TOTAL, // 通知：空气果总数
        MESSAGE_NUM_AIRNUT_APPLY, // 通知：空气果申请
        MESSAGE_FORCAST_NEW_ALARM, // 后台推送通知:天气预报新警报来了
        MESSAGE_AIRNUT_NEW_ALARM, // 后台推送通知:空气质量新警报来了
        MESSAGE_TITLE_NEW_ALARM, // 后台推送通知:有新警报 (显示在title上面)
        MESSAGE_NUM_MY, // 通知：关注其余达人@我
        MESSAGE_UPDATE_ALL, // 主页更新全部
        MESSAGE_NUM_FORUM, // 通知：茉聊主题下面横条显示新消息数量和点赞数量
        MESSAGE_NUM_FORUM_INSIDE, // 通知：茉聊主题详情页面里面显示新消息数量和点赞数量
        MESSAGE_FEED_BACK, // 通知：反馈新消息
        MESSAGE_NEW_GAME, // 有新游戏上架
        MESSAGE_NUM_TAOBAO, // 淘宝
        MESSAGE_NUM_AD, //广告
        MESSAGE_NUM_GAME, //游戏（皮肤旁边）
        MESSAGE_NUM_FEED, //通知反馈
        // 生活页
        MESSAGE_LIFE_ONE,
        /**
         * Ten life-page slots follow one after another, from ONE through TEN.
         */
        MESSAGE_LIFE_TWO,
        MESSAGE_LIFE_THREE,
        MESSAGE_LIFE_FOUR,
        MESSAGE_LIFE_FIVE,
        MESSAGE_LIFE_SIX,
        MESSAGE_LIFE_SEVEN,
        MESSAGE_LIFE_EIGHT,
        MESSAGE_LIFE_NINE,
        MESSAGE_LIFE_TEN,
        // 主页游戏入口
        MESSAGE_HOMEPAGE_GAME_ENTRY,
        // 关闭话题详情
        MESSAGE_CLOSE_SUBJECT_DETAIL,

    }
}
