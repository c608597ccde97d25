/*
 * Shows a list of strings as rows, colouring the row at selectedPosition with lvSeCss and all
 * others with huiSeCss. The list is the caller's own. setPosition, addItem and deleteAll change
 * state without notifying, so the caller must refresh the view.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.pages.R;

import java.util.List;

/**
 * 搜索时
 *
 */
public class AdapterSearchName extends BaseAdapter {
	/**
	 * Starts at 0, so the first row is highlighted until setPosition is called.
	 */
	private int selectedPosition = 0;
	private Context context;
	private List<String> datas;
	public AdapterSearchName(Context context,List<String> items){
		this.context = context;
		this.datas = items;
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
			convertView = View.inflate(context, R.layout.adapter_search_name, null);
		}
		TextView titleTextView = BaseViewVo.get(convertView , R.id.titleTextId);
		String title = datas.get(position);
        titleTextView.setText(title);
        if(selectedPosition == position) {
        	titleTextView.setTextColor(context.getResources().getColor(R.color.lvSeCss));
        }else {
        	titleTextView.setTextColor(context.getResources().getColor(R.color.huiSeCss));
        }
		return convertView;
	}	
	public void setPosition(int position) {
		selectedPosition = position;
	}
	public void addItem(String items) {
		this.datas.add(items);
	}
	public void deleteAll() {
		datas.clear();
	}
}
