/*
 * Shows a page on WebViewX5Lj, with leiXing set to "single" before webLoadSingle. The static
 * instance field keeps one live page, because each new one finishes the previous one. guanBiClick
 * clears GlobalData.wangYeFlag and closes the page.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.view.View;

import cn.ms.common.jicheng.WebViewX5Lj;
import cn.ms.util.GlobalData;

public class ActivityLiuLanX5Single extends WebViewX5Lj {
    public static ActivityLiuLanX5Single instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liu_lan_x5_sing);
        if (instance!=null){
            instance.finish();
        }
        instance=this;
        leiXing="single";
        super.webLoadSingle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer page has already taken the field.
        if (instance==this){
            instance=null;
        }
    }

    public void guanBiClick(View view) {
        GlobalData.wangYeFlag=false;
        finish();
    }
}
