/*
 * Shows the weather page of one city inside a pager. The city comes from the "position" argument,
 * and the whole page is the single row of a pull-to-refresh ListView. getPageView inflates that
 * row on first demand, then binds views, attaches listeners and fills them from the shared
 * CityWeatherInfo. New data arrives as a WeatherUpdateEvent or as message 0 on WeatherHandler;
 * that message sets needsRebind and notifies the adapter, so the next getPageView call rebinds
 * everything. Touch and scroll callbacks snap the list to one of two rest positions, the summary
 * at the top or the detail section one visibleListHeight below, and copy the final position and
 * the 24-hour/wind panel state to the sibling fragments reached through
 * MainFragment.instance.pagerAdapter. Delayed work (refreshes, snap scrolls, scroll-to-now) runs
 * through numbered messages on messageHandler.
 */
package com.dradenix.tcl.activity.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragment;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.ad.AdData;
import com.dradenix.tcl.data.draw.DataPoint;
import com.dradenix.tcl.data.enumdata.AD_PARTNER;
import com.dradenix.tcl.data.enumdata.AD_TYPE;
import com.dradenix.tcl.data.enumdata.UNIT_PRESSURE;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.enumdata.VOICE_LANGUAGE;
import com.dradenix.tcl.data.event.CurveScrollEvent;
import com.dradenix.tcl.data.event.PermDeniedEvent;
import com.dradenix.tcl.data.event.VoiceAnimationEvent;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.data.weather.WeatherIndexInfo;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.CDialogManager;
import com.dradenix.tcl.util.FixUrlUtil;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.draw.CurveDrawer;
import com.dradenix.tcl.util.draw.DataPointsConvertor;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.view.CityWeatherInfoView;
import com.dradenix.tcl.view.CustomDialog;
import com.dradenix.tcl.view.DaysForcastView;
import com.dradenix.tcl.view.Hour24FloatView;
import com.dradenix.tcl.view.Hour24View;
import com.dradenix.tcl.view.Hour24WindFloatView;
import com.dradenix.tcl.view.Hour24WindView;
import com.dradenix.tcl.view.MyHorizontalScrollView;
import com.dradenix.tcl.view.PullToRefreshListView;
import com.dradenix.tcl.view.liveview.RemoteImageView;
import com.dradenix.tcl.voice.PlayerUtil;
import com.dradenix.tcl.widget.MJWidgetManager;
import com.dradenix.tcl.x5webview.BrowserActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Serves as the click listener for most views of the page and as the touch listener of the list.
 * onClick dispatches first on view identity (top and current layouts) and then on view id. onTouch
 * only measures the gesture and returns false on every path, so the ListView's own scrolling still
 * runs.
 */
public class WeatherFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout topLayout;
    private RelativeLayout lifeLayout;
    private RelativeLayout currentLayout;
    RelativeLayout windLayout;
    private LinearLayout forecastClickableLayout;
    private CDialogManager dialogManager;
    private LayoutInflater inflater;
    private ImageView windDirectionIcon;
    /**
     * Message 104 sets this just before a programmatic snap, and message 107 clears it 500 ms
     * later; smoothScrollList also clears it at once while a finger is down. While it is true,
     * onScrollStateChanged queues no further snap, so the idle callback that follows a snap
     * doesn't start another one.
     */
    private boolean isScrolling;//是否正在滑动
    /**
     * Set once an idle settle finds the content at least 1000 px past the upper rest position, and
     * cleared when a settle lands exactly at heightDifference 0.
     */
    private boolean hasScrolledFar;
    /**
     * Set in onResume when units, voice language or a forced update require new data; message 0
     * clears it when the data arrives.
     */
    boolean needsRefresh;  //标记是否需要刷新 在OnResume中设置
    /**
     * Vertical release speed in px/s from the last ACTION_UP or ACTION_CANCEL, positive when the
     * finger moved down. ACTION_DOWN resets it to 0. ScrollListener reads it after the fling has
     * stopped to choose between snapping back to the summary and continuing to the details.
     */
    private float lastVelocityY;//手指离开屏幕时的纵向速度
    /**
     * Obtained lazily on the first touch event of a gesture, then recycled and nulled on release,
     * so each gesture starts with an empty history.
     */
    private VelocityTracker velocityTracker;//动态速度的计量管理
    private int screenWidth;
    /**
     * Fling thresholds scaled for this display and read once in initData. In both onTouch and
     * ScrollListener, minFlingVelocity separates a fling from a slow release.
     */
    private int minFlingVelocity;//最小手指离开屏幕的滑动速度
    /**
     * Upper bound passed to computeCurrentVelocity, so measured release speeds never exceed it.
     */
    private int maxFlingVelocity;//最大手指离开屏幕的滑动速度
    /**
     * Pointer id of the first finger, recorded on ACTION_DOWN so the release velocity is read for
     * that same finger.
     */
    private int activePointerId;
    /**
     * Distance in px between the two rest positions of the list. computeLayoutSizes derives it
     * from the screen height minus the title bar, the bottom ad and two fixed bars. A snap moves
     * the list by this amount minus whatever has already been scrolled.
     */
    private int visibleListHeight; //listview可视区域高度
    private VOICE_LANGUAGE voiceLanguage;
    private ImageView voiceButton, glimButton;
    private TextView temperatureText, descriptionText, tipsText, todayLunarText, windText, humidityText;
    ImageView arrowIcon;
    Hour24View hour24View;

    Hour24FloatView hour24FloatView;
    Hour24WindView hourWind24View;
    Hour24WindFloatView hourWindFloatView;

    HorizontalScrollView hour24ScrollView;
    private RelativeLayout weatherAd0Layout;//天气详情页面顶部广告
    private RelativeLayout ad2Layout;
    private LinearLayout weatherAd1Layout;
    private ImageView weatherAd0Pic;//天气广告布局中的ImageView
    private ImageView weatherAd1Pic;//天气广告布局中的ImageView
    private ImageView weatherAd0Close;//天气广告布局的关闭按钮
    private ImageView weatherAd1Close;//天气广告布局的关闭按钮
    private MyHorizontalScrollView daysScrollView;
    RelativeLayout hour24ParentLayout;
    private TextView todayDescText;
    private TextView tomorrowLunarText;
    private TextView tomorrowDescText;
    private TextView todayTempIntervalText;
    private TextView tomorrowTempIntervalText;
    private TextView sunriseSunsetText;
    private TextView hour24Text;
    private ImageView todayIcon;
    private ImageView tomorrowIcon;
    private TextView publishTimeText;
    /**
     * Height of R.dimen.avatar_height in px; contentHeight is visibleListHeight minus this value.
     */
    public int avatarHeight;
    private RelativeLayout todayForecastLayout;
    private RelativeLayout tomorrowForecastLayout;
    /**
     * Index of this page's city in WeatherData, read from the "position" argument. Refresh checks,
     * snaps, AQI checks and header updates act only when it equals Gl.getLastForceCityIndex().
     */
    private int cityPosition;
    private DaysForcastView daysForecastView;
    private LinearLayout loadingLayout;
    private TextView loadingText1;
    private TextView loadingText2;
    private LinearLayout mainWeatherLayout;
    WeatherUpdater.Result lastUpdateResult;
    /**
     * These three units, together with voiceLanguage, are captured in initData and compared again
     * in onResume. Any difference marks the page for a refresh and re-render.
     */
    private UNIT_TEMP tempUnit;
    private UNIT_SPEED speedUnit;
    private UNIT_PRESSURE pressureUnit;
    Dialog voiceDialog;// 语音播报相关
    /**
     * True between ACTION_DOWN and release. While it is set, smoothScrollList refuses to move the
     * list, so a snap never moves the content under the user's finger.
     */
    private boolean isTouching = false;
    /**
     * Latest AbsListView scroll state reported by ScrollListener. onTouch applies its slow-release
     * snap only when this is SCROLL_STATE_IDLE, leaving a running fling for ScrollListener to
     * settle.
     */
    private int scrollState = 0; //滑动状态
    /**
     * Message 0 sets this when data for this city arrives, and bindWeatherData clears it.
     * getPageView refills a recycled row only while it is true.
     */
    private boolean needsRebind;//重新绑定数据源
    private FeedPraiseReceiver feedReceiver;

    private ImageView lastDivisionIcon;

    RelativeLayout hourWindParentLayout;
    HorizontalScrollView hourWindScrollView;

    FrameLayout hour24TitleLayout; //24小时或者风向曲线标题栏
    TextView tempTitleText, windTitleText; //24小时曲线标题栏文字view
    private ImageView switchBgIcon; //24小时曲线标题栏背景切换图标
    private ImageView spriteIcon; //天气界面气泡
    private View windHumidityView;// 风和湿度显示View
    private View realFeelPressureView; //体感和气压
    ViewFlipper windFlipper;
    Animation alphaInAnim, alphaOutAnim;
    private TextView realFeelText, pressureText; // 体感和气压

    private ViewGroup taoAd2Container;
    private TextView taoAd2ContentText;
    private TextView taoAd2TitleText;
    private RelativeLayout tenAd2Layout, taoAd2Layout;
    private ViewGroup taoAd1Container;
    private TextView taoAd1ContentText;
    private TextView taoAd1TitleText;
    private LinearLayout tenAd1Layout;
    private RelativeLayout taoAd1Layout;
    private ImageView ourAd2CloseIcon;
    private RelativeLayout ourAd2Layout;
    private ViewGroup ourAd2Container;
    private TextView ourAd2ContentText;
    private TextView ourAd2TitleText;
    private ImageView ourAdIcon;
    private ImageView todayAqiIcon, tomorrowAqiIcon;
    private RelativeLayout tomorrowAqiLayout, todayAqiLayout;
    private TextView todayAqiText, tomorrowAqiText;

    private LinearLayout specialWeatherLayout;
    private TextView specialWeatherDescText;
    private TextView specialWeatherTitleText;
    private ImageView specialWeatherPic;
    private RelativeLayout specialWeatherRl, specialWeatherBottomRl;
    Handler updateHandler = new WeatherAnimHandler(this);
    private WeatherAdapter adapter = null;
    /**
     * Handler that holds this fragment weakly. Every delayed task of the page goes through it as a
     * numbered message; see WeatherHandler.handleMessage for the codes.
     */
    Handler messageHandler = new WeatherHandler(this);
    private boolean isVisibleToUser = true;
    /**
     * Bitmap from the most recent life-index icon download. Each ImageLoadTask overwrites it, and
     * onDestroy recycles whichever bitmap is stored here last.
     */
    private Bitmap lastBitmap;//记录生活指数图标Bitmap
    private TextView limitNumberText;//限行尾号TextView

    /**
     * Ad slot types. The bottom type pairs with the weather_2 / ad2 views and the middle type with
     * the weather_1 / ad1 views, both in the close bookkeeping and in bindThirdPartyAd.
     */
    private final static AD_TYPE bottomAdType = AD_TYPE.AD_MAIN_BOTTOM, middleAdType = AD_TYPE.AD_MAIN_MIDDLE;

    Interpolator decelerateInterpolator = new DecelerateInterpolator(1.0f);
    Interpolator slowDecelerateInterpolator = new DecelerateInterpolator(0.7f);
    /**
     * Set when the voice button is pressed during a refresh or a pending forced update, at the
     * moment the waiting dialog is shown.
     */
    boolean isVoicePending = false;
    private LinearLayout windListLayout;
    private ImageView ourAd2CloseButton, taoAd2CloseIcon, tenAd1CloseIcon, taoAd1CloseIcon;
    /**
     * Ids of the own ads last bound into the top (0), middle (1) and bottom (2) slots.
     */
    private long weatherAd0Id, weatherAd1Id, weatherAd2Id;
    private TextView tenAd2ContentText, tenAd2TitleText, tenAd1ContentText, tenAd1TitleText;
    static final String logTag = WeatherFragment.class.getSimpleName();
    /**
     * Static, so every page shares it. onScrollStateChanged sets it to 0 whenever it schedules a
     * snap of the content row.
     */
    public static int pendingScrollState = 0;
    /**
     * Static maxima shared by all pages and updated on every idle scroll: the largest first
     * visible position, scroll distance and last visible position seen so far.
     */
    private static int maxScrollTop = 0, maxFirstPosition = 0, maxLastPosition = 0;
    /**
     * Height of the first child, measured the first time onScroll sees position 1 at the top. Once
     * position 2 becomes first, this height is added back, so the header ratio keeps tracking the
     * total scrolled distance.
     */
    public int headerHeight;
    /**
     * visibleListHeight minus avatarHeight. It sizes the top block, and half of it is the
     * threshold a slow stop must pass in ScrollListener to continue to the details.
     */
    public int contentHeight = 0;
    public PopupWindow popupWindow;
    public PullToRefreshListView listView;
    /**
     * bindWeatherData clears this when an own weather_2 ad takes the bottom slot. It sets it again
     * when that ad needs no showing and the slot isn't closed. bindThirdPartyAd fills the bottom
     * third-party layouts only while it is true.
     */
    public boolean ad2CanShow = true; //标记第三方广告2是否可以显示
    /**
     * bindWeatherData clears this when an own weather_1 ad takes the middle slot. bindThirdPartyAd
     * fills the middle third-party layouts only while it is true.
     */
    public boolean ad1CanShow = true; //标记第三方广告1是否可以显示

    public ScrollListener scrollListener = new ScrollListener();
    public FrameLayout hour24Container;
    public LinearLayout forecastLayout;
    public LinearLayout topMiddleLayout;
    public RelativeLayout switchLayout;
    /**
     * refreshIfStale sets this when it schedules a refresh; message 100 clears it when no network
     * is available. While it is true, snap targets include listView.getHeaderHeight(), and a voice
     * request shows the waiting dialog instead of playing.
     */
    public boolean isRefreshing;
    public RelativeLayout ad1Layout;
    public RelativeLayout ad2Layout2;
    public ViewGroup tenAd2Container, tenAd1Container;
    /**
     * Milliseconds of smooth-scroll time per pixel, with a 200 ms floor applied in
     * smoothScrollList. initData lowers it to 1.0 on density-3.0 screens.
     */
    public float speedFactor = 2.0f; // 解决在不同分辨率下，滑动同样的距离用时不一样的问题

    private CityWeatherInfoView cityInfoView;
    private List<WeatherTrendInfo> trendInfoList;
    CityWeatherInfo cityInfo = null;
    /**
     * Added to the first child's top in every scroll calculation. With -1, a first child at top 0
     * reads as -1 in onTouch and as heightDifference 1 in ScrollListener.
     */
    private int topOffset = -1;
    /**
     * When true, the next click on the top or current-weather layout is consumed and the flag is
     * cleared, with no scroll.
     */
    private boolean skipNextClick = false;
    // 广告是否已在屏幕中展现
    private boolean weatherAd0Shown = false;
    /**
     * These flags record whether the own ads are on screen. They are recomputed each time
     * scrolling stops, and onResume resets the slot 1 and slot 2 flags.
     */
    private boolean weatherAd1Shown = false;
    private boolean weatherAd2Shown = false;

    /**
     * Prepares everything that needs an Activity but no views: the inflater, fling thresholds,
     * dialog manager, scroll speed, this page's CityWeatherInfo, and the unit/language snapshot
     * that onResume compares against. onCreate calls it before any view exists.
     */
    private void initData() {
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        maxFlingVelocity = ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(getActivity()).getScaledMinimumFlingVelocity();

        dialogManager = new CDialogManager(getActivity());

        // On density 3.0 one pixel costs 1 ms instead of 2, so a 600 px snap takes 600 ms instead
        // of 1200 ms.
        if (ResUtil.getDensity() == 3.0f) {
            speedFactor = 1.0f;
        }

        // getArguments() must be non-null here; the "position" int picks the city from
        // WeatherData, and that CityWeatherInfo object is shared rather than copied into this
        // page.
        cityPosition = getArguments().getInt("position");
        cityInfo = WeatherData.getCityInfo(cityPosition);
        // Only the page whose index equals Gl.getLastForceCityIndex() schedules message 108, which
        // runs refreshIfStale.
        if (Gl.getLastForceCityIndex() == cityPosition) {
            Message message = messageHandler.obtainMessage();
            message.what = 108;
            //此时如果页面结构还未初始化完成 延迟从消息队列取出
            messageHandler.sendMessageDelayed(message, 500);
        }
        // Snapshot for onResume: if the language or any unit differs there, the page is marked for
        // a refresh.
        voiceLanguage = Gl.getVoiceLanguage(false);
        tempUnit = Gl.getTempUnit();
        speedUnit = Gl.getSpeedUnit();
        pressureUnit = Gl.getPressureUnit();
    }

    /**
     * Runs initData first, then registers the feed receiver on the Activity; both need
     * getActivity(), which is available by onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        //点赞时候发送广播使用
        registerFeedReceiver();
    }

    //注册广播接收
    private void registerFeedReceiver() {
        // The receiver is registered on the Activity, so it stays registered until onDestroy
        // unregisters it, even while this fragment has no view.
        feedReceiver = new FeedPraiseReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this one action is matched; onReceive checks the action again before notifying the
        // adapter.
        filter.addAction("com.dradenix.tcl.feed.sendprais.comment");
        getActivity().registerReceiver(feedReceiver, filter);
    }

    /**
     * Wires only the list and its adapter. WeatherAdapter.getView inflates the actual page row
     * later through getPageView, so the fields set by bindViews stay null until the list first
     * lays out its row.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MojiLog.debug(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        bindListView(view);
        setupListView();
        bindListScrollCallback();

        // Registering delivers VoiceAnimationEvent, WeatherUpdateEvent and CurveScrollEvent to the
        // onEventMainThread methods on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Mirrors the voice player's state on this page's button. playVoiceBroadcast posts the stop
     * variant whenever it declines to play or stops playback.
     */
    public void onEventMainThread(VoiceAnimationEvent voiceAnimationEvent) {
        if (voiceAnimationEvent.start) {
            startVoiceAnimation();
        } else {
            stopVoiceAnimation();
        }
    }


    private void bindListView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.weather_content_listview);
    }

    /**
     * Looks up and caches every view of a freshly inflated page row, builds the two-page flipper
     * inside the current wind area, and applies visibility rules that depend on language and
     * player state. getPageView calls it once per inflated row, before setupClickListeners and
     * bindWeatherData, both of which rely on these fields.
     */
    @SuppressLint("NewApi")
    private void bindViews(View view) {
        topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
        // Recomputed here because contentHeight sizes the top block a few lines below.
        computeLayoutSizes();
        MojiLog.debug("aaa", "============" + topLayout.getLayoutParams());
        windHumidityView = LayoutInflater.from(getActivity()).inflate(R.layout.item_weather_now_wind_humidity, null);
        realFeelPressureView = LayoutInflater.from(getActivity()).inflate(R.layout.item_weather_now_realfeel_pressure, null);
        realFeelText = (TextView) realFeelPressureView.findViewById(R.id.tv_weather_now_realfeel);
        pressureText = (TextView) realFeelPressureView.findViewById(R.id.tv_weather_now_pressure);
        // The flipper alternates between the wind/humidity view and the real-feel/pressure view;
        // the order of the addView calls decides which child shows first.
        windFlipper = (ViewFlipper) getActivity().getLayoutInflater().inflate(R.layout.flipper_weather_now, null);
        windFlipper.addView(windHumidityView);
        windFlipper.addView(realFeelPressureView);
        windLayout = (RelativeLayout) view.findViewById(R.id.rl_weather_now_wind);
        windLayout.addView(windFlipper);
        // 加载动画
        alphaInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.now_weather_alpha_in);
        alphaOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.now_weather_alpha_out);
        MessageTickThread thread = new MessageTickThread(this);// 开始动画
        thread.start();
        LinearLayout topChild = (LinearLayout) view.findViewById(R.id.top_child);
        // The top block gets exactly contentHeight, so the block plus avatarHeight adds up to
        // visibleListHeight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
        topChild.setLayoutParams(params);
        weatherAd0Layout = (RelativeLayout) topChild.findViewById(R.id.weather_ad_0);
        weatherAd0Pic = (ImageView) topChild.findViewById(R.id.weather_ad_0_pic);
        weatherAd0Close = (ImageView) topChild.findViewById(R.id.weather_ad_0_close);
        LinearLayout aqiLayout = (LinearLayout) topChild.findViewById(R.id.cityview_pm);
        LinearLayout modaishouaLayout = (LinearLayout) topChild.findViewById(R.id.cityview_alert);
        publishTimeText = (TextView) topChild.findViewById(R.id.tv_public_time); //发布时间
        spriteIcon = (ImageView) topChild.findViewById(R.id.iv_sprite_icon);
        modaishouaLayout.setOnClickListener(this);
        aqiLayout.setOnClickListener(this);
        // The same CityWeatherInfoView instance is reused; only bindView is repeated for the new
        // row.
        if (cityInfoView == null) {
            cityInfoView = new CityWeatherInfoView();
        }
        cityInfoView.bindView(topChild);
        loadingLayout = (LinearLayout) view.findViewById(R.id.main_weather_loading);
        loadingText1 = (TextView) loadingLayout.findViewById(R.id.main_weather_loading_text1);
        loadingText2 = (TextView) loadingLayout.findViewById(R.id.main_weather_loading_text2);
        mainWeatherLayout = (LinearLayout) view.findViewById(R.id.main_weather_view);
        topMiddleLayout = (LinearLayout) view.findViewById(R.id.main_weather_top_middle);
        forecastLayout = (LinearLayout) view.findViewById(R.id.weather_forecast_layout);
        hour24ScrollView = (HorizontalScrollView) view.findViewById(R.id.sv_hour_24);
        hour24View = (Hour24View) view.findViewById(R.id.hour_24_forecast_view);
        hour24FloatView = (Hour24FloatView) view.findViewById(R.id.hour_24_float_view);
        hour24Container = (FrameLayout) view.findViewById(R.id.ll_24hour_forecast);
        hour24ParentLayout = (RelativeLayout) view.findViewById(R.id.rl_hour_24_parent_height);
        hourWindParentLayout = (RelativeLayout) view.findViewById(R.id.rl_hour_wind_24_parent_height);
        hourWindScrollView = (HorizontalScrollView) view.findViewById(R.id.sv_hour_wind_24);
        hourWind24View = (Hour24WindView) view.findViewById(R.id.hour_wind_24_forecast_view);

        hourWindFloatView = (Hour24WindFloatView) view.findViewById(R.id.hour_wind_24_float_view);
        switchLayout = (RelativeLayout) view.findViewById(R.id.weather_24_layout_switch);
        arrowIcon = (ImageView) view.findViewById(R.id.weather_24_arrow);
        tempTitleText = (TextView) view.findViewById(R.id.tv_temp_title);
        windTitleText = (TextView) view.findViewById(R.id.tv_wind_title);
        switchBgIcon = (ImageView) view.findViewById(R.id.iv_switch_bg);
        // In English the switch background icon is hidden, and playSwitchAnimation below reshapes
        // it.
        if (Gl.isEnglishLanguage()) {
            switchBgIcon.setVisibility(View.GONE);
        }
        playSwitchAnimation(switchBgIcon);
        // Both titles stay unclickable until a panel is shown; showHour24Texts and the show*Layout
        // methods enable them again.
        setTitlesEnabled(false);
        temperatureText = (TextView) view.findViewById(R.id.text_temp);
        view.findViewById(R.id.weather_now_high_light).setOnClickListener(this);
        descriptionText = (TextView) view.findViewById(R.id.weather_now_desc);
        todayLunarText = (TextView) view.findViewById(R.id.weather_today_lunar);
        tipsText = (TextView) windHumidityView.findViewById(R.id.weather_now_temp_interval);
        windDirectionIcon = (ImageView) windHumidityView.findViewById(R.id.iv_wind_direction);
        windText = (TextView) windHumidityView.findViewById(R.id.weather_now_wind);
        humidityText = (TextView) windHumidityView.findViewById(R.id.weather_today_humidity);
        forecastClickableLayout = (LinearLayout) view.findViewById(R.id.weather_forecast_clickable);
        daysScrollView = (MyHorizontalScrollView) view.findViewById(R.id.scroller_forecast_days);
        daysForecastView = (DaysForcastView) view.findViewById(R.id.weather_forecast_view);
        // Hands the multi-day scroller to the pager's addCheckScrollView; skipped when
        // MainFragment or its pager isn't ready.
        if (MainFragment.instance != null && MainFragment.instance.pager != null) {
            MainFragment.instance.pager.addCheckScrollView(daysScrollView);
        }
        windListLayout = (LinearLayout) view.findViewById(R.id.ll_wind);
        voiceButton = (ImageView) view.findViewById(R.id.btn_voice);
        glimButton = (ImageView) view.findViewById(R.id.btn_glim);
        // Starts the button animation if the player is already running, so a row inflated during a
        // broadcast shows the playing state.
        if (PlayerUtil.isPlaying()) {// 开启语音动画
            startVoiceAnimation();
        } else {
            stopVoiceAnimation();
        }

        lifeLayout = (RelativeLayout) view.findViewById(R.id.life_layout);
        lastDivisionIcon = (ImageView) view.findViewById(R.id.iv_last_division);
        currentLayout = (RelativeLayout) view.findViewById(R.id.rl_current);
        todayDescText = (TextView) view.findViewById(R.id.weather_today_desc);
        tomorrowLunarText = (TextView) view.findViewById(R.id.weather_tomorrow_lunar);
        tomorrowDescText = (TextView) view.findViewById(R.id.weather_tomorrow_desc);
        todayIcon = (ImageView) view.findViewById(R.id.weather_today_icon);
        tomorrowIcon = (ImageView) view.findViewById(R.id.weather_tomorrow_icon);
        todayTempIntervalText = (TextView) view.findViewById(R.id.weather_today_temp_interval);
        tomorrowTempIntervalText = (TextView) view.findViewById(R.id.weather_tomorrow_temp_interval);
        sunriseSunsetText = (TextView) view.findViewById(R.id.weather_sunrise_sunset);
        hour24TitleLayout = (FrameLayout) view.findViewById(R.id.weather_now_24hour_title);
        hour24Text = (TextView) view.findViewById(R.id.weather_24hour_text);
        todayForecastLayout = (RelativeLayout) view.findViewById(R.id.weather_today_forecast_layout);
        tomorrowForecastLayout = (RelativeLayout) view.findViewById(R.id.weather_tomorrow_forecast_layout);
        todayAqiIcon = (ImageView) view.findViewById(R.id.iv_today_aqi);
        tomorrowAqiIcon = (ImageView) view.findViewById(R.id.iv_tomorrow_aqi);
        todayAqiText = (TextView) view.findViewById(R.id.tv_today_aqi);
        tomorrowAqiText = (TextView) view.findViewById(R.id.tv_tomorrow_aqi);
        // The English UI hides both AQI rows; getAqiDrawable also returns null in English.
        if (Gl.isEnglishLanguage()) {
            tomorrowAqiText.setVisibility(View.GONE);
            tomorrowAqiIcon.setVisibility(View.GONE);
            todayAqiIcon.setVisibility(View.GONE);
            todayAqiText.setVisibility(View.GONE);
        }
        tomorrowAqiLayout = (RelativeLayout) view.findViewById(R.id.weather_tomorrow_aqi);
        todayAqiLayout = (RelativeLayout) view.findViewById(R.id.weather_today_aqi);
        weatherAd1Layout = (LinearLayout) view.findViewById(R.id.weather_ad_1);
        ad2Layout = (RelativeLayout) view.findViewById(R.id.weather_ad_2);

        // 第三方广告2：腾讯广告布局
        tenAd2Layout = (RelativeLayout) view.findViewById(R.id.rl_third_ten_ad_2);
        tenAd2Container = (ViewGroup) view.findViewById(R.id.rl_third_ten_ad_can_2);
        tenAd2ContentText = (TextView) view.findViewById(R.id.tv_third_ten_ad_content_2);
        tenAd2TitleText = (TextView) view.findViewById(R.id.tv_third_ten_ad_title_2);

        // 第三方广告2:整个布局
        ad2Layout2 = (RelativeLayout) view.findViewById(R.id.rl_third_ad_2);
        ourAd2CloseButton = (ImageView) view.findViewById(R.id.iv_third_ten_ad_close_2);

        // 第三方广告2：淘宝广告布局
        taoAd2CloseIcon = (ImageView) view.findViewById(R.id.iv_third_tao_ad_close_2);
        taoAd2Layout = (RelativeLayout) view.findViewById(R.id.rl_third_tao_ad_2);
        taoAd2Container = (ViewGroup) view.findViewById(R.id.rl_third_tao_ad_can_2);
        taoAd2ContentText = (TextView) view.findViewById(R.id.tv_third_tao_ad_content_2);
        taoAd2TitleText = (TextView) view.findViewById(R.id.tv_third_tao_ad_title_2);

        // 第三方广告2：墨迹自己的广告
        ourAd2CloseIcon = (ImageView) view.findViewById(R.id.iv_third_our_ad_close_2);
        ourAd2Layout = (RelativeLayout) view.findViewById(R.id.rl_third_our_ad_2);
        ourAdIcon = (ImageView) view.findViewById(R.id.iv_our_ad);
        ourAd2Container = (ViewGroup) view.findViewById(R.id.rl_third_our_ad_can_2);
        ourAd2ContentText = (TextView) view.findViewById(R.id.tv_third_our_ad_content_2);
        ourAd2TitleText = (TextView) view.findViewById(R.id.tv_third_our_ad_title_2);

        // 第三方广告1：腾讯广告布局
        tenAd1Layout = (LinearLayout) view.findViewById(R.id.rl_third_ten_ad_1);
        tenAd1Container = (ViewGroup) view.findViewById(R.id.rl_third_ten_ad_can_1);
        tenAd1ContentText = (TextView) view.findViewById(R.id.tv_third_ten_ad_content_1);
        tenAd1TitleText = (TextView) view.findViewById(R.id.tv_third_ten_ad_title_1);

        // 第三方广告1:整个布局
        ad1Layout = (RelativeLayout) view.findViewById(R.id.rl_third_ad_1);
        tenAd1CloseIcon = (ImageView) view.findViewById(R.id.iv_third_ten_ad_close_1);

        // 第三方广告1：淘宝广告布局
        taoAd1CloseIcon = (ImageView) view.findViewById(R.id.iv_third_tao_ad_close_1);
        taoAd1Layout = (RelativeLayout) view.findViewById(R.id.rl_third_tao_ad_1);
        taoAd1Container = (ViewGroup) view.findViewById(R.id.rl_third_tao_ad_can_1);
        taoAd1ContentText = (TextView) view.findViewById(R.id.tv_third_tao_ad_content_1);
        taoAd1TitleText = (TextView) view.findViewById(R.id.tv_third_tao_ad_title_1);

        weatherAd1Pic = (ImageView) view.findViewById(R.id.weather_ad_1_pic);
        weatherAd1Close = (ImageView) view.findViewById(R.id.weather_ad_1_close);
        specialWeatherLayout = (LinearLayout) view.findViewById(R.id.special_weather_0_ll);
        specialWeatherPic = (ImageView) view.findViewById(R.id.special_weather_0_pic);
        specialWeatherDescText = (TextView) view.findViewById(R.id.special_weather_desc);
        specialWeatherBottomRl = (RelativeLayout) view.findViewById(R.id.special_weather_bottom_rl);
        specialWeatherRl = (RelativeLayout) view.findViewById(R.id.special_weather_rl);
        specialWeatherTitleText = (TextView) view.findViewById(R.id.special_weather_tv);

        // Cached for the life-index grid, the limit-number cell and the text measurement in
        // bindLimitNumber.
        screenWidth = Util.getScreenWidth();
    }

    /**
     * 播放切换背景的缩放平移动画
     *
     * @param mIconClippingZone
     */
    public void playSwitchAnimation(View mIconClippingZone) {
        // Only in English: widens the view 2x, stretches it 1.2x vertically and shifts it 70 px
        // left. The duration is 1 ms, so the change appears at once, and property animators keep
        // their final values on the view. Other languages leave the view untouched.
        if (Gl.isEnglishLanguage()) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator s_x = ObjectAnimator.ofFloat(mIconClippingZone,
                    "scaleX", 2f);
            ObjectAnimator s_y = ObjectAnimator.ofFloat(mIconClippingZone,
                    "scaleY", 1.2f);
            ObjectAnimator pa = ObjectAnimator.ofFloat(mIconClippingZone,
                    "translationX", -70f);
            set.play(s_x).with(s_y).with(pa);
            set.setDuration(1);
            set.start();
        }
    }

    private void bindListScrollCallback() {
        listView.setOnRefreshListener(new PullRefreshListener(this));
    }

    /**
     * Configures the list's appearance and scrolling, then attaches the single-row adapter.
     * getCount is 1, so the whole page is that one row.
     */
    @SuppressLint("NewApi")
    private void setupListView() {
        computeLayoutSizes();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (android.os.Build.VERSION.SDK_INT > 11) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 上下滑动到头部时不会出现暗红色
        }
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);
        // 在版本低于3.0的设备必须设置透明
        if (Build.VERSION.SDK_INT < 11) {
            listView.setCacheColorHint(0);
        }
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        listView.setOnScrollListener(scrollListener);
        if (Build.VERSION.SDK_INT >= 11) {
            // Sets a custom fling friction of 0.02; setFriction exists only from API 11.
            listView.setFriction(0.02f);
        }
        // The null guard keeps an existing adapter on a second call; message 105 performs the same
        // lazy creation.
        if (null == adapter) {
            adapter = new WeatherAdapter();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Derives the snap geometry from screen and resource sizes. Example at density 3 with a 1920
     * px screen, a 144 px title bar and no bottom ad: ceil(1920 - 144 - 0 - 216) = 1560, minus 114
     * gives visibleListHeight 1446. With a 180 px avatar, contentHeight is 1266. The 38dp
     * subtraction assigns a float result to an int field, so fractions are truncated (895.5
     * becomes 895).
     */
    public void computeLayoutSizes() {
        avatarHeight = (int) ResUtil.getDimension2(R.dimen.avatar_height);
        visibleListHeight = (int) Math.ceil(UiUtil.getScreenHeight() - getResources().getDimension(R.dimen.title_bar_height) // 标题栏
                - Gl.getBottomAdHeight() // 底部广告栏
                - 72 * ResUtil.getDensity()); // 小-大蓝点栏高度
        visibleListHeight -= 38 * ResUtil.getDensity(); // mainFrgment底部头像&名字高度
        contentHeight = visibleListHeight - avatarHeight;
    }

    /**
     * Attaches scroll, touch and click listeners to views found by bindViews, so it must run after
     * that method; each listener object receives this fragment.
     */
    private void setupClickListeners() {
        if (hour24ScrollView.getViewTreeObserver() != null) {
            hour24ScrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        hour24ScrollView.setOnTouchListener(new TouchPositionListener(this));
        if (daysScrollView != null) {
            daysScrollView.setOnTouchListener(new SlideTouchListener(this));

        }
        if (hourWindScrollView.getViewTreeObserver() != null) {
            hourWindScrollView.getViewTreeObserver().addOnScrollChangedListener(new SecondScrollChangeListener(this));// 滑动监听
        }
        hourWindScrollView.setOnTouchListener(new HorizontalSlideTouchListener(this));// 滑动触摸监听

        // All these clicks arrive in onClick. The ad close icons are passed on from there to
        // MainFragment.handleAdClose.
        voiceButton.setOnClickListener(this);
        topLayout.setOnClickListener(this);// 点击顶部
        listView.setOnTouchListener(this);// 触摸
        currentLayout.setOnClickListener(this);// 实时信息点击
        switchLayout.setOnClickListener(this);//24小时曲线和风向布局点击
        arrowIcon.setOnClickListener(this);
        windTitleText.setOnClickListener(this);
        tempTitleText.setOnClickListener(this);
        descriptionText.setOnClickListener(this);
        todayLunarText.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        windText.setOnClickListener(this);
        humidityText.setOnClickListener(this);

        weatherAd0Close.setOnClickListener(this);// 天气广告0
        weatherAd1Close.setOnClickListener(this);// 天气上拉广告1
        ourAd2CloseButton.setOnClickListener(this);// 腾讯广告2
        taoAd2CloseIcon.setOnClickListener(this);// 天气广告taoAd2
        ourAd2CloseIcon.setOnClickListener(this);// 墨迹自己的广告2
        tenAd1CloseIcon.setOnClickListener(this);// 天气广告tenAd1Layout
        taoAd1CloseIcon.setOnClickListener(this);// 天气广告taoAd1
        spriteIcon.setOnClickListener(this);
    }

    /**
     * Moves the list by distance px (negative moves towards the start of the list) unless a finger
     * is down, in which case it only clears isScrolling. The duration is max(200, |distance| *
     * speedFactor): with factor 2, -600 px takes 1200 ms and 50 px takes the 200 ms floor.
     */
    private void smoothScrollList(int distance) {
        if (isTouching) {
            MojiLog.debug(logTag, "isTouch return");
            isScrolling = false;
        } else {
            MojiLog.debug(logTag, "scrollList: height = " + distance);
            listView.smoothScrollBy(distance, Math.max(200, (int) (Math.abs(distance) * speedFactor))); // 相对距离，时间
        }
    }

    // 手指滑动事件逻辑
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tracks the finger so a snap can be chosen on release; nothing is tracked while the
        // MainFragment pager adapter reports enabled. On release on the content row, a downward
        // fling returns to the top, and an upward fling slower than 4000 px/s continues to the
        // second rest position. A slow release while the list is idle goes to the nearer rest
        // position.
        if (MainFragment.instance != null && MainFragment.instance.pagerAdapter.isEnabled()) {
            return false;
        }
        // The tracker is created lazily and recycled on release, so a gesture whose ACTION_DOWN
        // went elsewhere still gets one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                isScrolling = false;
                // A zero-length smooth scroll stops any snap or fling that is running as soon as
                // the finger lands.
                listView.smoothScrollBy(0, 0);
                MojiLog.debug(logTag, "ACTION_DOWN");
                lastVelocityY = 0.0F;
                activePointerId = event.getPointerId(0);
                float mStartTop = listView.getChildAt(0).getTop()
                        + topOffset;
                MojiLog.debug(logTag, "mStartTop = " + mStartTop);
                MojiLog.debug(logTag, "start event.getY() = " + event.getY());
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                MojiLog.debug(logTag, "ACTION_CANCEL || ACTION_UP");
                isTouching = false;
                VelocityTracker vt = velocityTracker;
                // Velocity in px per second, clamped to maxFlingVelocity; a positive Y value means
                // the finger moved down.
                vt.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = vt.getYVelocity(activePointerId);// 根据id确定速度检测器的手指速度
                lastVelocityY = velocityY;
                MojiLog.debug(logTag, "velocityY = " + velocityY);
                MojiLog.debug(logTag, "mMinimumVelocity = " + minFlingVelocity);
                int item = listView.getFirstVisiblePosition();
                // top is the negated scroll distance of the first visible row: a first child at
                // -299 gives -300 with topOffset -1.
                int top = listView.getChildAt(0).getTop()
                        + topOffset;
                MojiLog.debug(logTag, "top = " + top + ", item = " + item);
                // Downward fling on the content row within one screen: scroll back by top (a
                // negative value), plus the header height while refreshing. Example: top -300 and
                // header 100 give smoothScrollList(-400).
                if (velocityY > minFlingVelocity) {
                    if (item == 1 && Math.abs(top) < visibleListHeight) {
                        if (isRefreshing) {
                            smoothScrollList(top - listView.getHeaderHeight()); // 因为top值是负数，为了向下移动listview，top必须变小
                        } else {
                            smoothScrollList(top);// 因为top值是负数，为了向下移动listview，top必须变小
                        }
                    }
                } else if (velocityY < -minFlingVelocity && velocityY > -4000) {
                    if (item == 1 && Math.abs(top) < visibleListHeight) {
                        smoothScrollList(visibleListHeight - Math.abs(top));
                    } else {
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_SLIDE_TO_INDEX);
                    }
                }
                // Slow release while idle and within one screen. On the content row, the nearer
                // rest position wins, split at visibleListHeight / 2 (723 with 1446): top -500
                // scrolls back, while -800 continues by 646 px. On row 0 the list returns to its
                // top.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && Math.abs(velocityY) < minFlingVelocity && Math.abs(top) < visibleListHeight) {
                    MojiLog.debug(logTag, "Math.abs(velocityY) < mMinimumVelocity");
                    if (item == 1) {
                        if (Math.abs(top) < (visibleListHeight / 2)) {
                            if (isRefreshing) {
                                smoothScrollList(top - listView.getHeaderHeight());
                            } else {
                                smoothScrollList(top);
                            }
                        } else {
                            smoothScrollList(visibleListHeight - Math.abs(top));
                        }
                    } else if (item == 0) {
                        smoothScrollList(top);
                    }
                }

                // Runs for both UP and CANCEL, so every finished gesture releases its tracker.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        return false;
    }

    // 刷新数据完成后的回调
    public void onEventMainThread(final WeatherUpdateEvent event) {

        // Finishes pull-to-refresh when an update result arrives and, on failure, shows a message
        // chosen by result.status. Statuses 2, 3, 5, 7, 9 and 11 have their own texts. Status 2
        // can also open a GPS dialog, status 9 posts PermDeniedEvent, and status 11 opens a
        // manual-location dialog. Any other failure chooses between a no-network message and a
        // no-data message.
        WeatherUpdater.Result result = event.getResult();
        final CityWeatherInfo cityInfo1 = WeatherData.getCityInfo(result.cityIndex);
        Log.d("devlog", "更新完毕," + result.cityIndex);
        // The widget update is scheduled for every result, before the city match is checked.
        MJWidgetManager.scheduleUpdate(getActivity(), 3);
        // Every registered page receives the event; only the page whose city id matches the
        // result's city goes further, and the others end their refresh animation as a failure.
        if (getActivity() == null || cityInfo == null || cityInfo1.m_cityID != cityInfo.m_cityID) {
            MojiLog.debug(logTag, "onRefreshComplete 4");
            listView.onRefreshComplete(false);
            return;
        }
        MojiLog.debug(logTag, "mCityInfo.hash=" + cityInfo.m_cityID + ",temp.hash=" + cityInfo1.m_cityID);
        if (result.status == 0) {
            MojiLog.debug(logTag, "onRefreshComplete 2");
            // 先保存结果，结束刷新时PullRefreshListener才能取到本次结果
            lastUpdateResult = result;
            listView.onRefreshComplete(true);
            listView.refreshHintText.setText(R.string.Setting_citydb_update_success);
        } else {
            MojiLog.debug(logTag, "onRefreshComplete 3");
            listView.onRefreshComplete(false);
            listView.refreshHintText.setText(R.string.refresh_fail);
        }
        switch (result.status) {
            case 0:
                break;
            case 2:
                try {
                    // Uses the location-failed text without its last character. If building that
                    // text throws, the result's own message is shown instead.
                    showLoadingMessage(getString(R.string.sns_photo_location_failed)
                            .substring(0, getString(R.string.sns_photo_location_failed).length() - 1), getString(R.string.please_try_to_pull_refresh));
                } catch (Exception e) {
                    showLoadingMessage(result.message.toString(), getString(R.string.please_try_to_pull_refresh));
                }
                // Further diagnosis happens only when the current forced city is a location city.
                // With GPS off, a dialog offers location settings; with GPS on, missing location
                // info is reported in a toast.
                if (WeatherUpdater.newInstance().isLocationCity(Gl.getLastForceCityIndex())) {
                    if (!Util.isGpsEnabled()) {
                        showLoadingMessage(getString(R.string.unopen_gps_loading_view), getString(R.string.after) + getString(R.string.please_try_to_pull_refresh));
                        new CustomDialog.Builder(getActivity()).setTitle(ResUtil.getString2(R.string.gps_unopen)).setMessage(ResUtil.getString2(R.string.gps_hint)).setNegativeButton(R.string.cancel, new WeatherDialogCloseListener(this)).setPositiveButton(R.string.gps_open, new LocationSettingsDialogListener(this)).create().show();
                    } else {
                        showLoadingMessage(getString(R.string.no_location_info), getString(R.string.try_later));
                        Toast.makeText(getActivity(), getString(R.string.no_location_info) + "," + getString(R.string.try_later), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 3:
                showLoadingMessage(getString(R.string.weather_update_canceled), getString(R.string.please_try_to_pull_refresh));
                break;
            case 5:
                showLoadingMessage(getString(R.string.register_failed), getString(R.string.please_try_to_pull_refresh));
                break;
            case 7:
                showLoadingMessage(getString(R.string.parse_data_error), getString(R.string.please_try_to_pull_refresh));
                break;
            case 9:
                EventBus.getDefault().post(new PermDeniedEvent());
                showLoadingMessage(getString(R.string.no_location_permission_loading_view), getString(R.string.after) + getString(R.string.please_try_to_pull_refresh));
                break;
            case 11:
                showLoadingMessage(getString(R.string.no_location_hint_up), getString(R.string.no_location_hint_down));
                // No location available: the dialog's positive button leads to manual city
                // selection through AddCityDialogClickListener.
                new CustomDialog.Builder(getActivity()).setTitle(ResUtil.getString2(R.string.no_location)).setMessage(ResUtil.getString2(R.string.no_location_hint_up) + "," + ResUtil.getString2(R.string.no_location_hint_down)).setNegativeButton(R.string.cancel, new WeatherDialogDismissListener(this)).setPositiveButton(R.string.manual_locate, new AddCityDialogClickListener(this)).create().show();
                break;
            default:
                // Other statuses distinguish a missing network from missing weather data.
                if (!Util.isNetworkAvailable(getActivity())) {
                    showLoadingMessage(getString(R.string.no_internet_connection), getString(R.string.please_check_your_network));
                } else {
                    showLoadingMessage(getString(R.string.no_weather_data), getString(R.string.try_later));
                    Toast.makeText(getActivity(), getString(R.string.no_weather_data) + "," + getString(R.string.try_later), Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * For either curve type, a real position (anything but -1) scrolls that curve's strip back to
     * its start. Position -1 requests a scroll to the "now" point 200 ms later, through message
     * 109 for the 24-hour curve or 111 for the wind curve.
     */
    public void onEventMainThread(CurveScrollEvent event) {
        if (event.mType == CurveDrawer.TYPE.HOUR24) {
            if (event.mPosition != -1) {
                if (hour24View != null) {
                    if (hour24ScrollView != null) {
                        if (hour24ScrollView.getScrollX() != 0) {
                            hour24ScrollView.smoothScrollTo(0, 0);
                        }
                    }
                }
            } else {
                if (messageHandler != null) {
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(109), 200);
                }
            }
        } else if (event.mType == CurveDrawer.TYPE.WIND) {
            if (event.mPosition != -1) {
                if (hourWind24View != null) {
                    if (hourWindScrollView != null) {
                        if (hourWindScrollView.getScrollX() != 0) {
                            hourWindScrollView.smoothScrollTo(0, 0);
                        }
                    }
                }
            } else {
                if (messageHandler != null) {
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(111), 200);
                }
            }
        }
    }

    /**
     * Collects the cities that have data set up, meaning a show type other than ST_NOSET and a
     * non-zero id, in WeatherData order. Returns an empty list when none qualify.
     */
    final List<CityWeatherInfo> getShownCities() {
        final List<CityWeatherInfo> shownCities = new ArrayList<CityWeatherInfo>();
        for (final CityWeatherInfo city : WeatherData.getAllCityWeathers()) {
            if (city.mShowType != CityWeatherInfo.ShowType.ST_NOSET && city.m_cityID != 0) {
                shownCities.add(city);
            }
        }
        return shownCities;
    }

    /**
     * Reports a status in one of two ways. A non-zero mTimeStamp means the page already has data,
     * so only text1 is toasted and the page stays visible. With no data, the loading panel
     * replaces the page and shows both lines. cityInfo and its main info must be non-null, because
     * the debug line reads them first.
     */
    void showLoadingMessage(String text1, String text2) {
        MojiLog.debug(logTag, "cityId=" + cityInfo.m_cityID + ",name=" + cityInfo.mCityName + ",time=" + cityInfo.mWeatherMainInfo.mTimeStamp + ",temp=" + cityInfo.mWeatherMainInfo.mCurrentTemperature);
        // 已有数据时显示toast，否则显示loading界面
        if (cityInfo.mWeatherMainInfo.mTimeStamp != 0) {
            Toast.makeText(getActivity(), text1, Toast.LENGTH_SHORT).show();
        } else {
            loadingText1.setText(text1);
            loadingText2.setText(text2);
            loadingLayout.setVisibility(View.VISIBLE);
            mainWeatherLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        }
    }

    public void markVisible() { // 代表当前fragment可见
        isVisibleToUser = true;
    }

    public void markHidden() { // 代表当前fragment不可见
        isVisibleToUser = false;
    }

    /**
     * Re-checks settings on every resume. A changed voice language or unit, or a pending
     * forceUpdate on the city, marks the page for refresh; refreshIfStale then starts only on the
     * page at Gl.getLastForceCityIndex(). Otherwise the open panel's animation is replayed and the
     * publish time is re-formatted so its age stays current.
     */
    @Override
    public void onResume() {
        boolean needUpdate = false;
        // Resetting the slot 1 and slot 2 flags lets the next idle scroll count those ads as newly
        // on screen.
        weatherAd1Shown = false;
        weatherAd2Shown = false;
        super.onResume();
        if (voiceLanguage != Gl.getVoiceLanguage(false) || Gl.getSpeedUnit() != speedUnit || Gl.getTempUnit() != tempUnit || Gl.getPressureUnit() != pressureUnit) {
            MojiLog.debug(logTag, "needUpdate 2");
            voiceLanguage = Gl.getVoiceLanguage(false);
            tempUnit = Gl.getTempUnit();
            speedUnit = Gl.getSpeedUnit();
            pressureUnit = Gl.getPressureUnit();
            needUpdate = true;
        }
        if (cityInfo != null && cityInfo.forceUpdate) {
            MojiLog.debug(logTag, "needUpdate 3");
            needUpdate = true;
        }
        MojiLog.debug(logTag, "needUpdate = " + needUpdate);
        if (needUpdate) {
            needsRefresh = true;
            if (cityInfo != null) {
                // Setting forceUpdate on the shared city makes refreshIfStale schedule a refresh
                // even when the data isn't old.
                cityInfo.forceUpdate = true;
            }
            if (Gl.getLastForceCityIndex() == cityPosition) {
                refreshIfStale();
            }
        } else {
            resetHour24Panels();
            collapseOnScroll();
            // 更新发布时间的时效性
            updatePublishTime(cityInfo);
        }

    }

    /**
     * Schedules a pull-to-refresh when the city is marked ST_NEED_BE_UPDATE, is older than the
     * update interval, or carries forceUpdate. The interval is given in hours: 1.5 h becomes 1.5 *
     * 3600 * 1000 = 5,400,000 ms. forceUpdate is cleared at scheduling time. Removing message 100
     * first means calls repeated within 800 ms start only one refresh.
     */
    public void refreshIfStale() {
        final CityWeatherInfo cityInfo = this.cityInfo;
        if (cityInfo != null) {
            final boolean overInterval = System.currentTimeMillis() - this.cityInfo.mLastUpdateTimeStamp > (long) (Gl.getUpdaterIntervalTime() * 3600.0F * 1000.0F);
            if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE || overInterval || cityInfo.forceUpdate) {
                isRefreshing = true;
                cityInfo.forceUpdate = false;
                messageHandler.removeMessages(100);
                messageHandler.sendEmptyMessageDelayed(100, 800L);
            }
        }
    }

    /**
     * Scroll 24-hour curve to "now"
     */
    private void scrollHour24ToNow() {
        // Finds the point labelled with the localized "now" string in the float view's data, then
        // smooth-scrolls the strip so that scrollX equals the point's x, putting it at the left
        // edge. Any exception is logged and the scroll skipped.
        if (hour24ScrollView != null) {
            if (hour24FloatView != null) {
                try {
                    int pos = DataPointsConvertor.indexOfLabel(hour24FloatView.getData(),
                            ResUtil.getString2(R.string.now));
                    float x = hour24FloatView.getPointX(pos);
                    hour24ScrollView.smoothScrollTo((int) x, 0);
                } catch (Exception e) {
                    MojiLog.debug(this, e);
                }
            }
        }
    }

    /**
     * Same steps as scrollHour24ToNow, applied to the wind strip and its float view.
     */
    private void scrollWindToNow() {
        if (hourWindScrollView != null) {
            if (hourWindFloatView != null) {
                try {
                    int pos = DataPointsConvertor.indexOfLabel(hourWindFloatView.getData(),
                            ResUtil.getString2(R.string.now));
                    float x = hourWindFloatView.getPointX(pos);
                    hourWindScrollView.smoothScrollTo((int) x, 0);
                } catch (Exception e) {
                    MojiLog.debug(this, e);
                }
            }
        }
    }

    // Fragment销毁操作
    @Override
    public void onDestroy() {
        // Releases everything this fragment registered or holds, in this order: EventBus; the ad
        // image drawables, whose callbacks are cleared so they no longer point at their views; the
        // list and its adapter; the broadcast receiver registered on the Activity; and the last
        // life-index bitmap. super.onDestroy runs last.
        EventBus.getDefault().unregister(this);
        if (weatherAd0Pic != null && weatherAd0Pic.getDrawable() != null) {// 首图
            weatherAd0Pic.getDrawable().setCallback(null);
            weatherAd0Pic.setImageDrawable(null);
        }
        if (weatherAd1Pic != null && weatherAd1Pic.getDrawable() != null) {// 尾图
            weatherAd1Pic.getDrawable().setCallback(null);
            weatherAd1Pic.setImageDrawable(null);
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView.removeAllViewsInLayout();
            if (listView.getBackground() != null) {
                listView.getBackground().setCallback(null);
            }
            listView = null;
        }
        // 解除广播注册
        getActivity().unregisterReceiver(feedReceiver);
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!Util.isAppOnForeground(getActivity())) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // 设置风向图标
    private void updateWindIcon(CityWeatherInfo cityInfo) {
        // Chooses the current wind icon. The breeze/variable text and the rotate text each have a
        // dedicated icon. Otherwise, unless Util.useDefaultWindIcon() is true, getWindIconRes maps
        // the direction text, with a no-wind icon when main info is absent. Does nothing without
        // an Activity.
        if (getActivity() != null) {
            if (cityInfo.mWeatherMainInfo != null && (getActivity().getResources().getString(R.string.trend_wind_breeze).equals(cityInfo.mWeatherMainInfo.mWindDirection)
                    || getActivity().getResources().getString(R.string.trend_wind_nofixd).equals(cityInfo.mWeatherMainInfo.mWindDirection))) {
                windDirectionIcon.setImageResource(R.drawable.main_icon_wind);
                windDirectionIcon.setVisibility(View.VISIBLE);
            } else if (getActivity().getResources().getString(R.string.trend_wind_rotate).equals(cityInfo.mWeatherMainInfo.mWindDirection)) {
                windDirectionIcon.setImageResource(R.drawable.main_icon_wind_rotate);
                windDirectionIcon.setVisibility(View.VISIBLE);
            } else if (!Util.useDefaultWindIcon()) {
                if (cityInfo.mWeatherMainInfo != null) {
                    windDirectionIcon.setImageResource(getWindIconRes(cityInfo.mWeatherMainInfo.mWindDirection, getActivity()));
                } else {
                    windDirectionIcon.setImageResource(R.drawable.main_icon_wind_no);
                }
                windDirectionIcon.setVisibility(View.VISIBLE);
            } else {
                windDirectionIcon.setImageResource(R.drawable.main_icon_wind);
                windDirectionIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    // 根据风向文字取得对应的图标
    private int getWindIconRes(String windDirection, Context context) {
        // Maps the direction text to one of eight icons by comparing it with the localized
        // trend_wind_1 to trend_wind_8 strings. Empty or null text, the first direction and any
        // unmatched text all yield trend_wind_1.
        int iconRes = R.drawable.trend_wind_1;
        if (Util.isNotEmpty(windDirection) && !windDirection.equals(ResUtil.getString2(R.string.trend_wind_1))) {
            if (windDirection.equals(ResUtil.getString2(R.string.trend_wind_2))) {
                iconRes = R.drawable.trend_wind_2;
            } else if (windDirection.equals(ResUtil.getString2(R.string.trend_wind_3))) {
                iconRes = R.drawable.trend_wind_3;
            } else if (windDirection.equals(ResUtil.getString2(R.string.trend_wind_4))) {
                iconRes = R.drawable.trend_wind_4;
            } else if (windDirection.equals(ResUtil.getString2(R.string.trend_wind_5))) {
                iconRes = R.drawable.trend_wind_5;
            } else if (windDirection.equals(ResUtil.getString2(R.string.trend_wind_6))) {
                iconRes = R.drawable.trend_wind_6;
            } else if (windDirection.equals(ResUtil.getString2(R.string.trend_wind_7))) {
                iconRes = R.drawable.trend_wind_7;
            } else if (windDirection.equals(ResUtil.getString2(R.string.trend_wind_8))) {
                iconRes = R.drawable.trend_wind_8;
            }
        }
        return iconRes;
    }

    // 把城市天气数据绑定到页面上
    private void bindWeatherData(CityWeatherInfo cityInfo) {
        // Fills the whole page from cityInfo: ads, both hourly curves, the current block, the
        // multi-day wind row, the life-index grid and the coupon bubble. Third-party slots are
        // bound first, using the ad1CanShow/ad2CanShow values left by the previous bind; an own ad
        // for the same slot can then hide them and clear the flag. Some sections have their own
        // try, so a failure there skips only that section; any other exception abandons the rest
        // of the bind. needsRebind is cleared up front.
        bindThirdPartyAd(bottomAdType, AdEventUtil.getAdData(bottomAdType));
        bindThirdPartyAd(middleAdType, AdEventUtil.getAdData(middleAdType));
        needsRebind = false;
        try {
            Advertisement.AdInfo glimAd;
            if (cityInfo != null) {
                glimAd = cityInfo.mAdvertisement.getAdInfo("glim_0");
            } else {
                glimAd = null;
            }
            // glim_0 controls the glim button: it is shown, given its image and click handler, and
            // reported as WEATHER_AD_GLIM_SHOW only when the ad needs showing.
            if (glimAd != null) {
                if (glimAd.needShow()) {
                    glimButton.setVisibility(View.VISIBLE);
                    EventManager.getInstance().send(EVENT_TAG.WEATHER_AD_GLIM_SHOW, "" + glimAd.item.id);
                    glimAd.item.setImageView(glimButton);
                    glimButton.setOnClickListener(new WeatherAdClickListener(this, glimAd));
                } else {
                    glimButton.setVisibility(View.GONE);
                }
            } else {
                glimButton.setVisibility(View.GONE);
            }
            Advertisement.AdInfo weatherAd0;
            if (cityInfo != null) {
                weatherAd0 = cityInfo.mAdvertisement.getAdInfo("weather_0");
            } else {
                weatherAd0 = null;
            }
            if (weatherAd0 != null) {
                if (weatherAd0.needShow()) {
                    weatherAd0Layout.setVisibility(View.VISIBLE);
                    weatherAd0Id = weatherAd0.item.id;
                    weatherAd0.item.setImageView(weatherAd0Pic);
                    // showType 3 hides the close icon, so the user has no way to dismiss this ad
                    // from the page.
                    if (weatherAd0.item.showType == 3) {
                        weatherAd0Close.setVisibility(View.GONE);
                    }
                } else {
                    weatherAd0Layout.setVisibility(View.GONE);
                }
            } else {
                weatherAd0Layout.setVisibility(View.GONE);
            }
            Advertisement.AdInfo weatherAd1;
            if (cityInfo != null) {
                weatherAd1 = cityInfo.mAdvertisement.getAdInfo("weather_1");
            } else {
                weatherAd1 = null;
            }
            if (weatherAd1 != null) {
                // An own middle ad takes the slot unless the user closed it. The third-party
                // middle views are hidden and ad1CanShow is cleared, so later binds don't fill
                // them again. A URL containing "opentype=feeds" also hides the image and the close
                // icon.
                if (weatherAd1.needShow() && !AdEventUtil.isAdClosed(middleAdType)) {
                    tenAd1Container.setVisibility(View.GONE);
                    ad1Layout.setVisibility(View.GONE);
                    ad1CanShow = false;
                    weatherAd1Layout.setVisibility(View.VISIBLE);
                    weatherAd1.item.setImageView(weatherAd1Pic);
                    if (weatherAd1.item.url.contains("opentype=feeds")) {
                        weatherAd1Pic.setVisibility(View.GONE);
                        weatherAd1Close.setVisibility(View.GONE);
                    }
                    weatherAd1Id = weatherAd1.item.id;
                    if (weatherAd1.item.showType == 3) {
                        weatherAd1Close.setVisibility(View.GONE);
                    }
                } else {
                    weatherAd1Layout.setVisibility(View.GONE);
                }
            } else {
                weatherAd1Layout.setVisibility(View.GONE);
            }
            Advertisement.AdInfo weatherAd2 = cityInfo.mAdvertisement.getAdInfo("weather_2");
            Log.d("devlog", "weatherAd2==" + weatherAd2);
            if (weatherAd2 != null) {
                // The bottom slot follows the same rule. If the own ad needs no showing and the
                // slot isn't closed, ad2CanShow is set again so a third-party bottom ad can appear
                // on the next bind.
                if (weatherAd2.needShow() && !AdEventUtil.isAdClosed(bottomAdType)) {
                    tenAd2Container.setVisibility(View.GONE);
                    ad2Layout2.setVisibility(View.GONE);
                    ad2CanShow = false;
                    ad2Layout.setVisibility(View.VISIBLE);
                    try {
                        if (Util.isNotEmpty(weatherAd2.item.url)) {
                            MojiLog.debug(logTag, "mWeatherAd2 url2:" + weatherAd2.item.url);
                            Uri uri = Uri.parse(weatherAd2.item.url);
                            if (uri != null) {
                                // A URL query parameter operation=1 hides ourAdIcon; a parse
                                // failure only skips this check.
                                String operation = uri.getQueryParameter("operation");
                                if (Util.isNotEmpty(operation) && operation.equals("1")) {
                                    ourAdIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ourAd2Layout.setVisibility(View.VISIBLE);
                    weatherAd2Id = weatherAd2.item.id;
                    if (Util.isNotEmpty(weatherAd2.item.title)) {
                        ourAd2TitleText.setText(weatherAd2.item.title);
                    } else {
                        ourAd2TitleText.setText(R.string.below_content_from_third);
                    }
                    if (Util.isNotEmpty(weatherAd2.item.description)) {
                        ourAd2ContentText.setVisibility(View.VISIBLE);
                        ourAd2ContentText.setText(weatherAd2.item.description);
                    } else {
                        ourAd2ContentText.setVisibility(View.GONE);
                    }
                    // A new ImageView is created on each bind and replaces the container's
                    // children; setImageView also receives twice the side-margin dimension.
                    ImageView adImage = new ImageView(getActivity());
                    weatherAd2.item.setImageView(adImage,
                            (int) ResUtil.getDimension2(R.dimen.weather_third_ad_margin_left) * 2);
                    ourAd2Container.removeAllViews();
                    ourAd2Container.addView(adImage);
                    if (weatherAd2.item.showType == 3) {
                        ourAd2CloseIcon.setVisibility(View.GONE);
                    }
                } else if (!weatherAd2.needShow() && !AdEventUtil.isAdClosed(bottomAdType)) {
                    ad2CanShow = true;
                    ad2Layout.setVisibility(View.GONE);
                } else {
                    ad2Layout.setVisibility(View.GONE);
                }
            } else {
                ad2Layout.setVisibility(View.GONE);
            }
            // Special-weather ad: when it needs showing, it gets its text and image, and the
            // default title if its own title is empty. Otherwise the layout is hidden, but only if
            // it is currently visible.
            Advertisement.AdInfo specialWeatherAd = cityInfo.mAdvertisement.getAdInfo("specialweather_0");
            if (specialWeatherAd != null) {
                if (specialWeatherAd.needShow()) {
                    specialWeatherLayout.setVisibility(View.VISIBLE);
                    specialWeatherDescText.setText(specialWeatherAd.item.description);
                    specialWeatherAd.item.setImageView(specialWeatherPic);
                    if (Util.isEmpty(specialWeatherAd.item.title)) {
                        specialWeatherTitleText.setText(R.string.special_weather);
                    } else {
                        specialWeatherTitleText.setText(specialWeatherAd.item.title);
                    }
                    specialWeatherRl.setOnClickListener(new TyphoonAdClickListener(this, specialWeatherAd));
                } else if (specialWeatherLayout != null && specialWeatherLayout.getVisibility() == View.VISIBLE) {
                    specialWeatherLayout.setVisibility(View.GONE);
                }
            } else if (specialWeatherLayout != null && specialWeatherLayout.getVisibility() == View.VISIBLE) {
                specialWeatherLayout.setVisibility(View.GONE);
            }
            // Curve data is replaced before the animation of whichever panel is visible is
            // replayed.
            try {
                updateHour24Curve(cityInfo);
                updateWindCurve(cityInfo);
                if (hour24ParentLayout != null && hour24ParentLayout.getVisibility() == View.VISIBLE && hour24View != null) {
                    hour24View.playAnimation();
                }
                if (hourWindParentLayout != null && hourWindParentLayout.getVisibility() == View.VISIBLE && hourWind24View != null) {
                    hourWind24View.playAnimation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cityInfoView.update(cityInfo);
            try {
                updateCurrentWeather(cityInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the city has no trend list, trendInfoList keeps the previous one, and
            // updateWindItems reuses it.
            if (cityInfo.mWeatherTrendInfoList != null) {
                trendInfoList = cityInfo.mWeatherTrendInfoList;
            }
            try {
                // 6 is the number of days that fit in one screen width; more trend days widen the
                // strip in proportion (see updateWindItems).
                updateWindItems(6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The grid is rebuilt from scratch on every bind. Only index levels accepted by
            // isIndexShown are kept, in their original order.
            lifeLayout.removeAllViews();
            List<WeatherIndexInfo> indexList = new ArrayList<>();
            for (int i = 0; i < cityInfo.mWeatherIndexInfoList.size(); i++) {
                if (isIndexShown(cityInfo.mWeatherIndexInfoList.get(i).mIndexLevel)) {
                    indexList.add(cityInfo.mWeatherIndexInfoList.get(i));
                }
            }
            // 用广告数据覆盖对应的生活指数
            try {
                // Ad overlays: an ad at position "index_12" parses to level 12. It overwrites the
                // icon, description, name or URL of the first kept index with that level, field by
                // field, and only where the ad's field is non-empty. A malformed position stops
                // all remaining overlays.
                for (Advertisement.AdInfo indexAd : cityInfo.mAdvertisement.getIndex()) {
                    int level = Integer.parseInt(indexAd.position.substring("index_".length(), indexAd.position.length()));
                    for (WeatherIndexInfo indexInfo : indexList) {
                        if (indexInfo.mIndexLevel == level) {
                            if (!Util.isEmpty(indexAd.item.icon)) {
                                indexInfo.mIconUrl = indexAd.item.icon;
                            }
                            if (!Util.isEmpty(indexAd.item.description)) {
                                indexInfo.mIndexDes = indexAd.item.description;
                            }
                            if (!Util.isEmpty(indexAd.item.title)) {
                                indexInfo.mIndexName = indexAd.item.title;
                            }
                            if (!Util.isEmpty(indexAd.item.url)) {
                                indexInfo.mIndexWapUrl = indexAd.item.url;
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                MojiLog.warn(this, e);
            }
            if (indexList.size() != 0) {
                for (int i = 0; i < indexList.size(); i++) {
                    // Level 1 entries are laid out by addLimitNumberItem in the same grid slot;
                    // every other level uses the generic life item.
                    if (indexList.get(i).mIndexLevel == 1) {
                        MojiLog.debug(logTag, "设置尾号限行");
                        try {
                            addLimitNumberItem(indexList.get(i), i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Two-column absolute grid: each cell is screenWidth/2 - 1 wide and
                            // 60dp tall, rows are 60dp + 2 px apart, and right-column cells start
                            // 1 px past the middle. Example with screenWidth 1080 at density 3 and
                            // i = 3: left = 1 * 1080 / 2 + 1 = 541, top = (3 / 2) * 182 = 182.
                            View lifeItem = inflater.inflate(R.layout.layout_life_item, lifeLayout, false);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2 - 1,
                                    Math.round(ResUtil.getDensity() * 60.0F));
                            int left = i % 2 * screenWidth / 2 + (i % 2 == 0 ? 0 : 1);
                            int top = i / 2 * Math.round(ResUtil.getDensity() * 60.0F + 2.0F);
                            layoutParams.leftMargin = left;
                            layoutParams.topMargin = top;
                            lifeLayout.addView(lifeItem, i, layoutParams);
                            lifeLayout.requestLayout();
                            RemoteImageView lifeImage = (RemoteImageView) lifeItem.findViewById(R.id.life_image_1);
                            // The icon downloads on a background thread and is set when ready; a
                            // click opens the index page with itemType -1, so the index name is
                            // used as title.
                            new ImageLoadTask(lifeImage).execute(indexList.get(i).mIconUrl);
                            lifeItem.setOnClickListener(new IndexClickListener(indexList.get(i), -1));
                            ((TextView) lifeItem.findViewById(R.id.life_text_1)).setText(indexList.get(i).mIndexDes);
                            ((TextView) lifeItem.findViewById(R.id.life_text_2)).setText(indexList.get(i).mIndexName);
                            // When the city has no UV value, the ultraviolet index's description
                            // is written into mUV on the shared city object.
                            if (ResUtil.getString2(R.string.life_index_ultraviolet).equals(indexList.get(i).mIndexName)
                                    && cityInfo.mWeatherMainInfo != null && Util.isEmpty(cityInfo.mWeatherMainInfo.mUV)) {
                                cityInfo.mWeatherMainInfo.mUV = indexList.get(i).mIndexDes;
                            }
                            // The bottom divider spans the full width when the count is even and
                            // one column otherwise.
                            if (indexList.size() % 2 == 0) {
                                LinearLayout.LayoutParams divisionParams = new LinearLayout.LayoutParams(screenWidth, 1);
                                lastDivisionIcon.setLayoutParams(divisionParams);
                            } else {
                                LinearLayout.LayoutParams divisionParams = new LinearLayout.LayoutParams(screenWidth / 2 - 1, 1);
                                lastDivisionIcon.setLayoutParams(divisionParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 奇数个指数时用空白块补齐
                if (indexList.size() % 2 != 0) {
                    new LinearLayout.LayoutParams(screenWidth, 1);
                    ImageView blankView = new ImageView(getActivity());
                    blankView.setBackgroundResource(R.drawable.main_press_bkg);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2 - 1,
                            Math.round(ResUtil.getDensity() * 60.0F));
                    int left = screenWidth / 2 + 1;
                    int top = (indexList.size() - 1) / 2 * Math.round(ResUtil.getDensity() * 60.0F + 2.0F);
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    lifeLayout.addView(blankView, indexList.size(), layoutParams);
                    lifeLayout.requestLayout();
                }
            }
            // Message 106 runs the AQI check one second later, and only on the page at
            // Gl.getLastForceCityIndex().
            Message message = messageHandler.obtainMessage(106);
            messageHandler.sendMessageDelayed(message, 1000L);
        } catch (Exception e) {
            MojiLog.error(logTag, "", e);
        }
        // The coupon bubble is updated even when the main bind above failed.
        try {
            updateCouponIcon(cityInfo);
        } catch (Exception e) {
            MojiLog.debug(this, "", e);
        }
    }

    // 需要显示的生活指数
    private boolean isIndexShown(int indexLevel) {
        // Index levels shown in the grid: 7, 12, 17, 20, 21 and 28. Every other level returns
        // false.
        boolean shown;
        switch (indexLevel) {
            case 7:
            case 12:
            case 17:
            case 20:
            case 21:
            case 28:
                shown = true;
                break;
            default:
                shown = false;
                break;
        }
        return shown;
    }

    // 更新页面
    public class WeatherAdapter extends BaseAdapter {
        /**
         * Single-row adapter: one view type, one item, and each item is its own position.
         * getPageView builds and refreshes the row, so notifyDataSetChanged is how other code asks
         * for a rebind.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long time = System.currentTimeMillis();
            MojiLog.debug("timeOpt", "position = " + position + "; time = " + (System.currentTimeMillis() - time) + "ms");
            return getPageView(position, convertView, parent);
        }
    }

    public static class WeatherHolder {

    }

    /**
     * Downloads one icon on a background thread and sets it on the target view on the main thread;
     * a null result leaves the view unchanged. The bitmap is also stored in the fragment's
     * lastBitmap field.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;

        protected Bitmap doInBackground(String... uri) {
            lastBitmap = downloadBitmap(uri[0]);
            return lastBitmap;
        }

        /**
         * Called from onPostExecute, so it runs on the main thread.
         */
        protected void showBitmap(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                imageView.setImageBitmap(result);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Blocking HTTP GET of uri, decoded with BitmapFactory. Returns null for a malformed URL, an
     * I/O error or data that can't be decoded. It performs network I/O, so it must run off the
     * main thread, as ImageLoadTask does.
     */
    private Bitmap downloadBitmap(String uri) {
        Bitmap bitmap = null;
        HttpURLConnection con = null;
        InputStream is = null;

        try {
            con = (HttpURLConnection) new URL(uri).openConnection();
            con.setDoInput(true);
            con.connect();
            is = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Chooses the bubble icon at the top of the page. A locally stored coupon_0 takes precedence;
     * otherwise coupon_1 is shown while within its show time and with a non-empty icon. The view
     * tag records which coupon is active ("coupon_0", "coupon_1" or "empty"), and onClick reads
     * it.
     */
    private void updateCouponIcon(CityWeatherInfo cityInfo) {//气泡更新
        if (Util.hasLocalCoupon(cityInfo)) {//本地气泡
            spriteIcon.setVisibility(View.VISIBLE);
            final Advertisement.AdInfo couponAd0 = cityInfo.mAdvertisement.getAdInfo("coupon_0");
            // The local file name is the icon URL's last path segment plus ".png": an icon
            // ".../a/b.jpg" gives "b.jpg.png" in the coupon directory.
            String fileName = new File(couponAd0.item.icon).getName() + ".png";
            Bitmap icon = BitmapFactory.decodeFile(Constants.WEATHER_AD_COUPON + fileName);
            spriteIcon.setImageBitmap(icon);
            spriteIcon.setTag("coupon_0");
        } else {//服务器推送的气泡
            Advertisement.AdInfo couponAd1 = cityInfo.mAdvertisement.getAdInfo("coupon_1");
            if (couponAd1 != null && couponAd1.item != null && couponAd1.inShowTime() && !TextUtils.isEmpty(couponAd1.item.icon)) {
                spriteIcon.setVisibility(View.VISIBLE);
                spriteIcon.setTag("coupon_1");
                // The corner-show event is sent only when the item has an image.
                if (couponAd1.item.image != null) {
                    EventManager.getInstance().send(EVENT_TAG.WEATHER_AD_CORNER_SHOW, String.valueOf(couponAd1.item.id));
                }
            } else {//气泡消失
                spriteIcon.setTag("empty");
                spriteIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the 24-hour temperature curve with sunrise/sunset labels and sizes the strip at 51dp
     * per point. Does nothing without the view or a city, or when there are no hourly forecasts.
     */
    private void updateHour24Curve(CityWeatherInfo cityInfo) {
        if (hour24View != null && cityInfo != null) {
            if (cityInfo.m24HourForecastList == null || cityInfo.m24HourForecastList.size() == 0) {
                return;
            }

            TimeZone tz;
            String city_timezone = cityInfo.mWeatherMainInfo.mTimezone;
            Date firstSunriseDate = getSunTime(cityInfo, city_timezone, true);
            Date firstSunsetDate = getSunTime(cityInfo, city_timezone, false);
            tz = TimeZone.getTimeZone(city_timezone);
            // Sets the shared formatter's time zone before every formatDate call below, including
            // those inside getSunTimeText, so the labels use the city's local time.
            MojiDateUtil.setFormatTimeZone(tz, "HH:mm");

            String sunrise = MojiDateUtil.formatDate(firstSunriseDate, "HH:mm");
            String sunset = MojiDateUtil.formatDate(firstSunsetDate, "HH:mm");
            // 第一个元素晚于日出或者日落时，显示明天的日出日落
            long firstPredictTime = cityInfo.m24HourForecastList.get(0).mPredictDate;
            // If the first forecast hour is already past today's sunrise (or sunset), the label
            // shows the next day's time. With sunrise at 06:10 and a first hour of 07:00,
            // tomorrow's sunrise is used.
            if (isPredictInFuture(firstSunriseDate, firstPredictTime, tz)) {
                sunrise = getSunTimeText(cityInfo, city_timezone, true);
            }
            if (isPredictInFuture(firstSunsetDate, firstPredictTime, tz)) {
                sunset = getSunTimeText(cityInfo, city_timezone, false);
            }
            Vector<DataPoint> points = DataPointsConvertor.toHour24Points(
                    cityInfo.mWeatherMainInfo, cityInfo.m24HourForecastList,
                    sunrise,
                    sunset, city_timezone);
            hour24View.setData(points);
            ViewGroup.LayoutParams layout = hour24View.getLayoutParams();
            // Example at density 3, where 51dp is 153 px: 25 points give a 3825 px wide curve. The
            // float view receives the same points.
            layout.width = points.size() * UiUtil.dpToPx(51);
            hour24View.setLayoutParams(layout);

            hour24FloatView.setType(CurveDrawer.TYPE.HOUR24);
            hour24FloatView.setData(points);
        }
    }

    /**
     * Same sun-time rules as updateHour24Curve. The width adds UiUtil.getWindIconSize() to
     * the 51dp per point.
     */
    private void updateWindCurve(CityWeatherInfo cityInfo) {
        // Shares the early returns and the sun-label selection of updateHour24Curve, including
        // setting the formatter's time zone before any formatting.
        if (hourWind24View != null && cityInfo != null) {
            if (cityInfo.m24HourForecastList == null || cityInfo.m24HourForecastList.size() == 0) {
                return;
            }
            TimeZone tz;
            String city_timezone = cityInfo.mWeatherMainInfo.mTimezone;
            Date firstSunriseDate = getSunTime(cityInfo, city_timezone, true);
            Date firstSunsetDate = getSunTime(cityInfo, city_timezone, false);
            tz = TimeZone.getTimeZone(city_timezone);
            MojiDateUtil.setFormatTimeZone(tz, "HH:mm");

            String sunrise = MojiDateUtil.formatDate(firstSunriseDate, "HH:mm");
            String sunset = MojiDateUtil.formatDate(firstSunsetDate, "HH:mm");
            // 第一个元素晚于日出或者日落时，显示明天的日出日落
            long firstPredictTime = cityInfo.m24HourForecastList.get(0).mPredictDate;
            if (isPredictInFuture(firstSunriseDate, firstPredictTime, tz)) {
                sunrise = getSunTimeText(cityInfo, city_timezone, true);
            }
            if (isPredictInFuture(firstSunsetDate, firstPredictTime, tz)) {
                sunset = getSunTimeText(cityInfo, city_timezone, false);
            }
            Vector<DataPoint> points = DataPointsConvertor.toWindPoints(
                    cityInfo.mWeatherMainInfo, cityInfo.m24HourForecastList,
                    sunrise,
                    sunset, city_timezone);
            hourWind24View.setData(points);
            ViewGroup.LayoutParams layout = hourWind24View.getLayoutParams();
            // Example at density 3: 25 points at 153 px each plus an icon size of 60 px give 3885
            // px.
            layout.width = points.size() * UiUtil.dpToPx(51) + UiUtil.getWindIconSize();
            hourWind24View.setLayoutParams(layout);

            hourWindFloatView.setType(CurveDrawer.TYPE.WIND);
            hourWindFloatView.setData(points);
        }
    }

    /**
     * Returns true when time (epoch ms) is strictly after sunTime, and also when sunTime or tz is
     * null; equal instants return false. The Calendar only round-trips the instant, so tz doesn't
     * change the result.
     */
    private boolean isPredictInFuture(Date sunTime, long time, TimeZone tz) {
        if (sunTime != null && tz != null) {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTime(sunTime);
            if (!(time > cal.getTimeInMillis())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 取得下一天的日出或者日落时间
     *
     * @param cityInfo
     * @param city_timezone
     * @param isSunrise     true : 日出时间
     * @return
     */
    private String getSunTimeText(CityWeatherInfo cityInfo, String city_timezone, boolean isSunrise) {
        List<WeatherDayDetailInfo> detailInfoList = cityInfo.mWeatherDayDetailInfoList;
        // Stays 0 when no row falls on today in the city's zone, so the first row is then treated
        // as today.
        int todayPosition = 0;
        if (detailInfoList != null) {

            for (int i = 0; i < detailInfoList.size(); i++) {
                WeatherDayDetailInfo detailInfo = detailInfoList.get(i);
                // 寻找与当前日期相同的数据
                if (MojiDateUtil.isTodayInZone(new Date(detailInfo.mPredictDate), city_timezone)) {
                    todayPosition = i;
                    break;
                }
            }
            // Requires a row after today's. Formatting uses whatever zone the caller last set
            // through MojiDateUtil.setFormatTimeZone.
            if (todayPosition < detailInfoList.size() - 1) {
                if (isSunrise) {
                    long sunriseTime = detailInfoList.get(todayPosition + 1).mSunRise;
                    return MojiDateUtil.formatDate(new Date(sunriseTime), "HH:mm");
                } else {
                    long sunsetTime = detailInfoList.get(todayPosition + 1).mSunSet;
                    return MojiDateUtil.formatDate(new Date(sunsetTime), "HH:mm");
                }
            }
        }
        // Fixed times are used when there is no detail list or no next row.
        return isSunrise ? "06:00" : "18:00";
    }

    /**
     * 取得当天的日出或者日落时间
     *
     * @param cityInfo
     * @param city_timezone
     * @param isSunrise     : true 取当前的日出时间
     * @return
     */
    private Date getSunTime(CityWeatherInfo cityInfo, String city_timezone, boolean isSunrise) {
        // Locates today's row by the same search as getSunTimeText.
        List<WeatherDayDetailInfo> detailInfoList = cityInfo.mWeatherDayDetailInfoList;
        int todayPosition = 0;
        if (detailInfoList != null) {
            for (int i = 0; i < detailInfoList.size(); i++) {
                WeatherDayDetailInfo detailInfo = detailInfoList.get(i);
                // 寻找与当前日期相同的数据
                if (MojiDateUtil.isTodayInZone(new Date(detailInfo.mPredictDate), city_timezone)) {
                    todayPosition = i;
                    break;
                }
            }
            // Today's row is used only when a following row exists, the same bound as
            // getSunTimeText. Otherwise, and when there is no list at all, the main info's sunrise
            // or sunset is returned.
            if (todayPosition < detailInfoList.size() - 1) {
                return isSunrise ? new Date(detailInfoList.get(todayPosition).mSunRise) : new Date(detailInfoList.get(todayPosition).mSunSet);
            }
        }
        return isSunrise ? new Date(cityInfo.mWeatherMainInfo.mSunRise) : new Date(cityInfo.mWeatherMainInfo.mSunSet);
    }

    /**
     * Fills the current-weather block and the today/tomorrow cards. Sentinel values mark missing
     * data: a current temperature of -100 leaves the old text, and a low of -274 or a high of 100
     * becomes "--". Whether now lies between sunrise and sunset decides which of today's values
     * and which sun label are shown.
     */
    private void updateCurrentWeather(CityWeatherInfo cityInfo) {//刷新实时信息界面
        TodayDetailClickListener listener = new TodayDetailClickListener(this);
        temperatureText.setOnClickListener(listener);
        temperatureText.setVisibility(View.VISIBLE);
        if (cityInfo.mWeatherMainInfo.mCurrentTemperature != -100) {
            String tempString = UNIT_TEMP.getValueStringByCurrentUnitTemp(
                    cityInfo.mWeatherMainInfo.mCurrentTemperature, false);
            temperatureText.setText(tempString + "\u00b0");
        }
        descriptionText.setText(cityInfo.mWeatherMainInfo.mWeatherDescription);
        String lowTemp = cityInfo.mWeatherMainInfo.mLowTemperature != -274 ? UNIT_TEMP
                .getValueStringByCurrentUnitTemp(
                        cityInfo.mWeatherMainInfo.mLowTemperature, false)
                : "--";
        String highTemp = cityInfo.mWeatherMainInfo.mHighTemperature != 100 ? UNIT_TEMP
                .getValueStringByCurrentUnitTemp(
                        cityInfo.mWeatherMainInfo.mHighTemperature, false)
                : "--";

        tipsText.setContentDescription(//语音播报
                ResUtil.getString2(R.string.talkback_tempretrue_diff)
                        + lowTemp
                        + ResUtil.getString2(R.string.talkback_tempretrue_diff_dot)
                        + highTemp + UNIT_TEMP.getSymbolByCurrentUnitTemp());
        updateWindIcon(cityInfo);
        // A pressure or real-feel string that doesn't parse falls back to 0 before formatting.
        int airPressure = 0;
        try {
            airPressure = Integer.parseInt(cityInfo.mWeatherMainInfo.mAirPressure);
        } catch (NumberFormatException e) {
        }
        int realFeel = 0;
        try {
            realFeel = Integer.parseInt(cityInfo.mWeatherMainInfo.mRealFeel);
        } catch (NumberFormatException e) {
        }
        windText.setText(UNIT_SPEED.getWindDescription(
                cityInfo.mWeatherMainInfo.mWindLevel,
                cityInfo.mWeatherMainInfo.mWindSpeeds));
        pressureText.setText(UNIT_PRESSURE.getValueStringByCurrentUnitPressure(airPressure, true));
        realFeelText.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(realFeel, true));
        // Example: tips "Storm||Stay in" with the special-weather flag shows "Storm" in place of
        // humidity. Without the flag, or when the first part is empty, humidity is shown as an
        // integer percentage.
        if (!("".equals(cityInfo.mWeatherMainInfo.mTips.trim()))) {// 非空
            MojiLog.debug(logTag, "tips=" + cityInfo.mWeatherMainInfo.mTips);
            String[] tips = cityInfo.mWeatherMainInfo.mTips.split("\\|\\|"); //根据||分割的字符串数组
            if (!"".equals(tips[0]) && cityInfo.mWeatherMainInfo.mIsSpecialWeather) {
                tipsText.setText(tips[0]);//针对特殊天气(恶劣天气)显示tips
                tipsText.setVisibility(View.VISIBLE);
                humidityText.setVisibility(View.GONE);
            } else {
                tipsText.setVisibility(View.GONE);
                humidityText.setVisibility(View.VISIBLE);
                humidityText.setText((int) cityInfo.mWeatherMainInfo.mHumidity + "%");
            }
        } else {
            tipsText.setVisibility(View.GONE);
            humidityText.setVisibility(View.VISIBLE);
            humidityText.setText((int) cityInfo.mWeatherMainInfo.mHumidity + "%");
        }

        List<WeatherTrendInfo> trendList = cityInfo.mWeatherTrendInfoList;
        int todayPosition = 0;
        if (trendList != null) {
            // Compares each row's mDate with today formatted as yyyy/MM/dd in the city's zone.
            // There is no break, so the last matching row wins; 0 is used when nothing matches.
            for (int i = 0; i < trendList.size(); i++) {
                WeatherTrendInfo info = trendList.get(i);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone));
                if (sdf.format(new Date()).equals(info.mDate)) {
                    todayPosition = i;
                }
            }
            todayLunarText.setText(getString(R.string.today));
            tomorrowLunarText.setText(getString(R.string.tomorrow));
            // Tomorrow's card is filled only if a row follows today's. When the high and low
            // descriptions are equal the text appears once; otherwise it reads "high to low".
            if (todayPosition < trendList.size() - 1) {// 当天下一天的数据是否存在
                if (!trendList.get(todayPosition + 1).mHighTempDes.equals(trendList.get(todayPosition + 1).mLowTempDes)) {
                    tomorrowDescText.setText(trendList.get(todayPosition + 1).mHighTempDes + getString(R.string.to) + trendList.get(todayPosition + 1).mLowTempDes);
                } else {
                    tomorrowDescText.setText(trendList.get(todayPosition + 1).mHighTempDes);
                }
                tomorrowIcon.setImageBitmap(ResUtil.decodeRawResourceSampled(UiUtil.getWeatherIcon(trendList.get(todayPosition + 1).mHightWeatherID, true), 2));

                if (trendList.get(todayPosition + 1).mAqiDescription == null || trendList.get(todayPosition + 1).mAqiDescription.length() == 0) {
                    tomorrowAqiLayout.setVisibility(View.GONE);                  //明天AQI
                } else {
                    tomorrowAqiLayout.setVisibility(View.VISIBLE);
                    // AQI text: the literal "污染" is removed, "非常不良" is replaced by "很差", and
                    // anything else is shown as given. An empty or null description hides the AQI
                    // row.
                    if (trendList.get(todayPosition + 1).mAqiDescription.contains("污染")) {
                        tomorrowAqiText.setText(trendList.get(todayPosition + 1).mAqiDescription.replace("污染", ""));
                    } else if (trendList.get(todayPosition + 1).mAqiDescription.equals("非常不良")) {
                        tomorrowAqiText.setText("很差");
                    } else {
                        tomorrowAqiText.setText(trendList.get(todayPosition + 1).mAqiDescription);
                    }
                    tomorrowAqiIcon.setImageDrawable(getAqiDrawable(trendList.get(todayPosition + 1).mAqiLevel));
                }
                Date sunRiseDate = new Date(cityInfo.mWeatherMainInfo.mSunRise); //日出
                Date sunSetDate = new Date(cityInfo.mWeatherMainInfo.mSunSet);//日落
                // 是否在日出和日落之间
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone));//TimeZone时区
                // Calendar.getInstance(zone).getTimeInMillis() is the current instant whatever the
                // zone, so this tests whether now lies between the stored sunrise and sunset
                // instants.
                if (calendar.getTimeInMillis() > sunRiseDate.getTime() && calendar.getTimeInMillis() < sunSetDate.getTime()) {
                    // Daytime: today's card shows the high/low interval, the day description and
                    // the day icon.
                    todayTempIntervalText.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(trendList.get(todayPosition).mHighTemperature, false) + "/" + UNIT_TEMP.getValueStringByCurrentUnitTemp(trendList.get(todayPosition).mLowTemperature, true));

                    if (!trendList.get(todayPosition).mHighTempDes.equals(trendList.get(todayPosition).mLowTempDes)) {
                        todayDescText.setText(trendList.get(todayPosition).mHighTempDes + getString(R.string.to) + trendList.get(todayPosition).mLowTempDes);
                    } else {
                        todayDescText.setText(trendList.get(todayPosition).mHighTempDes);
                    }
                    todayIcon.setImageBitmap(ResUtil.decodeRawResourceSampled(UiUtil.getWeatherIcon(trendList.get(todayPosition).mHightWeatherID, true), 2));

                    if (null == trendList.get(todayPosition).mAqiDescription || trendList.get(todayPosition).mAqiDescription.length() == 0) {
                        todayAqiLayout.setVisibility(View.GONE);
                    } else {
                        todayAqiLayout.setVisibility(View.VISIBLE);
                        if (trendList.get(todayPosition).mAqiDescription.contains("污染")) {
                            todayAqiText.setText(trendList.get(todayPosition).mAqiDescription.replace("污染", ""));
                        } else if (trendList.get(todayPosition).mAqiDescription.equals("非常不良")) {
                            todayAqiText.setText("很差");
                        } else {
                            todayAqiText.setText(trendList.get(todayPosition).mAqiDescription);
                        }
                        todayAqiIcon.setImageDrawable(getAqiDrawable(trendList.get(todayPosition).mAqiLevel));
                    }
                } else {
                    // 当天最低温度
                    todayTempIntervalText.setText(getString(R.string.lowest_temp) + UNIT_TEMP.getValueStringByCurrentUnitTemp(trendList.get(todayPosition).mLowTemperature, true));
                    // Night: today's card shows the night description and the night icon, with
                    // only the low temperature in the interval text.
                    todayDescText.setText(trendList.get(todayPosition).mLowTempDes);
                    todayIcon.setImageBitmap(ResUtil.decodeRawResourceSampled(UiUtil.getWeatherIcon(trendList.get(todayPosition).mLowWeatherID, false), 2));

                    if (null == trendList.get(todayPosition).mAqiDescription || trendList.get(todayPosition).mAqiDescription.length() == 0) {
                        todayAqiLayout.setVisibility(View.GONE);
                    } else {
                        todayAqiLayout.setVisibility(View.VISIBLE);
                        if (trendList.get(todayPosition).mAqiDescription.contains("污染")) {
                            todayAqiText.setText(trendList.get(todayPosition).mAqiDescription.replace("污染", ""));
                        } else if (trendList.get(todayPosition).mAqiDescription.equals("非常不良")) {
                            todayAqiText.setText("很差");
                        } else {
                            todayAqiText.setText(trendList.get(todayPosition).mAqiDescription);
                        }
                        todayAqiIcon.setImageDrawable(getAqiDrawable(trendList.get(todayPosition).mAqiLevel));
                    }
                }
                try {
                    tomorrowTempIntervalText.setText(UNIT_TEMP.getValueStringByCurrentUnitTemp(trendList.get(todayPosition + 1).mHighTemperature, false)
                            + "/" + UNIT_TEMP.getValueStringByCurrentUnitTemp(trendList.get(todayPosition + 1).mLowTemperature, true));//明天高温低温
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Date sunRiseDate = new Date(cityInfo.mWeatherMainInfo.mSunRise);
        Date sunSetDate = new Date(cityInfo.mWeatherMainInfo.mSunSet);
        MojiDateUtil.setFormatTimeZone(TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone), "HH:mm");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone));
        // During the day the label shows today's sunset. Otherwise it shows tomorrow's sunrise
        // from the detail list, indexed with the trend list's today position, and the label is
        // left unchanged if that row doesn't exist.
        if (calendar.getTimeInMillis() > sunRiseDate.getTime() && calendar.getTimeInMillis() < sunSetDate.getTime()) {
            sunriseSunsetText.setText(getString(R.string.sunset) + " " + MojiDateUtil.formatDate(sunSetDate, "HH:mm"));
        } else {
            List<WeatherDayDetailInfo> detailInfoList = cityInfo.mWeatherDayDetailInfoList;
            if (detailInfoList != null && todayPosition + 1 <= detailInfoList.size() - 1) {
                Date nextDate = new Date(detailInfoList.get(todayPosition + 1).mSunRise);
                sunriseSunsetText.setText(getString(R.string.sunrise) + " " + MojiDateUtil.formatDate(nextDate, "HH:mm"));
            }
        }
        // The tomorrow card gets a listener only when a row after today exists.
        todayForecastLayout.setOnClickListener(new DayClickListener(todayPosition));
        if (trendList != null) {
            if (todayPosition != trendList.size() - 1) {
                tomorrowForecastLayout.setOnClickListener(new DayClickListener(todayPosition + 1));
            }
        }
        updatePublishTime(cityInfo);
    }

    /**
     * 添加有关尾号的布局 包含文字
     *
     * @param indexInfo 限行指数
     * @param index 在网格中的位置
     */
    private void addLimitNumberItem(WeatherIndexInfo indexInfo, int index) {
        // Inflates the limit-number cell and places it with the same grid arithmetic as the
        // generic life items, so it occupies grid slot index.
        View view = inflater.inflate(R.layout.layout_limite_num_item, lifeLayout, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2 - 1, Math.round(60 * ResUtil.getDensity()));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // For index 1 on a 1080 px screen: left = 1 * 1080 / 2 + 1 = 541 and top 0.
        int left = index % 2 * screenWidth / 2 + (index % 2 == 0 ? 0 : 1);
        int top = index / 2 * Math.round(2 + 60 * ResUtil.getDensity());
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        lifeLayout.addView(view, index, layoutParams);
        lifeLayout.requestLayout();
        view.setOnClickListener(new IndexClickListener(indexInfo, 0));
        limitNumberText = (TextView) view.findViewById(R.id.tv_limit_number);
        bindLimitNumber(indexInfo);
    }

    /**
     * @param weatherIndexInfo 限行指数
     */
    private void bindLimitNumber(WeatherIndexInfo weatherIndexInfo) {
        // Shows the detail text, or the no-limit text when it is empty; long text gets a smaller
        // size.
        MojiLog.debug(logTag, "限行尾号=" + weatherIndexInfo.mIndexDetail);
        if (!Util.isEmpty(weatherIndexInfo.mIndexDetail)) {
            String limitNumberString = weatherIndexInfo.mIndexDetail;
            Paint p = new Paint();
            // Measures the text at a 30dp size in px. If it is wider than half the screen minus
            // 82dp (540 - 246 = 294 px on a 1080 px screen at density 3), the label drops to
            // 15dip.
            p.setTextSize(30 * ResUtil.getDensity());
            if (p.measureText(limitNumberString) > UiUtil.getScreenWidth() / 2 - 82 * ResUtil.getDensity()) {//如果尾号大于显示区域
                limitNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
            limitNumberText.setText(limitNumberString);
        } else {
            limitNumberText.setText(R.string.no_limit_number);
        }
    }

    // 多天风向构建
    private void updateWindItems(int days) {
        // Builds the row of per-day wind labels under the multi-day curve, and gives the curve,
        // its click overlay and the label row the same width; days is how many days fit in one
        // screen. Example with a 1080 px screen, 15 trend days, days 6 and density 3: 1080 * 15 /
        // 6 - 3 = 2697 px, and each label is 2697 / 15 = 179 px wide. Returns early without trend
        // data.
        if (trendInfoList == null || trendInfoList.size() == 0) {
            return;
        }
        final int trendParser = trendInfoList.size(); //风向趋势
        int width = 0;
        if (days <= 0) {
            width = UiUtil.getScreenWidth() - UiUtil.dpToPx(1);
        } else {
            width = (int) ((float) (UiUtil.getScreenWidth() * trendParser) / days) - UiUtil.dpToPx(1);
        }
        if (cityInfo != null) {
            daysForecastView.setData(trendInfoList, cityInfo.mWeatherMainInfo.mTimezone,
                    cityPosition);
        }
        ViewGroup.LayoutParams layout = daysForecastView.getLayoutParams();
        layout.width = width;
        daysForecastView.setLayoutParams(layout);
        daysForecastView.getParent().requestLayout();

        ViewGroup.LayoutParams layout1 = forecastClickableLayout.getLayoutParams();
        layout1.width = width;
        forecastClickableLayout.setLayoutParams(layout1);
        forecastClickableLayout.getParent().requestLayout();

        // Must follow the width assignment above, because updateCurveClickAreas divides
        // forecastClickableLayout's layout width by the number of days.
        updateCurveClickAreas();

        daysForecastView.setVisibility(View.VISIBLE);
        TimeZone timeZone = TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("M/d", Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        shortDateFormat.setTimeZone(timeZone);
        // Finds today by parsing mDate as yyyy/MM/dd and comparing M/d strings in the city's zone.
        // The first match wins, unparseable rows are skipped, and 0 is used when nothing matches.
        int todayPosition = 0;
        // 寻找今天的位置
        for (int index = 0; index < trendParser; index++) {
            try {
                Date parsedDate = dateFormat.parse(trendInfoList.get(index).mDate);
                String today = shortDateFormat.format(new Date());
                String itemDate = shortDateFormat.format(parsedDate);
                if (today.equals(itemDate)) {
                    todayPosition = index; // 获取今天所在索引
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        windListLayout.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / trendParser, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int index = 0; index < trendParser; index++) {
            View windItem = getActivity().getLayoutInflater().inflate(R.layout.layout_wind_item, windListLayout, false);
            TextView windNameText = (TextView) windItem.findViewById(R.id.tv_wind_name);
            TextView windLevelText = (TextView) windItem.findViewById(R.id.tv_wind_level);
            try {
                // Today's label shows the night wind when UiUtil.isDay reports night; every other
                // day shows the day wind.
                if (index == todayPosition && cityInfo != null && !UiUtil.isDay(cityInfo)) {
                    windNameText.setText(trendInfoList.get(index).mLowTempWindDirection);
                    windLevelText.setText(UNIT_SPEED.getWindDescription(trendInfoList.get(index).mLowTempWindLevel, trendInfoList.get(index).mWindSpeedNights));
                } else {
                    windNameText.setText(trendInfoList.get(index).mHighTempWindDirection);
                    windLevelText.setText(UNIT_SPEED.getWindDescription(trendInfoList.get(index).mHighTempWindLevel, trendInfoList.get(index).mWindSpeedDays));//风向
                }
            } catch (Exception e) {
                MojiLog.error(logTag, "", e);
            }
            // Days before today are drawn at alpha 100 of 255.
            if (index < todayPosition) {//今天之前的数据变淡
                UiUtil.setTextAlpha(windNameText, 100);
                UiUtil.setTextAlpha(windLevelText, 100);
            } else {
                UiUtil.setTextAlpha(windNameText, 255);
                UiUtil.setTextAlpha(windLevelText, 255);
            }
            windListLayout.addView(windItem, params);
        }
        ViewGroup.LayoutParams windLayoutParams = windListLayout.getLayoutParams();
        windLayoutParams.width = width;
        windListLayout.setLayoutParams(windLayoutParams);
        windListLayout.getParent().requestLayout();
    }

    /**
     * Replaces the overlay's children with one clickable View per trend day. Each is round(width /
     * days) wide and opens that day's detail through DayClickListener(index); a width of 2697 over
     * 15 days gives 180 px cells. Returns when the overlay or the list is missing; an empty list
     * leaves the old children in place.
     */
    private void updateCurveClickAreas() {
        if (forecastClickableLayout == null || trendInfoList == null) {
            return;
        }
        if (trendInfoList.size() != 0) {
            forecastClickableLayout.removeAllViewsInLayout();
            int days = trendInfoList.size(); //未来趋势天数
            int itemWidth = Math.round((float) forecastClickableLayout
                    .getLayoutParams().width / days);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // 创建天气趋势数量的空白View
            for (int index = 0; index < days; index++) {
                View clickableView = new View(getActivity());
                clickableView.setOnClickListener(new DayClickListener(index));
                clickableView.setBackgroundResource(R.drawable.curve_click);
                clickableView.setClickable(true);
                clickableView.setFocusable(false);
                clickableView.setVisibility(View.VISIBLE);
                forecastClickableLayout.addView(clickableView, params);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Every click is throttled by Util.canClick(). Gl.isWindTemp() is read once and names the
        // panel that was opened last (true for wind). The top and current layouts scroll to the
        // details; all other views dispatch by id.
        if (Util.canClick()) {
            boolean isWind = Gl.isWindTemp();
            if (view.equals(topLayout) || view.equals(currentLayout)) {
                if (skipNextClick) {
                    skipNextClick = false;
                } else {
                    // 向上平移列表
                    if (listView.getChildAt(0).getTop() == 0) {
                        // Runs only from the very top. The list moves by visibleListHeight +
                        // topOffset, plus the header height while refreshing: 1446 - 1 = 1445 px
                        // in the computeLayoutSizes example.
                        if (isRefreshing) {
                            smoothScrollList(visibleListHeight + topOffset
                                    + listView.getHeaderHeight());
                        } else {
                            smoothScrollList(visibleListHeight + topOffset);
                        }
                    }
                }
            } else {
                int viewId = view.getId();
                switch (viewId) {
                    case R.id.weather_now_high_light:
                    case R.id.weather_today_lunar:
                    case R.id.weather_now_desc:
                    case R.id.weather_today_humidity:
                    case R.id.weather_now_wind:
                    // Every part of the current-weather block opens the same today-detail screen,
                    // with a fade transition.
                    case R.id.weather_now_temp_interval: {
                        Intent intent = new Intent(getActivity(), TodayDetailActivity.class);
                        EventManager.getInstance().send(EVENT_TAG.WEATHER_LIVE_DETAIL);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.fade_in, R.anim.fade_out);
                        break;
                    }
                    case R.id.btn_voice:
                        EventManager.getInstance().send(EVENT_TAG.WEATHER_VOICE_PLAY);
                        playVoiceBroadcast(); // 语音播报
                        break;
                    case R.id.iv_sprite_icon:
                        // For coupon_1 the ad URL is normalized by FixUrlUtil and opened in
                        // BrowserActivity. For coupon_0 no URL is set, so nothing opens.
                        String url = null;
                        try {
                            String tag = (String) spriteIcon.getTag();
                            if ("coupon_1".equals(tag)) {//点击气泡的事件处理
                                Advertisement.AdInfo couponAd1 = cityInfo.mAdvertisement.getAdInfo("coupon_1");
                                if ((couponAd1 != null) && (couponAd1.item != null)) {
                                    url = couponAd1.item.url;
                                    url = FixUrlUtil.fixUrl(url);
                                    EventManager.getInstance().send(EVENT_TAG.WEATHER_AD_CORNER_CLICK, String.valueOf(couponAd1.item.id));
                                }
                            } else if ("coupon_0".equals(tag)) {
                                cityInfo.mAdvertisement.getAdInfo("coupon_0");
                            }
                            if (url != null) {
                                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("target_url", url);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            MojiLog.debug(this, "", e);
                        }
                        break;
                    case R.id.cityview_pm:
                        EventManager.getInstance().send(EVENT_TAG.WEATHER_AQI);
                        Intent aqiIntent = new Intent(getActivity(), AqiDetailActivity.class);
                        getActivity().startActivity(aqiIntent);
                        break;
                    case R.id.cityview_alert:
                        EventManager.getInstance().send(EVENT_TAG.WEATHER_DISASTER);
                        Intent weatherAlertIntent = new Intent(getActivity(), WeatherAlertActivity.class);
                        getActivity().startActivity(weatherAlertIntent);
                        break;
                    // The switch bar opens a panel only when both are closed. The panel used last
                    // expands together with its title background, and every other page is told to
                    // show the same panel.
                    case R.id.weather_24_layout_switch:
                        try {
                            if (hour24ParentLayout.getVisibility() == View.GONE
                                    && hourWindParentLayout.getVisibility() == View.GONE) {
                                animateSwitchTitle(isWind);
                                if (isWind) {//风向
                                    expandHourWindPanel(hour24Container);
                                    showHour24Texts();
                                    syncOtherPagesWind(true);
                                } else {
                                    expandHour24Panel(hour24Container);
                                    showHour24Texts();
                                    syncOtherPagesHour24(true);
                                }
                                EventManager.getInstance().send(EVENT_TAG.WEATHER_24HOUR_SHOW, isWind ? "2" : "1");
                                EventManager.getInstance().send(EVENT_TAG.WEATHER_24HOUR_OPEN);
                            }
                        } catch (Exception e) {
                            MojiLog.debug(this, e);
                        }
                        break;
                    // A title tap switches to that panel only when it is closed, then copies the
                    // state to the other pages.
                    case R.id.tv_temp_title:
                        try {
                            if (hour24ParentLayout.getVisibility() == View.GONE) {
                                //24 小时曲线关闭状态
                                switchToHour24Panel(isWind);
                                syncOtherPagesHour24(true);

                                if (Gl.isEnglishLanguage()) {
                                    tempTitleText.setTextColor(Color.parseColor("#FFFFFF"));
                                }
                            }
                        } catch (Exception e) {
                            MojiLog.debug(this, e);
                        }
                        break;
                    case R.id.tv_wind_title:
                        try {
                            if (hourWindParentLayout.getVisibility() == View.GONE) {
                                switchToWindPanel(isWind);
                                syncOtherPagesWind(true);
                                if (Gl.isEnglishLanguage()) {
                                    windTitleText.setTextColor(Color.parseColor("#FFFFFF"));
                                }
                            }
                        } catch (Exception e) {
                            MojiLog.debug(this, e);
                        }
                        break;
                    // The arrow toggles. When both panels are closed, it opens the one used last.
                    // Otherwise it collapses whichever is visible, checking wind first, and closes
                    // that panel on the other pages as well.
                    case R.id.weather_24_arrow:
                        try {
                            if (hour24ParentLayout.getVisibility() == View.GONE
                                    && hourWindParentLayout.getVisibility() == View.GONE) {
                                animateSwitchTitle(isWind);
                                if (isWind) {//风向
                                    expandHourWindPanel(hour24Container);
                                    showHour24Texts();
                                    syncOtherPagesWind(true);
                                } else {
                                    expandHour24Panel(hour24Container);
                                    showHour24Texts();
                                    syncOtherPagesHour24(true);
                                }
                                EventManager.getInstance().send(EVENT_TAG.WEATHER_24HOUR_OPEN);
                            } else {
                                if (hourWindParentLayout.getVisibility() == View.VISIBLE) {
                                    collapseHourWindPanel(hour24Container);
                                    hideHour24Texts();
                                    syncOtherPagesWind(false);
                                    EventManager.getInstance().send(EVENT_TAG.WEATHER_24HOUR_CLOSE);
                                } else if (hour24ParentLayout.getVisibility() == View.VISIBLE) {
                                    collapseHour24Panel(hour24Container);
                                    hideHour24Texts();
                                    syncOtherPagesHour24(false);
                                    EventManager.getInstance().send(EVENT_TAG.WEATHER_24HOUR_CLOSE);
                                }
                            }
                        } catch (Exception e) {
                            MojiLog.debug(this, e);
                        }
                        break;
                    case R.id.weather_ad_0_close:
                    case R.id.weather_ad_1_close:
                    case R.id.iv_third_ten_ad_close_1:
                    case R.id.iv_third_tao_ad_close_1:
                    case R.id.iv_third_ten_ad_close_2:
                    case R.id.iv_third_our_ad_close_2:
                    case R.id.iv_third_tao_ad_close_2:
                        // Passed on to MainFragment.handleAdClose with the clicked view's id;
                        // nothing happens when MainFragment has no instance.
                        if (MainFragment.instance != null) {
                            MainFragment.instance.handleAdClose(view.getId());
                        }
                        break;
                    default:
                }

            }
        }
    }

    // 其他页面同步操作
    private void syncOtherPagesHour24(boolean doShowLayout) {
        // Copies this page's 24-hour panel state to every other page in the pager, without
        // animation, through showHour24Layout/hideHour24Layout and the title helpers. A page
        // recognises itself by the identity of its hour24Container. Null items are skipped, and
        // each item is cast to WeatherFragment.
        for (int i = 0; i < MainFragment.instance.pagerAdapter.getCount(); i++) {
            if (MainFragment.instance.pagerAdapter.getItem(i) != null) {
                if (hour24Container != ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hour24Container) {
                    if (doShowLayout) {
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).showHour24Layout();
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).showHour24Texts();
                    } else {
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hideHour24Layout();
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hideHour24Texts();
                    }
                }
            }
        }
    }

    // 其他页面同步操作
    private void syncOtherPagesWind(boolean doShowLayout) {
        // Same as syncOtherPagesHour24, for the wind panel.
        for (int i = 0; i < MainFragment.instance.pagerAdapter.getCount(); i++) {
            if (MainFragment.instance.pagerAdapter.getItem(i) != null) {
                if (hour24Container != ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hour24Container) {
                    if (doShowLayout) {
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).showHourWindLayout();
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).showHour24Texts();
                    } else {
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hideHourWindLayout();
                        ((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).hideHour24Texts();
                    }
                }
            }
        }
    }

    /**
     * 广告关闭按钮的事件：隐藏对应广告并记录关闭时间
     *
     * @param id
     */
    public void handleAdClose(final int id) {
        switch (id) {
            // Middle-slot close ids hide the own ad and both third-party middle views, and store
            // the close time for weather_1 under the middle type.
            case R.id.weather_ad_1_close:
            case R.id.iv_third_tao_ad_close_1:
            case R.id.iv_third_ten_ad_close_1:
                if (weatherAd1Layout != null) {
                    weatherAd1Layout.setVisibility(View.GONE);
                }
                if (cityInfo != null && cityInfo.mAdvertisement != null) {
                    cityInfo.mAdvertisement.saveAdCloseTime("weather_1", middleAdType);
                }
                if (ad1Layout != null) {
                    ad1Layout.setVisibility(View.GONE);
                }
                if (tenAd1Container != null) {
                    tenAd1Container.setVisibility(View.GONE);
                }
                break;
            // Top slot: only weather_0 is affected, and its close time is saved with no ad type.
            case R.id.weather_ad_0_close: {
                //首图
                if (weatherAd0Layout != null) {
                    weatherAd0Layout.setVisibility(View.GONE);
                }
                if (cityInfo != null && cityInfo.mAdvertisement != null) {
                    cityInfo.mAdvertisement.saveAdCloseTime("weather_0", null);
                }
                break;
            }
            // Bottom-slot close ids hide the own and third-party bottom views, and store the close
            // time for weather_2 under the bottom type.
            case R.id.iv_third_our_ad_close_2:
            case R.id.iv_third_tao_ad_close_2:
            case R.id.iv_third_ten_ad_close_2: {
                //ad2Layout 墨迹自己的第二个广告
                if (ad2Layout != null) {
                    ad2Layout.setVisibility(View.GONE);
                }
                if (cityInfo != null && cityInfo.mAdvertisement != null) {
                    cityInfo.mAdvertisement.saveAdCloseTime("weather_2", bottomAdType);
                }
                //ad2Layout2 第三方广告2
                if (ad2Layout2 != null) {
                    ad2Layout2.setVisibility(View.GONE);
                }
                //隐藏腾讯第三方广告2
                if (tenAd2Container != null) {
                    tenAd2Container.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Swaps in the animated drawable and starts it. A failure, for example a drawable that isn't
     * an AnimationDrawable, is only logged.
     */
    public void startVoiceAnimation() {
        MojiLog.debug(logTag, "startVoiceAnimation"); //播报动画
        try {
            if (voiceButton != null) {
                MojiLog.debug(logTag, "startVoiceAnimation");
                voiceButton.setImageResource(R.drawable.broadcasting_anim);
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) voiceButton.getDrawable();
                mAnimationDrawable.start();
            }

        } catch (Exception e) {
            MojiLog.debug(this, "", e);
        }
    }

    /**
     * Stops the animation if one is running, then restores the static selector; does nothing
     * before bindViews has set voiceButton.
     */
    public void stopVoiceAnimation() {
        try {
            if (voiceButton != null) {
                //关闭动画
                if (voiceButton.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) voiceButton.getDrawable();
                    mAnimationDrawable.stop();
                }
                //选择设置播放按钮
                voiceButton.setImageResource(R.drawable.main_voice_selector);
            }
        } catch (Exception e) {
            MojiLog.debug(this, "", e);
        }
    }

    /**
     * 列表滑过指定高度时重置24小时预测面板
     *
     * @param minScroll 需要滑过的高度
     */
    private void collapseHour24Panels(int minScroll) {
        // Acts once the list has scrolled at least minScroll px past its top (the first child's
        // top plus topOffset, negated). It replays the multi-day animation and the animation of
        // the visible panel that matches Gl.isWindTemp(), then hides the other panel. Example:
        // child top -1446, topOffset -1 and minScroll 1446 give 1447 ≥ 1446, so it acts.
        if (listView != null && listView.getChildCount() > 0 && minScroll > 0 && -(listView.getChildAt(0).getTop() + topOffset) >= minScroll) {
            if (daysForecastView != null) {
                daysForecastView.playAnimation();
            }

            if (Gl.isWindTemp()) {
                if (hourWindParentLayout != null && hourWindParentLayout.getVisibility() == View.VISIBLE && hourWind24View != null) {
                    hourWind24View.playAnimation();
                    if (hour24ParentLayout != null) {
                        hour24ParentLayout.setVisibility(View.GONE);
                    }
                }
            } else if (hour24ParentLayout != null && hour24ParentLayout.getVisibility() == View.VISIBLE && hour24View != null) {
                hour24View.playAnimation();
                if (hourWindParentLayout != null) {
                    hourWindParentLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Passes visibleListHeight, so the replay happens only when the list rests at or beyond the
     * details.
     */
    public void collapseOnScroll() {
        collapseHour24Panels(visibleListHeight);
    }

    /**
     * 进入首页的时候把24小时曲线或者风向曲线恢复初始状态
     */
    public void resetHour24Panels() {
        // Resets the multi-day curve animation and replays the visible panel's animation (chosen
        // by Gl.isWindTemp()), hiding the other panel, whatever the scroll position.
        if (daysForecastView != null) {
            daysForecastView.resetAnimation();
        }
        if (Gl.isWindTemp()) {
            if (hourWindParentLayout != null && hourWindParentLayout.getVisibility() == View.VISIBLE) {
                if (hourWind24View != null) {
                    hourWind24View.playAnimation();
                    if (hour24ParentLayout != null) {
                        hour24ParentLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (hour24ParentLayout != null && hour24ParentLayout.getVisibility() == View.VISIBLE) {
                if (hour24View != null) {
                    hour24View.playAnimation();
                    if (hourWindParentLayout != null) {
                        hourWindParentLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Opens the 24-hour panel. The container's height is captured before it becomes WRAP_CONTENT,
     * and a pre-draw listener on the list receives that start height. Below API 11 only the arrow
     * icon changes. Gl.setWindTemp(false) records the choice.
     */
    public void expandHour24Panel(final ViewGroup layout) {
        final int startHeight = layout.getHeight();
        layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        hour24ParentLayout.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            final ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnPreDrawListener(new PanelExpandPreDrawListener(this, observer, layout, startHeight));
        } else {
            arrowIcon.setImageResource(R.drawable.ic_expand_up_selector);
        }
        Gl.setWindTemp(false);
    }

    /**
     * Wind counterpart of expandHour24Panel; records Gl.setWindTemp(true).
     */
    public void expandHourWindPanel(final ViewGroup layout) {
        final int startHeight = layout.getHeight(); //开始高度
        layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        hourWindParentLayout.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            final ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnPreDrawListener(new SecondaryPanelExpandPreDrawListener(this, observer, layout, startHeight));
        } else {
            arrowIcon.setImageResource(R.drawable.ic_expand_up_selector);
        }
        Gl.setWindTemp(true);
    }

    /**
     * Hides the 24-hour panel at once and passes the container's previous height to a pre-draw
     * listener. Gl.isWindTemp() is left unchanged, so the next open restores this same panel.
     */
    public void collapseHour24Panel(ViewGroup startLayout) {
        final ViewGroup layout = startLayout;
        final int startHeight = startLayout.getHeight();//开始高度
        hour24ParentLayout.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 11) {
            final ViewTreeObserver observer = listView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnPreDrawListener(new PanelCollapsePreDrawListener(this, observer, startHeight, layout));
            }
        } else {
            arrowIcon.setImageResource(R.drawable.ic_expand_down_selector);
            hour24ParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches an open panel from 24-hour to wind. It resets the hidden curve's animation, plays
     * the wind curve, and slides the title background from -(temperature title width + 18dp) to 0
     * over 300 ms; fillAfter keeps it there. With a 150 px title at density 3 the start is -204
     * px.
     */
    private void switchToWindPanel(boolean isWindSynced) {
        hour24ParentLayout.setVisibility(View.GONE);
        if (hour24View != null) {
            hour24View.resetAnimation();
            hour24View.postInvalidate();
        }
        hourWindParentLayout.setVisibility(View.VISIBLE);
        if (hourWind24View != null) {
            hourWind24View.playAnimation();
        }
        TranslateAnimation animation;
        if (isWindSynced) {
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, -(tempTitleText.getWidth() + ResUtil.getDensity() * 18),
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, -(tempTitleText.getWidth() + ResUtil.getDensity() * 18),
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setAnimationListener(new TitleColorAnimationListener(this));
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        if (switchBgIcon != null) {
            switchBgIcon.startAnimation(animation);
        }
        Gl.setWindTemp(true);
    }

    /**
     * 设置标题是否可以点击
     *
     * @param enabled
     */
    private void setTitlesEnabled(boolean enabled) {
        // Turns clicks on the two titles on or off; the temperature title's focusability follows
        // as well.
        if (tempTitleText != null) {
            tempTitleText.setEnabled(enabled);
            tempTitleText.setFocusable(enabled);
            tempTitleText.setClickable(enabled);
        }
        if (windTitleText != null) {
            windTitleText.setEnabled(enabled);
            windTitleText.setClickable(enabled);
        }
    }

    /**
     * 切换标题时播放背景滑动动画
     *
     * @param animRight : true:背景从温度到风 false:从风到温度
     */
    private void animateSwitchTitle(boolean animRight) {
        // Moves the title background between the temperature and wind positions; the offset is the
        // temperature title width plus 18dp.
        TranslateAnimation animation;
        if (animRight) {
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, -(tempTitleText.getWidth() + 18 * ResUtil.getDensity()),
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -(tempTitleText.getWidth() + 18 * ResUtil.getDensity()),
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setAnimationListener(new ToggleTitleColorAnimationListener(this, animRight));
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        // A 1 ms duration makes this an instant jump, and fillAfter keeps the background at its
        // end position.
        animation.setDuration(1);
        animation.setInterpolator(new LinearInterpolator());
        if (switchBgIcon != null) {
            switchBgIcon.startAnimation(animation);
        }
    }

    /**
     * Mirror of switchToWindPanel: slides the background from 0 to -(title width + 18dp) and
     * records Gl.setWindTemp(false).
     */
    private void switchToHour24Panel(boolean isWindSynced) {
        hourWindParentLayout.setVisibility(View.GONE);
        if (hourWind24View != null) {
            hourWind24View.resetAnimation();
            hourWind24View.postInvalidate();
        }
        hour24ParentLayout.setVisibility(View.VISIBLE);
        if (hour24View != null) {
            hour24View.playAnimation();
        }
        TranslateAnimation animation;
        if (isWindSynced) {
            animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -(tempTitleText.getWidth() + ResUtil.getDensity() * 18),
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -(tempTitleText.getWidth() + ResUtil.getDensity() * 18),
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setAnimationListener(new SwapTitleColorAnimationListener(this));
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        if (switchBgIcon != null) {
            switchBgIcon.startAnimation(animation);
        }
        Gl.setWindTemp(false);
    }

    /**
     * Wind counterpart of collapseHour24Panel.
     */
    public void collapseHourWindPanel(ViewGroup startLayout) {
        final ViewGroup layout = startLayout;
        final int startHeight = startLayout.getHeight(); //开始高度
        hourWindParentLayout.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 11) {
            final ViewTreeObserver observer = listView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnPreDrawListener(new SecondaryPanelCollapsePreDrawListener(this, observer, startHeight, layout));
            }
        } else {
            arrowIcon.setImageResource(R.drawable.ic_expand_down_selector);
            hourWindParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示24小时预测面板和设置视图属性
     */
    public void showHour24Layout() {
        // Called on the other pages by syncOtherPagesHour24; applies the open state at once and
        // puts the title background under the temperature title.
        try {
            hour24ParentLayout.setVisibility(View.VISIBLE);
            hourWindParentLayout.setVisibility(View.GONE);

            // Reverses hideHour24Layout: WRAP_CONTENT height and zero margins undo the collapsed
            // geometry.
            hour24Container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hour24ParentLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            hour24Container.requestLayout();

            arrowIcon.setImageResource(R.drawable.ic_expand_up_selector);

            setTitlesEnabled(true);
            animateSwitchTitle(false);
        } catch (Exception e) {
            MojiLog.debug(this, e);
        }
    }

    /**
     * 显示风向预测面板和设置视图属性
     */
    public void showHourWindLayout() {
        // Called on the other pages by syncOtherPagesWind; same as showHour24Layout, with the
        // background under the wind title.
        try {
            hourWindParentLayout.setVisibility(View.VISIBLE);
            hour24ParentLayout.setVisibility(View.GONE);

            hour24Container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hourWindParentLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            hour24Container.requestLayout();

            arrowIcon.setImageResource(R.drawable.ic_expand_up_selector);

            setTitlesEnabled(true);
            animateSwitchTitle(true);
        } catch (Exception e) {
            MojiLog.debug(this, e);
        }
    }

    /**
     * 隐藏24小时预测面板和设置视图属性
     */
    public void hideHour24Layout() {
        // Collapses instantly: container height 0 and a top margin of -(height + 1) push the panel
        // out of the container, so a height of 600 gives -601.
        final int height = hour24Container.getHeight();
        hour24Container.getLayoutParams().height = 0;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hour24ParentLayout.getLayoutParams();
        params.setMargins(0, -height - 1, 0, 0);
        hour24ParentLayout.setVisibility(View.GONE);
        hour24Container.requestLayout();

        arrowIcon.setImageResource(R.drawable.ic_expand_down_selector);

        setTitlesEnabled(false);
    }

    /**
     * 隐藏风向预测面板和设置视图属性
     */
    public void hideHourWindLayout() {
        // Same collapse as hideHour24Layout, applied to the wind panel's margins.
        final int height = hour24Container.getHeight();
        hour24Container.getLayoutParams().height = 0;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hourWindParentLayout.getLayoutParams();
        params.setMargins(0, -height - 1, 0, 0);
        hourWindParentLayout.setVisibility(View.GONE);
        hour24Container.requestLayout();

        arrowIcon.setImageResource(R.drawable.ic_expand_down_selector);

        setTitlesEnabled(false);
    }

    /**
     * Hides the 24-hour and sunrise/sunset labels, fades the title bar in over 300 ms, and enables
     * the titles; hideHour24Texts does the reverse.
     */
    public void showHour24Texts() {
        if (sunriseSunsetText != null) {
            sunriseSunsetText.setVisibility(View.GONE);
        }
        if (hour24Text != null) {
            hour24Text.setVisibility(View.GONE);
        }
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setAnimationListener(new ViewVisibilityAnimationListener(this));
        if (hour24TitleLayout != null) {
            hour24TitleLayout.startAnimation(animation);
        }
        setTitlesEnabled(true);
    }

    /**
     * Shows the two labels again and fades the title bar out over 300 ms after a 100 ms delay,
     * disabling the titles.
     */
    public void hideHour24Texts() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setStartOffset(100);
        animation.setDuration(300);
        if (hour24Text != null) {
            hour24Text.setVisibility(View.VISIBLE);
        }
        if (sunriseSunsetText != null) {
            sunriseSunsetText.setVisibility(View.VISIBLE);
        }
        animation = new AlphaAnimation(1, 0);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setStartOffset(100);
        animation.setDuration(300);
        animation.setAnimationListener(new HideViewAnimationListener(this));
        hour24TitleLayout.startAnimation(animation);

        setTitlesEnabled(false);
    }

    // 语音播报
    final void playVoiceBroadcast() {
        // Handles the voice button. While this page is refreshing or awaiting a forced update, and
        // nothing is playing, it shows a waiting dialog sized 55% of the screen width on both
        // sides. Otherwise the city at Gl.getLastForceCityIndex() decides: no city shows a dialog,
        // active playback is stopped, and a period outside 1..5, data needing an update, or period
        // 5 at night gives a toast. Missing storage gives another toast; any other case plays.
        MojiLog.debug(logTag, "doBroadcast");
        if (cityInfo != null) {
            MojiLog.debug(logTag, "mIsRefreshing = " + isRefreshing + ", mCityInfo.forceUpdate = " + cityInfo.forceUpdate);
        }

        if (cityInfo != null && (isRefreshing || cityInfo.forceUpdate) && !PlayerUtil.isPlaying()) {
            isVoicePending = true;
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_download_voice_file, null);
            ((TextView) view.findViewById(R.id.process_tv))
                    .setText(ResUtil.getString2(R.string.weather_is_updating));
            voiceDialog = new Dialog(getActivity(), R.style.dialog);
            voiceDialog.setContentView(view);
            voiceDialog.setCanceledOnTouchOutside(false);
            voiceDialog.getWindow().getAttributes().width = (int) (UiUtil.getScreenWidth() * 0.55F);
            voiceDialog.getWindow().getAttributes().height = (int) (UiUtil.getScreenWidth() * 0.55F);
            voiceDialog.show();
        } else {
            CityWeatherInfo cityWeatherinfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
            int period = Util.getVoicePeriod();
            boolean isDayonTime = UiUtil.isDay(cityWeatherinfo);
            if (cityWeatherinfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                dialogManager.showNoCityDialog();
            } else if (PlayerUtil.isPlaying()) {
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                PlayerUtil.stop(getActivity());
            } else if ((period < 1 // 只在1到5的播报时段内播报
                    || period > 5)
                    || cityWeatherinfo.mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE
                    || (period == 5 && !isDayonTime)) {
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                Toast.makeText(getActivity(), R.string.dialog_widget_update, Toast.LENGTH_SHORT).show();
            } else if (!Util.isSdCardAvailable()) {//外部存储器是否可用
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                Toast.makeText(getActivity(), R.string.voice_message_load_sd_error, Toast.LENGTH_SHORT).show();
            } else {
                // VoiceFinishedListener receives this fragment for the end of playback.
                PlayerUtil.play(getActivity(), dialogManager, new VoiceFinishedListener(this));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds or refreshes the single list row. A new row is inflated, bound, wired and filled, in
     * that order. A recycled row is refilled only when needsRebind is set, and bindWeatherData
     * clears that flag. Visibility then follows mShowType: ST_OK shows the page, and any other
     * state shows the loading panel. cityInfo must be non-null.
     */
    public View getPageView(int position, View convertView, ViewGroup parent) { //设置listView的item
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_weather_content, parent, false);
            bindViews(convertView);
            setupClickListeners();//设置监听
            bindWeatherData(cityInfo);
        } else if (needsRebind) {
            bindWeatherData(cityInfo);
        }
        // 根据数据状态显示不同界面
        if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_OK) {
            loadingLayout.setVisibility(View.GONE);
            mainWeatherLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            mainWeatherLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    // 首页列表滑动效果
    public void onPageScroll(float reflectRatio) {
        // Applies the header ratio, which is 1 at the top and falls towards 0 at the details.
        // Title bar black alpha = 128 * (1 - ratio), scene offset = ratio, blur alpha = 255 -
        // ratio * 255. With ratio 0.5 the background is 0x40000000 and the blur alpha is 128.
        // Negative ratios are treated as 0.
        if (reflectRatio < 0) {
            reflectRatio = 0; // 比例不能小于0
        }
        if (MainFragment.instance != null && MainFragment.instance.titleBarBackground != null) {
            MainFragment.instance.titleBarBackground.setBackgroundColor(((int) (128.0f * (1 - reflectRatio)) << 24) + 0x000000);
        }
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            //设置背景
            activity.setSceneOffset(reflectRatio);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ((MainActivity) getActivity()).setBlurAlpha(255 - (int) (reflectRatio * 255));
        }
    }

    /**
     * Shows the age of the data. The ago_publish_out text is drawn red on its own. Any other text
     * is 50% white and followed by the publish suffix, with a space in English. A null or empty
     * text clears the label, and nothing happens before bindViews.
     */
    private void updatePublishTime(CityWeatherInfo cityInfo) {
        if (cityInfo == null || publishTimeText == null) {
            return;
        }
        String timeText = Util.getPublishTimeText(cityInfo.mWeatherMainInfo.mUpdateTimeMillis, cityInfo
                .mWeatherMainInfo.mTimezone);
        if (timeText != null && timeText.length() > 0) {
            if (timeText.equals(ResUtil.getString2(R.string.ago_publish_out))) {
                publishTimeText.setTextColor(0xffff0000);
                publishTimeText.setText(timeText);
            } else {
                publishTimeText.setTextColor(getResources().getColor(
                        R.color.white_50p));
                if (Gl.isEnglishLanguage()) {
                    publishTimeText.setText(timeText + " " + ResUtil.getString2(R.string.publish));
                } else {
                    publishTimeText.setText(timeText + ResUtil.getString2(R.string.publish));
                }
            }
        } else {
            publishTimeText.setText("");
        }

    }

    /**
     * 显示第三方广告
     *
     * @param adType
     */
    private void bindThirdPartyAd(AD_TYPE adType, AdData adData) {
        // Fills one slot's third-party layouts from adData: the bottom type drives the ad2 views
        // and the middle type the ad1 views. A slot is filled only when it isn't closed, the data
        // is valid and its CanShow flag is true; closed or invalid data hides the slot's outer
        // layout. The partner picks which of the two layout variants is visible. An empty title
        // falls back to below_content_from_third, and an empty content line is hidden.
        if (tenAd2Container != null && taoAd2Container != null && ad2Layout2 != null && adType == bottomAdType) {
            if (!AdEventUtil.isAdClosed(bottomAdType) && AdData.isValid(adData)) {
                if (ad2CanShow) {
                    if (adData.mPartner == AD_PARTNER.TENCENT) {
                        // 将淘宝的广告隐藏
                        taoAd2Layout.setVisibility(View.GONE);
                        tenAd2Layout.setVisibility(View.VISIBLE);
                        if (Util.isNotEmpty(adData.mTitle)) {
                            tenAd2TitleText.setText(adData.mTitle);
                        } else {
                            tenAd2TitleText.setText(R.string.below_content_from_third);
                        }
                        if (Util.isNotEmpty(adData.mContent)) {
                            tenAd2ContentText.setVisibility(View.VISIBLE);
                            tenAd2ContentText.setText(adData.mContent);
                        } else {
                            tenAd2ContentText.setVisibility(View.GONE);
                        }
                        // The ad width passed is the screen width minus both side margins.
                        AdEventUtil.showThirdAd(getActivity(), tenAd2Container, ad2Layout2, bottomAdType, (int) (Util.getScreenWidth() - 2.0f * ResUtil.getDimension2(R.dimen.weather_third_ad_margin_left)));
                    } else if (adData.mPartner != AD_PARTNER.TENCENT) {
                        // 首页的广告隐藏
                        ad2Layout.setVisibility(View.GONE);
                        // 将腾讯的广告隐藏
                        tenAd2Layout.setVisibility(View.GONE);

                        // This variant also hides the own bottom ad layout and the other partner's
                        // layout, and always shows its close icon.
                        taoAd2Layout.setVisibility(View.VISIBLE);
                        taoAd2CloseIcon.setVisibility(View.VISIBLE);
                        if (Util.isNotEmpty(adData.mTitle)) {
                            taoAd2TitleText.setText(adData.mTitle);
                        } else {
                            taoAd2TitleText.setText(R.string.below_content_from_third);
                        }
                        if (Util.isNotEmpty(adData.mContent)) {
                            taoAd2ContentText.setVisibility(View.VISIBLE);
                            taoAd2ContentText.setText(adData.mContent);
                        } else {
                            taoAd2ContentText.setVisibility(View.GONE);
                        }
                        AdEventUtil.showThirdAd(getActivity(), taoAd2Container, ad2Layout2, bottomAdType, (int) (Util.getScreenWidth() - 2.0f * ResUtil.getDimension2(R.dimen.weather_third_ad_margin_left)));
                    }
                }
            } else {
                // 将第三方广告隐藏
                ad2Layout2.setVisibility(View.GONE);
            }
        }
        MojiLog.debug(logTag, "thirdAd--1");
        if (tenAd1Container != null && taoAd1Container != null && ad1Layout != null && adType == middleAdType) {
            if (!AdEventUtil.isAdClosed(middleAdType) && AdData.isValid(adData)) {
                if (ad1CanShow) {
                    if (adData.mPartner == AD_PARTNER.TENCENT) {
                        MojiLog.debug(logTag, "thirdAd--2");
                        taoAd1Layout.setVisibility(View.GONE);
                        tenAd1Layout.setVisibility(View.VISIBLE);
                        if (Util.isNotEmpty(adData.mTitle)) {
                            tenAd1TitleText.setText(adData.mTitle);
                        } else {
                            tenAd1TitleText.setText(R.string.below_content_from_third);
                        }
                        if (Util.isNotEmpty(adData.mContent)) {
                            tenAd1ContentText.setVisibility(View.VISIBLE);
                            tenAd1ContentText.setText(adData.mContent);
                        } else {
                            tenAd1ContentText.setVisibility(View.GONE);
                        }
                    } else if (adData.mPartner != AD_PARTNER.TENCENT) {
                        tenAd1Layout.setVisibility(View.GONE);
                        taoAd1Layout.setVisibility(View.VISIBLE);
                        if (Util.isNotEmpty(adData.mTitle)) {
                            taoAd1TitleText.setText(adData.mTitle);
                        } else {
                            taoAd1TitleText.setText(R.string.below_content_from_third);
                        }
                        if (Util.isNotEmpty(adData.mContent)) {
                            taoAd1ContentText.setVisibility(View.VISIBLE);
                            taoAd1ContentText.setText(adData.mContent);
                        } else {
                            taoAd1ContentText.setVisibility(View.GONE);
                        }
                        AdEventUtil.showThirdAd(getActivity(), taoAd1Container, ad1Layout, middleAdType, (int) (Util.getScreenWidth() - 2.0f * ResUtil.getDimension2(R.dimen.weather_third_ad_margin_left)));
                    }
                }
            } else {
                // 将第三方广告隐藏
                ad1Layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps AQI levels 1 to 6, compared as exact floats, to six icons. Any other value, such as 2.5
     * or 0, gets the generic icon, and English always gets null.
     */
    private Drawable getAqiDrawable(float aqiLevel) {
        Drawable aqiDrawable = null;
        if (Gl.isEnglishLanguage()) {
            return aqiDrawable;
        }
        if (aqiLevel == 1f) {
            aqiDrawable = ResUtil.getDrawable2(R.drawable.aqi_main_best);
        } else if (aqiLevel == 2f) {
            aqiDrawable = ResUtil.getDrawable2(R.drawable.aqi_main_good);
        } else if (aqiLevel == 3f) {
            aqiDrawable = ResUtil.getDrawable2(R.drawable.aqi_main_mild);
        } else if (aqiLevel == 4f) {
            aqiDrawable = ResUtil.getDrawable2(R.drawable.aqi_main_moderate);
        } else if (aqiLevel == 5f) {
            aqiDrawable = ResUtil.getDrawable2(R.drawable.aqi_main_severe);
        } else if (aqiLevel == 6f) {
            aqiDrawable = ResUtil.getDrawable2(R.drawable.aqi_main_bad);
        } else {
            aqiDrawable = ResUtil.getDrawable2(R.drawable.aqi_main_other);
        }
        return aqiDrawable;
    }

    /**
     * For each slot: if it is closed, hide its third-party layout. Otherwise ask AdEventUtil to
     * load a third-party ad and set a MainFragment flag, dataLoaded for the bottom slot and
     * animating for the middle one.
     */
    final void showAdsIfAllowed() {
        if (AdEventUtil.isAdClosed(bottomAdType)) {
            if (ad2Layout2 != null) {
                ad2Layout2.setVisibility(View.GONE);
            }
        } else {
            AdEventUtil.loadThirdAd(getActivity(), bottomAdType);
            if (MainFragment.instance != null) {
                MainFragment.instance.dataLoaded = true;
            }
        }

        if (AdEventUtil.isAdClosed(middleAdType)) {
            if (ad1Layout != null) {
                ad1Layout.setVisibility(View.GONE);
            }
        } else {
            AdEventUtil.loadThirdAd(getActivity(), middleAdType);
            if (MainFragment.instance != null) {
                MainFragment.instance.animating = true;
            }
        }
    }

    /**
     * 把多天预报滚动条复位
     */
    public void resetDaysScroll() {
        // Returns the multi-day strip to its start; does nothing before bindViews.
        if (daysScrollView != null)
            daysScrollView.smoothScrollTo(0, 0);
    }

    // 生活指数点击，打开指数详情页
    private class IndexClickListener implements View.OnClickListener {
        /**
         * Opens a life index in BrowserActivity with its formatted URL, level and title; itemType
         * 0, the limit-number cell, uses the fixed car-limit title. The click is ignored when the
         * URL is exactly "forum" or when Util.canClick() refuses.
         */
        private WeatherIndexInfo indexInfo;
        private int itemType;

        public IndexClickListener(WeatherIndexInfo indexInfo, int itemType) {
            this.indexInfo = indexInfo;
            this.itemType = itemType;
        }

        @Override
        public void onClick(View view) {
            if ((!Util.isNotEmpty(indexInfo.mIndexWapUrl) || !indexInfo.mIndexWapUrl.equals("forum")) && Util.canClick()) {
                String indexName = indexInfo.mIndexName;
                String wapUrl = Util.formatUrl(indexInfo.mIndexWapUrl);
                MojiLog.debug("aaa", "wapUrl = " + wapUrl);
                String title = itemType == 0 ? ResUtil.getString2(R.string.life_item_car_limit) : indexName;
                EventManager.getInstance().send(EVENT_TAG.WEATHER_INDEX_CLICK, "" + indexInfo.mIndexLevel);
                MojiLog.debug(logTag, wapUrl);
                Intent intent = new Intent(WeatherFragment.this.getActivity(), BrowserActivity.class);
                intent.putExtra("type_web", "INDEX");
                intent.putExtra("extra", String.valueOf(indexInfo.mIndexLevel));
                intent.putExtra("target_url", wapUrl);
                intent.putExtra("title", title);
                WeatherFragment.this.startActivity(intent);
            }
        }
    }

    // 点击某一天，打开当天的详细预报
    private class DayClickListener implements View.OnClickListener {
        /**
         * Opens DailyDetailActivity for dayIndex, passed as an extra keyed by that activity's
         * simple class name. The analytics event sent depends on whether the view is the today
         * card, the tomorrow card or a curve cell.
         */
        private int lastIndex = -1;
        private int dayIndex;

        public DayClickListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onClick(View view) {
            if (Util.canClick()) {
                if (view.getId() == R.id.weather_today_forecast_layout) {
                    EventManager.getInstance().send(EVENT_TAG.WEATHER_TODAY_CLICK);
                } else if (view.getId() == R.id.weather_tomorrow_forecast_layout) {
                    EventManager.getInstance().send(EVENT_TAG.WEATHER_TOMORROW_CLICK);
                } else {
                    EventManager.getInstance().send(EVENT_TAG.WEATHER_FORCAST_DETAIL, "" + dayIndex);
                }
                Intent intent = new Intent(WeatherFragment.this.getActivity(), DailyDetailActivity.class);
                intent.putExtra(DailyDetailActivity.class.getSimpleName(), dayIndex);
                WeatherFragment.this.startActivity(intent);
            }
        }
    }

    /**
     * On the feed action, notifies the adapter so the list asks for the row again; getPageView
     * refills it only if needsRebind is set.
     */
    class FeedPraiseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dradenix.tcl.feed.sendprais.comment".equals(intent.getAction())) {
                intent.getIntExtra("feed_detail_praise_for_intent", 0);
                intent.getIntExtra("feed_detail_comment_for_intent", 0);
                intent.getLongExtra("feed_detail_feedid_for_intent", 0L);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Dispatches the fragment's numbered messages on the main thread. It holds the fragment
     * weakly, so delayed messages don't keep a destroyed fragment alive; messages that arrive
     * after it is gone are dropped, and any exception is logged. Codes: 0 new data, 100 start
     * refresh, 104 snap, 105 create adapter, 106 AQI check, 107 end of snap, 108 stale check,
     * 109/111 scroll curves to now, 110 change background.
     */
    private static class WeatherHandler extends Handler {

        final private WeakReference<WeatherFragment> fragmentRef;

        public WeatherHandler(WeatherFragment instance) {
            fragmentRef = new WeakReference<WeatherFragment>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                WeatherFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                if (msg.what == 0) {//更新UI界面
                    // Marks the row for a rebind. If the result belongs to this city, the adapter
                    // is notified so getPageView calls bindWeatherData. On the page at
                    // Gl.getLastForceCityIndex(), the title is also updated, and the background
                    // changes 50 ms later through message 110.
                    fragment.needsRefresh = false;
                    fragment.needsRebind = true;
                    CityWeatherInfo cityInfo = fragment.cityInfo;
                    Gl.isTestMode = true;
                    if (cityInfo != null && fragment.getActivity() != null) {
                        final WeatherUpdater.Result result = (WeatherUpdater.Result) msg.obj;
                        CityWeatherInfo city = WeatherData.getCityInfo(result.cityIndex);
                        if (cityInfo.m_cityID == city.m_cityID) {//判断城市相同
                            fragment.adapter.notifyDataSetChanged();
                            Util.onWeatherUpdated(fragment.getActivity());
                            if (cityInfo.m_cityID == WeatherData.getCityInfo(Gl.getLastForceCityIndex()).m_cityID) {
                                MojiLog.debug("bglog", "weatherFragment:changeBg");
                                MainFragment.instance.updateTitleAndDate(city);//界面更新

                                final Message msg1 = fragment.messageHandler.obtainMessage();
                                msg1.what = 110;
                                fragment.messageHandler.sendMessageDelayed(msg1, 50);
                            }
                        }
                    }
                } else if (msg.what == 100) {
                    // Without a network the refresh isn't started and isRefreshing is cleared, so
                    // later snaps stop adding the header height.
                    if (Util.isNetworkAvailable(Gl.getAppContext())) {
                        fragment.listView.startRefresh();
                    } else {
                        fragment.isRefreshing = false;
                    }
                } else if (msg.what == 104) {//滑动
                    // isScrolling stays true for 500 ms, so ScrollListener schedules no other snap
                    // while this one runs.
                    fragment.isScrolling = true;
                    fragment.smoothScrollList(msg.arg1);

                    final Message msg1 = fragment.messageHandler.obtainMessage();
                    msg1.what = 107;
                    fragment.messageHandler.sendMessageDelayed(msg1, 500);
                } else if (msg.what == 105) {//ADAPTER
                    if (fragment.adapter == null) {
                        fragment.adapter = fragment.new WeatherAdapter();
                        fragment.listView.setAdapter(fragment.adapter);
                    }
                } else if (msg.what == 106) {
                    if ((fragment.getActivity() != null) && (fragment.cityPosition == Gl.getLastForceCityIndex())) {
                        Util.checkAqi(fragment.getActivity());
                    }
                } else if (msg.what == 107) { //滑动结束
                    fragment.isScrolling = false;
                } else if (msg.what == 108) {
                    fragment.refreshIfStale();
                } else if (msg.what == 109) {
                    fragment.scrollHour24ToNow();
                } else if (msg.what == 111) {
                    fragment.scrollWindToNow();
                } else if (msg.what == 110) {
                    ((MainActivity) fragment.getActivity()).changeCityBg(false);
                }
            } catch (Exception e) {
                MojiLog.error(logTag, "", e);
            }
        }
    }

    /**
     * onScrollStateChanged acts when scrolling stops. It sends slide events and updates the
     * ad-visibility flags. It snaps the current page to a rest position and copies its position to
     * every other page. onScroll turns the live offset into the header ratio passed to
     * onPageScroll.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        @SuppressLint("NewApi")
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            MojiLog.debug(logTag, "scrollState = " + scrollState);
            WeatherFragment.this.scrollState = scrollState;
            if (scrollState == SCROLL_STATE_IDLE) {
                switch (view.getFirstVisiblePosition()) {
                    case 0:
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_SLIDE_TO_DOWN);
                        break;
                    case 1:
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_SLIDE_TO_UP);
                        break;
                    default:
                        break;
                }
                // An ad counts as on screen when its top y lies between titlebarHeight - height/2
                // and screenHeight - height/2; with a 1920 px screen, a 150 px title bar and a 400
                // px ad, that is -50 < y < 1720. The weather_0 check only needs y below the screen
                // height and an image.
                int titlebarHeight = MainFragment.instance.titleBar.getHeight();

                //首图广告客户端统计
                if (weatherAd0Layout != null && (weatherAd0Layout.getVisibility() == View.VISIBLE)) {
                    int[] location = new int[2];
                    weatherAd0Layout.getLocationOnScreen(location);
                    if (location[1] < UiUtil.getScreenHeight() && cityInfo.mAdvertisement.getAdInfo("weather_0") != null && cityInfo.mAdvertisement.getAdInfo("weather_0").item != null && cityInfo.mAdvertisement.getAdInfo("weather_0").item.image != null) {
                        if (!weatherAd0Shown) {
                            weatherAd0Shown = true;
                        }
                    } else {
                        weatherAd0Shown = false;
                    }
                }
                //尾图广告客户端统计
                if (weatherAd1Layout != null && (weatherAd1Layout.getVisibility() == View.VISIBLE)) {
                    int[] location = new int[2];
                    weatherAd1Layout.getLocationOnScreen(location);
                    if (location[1] < UiUtil.getScreenHeight() - weatherAd1Layout.getHeight() / 2 && location[1] > titlebarHeight - weatherAd1Layout.getHeight() / 2 && cityInfo.mAdvertisement.getAdInfo("weather_1") != null && cityInfo.mAdvertisement.getAdInfo("weather_1").item != null && cityInfo.mAdvertisement.getAdInfo("weather_1").item.image != null) {
                        if (!weatherAd1Shown) {
                            weatherAd1Shown = true;
                        }
                    } else {
                        weatherAd1Shown = false;
                    }
                }

                // 首页广告客户端统计
                if (ad2Layout != null && (ad2Layout.getVisibility() == View.VISIBLE)) {
                    int[] locationHome = new int[2];
                    ad2Layout.getLocationOnScreen(locationHome);
                    if (locationHome[1] < UiUtil.getScreenHeight() - ad2Layout.getHeight() / 2 && locationHome[1] > titlebarHeight - ad2Layout.getHeight() / 2
                            && cityInfo.mAdvertisement.getAdInfo("weather_2") != null && cityInfo.mAdvertisement.getAdInfo("weather_2").item != null
                            && cityInfo.mAdvertisement.getAdInfo("weather_2").item.image != null) {
                        if (!weatherAd2Shown) {
                            weatherAd2Shown = true;
                        }
                    } else {
                        weatherAd2Shown = false;
                    }
                }

                // 第三方广告统计
                if (MainFragment.instance != null && ad1Layout != null && ad1Layout.getVisibility() == View.VISIBLE) {
                    int[] locationHome = new int[2];
                    ad1Layout.getLocationOnScreen(locationHome);
                    if (locationHome[1] < UiUtil.getScreenHeight() - ad1Layout.getHeight() / 2 && locationHome[1] > titlebarHeight - ad1Layout.getHeight() / 2) {
                        MojiLog.debug(logTag, "isRecordThirdAd1");
                        AdEventUtil.getAdData(middleAdType);
                    }
                }
                if (MainFragment.instance != null && ad2Layout2 != null && ad2Layout2.getVisibility() == View.VISIBLE) {
                    int[] locationHome = new int[2];
                    ad2Layout2.getLocationOnScreen(locationHome);
                    if (locationHome[1] < UiUtil.getScreenHeight() - ad2Layout2.getHeight() / 2 && locationHome[1] > titlebarHeight - ad2Layout2.getHeight() / 2) {
                        MojiLog.debug(logTag, "isRecordThirdAd2");
                        AdEventUtil.getAdData(bottomAdType);
                    }
                }

                int item = view.getFirstVisiblePosition();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // heightDifference is the scrolled distance of the first row: a child at top -300
                // with topOffset -1 gives 301.
                int top = -view.getChildAt(0).getTop(); //ListView第一个item的滑动距离
                int heightDifference = top - topOffset;

                if (item > maxFirstPosition) {
                    maxFirstPosition = item;
                }

                if (top > maxScrollTop) {
                    maxScrollTop = top;
                }

                int lastVisiblePosition = view.getLastVisiblePosition();
                if (lastVisiblePosition > maxLastPosition) {
                    maxLastPosition = lastVisiblePosition;
                }

                collapseOnScroll();

                MojiLog.debug(logTag, "mIsScrolling = " + isScrolling);
                // Snaps only on the page at Gl.getLastForceCityIndex(), and only when no snap is
                // already running.
                if (MainFragment.instance != null && MainFragment.instance.pagerAdapter != null && MainFragment.instance.pagerAdapter.getItem(Gl.getLastForceCityIndex()) != null
                        && Gl.getLastForceCityIndex() == cityPosition && !isScrolling) {
                    if (heightDifference >= 1000 && !hasScrolledFar) {
                        hasScrolledFar = true;
                    } else if (heightDifference == 0) {
                        hasScrolledFar = false;
                    }
                    // 根据手指离开时的速度决定列表回弹方向
                    if (item == 1 && Math.abs(heightDifference) < visibleListHeight) {
                        pendingScrollState = 0;
                        if (lastVelocityY > minFlingVelocity) {
                            MojiLog.debug(logTag, "Message 3");
                            final Message m = messageHandler.obtainMessage();
                            m.what = 104;
                            m.arg1 = -(isRefreshing ? heightDifference + listView.getHeaderHeight() : heightDifference); // 求反
                            messageHandler.sendMessageAtFrontOfQueue(m); // 放在队列的前面，先执行
                        } else if (lastVelocityY < -minFlingVelocity) {
                            MojiLog.debug(logTag, "Message 4");
                            final Message m = messageHandler.obtainMessage();
                            m.what = 104;
                            m.arg1 = visibleListHeight - Math.abs(heightDifference);
                            messageHandler.sendMessageAtFrontOfQueue(m);
                        } else if (Math.abs(heightDifference) < Math.abs(contentHeight / 2)) {
                            MojiLog.debug(logTag, "Message 5");
                            final Message m = messageHandler.obtainMessage();
                            m.what = 104;
                            m.arg1 = -(isRefreshing ? heightDifference + listView.getHeaderHeight() : heightDifference); // 求反
                            messageHandler.sendMessageAtFrontOfQueue(m); // 放在队列的前面，先执行
                        } else {
                            MojiLog.debug(logTag, "Message 6");
                            final Message m = messageHandler.obtainMessage();
                            m.what = 104;
                            m.arg1 = visibleListHeight - Math.abs(heightDifference);
                            messageHandler.sendMessageAtFrontOfQueue(m);
                        }
                    } else if (item == 0 && isRefreshing) {
                        final Message m = messageHandler.obtainMessage();
                        m.what = 104;
                        m.arg1 = -heightDifference;
                        messageHandler.sendMessageAtFrontOfQueue(m);
                    }
                }

                MojiLog.debug(this, "scrollState = " + scrollState + ",item = " + item);
                // At the very top the header ratio is forced to 1, so the title bar ends fully
                // transparent.
                if (Build.VERSION.SDK_INT >= 11 && item <= 1 && view.getChildAt(0).getTop() == 0) {//滑动到Listview顶部
                    onPageScroll(1.0F);
                }
                // 同步其他页面ListView的滑动位置
                for (int i = 0; i < MainFragment.instance.pagerAdapter.getCount(); i++) {
                    if (MainFragment.instance.pagerAdapter.getItem(i) != null) {
                        if (((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).scrollListener.equals(this)) {
                            continue;
                        }
                        if (((WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i)).listView == null) {
                            continue;
                        }
                        int view1top = view.getChildAt(0).getTop();
                        WeatherFragment fragment = (WeatherFragment) MainFragment.instance.pagerAdapter.getItem(i);
                        if (fragment != null) {
                            if (item == 1 && view1top == 0 && fragment.isRefreshing) {
                                fragment.listView.setSelectionFromTop(0, 0);
                            } else {
                                fragment.listView.setSelectionFromTop(item, view1top);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Live header update, applied only on the page at Gl.getLastForceCityIndex().
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 头部同步
            if (listView == null || MainFragment.instance == null || MainFragment.instance.pagerAdapter.getItem(Gl.getLastForceCityIndex()) == null || Gl.getLastForceCityIndex() != cityPosition) {
                return;
            }
            if (listView.getChildAt(0) == null) {
                return;
            }
            // On the content row the ratio is 1 - scrolled / visibleListHeight: a top of -699 with
            // topOffset -1 gives 700 / 1400 = 0.5, so onPageScroll(0.5). The row's height is
            // remembered so that the ratio keeps falling once the next row becomes first.
            if (firstVisibleItem == 1) {
                int currentHeight = -(listView.getChildAt(0).getTop() + topOffset);
                float offset = (float) currentHeight / visibleListHeight;
                onPageScroll(1 - offset);
                if (headerHeight == 0) {
                    headerHeight = listView.getChildAt(0).getHeight();
                }
            } else if (firstVisibleItem == 2) {
                int currentHeight = headerHeight - (listView.getChildAt(0).getTop() + topOffset);
                float offset = (float) currentHeight / visibleListHeight;
                onPageScroll(1 - offset);
            }
        }

    }

}
