/*
 * Binds each map in the list to a row of the given layout, writing its "name" and "value" entries
 * into the nameId and valueId text views. A recycled row is reused as it is, and only its two
 * texts are replaced. A missing key sets a null text, which shows as empty.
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

public class AdapterSimpleShouYe extends SimpleAdapter {

	int resource;
	private Context context; 
	List<Map<String, String>> datas;

	public AdapterSimpleShouYe(Context context, List<Map<String, String>> datas, int resource, String[] from, int[] to) {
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
		Map<String, String> map = datas.get(position);
		TextView nameId = BaseViewVo.get(cvs, R.id.nameId);
		TextView valueId = BaseViewVo.get(cvs, R.id.valueId);
		
		nameId.setText(map.get("name"));
		valueId.setText(map.get("value"));
		return cvs;
	}
}
