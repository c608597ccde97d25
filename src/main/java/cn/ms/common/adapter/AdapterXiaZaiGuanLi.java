/*
 * Shows the downloaded albums, one row per map holding the keys searchVo, anNiu, geShu, size and
 * albumId. Tapping the cover or the middle area opens ActivityXiaZaiLieBiao with the SearchVo as
 * JSON. Tapping delete asks for confirmation and then deletes files on a background thread. That
 * thread posts to the handler, which removes the rows for that album from the shared list and
 * refreshes it. The qingLiFlag3 field lets only one delete run at a time.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.GongGongLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.pages.ActivityXiaZaiLieBiao;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载管理列表的适配器
 */
public class AdapterXiaZaiGuanLi extends BaseAdapter{
	private Context context;
	/**
	 * The same list instance stays in use for the adapter's life, because deleteItem changes it in
	 * place.
	 */
	private List<Map<String, Object>> datas;

	public AdapterXiaZaiGuanLi(Context context, List<Map<String, Object>> datas) {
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
		if(convertView  == null){
			convertView = View.inflate(context, R.layout.adapter_xiazai_guanli, null);
		}
		
		ImageView coverPathId = BaseViewVo.get(convertView, R.id.cover_pathId);
		TextView tuPianTitleId = BaseViewVo.get(convertView, R.id.tuPianTitleId);
		TextView titleId = BaseViewVo.get(convertView, R.id.titleId);
		TextView geShuId = BaseViewVo.get(convertView, R.id.geShuId);
		TextView daXiaoId = BaseViewVo.get(convertView, R.id.daXiaoId);
		TextView dianJiTextId = BaseViewVo.get(convertView, R.id.dianJiTextId);
		LinearLayout deleteJiLuId = BaseViewVo.get(convertView, R.id.deleteJiLuId);
		LinearLayout zhongJianId = BaseViewVo.get(convertView, R.id.zhongJianId);
		
		final Map<String, Object> map = datas.get(position);
		final SearchVo searchVo = (SearchVo)map.get("searchVo");
		final String anNiu = (String)map.get("anNiu");
		
		String title = searchVo.getTitle();
		titleId.setText(title);
		
		Object geShu = map.get("geShu");
		geShuId.setText("文件个数：" + geShu);

		Object size = map.get("size");
		daXiaoId.setText("大小：" + size);

		// Entries for reading show only the source name; all other kinds add "-点击进入".
		if(GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())){
			dianJiTextId.setText(GlobalData.getZiYuanName(searchVo));
		}else{
			dianJiTextId.setText(GlobalData.getZiYuanName(searchVo) + "-点击进入");
		}
		
		//图片
		CommonUtil.imageLoadFengMian(searchVo, coverPathId, tuPianTitleId);
		
		// Stores the row's map on the view under the zhongJianId key.
		convertView.setTag(R.id.zhongJianId, map);
		
		coverPathId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tiaoZhuan(anNiu, searchVo);
			}
		});
		zhongJianId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tiaoZhuan(anNiu, searchVo);
			}
		});
		deleteJiLuId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteClick(anNiu, searchVo);
			}
		});
		
		return convertView;
	}
	
	/**
	 * The "huanCun" button kind opens the list in cache mode. Any other kind first has its
	 * downloads sorted by XiaZaiUtil.guanLiPaiXu and then opens with isHuanCun "false". Both flags
	 * are passed as strings.
	 */
	private void tiaoZhuan(String anNiu, SearchVo searchVo){
		try {
			final Intent newIntent = new Intent(context, ActivityXiaZaiLieBiao.class);
			newIntent.putExtra("searchVo", JSON.toJSONString(searchVo));
			if("huanCun".equals(anNiu)){
				newIntent.putExtra("isHuanCun", "true");
			}else{
				XiaZaiUtil.guanLiPaiXu(searchVo);
				newIntent.putExtra("isHuanCun", "false");
			}
			context.startActivity(newIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void deleteClick(final String anNiu, final SearchVo searchVo) {
		try {
			DialogInterface.OnClickListener okOnclick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoadingDialog.show("删除中,文件越多删除越慢");
					new Thread(){
						@Override
						public void run() {
							// Returns at once if another delete is still running; the flag is set
							// back to true only after the result is posted.
							if(qingLiFlag3 == false){
								Log.i("aa", "重复");
								return;
							}
							qingLiFlag3 = false;
							boolean flag = false;
							// flag is true only for cached entries, and it is passed to the folder
							// delete. Other entries also have their download record removed by
							// deleteXzgl first.
							if("huanCun".equals(anNiu)){
								flag = true;
							}else{
								XiaZaiUtil.deleteXzgl(searchVo);
								flag = false;
							}

							// Listening entries use the listening folder delete; every other kind
							// uses the reading one.
							if(GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())){
								XiaZaiUtil.deleteTingWenJianJia(searchVo, flag);
							}else{
								XiaZaiUtil.deleteKanWenJianJia(searchVo, flag);
							}

							SearchVo cunChuSv = GongGongLuoJi.getSearchVo(GlobalData.searchVo);
							// If the deleted item is the one stored as current, its saved strings
							// are emptied, the player is paused and the stored item is cleared, so
							// nothing points at removed files.
							if(cunChuSv != null && cunChuSv.getId().equals(searchVo.getId())){
								FileUtil.saveFile("searchVoStr", "");
								FileUtil.saveFile("albumVoStr", "");
								ExoUtil.pauseJuHeXc();
								GongGongLuoJi.clear(GlobalData.searchVo);
							}

							//不在历史记录中时，清理外部文件和点赞记录
							boolean deleteFlag = true;
							for(SearchVo x : GlobalData.liShiList){
								if(x.getId().equals(searchVo.getId())){
									deleteFlag = false;
									break;
								}
							}

							if(deleteFlag){
								FileUtil.deleteWaiBu(searchVo.getId());
								ZhuanJiMapper.deleteLike(searchVo.getId());
							}

							// The list is changed and the view refreshed only when the handler
							// runs.
							Message msg = Message.obtain();
							msg.obj = searchVo;
							handler.sendMessage(msg);
							qingLiFlag3 = true;
						}
					}.start();
				}
			};

			Util.showModalQuXiao("是否删除:" + searchVo.getTitle(), okOnclick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//删除进行中标志，防止重复删除
	boolean qingLiFlag3 = true;

	/**
	 * The no-argument Handler is bound to the Looper of the thread that builds the adapter, so the
	 * adapter must be built on the UI thread for the list update and dialog cancel to run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			deleteItem((SearchVo)msg.obj);
			notifyDataSetChanged();
			LoadingDialog.cancel();
		};
	};
	
	private void deleteItem(SearchVo searchVo){
		// Rebuilds the list without every row whose albumId equals the deleted item's albumId. It
		// then refills the same list object, so any other holder of that list sees the change too.
		List<Map<String, Object>> listTemp = new ArrayList<>();
		for(Map<String, Object> x : datas){
			if(x.get("albumId").equals(searchVo.getAlbumId())){
				continue;
			}
			listTemp.add(x);
		}
		datas.clear();
		datas.addAll(listTemp);
	}
}
