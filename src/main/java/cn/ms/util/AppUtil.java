/*
 * Launches, installs and inspects apps through PackageManager and Intents, always via
 * GlobalData.contextTemp. anZhuangTiShi asks the user first; anZhuang then checks the file with
 * exists, which deletes any file not larger than appZuiXiaoLength bytes, and opens the system
 * installer. On Android 7.0 and later the installer gets a FileProvider URI. getQianMing hashes
 * each signing certificate with MD5, joins the hex strings and caches the result in qianMing.
 */
package cn.ms.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.MessageDigest;

public class AppUtil {
    // 文件最小大小
    public static int appZuiXiaoLength = 1500000;

    /** 打开APP，通过包名获取启动入口的Intent启动。 */
    public static void daKai(String packageName) {
        Context contextTemp = GlobalData.contextTemp;
        PackageManager packageManager = contextTemp.getPackageManager();
        // getLaunchIntentForPackage returns null for a package with no launcher entry.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        contextTemp.startActivity(intent);
    }
    /** 打开APP，指定包名和入口Activity的名字，通过Intent启动。 */
    public static void daKai(String packageName,String activityName) {
        Intent intent = new Intent();
        //包名   包名+类名（全路径）
        intent.setClassName(packageName, activityName);
        // contextTemp may be the Application, as SampleApplication sets it, and starting an
        // activity from a non-Activity context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 注意本行的FLAG设置
        GlobalData.contextTemp.startActivity(intent);
    }


    public static void anZhuangTiShi(final File file) {
        Util.showModalQuXiao("软件下载成功，是否安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.anZhuang(file);
            }
        },false);
    }

    /** 安装app */
    public static boolean anZhuang(File file) {
        try {
            //获取文件大小
            if(!exists(file)) {
                return false;
            }

            Context contextTemp = GlobalData.contextTemp;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //兼容性做法-----适配7.0
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                //判断版本大于等于7.0
                String packagename = AppUtil.getPackagename();
                //fileprovider是清单文件中定义的
                Uri apkUri = FileProvider.getUriForFile(contextTemp, packagename  + ".fileprovider", file);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }else{
                //进行其他操作
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            contextTemp.startActivity(intent);
            return true;
        }catch(Exception e){
            // Any failure, such as FileProvider rejecting a path outside its configured roots, is
            // logged and reported, and false is returned.
            CommonUtil.i("AppUtil接口","",e);
            //需要再次安装一次
            Util.showModal("app安装失败，请重新下载");
        }
        return false;
    }


    /**
     * 文件大于1.5M，并存在
     */
    public static boolean exists(File file){
        //判断存在
        if(XiaZaiGongJuUtil.exists(file)) {
            long fileSize = file.length();
            // A file of exactly appZuiXiaoLength bytes is deleted, and a later check on it reports
            // false.
            if (fileSize > appZuiXiaoLength) {
                return true;
            } else {
                //删除文件
                file.delete();
            }
        }
        return false;
    }

    /** 判断app是否安装 */
    public static boolean isAppInstalled(String packageName){
        if(StringUtil.isEmpty(packageName)){
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // An unknown package throws NameNotFoundException, which is caught, so packageInfo
            // stays null and the result is false.
            packageInfo = GlobalData.contextTemp.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /** 获取app版本号 */
    public static int getAppVersion(String packageName){
        if(StringUtil.isEmpty(packageName)){
            return 0;
        }
        PackageInfo packageInfo = null;
        // Stays 0 for an unknown package, the same value as for an empty name, so 0 covers both
        // cases.
        int versionCode = 0;
        try {
            packageInfo = GlobalData.contextTemp.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        CommonUtil.i("app接口", packageName + "-versionCode=" + versionCode);
        return versionCode;
    }

    /** 获取app包名 */
    public static String getPackagename(){
        Context contextTemp = GlobalData.contextTemp;
        return contextTemp.getPackageName();
    }

    /** 关闭app */
    public static void guanBiApp(){
        //正常退出app
        System.exit(0);
    }

    /**
     * Cached signature string; once non-empty it is returned for the rest of the process.
     */
    private static String qianMing;

    public static String getQianMing() {
        if (StringUtil.isNotEmpty(qianMing)) {
            return qianMing;
        }

        try {
            // With several signatures their 32-character digests are concatenated in array order,
            // e.g. two signatures give 64 characters.
            PackageInfo packageInfo = GlobalData.contextTemp.getPackageManager().getPackageInfo(AppUtil.getPackagename(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuffer buffer = new StringBuffer();// 将签名byte数组转换成了字符串
            if (signatures != null && signatures.length > 0) {
                for (Signature signature : signatures) {
                    buffer.append(getMessageDigest(signature.toByteArray()));
                }
            }
            qianMing = buffer.toString();

        } catch (Exception e) {
            Log.i("获取签名接口错误", "", e);
        }
        // 如果签名错误,默认的签名
        if (StringUtil.isEmpty(qianMing)) {
            // The fixed fallback is used when the lookup fails or finds no signatures; being
            // non-empty, it is cached like a real value.
            qianMing = "asdfghjkl";
        }

        return qianMing;
    }

    /**
     * 利用签名数组中的签名byte[]转换成32位的字符串
     */
    private static String getMessageDigest(byte[] paramArrayOfByte) {
        char[] c = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f' };
        String str = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(paramArrayOfByte);
            byte[] b = md5.digest();
            char[] temp = new char[b.length * 2];
            int index = 0;
            for (byte bb : b) {// 利用byte去byte[]
                // High nibble first; >>> acts on the sign-extended int, but & 0xf keeps bits 4-7
                // only, e.g. byte 0xA5 gives 'a' then '5'.
                temp[index++] = c[bb >>> 4 & 0xf];
                temp[index++] = c[bb & 0xf];
            }
            str = new String(temp);
        } catch (Exception e) {
            // If MD5 is unavailable this returns "", which adds nothing to the joined signature.
            return str;
        }
        return str;
    }
}
