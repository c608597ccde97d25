/*
 * Holds one Wi-Fi lock across calls and checks whether traffic goes through a VPN or an HTTP
 * proxy. The result becomes a user-facing message or a JSON error. isProxy sets the two static
 * flags read by getTiShi and getProxy, so getTiShi reports the last check.
 */
package cn.ms.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;

import cn.ms.sys.ApiResponse;

import com.alibaba.fastjson.JSON;

public class WifiUtil {
    /**
     * Results of the last isProxy run; a detected VPN sets both.
     */
    private static boolean isProxy, isVpn;
    private static WifiManager.WifiLock wifiLock;

    /**
     * 加锁
     */
    @SuppressLint("InvalidWakeLockTag")
    public static void getSuo(){
        // At most one lock is held, and only when config flag "185" is "1"; with Wi-Fi off no lock
        // is created, so a later call can try again.
        if(wifiLock != null || !"1".equals(YeWuUtil.getPzConfigFlag("185"))){
            return;
        }
        WifiManager wifiManager = (WifiManager) GlobalData.contextTemp.getSystemService(Context.WIFI_SERVICE);

        //createWifiLock()的第一个参数是锁的类型，第二个参数是自定义的锁标签
        if(wifiManager.isWifiEnabled()){
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL , "mylock");
            //申请WIFI锁
            wifiLock.acquire();
        }
    }

    /**
     * 删除锁
     */
    public static void deleteSuo(){
        // Clearing the field lets the next getSuo create a new lock.
        if(wifiLock != null){
            wifiLock.release();
            wifiLock = null;
        }
    }

    public static boolean getStatus(){
        WifiManager wifiManager = (WifiManager) GlobalData.contextTemp.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static String getTiShi(){
        // A VPN is reported ahead of a proxy.
        if(isVpn){
            return "联网失败：请关闭vpn，然后重新打开软件";
        }else if(isProxy){
            return "联网失败：请关闭wifi的网络代理，然后重新打开软件";
        }else{
            return null;
        }
    }

    public static String getProxy() {
        isProxy();

        String tiShiStr = getTiShi();

        // Returns null when neither was found; otherwise it returns the error response as a JSON
        // string.
        return StringUtil.isNotEmpty(tiShiStr) ? JSON.toJSONString(ApiResponse.returnErrorMsg(tiShiStr)) : null;
    }

    private static boolean isProxy() {
        try{
            // Flags are reset first, so an exception later leaves both false and the method
            // returns false.
            isProxy = false;
            isVpn = false;
            ConnectivityManager cm = (ConnectivityManager) GlobalData.contextTemp.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Android 6.0（23）及以上版本才检测VPN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    // 手机开启了VPN连接
                    isVpn = true;
                    isProxy = true;
                    return true;
                }
            }

            // With Wi-Fi off the proxy check is skipped, so only a VPN counts.
            if(!getStatus()){
                return false;
            }
            final boolean IS_ICE_CREAM_SANDWICH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            String proxyAddress;
            String proxyPort;

            if (IS_ICE_CREAM_SANDWICH) {
                proxyAddress = System.getProperty("http.proxyHost");
                proxyPort = System.getProperty("http.proxyPort");
            } else {
                proxyAddress = android.net.Proxy.getHost(GlobalData.contextTemp);
                // On this branch the port is an int turned into text and is never empty, so the
                // host alone decides.
                proxyPort = ""+ android.net.Proxy.getPort(GlobalData.contextTemp);
            }

            // Both host and port must be set; a host with no port property is not counted as a
            // proxy.
            if(StringUtil.isNotEmpty(proxyAddress) && StringUtil.isNotEmpty(proxyPort)){
                isProxy = true;
            }
        }catch (Exception e){
            CommonUtil.i("WifiUtil接口", "", e);
            return false;
        }
        return isProxy;
    }
}
