/*
 * Runs downloads or cache fills as a foreground service, with one worker thread per start request.
 * Each start builds a notification titled from the passed SearchVo JSON and goes foreground with a
 * time-derived id. It then hands the builder, id, button value and JSON to XiaZaiLuoJi.duiLie on a
 * new thread. The shared counter yunXingShu tracks running workers, so only the last one to finish
 * stops the service.
 */
package cn.ms.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.ms.common.luoji.XiaZaiLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载服务
 */
public class XiaZaiService extends Service {

    /**
     * Replaced on each start by a clock-derived value; the initial 11 is seen only if no start has
     * assigned it yet.
     */
    int tongZhiId = 11;
    String tag = "XiaZaiService接口";
    /**
     * Notification builder from the latest getTongDao call, passed to duiLie together with
     * tongZhiId.
     */
    NotificationCompat.Builder builder;
    /**
     * Starts whose work is still running; the service stops when the last of them ends.
     */
    private final AtomicInteger yunXingShu = new AtomicInteger();

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding throws, so clients must use startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Drops the first five digits of the millisecond clock. A 13-digit value ending in
            // 12345678 keeps 12345678, which fits in an int.
            tongZhiId = Integer.valueOf(String.valueOf(new Date().getTime()).substring(5));
            String anNiu = intent.getStringExtra("anNiu");
            // An anNiu of "xiaZai" is logged as a download, and anything else, null included, as a
            // cache run. The value is passed on unchanged to duiLie.
            if ("xiaZai".equals(anNiu)) {
                CommonUtil.i(tag, "下载启动" + tongZhiId);
            } else {
                CommonUtil.i(tag, "缓存启动" + tongZhiId);
            }
            // The title keeps the placeholder when the JSON is missing or unparsable, and is cut
            // to its first six characters, so an eight-character title keeps six.
            String title = "123";
            String searchVoStr = null;
            try {
                searchVoStr = intent.getStringExtra("searchVoStr");
                SearchVo searchVo = JSON.parseObject(searchVoStr, SearchVo.class);
                if (searchVo != null) {
                    title = (searchVo.getTitle());
                    if (title.length() > 6) {
                        title = title.substring(0, 6);
                    }
                }
            } catch (Exception e) {
                Log.i(tag, "", e);
            }
            getTongDao(title);
            // startForeground must follow getTongDao because it needs the freshly built
            // notification; it runs on every start, each time with a new id.
            startForeground(tongZhiId, builder.build());
            final String searchVoStr123 = searchVoStr;
            // Incremented on this thread before the worker starts, so the worker's later decrement
            // always pairs with it.
            yunXingShu.incrementAndGet();
            //在子线程中执行服务的耗时逻辑
            new Thread() {
                @Override
                public void run() {
                    // An empty JSON skips the work, but the thread still waits and decrements so
                    // that the counter stays balanced.
                    if (StringUtil.isNotEmpty(searchVoStr123)) {
                        new XiaZaiLuoJi().duiLie(builder, tongZhiId, anNiu, searchVoStr123);
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    //执行完毕后停止service
                    Intent intent1 = new Intent(GlobalData.contextTemp, XiaZaiService.class);
                    // Stops the whole service one second after the work of the last running
                    // start ends.
                    if (yunXingShu.decrementAndGet() == 0) {
                        GlobalData.contextTemp.stopService(intent1);
                    }
                }
            }.start();
        } catch (Exception e) {
            LogUtilHou.i(tag, "", e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        CommonUtil.i(tag, "服务关闭" + tongZhiId);
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * 获取通道
     */
    private void getTongDao(String musicName) {
        // The channel id must match the one given to the builder below; from Android 8.0, a
        // notification without a created channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //安卓8.0以上必须添加此代码，否则不通知
            NotificationChannel channel = new NotificationChannel("xiaZai", "下载通知", NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.BLUE);
            channel.setBypassDnd(true);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(this, "xiaZai");
        builder.setPriority(Notification.PRIORITY_MAX).setContentTitle(musicName).setSmallIcon(R.drawable.app120x120);
        // Ongoing stops the user from swiping the notification away while the service is in the
        // foreground.
        builder.setOngoing(true);
    }
}
