/*
 * Holds the result of a JS permission lookup: one result object whose fields each list strings for
 * one named JsMoji capability group; nothing here fills them.
 */
package com.dradenix.tcl.data;

import java.util.ArrayList;

public class JsPermissionReturnData {
	
   public JsPermissionData result;

   public class JsPermissionData{
	   
	   public ArrayList<String> JsMojiBarStyle;
	   public ArrayList<String> JsMojiBase;
	   public ArrayList<String> JsMojiClearStorage;
	   public ArrayList<String> JsMojiLocation;
	   public ArrayList<String> JsMojiSecret;
	   public ArrayList<String> JsMojiShare;
	   public ArrayList<String> JsMojiShowPage;
	   public ArrayList<String> JsMojiUser;
	   public ArrayList<String> JsMojiWeather;
	   
   }


}
