/*
 * Lists SearchVo entries for batch selection, showing a cover, title, author, a source line and a
 * check icon per row. Selection lives in the shared map GlobalData.liShiGuanLiMap, keyed by each
 * entry's getId. Because of that, it survives row recycling and can be read by the screen that
 * owns piLiangId. Each tap on a row's left area toggles that entry in the map, swaps the icon and
 * rewrites the button label with the map's size.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 批量操作删除
 *
 */
public class AdapterLiShiGuanLi extends BaseAdapter {
	private Context context;
	private List<SearchVo> datas;
	/**
	 * The button whose label shows the current selection count. It is updated only from row
	 * clicks.
	 */
	private Button piLiangId;
	public AdapterLiShiGuanLi(Context context,List<SearchVo> items,Button piLiangId){
		this.context = context;
		this.datas = items;
		this.piLiangId = piLiangId;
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
			convertView = View.inflate(context, R.layout.adapter_li_shi_guan_li, null);
		}
		LinearLayout zuoBianLayout = BaseViewVo.get(convertView , R.id.zuoBianId);
		ImageView xuanZhongImageView = BaseViewVo.get(convertView , R.id.xuanZhongId);
		ImageView cover_pathImageView = BaseViewVo.get(convertView , R.id.cover_pathId);
		TextView tuPianTitleTextView = BaseViewVo.get(convertView , R.id.tuPianTitleId);
		TextView titleTextView = BaseViewVo.get(convertView , R.id.title);
		TextView hang3TextView = BaseViewVo.get(convertView , R.id.hang3Id);
		TextView zhuBoTextView = BaseViewVo.get(convertView , R.id.zhuBo);
		
		SearchVo searchVo = datas.get(position);
		titleTextView.setText(searchVo.getTitle());
		String zhuBo = GlobalData.getZhuBo(searchVo);
		// An empty author falls back to the fixed label 作者.
		zhuBoTextView.setText(StringUtil.isEmpty(zhuBo) ? "作者" : zhuBo);
		CommonUtil.imageLoadFengMian(searchVo, cover_pathImageView, tuPianTitleTextView);
		
		String source = GlobalData.getZiYuanName(searchVo);
        
		String core = searchVo.getCore();
		// Entries whose core equals GlobalData.kanShuBenDi show the source plus getBeiYong1.
		// Others show the source plus a status chosen by getIsSerial: 1 picks 完结 and any other
		// value picks 连载.
		String hang3 = GlobalData.kanShuBenDi.equals(core) ? source+"-"+searchVo.getBeiYong1() : source+(searchVo.getIsSerial() == 1 ? "-完结" : "-连载");
		hang3TextView.setText(hang3);
		
		final String playId = searchVo.getId();
		// The icon is set from the map on every bind, because a recycled row may still show the
		// previous entry's state.
		if(GlobalData.liShiGuanLiMap.get(playId)!=null) {
			xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
		}else {
			xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
		}
		
		zuoBianLayout.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Map liShiGuanLiMap = GlobalData.liShiGuanLiMap;
				if(liShiGuanLiMap.get(playId)==null) {
					liShiGuanLiMap.put(playId, searchVo);
					xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
				}else {
					liShiGuanLiMap.remove(playId);
					xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
				}
				// The label counts every selected entry, not just the visible ones: selecting two
				// rows and then deselecting one shows 删除(1).
				piLiangId.setText("删除("+liShiGuanLiMap.size()+")");
			}
		});
		
		return convertView;
	}
	public void shuaXin(List<SearchVo> items) {
		// Adopts the given list without copying it, then redraws.
		this.datas = items;
		notifyDataSetChanged();
	}
}
