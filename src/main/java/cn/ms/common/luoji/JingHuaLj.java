/*
 * Applies user-defined text-cleanup rules (JingHuaVo) to chapter text. init loads the rule list
 * once from the stored file jingHuaStr into GlobalData.jingHuaList. guoLv then runs each selected
 * rule that is global or matches the album. If any rule ran, it rebuilds the text without blank or
 * full-width-space-only lines. A rule whose replacement throws is removed, and the shortened list
 * is saved back.
 */
package cn.ms.common.luoji;

import cn.ms.common.vo.JingHuaVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class JingHuaLj {
    private static boolean isInit;

    /**
     * isInit is set before reading, so a failed parse is not retried in this process. On failure
     * the stored file is overwritten with an empty JSON array, and jingHuaList keeps its previous
     * value.
     */
    public static void init(){
        if(isInit){
            return;
        }
        isInit=true;
        String jingHuaStr = FileUtil.readFile("jingHuaStr");
        try {
            if (StringUtil.isNotEmpty(jingHuaStr)) {
                GlobalData.jingHuaList = JSON.parseArray(jingHuaStr, JingHuaVo.class);
            }
        } catch (Exception e) {
            LogUtilHou.i("净化接口",jingHuaStr);
            LogUtilHou.i("净化接口",e);
            LogUtilHou.setHouTai();
            FileUtil.saveFile("jingHuaStr", JSON.toJSONString(new ArrayList<>()));
        }
    }

    public static String guoLv(String albumId, String shuJuStr){
        // i is the index of the rule being processed. It is incremented only after that rule
        // finishes, so the catch can find the rule that threw.
        int i = 0;
        try {
            boolean flag = false;
            for (JingHuaVo jingHuaVo : GlobalData.jingHuaList) {
                if (jingHuaVo.getXuanZhong() == 1) {
                    // A nonzero quanJuFlag applies the rule to every album; otherwise the rule
                    // applies only when albumId equals the rule's albumId.
                    if (jingHuaVo.getQuanJuFlag() != 0 || albumId.equals(jingHuaVo.getAlbumId())) {
                        flag = true;
                        // zhengZeFlag 1 treats text1 as a regular expression. An invalid pattern
                        // throws here and sends control to the catch.
                        if (jingHuaVo.getZhengZeFlag() == 1) {
                            shuJuStr = shuJuStr.replaceAll(jingHuaVo.getText1(), jingHuaVo.getText2());
                        } else {
                            shuJuStr = shuJuStr.replace(jingHuaVo.getText1(), jingHuaVo.getText2());
                        }
                    }

                }
                i++;
            }
            if (flag) {
                StringBuilder result = new StringBuilder();
                String[] arr = shuJuStr.split("\n");
                for (String str : arr) {
                    if (StringUtil.isEmpty(str)) {
                        continue;
                    }
                    // 两个全角空格
                    if (str.equals("\u3000\u3000")) {
                        continue;
                    }
                    // 单个全角空格
                    if (str.equals("\u3000")) {
                        continue;
                    }
                    result.append(str).append("\n\n");
                }
                shuJuStr = result.toString();
            }
        } catch (Exception e) {
            // Removes the rule at index i and persists the list, so a rule that threw is not
            // applied next time. The text returned is as far as the earlier rules got.
            if (GlobalData.jingHuaList.size() != 0) {
                GlobalData.jingHuaList.remove(i);
            }
            FileUtil.saveFile("jingHuaStr", JSON.toJSONString(GlobalData.jingHuaList));
            CommonUtil.i("JingHuaLj接口", "", e);
            return shuJuStr;
        }
        return shuJuStr;
    }
}
