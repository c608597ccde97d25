/*
 * Shows and hides the status and navigation bars of the current Activity, taken from
 * GlobalData.contextTemp, by adding or clearing system UI visibility flags on its decor view, and
 * reads bar heights and orientation from a given Context. Each setter reads the existing flags and
 * changes only its own bits, so calls combine; setQuanPing stacks layout-fullscreen, hideDhl and
 * hideZtl. The show methods clear fewer flags than the hide methods set, so layout extension and
 * sticky immersive mode stay after showing.
 */
package cn.ms.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕相关：顶部状态栏、底部导航栏的显示与隐藏，全屏设置，以及各栏高度与横竖屏判断
 */
public class PingMuUtil {
    /****
     * 手机状态栏
     */
    //显示状态栏
    public static void showZtl() {
        // Only the stable-layout and fullscreen bits are removed; SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // set by setQuanPing stays, so content still lays out under the status bar.
        View decorView = ((Activity) GlobalData.contextTemp).getWindow().getDecorView();
        //清除对应标志位
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE //清除稳定布局
                & ~View.SYSTEM_UI_FLAG_FULLSCREEN  //清除全屏，显示状态栏
        );
    }

    //隐藏状态栏
    public static void hideZtl() {
        Window window = ((Activity) GlobalData.contextTemp).getWindow();
        View decorView = window.getDecorView();
        //加入SYSTEM_UI_FLAG_FULLSCREEN，不显示状态栏
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // On API 28 and later the window may also draw into the display cutout on short edges, so
        // hiding the bar leaves no empty strip there.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            //内容延伸到刘海区域
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    /****
     * 手机导航栏
     */
    //显示导航栏
    public static void showDhl() {
        //获取DecorView
        View decorView = ((Activity) GlobalData.contextTemp).getWindow().getDecorView();
        //清除SYSTEM_UI_FLAG_HIDE_NAVIGATION，恢复显示导航栏
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    //隐藏导航栏
    public static void hideDhl() {
        //获取activity的DecorView
        View decorView = ((Activity) GlobalData.contextTemp).getWindow().getDecorView();
        // IMMERSIVE_STICKY makes a swipe reveal the bars only for a while; showDhl later clears
        // just HIDE_NAVIGATION, leaving the layout and sticky bits set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //布局延伸到导航栏下方
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏下方的虚拟按键
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //沉浸模式，滑出的系统栏会自动隐藏
    }

    /***************************两者配合进行设定全屏模式***************************/
    public static void setQuanPing() {
        View decorView = ((Activity) GlobalData.contextTemp).getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); //布局延伸到状态栏下方
        hideDhl();
        hideZtl();
    }

    /***************************
     * 获取手机状态栏的高度，取不到时为0
     ***************************/
    public static int getZtlHeight2(Context context) {
        int statusBarHeight = 0;
        // Reads the platform dimen by name; a missing resource gives id 0 and the method returns
        // 0.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /***************************
     * 获取虚拟按键栏的高度
     ***************************/
    public static int getDhlHeight(Context context) {
        int resID = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int dhlHeight = 0;
        if (resID > 0) {
            dhlHeight = context.getResources().getDimensionPixelSize(resID);
        }
        //华为设备或高度小于80时按0处理
        if (CommonUtil.getSheBeiId().contains("HUAWEI") || dhlHeight < 80) {
            dhlHeight = 0;
        }
        return dhlHeight;
    }

    /****
     * 是否横屏
     * @return
     */
    public static boolean isHengPing(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // A square display, with width equal to height, counts as not landscape.
        if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
            return true;
        } else {
            return false;
        }
    }
}
