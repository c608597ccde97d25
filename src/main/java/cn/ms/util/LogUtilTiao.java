/*
 * Keeps a debug log list, shown in a dialog, that fills only while the user's isTiaoShiLog flag is
 * "1". Both i overloads add to this list through iNoLog and forward to LogUtilHou. tanChuang opens
 * the dialog and triggers logKaiGuan, which asks the server for the switch at most once every ten
 * minutes. The save button writes the list to one file in the error directory after deleting the
 * files there, uploads the same text and clears the list.
 */
package cn.ms.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cn.ms.common.adapter.AdapterSimpleLog;
import cn.ms.pages.R;
import cn.ms.sys.ApiResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUtilTiao {

	/**
	 * Each map has the single key "key", which the adapter binds to textId.
	 */
	private static List<Map<String, String>> dataList = new ArrayList<>();
	/**
	 * Kept while the dialog is open and reset to null when it closes.
	 */
	private static AdapterSimpleLog simpleAdapter = null;
	/**
	 * Millisecond time of the last switch check; 0 means never checked.
	 */
	private static long logKaiGuanTime=0;
	public static void i(String key, String msg, Exception e){
		msg=msg+"\n"+StringUtil.exceptionToString(e);
		iNoLog(key, msg);
		LogUtilHou.i(key, msg,e);

	}

	/**
	 * 打印信息
	 */
	public static void i(String key ,String value){
		iNoLog(key, value);
		LogUtilHou.i(key, value);
	}

	/**
	 * 保存到调试日志列表，不打印
	 */
	private synchronized static void iNoLog(String key ,String value){

		try {
			if(!quanXian()){//不开启权限,不保存
				return;
			}
			// Checked before adding, so at most 61 entries are kept.
			int max=60;
			if(dataList.size()>max) {
				//长度不够，移除第一个
				dataList.remove(0);
			}
			if(StringUtil.isNotEmpty(key)) {
				key=key+"：";
			}
			//保存更新
            String format = "HH:mm:ss.SSS";
			String now=DateUtil.dateToString(new Date(), format);
			Map<String, String> dataMap = new HashMap<>();
			dataMap.put("key", now+"/"+" "+key+value);
			dataList.add(dataMap);
		}catch (Exception e) {
			CommonUtil.i("LogUtilTiao接口", "",e);
		}
	}

	/**
	 * Only the exact string "1" enables the log.
	 */
	public static boolean quanXian(){
		//是否开启权限
		return "1".equals(GlobalData.sysUserVo.getIsTiaoShiLog());
	}

	public static void tanChuang(){

		if(!quanXian()){
			//没有开启权限,不保存
			Util.showToast("没有开启日志权限");
			return;
		}

		//打开
		logKaiGuan();

		View dialogLayout = Util.getDialog(GlobalData.contextTemp, R.layout.dialog_log);

		GridView gridViewId=(GridView)dialogLayout.findViewById(R.id.gridViewId);
		if(simpleAdapter==null){
			int resource= R.layout.adapter_log_item;
			String[] from={"key"};
			int[] to={R.id.textId};
			simpleAdapter=new AdapterSimpleLog(GlobalData.contextTemp,dataList,resource,from,to);
			gridViewId.setAdapter(simpleAdapter);
			//跳转尾部
			gridViewId.setSelection(dataList.size()-2);
		}

		//弹窗关闭
		Util.guanBiHuiDiao(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Clearing the adapter on close makes the next opening bind a new one to the new
				// grid.
				simpleAdapter=null;
			}
		});

		//保存
		Button saveBut=(Button)dialogLayout.findViewById(R.id.baoCunButId);
		saveBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭
				Util.guanBiDialog();
				// The dialog closes even when there is nothing to save.
				if(dataList.isEmpty()) {
					//没有内容
					return;
				}

				Util.showToastLong("保存成功");

            	StringBuilder logVal = new StringBuilder();
            	// The text starts with a blank line, a timestamp and a title line, followed by one
            	// line per entry.
            	String now=DateUtil.dateToString(new Date());
            	logVal.append("\r\n").append(now).append("\n");
            	logVal.append("App调试日志").append("\n");
            	for(Map<String, String> strMap:dataList){
            		logVal.append(strMap.get("key")).append("\n");
            	}
            	String data=logVal.toString();
            	//本地保存
            	saveFile(data);
            	//上报服务器
            	setHouTai(data);
            	//清空数据
            	dataList.clear();
			}
		});
	}

	/**
	 * Posts the text with the user id on a new thread; any failure is ignored.
	 */
	public static void setHouTai(final String data) {

		//上报数据
		//非阻塞线程执行
		new Thread(){
			@Override
			public void run() {
				try {
					//获取用户id
					String userId="";
					if(GlobalData.sysUserVo==null ||StringUtil.isEmpty(GlobalData.sysUserVo.getId())){
						userId="openId,"+CommonUtil.getBlyid();
					}else{
						userId=GlobalData.sysUserVo.getId();
					}
					//param
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("userId", userId);
					paramsMap.put("data", data);
					//响应数据
	        		String apiName="调试日志接口-";
					String returnMsg=HttpUtil.sendPostHouTaiNoLog(apiName, GlobalData.houTaiUrl+"/TsApi/log", paramsMap);
					Log.i(apiName, "返回="+returnMsg);
				}catch (Exception e) {
				}
			}
		}.start();
	}



	private static void saveFile(String logVal){
		String errorPath = FileUtil.getErrorPath();
		FileWriter fileWriter = null;
		BufferedWriter writer = null;
		try {

			File file = new File(errorPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			//读取，删除旧文件
			File fileTemp = new File(errorPath);
	        File[] errorTextList = fileTemp.listFiles();
	        if (errorTextList != null) {
	            for (File f : errorTextList) {
	                // Every file in the directory is deleted, so only the latest saved log
	                // remains.
	                f.delete();
	            }
	        }
			// The file is named "crash" plus the date string with a ".text" suffix.
			errorPath=errorPath+"crash"+DateUtil.dateToStr(new Date())+".text";
			Log.i("接口errorPath=",errorPath);
			file = new File(errorPath);
			// 写入文件
			fileWriter = new FileWriter(file);
			// 写入到缓冲区
			writer = new BufferedWriter(fileWriter);
			// 写入文件
			writer.write(logVal);
			// 刷新缓存冲
			writer.flush();
		} catch (Exception e) {
			// On failure the error goes to LogUtilHou and that buffer is uploaded.
			LogUtilHou.i("调试日志接口","error保存失败"+errorPath,e);
			LogUtilHou.setHouTai();//上报服务器
		}finally{
			try {
				// 关闭缓冲流
				if (writer != null) {
					// Closing the BufferedWriter also closes the FileWriter it wraps.
					writer.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	private static void logKaiGuan() {
		//10分钟判断一次
		long now=new Date().getTime();
		// 600000 ms is ten minutes; with a check at T, a call at T+5min returns, one at T+10min
		// runs.
		if(logKaiGuanTime>0 && now-logKaiGuanTime <600000) {
			//直接返回
			return;
		}
		//执行后赋值
		logKaiGuanTime=now;
		new Thread(){
			@Override
			public void run() {

				String returnMsg = null;
				try {

					//响应数据
	        		String apiName="调试日志开关接口-";
					returnMsg=HttpUtil.sendPostHouTaiNoLog(apiName, GlobalData.houTaiUrl+"/TsApi/logKaiGuan", null);
					Log.i(apiName, "返回="+returnMsg);

				}catch (Exception e) {
					// After a failure returnMsg stays null, the parse below throws, and
					// ApiResponse reports it.
					LogUtilTiao.i("调试日志开关接口-", "",e);
				}
				try {
					//解析
					JSONObject retobj = JSON.parseObject(returnMsg);
					int status = retobj.getInteger("status");
					if (status == 200) {
						//更新权限
			            String data = retobj.getString("data");
			            //字符串
			            GlobalData.sysUserVo.setIsTiaoShiLog(data);
			            if(!"1".equals(data)) {
			            	//如果没有开启，弹窗,关闭当前界面
			            	Util.guanBiDialog();
			    			//允许子线程弹窗
			    			Looper.prepare();
			    			Util.showModal("日志已关闭。如果需要排查问题，请联系客服开通。");
			    			Looper.loop();
			            }
		            }
				}catch (Exception e) {
					ApiResponse.returnErrorMsg("调试日志开关接口--解析失败"+returnMsg, 500,e);
				}
			}
		}.start();
	}


}
