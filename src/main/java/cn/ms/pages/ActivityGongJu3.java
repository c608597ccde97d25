/*
 * Shows the listening account's login address and lets the user open or copy it. The address comes
 * from the intent when one is given; otherwise chaXun requests it from the backend on a worker
 * thread and posts the result back through GlobalData.handler. Both buttons read the shared field
 * xaData, which holds whatever was loaded last.
 */
package cn.ms.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ms.util.CommonUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 工具3：听书（喜马）账号登录
 * Extra "xaData" is the login address the backend gives with /XiaJiaApi/selectXin (search page).
 * Without it (tool button on the account page) the same address is fetched here. The address is
 * opened in the in-app browser, where the user logs in.
 */
public class ActivityGongJu3 extends MyActivity {
    private String tag = "工具3接口";

    TextView xaDataId;
    String xaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_ju3);
        xaDataId = findViewById(R.id.xaDataId);
        xaData = getIntent().getStringExtra("xaData");
        // With an address from the intent no request is made; an empty or missing extra triggers
        // the fetch.
        if (StringUtil.isNotEmpty(xaData)) {
            xaDataId.setText(xaData);
        } else {
            chaXun();
        }
    }

    /** 从后台获取登录地址 */
    private void chaXun() {
        LoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String data = null;
                String msg = null;
                try {
                    // The POST has no body, and the reply is read as JSON with status, data.xaData
                    // and message.
                    JSONObject json = JSON.parseObject(HttpUtil.sendPostHouTai("xia接口-", GlobalData.houTaiUrl + "/XiaJiaApi/selectXin", null));
                    if (json.getInteger("status") == 200) {
                        data = json.getJSONObject("data").getString("xaData");
                    } else {
                        msg = json.getString("message");
                    }
                } catch (Exception e) {
                    CommonUtil.i(tag, "", e);
                    // Any failure, including a reply with no status, whose null Integer throws on
                    // comparison, ends up here and shows this timeout text.
                    msg = "xia接口-调用超时";
                }
                final String dataTemp = data;
                final String msgTemp = msg;
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.cancel();
                        // The field is overwritten even with null, so after a failed fetch both
                        // buttons report that there is nothing to use.
                        xaData = dataTemp;
                        if (StringUtil.isNotEmpty(dataTemp)) {
                            xaDataId.setText(dataTemp);
                        } else {
                            // A 200 reply without xaData leaves msg null, and that case is shown
                            // as no login needed.
                            xaDataId.setText(msgTemp == null ? "暂时不需要登录" : msgTemp);
                        }
                    }
                });
            }
        }.start();
    }

    /** 登录：在浏览器中打开登录地址 */
    public void dengLuClick(View view) {
        // The address must start with "http"; other non-empty text, such as an address that came
        // from the intent, is refused here.
        if (StringUtil.isEmpty(xaData) || !xaData.startsWith("http")) {
            Util.showModal("没有登录地址");
            return;
        }
        Intent intent = new Intent(this, ActivityLiuLanX5.class);
        intent.putExtra("url", xaData);
        startActivity(intent);
    }

    /** 复制登录地址 */
    public void fuZhiClick(View view) {
        if (StringUtil.isEmpty(xaData)) {
            Util.showToast("没有可复制的内容");
            return;
        }
        // Unlike login, copying accepts any non-empty text.
        FuZhiUtil.set(xaData);
        Util.showToast("复制成功");
    }
}
