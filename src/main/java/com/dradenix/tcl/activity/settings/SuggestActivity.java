/*
 * Runs a feedback chat screen where the user sends suggestion messages and sees replies in a
 * two-sided list. Each message is appended to both feedList, which the adapter shows, and
 * pendingList, which is persisted through Gl when the page exits and resent on the next start if
 * its send status is still 0. Pages of history are requested with fetchFeeds, and a 10-second
 * PollTimer that restarts itself asks for unread replies after lastId whenever no request is
 * marked in flight. The isRequesting flag is set by each request method here, and the timer is
 * cancelled in onPause, saveState and onDestroy.
 */
package com.dradenix.tcl.activity.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.liveview.FeedBackData;
import com.dradenix.tcl.network.LiveViewAsynClient;
import com.dradenix.tcl.util.AndroidBug5497Workaround;
import com.dradenix.tcl.util.DateShowUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.ToastUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.tcl.view.CustomDialog;
import com.dradenix.tcl.view.liveview.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = SuggestActivity.class.getSimpleName();
	private ImageButton emoticonButton;
	EditText commentInput;
	Button sendButton;
	ListView listView;
	InputMethodManager inputManager;
	FeedMsgViewAdapter adapter;
	final List<FeedBackData> feedList = new ArrayList<FeedBackData>();
	final List<FeedBackData> cachedList = new ArrayList<FeedBackData>();
	boolean isFetching;
	boolean isRequesting;
	boolean hasMore;
	String pageCursor;
	LinearLayout noMsgLayout;
	TextView noMsgText;
	Button refreshButton;
	long lastRefreshTime;
	boolean isLoaded;
	boolean isRefreshing;
	boolean scrolledToBottom;
	private PollTimer pollTimer;
	private RefreshTimer refreshTimer;
	public static double longitude;
	public static double latitude;
	public static String cityId;
	private String logFileName = "android_mojilog.zip";
	final Handler uiHandler = new SuggestHandler(this);
	final List<FeedBackData> pendingList = new ArrayList<FeedBackData>();
	boolean flagT;
	String lastId = "";// 最后一条回复的ID
	private String errorLog = "null";
	private int assistantType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the newest 15 messages are handed to Gl. With 20 messages, i runs from 19 down to
		// 5, and each is inserted at index 0, so cacheList holds indices 5 to 19 in their original
		// order.
		if (feedList != null && feedList.size() > 0) {
			List<FeedBackData> cacheList = new ArrayList<FeedBackData>();
			if (feedList.size() > 15) {
				for (int i = feedList.size() - 1; i > feedList.size() - 1 - 15; i--) {
					cacheList.add(0, feedList.get(i));
				}
			} else {
				cacheList.addAll(feedList);
			}
			Gl.clearFeedDataList(cacheList);
		}
		if (pollTimer != null)
			pollTimer.cancel();
	}

	@Override
	@SuppressLint("NewApi")
	protected void initLayout() {
		// The log archive name embeds the push client id, replacing the default set in the field
		// initializer.
		logFileName = "androiduid_" + Gl.getPushClientId() + "_mojilog.zip";
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.layout_suggest);
		// On translucent status bars or MIUI V6 the layout is assisted by
		// AndroidBug5497Workaround. Only the case of release 4.4.4 with a navigation bar and no
		// MIUI V6 switches to pan mode instead of resize.
		if (Util.isTranslucentStatusBarSupported() || Gl.isMiuiV6()) {
			if (Gl.isMiuiV6() || !Build.VERSION.RELEASE.equals("4.4.4") || !Util.hasNavigationBar(this)) {
				AndroidBug5497Workaround.assistActivity(this);
			} else {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}
		// Clears the stored reply id at startup, so only saveState writes a value back.
		Gl.setFeedBackLastId("");
	}

	@Override
	protected void initEvents() {
		View titleView = LayoutInflater.from(this).inflate(R.layout.feed_title_menu, null);
		refreshButton = (Button) titleView.findViewById(R.id.btn_feed_refresh);
		refreshButton.setOnClickListener(this);
		findTitleViews();
		addTitleBarView(titleView);
		titleName.setText(R.string.suggestion_title);

	}

	@Override
	protected void handleBack() {
		exitPage();
	}

	@Override
	protected void initWindow() {
		listView = (ListView) findViewById(R.id.lv_suggest);
		emoticonButton = (ImageButton) findViewById(R.id.btn_emoticon);
		// 隐藏表情按钮
		emoticonButton.setVisibility(View.GONE);
		sendButton = (Button) findViewById(R.id.btn_send);
		// The send button starts disabled and unclickable; CommentTextWatcher is bound to the
		// input in initListeners.
		sendButton.setClickable(false);
		sendButton.setEnabled(false);
		commentInput = (EditText) findViewById(R.id.edit_comment);
		commentInput.setHint(R.string.feed_edit_comment_hint);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		adapter = new FeedMsgViewAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		noMsgLayout = (LinearLayout) findViewById(R.id.ll_owner_no_msg);
		noMsgText = (TextView) findViewById(R.id.tv_owner_no_msg);
	}

	@Override
	protected void initListeners() {
		emoticonButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		bindTextWatcher();
		listView.setOnItemClickListener(new HideKeyboardItemClickListener(this));
		listView.setOnScrollListener(new SuggestScrollListener(this));
	}

	@Override
	protected void initData() {
		pollTimer = new PollTimer(10000, 1000);
		// Saved unsent messages are loaded only while pendingList is still empty, so a second call
		// does not duplicate them.
		if (Gl.loadFailedFeedBacks() != null && Gl.loadFailedFeedBacks().size() > 0) {
			if (pendingList != null && pendingList.size() == 0) {
				pendingList.addAll(Gl.loadFailedFeedBacks());
			}
		}
		// Only entries still marked 0 (sending) are resent. Entries marked 1 (failed) wait for a
		// tap on their fail icon.
		if (pendingList != null)
			for (FeedBackData feed : pendingList) {
				// 0: 发送中
				if (feed.send_status == 0) {
					sendFeedback(feed);
				}
			}
		// Requests the first page of history, then starts polling for replies.
		fetchFeeds(true);
		if (pollTimer != null)
			pollTimer.start();

	}

	private void bindTextWatcher() {
		commentInput.addTextChangedListener(new CommentTextWatcher(this));
	}

	@Override
	public void onClick(View v) {

		// Util.canClick gates both buttons, so rapid repeated taps are ignored.
		if (Util.canClick()) {
			switch (v.getId()) {
			case R.id.btn_feed_refresh:
				// The refresh button spins until RefreshTimer finishes 15 seconds later. Any
				// earlier timer is cancelled first, so repeated refreshes restart the 15-second
				// window.
				isRefreshing = true;
				if (refreshTimer != null)
					refreshTimer.cancel();
				refreshTimer = new RefreshTimer(1000 * 15, 1000);
				refreshTimer.start();
				lastRefreshTime = System.currentTimeMillis();
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.feed_refresh_rotate);
				LinearInterpolator lir = new LinearInterpolator();
				animation.setInterpolator(lir);
				refreshButton.startAnimation(animation);
				fetchFeeds(true);
				break;
			case R.id.btn_send:
				sendComment();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	private void showCancelSendDialog() {
		new CustomDialog.Builder(this).setMessage(R.string.suggestion_cancle_send).setCancelable(true)
				.setPositiveButton(R.string.ok, new ExitDialogListener(this))
				.setNegativeButton(R.string.cancel, new SuggestCancelListener(this)).show();
	}

	/**
	 * Shows a confirmation before deleting one message. The actual removal is left to
	 * DeleteFeedbackListener.
	 */
	final void confirmDelete(final FeedBackData msg) {
		new CustomDialog.Builder(this).setMessage(R.string.feed_item_delete_content).setCancelable(true)
				.setPositiveButton(R.string.ok, new DeleteFeedbackListener(this, msg))
				.setNegativeButton(R.string.cancel, new SuggestNoopListener(this)).show();
	}

	/**
	 * Stops polling, then persists unsent messages and the last reply id so the next visit can
	 * resend them and resume from that id.
	 */
	final void saveState() {

		if (pollTimer != null)
			pollTimer.cancel();

		if (pendingList != null) {
			Gl.saveFailedFeedBacks(pendingList);
		}
		Gl.setFeedBackLastId(lastId);

	}

	/**
	 * Both back paths come here. Text still in the input triggers a confirmation dialog instead of
	 * leaving, and only an empty input saves state and finishes at once.
	 */
	private void exitPage() {
		if (!TextUtils.isEmpty(commentInput.getText().toString())) {
			showCancelSendDialog();
		} else {
			saveState();
			finish();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		showInputArea();// showing IM input area
		// lastId 非空时，拉取该 ID 之后的新回复
		if (!Util.isEmpty(lastId)) {
			applyStatusBarStyle();
		}
		// Polling is restarted here because onPause cancels it. A new timer is created only if
		// none exists.
		if (pollTimer != null) {
			pollTimer.start();
		} else {
			pollTimer = new PollTimer(10000, 1000);
			pollTimer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pollTimer != null)
			pollTimer.cancel();
	}

	private void showInputArea() {
		commentInput.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Pages hold 15 items. A first load sends page_past "0" with no cursor. Later loads send
	 * pageCursor with page_past "1". Both isFetching and isRequesting are raised before the call.
	 */
	public void fetchFeeds(boolean isFirstTime) {
		isFetching = true;
		isRequesting = true;
		JSONObject object = new JSONObject();
		try {
			object.put("page_length", "15");
			if (!isFirstTime) {
				object.put("page_cursor", pageCursor);
				object.put("page_past", "1");
			} else {
				object.put("page_past", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LiveViewAsynClient.getFeedback(this, object, new FeedbackPageResponseHandler(this, this, isFirstTime));
	}

	/**
	 * Coordinates are sent as strings built by concatenation, for example 116.4 becomes "116.4".
	 * error_log and city_id are added only when non-empty.
	 */
	public void sendFeedback(final FeedBackData msg) {
		isRequesting = true;
		JSONObject object = new JSONObject();
		try {
			object.put("content", msg.content);
			object.put("longitude", "" + longitude);
			object.put("latitude", "" + latitude);
			if (Util.isNotEmpty(errorLog))
				object.put("error_log", errorLog);
			if (Util.isNotEmpty(cityId))
				object.put("city_id", cityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LiveViewAsynClient.sendNewFeedback(this, object, new SendFeedbackResponseHandler(this, this, msg));
	}

	/**
	 * Emptiness is tested on the trimmed text, but the untrimmed text is what gets stored and
	 * sent. A new message is marked sending (0) and sent by the user (reply_type "0"). It is added
	 * to both lists before the request, so it appears at once with a progress bar.
	 */
	private void sendComment() {
		String content = commentInput.getText().toString();
		if (content.trim().length() > 0) {

			FeedBackData feedData = new FeedBackData();
			feedData.create_time = System.currentTimeMillis();
			feedData.content = content;
			feedData.send_status = 0;
			feedData.reply_type = "0";
			pendingList.add(pendingList.size(), feedData);
			feedList.add(feedList.size(), feedData);
			adapter.notifyDataSetChanged();
			commentInput.setText("");
			// Scrolls to the newly appended last row.
			listView.setSelection(listView.getCount() - 1);
			sendFeedback(feedData);
		} else {
			ToastUtil.showToastRes(getApplicationContext(), R.string.comment_content_null, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Posts the last reply id to the unread endpoint with the loading dialog disabled, so
	 * background polls do not block the screen.
	 */
	public void applyStatusBarStyle() {
		isRequesting = true;
		JSONObject object = new JSONObject();
		try {
			object.put("last_id", lastId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		MojiJsonHttpResponseHandler handler = new FeedbackListResponseHandler(this, this);
		handler.disableLoadingDialog();
		LiveViewAsynClient.getUnread(this, object, handler);
	}

	class PollTimer extends CountDownTimer {

		public PollTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		/**
		 * Restarts itself before deciding whether to poll, so polling repeats every 10 seconds
		 * until cancelled, even when a request is still in flight and this round is skipped.
		 */
		@Override
		public void onFinish() {
			if (pollTimer != null)
				pollTimer.start();
			if (!isRequesting && !Util.isEmpty(lastId)) {
				applyStatusBarStyle();
			}
		}
	}

	class RefreshTimer extends CountDownTimer {

		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		/**
		 * Stops the spin started in onClick only if refreshing is still flagged. The timer is
		 * cancelled in either branch.
		 */
		@Override
		public void onFinish() {
			if (refreshTimer != null) {
				if (isRefreshing) {
					refreshButton.clearAnimation();
					isRefreshing = false;
					refreshTimer.cancel();
				} else {
					refreshTimer.cancel();
				}
			}
		}

	}

	/**
	 * 单条主动推送消息 attention 展示样式分为左右两个，分别是 1 主动推送消息 0 用户本人发送消息 展示样式的显示隐藏主要基于 reply_type
	 * 这个字段去判断，在中间的消息的时候。需要请求后台数据创建时间去考量，是否显示time栏 title 是每个消息的时间
	 */
	public class FeedMsgViewAdapter extends BaseAdapter {
		/**
		 * Holds the inflater taken from the application context passed to the constructor.
		 */
		private final LayoutInflater inflater;
		final SuggestActivity suggestActivity = SuggestActivity.this;

		public class ViewHolder {
			public TextView sendTime;
			public TextView userName;
			public TextView contentText;
			public RoundImageView avatar;
			public RelativeLayout lastRow;
			public ProgressBar progressBar;
			public ImageView failIcon;
		}

		public FeedMsgViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return feedList.size();
		}

		@Override
		public Object getItem(int pos) {
			return feedList.get(pos);
		}

		@Override
		public int getViewTypeCount() {
			// left 1 right 0
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 for reply_type "1" and 0 for anything else. This is the same test getView
			// uses to pick the left or right layout, so a recycled convertView always has the
			// matching layout and holder.
			return feedList.get(position).reply_type.equals("1") ? 1 : 0;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FeedBackData msg = feedList.get(position);
			View v = null;
			ViewHolder holder = null;
			String replyType = msg.reply_type;
			// Only a fresh view inflates a layout and looks up its children. A recycled view
			// reuses the ViewHolder stored in its tag.
			if (convertView == null) {
				if (replyType.equals("1")) {
					v = inflater.inflate(R.layout.feed_item_msg_text_left, parent, false);
				} else {
					v = inflater.inflate(R.layout.feed_item_msg_text_right, parent, false);
				}
				holder = new ViewHolder();
				holder.lastRow = (RelativeLayout) v.findViewById(R.id.rl_last);
				holder.avatar = (RoundImageView) v.findViewById(R.id.riv_userhead);
				holder.sendTime = (TextView) v.findViewById(R.id.tv_sendtime);
				holder.userName = (TextView) v.findViewById(R.id.tv_username);
				holder.contentText = (TextView) v.findViewById(R.id.tv_chatcontent);
				holder.progressBar = (ProgressBar) v.findViewById(R.id.pb_feeb_back);
				holder.failIcon = (ImageView) v.findViewById(R.id.iv_send_failed);
				v.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
				v = convertView;
			}
			holder.sendTime.setText(DateShowUtil.formatTime(msg.create_time));// 获取发送时间
			holder.userName.setText(msg.from_sns_id);
			if (replyType.equals("1")) {

				String message = msg.content;
				if (Util.isNotEmpty(message)) {
					// The "***" placeholder is replaced by an assistant name chosen by
					// assistantType: 7, 4 and 6 each map to a name, and any other value uses the
					// default name.
					if (message.contains("***")) {
						if (assistantType == 7) {
							message = message.replaceAll("\\*\\*\\*", ResUtil.getString2(R.string.feed_name_xiaomoge));
						} else if (assistantType == 4) {
							message = message.replaceAll("\\*\\*\\*", ResUtil.getString2(R.string.feed_name_maimai));
						} else if (assistantType == 6) {
							message = message.replaceAll("\\*\\*\\*", ResUtil.getString2(R.string.feed_name_fengfeng));
						} else {
							message = message.replaceAll("\\*\\*\\*", ResUtil.getString2(R.string.feed_name_xiaomomei));
						}
					}
					holder.contentText.setText(message);
				}

			} else {

				holder.contentText.setText(msg.content);
			}

			// Only the user's own messages show send state. Status 0 shows a progress bar, 1 shows
			// a fail icon that resends on tap, and any other value hides both.
			if (replyType.equals("0")) {
				// 0: 发送中，1: 发送失败
				if (msg.send_status == 0) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.failIcon.setVisibility(View.GONE);
				} else if (msg.send_status == 1) {
					holder.progressBar.setVisibility(View.GONE);
					holder.failIcon.setVisibility(View.VISIBLE);
					holder.failIcon.setOnClickListener(new FeedResendListener(this, msg));
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.failIcon.setVisibility(View.GONE);
				}
			} else {

				holder.avatar.setVisibility(View.GONE);
			}

			// The trailing row is shown only on the final item. Every other row hides it, so
			// recycled views do not keep it.
			if (position == feedList.size() - 1) {
				holder.lastRow.setVisibility(View.VISIBLE);
			} else {
				holder.lastRow.setVisibility(View.GONE);
			}

			// The time label is hidden when a row is not flagged first and comes within 3 minutes
			// (180000 ms) of the previous row. For example, 100000 then 250000 differ by 150000,
			// so the second label is hidden.
			if (!msg.isFirst && position > 0
					&& msg.create_time - feedList.get(position - 1).create_time < 1000 * 60 * 3) {
				holder.sendTime.setVisibility(View.GONE);
			} else {
				holder.sendTime.setVisibility(View.VISIBLE);
			}
			// A long press on the message text deletes by list position, which is captured when
			// the row is bound.
			holder.contentText.setOnLongClickListener(new FeedDeleteListener(this, position));

			return v;
		}

	}

}
