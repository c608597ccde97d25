// Stand-in for the Tencent X5 WebResourceRequest: a resource the stand-in WebView's renderer is about to fetch.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
