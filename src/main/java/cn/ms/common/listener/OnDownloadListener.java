/*
 * Callbacks for a download: the finished File, a failure message with its exception, and an int
 * through onJinDu.
 */
package cn.ms.common.listener;

import java.io.File;

public interface OnDownloadListener {
    void onSuccess(File file);
    void onError(String msg,Exception e);
    void onJinDu(int jinDu);
}
