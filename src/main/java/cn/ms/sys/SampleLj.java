/*
 * Runs the app's startup work once the privacy agreement is accepted: crash reporting, the
 * web-view and controller components, two runtime broadcast receivers, restoring the saved user
 * and checking the plugin jar. init takes any context but hands only the application context to
 * what it starts, and swaps it into GlobalData.contextTemp while the two components that read it
 * there start. Crash setup, cached-user parsing, each receiver registration and the plugin check
 * catch and log their own exceptions so later steps still run. The user-info refresh and the
 * plugin check run on background threads, so init returns before either finishes.
 */
package cn.ms.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.ms.common.receiver.SuoPingReceiver;
import cn.ms.common.receiver.TongZhiBoReceiver;
import cn.ms.common.service.MsControllerCompat;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JarUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.X5Util;

import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 同意隐私协议后的初始化
 */
public class SampleLj {
    private static String tag = "SampleLj接口";

    /**
     * Call once per process; each call registers a new pair of receivers on the same application
     * context.
     */
    public void init(Context context) {
        Context contextApp = context.getApplicationContext();

        // 崩溃收集：appId取自清单的BUGLY_APPID（没有就不启动），本进程不上报
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(contextApp);
            strategy.setUploadProcess(false);
            strategy.setEnableUserInfo(false);
            strategy.setBuglyLogUpload(false);
            // The strategy must be fully set before initCrashReport, which takes it as its
            // configuration.
            CrashReport.initCrashReport(contextApp, strategy);
        } catch (Exception e) {
            CommonUtil.i(tag, "bugly", e);
        }
        // Installed after the SDK and outside the try, so it runs even when the SDK setup throws.
        CrashHandler.getInstance().init(contextApp);

        // Both bind through GlobalData.contextTemp; from ActivityLaunch that is an activity about
        // to finish, so the application context is put there while they start.
        Context contextTemp = GlobalData.contextTemp;
        GlobalData.contextTemp = contextApp;
        X5Util.init();
        MsControllerCompat.init();
        // Restoring the earlier value means a caller that set contextTemp to an activity still
        // finds it there after init returns.
        GlobalData.contextTemp = contextTemp;

        // 广播：锁屏、通知栏播放按钮
        IntentFilter suoPing = new IntentFilter();
        suoPing.addAction(Intent.ACTION_SCREEN_ON);
        suoPing.addAction(Intent.ACTION_SCREEN_OFF);
        suoPing.addAction(Intent.ACTION_USER_PRESENT);
        // Screen-on, screen-off and unlock events go to SuoPingReceiver.
        zhuCe(contextApp, new SuoPingReceiver(), suoPing);

        IntentFilter tongZhiBo = new IntentFilter();
        // Five custom action strings from GlobalData; both filters go through zhuCe, so the
        // API-level flag choice is made in one place.
        tongZhiBo.addAction(GlobalData.boOrZan);
        tongZhiBo.addAction(GlobalData.boShang);
        tongZhiBo.addAction(GlobalData.boXia);
        tongZhiBo.addAction(GlobalData.jian15);
        tongZhiBo.addAction(GlobalData.jia15);
        zhuCe(contextApp, new TongZhiBoReceiver(), tongZhiBo);

        // 恢复本地用户，再联网刷新用户信息（ActivityMain等待userInfoStatus）
        String sysUserStr = FileUtil.readFileNei("sysUserStr");
        // With no saved user the refresh thread never starts, so GlobalData.userInfoStatus is not
        // set here.
        if (StringUtil.isNotEmpty(sysUserStr)) {
            try {
                CommonUtil.userInfoHuanCun(sysUserStr);
            } catch (Exception e) {
                CommonUtil.i(tag, "用户", e);
            }
            CommonUtil.getSheBeiId();
            new Thread() {
                @Override
                public void run() {
                    // 500 marks failure. It is kept when the request throws, or when the reply has
                    // no status or a status of 0; a reply with status 200 stores 200.
                    int status = 500;
                    try {
                        JSONObject jo = CommonUtil.userInfo("");
                        Integer s = jo.getInteger("status");
                        if (s != null && s != 0) {
                            status = s;
                        }
                    } catch (Exception e) {
                        CommonUtil.i(tag, "userInfo", e);
                    }
                    // Written once from this background thread, after the request ends either way.
                    GlobalData.userInfoStatus = status;
                }
            }.start();
        }

        // 插件
        try {
            // The flags mean no result dialog and no forced download, and the work runs on its own
            // thread so startup is not held up.
            JarUtil.jianCeJarVersion(false, false, true);
        } catch (Exception e) {
            CommonUtil.i(tag, "插件", e);
        }
    }

    /**
     * Registered at runtime on the application context; from API 33 the flag is required.
     * Both receive only system broadcasts or the app's own notification buttons.
     */
    private void zhuCe(Context contextApp, BroadcastReceiver receiver, IntentFilter filter) {
        // A failed registration is only logged; the other receiver and the rest of init continue.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                contextApp.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                contextApp.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "广播注册", e);
        }
    }
}
