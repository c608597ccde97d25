// Stand-in for the Tencent X5 WebChromeClient: the browser-chrome callbacks the stand-in WebView forwards
// from its android.webkit renderer (progress, title, full-screen video, file chooser). Defaults do nothing.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {

    /** What the page asked for in its file input (the stand-in passes no details). */
    public static class FileChooserParams {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    /** false: the WebView shows no chooser and the page's file input gets nothing. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        return false;
    }

    /** The file chooser call of old WebView versions; android.webkit no longer makes it. */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
    }
}
