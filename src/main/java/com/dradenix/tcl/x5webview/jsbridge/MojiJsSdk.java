/*
 * Connects a BridgeWebView to native features. initBridge exposes a JsInterface named Android and
 * registers only the JsMoji:config handler. registerHandlers then adds the feature handlers from a
 * permission result, handing them their group's allowed list and one denial JSON object.
 * handleDownload either runs ApkDownloadTask, which copies the file under a progress dialog and
 * then opens the package installer, or passes the URL to MojiDownLoad. apkFile and progressDialog
 * hold the latest download's state, shared between handleDownload and the task callbacks.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.JsPermissionReturnData;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.x5webview.JsInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MojiJsSdk {
    BridgeWebView webView;
    private JsInterface jsInterface;
    private String shareTitle;
    private String shareDesc;
    /**
     * Target of the running APK download. It is null after a rejected name or a failed copy, which
     * tells onPostExecute to skip the installer.
     */
    File apkFile;
    /**
     * Must exist before ApkDownloadTask runs, since onPreExecute, onProgressUpdate and
     * onPostExecute all use it.
     */
    ProgressDialog progressDialog;

    public MojiJsSdk(BridgeWebView webView) {
        this.webView = webView;
    }

    public void initBridge() {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条在WebView外侧显示
        JsInterface jsInterface = new JsInterface();
        webView.addJsInterface(jsInterface, "Android");// 添加android JS接口
        webView.registerHandler("JsMoji:config", new PermissionQueryHandler(this));
    }

    /**
     * Each bridge name gets its own handler instance. Handlers of one group share that group's
     * list, e.g. data.JsMojiWeather for all three weather calls. The four extra JsMojiUser
     * handlers and the download handler take only this. Registration uses the webView parameter,
     * not the field.
     */
    public void registerHandlers(JsPermissionReturnData returnData, final BridgeWebView webView) {
        // This one object is passed to every handler below, so a change any handler makes to it is
        // seen by all of them.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", "你没有权限哦！！！");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsPermissionReturnData.JsPermissionData data = returnData.result;
        // A null result registers nothing, leaving only the config handler.
        if (data == null)
            return;
        ArrayList<String> JsMojiBase = data.JsMojiBase;
        // 获取用户ID
        webView.registerHandler("JsMojiBase:appUserId", new AppUserIdHandler(this, JsMojiBase, data, jsonObject));

        // 获取用户MAC地址
        webView.registerHandler("JsMojiBase:appMac", new AppMacHandler(this, JsMojiBase, data, jsonObject));

        // 获取客户端基本信息
        webView.registerHandler("JsMojiBase:appInformation", new AppInformationHandler(this, JsMojiBase, data, jsonObject));

        ArrayList<String> JsMojiWeather = data.JsMojiWeather;
        // 获取某地的实时天气状况
        webView.registerHandler("JsMojiWeather:weatherNow", new WeatherNowHandler(this, JsMojiWeather, data, jsonObject));

        // 获取某地未来的天气
        webView.registerHandler("JsMojiWeather:weatherFuture", new WeatherFutureHandler(this, JsMojiWeather, data, jsonObject));

        // 获取某地当天的分时天气预报情况
        webView.registerHandler("JsMojiWeather:weatherToday", new WeatherTodayHandler(this, JsMojiWeather, data, jsonObject));

        ArrayList<String> JsMojiLocation = data.JsMojiLocation;
        // 获取用户所在城市的位置信息及获取用户手动定位设置的地址位置信息
        webView.registerHandler("JsMojiLocation:locationUser", new LocationUserHandler(this, JsMojiLocation, data, jsonObject));

        // 获取用户通过GPS定位的实际位置信息
        webView.registerHandler("JsMojiLocation:locationGps", new LocationGpsHandler(this, JsMojiLocation, data, jsonObject));

        ArrayList<String> JsMojiShare = data.JsMojiShare;
        // 供分享功能
        webView.registerHandler("JsMojiShare:share", new ShareHandler(this, JsMojiShare, jsonObject));

        ArrayList<String> JsMojiShowPage = data.JsMojiShowPage;
        // 供打开新的页面功能
        webView.registerHandler("JsMojiShowPage:openPage", new OpenPageHandler(this, JsMojiShowPage, jsonObject));

        ArrayList<String> JsMojiUser = data.JsMojiUser;
        // 供用户信息获取功能
        webView.registerHandler("JsMojiUser:login", new LoginHandler(this, JsMojiUser, jsonObject));
        webView.registerHandler("JsMojiUser:register", new RegisterHandler(this));
        webView.registerHandler("JsMojiUser:IsRegister", new IsRegisterHandler(this));
        webView.registerHandler("JsMojiUser:helpRegister", new HelpRegisterHandler(this));
        webView.registerHandler("JsMojiUser:loginPage", new LoginPageHandler(this));

        ArrayList<String> JsMojiClearStorage = data.JsMojiClearStorage;
        // 供清除缓存信息功能
        webView.registerHandler("JsMojiClearStorage:clearStorage", new ClearStorageHandler(this, JsMojiClearStorage, webView,
                jsonObject));

        // 供下载安装包功能
        webView.registerHandler("JsMojiDownloadBase:download", new BridgeCallHandler(this));

        ArrayList<String> JsMojiBarStyle = data.JsMojiBarStyle;
    }

    /**
     * Returns true when desSecret equals any trimmed entry of data.JsMojiSecret, and the loop
     * checks every entry. Example: entries [" abc ", "x"] with desSecret "abc" give true, and an
     * empty list gives false.
     */
    Boolean hasPermission(JsPermissionReturnData.JsPermissionData data, String desSecret) {
        Boolean contains = false;
        for (int i = 0; i < data.JsMojiSecret.size(); i++) {
            String secret = data.JsMojiSecret.get(i).trim().toString();
            if (secret.equals(desSecret)) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Calls the page's set_session and set_snsid with the values of Gl.getSessionId() and
     * Gl.getBlankValue() in double quotes. Without a session both get an empty string.
     */
    public void syncSession() {
        if (Gl.hasSessionId()) {
            webView.callJavascript("javascript:set_session(\"" + Gl.getSessionId() + "\")");
            webView.callJavascript("javascript:set_snsid(\"" + Gl.getBlankValue() + "\")");
        } else {
            webView.callJavascript("javascript:set_session(\"\")");
            webView.callJavascript("javascript:set_snsid(\"\")");
        }

    }

    /**
     * Runs resolveLink on a background thread and passes its String result to onLinkResolved on
     * the UI thread. share starts it with the share link as the only argument.
     */
    class ShareLinkTask extends AsyncTask<String, Object, Object> {
        @Override
        protected Object doInBackground(String... paramArrayOfParams) {
            return resolveLink(paramArrayOfParams);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLinkResolved((String) result);
        }

        protected String resolveLink(String... paramArrayOfParams) {
            return null;
        }

        protected void onLinkResolved(String paramString) {

        }
    }

    /**
     * Reads url, app_name and type from the JSON text. type 1 downloads in-app with
     * ApkDownloadTask. Any other value goes to MojiDownLoad, including a missing type, for which
     * optInt gives 0. Text that isn't a JSON object is logged and nothing is downloaded.
     */
    final void handleDownload(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null)
            return;
        String url = jsonObject.optString("url");
        String app_name = jsonObject.optString("app_name");
        int type = jsonObject.optInt("type");
        if (type == 1) {
            // Built before execute because onPreExecute shows it at once. Its max of 100 matches
            // the percent the task publishes, and setCancelable(false) keeps it up until
            // onPostExecute.
            progressDialog = new ProgressDialog(webView.getContext());
            progressDialog.setMessage("正在努力下载，请稍等片刻...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            ApkDownloadTask apkDownloadTask = new ApkDownloadTask();
            // The task reads strings[0] as the URL and strings[1] as the file name, so the
            // argument order matters.
            apkDownloadTask.execute("" + url, app_name);
        } else {
            MojiDownLoad mojiDownLoad = new MojiDownLoad();
            mojiDownLoad.download(Uri.parse(url), app_name);
        }
    }

    /**
     * Copies strings[0] into Constants.PATH_SD_DOWNLOAD_FILE under the name strings[1], publishing
     * percent progress. Afterwards, on the UI thread, it starts the installer if apkFile is still
     * set. doInBackground always returns null, so the outcome travels only through apkFile.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                int lengthOfFile = conection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                File sdDir = new File(Constants.PATH_SD_DOWNLOAD_FILE);
                // A failed mkdirs only logs a warning. The FileOutputStream below then throws, and
                // the catch clears apkFile.
                if (!(sdDir.exists() || sdDir.mkdirs())) {
                    MojiLog.warn("BaseWebViewActivity", "File mkdirs failed");
                }
                File target = new File(Constants.PATH_SD_DOWNLOAD_FILE, strings[1]);
                // Rejects names that resolve outside the download directory, such as "../x.apk".
                // An empty name resolves to the directory itself and is rejected too.
                if (!isInsideDir(sdDir, target)) {
                    MojiLog.warn("BaseWebViewActivity", "File name rejected");
                    apkFile = null;
                    input.close();
                    return null;
                }
                apkFile = target;
                if (apkFile.exists() && !apkFile.delete())
                    MojiLog.warn("BaseWebViewActivity", "File delete failed");
                OutputStream output = new FileOutputStream(apkFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent so far, computed in long before the int cast. With lengthOfFile
                    // 2048, the first 1024-byte read gives 1024*100/2048 = 50.
                    publishProgress((int) (total * 100 / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                MojiLog.warn("BaseWebViewActivity", "Download failed");
                // Any I/O failure clears apkFile so no install is attempted. Bytes already written
                // stay on disk.
                apkFile = null;
            }
            return null;
        }

        /**
         * Canonical paths resolve "..", "." and symbolic links before the prefix test. A separator
         * is appended so sibling /dl2/a.apk doesn't match base /dl, while /dl/a.apk starts with
         * /dl/ and passes.
         */
        private boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes whatever the outcome. The installer opens only when apkFile passed
            // both the name check and the copy.
            progressDialog.dismiss();
            if (apkFile == null)
                return;
            try {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                Gl.getAppContext().startActivity(installIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores title, desc and the interface, then fills its share fields. mLink comes from
     * share_link only when it is empty, with &amp; turned into & and the ends trimmed, so "
     * a&amp;b=1" becomes "a&b=1". ShareLinkTask starts before the other fields are normalized. Any
     * exception ends in a toast, e.g. a null share_link while mLink is empty.
     */
    public void share(final JsInterface jsInterface, String share_link, String title, String desc) {
        this.jsInterface = jsInterface;
        this.shareTitle = title;
        this.shareDesc = desc;
        try {
            if (TextUtils.isEmpty(jsInterface.mLink)) jsInterface.mLink = share_link.replace("&amp;", "&").trim();
            new ShareLinkTask().execute(jsInterface.mLink);

            if (TextUtils.isEmpty(jsInterface.mImgUrl))
                jsInterface.mImgUrl = "http://www.sharesite.example/images/share-logo.png";
            if (!TextUtils.isEmpty(jsInterface.mTitle))
                jsInterface.mTitle = jsInterface.mTitle.trim();
            if (!TextUtils.isEmpty(jsInterface.mDes))
                jsInterface.mDes = jsInterface.mDes.trim();
            if (!TextUtils.isEmpty(jsInterface.mImgUrl))
                jsInterface.mImgUrl = jsInterface.mImgUrl.trim();
        } catch (Exception e) {
            Toast.makeText(Gl.getAppContext(), "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the page to call window.jsObj.setShareContent with the inner HTML of app_title,
     * app_desc and app_link and the src of app_img_url and app_big_img_url. All five elements must
     * exist in the page.
     */
    public void pushShareContent() {
        webView.callJavascript("javascript:window.jsObj.setShareContent(document.getElementById('app_title').innerHTML," +
                "document.getElementById('app_desc').innerHTML," +
                "document.getElementById('app_link').innerHTML," +
                "document.getElementById('app_img_url').src," +
                "document.getElementById('app_big_img_url').src)");
    }

}
