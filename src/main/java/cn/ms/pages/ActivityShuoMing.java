/*
 * Static screen that only inflates the activity_shuo_ming layout and keeps itself as context.
 */
package cn.ms.pages;

import android.content.Context;
import android.os.Bundle;

import cn.ms.zuJian.MyActivity;

/**
 * 说明
 */
public class ActivityShuoMing extends MyActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuo_ming);
        this.context = this;
    }
}
