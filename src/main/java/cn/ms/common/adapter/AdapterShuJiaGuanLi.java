/*
 * Lists SearchVo entries for batch selection, with a cover, title, author, a source line and a
 * check icon. Selection is kept in the shared map GlobalData.shuJiaGuanLiMap, keyed by getId, so
 * it outlasts row recycling and the owning screen can see it. Each tap on a row's left area
 * toggles the entry and rewrites both buttons with the same count. shuaXin swaps the list without
 * redrawing.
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

public class AdapterShuJiaGuanLi extends BaseAdapter {
	private Context context;
	private List<SearchVo> datas;
	private Button xuanZeId;
	private Button shanChuId;
	public AdapterShuJiaGuanLi(Context context,List<SearchVo> items,Button xuanZeId,Button shanChuId){
		this.context = context;
		this.datas = items;
		this.xuanZeId = xuanZeId;
		this.shanChuId = shanChuId;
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
			convertView = View.inflate(context, R.layout.adapter_shu_jia_guanli, null);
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
		// An empty author shows the fixed label 作者.
		zhuBoTextView.setText(StringUtil.isEmpty(zhuBo) ? "作者" : zhuBo);
		CommonUtil.imageLoadFengMian(searchVo, cover_pathImageView, tuPianTitleTextView);
		
		String source = GlobalData.getZiYuanName(searchVo);

		String core = searchVo.getCore();
		// A core equal to GlobalData.kanShuBenDi shows the source and getBeiYong1. Otherwise,
		// getIsSerial 1 appends -完结 and any other value appends -连载.
		String hang3 = GlobalData.kanShuBenDi.equals(core) ? source+"-"+searchVo.getBeiYong1() : source+(searchVo.getIsSerial() == 1 ? "-完结" : "-连载");
		hang3TextView.setText(hang3);

		final String playId = searchVo.getId();
		// Reapplied on every bind, because recycled rows keep the previous entry's icon.
		if(GlobalData.shuJiaGuanLiMap.get(playId)!=null) {
			xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
		}else {
			xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
		}
		
		zuoBianLayout.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Map shuJiaGuanLiMap = GlobalData.shuJiaGuanLiMap;
				if(shuJiaGuanLiMap.get(playId)==null) {
					shuJiaGuanLiMap.put(playId, searchVo);
					xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
				}else {
					shuJiaGuanLiMap.remove(playId);
					xuanZhongImageView.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
				}
				// Both buttons share one count: with three entries selected, they read 修改分组（3) and
				// 删除(3).
				int size = shuJiaGuanLiMap.size();
				xuanZeId.setText("修改分组（"+size+")");
				shanChuId.setText("删除("+size+")");
			}
		});
		
		return convertView;
	}
	public void shuaXin(List<SearchVo> items) {
		// Callers must call notifyDataSetChanged after this.
		this.datas = items;
	}
}
