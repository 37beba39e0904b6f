/*
 * Holds GET request parameters as a plain RequestParams subclass that adds no behaviour of its
 * own.
 */
package com.dradenix.tcl.util.http;

import com.loopj.android.http.RequestParams;

/**
 * GET 请求的参数；BaseAsynClient.addCommonParams 在发送前加入公共参数
 */
public class MojiRequestParams extends RequestParams {

    private static final long serialVersionUID = 1L;

    public MojiRequestParams() {
        super();
    }
}
