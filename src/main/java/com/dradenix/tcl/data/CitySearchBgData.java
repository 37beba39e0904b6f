package com.dradenix.tcl.data;

import android.util.Log;

import org.json.JSONObject;

//城市搜索页背景
public class CitySearchBgData
{
	//json
	/*
	{
	    "picture_id": 100,//图片id
	    "path": "...",//图片链接
	    "content": "梅西曝光周杰伦签名球衣大气广场舞",//图片描述;
	    "sns_id": 0,//地点摄影师id;
	    "nick": "",//地点摄影师昵称;
	    "color": "#000000",//文字颜色，暂时用黑色，后续动态调整
	} 
	 */
	public String  picture_id;//图片id
	public String  path;//图片链接
	public String  content;//图片描述
	public String  sns_id;//地点摄影师id
	public String  nick;//地点摄影师昵称
	public String  color;//文字颜色
	
	
	//json解析
	public void saveToObject(String result)
	{
		// Bad JSON or a missing key is only logged; fields set before the failure keep their new
		// values and the rest keep their old ones.
		try
		{
			JSONObject  data = new JSONObject(result);
			
			 // getString turns numbers into text, so picture_id 100 is stored as "100".
			 picture_id = data.getString("picture_id");//图片id
			 path = data.getString("path");//图片链接
			 content = data.getString("content");//图片描述
			 sns_id= data.getString("sns_id");//地点摄影师id
			 nick = data.getString("nick");//地点摄影师昵称
			 color = data.getString("color");//文字颜色
		}catch (Exception e)
		{
			Log.d("DataParser", "exception==" + e.getMessage());
			
		}
	}
	
	@Override
	public String toString()
	{
		return "picture_id==" +  picture_id + "path==" + path + "content==" + content + "sns_id==" + sns_id + "nick==" + nick + "color==" + color;
	}
	
	
}
