package com.dradenix.tcl.x5webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.x5webview.jsbridge.BridgeWebView;
import com.dradenix.tcl.x5webview.jsbridge.DefaultHandler;
import com.dradenix.tcl.x5webview.jsbridge.Message;
import com.dradenix.tcl.x5webview.jsbridge.MojiDownLoad;
import com.dradenix.tcl.x5webview.jsbridge.MojiJsSdk;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;

/** 信息浏览器. 默认标题为intent中给出的title. 可以有右上角的分享按钮. 响应js的分享消息. */
public class BrowserActivity extends Activity implements View.OnClickListener {
	/** intent中给出的链接 */
	private String targetUrl;
	/** 显示页面的控件 */
	private BridgeWebView webView;
	/** 标题栏的name 默认为intent的title. */
	private TextView titleView;
	/** 标题栏右边的容器. */
	private RelativeLayout titleRightLayout;
	/** 与js交互的控制器. */
	private MojiJsSdk jsSdk;
	/** js设置的分享内容的实体 */
	private JsInterface jsInterface;

	/**
	 * initJsBridge uses this to supply the web view's download listener.
	 */
	private MojiDownLoad downloader = new MojiDownLoad();

	private String schemePrefix = "yy://";
	/**
	 * This prefix also starts with schemePrefix, so handleUrlOverride must test it first.
	 */
	private String returnPrefix = "yy://return/";

	/** 页面标题 */
	private String pageTitle;
	/** 分享按钮 */
	private ImageButton shareButton;
	/** 商城按钮 */
	private Button myShopButton;
	/** 顶部的进度条. */
	private ProgressBar progressBar;
	/**
	 * Any message sent to this handler runs the full page setup; onCreate sends one.
	 */
	private Handler handler = new BrowserHandler(BrowserActivity.this);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_browser);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		// 页面初始化放到这里.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Must run before loadTargetUrl, because it assigns webView and the title views that the later
	 * steps use.
	 */
	final void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title_name);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_webView);
		titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_layout);

		webView = (BridgeWebView) findViewById(R.id.wv);
		jsInterface = new JsInterface();
		// Page script reaches jsInterface as jsObj and fills the share fields through
		// setShareContent.
		webView.addJavascriptInterface(jsInterface, "jsObj");

		// The menu is inflated without a parent and attached by addToTitleBar. Both of its buttons
		// start hidden until updateShareButtons runs for the first finished page.
		View shopView = LayoutInflater.from(this).inflate(R.layout.shop_menu, null);
		myShopButton = (Button) shopView.findViewById(R.id.buttonMyShop);
		myShopButton.setVisibility(View.GONE);
		myShopButton.setOnClickListener(this);
		shareButton = (ImageButton) shopView.findViewById(R.id.buttonShare);
		shareButton.setVisibility(View.GONE);
		shareButton.setOnClickListener(this);

		initJsBridge();

		addToTitleBar(shopView);
	}

	/**
	 * If the intent is missing or target_url is empty, this shows an error toast and loads
	 * nothing. It also skips the load when webView has not been set yet.
	 */
	final void loadTargetUrl() {
		boolean failed = false;
		Intent intent = this.getIntent();
		if (intent == null) {
			failed = true;
		} else {
			targetUrl = intent.getStringExtra("target_url");
			if (TextUtils.isEmpty(targetUrl)) {
				failed = true;
			}
		}
		if (failed) {
			Toast.makeText(this, "网页地址错误", Toast.LENGTH_LONG).show();
		} else if (webView != null) {
			webView.loadUrl(targetUrl);
		}
	}

	final void applyIntentTitle() {
		Intent intent = getIntent();
		// An empty title leaves the layout's default text, and onReceivedTitle later replaces it
		// with the page's own title.
		if (intent != null && titleView != null) {
			String title = intent.getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}
	}

	/** 用于捕获返回键. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first walks the web history; only when there is no earlier page does the default
		// handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 标题栏返回按钮. */
	public void onTitleBack(View v) {
		finish();
	}

	/** 接受新的intent, 重新加载页面. */
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the intent lets getIntent in loadTargetUrl and onClick read the new extras.
		// applyIntentTitle is not rerun, so the title changes only once the new page reports its
		// own title.
		setIntent(intent);
		loadTargetUrl();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	protected void addToTitleBar(View view) {
		// titleRightLayout is assigned in initViews, which calls this method at its end.
		titleRightLayout.addView(view);
	}

	private void initJsBridge() {
		// jsSdk is created before the clients are set, because onPageFinished and onClick both
		// call it.
		jsSdk = new MojiJsSdk(webView);
		webView.setWebViewClient(new BrowserWebViewClient());
		webView.setWebChromeClient(new BrowserChromeClient());
		webView.setDownloadListener(downloader.createDownloadListener(this));
		webView.setDefaultHandler(new DefaultHandler());
		jsSdk.initBridge();

	}

	private class BrowserWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			BrowserActivity.this.onPageFinished((BridgeWebView) view, url);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			handleUrlOverride((BridgeWebView) view, url);
			// Returning true stops the WebView from navigating on its own; handleUrlOverride calls
			// loadUrl itself for links that should stay in the view.
			return true;
		}
	}

	/**
	 * Web页面Chrome客户端
	 */
	private class BrowserChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			pageTitle = title;
			// Empty page titles are ignored, so the intent title stays shown.
			if (!TextUtils.isEmpty(pageTitle)) {
				titleView.setText(pageTitle);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// The bar is hidden once loading reaches 100.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * 全屏播放，web中video html标签.
		 */
		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
			Toast.makeText(Gl.getAppContext(), "123", Toast.LENGTH_SHORT).show();
			super.onShowCustomView(view, customViewCallback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonMyShop:
			// The shop page loads only when a session id exists; otherwise the tap does nothing.
			if (Gl.hasSessionId()) {
				webView.loadUrl("http://shop.example/myshop/index?appkey=client");
			}
			break;
		case R.id.buttonShare:
			// For pages marked appshare=1, the share content is pushed again before sharing.
			if (targetUrl.contains("appshare=1")) {
				jsSdk.pushShareContent();
			}
			String type = this.getIntent().getStringExtra("type_web");
			String extra = this.getIntent().getStringExtra("extra");

			jsSdk.share(jsInterface, targetUrl, type, extra);

			// The share is sent only when title, description and link are all non-empty. The text
			// is the mojitalk string, then the title, a dash, the description, the link cut by
			// truncateAtMarker, and then &tbs=0. If any field is missing, a wait toast is shown
			// instead.
			if (!TextUtils.isEmpty(jsInterface.mTitle) && !TextUtils.isEmpty(jsInterface.mDes) && !TextUtils.isEmpty(jsInterface.mLink)) {
				String sina = ResUtil.getString2(R.string.mojitalk) + jsInterface.mTitle + "—" + jsInterface.mDes
						+ truncateAtMarker(jsInterface.mLink) + "&tbs=0";
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, sina);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
			} else {
				Toast.makeText(this, getResources().getString(R.string.share_wait), Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/** 检测字符串的标识. 用于截取分享url. */
	public int findMarkerEnd(String url) {
		int end = url.length();
		// 每次比较两个字符, 最后一个字符没有后继
		for (int i = 0; i < url.length() - 1; i++) {
			if (("" + url.charAt(i)).equals("C") && ("" + url.charAt(i + 1)).equals("N")) {
				end = i + 2;
				break;
			} else if (("" + url.charAt(i)).equals("T") && ("" + url.charAt(i + 1)).equals("W")) {
				end = i + 2;
				break;
			} else if (("" + url.charAt(i)).equals("H") && ("" + url.charAt(i + 1)).equals("K")) {
				end = i + 2;
				break;
			} else if (("" + url.charAt(i)).equals("E") && ("" + url.charAt(i + 1)).equals("N")) {
				end = i + 2;
				break;
			}
		}
		return end;
	}

	/** 截取字符串 获得一个适合分享的链接. */
	public String truncateAtMarker(String url) {
		return url.substring(0, findMarkerEnd(url));
	}

	/**
	 * Runs each time a page finishes loading, with the buttons chosen from this URL and the last
	 * title received.
	 */
	private void onPageFinished(BridgeWebView view, String url) {

		updateShareButtons(url);

		jsSdk.pushShareContent();

		if (url.contains("appkey=client")) {
			// The session is synced only for pages whose URL carries appkey=client.
			jsSdk.syncSession();
		}

		// The bridge script is loaded before the cached startup messages are dispatched. Clearing
		// the list afterwards stops later page loads from replaying them.
		view.loadBridgeScript();
		// 页面创建期间 表示执行消息一直被缓存.这里执行.
		if (view.startupMessage != null) {
			for (Message m : view.startupMessage) {
				view.dispatchMessage(m);
			}
			view.startupMessage = null;
		}
	}

	protected void updateShareButtons(String url) {
		boolean onMoji = !Util.isShareDisabled();

		// The share button wins when both tests could match. The shop button needs a page title
		// containing the fixed shop text. Share is blocked whenever Util.isShareDisabled() is
		// true.
		if (onMoji && url.contains("appshare=1")) {
			myShopButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
		} else if (!Util.isEmpty(this.pageTitle) && this.pageTitle.contains("墨迹商城")) {
			myShopButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
		}  else {

			myShopButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}

	}

	private void handleUrlOverride(BridgeWebView view, String url) {
		// 在这里处理与js交互的内容.
		if (url.contains("appkey=client")) {
			view.loadUrl(url);
		} else if (url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
		} else {
			if (url.startsWith(returnPrefix)) {
				// 完成某个操作之后会返回调用这个链接来获取数据
				try {
					// A decode failure is printed and the navigation is dropped.
					url = URLDecoder.decode(url, "UTF-8");
					view.handlerReturnData(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.startsWith(schemePrefix)) {
				try {
					url = URLDecoder.decode(url, "UTF-8");
					view.flushMessageQueue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Other schemes go to the system. When no app can handle them, the exception is
				// printed and nothing else happens.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 处理返回消息. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is checked on its own: 100 syncs the session, 200 syncs it and opens
		// the shop page, and 300 reloads the target URL. All of them act only when the result is
		// RESULT_OK.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			jsSdk.syncSession();
		}
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			jsSdk.syncSession();
			webView.loadUrl("http://shop.example/myshop/index?appkey=client");
		}
		if(requestCode == 300 && resultCode == Activity.RESULT_OK) {
			webView.loadUrl(targetUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
