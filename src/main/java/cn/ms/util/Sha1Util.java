/*
 * Returns the SHA-1 digest of a byte array as a 40-character lowercase hex string.
 */
package cn.ms.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Sha1Util {
    public static String getSha1Byte(byte[] bytes){
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(bytes);
            BigInteger dig = new BigInteger(1, md.digest());
            String pwHash2 = dig.toString(16);
            int kk = pwHash2.length();
            //不足40位时前面补0
            if (kk < 40) {
                int m1 = 40 - kk;
                String m2 = "";
                for (int j = 0; j < m1; j++) {
                    m2 = "0" + m2;
                }
                pwHash2 = m2 + pwHash2;
            }
            return pwHash2;
        } catch (Exception e) {
            throw new RuntimeException("SHA-1算法不存在", e);
        }
    }
}
