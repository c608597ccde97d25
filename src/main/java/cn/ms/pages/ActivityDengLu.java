/*
 * Shows the sign-in screen and runs each way of logging in: one-tap login with an account already
 * known to the device, WeChat login, and a cloud-drive OAuth login whose code comes back from a
 * web-page activity. The account list is reused from GlobalData.dengLuList or fetched on a
 * background thread and cached there. It is then drawn as radio buttons, with the last signed-in
 * user already selected. Every login path ends in zhangHaoDengLu, which calls CommonUtil.logintemp
 * off the main thread, sets up shared state, saves the user id for the next visit, refreshes the
 * jar and finishes the activity.
 */
package cn.ms.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.WangPanAlLj;
import cn.ms.pages.wxapi.WXEntryActivity;
import cn.ms.pages.wxapi.WeiXinUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.JarUtil;
import cn.ms.util.KeFuUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ActivityDengLu extends MyActivity {
	/**
	 * Label passed to the logging helpers when setup after login fails.
	 */
	String tag = "登录页面接口";
	Context context;
	RadioGroup userNoListId;
	boolean flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deng_lu);
		this.context = this;
		// Recorded globally as the current context and page name, so shared helpers can use them.
		GlobalData.contextTemp = this;
		GlobalData.yeMian = "dengLuYeMian";
		
		userNoListId    =   findViewById(R.id.userNoListId);
		final TextView yiJianId =   findViewById(R.id.yiJianId);

		Activity activity=(Activity) context;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int screenWidth = dm.widthPixels;
		// Id saved by zhangHaoDengLu after the last successful login, used to pick which account's
		// radio button starts checked.
		final String zuiJinDengLuUserId = FileUtil.readFileNei("zuiJinDengLuUserId");
		// A list cached by an earlier fetch is drawn at once, with no network call.
		if (GlobalData.dengLuList  != null) {
			yiJianId.setText("一键登录");
			// Falls back to index 0 when no entry matches the last user; if several entries match,
			// the last match wins.
			int checkedId=0;
			for (int i=0; i< GlobalData.dengLuList.size(); i++) {
				JSONObject vo = GlobalData.dengLuList.getJSONObject(i);
				String userId = vo.getString("userId");
				if (userId.equals(zuiJinDengLuUserId)) {
					checkedId=i;
				}
				RadioButton rb   =   new RadioButton(context);
				// The button id is its list index, so check(checkedId) selects by position; the
				// tag carries the userId that benJiClick reads back.
				rb.setId(i);
				rb.setText(vo.getString("userNo"));
		        rb.setTextColor(context.getResources().getColor(R.color.huiSeCss));
		        rb.setTag(userId);
		        rb.setWidth(screenWidth);
				rb.setHeight(160);
				userNoListId.addView(rb);
			}
			userNoListId.check(checkedId);
		} else {
			//联网获取登陆列表
			new Thread() {
			    // The fetch runs off the UI thread; on any exception the list stays null and the
			    // default text stays, so benJiClick takes the new-account path.
			    public void run() {
			    	String data;
			    	try {
			    		Map<String, String> map = new HashMap<>();
						map.put("bly", CommonUtil.getBlyid());
						map.put("oaid",GlobalData.oaid);
						data = HttpUtil.sendPostHouTai("一键登录查询账号接口-", GlobalData.houTaiUrl+"/KKUserApi/selectUserNo", map);
					} catch (Exception e) {
						CommonUtil.i("一键登录查询账号接口-","", e);
			    			return;
			    	}
			    	final JSONObject json = JSON.parseObject(data);
					// A non-200 status returns without caching anything; a message containing the
					// marker text is suppressed, and any other message is shown in a modal.
					int status = json.getInteger("status");
					if (status != 200) {
						String message = json.getString("message");
						if (StringUtil.isNotEmpty(message) && message.contains("黑马")) {
							
						} else {
							Util.showModalXc(message, null, false);
						}
						return;
					} 
					// Cached globally before the post, so a later visit to this screen skips the
					// fetch.
					GlobalData.dengLuList = json.getJSONArray("data");
					// Views must be built on the main thread, so this goes through the shared
					// handler; the block repeats the cached-list drawing above, without the text
					// colour.
					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							yiJianId.setText("一键登录");
							int checkedId=0;
							for (int i=0; i< GlobalData.dengLuList.size(); i++) {
								JSONObject vo = GlobalData.dengLuList.getJSONObject(i);
								String userId = vo.getString("userId");
								if (userId.equals(zuiJinDengLuUserId)) {
									checkedId=i;
								}
								RadioButton rb   =   new RadioButton(context);
								rb.setId(i);
								rb.setText(vo.getString("userNo"));
						        rb.setTag(userId);
						        rb.setWidth(screenWidth);
								rb.setHeight(160);
								userNoListId.addView(rb);
							}
							userNoListId.check(checkedId);
						}
					});
			    }
			}.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
	}

	/**
	 * 我本机点击登录 
	 */
	public void benJiClick(View v) {
		// With no known accounts a fresh id from StringUtil.getId8 is sent as a "benJi" login;
		// otherwise the checked button's tag (its userId) is sent as a "yiJian" login.
		if (GlobalData.dengLuList  == null || GlobalData.dengLuList.isEmpty()) {
			zhangHaoDengLu("benJi", StringUtil.getId8());
			return;
		}
		// Relies on the list-building code having checked one button by index.
		int radioButtonId = userNoListId.getCheckedRadioButtonId();
		RadioButton radioButton =(RadioButton)userNoListId.findViewById(radioButtonId);
		final String userId = (String) radioButton.getTag();
		zhangHaoDengLu("yiJian", userId);
	}
	/**
	 * Shared login routine: codeLeiXing names the kind ("benJi", "yiJian", "wx", "AlWangPan") and
	 * codeId carries its credential. It shows a countdown loader with the count 10, sets
	 * GlobalData.mainFlag to 2, then calls CommonUtil.logintemp on a worker thread. A non-200
	 * status cancels the loader and shows the message; success goes on to init, saves the id, and
	 * runs the cloud-drive and jar steps.
	 */
	private void zhangHaoDengLu(final String codeLeiXing, final String codeId) {
		//阿里网盘登录时延迟显示加载框
		if ("AlWangPan".equals(codeLeiXing)) {
			GlobalData.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.showDaoJiShi("登录中...", 10);
				}
			}, 350);
		} else {
			LoadingDialog.showDaoJiShi("登录中...", 10);
		}
		GlobalData.mainFlag = 2;
		new Thread() {
			public void run() {
				JSONObject result = CommonUtil.logintemp(codeLeiXing, codeId);
				int status = result.getInteger("status");
				if (status != 200) {
					LoadingDialog.cancel();
					Util.showModalXc("失败："+result.getString("message"));
					return;
				}
				// Set before init; the jar step closes the screen on success only if this is still
				// true after init and the download.
				CommonUtil.dengluFlag = true;
				CommonUtil.init();
				FileUtil.saveFileNei("zuiJinDengLuUserId", GlobalData.sysUserVo.getId());
				// Cloud-drive setup runs only for users with a bound drive id; its failures are
				// logged and do not stop the login.
				try {// start阿里云盘初始化
					if (StringUtil.isNotEmpty(GlobalData.sysUserVo.getAlDlId())) {
						WangPanAlLj.getZhangHao(GlobalData.alDl);
						WangPanAlBeiFenLj.getKongJian();
						WangPanAlBeiFenLj.init(true);
					}
				} catch (Exception e) {
					CommonUtil.i(tag, "", e);
				}
				// end
				try {
					//更新下jar包
					JarUtil.xiaZaiJar(false, GlobalData.jarVersionYuanCheng, true, false);
					// Whether the download returns or throws, dengHuiDiaoFlag is raised and the
					// screen closes; on the normal return this happens only while dengluFlag is
					// still set.
					if (CommonUtil.dengluFlag) {
						CommonUtil.dengHuiDiaoFlag=true;
						LoadingDialog.cancel();
						finish();
					}
				} catch (Exception e) {
					LogUtilHou.i(tag, "", e);
					LogUtilHou.setHouTai();
					CommonUtil.dengHuiDiaoFlag=true;
					LoadingDialog.cancel();
					finish();
				}
			};
		}.start();
	}

	/**
	 * 微信扫码登录 
	 */
	public void wxLoginClick(View v) {
		boolean weixin = WeiXinUtil.isWeixin();
		if (!weixin) {
			Util.showModal("请先安装微信");
			return;
		}
		// Without a stored unionid the tap starts WeChat's sign-in; WXEntryActivity logs in with its code.
		if (StringUtil.isNotEmpty(GlobalData.unionid)) {
			zhangHaoDengLu("wx", GlobalData.unionid);
		} else {
			WeiXinUtil.dengLu();
		}
	}
	
	/**
	 * 处理微信登录返回的结果
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// WXEntryActivity leaves its login result in a static map: status 500 shows the message
		// and keeps this screen, and any other status closes it. Clearing the map afterwards stops
		// the same result being handled again on the next resume.
		Map<String, Object> map = WXEntryActivity.dengLuMap;
		if (map != null) {
			if (500 == (int)map.get("status")) {
				Util.showToastLong((String)map.get("message"));
			} else {
				finish();
			}
			WXEntryActivity.dengLuMap = null;
		}
	}


	public void aLiClick(View v) {
		try {
			// Cleared first, so onActivityResult can tell whether the web page set a new code.
			GlobalData.wangPanCode = null;
			final String appKey = WangPanAlLj.appKey;
			String url = WangPanAlLj.yuMingDengLu+"/oauth/authorize?auto_login=true&relogin=true&"
					+ "client_id="+appKey
					+"&redirect_uri=https://www.baidu.com/BdAppApi/login"
					+"&response_type=code"
					+"&scope=user:base,file:all:read,file:all:write,file:share:write"
					+"&drive=backup,resource";
			
			Intent intent = new Intent(context, ActivityWangPanWangYe.class);
			intent.putExtra("url", url);
			// onActivityResult does not check this request code; it acts on GlobalData.wangPanCode
			// alone.
			startActivityForResult(intent, 333);
		} catch (Exception e) {
			CommonUtil.i(tag, "", e);
			Util.showModal("阿里登录失败："+e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no code the loader is dismissed and the user stays on this screen.
		if (GlobalData.wangPanCode == null) {
			LoadingDialog.cancel();
		} else {
			zhangHaoDengLu("AlWangPan", GlobalData.wangPanCode);
		}
	};
	 
	public void keFuClick(View v) {
		KeFuUtil.tiaoZhuanTxc(false);
	}
	@Override
	public void onBackPressed() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
		} catch (Exception e) {
			Util.showToastLong("返回桌面失败");
		}
	}
}
