// Stand-in for the Tencent X5 IX5WebSettingsExtension: the extra settings the stand-in WebView maps onto
// android.webkit settings (content cache -> cache mode, day/night -> force dark).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {
    void setContentCacheEnable(boolean enable);

    void setDayOrNight(boolean day);
}
