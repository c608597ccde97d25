/*
 * Gates XinXiLiuService.init using page-specific config switches from "175", lingPai flags and, in
 * three cities read from GlobalData.sheng, CommonUtil.getGuangGao(). It returns true when it skips
 * and false when the service was started or an error was reported.
 */
package cn.ms.gao.util;

import android.widget.FrameLayout;

import cn.ms.gao.chuanshanjia.XinXiLiuService;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.YeWuUtil;

import com.alibaba.fastjson.JSONObject;

public class XinXiLiuUtil {
    public static long clickTime;
    private static String tag = "信息流接口";
    public static boolean ceShi;
    public static long shuaXinTime;

    public static boolean load(FrameLayout fullScreenViewContainer, int jinDu, String yeMian) {
        try {
            JSONObject pzConfigJson = YeWuUtil.getPzConfigJson("175");
            if ("boFangYeMian".equals(GlobalData.yeMian)) {
                // jinDu 1 reads the first switch and any other value reads the "2" switch; only
                // "1" enables. Pages other than these two skip the switch check.
                if (jinDu == 1) {
                    if (!"1".equals(pzConfigJson.getString("boLiuKaiGuan"))) {
                        return true;
                    }
                } else {
                    if (!"1".equals(pzConfigJson.getString("boLiuKaiGuan2"))) {
                        return true;
                    }
                }
            } else if ("kanShuYeMian".equals(GlobalData.yeMian)) {
                if (jinDu == 1) {
                    if (!"1".equals(pzConfigJson.getString("kanLiuKaiGuan"))) {
                        return true;
                    }
                } else {
                    if (!"1".equals(pzConfigJson.getString("kanLiuKaiGuan2"))) {
                        return true;
                    }
                }
            }

            // ceShi set to true bypasses the lingPai and region checks.
            if (!ceShi) {
                if (CommonUtil.getLingPaiZuanShi() || CommonUtil.getLingPaiHuangJin()) {
                    return true;
                }
                String sheng = GlobalData.sheng;
                if (StringUtil.isNotEmpty(sheng)) {
                    // getGuangGao only blocks when sheng contains one of these three names;
                    // elsewhere it is not checked.
                    if (sheng.contains("北京") || sheng.contains("上海") || sheng.contains("深圳")) {
                        if (CommonUtil.getGuangGao()) {
                            return true;
                        }
                    }
                }
            }
            XinXiLiuService xinXiLiuService = new XinXiLiuService();
            xinXiLiuService.init(fullScreenViewContainer, jinDu, yeMian);
        } catch (Exception e) {
            // An error also leads to false, so callers cannot tell it from a successful start.
            ApiResponse.returnErrorMsg(tag + "错误", e);
        }
        return false;
    }

}
