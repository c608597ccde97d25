/*
 * Plays synthesized paragraph audio through one shared ExoPlayer whose playlist, mp3Source, is a
 * concatenation of per-paragraph audio files. init builds the player, registers the listeners,
 * applies loudness gain, speed and headphone settings from the global settings, and then starts
 * the WebSocket reader if its thread flag is off. boFangYiJi seeds the playlist from cached files,
 * and each track change moves TtsLxLj.duanLuoXuHao on by one. When the playlist ends, it is
 * cleared and the code waits up to five seconds for new audio before giving up. isSeekQuChong is
 * set before every clear of the playlist, so the ended and position callbacks that arrive before
 * the next READY are ignored.
 */
package cn.ms.common.tts;

import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.service.MsControllerCompat;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.TtsZhuBoVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Util;
import cn.ms.util.exo.DataSourceFactoryByte;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.File;
import java.util.Date;
import java.util.List;

// 文字用实时监听的方式，给文字自动播放
//所有相关的参数，都需要手动处理
public class TtsExoLj {

    private static String tag = "TtsExoLj接口";
    /**
     * Null until init and set back to null by release, so every public method checks it before
     * touching the player.
     */
    public static SimpleExoPlayer exoPlayer;//主唱播放器
    public static int rongLiang = 1000;

    //配置
    public static TtsZhuBoVo ttsZhuBoVo;//当前播放的朱波

    //播泡封装
    public static ConcatenatingMediaSource mp3Source = new ConcatenatingMediaSource();

    /**
     * Set to true right before each mp3Source.clear() or manual seek, and reset to false on
     * STATE_READY or onPlayerError.
     */
    private static boolean isSeekQuChong = false;//给段落加个去重，不去的话有时候会播空白mp3

    /**
     * When a player already exists this skips all setup, but it still restarts the WebSocket
     * reader if its thread flag is false.
     */
    public static void init(){
        if (TtsExoLj.exoPlayer == null) {
            // Create an ExoPlayer and set it as the player for content playback.
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(GlobalData.contextApp);
            exoPlayer = builder.build();

            jianTing();//要先监听再设置值

            // Gain comes from the user's own value when its flag is 1, otherwise from the config.
            // A value of 0 turns the enhancer off, and any other value goes to setZq; for example,
            // 3 becomes a 3000 mB target.
            int zq = 0;
            int zqQuanBuVlaue = 0;
            // 设置-专属-全局参数
            if (GlobalData.sheZhiVo.getZqQuanBuFlag() == 1) {
                zqQuanBuVlaue = GlobalData.sheZhiVo.getZqQuanBuVlaue();
            }else{
                zqQuanBuVlaue = GlobalData.configVo.getZq();
            }
            if (zqQuanBuVlaue == 0){
                guanZq();
            }else{
                zq = zqQuanBuVlaue;
                setZq(zq);
            }

            // 播放速度设置
            float bs = GlobalData.sheZhiVo.getBsZaiXianVlaue();
            setPlaybackParams(bs);

            // 设置耳机断开暂停
            if (GlobalData.sheZhiVo != null && GlobalData.sheZhiVo.getLanYaDuanKaiFlag() == 1) {
                setHandleAudioBecomingNoisy(true);
            }

            //监听
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    // jia15 and jian15 set seekToQuChong to 1, so the next two playing-state
                    // changes only raise it to 3 and return without updating ExoUtil.isPlaying.
                    if (ExoUtil.seekToQuChong == 1||ExoUtil.seekToQuChong == 2){
                        ExoUtil.seekToQuChong++;
                        return;
                    }
                     // juHeQuChongFlag swallows exactly one state change and is then reset.
                     if (ExoUtil.juHeQuChongFlag){
                        ExoUtil.juHeQuChongFlag = false;
                        return;
                    }
                    ExoUtil.isPlaying = isPlaying;
                    ExoUtil.juHe();
                }
            });
        }

        // 网络连接
        if (WebSocketLj.hcXianCheng == false) {
            //开启读取数据
            WebSocketLj.init(false);
        }

    }

    /**
     * Returns false, leaving the player untouched, when TtsLxLj.boFangYiJi2 rejects the album.
     * Otherwise it queues up to five consecutive paragraphs from the current position, stopping at
     * the first one with no cached audio file or at the end of the text.
     */
    public static boolean boFangYiJi(AlbumVo vo) {
        WebSocketLj.isQieHuan = true;

        // 缓存还有播的
        if (TtsLxLj.boFangYiJi2(vo)) {
            List<String> text2List = TtsLxLj.textList;
            int textSize = text2List.size();
            boolean isGengXin = true;
            for (int i = 0; i < 5; i++) {
                // 下一段落，校验段落
                int next = TtsLxLj.getCurrentPosition() + i;
                if (next >= textSize) {
                    break;
                }

                // 取值
                String text = text2List.get(next);
                // The id is built from the voice, the album, the index and the text, and it also
                // serves as the cache file name.
                String id = WebSocketLj.getTextId(ttsZhuBoVo,vo,next,text);
                // 缓存音频
                File file = new File(FileUtil.getTtsPath() + id);
                if (!file.exists()){
                    break;
                }
                String ciMsg = "缓存段落" + id + ",get成功,isHouTai=" + GlobalData.isHouTai;
                WebSocketLj.ciShiList.add(DateUtil.dateToString(new Date(), "HH:mm:ss.SSS") + "/" + ciMsg);
                CommonUtil.i(tag,ciMsg);

                // 首段命中缓存，清空旧音频
                if (i == 0) {
                    // A cache hit on the first paragraph clears the old playlist once before
                    // anything is added. isGengXin false then skips the rebuild below.
                    isGengXin = false;
                    isSeekQuChong = true;
                    mp3Source.clear();
                }

                WebSocketLj.setChongZhi(next);

                DataSourceFactoryByte dataSourceFactory = new DataSourceFactoryByte(file);
                ProgressiveMediaSource mp3Media = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri("tts音频"));
                mp3Source.addMediaSource(mp3Media);

                // prepare runs only when the first file is added. Later files extend the source
                // that has already been handed to the player.
                if (mp3Source.getSize() == 1) {
                    prepare();
                }
            }

            //更新
            if (isGengXin) {
                // The current paragraph had no cached audio, so the playlist is dropped and
                // WebSocketLj.chongZhi is left to supply fresh audio.
                isSeekQuChong = true;
                mp3Source.clear();
                WebSocketLj.chongZhi();
            }

            WebSocketLj.hcSuo = false;

            TtsLxLj.text2List.clear();
            TtsLxLj.album2Vo = null;

            //如果没有采用接口，就重新连接下
            if (WebSocketLj.isInit) {
                //开启读取数据
                WebSocketLj.init(false);
            }

            return true;
        }
        return false;
    }

    /**
     * 需要ui动画
     */
    public static void prepare() {
        // setMediaSource and prepare run later on GlobalData.handler's thread. By then release may
        // have nulled the player, hence the null check.
        GlobalData.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 异常处理，如果已release
                    if (exoPlayer != null) {
                        exoPlayer.setMediaSource(mp3Source);
                        exoPlayer.prepare();
                    }
                } catch (Exception e) {
                    CommonUtil.i(tag,"",e);
                }
            }
        });
    }

    /**
     * 播放
     */
    public static void start() {
        // With an empty playlist this does nothing unless WebSocketLj.isInit is set. In that case
        // it marks playback as stopped, shows the loading dialog and reconnects instead of calling
        // play.
        if (mp3Source.getSize() == 0) {
            if (WebSocketLj.isInit) {
                ExoUtil.isPlaying = false;
                WebSocketLj.isBoAnNiu = true;
                LoadingDialog.show("连接中...");
                // 开启
                WebSocketLj.init(false);
            }
        } else if (exoPlayer != null) {
            exoPlayer.play();
        }
    }

    /**
     * 暂停
     */
    public static void pause() {
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    /**
     * 数据错误上报
     * @param index 下一段的序号
     * @param mark 上报标记
     */
    private static void errorShangBao(int index,String mark) {
        // Only logs when a search item is being played. It dumps the title, album, network state,
        // voice and paragraph counts, plus the timing list ciShiList.
        if (GlobalData.searchVoBo == null){
            return;
        }
        LogUtilHou.i(tag, GlobalData.searchVoBo.getTitle());
        LogUtilHou.i(tag, JSON.toJSONString(GlobalData.albumVoBo));
        LogUtilHou.i(tag, "wangLuo=" + Util.isOpenNetwork(false) + ",isHouTai=" + GlobalData.isHouTai + ",zhuBo=" + TtsExoLj.ttsZhuBoVo.getId());
        LogUtilHou.i(tag, "段落总数=" + TtsLxLj.textList.size() + ",下一段="+index);

        LogUtilHou.i(tag, JSON.toJSONString(WebSocketLj.ciShiList));
        LogUtilHou.i(tag + "172"+mark,"tts意外中断");
        LogUtilHou.setHouTai();
        // Cleared so the next report holds only the events recorded after this one.
        WebSocketLj.ciShiList.clear();
    }

    /**
     * 监听exoPlayer
     */
    private static void jianTing() {
        //监听
        exoPlayer.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int i) {
                Player.Listener.super.onPlaybackStateChanged(i);
                // READY means new audio can play: the seek flag is released, and playback resumes
                // only if ExoUtil still considers the player to be playing.
                if (i == Player.STATE_READY) {
                    // callback called and ready to play
                    isSeekQuChong = false;
                    //如果ready,那就是能放了，取消播放动画
                    TtsLxLj.setYanSe();

                    if (ExoUtil.isPlaying()){
                        exoPlayer.play();
                    }else{
                        ExoUtil.startJuHe();
                    }

                    LoadingDialog.cancel();
                    MsControllerCompat.setCustom(MsControllerCompat.info);
                } else if (i == Player.STATE_ENDED) {
                    // callback called and end of stream
                    if (isSeekQuChong){
                        return;
                    }
                    //播放完成了，加载下一段
                    int next = TtsLxLj.duanLuoXuHao + 1;
                    int position = GlobalData.configVo.getPianWei();
                    int jian = next + position;
                    if (jian >= TtsLxLj.textList.size()) {
                        //没有了，那就自动下一单
                        BoLuoJi.boXiaFangFa(false);
                        return;
                    }
                    if (jian >= TtsLxLj.textList.size() - 2) {
                        //容错
                        errorShangBao(next,"容错");
                        //没有了，那就自动下一单
                        BoLuoJi.boXiaFangFa(false);
                        return;
                    }
                    // The playlist is emptied, and a background thread polls once a second for
                    // five seconds. If ExoUtil.isPlaying() turns true in that time, the index is
                    // advanced and the thread returns.
                    isSeekQuChong = true;
                    mp3Source.clear();
                    int finalDuanLuoXuHao = next;
                    LogUtilHou.i(tag,"等待5秒,下一段="+next);
                    LoadingDialog.show(false);
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                // When the WebSocket is already closed, the wait is skipped and
                                // the failure path runs at once.
                                if (!WebSocketLj.isClosed()) {
                                    for (int i = 0; i < 5; i++) {
                                        Thread.sleep(1000);
                                        if (ExoUtil.isPlaying()){
                                            TtsLxLj.duanLuoXuHao = finalDuanLuoXuHao;
                                            LogUtilHou.i(tag,"等待成功了");
                                            return;
                                        }
                                    }
                                }
                                // Failure handling runs on the handler: it pauses, releases the
                                // WebSocket and shows either a network message or an interruption
                                // message. The interruption message also produces a report tagged
                                // foreground or background.
                                GlobalData.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.cancel();
                                        ExoUtil.pauseJuHe();
                                        WebSocketLj.release();
                                        if ("网络问题".equals(WebSocketLj.errorMsg)){
                                             Util.showModal("AI123在线接口-联网失败：1.请检网络是否畅通。 2.是否给了后台权限（账号页面-教程-后台）");
                                        }else{
                                            Util.showModal("AI123在线接口-意外中断。请点击播放按钮，重新试试");
                                            if (GlobalData.isHouTai){
                                                errorShangBao(finalDuanLuoXuHao,"意外中断后台");
                                            }else {
                                                errorShangBao(finalDuanLuoXuHao,"意外中断前台");
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                CommonUtil.i(tag,"",e);
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                try {
                    // reason is not checked, so every discontinuity counts as one paragraph.
                    // Clears and manual seeks therefore set isSeekQuChong first, and jia15 and
                    // jian15 set the index themselves.
                    if (isSeekQuChong){
                        return;
                    }
                    //可能会出现一个块的情况哦
                    //位置变化了，更新当前进度
                    int next = TtsLxLj.duanLuoXuHao + 1;
                    int position = GlobalData.configVo.getPianWei();
                    int jian = next + position;
                    // The same bound check as STATE_ENDED, but without the two-paragraph margin.
                    if (jian >= TtsLxLj.textList.size()) {
                        //没有了，那就自动下一单
                        BoLuoJi.boXiaFangFa(false);
                    } else {
                        TtsLxLj.duanLuoXuHao = next;

                        // 自动下一步
                        if (GlobalData.searchVoBo != null) {
                            BoLuoJi.setCurrentTime(GlobalData.searchVoBo, next);
                        }

                        // 更新段落颜色
                        TtsLxLj.setYanSe();
                    }
                } catch (Exception e) {
                    ApiResponse.returnErrorMsgShow(tag + "报错",e);
                }
            }

            //播放错误
            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                try {
                    // Resets the flag so later callbacks are not swallowed after a failed load.
                    // The error itself is only logged.
                    isSeekQuChong = false;
                    CommonUtil.i(tag,"error=" + error);
                } catch (Exception ex) {
                    Log.i(tag, "", ex);
                }
            }
        });
    }

    /**
     * 进度
     * @param duanLuoXuHao 段落序号
     */
    public static void seekTo(int duanLuoXuHao) {
        // Jumps to any paragraph by emptying the playlist and having WebSocketLj.chongZhi refill
        // it from the new index. It does nothing when there is no player.
        if (exoPlayer != null) {
            LogUtilHou.i(tag, "seekTo=" + duanLuoXuHao);
            LoadingDialog.show();
            WebSocketLj.isQieHuan = true;
            TtsLxLj.duanLuoXuHao = duanLuoXuHao;
            isSeekQuChong = true;
            mp3Source.clear();
            WebSocketLj.chongZhi();
        }
    }

    /**
     * 从头
     * @param duanLuoXuHao 段落序号
     */
    public static void seekToTou(int duanLuoXuHao) {
        // Like seekTo, but it releases the WebSocket instead of asking it to refill.
        if (exoPlayer != null) {
            TtsLxLj.duanLuoXuHao = duanLuoXuHao;
            isSeekQuChong = true;
            mp3Source.clear();
            WebSocketLj.release();
        }
    }

    /**
     * 上段
     */
    public static void jian15() {
        if (exoPlayer != null) {
            // Two separate checks: the paragraph index must be at least 1, and the playlist must
            // hold an earlier window. If the current window is 0, the cache message is shown even
            // when earlier paragraphs exist.
            int duanLuo = TtsLxLj.duanLuoXuHao - 1;
            if (duanLuo < 0) {
                Util.showModal("没有上一段了");
                return;
            }
            int window = exoPlayer.getCurrentWindowIndex() - 1;
            if (window < 0) {
                Util.showModal("没有上一段的缓存，请拖动滚动条");
                return;
            }
            TtsLxLj.duanLuoXuHao = duanLuo;
            BoLuoJi.setJinDu(TtsLxLj.duanLuoXuHao);

            // Both dedupe flags are set before the seek because the index was already updated by
            // hand. Otherwise the resulting discontinuity would advance it again.
            ExoUtil.seekToQuChong = 1;
            isSeekQuChong = true;
            exoPlayer.seekTo(window, 0L);
        }
    }

    /**
     * 加段
     */
    public static void jia15() {
        if (exoPlayer != null) {
            int duanLuo = TtsLxLj.duanLuoXuHao + 1;
            if (duanLuo >= TtsLxLj.textList.size()) {
                Util.showModal("没有下一段了");
                return;
            }
            int window = exoPlayer.getCurrentWindowIndex() + 1;
            // A next window exists only if its audio is already queued. For example, with 3 items
            // and current window 2, window 3 is rejected.
            if (window >= mp3Source.getSize()) {
                Util.showModal("没有下一段的缓存，请拖动滚动条");
                return;
            }
            TtsLxLj.duanLuoXuHao = duanLuo;
            BoLuoJi.setJinDu(TtsLxLj.duanLuoXuHao);

            ExoUtil.seekToQuChong = 1;
            isSeekQuChong = true;
            exoPlayer.seekTo(window, 0L);
        }
    }

    /**
     * 播放速度设置
     * @param paramsnum 速度倍数
     */
    public static void setPlaybackParams(float paramsnum) {
        if (exoPlayer != null) {
            // The single-argument PlaybackParameters changes speed only and leaves pitch at 1.0.
            exoPlayer.setPlaybackParameters(new PlaybackParameters(paramsnum));
        }
    }

    /**
     * 切换朱波
     */
    public static void qieHuanZhuBo() {
        // Pauses first. Without a player it does a full init; otherwise it drops the queued audio
        // and asks WebSocketLj to rebuild from the paragraph before the current position.
        ExoUtil.pauseJuHe();
        if (exoPlayer == null) {
            init();
        } else {
            WebSocketLj.jiShiQi = 0;
            WebSocketLj.isQieHuan = true;
            isSeekQuChong = true;
            mp3Source.clear();
            WebSocketLj.setChongZhi(TtsLxLj.getCurrentPosition()-1);
        }
    }

    /**
     * Order matters: the WebSocket is released, then the enhancer tied to the player's audio
     * session, then the playlist, and last the player itself. Nulling the player lets init build a
     * new one. Exceptions are ignored.
     */
    public static void release() {
        try {
            if (exoPlayer != null) {
                WebSocketLj.release();
                guanZq();
                isSeekQuChong = true;
                mp3Source.clear();
                exoPlayer.release();
                exoPlayer = null;
            }
        } catch (Exception e) {

        }
    }

    public static void releaseZq() {
        ExoUtil.pauseJuHe();
        release();
    }

    /**
     * 设置耳机断开暂停
     */
    public static void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) {
        if (TtsExoLj.exoPlayer != null) {
            TtsExoLj.exoPlayer.setHandleAudioBecomingNoisy(handleAudioBecomingNoisy);
        }
    }

    /**
     * 总功率增益，单位为"毫贝"（mB），即millibel。
     * 传入的值乘以1000后作为目标增益
     */
    private static LoudnessEnhancer leVo;
    /**
     * The enhancer is created once on the player's audio session id and reused for later calls
     * until guanZq frees it.
     */
    public static void setZq(int zq) {
        if (TtsExoLj.exoPlayer != null) {
            if (leVo == null){
                leVo = new LoudnessEnhancer(exoPlayer.getAudioSessionId());
            }
            if (leVo.getEnabled() == false) {
                leVo.setEnabled(true);
            }
            zq = zq * 1000;
            leVo.setTargetGain(zq);
        }
    }
    /**
     * Disables and frees the native effect, then nulls it so the next setZq creates a new one.
     */
    public static void guanZq() {
        if (leVo != null) {
            leVo.setEnabled(false);
            leVo.release();
            leVo = null;
        }
    }
}
