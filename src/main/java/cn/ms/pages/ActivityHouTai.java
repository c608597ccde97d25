/*
 * Helps the user keep the app running in the background, with buttons for the whitelist setting, a
 * tutorial page and notification settings. Leaving by back or the title-bar button is blocked
 * while notifications are off. In that case a modal offers to open the settings, and the screen
 * finishes only once they are on.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ms.util.DianChiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.TongZhiUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

public class ActivityHouTai extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hou_tai);
	}

	// 白名单
	public void baiMingDanClick(View v) {
		// If the whitelist is already on, only a confirmation is shown; otherwise
		// DianChiUtil.set() is asked to turn it on.
		if (DianChiUtil.isKaiGuan()) {
			Util.showToast("修改成功");
		} else {
			DianChiUtil.set();
		}
	}
	
	public void houTaiClick(View v) {
		Intent intent = new Intent(this, ActivityLiuLanX5.class);
		// The "gengDuoYinCang" extra set to "1" goes to the browser page along with the tutorial
		// URL.
		intent.putExtra("gengDuoYinCang", "1");
		intent.putExtra("url", GlobalData.houTaiJiaoChengUrl);
		startActivity(intent);
	}
	
	public void tongZhiClick(View v) {
		TongZhiUtil.daKai();
	}
	@Override
	public void onBackPressed() {
		tongZhi();
	}
	@Override
	public void fanHuiId(View v) {
		tongZhi();
	}
	
	/**
	 * Shared by both exits, so neither can leave while notifications are off.
	 */
	private void tongZhi() {
		if (!TongZhiUtil.isKaiGuan()) {
			Util.showModal("系统规定：后台运行，必须在通知栏显示图标。请给通知权限", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TongZhiUtil.daKai();
				}
			},false);
		} else {
			finish();
		}
	}
}
