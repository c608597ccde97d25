/*
 * Counts books in a shelf group, reorders the shared set of group names to follow the configured
 * group order, and builds the group-picker dialog. Counts come from ShouCangMapper, where the
 * built-in groups 本地书籍 and 网络书籍 are counted by type code and every other group by name.
 * xuanZeFenZu reads GlobalData.sheZhiVo and GlobalData.contextTemp, so both must be set before it
 * runs. It returns the item list and the grid so the caller can attach item clicks.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterXuanZeFenZu;
import cn.ms.common.vo.FenZuVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.pages.ActivityFenZuGuanLi;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FenZuLj {

    private static FenZuLj instance;

    public static FenZuLj getInstance() {
        if (instance == null) {
            return new FenZuLj();
        }
        return instance;
    }

    /**
     * Flag 0 counts books in the currently selected shelf group, GlobalData.shuJiaFenZu. Any other
     * flag returns the size of JiLuLuoJi.getFenLeiList(false) instead.
     */
    public int getSize(int fenZuFlag) {
        if (fenZuFlag == 0) {
            String mapKey=GlobalData.shuJiaFenZu;
            return getSize(mapKey);
        } else {
            return JiLuLuoJi.getFenLeiList(false).size();
        }
    }

    /**
     * The two built-in names are checked first and counted by type code (2 and 3). Every other
     * name is counted by matching the group name.
     */
    public int getSize(String fenZu) {
        if ("本地书籍".equals(fenZu)) {
            return ShouCangMapper.selectLeiXingCount(2);
        }
        if ("网络书籍".equals(fenZu)) {
            return ShouCangMapper.selectLeiXingCount(3);
        }
        return ShouCangMapper.selectfenZuCount(fenZu);
    }

    /**
     * Rebuilds fenZuMap as an insertion-ordered set that follows the configured list. Names
     * missing from fenZuMap are skipped, and names absent from the configuration are dropped.
     * Example: configured [A,B,C] and fenZuMap {C,A,X} give [A,C].
     */
    public void paiXu() {
        Set<String> keySetTemp = new LinkedHashSet<>();
        for (FenZuVo fenZuVo : GlobalData.sheZhiVo.getFenZuGuanLiList()) {
            if (GlobalData.fenZuMap.contains(fenZuVo.getFenZu())) {
                keySetTemp.add(fenZuVo.getFenZu());
            }
        }
        GlobalData.fenZuMap = keySetTemp;
    }

    /**
     * Returns a map with "dataList" (label/value maps) and "gridViewId" (the GridView) so the
     * caller can wire selection on the grid.
     */
    public Map<String,Object> xuanZeFenZu(){
        final List<Map<String, String>> dataList = new ArrayList<>();
        List<FenZuVo> fenZuGuanLiList = GlobalData.sheZhiVo.getFenZuGuanLiList();
        for (int i = 0; i < fenZuGuanLiList.size(); i++) {
            FenZuVo fenZuVo = fenZuGuanLiList.get(i);
            // Entries with systemFlag 2 are left out, but labels still number by config index.
            // Configured [A, hidden B, C] gives the labels "1：A" and "3：C".
            if(fenZuVo.getSystemFlag()==2){
                continue;
            }
            Map<String, String> map = new HashMap<>();
            map.put("key", (i + 1) + "：" + fenZuVo.getFenZu());
            map.put("value", fenZuVo.getFenZu());
            dataList.add(map);
        }
        Context context = GlobalData.contextTemp;
        final TextView xinJianButton;
        View dialogView = Util.getDialog(context, R.layout.dialog_xuan_ze_fen_zu);
        xinJianButton = (TextView) dialogView.findViewById(R.id.xinJianFenZuId);
        GridView gridView = (GridView) dialogView.findViewById(R.id.gridViewId);
        AdapterXuanZeFenZu simpleAdapter = new AdapterXuanZeFenZu(context, dataList, R.layout.adapter_xuan_ji_item,
                new String[]{"key"}, new int[]{R.id.textId});
        // Highlights the group that is currently selected on the shelf.
        simpleAdapter.setSelectedYanSe(GlobalData.shuJiaFenZu);
        gridView.setAdapter(simpleAdapter);

        xinJianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the picker before opening the management page; the extra xinJianFenZu "1"
                // tells that page to start a new group.
                Util.guanBiDialog();
                Intent intent = new Intent(context, ActivityFenZuGuanLi.class);
                intent.putExtra("xinJianFenZu","1");
                context.startActivity(intent);
            }
        });

        Map<String,Object> result=new HashMap<>();
        result.put("dataList",dataList);
        result.put("gridViewId",gridView);
        return result;
    }
}
