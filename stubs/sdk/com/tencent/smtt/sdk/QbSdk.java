// Stand-in for the Tencent X5 QbSdk: set-up and cache clearing for the stand-in WebView, whose renderer is
// android.webkit. That renderer is always there, so initialising reports it ready at once (onViewInitFinished(true)),
// and the core download settings have nothing to act on.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(true);
        }
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void setDownloadWithoutWifi(boolean allow) {
    }

    public static void setTbsListener(TbsListener listener) {
    }

    public static void reset(Context context) {
    }

    /** Clears the renderer's disk/memory cache and web storage, and its cookies when clearCookie is true. */
    public static void clearAllWebViewCache(Context context, boolean clearCookie) {
        android.webkit.WebView web = new android.webkit.WebView(context);
        web.clearCache(true);
        web.destroy();
        WebStorage.getInstance().deleteAllData();
        if (clearCookie) {
            CookieManager.getInstance().removeAllCookies(null);
        }
    }
}
