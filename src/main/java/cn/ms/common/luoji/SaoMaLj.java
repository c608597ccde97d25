/*
 * Starts the scanner activity after a camera permission check, and shows a scan result in
 * ActivityText, reformatting WiFi payloads into a name line and a password line.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.Intent;

import cn.ms.pages.ActivitySaoMa;
import cn.ms.pages.ActivityText;
import cn.ms.sys.ApiResponse;
import cn.ms.sys.Permission;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.zuJian.LoadingDialog;

/**
 * 扫码的逻辑类
 */
public class SaoMaLj {
	
	   /**
	    * Returns true when camera permission is missing and nothing is opened. Otherwise it flags
	    * the click, shows the loading dialog, starts the scanner and returns false.
	    */
	   public boolean daKai() {

			boolean checkXiangJi = Permission.checkXiangJi();
			if (!checkXiangJi) {
				return true;
			}
			GlobalData.isClickSaoMa = true;
			LoadingDialog.show();
			Context contextTemp = GlobalData.contextTemp;
			Intent it = new Intent(contextTemp, ActivitySaoMa.class);
			contextTemp.startActivity(it);
			return false;
		}

		/**
		 * 处理，扫码后的结果
		 */
		public void chuLi(String chuLiJieGuo) {
			try {
		    	Context context = GlobalData.contextTemp;
				String resultTemp = chuLiJieGuo; 
				// An empty result is replaced by a failure message, which is still shown.
				if (StringUtil.isEmpty(chuLiJieGuo)) {
					resultTemp = "失败：识别结果为空";
				}
				
				String text = resultTemp.trim();
				if(text.startsWith("WIFI")) {
					//网络连接，格式如 WIFI:S:名称;P:密码;T:;;
					String wifiMing = StringUtil.substring(text, "S:", ";");
					String wifiPass = StringUtil.substring(text, "P:", ";");
					text = "WiFi名称  "+wifiMing+"\nWiFi密码  " +wifiPass;
					
				}
				
				
				Intent intent = new Intent(context , ActivityText.class);
				intent.putExtra("text",text);
				context.startActivity(intent);
			} catch (Exception e) {
				ApiResponse.returnErrorMsgShow("识别二维码失败",e);
			}
		}
	
}
