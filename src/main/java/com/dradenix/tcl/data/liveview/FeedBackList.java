/*
 * One page of FeedBackData entries with its paging cursor; only the list has a setter.
 */
package com.dradenix.tcl.data.liveview;

import java.util.List;

public class FeedBackList {

    public String page_cursor; // 翻页标识
    public List<FeedBackData> list;
    public void setList(List<FeedBackData> list) {
        this.list = list;
    }
}
