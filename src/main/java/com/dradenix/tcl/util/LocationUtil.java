/*
 * Collects the device position into JSON objects and manages one shared AMapLocationClient.
 * getLocationInfo converts the serving base station's coordinates on CDMA phones and otherwise
 * calls fillNetworkLocation. fillNetworkLocation registers a listener with the platform
 * LocationManager, looks for a fix and unregisters the listener in a finally block. putGsmCellInfo
 * adds cell identity fields on its own. The start, stop and destroy methods share locationClient
 * and listenerCount: the client is created on the first start and destroyed when the count drops
 * to zero.
 */
package com.dradenix.tcl.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class LocationUtil {
	private static final String TAG = "LocationUtil";
	private static LocationManager locationManager = null;
	
	static class LastLocationListener implements LocationListener {
		
		private Location lastLocation = null;

		public Location getLocation() {
			return lastLocation;
		}

		@Override
		public void onLocationChanged(Location newLocation) {
			MojiLog.debug(TAG, "onLocationChanged");
			// A fix whose latitude or longitude is exactly zero is ignored, so a point on the
			// equator or the prime meridian never becomes lastLocation.
			if (newLocation != null && newLocation.getLatitude() != 0 && newLocation.getLongitude() != 0) {
				lastLocation = newLocation;
			}
		}

		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }

	}
	
	/**
	 * 通过网络定位获取经纬度并写入 json，成功时返回 true
	 */
	public static boolean fillNetworkLocation(final Context pContext, JSONObject json) {

		locationManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);

		LastLocationListener locationListener = new LastLocationListener();
		try {

			Criteria cri = new Criteria();
			cri.setAccuracy(Criteria.ACCURACY_FINE);
			// 不要求海拔
			cri.setAltitudeRequired(false);
			// 不要求方位
			cri.setBearingRequired(false);
			// 允许有花费
			cri.setCostAllowed(true);
			// 高功耗
			cri.setPowerRequirement(Criteria.POWER_HIGH);
 
			// Asks for updates at most every 1000 ms and every 5000 m of movement. The listener is
			// read once straight away, and getLastKnownLocation is tried after that.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5000, locationListener);

			Location location = locationListener.getLocation();
			// Polls at most six times (attempt 0 through 5) and stops at the first non-null fix.
			for (int attempt = 0; null == location && attempt <= 5; attempt++) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (null == location) {
				return false;
			}

			putLocation(json, location);

			return true;
		} catch (Exception e) {
			MojiLog.error(TAG, e);
			return false;
		} finally {
			// Unregisters the listener on every return path, including the one after an exception.
			if (null != locationManager) {
				locationManager.removeUpdates(locationListener);
			}
		}
	}
	
	/**
	 * coordinate_system is always written as the fixed value 4. A JSONException from any put goes
	 * to the catch in fillNetworkLocation.
	 */
	private static void putLocation(JSONObject json, Location location) throws Exception {
		json.put("latitude", location.getLatitude());
		json.put("longitude", location.getLongitude());
		json.put("coordinate_system", 4);
	}

	/**
	 * Locks the class, as the client methods below do. On CDMA the result holds only cdma_latitude
	 * and cdma_longitude, or nothing when no cell location exists. On other phones, or if the CDMA
	 * read throws, the result comes from fillNetworkLocation.
	 */
	public synchronized static JSONObject getLocationInfo(final Context pContext, boolean pCdmaEnabled) {
		JSONObject json = new JSONObject();

		try {

			final TelephonyManager telephony = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);

			if (Util.isCdma(pContext)) {
				CdmaCellLocation location = (CdmaCellLocation) telephony.getCellLocation();
				// Both values are scaled linearly. A raw latitude of 648000 gives 648000 / 1296000
				// * 90 = 45.0, and a raw longitude of -1296000 gives -90.0.
				if (null != location) {
					// 经度，东经为正，西经为负
					//纬度，北纬为正，南纬为负
					double lat = (double) location.getBaseStationLatitude() / (1.0 * 1296000) * 90.0;
					double lon = (double) location.getBaseStationLongitude() / (1.0 * 2592000) * 180.0;

					json.put("cdma_latitude", lat);
					json.put("cdma_longitude", lon);
					MojiLog.debug(TAG, "从cdma拿经纬度");
				}
				return json;
			}

		} catch (Exception pE) {
			MojiLog.error(TAG, pE);
		}

		// 非 CDMA 或读取出错时改用网络定位
		fillNetworkLocation(pContext, json);
		return json;
	}

	/**
	 * Writes nothing unless a cell location exists, its cid is not -1 and the operator string has
	 * exactly five characters. That string is split into three characters for mcc and two for mnc,
	 * so "12345" gives "123" and "45". Exceptions, such as a failed cast on a non-GSM cell
	 * location, are only logged.
	 */
	public static void putGsmCellInfo(final Context pContext, JSONObject json) {
		try {
			final TelephonyManager telephony = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (null == telephony) {
				return;
			}

			final GsmCellLocation location = (GsmCellLocation) telephony.getCellLocation();
			final String networkOperator = telephony.getNetworkOperator();
			if (null != location && -1 != location.getCid() && 5 == networkOperator.length()) {
				json.put("mcc", networkOperator.substring(0, 3));
				json.put("mnc", networkOperator.substring(3, 5));
				json.put("lac", location.getLac());
				json.put("cid", location.getCid());
				MojiLog.debug(TAG, "从gsm拿小区id");
			}
		} catch (final Exception pE) {
			MojiLog.error(TAG, pE);
		}
	}

	private static AMapLocationClient locationClient = null;
	 private static boolean closing = false;
	 /**
	  * Counts starts that passed the null check, minus stops that reached the decrement.
	  */
	 private static AtomicInteger listenerCount = new AtomicInteger(0);
	 
	    public static void startLocation(AMapLocationListener aMapLocationListener) {
	        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
	        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	        aMapLocationClientOption.c(true);
	        aMapLocationClientOption.b(true);
	        aMapLocationClientOption.d(true);
	        aMapLocationClientOption.a(Gl.hasBuildFlagSet());
	        startLocationWithOption(aMapLocationClientOption, aMapLocationListener);
	    }

	    /**
	     * Null arguments are ignored and not counted. A negative count is reset to 0 before the
	     * increment, so the first start after extra stops leaves the count at 1.
	     */
	    public static synchronized void startLocationWithOption(AMapLocationClientOption aMapLocationClientOption,
	                                                            AMapLocationListener aMapLocationListener) {
	        if (aMapLocationClientOption == null || aMapLocationListener == null) {
	            return;
	        }
	        ensureClient();
	        locationClient.a(aMapLocationListener);
	        if (listenerCount.get() < 0) {
	            listenerCount.set(0);
	        }
	        listenerCount.incrementAndGet();
	        locationClient.setLocationOption(aMapLocationClientOption);
	        locationClient.a();
	    }

	    private static AMapLocationClient ensureClient() {
	        if (locationClient != null) {
	            return locationClient;
	        }
	        synchronized (TAG) {
	            if (locationClient == null) {
	            	locationClient = new AMapLocationClient(Gl.getAppContext());
	            }
	        }
	        return locationClient;
	    }

	    /**
	     * Does nothing unless a client exists, the listener is non-null and e() returns true. The
	     * client is destroyed only when the decrement lands exactly on zero.
	     */
	    public static synchronized void stopLocation(AMapLocationListener aMapLocationListener) {
	        if (locationClient != null && aMapLocationListener != null && locationClient.e()) {
	            try {
	            	locationClient.b(aMapLocationListener);
	                if (listenerCount.decrementAndGet() == 0) {
	                    destroyClient();
	                }
	            } catch (Exception e) {
	            	MojiLog.error(LocationUtil.class.getSimpleName(), e);
	            }
	        }
	    }
	    
	    public static synchronized void destroyClient() {
	        // When closing is set and getLocGeoFenceTimeout returns a nonzero value T, teardown is
	        // skipped while the current time is still below T.
	        if (closing && Gl.getLocGeoFenceTimeout() != 0 && System.currentTimeMillis() - Gl.getLocGeoFenceTimeout() < 0) {
	            return;
	        }
	        if (locationClient != null) {
	            try {
	                if (locationClient.e()) {
	                	locationClient.b();
	                }
	                locationClient.f();
	                // Clearing the field makes the next ensureClient build a new client. If b() or
	                // f() throws, the old client stays in place and the failure is only logged.
	                locationClient = null;
	                if (closing) {
	                    closing = false;
	                }
	            } catch (Exception e) {
	            	MojiLog.warn(LocationUtil.class.getSimpleName(), e);
	            }
	        }
	    }
	
}
