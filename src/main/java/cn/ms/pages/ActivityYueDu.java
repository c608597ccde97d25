/*
 * Edits the record that requests tag with xuHao "1751" through two backend calls. On create, a
 * worker thread posts to houTaiUrl plus "/YueDuApi/select". The parsed reply goes to
 * tongYongHandler, which fills four editable fields and a read-only date from the first
 * wenZhangList element. saveClick posts the current field texts to "/YueDuApi/save" the same way,
 * and tongYongHandler2 closes the loading dialog on status 200 or shows the returned message. Both
 * handlers are created on the main thread, so the views are updated there rather than on the
 * worker threads.
 */
package cn.ms.pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ms.sys.ApiResponse;
import cn.ms.util.DateUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint({ "MissingInflatedId", "SetTextI18n" })
public class ActivityYueDu extends MyActivity {

	// These views are filled by tongYongHandler and read back by saveClick.
	EditText isQiangZhiId;
	EditText kaiGuanId;
	EditText urlId;
	EditText ciShuId;
	TextView coreId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yue_du);

		urlId = findViewById(R.id.urlId);
		ciShuId = findViewById(R.id.ciShuId);
		kaiGuanId = findViewById(R.id.kaiGuanId);
		isQiangZhiId = findViewById(R.id.isQiangZhiId);
		coreId = findViewById(R.id.coreId);

		yueDuSelect();
	}

	private void yueDuSelect(){
		LoadingDialog.show();
		new Thread() {
			public void run() {
				// The same xuHao value is sent by saveClick, so loading and saving address one
				// record.
				Map<String, String> map = new HashMap<>();map.put("xuHao", "1751");
				String returnValue;
				try {
					String suffix = "/YueDuApi/select";
					returnValue = HttpUtil.sendPostHouTai("阅读配置查询接口-", GlobalData.houTaiUrl + suffix, map);
				} catch (Exception e) {
					// A failed call becomes an error object built with code 300, so a parsed reply
					// still reaches the handler.
					returnValue = JSON.toJSONString(
						ApiResponse.returnErrorMsg("阅读配置查询接口-" + "调用超时,请重试", 300, e));
				}
				JSONObject returnJson = JSON.parseObject(returnValue);
				Message msgObj = Message.obtain();
				msgObj.obj = returnJson;
				// Views can only be changed on the main thread, so the result is posted to the
				// handler.
				tongYongHandler.sendMessage(msgObj);
			}
		}.start();
	}
	
	/**
	 * 保存信息到后台
	 * @param view
	 */
	public void saveClick(View view) {
		LoadingDialog.show();
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<>();
				map.put("xuHao", "1751");
				// Field texts are sent as typed, without checks on their format.
				map.put("isQiangZhi", isQiangZhiId.getText().toString());
				map.put("kaiGuan", kaiGuanId.getText().toString());
				map.put("url", urlId.getText().toString());
				map.put("ciShu", ciShuId.getText().toString());
				String returnValue;
				try {
					String suffix = "/YueDuApi/save";
					returnValue = HttpUtil.sendPostHouTai("阅读配置保存接口-", GlobalData.houTaiUrl + suffix, map);
				} catch (Exception e) {
					returnValue = JSON.toJSONString(
						ApiResponse.returnErrorMsg("阅读配置保存接口-" + "调用超时,请重试", 300, e));
				}
				JSONObject returnJson = JSON.parseObject(returnValue);
				Message msgObj = Message.obtain();
				msgObj.obj = returnJson;
				tongYongHandler2.sendMessage(msgObj);
			}
		}.start();
	}
	
	/**
	 * 后台交互Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler tongYongHandler = new Handler() {
		@SuppressWarnings("unused")
        @Override
		public void handleMessage(Message msg) {
			try {

				JSONObject returnJson = (JSONObject) msg.obj;
				// A missing status unboxes to null and throws, which the catch below turns into
				// the error modal.
				Integer status = returnJson.getInteger("status");
				// 返回成功代码
				if (status == 200) {

					JSONObject data = (JSONObject) returnJson.getJSONObject("data");
					JSONObject yueDuJson = null;
					JSONArray wenZhangList = data.getJSONArray("wenZhangList");
					// 只取第一条
					Iterator<Object> wenZhangIterator = wenZhangList.iterator();
					if (wenZhangIterator.hasNext()) {
						yueDuJson = (JSONObject) wenZhangIterator.next();
					}
					// core is read as a millisecond timestamp and shown formatted, so it is
					// displayed but never sent back by saveClick.
					String data1 = DateUtil.dateToString(new Date(yueDuJson.getLong("core")));
					coreId.setText(data1);

					isQiangZhiId.setText(yueDuJson.getString("isQiangZhi"));

					kaiGuanId.setText(yueDuJson.getString("kaiGuan"));

					urlId.setText(yueDuJson.getString("url"));

					ciShuId.setText(yueDuJson.getString("ciShu"));

					LoadingDialog.cancel();

				} else {
					String message = (String) returnJson.get("message");
					Util.showModal(message);
				}
			} catch (Exception e) {
				Util.showModal("专辑检测页面-数据显示失败");
				ApiResponse.returnErrorMsg("专辑检测页面-数据显示失败", e);
			}
		}
	};
	
	/**
	 * 后台交互Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler tongYongHandler2 = new Handler() {
		@SuppressWarnings("unused")
        @Override
		public void handleMessage(Message msg) {
			try {

				JSONObject returnJson = (JSONObject) msg.obj;
				Integer status = returnJson.getInteger("status");
				// 返回成功代码
				if (status == 200) {
					LoadingDialog.cancel();

				} else {
					String message = (String) returnJson.get("message");
					Util.showModal(message);
				}
			} catch (Exception e) {
				Util.showModal("专辑检测页面-数据显示失败");
				ApiResponse.returnErrorMsg("专辑检测页面-数据显示失败", e);
			}
		}
	};
}
