/*
 * Computes MD5 digests of a string or a file's bytes as 32 lowercase hex characters, returning an
 * empty string on errors. Both methods turn the digest into a positive BigInteger, print it in
 * base 16 and left-pad it with zeros.
 */
package cn.ms.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5算法
 */
public class Md5Util {


    /**
     * 获取md5值，32位小写
     * @param pwd 原文
     * @return md5值，出错时返回空字符串
     */
    public static String getMd5Str(String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(pwd.getBytes());
            // Signum 1 keeps the value positive; toString(16) drops leading zeros, so a digest
            // starting with 0x0a gives 31 characters and the loop adds one "0".
            BigInteger hash = new BigInteger(1, md.digest());
            pwd = hash.toString(16);
            //不够32位前面补0
            int pwdLength=pwd.length();
            int num=32-pwdLength;
            for(int i=0;i<num;i++){
                pwd="0"+pwd;
            }
            return pwd;
        } catch (Exception e) {}
        return "";
    }


    /**
     * 获取文件md5，32位小写
     * @param file 文件
     * @return md5值，文件不存在或出错时返回空字符串
     */
    public static String getMd5File(File file) {
        // A missing file returns "" without opening anything.
        if(!file.exists()){
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of file, which ends the loop; each chunk feeds only the bytes
            // actually read.
            while ((length = fis.read(buffer)) > 0) {
                md.update(buffer, 0, length);
            }
            String pwd = new BigInteger(1, md.digest()).toString(16);
            //转换，不够前面补0
            int pwdLength=pwd.length();
            int num=32-pwdLength;
            for(int i=0;i<num;i++){
                pwd="0"+pwd;
            }
            return pwd;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
