/*
 * Lists the devices registered to the account from a JSON array, showing model, registration time
 * and last use. The row whose openid matches CommonUtil.getBlyid() is marked as this phone and
 * hides its delete bar. Other rows' delete buttons send the row's id to the backend deleteSheBei
 * endpoint on a worker thread, and the result is handled back on GlobalData.handler.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.pages.R;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/***
 * 账号管理，Adapter
 */
public class AdapterZhangHaoGuanLi extends BaseAdapter {

	private Context context;
	private JSONArray datas;

	public AdapterZhangHaoGuanLi(Context context, JSONArray datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_zhanghao_guanli, null);
		}

		TextView titleId = BaseViewVo.get(convertView, R.id.titleId);
		TextView shiJianId = BaseViewVo.get(convertView, R.id.shiJianId);
		TextView zuiJinId = BaseViewVo.get(convertView, R.id.zuiJinId);
		Button delZhangHaoId = BaseViewVo.get(convertView, R.id.delZhangHaoId);
		LinearLayout diBuId = BaseViewVo.get(convertView, R.id.diBuId);

		JSONObject zhangHaoStr = datas.getJSONObject(position);
		// Each row needs an openid, since equals is called on it.
		if (zhangHaoStr.getString("openid").equals(CommonUtil.getBlyid())) {
			diBuId.setVisibility(View.GONE);
			titleId.setText("手机型号：" + zhangHaoStr.getString("sheBeiId") + "（本机）");
		} else {
			diBuId.setVisibility(View.VISIBLE);
			titleId.setText("手机型号：" + zhangHaoStr.getString("sheBeiId"));
		}
		shiJianId.setText("注册时间：" + zhangHaoStr.getString("insertTime"));
		zuiJinId.setText("最近使用：" + zhangHaoStr.getString("updateTime"));

		// Final so the click listener can capture it.
		final String congId = zhangHaoStr.getString("id");

		// 删除
		delZhangHaoId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jieKou(congId);
			}
		});
		return convertView;
	}

	/***
	 * 删除设备
	 */
	private void jieKou(final String id) {
		// 显示加载动画
		LoadingDialog.show();
		// The request runs off the main thread; any exception becomes an error response from
		// returnErrorChaoShi, so the main-thread step parses the same JSON shape either way.
		new Thread() {
			public void run() {
				String str = "";
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("id", id);

					str = HttpUtil.sendPostHouTai("删除设备接口-", GlobalData.houTaiUrl + "/KKUserApi/deleteSheBei", param);
				} catch (Exception e) {
					str = JSON.toJSONString(ApiResponse.returnErrorChaoShi("删除设备接口-", e));
				}
				final String finalResult = str;
				// 执行主线程
				GlobalData.handler.post(new Runnable() {
					public void run() {
						try {
							// 关闭加载动画
							LoadingDialog.cancel();

							// json转换
							JSONObject jo = JSON.parseObject(finalResult);
							// A missing status makes the Integer unboxing throw, which the catch
							// below reports as a display failure; any status but 200 shows the
							// server's message.
							if (jo.getInteger("status") != 200) {
								Util.showModal(jo.getString("message"));
								return;
							}
							// 关闭页面提示
							Util.guanBiDialog();
						} catch (Exception e) {
							ApiResponse.returnErrorMsg("账号管理页面-数据显示失败", e);
							Util.showModal("账号管理页面-数据显示失败");
						}
					}
				});
			}
		}.start();
	}
}
