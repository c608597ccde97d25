/*
 * Lists the entries of GlobalData.jingHuaList, held by reference, so every edit and deletion here
 * changes the global list. Each row can toggle its selection, open an edit dialog, or be deleted.
 * The edit dialog copies the entry's global and regex flags into the adapter fields quanJuFlag and
 * zhengZeFlag, and lets the user toggle them. On save it checks the text length, rejects
 * duplicates, test-runs regex entries, writes the values back into the entry, and round-trips the
 * whole list through fastjson before refreshing. getAll returns that same shared list.
 */
package cn.ms.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class AdapterJingHuaGuanLi extends BaseAdapter {
   private Context context;
   private List<JingHuaVo> datas;

   public AdapterJingHuaGuanLi(Context context){
      this.context = context;
      this.datas = GlobalData.jingHuaList;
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

   @SuppressLint("UseCompatLoadingForDrawables")
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      if(convertView == null){
         convertView = View.inflate(context, R.layout.adapter_jing_hua_guan_li, null);
      }

      LinearLayout zuoBianId = BaseViewVo.get(convertView, R.id.zuoBianId);
      final ImageView xuanZhongId = BaseViewVo.get(convertView, R.id.xuanZhongId);
      final TextView text1Id = BaseViewVo.get(convertView, R.id.text1Id);
      final TextView titleId = BaseViewVo.get(convertView, R.id.titleId);

      View bianJiId = BaseViewVo.get(convertView, R.id.bianJiId);
      View deleteId = BaseViewVo.get(convertView, R.id.deleteId);
      final TextView text2Id = BaseViewVo.get(convertView, R.id.text2Id);

      final JingHuaVo vo = datas.get(position);

      // Rows are numbered in reverse order: with 5 entries, position 0 shows "5：title" and
      // position 4 shows "1：title".
      titleId.setText((datas.size()-position)+"："+vo.getTitle());
      text1Id.setText(vo.getText1());
      // The text is set in both branches so that a recycled row never shows another entry's second
      // line; the line is hidden when it is empty.
      if(StringUtil.isEmpty(vo.getText2())){
         text2Id.setText(vo.getText2());
         text2Id.setVisibility(View.GONE);
      }
      else{
         text2Id.setText(vo.getText2());
         text2Id.setVisibility(View.VISIBLE);
      }


      // Set on every bind because recycled rows keep the icon of their previous entry.
      if(vo.getXuanZhong()==1){
         xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
      }
      else{
         xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
      }


      // Flips the entry's xuanZhong between 0 and 1 and swaps the icon at once. Because the value
      // is stored on the shared entry, it survives scrolling without a call to
      // notifyDataSetChanged.
      zuoBianId.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            if(vo.getXuanZhong()==0){
               Drawable xuanZhong2 = context.getResources().getDrawable(R.drawable.xuan_zhong2);
               xuanZhongId.setBackground(xuanZhong2);
               vo.setXuanZhong(1);
               Util.showToast("已加入");
            }
            else{
               Drawable xuanZhong2 = context.getResources().getDrawable(R.drawable.xuan_zhong1);
               xuanZhongId.setBackground(xuanZhong2);
               vo.setXuanZhong(0);
               Util.showToast("已取消");
            }
         }
      });

      bianJiId.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            View dialog = Util.getDialogZhongMatch(true, R.layout.dialog_jing_hua);

            // 内容
            TextView dingBuId = dialog.findViewById(R.id.dingBuId);
            final EditText text1Id = dialog.findViewById(R.id.text1Id);
            final EditText text2Id = dialog.findViewById(R.id.text2Id);

            // 全局
            final ImageView xuanZhong1Id = dialog.findViewById(R.id.xuanZhong1Id);
            // 正则
            final ImageView xuanZhong2Id = dialog.findViewById(R.id.xuanZhong2Id);

            View zuoBianId = dialog.findViewById(R.id.quanJuId);
            View zhengZeId = dialog.findViewById(R.id.zhengZeId);
            View baoCunId = dialog.findViewById(R.id.baoCunId);

            dingBuId.setText(vo.getTitle());
            text1Id.setText(vo.getText1());
            text2Id.setText(vo.getText2());

            if(vo.getQuanJuFlag()==0) {
               xuanZhong1Id.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
            }
            else{
               xuanZhong1Id.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
            }
            if(vo.getZhengZeFlag()==0) {
               xuanZhong2Id.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
            }
            else{
               xuanZhong2Id.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
            }

            // These are adapter fields rather than locals because the inner listeners must change
            // them. They are shared by all rows, so opening any dialog resets them from that
            // dialog's entry.
            quanJuFlag = vo.getQuanJuFlag();
            zhengZeFlag = vo.getZhengZeFlag();

            zuoBianId.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // 全局
                  if(quanJuFlag==0){
                     Drawable xuanZhong2 = context.getResources().getDrawable(R.drawable.xuan_zhong2);
                     xuanZhong1Id.setBackground(xuanZhong2);
                     quanJuFlag = 1;
                  }
                  else{
                     // 自定义的
                     if(vo.getTitle().contains("自定义")){
                        Util.showModal("自定义的不支持关闭全局");
                        return;
                     }
                     if(StringUtil.isEmpty(vo.getAlbumId())){
                        Util.showModal("书籍id为空，无法关闭。请删除这个词语，然后在小说内重新删除即可。");
                        return;
                     }

                     // 单本
                     Drawable xuanZhong2 = context.getResources().getDrawable(R.drawable.xuan_zhong1);
                     xuanZhong1Id.setBackground(xuanZhong2);
                     quanJuFlag = 0;
                  }
               }
            });

            zhengZeId.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // 正则
                  if(zhengZeFlag==0){
                     Drawable xuanZhong2 = context.getResources().getDrawable(R.drawable.xuan_zhong2);
                     xuanZhong2Id.setBackground(xuanZhong2);
                     zhengZeFlag = 1;
                  }
                  else{
                     Drawable xuanZhong2 = context.getResources().getDrawable(R.drawable.xuan_zhong1);
                     xuanZhong2Id.setBackground(xuanZhong2);
                     zhengZeFlag = 0;
                  }
               }
            });

            baoCunId.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // The dialog closes before validation, so a rejected save also discards what was
                  // typed.
                  Util.guanBiDialog();

                  // 校验
                  String text11 = text1Id.getText().toString();
                  // Accepted length is 2 to 200 characters: "a" fails here and 201 characters
                  // fails the next check.
                  if(StringUtil.isEmpty(text11) || text11.length()<2){
                     Util.showToast("失败：不能小于2个字符");
                     return;
                  }
                  // 单条不能太长
                  if(text11.length()>200){
                     Util.showToast("失败：一条数据最多200个字符");
                     return;
                  }

                  // 有重复
                  for(int i=0; i<datas.size();i++){
                     JingHuaVo jingHuaVo = datas.get(i);
                     if(text11.equals(jingHuaVo.getText1()) && position!=i){
                        Util.showToastLong("这条数据已存在，不用保存。");
                        return;
                     }
                  }


                  // 校验正则
                  if(zhengZeFlag==1){
                  try {
                     String str = "测试数据：这条数据内有特殊符第1/3页号"
                             .replaceAll(text11, text2Id.getText().toString());
                     CommonUtil.i("净化接口", "测试=" + str);
                  }catch (Exception e){
                     CommonUtil.i("净化接口", "报错", e);
                     Util.showModal("编辑失败：正则表达式有问题，请检查语法\n"
                             +StringUtil.exceptionToString(e));
                     return;
                  }
                  }


                  // Values are written into the shared entry first, then the whole list is
                  // serialized and parsed back. If either step throws, the entry at this position
                  // is removed from the global list.
                  try {
                     vo.setQuanJuFlag(quanJuFlag);
                     vo.setZhengZeFlag(zhengZeFlag);
                     vo.setText1(text11);
                     vo.setText2(text2Id.getText().toString());

                     String liStr = JSON.toJSONString(GlobalData.jingHuaList);
                     JSON.parseArray(liStr);
                  }catch (Exception e){
                     // 校验一下格式
                     GlobalData.jingHuaList.remove(position);
                     Util.showModal("这条数据内有特殊符号，保存失败");
                  }

                  // Runs after both success and removal, so the list shows the current state
                  // either way.
                  notifyDataSetChanged();
               }
            });

         }
      });

      deleteId.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Removes by the position captured when the row was bound, straight from the shared
            // list, with no confirmation.
            datas.remove(position);
            notifyDataSetChanged();
         }
      });



      return convertView;
   }


   public List<JingHuaVo> getAll(){
      return datas;
   }

   /**
    * Dialog working copies of the entry flags: 0 means off and 1 means on. They are written to the
    * entry only on save.
    */
   int quanJuFlag = 0;
   int zhengZeFlag = 0;

}
