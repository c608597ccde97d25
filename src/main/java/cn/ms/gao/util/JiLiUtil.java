package cn.ms.gao.util;

import cn.ms.gao.chuanshanjia.JiLiService;
import cn.ms.gao.vo.GuangGao;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.YeWuUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * All of this state is static and shared by every caller.
 */
public class JiLiUtil {
    private static String tag = "激励接口";
    //是否是插屏
    public static boolean isChaPing = true;
    public static boolean isErrorQieHuan;
    public static boolean isTiShi;
    public static boolean ceShi = false;
    public static boolean isKaiPing;
    public static boolean isYou = true;

    public static int meiWanSize;

    /**
     * Always returns false, because load never returns true.
     */
    public static boolean showKaiPing() {
        isKaiPing = true;
        return load("jiLi1", "");
    }

    public static void show5() {
        //距上次激励不足15分钟不显示
        if (!"zhangHaoYeMian".equals(GlobalData.yeMian)) {
            // load sets jiLiTime 10 minutes in the past. So if load runs at T, show5 at T+300000
            // ms sees 900000 ms and goes ahead.
            if (new Date().getTime() - GlobalData.jiLiTime < 15 * 60 * 1000) {
                return;
            }
        }
        load("jiLi1", "");
    }

    /**
     * While meiWanSize is above 0, each call keeps isChaPing true and uses up one count.
     */
    public static void show30() {
        isChaPing = false;
        if (meiWanSize != 0) {
            isChaPing = true;
            meiWanSize--;
        }
        load("jiLi2", isErrorQieHuan ? "1" : "2");
    }

    /**
     * Only "jiLi1" reads showAd from config; any other type uses the caller's value. A showAd of
     * "1" loads nothing. Every path returns false.
     */
    private static boolean load(String jiLiOrChaPing, String showAdQieHuanZiDing) {
        try {
            String yeMian = GlobalData.yeMian;
            String showAd = showAdQieHuanZiDing;
            if ("jiLi1".equals(jiLiOrChaPing)) {
                JSONObject pzConfigJson = YeWuUtil.getPzConfigJson("175");
                showAd = pzConfigJson.getString("jiLiQieHuan");

                if ("2".equals(showAd) && "2".equals(YeWuUtil.getPzConfigFlag("1117"))) {
                    showAd = "1";
                }
                // isYou is set to false when a membership or daily block applies. Nothing here
                // sets it back to true.
                if (!"zhangHaoYeMian".equals(yeMian)) {
                    //VIP用户不展示
                    if (CommonUtil.getLingPaiZuanShi() || CommonUtil.getLingPaiHuangJin()) {
                        isYou = false;
                        return false;
                    }
                    if (CommonUtil.getGuangGao()) {
                        isYou = false;
                        return false;
                    }
                    GlobalData.jiLiTime = new Date().getTime() - 10 * 60 * 1000;
                    boolean isDebug = GlobalData.isDebug;
                    String qiDongTime = FileUtil.readFileNei("jiLiQiDongTime");
                    if (StringUtil.isNotEmpty(qiDongTime)) {
                        // A stored jiLiQiDongTime containing today's DateUtil.dateToStr() value
                        // and "&" blocks the ad for the rest of that day.
                        if (qiDongTime.contains(DateUtil.dateToStr()) && qiDongTime.contains("&")) {
                            isYou = false;
                            return false;
                        }
                    }
                    if ("1".equals(showAd)) {
                        CommonUtil.saveTongJiAnNiu(GuangGao.a80ShouYe);
                    } else {
                        CommonUtil.saveTongJiAnNiu("12");
                    }
                }
            }
            // isKaiPing applies to one call only. banPingTime is refreshed even when quChong then
            // skips the ad, which also delays ChaPingUtil.load.
            if (isKaiPing) {
                isKaiPing = false;
                FileUtil.saveFileNei("banPingTime", "" + new Date().getTime());

                if (CommonUtil.quChong("kaiPingQuChong")) {
                    return false;
                }
            }

            if (!"1".equals(showAd)) {
                JiLiService jiLiService = new JiLiService();
                jiLiService.load(yeMian, jiLiOrChaPing);
            }
        } catch (Exception e) {
            LogUtilHou.i(tag + "错误", e);
        }
        return false;
    }
}
