/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, a fixed IV and either a
 * given key or the default key, storing ciphertext as lowercase hex. The public enCrypt and
 * deCrypt handle empty input and wrap failures in RuntimeException. The private encrypt and
 * decrypt build the key and Cipher on every call, and byteToHexString and hexStringToBytes convert
 * between bytes and text in matching order.
 */
package cn.ms.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES加密，结果为16进制字符串 */
public class AesUtil {
    private static String Algorithm = "AES";
    private static String AlgorithmProvider = "AES/CBC/PKCS5Padding";
    /**
     * The IV is the UTF-8 bytes of this string, and CBC requires exactly 16 bytes, so it must stay
     * 16 ASCII characters.
     */
    private static String iv = "8888833388888888";
    // 默认密钥
    public static String passwordBeDiDi = "PLACEHOLDER_KEY1";
    // 测试密钥
    public static String passwordCeShi = "PLACEHOLDER_KEY2";
    public static String passwordFeiYun = "PLACEHOLDER_KEY3";

    /***
     * @Title 进行加密
     */
    public static String enCrypt(String ming){
        return enCrypt(ming, passwordBeDiDi);
    }


    /***
     * @Title 进行解密
     */
    public static String deCrypt(String mi){
        return deCrypt(mi, passwordBeDiDi);
    }

    /***
     * @Title 进行加密
     */
    public static String enCrypt(String ming, String miYao) {
        //加密后
        String mi;

        //如果为null或""
        if(StringUtil.isEmpty(ming)) {
            // Null or empty plaintext maps to "" without encrypting, and deCrypt maps "" back to
            // "", so empty values round-trip.
            mi = "";
        }else {
            //加密后
            try {
                // The key is the UTF-8 bytes of miYao; AES accepts only 16, 24 or 32 bytes, so any
                // other length fails at cipher.init and is rethrown below.
                mi = byteToHexString(encrypt(ming, miYao.getBytes("utf-8")));
            } catch (Exception e) {
                throw new RuntimeException("加密错误"+ming, e);
            }
        }
        return mi;
    }


    /***
     * @Title 进行解密
     */
    public static String deCrypt(String mi,String miYao){
        //解密后
        String ming;
        //如果为null或""
        if(StringUtil.isEmpty(mi)) {
            // Empty or null ciphertext returns "" before any key or cipher work.
            return "";
        }
        try {
            byte[] bs = miYao.getBytes("utf-8");
            ming = new String(decrypt(mi,bs),"utf-8");
        } catch (Exception e) {
            // A wrong key, bad padding or garbled hex input all surface here as the same
            // RuntimeException.
            throw new RuntimeException("解密错误", e);
        }
        return ming;
    }

    /***
     * @Title 获取偏移量
     */
    private static IvParameterSpec getIv() throws UnsupportedEncodingException {
        IvParameterSpec iv2 = new IvParameterSpec(iv.getBytes("utf-8"));
        return iv2;
    }

    /***
     * @Title 进行加密
     */
    private static byte[] encrypt(String plainText, byte[] miyao) throws Exception {
        SecretKeySpec key = new SecretKeySpec(miyao, Algorithm);
        //开始的偏移量
        IvParameterSpec iv = getIv();
        //处理的时候，采用的模式
        Cipher cipher = Cipher.getInstance(AlgorithmProvider);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = cipher.doFinal(plainText.getBytes(Charset.forName("utf-8")));

        return encrypted;
    }

    /***
     * @Title 进行解密
     */
    private static byte[] decrypt(String plainText, byte[] miyao) throws Exception {
        SecretKeySpec key = new SecretKeySpec(miyao, Algorithm);
        IvParameterSpec iv = getIv();

        Cipher cipher = Cipher.getInstance(AlgorithmProvider);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] cibt = hexStringToBytes(plainText);

        // doFinal strips the PKCS5 padding; decrypting with a different key usually fails here
        // with a padding error rather than returning text.
        byte[] decrypted = cipher.doFinal(cibt);
        return decrypted;
    }

    /***
     * @Title byte数组转为16进制
     */
    private static String byteToHexString(byte[] bytes) {
        // Each byte becomes exactly two lowercase hex digits; & 0XFF drops sign extension, e.g.
        // byte -1 gives "ff" and byte 10 gives "a", padded to "0a".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String strHex = Integer.toHexString(bytes[i] & 0XFF);
            if(strHex.length() < 2) {
                sb.append("0");
            }
            sb.append(strHex);
        }
        return sb.toString();
    }

    /***
     * @Title 字串为16进制，并转为byte数组
     */
    private static byte[] hexStringToBytes(String hexString) {
        // Uppercasing lets charToByte read the lowercase output of byteToHexString; length / 2
        // drops a trailing odd character. Example: "0a" becomes "0A", 0 << 4 | 10 = 10.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] bs = new byte[length];
        for (int i = 0; i < length; i++) {
            int dd = i * 2;
            bs[i] = (byte) (charToByte(hexChars[dd]) << 4 | charToByte(hexChars[dd + 1]));
        }
        return bs;
    }

    private static byte charToByte(char chatt) {
        // A character outside 0-9 and A-F gives -1, so bad input raises no exception here.
        return (byte) "0123456789ABCDEF".indexOf(chatt);
    }
}
