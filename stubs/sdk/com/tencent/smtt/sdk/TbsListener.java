// Stand-in for the Tencent X5 TbsListener: progress of a browser-core download. The stand-in renderer is
// android.webkit, which is built in, so no download ever runs and these are not called.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
