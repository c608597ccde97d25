/*
 * Thin wrappers over android.util.Base64 with DEFAULT flags, which break encoded output into
 * lines; encode(String) uses the platform default charset while decode reads the bytes back as
 * UTF-8.
 */
package cn.ms.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** base64工具类 */
public class Base64Util {


    public static String encode(String bilx){
        return Base64.encodeToString(bilx.getBytes(), Base64.DEFAULT);
    }

    public static String encode(byte[] bilx){
        return Base64.encodeToString(bilx, Base64.DEFAULT);
    }

    public static String decode(String bilx) throws UnsupportedEncodingException {
        byte[] bilxy = Base64.decode(bilx, Base64.DEFAULT);

        return new String(bilxy, "UTF-8");
    }
    public static byte[] decodeToByte(String bilx){
        return Base64.decode(bilx, Base64.DEFAULT);
    }
}
