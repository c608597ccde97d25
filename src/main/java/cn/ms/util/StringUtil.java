/*
 * Static string helpers: emptiness checks, stack-trace text, file-name filtering, random ids,
 * regex searches, character-class tests, marker-based substring extraction and escaping of a few
 * URL characters. Random values come from one shared SecureRandom, and the regex helpers compile
 * their pattern on each call.
 */
package cn.ms.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Shared by both getIdSuiJi overloads.
     */
    private static final SecureRandom random = new SecureRandom();

    /** null或""为空 */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null或toString()为""时为空 */
    public static boolean isEmpty(Object obj) {
        // Any object whose toString is "" counts as empty, for example an empty StringBuilder.
        return obj == null || obj.toString().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** 异常的完整堆栈文字 */
    public static String exceptionToString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the chain of causes, so wrapped exceptions appear in full.
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 过滤文件名称和关键词中的非法字符（路径符号、引号、尖括号、等号、分号等），并去掉首尾空格。
     * 例如 ="a.apk" 变为 a.apk
     */
    public static String filterScript(String str) {
        if (str == null) {
            return "";
        }
        // The class includes the full-width colon and question mark. Characters are deleted, not
        // replaced, so "a:b" becomes "ab".
        return str.replaceAll("[\\\\/:：*?？\"'<>|=;]", "").trim();
    }

    /** 12位随机id */
    public static String getId() {
        return NanoIdUtil.getId();
    }

    /** 8位随机id */
    public static String getId8() {
        return NanoIdUtil.getId8();
    }

    /** 随机的正整数id（9位），用作通知id */
    public static Integer getIdSuiJi() {
        // nextInt(900000000) gives 0 to 899999999, so the sum runs from 100000000 to 999999999:
        // always nine digits and within int range.
        return 100000000 + random.nextInt(900000000);
    }

    /** weiShu位随机数字组成的字符串 */
    public static String getIdSuiJi(int weiShu) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weiShu; i++) {
            // Each digit is drawn separately, so leading zeros are kept, and a weiShu of 0 gives
            // "".
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** 取出全部数字组成的整数，例如 V816 为 816；没有数字时为0 */
    public static int getShuZiInt(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        // All digits are joined, so "a1b2" gives 12. A join too large for int, such as eleven
        // digits, fails to parse and returns 0.
        String shuZi = str.replaceAll("[^0-9]", "");
        try {
            return isEmpty(shuZi) ? 0 : Integer.parseInt(shuZi);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 32位不带横杠的uuid */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 第一处匹配正则的文字，没有匹配时为"" */
    public static String getZhengZe(String str, String zhengZe) {
        if (str == null) {
            return "";
        }
        Matcher matcher = Pattern.compile(zhengZe).matcher(str);
        // group() is the whole match, not a capture group.
        return matcher.find() ? matcher.group() : "";
    }

    /** 全部匹配正则的文字 */
    public static List<String> getZhengZeList(String str, String zhengZe) {
        List<String> list = new ArrayList<>();
        if (str == null) {
            return list;
        }
        Matcher matcher = Pattern.compile(zhengZe).matcher(str);
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }

    /** 是否含有标点或符号 */
    public static boolean isFuHao(String str) {
        // \p{P} and \p{S} are the Unicode punctuation and symbol categories, so full-width marks
        // count as well.
        return str != null && Pattern.compile("[\\p{P}\\p{S}]").matcher(str).find();
    }

    /** 是否含有汉字 */
    public static boolean isHasHanZi(String str) {
        // The range is the basic CJK Unified Ideographs block; characters from the extension
        // blocks return false.
        return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    /** 是否全是数字 */
    public static boolean isShuZi(String str) {
        // matches needs the whole string to be ASCII digits, so "" and "-1" give false.
        return str != null && str.matches("[0-9]+");
    }

    /** 是否含有文字（汉字、字母或数字），只有符号和空格时为false */
    public static boolean isYouZiFu(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // isLetterOrDigit accepts letters and digits of any script, not only Chinese and
            // ASCII.
            if (Character.isLetterOrDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** 字符串中是否有一处匹配正则（find，不要求整串匹配） */
    public static boolean isZhengZe(String str, String zhengZe) {
        return str != null && Pattern.compile(zhengZe).matcher(str).find();
    }

    /**
     * 截取kaiShi之后到其后第一个jieShu之前的文字（没有jieShu时取到末尾），没有kaiShi时为""。
     * 例如 jieQu2("attachment; filename=\"a.apk\"", "filename", ";") 为 ="a.apk"
     */
    public static String jieQu2(String str, String kaiShi, String jieShu) {
        return substring(str, kaiShi, jieShu);
    }

    /**
     * 关键词放进网址前，把会截断查询或多出参数的字符（% & + #）编码
     */
    public static String bianMa(String str) {
        // % is replaced first; otherwise the %26 produced for & would itself become %2526.
        return str.replace("%", "%25").replace("&", "%26").replace("+", "%2B").replace("#", "%23");
    }

    /**
     * 两个标记之间的文字，例如 substring("WIFI:S:名称;P:密码;;", "S:", ";") 为 名称。
     * 没有开始标记时为""，没有结束标记时取到末尾。
     */
    public static String substring(String str, String kaiShi, String jieShu) {
        if (str == null || kaiShi == null) {
            return "";
        }
        // Only the first occurrence of kaiShi is used.
        int start = str.indexOf(kaiShi);
        if (start == -1) {
            return "";
        }
        start += kaiShi.length();
        // The search for jieShu starts after kaiShi, so a jieShu that appears earlier in the
        // string is ignored.
        int end = jieShu == null ? -1 : str.indexOf(jieShu, start);
        return end == -1 ? str.substring(start) : str.substring(start, end);
    }
}
