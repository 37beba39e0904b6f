/*
 * Lazily created singleton that implements the synchronous server API by passing each call to
 * HttpUtil and returning the response body or the full result.
 */
package com.dradenix.tcl.network;

import com.dradenix.tcl.util.UrlUtil;
import com.dradenix.tcl.util.http.CustomMultiPartEntity;
import com.dradenix.tcl.util.http.HttpUtil;
import com.dradenix.tcl.util.log.UserLog;

import java.io.File;
import java.util.Map;

public class MjServerApiImpl implements IMjServerApi {
	public static MjServerApiImpl instance = null;

	private MjServerApiImpl() {

	}

	/**
	 * Synchronized so concurrent first calls create only one instance; the public instance field
	 * stays null until the first call.
	 */
	public static synchronized IMjServerApi getInstance() {
		if (instance == null) {
			instance = new MjServerApiImpl();
		}
		return instance;
	}

	/**
	 * 注册
	 */
	@Override
	public String register(String params) throws Exception {
		String website = UrlUtil.getUrl(null);
		UserLog.debug("doRegister", "website=register.weatherapp2.example; url = " + website);
		// Only the response body is returned, so the status code is dropped; exceptions from
		// HttpUtil reach the caller.
		String result = HttpUtil.postString("register.weatherapp2.example", params).responseBody;
		UserLog.debug("doRegister", "result = " + result);
		return result;
	}

	@Override
	public String reportStat(String stat) throws Exception {
		String result = HttpUtil.postString("rt.stat.weatherapp2.example", stat).responseBody;
		return result;
	}

	@Override
	public HttpUtil.RequestResult uploadFile(String serverUrl, Map<String, String> params, CustomMultiPartEntity reqEntity, File fileToUpload) throws Exception {
		return HttpUtil.uploadFile(serverUrl, params, reqEntity, fileToUpload);
	}
}
