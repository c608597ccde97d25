/*
 * Lists category entries by their key in a RecyclerView, highlights the row at selectedPosition,
 * and reports taps through an optional ItemClickListener. The row layout is chosen from
 * GlobalData.yeMian when each holder is created. setPosition only records the index, so the caller
 * must refresh the adapter to move the highlight.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ms.common.vo.LeiMuVo;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;

import java.util.List;

public class AdapterTuiJianLeiMu extends RecyclerView.Adapter<AdapterTuiJianLeiMu.TuiJianLeiMuHolderVo> {
	private Context context;
	private List<LeiMuVo> datas;
	private ItemClickListener itemClickListener;
	/**
	 * Starts at 0, so the first row is highlighted until setPosition is called.
	 */
	private int selectedPosition = 0;

	public AdapterTuiJianLeiMu(Context context, List<LeiMuVo> datasParam) {
		this.context = context;
		this.datas = datasParam;
	}

	@Override
	public TuiJianLeiMuHolderVo onCreateViewHolder(ViewGroup viewGroup, int position) {
		View v = null;
		// The page is checked only when a holder is created, so existing holders keep their layout
		// if GlobalData.yeMian changes later.
		if("jiLuYeMian".equals(GlobalData.yeMian)){
			v = View.inflate(context, R.layout.adapter_jilu_leimu, null);
		}else{
			v = View.inflate(context, R.layout.adapter_tuijian_leimu, null);
		}

		return new TuiJianLeiMuHolderVo(v);
	}

	@Override
	public void onBindViewHolder(final TuiJianLeiMuHolderVo viewHolder, final int position) {
		LeiMuVo leiMuVo = datas.get(position);
		viewHolder.getTitle().setText(leiMuVo.getKey());

		// Every branch sets a colour, so recycled holders never keep a stale highlight. The colour
		// of rows that are not selected follows GlobalData.isYeJian.
		if (selectedPosition == position) {
			viewHolder.getTitle().setTextColor(context.getResources().getColor(R.color.lvSeCss));
		}else{
			if(GlobalData.isYeJian){
				viewHolder.getTitle().setTextColor(context.getResources().getColor(R.color.huiSeCss));
			}else{
				viewHolder.getTitle().setTextColor(context.getResources().getColor(R.color.heiSeCss));
			}
		}
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	/**
	 * Appends without notifying, so the caller must refresh the view afterwards.
	 */
	public void addItemList(List<LeiMuVo> list) {
		this.datas.addAll(list);
	}

	public void setOnItemClickListerner(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public class TuiJianLeiMuHolderVo extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView title;

		public TuiJianLeiMuHolderVo(View v) {
			super(v);
			setTitle(v.findViewById(R.id.title));
			v.setOnClickListener(this);
		}


		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}

		@Override
		public void onClick(View view) {
			if (itemClickListener != null) {
				// getAdapterPosition gives the row's position at the time of the tap, not the one
				// it was bound at. When no listener is set, taps are ignored.
				itemClickListener.onClick(getAdapterPosition());
			}
		}
	}

	public interface ItemClickListener {
		void onClick(int position);
	}

	public void setPosition(int position) {
		this.selectedPosition = position;
	}
}
