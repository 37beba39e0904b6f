/*
 * Models one batch of ads for the weather screens: a list of AdInfo entries, each keyed by a
 * position string, plus avatar data. Callers find entries with getAdInfo, getIndex or getIndexAdd,
 * then ask an entry's needShow* or inShowTime checks whether to display it. Those checks combine
 * forceUpdate, a start/end window compared after setting the current city's time zone, and, for
 * background, coupon and sprite ads, a local file that must exist. Item binds an ad to a view:
 * setImageView downloads the image on a background task and resizes the view, and a click opens
 * the ad's URL. Closing an ad records "id,time" under its position, and needShow reads that record
 * to suppress it.
 */
package com.dradenix.tcl.data.weather;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.enumdata.AD_TYPE;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.x5webview.BrowserActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Because it is Serializable, every field reachable from it, including the inner AdInfo, Item and
 * Image objects, must stay Serializable; the downloaded bitmap is kept out by being transient.
 */
public class Advertisement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These values are compared with AdInfo.position by exact equals, except TYPE_INDEX and
     * TYPE_INDEX_ADD, which are used as prefixes.
     */
    public static final String TYPE_AQI_0 = "aqi_0";
    public static final String TYPE_WEATHER_0 = "weather_0";
    public static final String TYPE_WEATHER_1 = "weather_1";
    public static final String TYPE_WEATHER_2 = "weather_2";
    public static final String TYPE_SPECIAL_WEATHER_0 = "specialweather_0";
    public static final String TYPE_DAILY_0 = "daily_0";
    public static final String TYPE_DETAIL_AD = "detail_0";
    public static final String TYPE_COMMENT_FEED = "comment_feed_0";
    public static final String TYPE_GAME_ENTRY = "game_0";
    public static final String TYPE_GLIM_0 = "glim_0";
    // 侧拉栏广告
    public static final String TYPE_DRAWER_AD = "drawer_0";
    public static final String TYPE_SPRITE_AD = "sprite_0";
    // 天气背景广告
    public static final String TYPE_WEATHER_BG_AD = "weather_bg_ad_0";
    // 天气wifi广告背景
    public static final String TYPE_WEATHER_BG = "weather_bg_0";

    // 首页广告，前缀匹配
    public static final String TYPE_INDEX = "index_";
    /**
     * This prefix itself starts with TYPE_INDEX, so "index_add_1" matches both prefixes; getIndex
     * has to exclude it explicitly.
     */
    public static final String TYPE_INDEX_ADD = "index_add_";
    // 优惠券
    public static final String TYPE_COUPON_AD = "coupon_0";
    /**
     * needShowCoupon tests only TYPE_COUPON_AD, so entries at this position never pass that check.
     */
    public static final String TYPE_COUPON_AD_SECONDARY = "coupon_1";

    // 穿衣指数广告
    public static final String TYPE_DRESS = "dress_";
    // 语音广告
    public static final String TYPE_VOICE_FRONT = "voice_0";
    public static final String TYPE_VOICE_BACK = "voice_1";

    // 第三方模块广告
    public static final String TYPE_THIRDPART_AD = "thirdparty_0";

    // 天气论坛
    public static final String TYPE_FORUM = "forum_0";

    // 直播广告
    public static final String TYPE_LIVEVIEW_0 = "liveview_0";

    public long updateTime;

    /**
     * getAdInfo searches this list front to back, so when two entries share a position only the
     * first is ever returned.
     */
    public final ArrayList<AdInfo> adList = new ArrayList<Advertisement.AdInfo>();
    public final WeatherAvatarInfo avatar = new WeatherAvatarInfo();

    public int avatarForceUpdate;

    /**
     * A non-static inner class, so each AdInfo keeps a reference to its Advertisement, and
     * serializing an AdInfo writes that outer object too.
     */
    public class AdInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String position;
        /**
         * Each needShow* check returns false unless this is 0; inShowTime does not look at it.
         */
        public int forceUpdate;
        /**
         * endTime and startTime are epoch milliseconds passed to new Date. The window is open at
         * both ends: now must be strictly after the start and strictly before the end.
         */
        public long endTime;
        public long startTime;

        public final Item item = new Item();

        /**
         * Acts as the click listener for its own ad and also holds the image data used by
         * setImageView.
         */
        public class Item implements View.OnClickListener, Serializable {
            private static final long serialVersionUID = -4181364114499985348L;
            public int type;
            public String title;
            public String description;
            public String icon;
            public String url;
            public int showType;
            public long id;
            public String callback;
            public String iconCallback;

            public final Image image = new Image();

            public void setImageView(ImageView imageView) {
                this.setImageView(imageView, 0);
            }

            /**
             * widthMargin is subtracted from the screen width when the downloaded image is sized;
             * 0 means the full screen width.
             */
            public void setImageView(ImageView imageView, int widthMargin) {
                if (imageView != null) {
                    // Special-weather ads get their image but no click handler, so tapping them
                    // does nothing.
                    if (!TYPE_SPECIAL_WEATHER_0.equals(position)) {
                        imageView.setOnClickListener(this);
                    }

                    // Each call starts a new download of image.image. The position is passed so
                    // that a failed download hides only special-weather ads.
                    new DownImgAsyncTask(imageView, widthMargin, position).execute(image.image);
                }
            }

            public void setView(View view) {
                view.setOnClickListener(this);
            }

            /**
             * type 1 opens the URL in an external app, type 0 in the in-app browser, and any other
             * type does nothing. Clicks are dropped while Util.canClick() is false.
             */
            @Override
            public void onClick(View v) {

                if (Util.canClick() == false) {
                    return;
                }

                // type 0 URLs that contain "opentype=feeds" are skipped entirely, with no browser
                // and no message.
                final String openUrl = url;
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(openUrl));
                    // Checks that some app can handle the VIEW intent before starting it, because
                    // startActivity with no match would throw; without a match a short toast is
                    // shown instead.
                    if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
                        v.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(v.getContext(), R.string.about_activity_no_web_tips,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 0) {
                    if (!url.contains("opentype=feeds")) {
                        Intent intent = new Intent(v.getContext(), BrowserActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("target_url", openUrl);
                        v.getContext().startActivity(intent);
                    }
                }
            }

            public class Image implements Serializable {
                private static final long serialVersionUID = 1L;

                public String image;
                public String callback;
                public int width;
                public int height;
            }
        }

        @Override
        public String toString() {
            // Used by getAdInfo's debug log for every entry it scans.
            return "position=" + this.position + ", forceUpdate=" + this.forceUpdate
                    + ", endTime=" + this.endTime + ", startTime=" + this.startTime + ", item.type="
                    + this.item.type + ", item.title=" + this.item.title + ", item.description="
                    + this.item.description + ", item.icon=" + this.item.icon + ", item.url="
                    + this.item.url + ", item.showType=" + this.item.showType + ", item.id="
                    + this.item.id + ", item.image.image=" + this.item.image.image
                    + ", item.image.width=" + this.item.image.width + ", item.image.height="
                    + this.item.image.height;
        }

        /**
         * Writes "id,now" under this entry's position through Gl.setInfoByKey, the same format
         * that needShow splits from Gl.getInfoByKey.
         */
        public void saveAdCloseTime() {
            final long now = System.currentTimeMillis();
            MojiLog.debug(Advertisement.this, "saveAdCloseInfo : " + item.id + "," + now);
            Gl.setInfoByKey(this.position, this.item.id + "," + now);
        }

        /**
         * Returns true only when forceUpdate is 0, the position is the weather-background ad, now
         * is inside the window, and a file named after the zip in item.url exists under the city's
         * WeatherBg directory. Any exception, such as missing city info, yields false.
         */
        public boolean needShowWeatherAdBg() {
          if (forceUpdate == 0) {
              try {
                  if (position.equals(TYPE_WEATHER_BG_AD)) {
                      Date end = new Date(endTime);
                      Date start = new Date(startTime);
                      // The bounds pass through a text form with no seconds field before
                      // comparing, and the city's time zone is set for that pattern first.
                      MojiDateUtil.setFormatTimeZone(
                              TimeZone.getTimeZone(WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mTimezone),
                              "yyyy/MM/dd HH:mm");
                      Calendar calendarEnd = Calendar.getInstance();
                      Calendar calendarStart = Calendar.getInstance();
                      String strEnd =
                              MojiDateUtil.formatDate(end, "yyyy/MM/dd HH:mm");
                      String strStart =
                              MojiDateUtil.formatDate(start, "yyyy/MM/dd HH:mm");
                      Date dateEnd = MojiDateUtil.parseDate(strEnd, "yyyy/MM/dd HH:mm");
                      Date dateStart =
                              MojiDateUtil.parseDate(strStart, "yyyy/MM/dd HH:mm");
                      calendarEnd.setTime(dateEnd);
                      calendarStart.setTime(dateStart);
                      Calendar now = Calendar.getInstance();
                      String name = item.url;
                      File file = new File(name);
                      String endName = file.getName();
                      // For example, a url ending in "rain.zip" gives "rain". A name without
                      // ".zip" makes indexOf return -1, substring throws, and the catch returns
                      // false.
                      endName = endName.substring(0, endName.indexOf(".zip"));
                      // This reassigns the shared Constants.WEATHER_AD_BG on each call, so other
                      // readers see the path for the last-forced city index.
                      Constants.WEATHER_AD_BG = Gl.getAppContext().getFilesDir() + "/WeatherBg"
                              + Gl.getWeatherBgAdByCityIndex(Gl.getLastForceCityIndex()) + "/";
                      File bgFile = new File(Constants.WEATHER_AD_BG + endName);
                      if (now.after(calendarStart) && now.before(calendarEnd) && bgFile.exists()) {
                          MojiLog.debug("weather_ad", "展示");
                          return true;
                      }
                  }
              } catch (Exception e) {
                  MojiLog.error(this, "", e);
              }
          }
          return false;
        }

        /**
         * Same rules as needShowWeatherAdBg but for the weather-background position, and it checks
         * under Constants.sWeatherBgOrg without rewriting that path.
         */
        public boolean needShowWeatherWifiBg() {
            if (forceUpdate == 0) {
                try {
                    if (position.equals(TYPE_WEATHER_BG)) {
                        Date end = new Date(endTime);
                        Date start = new Date(startTime);
                        MojiDateUtil.setFormatTimeZone(
                                TimeZone.getTimeZone(WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mTimezone),
                                "yyyy/MM/dd HH:mm");
                        Calendar calendarEnd = Calendar.getInstance();
                        Calendar calendarStart = Calendar.getInstance();
                        String strEnd =
                                MojiDateUtil.formatDate(end, "yyyy/MM/dd HH:mm");
                        String strStart =
                                MojiDateUtil.formatDate(start, "yyyy/MM/dd HH:mm");
                        Date dateEnd = MojiDateUtil.parseDate(strEnd, "yyyy/MM/dd HH:mm");
                        Date dateStart =
                                MojiDateUtil.parseDate(strStart, "yyyy/MM/dd HH:mm");
                        calendarEnd.setTime(dateEnd);
                        calendarStart.setTime(dateStart);
                        Calendar now = Calendar.getInstance();
                        String name = item.url;
                        File file = new File(name);
                        String endName = file.getName();
                        endName = endName.substring(0, endName.indexOf(".zip"));
                        File bgFile = new File(Constants.sWeatherBgOrg + endName);
                        if (now.after(calendarStart) && now.before(calendarEnd) && bgFile.exists()) {
                            MojiLog.debug("weather_ad", "展示");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    MojiLog.error(this, "", e);
                }
            }
            return false;
        }

        /**
         * Needs forceUpdate 0, a non-empty icon, the coupon_0 position, now inside the window, and
         * a saved icon file. Errors are logged and leave the result false.
         */
        public boolean needShowCoupon() {
          boolean show = false;
          if (forceUpdate == 0 && !Util.isEmpty(item.icon)) {
              try {
                  if (position.equals(TYPE_COUPON_AD)) {
                      Date end = new Date(endTime);
                      Date start = new Date(startTime);
                      MojiDateUtil.setFormatTimeZone(TimeZone.getTimeZone(WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mTimezone),
                              "yyyy/MM/dd HH:mm");
                      Calendar calendarEnd = Calendar.getInstance();
                      Calendar calendarStart = Calendar.getInstance();
                      String strEnd = MojiDateUtil.formatDate(end, "yyyy/MM/dd HH:mm");
                      String strStart = MojiDateUtil.formatDate(start, "yyyy/MM/dd HH:mm");
                      Date dateEnd = MojiDateUtil.parseDate(strEnd, "yyyy/MM/dd HH:mm");
                      Date dateStart = MojiDateUtil.parseDate(strStart, "yyyy/MM/dd HH:mm");
                      calendarEnd.setTime(dateEnd);
                      calendarStart.setTime(dateStart);
                      Calendar now = Calendar.getInstance();
                      // Only the last path segment of the icon is used: an icon ending in "/c1" is
                      // looked for as WEATHER_AD_COUPON + "c1.png".
                      String iconName = new File(item.icon).getName() + ".png";
                      File bgFile = new File(Constants.WEATHER_AD_COUPON + iconName);
                      if ((now.after(calendarStart) && now.before(calendarEnd)) && bgFile.exists()) {
                          show = true;
                      }
                  }
              } catch (Exception e) {
                  MojiLog.error(this, "", e);
              }
          }
          return show;
        }

        /**
         * Tests only the time window, with no position, forceUpdate or file check; an exception
         * while reading the city time zone gives false.
         */
        public boolean inShowTime() {
            try {
                Date end = new Date(endTime);
                Date start = new Date(startTime);
                MojiDateUtil.setFormatTimeZone(
                        TimeZone.getTimeZone(WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mTimezone),
                        "yyyy/MM/dd HH:mm");
                Calendar calendarEnd = Calendar.getInstance();
                Calendar calendarStart = Calendar.getInstance();
                String strEnd =
                        MojiDateUtil.formatDate(end, "yyyy/MM/dd HH:mm");
                String strStart =
                        MojiDateUtil.formatDate(start, "yyyy/MM/dd HH:mm");
                Date dateEnd = MojiDateUtil.parseDate(strEnd, "yyyy/MM/dd HH:mm");
                Date dateStart = MojiDateUtil.parseDate(strStart, "yyyy/MM/dd HH:mm");
                calendarEnd.setTime(dateEnd);
                calendarStart.setTime(dateStart);
                Calendar now = Calendar.getInstance();
                if (now.after(calendarStart) && now.before(calendarEnd)) {
                    return true;
                }
            } catch (Exception e) {
                MojiLog.error(this, "", e);
            }
            return false;

        }

        /**
         * The file name comes from the type argument, not from this entry: type "rain" is looked
         * for as WEATHER_AD_SPRITE + "rain.png". A non-empty item.icon is still required.
         */
        public boolean needShowSprite(String type) {
            if (forceUpdate == 0 && !Util.isEmpty(item.icon)) {
                try {
                    if (position.equals(TYPE_SPRITE_AD)) {
                        Date end = new Date(endTime);
                        Date start = new Date(startTime);
                        MojiDateUtil.setFormatTimeZone(
                                TimeZone.getTimeZone(WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mTimezone),
                                "yyyy/MM/dd HH:mm");
                        Calendar calendarEnd = Calendar.getInstance();
                        Calendar calendarStart = Calendar.getInstance();
                        String strEnd =
                                MojiDateUtil.formatDate(end, "yyyy/MM/dd HH:mm");
                        String strStart =
                                MojiDateUtil.formatDate(start, "yyyy/MM/dd HH:mm");
                        Date dateEnd = MojiDateUtil.parseDate(strEnd, "yyyy/MM/dd HH:mm");
                        Date dateStart =
                                MojiDateUtil.parseDate(strStart, "yyyy/MM/dd HH:mm");
                        calendarEnd.setTime(dateEnd);
                        calendarStart.setTime(dateStart);
                        Calendar now = Calendar.getInstance();
                        String name = type;
                        File file = new File(name);
                        String endName = file.getName();
                        endName = endName + ".png";
                        File bgFile = new File(Constants.WEATHER_AD_SPRITE + endName);
                        if (now.after(calendarStart) && now.before(calendarEnd) && bgFile.exists()) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    MojiLog.error(this, "", e);
                }
            }
            return false;
        }

        /**
         * The checks run in this order: the global isShowAd resource, forceUpdate, showType 3,
         * then the rules for each position. Any position not named below is shown.
         */
        public boolean needShow() {
            boolean showAd =
                    Gl.getAppContext().getResources().getBoolean(R.bool.isShowAd);
            if (!showAd) {
                return false;
            }

            if (forceUpdate != 0) {
                return false;
            }

            // showType 3 is shown even if the user has closed it.
            if (item.showType == 3) {
                return true;
            }

            try {
                if (position.equals(TYPE_WEATHER_0) || position.equals(TYPE_WEATHER_1)
                        || position.equals(TYPE_WEATHER_2) || position.equals(TYPE_DAILY_0)) {

                    // 保存的关闭记录格式为 "id,关闭时间"
                    String info = Gl.getInfoByKey(position);
                    // No close record for this position means the ad was never closed, so it is
                    // shown.
                    if (Util.isEmpty(info)) {
                        return true;
                    } else {
                        String[] ary = info.split(",");
                        long id = Long.parseLong(ary[0]);
                        // The record belongs to a different ad id, so this newer ad is shown even
                        // though an older one was closed.
                        if (id != item.id) {
                            return true;
                        }
                        // With showType 1, a closed ad stays hidden for as long as its id is
                        // unchanged.
                        if (item.showType == 1) {
                            return false;
                        }
                        // For any other showType the ad is hidden only for the rest of the day it
                        // was closed; an ad closed yesterday shows again today.
                        long time = Long.parseLong(ary[1]);
                        if (!MojiDateUtil.isToday(new Date(time))) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else if (position.equals(TYPE_AQI_0)) {
                    // AQI and special-weather ads are hidden when there is no URL to open.
                    if (Util.isEmpty(item.url)) {
                        return false;
                    }
                } else if (TYPE_SPECIAL_WEATHER_0.equals(position)) {
                    if (Util.isEmpty(item.url)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // A malformed record, a non-numeric id, or a missing time part lands here and
                // falls through to true, so the ad is shown.
                MojiLog.warn("Advertisement", e);
            }
            return true;
        }
    }

    /**
     * A linear scan that returns the first entry whose position equals pos, or null when none
     * does; a null position in any scanned entry throws.
     */
    public AdInfo getAdInfo(String pos) {
        AdInfo ad = null;
        MojiLog.debug(this, "getAdInfo = " + pos + ", adList.size() = " + adList.size());
        for (int i = 0; i < adList.size(); i++) {
            MojiLog.debug(this, "i = " + i + ", position = " + adList.get(i).toString());
            if (adList.get(i).position.equals(pos)) {
                ad = adList.get(i);
                return ad;
            }
        }
        MojiLog.debug(this, "return null");
        return ad;
    }

    /**
     * Records the close against the entry, when one is found, and separately stamps the time for
     * type; each half runs without the other.
     */
    public void saveAdCloseTime(String pos, AD_TYPE type) {
        AdInfo ad = getAdInfo(pos);
        if (ad != null) {
            ad.saveAdCloseTime();
        }
        if (type != null) {
            Gl.setAdTime(type, System.currentTimeMillis());
        }
    }

    /**
     * Collects entries in list order whose position starts with "index_" but not "index_add_":
     * "index_0" is kept and "index_add_0" is left out.
     */
    public ArrayList<AdInfo> getIndex() {
        ArrayList<AdInfo> ads = new ArrayList<Advertisement.AdInfo>();
        for (AdInfo adInfo : adList) {
            if (adInfo.position.startsWith(TYPE_INDEX) && !adInfo.position.startsWith(TYPE_INDEX_ADD)) {
                ads.add(adInfo);
            }
        }
        return ads;
    }

    public ArrayList<AdInfo> getIndexAdd() {
        ArrayList<AdInfo> ads = new ArrayList<Advertisement.AdInfo>();
        for (AdInfo adInfo : adList) {
            if (adInfo.position.startsWith(TYPE_INDEX_ADD)) {
                ads.add(adInfo);
            }
        }
        return ads;
    }

    /**
     * Shared by every download task of this Advertisement and holds only the most recent result.
     * Transient: Bitmap is not Serializable, and the Advertisement is cached with its city.
     */
    private transient Bitmap mBitmap;

    /**
     * Frees the last downloaded bitmap and clears the field, so a second call does nothing.
     */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * An inner class, so the background download writes the outer mBitmap directly; setImageView
     * passes image.image as the single parameter.
     */
    class DownImgAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView mImageView;
        private int mWidthMargin;
        private String mPosition;

        public DownImgAsyncTask(ImageView imageView, int widthMargin, String position) {
            this.mImageView = imageView;
            this.mWidthMargin = widthMargin;
            this.mPosition = position;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Reads only the first parameter; execute is always given exactly one URL.
            String url = params[0];

            mBitmap = getImageBitmap(url);

            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result != null) {
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageView.setImageBitmap(result);
                    int width = result.getWidth();
                    int height = result.getHeight();
                    int windowWidth = UiUtil.getScreenWidth();

                    if (mWidthMargin != 0) {
                        windowWidth -= mWidthMargin;
                    }
                    // The height keeps the image's aspect ratio. For a 400x200 image on a 1080
                    // screen with margin 40, the view is 1040 wide and 520 high.
                    int windowHeight = (int) (windowWidth * height / (float) width);
                    ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = windowWidth;
                        layoutParams.height = windowHeight;
                        // The view with id btn_glim is instead fixed at 120 by 120 pixels,
                        // whatever the image size.
                        if (mImageView.getId() == R.id.btn_glim) {
                            layoutParams.width = 120;
                            layoutParams.height = 120;
                        }

                        mImageView.setLayoutParams(layoutParams);
                        // Asks the parent to lay out again so that the new size takes effect in
                        // the surrounding layout.
                        if (mImageView.getParent() != null) {
                            mImageView.getParent().requestLayout();
                        }
                    }
                }
                mImageView.setImageBitmap(result);
            } else {
                // On a failed download only special-weather views are hidden; other views keep
                // whatever they already showed.
                if (TYPE_SPECIAL_WEATHER_0.equals(mPosition)) {
                    mImageView.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Fetches the URL over a plain connection and decodes the body. It returns null on a malformed
     * URL or an I/O error, and also when the body cannot be decoded as an image.
     */
    private Bitmap getImageBitmap(String url) {
        URL imgUrl;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
