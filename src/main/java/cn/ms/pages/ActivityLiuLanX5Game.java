/*
 * Shows a fullscreen game page on WebViewX5Lj, with leiXing set to "game" before webLoadSingle.
 * The static instance field keeps one live page, because each new one finishes the previous one. A
 * floating view from Util.xuanFuTc sits at the top right, and its button runs gengDuoClick. The
 * back key walks web history, asks for confirmation before leaving a URL containing "play.html",
 * and opens ActivityMain when there is no history.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.ms.common.jicheng.WebViewX5Lj;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

public class ActivityLiuLanX5Game extends WebViewX5Lj {
    public static ActivityLiuLanX5Game instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_liu_lan_x5_game);
        // The previous page is finished before instance is overwritten, so it can no longer be
        // reached through this field.
        if (instance!=null){
            instance.finish();
        }
        instance=this;
        leiXing="game";
        super.webLoadSingle();
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // With gravity set to top and right, x and y are 15-pixel offsets in from that corner.
        wmParams.x=15;
        wmParams.y=15;
        final View dialogView=Util.xuanFuTc(R.layout.xuan_fu_game,wmParams);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.butId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gengDuoClick(null);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The old page's onDestroy runs after the new page's onCreate, so instance is cleared only
        // if no newer page has replaced it.
        if (instance==this){
            instance=null;
        }
    }

    public void guanBiClick(View view) {
        finish();
        GlobalData.wangYeFlag=false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String url= webView.getUrl();
            if (webView.canGoBack()) {
                if (isLoadingGame(url)){
                    Util.showModalQuXiao("是否退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming rewinds all the way to the first history entry, not just
                            // one step. Cancelling leaves the page as it is.
                            while (webView.canGoBack())
                                webView.goBack();
                        }
                    });
                }else{
                    webView.goBack();
                }
            } else {
                fanHui();
            }
            // Back is always consumed here, so it never reaches the default handling. With no
            // history, ActivityMain is started and this page stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isLoadingGame(String url) {
        // A null or empty URL counts as not being a game.
        if (StringUtil.isEmpty(url))return false;
        if (url.contains("play.html")){
            return true;
        }
        return false;
    }

    private void fanHui() {
        Intent intent=new Intent(this, ActivityMain.class);
        startActivity(intent);
    }
}
