/*
 * Lists AlbumVo titles numbered from 1, for example "1：title", using the application context to
 * inflate rows. The text is grey in night mode and black otherwise. Each row is tagged with its
 * AlbumVo under R.id.title so click code can read the album from the view.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;

import java.util.List;

public class AdapterKanShuBdLieBiao2 extends BaseAdapter {
   private Context context;
   List<AlbumVo> datas;

   public AdapterKanShuBdLieBiao2(List<AlbumVo> datas){
      this.context = GlobalData.contextApp;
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
      if(convertView == null){
         convertView = View.inflate(context, R.layout.adapter_kanshu_bd_liebiao2, null);
      }

      AlbumVo albumVo = datas.get(position);

      // Set on every bind so a recycled view carries the album it currently shows, not its
      // previous one.
      convertView.setTag(R.id.title, albumVo);

      TextView titleId = BaseViewVo.get(convertView, R.id.title);
      titleId.setText((position + 1)+"："+ albumVo.getTitle());
      // The colour is applied on every bind, so rows follow a night-mode change after the list is
      // refreshed.
      if(GlobalData.isYeJian){
         titleId.setTextColor(context.getResources().getColor(R.color.huiSeCss));
      }
      else{
         titleId.setTextColor(context.getResources().getColor(R.color.heiSeCss));
      }


      return convertView;
   }


}
