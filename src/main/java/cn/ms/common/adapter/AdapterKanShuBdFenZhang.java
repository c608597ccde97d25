/*
 * Shows the enabled chapter-rule entries from a JSONArray, numbered from 1, for example "1-name".
 * The entry whose zhengZe equals the book's beiYong2 is drawn orange; the others are grey in night
 * mode and black otherwise. The constructor removes entries whose kaiGuan is not 1 from the array
 * it is given, so the caller's array shrinks too. Each row is tagged with its JSONObject under
 * R.id.title, so click code can read the entry from the view.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

public class AdapterKanShuBdFenZhang extends BaseAdapter {
   private Context context;
   JSONArray datas;
   SearchVo searchVo;

   public AdapterKanShuBdFenZhang(JSONArray datas, SearchVo searchVo){
      this.context = GlobalData.contextApp;
      this.searchVo = searchVo;


      // 剔除已禁用的
      Iterator<Object> iterator = datas.iterator();
      while(iterator.hasNext()){
         JSONObject jsonObject = (JSONObject) iterator.next();
         int kaiGuan = jsonObject.getIntValue("kaiGuan");
         // 禁用的
         if(kaiGuan!=1){
            iterator.remove();
         }
      }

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
   public View getView(final int position, View convertView, ViewGroup parent) {
      if(convertView == null){
         convertView = View.inflate(context, R.layout.adapter_kanshu_bd_fenzhang, null);
      }

      JSONObject jsonObject = datas.getJSONObject(position);

      // Tagged on every bind so a recycled view always carries the entry it currently shows.
      convertView.setTag(R.id.title, jsonObject);

      TextView titleId = BaseViewVo.get(convertView, R.id.title);
      titleId.setText((position + 1)+"-"+ jsonObject.getString("name"));
      // 当前章
      if(jsonObject.getString("zhengZe").equals(searchVo.getBeiYong2())){
         titleId.setTextColor(context.getResources().getColor(R.color.chengSe));
      }
      else{
         if(GlobalData.isYeJian){
            titleId.setTextColor(context.getResources().getColor(R.color.huiSeCss));
         }
         else{
            titleId.setTextColor(context.getResources().getColor(R.color.heiSeCss));
         }

      }


      return convertView;
   }


}
