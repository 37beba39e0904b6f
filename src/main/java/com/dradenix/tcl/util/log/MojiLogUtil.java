/*
 * Collects statistic events as text lines in a memory buffer, appends them to lla.log under
 * tempDir, and uploads that log as a password-protected zip. Events enter through onEvent, which
 * either writes at once or waits for a later writePendingEvents. upload drops an oversized log,
 * compresses what remains to lla.zip and posts it. UploadResponseHandler deletes both files only
 * after a successful answer. flushAndUpload writes before uploading so buffered events are
 * included.
 */
package com.dradenix.tcl.util.log;

import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.network.BaseAsynClient;
import com.dradenix.tcl.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MojiLogUtil {
    static String TAG = MojiLogUtil.class.getSimpleName();
    /**
     * Holds events not yet written. The list is cleared only after all of them reach the file, so
     * a failed write leaves them for the next attempt.
     */
    private ArrayList<String> temp = new ArrayList<>();
    private static MojiLogUtil instance;
    public static final String tempDir;

    static {
        tempDir = Environment.getExternalStorageDirectory().getPath() + "/example_app/temp/";
    }

    /***
     * 单例
     *
     * @return
     */
    public synchronized static MojiLogUtil getInstance() {
        if (instance == null) {
            instance = new MojiLogUtil();
        }
        return instance;
    }

    /***
     * 外部调用接口
     *
     */
    public void onEvent(String info) {
        try {
            temp.add(info);
            // This form always writes immediately, including any JSON events buffered earlier with
            // atOnceFlush false.
            writePendingEvents();
        } catch (Exception e) {
            MojiLog.warn(this, e);
        }
    }

    /**
     * Adds a common object of BaseAsynClient's shared parameters plus ts, the current
     * milliseconds, to the caller's info object, changing it in place. It then buffers its text as
     * one line.
     */
    public void onEvent(JSONObject info, boolean atOnceFlush) {
        try {
            JSONObject common = BaseAsynClient.buildCommonParams();
            common.put("ts", System.currentTimeMillis());
            info.put("common", common);
            temp.add(info.toString());

            if (atOnceFlush) {
                writePendingEvents();
            }

        } catch (Exception e) {
            MojiLog.warn(this, e);
        }
    }

    public void onEvent(JSONObject event, JSONObject params, boolean atOnceFlush) {
        JSONObject info = new JSONObject();

        try {
            info.put("event", event);
            if (params != null) {
                info.put("properties", params);
            }
            // Example stored line: {"event":{...},"properties":{...},"common":{...,"ts":...}}.
            // properties is omitted when params is null.
            onEvent(info, atOnceFlush);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 写入并上传
     *
     */
    public void flushAndUpload() {
        writePendingEvents();
        upload();
    }

    public void upload() {
        if (Util.isNetworkAvailable()) {
            // Runs before compressing, so a log over 500 KB is deleted and never uploaded.
            deleteOversizedLog();

            File count = new File(tempDir + "lla.log");
            File count_zip = new File(tempDir + "lla.zip");

            if (count.exists()) {
                String zip = CompressUtil.compress(count.getAbsolutePath(), count_zip.getAbsolutePath(), "ZIP_PASSWORD_PLACEHOLDER");
                // Null means compression failed, and the log stays on disk for a later attempt.
                if (Util.isEmpty(zip)) {
                    return;
                }
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                try {
                    params.put("statfile", count_zip);
                    params.put("uid", Gl.getUserRegisteredCode());
                    // did is the current time in milliseconds as text.
                    params.put("did", System.currentTimeMillis()+"");
                    client.post("http://stat.example/aMoUp", params, new UploadResponseHandler(this, count_zip, count));
                } catch (FileNotFoundException e) {
                    MojiLog.warn(this, e);
                }
            }
        }
    }

    public void writePendingEvents() {
        FileWriter f_writer = null;
        BufferedWriter b_writer = null;
        if (temp == null || temp.isEmpty()) {
            return;
        }
        String fileName = "lla.log";
        //create folder
        File log = new File(tempDir);
        if (!log.exists()) {
            if (!log.mkdirs()) {
                MojiLog.warn(TAG, "File mkdirs failed");
            }
        }

        File file = new File(tempDir, fileName);
        // If createNewFile returns false, the events stay buffered. If it throws, writing is still
        // tried.
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return;
                }

            } catch (Exception e) {
                MojiLog.warn(TAG, e);
            }
        }

        try {
            f_writer = new FileWriter(file, true);
            b_writer = new BufferedWriter(f_writer);
            for (String info : temp) {
                MojiLog.debug(TAG, "temp = " + info);
                b_writer.write(info);
                b_writer.newLine();
            }
            temp.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (b_writer != null) {
                try {
                    b_writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (f_writer != null) {
                try {
                    f_writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 删除过大的日志文件
     */
    public static void deleteOversizedLog() {
        try {
            String filePath = "lla.log";
            File lla = new File(tempDir, filePath);
            long len = lla.length();
            // Threshold is 500 * 1024 = 512000 bytes. length() of a missing file is 0, so nothing
            // is deleted then.
            if (lla.exists() && len > 500 * 1024) {
                MojiLog.warn(TAG, "统计日志文件过大，做删除操作！");
                if (!lla.delete()) {
                    MojiLog.warn(TAG, "File delete failed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
