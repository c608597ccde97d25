/*
 * Acts as a blank relay page. On each onStart a worker thread waits 500 ms. If biaoZhi is
 * "yueDuQi", it opens one of two reader pages according to the page-turn mode. Either way it then
 * finishes this page.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ms.util.GlobalData;
import cn.ms.zuJian.MyActivity;

/**
 * 空白页面1接口
 */
public class ActivityKongBai1 extends MyActivity {

    String biaoZhi;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kong_bai1);
        
        Intent intent = getIntent();
        biaoZhi = intent.getStringExtra("biaoZhi");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    if ("yueDuQi".equals(biaoZhi)) {
                        //跳转阅读器
                        Context context = GlobalData.contextTemp;
                        if (GlobalData.sheZhiVo.getFanYeMoShi() == 2) {
                            context.startActivity(new Intent(context, ActivityAi2KanShu.class));
                        } else {
                            context.startActivity(new Intent(context, ActivityAi1KanShu.class));
                        }
                    }
                    // Reached for every biaoZhi, so the page closes even when nothing was opened.
                    // An interrupted sleep skips both steps.
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
}
