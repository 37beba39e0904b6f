package com.dradenix.tcl.data;

import java.util.List;

//搜索结果列表
public class CitySearchResultData
{
	//json
	/*
	{
	    "city_list": [
	        {
	            "id": 0,
	            "name": "北京", // 市名
	            "pname": "北京市", // 省名
	            "counname": "中国", // 国名
	            "city_lable": [ // 标签名
	                {
	                    "color": "#FF0000", // 底色
	                    "name": "热门" // 标签名
	                }
	            ],
	            "localName": "北京", // 市本地名
	            "localPname": "北京市", // 省本地名
	            "localCounname": "中国" // 国本地名
	                "newId":334
	        }
	    ]
	}
*/
	
	//used for city search result list
	
	public String  name;//市名
	public int   id;//城市id
	/**
	 * CitySearchNetData never sets newId, so it stays 0 on parsed results.
	 */
	public int   newId;//标记删除，移动版智能降级用
	public String  pname;//省名
	public String  counname;//国名
	/**
	 * CitySearchNetData always sets this to a list, empty when a city has no labels; elsewhere it
	 * is null until assigned.
	 */
	public List<CityLable>  city_lable;//标签名
	public String   localName;//市本地名
	public String   localPname;//省本地名
	public String   localCounname;//国本地名
	
}
