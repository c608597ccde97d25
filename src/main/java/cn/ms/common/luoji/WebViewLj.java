/*
 * Base activity for an in-app browser built on the platform WebView. Subclasses call webLoad or
 * webLoadSingle after setting their layout; both bind the views and call MyWeb. MyWeb reads the
 * URL from the intent or urlRuCan, skips a repeat of urlTemp, fills the block list once,
 * configures settings and downloads, and loads the page. The WebViewClient blocks matching
 * requests and navigations, reroutes some links and guards the feedback page's submit request,
 * while the WebChromeClient updates the title and progress bar. pingBiList is static and shared by
 * every instance.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * webview内容
 */
public class WebViewLj extends MyActivity {
    private String tag = "WebViewLj接口";

    private ProgressBar progressBar;
    private boolean isSingle;
    private Context context;
    public WebView webView;

    public TextView boSearchTitleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // 窗口格式与软键盘模式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // adjustResize shrinks the window when the soft keyboard appears so focused page fields
        // stay visible, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Must run after a content view containing boSearchTitleId, forum_context and progressbar is
     * set. Progress starts at 20 so the bar shows before the page reports any.
     */
    protected void webLoad() {
        boSearchTitleId = (TextView) findViewById(R.id.boSearchTitleId);
        webView = findViewById(R.id.forum_context);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        progressBar.setProgress(20);
        MyWeb();
    }

    /**
     * Same as webLoad, but it sets GlobalData.mainFlag to 3 and isSingle, so that leaving the page
     * starts ActivityMain instead of just finishing.
     */
    protected void webLoadSingle() {
        boSearchTitleId = (TextView) findViewById(R.id.boSearchTitleId);
        webView = findViewById(R.id.forum_context);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(20);

        GlobalData.mainFlag = 3;
        isSingle = true;
        MyWeb();
    }

    //重新启动
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyWeb();
    }

    private void MyWeb() {
        try {
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");

            intent.getStringExtra("yeMian");
            // The intent's url extra takes priority, and urlRuCan is the fallback.
            if (StringUtil.isEmpty(url)) {
                url = this.urlRuCan;
            }
            if (StringUtil.isEmpty(url)) {
                Util.showModal("url地址为空");
                return;
            }
            // A call for the address already loaded returns here, e.g. an onNewIntent carrying the
            // same url.
            if (url.equals(urlTemp)) {
                return;
            }
            urlTemp = url;

            // The static list is filled only while empty, from the ggList array of config key
            // "1638", taking each entry's url field. If that config is empty the list stays empty
            // and is tried again on the next call.
            if (pingBiList.isEmpty()) {
                String json = YeWuUtil.getPzConfigValue("1638");
                if (StringUtil.isNotEmpty(json)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    JSONArray ggList = jsonObject.getJSONArray("ggList");
                    for (Object obj : ggList) {
                        JSONObject o = (JSONObject) obj;
                        pingBiList.add(o.getString("url"));
                    }
                }
            }

            WebSettings webSettings = webView.getSettings();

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


            // The WebView does not download files itself. The file name is taken from
            // Content-Disposition and passed with the URL and size to the download prompt.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    try {
                        CommonUtil.i(tag, "contentDisposition" + contentDisposition);
                        // 从contentDisposition中取文件名
                        String fileName = "";
                        // Example: "attachment; filename=a%20b.txt" splits at ";", and only the
                        // first part containing "filename" is used. Removing "filename" leaves "
                        // =a%20b.txt", which decodes to " =a b.txt" before filterScript runs. A
                        // null header yields no parts and an empty name.
                        String[] split = contentDisposition == null ? new String[0] : contentDisposition.split(";");
                        for (String sp : split) {
                            if (sp.contains("filename")) {
                                String s = sp.replace("filename", "").replace("UTF-8", "");
                                if (StringUtil.isNotEmpty(s)) {
                                    fileName = URLDecoder.decode(s, "UTF-8");
                                    // Keeps only the last path segment, so "dir/a.txt" becomes
                                    // "a.txt".
                                    if (fileName.contains("/")) {
                                        String[] split1 = fileName.split("/");
                                        fileName = split1[split1.length - 1];
                                    }
                                    // 去掉等号、引号等不能做文件名的字符
                                    fileName = StringUtil.filterScript(fileName);
                                }
                                break;
                            }
                        }

                        XiaZaiGongJuUtil.tiShiTanKuang(url, fileName, contentLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(url);
        } catch (Exception e) {
            Util.showModal("打开浏览器失败");
            CommonUtil.i(tag, "", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after destroy so the handler's null check skips the released view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void fanHuiId(View view) {
        fanHui();
    }


    /**
     * Shows a menu whose positions map to the listener's which values: 0 file manager, 1 clear
     * cache (toast unless the type is game), 2 reload, 3 open urlTemp externally, 4 close and
     * clear wangYeFlag, 5 back. Positions 4 and 5 exist only in the single and game menus. The
     * game menu leaves position 1 blank so the later positions keep their values. The dialog uses
     * GlobalData.contextTemp, which must be a live activity context.
     */
    public void gengDuoClick(View view) {
        try {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (which == 0) {
                        // 文件管理器
                        XiaZaiGongJuUtil.fileGuanLiQi();
                    } else if (which == 1) {
                        // 清除缓存
                        if (!"game".equals(leiXing)) {
                            Util.showToast("清除成功");
                        }
                    } else if (which == 2) {
                        // 刷新
                        webView.reload();
                    } else if (which == 3) {
                        // Addresses containing this host string are not opened externally; a modal
                        // is shown instead.
                        if (urlTemp.contains("qq.com")) {
                            Util.showModal("外置浏览器无法访问该网站");
                            return;
                        }
                        // 用默认浏览器打开
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTemp));
                        startActivity(intent2);
                    } else if (which == 4) {
                        finish();
                        // 当前是否启动了网页
                        GlobalData.wangYeFlag = false;
                    } else if (which == 5) {
                        fanHui();
                    }
                }
            };

            String[] items = new String[]{"文件管理器", "清除缓存", "刷新", "外置浏览器"};
            if ("single".equals(leiXing)) {
                // 单章
                items = new String[]{"文件管理器", "清除缓存", "刷新", "外置浏览器", "关闭", "返回"};
            } else if ("game".equals(leiXing)) {
                // 游戏
                items = new String[]{"文件管理器", "", "刷新", "外置浏览器", "关闭", "返回"};
            }
            // 当前的上下文(context)
            new AlertDialog.Builder(GlobalData.contextTemp)
                    .setSingleChoiceItems(items, -1, listener)
                    .setCancelable(true)
                    .show();
        } catch (Exception e) {
            Log.i(tag, "", e);
            Util.showModal("按钮-报错");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves through fanHui only when there is none.
        // Returning true stops the default finish.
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

    /**
     * In single mode this starts ActivityMain instead of finishing, so going back lands on the
     * main screen.
     */
    private void fanHui() {
        if (isSingle) {
            startActivity(new Intent(context, ActivityMain.class));
        } else {
            finish();
        }
    }

    // 获取网页html内容
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (webView != null) {
                webView.loadUrl("javascript:window.java_obj.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }
    };
    private ValueCallback<Uri> valueCallback = null;
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            try {
                if (StringUtil.isNotEmpty(s)) {
                    if (boSearchTitleId != null) {
                        boSearchTitleId.setText(s);
                    }
                }
            } catch (Exception e) {
                CommonUtil.i(tag, "", e);
            }
        }

        // Only values strictly between 50 and 80 are shown; webLoad sets 20 and onPageFinished
        // sets 100, so for example a report of 90 leaves the bar unchanged.
        @Override
        public void onProgressChanged(WebView webView, int i) {
            if (i > 50 && i < 80) {
                progressBar.setProgress(i);
            }
        }

        @Override
        public void onHideCustomView() {
            Log.i(tag, "全屏隐藏");
        }
    };

    /**
     * Last URL seen by shouldOverrideUrlLoading. onPageFinished checks it for the feedback page
     * and clears it on a match.
     */
    private String urlLanJie = null;
    private WebViewClient webViewClient = new WebViewClient() {

        // Runs for every resource request off the UI thread, which is why the modal below is
        // posted with runOnUiThread. A block-list match is answered with an empty response whose
        // body is null.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            String s = request.getUrl().toString();

            for (String pingBi : pingBiList) {
                if (s.contains(pingBi)) {
                    return new WebResourceResponse("application/json", "utf-8", null);
                }
            }

            // 反馈工单接口
            if (s.contains("support.qq.com/api/v1/YOUR_PRODUCT_ID/posts")) {

                // Image uploads always pass, so a screenshot can still be attached on the feedback
                // page.
                if (s.contains("/posts/upload/images")) {
                    return super.shouldInterceptRequest(view, request);
                }

                // 在反馈页面时拦截提交，提示先上传截图
                if (txcWenTiYeMian && "1".equals(YeWuUtil.getPzConfigFlag("1859"))) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.showModal("提交失败：请先上传【报错页面截图】", null, false);
                            }
                        });
                    } catch (Exception e) {
                        CommonUtil.i(tag, "", e);
                    }
                    return new WebResourceResponse("application/json", "utf-8", null);
                }

                // 提交了，重新检查一下
                FileUtil.saveFileNei(KeFuUtil.userXxTime, "" + new Date().getTime());
                // Other requests to the posts endpoint store the current time under
                // KeFuUtil.userXxTime and then refresh the user info through selectUserXx.
                KeFuUtil.selectUserXx();

            }
            return super.shouldInterceptRequest(view, request);
        }

        // 页面拦截
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (StringUtil.isNotEmpty(url)) {
                try {

                    CommonUtil.i(tag, "请求url:" + url.replace("http", ""));

                    // 记录跳转链接
                    urlLanJie = url;

                    for (String pingBi : pingBiList) {
                        if (url.contains(pingBi)) {
                            Util.showToast("浏览器已屏蔽广告");
                            return true;
                        }
                    }

                    // 该网址做成复制地址形式
                    if (url.contains("ldmnq.com")) {
                        FuZhiUtil.set(url);
                        Util.showModal("已复制网址，请在电脑端打开");
                        return true;
                    }

                    // 如果开头是 weixin://,alipays://,pan://
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("pan://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }

                    // qq.com链接，取出目标地址在内部打开
                    if (url.contains("qq.com")) {
                        int stus = -1;

                        int url1 = url.indexOf("url=");
                        int url2 = url.indexOf("jump=");
                        if (url1 != -1) {
                            stus = url1 + 4;
                        } else if (url2 != -1) {
                            stus = url2 + 5;
                        }

                        if (url.contains("login")) {
                            stus = -1;
                        }
                        if (stus != -1) {
                            url = url.substring(stus);
                            url = URLDecoder.decode(url, "UTF-8");
                            if (url.indexOf("?") == -1 && url.indexOf("&") != -1) {
                                url = url.substring(0, url.indexOf("&"));
                            }

                            Intent intent = new Intent(context, ActivityLiuLanX5.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            return true;
                        }
                    }

                    // Audio links still load in the WebView (return false) while a loading dialog
                    // shows. After 1.5 seconds the download prompt is offered for the captured
                    // address.
                    if (YinYueLj.isYinPin(url)) {
                        LoadingDialog.show();

                        String urlTemp = url;
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                XiaZaiGongJuUtil.tiShiTanKuang(urlTemp, null, 0);
                            }
                        };

                        new Handler().postDelayed(run, 1500);

                        return false;
                    }

                } catch (Exception e) {
                    Log.i(tag, "", e);
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        //加载完成进度条结束
        @Override
        public void onPageFinished(WebView webView, String url) {
            // Each finished page clears txcWenTiYeMian. The flag is set again only when the last
            // intercepted navigation contained "/new-post?", which also shows the screenshot
            // reminder and clears urlLanJie so the reminder appears once per navigation.
            super.onPageFinished(webView, url);

            // 加载完成进度条隐藏
            progressBar.setProgress(100);
            progressBar.setVisibility(View.INVISIBLE);

            txcWenTiYeMian = false;
            if (urlLanJie != null) {
                // 反馈页面
                if (urlLanJie.contains("/new-post?")) {
                    urlLanJie = null;
                    txcWenTiYeMian = true;
                    Util.showModal("亲，反馈问题，一定要上传【报错页面截图】。因为客服看不到你手机，只能根据截图判断问题。\n客服24小时内回复。", null, false);
                    return;
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            //加载网页开启进度条
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);

            CommonUtil.i(tag, "错误i=" + i + ",s=" + s + ",s1=" + s1);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(tag, "sslError:" + error.toString());
        }
    };

    /**
     * True while the feedback compose page is loaded; shouldInterceptRequest reads it to decide
     * whether to hold back the submit request.
     */
    private boolean txcWenTiYeMian = false;
    /**
     * Static, so it is filled once per process and shared by all browser activities; it holds
     * substrings matched against request and navigation URLs.
     */
    private static List<String> pingBiList = new ArrayList<>();

    /**
     * Menu type: "single" and "game" select the six-entry menus, and "game" also skips the
     * clear-cache toast.
     */
    public String leiXing = "";
    /**
     * urlTemp is the URL most recently loaded by MyWeb, used to skip repeats and for the
     * external-browser option.
     */
    public String htmtTemp = "", urlTemp = "";
    /**
     * Fallback URL used by MyWeb when the intent has no url extra.
     */
    protected String urlRuCan;
}
