/*
 * Bookmark management screen that shows, through AdapterShuQianGuanLi, the entries for the album
 * id of GlobalData.searchVoKan. It sets GlobalData.yeMian in onCreate and again in onStart, so the
 * marker is set back when the user returns from another screen.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.widget.ListView;

import cn.ms.common.adapter.AdapterShuQianGuanLi;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.MyActivity;

//书签管理
public class ActivityShuQianGuanLi extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shu_qian_guanli);
        GlobalData.yeMian = "ActivityShuQian";

        ListView listId = this.findViewById(R.id.listId);

        String albumId = GlobalData.searchVoKan.getAlbumId();
        AdapterShuQianGuanLi adapterShuQianGuanLi = new AdapterShuQianGuanLi(albumId);
        listId.setAdapter(adapterShuQianGuanLi);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalData.yeMian = "ActivityShuQian";
    }
}
