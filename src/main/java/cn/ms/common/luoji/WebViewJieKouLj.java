/*
 * Fetches a page's body HTML by loading the page in a pooled WebView and waiting for page script
 * to hand the HTML back. sendGet posts the WebView setup to GlobalData.handler and then blocks its
 * own thread, polling every 500 ms. It stops when the BenDiFangFa bridge sets zhuangTai to 1, when
 * an early grab is made once loading passes 75 percent, or when it times out. The fields are
 * shared between the waiting thread, the handler's thread and the bridge, so one instance handles
 * one request at a time.
 */
package cn.ms.common.luoji;

import android.os.Build;
import android.webkit.JavascriptInterface;

import cn.ms.common.waibu.TsApi;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 浏览器，通过WebView加载url，并用js获取页面body内容
 */
public class WebViewJieKouLj {

    private String tag = "WebViewJieKouLj接口";
    private String urlTemp;

    /**
     * The bridge writes this before it writes zhuangTai; volatile lets the polling thread see the
     * value.
     */
    private volatile String neiRongStr;
    // 0开始，1结束
    private volatile int zhuangTai;
    // 等待时间
    private int dengDaiTime;
    /**
     * Taken from the pool on the handler's thread. sendGet returns it to the pool on each of its
     * four exits: normal end, early grab, timeout and interruption.
     */
    private volatile WebView webView;

    /**
     * The last progress value reported by the chrome client, from 0 to 100; the poller reads it to
     * decide on the early grab.
     */
    private volatile int progress;

    public WebViewJieKouLj() {
    }

    /*
     * 发送get请求，通过WebView加载url
     * @param url     发送请求的URL
     * @return 页面body内容
     */
    public String sendGet(String url) {
        if (StringUtil.isEmpty(url)) {
            throw new RuntimeException("url地址不能为空");
        }
        // The caller sleeps while it waits, so sendGet must run on a thread other than the one
        // GlobalData.handler posts to. Otherwise the posted setup cannot start until the wait has
        // timed out.
        urlTemp = url;
        dengDaiTime = 0;
        zhuangTai = 0;

        GlobalData.handler.post(new Runnable() {
            @Override
            public void run() {
                webView = WebViewJieKouChi.getCon();
                sendWebView();
            }
        });


        boolean tempFlag = true;
        int daoHao = 0;
        while (tempFlag) {
            try {
                Thread.sleep(500);
                // daoHao counts finished half-second waits, so this test is reached once, on the
                // sixth wake-up about 3 s in. If progress is 75 or less at that point, daoHao
                // moves past 5 and the early grab is never tried again.
                if (daoHao == 5 && progress > 75) {
                    // 加载进度已超过75，主动获取当前页面内容
                    GlobalData.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.BenDiFangFa.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
                        }
                    });
                    // The injected script runs asynchronously. After 80 ms, neiRongStr holds
                    // whatever the bridge has written by then, which may be null.
                    Thread.sleep(80);

                    WebViewJieKouChi.guiHuan(webView);
                    CommonUtil.i(tag, "超时获取html=" + (neiRongStr == null ? 0 : neiRongStr.length()));
                    return neiRongStr;
                }

                // 正常异步机制
                if (this.zhuangTai != 0) {
                    tempFlag = false;
                    continue;
                }

                // With no result, the call gives up when daoHao reaches 17, after 17 waits or
                // about 8.5 s. It returns the WebView to the pool before throwing.
                if (++daoHao > 16) {
                    WebViewJieKouChi.guiHuan(webView);
                    throw new RuntimeException(tag + "-调用超时");
                }

            } catch (InterruptedException e) {
                // 被中断时归还并结束等待
                Thread.currentThread().interrupt();
                WebViewJieKouChi.guiHuan(webView);
                throw new RuntimeException(tag + "-调用被中断", e);
            }
        }
        // Normal end: the view goes back to the pool and the HTML from the bridge is returned.
        WebViewJieKouChi.guiHuan(webView);
        CommonUtil.i(tag, "正常返回html=" + neiRongStr.length());
        return neiRongStr;
    }

    public String sendGet(String url, int timeOut) {
        return null;
    }

    /**
     * Exposed to page script as window.BenDiFangFa. Its getHtml method is the only way content
     * gets back to sendGet.
     */
    private class BenDiFangFa {
        //JavascriptInterface接口,注解只可以标注在public方法上

        @JavascriptInterface
        public void getHtml(String html) {
            // neiRongStr is written before zhuangTai and both are volatile, so a poller that sees
            // 1 also sees the HTML.
            neiRongStr = html;
            zhuangTai = 1;
        }

    }

    private void sendWebView() {
        try {
            CommonUtil.i(tag, "浏览器url=" + urlTemp);

            WebSettings webSettings = webView.getSettings();
            // 隐藏缩放按钮
            webSettings.setBuiltInZoomControls(false);//设置是否应该使用其内置变焦机制
            // 不保存表单数据
            webSettings.setSaveFormData(false);

            // setMixedContentMode is only called on API level 21 and up.
            if (Build.VERSION.SDK_INT >= 21) {
                // 0：允许https页面加载http资源
                webSettings.setMixedContentMode(0);
            }
            //支持js
            webSettings.setJavaScriptEnabled(true);
            // -1：根据cache-control决定是否从网络上取数据
            webSettings.setCacheMode(-1);
            // 开启DOM storage
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setAllowFileAccess(false);
            // 不自动加载图片
            webSettings.setLoadsImagesAutomatically(false);
            // 默认编码
            webSettings.setDefaultTextEncodingName("utf-8");

            BenDiFangFa setBenDiFangFa = new BenDiFangFa();
            // Registered under the same name that the injected scripts call, window.BenDiFangFa.
            webView.addJavascriptInterface(setBenDiFangFa, "BenDiFangFa");

            TsApi disCassroleApi = new TsApi();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CommonUtil.i(tag, "请求url=" + url);

                    // 该网站要跳转外部app，屏蔽
                    if (!url.startsWith("http")) {
                        CommonUtil.i(tag, "该网站要跳转外部app，已拦截");
                        return true;
                    }

                    // urlGuoLv gets the originally requested page and the redirect target. True
                    // blocks the redirect; false falls back to the default handling.
                    boolean guoLv = disCassroleApi.urlGuoLv(urlTemp, url);
                    if (guoLv) {
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 页面加载完毕，通过js把body内容传给window.BenDiFangFa
                    view.loadUrl("javascript:window.BenDiFangFa.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // 记录加载网页的进度
                    WebViewJieKouLj.this.progress = newProgress;
                }
            });

            // The load starts last, after the bridge and both clients are in place, so no early
            // callback is missed.
            webView.loadUrl(urlTemp);
        } catch (Exception e) {
            // Setup errors are only logged. sendGet is not told and ends through its own checks.
            CommonUtil.i(tag, "", e);
        }
    }

}
