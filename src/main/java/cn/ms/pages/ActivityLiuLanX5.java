/*
 * Extends WebViewX5Lj to show a page through the inherited webLoad. It hides the more-button image
 * when the "gengDuoYinCang" extra is non-empty. When the "isTzGuanBi" extra is true, the activity
 * finishes itself each time it is paused.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ms.common.jicheng.WebViewX5Lj;
import cn.ms.util.StringUtil;

public class ActivityLiuLanX5 extends WebViewX5Lj {
    boolean isTzGuanBi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liu_lan_x5);
        ImageView imageView=(ImageView)findViewById(R.id.gengDuoId);
        String gengDuoYinCang=getIntent().getStringExtra("gengDuoYinCang");
        if (StringUtil.isNotEmpty(gengDuoYinCang))
            imageView.setVisibility(View.GONE);
        super.webLoad();
        isTzGuanBi=getIntent().getBooleanExtra("isTzGuanBi",false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isTzGuanBi defaults to false, so without the extra, pausing leaves the activity alive.
        if (isTzGuanBi)
            finish();
    }
}
