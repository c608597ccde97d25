/*
 * Gives XinXiLiuUtil an init call taking a container, a size and a yeMian.
 */
package cn.ms.gao.chuanshanjia;

import android.widget.FrameLayout;

public class XinXiLiuService {

    public void init(FrameLayout fullLayout, int size, String yeMian) {
    }

}
