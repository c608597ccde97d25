package cn.ms.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.TongZhiBoUtil;

/**
 * 播放服务
 * Keeps the player in the foreground with the playback notification (id 66, channel "boFangId"
 * from TongZhiBoUtil); showBoFang then fills in the same notification.
 */
public class MusicService extends Service {

    private String tag = "MusicService接口";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startForeground(66, TongZhiBoUtil.get(this).build());
            TongZhiBoUtil.showBoFang();
        } catch (Exception e) {
            LogUtilHou.i(tag, "", e);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        CommonUtil.i(tag, "服务关闭");
        // true also removes the notification.
        stopForeground(true);
        // 下次进入播放页面时重新启动
        GlobalData.isMusicService = true;
        super.onDestroy();
    }
}
