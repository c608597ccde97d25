/*
 * Shows AlbumVo entries as rows, each with the order number and title above a body parsed as HTML
 * from getPlayPathAacv164. The constructor copies the given list, and shuanXin replaces it.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterQuanWenSou extends BaseAdapter {
	Context context;
	List<AlbumVo> datas = new ArrayList();
	public AdapterQuanWenSou(Context context,List<AlbumVo> datas){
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_quan_wen_sou,null);
		}
		AlbumVo albumVo = datas.get(position);
		TextView textId = BaseViewVo.get(convertView, R.id.textId);
		TextView valueId = BaseViewVo.get(convertView, R.id.valueId);
		textId.setText(albumVo.getOrderNo()+"："+albumVo.getTitle());
		// Html.fromHtml renders markup in the text as styled spans instead of showing the tags.
		valueId.setText(Html.fromHtml(albumVo.getPlayPathAacv164()));
		return convertView;
	}
	public void shuanXin(List<AlbumVo> items) {
		// There is no notifyDataSetChanged here, so the caller must trigger the redraw after
		// swapping the list.
		this.datas = items;
	}
}
