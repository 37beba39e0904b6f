/*
 * Pushes the 4x1 widget's remote views to the launcher. Every method builds a fresh
 * ViewRemoteViews4X1, applies some of updateBackground, fillContent or showNoCityState, and hands
 * it to updateWidget for CMojiWidget4x1. The plain methods scan
 * MJAppWidgetProvider.getUsingWidgets() and act only on entries equal to the ST_4x1 name. The
 * ForSize variants switch on the given size and do nothing for any other size. The methods differ
 * only in which of those steps they run.
 */
package com.dradenix.tcl.widget.viewwidget;

import android.content.Context;

import com.dradenix.tcl.CMojiWidget4x1;
import com.dradenix.tcl.widget.EWidgetSize;
import com.dradenix.tcl.widget.MJAppWidgetProvider;
import com.dradenix.tcl.widget.WidgetUpdateStrategy;

public class ViewUpdateStrategy extends WidgetUpdateStrategy
{
	@Override
	public void init(Context context)
	{
		// If the ST_4x1 name appears twice in the list, the widget is rebuilt and pushed twice. An
		// empty list pushes nothing.
		for(String id : MJAppWidgetProvider.getUsingWidgets())
		{
			if(EWidgetSize.ST_4x1.name().equals(id))
			{
				// A new instance is built on every call, so nothing applied by an earlier call
				// carries over into this one.
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				// The background is set before the content fill, and this order is kept in every
				// method that runs both steps.
				remoteViews.updateBackground(context);
				remoteViews.fillContent(context);
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
			}
		}
	}

	@Override
	public void refreshContent(Context context)
	{
		for(String id : MJAppWidgetProvider.getUsingWidgets())
		{
			if(EWidgetSize.ST_4x1.name().equals(id))
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.updateBackground(context);
				remoteViews.fillContent(context);
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
			}
		}
	}

	@Override
	public void updateBackground(Context context)
	{
		for(String id : MJAppWidgetProvider.getUsingWidgets())
		{
			if(EWidgetSize.ST_4x1.name().equals(id))
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				// Only the background step runs here; the content is not refilled.
				remoteViews.updateBackground(context);
				
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
			}
		}	
	}

	@Override
	public void refreshVisibility(Context context)
	{
		for(String id : MJAppWidgetProvider.getUsingWidgets())
		{
			if(EWidgetSize.ST_4x1.name().equals(id))
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				// Refreshing visibility here means refilling the content, without touching the
				// background.
				remoteViews.fillContent(context);
				
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
			}
		}	
	}

	@Override
	public void showLoadingState(Context context)
	{
		for(String id : MJAppWidgetProvider.getUsingWidgets())
		{
			if(EWidgetSize.ST_4x1.name().equals(id))
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.updateBackground(context);
				remoteViews.fillContent(context);
				
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
			}
		}	
	}

	@Override
	public void showNoCityState(Context context)
	{
		for(String id : MJAppWidgetProvider.getUsingWidgets())
		{
			if(EWidgetSize.ST_4x1.name().equals(id))
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				// showNoCityState replaces both the background and content steps for this state.
				remoteViews.showNoCityState(context);
				
				updateWidget(context, CMojiWidget4x1.class, remoteViews);			
			}
		}	
	}

	@Override
	public void initForSize(Context context, EWidgetSize size)
	{
		// Switching on a null size throws NullPointerException. Every size other than ST_4x1 falls
		// out of the switch without pushing anything.
		switch(size)
		{
			case ST_4x1:
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.updateBackground(context);
				remoteViews.fillContent(context);			
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
				break;
			}
		}
	}

	@Override
	public void refreshContentForSize(Context context, EWidgetSize size)
	{
		switch(size)
		{
			case ST_4x1:
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.updateBackground(context);
				remoteViews.fillContent(context);			
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
				break;
			}
		}
	}

	@Override
	public void updateBackgroundForSize(Context context, EWidgetSize size)
	{
		switch(size)
		{
			case ST_4x1:
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.updateBackground(context);
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
				break;
			}
		}	
	}

	@Override
	public void refreshVisibilityForSize(Context context, EWidgetSize size)
	{
		switch(size)
		{
			case ST_4x1:
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.fillContent(context);
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
				break;
			}
		}		
	}

	@Override
	public void showLoadingStateForSize(Context context, EWidgetSize size)
	{
		switch(size)
		{
			case ST_4x1:
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.updateBackground(context);
				remoteViews.fillContent(context);
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
				break;
			}
		}
	}

	@Override
	public void showNoCityStateForSize(Context context, EWidgetSize size)
	{
		switch(size)
		{
			case ST_4x1:
			{
				ViewRemoteViews4X1 remoteViews = ViewRemoteViews4X1.create(context);
				remoteViews.showNoCityState(context);
				updateWidget(context, CMojiWidget4x1.class, remoteViews);
				break;
			}
		}		
	}
}
