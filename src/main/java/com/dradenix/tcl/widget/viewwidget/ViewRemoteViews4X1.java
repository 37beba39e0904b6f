/*
 * Builds the remote views for the 4x1 home-screen widget and wires its two tap areas. create picks
 * the layout resource, and init then looks up the city at Gl.getLastForceCityIndex(). When there
 * is no such city, or its show type is ST_NOSET, both areas open CSplashScreen. Otherwise each
 * area sends its own broadcast to CMojiWidget4x1.
 */
package com.dradenix.tcl.widget.viewwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dradenix.tcl.CMojiWidget4x1;
import com.dradenix.tcl.CSplashScreen;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;

public class ViewRemoteViews4X1 extends ViewRemoteViews
{
	private ViewRemoteViews4X1(Context context, int iLayoutID)
	{
		super(context, iLayoutID);
	}
	
	public static synchronized ViewRemoteViews4X1 create(Context context)
	{ 
		// The default layout is used for every device model except the single model tested below,
		// which gets its own layout.
		int iLayoutID = R.layout.widget_4x1_org_view;
		if("SM-N9200".equals(Build.MODEL))
		{
			iLayoutID = R.layout.widget_4x1_org_view_sm;
		}

		ViewRemoteViews4X1 remoteViews = new ViewRemoteViews4X1(context, iLayoutID);

		return remoteViews;
	}

	@Override
	public void init(Context context)
	{
		CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());		
		if(null == cityInfo
				|| cityInfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET)
		{
			Intent intent = new Intent(context, CSplashScreen.class);
			// NEW_TASK is needed because the widget host starts the activity from outside any
			// activity of this app.
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("com.dradenix.mjweather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
			intent.putExtra("isNeedCheckNotify", false);
			
			// Both tap areas share this one PendingIntent, so tapping either one starts the same
			// configure action.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

			this.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, pi);
			this.setOnClickPendingIntent(R.id.TextInfoRightHotArea, pi);
		}
		else
		{
			Intent intent = new Intent(context, CMojiWidget4x1.class);
			intent.setAction("com.dradenix.mjweather.widget.LEFT_BOTTOM_BITMAP_BUTTON");
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			this.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, pi);
			
			// This uses the same request code 0 as the left area. The two PendingIntents stay
			// distinct only because their actions differ, and Intent matching compares the action.
			intent = new Intent(context, CMojiWidget4x1.class);
			intent.setAction("com.dradenix.mjweather.widget.RIGHT_BOTTOM_BITMAP_BUTTON");
			pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			this.setOnClickPendingIntent(R.id.TextInfoRightHotArea, pi);
		}
	}
}
