/*
 * Supplies the group-name column of a record page: one row per group, with the selected group
 * drawn green and its item count shown beside it, and every other row grey with the count hidden.
 * The constructor takes the selection from GlobalData and then calls update(page) to fill the
 * rows. Page 0 copies the global group list, first adding the selected group if it is absent and
 * re-sorting. Page 1 uses three fixed names, and any other page leaves the list empty. The owner
 * sets the count with setDataSize and the selection with setFenZuXuanZhong, then calls
 * notifyDataSetChanged.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.FenZuLj;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组名称列表
 */
public class AdapterJiLuName extends BaseAdapter {
   private Context context;
   // 已选中的分组
   private String fenZuXuanZhong;
   private List<String> fenZuList = new ArrayList<>();
   /**
    * Item count for the selected group only; getView reads it on each bind, so it must be set
    * before the list is refreshed.
    */
   private int dataSize;

   public AdapterJiLuName(Context context, int jiLuPage){
      this.context = context;
      // Starts from the history selection and overwrites it for the shelf page, so page 1 and any
      // other page keep the history group.
      this.fenZuXuanZhong = GlobalData.liShifenZu;

      // 书架
      if(jiLuPage==0){
         fenZuXuanZhong = GlobalData.shuJiaFenZu;
      }

      update(jiLuPage);
   }

   @Override
   public int getCount() {
      return fenZuList.size();
   }

   @Override
   public Object getItem(int position) {
      return fenZuList.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView1, ViewGroup parent) {
      if(convertView1 == null){
         convertView1 = View.inflate(context, R.layout.adapter_search_name, null);
      }

      TextView titleTextId = BaseViewVo.get(convertView1, R.id.titleTextId);
      TextView text_size = BaseViewVo.get(convertView1, R.id.sizeId);

      // 分组
      String fenZu = fenZuList.get(position);
      titleTextId.setText(fenZu);
      // 被选中
      if(fenZuXuanZhong.equals(fenZu)){
         titleTextId.setTextColor(context.getResources().getColor(R.color.lvSeCss));
         text_size.setTextColor(context.getResources().getColor(R.color.lvSeCss));
         text_size.setVisibility(View.VISIBLE);
         text_size.setText(""+dataSize);
      }
      else{
         titleTextId.setTextColor(context.getResources().getColor(R.color.huiSeCss));
         text_size.setTextColor(context.getResources().getColor(R.color.huiSeCss));
         text_size.setVisibility(View.GONE);
      }

      return convertView1;
   }

   public void update(int page){
      // Cleared first so that repeated calls rebuild the rows instead of appending to them.
      fenZuList.clear();

      // 书架
      if(page==0){
         // Makes sure the selected group is always one of the shelf rows. This changes the shared
         // GlobalData.fenZuMap and re-sorts it through paiXu, so the added group stays visible to
         // other code that reads that list.
         if(!GlobalData.fenZuMap.contains(fenZuXuanZhong)){
            GlobalData.fenZuMap.add(fenZuXuanZhong);
            FenZuLj.getInstance().paiXu();
         }

         for(String fenZu: GlobalData.fenZuMap){
            fenZuList.add(fenZu);
         }
      }
      // 历史记录
      else if(page==1){
         fenZuList.add("默认分组");
         fenZuList.add("本地书籍");
         fenZuList.add("网络书籍");
      }
   }

   public String getFenZuXuanZhong() {
      return fenZuXuanZhong;
   }

   public void setFenZuXuanZhong(String fenZuXuanZhong) {
      this.fenZuXuanZhong = fenZuXuanZhong;
   }

   public void setDataSize(int size) {
      this.dataSize = size;
   }

}
