/*
 * Checks whether the app may post notifications, and opens the system screen where they can be
 * turned on; both use GlobalData.contextTemp.
 */
package cn.ms.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/** 通知权限工具类 */
public class TongZhiUtil {

    /** 通知是否打开 */
    public static boolean isKaiGuan() {
        try {
            return NotificationManagerCompat.from(GlobalData.contextTemp).areNotificationsEnabled();
        } catch (Exception e) {
            // A check that throws is reported as enabled.
            return true;
        }
    }

    /** 打开本应用的通知设置 */
    public static void daKai() {
        try {
            Context context = GlobalData.contextTemp;
            Intent intent;
            // From API 26 the per-app notification page takes the package name as an extra; before
            // that, the app details page is opened through a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as a missing settings screen are only printed.
            e.printStackTrace();
        }
    }
}
