/*
 * Mirrors screen state into shared GlobalData fields. Screen-off sets pingMuFlag to 2 and marks
 * the app locked and in the background. Unlock sets pingMuFlag to 0. Screen-on after screen-off,
 * with searchVoBo set, shows the playback notification after 500 ms on a new thread.
 */
package cn.ms.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ms.util.GlobalData;
import cn.ms.util.TongZhiBoUtil;

public class SuoPingReceiver extends BroadcastReceiver {
	private String tag = "锁屏接口";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(Intent.ACTION_SCREEN_ON.equals(action)) {
			//此刻屏幕已开启
			GlobalData.baoHuoJieKou = "1";
			GlobalData.isSuoPing = false;
			if(GlobalData.pingMuFlag == 2) {
				GlobalData.pingMuFlag = 1;
				if(GlobalData.searchVoBo != null ) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Rechecked after the delay, so an unlock or screen-off within those
							// 500 ms changes pingMuFlag and cancels the display.
							if(GlobalData.pingMuFlag == 1) {
								TongZhiBoUtil.showBoFang();
							}
						}
					}.start();
				}
			}
		}else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			//此刻屏幕已解除锁屏
			GlobalData.pingMuFlag = 0;
		}else if(Intent.ACTION_SCREEN_OFF.equals(action)){
			GlobalData.pingMuFlag = 2;
			GlobalData.isSuoPing = true;
			//锁屏
			GlobalData.isHouTai = true;
		}else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
		}
	}
	
}
