/*
 * Uses the same AES/CBC/PKCS5Padding scheme as AesUtil, but with its own fixed IV and Base64 text
 * in place of hex, and it shares AesUtil's default key. Both directions build the key, IV and
 * Cipher on every call and wrap any failure in RuntimeException. There is no empty-input shortcut,
 * so a null argument fails inside the try and is rethrown.
 */
package cn.ms.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES加密，结果为base64字符串 */
public class AesUtilBase64 {
    private static String Algorithm = "AES";
    private static String AlgorithmProvider = "AES/CBC/PKCS5Padding";
        /**
         * Must stay 16 bytes in UTF-8, the block size CBC requires for an IV.
         */
        private static String iv = "TBINAPPGBAB0SOAE";


    /***
     * @Title 进行加密
     */
    public static String enCrypt(String ming){
        return enCrypt(ming, AesUtil.passwordBeDiDi);
    }


    /***
     * @Title 进行解密
     */
    public static String deCrypt(String mi){
        return deCrypt(mi, AesUtil.passwordBeDiDi);
    }

    /***
     * @Title 进行加密
     */
    public static String enCrypt(String ming, String miYao) {

        try {
            byte[] bs = miYao.getBytes("utf-8");
            // AES对称秘钥
            SecretKeySpec key = new SecretKeySpec(bs, Algorithm);
            // IvParameterSpec偏移量
            IvParameterSpec iv2 = new IvParameterSpec(iv.getBytes("utf-8"));
            // Cipher是java中用于加解密的类
            Cipher cipher = Cipher.getInstance(AlgorithmProvider);
            // ENCRYPT_MODE是用于Cipher.init方法，表示设置为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, key, iv2);
            // Even an empty string encrypts to one 16-byte padding block, which gives 24 Base64
            // characters.
            byte[] plainText = cipher.doFinal(ming.getBytes(Charset.forName("utf-8")));
            //返回base64格式的加密数据
            return Base64.encodeToString(plainText,Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("加密错误", e);
        }
    }


    /***
     * @Title 进行解密
     */
    public static String deCrypt(String mi,String miYao){
        try {
            //加密秘钥
            byte[] bs = miYao.getBytes("utf-8");
            //要解密的字符串Base64编码的密文
            byte[] cibt = Base64.decode(mi,Base64.NO_WRAP);

            // AES对称秘钥
            SecretKeySpec key = new SecretKeySpec(bs, Algorithm);
            // IvParameterSpec偏移量
            IvParameterSpec iv2 = new IvParameterSpec(iv.getBytes("utf-8"));
            // Cipher是java中用于加解密的类
            Cipher cipher = Cipher.getInstance(AlgorithmProvider);
            // DECRYPT_MODE是用于Cipher.init方法，表示设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, key, iv2);

            // Decrypting with a different key or IV usually fails on the padding here, landing in
            // the catch below.
            byte[] plainText = cipher.doFinal(cibt);

            String plainTextString = new String(plainText,"utf-8");

            return plainTextString;
        } catch (Exception e) {
            throw new RuntimeException("解密错误", e);
        }
    }

}
