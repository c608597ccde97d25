// Stand-in for the Tencent X5 IX5WebChromeClient: holds the full-screen video callback type.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    /** Tells the stand-in WebView's renderer that the full-screen view was closed. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
