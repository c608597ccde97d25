/*
 * Acts as an invisible relay: if the "tzBiaoZhi" extra is "txc" it calls
 * KeFuUtil.tiaoZhuanTxc(true), and it finishes in onCreate in every case.
 */
package cn.ms.pages;

import android.os.Bundle;

import cn.ms.util.KeFuUtil;
import cn.ms.zuJian.MyActivity;

/**
 * 空白页面2接口
 */
public class ActivityKongBai2 extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kong_bai2);
        
        if ("txc".equals(getIntent().getStringExtra("tzBiaoZhi"))) {
            KeFuUtil.tiaoZhuanTxc(true);
        }
        
        finish();
    }

}
