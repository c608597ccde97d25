/*
 * Shows either the cache list or the download list of albums, chosen by the "anNiu" intent extra,
 * and lets the user toggle the delete-download setting. onStart runs a background thread that
 * walks GlobalData.liShiList or GlobalData.xiaZaiGuanLiList, gets each album's total size from
 * XiaZaiUtil and builds one row map per album. In download mode, albums whose size is 0 are
 * dropped from the global list, which is then saved through FileMapper. The rows reach handler on
 * the UI thread, which either sets AdapterXiaZaiGuanLi or, when there are no rows, deletes
 * leftover internal files on another thread. The static instance is set in onCreate and cleared in
 * onDestroy.
 */
package cn.ms.pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterXiaZaiGuanLi;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.FileMapper;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityXiaZaiGuanLi extends MyActivity {
    Context context;
    /**
     * Page mode read from the intent: "huanCun" selects cache mode, and any other value, including
     * null, selects download mode.
     */
    String anNiu;
    ListView listId;
    Switch xiaZaiStId;
    boolean isUpload;
    //静态实例
    public static ActivityXiaZaiGuanLi instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xia_zai_guan_li);
        context = this;
        // Stays pointing at this page until onDestroy sets it back to null.
        instance = this;

        listId = findViewById(R.id.listId);
        TextView tiShiId = findViewById(R.id.tiShiId);
        TextView boSearchTitleId = findViewById(R.id.boSearchTitleId);
        xiaZaiStId = findViewById(R.id.xiaZaiStId);
        LinearLayout xiaZaiDeleteId = findViewById(R.id.xiaZaiDeleteId);
        TextView xiaZaiDeleteId2 = findViewById(R.id.xiaZaiDeleteId2);

        anNiu = getIntent().getStringExtra("anNiu");
        // Cache mode hides both delete-setting rows and retitles the page; download mode only
        // syncs the switch with the saved flag, where 1 means on and any other value means off.
        if ("huanCun".equals(anNiu)) {
            tiShiId.setText("小提示：缓存会自动清理，软件设置里面可以修改空间大小。");
            xiaZaiDeleteId.setVisibility(View.GONE);
            xiaZaiDeleteId2.setVisibility(View.GONE);
            boSearchTitleId.setText("缓存管理");
        }else{
            if (GlobalData.sheZhiVo.getXiaZaiDeleteFlag() == 1) {
                xiaZaiStId.setChecked(true);
            } else {
                xiaZaiStId.setChecked(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizes are computed off the main thread, and the finished rows are posted through handler
        // because views may only be touched on the UI thread.
        new Thread() {
            public void run() {
                try {
                    List<Map<String, Object>> dataList = new ArrayList<>();
                    //获取播放历史列表或则下载的列表
                    List<SearchVo> searchVoList = "huanCun".equals(anNiu) ? GlobalData.liShiList : GlobalData.xiaZaiGuanLiList;

                    List<SearchVo> xiaZaiGuanLiList = new ArrayList<>();
                    // Records whether any album was dropped, so the global list is rewritten and
                    // saved only when it actually changed.
                    boolean isRemove = false;
                    for(SearchVo searchVo2 : searchVoList){
                        // Each map is one list row holding albumId, anNiu and the SearchVo itself;
                        // the same map is also passed to the size helper.
                        Map<String, Object> map = new HashMap<>();
                        map.put("albumId", searchVo2.getAlbumId());
                        map.put("anNiu", anNiu);
                        map.put("searchVo", searchVo2);

                        int albumZongSize = 0;
                        //判断是看书还是听书
                        if (GlobalData.kanShu.equals(searchVo2.getAnNiuBiaoZhi())) {
                            albumZongSize = XiaZaiUtil.getKanSizeZong(searchVo2, map, anNiu);
                        } else {
                            albumZongSize = XiaZaiUtil.getTingSizeZong(searchVo2, map, anNiu);
                        }

                        // For example, an album with size 0 is only hidden in cache mode and stays
                        // in liShiList, while in download mode it is also removed from
                        // xiaZaiGuanLiList.
                        if ("huanCun".equals(anNiu)) {
                            //缓存列表只显示大于0的
                            if (albumZongSize != 0) {
                                dataList.add(map);
                            }
                        }else{
                            //如果缓存大小为0，从下载列表中移除
                            if (albumZongSize == 0) {
                                isRemove = true;
                                continue;
                            }
                            dataList.add(map);
                            xiaZaiGuanLiList.add(searchVo2);
                        }
                    }

                    if (isRemove) {
                        // Clearing and refilling keeps the same GlobalData list object in place,
                        // and the kept albums are then saved as JSON under the key
                        // "xiaZaiGuanLiListStr".
                        GlobalData.xiaZaiGuanLiList.clear();
                        GlobalData.xiaZaiGuanLiList.addAll(xiaZaiGuanLiList);
                        FileMapper.set("xiaZaiGuanLiListStr", JSON.toJSONString(GlobalData.xiaZaiGuanLiList));
                    }

                    Message message = Message.obtain();
                    message.obj = dataList;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    CommonUtil.i("xiaZaiGuanLi接口", "", e);
                    Util.showModalXc("出错了，请重新进入这个页面。");
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Created on the main thread, so handleMessage runs there and can update listId.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) msg.obj;
            // With no rows, files in internal storage (context.fileList) whose names contain the
            // mode's marker are counted as leftovers.
            if (dataList.isEmpty()) {
                String [] fileNames = context.fileList();
                int i = 0;
                for (String fName : fileNames){
                    if("huanCun".equals(anNiu)){
                        if(fName.contains("huanting")){
                            i++;
                        }
                    }else{
                        if(fName.contains("xiating")){
                            i++;
                        }
                    }
                }
                // With no leftovers the empty adapter is set; otherwise, for example with 3 files,
                // the dialog reads "正在清理3个残留文件" and deletion runs on a new thread, and this branch
                // sets no adapter.
                if(i == 0){
                    AdapterXiaZaiGuanLi adapterSearchItem = new AdapterXiaZaiGuanLi(context, dataList);
                    listId.setAdapter(adapterSearchItem);
                }else{
                    LoadingDialog.show("正在清理" + i + "个残留文件，请稍等！");
                    new Thread() {
                        public void run() {
                            if("huanCun".equals(anNiu)){
                                FileUtil.deleteNeiBu("huanting");
                            }else{
                                FileUtil.deleteNeiBu("xiating");
                            }
                            LoadingDialog.cancel();
                        }
                    }.start();
                }
                return;
            }

            AdapterXiaZaiGuanLi adapterSearchItem = new AdapterXiaZaiGuanLi(context, dataList);
            listId.setAdapter(adapterSearchItem);
        }
    };

    /**
     * Toggles the flag: 1 becomes 2 and the switch goes off, any other value becomes 1 and the
     * switch goes on. The whole settings object is then saved as JSON under "sheZhiVoStr"; if
     * saving fails, the in-memory flag stays changed.
     */
    public void xiaZaiDeleteClick(View view) {
        if (GlobalData.sheZhiVo.getXiaZaiDeleteFlag() == 1) {
            xiaZaiStId.setChecked(false);
            GlobalData.sheZhiVo.setXiaZaiDeleteFlag(2);
        } else {
            xiaZaiStId.setChecked(true);
            GlobalData.sheZhiVo.setXiaZaiDeleteFlag(1);
        }

        try {
            isUpload = true;
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        } catch (Exception e) {
            Util.showModal("保存设置报错");
        }
    }
}
