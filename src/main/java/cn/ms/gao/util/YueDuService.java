/*
 * Offers, at most once per 24 hours for each configured "core", a prompt that opens a WeChat mini
 * program with an article URL and the user id. Later, weiZhangJianCe asks the server whether the
 * user clicked, and on success records the time and shows the result. GlobalData.yueDuIsQuXiao
 * carries the flow: 0 allows an offer, 1 means the mini program was opened and a check is due, and
 * 2 means nothing is pending. The static fields set by wenZhangGet are shared by every instance
 * and are read by the dialog listeners and by the check.
 */
package cn.ms.gao.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import cn.ms.pages.wxapi.WeiXinUtil;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class YueDuService {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * object must be created on a thread with a Looper for results to reach the UI.
     */
    private Handler jinBiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.cancel();
                // msg.obj is the parsed response from weiZhangJianCe; an error here, such as a
                // missing status, shows the failure modal in the catch below.
                Map map = (Map) msg.obj;
                //判断发送状态
                int status = (int) map.get("status");
                if (status == 200) {
                    Util.showModal("成功：奖励已发放");
                } else {
                    // isQiangZhi is the value left by the last wenZhangGet, and the dialog is
                    // shown with setCancelable(false).
                    if (isQiangZhi == 1) {
                        DialogInterface.OnClickListener quXiao = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Choosing item index 1 sets state 2 and stops. Choosing index 0
                                // reopens the mini program and sets state 1, so the next
                                // weiZhangJianCe checks again.
                                if (i == 1) {
                                    GlobalData.yueDuIsQuXiao = 2;
                                    return;
                                }
                                if (StringUtil.isNotEmpty(url)) {
                                    try {
                                        GlobalData.yueDuIsQuXiao = 1;
                                        String paramU = "&u=" + GlobalData.sysUserVo.getId();
                                        // v carries the URL-encoded article link and u the user
                                        // id; for example "a?b=1" becomes "a%3Fb%3D1".
                                        String paramsXCX = "pages/web/web?v=" + URLEncoder.encode(url, "UTF-8") + paramU;
                                        WeiXinUtil.getXcx("aa", xcxYuanShiId, paramsXCX);
                                    } catch (Exception e) {
                                        ApiResponse.returnErrorMsgShow("打开阅读小程序报错", e);
                                    }
                                }
                            }
                        };
                        final String[] items = {"3秒广告", "5秒视频"};
                        AlertDialog alertDialog4 = new AlertDialog.Builder(GlobalData.contextTemp)
                                .setTitle((String) map.get("message"))
                                .setSingleChoiceItems(items, -1, quXiao)
                                .setCancelable(false)
                                .show();
                        return;
                    }
                    Util.showModal((String) map.get("message"));
                }
            } catch (Exception e) {
                Util.showModal("阅读检测页面-数据显示失败");
                ApiResponse.returnErrorMsg("阅读检测页面-数据显示失败", e);
            }
        }
    };

    /**
     * Static, so values from the last wenZhangGet are used by all instances and survive until the
     * next call.
     */
    private static String url;
    private static String core;
    private static String xcxYuanShiId;
    private static Integer isQiangZhi;

    public void wenZhangGet() {
        try {
            //1有点击   2 无点击
            if (GlobalData.yueDuIsQuXiao != 0) {
                return;
            }
            //会员不显示
            if (CommonUtil.getLingPaiZuanShi()) {
                return;
            }
            if (CommonUtil.getLingPaiHuangJin()) {
                return;
            }
            if (CommonUtil.getGuangGao()) {
                return;
            }
            if (!WeiXinUtil.isWeixin()) {
                return;
            }
            String pzConfigValue = YeWuUtil.getPzConfigValue("1751");
            if (!StringUtil.isNotEmpty(pzConfigValue)) {
                return;
            }
            JSONObject jsonObject = (JSONObject) JSON.parse(pzConfigValue);
            xcxYuanShiId = jsonObject.getString("xcxYuanShiId");
            String tiShiYu = jsonObject.getString("tiShiYu");
            JSONArray wenZhangList = jsonObject.getJSONArray("wenZhangList");
            JSONObject yuanShi = null;
            // The first entry with kaiGuan 1 wins and later enabled entries are ignored;
            // fastjson's getIntValue gives 0 for a missing key, which counts as off.
            for (Object wenZhang1 : wenZhangList) {
                JSONObject map = (JSONObject) wenZhang1;
                int kaiGuan = map.getIntValue("kaiGuan");
                if (kaiGuan == 1) {
                    yuanShi = map;
                    break;
                }
            }
            //无展示
            if (yuanShi == null) {
                return;
            }
            // The state moves to 2 before the 24-hour check, so an entry still inside its window
            // also ends offers in this state.
            GlobalData.yueDuIsQuXiao = 2;
            core = yuanShi.getString("core");
            String yueDuTime = FileUtil.readFileNei("yueDuTime" + core);
            if (StringUtil.isEmpty(yueDuTime)) {
                yueDuTime = "0";
            }
            // 86400000 ms is 24 hours; with no saved time, "0" lets the check pass, and
            // GlobalData.isDebug ignores the window.
            if (new Date().getTime() - Long.valueOf(yueDuTime) < 86400000) {
                Log.i("接口", "24小内打开过");
                if (!GlobalData.isDebug) {
                    return;
                }
            }
            isQiangZhi = yuanShi.getInteger("isQiangZhi");
            url = yuanShi.getString("url");
            // The listener ignores which button was pressed and opens the mini program whenever
            // url is non-empty.
            DialogInterface.OnClickListener queDing = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (StringUtil.isNotEmpty(url)) {
                        try {
                            GlobalData.yueDuIsQuXiao = 1;
                            String paramU = "&u=" + GlobalData.sysUserVo.getId();
                            String paramsXCX = "pages/web/web?v=" + URLEncoder.encode(url, "UTF-8") + paramU;
                            WeiXinUtil.getXcx("aa", xcxYuanShiId, paramsXCX);
                        } catch (Exception e) {
                            ApiResponse.returnErrorMsgShow("打开阅读小程序报错", e);
                        }
                    }
                }
            };
            String title;
            if (StringUtil.isNotEmpty(tiShiYu)) {
                title = tiShiYu;
            } else {
                title = "领取60分钟免广告特权。";
            }
            // Value 1 uses the three-argument showModal passing false; any other value uses
            // showModalQuXiao.
            if (isQiangZhi == 1) {
                Util.showModal(title, queDing, false);
            } else {
                Util.showModalQuXiao(title, queDing);
            }

        } catch (Exception e) {
            ApiResponse.returnErrorMsgShow("打开阅读小程序报错", e);
        }
    }

    //回去看微信号的点击情况
    public void weiZhangJianCe() {
        // Runs only after the mini program was opened; switching to 2 at once stops a second call
        // from posting again.
        if (GlobalData.yueDuIsQuXiao != 1) {
            return;
        }
        GlobalData.yueDuIsQuXiao = 2;
        LoadingDialog.show();
        // The network call runs off the calling thread, and the result goes back through
        // jinBiHandler for the UI work.
        new Thread() {
            @Override
            public void run() {
                Map params = new HashMap<>();
                params.put("userId", GlobalData.sysUserVo.getId());
                String s = "";
                try {
                    String url = "/YueDuApi/dianJiSelect";
                    s = HttpUtil.sendPostHouTai("检测接口-", GlobalData.houTaiUrl + url, params);
                } catch (Exception e) {
                    // On failure, a response built by ApiResponse is serialised, so the parse
                    // below still has a body to read.
                    s = JSON.toJSONString(ApiResponse.returnErrorMsg("检测接口-" + "调用超时,请重试", 300, e));
                }
                JSONObject jsonObject = (JSONObject) JSON.parse(s);
                int status = jsonObject.getInteger("status");
                //判断发送状态
                if (status == 200) {
                    long time = new Date().getTime();
                    GlobalData.jiLiJiangLiTime = time;
                    FileUtil.saveFileNei("yueDuTime" + core, String.valueOf(time));
                }
                // The parsed object is passed whole, and the handler reads status and message from
                // it.
                Message msg = Message.obtain();
                msg.obj = jsonObject;
                jinBiHandler.sendMessage(msg);
            }
        }.start();
    }
}
