/*
 * Adapts the async HTTP library's callbacks to a simpler subclass contract. onStart and onFinish
 * show and hide the host BaseFragmentActivity's loading dialog. A successful JSON object is
 * checked for a non-zero "rc" code before it reaches onSuccess(JSONObject). Every other outcome
 * ends in onFailure(): array or text replies, transport errors, and exceptions thrown by the
 * subclass. Each result callback first checks whether the host Activity is finishing and drops the
 * event if it is. disableLoadingDialog must be called before the request starts for the dialog to
 * stay hidden.
 */
package com.dradenix.tcl.util.http;

import android.app.Activity;
import android.widget.Toast;

import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用的 JSON 回复处理：
 * 回复中的 rc.c 不为 0 时提示 rc.p 并按失败处理；宿主 Activity 正在结束时不再回调；
 * 宿主为 BaseFragmentActivity 时，请求期间显示其加载框（disableLoadingDialog 关闭）。
 * 子类实现 onSuccess(JSONObject)，可覆盖 onFailure()、onRequestCancel()。
 */
public abstract class MojiJsonHttpResponseHandler extends JsonHttpResponseHandler {

    private static final String TAG = "MojiJsonHttpResponseHandler";

    protected final Activity mActivity;
    /**
     * Read both when showing and when hiding, so the two always agree for the same handler.
     */
    private boolean mShowLoadingDialog = true;

    public MojiJsonHttpResponseHandler(Activity activity) {
        super();
        mActivity = activity;
    }

    /**
     * 请求成功且 rc.c 为 0（或没有 rc）时回调
     */
    protected abstract void onSuccess(JSONObject response) throws Exception;

    /**
     * 请求失败、服务器返回错误码或解析出错时回调
     */
    protected void onFailure() {
        MojiLog.warn(TAG, "request failed: " + getRequestURI());
    }

    /**
     * 请求被取消时回调
     */
    public void onRequestCancel() {
        hideLoading();
    }

    /**
     * 没有网络，请求没有发出
     */
    public void onNoNetwork() {
        // Not a library callback. It shows the network error toast and then takes the same
        // onFailure path as a failed request.
        if (isHostFinishing()) {
            return;
        }
        if (mActivity != null) {
            Toast.makeText(mActivity, R.string.network_exception, Toast.LENGTH_SHORT).show();
        }
        onFailure();
    }

    /**
     * 不显示加载框（后台轮询等）
     */
    public void disableLoadingDialog() {
        mShowLoadingDialog = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a BaseFragmentActivity host shows the dialog; another Activity or a null host shows
        // nothing.
        if (mShowLoadingDialog && !isHostFinishing() && mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).showLoading();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Hides the dialog without checking whether the host is finishing, so the dialog is
        // cleared even when the results were dropped.
        hideLoading();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // A cancel that arrives while the host is finishing skips onRequestCancel and any subclass
        // override of it.
        if (isHostFinishing()) {
            return;
        }
        onRequestCancel();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (isHostFinishing()) {
            return;
        }
        JSONObject rc = response == null ? null : response.optJSONObject("rc");
        // A missing rc or a missing c counts as success. A non-zero c, such as
        // {"rc":{"c":1,"p":"msg"}}, shows p as a toast when it is non-empty and calls onFailure
        // instead of onSuccess.
        if (rc != null && rc.optInt("c", 0) != 0) {
            String message = rc.optString("p");
            MojiLog.warn(TAG, "rc.c = " + rc.opt("c") + ", " + message);
            if (!Util.isEmpty(message) && mActivity != null) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
            onFailure();
            return;
        }
        try {
            onSuccess(response);
        } catch (Exception e) {
            MojiLog.error(TAG, "handle response failed", e);
            onFailure();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // 回复应为 JSON 对象
        dispatchFailure(statusCode, null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // 回复不是 JSON
        dispatchFailure(statusCode, null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        dispatchFailure(statusCode, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        dispatchFailure(statusCode, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        dispatchFailure(statusCode, throwable);
    }

    /**
     * The shared failure path: drop the event if the host is finishing, otherwise log the status
     * and cause (throwable is null for non-object replies), then call onFailure.
     */
    private void dispatchFailure(int statusCode, Throwable throwable) {
        if (isHostFinishing()) {
            return;
        }
        MojiLog.warn(TAG, "statusCode = " + statusCode, throwable);
        onFailure();
    }

    private boolean isHostFinishing() {
        return mActivity != null && mActivity.isFinishing();
    }

    private void hideLoading() {
        if (mShowLoadingDialog && mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).hideLoading();
        }
    }
}
