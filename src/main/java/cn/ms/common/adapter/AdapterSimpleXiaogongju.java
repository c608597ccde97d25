/*
 * Binds each map in the list to a row of the given layout and shows only its "name" entry in
 * nameId. A row is inflated only when no recycled view is supplied.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.pages.R;

import java.util.List;
import java.util.Map;

public class AdapterSimpleXiaogongju extends SimpleAdapter {

	int resource;
	private Context context; 
	List<Map<String, String>> datas;
	private int selectedPosition = 0;

	public AdapterSimpleXiaogongju(Context context, List<Map<String, String>> datas, int resource, String[] from, int[] to) {
		super(context, datas, resource, from, to);
		this.resource = resource; 
		this.context = context; 
		this.datas = datas; 
	}

	@Override
	public View getView(final int position, View cvs, ViewGroup vg) { 
		if (cvs == null) {
			cvs = View.inflate(context, resource, null);
		}
		// The row map comes from datas, the same list reference that was handed to SimpleAdapter.
		Map<String, String> map = datas.get(position);
		TextView nameId = BaseViewVo.get(cvs, R.id.nameId);
		nameId.setText(map.get("name"));
		return cvs;
	}
	
	public void setPosition(int position) {
		this.selectedPosition = position;
	}
}
