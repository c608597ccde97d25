/*
 * Manages the ordered group list from GlobalData.sheZhiVo.getFenZuGuanLiList in a list view, with
 * item counts, up and down moves, renaming and deletion. Moves, renames and deletes edit that list
 * in place and set isUpload. Counts come from update, which asks FenZuLj for the size of each name
 * in GlobalData.fenZuMap and caches strings such as "3本" in fzMap. A rename moves the cached count
 * to the new name and updates GlobalData.fenZuMap. On a background thread it also renames matching
 * entries in GlobalData.shouCangList and saves them through ShouCangMapper.updateFenZu.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.FenZuLj;
import cn.ms.common.vo.FenZuVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.pages.ActivityShuJiaGuanLi;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterFenZuGuanLi extends BaseAdapter{

	private List<FenZuVo> datas;
	private Context context; 
	/**
	 * Set to true by any move, rename or delete; nothing in this class sets it back to false.
	 */
	public boolean isUpload; 
	/**
	 * Maps a group name to its display count string; update fills it and renames move entries to
	 * the new name.
	 */
	public Map<String, String> fzMap = new HashMap<>(); 
	
	public AdapterFenZuGuanLi(Context context){ 
		this.context = context;
		datas = GlobalData.sheZhiVo.getFenZuGuanLiList();
		update(); 
		}
	
	//更新分组数量 
	public void update() {
		fzMap.clear(); 
		// Every name in GlobalData.fenZuMap gets an entry, so a group with no items gets "0本"
		// rather than no entry.
		for (String fenZu : GlobalData.fenZuMap) { 
			int size = FenZuLj.getInstance().getSize(fenZu); 
			fzMap.put(fenZu, size+"本");
		}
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
	public View getView(final int index, View view, ViewGroup arg2) {

		if(view == null){
			view = View.inflate(context, R.layout.adapter_fen_zu_guan_li, null);
		}
		TextView orderNoId = BaseViewVo.get(view, R.id.orderNoId); 
		TextView titleId = BaseViewVo.get(view, R.id.titleId); 
		TextView valueId = BaseViewVo.get(view, R.id.valueId); 
		TextView systemId = BaseViewVo.get(view, R.id.systemId); 
		View youBianId = BaseViewVo.get(view, R.id.youBianId); //最右边
		View shangYiId = BaseViewVo.get(view, R.id.shangYiId); //上移
		View xiaYiId = BaseViewVo.get(view, R.id.xiaYiId); //下移 
		View gengDuoId = BaseViewVo.get(view, R.id.gengDuoId); //更多
		
		final FenZuVo vo = datas.get(index); 
		orderNoId.setText((index+1)+"");
		titleId.setText(vo.getFenZu());
		String value = fzMap.get(vo.getFenZu());
		// A group with no count in fzMap shows "0本".
		if(!StringUtil.isNotEmpty(value)){
			value = "0本";
		}
		valueId.setText(value);
		// systemFlag 1 or 2 shows the system marker. Flag 1 also hides the right-hand controls;
		// flag 2 keeps them, but gengDuoId refuses to edit a group with that flag.
		if(vo.getSystemFlag()==1 || vo.getSystemFlag()==2){
			systemId.setVisibility(View.VISIBLE);
		}else{
			systemId.setVisibility(View.GONE);
		}
		if(vo.getSystemFlag()==1){
			youBianId.setVisibility(View.GONE);
		}else{
			youBianId.setVisibility(View.VISIBLE);
		}
		
		shangYiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// index is the position captured at bind time. vo is removed by identity and put
				// back one slot higher, so index 3 moves to 2. notifyDataSetChanged then rebinds
				// the rows, which refreshes the captured indexes.
				if(index==0){
					Util.showToast("已经是第一个了，无法移动");
					return;
				}else{
					isUpload=true;
					datas.remove(vo);
					datas.add(index-1, vo);
					notifyDataSetChanged();
				}
			}});
		
		xiaYiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				// Moves vo one slot lower, so index 3 moves to 4; the last row is refused because
				// index+1 would be past the end.
				if(index==datas.size()-1){
					Util.showToast("已经是最后一个了，无法移动");
					return;
				}else{
					isUpload=true;
					datas.remove(vo);
					datas.add(index+1, vo);
					notifyDataSetChanged();
				}
			}});
		
		gengDuoId.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				if(vo.getSystemFlag()==2){
					Util.showToast("系统分组，不能修改和删除");
					return;
				}
				View view = Util.getDialogZhong(true, R.layout.dialog_biao_qian_gengduo);
				TextView xiuGaiId = (TextView) view.findViewById(R.id.xiuGaiId);
				TextView deleteId = (TextView) view.findViewById(R.id.deleteId);
				
				xiuGaiId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.guanBiDialog();
						xiuGai(index,vo.getFenZu()); //修改标签 
					}});
				deleteId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.guanBiDialog();
						// Deletion goes ahead only when fzMap has no count string for the group.
						// Any cached string, including "0本", shows the prompt instead.
						String biaoQianCount = fzMap.get(vo.getFenZu());
						if(StringUtil.isNotEmpty(biaoQianCount)){
							Util.showModalQuXiao("请先在书架管理页面，将书籍移动到其它分组。", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// The group name is placed in GlobalData.shuJiaFenZu and the
									// current yeMian is passed as an extra before
									// ActivityShuJiaGuanLi opens.
									GlobalData.shuJiaFenZu = vo.getFenZu();
									Intent intent = new Intent(context, ActivityShuJiaGuanLi.class); 
									intent.putExtra("yeMian", GlobalData.yeMian);
									context.startActivity(intent); 
								}
							}, false);
							return;
						}else{
							isUpload = true;
							// The row is removed by the index from the bind that made this
							// listener; the rebind then gives later clicks fresh indexes.
							datas.remove(index);
							notifyDataSetChanged();
						}
					}});
					
			}});
		return view;
	} 
	
	//修改 
	private void xiuGai(final int index, final String jiufenZu) {
		// Opens a rename dialog filled with the old name. On save, spaces are removed, and a name
		// that is empty or longer than 4 characters is rejected with a toast.
		View view = Util.getDialogZhongMatch(false, R.layout.dialog_bian_qian_save);
		TextView titleId = (TextView) view.findViewById(R.id.titleId);
		final EditText textId = (EditText) view.findViewById(R.id.textId);
		Button baoCunId = (Button) view.findViewById(R.id.baoCunId);
		
		titleId.setText("修改分组（限4个字）");
		textId.setText(jiufenZu);
		baoCunId.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) { 
				Util.guanBiDialog();
				final String finalXinfenZu = textId.getText().toString().replace(" ", ""); 
				if(StringUtil.isEmpty(finalXinfenZu)){
					Util.showToast("失败：名称不能为空");
					return;
				}else if(finalXinfenZu.length()>4){ 
					Util.showToast("失败：最多4个字，请重新输入"); 
					return; 
				}else{ 
					// A name already used by any group, including the unchanged old name, ends the
					// save without a message or any change.
					for (FenZuVo vo : GlobalData.sheZhiVo.getFenZuGuanLiList()) {
						if(finalXinfenZu.equals(vo.getFenZu())){ 
							return; 
						}
					}
					// The cached count, GlobalData.fenZuMap and the stored items are renamed only
					// when the old name has a non-empty count in fzMap.
					String val = fzMap.get(jiufenZu);
					if(StringUtil.isNotEmpty(val)){
						fzMap.put(finalXinfenZu, val);
						fzMap.remove(jiufenZu);
						GlobalData.fenZuMap.remove(jiufenZu);
						GlobalData.fenZuMap.add(finalXinfenZu);
						final String finalJiufenZu = jiufenZu; 
						// Matching GlobalData.shouCangList entries are renamed in memory on this
						// thread, and only the changed ones are passed to
						// ShouCangMapper.updateFenZu, off the UI thread.
						new Thread(){
							public void run() {
								List<SearchVo> upList = new ArrayList<>();
								for (SearchVo searchVo : GlobalData.shouCangList) { 
									if(finalJiufenZu.equals(searchVo.getFenZu())){
										searchVo.setFenZu(finalXinfenZu); 
										upList.add(searchVo);
									} 
								}
								ShouCangMapper.updateFenZu(upList);
							}
						}.start();
					}
					// The replacement FenZuVo is created fresh with only the new name set; fields
					// such as systemFlag are not copied from the old entry.
					FenZuVo vo = new FenZuVo(); 
					vo.setFenZu(finalXinfenZu);
					datas.remove(index);
					datas.add(index, vo);
					isUpload=true; 
					notifyDataSetChanged(); 
					} 
				} });
	}

}
