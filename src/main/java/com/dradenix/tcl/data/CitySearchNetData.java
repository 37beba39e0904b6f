package com.dradenix.tcl.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//城市搜索简略版API
public class CitySearchNetData
{
	/*
	 {
	    "city_list": [
	        {
	            "id": 0,
	            "name": "北京", // 市名
	            "pname": "北京市", //省名
	            "counname": "中国", //国名
	            "city_lable": [ // 标签名
	                {
	                    "color": "#FF0000", // 底色
	                    "name": "热门" // 标签名
	                }
	            ],
	            "localName": "北京", // 市本地名
	            "localPname": "北京市", // 省本地名
	            "localCounname": "中国" // 国本地名
	        }
	    ]
	}
*/
	public List<CitySearchResultData> city_list;
	
	
	//json解析
	public void saveToObject(String result)
	{
		// Errors are only logged. city_list keeps the cities added before the failure and is empty
		// if the outer object or array fails.
		try
		{  
			// Replaced on every call, so a second parse never mixes in cities from an earlier one.
			city_list = new ArrayList<CitySearchResultData>();
			JSONObject objects = new JSONObject(result.toString());
			JSONArray  jsonArray = objects.getJSONArray("city_list");
			for( int i=0; i< jsonArray.length(); i++)
			{
				JSONObject list = new JSONObject( jsonArray.get(i).toString());
				CitySearchResultData  data = new  CitySearchResultData();
				data.city_lable = new ArrayList<CityLable>();
				// A city missing any of these keys ends the loop; it is dropped and the cities
				// after it are never read.
				data.id = list.getInt("id");//城市id
				//三级联动简略版
				data.name = list.getString("name");//市名
				data.pname= list.getString("pname");//省名
				data.counname = list.getString("counname");//国名
				
				//用于在城市搜索结果显示本国语言（中文"北京"  英文“Beijing”）
				
				data.localName = list.getString( "localName");
				data.localPname = list.getString("localPname");
				data.localCounname = list.getString("localCounname");
				//城市标签
				JSONArray  lableArray = new JSONArray( list.getString("city_lable"));
				for( int j= 0;j<lableArray.length(); j++){
					CityLable  lable = new  CityLable();
					JSONObject  objectlable = new JSONObject(lableArray.get( j).toString());
					lable.color = objectlable.getString("color");//底色
					lable.name = objectlable.getString("name");//标签名
					data.city_lable.add(lable);
				}
				
				// Added only after every field and label has parsed.
				city_list.add( data);
				
			}
		}catch (Exception e)
		{
			Log.d("DataParser", "exception==" + e.getMessage());
		}
	}
	

}
