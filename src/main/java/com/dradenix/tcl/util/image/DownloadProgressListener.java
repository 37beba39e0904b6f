package com.dradenix.tcl.util.image;

import org.apache.http.conn.ClientConnectionManager;

/**
 * 下载进度监听器，在下载图片时调用
 */
public interface DownloadProgressListener {

	/**
	 * 下载进度发生改变时被调用
	 */
	public void onProgress(int downloadSize, ClientConnectionManager connectionManager);
	
	/**
	 * 下载文件大小已知时被调用
	 */
	public void onSizeKnown(int fileSize);
}
