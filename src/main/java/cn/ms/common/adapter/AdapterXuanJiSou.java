/*
 * Shows album search results as rows of order number and title, keeping its own copy of the list
 * passed in.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 专辑搜索_适配器
 */
public class AdapterXuanJiSou extends BaseAdapter {

	List<AlbumVo> datas = new ArrayList<AlbumVo>();
	Context context;

	public AdapterXuanJiSou(Context context, List<AlbumVo> datas) {
		this.context = context;
		this.datas.addAll(datas);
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
		if (convertView == null)
			convertView = View.inflate(context, R.layout.adapter_xuan_ji_sou, null);
		AlbumVo vo = datas.get(position);

		// Stores the item on the row under the textId key so code holding only the view can read
		// it back.
		convertView.setTag(R.id.textId, vo);

		TextView textId = BaseViewVo.get(convertView, R.id.textId);

		// 显示文字
		textId.setText(vo.getOrderNo() + "：" + vo.getTitle());

		return convertView;
	}

	/**
	 * Swaps in the caller's list by reference, unlike the constructor's copy; rows change only
	 * after the caller refreshes.
	 */
	public void shuanXin(List<AlbumVo> datas) {
		this.datas = datas;
	}
}
