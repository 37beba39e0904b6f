/*
 * Holds one city tag: its background color string and its label name.
 */
package com.dradenix.tcl.data;

public class CityLable
{
	public String color;  // 底色
	public String name;   //标签名
}
