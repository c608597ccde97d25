/*
 * Binds a JSONArray of offline TTS voice packs to a list. Rows are numbered from 1, and both text
 * views are grey in night mode (GlobalData.isYeJian) and black otherwise.
 */
package cn.ms.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 离线TTS语音包列表
 * Each row shows its number and the pack's "name"; the pack itself is kept as the row's tag under
 * R.id.textId, where ActivityTtsXiaZai(X) reads it on click.
 */
public class AdapterTtsXiaZai extends BaseAdapter {

	private JSONArray datas;

	public AdapterTtsXiaZai(JSONArray datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.getJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View cvs, ViewGroup vg) {
		if (cvs == null) {
			// A row is inflated only when there is no recycled view to reuse. A recycled row keeps
			// its old text, tag and colour, so every field below has to be set again on each call.
			cvs = View.inflate(vg.getContext(), R.layout.adapter_tts_item, null);
		}
		TextView xuHaoId = BaseViewVo.get(cvs, R.id.xuHaoId);
		TextView textId = BaseViewVo.get(cvs, R.id.textId);

		JSONObject jo = datas.getJSONObject(i);
		// The displayed number is one-based: position 0 shows "1", and position 9 shows "10".
		xuHaoId.setText("" + (i + 1));
		textId.setText(jo.getString("name"));
		cvs.setTag(R.id.textId, jo);

		// Both colours are chosen again on every bind, so a recycled row follows the current
		// night-mode setting.
		int yanSe = GlobalData.isYeJian ? R.color.huiSeCss : R.color.heiSeCss;
		xuHaoId.setTextColor(vg.getContext().getResources().getColor(yanSe));
		textId.setTextColor(vg.getContext().getResources().getColor(yanSe));
		return cvs;
	}
}
