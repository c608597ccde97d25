/*
 * Shows the "key" value of each map as one text row and copies it on long press. getView reads the
 * rows itself from datas, which is the same list given to SimpleAdapter.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.pages.R;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.Util;

import java.util.List;
import java.util.Map;

public class AdapterSimpleLog extends SimpleAdapter {

	int resource;
	private Context context; 
	List<Map<String, String>> datas;

	public AdapterSimpleLog(Context context, List<Map<String, String>> datas, int resource, String[] from, int[] to) {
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
		TextView textId = BaseViewVo.get(cvs, R.id.textId);
		String key = map.get("key");
		textId.setText(key);
		// The text is read back from the pressed view, not from the bound map, then passed to
		// FuZhiUtil.set and confirmed with a toast. Returning false marks the long press as not
		// consumed.
		textId.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				TextView textId = BaseViewVo.get(view, R.id.textId);
				String key = textId.getText().toString();
				FuZhiUtil.set(key);
				Util.showToast("复制成功");
				return false;
			}
		});
		return cvs;
	}
}
