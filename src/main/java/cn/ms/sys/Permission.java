/*
 * Tracks and requests the storage permission through XXPermissions and the camera permission
 * through the platform API, using GlobalData.contextTemp both as the Context and, cast, as the
 * Activity. isPermissionGranted refreshes the shared flag GlobalData.isCunChuQuanXian, and
 * checkPermission reads that flag before checking again. When a permission is missing,
 * checkPermission shows a non-cancelable dialog whose button calls getPermission. When every
 * requested permission is granted, initialisation runs on a worker thread and the activity is
 * restarted on the main handler. checkXiangJi answers at once and, if the camera is not granted,
 * prompts and then requests it with REQUEST_xiangJi, so the outcome arrives in the Activity's
 * permission-result callback.
 */
package cn.ms.sys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class Permission {

    public static String tag = "Permission接口";
    /**
     * Request code given to ActivityCompat.requestPermissions for the camera; the Activity's
     * permission-result callback receives it back to tell this request apart.
     */
    public static final int REQUEST_xiangJi = 99;
    /** 存储权限 */
    private static final String[] permissionList = { "android.permission.MANAGE_EXTERNAL_STORAGE" };

    public static final int REQUEST_CODE = 5;

    /** 存储权限未授予时返回true，并记录到全局状态 */
    public static boolean isPermissionGranted(){
        // Below Android 6.0 permissions are granted at install time, so the check is skipped and
        // the method falls through to clear the flag and return false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!XXPermissions.isGranted(GlobalData.contextTemp, permissionList)){
                GlobalData.isCunChuQuanXian = true;
                return true;
            }
        }
        GlobalData.isCunChuQuanXian = false;
        return false;
    }

    /** 判断和处理权限 */
    public static boolean checkPermission(String msg) {
        //判断是否缺少权限
        if(GlobalData.isCunChuQuanXian && isPermissionGranted()){
            //创建提示弹出框
            checkPermission2(msg);
            // True means the permission was missing and a prompt is now on screen; the grant
            // itself happens later and asynchronously.
            return true;
        }
        // Also reached when the shared flag is already false, in which case isPermissionGranted is
        // not called at all because && short-circuits.
        return false;
    }

    /**
     * The returned value is always false.
     */
    private static boolean checkPermission2(String msg){
        //创建提示弹出框
        DialogInterface.OnClickListener qrDialogs = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPermission();
            }
        };
        // A null or empty prefix becomes "" so the fixed text is appended without a leading
        // "null".
        if(StringUtil.isEmpty(msg)){
            msg = "";
        }
        msg += "软件需要读写权限才可以使用相关功能！\n";
        msg += "注意：如果多次拒绝，需要卸载后重新安装，系统才会弹出授权框。";
        AlertDialog.Builder dialog = new AlertDialog.Builder(GlobalData.contextTemp);
        dialog.setTitle("权限提示");
        dialog.setMessage(msg);
        // Not cancelable, so the only way to close the dialog is the positive button, which starts
        // the request.
        dialog.setCancelable(false);
        dialog.setPositiveButton("立即授权" ,qrDialogs);
        final AlertDialog alertDialog = dialog.create();
        // The positive button exists only once the dialog is shown, so its colour and size are set
        // in the show listener rather than before show().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
                    positiveButton.setTextSize(18);
                }
            }
        });
        alertDialog.show();
        return false;
    }

    private static void getPermission(){
        // The all flag in onGranted is true only when every entry in permissionList was granted; a
        // partial grant only logs.
        XXPermissions.with(GlobalData.contextTemp)
                .permission(permissionList)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            // The loading dialog is shown first and cancelled from the worker
                            // thread once CommonUtil.init returns; the restart is posted through
                            // GlobalData.handler so it runs on the main thread.
                            LoadingDialog.show();
                            new Thread() {
                                @Override
                                public void run() {
                                    //初始化
                                    CommonUtil.init();
                                    LoadingDialog.cancel();
                                    GlobalData.handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            //返回主页
                                            GlobalData.mainFlag = 2;
                                            CommonUtil.chongQiActivity((Activity)GlobalData.contextTemp);
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            CommonUtil.i(tag, "部分权限未正常授予,请授权");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never tells whether the user chose not to be asked again; it is only
                        // logged and nothing else reacts to it.
                        CommonUtil.i(tag, "授权状态=" + never);
                    }
                });
    }

    /** 获取相机权限 */
    public static boolean checkXiangJi() {
        // Held in a final local so the click listener later uses the same context that was checked
        // here.
        final Context contextTemp = GlobalData.contextTemp;
        final String[] perms = new String[]{"android.permission.CAMERA"};

        // 如果没有给与相机权限
        if (ContextCompat.checkSelfPermission(contextTemp,
                perms[0]) != PackageManager.PERMISSION_GRANTED) {
            // 弹出授权框
            Util.showModalQuXiao("扫码需要给相机权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 请求相机权限
                    ActivityCompat.requestPermissions((Activity)contextTemp, perms, REQUEST_xiangJi);
                }
            }, "立即授权");
            // Returns false right away; the dialog and the request finish later, so this call
            // never reports the eventual grant.
            return false;
        }
        return true;
    }

}
