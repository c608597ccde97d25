// Stand-in for the Tencent X5 DownloadListener: called by the stand-in WebView when its android.webkit
// renderer meets a download.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
