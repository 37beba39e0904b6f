/*
 * Callbacks for the result of a download that may be followed by unzipping: download success,
 * download failure, and the name of the unzipped directory.
 */
package com.dradenix.tcl.util;

/**
 * 下载（及解压）结果回调，在下载线程中调用
 */
public interface DownloadSucessInterface {

    void onDownloadSuccess();

    void onDownloadFailed();

    /**
     * @param md5 解压出的目录名，即 zip 文件名去掉 ".zip"（服务器以文件的 md5 命名）
     */
    void onUnzipSuccess(String md5);
}
