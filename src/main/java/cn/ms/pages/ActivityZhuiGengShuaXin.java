/*
 * Refreshes the books in the current shelf group whose getIsSerial() is 0, showing progress as
 * GlobalData.zhuiGengSize out of size. This screen resets that count but never increments it. A
 * polling thread wakes every second and, once the count is above zero, asks xcHandler on the main
 * thread to redraw; reaching size shows the completion dialog and ends polling. shuanXinClick is
 * limited by CommonUtil.quChong to once per 600000 ms per group key; it resets the count and calls
 * JiLuLuoJi.zhuiGeng2 for each collected book on one worker thread. The static shuaXinIng flag
 * persists when the screen is closed and reopened, so a run still in progress keeps its count and
 * its progress display.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityZhuiGengShuaXin extends MyActivity {

    /**
     * Only the books collected in onCreate whose isSerial is 0; size is their count.
     */
    List<SearchVo> tempList = new ArrayList<>();

    /**
     * Shown as the group label and used as the rate-limit key, so each shelf group has its own
     * 10-minute limit.
     */
    String shuaXinKey;

    TextView sizeId;
    Button shuaXinId;
    ProgressBar jiaZaiId;

    /**
     * Keeps the polling loop running; it is cleared when the count reaches size or when the screen
     * is destroyed.
     */
    boolean xcFlag = true;

    /**
     * Static and volatile, so the refresh thread's final write is seen by the main thread and by a
     * newly created instance of this screen.
     */
    private static volatile boolean shuaXinIng = false;

    int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhui_geng_shua_xin);

        TextView textId = (TextView) findViewById(R.id.textId);
        TextView textId3 = (TextView) findViewById(R.id.textId3);

        sizeId = (TextView) findViewById(R.id.sizeId);
        shuaXinId = (Button) findViewById(R.id.shuaXinId);
        jiaZaiId = (ProgressBar) findViewById(R.id.jiaZaiId);

        List<SearchVo> fenLeiList = JiLuLuoJi.getFenLeiList(true);
        //获取需要刷新的。
        for (SearchVo v : fenLeiList) {
            if(v.getIsSerial() != 0){
                continue;
            }
            tempList.add(v);
        }
        //需要刷新的数量
        size = tempList.size();

        shuaXinKey = "书架-" + GlobalData.shuJiaFenZu;
        textId.setText(shuaXinKey + "：当前分组有" + size + "本连载的小说。");
        textId3.setText("提示：只刷新连载的网络书籍。成功之后会在书架页面显示更新的集数。");

        // The count is reset only when no refresh is running, so reopening the screen mid-run
        // keeps its progress.
        if(!shuaXinIng){
            GlobalData.zhuiGengSize = 0;
        }
        sizeId.setText(GlobalData.zhuiGengSize + "/" + size);

        // An earlier run that is still going at open shows progress instead of the button.
        if(shuaXinIng){
            shuaXinId.setVisibility(View.GONE);
            jiaZaiId.setVisibility(View.VISIBLE);
        }

        Handler xcHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                sizeId.setText(GlobalData.zhuiGengSize + "/" + size);
                //和size比较
                if(GlobalData.zhuiGengSize >= size){
                    Util.showModal("刷新成功：如果有更新，书架页面会显示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false);

                    GlobalData.zhuiGengSize = 0;

                    shuaXinId.setVisibility(View.VISIBLE);
                    jiaZaiId.setVisibility(View.GONE);
                }
            }
        };

        //-------------------线程刷新-------------------
        new Thread() {
            @Override
            public void run() {
                while (xcFlag) {
                    try {
                        Thread.sleep(1000);

                        // The flag is cleared but a message is still sent on the same pass, so the
                        // final redraw and completion dialog still happen. Example: size 5 and
                        // count 5 stops the loop after one last message. With size 0 the loop
                        // stops on the first pass without sending any message.
                        if(GlobalData.zhuiGengSize >= size){
                            xcFlag = false;
                        }

                        // No redraw is requested while the count is still 0.
                        if(GlobalData.zhuiGengSize > 0){
                            xcHandler.sendMessage(Message.obtain());
                        }

                    } catch (Exception e) {
                    }
                }
                //关闭
                CommonUtil.i("追更刷新-页面接口","xc关闭");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the polling loop, which could otherwise keep running after the screen is gone; it
        // ends after its current one-second sleep.
        xcFlag = false;
    }

    public void shuanXinClick(View view) {
        if(size == 0){
            Util.showModal("没有需要刷新的数据");
            return;
        }

        //10分钟只能刷新一次
        if(CommonUtil.quChong(shuaXinKey, 600000l)){
            Util.showModal("太快了，请稍等10分钟再来。作者每天就更新几章，不用一直刷新");
            return;
        }
        try{
            GlobalData.zhuiGengSize = 0;

            shuaXinId.setVisibility(View.GONE);
            jiaZaiId.setVisibility(View.VISIBLE);
            // Set before the thread starts, so reopening the screen right away already shows
            // progress.
            shuaXinIng = true;
            new Thread(){
                public void run() {
                    try {
                        for (SearchVo v : tempList) {
                            // Books are refreshed one after another on this single thread.
                            JiLuLuoJi.zhuiGeng2(v, null, 3, 10);
                        }
                    } finally {
                        // Cleared in finally, so an exception from zhuiGeng2 cannot leave the
                        // screen stuck in progress mode.
                        shuaXinIng = false;
                    }
                }
            }.start();
        } catch (Exception e){
            Util.showModal("追更刷新接口："+"报错");
            LogUtilHou.i("追更刷新接口", "报错", e);
            LogUtilHou.setHouTai();
        }
    }

    public void sheZhiClick(View view) {
        // Opens ActivitySheZhi on top of this screen.
        Intent intent = new Intent(this, ActivitySheZhi.class);
        startActivity(intent);
    }

}
