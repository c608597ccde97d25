/*
 * Pages through a list of image byte arrays, with one page view per entry inflated in the
 * constructor. instantiateItem fills that page's view and attaches it, and destroyItem detaches
 * the same view. Tapping an image finishes the Activity held in GlobalData.contextTemp.
 */
package cn.ms.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.ms.pages.R;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.ImageZj;

import java.util.ArrayList;
import java.util.List;

public class AdapterTuPian extends PagerAdapter {

	private Context context;	
	private List<byte[]> datas;
	List<View> viewPagerList = new ArrayList<>();
	
	public AdapterTuPian(List<byte[]> datas) {
		this.context = GlobalData.contextTemp;
		this.datas = datas;
		// All page views are inflated up front and kept for the life of the adapter. The list size
		// must therefore stay as it was at construction, because getCount reads datas.size().
		for (int i = 0; i < datas.size(); i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.adapter_tupian, null);
			viewPagerList.add(view);
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View)object;
	}

	@Override
	public Object instantiateItem(ViewGroup viewPager, int i) {
		View view = viewPagerList.get(i);

		ImageView tuPianImageId = view.findViewById(R.id.tuPianImageId);
		byte[] image = datas.get(i);
		// A null entry leaves the page without an image.
		if(image != null) {
			ImageZj.imageByte(image, tuPianImageId);
		}
		tuPianImageId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		// The page view itself is returned as the key object, and isViewFromObject compares it by
		// identity.
		viewPager.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int i, Object object) {
		View pagerView = viewPagerList.get(i);
		viewPager.removeView(pagerView);
	}
}
