/*
 * Holds a static init flag and an init entry point taking a Context.
 */
package cn.ms.gao.chuanshanjia;

import android.content.Context;

public class ChuanShanJia {
    private static boolean sInit;

    public static void init(final Context context) {

    }

}
