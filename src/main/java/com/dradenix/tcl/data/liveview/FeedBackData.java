/*
 * Mutable record for one feedback message: id, creation time, sender, text, reply type, send
 * status and a first-message flag. Every field is public and also has its own getter and setter,
 * so callers may use either path and see the same value.
 */
package com.dradenix.tcl.data.liveview;

public class FeedBackData {

    public String id;
    public long create_time;
    public String from_sns_id = null; // 来自谁
    public String content;
    /**
     * Defaults to 2, so a newly built instance reads as sent until setSend_status changes it.
     */
    public int send_status = 2; //发送状态0 发送中 1 失败 2 成功
    /**
     * Stored as a String, so comparisons must use the text "1" or "2", not ints.
     */
    public String reply_type; //1管理员，2用户
    public boolean isFirst;//是否是首条消息
    public String getId() {
        return id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom_sns_id() {
        return from_sns_id;
    }
    public void setFrom_sns_id(String from_sns_id) {
        this.from_sns_id = from_sns_id;
    }

    public String getReply_type() {
        return reply_type;
    }

    public void setReply_type(String reply_type) {
        this.reply_type = reply_type;
    }

    public int getSend_status() {
        return send_status;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    /**
     * Getter for isFirst; its setter is named setIsFirst, not setFirst.
     */
    public boolean isFirst() {
        return isFirst;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setId(String id) {
        this.id = id;
    }


}
