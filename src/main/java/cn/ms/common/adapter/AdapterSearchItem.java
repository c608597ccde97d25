/*
 * Shows SearchVo results with a cover and title. When GlobalData.yeMian is tuiJianYeMian, a
 * status-plus-author line and a short intro replace the more and author views. The list is the
 * caller's own, held by reference, and the add, clear and replace methods do not notify the view.
 * A tap on the middle area or the cover reads the entry stored in the row's tag. After a
 * permission check, it opens ActivitySouSuoWb with that entry.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivitySouSuoWb;
import cn.ms.pages.R;
import cn.ms.sys.Permission;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 搜索结果、书目
 *
 */
public class AdapterSearchItem extends BaseAdapter {
	private Context context;
	private List<SearchVo> datas;
	private int jiLuPage;
	
	public AdapterSearchItem(Context context,List<SearchVo> datas){
		this.context = context;
		this.datas = datas;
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
			convertView = View.inflate(context, R.layout.adapter_search_item, null);
		}
		
		ImageView cover_path = BaseViewVo.get(convertView , R.id.cover_path);
		TextView title = BaseViewVo.get(convertView , R.id.title);
		TextView hang3 = BaseViewVo.get(convertView , R.id.hang3Id);
		TextView zhuBoTextView = BaseViewVo.get(convertView , R.id.zhuBo);//作者
		TextView shortIntro = BaseViewVo.get(convertView , R.id.shortIntro);
		
		LinearLayout gengDuoLayout = BaseViewVo.get(convertView , R.id.gengDuoId);
		LinearLayout zhongJianLayout = BaseViewVo.get(convertView , R.id.zhongJianId);
		
		final SearchVo searchVo = datas.get(position);
		
		CommonUtil.imageLoad(searchVo.getCover_path(), cover_path);
		title.setText(searchVo.getTitle());
		
		if("tuiJianYeMian".equals(GlobalData.yeMian)) {
			gengDuoLayout.setVisibility(View.GONE);
			zhuBoTextView.setVisibility(View.GONE);
			String hang3Temp = "";
			// getIsSerial 1 gives the prefix 完结- and any other value gives 连载-; with author A, the
			// line reads 完结-A.
			if(searchVo.getIsSerial()==1) {
				hang3Temp+="完结-";
			}else {
				hang3Temp+="连载-";
			}
			hang3Temp+=searchVo.getZhuBo();
			hang3.setText(hang3Temp);
			shortIntro.setText(searchVo.getShortIntro());
			shortIntro.setVisibility(View.VISIBLE);
		}
		final View viewTemp = convertView;
		// Stores the current entry on the row, so the click handlers read whichever entry a
		// recycled row now shows.
		convertView.setTag(R.id.zhongJianId, searchVo);
		
		zhongJianLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(viewTemp);
			}
		});
		
		cover_path.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(viewTemp);
			}
		});
		return convertView;
	}
	
	private void startActivity(View convertView) {
		boolean boo = Permission.checkPermission("存储搜索记录，");
		// A true result from the permission check stops here without opening the page.
		if(boo)return ;
		SearchVo vo = (SearchVo)convertView.getTag(R.id.zhongJianId);
		Context contextTemp = GlobalData.contextTemp;
		Intent intent = new Intent(contextTemp,ActivitySouSuoWb.class);
		// The search keyword is the title and author joined by a space, and the whole entry
		// travels as JSON in searchVoStr.
		intent.putExtra("kw",vo.getTitle()+" "+vo.getZhuBo());
		intent.putExtra("isTuiJianYeMian",true);
		intent.putExtra("searchVoStr",JSON.toJSONString(vo));
		// Starts the page from GlobalData.contextTemp rather than the adapter's own context.
		contextTemp.startActivity(intent);
	}
	public void addItemAll(List<SearchVo> items) {
		// Appends to the shared list; the caller must call notifyDataSetChanged afterwards.
		datas.addAll(items);
	}
	public void deleteAll() {
		datas.clear();
	}
	/**
	 * The old list is emptied before the new one is adopted. Passing the list already held keeps
	 * its contents.
	 */
	public void shuaXin(List<SearchVo> items) {
		if(datas != items) datas.clear();
		this.datas = items;
	}
	public void setJiLuPage(int jiLuPage) {
		this.jiLuPage = jiLuPage;
	}
}
