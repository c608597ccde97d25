/*
 * Serves as the entry page. If the "yinSiXieYi" file has content, consent was given earlier. In
 * that case it sleeps on the main thread for 1 s or 0.5 s, then opens ActivityMain and finishes.
 * Otherwise it shows a non-cancelable dialog with links to the privacy policy and the user
 * agreement. Agreeing records consent, runs SampleLj init and opens ActivityMain, while the exit
 * button kills the process.
 */
package cn.ms.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.ms.sys.SampleLj;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

/**
 * 启动接口
 */
public class ActivityLaunch extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Set first so that other code can start activities through the shared context before the
        // main page exists.
        GlobalData.contextTemp = this;
        
        // 是否同意了隐私协议
        try {
            String yinSiXieYi = FileUtil.readFileNei("yinSiXieYi");
            if (StringUtil.isNotEmpty(yinSiXieYi)) {
                // 停留1秒的标记
                boolean sessionFlag = true;
                // The wait drops to 0.5 s when either token check is true or the stored launch
                // time contains today's DateUtil.dateToStr(). Only when all three checks fail does
                // it stay at 1 s.
                if (CommonUtil.getLingPaiZuanShi() || CommonUtil.getLingPaiHuangJin()) {
                    sessionFlag = false;
                }
                // 获取上次启动时间
                String jiLiTime = FileUtil.readFileNei("jiLiQiDongTime");
                if (StringUtil.isNotEmpty(jiLiTime) && jiLiTime.contains(DateUtil.dateToStr())) {
                    // 启动的时间是当天的
                    sessionFlag = false;
                }
                
                if (sessionFlag) {
                    // 停留1秒
                    Thread.sleep(1000);
                } else {
                    // 停留0.5秒
                    Thread.sleep(500);
                }
                
                startActivity(new Intent(ActivityLaunch.this, ActivityMain.class));
                finish();
                return;
            }
        } catch (Exception e) {
            CommonUtil.i("ActivityLaunch接口", "", e);
        }
        
        // 弹出的隐私协议内容
        final ActivityLaunch context = this;
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.xml_launch, null);
        linearLayout.findViewById(R.id.yinSiId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityLiuLanX5.class);
                // Both links open the same browser page with "gengDuoYinCang" set to "1"; only the
                // URL differs.
                intent.putExtra("gengDuoYinCang", "1");
                intent.putExtra("url", GlobalData.yinSiZhengCeUrl);
                startActivity(intent);
            }
        });
        linearLayout.findViewById(R.id.yongHuId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityLiuLanX5.class);
                intent.putExtra("gengDuoYinCang", "1");
                intent.putExtra("url", GlobalData.yongHuXieYiUrl);
                startActivity(intent);
            }
        });
        
        // 弹出在屏幕中间
        DialogInterface.OnClickListener click1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 标记已经同意了隐私协议
                FileUtil.saveFileNei("yinSiXieYi", "1");

                // 初始化api
                new SampleLj().init((Context) context);
                
                Intent intent = new Intent(ActivityLaunch.this, ActivityMain.class);
                startActivity(intent);
                finish();
            }
        };
        DialogInterface.OnClickListener click2 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 结束进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        // setCancelable(false) keeps Back and outside taps from dismissing it, so the user must
        // choose one of the two buttons.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("用户协议和隐私协议")
                .setMessage("欢迎使用，我们非常重视您的个人信息和隐私保护，请认知阅读隐私政策及用户协议，您同意后方可使用本软件")
                .setView(linearLayout)
                .setPositiveButton("同意", click1)
                .setNegativeButton("退出", click2)
                .setCancelable(false) 
                .show();
    }
    
}
