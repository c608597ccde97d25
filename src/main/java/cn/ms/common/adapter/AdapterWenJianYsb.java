/*
 * Lists book files, meaning text, archive and epub files, and lets the user pick books that are
 * not yet imported into the shared static map WenJianGuanLiLj.wenJianXzMap. getView chooses an
 * icon by type and shows the date, the size and an "已导入" marker. It shows a location line only for
 * imported books and for archives that exist. A row is selectable only if it is not imported, not
 * an archive and not of type -1. The toggle, quanXuanClick and quXiaoClick keep the map, the
 * delete and import counts and the bottom bar in step. update replaces the list without refreshing
 * the view.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.WenJianGuanLiLj;
import cn.ms.common.vo.WenJianVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 书籍文件列表的适配器
 */
public class AdapterWenJianYsb extends BaseAdapter{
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

	public AdapterWenJianYsb(List<WenJianVo> datas, LinearLayout diBuId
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
			
			WenJianVo wjVo = datas.get(position);
			
			// Stores this row's item on the view under the titleId key.
			convertView.setTag(R.id.titleId, wjVo);
			
			String titleStr = wjVo.getFileName();
			titleView.setText(titleStr);
			
			Drawable coverPathDraw = null;
			//2txt文件，5压缩包，6epub
			if(wjVo.getFileType() == 2){
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_txt);
			}else if(wjVo.getFileType() == 5){
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_zip);
			} else if(wjVo.getFileType() == 6){//6:epub
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_epub);
			} else{
				coverPathDraw = context.getResources().getDrawable(R.drawable.t1_wb_txt2);
			}
			tuPianImage.setBackground(coverPathDraw);
			
			// The date is always shown, even when the insert time is 0, in which case it is the
			// date of time 0.
			String riQi = DateUtil.dateToString(new Date(wjVo.getInstrTime())) + "  ";
			
			String suoYinDaXiao = riQi + FileUtil.formatFileSize(wjVo.getSize());
			
			boolean kanBuKeLian = true;
			// Imported items and archives get a location line in place of a selection toggle.
			if(wjVo.getDaoRu() == 1 || wjVo.getFileType() == 5){//已导入||压缩包
				kanBuKeLian = false;
				if(wjVo.getDaoRu() == 1){
					suoYinDaXiao += "  已导入";
				}
				String prefixPath = null;
				String kanShuPath = FileUtil.getKanShuPath();
				// An archive whose file exists on disk points to the temporary folder. An archive
				// whose file is missing leaves prefixPath null, so the location line is hidden.
				if(wjVo.getFileType() == 5){
					if(new File(wjVo.getFilePath()).exists()){
						//zip文件
						prefixPath = FileUtil.getLinShiFilePath();
					}
				}else{
					//已导入
					prefixPath = kanShuPath;
				}
				
				if(prefixPath != null){
					// Every occurrence of the storage root is removed and then the last character
					// is dropped. A prefix like root + "/Books/" therefore shows as "/Books".
					String suoZaiGuanLi = prefixPath.replace(FileUtil.getCunChuPath(), "");
					weiZhiId.setText(suoZaiGuanLi.substring(0, suoZaiGuanLi.length() - 1));
					weiZhiId.setVisibility(View.VISIBLE);
				}else{
					weiZhiId.setVisibility(View.GONE);
				}
			}else{
				weiZhiId.setVisibility(View.GONE);
			}
			riQiSc.setText(suoYinDaXiao);
			
			//未导入且不是压缩包时才可选取
			if(kanBuKeLian && wjVo.getFileType() != -1){
				final String weiZhi = wjVo.getFilePath();
				xuanZhongLinearId.setVisibility(View.VISIBLE);
				// Rows are recycled, so the tick image is set again from the shared map on each
				// bind.
				if(WenJianGuanLiLj.wenJianXzMap.get(weiZhi) == null){
					xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
				}else{
					xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
				}
				xuanZhongLinearId.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// The type is checked again from the file name at click time. A name that
						// maps to -1 shows a message and leaves the selection unchanged.
						if(KanShuBenDiLj.getFileType(wjVo.getFileName()) == -1){
							Util.showModal("该文件不是书籍，无法选取。");
							return;
						}
						
						final Map<String, WenJianVo> map = WenJianGuanLiLj.wenJianXzMap;
						if(map.get(weiZhi) != null){
							//减
							map.remove(weiZhi);
							xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
						}else{
							//加
							map.put(weiZhi, wjVo);
							xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
						}
						
						if(shanChuId != null){
							shanChuId.setText("删除(" + map.size() + ")");
						}
						daoRuId.setText("导入(" + map.size() + ")");
						// The bottom bar is visible exactly while the shared map holds at least
						// one entry.
						if(map.isEmpty()){
							diBuId.setVisibility(View.GONE);
						}else{
							diBuId.setVisibility(View.VISIBLE);
						}
					}
				});
			}else{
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
		final Map<String, WenJianVo> map = WenJianGuanLiLj.wenJianXzMap;
		// The select-all button's text is the state flag: "取消" means clear everything, anything
		// else means select all and switch the text to "取消".
		if("取消".equals(quanXuanId.getText().toString())){
			quXiaoClick(false);
		}else{
			for(WenJianVo x : datas){
				// Imported items, archives and type -1 are skipped. Everything else is added by
				// path, and duplicates are replaced.
				if(x.getDaoRu() == 1 || x.getFileType() == 5 || x.getFileType() == -1){
					continue;
				}
				
				map.put(x.getFilePath(), x);
			}
			
			quanXuanId.setText("取消");
		}

		if(shanChuId != null){
			shanChuId.setText("删除(" + map.size() + ")");
		}
		daoRuId.setText("导入(" + map.size() + ")");
		// Rebinds every row so the tick images match the map.
		notifyDataSetChanged();
	}
	
	/**
	 * 取消按钮
	 */
	public void quXiaoClick(boolean notiFlag) {
		// quanXuanClick passes false and notifies on its own; other callers pass true to redraw
		// the rows after the map is cleared.
		quanXuanId.setText("全选");
		diBuId.setVisibility(View.GONE);
		WenJianGuanLiLj.wenJianXzMap.clear();
		if(notiFlag){
			notifyDataSetChanged();
		}
	}
}
