/*
 * Tencent ad payload referenced by AdData, with nested inner classes Ext and Data.
 */
package com.dradenix.tcl.data.ad;

/**
 * 
 * 腾讯广告数据
 *
 */
public class TencentData {

    public class Ext{

    }

    public class Data{

    }
}
