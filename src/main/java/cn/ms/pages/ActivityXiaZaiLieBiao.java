/*
 * Lists the files of one album for either the cache or the download store, with optional batch
 * deletion. The album arrives as JSON in the "searchVo" extra. The lookup key is built from a
 * XiaZaiUtil prefix (listen or read, cache or download), the album id and the core, and FileMapper
 * returns the ordered FileVo rows for AdapterXiaZaiLieBiao. piLiangShanChuClick switches batch
 * mode and quXiaoClick selects or clears every id. piLiangClick deletes the selected files on a
 * background thread, then handler updates the adapter and empties the selection, which onDestroy
 * also clears.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterXiaZaiLieBiao;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.KanShuMapper;
import cn.ms.db.vo.FileVo;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Lists the files of one album. In batch mode the selected file ids live in GlobalData.xuanZhongLieBiao,
 * which the adapter reads too.
 */
public class ActivityXiaZaiLieBiao extends MyActivity {
    Context context;
    ListView listId;
    Button quanOrQuId,piLiangId,piLiangShanChuId;
    boolean isPiLiang;
    AdapterXiaZaiLieBiao adapterSearchItem;
    List<FileVo> dataList;
    SearchVo searchVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xia_zai_liebiao);

        context = this;

        listId = findViewById(R.id.listId);
        quanOrQuId = findViewById(R.id.quanOrQuId);
        piLiangId = findViewById(R.id.piLiangId);
        piLiangShanChuId = findViewById(R.id.piLiangShanChuId);
        TextView boSearchTitleId = findViewById(R.id.boSearchTitleId);

        Intent intent = getIntent();
        // Compared as the string "true"; null or any other value means the download list, which
        // also retitles the page.
        String isHuanCun = intent.getStringExtra("isHuanCun");
        searchVo = JSON.parseObject(intent.getStringExtra("searchVo"), SearchVo.class);
        isPiLiang = intent.getBooleanExtra("isPiLiang",false);

        if(!"true".equals(isHuanCun)){
            boSearchTitleId.setText("下载列表");
        }

        // Opening directly in batch mode swaps the batch toggle for the select-all and delete
        // buttons.
        if (isPiLiang) {
            piLiangShanChuId.setVisibility(View.GONE);
            quanOrQuId.setVisibility(View.VISIBLE);
            piLiangId.setVisibility(View.VISIBLE);
        }

        // If the marker is neither tingShu nor kanShu, the prefix stays empty and the key is just
        // the album id plus the core.
        String albumId = "";
        //判断是看书还是听书
        if (GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
            albumId = "true".equals(isHuanCun) ? XiaZaiUtil.getTingBiaoShi(true) : XiaZaiUtil.getTingBiaoShi(false);
        } else if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
            albumId = "true".equals(isHuanCun) ? XiaZaiUtil.getKanBiaoShi(true) : XiaZaiUtil.getKanBiaoShi(false);
        }

        // Key example: prefix P, album id "123" and core "abc" give "P123abc".
        dataList = FileMapper.getListOrderNo(albumId + searchVo.getAlbumId() + searchVo.getCore());
        adapterSearchItem = new AdapterXiaZaiLieBiao(context, dataList,piLiangId,searchVo);
        adapterSearchItem.isPiLiang(isPiLiang);
        listId.setAdapter(adapterSearchItem);
    }

    /**
     * Only button visibility and the adapter's mode change here; ids already in xuanZhongLieBiao
     * are left as they are.
     */
    public void piLiangShanChuClick(View v) {
        if (isPiLiang) {
            isPiLiang = false;
            quanOrQuId.setVisibility(View.GONE);
            piLiangId.setVisibility(View.GONE);
        } else {
            isPiLiang = true;
            quanOrQuId.setVisibility(View.VISIBLE);
            piLiangId.setVisibility(View.VISIBLE);
        }
        adapterSearchItem.isPiLiang(isPiLiang);
        adapterSearchItem.notifyDataSetChanged();
    }

    public void quXiaoClick(View v) {
        // The button's own text carries the state: "全选" means select everything next. For example,
        // with 5 files the delete button then reads "删除(5)".
        String quanOrQu = quanOrQuId.getText().toString();
        if ("全选".equals(quanOrQu)) {
            quanOrQuId.setText("取消");
            GlobalData.xuanZhongLieBiao.clear();
            for (FileVo fileVo : dataList) {
                GlobalData.xuanZhongLieBiao.add(fileVo.getId());
            }
            adapterSearchItem.isQuanOrQu(true);
            adapterSearchItem.notifyDataSetChanged();

            piLiangId.setText("删除(" + GlobalData.xuanZhongLieBiao.size() + ")");
        } else {
            quanOrQuId.setText("全选");
            GlobalData.xuanZhongLieBiao.clear();

            adapterSearchItem.isQuanOrQu(false);
            adapterSearchItem.notifyDataSetChanged();

            piLiangId.setText("删除");
        }
    }

    public void piLiangClick(View v) {
        // With nothing selected, only a toast is shown and no thread starts.
        if(GlobalData.xuanZhongLieBiao.isEmpty()){
            Util.showToast("请选择要删除的文件");
            return;
        }
        LoadingDialog.show("删除中,文件越多删除越慢");
        new Thread(){
            public void run() {
                // Listen-type files are removed from internal storage by id, other types through
                // KanShuMapper; FileMapper records are deleted in both cases before the UI is
                // notified.
                if (GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
                    FileUtil.deleteNeiBuList(GlobalData.xuanZhongLieBiao);
                }else{
                    KanShuMapper.deleteList(GlobalData.xuanZhongLieBiao);
                }
                FileMapper.deleteList(GlobalData.xuanZhongLieBiao);
                handler.sendMessage(Message.obtain());
            }
        }.start();
    }

    /**
     * The adapter removes the deleted ids before the selection is cleared, because deleteItemList
     * is given that same shared list; reversing the order would remove nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            piLiangId.setText("删除");
            adapterSearchItem.deleteItemList(GlobalData.xuanZhongLieBiao);
            adapterSearchItem.notifyDataSetChanged();
            GlobalData.xuanZhongLieBiao.clear();
            LoadingDialog.cancel();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The selection is shared global state, so clearing it here keeps it from carrying over to
        // the next page.
        GlobalData.xuanZhongLieBiao.clear();
    }
}
