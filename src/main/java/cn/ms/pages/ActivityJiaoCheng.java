/*
 * Tutorial hub that opens guide pages. One button opens the background-running screen and closes
 * this one. The others open ActivityLiuLanX5 with "gengDuoYinCang" set to "1" and a URL from
 * GlobalData, or from configuration entry "167" for search.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ms.util.GlobalData;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.MyActivity;

public class ActivityJiaoCheng extends MyActivity {

	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiao_cheng);
		this.context = this;

	}
	
	public void houTaiClick(View v) {
		Intent intent = new Intent(context, ActivityHouTai.class);
		startActivity(intent);
		// Closing here means back from ActivityHouTai goes past this screen.
		finish();
	}
	
	public void souSuoClick(View v) {
		// The value read for key "167" is passed to the browser as is.
		String souso= YeWuUtil.getPzConfigValue("167");
		Intent intent = new Intent(context,ActivityLiuLanX5.class);
		intent.putExtra("gengDuoYinCang", "1");
		intent.putExtra("url", souso);
		startActivity(intent);
	}
	
	public void dianNaoClick(View v) {
		Intent intent = new Intent(context,ActivityLiuLanX5.class);
		intent.putExtra("gengDuoYinCang", "1");
		intent.putExtra("url", GlobalData.dianNaoUrl);
		startActivity(intent);
	}
	
	
	public void wangPanClick(View v) {
		Intent intent = new Intent(context,ActivityLiuLanX5.class);
		intent.putExtra("gengDuoYinCang", "1");
		intent.putExtra("url", GlobalData.wangPanUrl);
		startActivity(intent);
	}
	
	public void kanShuBenDiClick(View v) {
		Intent intent = new Intent(context,ActivityLiuLanX5.class);
		intent.putExtra("gengDuoYinCang", "1");
		intent.putExtra("url", GlobalData.kanShuBenDiUrl);
		startActivity(intent);
	}
}
