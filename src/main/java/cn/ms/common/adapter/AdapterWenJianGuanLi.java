/*
 * Shows a list of files and folders and lets the user pick non-folder files into a selection that
 * other code can read. getView fills each row: an icon chosen by file type, date and size text,
 * and the folder path relative to the storage root. When core is non-empty it also adds a tick
 * toggle for non-folders. The selection is the static map WenJianGuanLiLj.wenJianXzMap, keyed by
 * file path. The row toggles, quanXuanClick and quXiaoClick all write to it and then refresh the
 * delete and import counts and the bottom bar. update only swaps the list, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.WenJianGuanLiLj;
import cn.ms.common.vo.WenJianVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 文件管理列表的适配器
 */
public class AdapterWenJianGuanLi extends BaseAdapter{
	/**
	 * The context is read from GlobalData.contextTemp when the adapter is built, so it must
	 * already be set by then; it is used for inflating rows and loading drawables.
	 */
	Context context = GlobalData.contextTemp;
	List<WenJianVo> datas;
	/**删除按钮*/
	Button shanChuId;
	/**底部操作栏*/
	LinearLayout diBuId;
	/**导入按钮*/
	Button daoRuId;
	/**全选按钮*/
	Button quanXuanId;
	/**输入框获取焦点*/
	EditText editTextId;
	/**数量标题*/
	TextView boSearchTitleId;
	/**入口标志*/
	String core;

	public AdapterWenJianGuanLi(List<WenJianVo> datas, LinearLayout diBuId
			, Button daoRuId, EditText editTextId, String core, Button shanChuId, Button quanXuanId, TextView boSearchTitleId) {
		this.datas = datas;
		this.shanChuId = shanChuId;
		this.diBuId = diBuId;
		this.daoRuId = daoRuId;
		this.quanXuanId = quanXuanId;
		this.editTextId = editTextId;
		this.boSearchTitleId = boSearchTitleId;
		this.core = core;
	}
	
	@Override
	public int getCount() {
		if(datas == null){
			return 0;
		}

		// Each call to getCount also rewrites the count title, so boSearchTitleId must not be null
		// whenever datas is not null.
		boSearchTitleId.setText("数量:" + datas.size());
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
		try {
			if(convertView  == null){
				convertView = View.inflate(context, R.layout.adapter_wen_jian_guan_li, null);
			}
			
			ImageView tuPianImage = BaseViewVo.get(convertView, R.id.tuPianImageId);
			TextView titleView = BaseViewVo.get(convertView, R.id.titleId);
			TextView riQiSc = BaseViewVo.get(convertView, R.id.riQiSc);
			TextView weiZhiId = BaseViewVo.get(convertView, R.id.weiZhiId);
			LinearLayout xuanZhongLinearId = BaseViewVo.get(convertView, R.id.xuanZhongLinearId);
			ImageView xuanZhongId = BaseViewVo.get(convertView, R.id.xuanZhongId);
			
			WenJianVo wenJianVo = datas.get(position);
			
			// Stores this row's item on the view under the titleId key, so anything holding the
			// row can get its WenJianVo back.
			convertView.setTag(R.id.titleId, wenJianVo);
			
			String titleStr = wenJianVo.getFileName();
			titleView.setText(titleStr);
			
			Drawable coverPathDraw = null;
			//1文件夹，2txt文件，3音乐，5压缩包，6epub
			boolean fileFlag = false;
			// Only type 1, a folder, sets fileFlag; folders are the one type never given a
			// selection toggle.
			if(wenJianVo.getFileType() == 1){
				coverPathDraw = context.getResources().getDrawable(R.drawable.wen_jian_jia);
				fileFlag = true;
			} else if(wenJianVo.getFileType() == 2){
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_txt);
			} else if(wenJianVo.getFileType() == 3){
				coverPathDraw = context.getResources().getDrawable(R.drawable.yin_yue);
			} else if(wenJianVo.getFileType() == 5){
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_zip);
			} else if(wenJianVo.getFileType() == 6){//6:epub
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_epub);
			} else{
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_txt2);
			}
			tuPianImage.setBackground(coverPathDraw);
			
			String shiJian = "";
			// An insert time of 0 means no date part, so the text starts straight with the size.
			if(wenJianVo.getInstrTime() != 0){
				shiJian = DateUtil.dateToString(new Date(wenJianVo.getInstrTime())) + "  ";
			}
			
			String daXiao = "";
			if(wenJianVo.getSize() != 0){
				// For folders the size is an item count, for example 12 gives "12项"; for files it
				// is a byte count formatted by FileUtil.
				if(wenJianVo.getFileType() == 1){
					daXiao = wenJianVo.getSize() + "项";
				}else{
					daXiao = FileUtil.formatFileSize(wenJianVo.getSize());
				}
			}
			
			String riQiDaXiao = shiJian + daXiao;
			riQiSc.setText(riQiDaXiao);
			
			String weiZhi = wenJianVo.getFilePath();
			String cunChuPath = FileUtil.getCunChuPath();
			// Trims the storage root and then the trailing "/name" to leave the parent folder. If
			// the root were "/sdcard", then "/sdcard/Books/a.txt" with title "a.txt" becomes
			// "/Books/a.txt" and then "/Books". A file directly under the root ends as an empty
			// string and is shown as "/".
			String suoZai = weiZhi.startsWith(cunChuPath) ? weiZhi.substring(cunChuPath.length()) : weiZhi;
			if(suoZai.endsWith("/" + titleStr)){
				suoZai = suoZai.substring(0, suoZai.length() - titleStr.length() - 1);
			}
			weiZhiId.setText(suoZai.length() == 0 ? "/" : suoZai);
			if(fileFlag == false && !StringUtil.isEmpty(core)){
				xuanZhongLinearId.setVisibility(View.VISIBLE);
				// Rows are recycled, so the tick image is set again on every bind from the shared
				// map and not left over from an earlier item.
				if(WenJianGuanLiLj.wenJianXzMap.get(weiZhi) == null){
					xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
				}else{
					xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
				}
				xuanZhongLinearId.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Clears focus and hides the soft keyboard before the selection changes,
						// so the search box does not keep the keyboard open over the list.
						if(editTextId != null && editTextId.hasFocus()){
							editTextId.clearFocus();
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						    if (imm != null) {
						        imm.hideSoftInputFromWindow(editTextId.getWindowToken(), 0);
						    }
						}
						
						final Map<String, WenJianVo> map = WenJianGuanLiLj.wenJianXzMap;
						// A path already in the map is removed, otherwise it is added. The image
						// changes only on this row, without a full list refresh.
						if(map.get(weiZhi) != null){
							//减
							map.remove(weiZhi);
							xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
						}else{
							//加
							map.put(weiZhi, wenJianVo);
							xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
						}
						
						if(shanChuId != null){
							shanChuId.setText("删除(" + map.size() + ")");
						}
						daoRuId.setText("导入(" + map.size() + ")");
						// The bottom bar is visible exactly while at least one file is selected.
						if(map.isEmpty()){
							diBuId.setVisibility(View.GONE);
						}else{
							diBuId.setVisibility(View.VISIBLE);
						}
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the toggle's space, so rows with and without a
				// toggle line up.
				xuanZhongLinearId.setVisibility(View.INVISIBLE);
			}
			
		} catch (Exception e) {
			// Any failure while binding is logged, and the row is returned possibly only half
			// filled.
			CommonUtil.i("接口", "", e);
		}
		return convertView;
	}
	
	public void update(List<WenJianVo> datas) {
		this.datas = datas;
	}
	
	/**
	 * 全选按钮
	 */
	public void quanXuanClick() {
		// The button's own text is the select-all state. If it reads "取消", the selection is
		// cleared and the text goes back to "全选". Otherwise every non-folder in datas is added by
		// path and the text changes to "取消".
		if("取消".equals(quanXuanId.getText().toString())){
			quXiaoClick(false);
		}else{
			final Map<String, WenJianVo> map = WenJianGuanLiLj.wenJianXzMap;
			for(WenJianVo x : datas){
				if(x.getFileType() == 1){
					continue;
				}
				
				map.put(x.getFilePath(), x);
			}
			
			quanXuanId.setText("取消");
		}

		if(shanChuId != null){
			shanChuId.setText("删除(" + WenJianGuanLiLj.wenJianXzMap.size() + ")");
		}
		daoRuId.setText("导入(" + WenJianGuanLiLj.wenJianXzMap.size() + ")");
		// Rebinds every row so each tick image matches the map after the bulk change.
		notifyDataSetChanged();
	}
	
	/**
	 * 取消按钮
	 */
	public void quXiaoClick(boolean notiFlag) {
		// quanXuanClick passes false because it calls notifyDataSetChanged itself; other callers
		// pass true to redraw the ticks after the shared map is cleared.
		quanXuanId.setText("全选");
		diBuId.setVisibility(View.GONE);
		WenJianGuanLiLj.wenJianXzMap.clear();
		if(notiFlag){
			notifyDataSetChanged();
		}
	}
}
