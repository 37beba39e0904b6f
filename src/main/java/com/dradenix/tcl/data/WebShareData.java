/*
 * Plain serializable bean carrying what a web page offers for sharing: title, description, link,
 * and small and large image URLs, each read and written through its own getter and setter.
 */
package com.dradenix.tcl.data;

import java.io.Serializable;

/**
 * <p>
 * Description:网页分享数据<br>
 * <p>
 */
public class WebShareData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String app_title;
    private String app_desc;
    private String app_link;
    private String app_img_url;
    private String app_big_img_url;
	public String getApp_title() {
		return app_title;
	}
	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}
	public String getApp_desc() {
		return app_desc;
	}
	public void setApp_desc(String app_desc) {
		this.app_desc = app_desc;
	}
	public String getApp_link() {
		return app_link;
	}
	public void setApp_link(String app_link) {
		this.app_link = app_link;
	}
	public String getApp_img_url() {
		return app_img_url;
	}
	public void setApp_img_url(String app_img_url) {
		this.app_img_url = app_img_url;
	}
	public String getApp_big_img_url() {
		return app_big_img_url;
	}
	public void setApp_big_img_url(String app_big_img_url) {
		this.app_big_img_url = app_big_img_url;
	}
	/**
	 * The no-argument constructor leaves every field null until its setter is called.
	 */
	public WebShareData()
	{
		
	}
	
	

}
