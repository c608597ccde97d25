package cn.ms.util;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * 简繁转换
 */
public class JianFanUtil {

    /**
     * jianOrFan is the row chosen in KanShuJc.jianFanClick: 0 不转换, 1 转换为简体, 2 转换为繁体.
     * Any other value, or empty text, gives the text back unchanged.
     */
    public static String getStr(String str, int jianOrFan) {
        if (StringUtil.isEmpty(str)) {
            return str;
        }
        if (jianOrFan == 1) {
            return ZhConverterUtil.toSimple(str);
        } else if (jianOrFan == 2) {
            return ZhConverterUtil.toTraditional(str);
        }
        return str;
    }
}
