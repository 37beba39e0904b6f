/*
 * Groups the enums for widget skins: the widget size, and whether a skin's bitmaps and texts come
 * from the system or from the skin.
 */
package com.dradenix.tcl.data.skin;

/**
 * 插件皮肤的类型定义
 */
public class SkinInfo {

    /**
     * 插件尺寸；名称用于偏好键 "UseWidget_" + 类型，不能改名
     */
    public enum SkinType {
        ST_4x1
    }

    /**
     * 图片来源：系统资源或皮肤自带资源
     */
    public enum BitmapContentType {
        CT_SYSTEM, CT_CUSTOM
    }

    /**
     * 文字来源：用户设置或皮肤自带文字
     */
    public enum TextContentType {
        CT_SYSTEM, CT_CUSTOM
    }
}
