/*
 * Keeps an in-memory list of recent log lines, also printing them to Logcat when
 * GlobalData.isDebug is true, and uploads them to the backend on request. All three i overloads go
 * through setLog, which timestamps, trims and appends under the class lock. setHouTai snapshots
 * the list under that same lock, posts it with the last key on a new thread, then removes the sent
 * lines.
 */
package cn.ms.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUtilHou {
	/**
	 * Each entry reads "HH:mm:ss.SSS/ key：value".
	 */
	private static List<String> dataList=new ArrayList<String>();
	/**
	 * Key of the most recent entry, sent along with each upload.
	 */
	private static String keyTemp;



	public static void i(String tag,Exception e) {
		//是否打印
		if(GlobalData.isDebug==true){
			Log.i(tag, "",e);
		}
		//列表显示
		LogUtilHou.setLog(tag,StringUtil.exceptionToString(e));
	}

	public static void i(String key,String msg, Exception e){
		//是否打印
		if(GlobalData.isDebug==true){
			Log.i(key, msg,e);
		}
		//列表显示
		LogUtilHou.setLog(key,msg+"\n"+StringUtil.exceptionToString(e));
	}

	/**
	 * 打印信息
	 */
	public synchronized static void i(String key ,String value){
		//是否打印
		if(GlobalData.isDebug==true && StringUtil.isNotEmpty(value)){
			Log.i(key, value);
		}
		//列表显示
		LogUtilHou.setLog(key,value);
	}

	private synchronized static void setLog(String key ,String value){
		try {
			// Values are cut to 50000 characters; a null value throws, is caught below, and the
			// entry is dropped.
			if(value.length()>50000) {
				//内容超长，截取
				value=value.substring(0, 50000);
			}
			//最大50条
			if(dataList.size()>50) {
				//长度不够，移除第一个
				dataList.remove(0);
			}

			LogUtilHou.keyTemp=key;
			if(StringUtil.isNotEmpty(key)) {
				key=key+"：";
			}
			//保存更新
            String format = "HH:mm:ss.SSS";
			String now=DateUtil.dateToString(new Date(), format);
			dataList.add(now+"/"+" "+key+value);
		}catch (Exception e) {
			Log.i("LogUtilHou接口", "",e);
		}
	}

	public static void setHouTai() {
		if(CommonUtil.quChong("LogUtilHou")){
			return;
		}
		//保存最后一次的关键字
		final String key=keyTemp;
		//上报数据
		final StringBuilder logVal = new StringBuilder();
		final List<String> sent;
		synchronized (LogUtilHou.class) {
			// Copying under the lock lets the loop and upload thread use a snapshot while other
			// threads keep logging.
			sent=new ArrayList<String>(dataList);
		}
		try {
			for(String strMap:sent){
	    		logVal.append(strMap).append("\n");
	    	}
		}catch (Exception e) {
			Log.i("LogUtilHou接口", "",e);
		}
		final String data=logVal.toString();
		//非阻塞线程执行
		new Thread(){
			@Override
			public void run() {
				try{
					//获取用户id
					String userId="";
					if(GlobalData.sysUserVo==null ||StringUtil.isEmpty(GlobalData.sysUserVo.getId())){
						userId="openId,"+CommonUtil.getBlyid();
					}else{
						userId=GlobalData.sysUserVo.getId();
					}

					//上报服务器
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("userId", userId);
					paramsMap.put("key", key);
					paramsMap.put("data", data);
					//请求返回
	        		String apiName="自定义日志接口-";
					HttpUtil.sendPostHouTaiNoLog(apiName, GlobalData.houTaiUrl+"/TsApi/logZi", paramsMap);
					CommonUtil.i(apiName+"上报成功key=", key);
				}catch (Exception e) {
		        }finally {
		        	//清除
		        	synchronized (LogUtilHou.class) {
		        		// Runs in finally, so sent lines are dropped even when the upload fails;
		        		// lines added meanwhile stay, except ones equal to a sent string.
		        		dataList.removeAll(sent);
		        	}
		        }
			}
		}.start();
	}
}
