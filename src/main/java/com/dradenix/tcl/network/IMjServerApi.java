/*
 * Synchronous server calls: register and reportStat take a request body and return the response
 * text, uploadFile returns the whole request result, and every call may throw.
 */
package com.dradenix.tcl.network;

import com.dradenix.tcl.util.http.CustomMultiPartEntity;
import com.dradenix.tcl.util.http.HttpUtil;

import java.io.File;
import java.util.Map;

public interface IMjServerApi {

	public String register(String params) throws Exception;

	public String reportStat(String url) throws Exception;

	public HttpUtil.RequestResult uploadFile(String url, Map<String, String> params, CustomMultiPartEntity entity, File fileToUpload) throws Exception;
}
