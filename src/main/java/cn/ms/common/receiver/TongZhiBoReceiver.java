/*
 * Handles notification-control broadcasts by matching the action against strings held in
 * GlobalData. Any broadcast within one second of the last accepted one is dropped. Play/pause and
 * jian15/jia15 go to ExoUtil; previous and next go through BoLuoJi. After each accepted broadcast,
 * if config "175" has bo2TongZhiKaiGuan set to "1", ziQi may start a playback page. That happens
 * only when the app is in the background, the three CommonUtil checks are false, and both the
 * reward and configured intervals have passed.
 */
package cn.ms.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.ms.common.luoji.BoLuoJi;
import cn.ms.pages.ActivityAiBoFang;
import cn.ms.pages.ActivityKongBai2;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.TongZhiBoUtil;
import cn.ms.util.YeWuUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * 通知播放广播相关类
 * 禁止修改
 */
public class TongZhiBoReceiver extends BroadcastReceiver {

	private String tag = "通知接口";
	private long xiaShangQuChongTime = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Debounce runs before any action is matched, so it applies to every action, unmatched
		// ones included.
		if(xiaShangQuChong()) {
			return;
		}
		try {
			if(GlobalData.boOrZan.equals(action)) {
				ExoUtil.boFangZanTing();
			}else if(GlobalData.boShang.equals(action)){
				// Previous and next run only while boTimeFlag is 0.
				if(GlobalData.boTimeFlag == 0) {
					TongZhiBoUtil.jiaZai();
					BoLuoJi.boShangClick();
				}
			}else if(GlobalData.boXia.equals(action)){
				if(GlobalData.boTimeFlag == 0) {
					TongZhiBoUtil.jiaZai();
					BoLuoJi.boXiaFangFa(false);
				}
			}else if(GlobalData.jian15.equals(action)){
				ExoUtil.jian15();
			}else if(GlobalData.jia15.equals(action)){
				ExoUtil.jia15();
			}
			//自启
			JSONObject gongNengObj = YeWuUtil.getPzConfigJson("175");
			if("1".equals(gongNengObj.getString("bo2TongZhiKaiGuan"))) {
				ziQi(gongNengObj);
			}
		} catch (Exception e) {
			Log.i(tag,"", e);
		}
	}

	private void ziQi(JSONObject gongNengObj) {
		//app处于后台才执行
		if(!GlobalData.isHouTai) {
			return;
		}
		//会员用户不处理
		if(CommonUtil.getLingPaiZuanShi() || CommonUtil.getLingPaiHuangJin()) {
			return;
		}
		//有广告不运行
		if(CommonUtil.getGuangGao()) {
			return;
		}
		long time = new Date().getTime() ;
		//距离上次领取激励奖励，1小时之内不运行
        if((time - GlobalData.jiLiJiangLiTime) < 1L * 60L * 60L * 1000L) {
        	return;
        }
		
		long i = 0;
		long jiange = GlobalData.getLong(gongNengObj.getString("bo2TongZhiJianGe"));
		// The interval is in seconds. If jiange is 0, the default is 3600 s; if it is 600, the
		// check below compares against 600000 ms.
		if(jiange == 0) {
			i = 1L * 60L * 60L;
		}else {
			i = jiange;
		}
		// The last auto-start time, in ms, persisted as text under "bo2TongZhiTime".
		long lastTimeL = GlobalData.getLong(FileUtil.readFileNei("bo2TongZhiTime"));
		//范围内就不启动
		if((time - lastTimeL) < i*1000) {
			return;
		}
		// Saved before searchVoBo is checked, so the interval restarts even when nothing gets
		// launched.
		FileUtil.saveFileNei("bo2TongZhiTime", time+"");
		//第一步，搜索到bo
		if(GlobalData.searchVoBo != null) {
			Context contextLocal = GlobalData.contextTemp;
			//判断是否有播放页面
			if(ActivityAiBoFang.instanceBo == null) {
				//标记为自启播放
				GlobalData.isZiBo = true;
				Intent intentBo = new Intent(contextLocal,ActivityAiBoFang.class);
				contextLocal.startActivity(intentBo);
			}else {//启动空白页面
				Intent intentKong = new Intent(contextLocal,ActivityKongBai2.class);
				contextLocal.startActivity(intentKong);
			}
		}
	}

	
   	/**
   	 * Same logic as the headset receiver's debounce, with a fixed 1000 ms interval.
   	 */
   	public boolean xiaShangQuChong(){
		boolean flag = false;
		long lastTime = 0;
		long currentTime = new Date().getTime();
		if(this.xiaShangQuChongTime != 0){
			lastTime = this.xiaShangQuChongTime;
			flag = true;
			if( (currentTime - lastTime) > 1000){
				flag = false;
			}
		}
		if(flag){
    		Log.i("","点击太快，请稍等1秒！！！");
    		return true;
    	}else{
    		this.xiaShangQuChongTime = currentTime;
    		return false;
    	}
	}
   	
}
