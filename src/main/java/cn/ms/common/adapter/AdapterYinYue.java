/*
 * Lists music files and folders, with beiYong1 equal to "3" marking a file. Selection lives in the
 * static YinYueLj.wenJianXzMap keyed by track id, and the bottom bar with delete, move and copy
 * counts appears while that map is non-empty. xuanZhong keeps files and folders from being
 * selected together by tracking YinYueLj.isWenJianJia. quanXuanClick selects or clears every
 * existing file, and quXiaoClick returns to file mode with nothing selected.
 */
package cn.ms.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.YinYueLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 音乐Adapter
 */
public class AdapterYinYue extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, which shuanXin then refills in place.
	 */
	List<AlbumVo> datas = new ArrayList<AlbumVo>();
	Context context;
	LinearLayout diBuId;
	Button shanChuId;
	Button yiDongId;
	Button fuZhiId;
	Button quanXuanId;

	public AdapterYinYue(Context context, List<AlbumVo> datas, LinearLayout diBuId, Button shanChuId, Button yiDongId, Button fuZhiId,
			Button quanXuanId) {
		this.context = context;
		this.diBuId = diBuId;
		this.shanChuId = shanChuId;
		this.yiDongId = yiDongId;
		this.fuZhiId = fuZhiId;
		this.quanXuanId = quanXuanId;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is logged and the view is still returned, possibly half
		// filled.
		try {
			if (convertView == null)
				convertView = View.inflate(context, R.layout.adapter_yinyue, null);
			ImageView tuPianImageId = BaseViewVo.get(convertView, R.id.tuPianImageId);
			TextView title = BaseViewVo.get(convertView, R.id.titleId);
			TextView riQiSc = BaseViewVo.get(convertView, R.id.riQiSc);
			TextView durationStr = BaseViewVo.get(convertView, R.id.huanCunStr);
			LinearLayout xuanZhongLinearId = BaseViewVo.get(convertView, R.id.xuanZhongLinearId);
			final ImageView xuanZhongId = BaseViewVo.get(convertView, R.id.xuanZhongId);

			final AlbumVo vo = datas.get(position);
			// 存储
			convertView.setTag(R.id.titleId, vo);
			// 显示标题
			title.setText(vo.getTitle());
			// 显示日期
			riQiSc.setText(vo.getRiQiSc());
			// 显示时长
			durationStr.setText(vo.getDurationStr());
			// 显示图片
			tuPianImageId.setBackground("3".equals(vo.getBeiYong1()) ? context.getResources().getDrawable(R.drawable.yin_yue) : context
					.getResources().getDrawable(R.drawable.wen_jian_jia));

			// 选中图片
			final String playId = vo.getTrackId();
			if (YinYueLj.wenJianXzMap.get(playId) == null) {
				xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
			} else {
				xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
			}
			// 点击事件
			xuanZhongLinearId.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 验证
					boolean t = xuanZhong(vo);

					// 赋值
					Map<String, AlbumVo> wenJianXzMap = YinYueLj.wenJianXzMap;
					if (wenJianXzMap.get(playId) != null) {
						xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
						wenJianXzMap.remove(playId);
					} else {
						xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
						wenJianXzMap.put(playId, vo);
					}
					// 对数据影响
					if (wenJianXzMap.isEmpty()) {
						// Counts are left as they were, since the bar is hidden.
						diBuId.setVisibility(View.GONE);
					} else {
						shanChuId.setText("删除(" + wenJianXzMap.size() + ")");
						yiDongId.setText("移动（" + wenJianXzMap.size() + ")");
						fuZhiId.setText("复制（" + wenJianXzMap.size() + ")");
						diBuId.setVisibility(View.VISIBLE);
					}

					// 刷新
					if (!t) {
						// Only a cleared selection needs every row redrawn; a plain toggle already
						// updated this row's icon.
						notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			CommonUtil.i("接口", "", e);
		}

		return convertView;
	}

	public void shuanXin(List<AlbumVo> datas) {
		this.datas.clear();
		this.datas.addAll(datas);
	}

	// 选中：false为要触发刷新
	public boolean xuanZhong(final AlbumVo vo) {

		// 如果是文件
		if ("3".equals(vo.getBeiYong1())) {
			// A file tap while in folder mode returns to file mode, restores move, copy and
			// select-all, and clears the selection.
			if (YinYueLj.isWenJianJia) {
				YinYueLj.isWenJianJia = false;
				yiDongId.setVisibility(View.VISIBLE);
				fuZhiId.setVisibility(View.VISIBLE);
				quanXuanId.setVisibility(View.VISIBLE);
				YinYueLj.wenJianXzMap.clear();
				return false;
			}
		} else {
			// A folder tap enters folder mode and hides move, copy and select-all; an existing
			// selection of any size is cleared.
			YinYueLj.isWenJianJia = true;
			yiDongId.setVisibility(View.INVISIBLE);
			fuZhiId.setVisibility(View.INVISIBLE);
			quanXuanId.setVisibility(View.INVISIBLE);

			// 清除
			if (YinYueLj.wenJianXzMap.size() >= 1) {
				YinYueLj.wenJianXzMap.clear();
				return false;
			}
		}
		// True means the map was left alone and the caller's single-row update suffices.
		return true;
	}

	// 全选事件
	public void quanXuanClick(View v) {
		Map<String, AlbumVo> wenJianXzMap = YinYueLj.wenJianXzMap;
		// If the map already holds as many entries as there are existing files in datas, clears.
		// Otherwise adds only entries whose path is an existing file.
		int wenJianShu = 0;
		for (AlbumVo albumVo : datas) {
			if (new File(albumVo.getFromUrl()).isFile())
				wenJianShu++;
		}
		// Example: with three existing files and two selected, the counts differ, so all three are
		// added; a second tap sees 3 equal 3 and clears. The check compares sizes only, not which
		// entries are held.
		if (wenJianXzMap.size() == wenJianShu) {
			wenJianXzMap.clear();
			quanXuanId.setText("全选");
		} else {
			for (AlbumVo albumVo : datas) {
				if (new File(albumVo.getFromUrl()).isFile())
					wenJianXzMap.put(albumVo.getTrackId(), albumVo);
			}
			quanXuanId.setText("全不选");
		}
		// 给相应提示
		shanChuId.setText("删除(" + wenJianXzMap.size() + ")");
		yiDongId.setText("移动（" + wenJianXzMap.size() + ")");
		fuZhiId.setText("复制（" + wenJianXzMap.size() + ")");

		// 刷新数据
		notifyDataSetChanged();
	}

	/**
	 * Resets to file mode with an empty selection, redraws the rows and hides the bottom bar.
	 */
	public void quXiaoClick(View v) {
		YinYueLj.isWenJianJia = false;
		yiDongId.setVisibility(View.VISIBLE);
		fuZhiId.setVisibility(View.VISIBLE);
		quanXuanId.setVisibility(View.VISIBLE);
		YinYueLj.wenJianXzMap.clear();
		// 刷新数据
		notifyDataSetChanged();
		diBuId.setVisibility(View.GONE);
	}
}
