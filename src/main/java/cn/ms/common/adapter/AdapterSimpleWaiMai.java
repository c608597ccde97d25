/*
 * Binds each map to a row that shows its "name" text and loads the image at its "photoUrl" into
 * photoUrlId through CommonUtil.imageLoad.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;

import java.util.List;
import java.util.Map;

public class AdapterSimpleWaiMai extends SimpleAdapter {

	int resource;
	private Context context; 
	List<Map<String, String>> datas;
	private int selectedPosition = 0;

	public AdapterSimpleWaiMai(Context context, List<Map<String, String>> datas, int resource, String[] from, int[] to) {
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
		nameId.setText(map.get("name"));

		ImageView photoUrlId = BaseViewVo.get(cvs, R.id.photoUrlId);
		String photoUrl = map.get("photoUrl");
		
		// The image load is called on every bind, so a recycled row is given the URL of its
		// current position.
		CommonUtil.imageLoad(photoUrl, photoUrlId);
		return cvs;
	}
	
	public void setPosition(int position) {
		this.selectedPosition = position;
	}
}
