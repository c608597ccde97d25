/*
 * Hosts a Tencent X5 WebView that subclasses drive by setting a layout and then calling webLoad or
 * webLoadSingle. Both look up the title view, WebView and progress bar, then run MyWeb. MyWeb
 * reads the URL and flags from the current Intent, configures the view, and attaches a download
 * listener, a WebViewClient that blocks listed URLs and reroutes some links, and a WebChromeClient
 * that updates the title and progress and opens an image picker for file inputs. Picker results
 * come back through onActivityResult via the shared mUploadMessage, and the back key and menu both
 * end in fanHui, whose behaviour depends on isSingle.
 */
package cn.ms.common.jicheng;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.common.luoji.YinYueLj;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.KeFuUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiGongJuUtil;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * X5内核的WebView通用类
 */
public class WebViewX5Lj extends MyActivity {

    /**
     * Set to the activity in onCreate, so anonymous callbacks can build Intents and clear caches
     * without referring to their own instance.
     */
    private Context context;
    private String tag = "X5Service接口";
    /**
     * Set only by webLoadSingle; makes fanHui start ActivityMain instead of finishing.
     */
    private boolean isSingle;
    public TextView boSearchTitleId;
    /**
     * Last URL seen by shouldOverrideUrlLoading; it is read there for redirect parameters and set
     * to null after a "/new-post" page is detected.
     */
    private String urlLanJie;

    /**
     * Becomes true when a "/new-post" page is opened. While it is true and config flag "1859" is
     * "1", requests to the posts API path get an empty response, except image uploads. A
     * successful image pick or the next link on that host resets it.
     */
    private boolean txcWenTiYeMian = false;
    /**
     * Rolling record of recently requested resource URLs, filled from the request thread by
     * setXiuTan and cleared whenever a navigation passes the early checks.
     */
    public List<String> xiuTanList = new ArrayList<>();
    /**
     * URL substrings loaded once from config; any resource request or navigation whose URL
     * contains one of them is blocked.
     */
    public List<String> pingBiList = new ArrayList<>();        //a屏蔽广告
    /**
     * Last URL loaded by MyWeb; it skips repeated loads and is the page the external-browser menu
     * item opens.
     */
    public String urlTemp = "";
    /**
     * leiXing picks the menu layout in gengDuoClick ("single", "game" or anything else).
     * tiaoAppFlag "1" lets non-http links open in another app.
     */
    public String leiXing = "", tiaoAppFlag;
    /**
     * Only "1" enables the external-browser menu item.
     */
    public String waiZhiFlag;

    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Pending file-chooser callback, set by either chooser hook and answered in onActivityResult.
     */
    public ValueCallback<Uri[]> mUploadMessage;
    /**
     * Used only when the Intent carries no "url" extra, so a subclass must set it before calling
     * webLoad for it to take effect.
     */
    public String urlRuCan;        //传进来的路径。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Translucent pixel format for the window hosting the X5 view; the keyboard starts hidden
        // and resizes the layout when shown.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Call only after a content view with these ids is set. Otherwise webView is null, and MyWeb
     * fails into its catch and shows the open-failed modal.
     */
    protected void webLoad() {
        boSearchTitleId = findViewById(R.id.boSearchTitleId);
        webView = findViewById(R.id.forum_context);
        progressBar = findViewById(R.id.progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Starting at 20 gives immediate feedback. onProgressChanged only forwards values from
            // 51 to 79, and onPageFinished sets 100.
            progressBar.setProgress(20);

        }

        MyWeb();
    }

    protected void webLoadSingle() {
        boSearchTitleId = findViewById(R.id.boSearchTitleId);
        webView = findViewById(R.id.forum_context);
        progressBar = findViewById(R.id.progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(20);

        }
        // Single mode also records mainFlag and isSingle before loading, so fanHui returns to
        // ActivityMain.
        GlobalData.mainFlag = 3;
        isSingle = true;
        MyWeb();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MyWeb reads getIntent(), so the new Intent must be stored first. Without it the old URL
        // would be read and the urlTemp check would skip the load.
        setIntent(intent);
        MyWeb();
    }

    /**
     * Reads url, yeMian, userAgent, waiZhiFlag and tiaoAppFlag from the Intent, configures
     * settings and listeners on every call, then loads the URL. Any exception shows the
     * open-failed modal and is logged.
     */
    private void MyWeb() {
        try {
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            String yeMian = intent.getStringExtra("yeMian");
            String userAgent = intent.getStringExtra("userAgent");
            waiZhiFlag = intent.getStringExtra("waiZhiFlag");
            tiaoAppFlag = intent.getStringExtra("tiaoAppFlag");

            if (StringUtil.isEmpty(url)) {
                url = urlRuCan;
            }
            if (StringUtil.isEmpty(url)) {
                Util.showModal("url地址为空");
                return;
            }

            //相同就不访问
            if (url.equals(urlTemp)) {
                return;
            }
            urlTemp = url;
            // The block list is filled only while empty, so it is read once per activity. The
            // config value must be a JSON object with a "ggList" array of objects, each carrying
            // "url"; for example {"ggList":[{"url":"abc"}]} blocks every URL containing "abc".
            if (pingBiList.isEmpty()) {
                String adKeStr = YeWuUtil.getPzConfigValue("1638");
                if (StringUtil.isNotEmpty(adKeStr)) {
                    JSONObject obj = JSON.parseObject(adKeStr);
                    JSONArray objs = obj.getJSONArray("ggList");
                    if (objs != null) {
                        // The raw cast lets the array be iterated as JSONObject. An element that
                        // is not an object fails the cast, and the whole method falls into the
                        // outer catch.
                        for (JSONObject o : (Iterable<JSONObject>) (Iterable) objs) {
                            pingBiList.add(o.getString("url"));
                        }
                    }
                }
            }
            CommonUtil.i(tag, "访问url=" + url);

            // Only when the X5 extension is absent (the view runs on the system kernel) and yeMian
            // is "jianCeNeiHe" does a modal offer to open the original URL in another app, while
            // the view loads the kernel debug page. A device id containing the fixed model string
            // bypasses this.
            if (webView.getX5WebViewExtension() == null) {
                //目前是否显示检测内核
                String jianCeFlag = GlobalData.sheBeiId.contains("vivo,jiXing:V1923A,android:9") ? "" : yeMian;
                if ("jianCeNeiHe".equals(jianCeFlag)) {
                    String finalUrl = url;
                    Util.showModal("是否使用腾讯X5内核：点击【安装线上内核】按钮", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            Uri uri = Uri.parse(finalUrl);
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(viewIntent);
                            finish();
                        }
                    });
                    url = "debugtbs.qq.com";
                }
            }
            IX5WebSettingsExtension ex = webView.getSettingsExtension();
            if (ex != null) {
                ex.setContentCacheEnable(true);
                // Day/night mode is the inverse of GlobalData.isYeJian: night mode on gives
                // setDayOrNight(false).
                ex.setDayOrNight(!GlobalData.isYeJian);
            }

            WebSettings webSettings = webView.getSettings();
            // A non-empty user number is appended to the user agent as " asd=" plus the hex of its
            // bytes in the platform charset; for example "12" has bytes 0x31 0x32 and gives "
            // asd=3132".
            String cusStr = GlobalData.sysUserVo.getUserNo();
            if (StringUtil.isNotEmpty(cusStr)) {
                cusStr = " asd=" + byteToHexString(cusStr.getBytes());
            }

            // A userAgent extra replaces the default string as the base that the suffix is
            // appended to.
            if (StringUtil.isEmpty(userAgent)) {
                userAgent = webSettings.getUserAgentString();
            }
            webSettings.setUserAgentString(userAgent + cusStr);

            webSettings.setBuiltInZoomControls(false); // 不显示缩放按钮
            webSettings.setSaveFormData(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an https page load some http subresources instead of
                // blocking them all.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // webview的缓存机制 从缓存获取或者从网络获取资源
            webSettings.setDomStorageEnabled(true);//开启dom缓存
            webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
            webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

            // 隐藏界面上的“QQ浏览器”文字视图
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    ArrayList<View> list1 = new ArrayList<>();
                    getWindow().getDecorView().findViewsWithText(list1, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                    View view1 = null;
                    if (list1.size() > 0) {
                        view1 = list1.get(0);
                        view1.setVisibility(View.GONE);
                    }
                }
            });
            webView.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    try {
                        String s3 = "";
                        // Only the first ';'-separated part containing "filename" is used. A path
                        // in the name is cut to its last segment: "x/y/a.mp3" becomes "a.mp3". A
                        // null contentDisposition gives no name.
                        String[] strs = contentDisposition == null ? new String[0] : contentDisposition.split(";");
                        for (String str : strs) {
                            if (str.contains("filename")) {
                                //filename*=utf-8'尝试.mp3
                                String s1 = str.replace("filename", "").replace("UTF-8", "").replace("\"", "");
                                if (StringUtil.isNotEmpty(s1)) {
                                    s3 = URLDecoder.decode(s1, "UTF-8");
                                    if (s3.contains("/")) {
                                        String[] arr = s3.split("/");
                                        s3 = arr[arr.length - 1];
                                    }
                                    s3 = StringUtil.filterScript(s3);
                                }
                                break;
                            }
                        }
                        // With no name found, an audio MIME type still yields ".mp3", so the
                        // prompt gets an extension.
                        if (StringUtil.isEmpty(s3) && mimeType.contains("audio")) {
                            s3 = ".mp3";
                        }
                        // The check comes after name parsing; blob URLs only exist inside the
                        // page, so the user is pointed to sniffing instead.
                        if (url.startsWith("blob:")) {
                            Util.showModal("该链接不支持直接下载，请使用嗅探");
                            return;
                        }
                        XiaZaiGongJuUtil.tiShiTanKuang(url, s3, contentLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A fresh client is built on every MyWeb call, so the latest flags and lists are the
            // ones used.
            webView.setWebViewClient(getWebViewClient());
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(url);
        } catch (Exception e) {
            Util.showModal("打开浏览器失败");
            CommonUtil.i(tag, "", e);
        }

    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Called off the UI thread for every resource. Each URL is recorded for sniffing
                // before the block check, so blocked resources appear in xiuTanList too.
                String url = request.getUrl().toString();
                setXiuTan(url);
                for (String s1 : pingBiList) {
                    if (url.contains(s1)) {
                        CommonUtil.i(tag, "a屏蔽广告url=" + s1);
                        // A response with a null stream is returned, so the page receives nothing
                        // for the blocked resource.
                        return new WebResourceResponse("application/json", "utf-8", null);
                    }
                }

                // On the posts API path, image uploads always pass. Other posts are refused while
                // the screenshot rule is active; otherwise the current time in milliseconds is
                // saved under KeFuUtil.userXxTime, KeFuUtil.selectUserXx runs, and the request
                // continues.
                if (url.contains("support.qq.com/api/v1/464898/posts")) {
                    if (url.contains("/posts/upload/images")) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    if (txcWenTiYeMian) {
                        if ("1".equals(YeWuUtil.getPzConfigFlag("1859"))) {
                            try {
                                // The modal is shown on the UI thread, so this request thread
                                // returns the empty response at once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util.showModal("失败：请先上传【报错页面截图】", null, false);
                                    }
                                });
                            } catch (Exception e) {
                                CommonUtil.i(tag, "", e);
                            }
                            return new WebResourceResponse("application/json", "utf-8", null);
                        }
                    }
                    FileUtil.saveFileNei(KeFuUtil.userXxTime, (new Date().getTime()) + "");        //标记插入
                    KeFuUtil.selectUserXx();
                }
                return super.shouldInterceptRequest(view, request);
            }

            //实现内部跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in a fixed order: copy-to-clipboard host, block list, non-http
                // schemes, redirect parameters, then direct audio links. Returning true cancels
                // the WebView's own navigation. An exception is logged and falls through to
                // default loading.
                if (StringUtil.isNotEmpty(url)) {
                    try {
                        CommonUtil.i(tag, "请求url=" + url);
                        urlLanJie = url;

                        if (urlLanJie.contains("ldmnq.com")) {
                            FuZhiUtil.set(urlLanJie);
                            Util.showModal("已复制网址，请在电脑端打开");
                            return true;
                        }

                        for (String s1 : pingBiList) {
                            if (url.contains(s1)) {
                                CommonUtil.i(tag, "b屏蔽广告url=" + s1);
                                Util.showToast("浏览器已屏蔽广告");
                                return true;
                            }
                        }

                        //非http协议：按标志交给系统打开，否则禁用
                        if (!url.startsWith("http")) {
                            if ("1".equals(tiaoAppFlag)) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                view.getContext().startActivity(intent);
                            } else {
                                CommonUtil.i(tag, "不是http请求，已禁用");
                            }
                            return true;
                        }

                        if (url.contains("qq.com")) {
                            // Prefers "url=" over "jump=" and starts after the "=". For
                            // "...?url=abc&z=2" the value "abc&z=2" has no "?", so it is cut at
                            // "&" to "abc". For "...?url=abc%3Fq%3D1&z=2" it decodes to
                            // "abc?q=1&z=2" and is kept whole. The result opens in a new
                            // ActivityLiuLanX5.
                            int index1 = urlLanJie.indexOf("url=");
                            int index3 = urlLanJie.indexOf("jump=");
                            int index2 = -1;
                            if (index1 != -1) {
                                index2 = index1 + 4;
                            } else if (index3 != -1) {
                                index2 = index3 + 5;
                            }

                            //含有login的链接不做跳转
                            if (urlLanJie.contains("login")) {
                                index2 = -1;
                            }

                            if (index2 != -1) {
                                url = urlLanJie.substring(index2);
                                url = URLDecoder.decode(url, "UTF-8");
                                if (url.indexOf("?") == -1) {        //会影响url解析，只要前面一段
                                    if (url.indexOf("&") != -1) {
                                        url = url.substring(0, url.indexOf("&"));
                                    }
                                }
                                Intent intent = new Intent(context, ActivityLiuLanX5.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                return true;
                            } else {
                                // Without a usable redirect, the screenshot rule is reset, and set
                                // again only when this navigation is a "/new-post" page, which
                                // also shows the screenshot reminder.
                                txcWenTiYeMian = false;
                                if (urlLanJie.contains("/new-post")) {    //当前访问的某个页面
                                    urlLanJie = null;

                                    txcWenTiYeMian = true;
                                    Util.showModal("亲，反馈问题，一定要上传【报错页面截图】。因为客服看不到你手机，只能根据截图判断问题。\n客服24小时内回复。", null, false);
                                }
                            }
                        }

                        // Cleared per navigation so the sniffed list holds resources requested
                        // after this page began.
                        xiuTanList.clear();

                        if (!url.contains("support.qq.com")) {
                            //点击的是直接媒体链接
                            if (YinYueLj.isYinPin(url)) {
                                XiaZaiGongJuUtil.tiShiTanKuang(url, null, 0);
                                return true;
                            }
                        }

                    } catch (Exception e) {
                        CommonUtil.i(tag, "", e);
                    }

                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {//WebViewClient主要帮助WebView处理各种通知、请求事件的
                super.onPageFinished(view, url);//页面加载完成
                if (progressBar != null) {
                    // Completes the bar and hides it; onPageStarted shows it again for the next
                    // page.
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);//页面开始加载
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView p1, int p2, String p3, String p4) {
                super.onReceivedError(p1, p2, p3, p4);
                CommonUtil.i(tag, "链接失效i=" + p2 + ",s=" + p3 + ",s1=" + p4);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                CommonUtil.i(tag, "sslError:" + sslError.toString());
            }
        };
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (webView != null) {
                webView.loadUrl("javascript:window.java_obj.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }
    };


    private synchronized void setXiuTan(String url) {
        // Synchronized because request threads call it concurrently. At 31 entries the oldest is
        // dropped before adding, so at most 31 are kept.
        if (xiuTanList.size() > 30) {
            xiuTanList.remove(0);
        }
        xiuTanList.add(url);
    }

    /**
     * 根据标题，动态修改导航条样式
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {// 获得网页标题
            super.onReceivedTitle(view, title);
            try {
                // Empty titles are ignored so the previous title stays.
                if (StringUtil.isNotEmpty(title)) {
                    if (boSearchTitleId != null) {
                        boSearchTitleId.setText(title);
                    }
                }
            } catch (Exception e) {
                CommonUtil.i(tag, "", e);
            }
        }

        // 监听网页进度
        @Override
        public void onProgressChanged(WebView p1, int p2) {
            // Only values from 51 to 79 are shown; below that the bar stays at its start value,
            // and from 80 it waits for onPageFinished to set 100.
            if (p2 > 50 && p2 < 80) {
                if (progressBar != null) {
                    progressBar.setProgress(p2);
                }
            }
        }

        @Override
        public void openFileChooser(final ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // The old path's callback takes one Uri; it is kept and answered through
            // mUploadMessage like the new path's.
            mUploadMessage = new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] uris) {
                    valueCallback.onReceiveValue(uris == null ? null : uris[0]);
                }
            };
            // Both chooser hooks use request code 567, which onActivityResult matches.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 567);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            mUploadMessage = valueCallback;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 567);
            // Returning true tells the view the chooser is handled, so valueCallback must be
            // answered later through mUploadMessage.
            return true;
        }

        //以下两个方法主要用于接入全屏播放视频功能，根据TBS的视频方案
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            Log.i(tag, "全屏进来");
        }

        @Override
        public void onHideCustomView() {
            Log.i(tag, "全屏隐藏");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picked image resets the screenshot rule so the next post can pass interception.
        // Lollipop and later receive the single URI; older versions receive null. A cancel answers
        // null so the page can offer the chooser again.
        if (requestCode == 567) {
            if (resultCode == RESULT_OK) {
                Log.i(tag, "上传图片");

                Uri uri = intent.getData();
                txcWenTiYeMian = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessage.onReceiveValue(new Uri[]{uri});
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
            } else if (resultCode == RESULT_CANCELED) {
                mUploadMessage.onReceiveValue(null);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroyed after super and set to null, so later callers that check for null skip the
            // freed view.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Menu actions by index: file manager, clear cache (skipped in "game" mode, whose label is
     * blank), reload, open urlTemp externally (only when waiZhiFlag is "1"), close (also clears
     * wangYeFlag), and back via fanHui. Indexes 4 and 5 are only listed in "single" and "game"
     * modes.
     */
    public void gengDuoClick(View view) {
        try {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface p1, int index) {
                    // Each pick dismisses the dialog before acting.
                    p1.dismiss();
                    if (index == 0) {
                        XiaZaiGongJuUtil.fileGuanLiQi();
                    } else if (index == 1) {
                        if (!"game".equals(leiXing)) {
                            QbSdk.clearAllWebViewCache(context, true);
                            Util.showToast("清除成功");
                        }
                    } else if (index == 2) {
                        webView.reload();
                    } else if (index == 3) {
                        if (!"1".equals(waiZhiFlag)) {
                            Util.showModal("没有找到外置浏览器");
                            return;
                        }
                        Uri uri = Uri.parse(urlTemp);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (index == 4) {
                        finish();
                        GlobalData.wangYeFlag = false;
                    } else if (index == 5) {
                        fanHui();
                    }
                }
            };
            String[] arr = new String[]{"文件管理器", "清除缓存", "刷新", "外置浏览器"};
            if ("single".equals(leiXing)) {
                arr = new String[]{"文件管理器", "清除缓存", "刷新", "外置浏览器", "关闭", "返回"};
            } else
            if ("game".equals(leiXing)) {
                arr = new String[]{"文件管理器", "", "刷新", "外置浏览器", "关闭", "返回"};
            }

            // Built on GlobalData.contextTemp; -1 leaves no item preselected.
            new AlertDialog.Builder(GlobalData.contextTemp).setSingleChoiceItems(arr, -1, onClickListener).setCancelable(true).show();
        } catch (Exception e) {
            Log.i(tag, "", e);
            Util.showModal("按钮-报错");
        }
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and calls fanHui only when there is none; the key is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                fanHui();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fanHui() {
        // In single mode ActivityMain is started and this activity is not finished; otherwise it
        // finishes.
        if (isSingle) {
            startActivity(new Intent(context, ActivityMain.class));
        } else {
            finish();
        }
    }

    /**
     * 返回id
     */
    @Override
    public void fanHuiId(View view) {
        fanHui();
    }

    /**
     * 编码
     */
    private String byteToHexString(byte[] b) {
        StringBuilder buffer = new StringBuilder();
        for (int y = 0; y < b.length; ++y) {
            String temp = Integer.toHexString(b[y] & 0xFF);
            if (temp.length() < 2)
                buffer.append(0);
            buffer.append(temp);
        }
        return buffer.toString();
    }
}
