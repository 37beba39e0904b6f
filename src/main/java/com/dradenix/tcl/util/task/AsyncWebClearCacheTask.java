/*
 * Clears WebView storage on a background thread and then reports true. doInBackground2 runs
 * clearWebCache, and onPostExecute2 hands the result to onResult, which forwards it to
 * MojiAsyncTask's own onPostExecute2. Subclasses can override onResult to react to the result. The
 * method removes three WebView databases and the webcache, wvcache and wvimage folders under the
 * files directory. In the cache directory it deletes only entries whose names contain
 * "webviewcache".
 */
package com.dradenix.tcl.util.task;

import android.content.Context;

import com.dradenix.tcl.util.MojiAsyncTask;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;

public class AsyncWebClearCacheTask extends MojiAsyncTask<Void, Void, Boolean> {

    private Context context;

    public AsyncWebClearCacheTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute2(Boolean result) {
        onResult(result);
    }

    @Override
    protected Boolean doInBackground2(Void... unused) {
        return clearWebCache();
    }

    // 清除 网络缓存
    protected Boolean clearWebCache(Void... uVoids) {
        try {
            // 清除数据库
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            context.deleteDatabase("webviewCookiesChromium.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File appCacheDir = new File(context.getFilesDir().getAbsolutePath() + "/webcache");
        MojiLog.debug("LQDEBUG", "appCacheDir path=" + appCacheDir.getAbsolutePath());
        File appWVCacheDir = new File(context.getFilesDir().getAbsolutePath() + "/wvcache");
        File appWVImageDir = new File(context.getFilesDir().getAbsolutePath() + "/wvimage");

        if (appWVCacheDir.exists())
            deleteRecursively(appWVCacheDir);
        if (appWVImageDir.exists())
            deleteRecursively(appWVImageDir);

        // 清除 缓存
        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath());
        MojiLog.debug("LQDEBUG", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        if (appCacheDir.exists())
            deleteRecursively(appCacheDir);

        // Matching is case-insensitive, so "WebViewCache" and "webviewCache" are both removed,
        // while other cache entries stay.
        if (webviewCacheDir.exists()) {
            File[] children = webviewCacheDir.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].getName().toLowerCase().contains("webviewcache"))
                    deleteRecursively(children[i]);
            }
        }
        // Returns true whatever the individual deletions did.
        return true;
    }

    protected void onResult(Boolean result) {
        super.onPostExecute2(result);
    }


    /**
     * Deletes depth-first: children go before their directory, because File.delete only removes an
     * empty directory. Each recursive call catches its own exceptions, so one failing child does
     * not stop its siblings.
     */
    public void deleteRecursively(File path) {
        MojiLog.info("LQDEBUG", "delete file path=" + path.getAbsolutePath());
        try {
            if (path.exists()) {
                if (path.isFile())
                    path.delete();
                else if (path.isDirectory()) {
                    File[] files = path.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                }
                path.delete();
            } else
                MojiLog.debug("LQDEBUG", "delete file no exists " + path.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
