/*
 * Shows the saved cities as a drag-sortable list in which the user picks, reorders and deletes
 * cities. setupAdapter loads the list into cityWeathers, which CityListAdapter renders and
 * SectionController reads for its section boundary. Entering edit mode turns on dragging and
 * removal. Leaving it removes the cities at the positions held in selectedPositions, deletes their
 * files on a background task and recalculates the current city index. Weather, add-city and alarm
 * events arrive on the main thread and reload the list or redraw its rows; an added city is
 * selected before the screen closes.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.enumdata.ALIGN_TYPE;
import com.dradenix.tcl.data.enumdata.ITEM_TYPE;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.event.AddCityEvent;
import com.dradenix.tcl.data.event.ChangeCityEvent;
import com.dradenix.tcl.data.event.CloseEvent;
import com.dradenix.tcl.data.event.MessageEvent;
import com.dradenix.tcl.data.event.MessageEvent.TYPE;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.CityWeatherInfo.ShowType;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.view.BadgeLayout;
import com.dradenix.tcl.view.liveview.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CityManageActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    @SuppressWarnings("unused")
    final static String TAG = CityManageActivity.class.getSimpleName();
    /**
     * Read by getView and bindItem to choose row padding, background and handle visibility. Within
     * this class it changes only in toggleEditMode and finishEditMode.
     */
    public boolean editMode = false;
    ListviewItemTag itemTag;
    CityListAdapter adapter;
    List<CityWeatherInfo> cityWeathers;
    /**
     * Positions of cities marked for deletion. finishEditMode looks each one up by index in a
     * freshly loaded list, removes those cities and then clears this list, so the positions must
     * still match the current list order at that point.
     */
    final ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private ImageView editButton;
    private DragSortListView mListView;
    private SectionController sectionController;
    final private DragSortListView.DropListener dropListener = new CityDropListener(this);

    private final DragSortListView.RemoveListener removeListener = new CityRemoveListener(this);

    /**
     * Action of the broadcast that sendCityListChangedBroadcast sends after finishEditMode has
     * removed cities.
     */
    final static String ACTION_CITY_LIST_CHANGED = "com.tcl.weather.CITY_LIST_CHANGR_BROADCAST";

    public final int sentinelPosition = 0;
    public final int sentinelCount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Keeps the soft keyboard hidden on entry, and pans the window instead of resizing it when
    	// a keyboard appears.
    	getWindow().setSoftInputMode(
    			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
    			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    /**
     * Reloads only when a result exists and its status is 0; any other status leaves the current
     * rows untouched.
     */
    public void onEventMainThread(WeatherUpdateEvent event){
        WeatherUpdater.Result result = event.getResult();
        if (result == null || result.status != 0)
            return;
        cityWeathers = loadCityWeathers();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * The reload must come first, because selectCityAndFinish reads cityWeathers at event.position
     * to build the new city's tag.
     */
    public void onEventMainThread(AddCityEvent event){
        cityWeathers = loadCityWeathers();
        adapter.notifyDataSetChanged();
        int newCityIndex = event.position;
        selectCityAndFinish(newCityIndex);
    }
    
    /**
     * Only the two alarm message types invalidate the adapter, so the rows are rebuilt and getView
     * calls updateBadge on each of them again.
     */
    public void onEventMainThread(MessageEvent event){
        if(event.getType() == TYPE.MESSAGE_AIRNUT_NEW_ALARM || event.getType() == TYPE.MESSAGE_FORCAST_NEW_ALARM){
            adapter.notifyDataSetInvalidated();
        }
    }
    
    /**
     * 城市列表适配器
     * 
     */
    class CityListAdapter extends BaseAdapter {
        final CityManageActivity activity = CityManageActivity.this;

        /**
         * Delete-button state per city, keyed by the city id joined to the city name, so the state
         * follows the city rather than the recycled view; for example id 101 with name "Paris"
         * gives the key "101Paris".
         */
        private final Hashtable<String, Boolean> deleteStates;
        /**
         * Animations built once and shared by all rows: animateDeleteShow uses rotateOpenAnim and
         * fadeInAnim, and animateDeleteHide uses rotateHideAnim and fadeOutAnim. Each call
         * replaces the listener on the shared instance, so the end callback acts on the row
         * started last.
         */
        final RotateAnimation rotateOpenAnim;
        final AlphaAnimation fadeInAnim;
        final RotateAnimation rotateCloseAnim;
        final RotateAnimation rotateHideAnim;

        final AlphaAnimation fadeOutAnim;

        public CityListAdapter() {
            deleteStates = new Hashtable<String, Boolean>();
            // Rotates from 0 to 90 degrees about the view centre over 300 ms and keeps the end
            // angle, because fill-after is enabled.
            rotateOpenAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateOpenAnim.setFillEnabled(true);
            rotateOpenAnim.setFillAfter(true);
            rotateOpenAnim.setDuration(300);

            fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setFillEnabled(true);
            fadeInAnim.setFillAfter(true);
            fadeInAnim.setDuration(300);

            rotateCloseAnim = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateCloseAnim.setFillEnabled(true);
            rotateCloseAnim.setFillBefore(true);
            rotateCloseAnim.setFillAfter(true);
            rotateCloseAnim.setDuration(300);

            rotateHideAnim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateHideAnim.setFillEnabled(true);
            rotateHideAnim.setFillBefore(true);
            rotateHideAnim.setFillAfter(true);
            rotateHideAnim.setDuration(300);

            fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setFillEnabled(true);
            fadeOutAnim.setFillAfter(true);
            fadeOutAnim.setDuration(300);
        }

        // ------------------------------------------------------------------

        /**
         * 获取城市数目。
         * 
         * @return 城市数目
         */
        public int getSectionCount() {
            // Same value as getCount; SectionController takes it as its initial section boundary.
            return cityWeathers.size();
        }

        /**
         * 把一个position值转换为“数据项目”的位置。
         * 
         * @param position position
         * @return “数据项目”的位置
         */
        int toDataPosition(int position) {
            // With 5 cities, position 8 maps to 8 - 1 - 5 = 2, while any position up to 5 is
            // returned unchanged.
            if (position > cityWeathers.size()) {
                // 如果在“尾”之下，则应返回“尾”之下的序号。
                return position - 1 - cityWeathers.size();
            } else {
                return position;
            }
        }

        @Override
        public int getCount() {
            return cityWeathers.size();
        }

        @Override
        public Object getItem(int position) {
            return cityWeathers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so they change whenever rows are reordered or removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the SECTION_CITY type.
            return ITEM_TYPE.SECTION_CITY.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListviewItemTag tag;
            ItemHolder holder;

            ITEM_TYPE type;
            try {
                // Maps the view type ordinal back to ITEM_TYPE; an out-of-range ordinal falls back
                // to SECTION_CITY.
                type = ITEM_TYPE.values()[getItemViewType(position)];
            } catch (Exception e) {
                type = ITEM_TYPE.SECTION_CITY;
            }

            // A new row inflates list_item_city and stores its ItemHolder under the
            // item_city_name_handle key, which leaves the plain tag slot free for the
            // ListviewItemTag set below. A recycled row reuses its stored holder.
            if (convertView == null) {
                holder = new ItemHolder();
                RelativeLayout baseLayout = (RelativeLayout) View.inflate(CityManageActivity.this,
                        R.layout.list_item_city, null);
                holder.root = baseLayout;
                holder.nameLayout = (LinearLayout) baseLayout
                        .findViewById(R.id.item_city_name_layout);
                holder.handle = (ImageView) baseLayout.findViewById(R.id.item_city_name_handle);
                holder.deleteButton = (TextView) baseLayout.findViewById(R.id.item_delete_button);

                holder.nameText = (TextView) baseLayout.findViewById(R.id.item_city_name);
                holder.tempRangeText = (TextView) baseLayout.findViewById(R.id.item_temp_range);
                holder.weatherIcon = (ImageView) baseLayout.findViewById(R.id.item_weather_icon);
                holder.weatherIconIn = (ImageView) baseLayout
                        .findViewById(R.id.item_weather_icon_in);
                holder.badge = (BadgeLayout) baseLayout.findViewById(R.id.bl_item_city);
                baseLayout.setTag(R.id.item_city_name_handle, holder);
                convertView = baseLayout;
            } else {
                holder = (ItemHolder) convertView.getTag(R.id.item_city_name_handle);
                if (holder.faceImage != null) {
                    holder.faceImage.setImageResource(R.drawable.city_mgr_default_face);
                }
            }

            // 所有的公共数据都要在Tag里
            tag = createItemTag(type, position);
            // refreshMatchingItems, animateDeleteHide and animateDeleteShow read this plain tag
            // from a row view to tell which city the row shows.
            convertView.setTag(tag);

            // 所有的Click事件都先跳转到handle上
            holder.handle.setTag(R.id.item_delete_button, convertView);

            // 绑定数据
            bindItem(tag, holder);

            // Runs on every bind, including binds of recycled rows.
            holder.badge.setAlignType(ALIGN_TYPE.RIGHT_CENTER);
            holder.badge.updateBadge();

            CityWeatherInfo info = cityWeathers.get(position);
            
            // Clears a location icon left over from a recycled row before the -99 check can set it
            // again.
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // A null entry leaves the row as bound so far; its name and temperature are not
            // updated.
            if (info == null) { return convertView; }
            // -99 为自动定位城市
            if (info.m_cityID == -99) {
            	holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_item_location, 0, 0, 0);
            }
            if (!editMode) {
            	// Outside edit mode the name is indented 16 dp (32 px at density 2.0), and the row
            	// whose position equals Gl.getLastForceCityIndex() gets the selected background.
            	// In edit mode the indent is 6 dp and the background is left as it was.
            	holder.nameLayout.setPadding(Math.round(16 * ResUtil.getDensity()), 0, 0, 0);
                if (Gl.getLastForceCityIndex() == position) {
                    holder.root.setBackgroundResource(R.drawable.city_selected_bkg);
                } else {
                    holder.root.setBackgroundResource(R.drawable.city_normal_bkg);
                }
            }else{
            	holder.nameLayout.setPadding(Math.round(6 * ResUtil.getDensity()), 0, 0, 0);
            }
            holder.nameText.setText(info.mCityName);
            try{
                // Rows with show type ST_NOSET get the icon for code 999 and the no-data text.
                // Rows whose weather fields throw while being read get the same through the catch
                // below.
                if (info.mShowType != ShowType.ST_NOSET) {
                    holder.weatherIconIn.setImageResource(UiUtil.getWeatherIcon(
                            info.mWeatherMainInfo.mWeatherId, UiUtil
                                    .isDay(WeatherData.getCityInfo(position))));
                    String lowString = "--", highString = "--";
                    String currentString = "--";
                    // A temperature equal to its listed value (-274 for low, 100 for high, -100
                    // for current) stays "--".
                    if (info.mWeatherMainInfo.mLowTemperature != -274)
                        lowString = UNIT_TEMP.getValueStringByCurrentUnitTemp(
                                info.mWeatherMainInfo.mLowTemperature, false);
                    if (info.mWeatherMainInfo.mHighTemperature != 100)
                        highString = UNIT_TEMP.getValueStringByCurrentUnitTemp(
                                info.mWeatherMainInfo.mHighTemperature, false);
                    if (info.mWeatherMainInfo.mCurrentTemperature != -100)
                        currentString = UNIT_TEMP.getValueStringByCurrentUnitTemp(
                                info.mWeatherMainInfo.mCurrentTemperature, false);
                    // The range is shown, high first, only when both bounds are known. For
                    // example, converted strings 25 and 18 give "25/18" followed by the unit
                    // symbol. Otherwise the current temperature is shown alone, and with neither
                    // known the no-data string is shown.
                    if (!lowString.equals("--") && !highString.equals("--")) {
                        holder.tempRangeText.setText(highString + "/" + lowString + UNIT_TEMP.getSymbolByCurrentUnitTemp());
                    }else{
                        if(!currentString.equals("--"))
                            holder.tempRangeText.setText(currentString + UNIT_TEMP.getSymbolByCurrentUnitTemp());
                        else
                            holder.tempRangeText.setText(ResUtil.getString2(R.string.nut_card_no_data));
                    }
                }else{
                    holder.weatherIconIn.setImageResource(UiUtil.getWeatherIcon(999, true));
                    holder.tempRangeText.setText(ResUtil.getString2(R.string.nut_card_no_data));
                }
            }catch(Exception e)
            {
                // Any exception from the weather fields, such as a null mWeatherMainInfo, leaves
                // the row with the fallback icon and the no-data text.
                e.printStackTrace();
                holder.weatherIconIn.setImageResource(UiUtil.getWeatherIcon(999, true));
                holder.tempRangeText.setText(ResUtil.getString2(R.string.nut_card_no_data));
            }
            return convertView;
        }

        /**
         * 无论view是新创建的，还是View Recycler的，此调用用于绑定数据
         * 
         * @param tag tag
         * @param holder holder
         */
        protected void bindItem(ListviewItemTag tag, ItemHolder holder) {
            // getDeleteState returns null for a city it has no entry for, and that null is treated
            // as not deleting.
            Boolean deleting = getDeleteState(tag);
            if (deleting != null && deleting) {
                RotateAnimation rotation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotation.setFillEnabled(true);
                rotation.setFillAfter(true);
                rotation.setDuration(0);

                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.handle.setVisibility(View.VISIBLE);
                if (holder.tempRangeText != null)
                    holder.tempRangeText.setVisibility(View.INVISIBLE);
                holder.handle.setImageResource(R.drawable.city_delete_rotate);
            } else {
                // 不处在显示删除状态时的某项，重用
                if (holder.tempRangeText != null)
                    holder.tempRangeText.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.handle.setVisibility(View.GONE);
                holder.handle.setImageResource(R.drawable.city_delete_normal);
            }

            // A new CityDeleteClickListener is attached on every bind, replacing the one left from
            // the row's previous position.
            holder.handle.setOnClickListener(new CityDeleteClickListener(this));

            // Clearing animations stops a recycled row from continuing a show or hide animation
            // that was started for another city.
            holder.handle.clearAnimation();
            holder.deleteButton.clearAnimation();

            // Outside edit mode every bound row is forced back to the normal layout and its delete
            // state is reset, so rows lose any pending delete button as they rebind after edit
            // mode ends.
            if (!editMode) {
                holder.handle.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);// 删除按钮
                if (holder.tempRangeText != null)
                    holder.tempRangeText.setVisibility(View.VISIBLE);
                setDeleteState(tag, false);
            } else {
                holder.handle.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Resets the state for the tag's city. Then, for each list child whose first child carries
         * a tag matching the same id and name, it animates the delete button away; the list's
         * children are containers around the row views.
         */
        protected void refreshMatchingItems(ListviewItemTag tag) {
            if (tag == null) { return; }
            setDeleteState(tag, false);// 取消删除状态

            // 取消所有处在删除状态的View
            for (int i = 0; i < mListView.getCount(); i++) {
                ViewGroup item = (ViewGroup) mListView.getChildAt(i);
                if (item == null || item.getChildCount() == 0) {
                    continue;
                }
                View itemView = item.getChildAt(0);
                if (itemView == null || itemView.getTag() == null
                        || !(itemView.getTag() instanceof ListviewItemTag)) {
                    continue;
                }
                ListviewItemTag itemTag = (ListviewItemTag) itemView.getTag();
                if (tag.matches(itemTag)) { // 取消它的删除状态
                    animateDeleteHide(itemView);
                }
            }
        }

        /**
         * 动画隐藏一项删除按钮
         * 
         * @param view view
         */
        protected void animateDeleteHide(View view) {
            // The view must carry a ListviewItemTag as its plain tag, since getType is called on
            // it. The method acts only while the delete button is visible, so a second call on the
            // same row does nothing. The state is set to not deleting at once, before the 300 ms
            // animations end.
            if (view == null) { return; }
            ImageView handle = (ImageView) view.findViewById(R.id.item_city_name_handle);
            View deleteButton = view.findViewById(R.id.item_delete_button);
            ListviewItemTag tag = (ListviewItemTag) view.getTag();
            View tempRangeText = null;
            if (tag.getType() == ITEM_TYPE.SECTION_CITY) {
                tempRangeText = view.findViewById(R.id.item_temp_range);
            }

            if (deleteButton != null && deleteButton.getVisibility() == View.VISIBLE) {
                if (tempRangeText != null)
                    tempRangeText.setVisibility(View.VISIBLE);

                // The listeners are set on the shared animations just before they start, so the
                // end callbacks act on this row's button and handle.
                fadeOutAnim.setAnimationListener(new DeleteHideListener(this, deleteButton));
                rotateHideAnim.setAnimationListener(new HandleHideListener(this, handle));
                handle.startAnimation(rotateHideAnim);
                deleteButton.startAnimation(fadeOutAnim);

                setDeleteState(tag, false);
            }
        }

        /**
         * 动画显示一项删除按钮
         * 
         * @param view view
         */
        protected void animateDeleteShow(View view) {
            // Mirror of animateDeleteHide: it acts only when the delete button is GONE, makes the
            // button visible before fading it in, hides the temperature and marks the city as
            // deleting.
            if (view == null) { return; }
            ImageView handle = (ImageView) view.findViewById(R.id.item_city_name_handle);
            View deleteButton = view.findViewById(R.id.item_delete_button);
            View tempRangeText = null;
            ListviewItemTag tag = (ListviewItemTag) view.getTag();
            if (tag.getType() == ITEM_TYPE.SECTION_CITY) {
                tempRangeText = view.findViewById(R.id.item_temp_range);
            }

            if (deleteButton != null && deleteButton.getVisibility() == View.GONE) {
                deleteButton.setVisibility(View.VISIBLE);
                if (tempRangeText != null)
                    tempRangeText.setVisibility(View.INVISIBLE);

                fadeInAnim.setAnimationListener(new DeleteShowListener(this, deleteButton));
                rotateOpenAnim.setAnimationListener(new HandleShowListener(this, handle));
                handle.startAnimation(rotateOpenAnim);
                deleteButton.startAnimation(fadeInAnim);

                setDeleteState(tag, true);
            }
        }

        protected void setDeleteState(ListviewItemTag tag, boolean deleting) {
            if (tag == null) { return; }
            // Uses the same id-plus-name key that getDeleteState reads; a null tag is ignored.
            deleteStates.put(tag.getCityId() + tag.getCityName(), deleting);
        }

        protected Boolean getDeleteState(ListviewItemTag tag) {
            // A null tag yields false, but a tag with no stored entry yields null, so callers must
            // check for null.
            if (tag == null) { return false; }
            return deleteStates.get(tag.getCityId() + tag.getCityName());
        }

        /**
         * Holds the child views found when a row is inflated, so a recycled row can be rebound
         * without looking them up again.
         */
        class ItemHolder {
            public RelativeLayout root;
            public LinearLayout nameLayout;
            public ImageView handle;
            public TextView deleteButton;
            public TextView nameText;
            public TextView tempRangeText;
            public ImageView weatherIcon;
            public ImageView weatherIconIn;
            public RoundImageView faceImage;
            public BadgeLayout badge;
        }
    }

    /**
     * Calls WeatherData.removeSerFile for each city id off the main thread, then calls
     * Gl.saveCityWeathers once after all of them. finishEditMode passes a list it builds only for
     * this task.
     */
    private class RemoveCitiesTask extends
            AsyncTask<Void, Void, Void> {

        private final ArrayList<CityWeatherInfo> cities;

        public RemoveCitiesTask(ArrayList<CityWeatherInfo> cities) {
            this.cities = cities;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (CityWeatherInfo weatherInfo : cities) {
                WeatherData.removeSerFile(weatherInfo.m_cityID);
            }
            Gl.saveCityWeathers();
            return null;
        }

    }

    /**
     * Drag controller for the city list. A drag starts only on a press in the left third of a row
     * other than the row at sectionBoundary. While the float view moves, it is held on its own
     * side of the boundary row. sectionBoundary starts at the adapter's count, and onCityChanged
     * resets it after each reload.
     */
    public static class SectionController extends DragSortController {
        final DragSortListView listView;
        private final CityListAdapter adapter;
        private int sectionBoundary;

        private int floatPosition;

        /**
         * Stays -1 until the first onDragFloatView call records the float view's height. Nothing
         * resets it, so later drags reuse that first height.
         */
        private int floatHeight = -1;

        public SectionController(DragSortListView listView, CityListAdapter adapter) {
            // Drags start on touch-down and removal happens by click; removal stays off until edit
            // mode turns it on.
            super(listView, R.id.text_layout, DragSortController.ON_DOWN,
                    DragSortController.CLICK_REMOVE);
            setRemoveEnabled(false);

            this.listView = listView;
            this.adapter = adapter;

            sectionBoundary = adapter.getSectionCount();
        }

        public void setSectionBoundary(int sectionBoundary) {
            this.sectionBoundary = sectionBoundary;
        }

        @Override
        public int startDragPosition(MotionEvent ev){
            // Returns -1 (no drag) when the hit row is the boundary row, or when the touch x is at
            // or beyond a third of the list width. On a 900 px wide list, only x below 300 can
            // start a drag.
            int res = super.dragHandleHitPosition(ev);
            if(res == sectionBoundary){
                return -1;
            }
            
            int width = listView.getWidth();
            if((int)ev.getX() < width / 3)
                return res;
            else
                return -1;
        }
        
        @Override
        public View onCreateFloatView(int position) {
            // Remembers the dragged position so that onDragFloatView knows which side of the
            // boundary the drag started on.
            floatPosition = position;

            // The float view is a new row built by the adapter without a recycled view. Rows above
            // the boundary get one background and the rest get another; 10000 is the highest
            // Drawable level.
            View itemView = adapter.getView(position, null, listView);
            if (position < sectionBoundary) {
                itemView.setBackgroundResource(R.drawable.bg_handle_section2);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_handle_section1);
            }
            itemView.getBackground().setLevel(10000);
            return itemView;
        }

        @Override
        public void onDragFloatView(View floatView, Point position, Point touch) {
            /*
             * pos: 屏幕左上角为原点 touch: 触摸点位置，相对floatview的区域位置。
             */
            int firstPosition = listView.getFirstVisiblePosition();
            int dividerHeight = this.listView.getDividerHeight();

            if (floatHeight == -1) floatHeight = floatView.getHeight();

            // getChildAt takes an index relative to the first visible position, so sectionView is
            // the boundary row when that row is attached and null otherwise.
            View sectionView = listView.getChildAt((sectionBoundary - firstPosition));

            // When the touch is right of the middle, the float view grows to max(original, val *
            // original), where val = (touch.x - width/2) / (width/5). With width 1000, touch.x 900
            // gives val 2 and double height; touch.x 600 gives 0.5, which keeps the original
            // height.
            if(touch.x > listView.getWidth() / 2){
                float val = (float) (touch.x - listView.getWidth() / 2) / (listView.getWidth() / 5);
                ViewGroup.LayoutParams lp = floatView.getLayoutParams();
                lp.height = Math.max(floatHeight, (int)(val * floatHeight));
                Log.d("mobeta", "setting height " + lp.height);
                floatView.setLayoutParams(lp);
            }
            
            // A float that started below the boundary is kept below the boundary row's bottom plus
            // the divider. One that started at or above it is kept above its top, minus the
            // divider and the float height.
            if (sectionView != null) {
                /* 浮动项下拉至“尾”上方 */
                if (floatPosition > sectionBoundary) {
                    final int limit = sectionView.getBottom() + dividerHeight;
                    if (position.y < limit) {
                        position.y = limit;
                    }
                } else {
                    /* 浮动项上拉至“尾”下方 */
                    final int limit = sectionView.getTop() - dividerHeight
                            - floatView.getHeight();
                    if (position.y > limit) {
                        position.y = limit;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returns true for a scroll callback with a missing start or end event, instead of
            // passing nulls to the superclass.
            if(e1 == null || e2 == null)
                return true;
            else
                return super.onScroll(e1, e2, distanceX, distanceY);
        }
        
    }

    private void sendCityListChangedBroadcast() {

        Intent intent = new Intent();
        intent.setAction(ACTION_CITY_LIST_CHANGED);

        Gl.getAppContext().sendBroadcast(intent);
    }

    /**
     * Reloads the list and refreshes the adapter if one exists. It then moves the controller's
     * boundary to the new count and posts ChangeCityEvent with the index for other subscribers.
     */
    public void onCityChanged(int cityIndex) {
        cityWeathers = loadCityWeathers();
        if (adapter != null) adapter.notifyDataSetChanged();

        getSectionController().setSectionBoundary(cityWeathers.size());
        EventBus.getDefault().post(new ChangeCityEvent(cityIndex));
    }

    /**
     * Returns null for a null type or for any type other than SECTION_CITY. For a city it copies
     * the id and name from cityWeathers at the position, which must be in range.
     */
    private ListviewItemTag createItemTag(ITEM_TYPE type, int position) {
        ListviewItemTag tag = null;
        if (type == null) { return tag; }
        switch (type) {
            case SECTION_CITY:
                CityWeatherInfo cityWeatherInfo;
                cityWeatherInfo = cityWeathers.get(position);
                tag = new ListviewItemTag(type, cityWeatherInfo.m_cityID, cityWeatherInfo.mCityName);
                break;
        }
        return tag;
    }
    
    /*
     * 选城市并关闭页面
     */
    final void selectCityAndFinish(int newCityIndex) {
        // Passes the index to Gl.setLastForceCityIndex. If the city's tag index is not 0, it sets
        // it to 0 and posts MESSAGE_TITLE_NEW_ALARM. Then it reloads the list and announces the
        // change before closing the screen.
        Gl.setLastForceCityIndex(newCityIndex);
        ListviewItemTag oldIndex = createItemTag(ITEM_TYPE.SECTION_CITY, newCityIndex);
        if (Gl.getTagIndex(oldIndex) != 0) {
            Gl.setTagIndex(oldIndex, 0);
            EventBus.getDefault().post(new MessageEvent(TYPE.MESSAGE_TITLE_NEW_ALARM));
        }
        onCityChanged(newCityIndex);
        finish();
    }

    /*
     * 切换编辑模式
     */
    final void toggleEditMode() {
        // Entering edit mode enables removal, sorting and dragging; finishEditMode turns them off.
        if (editMode) {
            finishEditMode();
        } else {
            // 切换到编辑模式
            editButton.setBackgroundResource(R.drawable.common_ok_selector);
            editMode = true;
            getSectionController().setRemoveEnabled(true);
            getSectionController().setSortEnabled(true);
            getListView().setDragEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Opens AddCityFragmentActivity unless 9 or more cities exist; in that case only a toast is
     * shown. Edit mode is finished first, which processes any selected deletions. The extras pass
     * the index the new city will take, equal to the list size: 3 cities give cityindex 3.
     */
    public void applyStatusBarStyle() {
        if (editMode) {
            finishEditMode();
        }
        int cityCount = WeatherData.getCityCount();
        if (cityCount >= 9) {
            Toast.makeText(this, R.string.add_city_over_9, Toast.LENGTH_SHORT).show();
        } else {
        	Intent intent = new Intent(this, AddCityFragmentActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putInt("cityindex", loadCityWeathers().size());
        	bundle.putBoolean("isNoDisplayLocation", true);
        	intent.putExtras(bundle);
        	startActivity(intent);
        }
    }

    public SectionController getSectionController() {
        return sectionController;
    }

    public DragSortListView getListView() {
        return mListView;
    }

    /**
     * Order matters: the adapter must exist before createSectionController reads its section
     * count, and mListView must already be found, as initViews ensures. Dragging stays off until
     * edit mode is entered.
     */
    public void setupAdapter() {
        cityWeathers = loadCityWeathers();

        adapter = new CityListAdapter();

        sectionController = createSectionController(mListView);
        // 需要一直显示与移动标签：
        mListView.setFloatViewManager(sectionController);
        mListView.setOnTouchListener(sectionController);
        mListView.setDragEnabled(false);

        mListView.setAdapter(adapter);
    }

    public List<CityWeatherInfo> loadCityWeathers() {
        return WeatherData.getAllCityWeathers();
    }

    @SuppressWarnings("ucd")
    public SectionController createSectionController(DragSortListView listView) {
        // The constructor already disables removal, and sorting is disabled here too, so nothing
        // can be dragged or removed until toggleEditMode turns both on.
        SectionController controller = new SectionController(listView, adapter);
        controller.setClickRemoveId(R.id.item_delete_button);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(false);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setRemoveMode(DragSortController.CLICK_REMOVE);
        return controller;
    }
    
    @Override
    protected void initLayout()
    {
        setContentView(R.layout.fragment_city_manage);
    }

    @Override
    protected void initWindow()
    {
    }

    @Override
    protected void initViews()
    {
        // The drop and remove listeners are attached before setupAdapter sets the adapter.
        // EventBus registration comes last, after the adapter exists, because the event handlers
        // call adapter methods.
        mListView = (DragSortListView) this.findViewById(android.R.id.list);
        this.findViewById(R.id.setting_img).setOnClickListener(this);
        mListView.setDropListener(dropListener);
        mListView.setRemoveListener(removeListener);

        setupAdapter();
        ((ImageView)findViewById(R.id.iv_add)).setOnClickListener(this);
        editButton = (ImageView)findViewById(R.id.iv_edit);
        editButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void initListeners()
    {
        mListView.setOnItemClickListener(new CityItemClickListener(this));
        mListView.setOnItemLongClickListener(new CityItemLongClickListener(this));
    }
    
    @Override
    protected void initData()
    {
        
    }

    /**
     * Applies any pending deletions, then always leaves edit mode: it clears selectedPositions,
     * turns sorting, removal and dragging off, and rebinds the rows so that bindItem resets their
     * delete states.
     */
    public void finishEditMode() {
        // 退出编辑模式
        editButton.setBackgroundResource(R.drawable.common_edit_selector);

        // 将要删除的城市
        if (!selectedPositions.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.now_deleting_city,
                    Toast.LENGTH_LONG).show();
            // The positions are resolved against a freshly loaded list. The current city is
            // captured before removal so that its new index can be found. The removal list goes to
            // RemoveCitiesTask, which runs in the background while this method continues.
            cityWeathers = loadCityWeathers();
            CityWeatherInfo curWeatherInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
            ArrayList<CityWeatherInfo> list = new ArrayList<CityWeatherInfo>();
            for (Integer position : selectedPositions) {
                list.add(cityWeathers.get(position));
            }
            cityWeathers.removeAll(list);
            new RemoveCitiesTask(list).execute();

            // 判断当前选定的城市是否存在，不存在则把最后一个城市为默认
            boolean curExisted = false;
            // Finds the current city by id in the shortened list and stores its new index: a
            // current city at index 4 becomes index 3 when index 1 is deleted. If the current city
            // was deleted, the last remaining city is chosen, or 0 when the list is empty.
            for (int i = 0; i < cityWeathers.size(); i++) {
                if (curWeatherInfo.m_cityID == cityWeathers.get(i).m_cityID) {
                    Gl.setLastForceCityIndex(i);
                    curExisted = true;
                }
            }
            if (!curExisted) {
            	int size = cityWeathers.size();
            	if(size > 0)
            		Gl.setLastForceCityIndex(cityWeathers.size() - 1);//默认选择最后一个
            	else
            		Gl.setLastForceCityIndex(0);
            }

            // 刷新主界面
            if (MainFragment.instance != null && MainFragment.instance.pagerAdapter != null )
            	new Handler(Looper.getMainLooper()).postDelayed(new RefreshMainTask(this),100);
            WeatherUpdater.newInstance().refreshCity(0);
            sendCityListChangedBroadcast();
        }
        Util.hideKeyboard(CityManageActivity.this);
        selectedPositions.clear();
        editMode = false;
        getSectionController().setSortEnabled(false);
        getSectionController().setRemoveEnabled(false);
        getListView().setDragEnabled(false);

        cityWeathers = loadCityWeathers();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    	// Every button here, including edit and settings, is ignored while
    	// Util.isNetworkAvailable() returns false.
    	if (!Util.isNetworkAvailable()) return;
        switch (v.getId()) {
            case R.id.iv_edit:
                toggleEditMode();
                break;
            case R.id.iv_add:
            	applyStatusBarStyle();
                break;
            case R.id.setting_img:
                // Edit mode is closed first, so any pending deletions are processed before the
                // settings screen opens.
                if (editMode) {
                    finishEditMode();
                }
                Intent intent = new Intent(this, WeatherSettingActivity.class);
                intent.putExtra(
    					"feedBackNum", Gl.getMessageCount(MessageEvent.TYPE.MESSAGE_NEW_VERSION));
                startActivity(intent);
               break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Matches the EventBus registration made in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void finish()
    {
        super.finish();
    }
    
    /**
     * A CloseEvent closes this screen through handleBack.
     */
    public void onEventMainThread(CloseEvent event) {
        handleBack();
    }
    
    
}
