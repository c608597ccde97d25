/*
 * Binds downloaded items to list rows; each item's value is a JSON string that supplies the title
 * and size. A batch flag picks the row mode. In batch mode, a tap toggles the item's id in the
 * shared GlobalData.xuanZhongLieBiao and updates the count on the supplied button. Otherwise a
 * delete icon removes the row and the stored download, and tapping the row asks for confirmation
 * before jumping via ZhuanJiLuoJi and closing this screen and ActivityXiaZaiGuanLi. The list
 * handed to the constructor is kept by reference, so deleteItem and deleteItemList change the
 * caller's list as well.
 */
package cn.ms.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.vo.FileVo;
import cn.ms.pages.ActivityXiaZaiGuanLi;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdapterXiaZaiLieBiao extends BaseAdapter {

	/**
	 * The caller's own list; deletions rewrite its contents rather than replacing it.
	 */
	private List<FileVo> datas;
	private Context context;
	private boolean isQuanOrQu;
	private boolean isPiLiang;
	/**
	 * Button whose text shows the number of selected ids in batch mode.
	 */
	private Button piLiangId;
	/**
	 * Its anNiuBiaoZhi picks which delete routine runs, and it is the target passed to
	 * ZhuanJiLuoJi when a row is opened.
	 */
	private SearchVo searchVo;

	public AdapterXiaZaiLieBiao(Context context, List<FileVo> datas, Button piLiangId, SearchVo searchVo) {
		this.context = context;
		this.datas = datas;
		this.piLiangId = piLiangId;
		this.searchVo = searchVo;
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
		// Ids are positions, so they shift after a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.adapter_xiazai_leibiao, null);
		// Views are reused, so both branches below set zuoBianId's listener on every bind;
		// otherwise a recycled row would keep the other mode's handler.
		LinearLayout zuoBianId = BaseViewVo.get(convertView, R.id.zuoBianId);
		ImageView xuanZhongId = BaseViewVo.get(convertView, R.id.xuanZhongId);
		TextView title = BaseViewVo.get(convertView, R.id.title);
		TextView duration = BaseViewVo.get(convertView, R.id.daXiaoId);
		LinearLayout deleteImageId = BaseViewVo.get(convertView, R.id.deleteImageId);

		FileVo fileVo = datas.get(position);
		final String playId = fileVo.getId();
		JSONObject jsonVo = JSON.parseObject(fileVo.getValue());

		// 设置标题
		title.setText(fileVo.getOrderNo() + "：" + jsonVo.getString("title"));
		// 控制大小
		String size = jsonVo.getString("size");
		// An empty size falls back to formatting the numeric length field; fastjson's getLongValue
		// yields 0 when that field is missing.
		size = StringUtil.isEmpty(size) ? FileUtil.formatFileSize(jsonVo.getLongValue("length")) : size;
		duration.setText(size);

		// The flag is read only when a row is bound, so after changing it the caller has to
		// refresh the list before rows change.
		if (isPiLiang) {
			xuanZhongId.setVisibility(View.VISIBLE);
			deleteImageId.setVisibility(View.GONE);
			// 选择
			if (GlobalData.xuanZhongLieBiao.contains(playId)) {
				// The icon follows GlobalData.xuanZhongLieBiao, the same ids a batch delete removes.
				xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
			} else {
				xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
			}
			// 监听事件
			zuoBianId.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selected ids live in the shared GlobalData.xuanZhongLieBiao, not in the adapter. A
					// tap toggles membership, and the button shows the count, e.g. three selected
					// gives "删除(3)".
					List<String> xuanZhongLieBiao = GlobalData.xuanZhongLieBiao;
					if (xuanZhongLieBiao.contains(playId)) {
						Drawable drawable = context.getResources().getDrawable(R.drawable.xuan_zhong1);
						xuanZhongId.setBackground(drawable);
						// playId is a String, so this is the List.remove(Object) overload and
						// drops the first matching id.
						xuanZhongLieBiao.remove(playId);
						piLiangId.setText("删除(" + xuanZhongLieBiao.size() + ")");
					} else {
						Drawable drawable = context.getResources().getDrawable(R.drawable.xuan_zhong2);
						xuanZhongId.setBackground(drawable);
						xuanZhongLieBiao.add(playId);
						piLiangId.setText("删除(" + xuanZhongLieBiao.size() + ")");
					}
				}
			});
		} else {
			xuanZhongId.setVisibility(View.GONE);
			deleteImageId.setVisibility(View.VISIBLE);

			deleteImageId.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row leaves datas before the refresh. The stored file is then deleted
					// only when anNiuBiaoZhi matches tingShu or kanShu; otherwise only the row
					// disappears.
					deleteItem(playId);
					notifyDataSetChanged();
					// 删除
					if (GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
						XiaZaiUtil.delete2Ting(playId);
					} else if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
						XiaZaiUtil.delete2Kan(playId);
					}
				}
			});
			zuoBianId.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.showModalQuXiao("下次请从书架或历史页面进入，避免记录进度出错", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Jumps to the album first, then finishes the current screen, which
							// requires the adapter's context to be an Activity.
							ZhuanJiLuoJi.getInstance().tiaoZhuanJi(searchVo);
							((Activity) context).finish();

							// 关闭管理页面
							if (ActivityXiaZaiGuanLi.instance != null)
								ActivityXiaZaiGuanLi.instance.finish();
						}
					});
				}
			});
		}

		return convertView;
	}

	public void isQuanOrQu(boolean t) {
		isQuanOrQu = t;
	}

	public void isPiLiang(boolean t) {
		isPiLiang = t;
	}

	/***
	 * 从适配器移除条目
	 * 
	 * @param id
	 */
	public void deleteItem(String id) {
		// Builds a filtered copy and then refills datas in place, so the caller's list object
		// stays the same. Every entry with this id is dropped, and each entry's id must be
		// non-null.
		List<FileVo> t = new ArrayList<FileVo>();
		for (FileVo fileVo : datas) {
			if (!fileVo.getId().equals(id)) {
				t.add(fileVo);
			}
		}
		datas.clear();
		datas.addAll(t);
	}

	/**
	 * Same in-place filter against a list of ids, e.g. ids a, b, c with b listed leaves a, c;
	 * contains is linear, so cost grows with items times ids.
	 */
	public void deleteItemList(List<String> shanChuIdBeforeList) {
		List<FileVo> t = new ArrayList<FileVo>();
		for (FileVo fileVo : datas) {
			if (!shanChuIdBeforeList.contains(fileVo.getId())) {
				t.add(fileVo);
			}
		}
		datas.clear();
		datas.addAll(t);
	}
}
