/*
 * Checks and requests this app's exemption from battery optimisation: set opens the system prompt
 * for the app's package, and isKaiGuan reports whether the app is currently exempt.
 */
package cn.ms.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/** 电池工具类 */
public class DianChiUtil {

    /** 进入设置电池选项 */
    public static void set() {
        try {
            // This action needs REQUEST_IGNORE_BATTERY_OPTIMIZATIONS declared in the manifest; any
            // failure, such as no activity to handle it, is only printed.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + GlobalData.contextTemp.getPackageName()));
            GlobalData.contextTemp.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isKaiGuan(){
        // Starts true so devices below Android 6.0, which have no battery optimisation, count as
        // exempt; a null PowerManager gives false and an exception keeps the current value.
        boolean isIgnore = true;
        try {
            // 验证App是否在电池优化名单当中
            PowerManager powerManager = (PowerManager) GlobalData.contextTemp.getSystemService(Context.POWER_SERVICE);
            if (null != powerManager) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isIgnore = powerManager.isIgnoringBatteryOptimizations(GlobalData.contextTemp.getPackageName());
                }
            } else {
                isIgnore = false;
            }

        } catch (Exception e) {
        }
        return isIgnore;
    }

}
