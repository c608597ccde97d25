/*
 * Reads a download URL from the xiaZaiUrl1 extra and draws it as a QR code into the ImageView.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.widget.ImageView;

import cn.ms.util.ErWeiMaUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

// 显示下载地址的二维码
public class ActivityAppErWeiMa extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_er_wei_ma);
		// 传下载路径
		String stringExtra = getIntent().getStringExtra("xiaZaiUrl1");
		ImageView erWeiMaId = findViewById(R.id.erWeiMaId);
		// On an empty URL the activity stays open with a blank image under the modal.
		if (StringUtil.isEmpty(stringExtra)) {
			Util.showModal("下载地址不能为空");
			return;
		}
		// 创建二维码
		ErWeiMaUtil.create(erWeiMaId, stringExtra, 300);
	}

}
