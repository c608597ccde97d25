/*
 * Bookshelf management screen that lists the books of the current group, GlobalData.shuJiaFenZu,
 * and lets the user select some to move to another group or delete. The selection lives in the
 * shared GlobalData.shuJiaGuanLiMap keyed by book id. quXiao clears it and resets the button
 * labels, and onDestroy clears it again so no selection outlives the screen. Moves and deletes run
 * on worker threads that change GlobalData lists, then post a UI refresh through
 * GlobalData.handler. When opened with yeMian "ActivityfenZuGuanLi", it selects everything and
 * opens the group picker at once.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterShuJiaGuanLi;
import cn.ms.common.adapter.AdapterSimpleXuanJi;
import cn.ms.common.luoji.FenZuLj;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityShuJiaGuanLi extends MyActivity {
    Context context;
    ListView listId;
    Button quanOrQuId;
    Button xuanZeId;
    Button shanChuId;
    TextView boSearchTitleId;
    TextView qieHuanFenZuId;

    List<SearchVo> dataList;
    AdapterShuJiaGuanLi adapterSearchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shu_jia_guanli);
        GlobalData.yeMian = "ActivityShuJiaGuanLi";
        this.context = this;

        this.listId = this.findViewById(R.id.listId);
        this.quanOrQuId = this.findViewById(R.id.quanOrQuId);
        this.xuanZeId = this.findViewById(R.id.xuanZeId);
        this.shanChuId = this.findViewById(R.id.shanChuId);
        this.boSearchTitleId = this.findViewById(R.id.boSearchTitleId);
        this.qieHuanFenZuId = this.findViewById(R.id.qieHuanFenZuId);

        Intent intent = getIntent();
        String yeMian = intent.getStringExtra("yeMian");

        this.dataList = JiLuLuoJi.getFenLeiList(true);
        this.adapterSearchItem = new AdapterShuJiaGuanLi(context, this.dataList, this.xuanZeId, this.shanChuId);
        this.listId.setAdapter(adapterSearchItem);
        // The title is built from group name and count. For example, group 默认分组 with 5 books gives
        // "书架管理：默认分组-5本". Every refresh rebuilds it the same way.
        String text = "书架管理：" + GlobalData.shuJiaFenZu + "-" + this.dataList.size() + "本";
        this.boSearchTitleId.setText(text);

        // Both handlers are called with a null view, since neither reads it. quanXuanOrQuXiaoClick
        // runs first so the map is filled before xiuGaiFenZuClick checks that it is non-empty.
        if ("ActivityfenZuGuanLi".equals(yeMian)) {
            this.qieHuanFenZuId.setVisibility(View.GONE);

            //默认全选
            quanXuanOrQuXiaoClick(null);

            //修改分组
            this.xiuGaiFenZuClick(null);
        }
    }

    //切换分组
    public void qieHuanFenZuClick(View view) {
        // Index of the current group in GlobalData.fenZuMap's iteration order, used to highlight
        // it in the picker. It stays 0 if the current group is not found.
        int xiabiao = 0;

        List<Map<String, String>> fenZuList = new ArrayList<>();
        int i = 0;
        String shuJiaFenZu = GlobalData.shuJiaFenZu;
        for (String fenZu : GlobalData.fenZuMap) {
            if (shuJiaFenZu.equals(fenZu)) {
                xiabiao = i;
            }
            i++;

            Map<String, String> fenZuMap = new HashMap<>();
            fenZuMap.put("key", fenZu);
            fenZuList.add(fenZuMap);
        }

        View convertView = Util.getDialog(this.context, R.layout.dialog_xuan_ze_fen_zu);
        TextView xuanJiTextId = convertView.findViewById(R.id.xuanJiTextId);
        TextView xinJianFenZuId = convertView.findViewById(R.id.xinJianFenZuId);
        GridView gridViewId = convertView.findViewById(R.id.gridViewId);

        AdapterSimpleXuanJi xuanJiAdapter = new AdapterSimpleXuanJi(this.context, fenZuList,
                R.layout.adapter_xuan_ji_item, new String[]{"key"}, new int[]{R.id.textId});
        xuanJiAdapter.setPosition(xiabiao);
        gridViewId.setAdapter(xuanJiAdapter);

        // The new-group entry is hidden because this dialog only switches between existing groups.
        xinJianFenZuId.setVisibility(View.GONE);
        xuanJiTextId.setText("切换分组");
        gridViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Util.guanBiDialog();
                GlobalData.shuJiaFenZu = fenZuList.get(position).get("key");

                // Switching reloads the list for the new group and drops any selection through
                // quXiao.
                dataList = JiLuLuoJi.getFenLeiList(true);
                adapterSearchItem.shuaXin(dataList);
                quXiao();

                String briefly = "书架管理：" + GlobalData.shuJiaFenZu + "-" + dataList.size() + "本";
                boSearchTitleId.setText(briefly);
            }
        });
    }

    /**
     * 全选或取消
     */
    public void quanXuanOrQuXiaoClick(View view) {
        String quanTr = quanOrQuId.getText().toString();
        // The button label doubles as the mode: "全选" selects all, and any other label cancels.
        if ("全选".equals(quanTr)) {
            if (this.dataList.isEmpty()) {
                Util.showToast("没有可选择的数据");
                return;
            }

            // Each shown book is put in by id, so duplicates overwrite. For example, 3 books give
            // the labels "修改分组（3)" and "删除(3)".
            for (SearchVo searchVo : this.dataList) {
                GlobalData.shuJiaGuanLiMap.put(searchVo.getId(), searchVo);
            }

            this.adapterSearchItem.notifyDataSetChanged();

            int size = GlobalData.shuJiaGuanLiMap.size();
            this.quanOrQuId.setText("取消");
            this.xuanZeId.setText("修改分组（" + size + ")");
            this.shanChuId.setText("删除(" + size + ")");
            return;
        } else {
            this.quXiao();
        }
    }

    //修改分组
    public void xiuGaiFenZuClick(View view) {
        if (GlobalData.shuJiaGuanLiMap.isEmpty()) {
            Util.showToast("请先选择书籍");
            return;
        }

        // FenZuLj shows the group picker and returns its grid and backing rows; each row's "value"
        // is the target group name.
        Map<String, Object> map = FenZuLj.getInstance().xuanZeFenZu();
        GridView gridViewId = (GridView) map.get("gridViewId");
        List<Map<String, String>> dataList = (List<Map<String, String>>) map.get("dataList");

        gridViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Util.guanBiDialog();

                String xinfenZu = dataList.get(position).get("value");
                String jiufenZu = GlobalData.shuJiaFenZu;
                // Picking the current group does nothing. Books in the 网络书籍 or 本地书籍 groups are not
                // moved to 默认分组.
                if (jiufenZu.equals(xinfenZu)) {
                    return;
                }

                if ("网络书籍".equals(jiufenZu) || "本地书籍".equals(jiufenZu)) {
                    if ("默认分组".equals(xinfenZu)) {
                        return;
                    }
                }

                // The loading dialog is closed by quXiao in the posted refresh.
                LoadingDialog.show();

                new Thread() {
                    @Override
                    public void run() {
                        // Every selected book gets the new group and is written to the database
                        // first. shouCangList is then rebuilt from the moved books plus every
                        // unselected book, so the moved books come first.
                        List<SearchVo> list = new ArrayList<>();
                        for (Map.Entry<String, SearchVo> searchVoEntry : GlobalData.shuJiaGuanLiMap.entrySet()) {
                            SearchVo searchVo = searchVoEntry.getValue();
                            searchVo.setFenZu(xinfenZu);
                            list.add(searchVo);
                        }
                        ShouCangMapper.updateFenZu(list);

                        for (SearchVo fileSearchVo : GlobalData.shouCangList) {
                            SearchVo searchVo = GlobalData.shuJiaGuanLiMap.get(fileSearchVo.getId());
                            if (null == searchVo) { //map中没有，则添加到list中.
                                list.add(fileSearchVo);
                            }
                        }
                        GlobalData.shouCangList.clear();
                        GlobalData.shouCangList = list;
                        // When FenZuLj counts zero books left in the old group, that group is
                        // removed from the group list. The target group becomes current, is saved
                        // to file under shuJiaFenZu, is added, and the list is re-sorted with
                        // paiXu.
                        int size = FenZuLj.getInstance().getSize(jiufenZu);
                        if (size == 0) {
                            GlobalData.fenZuMap.remove(jiufenZu);
                            GlobalData.shuJiaFenZu = xinfenZu;
                            FileUtil.saveFileNei("shuJiaFenZu", xinfenZu);
                            GlobalData.fenZuMap.add(xinfenZu);
                            FenZuLj.getInstance().paiXu();
                        }
                        // Makes sure the target group is listed even when the old group still has
                        // books. The contains check keeps it from being added twice after the
                        // branch above.
                        if (!GlobalData.fenZuMap.contains(xinfenZu)) {
                            GlobalData.fenZuMap.add(xinfenZu);
                            FenZuLj.getInstance().paiXu();
                        }
                        GlobalData.isUpdateFenZu = true;

                        // The UI work goes back to the main thread. The title count comes from the
                        // freshly loaded list of whichever group is now current.
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<SearchVo> fenLeiList = JiLuLuoJi.getFenLeiList(true);
                                adapterSearchItem.shuaXin(fenLeiList);
                                quXiao();

                                String briefly = "书架管理：" + GlobalData.shuJiaFenZu + "-" + fenLeiList.size() + "本";
                                boSearchTitleId.setText(briefly);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    //删除
    public void shanChuClick(View view) {
        if (GlobalData.shuJiaGuanLiMap.isEmpty()) {
            Util.showToast("请先选择书籍");
            return;
        }

        // localFlag stays true only if no selected book has core equal to GlobalData.kanShuBenDi.
        // Any such book shows the option to also delete files.
        boolean localFlag = true;
        for (Map.Entry<String, SearchVo> entry : GlobalData.shuJiaGuanLiMap.entrySet()) {
            SearchVo searchVo = entry.getValue();
            String core = searchVo.getCore();
            if (GlobalData.kanShuBenDi.equals(core)) {
                localFlag = false;
                break;
            }
        }

        View dialogView = Util.getDialogZhongMatch(false, R.layout.dialog_ji_lu_delete);
        LinearLayout checkLinearId = dialogView.findViewById(R.id.checkLinearId);
        if (localFlag) {
            checkLinearId.setVisibility(View.GONE);
        } else {
            CheckBox checkBoxId = dialogView.findViewById(R.id.checkBoxId);
            // The checkbox mirrors deleteFileFlag, with 1 meaning checked. Each click toggles it
            // between 1 and 2 and saves the whole settings object as JSON under sheZhiVoStr.
            if (GlobalData.sheZhiVo.getDeleteFileFlag() == 1) {
                checkBoxId.setChecked(true);
            }
            checkBoxId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalData.sheZhiVo.getDeleteFileFlag() == 1) {
                        GlobalData.sheZhiVo.setDeleteFileFlag(2);
                    } else {
                        GlobalData.sheZhiVo.setDeleteFileFlag(1);
                    }
                    FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
                }
            });
            TextView luJingId = dialogView.findViewById(R.id.luJingId);
            luJingId.setVisibility(View.GONE);
        }

        View viewById = dialogView.findViewById(R.id.queDingId);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.guanBiDialog();

                // Set before the delete runs, so it is true even when the delete fails.
                GlobalData.isUpdateFenZu = true;

                LoadingDialog.showJinDu("删除中...");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // On failure the error is logged and shown, and the method returns
                            // without refreshing the list or clearing the selection.
                            JiLuLuoJi.deleteShouCang(GlobalData.shuJiaGuanLiMap, 3);
                        } catch (Exception e) {
                            CommonUtil.i("书架接口", "", e);

                            Util.showModalXc("删除出错：" + e.getMessage());
                            return;
                        }

                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dataList = JiLuLuoJi.getFenLeiList(true);
                                adapterSearchItem.shuaXin(dataList);
                                quXiao();

                                String briefly = "书架管理：" + GlobalData.shuJiaFenZu + "-" + dataList.size() + "本";
                                boSearchTitleId.setText(briefly);
                                // An emptied current group is dropped from the group list, though
                                // it stays current and named in the title.
                                if (dataList.size() == 0) {
                                    GlobalData.fenZuMap.remove(GlobalData.shuJiaFenZu);
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }


    /**
     * Resets the selection: the shared map is emptied, the three buttons lose their counts, and
     * any loading dialog is closed. It is called after every refresh.
     */
    private void quXiao() {
        this.adapterSearchItem.notifyDataSetChanged();
        GlobalData.shuJiaGuanLiMap.clear();

        this.quanOrQuId.setText("全选");
        this.xuanZeId.setText("修改分组");
        this.shanChuId.setText("删除");
        LoadingDialog.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is global, so clearing it here keeps a selection from carrying into the next
        // visit.
        GlobalData.shuJiaGuanLiMap.clear();
    }
}
