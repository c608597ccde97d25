/*
 * Shows a list of SearchVo entries sorted by getTracks in descending order. Each row shows the
 * title, author, a chapter summary, the yeMaMap value for the entry's id and its source link
 * without the scheme. The constructor copies the given list, and addAll adopts a new one; both
 * sort first. Tapping a row's middle area runs CommonUtil.renJiYanZhengTiaoZj for that entry,
 * asking for confirmation first if the reading mode in GlobalData.sheZhiVo is not yet 1. The title
 * colour depends on GlobalData.huanYuanAlbumId and GlobalData.isYeJian.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AdapterKanShuHuanYuan extends BaseAdapter {
	/**
	 * Looked up by each entry's getId to fill the yeMaId text. The map is held by reference, not
	 * copied.
	 */
	Map<String, String> yeMaMap;
	private Context context = GlobalData.contextTemp;
	private List<SearchVo> datas = new ArrayList();

	public AdapterKanShuHuanYuan(List<SearchVo> list,
								 Map<String, String> yeMaMap) {
		this.yeMaMap = yeMaMap;
		// An empty list leaves datas empty. Otherwise the entries are copied into datas, so
		// sorting does not reorder the caller's list.
		if (!list.isEmpty()) {
			this.datas.addAll(list);

			Collections.sort(this.datas, new Comparator<SearchVo>() {
				@Override
				public int compare(SearchVo o1, SearchVo o2) {
					Integer v1 = o1.getTracks();
					// Comparing o2 against o1 gives descending order: tracks 10, 50, 0 become 50,
					// 10, 0.
					return Integer.valueOf(o2.getTracks()).compareTo(v1);//  降序
				}
			});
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_kanshu_huanyuan, null);
		}
		TextView titleTextView = BaseViewVo.get(convertView , R.id.title);
		TextView xinZhangJieTextView = BaseViewVo.get(convertView , R.id.xinZhangJieId);
		TextView zhuBoTextView = BaseViewVo.get(convertView , R.id.zhuBo);
		TextView coreTextView = BaseViewVo.get(convertView , R.id.core);
		TextView yeMaIdTextView = BaseViewVo.get(convertView , R.id.yeMaId);
		LinearLayout zhongJianLayout = BaseViewVo.get(convertView , R.id.zhongJianId);

		SearchVo seaVo = datas.get(position);
        titleTextView.setText(seaVo.getTitle());
		zhuBoTextView.setText("作者：" + seaVo.getZhuBo());

		String zhangJieStr = "最新:" + seaVo.getXinZhangJie();
        // A zero track count drops the total prefix: tracks 120 with latest X give 共120章-最新:X,
        // while tracks 0 gives just 最新:X.
        if(seaVo.getTracks()!=0){
			zhangJieStr="共"+seaVo.getTracks()+"章-"+zhangJieStr;
        }
		xinZhangJieTextView.setText(zhangJieStr);
		yeMaIdTextView.setText(yeMaMap.get(seaVo.getId()));
		zhongJianLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 1 proceeds at once. Any other value first shows a dialog; on confirm it
				// sets mode 1 and saves the settings as JSON under sheZhiVoStr, so later taps skip
				// the dialog.
				if(GlobalData.sheZhiVo.getYueDuMoShi()==1){
					CommonUtil.renJiYanZhengTiaoZj(seaVo);
					notifyDataSetChanged();
				}else {
					Util.showModalYueDu(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								GlobalData.sheZhiVo.setYueDuMoShi(1);
								FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
								CommonUtil.renJiYanZhengTiaoZj(seaVo);
								notifyDataSetChanged();
							} catch (Exception e) {
								Util.showModal("保存设置报错");
							}
						}
					});
				}
			}
		});
		coreTextView.setText("链接：" + seaVo.getFromUrl().replace("https://", "").replace("http://", ""));
		setYanSe(seaVo,titleTextView);
		return convertView;
	}

	private void setYanSe(SearchVo seaVo,TextView titleTextView){
		String albumId = seaVo.getAlbumId();
		// The entry whose albumId matches GlobalData.huanYuanAlbumId gets lvSeCss. Others get
		// huiSeCss when isYeJian is set, and heiSeCss otherwise.
		if(albumId.equals(GlobalData.huanYuanAlbumId)){
			titleTextView.setTextColor(context.getResources().getColor(R.color.lvSeCss));
		}else{
			if(GlobalData.isYeJian){
				titleTextView.setTextColor(context.getResources().getColor(R.color.huiSeCss));
			}else{
				titleTextView.setTextColor(context.getResources().getColor(R.color.heiSeCss));
			}
		}
	}

	public void addAll(List<SearchVo> items) {
		// Sorts the caller's list in place with the same descending order, then adopts that list
		// as datas rather than copying it.
		Collections.sort(items, new Comparator<SearchVo>() {
			@Override
			public int compare(SearchVo o1, SearchVo o2) {
				Integer v1 = o1.getTracks();
				return Integer.valueOf(o2.getTracks()).compareTo(v1);//  降序
			}
		});
		datas.clear();
		datas = items;
		notifyDataSetChanged();
	}
	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}
}
