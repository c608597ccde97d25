/*
 * Shows a QR code for paying for a chosen item and checks whether the order went through. onCreate
 * creates a fresh order id and appends user, item, price, order id and a JSON expStr holding
 * CommonUtil.getBlyid to the saoMaUrl from the Intent. It then renders that URL as the code,
 * passing 300 as the size. The done button queries the backend for that order on a worker thread
 * and passes the reply to handler on the main thread. On success, handler sets GlobalData.xcxMsg
 * and closes the page.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.ErWeiMaUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ActivityLingSaoMa extends MyActivity {

	/**
	 * The order id is created in onCreate and reused by the status query, so both refer to the
	 * same order.
	 */
	String dingDanIdStr="";
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ling_sao_ma);
		ImageView erWeiMaId = (ImageView) super.findViewById(R.id.erWeiMaId);
		Button wanChengId = (Button) super.findViewById(R.id.wanChengId);
		TextView dingDanId = (TextView) super.findViewById(R.id.dingDanId);
		TextView lingPaiTextId = (TextView) super.findViewById(R.id.lingPaiTextId);
		lingPaiTextId.setText("令牌："+GlobalData.sysUserVo.getLingPai());
		dingDanIdStr = StringUtil.getId();
		dingDanId.setText(dingDanIdStr);
		
		Intent startIntent = getIntent();
		String jiaGe = startIntent.getStringExtra("jiaGe");
		String spId = startIntent.getStringExtra("spId");
		String saoMaUrl = startIntent.getStringExtra("saoMaUrl");
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("bly", CommonUtil.getBlyid());
		
		// Each value is appended as-is after an ampersand, including the JSON text of expStr.
		String url = saoMaUrl+"&userId="+GlobalData.sysUserVo.getId()+"&userNo="+GlobalData.sysUserVo.getUserNo()+"&spId="+spId+"&jiaGe="+jiaGe+"&dingDanId="+dingDanIdStr+"&expStr="+jsonObject.toJSONString();
		ErWeiMaUtil.create(erWeiMaId, url, 300);
		
		wanChengId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.show();
				new Thread(){
					public void run() {
						String urlHouTai = GlobalData.houTaiUrl+"/SpDingDanApi/select?dingDanId="+dingDanIdStr;
						String xinxi="";
						try {
							xinxi = HttpUtil.sendPostHouTai("订单查询接口-", urlHouTai, null);
						} catch (Exception e1) {
							// A failed request is turned into an error-response JSON, so the
							// handler always receives text to parse.
							xinxi = JSON.toJSONString(ApiResponse.returnErrorChaoShi("订单查询接口-", e1));
						}
						Message message = Message.obtain();
				    	message.obj=xinxi;
				    	handler.sendMessage(message);
					};
				}.start();
			}
		});
	}
	 
	/**
	 * The handler is created on the main thread, so handleMessage runs there and can update the
	 * UI.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msgcontent) {
			try {
				LoadingDialog.cancel();
				String str = (String)msgcontent.obj;
				JSONObject parseObject = JSON.parseObject(str);
				Integer status = parseObject.getInteger("status");
				// Any status other than 200 shows the server message and keeps the page open. A
				// missing status fails when unboxed and falls through to the catch.
				if(status!=200){
					Util.showModal(parseObject.getString("message"));
					return;
				}
				// ActivityLingZanZhu.onStart reads this marker to refresh the token after this
				// page closes.
				GlobalData.xcxMsg="=zhiFu";
				finish();
			}catch (Exception e) {
				Util.showModal("扫码页面-数据显示失败");
				ApiResponse.returnErrorMsg("扫码页面-数据显示失败", e);
			}
		}};
		
	@Override
	public void onBackPressed() {
		// Back asks for confirmation before closing, the same as fanHuiId below.
		Util.showModalQuXiao("是否关闭页面", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
	
	@Override
	public void fanHuiId(View view){
		Util.showModalQuXiao("是否关闭页面", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}


}
