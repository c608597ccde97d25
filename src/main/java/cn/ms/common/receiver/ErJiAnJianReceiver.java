/*
 * Handles media-button broadcasts. A press that arrives within 800 ms of the last accepted one is
 * dropped, using the shared GlobalData.erJiTimeTemp. Otherwise the key code of a key-down event is
 * dispatched to the previous, next or play/pause action, and a statistics entry is recorded.
 * registerHeadsetReceiver asks AudioManager to route media-button events to this class by
 * component name.
 */
package cn.ms.common.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import cn.ms.common.luoji.BoLuoJi;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.TongZhiBoUtil;

import java.util.Date;

/**
 * 按键广播相关类
 * 禁止修改
 */
public class ErJiAnJianReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			// The timestamp is stored before the key event is read. So an up event within 800 ms
			// of its accepted down event is also discarded: down at 0 ms is accepted, up at 100 ms
			// returns early.
			long time = new Date().getTime();
			if((time - GlobalData.erJiTimeTemp) < 800) {
				//太快的点击不运行
				return;
			}
			GlobalData.erJiTimeTemp = time;
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if(event != null) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					anJian(event.getKeyCode());
				}
			}else {
				// A media-button intent that carries no key event falls back to toggling playback.
				ExoUtil.boFangZanTing();
			}
		}
	}

	private void anJian(int keyCode) {
		// Code 88 reloads the notification and takes the previous-click path, 87 takes the next
		// path, and every other code toggles playback.
		if(keyCode == 88) {
			TongZhiBoUtil.jiaZai();
			BoLuoJi.boShangClick();
		}else if(keyCode == 87) {
			TongZhiBoUtil.jiaZai();
			BoLuoJi.boXiaFangFa(false);
		}else {
			ExoUtil.boFangZanTing();
		}
		// Recorded for every key code, including the ones that fall through to toggling.
		CommonUtil.saveTongJiAnNiuRedis("bo2LanYaKaiGuan");
	}

	//注册广播
	public void registerHeadsetReceiver(Context context) {
        ComponentName compName = new ComponentName(context.getPackageName(), ErJiAnJianReceiver.class.getName());
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(compName);
	}

}
