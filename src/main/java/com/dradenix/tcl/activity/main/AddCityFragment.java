/*
 * Lets the user add a city to the weather city list: hot-city and scenic-spot grids are shown in a
 * single-row list, a search box queries the local city database and then the network, and a
 * first-run auto-location can fill in the current city. onCreateView measures header offsets,
 * reads the intent extras, takes a snapshot of existing city ids, builds the views, may start
 * auto-location, requests search background data, and finally taps the search bar itself so the
 * screen opens in search mode. A chosen city goes through addCity, which appends a CityWeatherInfo
 * to WeatherData, or through setCityAt to overwrite an entry once mCityLocked has been set by a
 * failed or cancelled locate. Auto-location registers on EventBus and asks WeatherUpdater to
 * refresh a city. The weather result and a 20-second timeout come back through mMainHandler
 * messages 110, 0 and 111, and on large screens the search-mode scrolling runs through
 * mFragmentHandler messages 1 and 2.
 */
package com.dradenix.tcl.activity.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragment;
import com.dradenix.tcl.data.CityLable;
import com.dradenix.tcl.data.CitySearchBgData;
import com.dradenix.tcl.data.CitySearchResultData;
import com.dradenix.tcl.data.event.AddCityEvent;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.network.MojiAsynClient;
import com.dradenix.tcl.util.CDialogManager;
import com.dradenix.tcl.util.ImmersiveStatusBar;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.TagColorUtil;
import com.dradenix.tcl.util.ToastUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.db.CitySqlite;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.view.CityCircleBoundTextView;
import com.dradenix.tcl.view.CustomGridView;
import com.dradenix.tcl.view.FullBannerPullToFreshContainer;
import com.dradenix.tcl.view.VerticalImageSpan;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加城市界面 包含热门城市，景点，自动定位，搜索
 * 
 */
@TargetApi(11)
@SuppressLint("ValidFragment")
public class AddCityFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

	ImageView mOwnerMessageIcon;
	private ImageView mHeaderPictureView;
	private ImageView mCloseButton;

	/**
	 * True once FragmentHandler message 2 has moved the large header into search mode; the cancel
	 * button sets it back to false.
	 */
	boolean mSearchMode;

	ImageView mSearchStartBg;
	TextView mNetSearchText;
	TextView mSearchStartText;
	EditText mSearchEdit;
	ProgressBar mNetSearchProgress;
	private ImageView mHeaderTopImage;
	FullBannerPullToFreshContainer mPullToRefreshContainer;
	private RelativeLayout mSearchButtonLayout;
	private TextView mSearchCancelView;
	/**
	 * Pixel distance that FragmentHandler scrolls the city list back by when search is cancelled,
	 * and that it subtracts when entering search.
	 */
	int mScrollOffset;
	/**
	 * Set by initLayoutMetrics to small header height minus full header height plus the header's
	 * bottom part, so it is negative when the small header is shorter than the full one minus that
	 * part.
	 */
	int mHeaderOffset;
	/**
	 * Banner top margin from resources; initLayoutMetrics adds the status bar height to it only
	 * when the status bar is not translucent.
	 */
	private int mBannerMarginTop;
	private int mStatusBarHeight;

	AccelerateDecelerateInterpolator mInterpolator;

	private Activity mHostActivity;
	private CityListAdapter mCityListAdapter;
	SearchResultAdapter mSearchResultAdapter;
	private CitySqlite mCitySqlite;
	LinearLayout mSearchTitleLayout;
	TextView mSearchPicContent;
	RelativeLayout mSearchCityLayout;
	private RelativeLayout mSearchBar;
	RelativeLayout mOwnerHeader;
	ListView mSearchResultListView;
	ListView mCityListView;
	private CustomGridView mDefaultCityGrid;
	private CustomGridView mDefaultScenicGrid;
	private LinearLayout mDefaultCityTitle;
	private CityGridAdapter mDefaultCityAdapter;
	private CityGridAdapter mDefaultScenicAdapter;
	private List<Map<String, Object>> mCityMapList;
	private List<Map<String, Object>> mScenicCityList;
	/**
	 * City ids that existed when the view was created, plus -99 after a successful locate;
	 * isCityAdded reads this list to highlight cells and rows that are already added.
	 */
	private ArrayList<Integer> mExistingCityIds;
	private WeatherUpdater mWeatherUpdater;

	private CDialogManager mDialogManager;
	/**
	 * Set by resetLocating; from then on addCity overwrites an entry through setCityAt instead of
	 * appending a new city.
	 */
	private boolean mCityLocked;
	/**
	 * Static, so it is shared by every instance; startAutoLocate clears it each time it runs.
	 */
	public static boolean sAutoLocateEnabled = true;
	private View mSearchHeaderView;
	private View mSearchResultHeaderView;
	private Dialog mLocatingDialog;
	private Dialog mLocatedDialog;
	/**
	 * True on non-small screens. It picks the header view for the result list, the animated
	 * (handler) path into and out of search, and whether the bottom padding of the city row is
	 * recalculated.
	 */
	boolean mHasLargeHeader;
	/**
	 * One-shot switch for the bottom padding calculation in CityListAdapter.getView; both
	 * search-bar branches of onClick set it back to true so the padding is measured again.
	 */
	private boolean mFirstMeasure = true;
	private int mDisplayMode;
	/**
	 * Default display mode of CityGridAdapter; it shares the value 3 with DISPLAY_MODE_COMPLETE.
	 */
	private static final int DISPLAY_MODE_WEATHER_PICTURE = 3;
	int mCityIndex;
	int mHeaderBottomHeight;

	/**
	 * From the intent extra "isNoDisplayLocation"; only when it is true does the first grid cell
	 * (id -99) get the location icon and location-specific highlighting.
	 */
	boolean mNoDisplayLocation;
	CitySearchBgData mSearchBgData;
	boolean mSearchInProgress;
	/**
	 * Backing list of SearchResultAdapter. searchCities replaces the reference instead of filling
	 * it, and the adapter reads the field on every call, so it always sees the newest list.
	 */
	List<CitySearchResultData> mSearchResults = new ArrayList<CitySearchResultData>();

	/**
	 * choose becomes mFromOwner: when it is true the close button is hidden, and auto-location may
	 * start on first view creation.
	 */
	public AddCityFragment(boolean choose) {
		mFromOwner = choose;
	}

	/**
	 * Leaves mFromOwner false, so the close button stays visible and onCreateView never starts
	 * auto-location.
	 */
	public AddCityFragment() {

	}

	/**
	 * The display mode is read from Gl before super.onCreate runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mDisplayMode = Gl.getPreTutorialVersion();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化页面View
	 * <p/>
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here: initLayoutMetrics must set mHasLargeHeader before findViews chooses
		// the header view, the database must be open before any adapter queries it, and the id
		// snapshot must exist before rows are highlighted. Auto-location starts only when there is
		// no city yet, Gl reports a version change, and the fragment was built with choose = true.
		// performClick sends the search bar through onClick's rl_search branch, so the screen
		// opens in search mode unless Util.canClick refuses the click.
		View view = inflater.inflate(R.layout.add_city_pic_layout, container, false);
		initLayoutMetrics();
		mCitySqlite = new CitySqlite(getActivity());
		// 从Intent中取得传递的值
		readIntentExtras();
		loadExistingCityIds();
		findViews(view);
		bindListeners();

		// 界面载入的时候，需要自动定位的话开启自动定位
		if (WeatherData.getCityCount() == 0 && Gl.isVersionChanged() && mFromOwner) {
			startAutoLocate();
		}
		requestHotCities();
		mSearchBar.performClick();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	/**
	 * The host activity's intent must carry an extras bundle, because it is used directly. A
	 * missing "cityindex" reads as 0 and a missing "isNoDisplayLocation" reads as false, which are
	 * Bundle's defaults.
	 */
	private void readIntentExtras() {
		Bundle bundle = getActivity().getIntent().getExtras();
		mCityIndex = bundle.getInt("cityindex");
		mNoDisplayLocation = bundle.getBoolean("isNoDisplayLocation");
	}

	/**
	 * Binds every view and fits the headers to the status bar. It also attaches the list headers
	 * and adapters, sets up the pull container, and leaves the search box with no input type until
	 * search mode switches it.
	 */
	private void findViews(View view) {
		mCloseButton = (ImageView) view.findViewById(R.id.iv_city_search_close);
		mSearchPicContent = (TextView) view.findViewById(R.id.tv_city_search_pic_content);
		mSearchTitleLayout = (LinearLayout) view.findViewById(R.id.ll_city_search_pic_title);

		// INVISIBLE rather than GONE keeps the header text's space in the layout when Gl has no
		// content for it.
		if (Util.isNotEmpty(Gl.getCitySearchHeaderContent())) {
			mSearchPicContent.setVisibility(View.VISIBLE);
			mSearchPicContent.setText(Gl.getCitySearchHeaderContent());
		} else {
			mSearchPicContent.setVisibility(View.INVISIBLE);
		}

		if (Util.isNotEmpty(Gl.getCitySearchHeaderName())) {
			mSearchTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mSearchTitleLayout.setVisibility(View.INVISIBLE);
		}
		mOwnerMessageIcon = (ImageView) view.findViewById(R.id.iv_owner_message_right);

		mSearchBar = (RelativeLayout) view.findViewById(R.id.rl_search);
		mSearchCityLayout = (RelativeLayout) view.findViewById(R.id.ll_search_city);
		mSearchBar.setOnClickListener(this);

		mOwnerHeader = (RelativeLayout) view.findViewById(R.id.fl_owner_header);
		mSearchResultListView = (ListView) view.findViewById(R.id.lv_add_city_list_result);
		mCityListView = (ListView) view.findViewById(R.id.lv_add_city_list);
		mSearchStartBg = (ImageView) view.findViewById(R.id.iv_search_start_bg);
		mSearchStartText = (TextView) view.findViewById(R.id.tv_search_start);

		mSearchHeaderView = getActivity().getLayoutInflater().inflate(R.layout.city_search_view_header, mCityListView, false);
		mSearchResultHeaderView = getActivity().getLayoutInflater().inflate(R.layout.city_search_result_view_header, mSearchResultListView,
				false);

		mHeaderTopImage = (ImageView) mSearchHeaderView.findViewById(R.id.iv_imageView_top);
		ImageView mHeaderTopImageResult = (ImageView) mSearchResultHeaderView.findViewById(R.id.iv_imageView_top);

		mHeaderPictureView = (ImageView) view.findViewById(R.id.iv_header_picture);
		mHeaderPictureView.setBackgroundColor(ResUtil.getColor2(R.color.blue_bg));
		RelativeLayout header_top_layout = (RelativeLayout) view.findViewById(R.id.rl_header_top);
		// With a translucent status bar the content draws under it. Each header piece below is
		// therefore pushed down or made taller by the status bar height, which is measured once
		// and cached in Gl.
		if (Gl.isMiuiV6() || Util.isTranslucentStatusBarSupported()) {

			mStatusBarHeight = Gl.getStatusBarHeightTransparent();
			if (mStatusBarHeight == 0) {
				mStatusBarHeight = ImmersiveStatusBar.getStatusBarHeight(getActivity());
				Gl.setStatusBarHeightTransparent(mStatusBarHeight);
			}

			RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mCloseButton.getLayoutParams();
			param1.setMargins(param1.leftMargin, mStatusBarHeight, param1.rightMargin, param1.bottomMargin);
			if (mCloseButton.getParent() != null) {
				mCloseButton.getParent().requestLayout();
			}

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderTopImage.getLayoutParams();
			layoutParams.height = (int) ResUtil.getDimension2(R.dimen.city_search_height_top_big) + mStatusBarHeight;
			if (mHeaderTopImage.getParent() != null) {
				mHeaderTopImage.getParent().requestLayout();
			}

			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mHeaderTopImageResult.getLayoutParams();
			layoutParams1.height = (int) ResUtil.getDimension2(R.dimen.city_search_result_height_top) + mStatusBarHeight;
			if (mHeaderTopImageResult.getParent() != null) {
				mHeaderTopImageResult.getParent().requestLayout();
			}

			if (mStatusBarHeight == 0) {
				mStatusBarHeight = ImmersiveStatusBar.getStatusBarHeight(getActivity());
				Gl.setStatusBarHeightTransparent(mStatusBarHeight);
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header_top_layout.getLayoutParams();
			params.height = (int) ResUtil.getDimension2(R.dimen.city_search_height_top) + mStatusBarHeight;
			params.setMargins(params.leftMargin,
					(int) ResUtil.getDimension2(R.dimen.city_search_margin_top) + mStatusBarHeight,
					params.rightMargin, params.bottomMargin);
			if (header_top_layout.getParent() != null) {
				header_top_layout.getParent().requestLayout();
			}

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mHeaderPictureView.getLayoutParams();
			param.height = (int) ResUtil.getDimension2(R.dimen.city_search_height_top_big) + mStatusBarHeight;
			if (mHeaderPictureView.getParent() != null) {
				mHeaderPictureView.getParent().requestLayout();
			}
		}

		// Large screens give the result list its own header layout; small screens reuse the search
		// header that the city list also gets.
		if (mHasLargeHeader) {

			mSearchResultListView.addHeaderView(mSearchResultHeaderView);
		} else {
			mSearchResultListView.addHeaderView(mSearchHeaderView);

		}
		mCityListView.addHeaderView(mSearchHeaderView);

		mCityListAdapter = new CityListAdapter();
		mSearchResultAdapter = new SearchResultAdapter();
		mSearchResultListView.setAdapter(mSearchResultAdapter);
		mCityListView.setAdapter(mCityListAdapter);

		mPullToRefreshContainer = (FullBannerPullToFreshContainer) view.findViewById(R.id.add_city_pulltofresh);
		mPullToRefreshContainer.setRefreshingText(R.string.hot_picture_refreshing);
		// The refresh height is 80% of the magnitude of the banner margin, and the maximum pull is
		// the full magnitude. For example, a margin of -150 px gives a refresh height of 120 and a
		// maximum pull of 150; refresh is then disabled anyway.
		mPullToRefreshContainer.setRefreshHeight(Math.abs((int) (ResUtil.getDimension2(R.dimen.owner_full_banner_margintop) * 0.8f)));
		mPullToRefreshContainer.setMaxPullHeight((int) Math.abs(ResUtil.getDimension2(R.dimen.owner_full_banner_margintop)));
		mPullToRefreshContainer.setRefreshEnabled(false);

		if (mFromOwner) {
			mCloseButton.setVisibility(View.GONE);
		}
		mSearchCancelView = (TextView) view.findViewById(R.id.tv_search_cancel);
		if (Gl.isEnglishLanguage()){
			mSearchCancelView.setTextSize(14f);
		}
		mSearchCancelView.setOnClickListener(this);

		mSearchButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_city_search_btn);

		mSearchEdit = (EditText) view.findViewById(R.id.EditText01);
		// TYPE_NULL stops the keyboard from opening on touch. The small-screen search branch of
		// onClick switches to TYPE_CLASS_TEXT and shows the keyboard explicitly.
		mSearchEdit.setInputType(InputType.TYPE_NULL);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mSearchEdit.addTextChangedListener(this);
		mNetSearchProgress = (ProgressBar) view.findViewById(R.id.pb_net_search_city);
		mNetSearchText = (TextView) view.findViewById(R.id.tv_net_search_city);

	}

	/**
	 * Computes mHasLargeHeader, mBannerMarginTop, mHeaderBottomHeight and mHeaderOffset. The local
	 * mStatusBarHeight shadows the field, so the field itself is filled later in findViews.
	 */
	private void initLayoutMetrics() {
		mHasLargeHeader = !Util.isSmallScreen();
		mInterpolator = new AccelerateDecelerateInterpolator();
		int mOwnerHeaderHeight = getResources().getDimensionPixelSize(R.dimen.owner_header_height);
		int mOwnerSmallHeaderHeight =
				getResources().getDimensionPixelSize(R.dimen.owner_small_header_height);
		mBannerMarginTop = (int) ResUtil.getDimension2(R.dimen.owner_full_banner_margintop);

		int mStatusBarHeight = Gl.getStatusBarHeightTransparent();
		if (mStatusBarHeight == 0) {
			mStatusBarHeight = ImmersiveStatusBar.getStatusBarHeight(getActivity());
			Gl.setStatusBarHeightTransparent(mStatusBarHeight);
		}

		// The status bar height goes into exactly one place: into both header heights when the bar
		// is translucent, otherwise into the banner margin. In the translucent case it cancels out
		// in mHeaderOffset.
		if (Gl.isMiuiV6() || Util.isTranslucentStatusBarSupported()) {
			mOwnerHeaderHeight += mStatusBarHeight;
			mOwnerSmallHeaderHeight += mStatusBarHeight;
		} else {
			mBannerMarginTop += mStatusBarHeight;
		}

		mHeaderBottomHeight = getResources().getDimensionPixelSize(R.dimen.owner_header_height_bottom);

		// Example: header heights 300 and 150 with a bottom part of 50 give 150 - 300 + 50 = -100.
		// Adding 24 px of status bar to both heights still gives -100.
		mHeaderOffset = mOwnerSmallHeaderHeight - mOwnerHeaderHeight + mHeaderBottomHeight;
	}

	/**
	 * 处理首次自动定位的结果
	 * 
	 * @param result
	 */
	void handleLocateResult(WeatherUpdater.Result result) {// 首次自动定位之后的结果
		// On success it records the locate, saves the city state, opens MainActivity and finishes
		// the host. On failure resetLocating locks the list so the next choice overwrites an
		// entry. Both paths end in cancelUpdate, which unregisters from EventBus and settles the
		// show type of the last forced city.
		Intent intent = new Intent(getActivity(), MainActivity.class);//跳到首页
		if (WeatherUpdater.isSuccess(result)) {// 定位成功
			Util.markLocateSuccess(getActivity());
			Util.saveCityState(getActivity());
			startActivity(intent);
			mLocatedDialog.dismiss();
			closeActivity();

		} else {
			resetLocating();
			mLocateFinished = true;
			mLocatedDialog.dismiss();
			Toast.makeText(getActivity(), R.string.dialog_no_cityinfo, Toast.LENGTH_SHORT).show();
			// 定位失败 没有天气信息
		}
		cancelUpdate(null, false);
	}

	/**
	 * Posts message 111 to mMainHandler after the timeout; onPause removes it again.
	 */
	private void scheduleLocateTimeout(long timeout) {
		mMainHandler.sendEmptyMessageDelayed(111, timeout);
	}

	/**
	 * 显示自动定位的结果
	 */
	void showLocateResult(WeatherUpdater.Result result) {
		// The located city is read from index 0, which is where startAutoLocate put its
		// placeholder when the list was empty. Adding -99 to the snapshot makes the location cell
		// show as added once the grid is notified.
		dismissLocatingDialog();

		if (WeatherUpdater.isSuccess(result)) {// 判断是否定位成功
			mExistingCityIds.add(-99); // "定位"
			mLocatedOk = true;
			// 定位城市成功
			View view = View.inflate(getActivity(), R.layout.pop_firstrun_succeed_location, null);
			mLocatedDialog = new Dialog(getActivity(), R.style.myDialogTheme);
			mLocatedDialog.setContentView(view);
			mLocatedDialog.setCanceledOnTouchOutside(false);

			// The success dialog is made 200 dp square by scaling with the screen density; for
			// example 200 × 2.0 gives 400 px.
			mLocatedDialog.getWindow().getAttributes().height = (int) (200 * ResUtil.getDensity());
			mLocatedDialog.getWindow().getAttributes().width = (int) (200 * ResUtil.getDensity());
			TextView succes_text = (TextView) view.findViewById(R.id.tv_location_success);
			TextView cityName = (TextView) view.findViewById(R.id.tv_locating_city_name_success);
			cityName.setText(WeatherData.getCityInfo(0).mCityName);
			cityName.setVisibility(View.VISIBLE);
			succes_text.setText(getResources().getString(R.string.locating_success_to) + WeatherData.getCityInfo(0).mCityName);
			// Message 0 carries the same result and is sent one second later, so the success
			// dialog stays on screen during that second; onDestroy removes any message 0 still
			// pending.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			mLocatedDialog.show();
			// 延时一秒发送结果
			mMainHandler.sendMessageDelayed(msg, 1000);
			if (mDefaultCityAdapter != null) {
				mDefaultCityAdapter.notifyDataSetChanged();
			}
		} else {
			resetLocating();
			Toast.makeText(getActivity(), R.string.dialog_no_cityinfo, Toast.LENGTH_SHORT).show();
			// 定位失败 没有天气信息
		}

	}

	/**
	 * Removes the placeholder "location" entry only when it is the only city, checked by its
	 * display name. It then saves, points the forced index back to 0 and redraws the grid. Setting
	 * mCityLocked here is what sends later picks through setCityAt.
	 */
	final void resetLocating() {
		dismissLocatingDialog();

		mDialogManager = new CDialogManager(getActivity());
		mCityLocked = true;
		if (1 == WeatherData.getCityCount() &&
				getString(R.string.location).equals(WeatherData.getCityInfo(0).mCityName)) {
			WeatherData.getAllCityWeathers().remove(0);
		}
		Gl.saveCityWeathers();

		Gl.setLastForceCityIndex(0);

		if (mDefaultCityAdapter != null) {
			mDefaultCityAdapter.notifyDataSetChanged();
		}
	}

	boolean mLocatedOk = false;
	boolean mFromOwner = false;
	/** One-shot guards of HotCityClickListener / SearchResultClickListener: a city is added once. */
	boolean mPendingUpdate = true;
	boolean mPendingSearch = true;
	/** 定位标记 */
	boolean mLocateFinished = true;

	/**
	 * 1 after onPause and 0 after onDestroy; onResume uses it to decide whether to restart
	 * auto-location.
	 */
	private int mPauseState = 0;

	/**
	 * Acts only while a locate is still outstanding. It then marks the locate finished, unlocks
	 * nothing (resetLocating locks the list), unregisters from events and tells the user the
	 * locate timed out.
	 */
	final void onLocateTimeout() {
		if (!mLocateFinished) {
			mLocateFinished = true;
			resetLocating();

			cancelUpdate(null, false);
			Toast.makeText(getActivity(), R.string.dialog_locating_timeout, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null info means the city at Gl's last forced index. An entry still shown as updating
	 * becomes ST_NEED_BE_UPDATE when it was never updated (timestamp of 0 or less), otherwise
	 * ST_OK. For example, timestamp 0 leads to ST_NEED_BE_UPDATE. reload only controls the cancel
	 * toast.
	 */
	public void cancelUpdate(CityWeatherInfo info, boolean reload) {
		if (null == info) {
			info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
		}

		if (mWeatherUpdater != null) {
			mWeatherUpdater.startLocating();
		}
		EventBus.getDefault().unregister(this);

		if (info.mShowType == CityWeatherInfo.ShowType.ST_UPDATING) {
			if (info.mLastUpdateTimeStamp <= 0) {
				info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
			} else {
				info.mShowType = CityWeatherInfo.ShowType.ST_OK; // 取消也会有信息，只是不显示为更新中
			}
		}
		if (reload) {
			Toast.makeText(getActivity(), R.string.msg_updating_canceled, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When no city exists it saves a placeholder with id -99 and the "location" name at index 0
	 * and forces index 0. requestLocation then refreshes that entry.
	 */
	private void startAutoLocate() {
		sAutoLocateEnabled = false;

		if (WeatherData.getCityCount() == 0) {
			CityWeatherInfo info = new CityWeatherInfo();
			info.Clean();
			info.m_cityID = -99;
			info.mCityName = getString(R.string.location);
			info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
			info.mWeatherMainInfo.mWeatherDescription = "";
			WeatherData.addCityWeather(info);
			Gl.saveCityWeathers();

			Gl.setLastForceCityIndex(0);

		}
		showAutoLocateDialog();

		requestLocation();
	}

	/**
	 * Registration comes before the refresh so the WeatherUpdateEvent can't arrive unheard.
	 * Offline, the locate is abandoned at once through resetLocating. The city state is saved in
	 * both cases.
	 */
	private void requestLocation() {
		//注册一个事件，接收天气更新的结果
		EventBus.getDefault().register(this);

		if (mWeatherUpdater == null) {
			mWeatherUpdater = WeatherUpdater.newInstance();
		}
		// 当网络正常的时候
		if (Util.isNetworkAvailable(getActivity())) {//有网络的情况
			mLocateFinished = false;

			// 20000 ms; if no result comes by then, message 111 arrives on mMainHandler.
			scheduleLocateTimeout(20000);//20秒后定位超时

			mWeatherUpdater.refreshCity(Gl.getLastForceCityIndex());//刷新定位城市的天气
		} else {
			Toast.makeText(getActivity(), R.string.network_exception, Toast.LENGTH_SHORT).show();
			resetLocating();
		}

		Util.saveCityState(getActivity());
	}

	/**
	 * 处理天气更新的结果
	 * 
	 * @param event
	 */
	public void onEventMainThread(WeatherUpdateEvent event) {
		// greenrobot EventBus delivers onEventMainThread on the main thread. The result is
		// re-posted as message 110 ten milliseconds later, and the locate is marked finished first
		// so the pending timeout becomes a no-op.
		Message weatherMg = new Message();
		weatherMg.what = 110;
		weatherMg.obj = event.getResult();
		mLocateFinished = true;
		mMainHandler.sendMessageDelayed(weatherMg, 10);
	}

	/**
	 * Builds the 210 dp wide locating dialog, starts its animations and attaches the cancel and
	 * dismiss listeners. Touching outside the dialog doesn't close it.
	 */
	private void showAutoLocateDialog() {

		View view = View.inflate(getActivity(), R.layout.pop_firstrun_auto_location, null);
		mLocatingDialog = new Dialog(getActivity(), R.style.myDialogTheme);
		mLocatingDialog.setContentView(view);
		int dialogWidth = 210;
		mLocatingDialog.getWindow().getAttributes().width = (int) (dialogWidth * ResUtil.getDensity());

		TextView cancleBtn = (TextView) view.findViewById(R.id.pop_cancle);
		ImageView mCenter = (ImageView) view.findViewById(R.id.locating_icon);// 中心图
		mCenter.bringToFront();
		ImageView mHorizontalBg = (ImageView) view.findViewById(R.id.iv_location_big);
		ImageView mHorizontalAndVerticalBg = (ImageView) view.findViewById(R.id.iv_location_small);

		startLocatingAnimation(mCenter, mHorizontalBg, mHorizontalAndVerticalBg);//设置各种动画

		cancleBtn.setOnClickListener(new AddCityCancelListener(this));

		mLocatingDialog.setOnDismissListener(new AddCityDismissListener(this));
		mLocatingDialog.setCanceledOnTouchOutside(false);//点击对话框外部时不消失
		mLocatingDialog.show();

	}

	/**
	 * The centre icon moves between y = 10 and y = 0.1 px over 600 ms and reverses. The large ring
	 * fades between 0.4 and 1 over 550 ms and reverses. The small ring fades from 0.8 to 0.1 over
	 * 1200 ms and restarts. A repeat count of Integer.MAX_VALUE makes each one run for as long as
	 * the dialog is shown.
	 */
	private void startLocatingAnimation(ImageView center, ImageView big, ImageView small) {
		int offset = 600;
		Animation rotate = new TranslateAnimation(0, 0, 10, 0.1f);// 中心图上下移动

		rotate.setDuration(offset);

		center.setAnimation(rotate);
		center.startAnimation(rotate);
		rotate.setRepeatCount(Integer.MAX_VALUE);
		rotate.setRepeatMode(Animation.REVERSE);

		Animation animation = new AlphaAnimation(0.4f, 1);
		animation.setDuration(offset - 50);
		animation.setRepeatCount(Integer.MAX_VALUE);
		animation.setRepeatMode(Animation.REVERSE);
		big.setAnimation(animation);
		big.startAnimation(animation);

		Animation alpha = new AlphaAnimation(0.8f, 0.1f);
		alpha.setDuration(offset * 2);
		alpha.setRepeatCount(Integer.MAX_VALUE);
		alpha.setRepeatMode(Animation.RESTART);
		small.setAnimation(alpha);
		small.startAnimation(alpha);

		animation.startNow();
		alpha.startNow();
		rotate.startNow();

	}

	/**
	 * Safe to call before the dialog has ever been created; onPause and showLocateResult both rely
	 * on this.
	 */
	final void dismissLocatingDialog() {
		if (mLocatingDialog != null) {
			mLocatingDialog.dismiss();
		}
	}

	/**
	 * Called when a fragment is first attached to its activity. {@link #onCreate(Bundle)} will
	 * be called after this.
	 *
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		// The activity is kept so that closeActivity and setCityAt can reach it without going
		// through getActivity.
		super.onAttach(activity);
		mHostActivity = activity;
	}

	/**
	 * Opens MainActivity, then writes the city into slot index. A matching id only produces a
	 * toast (a separate message when the id is -1); the loop doesn't stop the write that follows.
	 * index may be at most the current city count, because at most one entry is appended. For
	 * example, with 0 cities and index 0, one entry is added and slot 0 is filled.
	 */
	public void setCityAt(int index, int cityId, String cityName) {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
		List<CityWeatherInfo> cityInfoList = WeatherData.getAllCityWeathers();
		for (CityWeatherInfo cityInfo : cityInfoList) {
			if (cityInfo.m_cityID == cityId) {
				if (mDialogManager != null)
					mDialogManager.dismiss();
				if (cityId != -1) {
					Toast.makeText(getActivity(), R.string.msg_city_same_city, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.msg_city_same_city_auto_locate, Toast.LENGTH_LONG).show();
				}
			}
		}
		CityWeatherInfo cityInfo = null;

		if (index < WeatherData.getCityCount()) {
			cityInfo = WeatherData.getCityInfo(index);
		} else {
			WeatherData.addCityWeather(new CityWeatherInfo());
		}
		cityInfo = WeatherData.getCityInfo(index);

		cityInfo.Clean();
		cityInfo.m_cityID = cityId;
		cityInfo.mCityName = cityName;
		cityInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
		cityInfo.mWeatherMainInfo.mWeatherDescription = "";
		Gl.saveCityWeathers();

		Gl.setLastForceCityIndex(index);
		Util.markCityListChanged(mHostActivity);
		closeActivity();
	}

	/**
	 * Sent through the application context as an implicit broadcast with a fixed action string.
	 */
	private void sendCityListChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.tcl.weather.CITY_LIST_CHANGR_BROADCAST");
		// 通过ApplicationContext发送广播
		Gl.getAppContext().sendBroadcast(intent);
	}

	/**
	 * 将选择的城市添加进城市列表
	 */
	final void addCity(int index, int cityId, String cityName) {
		// Outside locked mode the new city is always appended, and index is only carried in the
		// AddCityEvent. The snapshot in mExistingCityIds is left as it is. Listeners learn of the
		// change in three ways: the Util flag, the EventBus event and the broadcast.
		if (mCityLocked) {
			setCityAt(index, cityId, cityName);
			return;
		}

		CityWeatherInfo cityInfo = new CityWeatherInfo();
		WeatherData.addCityWeather(cityInfo);
		cityInfo.m_cityID = cityId;
		cityInfo.mCityName = cityName;
		cityInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
		cityInfo.mWeatherMainInfo.mWeatherDescription = "";

		// A timestamp of 0 means that cancelling an update on this entry later marks it
		// ST_NEED_BE_UPDATE rather than ST_OK.
		cityInfo.mLastUpdateTimeStamp = 0;
		Gl.saveCityWeathers();

		Util.markCityListChanged(getActivity());
		EventBus.getDefault().post(new AddCityEvent(index, cityId, cityName));
		sendCityListChangedBroadcast();
	}

	/**
	 * Called after findViews, since both the close button and the pull container must already
	 * exist.
	 */
	private void bindListeners() {
		mCloseButton.setOnClickListener(this);
		mPullToRefreshContainer.setOnRefreshListener(new ContainerRefreshListener(this));
		mCityListView
				.setOnScrollListener(new SearchScrollListener(this));
	}

	/**
	 * Example: clamp(1.5, 0, 1) gives 1 and clamp(-2, 0, 1) gives 0. If min is greater than max,
	 * min wins.
	 */
	public static float clamp(float x, float min, float max) {
		float clampX = Math.max(Math.min(x, max), min);
		return clampX;
	}

	/**
	 * Reused by applyHeaderTransition on every call, so the scroll path allocates no rectangles.
	 */
	private final RectF mStartRect = new RectF();
	private final RectF mEndRect = new RectF();

	/**
	 * Moves src part of the way toward dest's layout box; percentage 0 leaves it where it is.
	 * Example: start 100×50 at (0,0), end 50×25 at (200,100), percentage 0.5 gives a scale of 0.75
	 * and translateX = (450 − 100) × 0.5 = 175, applied as 87.5. The zero-size check avoids
	 * dividing by zero.
	 */
	void applyHeaderTransition(View src, View dest, float percentage) {
		getViewRect(mStartRect, src);
		getViewRect(mEndRect, dest);
		if (mStartRect.width() == 0 || mStartRect.height() == 0) {
			return;
		}
		float scaleX = (mEndRect.width() / mStartRect.width() - 1) * percentage + 1;
		float scaleY = (mEndRect.height() / mStartRect.height() - 1) * percentage + 1;
		// left + right is twice the centre x, so halving this later gives the shift of the centre.
		// Y is scaled by 0.4, the header's current translation is subtracted, and the result is
		// taken at 2/3.
		float translateX = ((mEndRect.left + mEndRect.right - mStartRect.left - mStartRect.right) * percentage);
		float translateY = ((mEndRect.top + mEndRect.bottom - mStartRect.top - mStartRect.bottom) * percentage);
		src.setTranslationX(translateX * 0.5f);
		src.setTranslationY((translateY * 0.4f - mOwnerHeader.getTranslationY()) * 2 / 3);
		src.setScaleX(scaleX);
		src.setScaleY(scaleY);
	}

	/**
	 * Uses layout bounds within the parent, which leave out any translation or scale already
	 * applied.
	 */
	private RectF getViewRect(RectF rect, View v) {
		rect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		return rect;
	}

	/**
	 * Estimates how far the city list has scrolled, assuming each row is as tall as the first
	 * visible child. The header height is added once that child is past position 0. Example: the
	 * header is first, 300 px tall, with top at -40, giving 0 + 0 + 40 = 40.
	 */
	@TargetApi(11)
	public int getListScrollOffset() {

		int scrollOffset = 0;

		View view = mCityListView.getChildAt(0);
		if (view != null) {
			int firstViewPosition = mCityListView.getFirstVisiblePosition();
			int listTop = view.getTop();
			if (firstViewPosition >= 1) {
				scrollOffset += mSearchHeaderView.getHeight();
			}
			listTop = -listTop;
			scrollOffset += view.getHeight() * firstViewPosition + listTop;
		}
		return scrollOffset;

	}

	/**
	 * An empty word shows the start picture. Otherwise the local database is searched at once. A
	 * 1-character word shows the no-result picture only if the local search found nothing, and
	 * words of 2 or more characters also start a network search. For example, "b" searches locally
	 * only, while "be" searches locally and online.
	 */
	public void updateSearchState(String word, int displayType) {
		if (TextUtils.isEmpty(word)) {
			if (mSearchResults != null && !mSearchResults.isEmpty()) {
				mSearchResults.clear();
			}
			mSearchStartBg.setVisibility(View.VISIBLE);
			mSearchStartBg.setImageResource(R.drawable.city_search_start_bg);
			mSearchStartText.setText(ResUtil.getString2(R.string.city_search_start_text));
			mSearchResultAdapter.notifyDataSetInvalidated();

		} else {
			if (mSearchResults != null && !mSearchResults.isEmpty()) {
				mSearchResults.clear();
			}
			searchCities(word);
			mSearchResultAdapter.notifyDataSetInvalidated();
			if (word.length() < 2) {
				if (mSearchResults == null || mSearchResults.size() == 0) {
					mSearchStartBg.setVisibility(View.VISIBLE);
					mSearchStartBg.setImageResource(R.drawable.city_search_no_result_bg);
					mSearchStartText.setText(ResUtil.getString2(R.string.city_search_no_result_text));
				} else {
					mSearchStartBg.setVisibility(View.GONE);
				}
			} else {
				searchCitiesOnNet(word);
			}
		}
	}

	/**
	 * Replaces mSearchResults with the database result rather than adding to it.
	 */
	public List<CitySearchResultData> searchCities(String word) {
		mSearchResults = mCitySqlite.searchCities(word);
		return mSearchResults;
	}

	/**
	 * Queries the database again on every call and inserts a synthetic "location" entry with id
	 * -99 at index 0. The list returned by getHotCities must therefore be mutable.
	 */
	public List<Map<String, Object>> getHotCityList() {
		mCityMapList = mCitySqlite.getHotCities();
		Map<String, Object> cityMap = new HashMap<String, Object>();
		cityMap.put("cityid", -99);
		cityMap.put("cityName", getString(R.string.location));
		mCityMapList.add(0, cityMap);
		return mCityMapList;
	}

	public List<Map<String, Object>> getScenicCityList() {
		mScenicCityList = mCitySqlite.getHotScenicSpots();
		return mScenicCityList;
	}

	/**
	 * The IMM is fetched lazily when findViews hasn't run, and the keyboard is hidden only while
	 * it is active. The host saved in onAttach is the one finished.
	 */
	public void closeActivity() {
		if (mInputMethodManager == null && getActivity() != null) {
			mInputMethodManager =
					(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if ((mInputMethodManager != null) && (mInputMethodManager.isActive()) && (mSearchEdit != null)) {
			mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getApplicationWindowToken(), 0);
		}
		mHostActivity.finish();
	}

	/**
	 * Closes the database used by search and the grids. Only message 0 is removed here; onPause
	 * has already removed timeout 111.
	 */
	@Override
	public void onDestroy() {
		mCitySqlite.closeDatabase();
		mPauseState = 0;

		mMainHandler.removeMessages(0);
		MojiLog.debug("robin", "添加完成");
		super.onDestroy();
	}

	/**
	 * Restarts auto-location after a pause when the currently forced city has id 0 and Gl still
	 * reports a version change.
	 */
	@Override
	public void onResume() {

		if (mPauseState == 1
				&& WeatherData.getCityInfo(Gl.getLastForceCityIndex()).m_cityID == 0 && Gl.isVersionChanged()) {
			startAutoLocate();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// 移除定位超时消息
		mMainHandler.removeMessages(111);
		// Removing message 111 above means a locate still in flight has no timeout after the
		// pause.
		mPauseState = 1;

		MojiLog.verbose("AddCityFragment", "onPause()");
		dismissLocatingDialog();

		if (mInputMethodManager != null) {
			mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getApplicationWindowToken(), 0);
		}

		super.onPause();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Every text change runs a full search; mSearchWord keeps the last word, or "" when the box is
	 * empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The word is lowercased. A word containing a single quote or a percent sign is replaced
		// by "?", so those characters never reach searchCities or the network search.
		String word = s.toString().toLowerCase();
		if (word != null && (word.contains("'") || word.contains("%"))) {
			word = "?";
		}
		MojiLog.verbose("AddCityFragment", "----afterTextChanged");
		if (TextUtils.isEmpty(word)) {
			mSearchWord = "";
			updateSearchState(word, DISPLAY_MODE_COMPLETE);
		} else {
			mSearchWord = word;
			updateSearchState(word, DISPLAY_MODE_NONE);
		}
	}

	/**
	 * NONE and COLOR share the value 1, and COMPLETE shares 3 with DISPLAY_MODE_WEATHER_PICTURE.
	 * CityGridAdapter switches on COLOR and WEATHER_PICTURE only.
	 */
	private static final int DISPLAY_MODE_NONE = 1;
	private static final int DISPLAY_MODE_COMPLETE = 3;

	private static final int DISPLAY_MODE_COLOR = 1;

	String mSearchWord = "";
	InputMethodManager mInputMethodManager;

	/**
	 * The snapshot is taken once per view creation; adding a city later doesn't change it.
	 */
	private void loadExistingCityIds() {
		mExistingCityIds = new ArrayList<Integer>();
		for (int i = 0, len = WeatherData.getCityCount(); i < len; i++) {
			mExistingCityIds.add(WeatherData.getCityInfo(i).m_cityID);
		}
	}

	/**
	 * cityId is boxed to Integer, so contains compares by value. The lookup is linear over the
	 * snapshot.
	 */
	boolean isCityAdded(int cityId) {
		return mExistingCityIds.contains(cityId);
	}

	/* 判断定位城市是否被添加 */
	boolean isLocationCityAdded(String cityId) {
		// Despite the parameter name, a city name is expected here. It returns true only when the
		// normalized name equals the localized "location" string and some saved city has id -99;
		// any other name returns false.
		if (Util.normalizeCityName(cityId).equals(ResUtil.getString2(R.string.location))) {
			for (int i = 0, len = WeatherData.getCityCount(); i < len; i++) {
				if (WeatherData.getCityInfo(i).m_cityID == -99) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Sums the heights of all adapter rows measured without limits, plus one divider between each
	 * pair of rows, and returns 0 on any exception. With a header attached the adapter reports 2
	 * rows, so one divider is added. Calling getView here re-enters CityListAdapter.getView, which
	 * doesn't recurse because mFirstMeasure was already cleared.
	 */
	@SuppressWarnings("deprecation")
	private int measureListHeight(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int height = 0;
				try {
					for (int i = 0; i < listAdapter.getCount(); i++) {
						View listItem = listAdapter.getView(i, null, listView);
						listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						height += listItem.getMeasuredHeight();
						MojiLog.info("HEIGHT" + i, String.valueOf(height));
					}

					final int dividerHeight = listView.getDividerHeight();
					height += (listAdapter.getCount() - 1) * dividerHeight;
					return height;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	/**
	 * Empty tag object that marks a recycled CityListAdapter row.
	 */
	class HeaderHolder {
	}

	/**
	 * Shows one grid of hot cities or scenic spots from a list of maps keyed "cityid", "cityName"
	 * and, for the colour mode, "cityProvince". setItems must be called before the grid asks for a
	 * count.
	 */
	class CityGridAdapter extends BaseAdapter {
		final AddCityFragment fragment = AddCityFragment.this;
		List<Map<String, Object>> items;
		private final LayoutInflater inflater;

		private int displayMode = DISPLAY_MODE_WEATHER_PICTURE;

		public CityGridAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setItems(List<Map<String, Object>> items) {
			this.items = items;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every cell is disabled for the grid's own item clicks; taps are handled by the
		 * HotCityClickListener set on each cell's text view.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * A new cell is inflated on every call and convertView is ignored. Already-added cities
		 * are drawn with the pressed background and blue text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {//热门城市和景点的格子
			LinearLayout layout =
					(LinearLayout) inflater.inflate(R.layout.city_search_grid_item, parent, false);
			TextView mCityName = (TextView) layout.findViewById(R.id.griditem_city_name);

			Map<String, Object> itemMap = items.get(position);
			int cityId = (Integer) itemMap.get("cityid");
			String cityName = (String) itemMap.get("cityName");
			String cityProvinceName = (String) itemMap.get("cityProvince");

			switch (displayMode) {
			case DISPLAY_MODE_COLOR:
				// 对cityProvince进行分隔
				String str[] = cityProvinceName.trim().split(",");
				String provinceName = null;
				if (str.length == 2 && Util.isValidText(str[0])) {
					provinceName = str[1];
				} else {
					provinceName = cityProvinceName.trim();
				}
				MojiLog.debug("robin", "string:"+cityName+":"+provinceName+":"+cityProvinceName);
				mCityName.setText(cityName + ", " + provinceName);
				if (isCityAdded(cityId)) {
					layout.setBackgroundResource(R.drawable.city_search_grid_click_pressed);
					mCityName.setTextColor(ResUtil.getColor2(R.color.blue));
				}
				break;
			case DISPLAY_MODE_WEATHER_PICTURE:
				layout.setGravity(Gravity.CENTER);
				mCityName.setText(cityName);
				// The location cell is given special treatment only at position 0 with id -99 and
				// mNoDisplayLocation set. It is highlighted when WeatherData reports a location
				// city, not by the id snapshot.
				if (position == 0 && mNoDisplayLocation
						&& (Integer) items.get(position).get("cityid") == -99) {
					// 第一个是定位城市
					mCityName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_search_location, 0, 0, 0);
					if (WeatherData.hasLocationCity()) {
						layout.setBackgroundResource(R.drawable.city_search_grid_click_pressed);
						mCityName.setTextColor(ResUtil.getColor2(R.color.blue));
					}
				} else {
					if (isCityAdded(cityId)) {
						layout.setBackgroundResource(R.drawable.city_search_grid_click_pressed);
						mCityName.setTextColor(ResUtil.getColor2(R.color.blue));
					} else {
						layout.setBackgroundResource(R.drawable.add_city_search_grid_click_bg);
						mCityName.setTextColor(ResUtil.getColor2(R.color.city_search_item_text_selector));
					}
				}
				break;
			}
			LinearLayout.LayoutParams lp =
					(LinearLayout.LayoutParams) mCityName.getLayoutParams();
			// English text gets the taller cell height and 13 dp text.
			if (Gl.isEnglishLanguage()){
				lp.height = (int)getResources().getDimension(R.dimen.add_city_grid_item_h1);
				mCityName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
			} else {
				lp.height = (int)getResources().getDimension(R.dimen.add_city_grid_item_h);
			}

			mCityName.setLayoutParams(lp);
			mCityName.setOnClickListener(new HotCityClickListener(this, position));
			return layout;
		}
	}

	/**
	 * View cache for a search result row. labelView is rebuilt on every bind, not reused.
	 */
	class SearchResultHolder {
		TextView nameView;
		TextView localNameView;
		CityCircleBoundTextView labelView;
	}

	/**
	 * 搜索结果列表
	 */
	class SearchResultAdapter extends BaseAdapter {
		/**
		 * Lists mSearchResults. Rows are disabled for the list's own item clicks, and each bound
		 * row gets a SearchResultClickListener.
		 */
		final AddCityFragment fragment = AddCityFragment.this;

		@Override
		public int getCount() {
			return mSearchResults.size();
		}

		@Override
		public Object getItem(int i) {
			return mSearchResults.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * When mSearchResults is empty the row is returned unbound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			SearchResultHolder holder;
			if (convertView == null) {
				holder = new SearchResultHolder();
				convertView =
						LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.add_city_search_list_item, viewGroup, false);

				holder.nameView = (TextView) convertView.findViewById(R.id.tv_search_result_name);
				holder.localNameView = (TextView) convertView.findViewById(R.id.tv_search_result_local_name);
				convertView.setTag(holder);
			} else {
				holder = (SearchResultHolder) convertView.getTag();
			}
			List<CityLable> cityLables = null;
			String localName = "";
			String localPname = "";
			String localCounname = "";
			String labelString = "";
			String name = "";
			String pname = "";
			String counname = "";
			int cityId = -1;
			String cityDesc = "";
			if (mSearchResults.size() > 0) {
				cityLables = mSearchResults.get(position).city_lable;
				cityId = mSearchResults.get(position).id;
				name = mSearchResults.get(position).name;
				pname = mSearchResults.get(position).pname;
				counname = mSearchResults.get(position).counname;
				// Joins name, pname and counname with ", ", skipping empty parts. For example,
				// "A", "" and "C" give "A, C". When all three are empty the name line is hidden.
				if (!TextUtils.isEmpty(name)) {
					cityDesc = name;
				}
				if (!TextUtils.isEmpty(cityDesc)) {
					if (!TextUtils.isEmpty(pname)) {
						cityDesc += ", " + pname;
					}
				} else {
					cityDesc = pname;
				}
				if (!TextUtils.isEmpty(cityDesc)) {
					if (!TextUtils.isEmpty(counname)) {
						cityDesc += ", " + counname;
					}
				} else {
					cityDesc = counname;
				}
				if (!TextUtils.isEmpty(cityDesc)) {
					holder.nameView.setVisibility(View.VISIBLE);
					holder.nameView.setText(cityDesc);
				} else {
					holder.nameView.setVisibility(View.GONE);
					holder.nameView.setText("");
				}

				localName = mSearchResults.get(position).localName;
				localPname = mSearchResults.get(position).localPname;
				localCounname = mSearchResults.get(position).localCounname;
				// The local name line is built from localName, localPname and localCounname in the
				// same way.
				if (!TextUtils.isEmpty(localName)) {
					labelString = localName;
				}
				if (!TextUtils.isEmpty(labelString)) {
					if (!TextUtils.isEmpty(localPname)) {
						labelString += ", " + localPname;
					}
				} else {
					labelString = localPname;
				}
				if (!TextUtils.isEmpty(labelString)) {
					if (!TextUtils.isEmpty(localCounname)) {
						labelString += ", " + localCounname;
					}
				} else {
					labelString = localCounname;
				}

				if (!TextUtils.isEmpty(labelString) || (cityLables != null && cityLables.size() > 0)) {
					if (labelString == null) {
						labelString = "";
					}
					if (cityLables != null && cityLables.size() > 0) {
						CityLable label = cityLables.get(0);
						if (label != null && Util.isNotEmpty(label.name)) {
							// The first label is drawn as a coloured, rounded tag view, turned
							// into a bitmap and placed as an image span after two spaces. For
							// example, "X, Y" with the label "Hot" gives "X, Y  Hot" with the span
							// covering 6 to 9. If no bitmap can be made, the plain text is shown.
							holder.labelView = new CityCircleBoundTextView(getActivity());

							holder.labelView.setTextSize(11.0f);//tag的标签大小
							holder.labelView.setTextColor(ResUtil.getColor2(R.color.white)); //tag的标签字体颜色
							holder.labelView.setPadding(
									(int) ResUtil.getDimension2(R.dimen.city_search_result_lable_pading), 0, (int) ResUtil.getDimension2(R.dimen.city_search_result_lable_pading), 0);
							holder.labelView.setGravity(Gravity.CENTER);
							holder.labelView.setIncludeFontPadding(false);
							holder.labelView.setText(label.name);
							// Passes a fixed colour constant together with label.color to
							// TagColorUtil.
							TagColorUtil.applyTagColor(0xFF0097E0, label.color, holder.labelView);//tag的圆角样式

							if (Util.createBitmapFromView(holder.labelView) != null) {
								VerticalImageSpan span = new VerticalImageSpan(getActivity(),
										Util.createBitmapFromView(holder.labelView)); //垂直居中
								//两个空格用来调整label与地区名的间距
								SpannableString ss = new SpannableString(labelString + "" + "  " + label.name);

								ss.setSpan(span, (labelString + "" + "  ").length(), (labelString + "" + "  ").length()
										+ label.name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								holder.localNameView.setText(ss);
								holder.localNameView.setVisibility(View.VISIBLE);
							} else if (!TextUtils.isEmpty(labelString)) {
								holder.localNameView.setVisibility(View.VISIBLE);
								holder.localNameView.setText(labelString);
							} else {
								holder.localNameView.setVisibility(View.GONE);
								holder.localNameView.setText("");
							}
						} else if (!TextUtils.isEmpty(labelString)) {
							holder.localNameView.setVisibility(View.VISIBLE);
							holder.localNameView.setText(labelString);
						} else {
							holder.localNameView.setVisibility(View.GONE);
							holder.localNameView.setText("");
						}
					} else {
						holder.localNameView.setVisibility(View.VISIBLE);
						holder.localNameView.setText(labelString);
					}
				} else {
					holder.localNameView.setVisibility(View.GONE);
				}

				// Already-added cities are shown in blue in both lines, all others in the normal
				// black text colour.
				if (isCityAdded(cityId)) {
					holder.nameView.setTextColor(ResUtil.getColor2(R.color.blue));
					holder.localNameView.setTextColor(ResUtil.getColor2(R.color.blue));
				} else {
					holder.nameView.setTextColor(ResUtil.getColor2(R.color.common_black_text));
					holder.localNameView.setTextColor(ResUtil.getColor2(R.color.common_black_text));
				}
				convertView.setOnClickListener(new SearchResultClickListener(this, name, cityId, position));
			}
			return convertView;
		}
	}

	/**
	 * 热门城市和景点所在的单项列表，首次测量时按屏幕高度补足底部留白
	 */
	class CityListAdapter extends BaseAdapter {

		/**
		 * The list always has one row, which holds both grids; the header view sits above it.
		 */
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
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Recreates both grid adapters and queries the database again on every call, so the
		 * added-city highlighting is refreshed whenever the list is invalidated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderHolder holder;
			if (convertView == null) {
				holder = new HeaderHolder();

				convertView =
						LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.add_city_list_item, parent, false);
				MojiLog.info("AddCityFragment", "diff2:3");
				// On large screens, the first bind after each reset of mFirstMeasure adds bottom
				// padding so the list can scroll far enough. diff = listHeight − screenHeight +
				// mHeaderOffset + mBannerMarginTop. For example, 1500 − 1920 − 100 − 150 = −670,
				// so 670 px is added to the base padding. A height of 0 means the measurement
				// failed and leaves the base padding.
				if (mFirstMeasure && mHasLargeHeader) {// 列表不够长时加大底部留白
					mFirstMeasure = false;
					int listViewHeight = measureListHeight(mCityListView);
					int diff = (listViewHeight - Util.getScreenHeight()) + mHeaderOffset + (mBannerMarginTop);
					MojiLog.info("AddCityFragment", "diff2:" + diff + "listViewHeight:" + listViewHeight);
					if (diff < 0 && listViewHeight != 0) {
						convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(),
								(int) ResUtil.getDimension2(R.dimen.city_search_padding_bottom) - diff);
					} else {
						convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(),
								(int) ResUtil.getDimension2(R.dimen.city_search_padding_bottom));
					}
				}
				mDefaultCityGrid = (CustomGridView) convertView.findViewById(R.id.GridDefaultCity);
				mDefaultScenicGrid = (CustomGridView) convertView.findViewById(R.id.GridDefaultScenic);
				LinearLayout ll_add_scenicLayout =
						(LinearLayout) convertView.findViewById(R.id.ll_add_scenic);

				mDefaultCityTitle = (LinearLayout) convertView.findViewById(R.id.TextDefaultCity);

				if (Gl.isEnglishLanguage()) {
					// English scenic names get two columns.
					mDefaultScenicGrid.setNumColumns(2);
				}

				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}
			mDefaultCityAdapter = new CityGridAdapter(getActivity());
			mDefaultScenicAdapter = new CityGridAdapter(getActivity());

			mDefaultCityAdapter.setItems(getHotCityList());
			mDefaultScenicAdapter.setItems(getScenicCityList());

			mDefaultCityGrid.setAdapter(mDefaultCityAdapter);
			mDefaultScenicGrid.setAdapter(mDefaultScenicAdapter);

			mDefaultCityAdapter.notifyDataSetChanged();
			mDefaultScenicAdapter.notifyDataSetChanged();
			return convertView;
		}
	}

	/**
	 * Holds the fragment only weakly, so a pending message doesn't keep a destroyed fragment
	 * alive; such messages are dropped.
	 */
	private class FragmentHandler extends Handler {
		private final WeakReference<AddCityFragment> fragmentRef;

		public FragmentHandler(AddCityFragment f) {
			fragmentRef = new WeakReference<AddCityFragment>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AddCityFragment f = fragmentRef.get();
			if (f != null) {
				switch (msg.what) {
				case 1:// 取消搜索，列表滚回原位
					// Cancel scrolls back by mScrollOffset over 400 ms and shows the search button
					// again.
					f.mCityListView.smoothScrollBy(-f.mScrollOffset, 400);
					f.mSearchButtonLayout.setVisibility(View.VISIBLE);
					f.mSearchCancelView.setVisibility(View.GONE);
					break;
				case 2://进入搜索，列表上移并隐藏头部
					// For example, mHeaderOffset −100 and mScrollOffset 30 scroll by 70 px and set
					// the header translation to max(−30, −100) = −30.
					f.mCityListView.smoothScrollBy(-f.mHeaderOffset - f.mScrollOffset, 400);
					f.mSearchButtonLayout.setVisibility(View.GONE);
					f.mSearchCancelView.setVisibility(View.VISIBLE);
					f.mOwnerHeader.setTranslationY(Math.max(-f.mScrollOffset, f.mHeaderOffset));
					f.mSearchMode = true;
					break;
				}
			}
		}
	}

	/**
	 * Receives locate messages 0, 110 and 111 sent by this fragment.
	 */
	final Handler mMainHandler = new AddCityHandler(this);

	/**
	 * Returns early when Util.canClick says no. Cancel restores the normal screen, and the search
	 * bar enters search mode. Close is refused until WeatherData reports that a city has been set.
	 */
	@Override
	public void onClick(View v) {
		if (!Util.canClick())
			return;
		switch (v.getId()) {
		case R.id.tv_search_cancel://点击取消搜索
			if ((mInputMethodManager != null) && (mSearchEdit != null)) {
				mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getApplicationWindowToken(), 0);
			}
			mSearchMode = false;
			mSearchEdit.setText("");
			mSearchBar.setVisibility(View.VISIBLE);
			// mFirstMeasure is set back to true and the city row invalidated, so the bottom
			// padding is measured again when the grids come back.
			mSearchResults.clear();
			if (mHasLargeHeader) {//最大的背景图的时候
				Message msg = new Message();
				msg.what = 1;
				mFragmentHandler.sendMessage(msg);
				mNormalMode = true;
				mListExpanded = true;
			} else {
				mSearchButtonLayout.setVisibility(View.VISIBLE);
				mSearchCancelView.setVisibility(View.GONE);
			}
			mCityListView.setVisibility(View.VISIBLE);
			mSearchResultListView.setVisibility(View.GONE);
			mFirstMeasure = true;
			mCityListAdapter.notifyDataSetInvalidated();
			mSearchStartBg.setVisibility(View.VISIBLE);
			mSearchStartBg.setImageResource(R.drawable.city_search_start_bg);
			mSearchStartText.setText(ResUtil.getString2(R.string.city_search_start_text));
			break;

		case R.id.rl_search:
			MojiLog.debug("AddCityFragment", "ll_search_city click");
			mFirstMeasure = true;

			// Large screens animate through message 2. Small screens swap the lists at once,
			// enable text input and force the keyboard open.
			if (mHasLargeHeader) {//进入搜索的动画
				Message msg = new Message();
				msg.what = 2;
				mFragmentHandler.sendMessage(msg);
				mNormalMode = false;
			} else {
				mSearchButtonLayout.setVisibility(View.GONE);
				mSearchCancelView.setVisibility(View.VISIBLE);
				mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				mCityListView.setVisibility(View.GONE);
				mSearchResultListView.setVisibility(View.VISIBLE);
				mSearchResultAdapter.notifyDataSetChanged();
				if (mInputMethodManager != null) {
					mInputMethodManager.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
				}
			}
			mSearchBar.setVisibility(View.GONE);
			break;

		case R.id.iv_city_search_close://点击关闭按钮
			// When findViews hasn't cached an IMM, a fresh one is fetched; in both cases the
			// keyboard is hidden against the decor view.
			if (mInputMethodManager == null) {
				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0); //隐藏键盘
				}
			} else {
				mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
			}

			if (!WeatherData.isSetCity()) {//还没有添加城市时不能关闭
				ToastUtil.showToastRes(getActivity(),
						R.string.toast_add_one_city, Toast.LENGTH_SHORT);
			} else {
				closeActivity();
			}
			break;
		}
	}

	/**
	 * mNormalMode and mListExpanded are set by onClick when search is entered or cancelled on a
	 * large header; mScrollEnabled and mPullEnabled start as true.
	 */
	private Handler mFragmentHandler = new FragmentHandler(this);
	boolean mNormalMode = true;
	boolean mListExpanded = true;
	boolean mScrollEnabled = true;
	boolean mPullEnabled = true;

	/**
	 * Offline, only the "no network" text is shown. Otherwise the progress bar appears and the
	 * word is sent as {"search_word": word}, and CitySearchResponseHandler also receives the word.
	 * Exceptions, such as from JSON building, are printed and ignored.
	 */
	private void searchCitiesOnNet(String word) {
		try {
			if (!Util.isNetworkAvailable()) {
				mNetSearchProgress.setVisibility(View.GONE);
				mNetSearchText.setText(R.string.no_net);
			} else {
				mNetSearchProgress.setVisibility(View.VISIBLE);
				mNetSearchText.setText(R.string.searching_from_net);
				JSONObject json = new JSONObject();
				json.put("search_word", word);
				MojiAsynClient.searchCity(getActivity(), json,//网络城市搜索
						new CitySearchResponseHandler(this, getActivity(), word));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an empty JSON object to MojiAsynClient.getCityBackground; the reply goes to
	 * CitySearchBgResponseHandler, and exceptions are printed and ignored.
	 */
	private void requestHotCities() {
		try {
			JSONObject json = new JSONObject();
			MojiAsynClient.getCityBackground(getActivity(), json, new CitySearchBgResponseHandler(this, getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
