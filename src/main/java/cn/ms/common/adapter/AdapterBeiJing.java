/*
 * Shows background choices from a fastjson JSONArray in a RecyclerView, each with a preview image
 * and a title. An entry whose url contains "http" is loaded as a remote image. Any other url is
 * parsed as a colour resource id and drawn as a 150 by 150 solid bitmap. The title turns lvSeCss
 * when the url equals the stored background for the entry's isBaiTian group. Taps go through the
 * view holder, which looks up the row's JSONObject and passes it to the listener set by
 * setOnItemClickListerner.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AdapterBeiJing extends RecyclerView.Adapter<AdapterBeiJing.BeiJingTpVo>{

	private JSONArray datas;
	/**
	 * The context is read from GlobalData.contextTemp when the adapter is created, not taken from
	 * the parent view, and it is used to inflate rows and read colours.
	 */
	private Context context = GlobalData.contextTemp;
	private ItemClickListener itemClickListener;
	
	public AdapterBeiJing(JSONArray datas) {
		this.datas = datas; 
		} 
	
	@Override 
	public BeiJingTpVo onCreateViewHolder(ViewGroup parent, int viewType) { 
		// The row is inflated with a null root, so the layout parameters on the row layout's root
		// are not applied against the RecyclerView.
		View view = View.inflate(context, R.layout.adapter_beijing, null);
		BeiJingTpVo beiJingTpVo = new BeiJingTpVo(view);
		return beiJingTpVo; 
	} 

	@Override
	public void onBindViewHolder(BeiJingTpVo holder, int position) { 
		JSONObject json = datas.getJSONObject(position); 
		String url = json.getString("url"); 
		if(url.contains("http")){
			CommonUtil.imageLoadChongFu(url, holder.getTuPianImageId()); 
		}else{
			// A url without "http" must be a decimal integer colour resource id; otherwise
			// Integer.valueOf throws NumberFormatException.
			Bitmap bitmap = createCoverBitmap(150, 150, Integer.valueOf(url));
			CommonUtil.imageLoadObj(bitmap, holder.getTuPianImageId(), false); 
		} 
		TextView title=holder.getTitle();
		title.setText(json.getString("title")); 
		// Entries whose isBaiTian is "2" are compared with getBeiJing2Url, and all other entries,
		// including those without the field, with getBeiJing1Url.
		String beiJing1Url = GlobalData.sheZhiVo.getBeiJing1Url(); 
		String isBaiTian = json.getString("isBaiTian"); 
		if("2".equals(isBaiTian)){
			beiJing1Url = GlobalData.sheZhiVo.getBeiJing2Url(); 
		}
		if(url.equals(beiJing1Url)){ 
			title.setTextColor(context.getResources().getColor(R.color.lvSeCss)); 
		}else{
			if(GlobalData.isYeJian){
				title.setTextColor(context.getResources().getColor(R.color.huiSeCss)); 
			}else{
				title.setTextColor(context.getResources().getColor(R.color.heiSeCss)); 	
			} 
		}
	} 
	
	/**
	 * 根据大小，通过颜色id来生产图片
	 * @param width
	 * @param height
	 * @param colorId
	 * @return
	 */
	private Bitmap createCoverBitmap(int width, int height, int colorId) { 
		Paint paint = new Paint(); 
		// colorId is resolved as a colour resource through GlobalData.contextTemp, and the
		// ARGB_8888 bitmap keeps that colour's alpha.
		paint.setColor(GlobalData.contextTemp.getResources().getColor(colorId)); 
		int picWidth = width; 
		int picHeight = height; 
		Bitmap bitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bitmap); 
		canvas.drawRect(new RectF(0, 0, picWidth, picHeight), paint); 
		return bitmap; 
		} 

	@Override 
	public int getItemCount() { 
		return datas.size(); 
	} 
	
	/**
	 * The array is replaced without notifying, so the caller must call a notify method before the
	 * list shows the new data.
	 */
	public void setData(JSONArray datas){
		this.datas = datas;
		} 
	
	public class BeiJingTpVo extends RecyclerView.ViewHolder implements View.OnClickListener{

		ImageView tuPianImageId;
		TextView title; 
		
		public BeiJingTpVo(View view) {
			super(view);
			setTuPianImageId((ImageView) view.findViewById(R.id.tuPianImageId));
			setTitle((TextView) view.findViewById(R.id.title)); 
			// The whole item view is the click target, handled by onClick below.
			view.setOnClickListener(this); 
			}
		public ImageView getTuPianImageId() {
			return tuPianImageId;
		}
		public void setTuPianImageId(ImageView tuPianImageId) {
			this.tuPianImageId = tuPianImageId;
		}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title; 
		}
		
		@Override
		public void onClick(View view) {
			if(itemClickListener!=null){
				JSONObject json = null;
				// If the lookup fails, for example when getAdapterPosition returns -1 during a
				// layout change, the listener receives null, so listeners must handle a null
				// argument.
				try{
					json = datas.getJSONObject(getAdapterPosition());
					itemClickListener.onClick(json);
				}catch(Exception ex){
					itemClickListener.onClick(null);
				}
			}
		}
		
	}
	
	 /**
     * 点击事件
     */
	public interface ItemClickListener{
		void onClick(JSONObject obj);
	}
	
	/**
     * 设置监听事件
     * @param itemClickListerner
     */
    public void setOnItemClickListerner(ItemClickListener itemClickListerner){
    	this.itemClickListener = itemClickListerner;
    } 
}
