/*
 * Lists the bookmarks that ShuQianMapper.getList returns for a key, and each row can be opened,
 * have its note edited, or be deleted. Edits and deletes change both the in-memory list and the
 * database, then notifyDataSetChanged redraws the list. Opening a bookmark closes the reading
 * screens and jumps to its album content.
 */
package cn.ms.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.vo.ShuQianVo;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityAi2KanShu;
import cn.ms.pages.R;
import cn.ms.util.DateUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;

/**
 * 标题:书签<br/>
 */
public class AdapterShuQianGuanLi extends BaseAdapter {

	/**
	 * This field is read once, when the adapter is built. The row click casts it to Activity and
	 * finishes it, so it must be the hosting Activity at that time.
	 */
	private Context context = GlobalData.contextTemp;
	private List<ShuQianVo> datas;

	public AdapterShuQianGuanLi(String key){
		this.datas = ShuQianMapper.getList(key);
	}

	@Override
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
	public View getView(int i, View cvs, ViewGroup vg) {
		if (cvs == null) {
			cvs = View.inflate(context, R.layout.adapter_shuqian_guan_li, null);
		}
		LinearLayout zuoBianId = BaseViewVo.get(cvs, R.id.zuoBianId);
		TextView titleId = BaseViewVo.get(cvs, R.id.titleId);
		TextView riQiId = BaseViewVo.get(cvs, R.id.riQiId);
		TextView text1Id = BaseViewVo.get(cvs, R.id.text1Id);
		TextView text2Id = BaseViewVo.get(cvs, R.id.text2Id);
		View bianJiId = BaseViewVo.get(cvs, R.id.bianJiId);
		View deleteId = BaseViewVo.get(cvs, R.id.deleteId);

		final ShuQianVo vo = datas.get(i);
		// The row shows order number, a full-width colon and the title, e.g. 3：Chapter One.
		titleId.setText(vo.getOrderNo() + "：" + vo.getTitle());
		// updateTime is treated as epoch milliseconds.
		riQiId.setText(DateUtil.dateToString(new Date(vo.getUpdateTime())));
		text1Id.setText(vo.getText());

		// An empty note hides the second line. Views are recycled, so the other branch must set it
		// visible again as well as set its text.
		if(StringUtil.isEmpty(vo.getBeiZhu())){
			text2Id.setVisibility(View.GONE);
		}else{
			text2Id.setVisibility(View.VISIBLE);
			text2Id.setText(vo.getBeiZhu());
		}
		
		zuoBianId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any open reading screen of either class is finished, then this list screen, and
				// only then is the bookmarked content opened.
				if(ActivityAi1KanShu.instance != null) {
					ActivityAi1KanShu.instance.finish();
				}
				if(ActivityAi2KanShu.instance != null) {
					ActivityAi2KanShu.instance.finish();
				}
				((Activity)context).finish();

				// The bookmark text is set in both the TTS field and the global keyword field
				// before tiaoNeiRong is called, so both hold this bookmark's text while it runs.
				TtsLxLj.duanText = vo.getText();
				GlobalData.duanKw = vo.getText();
				// The album is stored on the bookmark as a JSON string and is rebuilt here into an
				// AlbumVo.
				AlbumVo albumVoTemp = JSON.parseObject(vo.getAlbumVoStr(), AlbumVo.class);
				ZhuanJiLuoJi.getInstance().tiaoNeiRong(GlobalData.searchVo, albumVoTemp);
			}
		});
		
		bianJiId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final View viewTemp = Util.getDialogZhongMatch(false, R.layout.dialog_shu_qian_beizhu);
				TextView titleId = viewTemp.findViewById(R.id.titleId);
				final EditText beiZhuId = viewTemp.findViewById(R.id.beiZhuId);
				View baoCunId = viewTemp.findViewById(R.id.baoCunId);

				titleId.setText("修改备注");
				beiZhuId.setText(vo.getBeiZhu());
				baoCunId.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						String beiZhu = beiZhuId.getText().toString();
						// An empty note is refused with a toast, and the dialog stays open.
						if(StringUtil.isEmpty(beiZhu)){
							Util.showToast("不能为空，请重新输入");
							return;
						}
						Util.guanBiDialog();

						// Only the id and the note are set on the object passed to
						// ShuQianMapper.set.
						ShuQianVo shuQianVoTemp = new ShuQianVo();
						shuQianVoTemp.setId(vo.getId());
						shuQianVoTemp.setBeiZhu(beiZhu);
						ShuQianMapper.set(shuQianVoTemp);
						// The shown object is changed as well, so the redraw shows the new note
						// without reloading the list.
						vo.setBeiZhu(beiZhu);
						AdapterShuQianGuanLi.this.notifyDataSetChanged();
					}
				});
			}
		});

		deleteId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The row is removed from the list and the view redrawn first. The record is then
				// deleted from the database by id.
				datas.remove(i);
				AdapterShuQianGuanLi.this.notifyDataSetChanged();
				ShuQianMapper.delete(vo.getId());
			}
		});
		return cvs;
	}
}
