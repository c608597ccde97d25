/*
 * Decides whether to start ChaPingService or JiLiService. Most checks read remote config "175",
 * the current page in GlobalData.yeMian, CommonUtil user flags and GlobalData.jiLiJiangLiTime.
 * load also enforces a configurable interval, kept in the internal file "banPingTime", and a
 * network check. loadKanShu applies the same checks without those two. On the "zhangHaoYeMian"
 * page both methods skip every check. show then picks the service from config flags.
 */
package cn.ms.gao.util;

import cn.ms.gao.chuanshanjia.ChaPingService;
import cn.ms.gao.chuanshanjia.JiLiService;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class ChaPingUtil {
    private static String tag = "插屏接口";

    public static void load() {
        try {
            JSONObject pzConfigJson = YeWuUtil.getPzConfigJson("175");
            String yeMian = GlobalData.yeMian;
            if (!"zhangHaoYeMian".equals(yeMian)) {
                // Holders of either lingPai flag never reach show.
                if (CommonUtil.getLingPaiZuanShi() || CommonUtil.getLingPaiHuangJin()) {
                    return;
                }
                //VIP用户不展示
                if (CommonUtil.getGuangGao()) {
                    return;
                }
                long time = new Date().getTime();
                //奖励后60分钟内不展示
                if (time - GlobalData.jiLiJiangLiTime < 60 * 60 * 1000) {
                    return;
                }
                // "boFangYeMian" reads switch chaPingKaiGuan and every other page reads
                // chaPingKaiGuan2; the value "2" turns it off.
                if ("boFangYeMian".equals(yeMian)) {
                    if ("2".equals(pzConfigJson.getString("chaPingKaiGuan"))) {
                        return;
                    }
                } else {
                    if ("2".equals(pzConfigJson.getString("chaPingKaiGuan2"))) {
                        return;
                    }
                }
                // The interval is in seconds; if it is missing or 0, 600 s is used. Example: "300"
                // skips the call when "banPingTime" is less than 300000 ms old.
                long aLong = GlobalData.getLong(pzConfigJson.getString("chaPingJianGe"));
                if (aLong == 0) {
                    aLong = 10 * 60;
                }
                if (time - GlobalData.getLong(FileUtil.readFileNei("banPingTime")) < aLong * 1000) {
                    return;
                }
                if (Util.isLianWang()) {
                    ExoUtil.pauseJuHe();
                    return;
                }
                // The time is saved only after every check passes, so returns above leave the last
                // time unchanged.
                FileUtil.saveFileNei("banPingTime", "" + time);
            }
            show(pzConfigJson, yeMian);
        } catch (Exception e) {
            LogUtilHou.i(tag + "错误", e);
            LogUtilHou.setHouTai();
        }
    }

    /**
     * Same gates as load, minus the interval, network check and saved time, so repeated calls are
     * not rate-limited here.
     */
    public static void loadKanShu() {
        try {
            JSONObject pzConfigJson = YeWuUtil.getPzConfigJson("175");
            String yeMian = GlobalData.yeMian;
            if (!"zhangHaoYeMian".equals(yeMian)) {
                if (CommonUtil.getLingPaiZuanShi() || CommonUtil.getLingPaiHuangJin()) {
                    return;
                }
                //VIP用户不展示
                if (CommonUtil.getGuangGao()) {
                    return;
                }
                //奖励后60分钟内不展示
                if (new Date().getTime() - GlobalData.jiLiJiangLiTime < 60 * 60 * 1000) {
                    return;
                }

                if ("boFangYeMian".equals(yeMian)) {
                    if ("2".equals(pzConfigJson.getString("chaPingKaiGuan"))) {
                        return;
                    }
                } else {
                    if ("2".equals(pzConfigJson.getString("chaPingKaiGuan2"))) {
                        return;
                    }
                }
            }
            show(pzConfigJson, yeMian);
        } catch (Exception e) {
            LogUtilHou.i(tag + "错误", e);
            LogUtilHou.setHouTai();
        }
    }

    private static void show(JSONObject pzConfigJson, String yeMian) {
        // The loading dialog opens first; of the two paths, only the JiLiUtil.isErrorQieHuan
        // branch cancels it here.
        LoadingDialog.show();
        //激励，插屏切换
        String qieHuan = "2".equals(pzConfigJson.getString("chaOrJiQieHuan")) ? "2" : "1";

        // Example: chaOrJiQieHuan "2" with config flag "1117" also "2" still goes to
        // ChaPingService.
        if ("2".equals(qieHuan) && "2".equals(YeWuUtil.getPzConfigFlag("1117"))) {
            qieHuan = "1";
        }
        if ("1".equals(qieHuan)) {
            ChaPingService chaPingService = new ChaPingService();
            chaPingService.load();
        } else {
            JiLiUtil.isChaPing = false;
            if (JiLiUtil.isErrorQieHuan) {
                LoadingDialog.cancel();
            } else {
                JiLiService jiLiService = new JiLiService();
                jiLiService.load(yeMian, "jiLi1");
            }
        }
    }
}
