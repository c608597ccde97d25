/*
 * Shows SearchVo cover images in a list view; tapping an item opens ActivityBiZhiDownload with
 * that item's cover path as the "url" extra.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivityBiZhiDownload;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;

import java.util.List;

public class AdapterBiZhiltem extends BaseAdapter{
	
	private Context context;
	private List<SearchVo> datas;
	
	public AdapterBiZhiltem(Context context,List<SearchVo> datas){ 
		this.context=context;
		this.datas=datas; 
		}
	
	public int getCount() {
		return datas.size(); 
	}
	
	@Override
	public Object getItem(int i) { 
		return datas.get(i);
		} 

	@Override
	public long getItemId(int i) {
		return i;
	} 

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView == null) { 
			view =View.inflate(context, R.layout.adapter_bizhi_item, null);
		} else {
			view = convertView; 
		}
		
		ImageView cover_pathId=BaseViewVo.get(view, R.id.cover_path);
		SearchVo albumVo=datas.get(i); 
		CommonUtil.imageLoad(albumVo.getCover_path(), cover_pathId); 
		// The click handler reads the item back from this tag instead of using i, so a recycled
		// view opens the item it was last bound to.
		view.setTag(R.id.cover_path, albumVo); 
		
		view.setOnClickListener(new View.OnClickListener() { 
			
		    @Override 
		    public void onClick(View v) {
		    	SearchVo albumV=(SearchVo) v.getTag(R.id.cover_path);
		    	
		      Intent intent = new Intent(context, ActivityBiZhiDownload.class);
		      intent.putExtra("url", albumV.getCover_path()); 
		      context.startActivity(intent); 
		      }
		  }); 
		
		return view; 
		}  

	
	//添加元素
	public void addItemAll(List<SearchVo> houList){
		// Appends without calling notifyDataSetChanged, so the caller must notify before the new
		// items appear.
		datas.addAll(houList); 
	} 
	
}
