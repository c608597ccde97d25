/*
 * Lets the user bulk-select and delete reading-history entries. onCreate loads the list with
 * JiLuLuoJi.getFenLeiList(false) and binds it to AdapterLiShiGuanLi. The selection lives in the
 * shared GlobalData.liShiGuanLiMap, keyed by entry id. quXiaoClick fills or empties that map, and
 * piLiangClick passes it to JiLuLuoJi.deletePlLiShi on a worker thread, then reloads the list on
 * the main thread. The map is cleared after a delete and in onDestroy.
 */
package cn.ms.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterLiShiGuanLi;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import java.util.List;

public class ActivityLiShiGuanLi extends MyActivity {

    Context context;
    List<SearchVo> dataList;

    ListView listId;
    AdapterLiShiGuanLi adapterSearchItem;

    Button quanOrQuId;
    Button piLiangId;

    TextView boSearchTitleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_li_shi_guan_li);
        context = this;

        listId = (ListView) super.findViewById(R.id.listId);
        quanOrQuId = (Button) super.findViewById(R.id.quanOrQuId);
        piLiangId = (Button) super.findViewById(R.id.piLiangId);
        boSearchTitleId = (TextView) super.findViewById(R.id.boSearchTitleId);

        dataList = JiLuLuoJi.getFenLeiList(false);
        // The delete button is handed to the adapter together with the list it displays.
        adapterSearchItem = new AdapterLiShiGuanLi(context, dataList,piLiangId);
        listId.setAdapter(adapterSearchItem);

        // The title shows the history group and the number of loaded entries; for example, 12
        // entries give a count of 12.
        boSearchTitleId.setText("历史管理：" + GlobalData.liShifenZu + "-" + dataList.size() + "本");
    }


    /**
     * 点击全选 <br>
     */
    public void quXiaoClick(View view){
        // The button text holds the toggle state. While it reads 全选, a tap selects every row and
        // shows the count on the delete button, so 5 rows give 删除(5). Any other text clears the
        // selection.
        if("全选".equals(quanOrQuId.getText().toString())){
            GlobalData.liShiGuanLiMap.clear();
            for(SearchVo vo:dataList){
                GlobalData.liShiGuanLiMap.put(vo.getId(), vo);
            }
            adapterSearchItem.notifyDataSetChanged();
            quanOrQuId.setText("取消");
            piLiangId.setText("删除("+ GlobalData.liShiGuanLiMap.size()+")");
        }else{
            GlobalData.liShiGuanLiMap.clear();
            adapterSearchItem.notifyDataSetChanged();
            quanOrQuId.setText("全选");
            piLiangId.setText("删除");
        }
    }

    /**
     * 点击 删除<br>
     */
    public void piLiangClick(View view){
        if(GlobalData.liShiGuanLiMap.isEmpty()){
            Util.showToast("请选择要删除的书籍");
            return;
        }

        // The flag is set before the worker starts, so it stays true whatever the delete does.
        GlobalData.isUpdateFenZu=true;//是否修改了分组，true修改了

        LoadingDialog.show("删除中...");
        new Thread(){
            public void run() {
                JiLuLuoJi.deletePlLiShi(GlobalData.liShiGuanLiMap);
                // UI changes must run on the main thread. The reload, the button and title reset
                // and the dialog dismissal are therefore posted to GlobalData.handler once the
                // delete returns.
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataList = JiLuLuoJi.getFenLeiList(false);
                        adapterSearchItem.shuaXin(dataList);
                        GlobalData.liShiGuanLiMap.clear();
                        quanOrQuId.setText("全选");
                        piLiangId.setText("删除");
                        boSearchTitleId.setText("历史管理：" + GlobalData.liShifenZu + "-" + dataList.size() + "本");
                        LoadingDialog.cancel();
                    }});
            };
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The selection map is global, so it is emptied here to keep selections from carrying into
        // the next visit.
        GlobalData.liShiGuanLiMap.clear();
    }

}
