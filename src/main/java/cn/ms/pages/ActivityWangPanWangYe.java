/*
 * Hosts a cloud-drive web login and reads values from the URLs it loads. Digits after "loginId="
 * in any request go to GlobalData.wangPanPhoneNum, and a URL containing "?code=" stores the rest
 * of the URL in GlobalData.wangPanCode and closes the page.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.view.View;

import cn.ms.common.jicheng.WebViewX5Lj;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ActivityWangPanWangYe extends WebViewX5Lj {
    private String tag = "ActivityWangPanWangYe接口";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangpan_wangye);

        // webLoad and the webView and progressBar fields come from WebViewX5Lj; this client is set
        // afterwards, so it is the one in effect.
        super.webLoad();

        QbSdk.clearAllWebViewCache(ActivityWangPanWangYe.this, true);

        webView.setWebViewClient(getWebViewClient());
    }

    private WebViewClient getWebViewClient(){
        return new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request is only inspected and is passed on unchanged through the super call.
                String url = request.getUrl().toString();
                if (url.contains("loginId=")) {
                    CommonUtil.i(tag, "阿里phone=" + url);

                    // The first "loginId=" followed by digits is extracted and the prefix is
                    // dropped; for example, "a?loginId=123&b=1" stores "123".
                    GlobalData.wangPanPhoneNum = StringUtil.getZhengZe(url, "loginId=[0-9]+").replace("loginId=", "");
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtil.isNotEmpty(url)) {
                    try {
                        // Matches only when code is the first query parameter, and everything
                        // after it is kept; for example, "cb?code=ab12&state=s" stores
                        // "ab12&state=s".
                        int index = url.indexOf("?code=");
                        if (index != -1) {
                            // 授权码不写入日志
                            CommonUtil.i(tag, "请求url:" + url.substring(0, index));

                            // The offset of 6 is the length of "?code=".
                            GlobalData.wangPanCode = url.substring(index + 6);

                            // Finishing the page hands control back to the screen that opened it,
                            // which can then read GlobalData.wangPanCode.
                            ActivityWangPanWangYe.this.finish();
                        }
                    } catch (Exception e) {
                        CommonUtil.i(tag, "", e);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                // progressBar belongs to the base class and is filled and hidden once any page
                // finishes loading.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
            }
        };
    }
}
