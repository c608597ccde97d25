/*
 * Shows the page named by the "url" intent extra in the platform WebView, with a progress bar that
 * follows loading and is hidden when the page finishes. onCreate attaches the chrome and view
 * clients and turns on JavaScript and zoom before loading. It also exposes this activity to page
 * scripts as "android" and a JavaObjectJsInterface as "java_obj". The back key walks back through
 * WebView history before falling back to the default handling, and onDestroy releases the WebView.
 * An empty extra makes onCreate return early with webView still null, so onKeyDown and onDestroy
 * both check for that case.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import cn.ms.util.CommonUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

public class ActivityLiuLanQi extends MyActivity {
    private static final String tag= ActivityLiuLanQi.class.getSimpleName();
    private WebView webView;
    private ProgressBar progressBar;//声明进度条对象
    private Context context;
    /**
     * Does not change navigation: onPageFinished hides the progress bar, and
     * shouldInterceptRequest only logs requests before handing them back to the default handling.
     */
    private WebViewClient webViewClient=new WebViewClient(){

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            Log.i(tag,"加载完成");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String tempUrl=request.getUrl().toString();
                // Matching is by plain substring anywhere in the URL. For example, a path
                // containing "google" or ".png" in a query string is also skipped, and every other
                // URL is logged at error level.
                if (!tempUrl.contains("baidu.com")&&!tempUrl.contains("googlesyndication.com")&&!tempUrl.contains("google")&&!tempUrl.contains(".jpg")&&!tempUrl.contains(".png")
                        &&!tempUrl.contains(".woff")&&!tempUrl.contains(".ico"))
                {
                    Log.e("InternetActivity",tempUrl+"");
                }
            // Returning the default result (null for the base client) lets the WebView fetch the
            // request itself, so nothing is ever replaced here.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegating to the default keeps link clicks loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
        }
    };
    private WebChromeClient webChromeClient=new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view,title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is set on the bar as is. The bar is only hidden
            // again by onPageFinished.
            progressBar.setProgress(newProgress);//设置进度值
        }
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            Log.i("onShowCustomView","进来");
            if (webView != null) {
                // Once the activity has a WebView, a page's request for a custom (for example
                // fullscreen) view is reported hidden at once, so that view is closed straight
                // away.
                callback.onCustomViewHidden();
            }

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            // The result is confirmed as soon as the dialog is shown, not when its button is
            // pressed, so the page script carries on while the dialog is still up. Returning true
            // stops the WebView from showing its own alert.
            result.confirm();
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liu_lan_qi);
        context=ActivityLiuLanQi.this;
        Intent intent=getIntent();
        String url=intent.getStringExtra("url");
        // Returning here skips every findViewById call, so webView and progressBar stay null for
        // the rest of the activity's life.
        if (StringUtil.isEmpty(url)){
            Util.showModal("地址为空");
            return;
        }

        webView= (WebView) findViewById(R.id.webviewId);
        progressBar= (ProgressBar) findViewById(R.id.progressbar);
        Log.i(tag,"开始加载");

        // Registered before loadUrl, so scripts on the first page can call android.getClient.
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);//开启js
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//显示缩放按钮
        webView.loadUrl(url);

        // The registered object's onHtml does nothing, so page calls to java_obj.onHtml have no
        // effect.
        webView.addJavascriptInterface(new JavaObjectJsInterface(), "java_obj");

    }

    public class JavaObjectJsInterface {
        // 声明一个获取html的方法
        @JavascriptInterface
        public void onHtml(String html) {

        }
    }

    /**
     * Reachable from page script as android.getClient(...) because the activity itself is the
     * registered object; it only logs the string it is given.
     */
    @JavascriptInterface
    public void getClient(String html) {
        Log.i("ansen", "html调用客户端:" + html);
    }
    //---------------------------------------------------------------处理点击回退键的方法-----------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 地址为空时 webView 未初始化
        if (webView == null) {
            return super.onKeyDown(keyCode, event);
        }
        CommonUtil.i("ansen","是否有上一个页面:"+webView.canGoBack() );
        //监听 是否点击了手机返回按钮  && mWeb.canGoBack() 判断WEbView是否可以返回
        if(webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK){
            webView.goBack();// 返回上一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null when onCreate returned early on an empty url.
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }
}
