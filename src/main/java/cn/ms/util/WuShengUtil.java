package cn.ms.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 无声播放
 * A silent AudioTrack looping one second of zeros keeps the app counted as playing while it
 * downloads or caches in the background. Real playback stops it. Both calls may repeat.
 */
public class WuShengUtil {
    private static String tag = "WuShengUtil接口";
    private static AudioTrack audioTrack;

    /** 开启 */
    public static synchronized void qiDong() {
        if (audioTrack != null) {
            return;
        }
        AudioTrack track = null;
        try {
            int hz = 8000;
            // 1秒的静音，16位单声道
            byte[] kong = new byte[hz * 2];
            track = new AudioTrack(AudioManager.STREAM_MUSIC, hz, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, kong.length, AudioTrack.MODE_STATIC);
            track.write(kong, 0, kong.length);
            track.setLoopPoints(0, hz, -1);
            track.play();
            audioTrack = track;
        } catch (Exception e) {
            CommonUtil.i(tag, "启动失败", e);
            if (track != null) {
                track.release();
            }
        }
    }

    /** 停止 */
    public static synchronized void zanTing() {
        if (audioTrack == null) {
            return;
        }
        try {
            audioTrack.stop();
            audioTrack.release();
        } catch (Exception e) {
            CommonUtil.i(tag, "停止失败", e);
        }
        audioTrack = null;
    }
}
