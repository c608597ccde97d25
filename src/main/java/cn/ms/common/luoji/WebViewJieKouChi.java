/*
 * Keeps a static pool of at most five idle WebViews so that page loads can reuse them. getCon
 * hands out a pooled view or creates a new one. guiHuan puts a view back, or destroys it when the
 * pool is full, and release(true) destroys every view and empties the pool. The first getCon after
 * each reset schedules that release for 60 seconds later on GlobalData.handler. All three methods
 * synchronize on the class.
 */
package cn.ms.common.luoji;

import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewJieKouChi {

    private static String tag = GlobalData.version + "WebViewJieKouChi接口";

    private static List<WebView> poolList = new ArrayList<>();

    /**
     * True when no timed release is pending. getCon clears it when it schedules one, and the
     * scheduled task sets it back after emptying the pool.
     */
    private static boolean xianChengFlag = true;

    // 获取一个可用的连接
    public synchronized static WebView getCon() {
        try {
            if (xianChengFlag) {
                xianChengFlag = false;
                // 60秒后释放池中所有WebView
                GlobalData.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            release(true);
                            xianChengFlag = true;
                        } catch (Exception e) {
                            CommonUtil.i(tag, "", e);
                        }
                    }
                }, 60000);
            }

            release(false);

            WebView conn;
            // An empty pool, or a null entry, yields a new WebView built on GlobalData.contextApp.
            // Otherwise the view at index 0 is removed from the pool, so no two callers hold the
            // same view.
            if (poolList.isEmpty()) {
                conn = new WebView(GlobalData.contextApp);
            } else {
                conn = poolList.get(0);
                poolList.remove(0); // 从池中移除
                if (conn == null) {
                    conn = new WebView(GlobalData.contextApp);
                }
            }
            return conn;
        } catch (Exception e) {
            // Failures are logged with the pool size, passed on through LogUtilHou, and rethrown
            // as an unchecked exception.
            LogUtilHou.i(tag, "池子大小=" + poolList.size(), e);
            LogUtilHou.setHouTai();
            throw new RuntimeException("getCon获取连接失败", e);
        }
    }

    // 归还
    public synchronized static void guiHuan(WebView conTemp) {
        if (conTemp != null) {
            release(false);
            // Up to five views are kept. A view returned when five are already pooled is destroyed
            // instead of added.
            if (poolList.size() < 5) {
                poolList.add(conTemp);
            } else {
                //必须得在主线程里,否则出现 A WebView method was called on thread 'xxx
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        conTemp.destroy();
                    }
                });
            }
        }
    }

    // isChu为true时销毁并清空池中所有WebView
    public synchronized static void release(boolean isChu) {
        if (isChu) {
            // 循环池中的数据
            for (WebView conn : poolList) {
                conn.destroy();
            }
            poolList.clear();
            CommonUtil.i(tag, "release=" + poolList.size());
        }
    }


}
