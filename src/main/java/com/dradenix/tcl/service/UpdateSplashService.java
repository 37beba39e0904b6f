/*
 * Background service that refreshes weather for the last forced city and logs any splash data that
 * came with it. onStart checks the network, arms a two-minute fallback timer and starts the
 * update. The first WeatherUpdateEvent to arrive, from the updater or from the timer, cancels the
 * timer, sends the splash notification on success and stops the service. EventBus registration
 * lasts from onCreate to onDestroy.
 */
package com.dradenix.tcl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.log.UserLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateSplashService extends Service
{

  // Posts an empty result so the service stops if the update never answers
  private static class WeatherRefreshTask extends TimerTask
  {
    @Override
    public void run()
    {
      WeatherUpdater.Result result = new WeatherUpdater.Result();
      EventBus.getDefault().post(new WeatherUpdateEvent(result));
    }

  }


  /**
   * Created in onCreate and cancelled either when a result arrives or when the service is
   * destroyed.
   */
  private Timer refreshTimer;
  
  public UpdateSplashService()
  {
  }

  @Override
  public IBinder onBind(Intent intent)
  {
     return null;
  }

  @Override
  public void onCreate()
  {
     super.onCreate();
     
     MojiLog.verbose("UpdateSplashService", "onCreate");
     
     // Registering lets EventBus deliver each WeatherUpdateEvent to onEventMainThread on the main
     // thread; onDestroy unregisters it.
     EventBus.getDefault().register(this);
     
     refreshTimer = new Timer();
  }

  @Override
  public void onDestroy()
  {
     MojiLog.verbose("UpdateSplashService", "onDestroy");
     UserLog.debug("UpdateSplashService", "onDestroy");
     
     EventBus.getDefault().unregister(this);
     if(refreshTimer != null)
     {
        refreshTimer.cancel();
     }
     
    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
     super.onStart(intent, startId);
     
     MojiLog.verbose("UpdateSplashService", "onStart");
     UserLog.debug("UpdateSplashService", "onStart");
     
     // check network
     if(!Util.isNetworkAvailable(this))
     {
        UserLog.debug("UpdateSplashService", "no network!");
        stopSelf();
     }
     else
     {  
        // Scheduling can throw, for example IllegalStateException on a Timer that was already
        // cancelled; the error is only logged and the weather update below still starts.
        try
        {
           // 120000 ms is two minutes, so the fallback event fires only if no real result has
           // cancelled the timer before then.
           refreshTimer.schedule(new WeatherRefreshTask(), 120000);
        }
        catch(Exception e)
        {
           MojiLog.error("UpdateSplashService", "error: ", e);
        }
        
        UserLog.debug("UpdateSplashService", "before update weather!");
        
        WeatherUpdater.newInstance().startCityUpdate(Gl.getLastForceCityIndex(), true);
     }
  }
  
  public void onEventMainThread(WeatherUpdateEvent event)
  {
     WeatherUpdater.Result result = event.getResult();
     
     // Cancelling here keeps a still-pending fallback task from posting a second event after this
     // one.
     if(refreshTimer != null)
     {
        refreshTimer.cancel();
     }
     
     // The timer's empty Result takes whichever branch isSuccess gives it; the service stops below
     // in either case.
     if(WeatherUpdater.isSuccess(result))
     {
        UserLog.debug("UpdateSplashService", "update weather done!");
        
        List<SplashData.Splash> splashDatas = WeatherData.splashData.splashs;
        if(splashDatas.isEmpty())
        {
           UserLog.debug("UpdateSplashService", "no splashData got!");
        }
        else 
        {
           Iterator<SplashData.Splash> iter = splashDatas.iterator();
           while(iter.hasNext())
           {
              final SplashData.Splash s = iter.next();
              UserLog.debug("UpdateSplashService", "splashData id: " + s.id + " : " + s.image.image + " got!");
           }
        }
        
        // Runs after every successful update, even when the splash list is empty.
        Util.notifySplashUpdated();
     }

     stopSelf();
  }
  
  /**
   * Static entry point that starts this service through the application context from Gl.
   */
  public static void start()
  {
     final Context ctx = Gl.getAppContext();

     Intent intent = new Intent(ctx, UpdateSplashService.class);
     ctx.startService(intent);
  }
}
