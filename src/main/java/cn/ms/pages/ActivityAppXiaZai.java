/*
 * Shows the installed and latest app versions, and lets the user download or install the update
 * package or open external download pages. onCreate reads the latest version from GlobalData or
 * config, builds the local package path and checks the download progress, then refreshes from the
 * server through gengXinJieKou. Downloads run in AppSjLj and XiaZaiGongJuUtil; this screen polls
 * their progress on a background thread and shows it through a main-thread Handler.
 * GlobalData.yeMian is shared state: onStart and the polling thread compare against it to finish
 * the page or stop polling.
 */
package cn.ms.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.luoji.AppSjLj;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AesUtil;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.JarUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiGongJuUtil;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityAppXiaZai extends MyActivity {
    private static String tag = "ActivityAppXiaZai接口";
    /**
     * Latest version: from GlobalData, config key 188, a fixed fallback, or the server reply. It
     * also names the local package file.
     */
    String versionZhuDong;
    /**
     * Installed version name, compared with versionZhuDong through AppSjLj.banBenDaYu.
     */
    String versionBenDi;
    Button jarAnNiuId,benDiXiaZaiId;
    TextView xiaZaiJinDuId,zuiXinVersionId;
    /**
     * Local update package FileUtil.getAppPath() + versionZhuDong + ".apk", shared by the install,
     * download and progress code; gengXinJieKou replaces it when the server reports a version.
     */
    File appFile;
    String xiaZaiUrl1,xiaZaiUrl2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_xia_zai);
        xiaZaiJinDuId = findViewById(R.id.xiaZaiJinDuId);
        // Marks this page as current; onStart and the polling threads compare GlobalData.yeMian
        // against this value.
        GlobalData.yeMian = "ActivityAppXiaZai";

        LinearLayout xiaZaiLiner1 = findViewById(R.id.xiaZaiLiner1);
        TextView xiaZaiUrlId1 = findViewById(R.id.xiaZaiUrlId1);

        LinearLayout xiaZaiLiner2 = findViewById(R.id.xiaZaiLiner2);
        TextView xiaZaiUrlId2 = findViewById(R.id.xiaZaiUrlId2);

        TextView shuoMingId = findViewById(R.id.shuoMingId);
        shuoMingId.setText(YeWuUtil.getPzConfigValue("660"));

        versionBenDi = CommonUtil.getAppVersionName();
        TextView dangQianVersionId = findViewById(R.id.dangQianVersionId);
        dangQianVersionId.setText("当前版本：" + versionBenDi);

        // A non-empty version already in GlobalData takes priority over the one stored under
        // config key 188.
        if(StringUtil.isEmpty(GlobalData.versionZhuDong)){
            JSONObject json = YeWuUtil.getPzConfigJson("188");
            versionZhuDong = json.getString("versionZhuDong");
        }else {
            versionZhuDong = GlobalData.versionZhuDong;
        }
        // If both sources are empty, the fallback is used, so the path and labels below never
        // contain an empty version.
        if (StringUtil.isEmpty(versionZhuDong)) {
            versionZhuDong = "1.11";
        }
        boolean isTiShiGengXin = GlobalData.isDebug;

        jarAnNiuId = findViewById(R.id.jarAnNiuId);
        zuiXinVersionId = findViewById(R.id.zuiXinVersionId);
        zuiXinVersionId.setText("最新版本：" + versionZhuDong);
        if (AppSjLj.banBenDaYu(versionZhuDong, versionBenDi)) {
            zuiXinVersionId.setTextColor(getResources().getColor(R.color.chengSe));
        }

        benDiXiaZaiId = findViewById(R.id.benDiXiaZaiId);
        benDiXiaZaiId.setText(versionZhuDong + "本地下载");
        // For example, version "1.11" gives the file name "1.11.apk" under the app path; progress
        // is tracked by that file name.
        String benDiLuJing = FileUtil.getAppPath() + versionZhuDong + ".apk";
        appFile = new File(benDiLuJing);
        //如果有安装包,更新包版本大于当前版本：则执行tip提示；否则删除安装包
        if (AppUtil.exists(appFile)) {//如果更新包文件存在（备注：场景举例：之前更新过一次但没安装成功。）
            if (AppSjLj.banBenDaYu(versionZhuDong, versionBenDi)) {
                benDiXiaZaiId.setText(versionZhuDong + "本地安装");

                //用一套dialog。
                View dialogView = Util.getDialogZhong(false, R.layout.dialog_yun_an_zhuang);
                TextView textId = dialogView.findViewById(R.id.textId);
                Button chongXinXiaZaiId = dialogView.findViewById(R.id.chongXinXiaZaiId);
                Button queDingId = dialogView.findViewById(R.id.queDingId);
                textId.setText("最新版本"+versionZhuDong+"支持云安装，是否使用？");
                chongXinXiaZaiId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.guanBiDialog();
                        // The stale package is deleted before appXaiZaiBenClick runs, so that
                        // method's install attempt does not reuse the old file; null is passed
                        // because the view argument is unused.
                        appFile.delete();
                        appXaiZaiBenClick(null);
                    }
                });

                //本地安装
                queDingId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.guanBiDialog();
                        AppUtil.anZhuang(appFile);
                    }
                });
            } else {
                // A leftover package that is not newer than the installed version is deleted
                // without asking.
                appFile.delete();
            }
        }
        // Config key 189 holds both external download URLs. An empty first URL also hides the
        // local download button, and the QR share then refuses to open.
        JSONObject pzConfigJson189 = YeWuUtil.getPzConfigJson("189");
        xiaZaiUrl1 = pzConfigJson189.getString("xiaZaiUrl1");
        xiaZaiUrl2 = pzConfigJson189.getString("xiaZaiUrl2");
        if(StringUtil.isEmpty(xiaZaiUrl1)){
            benDiXiaZaiId.setVisibility(View.GONE);
            xiaZaiLiner1.setVisibility(View.GONE);
        }else {
            xiaZaiUrlId1.setText(xiaZaiUrl1);
        }
        if(StringUtil.isEmpty(xiaZaiUrl2)){
            xiaZaiLiner2.setVisibility(View.GONE);
        }else {
            xiaZaiUrlId2.setText(xiaZaiUrl2);
        }

        // A non-zero progress means a download for this file was started earlier, for example
        // before the page was reopened, so polling restarts to keep the label live.
        int jinDu = XiaZaiGongJuUtil.getJinDu(appFile.getName());
        if (jinDu != 0) {//已在下载中，继续监听进度
            xiaZaiJinDuId.setText("下载进度" + jinDu + "%");
            jinDuJianTing(appFile.getName());
        }
        // Runs last so the server refresh can overwrite the version, labels and appFile set from
        // local config above.
        gengXinJieKou();
    }

    /**
     * md:(每次跳转页面后，都重新赋值恢复正常)
     */
    @Override
    protected void onStart() {
        super.onStart();
        // When another page has changed GlobalData.yeMian since onCreate, this page closes itself
        // and any loading dialog left open.
        if(!"ActivityAppXiaZai".equals(GlobalData.yeMian)){
            LoadingDialog.cancel();
            finish();
        }
    }

    /**
     * md:外网软件下载1-跳转
     */
    public void appXaiZaiClick1(View view) {
        tiaoZhuan(xiaZaiUrl1);
    }

    /**
     * md:外网软件下载2-跳转
     */
    public void appXaiZaiClick2(View view) {
        tiaoZhuan(xiaZaiUrl2);
    }

    /**
     * md:二维码分享软件下载
     */
    public void appXaiZaiClick3(View view) {
        // Checked here because the QR page receives this URL directly and does not go through
        // tiaoZhuan's empty check.
        if(StringUtil.isEmpty(xiaZaiUrl1)){
            Util.showToast("失败：下载地址为空");
            return;
        }

        Intent intent = new Intent(this, ActivityAppErWeiMa.class);
        intent.putExtra("xiaZaiUrl1", xiaZaiUrl1);
        startActivity(intent);
    }

    /**
     * md:跳转网址
     */
    private void tiaoZhuan(String dizhiUrl) {
        if(StringUtil.isEmpty(dizhiUrl)){
            Util.showModal("失败：下载地址为空");
            return;
        }
        try {
            // Built from GlobalData.contextTemp rather than this activity; waiZhiFlag "1" is
            // passed to the browser page with the URL.
            Intent intent = new Intent(GlobalData.contextTemp, ActivityLiuLanX5.class);
            intent.putExtra("url", dizhiUrl);
            intent.putExtra("waiZhiFlag", "1");
            startActivity(intent);
        } catch (Exception e) {
            Util.showModal("按钮-报错");
        }
    }
    /**
     * md:static onclick-APP一键下载
     */
    public void appXaiZaiBenClick(View view) {
        // A positive progress means a download of this file is running, so a second one is not
        // started.
        int jinDu = XiaZaiGongJuUtil.getJinDu(appFile.getName());
        if (jinDu > 0) {
            Util.showToast("App正在下载中...");
            return;
        }
        // When AppUtil.anZhuang returns true, the existing file was used for installation and
        // nothing is downloaded.
        if (AppUtil.anZhuang(appFile)) {
            return;
        }

        LoadingDialog.show("下载中...");

        // Starts the download for the current versionZhuDong. Polling starts right away on the
        // same file name that XiaZaiGongJuUtil reports progress for.
        AppSjLj.xiaZai(null, new JSONObject().fluentPut("versionZhuDong", versionZhuDong));
        jinDuJianTing(appFile.getName());
    }

    /**
     * 进度监听更新
     *
     * @param FileName 文件名称
     */
    private void jinDuJianTing(String FileName) {
        // Captures the page name at start, so the polling thread ends once any other page
        // overwrites GlobalData.yeMian.
        final String yeMian = GlobalData.yeMian;
        // The no-argument Handler binds to the calling thread's looper, the main thread here, so
        // handleMessage may update the TextView. msg.obj carries a boxed Integer percentage.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 已下载进度（百分比）
                int jinDu = (int) msg.obj;
                xiaZaiJinDuId.setText("下载进度" + jinDu + "%");
            }
        };
        jinDuJianTing(yeMian, FileName, handler);
    }
    /**
     * 封装-进度监听更新
     *
     * @param yeMian 页面名
     * @param handler 定义onHandler方法对象
     */
    private void jinDuJianTing(String yeMian, String FileName, Handler handler) {
        // Polls every 300 ms and posts each reading to the handler. The loop ends when the page
        // changes or after it posts a value above 98. For example, a reading of 99 is still shown
        // before the thread exits.
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isHoutai = true;
                while (isHoutai) {
                    try {
                        // An interrupt only logs a trace; the loop keeps running and is ended only
                        // by the two conditions below.
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!yeMian.equals(GlobalData.yeMian)) {
                        CommonUtil.i(tag, "监听线程停止");
                        break;
                    }
                    // 已下载进度（百分比）
                    int jinDu = XiaZaiGongJuUtil.getJinDu(FileName);
                    if (jinDu > 98) {
                        isHoutai = false;
                    }
                    Message msg = Message.obtain();
                    msg.obj = jinDu;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * md:更新日志，自动检测按钮
     */
    private void gengXinJieKou() {
        String yeMianKey = "gengXinJieKou";
        // 60 × 5 × 1000 = 300000 ms; CommonUtil.quChong returns true for this key inside that
        // window, so reopening the page within five minutes skips the request.
        long msjc = 60 * 5 * 1000L;
        boolean isShuaXin = CommonUtil.quChong(yeMianKey, msjc);
        if (isShuaXin) {//在5分钟以内，不刷新。
            return;
        }
        // Runs on the main thread with the parsed reply. A non-200 status shows the server
        // message; otherwise it updates the version, labels and appFile. A parse error shows a
        // modal and is reported to CrashReport.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    LoadingDialog.cancel();
                    JSONObject returnJsonPanDuan = (JSONObject) msg.obj;
                    int status = returnJsonPanDuan.getInteger("status");
                    if (status != 200) {
                        String modalZhanShi = returnJsonPanDuan.getString("message");
                        Util.showModal(modalZhanShi);
                        return;
                    }
                    JSONObject data = returnJsonPanDuan.getJSONObject("data");
                    versionZhuDong = data.getString("versionZhuDong");

                    String jarAnNiu = data.getString("jarAnNiu");
                    // The plugin button only becomes visible here when jarAnNiu equals "1";
                    // nothing hides it again.
                    if ("1".equals(jarAnNiu)) {
                        jarAnNiuId.setVisibility(View.VISIBLE);
                    }
                    zuiXinVersionId =  findViewById(R.id.zuiXinVersionId);
                    zuiXinVersionId.setText("最新版本：" + versionZhuDong);
                    if (AppSjLj.banBenDaYu(versionZhuDong, versionBenDi)) {
                        zuiXinVersionId.setTextColor(getResources().getColor(R.color.chengSe));
                    }

                    benDiXiaZaiId = findViewById(R.id.benDiXiaZaiId);
                    benDiXiaZaiId.setText(versionZhuDong + "本地下载");
                    String benDiLuJing = FileUtil.getAppPath() + versionZhuDong + ".apk";
                    // appFile is replaced, so later install, download and progress calls use the
                    // server's version rather than the one read in onCreate.
                    appFile = new File(benDiLuJing);
                    if (AppUtil.exists(appFile)) {//如果更新包文件存在（备注：场景举例：之前更新过一次但没安装成功。）
                        benDiXiaZaiId.setText(versionZhuDong + "本地安装");
                    }

                } catch (Exception e) {
                    Util.showModal("资源接口-解析失败");
                    CrashReport.postCatchedException(e);
                }
            }
        };
        LoadingDialog.show("加载中...",true);
        //获取线程
        Thread thread = new Thread() {
            @Override
            public void run() {
                String returnJson = "";
                try {
                    Map queryMap = new HashMap<>();
                    //返回json
                    String xuHao = AesUtil.enCrypt("188_" + new Date().getTime(), AesUtil.passwordCeShi);
                    queryMap.put("xuHao", xuHao);
                    String url = GlobalData.houTaiUrl + "/pzConfigApi/selectFy";
                    returnJson = HttpUtil.sendPostHouTai("检测更新接口-", url, queryMap);//带xuHao
                } catch (Exception e) {
                    String msg = "检测更新接口-" + "联网失败。如果有两个手机卡的，请切换一下手机卡网络。或者换wifi试试。反正就是换个网就行。";
                    // A network failure is turned into an error JSON with code 300 and this hint,
                    // so the handler always receives an object to parse.
                    returnJson = JSON.toJSONString(ApiResponse.returnErrorMsg(msg, 300, e));
                }
                JSONObject returnJsonObj = JSON.parseObject(returnJson);
                // 回调
                Message msg = Message.obtain();
                msg.obj = returnJsonObj;
                handler.sendMessage(msg);
            }
        };
        //开启线程
        thread.start();
    }

    /**
     * md:更新日志
     */
    public void gengXinRiZhiClick(View view) {
        Intent intent = new Intent(this, ActivityLiuLanX5.class);
        intent.putExtra("url", GlobalData.riZhiUrl);
        startActivity(intent);
    }

    /**
     * md:插件检测
     */
    public void chaJianClick(View view) {
        // Sends the same request as gengXinJieKou but uses only the jarVersion field. It stores
        // that in GlobalData.jarVersionYuanCheng and then calls JarUtil.jianCeJarVersion.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    LoadingDialog.cancel();
                    JSONObject returnJsonPanDuan = (JSONObject) msg.obj;
                    int status = returnJsonPanDuan.getInteger("status");
                    if (status != 200) {
                        String modalZhanShi = returnJsonPanDuan.getString("message");
                        Util.showModal(modalZhanShi);
                        return;
                    }
                    JSONObject data = returnJsonPanDuan.getJSONObject("data");
                    GlobalData.jarVersionYuanCheng = data.getString("jarVersion");
                    JarUtil.jianCeJarVersion(true, false, true);
                } catch (Exception e) {
                    Util.showModal("插件接口-解析失败");
                }
            }
        };
        // Unlike gengXinJieKou, this has no five-minute limit, so each click sends a new request.
        LoadingDialog.show("加载中...",true);
        //获取线程
        Thread thread = new Thread() {
            @Override
            public void run() {
                String returnJson = "";
                try {
                    Map queryMap = new HashMap<>();

                    //返回json
                    String xuHao = AesUtil.enCrypt("188_" + new Date().getTime(), AesUtil.passwordCeShi);
                    queryMap.put("xuHao", xuHao);
                    String url = GlobalData.houTaiUrl + "/pzConfigApi/selectFy";
                    returnJson = HttpUtil.sendPostHouTai("检测更新接口-", url, queryMap);//带xuHao
                } catch (Exception e) {
                    String msg = "检测更新接口-" + "联网失败。如果有两个手机卡的，请切换一下手机卡网络。或者换wifi试试。反正就是换个网就行。";
                    returnJson = JSON.toJSONString(ApiResponse.returnErrorMsg(msg, 300, e));
                }
                JSONObject returnJsonObj = JSON.parseObject(returnJson);
                // 回调
                Message msg = Message.obtain();
                msg.obj = returnJsonObj;
                handler.sendMessage(msg);
            }
        };
        //开启线程
        thread.start();
    }

}
