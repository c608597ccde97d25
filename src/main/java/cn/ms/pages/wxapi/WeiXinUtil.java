/*
 * Builds WeChat OpenSDK requests for login, mini-program launch and subscribe messages, and sends
 * each one through sendReq, which first checks that WeChat is installed. dengLu stores its request
 * state in wxDengLuUuid, and WXEntryActivity compares the reply's state against it. Replies to all
 * three requests arrive in that activity's onResp.
 */
package cn.ms.pages.wxapi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cn.ms.sys.ApiResponse;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 微信操作
 */
public class WeiXinUtil {
    /**
     * PNG is lossless, so Android ignores the quality value of 100. Recycling happens after
     * compress, once the bytes are already in the stream, so the result is unaffected.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void fengXiangDuiHua(int flag) {
    }


    public static String wxDengLuUuid = ""; // 微信登录Id

    // 开始登录
    public static void dengLu() {

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh UUID per login becomes the request state, which WXEntryActivity later requires
        // the reply to echo back.
        wxDengLuUuid = StringUtil.getUuid();
        req.state = wxDengLuUuid;

        sendReq(req);
    }

    public static void getXcx(String query, String originalgh, String url) {

        try {
            // 打开小程序
            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();

            launchMiniProgramReq.userName = originalgh; // 填小程序原始id

            launchMiniProgramReq.path = url; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版

            boolean debug = GlobalData.isDebug;

            sendReq(launchMiniProgramReq);

        } catch (Exception e) {
            // Any exception while building or sending the request is shown to the user in a modal,
            // with query at the front of the message.
            ApiResponse.returnErrorMsgShow(query + "小程序打开失败", e);
        }

    }


    public static void xiaoXi() {
        SubscribeMessage.Req msg = new SubscribeMessage.Req();
        msg.scene = 123;// 订阅消息场景值
        msg.templateID = "Rzn_pbJmBPeAR6_EKAutCN8mZM1AvhEDL2qs1TZokM0";// 订阅消息模板ID
        msg.reserved = "reserved";// 业务自定义数据
        sendReq(msg);

    }

    /**
     * Scans every installed package for the WeChat package name; a null list counts as not
     * installed.
     */
    public static boolean isWeixin() {
        boolean hasPackage = false;

        PackageManager pm = GlobalData.contextTemp.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;

                if (pn.equals("com.tencent.mm")) {
                    hasPackage = true;
                    break;
                }
            }
        }

        return hasPackage;
    }


    // 发送请求到微信
    public static void sendReq(BaseReq reqTemp) {
        // A new IWXAPI is created for each request from GlobalData.contextTemp, and a missing
        // WeChat app stops the send with a modal.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(GlobalData.contextTemp, GlobalData.wxAppId);

        // 主要是增加监听手机是否安装了微信
        if (!iwxapi.isWXAppInstalled()) {
            Util.showModal("请先安装微信");
            return;
        }

        iwxapi.sendReq(reqTemp);

    }

}
