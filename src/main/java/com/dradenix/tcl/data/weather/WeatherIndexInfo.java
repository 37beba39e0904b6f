/*
 * Serializable holder for one life-index entry on the weather home page, with its type, name,
 * numeric level, short and detailed descriptions, and several URLs.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * 天气首页，生活指数
 */
public class WeatherIndexInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mIndexType = "";// 生活指数类型
	public String mIndexName = "";// 生活指数名称
	public int mIndexLevel = 0;// 生活指数级别
	public String mIndexDes = "";// 生活指数简单描述
	public String mIndexDetail = "";// 生活指数详细描述
	public String mIndexUrl = "";
	// 生活指数详情wap页
	public String mIndexWapUrl = "";
	// 生活指数图片
	public String mIndexImgUrl = "";
	// 生活指数icon
	public String mIconUrl = "";

	/**
	 * Resets every field to the same default it is declared with, so a cleared instance matches a
	 * freshly constructed one.
	 */
	public void clear() {
		mIndexType = "";
		mIndexName = "";
		mIndexLevel = 0;
		mIndexDes = "";
		mIndexDetail = "";
		mIndexUrl = "";
		mIndexWapUrl = "";
		mIndexImgUrl = "";
		mIconUrl = "";
	}
}
