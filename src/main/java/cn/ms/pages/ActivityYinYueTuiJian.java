/*
 * Shows a grid of music entries read from config "1639" and routes each tap either to
 * ActivityYinYueBenDi or to ActivityYinYueWangYe with the entry's url and userAgent. Before
 * binding the grid it renames a download-folder subdirectory and saves the new path under
 * "benDiYinYueLuJing". The static instance field, together with onDestroy, keeps only the newest
 * copy of this page referenced. GlobalData.x5UrlSingle and GlobalData.wangYeFlag are shared with
 * the web page, which clears wangYeFlag when it is closed.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ms.common.adapter.AdapterSimpleXiaogongju;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JsonUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityYinYueTuiJian extends MyActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so a new launch can finish the page it replaces.
	 */
	public static ActivityYinYueTuiJian instance; // 当前活动页面
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yin_yue_tuijian);
		GlobalData.yeMian = "ActivityYinYueTuiJian";

		context = ActivityYinYueTuiJian.this;

		// 销毁之前页面
		if (instance != null) {
			// The older page is closed before the field is repointed, so the field never refers to
			// a page that keeps running unseen.
			instance.finish();
		}
		instance = ActivityYinYueTuiJian.this;

		GridView tuiJianQuYuId = (GridView) findViewById(R.id.tuiJianQuYuId);

		// 如果下载目录下存在音乐文件夹,就把它改名为本地音乐路径
		String fileXiaZaiPath = FileUtil.getFileXiaZaiPath();
		String yuanPathName = fileXiaZaiPath + "音乐/";
		File yuanWenJianJia = new File(yuanPathName);
		// The path is saved only after the rename succeeds. If the rename fails, a notice is
		// shown and the grid is still bound.
		if (yuanWenJianJia.exists()) {
			String gaiPathName = FileUtil.getYinYuePath();
			if (FileUtil.renameTo(yuanPathName, gaiPathName)) {
				FileUtil.saveFile("benDiYinYueLuJing", gaiPathName);
			} else {
				Util.showModal("修改文件夹名称失败");
			}
		}

		// 获取配置
		final List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		JSONObject pzMap = YeWuUtil.getPzConfigJson("1639");

		JSONArray yinYueJsonList = pzMap.getJSONArray("yinYueList");
		if (yinYueJsonList != null) {
			for (JSONObject yinYueJson : (Iterable<JSONObject>) (Iterable) yinYueJsonList) {
				// fastjson's getIntValue yields 0 for a missing key, so entries without kaiGuan
				// are skipped like any value other than 1 or 3.
				int kaiGuan = yinYueJson.getIntValue("kaiGuan");
				// For example, kaiGuan 1 is always listed, while 3 is listed only when
				// GlobalData.isDebug is true.
				if (kaiGuan == 1) {
					dataList.add(JsonUtil.jsonToMap(yinYueJson));
				} else if (kaiGuan == 3 && GlobalData.isDebug) { // 开发环境可见
					dataList.add(JsonUtil.jsonToMap(yinYueJson));
				}
			}
		}

		// 绑定数据，与视图绑定
		AdapterSimpleXiaogongju listItemAdapter = new AdapterSimpleXiaogongju(context, dataList, // 数据源
				R.layout.adapter_xiaogongju_item, // 布局文件的ID
				new String[] { "name" }, // 数据源中的key值
				new int[] { R.id.nameId });

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same dataList given to the adapter, so grid order and
				// list order match.
				Map<String, String> selectYueDu = dataList.get(position);
				String core = (String) selectYueDu.get("core"); //功能key
				String url = (String) selectYueDu.get("url"); // 地址
				String userAgent = (String) selectYueDu.get("userAgent");

				// The constant is the receiver of equals, so a null core simply falls through to
				// the url branch.
				if (GlobalData.benDiYinYue.equals(core)) {
					Intent newIntent = new Intent(context, ActivityYinYueBenDi.class);
					startActivity(newIntent);
					finish();
					return;
				}

				if (StringUtil.isNotEmpty(url)) {
					// 和上次打开地址不是同一个的话,就把之前网页删除
					if (!GlobalData.x5UrlSingle.equals(url)) {
						ActivityYinYueWangYe instanceWangYe = ActivityYinYueWangYe.instance;
						if (instanceWangYe != null) {
							instanceWangYe.finish();
						}
					}

					// Stored so the next tap can compare against the address opened this time.
					GlobalData.x5UrlSingle = url;
					Intent newIntent = new Intent(context, ActivityYinYueWangYe.class);
					newIntent.putExtra("url", url);
					newIntent.putExtra("userAgent", userAgent);
					startActivity(newIntent);
					if (core.contains("yinYue")) {
						GlobalData.wangYeFlag = true;
					}
					//统计按钮打开次数
					CommonUtil.saveTongJiAnNiu(core);
				}
			}
		};

		tuiJianQuYuId.setAdapter(listItemAdapter);
		tuiJianQuYuId.setOnItemClickListener(itemClickListener);

		//展示公告
		CommonUtil.getGongGao("yinYue");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already occupy the field when this page's onDestroy runs late, and
		// that reference must be kept.
		if (instance == this) {
			instance = null;
		}
	}

}
