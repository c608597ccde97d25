/*
 * Lists group names from maps whose key entry is shown and whose value entry is compared against
 * the selected group. The matching row is drawn in colour chengSe; other rows use huiSeCss when
 * GlobalData.isYeJian is set, or heiSeCss otherwise.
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

/**
 * 选择分组，Adapter
 */
public class AdapterXuanZeFenZu extends SimpleAdapter {

	private Context context;
	List<Map<String, String>> datas;
	int resource;

	public AdapterXuanZeFenZu(Context context, List<Map<String, String>> datas, int resource, String[] from, int[] to) {
		super(context, datas, resource, from, to);
		this.resource = resource;
		this.context = context;
		this.datas = datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textId;
		// The TextView is cached in the row's tag so reused rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, resource, null);
			textId = (TextView) convertView.findViewById(R.id.textId);
			convertView.setTag(textId);
		} else {
			textId = (TextView) convertView.getTag();
		}

		Map<String, String> data = datas.get(position);
		textId.setText(data.get("key"));

		// 当前分组匹配, 则变色
		if (data.get("value").equals(selectedYanSe)) {
			textId.setTextColor(context.getResources().getColor(R.color.chengSe));
		} else {
			if (GlobalData.isYeJian)
				textId.setTextColor(context.getResources().getColor(R.color.huiSeCss));
			else
				textId.setTextColor(context.getResources().getColor(R.color.heiSeCss));
		}

		return convertView;
	}

	private String selectedYanSe = "";

	/**
	 * The two book-source names both map to 默认分组 before storing, so selecting either highlights
	 * that group's row; the list refreshes only when the caller notifies it.
	 */
	public void setSelectedYanSe(String selectedYanSe) {
		// 特殊处理
		if ("本地书籍".equals(selectedYanSe) || "网络书籍".equals(selectedYanSe)) {
			selectedYanSe = "默认分组";
		}

		this.selectedYanSe = selectedYanSe;
	}
}
