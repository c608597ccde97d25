/*
 * Lists the "key" text of each map and colours the row at selectedPosition with chengSe. Other
 * rows use huiSeCss when GlobalData.isYeJian is set and heiSeCss otherwise. setPosition only
 * records the index, so the colours move only after the adapter is refreshed.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ms.pages.R;
import cn.ms.util.GlobalData;

import java.util.List;
import java.util.Map;

public class AdapterSimpleXuanJi extends SimpleAdapter {

	int resource;
	private Context context;
	List<Map<String, String>> datas;
	private int selectedPosition = 0;

	public AdapterSimpleXuanJi(Context context, List<Map<String, String>> datas, int resource, String[] from, int[] to) {
		super(context, datas, resource, from, to);
		this.resource = resource; 
		this.context = context; 
		this.datas = datas; 
	}

	@Override
	public View getView(final int position, View cvs, ViewGroup vg) { 
		TextView textId;
		if (cvs == null) {
			cvs = View.inflate(context, resource, null);
			textId = cvs.findViewById(R.id.textId);
			// The TextView is kept as the row's tag so that recycled rows skip findViewById. No
			// other code may use this tag.
			cvs.setTag(textId);
		} else {
			textId = (TextView) cvs.getTag();
		}
		Map<String, String> map = datas.get(position);
		textId.setText(map.get("key"));
		// Every branch sets a colour, so a recycled row never keeps the highlight from its
		// previous position.
		if (selectedPosition == position) {
			textId.setTextColor(context.getResources().getColor(R.color.chengSe));
		}else{
			if(GlobalData.isYeJian){
				textId.setTextColor(context.getResources().getColor(R.color.huiSeCss));
			}else{
				textId.setTextColor(context.getResources().getColor(R.color.heiSeCss));
			}
		}
		return cvs;
	}

	public void setPosition(int position) {
		this.selectedPosition = position;
	}
}
