/*
 * Builds and posts the playback notification (id 66) from the current item and episode in
 * GlobalData, with five broadcast actions and a cover loaded through Glide. showBoFang is the main
 * entry and falls back to showKongBai when either item is missing. Both take their base builder
 * from get, which also registers the notification channel. Static fields cache the device id, a
 * version number read once through reflection, and the last cover keyed by item id, so repeated
 * refreshes for one item skip reloading. jiaZai runs a once-a-second refresh thread that counts
 * GlobalData.boTimeFlag down, guarded by the class lock and a generation counter.
 */
package cn.ms.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;
import androidx.media.app.NotificationCompat.MediaStyle;

import cn.ms.common.service.MsControllerCompat;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivityKongBai2;
import cn.ms.pages.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.lang.reflect.Method;

public class TongZhiBoUtil {
    private static String tag = "TongZhiBoUtil接口";
    /**
     * Cover for the item in searchId; null means none has arrived yet, and then the same-item path
     * decodes the app icon instead.
     */
    private static Bitmap tuPianBitmap;
    /**
     * Id of the item whose cover was last requested; cleared to "" when posting fails so the next
     * call reloads.
     */
    private static String searchId;
    /**
     * 0 means the version property has not been read; it becomes 1 before the read, so a failed
     * read is not retried and, being below 816, leaves the session unbound.
     */
    private static int miuiVersion;
    /**
     * Lowercased device id, fetched on first use and reused after that.
     */
    private static String sheBeiId = "";
    /**
     * Generation counter for jiaZai; each call bumps it so only the newest countdown thread keeps
     * running.
     */
    private static int jiaZaiCi;

    /**
     * 显示播放通知
     */
    public static void showBoFang() {
        try {
            final SearchVo searchVoBo = GlobalData.searchVoBo;
            final AlbumVo albumVoBo = GlobalData.albumVoBo;
            final Context contextTemp = GlobalData.contextTemp;

            // With nothing to show, a bare notification from get replaces any earlier one under
            // the same id 66.
            if(searchVoBo == null || albumVoBo == null){
                showKongBai();
                return;
            }

            final Builder myBuilder = get(contextTemp);
            //点击通知时打开ActivityKongBai2
            Intent resultIntent = new Intent(contextTemp, ActivityKongBai2.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(contextTemp, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            myBuilder.setContentIntent(pendingIntent);
            //设置标题和内容
            myBuilder.setContentTitle(searchVoBo.getTitle());
            String msg;
            // Text priority is countdown, then error, then episode line; for example boTimeFlag 5
            // gives "数据加载中...   倒计时 5" even when boTiShiYu is set.
            if(GlobalData.boTimeFlag > 0){
                msg = "数据加载中...   倒计时 "+GlobalData.boTimeFlag;
            }else if(StringUtil.isNotEmpty(GlobalData.boTiShiYu)){
                msg = "错误："+GlobalData.boTiShiYu;
            }else{
                msg = albumVoBo.getOrderNo() + "："+ albumVoBo.getTitle();
            }
            myBuilder.setContentText(msg);

            final Builder builder = myBuilder;

            //设置样式
            MediaStyle mediaStyle = new MediaStyle();

            if(StringUtil.isEmpty(sheBeiId)){
                sheBeiId = CommonUtil.getSheBeiId().toLowerCase();
            }

            //小米设备仅在MIUI版本号不低于816时绑定媒体会话
            if (sheBeiId.contains("xiaomi")) {
                // Any reflection or parse exception leaves the session unbound, but the
                // notification is still built and posted.
                try {
                    if(miuiVersion == 0){
                        miuiVersion = 1;
                        // SystemProperties is reached by reflection; its get method is static, so
                        // the Class passed as receiver to invoke is ignored.
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class);
                        String xue = (String) get.invoke(c, "ro.miui.ui.version.name");
                        if(StringUtil.isNotEmpty(xue)){
                            miuiVersion = StringUtil.getShuZiInt(xue);
                        }
                    }
                    if(miuiVersion >= 816){
                        mediaStyle.setMediaSession(MsControllerCompat.token);
                    }
                }catch (Exception e){
                    //获取失败，不处理
                }
            } else {
                mediaStyle.setMediaSession(MsControllerCompat.token);
            }
            // Actions are indexed in the order they are added: 0 back 15, 1 previous, 2 play or
            // pause, 3 next, 4 forward 15, so the compact view shows previous, play or pause and
            // next; reordering the addAction calls changes which buttons appear.
            mediaStyle.setShowActionsInCompactView(1, 2, 3);
            builder.setStyle(mediaStyle);

            //后退15
            Intent intentJian15 = new Intent(GlobalData.jian15).setPackage(contextTemp.getPackageName());
            PendingIntent jian15 = PendingIntent.getBroadcast(contextTemp, 1, intentJian15, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.t_jian15, "", jian15);

            //上一集
            Intent intentShang = new Intent(GlobalData.boShang).setPackage(contextTemp.getPackageName());
            PendingIntent shang = PendingIntent.getBroadcast(contextTemp, 1, intentShang, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.t_shang, "", shang);

            // Both branches send the same broadcast; only the icon follows ExoUtil.isPlaying() at
            // build time, so the notification has to be rebuilt when playback state changes.
            if(ExoUtil.isPlaying()){
                //暂停
                Intent intentZantingOrPlay = new Intent(GlobalData.boOrZan).setPackage(contextTemp.getPackageName());
                PendingIntent zantingOrPlay = PendingIntent.getBroadcast(contextTemp, 2, intentZantingOrPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(R.drawable.t_zan_ting, "", zantingOrPlay);
            }else{
                //播放
                Intent intentZantingOrPlay = new Intent(GlobalData.boOrZan).setPackage(contextTemp.getPackageName());
                PendingIntent zantingOrPlay = PendingIntent.getBroadcast(contextTemp, 2, intentZantingOrPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(R.drawable.t_bo, "", zantingOrPlay);
            }

            //下一集
            Intent intentXia = new Intent(GlobalData.boXia).setPackage(contextTemp.getPackageName());
            PendingIntent xia = PendingIntent.getBroadcast(contextTemp, 4, intentXia, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.t_xia, "", xia);
            //前进15
            Intent intentJian30 = new Intent(GlobalData.jia15).setPackage(contextTemp.getPackageName());
            PendingIntent jia15 = PendingIntent.getBroadcast(contextTemp, 1, intentJian30, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.t_jia15, "", jia15);

            // Same item as last time: post at once with the cached cover, or with the app icon
            // while the load has not produced one.
            if(searchVoBo.getId().equals(searchId)){
                try{
                    if(tuPianBitmap == null){
                        tuPianBitmap = BitmapFactory.decodeResource(contextTemp.getResources(), R.drawable.app120x120);
                    }
                    builder.setLargeIcon(tuPianBitmap);
                    ((NotificationManager) contextTemp.getSystemService(Context.NOTIFICATION_SERVICE)).notify(66, builder.build());
                }catch (Exception ex){
                    // Resetting both sends the next call down the loading branch.
                    tuPianBitmap = null;
                    searchId = "";
                }
            }else{
                // searchId is updated before the load finishes. Calls for this item in the
                // meantime post the app icon.
                searchId = searchVoBo.getId();
                tuPianBitmap = null;
                // DiskCacheStrategy.ALL keeps the fetched cover on disk, so later loads of the
                // same path can be served from the cache.
                Glide.with(contextTemp).asBitmap().load(searchVoBo.getCover_path())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // The fallback icon is cached in tuPianBitmap, replacing the
                                // earlier item's cover.
                                Bitmap bitmapTemp = BitmapFactory.decodeResource(contextTemp.getResources(), R.drawable.app120x120);
                                tuPianBitmap = bitmapTemp;
                                builder.setLargeIcon(bitmapTemp);
                                ((NotificationManager) contextTemp.getSystemService(Context.NOTIFICATION_SERVICE)).notify(66, builder.build());
                                // Returning false lets Glide go on to the target, whose callback
                                // is empty, so this listener does all the posting.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The captured builder posts the text and actions set when this
                                // load started.
                                tuPianBitmap = resource;
                                builder.setLargeIcon(tuPianBitmap);
                                ((NotificationManager) contextTemp.getSystemService(Context.NOTIFICATION_SERVICE)).notify(66, builder.build());
                                return false;
                            }
                        }).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            }
                        });
            }

        } catch (Exception e) {
            // Any failure, including a null GlobalData.contextTemp reaching get, is logged and the
            // posted notification stays as it was.
            LogUtilHou.i(tag + "777异常", "异常", e);
        }
    }

    /**
     * 显示空白
     */
    public static void showKongBai() {
        try{
            final Context contextTemp = GlobalData.contextTemp;
            // Only the base builder is posted: icon, priority and ongoing flag, with no title,
            // text or actions; exceptions are swallowed.
            final Builder myBuilder = get(contextTemp);
            ((NotificationManager) contextTemp.getSystemService(Context.NOTIFICATION_SERVICE)).notify(66, myBuilder.build());
        }catch (Exception ex){
            //不处理
        }
    }

    /**
     * Returns a new builder on channel "boFangId". On API 26 and above it first registers that
     * channel at low importance, with lights off, Do Not Disturb bypass requested and public
     * lock-screen visibility, and it does this on every call. The builder's priority and
     * visibility matter only below 26, where channels do not exist. The ongoing flag stops the
     * user from swiping the notification away.
     */
    public static Builder get(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "boFangId";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "通知栏播放器", NotificationManager.IMPORTANCE_LOW);//2
            channel.enableLights(false); //呼吸灯
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        Builder mBuilder = new Builder(context, "boFangId");
        //设置状态栏小图标
        mBuilder.setSmallIcon(R.drawable.app120x120);
        //设置优先级
        mBuilder.setPriority(Notification.PRIORITY_MAX);//2
        mBuilder.setOngoing(true); //不可移除
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        return mBuilder;
    }

    /**
     * 加载中
     */
    public static void jiaZai() {
        // Without a current item there is nothing to count down for, so no thread is started.
        if(GlobalData.searchVoBo == null){
            return;
        }
        final int ci;
        // Bumping the counter and resetting the flag together under the lock means an older thread
        // sees the change at its next check and stops.
        synchronized (TongZhiBoUtil.class) {
            ci = ++jiaZaiCi;
            GlobalData.boTimeFlag = 20;
        }
        new Thread(){
            @Override
            public void run() {
                while (true){
                    synchronized (TongZhiBoUtil.class) {
                        // Exits when a newer jiaZai call has replaced this one or the count is
                        // used up; from a fresh start the posts read 20, 19 down to 1, about a
                        // second apart, and the loop ends once the flag reaches 0.
                        if (ci != jiaZaiCi || GlobalData.boTimeFlag <= 0) {
                            break;
                        }
                        // showBoFang runs while the lock is held, so another jiaZai call cannot
                        // reset the count between this post and the decrement.
                        TongZhiBoUtil.showBoFang();
                        GlobalData.boTimeFlag--;
                    }
                    try {
                        // An interrupt only prints the trace, and the loop goes on to its next
                        // check.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

}
