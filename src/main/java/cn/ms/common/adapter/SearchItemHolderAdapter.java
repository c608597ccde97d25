/*
 * Binds search results to RecyclerView rows, setting each title and colouring it by the item's
 * biaoJi tag.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.ms.common.adapter.vo.SearchItemHolderVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;

import java.util.List;

/***
 * RecyclerView适配器
 */
public class SearchItemHolderAdapter extends RecyclerView.Adapter<SearchItemHolderVo> {

	private Context context;
	private List<SearchVo> datas;
	private RecyclerView holderListId;
	/**
	 * Text colours of a freshly inflated title, used to restore the default on recycled holders.
	 */
	private ColorStateList defaultTitleColors;

	public SearchItemHolderAdapter(Context context, List<SearchVo> datas, RecyclerView holderListId) {
		this.context = context;
		this.datas = datas;
		this.holderListId = holderListId;
	}

	@Override
	public SearchItemHolderVo onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(context, R.layout.adapter_search_item, null);
		SearchItemHolderVo holder = new SearchItemHolderVo(view);
		// Captured from every new holder before any colour is set, so it holds the layout's
		// original colours.
		defaultTitleColors = holder.getTitle().getTextColors();
		return holder;
	}

	@Override
	public void onBindViewHolder(SearchItemHolderVo holder, int position) {
		SearchVo jsonVo = datas.get(position);

		holder.getTitle().setText(jsonVo.getTitle());
		// Title colour follows biaoJi: containing "会员" gives orange, else containing "付费" gives
		// green, else exactly "zhuBo" gives blue. Check order decides tags containing both words.
		// Other tags get the layout's default colour. biaoJi must not be null.
		if (jsonVo.getBiaoJi().contains("会员")) {
			holder.getTitle().setTextColor(context.getResources().getColor(R.color.chengSe));
		} else if (jsonVo.getBiaoJi().contains("付费")) {
			holder.getTitle().setTextColor(context.getResources().getColor(R.color.lvSeCss));
		} else if ("zhuBo".equals(jsonVo.getBiaoJi())) {
			holder.getTitle().setTextColor(context.getResources().getColor(R.color.lanSeCss));
		} else {
			// Resetting here is needed because a recycled holder may still carry a colour set for
			// an earlier item.
			holder.getTitle().setTextColor(defaultTitleColors);
		}
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	/**
	 * Appends to the list passed to the constructor, which the adapter shares with the caller;
	 * rows appear only after the caller notifies the adapter.
	 */
	public void addItemList(List<SearchVo> datas) {
		this.datas.addAll(datas);
	}
}
