/*
 * Exposes the app's player to other apps and to hardware media keys through a media session.
 * onCreate builds the session, publishes its token and hooks in mCallback, and onDestroy releases
 * the session. Transport commands are forwarded to ExoUtil and BoLuoJi, and play and pause are
 * first gated by dsfTiShi. Custom actions from a controller push playback state, or metadata built
 * from GlobalData's current searchVoBo and albumVoBo. The fields searchId and tuPianBitmap cache
 * the cover so that repeated info requests for the same album need not fetch it again. Browsing is
 * offered, but the tree it returns is empty.
 */
package cn.ms.common.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.tts.TtsExoLj;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivityLingPai;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.TongZhiBoUtil;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口
 * 自定义接口是为了第三方前端APP使用本APP的播放接口，包括媒体键控制
 */
public class MsServiceCompat extends MediaBrowserServiceCompat {
    private String tag = "MsServiceCompat接口";
    /**
     * Id of the SearchVo whose cover tuPianBitmap holds. It is set before a network load starts,
     * and cleared to an empty string when attaching the cached bitmap throws.
     */
    private String searchId;
    private Context context;
    private MediaSessionCompat mediaSession;
    /**
     * Cached cover for searchId. It is filled only by Glide's onResourceReady, so it stays null
     * while a load is pending or after a load fails.
     */
    private Bitmap tuPianBitmap;
    /**
     * Receives transport controls and media-button intents from any controller bound to the
     * session. Play and pause go through dsfTiShi, while the skip commands do not.
     */
    private MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            // When dsfTiShi returns true, its modal has already been posted and this play request
            // is dropped.
            if (dsfTiShi()) {
                return;
            }
            //播放
            ExoUtil.startJuHe();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (dsfTiShi()) {
                return;
            }
            //暂停
            ExoUtil.pauseJuHe();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            //上一首
            BoLuoJi.boShangClick();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            //下一首
            BoLuoJi.boXiaFangFa(false);
        }

        // Stop, fast-forward, rewind and seek only defer to the base class, so a controller
        // issuing them sees no change in playback.
        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // The base result is discarded; the value returned below alone decides whether the
            // event counts as handled.
            super.onMediaButtonEvent(mediaButtonEvent);
            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return false;
            }
            // Only key-down is acted on; key-up and other actions fall through to return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int key = event.getKeyCode();
                if (key == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    TongZhiBoUtil.jiaZai();
                    BoLuoJi.boShangClick();
                } else if (key == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    // When getLanYaXiaFlag is 2, a next key is swallowed: nothing plays, but true
                    // is still returned.
                    if (GlobalData.sheZhiVo.getLanYaXiaFlag() != 2) {
                        //开始缓冲提示
                        TongZhiBoUtil.jiaZai();
                        BoLuoJi.boXiaFangFa(false);
                    }
                } else {
                    // Any other key toggles playback when some player object exists, whether that
                    // is ExoUtil's player or one of the two TTS engines.
                    if (ExoUtil.exoPlayer != null || TtsExoLj.exoPlayer != null || TtsLxLj.textToSpeech != null) {
                        //播放中，点时只暂停播放
                        ExoUtil.boFangZanTing();
                        return true;
                    }
                    //播放上一次内容
                    SearchVo searchVo = null;
                    // With no player alive, the last item is resumed. The saved searchVoStr file
                    // is used first, then the first history entry; if both are missing, the key is
                    // consumed and nothing plays.
                    String searchVoStr = FileUtil.readFile("searchVoStr");
                    if (StringUtil.isNotEmpty(searchVoStr)) {
                        searchVo = JSON.parseObject(searchVoStr, SearchVo.class);
                    }
                    if (searchVo == null) {
                        if (!GlobalData.liShiList.isEmpty()) {
                            searchVo = GlobalData.liShiList.get(0);
                        }
                    }
                    if (searchVo == null) {
                        return true;
                    }
                    GlobalData.searchVo = searchVo;
                    // The episode is restored from the albumVoStr file. tiaoNeiRong runs only when
                    // that file has content, so a SearchVo without a saved episode sets
                    // GlobalData.searchVo but starts nothing.
                    String albumVoStr = FileUtil.readFile("albumVoStr");
                    AlbumVo albumVo = null;
                    if (StringUtil.isNotEmpty(albumVoStr)) {
                        albumVo = JSON.parseObject(albumVoStr, AlbumVo.class);
                    }
                    //不为空
                    if (StringUtil.isNotEmpty(albumVoStr)) {
                        ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVo, albumVo);
                    }
                }
                //表示事件来自于物理按键
                return true;
            }
            return false;
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            // The state carries speed 0, so a controller cannot extrapolate the position; it must
            // send this action again to get a fresh millisecond value.
            if (MsControllerCompat.currentPosition.equals(action)) {//获取当前位置，模拟毫秒更新
                PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, ExoUtil.getCurrentPosition(), 0)
                        .build();
                mediaSession.setPlaybackState(state);
            } else if (MsControllerCompat.boOrZan.equals(action)) {//播放或暂停
                // Reports playing or paused according to ExoUtil.isPlaying, together with the
                // current position and again with zero speed.
                if (ExoUtil.isPlaying()) {
                    //状态播放中
                    PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PLAYING, ExoUtil.getCurrentPosition(), 0)
                            .build();
                    mediaSession.setPlaybackState(state);
                } else {
                    //状态暂停
                    PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PAUSED, ExoUtil.getCurrentPosition(), 0)
                            .build();
                    mediaSession.setPlaybackState(state);
                }
            } else if (MsControllerCompat.jiaZai.equals(action)) {//加载中说明
                // Shows a loading placeholder, with the artist replaced by the loading text and
                // the title as orderNo, a colon, then title; order 12 titled Intro gives
                // "12：Intro". Does nothing when no episode is selected.
                AlbumVo albumVo = GlobalData.albumVoBo;
                if (albumVo == null) {
                    return;
                }
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "数据加载中...")
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, albumVo.getOrderNo() + "：" + albumVo.getTitle())
                        .build();
                mediaSession.setMetadata(metadata);
            } else if (MsControllerCompat.info.equals(action)) {//获取播放信息
                // Both the album and the episode must be set; otherwise no metadata is published.
                SearchVo searchVo = GlobalData.searchVoBo;
                AlbumVo albumVo = GlobalData.albumVoBo;
                if (searchVo == null || albumVo == null) {
                    return;
                }
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, albumVo.getTrackId())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, searchVo.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, albumVo.getOrderNo() + "：" + albumVo.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, searchVo.getZhuBo())
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, ExoUtil.getDuration());
                // The cached cover is reused only when it belongs to the same SearchVo id and has
                // loaded. Any other case, including a pending or failed earlier load, starts a new
                // fetch.
                if (searchVo.getId().equals(searchId) && tuPianBitmap != null) {
                    try {
                        if (tuPianBitmap == null) {
                            tuPianBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app120x120);
                        }
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, tuPianBitmap);
                    } catch (Exception e) {
                        tuPianBitmap = null;
                        searchId = "";
                    }
                } else {
                    //从网络获取
                    try {
                        // searchId is recorded and the cache is cleared before loading, so each
                        // info action for this album refetches until onResourceReady fills
                        // tuPianBitmap.
                        searchId = searchVo.getId();
                        tuPianBitmap = null;
                        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(searchVo.getCover_path())
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        // Both listener paths add art to the same builder and publish again; the
                        // failure path uses the bundled app icon. Returning false lets Glide still
                        // deliver to the target, whose callback is empty.
                        requestBuilder.listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                //加载失败显示的图片
                                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app120x120);
                                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, defaultBitmap);
                                mediaSession.setMetadata(builder.build());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                //图片加载完成后更新封面
                                tuPianBitmap = resource;
                                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, tuPianBitmap);
                                mediaSession.setMetadata(builder.build());
                                return false;
                            }
                        }).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap arg, Transition<? super Bitmap> arg1) {

                            }
                        });
                    } catch (Exception e) {
                        LogUtilHou.i(tag + "MsService图片", "异常", e);
                        LogUtilHou.setHouTai();
                    }
                }
                // Publishes the text fields at once, without art unless the cached cover was
                // attached; when a fetch was started, the listener later republishes with art.
                mediaSession.setMetadata(builder.build());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // setSessionToken publishes this session to connecting MediaBrowser clients, and
        // setActive(true) lets it receive transport controls and media buttons.
        mediaSession = new MediaSessionCompat(this, "MsServiceCompat");
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(mCallback);
        //设置激活媒体会话
        mediaSession.setActive(true);
        context = this;
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client package gets the same root id; neither the caller nor rootHints is checked.
        return new BrowserRoot("MyMedia", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        CommonUtil.i(tag, "onLoadChildren=" + parentId);
        // Any parent id, the root included, gets an empty list, so browsing shows no items.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    private void setTongJi(String name) {
        CommonUtil.saveTongJiAnNiuRedis(name);
    }

    /**
     * 判断是否弹出使用令牌提示
     *
     * @return 已弹出提示时为true
     */
    private boolean dsfTiShi() {
        // A prompt is needed only when getLingPaiZuanShi and getLingPaiHuangJin are both false and
        // getGuangGao is false. In that case the modal is posted to GlobalData.handler and true is
        // returned at once, before the user answers.
        if (!CommonUtil.getLingPaiZuanShi() && !CommonUtil.getLingPaiHuangJin()) {
            if (CommonUtil.getGuangGao()) {//有广告属性，不处理
                return false;
            }
            //请获取令牌后，再使用第三方播放器。
            GlobalData.handler.post(new Runnable() {
                @Override
                public void run() {
                    Util.showModal("请获取令牌后，再使用第三方播放器。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NEW_TASK is required because the activity is started from a Service
                            // context rather than from an Activity.
                            Intent intent = new Intent(context, ActivityLingPai.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }, false);
                }
            });
            return true;
        }
        return false;
    }

}
