/*
 * Wraps one shared MediaPlayer held in static state and keeps it in step with audio focus, the
 * play-page button icon, the playback notification and a wake lock. getMediaPlayer must create the
 * player first; until then every other player method does nothing or returns 0 or false. start and
 * pauseJuHe are the full play and pause paths, while the private pause only stops audio and swaps
 * the icon, which lets focus callbacks pause without giving up focus. jiaoDianFlag and
 * mAudioManager record whether focus is held and are shared by the listener, jiaoDianGet and
 * jiaoDianShiFang. Two debounce checks keep their own timestamps for play taps and track-change
 * taps.
 */
package cn.ms.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import cn.ms.pages.R;

import java.util.Date;

/**
 * 播放器接口
 */
public class MediaUtil {
    private static MediaPlayer mediaPlayer;
    private static String tag = "MediaUtil接口";
    //焦点相关
    private static AudioManager mAudioManager;
    /**
     * 0 means no focus is held; otherwise it holds the last requestAudioFocus result or 1 after a
     * gain callback, and any nonzero value, including a delayed-grant result, makes jiaoDianGet
     * skip its request.
     */
    private static int jiaoDianFlag;
    private static AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN://获得了音频焦点
                    Log.i(tag, "获得了音频焦点");
                    // Set before start so the jiaoDianGet call inside start sees focus as held and
                    // does not request it again.
                    jiaoDianFlag = 1;
                    MediaUtil.start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://短暂性丢失焦点
                    Log.i(tag, "短暂性丢失焦点");
                    jiaoDianFlag = 0;
                    MediaUtil.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://长时间丢失焦点
                    Log.i(tag, "长时间丢失焦点");
                    // With the setting equal to 1 playback is left running: focus is dropped and
                    // requested again on a new thread after 10 seconds; otherwise the full pause
                    // path runs, which also releases focus and the wake lock.
                    if (GlobalData.sheZhiVo.getTongShiFlag() == 1) {
                        jiaoDianShiFang();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(10000);//暂停10秒
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                jiaoDianGet();
                            }
                        }.start();
                    } else {
                        MediaUtil.pauseJuHe();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://短暂性丢失焦点并作降音处理
                    // Handled like a transient loss: playback is paused rather than lowered in
                    // volume, and focus is kept so a later gain callback can resume it.
                    Log.i(tag, "短暂性丢失焦点并作降音处理");
                    jiaoDianFlag = 0;
                    MediaUtil.pause();
                    break;
            }
        }
    };

    /**
     * 获取播放器
     *
     * @return
     */
    public static MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        return mediaPlayer;
    }

    /****
     * 播放或暂停
     */
    public static void boFangZanTing() {
        // A playing player goes through the full pause path; a stopped one goes through start,
        // which also requests focus again.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                MediaUtil.pauseJuHe();
            } else {
                MediaUtil.start();
            }
        }
    }

    /**
     * 开始播放
     */
    public static void start() {
        if (mediaPlayer != null) {
            // The guard keeps a second start from repeating the focus request, notification update
            // and wake lock.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();

                // The icon update is best effort: a failing context cast or view lookup is
                // swallowed so the notification, focus and lock steps still run.
                try {
                    if ("boFangYeMian".equals(GlobalData.yeMian)) {
                        //播放页的播放按钮切换为暂停图标
                        ImageView imgModel = ((Activity) GlobalData.contextTemp).findViewById(R.id.boFangId);
                        if (imgModel != null) {
                            imgModel.setImageResource(R.drawable.t1_zan_ting);
                        }
                    }
                } catch (Exception e) {

                }

                //显示播放图标
                TongZhiBoUtil.showBoFang();
                //获取焦点
                jiaoDianGet();
                //电量不休眠
                WifiUtil.getSuo();
                WuShengUtil.zanTing();
            }
        }
    }

    /**
     * 暂停并同步通知、焦点和唤醒锁
     */
    public static void pauseJuHe() {
        // Only acts fully while playing. When already paused, focus is released and the lock is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            MediaUtil.pause();
            //显示播放图标
            TongZhiBoUtil.showBoFang();
            //释放焦点
            jiaoDianShiFang();
            //电量可休眠
            WifiUtil.deleteSuo();
        } else if (mediaPlayer != null) {
            //释放焦点
            jiaoDianShiFang();
        }
    }

    /**
     * 暂停
     */
    private static void pause() {
        // Only pauses audio and sets the play icon; notification, focus and wake lock are
        // untouched, so a full pause goes through pauseJuHe.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            try {
                if ("boFangYeMian".equals(GlobalData.yeMian)) {
                    //播放页的播放按钮切换为播放图标
                    ImageView imgModel = ((Activity) GlobalData.contextTemp).findViewById(R.id.boFangId);
                    if (imgModel != null) {
                        imgModel.setImageResource(R.drawable.t1_bo);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 释放资源
     */
    public static void release() {
        if (mediaPlayer != null) {
            // The player object is kept, not released; this clears the two global flags, pauses
            // through pauseJuHe and switches the notification to its blank view.
            GlobalData.jiLuTimeFlag = false;
            GlobalData.isQiDong = false;
            MediaUtil.pauseJuHe();
            //显示背景
            TongZhiBoUtil.showKongBai();
        }
    }

    /**
     * 是否播放
     *
     * @return
     */
    public static boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }


    /**
     * stop then reset returns the player to the Idle state, so a data source must be set and
     * prepared before start works again; icon, focus and notification are not updated here.
     */
    public static void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * 进度
     *
     * @param progress
     */
    public static void seekTo(int progress) {
        if (mediaPlayer != null) {
            // progress is a position in milliseconds, the unit MediaPlayer.seekTo takes.
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * 当前位置
     *
     * @return
     */
    public static int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 总时间
     *
     * @return
     */
    public static int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * 调整语速
     *
     * @param speed
     */
    public static void setPlaybackParams(float speed) {
        if (mediaPlayer != null) {
            // The playing state is read first because setting a nonzero speed can start a paused
            // player; if it started, it is paused again so a speed change does not resume
            // playback.
            boolean wasPlaying = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!wasPlaying && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /*************************************获取焦点*****************************************/
    public static synchronized void jiaoDianGet() {
        //如果之前没有焦点，获取焦点
        if (jiaoDianFlag == 0) {
            // The manager is kept so jiaoDianShiFang can tell that a request was made and abandon
            // it.
            mAudioManager = (AudioManager) GlobalData.contextTemp.getSystemService(Context.AUDIO_SERVICE);
            int result;
            // API 26 and later build a media/music focus request that accepts a delayed grant;
            // older versions use the stream-based call with the same listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                AudioFocusRequest mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(mPlaybackAttributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(mAudioFocusChange).build();
                result = mAudioManager.requestAudioFocus(mFocusRequest);
            } else {
                result = mAudioManager.requestAudioFocus(mAudioFocusChange,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            // A granted (1) or delayed (2) result leaves the flag nonzero; a failed request (0)
            // lets the next call try again.
            jiaoDianFlag = result;
        }
    }

    /*************************************释放焦点*****************************************/
    public static synchronized void jiaoDianShiFang() {
        // mAudioManager is cleared afterwards, so a second call, or one with no earlier request,
        // does nothing.
        if (mAudioManager != null) {
            Log.i(tag, "释放焦点");
            jiaoDianFlag = 0;
            //释放音频焦点
            mAudioManager.abandonAudioFocus(mAudioFocusChange);
            mAudioManager = null;
        }
    }

    /******************************************防抖**********************************************/
    private static long boQuChongTime = 0;

    public static boolean boQuChong() {
        boolean flag = false;
        long nowTime = (new Date()).getTime();
        //如果不是第一次点击，并且与上次点击间隔不超过1.5秒
        if (((boQuChongTime != 0) && (nowTime - boQuChongTime <= 1500))) {
            flag = true;
            //消息提示
            CommonUtil.i(tag, "播放1.5秒内去重");
        } else {
            boQuChongTime = nowTime;
        }
        return flag;
    }

    /******************************************防抖**********************************************/
    private static long xiaShangQuChongTime = 0;

    //上一首或下一首2秒防抖
    public static boolean xiaShangQuChong(boolean flag) {
        boolean isCf = false;
        long nowTime = (new Date()).getTime();
        //如果不是第一次点击，并且与上次点击间隔不超过2秒
        if (((xiaShangQuChongTime != 0) && (nowTime - xiaShangQuChongTime <= 2000))) {
            isCf = true;
            CommonUtil.i(tag, "下或上一集，2秒内去重");
            if (flag) {
                Util.showModal("点击太快，请稍等1秒！！！");
            }
        } else {
            xiaShangQuChongTime = nowTime;
        }
        return isCf;
    }
}
