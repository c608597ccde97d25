/*
 * Builds the maps handed back to pages, each with the keys data, status and message: 200 means
 * success, 300 a network timeout, and 500 is the default error. Most error builders pass through
 * returnErrorMsg(String, int, Exception). That method also decides whether an exception is
 * reported to CrashReport or written through LogUtilHou.
 */
package cn.ms.sys;

import android.util.Log;

import cn.ms.util.CommonUtil;
import cn.ms.util.DianChiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一返回数据格式
 */
public class ApiResponse {

    public static Map<String, Object> returnSuccessMsg() {
        return returnSuccessMsg(null);
    }

    public static Map<String, Object> returnSuccessMsg(Object data, boolean isLog) {
        Map<String, Object> map = returnSuccessMsg(data);
        if (isLog) {
            // WriteMapNullValue keeps the null data entry in the logged JSON instead of dropping
            // it.
            Log.i("接口返回的数据=", JSON.toJSONString(map, SerializerFeature.WriteMapNullValue, SerializerFeature.QuoteFieldNames,
                    SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullListAsEmpty, SerializerFeature.WriteDateUseDateFormat));
        }
        return map;
    }

    public static Map<String, Object> returnSuccessMsg(Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        map.put("status", 200);
        map.put("message", "成功");
        return map;
    }

    public static Map<String, Object> returnErrorMsg(String msg, boolean showLog) {
        return returnErrorMsg(msg, 500, showLog);
    }

    public static Map<String, Object> returnErrorMsg(String msg, Integer code, boolean showLog) {
        Map<String, Object> map = returnErrorMsg(msg, code, null);
        // With showLog set, the message itself is written as log text and LogUtilHou.setHouTai is
        // called, no matter what the exception handling below does.
        if (showLog) {
            // 写入错误日志
            LogUtilHou.i(msg, msg);
            LogUtilHou.setHouTai();
        }
        return map;
    }

    public static Map<String, Object> returnErrorChaoShi(String msg, Exception e) {
        // Logs the network, background and battery state first. With GlobalData.isHouTai set, the
        // user is told to check the network and background permission; otherwise the message only
        // gains a timeout suffix.
        LogUtilHou.i("网络=", Util.isOpenNetwork(false) + "，后台=" + GlobalData.isHouTai + "电池=" + DianChiUtil.isKaiGuan());

        if (GlobalData.isHouTai) {
            msg = msg + "联网失败：1.请检查网络。 2.是否给了后台权限（账号页面-教程-后台）";
        } else {
            msg = msg + "网络超时";
        }


        Map<String, Object> map = new HashMap<>();
        map.put("data", null);
        map.put("status", 300);
        map.put("message", msg);

        CommonUtil.i("返回页面的数据=", JSON.toJSONString(map));

        return map;
    }

    /**
     * 返回解析异常
     */
    public static Map<String, Object> returnErrorJieXi(String msg, Exception e) {
        // Always appends the suffix; for example, "列表" becomes "列表解析失败".
        return returnErrorMsg(msg + "解析失败", 500, e);
    }


    /**
     * 返回解析异常
     */
    public static Map<String, Object> returnErrorJieXi(String msg, Exception e, String html) {

        // Unlike the two-argument overload, a message already containing "解析" is kept as it is.
        if (!msg.contains("解析")) {
            msg = msg + "解析失败";
        }

        Map<String, Object> map = new HashMap<>();
        map.put("data", null);
        map.put("status", 500);
        map.put("message", msg);

        if (e == null) {
            CommonUtil.i("返回页面的数据=", JSON.toJSONString(map));
        } else {

            // When the HTML matches a network filter's block page, a wifi-policy error replaces
            // this result, and the HTML is not written through LogUtilHou.
            if (html.contains("<title>URL过滤") || html.contains("onedns.net/") || html.contains("FortiGuard Intrusion Prevention") || html.contains("访问被禁止")) {
                return returnErrorMsg("wifi联网失败：您已经被上网策略拒绝，请联系网络管理员。建议关闭wifi，使用手机网络");
            }


            // 写入错误日志
            LogUtilHou.i(msg + "-返回报文=", html);

            LogUtilHou.i(msg, e);
            LogUtilHou.setHouTai();
        }


        return map;
    }


    public static Map<String, Object> returnErrorMsg(String msg) {
        return returnErrorMsg(msg, 500, null);
    }

    public static Map<String, Object> returnErrorMsg(String msg, Exception e) {
        return returnErrorMsg(msg, 500, e);
    }

    public static Map<String, Object> returnErrorMsgShow(String msg, Exception e) {
        Util.showModal(msg);
        return returnErrorMsg(msg, 500, e);
    }

    // 返回错误
    public static Map<String, Object> returnErrorMsg(String msg, int code, Exception e) {

        // A null message becomes empty so the msg.contains call below cannot fail, and a code of 0
        // falls back to 500.
        if (msg == null) {
            msg = "";
        }

        if (code == 0) {
            code = 500;
        }


        Map<String, Object> map = new HashMap<>();
        map.put("data", null);
        map.put("status", code);
        map.put("message", msg);

        CommonUtil.i("返回页面的数据=", JSON.toJSONString(map));

        // Exceptions are reported only while GlobalData.chongShiJiShu is 0 or 2. Timeouts (code
        // 300, or a message containing 超时) go to CrashReport; every other exception goes to
        // LogUtilHou.
        if (GlobalData.chongShiJiShu == 0 || GlobalData.chongShiJiShu == 2) {
            if (e != null) {
                // 超时
                if (code == 300 || msg.contains("超时")) {
                    CrashReport.postCatchedException(new Throwable(msg, e));

                } else {
                    // 写入错误日志
                    LogUtilHou.i(msg, e);
                    LogUtilHou.setHouTai();
                }
            }
        }

        return map;
    }


}
