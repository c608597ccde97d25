// Stand-in for the Tencent X5 TbsDownloader: the stand-in renderer (android.webkit) is built in, so there is
// no browser core to download.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {

    public static void startDownload(Context context) {
    }
}
