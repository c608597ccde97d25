// A stand-in for the downloadable content plugin's speech part (the real one cannot be had): the online voices
// come from the catalogue that the backend stand-in serves (muLu.json, zhuBoList); text is filtered and split
// for speaking by rules. The online speech service itself is outside code too: it gets no signature here.
package cn.ms.plugin;

import cn.ms.common.vo.TtsZhuBoVo;
import cn.ms.common.waibu.TtsInterface;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TtsChaJian implements TtsInterface {

    /** 一段最长的字数，更长的在句末标点处分开 */
    static final int DUAN = 200;

    /** 在线主播：目录里的 zhuBoList */
    @Override
    public List<TtsZhuBoVo> getZhuBoList(Map<String, String> mapS) {
        try {
            return JSONArray.parseArray(TsChaJian.muLu().getString("zhuBoList"), TtsZhuBoVo.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** 朗读的分段：按行分，超过 DUAN 字的行在 。！？ 之后分开；空行去掉 */
    @Override
    public List<String> neiRongFenGe(String str1, String str2, int intValue) {
        List<String> list = new ArrayList<>();
        for (String hang : str1.split("\n")) {
            StringBuilder duan = new StringBuilder();
            for (String ju : hang.trim().split("(?<=[。！？!?])")) {
                if (duan.length() > 0 && duan.length() + ju.length() > DUAN) {
                    list.add(duan.toString());
                    duan.setLength(0);
                }
                duan.append(ju);
            }
            if (!duan.toString().trim().isEmpty()) {
                list.add(duan.toString().trim());
            }
        }
        return list;
    }

    /** 去掉读不出的字符：只留汉字、字母、数字、空白和常用标点 */
    @Override
    public String getGuoLv(String text) {
        return text == null ? "" : text.replaceAll("[^\\p{IsHan}\\p{L}\\p{N}\\s，。！？、；：“”‘’（）《》…—,.!?;:'\"()\\-]", "");
    }

    @Override
    public String getSign(Map<String, String> mapS) {
        return "";
    }
}
