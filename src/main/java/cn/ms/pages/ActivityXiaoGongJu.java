/*
 * Builds the small-tools grid from the "xiaoGongJuList" array of config "1128" plus a built-in
 * QR-code entry, keeping each entry according to its kaiGuan switch and minimum app version. The
 * kept entries become maps in dataList, shown by AdapterSimpleXiaogongju with only the name bound.
 * A tap logs the button's core through CommonUtil.saveTongJiAnNiuRedis, then either opens the QR
 * scanner and closes this page or passes the name and core to WeiXinUtil.getXcx.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ms.common.adapter.AdapterSimpleXiaogongju;
import cn.ms.pages.wxapi.WeiXinUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JsonUtil;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityXiaoGongJu extends MyActivity {
    Context context;

    /**
     * Row maps read by the click listener by position, so their order must match the grid's.
     */
    List<Map<String, String>> dataList = new ArrayList<>();//小工具数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_gong_ju);
        this.context = this;

        GridView gridView = (GridView) findViewById(R.id.gridViewId);

        AdapterView.OnItemClickListener osListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> mx = dataList.get(position);

                String core = mx.get("core");
                CommonUtil.saveTongJiAnNiuRedis(core);

                if (core.equals("erWeiMa")) {
                    startActivity(new Intent(context, ActivitySaoMaErWei.class));
                    finish();
                } else {
                    WeiXinUtil.getXcx(mx.get("name"), core, "");
                }
            }
        };

        JSONArray xiaoGongJuArr = new JSONArray();
        // Built locally with kaiGuan 1 and no appVer, so it passes the version check as 0.
        xiaoGongJuArr.add(JSON.parseObject("{\"core\":\"erWeiMa\",\"kaiGuan\":1,\"name\":\"二维码工具\"}"));

        Double appVersion = Double.valueOf(CommonUtil.getAppVersionName());
        dataList.clear();
        JSONObject pzJson = YeWuUtil.getPzConfigJson("1128");
        JSONArray xiaoGongJuList = pzJson.getJSONArray("xiaoGongJuList");
        // Without the config array no adapter is set, so the grid stays empty and even the QR
        // entry is not shown.
        if (xiaoGongJuList != null) {
            // Appended after the configured entries, so the QR tool always shows last.
            xiaoGongJuList.addAll(xiaoGongJuArr);
            for (Object object : xiaoGongJuList) {
                JSONObject ojms = (JSONObject) object;
                int kaiGuan = ojms.getIntValue("kaiGuan");
                // kaiGuan 1 shows the entry when the app version is at least appVer, e.g. appVer
                // 2.3 passes on app 2.5; kaiGuan 3 shows only in debug builds, and any other
                // value, including a missing one read as 0, hides it.
                if (kaiGuan == 1) {
                    Double appVer = ojms.getDouble("appVer");
                    if(appVer == null){
                        appVer = 0d;
                    }

                    if (appVersion >= appVer) {
                        dataList.add(JsonUtil.jsonToMap(ojms));
                    }

                } else if (kaiGuan == 3) {
                    if (GlobalData.isDebug) {
                        dataList.add(JsonUtil.jsonToMap(ojms));
                    }
                }

            }

            // Binds only the "name" value of each map to the item's nameId text view.
            AdapterSimpleXiaogongju simpleAdapter = new AdapterSimpleXiaogongju(
                    this, dataList,
                    R.layout.adapter_xiaogongju_item,
                    new String[]{"name"},
                    new int[]{R.id.nameId});

            gridView.setAdapter(simpleAdapter);
            gridView.setOnItemClickListener(osListener);
        }

    }

}
