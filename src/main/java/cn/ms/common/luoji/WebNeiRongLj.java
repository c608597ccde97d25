/*
 * Loads an album's source page in the shared global WebView, pulls the rendered body HTML back
 * through a JavaScript bridge, and hands it to TsApi.neiRong to extract a main URL. sendGetLj
 * rewrites the URL and supplies the callback. sendGet installs a WebViewClient and starts the
 * load. gongGong configures the WebView and registers the bridge, and the script injected in
 * onPageFinished calls BenDiFangFa.getHtml, which forwards to the stored listener. The listener
 * and WebView live in fields, so a newer request replaces an older one's callback; results go out
 * through GlobalData.webNeiRongValue and an optional Handler message.
 */
package cn.ms.common.luoji;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import cn.ms.common.listener.OnWebviewListener;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 网页内容，接口
 */
public class WebNeiRongLj {

    private String tag = "WebNeiRongLj接口";

    private WebView webView;
    /**
     * Listener of the most recent request, set by gongGong and read by the bridge, so only the
     * last caller receives the HTML.
     */
    private OnWebviewListener owl;
    /**
     * Holds the URL most recently passed to gongGong.
     */
    public String urlTemp = "";

    /**
     * Fetches the page for albumVo's source URL, saves the extracted result on success and records
     * the status in GlobalData. With a null handler the isXia entry tells neiRong whether the run
     * is for caching (isHuanCun true) or downloading. With a handler, the extracted zhuUrl is
     * posted as msg.obj, and it is empty on failure.
     */
    public void sendGetLj(SearchVo searchVo, AlbumVo albumVo, boolean isHuanCun, Handler handler) {

        String url = albumVo.getFromUrl();
        if (url.contains("//wap.")) {
            url = url.replace("//wap.", "//www.");
        }
        if (url.contains("//m.")) {
            url = url.replace("//m.", "//www.");
        }
        sendGet(url, new OnWebviewListener() {
            @Override
            public void onHtml(String wangYeStr) {

                Map<String, String> prMap = new HashMap<>();
                prMap.put("wangYeStr", wangYeStr);
                if (handler == null) {
                    if (isHuanCun) {
                        prMap.put("isXia", "huanCun");
                    } else {
                        prMap.put("isXia", "xiaZai");
                    }
                }
                // The result must hold an int status and, on 200, a data map with a zhuUrl string;
                // a missing status fails on the unboxing cast.
                Map<String, Object> map = (Map<String, Object>) new TsApi().neiRong(searchVo, albumVo, prMap);
                int status = (int) map.get("status");
                String zhuUrl = "";
                // On success the URL is saved for the album, webNeiRongValue becomes 1 and
                // searchVo is tagged "wangYeGetSend". Any other status sets webNeiRongValue to 2.
                if (status == 200) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    zhuUrl = (String) data.get("zhuUrl");
                    // 保存文件
                    XiaZaiUtil.saveFileKan(albumVo, zhuUrl, true);
                    GlobalData.webNeiRongValue = 1;
                    searchVo.setBeiYong5("wangYeGetSend");
                } else {
                    GlobalData.webNeiRongValue = 2;
                }

                // The message is handled on the Handler's own thread, which lets the caller use
                // zhuUrl there rather than on the bridge thread.
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.obj = zhuUrl;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Prepares the shared WebView for one load. It stores the listener and URL, takes the WebView
     * from GlobalData.webViewTemp (which must already be set) and applies the X5 extension
     * settings and the standard settings. It then registers the bridge under the name the injected
     * script calls.
     */
    private void gongGong(String url, OnWebviewListener onWebviewListener) {

        owl = onWebviewListener;
        this.urlTemp = url;
        webView = GlobalData.webViewTemp;

        CommonUtil.i(tag, "url=" + url);
        IX5WebSettingsExtension webSettingsExtension = webView.getSettingsExtension();
        if (webSettingsExtension != null) {
            webSettingsExtension.setContentCacheEnable(true);

            // X5的夜间模式设置
            webSettingsExtension.setDayOrNight(!GlobalData.isYeJian);
        }

        WebSettings webSettings = webView.getSettings();

        // For www hosts a desktop User-Agent is used. It is generated once with a random build
        // number from 0 to 9998, persisted under "userAgentPc", and reused on later runs.
        if (url.contains("www")) {
            // User-Agent
            String userAgent = FileUtil.readFileNei("userAgentPc");
            if (StringUtil.isEmpty(userAgent)) {
                userAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/573.36 (KHTML, like Gecko) Chrome/109.0." + new Random().nextInt(9999) + ".121 Safari/537.36";
                FileUtil.saveFileNei("userAgentPc", userAgent);
            }
            webSettings.setUserAgentString(userAgent);
        }

        //不支持放大缩小
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(true);// 设置自动保存表单数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);//让https和http可以混合协议使用
        }
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //大部分网站需要开启的
        webSettings.setDomStorageEnabled(true);
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");

        // The name "BenDiFangFa" must match the window.BenDiFangFa reference in the script
        // injected by onPageFinished.
        webView.addJavascriptInterface(new BenDiFangFa(), "BenDiFangFa");
    }

    /**
     * An empty URL shows a modal and returns without calling the listener. Otherwise the method
     * configures the WebView, installs a client that captures the HTML once loading ends, and
     * starts the load. Exceptions are only logged, so the listener is then never called.
     */
    private void sendGet(String url, OnWebviewListener onWebviewListener) {
        try {
            if (StringUtil.isEmpty(url)) {
                Util.showModal("url地址为空");
                return;
            }

            gongGong(url, onWebviewListener);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                // 重定向 api < 24
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 拦截所有跳转
                    CommonUtil.i(tag, "请求url=" + url);

                    if (!url.startsWith("http")) {
                        CommonUtil.i(tag, "该网站要跳转外部app，已拦截");
                    }
                    // Returning true cancels every navigation the page starts, so only the URL
                    // loaded below is rendered; non-http targets are also logged.
                    return true;
                }

                // 加载完成，获取内容
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The body HTML is sent to the listener each time the client reports a
                    // finished page, so more than one report means more than one onHtml call.
                    CommonUtil.i(tag, "加载完成");

                    // In night mode this inserts a style element that forces a dark background on
                    // every element, or replaces its rule if the element already exists.
                    if (GlobalData.isYeJian) {
                        String css = "*{background-color:" + "#171616" + " !important;}";
                        String js = "javascript: (function () { "
                                + "if (!document.getElementById('eyeshield_color_css')) { var head = document.getElementsByTagName('HEAD').item(0); var style = document.createElement('style'); "
                                + "style.id = 'eyeshield_color_css'; style.type = 'text/css'; style.innerText = \"" + css + "\"; head.appendChild(style); "
                                + "}else{ document.getElementById('eyeshield_color_css').innerText = \"" + css + "\"; } "
                                + "})();";
                        webView.loadUrl(js);
                    }

                    // js方法，获取的是H5网页内容
                    view.loadUrl("javascript:window.BenDiFangFa.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
                }

            });

            // 载入H5网页
            webView.loadUrl(url);
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
    }

    /**
     * JavaScript bridge: getHtml receives the body's innerHTML and passes it to whichever listener
     * owl currently holds.
     */
    private class BenDiFangFa {
        @JavascriptInterface
        public void getHtml(String html) {
            owl.onHtml(html);
        }
    }

}
