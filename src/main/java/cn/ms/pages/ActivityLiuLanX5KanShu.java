/*
 * Shows a reading page in the X5 WebView for the "url" extra. SouSuoWebViewLj.sendGet does the
 * loading under the tag "liuLanQi" and is given the progress bar and the title view. The
 * "isDiBuYinCang" extra hides the bottom bar, sets a fixed title and drops the external-browser
 * menu item. The "msg" extra is shown as a modal, and "core" goes to parsing. For reading mode,
 * yueDuMoShi installs an OnWebviewListener on souSuoWbLj and then injects script that passes the
 * page HTML to window.BenDiFangFa.getHtml. The listener forwards the HTML it receives, together
 * with core and the current URL, to KanShuWlLj.zhuanJiUrlJieXi.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.common.listener.OnWebviewListener;
import cn.ms.common.luoji.KanShuWlLj;
import cn.ms.common.luoji.SouSuoWebViewLj;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

public class ActivityLiuLanX5KanShu extends MyActivity {
    WebView webView;
    String tag="LiuLanX5KanShu接口";
    SouSuoWebViewLj souSuoWbLj;
    TextView boSearchTitleId;
    ProgressBar progresId;
    String core;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liu_lan_x5_kanshu);
        // Set again in onStart, so GlobalData.yeMian names this page whenever it comes back to the
        // front.
        GlobalData.yeMian="ActivityLiuLanX5KanShu";
        progresId=(ProgressBar)findViewById(R.id.progresId);
        webView = (WebView) findViewById(R.id.forum_context);
        boSearchTitleId = (TextView)findViewById(R.id.boSearchTitleId);
        View diMianBu=findViewById(R.id.diBuId);
        Intent intent = getIntent();
        // Read before the url check, because the more-button menu depends on it even when loading
        // never starts.
        isDiBuYinCang=intent.getBooleanExtra("isDiBuYinCang", false);
        core=intent.getStringExtra("core");
        String urlTemp=intent.getStringExtra("url");
        String msg = intent.getStringExtra("msg");
        if (isDiBuYinCang){
            diMianBu.setVisibility(View.GONE);
            boSearchTitleId.setText("网页验证");
        }else{
            boSearchTitleId.setText(urlTemp);
        }
        if (StringUtil.isNotEmpty(msg)){
            Util.showModal(msg);
        }
        // Returning before souSuoWbLj is created makes gengDuoClick's actions and yueDuMoShiClick
        // return early. shuaXinClick and houTuiClick still work on the WebView that was already
        // found.
        if (StringUtil.isEmpty(urlTemp)){
            Util.showModal("urlTemp不能为空");
            return;
        }
        souSuoWbLj=new SouSuoWebViewLj();
        // These fields are set before setWebView and sendGet.
        souSuoWbLj.isTp=true;
        souSuoWbLj.boSearchTitleId=boSearchTitleId;
        souSuoWbLj.setWebView(webView);
        souSuoWbLj.sendGet(progresId, "liuLanQi",urlTemp,null);
    }
    boolean isDiBuYinCang;

    @Override
    protected void onStart() {
        super.onStart();
        GlobalData.yeMian="ActivityLiuLanX5KanShu";
    }

    public void gengDuoClick(View view) {
        try{
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (souSuoWbLj==null){
                        return;
                    }
                    // Read at click time, so it holds whatever URL souSuoWbLj currently stores,
                    // not the starting extra.
                    String urlTemp = souSuoWbLj.urlTemp;
                    // which is the row index in items: 0 refreshes, 1 copies the URL, 2 opens an
                    // external browser. Row 2 only exists in the full menu.
                    if (which==0){

                        shuaXinClick(null);
                    }else if (which==1){
                        FuZhiUtil.set( urlTemp);
                        Util.showToast("复制成功");
                    }else if (which==2){
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlTemp));
                        startActivity(intent);
                    }
                }
            };
            String[] donGuanItems = {"刷新", "复制链接", "外置浏览器"};
            String[] diBuYinCangItems = {"刷新", "复制链接",};
            String[] items=(isDiBuYinCang)?diBuYinCangItems:donGuanItems;
            // The dialog is built on GlobalData.contextTemp, not on this activity, and -1 leaves
            // no row preselected. The try only covers building and showing the dialog, not the
            // item actions that run later.
            new AlertDialog.Builder(GlobalData.contextTemp).setSingleChoiceItems(items, -1, onClickListener).setCancelable(true).show();
        }catch (Exception e){
            Log.i(tag,"",e);
            Util.showModal("按钮-报错");
        }
    }

    public void shuaXinClick(View view) {
        if (progresId!=null){
            // The bar is shown at 30 so a refresh looks like it has started before real progress
            // arrives.
            progresId.setProgress(30);
            progresId.setVisibility(View.VISIBLE);
        }
        // The X5 WebView cache is cleared before reload, so the page is fetched again.
        QbSdk.clearAllWebViewCache(GlobalData.contextTemp, true);
        webView.reload();
    }
    public void yueDuMoShiClick(View view) {
        if (souSuoWbLj==null){
            return;
        }
        final String urlTemp=souSuoWbLj.urlTemp;
        // Any non-empty stored value skips the tip. Choosing the second button stores "1", so the
        // tip never shows again.
        String liuLanX5KanShuNoTiShi = FileUtil.readFileNei("liuLanX5KanShuNoTiShi");
        if (StringUtil.isEmpty(liuLanX5KanShuNoTiShi)){
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    yueDuMoShi(urlTemp);
                }
            };
            DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileUtil.saveFileNei("liuLanX5KanShuNoTiShi","1");
                    yueDuMoShi(urlTemp);
                }
            };
            Util.showModalBuTiShi("友情提示：在小说的【目录】页面，才可以正常读取小说目录。",onClickListener,onClickListener2);
        }else{
            yueDuMoShi(urlTemp);
        }
    }

    private void yueDuMoShi(final String urlTemp) {
        souSuoWbLj.owl=new OnWebviewListener() {
            @Override
            public void onHtml(String html) {
                // Empty HTML is only logged; it is still passed to the parser.
                if (StringUtil.isEmpty(html)){
                    CommonUtil.i(tag,"html为空");
                }
                /**
                 * 解析小说-专辑
                 */
                KanShuWlLj.zhuanJiUrlJieXi(core,urlTemp,html);
            }
        };
        // A javascript: URL runs the script in the current page instead of navigating, so the page
        // stays where it is.
        webView.loadUrl("javascript:window.BenDiFangFa.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
    }

    public void houTuiClick(View view) {
        // On-screen back steps through history and finishes only on the first page.
        if (webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes at once, ignoring web history, unlike houTuiClick.
        if((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
