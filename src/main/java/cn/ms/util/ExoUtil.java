/*
 * Most playback commands go either to one shared SimpleExoPlayer or, when GlobalData.isTtsBfq is
 * set, to TtsExoLj or TtsLxLj, chosen by GlobalData.isZaiXian. getMediaPlayer must run before
 * setUrl or setUrlBenDi, which use the exoPlayer field without a null check. The static isPlaying
 * flag is written by start, pause and the player listener. juHe reads that flag to update the play
 * button, rotation, notification, audio focus and wifi lock together. seekToQuChong and
 * juHeQuChongFlag let the listener skip juHe after seeks and focus changes, and one shared focus
 * listener starts or pauses playback.
 */
package cn.ms.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.luoji.GongGongLuoJi;
import cn.ms.common.luoji.XuanZhuanLuoJi;
import cn.ms.common.service.MsControllerCompat;
import cn.ms.common.tts.TtsExoLj;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.pages.R;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 音频播放接口
 */
public class ExoUtil {

	private static String tag="ExoUtil接口";
	/**
	 * Built by getMediaPlayer and set back to null by release, or by getMediaPlayer itself when it
	 * runs in TTS mode.
	 */
	public static SimpleExoPlayer exoPlayer;
	/**
	 * start and pause set this before the player acts, so toggles see the new state at once;
	 * onIsPlayingChanged later overwrites it with the player's real state.
	 */
	public static boolean isPlaying = false; //是否正在播放
	/**
	 * Holds the last requestAudioFocus result, or 0 after release or transient loss; jiaoDianGet
	 * asks again only while it is 0, so a failed request (0) is retried.
	 */
	private static int jiaoDianFlag=0;
	/**
	 * jian15 and jia15 set this to 1; the listener then skips juHe twice (1 to 2, 2 to 3) and acts
	 * from 3 on; startJuHe and pauseJuHe reset it to 0.
	 */
	public static int seekToQuChong=0;
	/**
	 * The focus listener sets this before start or pause, so the next player callback skips juHe
	 * once.
	 */
	public static boolean juHeQuChongFlag=false;
	/**
	 * Bound to the ExoPlayer audio session; created by setZq and released by guanZq, release or a
	 * TTS-mode getMediaPlayer.
	 */
	private static LoudnessEnhancer leVo;

	public static SimpleExoPlayer getMediaPlayer() {
		// In TTS mode any ExoPlayer and its enhancer are torn down and null is returned, so
		// callers must handle null.
		if(GlobalData.isTtsBfq) {
			if(exoPlayer!=null) {
				isPlaying=false;
				if (leVo != null) {
					leVo.release();
					leVo=null;
				}
				exoPlayer.release();
				exoPlayer=null;
			}
			return null;
		}

		// Frees the TTS engines first, so the TTS and ExoPlayer paths do not play at once.
		TtsExoLj.releaseZq();
		TtsLxLj.release();

		if(exoPlayer==null) {
			exoPlayer=new SimpleExoPlayer.Builder(GlobalData.contextTemp).build();
			// Noisy-audio handling is applied only when the player is built, and only if
			// LanYaDuanKaiFlag is 1.
			if(GlobalData.sheZhiVo!=null && GlobalData.sheZhiVo.getLanYaDuanKaiFlag() ==1) {
				setHandleAudioBecomingNoisy(true);
			}
			exoPlayer.addListener(new Player.Listener() {
				@Override
				public void onIsPlayingChanged(boolean isP) {
					Player.Listener.super.onIsPlayingChanged(isP);
					// Keeps isPlaying in step with changes not made through start or pause, such
					// as buffering stalls.
					isPlaying=isP;

					if(seekToQuChong==1||seekToQuChong==2) { //跳转后忽略随后的状态变化
						seekToQuChong ++;
						return;
					}
					if(juHeQuChongFlag) { //跳过一次聚合
						juHeQuChongFlag=false;
						return;
					}
					// Any other change brings the UI, notification, focus and wifi lock in line
					// with isPlaying.
					juHe();
				}
			});
		}
		return exoPlayer;
	}

	/**
	 * 设置音效
	 */
	public static void setZq(int value) {
		if (GlobalData.isTtsBfq) {
			// With isTtsBfq set and isZaiXian false, nothing happens.
			if(GlobalData.isZaiXian) {
				TtsExoLj.setZq(value);
			}
		} else {
			if (exoPlayer != null) {
				if(leVo==null) {
					leVo = new LoudnessEnhancer(exoPlayer.getAudioSessionId());
				}

				if(!leVo.getEnabled()) {
					leVo.setEnabled(true);
				}

				// value is in decibels; setTargetGain takes millibels, so value 3 gives 3000.
				leVo.setTargetGain(value*1000);

			}
		}
	}

	/**
	 * 关闭音效
	 */
	public static void guanZq() {
		if (GlobalData.isTtsBfq) {
			if(GlobalData.isZaiXian) {
				TtsExoLj.guanZq();
			}
		} else {
			// Nulling the field makes the next setZq build a fresh enhancer.
			if (leVo != null) {
				leVo.setEnabled(false);
				leVo.release();
				leVo=null;
			}
		}
	}


	/**
	 * 判断是否为空
	 */
	public static boolean isEmpty() {
		// Reflects only the ExoPlayer; TTS playback is not considered.
		if(exoPlayer==null) {
			return true;
		}
		return false;
	}

	/**
	 * 设置播放地址
	 */
	public static void setUrl(String url, int playId, Map<String, String> headers) {
		// Produces DataSource instances through which media data is loaded.
		DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(
				com.google.android.exoplayer2.util.Util.getUserAgent(GlobalData.contextTemp, "ExoPlayer")).setConnectTimeoutMs(8000)
				.setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true);
		// The headers go on every request this source makes; null or empty leaves only the user
		// agent and timeouts.
		if(headers != null && !headers.isEmpty()) {
			httpDataSourceFactory.setDefaultRequestProperties(headers);
		}
		// Wrapping the HTTP factory lets file and content URIs load as well as http ones.
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(GlobalData.contextTemp, null, httpDataSourceFactory);
		MediaItem mi = MediaItem.fromUri(Uri.parse(url));

		// This is the MediaSource representing the media to be played.
		BaseMediaSource videoSource;

		// Chosen by substring anywhere in the URL, so "a.m3u8?x=1" is played as HLS.
		if(url.contains(".m3u8")) {
			videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mi);
		}else {
			if(url.contains(".aac")) {
				// Constant-bitrate seeking lets AAC streams without a seek index still be seeked.
				DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
				videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory).createMediaSource(mi);
			}else {
				videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mi);
			}
		}

		// playId is passed as the start position in milliseconds.
		exoPlayer.setMediaSource(videoSource, playId);
	}

	/**
	 * 设置播放地址
	 */
	public static void setUrlBenDi(String url, int playId) {
		MediaItem mi = MediaItem.fromUri(Uri.parse(url));

		// Produces DataSource instances through which media data is loaded.
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(GlobalData.contextTemp);

		// This is the MediaSource representing the media to be played.
		ProgressiveMediaSource videoSource;

		// All local files get constant-bitrate seeking, whatever their format.
		DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
		videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory).createMediaSource(mi);

		exoPlayer.setMediaSource(videoSource, playId);
	}

	/**
	 * 设置音频输出断开时自动暂停
	 */
	public static void setHandleAudioBecomingNoisy(boolean bl) {
		if (GlobalData.isTtsBfq) {
			if(GlobalData.isZaiXian) {
				TtsExoLj.setHandleAudioBecomingNoisy(bl);
			}
		} else {
			if (exoPlayer != null) {
				exoPlayer.setHandleAudioBecomingNoisy(bl);
			}
		}
	}

	/**
	 * 播放暂停
	 */
	public static void boFangZanTing() {
		// Decides on isPlaying, which start and pause set before the player confirms.
		if(isPlaying) {
			pauseJuHe();
		}else {
			startJuHe();
		}
	}

	/**
	 * 播放启动
	 */
	public static void startJuHe() {
		BoLuoJi.moShiXiaFlag=false;
		seekToQuChong=0;

		// Does nothing if already playing, so repeated calls do not reset the start time or the
		// timer.
		if(!isPlaying) {
			start();
			// juHe is called directly only on the TtsLxLj path; for ExoPlayer it comes from the
			// listener.
			if(GlobalData.isTtsBfq) {
				if(!GlobalData.isZaiXian) { //离线tts播放
					juHe();
				}
			}
			GlobalData.stscTime = new Date().getTime();

			// Auto timer is armed at most once until release clears GlobalData.isQiDong, and only
			// if the stored flag is "1".
			if(!GlobalData.isQiDong && "1".equals(FileUtil.readFileNei("ziDongDingShiStr"))) { //设置自动定时
				String dingShiLeiXing = FileUtil.readFileNei("dingShiLeiXing");
				if("jiShu".equals(dingShiLeiXing)) { //按集数
					List<Integer> jiShuList = GlobalData.sheZhiVo.getJiShuList();
					if(!jiShuList.isEmpty()) {
						GlobalData.isQiDong=true;
						// Count mode uses the first entry of the list.
						GlobalData.jiShu = jiShuList.get(0);
						GlobalData.shi=0;
						GlobalData.fen=0;
					}
				}else { //按时长
					List<Integer> dingShiList=GlobalData.sheZhiVo.getDingShiList();
					if(!dingShiList.isEmpty()) {
						GlobalData.isQiDong=true;
						GlobalData.jiShu = 0;
						Integer dingShi = dingShiList.get(0);
						// For example, 30 minutes gives 1,800,000 ms.
						GlobalData.dingShiTime = dingShi*60*1000; //毫秒

						Date date = new Date();
						int hour = date.getHours() * 60; //当前小时折算的分钟
						int fen = date.getMinutes(); //当前分钟
						// At 23:50 with 30 minutes, ss is 1380+50+30=1460, so the hour is 24 and
						// the minute 20; the hour then wraps to 0 on the next day.
						int ss = hour + fen + dingShi; //定时结束时刻的分钟数
						int dingShiSi = ss / 60;
						GlobalData.dingShiFen = ss - dingShiSi*60;

						if(dingShiSi>=24) {
							dingShiSi = dingShiSi - 24;
							GlobalData.dingShiRiQi= DateUtil.addDay(date, 1);
						}else {
							GlobalData.dingShiRiQi= DateUtil.dateToStr();
						}
						GlobalData.dingShiShi=dingShiSi;
					}
				}
			}
		}
	}

	/**
	 * 播放暂停
	 */
	public static void pauseJuHe() {
		// Resetting here means the pause's own listener callback runs juHe.
		seekToQuChong=0;
		if (isPlaying) {
			pause();
			if(GlobalData.isTtsBfq) {
				if(!GlobalData.isZaiXian) { //离线tts播放
					juHe();
				}
			}
		}
	}


	/**
	 * 播放暂停
	 */
	public static void pauseJuHeXc() {
		// Runs pauseJuHe on GlobalData.handler's thread rather than the caller's.
		Runnable runnable = new Runnable() {
			public void run() {
				pauseJuHe();
			}
		};
		//把线程运行到主线程实现UI更新
		GlobalData.handler.post(runnable);
	}


	/**
	 * 播放
	 */
	public static void start() {
		try {
			// Errors are logged and swallowed, leaving isPlaying true even if playback did not
			// start.
			isPlaying=true;
			if(GlobalData.isTtsBfq) {
				if(GlobalData.isZaiXian) { //在线tts播放
					TtsExoLj.start();
				}else { //离线tts播放
					TtsLxLj.start();
				}
			}else {
				if (exoPlayer != null) {
					exoPlayer.play();
				}
			}
		}catch(Exception ee) {
			CommonUtil.i(tag, "", ee);
		}
	}

	/**
	 * 暂停
	 */
	public static void pause() {
		try {
			// As in start, the flag changes before the call, and failures are only logged.
			isPlaying=false;
			if(GlobalData.isTtsBfq) {
				if(GlobalData.isZaiXian) { //在线tts播放
					TtsExoLj.pause();
				}else { //离线tts播放
					TtsLxLj.pause();
				}
			}else {
				if (exoPlayer != null) {
					exoPlayer.pause();
				}
			}
		}catch(Exception ee) {
			CommonUtil.i(tag, "", ee);
		}
	}

	/**
	 * 根据播放状态更新界面、通知和焦点
	 */
	public static void juHe() {
		// The button icon changes only on the boFangYeMian page; cast or lookup errors are ignored
		// so the remaining updates still run.
		if(isPlaying) {
			try{
				if("boFangYeMian".equals(GlobalData.yeMian)){
					ImageView boId = ((Activity) GlobalData.contextTemp).findViewById(R.id.boFangId);
					// TTS playback with WenGaoFlag 1 uses a different drawable set.
					if(GlobalData.isTtsBfq && GlobalData.sheZhiVo.getWenGaoFlag()==1) {
						boId.setImageResource(R.drawable.t1_zan_ting);
					}else {
						boId.setImageResource(R.drawable.t1_zan_ting_lv);
					}
				}
			}catch(Exception ee){

			}
			XuanZhuanLuoJi.bo();
			TongZhiBoUtil.showBoFang();
			// Playing takes audio focus and a wifi lock; the other branch releases both.
			jiaoDianGet();
			WifiUtil.getSuo();
		}else {
			try{
				if("boFangYeMian".equals(GlobalData.yeMian)){
					ImageView boId = ((Activity) GlobalData.contextTemp).findViewById(R.id.boFangId);
					if(GlobalData.isTtsBfq && GlobalData.sheZhiVo.getWenGaoFlag()==1) {
						boId.setImageResource(R.drawable.t1_bo);
					}else {
						boId.setImageResource(R.drawable.t1_bo_lv);
					}
				}
			}catch(Exception ee){
			}
			XuanZhuanLuoJi.pause();
			TongZhiBoUtil.showBoFang();
			jiaoDianShiFang();
			WifiUtil.deleteSuo();
		}
		// Runs in both branches so the media controller's play/pause action matches.
		MsControllerCompat.setCustom(MsControllerCompat.boOrZan);
	}

	/**
	 * 是否正在播放
	 */
	public static boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * 播放停止
	 */
	public static void release() {
		try {
			// Order matters: clear the flags, pause (which may run juHe), blank the notification,
			// free the player, and only then clear isTtsBfq so the next getMediaPlayer builds an
			// ExoPlayer.
			GlobalData.jiLuTimeFlag=false;
			GlobalData.isQiDong=false;
			GlobalData.playId=null;

			pauseJuHe();
			TongZhiBoUtil.showKongBai();
			if(GlobalData.isTtsBfq) {
				TtsExoLj.releaseZq();
				TtsLxLj.release();
			}else {
				if (exoPlayer != null) {
					// isTtsBfq is false here, so guanZq frees the enhancer before the player goes.
					guanZq();
					exoPlayer.release();
					exoPlayer = null;
				}
			}
			GlobalData.isTtsBfq=false;

			GongGongLuoJi.clear(GlobalData.tingShu);
		}catch(Exception ee) {
			Log.i(tag, "", ee);
		}
	}

	public static void jian15() {
		if(GlobalData.isTtsBfq) {
			if(GlobalData.isZaiXian) {
				TtsExoLj.jian15();
			}else {
				TtsLxLj.jian15();
			}
		}else {
			// Moves back 15000 ms only if the result is positive; at 12 s the call does nothing.
			int seek = getCurrentPosition()-15000;
			if(seek>0) {
				// Makes the listener skip juHe for its next two state changes.
				seekToQuChong=1;
				seekTo(seek);
				if(!isPlaying) { //未播放时手动更新进度
					BoLuoJi.setJinDu(seek);
					BoLuoJi.setCurrentTime(GlobalData.searchVoBo, seek);
					MsControllerCompat.setCustom(MsControllerCompat.currentPosition);
				}
			}
		}
	}

	public static void jia15() {
		if(GlobalData.isTtsBfq) {
			if(GlobalData.isZaiXian) {
				TtsExoLj.jia15();
			}else {
				TtsLxLj.jia15();
			}
		}else {
			// Skipped when the target is past GlobalData.duration: with 100000 and a position of
			// 90000, 105000 is not applied.
			int seek = getCurrentPosition()+15000;
			if(seek<GlobalData.duration) {
				seekToQuChong=1;
				seekTo(seek);
				if(! isPlaying) { //未播放时手动更新进度
					BoLuoJi.setJinDu(seek);
					BoLuoJi.setCurrentTime(GlobalData.searchVoBo, seek);
					MsControllerCompat.setCustom(MsControllerCompat.currentPosition);
				}
			}
		}
	}


	/**
	 * cc is a position in milliseconds.
	 */
	public static void seekTo(int cc) {
		if(GlobalData.isTtsBfq) {
			if(GlobalData.isZaiXian) { //在线
				TtsExoLj.seekTo(cc);
			}else {
				TtsLxLj.seekTo(cc);
			}
		}else {
			if (exoPlayer != null) {
				exoPlayer.seekTo(cc);
			}
		}
	}

	/**
	 * 调节播放速度
	 */
	public static void setPlaybackParams(float value) {
		try {
			if(GlobalData.isTtsBfq) {
				if(GlobalData.isZaiXian) { //在线
					TtsExoLj.setPlaybackParams(value);
				}else {
					TtsLxLj.setPlaybackParams(value);
				}
			}else {
				if (exoPlayer != null) {
					// The single-argument constructor changes speed and keeps pitch at 1.
					exoPlayer.setPlaybackParameters(new PlaybackParameters(value));
				}
			}
		}catch(Exception ee) {
			CommonUtil.i(tag, "报错", ee);
		}
	}

	/**
	 * 获取当播放进度
	 */
	public static int getCurrentPosition() {
		// In TTS mode the position always comes from TtsLxLj.
		if(GlobalData.isTtsBfq) {
			return TtsLxLj.getCurrentPosition();
		}
		if (exoPlayer != null) {
			return (int) exoPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 获取总时长
	 */
	public static int getDuration() {
		if(GlobalData.isTtsBfq) {
			return TtsLxLj.getDuration();
		}
		if (exoPlayer != null) {
			int du=(int) exoPlayer.getDuration();
			// A negative duration is reported as 0.
			if(du>=0) {
				return du;
			}
		}
		return 0;
	}

	public static int getBufferedPosition() {
		if (exoPlayer != null) {
			return Integer.valueOf(String.valueOf(exoPlayer.getBufferedPosition()));
		}
		return 0;
	}

	public static void jiaoDianGet() {
		// With TongShiZqFlag 1, focus is never requested.
		if(GlobalData.sheZhiVo.getTongShiZqFlag() ==1){
			return;
		}
		// Asking only while the flag is 0 stops repeated juHe calls from stacking requests.
		if(jiaoDianFlag == 0) {
			try {
				mAudioManager = (AudioManager) GlobalData.contextTemp.getSystemService(Context.AUDIO_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					// 1. 根据 API 版本构建音频焦点请求对象（仅 API 26+）
					AudioAttributes playbackAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build();
					// Delayed gain is accepted; a delayed result (nonzero) also blocks new
					// requests until the next release.
					AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(playbackAttributes)
							.setAcceptsDelayedFocusGain(true)
							.setOnAudioFocusChangeListener(mAudioFocusChange)
							.build();
					// 2. 通过 requestAudioFocus(request) 请求焦点
					jiaoDianFlag = mAudioManager.requestAudioFocus(focusRequest);
				} else {
					// Before API 26, focus is requested through the stream-based call.
					jiaoDianFlag = mAudioManager.requestAudioFocus(mAudioFocusChange,
							AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				}
			} catch (Exception E) {
				CommonUtil.i(tag, "失败", E);
			}
		}
	}

	public static void jiaoDianShiFang() {
		try {
			if(mAudioManager != null) {
				// Clearing the flag lets the next jiaoDianGet request focus again.
				jiaoDianFlag =0;
				mAudioManager.abandonAudioFocus(mAudioFocusChange);
				mAudioManager = null;
			}
		}catch (Exception E) {}
	}
	private static AudioManager mAudioManager;
	private static AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int i) {
			switch (i) {
				case AudioManager.AUDIOFOCUS_LOSS:
				{
					// With TongShiZqFlag 1, focus is given up and playback continues.
					if(GlobalData.sheZhiVo.getTongShiZqFlag() ==1){
						jiaoDianShiFang();
						return;
					}
					// With TongShiFlag 1, playback continues; a new thread checks after 10 s and,
					// if still playing, requests focus again.
					if(GlobalData.sheZhiVo.getTongShiFlag() ==1){
						jiaoDianShiFang();
						//允许同时播放时, 10秒后仍在播放则重新获取焦点
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(10000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(isPlaying) {
									jiaoDianGet();
								}
							}
						}.start();
					}else {
						// Otherwise playback pauses fully, which also releases focus through juHe.
						pauseJuHe();
					}
					break;
				}
				case AudioManager.AUDIOFOCUS_GAIN:
				{
					if(GlobalData.sheZhiVo.getTongShiZqFlag() ==1){
						return;
					}
					// Regaining focus always resumes playback; the skip flag keeps the listener
					// from running juHe for it.
					jiaoDianFlag=1;
					juHeQuChongFlag=true;
					ExoUtil.start();
					break;
				}
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				{
					if(GlobalData.sheZhiVo.getTongShiZqFlag() ==1){
						return;
					}

					// Pauses without juHe, so focus is not abandoned and a later AUDIOFOCUS_GAIN
					// can still arrive.
					jiaoDianFlag=0;
					juHeQuChongFlag=true;
					ExoUtil.pause();
					break;
				}
				default:
			}
		}
	};
}
