/*
 * Shows image byte arrays as thumbnails in a RecyclerView. Tapping one puts the whole list into
 * GlobalData.imageList and opens ActivityTuPianLiulan at that position. Each holder keeps its
 * ImageView reference, so binding only sets the image and the click listener.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ms.pages.ActivityTuPianLiulan;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.ImageZj;

import java.util.List;

public class AdapterTuPianXiao extends RecyclerView.Adapter<AdapterTuPianXiao.TuPianVo> {

	private Context context;
	private List<byte[]> datas;

	public AdapterTuPianXiao(List<byte[]> datasParam){
		this.context = GlobalData.contextTemp;
		this.datas = datasParam;

		// The two nulls are added to the caller's own list, so a list with fewer than three images
		// grows to size + 2, e.g. one image gives three items. The null entries are also passed on
		// to the viewer.
		if(datas.size() < 3){
			datas.add(null);
			datas.add(null);
		}
	}

	@Override
	public TuPianVo onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = View.inflate(context, R.layout.adapter_tupian_xiao, null);
		return new TuPianVo(view);
	}

	@Override
	public void onBindViewHolder(TuPianVo viewHolder, final int position) {
		ImageView tuPianImageId = viewHolder.getTuPianImageId();
		byte[] image = datas.get(position);
		// A null entry is skipped, so no image is loaded for it.
		if(image != null) {
			ImageZj.imageByte(image, tuPianImageId);
		}

		tuPianImageId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalData.imageList = datas;
				Intent intent = new Intent(context, ActivityTuPianLiulan.class);
				// position is the one captured at bind time and is sent as the "position" extra.
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	public class TuPianVo extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView tuPianImageId;

		public TuPianVo(View itemView) {
			super(itemView);
			setTuPianImageId(itemView.findViewById(R.id.tuPianImageId));
			// The holder's own onClick is empty. Taps are handled by the listener that
			// onBindViewHolder sets on the ImageView.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		}

		public ImageView getTuPianImageId() {
			return tuPianImageId;
		}

		public void setTuPianImageId(ImageView tuPianImageId) {
			this.tuPianImageId = tuPianImageId;
		}
	}
}
