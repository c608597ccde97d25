/*
 * Shows the TTS text segments as numbered paragraphs styled from GlobalData.sheZhiVo, and
 * highlights the row whose index equals ExoUtil.getCurrentPosition(). addItemAll fills the list
 * from TtsLxLj.textList but does not redraw. setYanSe triggers the redraw that moves the
 * highlight.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.pages.R;
import cn.ms.util.ExoUtil;
import cn.ms.util.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class AdapterTtsItem extends BaseAdapter{ 
	
	private Context context;

	private List<String> datas = new ArrayList<>();

	public AdapterTtsItem(){
		// Uses the application context for inflation and colour lookup.
		this.context = GlobalData.contextApp;
	}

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
			cvs = View.inflate(context, R.layout.adapter_tts_item, null);
		}
		TextView xuHaoId = BaseViewVo.get(cvs, R.id.xuHaoId);
		TextView textId = BaseViewVo.get(cvs, R.id.textId);
		// The number shown is the zero-based index, so the first segment shows 0.
		xuHaoId.setText("" + i);
		
		String text = datas.get(i);
		// Two full-width spaces act as a paragraph indent. They are added only if the text does
		// not already start with them.
		if(!text.startsWith("　　")){
			text = "　　" + text;
		}
		textId.setText(text);
		textId.setTextSize(GlobalData.sheZhiVo.getZiTiDaXiao());
		
		// hangView is hangJu × 10 and is passed to setLineSpacing as the added amount. The bottom
		// margin is half of it, e.g. hangJu 3 gives 30 and a margin of 15.
		int hangView = GlobalData.sheZhiVo.getHangJu() * 10;
		textId.setLineSpacing(hangView, 0);
		// The cast requires textId to sit inside a LinearLayout in adapter_tts_item.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textId.getLayoutParams();
		layoutParams.bottomMargin = hangView/2;
		textId.setLayoutParams(layoutParams);
		
		if (i == ExoUtil.getCurrentPosition()) {
			textId.setTextColor(context.getResources().getColor(R.color.lvSeCss));
			xuHaoId.setTextColor(context.getResources().getColor(R.color.lvSeCss));
		}else{
			if(GlobalData.isYeJian){
				textId.setTextColor(context.getResources().getColor(R.color.huiSeCss));
				xuHaoId.setTextColor(context.getResources().getColor(R.color.huiSeCss));
			}else{
				textId.setTextColor(context.getResources().getColor(R.color.heiSeCss));
				xuHaoId.setTextColor(context.getResources().getColor(R.color.heiSeCss));
			}
		}
		return cvs;
	}
	
	public void setYanSe() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents with the entries of TtsLxLj.textList. Later changes to that list are
	 * not seen until this runs again.
	 */
	public void addItemAll() {
		datas.clear();
		datas.addAll(TtsLxLj.textList);
	}
}
