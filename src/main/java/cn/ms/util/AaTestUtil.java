/*
 * Standalone main that encrypts a fixed string with the test key into Base64 and, if that
 * ciphertext occurs inside "qwe", prints the text before and after it; otherwise it prints a
 * not-found message.
 */
package cn.ms.util;

public class AaTestUtil {
    private static String tag = "TestUtil接口";
    public static void main(String[] args) {
        String nihao = AesUtilBase64.enCrypt("L019Gmmbj",AesUtil.passwordCeShi);
        int i2 = "qwe".indexOf(nihao);
        if (i2 < 0) {
            System.out.println(tag + ": not found");
            return;
        }
        String substring = "qwe".substring(0, i2);
        String substring1 = "qwe".substring(i2+nihao.length());
        System.out.println(substring);
        System.out.println(substring1);
    }

}
