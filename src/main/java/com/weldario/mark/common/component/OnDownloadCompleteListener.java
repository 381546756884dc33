/*
 * Callback interface with one no-argument method for a finished download.
 */
package com.weldario.mark.common.component;

/**
 * 下载完成回调
 */
public interface OnDownloadCompleteListener {
    void onDownloadComplete();
}
