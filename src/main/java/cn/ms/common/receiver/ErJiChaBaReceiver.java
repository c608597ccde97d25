/*
 * Pauses playback when audio output goes away. If getLanYaDuanKaiFlag is 1, only Bluetooth adapter
 * and ACL broadcasts are handled; otherwise only wired headset plug broadcasts are.
 * GlobalData.lanYaFlag is shared state: connects set it to 1 and duanKai sets it to 2, so each
 * disconnect pauses at most once. xiaShangQuChong debounces with a per-instance timestamp.
 */
package cn.ms.common.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;

import java.util.Date;

/**
 * 监听耳机接口广播，自动暂停播放
 * 禁止修改
 */
public class ErJiChaBaReceiver extends BroadcastReceiver {

	/**
	 * Time in ms of the last accepted event; 0 means none has been accepted yet.
	 */
	private long xiaShangQuChongTime = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(GlobalData.sheZhiVo != null && GlobalData.sheZhiVo.getLanYaDuanKaiFlag() == 1) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Adapter state changes within 1500 ms of the last accepted event are ignored, and
				// a pause happens only while marked connected.
				if(xiaShangQuChong(1500)) {
					return;
				}
				if(GlobalData.lanYaFlag == 1) {
					duanKai();
				}
			}else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				// The result is ignored. The call only refreshes the timestamp so that an adapter
				// change right after connecting is suppressed.
				xiaShangQuChong(1500);
				GlobalData.lanYaFlag = 1;
				CommonUtil.i("蓝牙接口","已连接");
			}else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// ACL disconnects are not debounced; duanKai's own flag check prevents a repeated
				// pause.
				duanKai();
			}
			// Returns so the wired-headset branch never runs in Bluetooth mode.
			return;
		}
		
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			//监听耳机插拔，耳机断开后暂停播放
			if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                	if(xiaShangQuChong(1000)) {
            			return;
            		}
                	duanKai();
                	Util.showToast("耳机已断开");
                }else if (intent.getIntExtra("state", 0) == 1) {
                	GlobalData.lanYaFlag = 1;
                	Util.showToast("耳机已连接");
                }
            }
		}
	}
	
	private void duanKai() {
		// Already marked disconnected, so no second pause.
		if(GlobalData.lanYaFlag == 2) {
			return;
		}
		GlobalData.lanYaFlag = 2;
		//处于播放状态，才运行暂停
		if(ExoUtil.isPlaying()) {
			ExoUtil.pauseJuHe();
		}
	}

	//以下是防止快速多次触发代码
	private boolean xiaShangQuChong(int xiaShangJianGe) {
		// Example with interval 1500 and a stored time of 10000. A call at 11200 gives 1200, not
		// more than 1500, so it returns true and keeps 10000. A call at 11600 returns false and
		// stores 11600. The very first call always returns false.
		boolean flag = false;
		long lastTime = 0;
		long currentTime = new Date().getTime();
		if(this.xiaShangQuChongTime != 0){
			lastTime = this.xiaShangQuChongTime;
			flag = true;
			if( (currentTime - lastTime) > xiaShangJianGe){
				flag = false;
			}
		}
		if(flag){
    		Log.i("","点击太快，请稍等"+xiaShangJianGe+"毫秒！！！");
    		return true;
    	}else{
    		this.xiaShangQuChongTime = currentTime;
    		return false;
    	}
	}
}
