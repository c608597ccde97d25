/*
 * Starts the x5 web core once per process through QbSdk and keeps GlobalData.isX5 in step with
 * whether it is usable, downloading the core again when loading fails.
 */
package cn.ms.util;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;
import java.util.Map;

public class X5Util {
    private static String tag = "x5接口";
    /**
     * Set before any setup, so a second init returns at once even while the first is still under
     * way.
     */
    private static boolean isInit;

    public static void init(){
        if(isInit){
            return;
        }
        isInit = true;

        //x5内核初始化回调
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5) {
                // x5是否加载成功
                GlobalData.isX5 = isX5;
                // On failure the local core is reset and a new download is started; isX5 turns
                // true only when onInstallFinish fires.
                if(!isX5){
                    QbSdk.reset(GlobalData.contextTemp);
                    TbsDownloader.startDownload(GlobalData.contextTemp);
                }
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        Map<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        // Lets the core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
            }

            @Override
            public void onInstallFinish(int i) {
                Log.i(tag,"安装完成: " + i);
                GlobalData.isX5 = true;
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.i(tag,"下载进度: " + i);
            }
        });

        //x5内核初始化接口
        QbSdk.initX5Environment(GlobalData.contextTemp,  cb);

    }

}
