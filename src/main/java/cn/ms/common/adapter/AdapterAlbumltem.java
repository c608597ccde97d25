/*
 * Binds a list of AlbumVo rows to a list view and shows each row's title, order number and an
 * attribute line. Each row's icons and title colour depend on GlobalData.yeMian,
 * GlobalData.isYeJian and one highlighted index. For each row, getView asks XiaZaiUtil for a
 * stored size record, first with true and then with false, and whichever call answers sets the
 * prefix and marks the row as stored. The progress text and the delete icon both call deleteFile,
 * which asks XiaZaiUtil to delete for both flag values. The list grows at either end through
 * qianItemAll and addItemAll, and front inserts shift the highlighted index.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.XiaZaiUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AdapterAlbumltem extends BaseAdapter{
	
	Context context;
	List<AlbumVo> datas;
	SearchVo searchVo;
	/**
	 * Index of the row whose title gets lvSeCss on the zhuanJiYeMian page, or -1 for no row;
	 * qianItemAll leaves -1 as it is.
	 */
	int position=-1;
	
	/**
	 * The caller's list is kept as the same reference, so the addAll calls in qianItemAll and
	 * addItemAll change that list too.
	 */
	public AdapterAlbumltem(Context context,List<AlbumVo> datas, SearchVo searchVo){
		this.context=context;
		this.searchVo=searchVo;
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
 
		// When the list passes back a recycled convertView it is reused, and the text, colours and
		// visibility set below overwrite what that row showed before.
		View view=null;if (convertView == null) { 
			view =View.inflate(context, R.layout.adapter_albuml_item, null);
		} else {
			view = convertView; 
		}
		
		TextView titleId=BaseViewVo.get(view, R.id.title);
		TextView orderNoId=BaseViewVo.get(view, R.id.orderNo);
		TextView shuXingId=BaseViewVo.get(view, R.id.shuXingId);
		TextView jinDuTextId=BaseViewVo.get(view, R.id.jinDuTextId);
		ImageView xiaZaiImageId=BaseViewVo.get(view, R.id.xiaZaiImageId);
		ImageView deleteImageId=BaseViewVo.get(view, R.id.deleteImageId);
		
		AlbumVo albumVo=datas.get(i); 
		// Stores the row's AlbumVo on the view under the shuXingId key, so code that holds only
		// the view can get the item back.
		view.setTag(R.id.shuXingId, albumVo);
		boolean isXiaZai=false; 
		int recordInt=0; 
		int pageNo=albumVo.getPageNo(); 
		String tingSize = "";
		// This runs on every bind, so the shared value ends up as the page number of the last row
		// bound minus one; for example, pageNo 3 stores 2.
		GlobalData.positionXuanJi=pageNo-1;
		titleId.setText(albumVo.getTitle()); 
		orderNoId.setText(String.valueOf(albumVo.getOrderNo()));
		// recordInt records which lookup answered: 1 if the true-flag call returns a non-empty
		// string, 2 if only the false-flag call does, and 0 if neither does or the button mark
		// matches neither tingShu nor kanShu.
		if(GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())){
			tingSize = XiaZaiUtil.getTingSizeDan(albumVo, true);
			if(StringUtil.isNotEmpty(tingSize)){
				recordInt=1; 
			}else{
				tingSize = XiaZaiUtil.getTingSizeDan(albumVo, false);
				if(StringUtil.isNotEmpty(tingSize)){
					recordInt=2; 
				}
			}
		}else if(GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())){ 
			tingSize = XiaZaiUtil.getKanSizeDan(albumVo, true); 
			if(StringUtil.isNotEmpty(tingSize)){
				recordInt=1; 
			}else{
				tingSize = XiaZaiUtil.getKanSizeDan(albumVo, false);
				if(StringUtil.isNotEmpty(tingSize)){
					recordInt=2; 
				} 
			}
		}
		// Only on the zhuanJiXiaZaiYeMian page is the record parsed as JSON and its size field
		// kept. A missing field becomes "", and on other pages the size is dropped while recordInt
		// still picks the prefix. For example, {"size":"2M"} with recordInt 1 gives "    缓存2M".
		if("zhuanJiXiaZaiYeMian".equals(GlobalData.yeMian) && StringUtil.isNotEmpty(tingSize)){
			JSONObject temp=JSON.parseObject(tingSize); 
			tingSize=temp.getString("size"); 
			if(tingSize==null){
				tingSize="";
			}
		}else{
			tingSize="";
		} 
		if(recordInt==1){
			tingSize="    缓存"+tingSize;
			isXiaZai=true; 
		}else if(recordInt==2){
			tingSize="    本地"+tingSize; 
			isXiaZai=true; 
		} 
		// A non-empty date is followed by four spaces before the duration and size text.
		String riQiSc=""; 
		if(StringUtil.isNotEmpty(albumVo.getRiQiSc())){ 
			riQiSc=albumVo.getRiQiSc()+"    ";
		}
		shuXingId.setText(riQiSc+albumVo.getDurationStr()+tingSize);
		// On the download page, a stored row swaps the download icon for the progress text and the
		// delete icon and takes the normal title colour for GlobalData.isYeJian. A row that is not
		// stored keeps the download icon and gets a lvSeCss title.
		if("zhuanJiXiaZaiYeMian".equals(GlobalData.yeMian)){
			xiaZaiImageId.setVisibility(View.VISIBLE);
			jinDuTextId.setVisibility(View.GONE);
			deleteImageId.setVisibility(View.GONE);
			if(isXiaZai){
				if(GlobalData.isYeJian){
					titleId.setTextColor(context.getResources().getColor(R.color.huiSeCss)); 
				}else{
					titleId.setTextColor(context.getResources().getColor(R.color.heiSeCss)); 	
				} 
				xiaZaiImageId.setVisibility(View.GONE);
				jinDuTextId.setVisibility(View.VISIBLE);
				deleteImageId.setVisibility(View.VISIBLE);
			}else{
				titleId.setTextColor(context.getResources().getColor(R.color.lvSeCss)); 
			} 
		}else if("zhuanJiYeMian".equals(GlobalData.yeMian)){
			// Only the row at position gets the lvSeCss title; every other row takes huiSeCss or
			// heiSeCss according to GlobalData.isYeJian.
			xiaZaiImageId.setVisibility(View.GONE);
			if(i==position){
				titleId.setTextColor(context.getResources().getColor(R.color.lvSeCss)); 
			}else{
				if(GlobalData.isYeJian){
					titleId.setTextColor(context.getResources().getColor(R.color.huiSeCss)); 
				}else{
					titleId.setTextColor(context.getResources().getColor(R.color.heiSeCss)); 	
				}
			} 
		}
		
		// The listeners are attached again on each bind, so a recycled view acts on the AlbumVo
		// captured in this call, not on the item it showed before.
		jinDuTextId.setOnClickListener(new View.OnClickListener() {  
            @Override   
            public void onClick(View v) { 
            	deleteFile(albumVo); 
            } });
		deleteImageId.setOnClickListener(new View.OnClickListener() {  
            @Override   
            public void onClick(View v) { 
            	deleteFile(albumVo); 
            	} });
		
		return view; 
		}
	
	//删除 
	private void deleteFile(AlbumVo albumVo){
		// A redraw is requested first, and then the stored copies are removed for both flag values
		// of the matching kind; the row itself stays in datas.
		notifyDataSetChanged(); 
		if(GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())){
			XiaZaiUtil.deleteTing(albumVo,true); 
			XiaZaiUtil.deleteTing(albumVo,false); 
		}else if(GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())){
			XiaZaiUtil.deleteKan(albumVo,true); 
			XiaZaiUtil.deleteKan(albumVo,false); 
		} 
		} 
	
	//第一个的页码
	public int getQianPageNo(){
		// An empty list returns page 1 here and in getHouPageNo, so paging from an empty list
		// starts at page 1.
		if(datas.isEmpty()){
			return 1;
		} 
		return datas.get(0).getPageNo(); 
		} 
	//插入前面
	public void qianItemAll(List<AlbumVo> qianList){ 
		// Shifts the highlight by the number of items added in front so it stays on the same
		// AlbumVo; for example, position 2 with 5 new items becomes 7. Unlike addItemAll, this
		// method does not notify the list.
		if(position!=-1){
			position=position+qianList.size(); 
		}
		datas.addAll(0, qianList); 
		}
	
	//最后一个的页码
	public int getHouPageNo(){ 
		if(datas.isEmpty()){
			return 1; 
		} 
		return datas.get(datas.size()-1).getPageNo(); 
		}
	//插入最后面
	public void addItemAll(List<AlbumVo> houList){
		// Appends the items and notifies at once, so the new tail shows without further calls from
		// the caller.
		datas.addAll(houList);
		notifyDataSetChanged();
	}

	/**
	 * No redraw is requested here; the new colour appears on the next bind.
	 */
	public void setYanSe(int position) {
		this.position=position; 
		} 
	
}
