/*
 * Checks a remote version from a config JSON against the installed version, downloads the newer
 * package in the background and shows an update dialog that installs it. jianCeVersion compares
 * versions with banBenDaYu, reuses a package already on disk, or sets xianChengSuo and calls
 * xiaZai. xiaZai asks the backend for urls through getDowloadUrl, tries them in order, then
 * installs directly or opens shengJiTiShi. xianChengSuo is shared between the check and the
 * download thread so the check does not start a second download while one runs; isShengJi turns on
 * the no-argument check once a forced update is shown.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ms.common.waibu.TsApi;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.R;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiGongJuUtil;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSjLj {
    //强制升级时置为true
    public static boolean isShengJi = false;

    private static String tag = "AppSjLj接口";
    /**
     * Set before a download starts and cleared when it ends or fails; volatile because the
     * download thread writes it while other threads read it.
     */
    private static volatile boolean xianChengSuo = false;

    public static boolean jianCeVersion() {
        // Does nothing until shengJiTiShi has shown a forced update, which is what sets isShengJi.
        if (!isShengJi){
            return false;
        }
        JSONObject pzConfigJson = YeWuUtil.getPzConfigJson("188");
        return jianCeVersion("",pzConfigJson);
    }

    /** 版本a比b新：按"."分段逐段比数字（"1.11"比"1.9"新） */
    public static boolean banBenDaYu(String a, String b) {
        // Segments missing on one side count as 0, so 2.0 and 2 are equal and neither is newer; a
        // non-numeric segment makes parseInt throw.
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0, y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    public static synchronized boolean jianCeVersion(String core,JSONObject pzConfig) {
        String appVersionName = CommonUtil.getAppVersionName();
        String versionTemp = pzConfig.getString("version"+core);
        // A nonempty core reads its own key, version plus core, but the default version wins when
        // it is newer; for example version 3.2 against versionA 3.1 resets core to empty and uses
        // 3.2.
        if (StringUtil.isNotEmpty(core)){
            String versionD = pzConfig.getString("version");
            if (banBenDaYu(versionD, versionTemp)){
                core = "";
                versionTemp = versionD;
            }
        }
        if (GlobalData.isDebug){
            CommonUtil.i(tag, "远程="+versionTemp+ ",  本地="+appVersionName);
        }
        // Returns true only when a package is already on disk and the dialog was shown; starting a
        // download or having nothing newer returns false.
        if (banBenDaYu(versionTemp, appVersionName)){
            //判断app是否正在下载中
            if (xianChengSuo){
                CommonUtil.i(tag,"app正在下载");
                return false;
            }
            String versionZhuDong = pzConfig.getString("versionZhuDong");
            // The file name comes from versionZhuDong, not from the compared version, and the
            // download thread writes to the same name.
            String filePath = FileUtil.getAppPath() + versionZhuDong + ".apk";
            File file = new File(filePath);
            boolean exists = AppUtil.exists(file);
            if (exists){
                shengJiTiShi(core,pzConfig,file);
                return true;
            }
            // Set here under the synchronized check as well as inside the thread, so a second
            // check arriving before the thread starts still sees it.
            xianChengSuo = true;
            xiaZai(core,pzConfig);
        }
        return false;
    }

    public static void xiaZai(String core, JSONObject pzConfig){
        new Thread(){
            @Override
            public void run(){
                try{
                    // Set again for callers that start xiaZai without going through jianCeVersion.
                    xianChengSuo = true;
                    List<Exception> errorList = new ArrayList<>();
                    //加载下载接口
                    JSONArray aList = getDowloadUrl();
                    File fileTemp = null;
                    // Urls are tried in order and the loop stops at the first package that
                    // downloads and passes the size check.
                    for (int ii = 0; ii < aList.size(); ii++) {
                        JSONObject vo = aList.getJSONObject(ii);
                        String url = vo.getString("url");
                        try{
                            String downloadUrl = url;
                            TsApi tsApi = new TsApi();
                            // A resolved direct link replaces the listed url when TsApi returns
                            // one; an empty result keeps the original.
                            String zhiLianUrl = tsApi.getZhiLianJieXi(url);
                            if (StringUtil.isNotEmpty(zhiLianUrl)){
                                downloadUrl = zhiLianUrl;
                            }
                            String version = pzConfig.getString("versionZhuDong");
                            String filePath = FileUtil.getAppPath() + version + ".apk";
                            //开始下载app
                            File file = XiaZaiGongJuUtil.sendGetFile(tag+ii, filePath, downloadUrl, null, null, null);
                            long length = file.length();
                            // A file below AppUtil.appZuiXiaoLength is deleted and counted as a
                            // failure so the next url is tried.
                            if (length < AppUtil.appZuiXiaoLength){
                                file.delete();
                                throw new RuntimeException("错误：安装包太小，length="+length);
                            }
                            fileTemp = file;
                            break;
                        }catch (Exception e){
                            String msg = e.getMessage();
                            // Errors whose message contains 下载中断 move on to the next url without
                            // being kept for logging.
                            if (msg!=null && msg.contains("下载中断")){
                                continue;
                            }
                            errorList.add(e);
                        }
                    }
                    // Other failures are logged one by one and setHouTai is called, even when a
                    // later url succeeded.
                    if (!errorList.isEmpty()){
                        for (int ii = 0; ii < errorList.size(); ii++) {
                            Exception e = errorList.get(ii);
                            LogUtilHou.i(e.getMessage(),e);
                            LogUtilHou.i(tag + ii ,"失败");
                        }
                        //把后台开了
                        LogUtilHou.setHouTai();
                    }
                    if (fileTemp==null){
                        // This message is matched in the catch below so it is not reported through
                        // ApiResponse.
                        throw new RuntimeException("本地下载出错：请用其它地址下载");
                    }
                    xianChengSuo = false;
                    GlobalData.yeMian = "waiBuYeMian";
                    // A null core installs at once; any other value, including an empty one, shows
                    // the dialog.
                    if (core==null){
                        AppUtil.anZhuang(fileTemp);
                        return;
                    }
                    // The dialog is built on this background thread, so it needs its own Looper;
                    // loop blocks here, so the finally block runs only after the loop quits.
                    Looper.prepare();
                    shengJiTiShi(core,pzConfig,fileTemp);
                    Looper.loop();
                }catch (Exception e){
                    xianChengSuo = false;
                    String msg = e.getMessage();
                    //本地下载出错的不再上报
                    if (msg == null || !msg.contains("本地下载出错")){
                        ApiResponse.returnErrorMsg(tag,e);
                    }
                    if (core==null){
                        // Only null-core callers see the error in a dialog.
                        Util.showModalXc(msg);
                    }
                }finally {
                    LoadingDialog.cancel();
                }
            }
        }.start();
    }

    private static JSONArray getDowloadUrl(){
        String url = GlobalData.houTaiUrl+"/FileApi/getDowloadUrl";
        String returnData = "";
        try{
            returnData = HttpUtil.sendPostHouTai("获取下载接口-",url,null);
        }catch (Exception e){
            // Network failures are reported as a timeout, wrapping the original exception.
            throw new RuntimeException("获取下载接口-"+("-调用超时"),e);
        }
        try{
            JSONObject jsonObject = JSON.parseObject(returnData);
            // A non-200 status is thrown inside this try, so it is caught below and rewrapped as a
            // parse failure after the raw reply is logged.
            if (jsonObject.getInteger("status")!=200){
                throw new RuntimeException("获取下载接口-"+jsonObject.getString("message"));
            }
            JSONArray aList = jsonObject.getJSONObject("data").getJSONArray("aList");
            return aList;
        }catch (Exception e){
            LogUtilHou.i("获取下载接口-" + "返回报文：",returnData);
            throw new RuntimeException("获取下载接口-"+("-解析失败"),e);
        }
    }

    private static void shengJiTiShi(String core, JSONObject pzConfig, final File file) {
        LoadingDialog.cancel();
        // The notice text is read from value plus core, matching the key chosen in jianCeVersion.
        String gongGao = pzConfig.getString("value"+core);
        String isQiangZhi = pzConfig.getString("isQiangZhi");
        final Context context = GlobalData.contextTemp;
        View xianShiViewZhong = Util.getDialogZhong(false, R.layout.dialog_sheng_ji);
        TextView gongGaoId = xianShiViewZhong.findViewById(R.id.gongGaoId);
        View riZhiId = xianShiViewZhong.findViewById(R.id.riZhiId);
        View queDingId = xianShiViewZhong.findViewById(R.id.queDingId);
        View tvCancel = xianShiViewZhong.findViewById(R.id.tv_cancel);
        gongGaoId.setText(gongGao);
        // A forced update sets isShengJi so later no-argument checks run again, calls
        // ExoUtil.pauseJuHe, and hides the cancel button.
        if ("1".equals(isQiangZhi)){
            isShengJi = true;
            ExoUtil.pauseJuHe();
            tvCancel.setVisibility(View.GONE);
        }
        riZhiId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.saveTongJiAnNiuRedis("gengXinRiZhi");
                Intent intent = new Intent(context, ActivityLiuLanX5.class);
                intent.putExtra("url", GlobalData.riZhiUrl);
                context.startActivity(intent);
            }
        });
        queDingId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the dialog before handing the file to the installer.
                Util.guanBiDialog();
                AppUtil.anZhuang(file);
            }
        });
    }
}
