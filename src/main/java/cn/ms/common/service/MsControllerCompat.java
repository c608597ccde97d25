/*
 * Connects a MediaBrowserCompat to the app's MsServiceCompat. Once connected, it builds a
 * MediaControllerCompat from the session token and keeps the browser, controller and token in
 * static fields. init must run first, with GlobalData.contextTemp set. setCustom forwards a custom
 * action string to the session and does nothing until the controller exists. The registered
 * callbacks only delegate to their superclass.
 */
package cn.ms.common.service;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;

public class MsControllerCompat {

	public static String jiaZai = "jiaZai";
	public static String boOrZan = "boOrZan";
	public static String info = "info";
	public static String currentPosition = "currentPosition";
	private static String tag = "MsControllerCompat接口";
	private static MediaBrowserCompat mMediaBrowser;
	private static MediaControllerCompat mMediaController;

	/**
	 * Connecting is asynchronous, so mMediaController stays null until onConnected runs.
	 */
	public static void init() {
        MediaBrowserCompat.ConnectionCallback connectionCallback =
                new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
            	// Stored in the public static token for use outside this callback.
            	token = mMediaBrowser.getSessionToken() ;
            	try {
            		mMediaController = new MediaControllerCompat(GlobalData.contextTemp, token) ;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
                // Registers the callback so that session changes reach mMediaCallBack.
                mMediaController.registerCallback(mMediaCallBack) ;
            }

            @Override
            public void onConnectionSuspended() {
                // 连接暂停，即连接意外断开
            	CommonUtil.i(tag, "与MediaSession服务断开");
            }

            @Override
            public void onConnectionFailed() {
                // 连接失败后回调
            	CommonUtil.i(tag, "连接失败");
            }
        };
        // The null Bundle means no root hints are sent to the service.
        mMediaBrowser = new MediaBrowserCompat(GlobalData.contextTemp,
                new ComponentName(GlobalData.contextTemp, MsServiceCompat.class),
                connectionCallback,
                null); // optional Bundle
        // The result arrives later through connectionCallback.
        mMediaBrowser.connect();
	}

	/**
	 * Sends every transport command in turn in one call, from play through to seekTo(123) and an
	 * empty custom action. It needs mMediaController to be non-null.
	 */
	public void play() {

		mMediaController.getTransportControls().play() ;

		mMediaController.getTransportControls().pause() ;

		mMediaController.getTransportControls().stop() ;

		mMediaController.getTransportControls().fastForward() ;

		mMediaController.getTransportControls().rewind() ;

		mMediaController.getTransportControls().skipToPrevious() ;

		mMediaController.getTransportControls().skipToNext() ;

		mMediaController.getTransportControls().seekTo(123) ;

		mMediaController.getTransportControls().sendCustomAction("", null);
	}
	
	public static void setCustom(String action) {
		if(mMediaController != null) {
			// The null check makes calls made before the connection completes silently ignored.
			mMediaController.getTransportControls().sendCustomAction(action, null);
		}
	}



	/**
	 * Each override only calls super, so no session state is kept here.
	 */
	private static MediaControllerCompat.Callback mMediaCallBack = new MediaControllerCompat.Callback() {

		// 播放状态改变，如 播放 暂停 停止 等
		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state) {
			super.onPlaybackStateChanged(state);
		}

		// MediaSession 调用 setExtras 时回调
		@Override
		public void onExtrasChanged(Bundle extras) {
			super.onExtrasChanged(extras);
		}

		// 当 MediaSession 的 数据出现变化
		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata) {
			super.onMetadataChanged(metadata);
		}

		@Override
		public void onSessionEvent(String event, Bundle extras) {
			super.onSessionEvent(event, extras);
		}
	};
	
	
	/**
	 * Null until onConnected assigns it.
	 */
	public static MediaSessionCompat.Token token ;

}
