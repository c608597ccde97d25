/*
 * Lets the user pick the reader's background: day or night mode, whether to follow the system, a
 * background from a horizontal list, and, for image backgrounds, where the background applies. The
 * day and night lists start with built-in color entries, and cloud configuration "1513" adds more.
 * Every choice is written to GlobalData.sheZhiVo, sets isUploadSheZhi as a dirty flag and sets
 * mainFlag to 2. Changes to mode or scope also restart the activity through
 * CommonUtil.chongQiActivity. Leaving through fanHui writes the settings to the "sheZhiVoStr" file
 * when the dirty flag is set, sometimes only after a confirmation dialog.
 */
package cn.ms.pages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ms.common.adapter.AdapterBeiJing;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ActivityBeiJing extends MyActivity {
    AdapterBeiJing adapter;
    JSONArray baiTianList = new JSONArray();    // 白天
    JSONArray yeJianList = new JSONArray();     // 夜间
    /**
     * The list the adapter is showing; it points at either baiTianList or yeJianList and is never
     * a copy.
     */
    JSONArray tempList;
    Context context;
    /**
     * Kept as a field so the mode listener and genSuiClick can keep the switch in step with
     * getGenSuiXiTong().
     */
    Switch genSuiSwitchId;
    /**
     * The "yeMian" intent extra; when it is empty, fanHui may ask for confirmation before closing.
     */
    String yeMian;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bei_jing);
        context = this;
        ((LinearLayout) findViewById(R.id.huaDongId)).setOnTouchListener(Util.onTouchListener());
        yeMian = getIntent().getStringExtra("yeMian");

        RecyclerView beiJingId = findViewById(R.id.beiJingId);
        RadioGroup xuanZeId = findViewById(R.id.xuanZeId);
        LinearLayout fanWeiLinId = findViewById(R.id.fanWeiLinId);
        RadioGroup fanWeiId = findViewById(R.id.fanWeiId);

        genSuiSwitchId = findViewById(R.id.genSuiSwitchId);
        // Only the value 1 means following the system; any other value leaves the switch off.
        if (GlobalData.sheZhiVo.getGenSuiXiTong() == 1) {
            genSuiSwitchId.setChecked(true);
        } else {
            genSuiSwitchId.setChecked(false);
        }


        // Built-in entries store a color resource id (an int) under "url", while image entries
        // store a link; the item click tells them apart by whether the url contains "http".
        JSONObject temp = new JSONObject();
        temp.put("isBaiTian", "1"); temp.put("title", "白色"); temp.put("url", R.color.baiSeCss);
        baiTianList.add(temp);
        temp = new JSONObject();
        temp.put("isBaiTian", "1"); temp.put("title", "橙色"); temp.put("url", R.color.kanChengSeCss);
        baiTianList.add(temp);
        temp = new JSONObject();
        temp.put("isBaiTian", "1"); temp.put("title", "绿色"); temp.put("url", R.color.kanLvSeCss);
        baiTianList.add(temp);
        temp = new JSONObject();
        temp.put("isBaiTian", "2"); temp.put("title", "黑色"); temp.put("url", R.color.heiSeCss);
        yeJianList.add(temp);

        // 云配置
        JSONArray beiJingArr = YeWuUtil.getPzConfigJSONArray("1513");
        // A cloud entry with isBaiTian "1" joins the day list, and any other value, including a
        // missing one, joins the night list.
        for (Object item : beiJingArr) {
            JSONObject vo = (JSONObject) item;
            if ("1".equals(vo.getString("isBaiTian"))) {
                baiTianList.add(vo);
            } else {
                yeJianList.add(vo);
            }
        }


        // Any baiOrHei other than "1" opens the night list. This check() runs before the listener
        // is attached below, so it does not restart the page.
        if ("1".equals(GlobalData.sheZhiVo.getBaiOrHei())) {
            xuanZeId.check(R.id.baiTianId);
            tempList = baiTianList;
        } else {
            xuanZeId.check(R.id.yeJianId);
            tempList = yeJianList;
        }

        // Called with the "beiJing" key before the listeners exist; both listeners later test the
        // same key with 500 and do nothing when it returns true.
        CommonUtil.quChong("beiJing");
        xuanZeId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (CommonUtil.quChong("beiJing", 500l)) { return; }
                RadioButton radioButton = findViewById(checkedId);
                if (ActivityLiuLanX5Single.instance != null) {
                    ActivityLiuLanX5Single.instance.finish();
                }
                String tag = radioButton.getTag().toString();
                // Following stays on only when the chosen tag matches the one genSuiClick forces
                // for the current uiMode: "2" for 33, 46 or 43 and "1" otherwise. Picking the
                // other tag turns it off. For example, with uiMode 33, choosing "1" sets
                // getGenSuiXiTong to 2.
                if (GlobalData.uiMode == 33 || GlobalData.uiMode == 46 || GlobalData.uiMode == 43) {
                    if ("1".equals(tag)) {
                        GlobalData.sheZhiVo.setGenSuiXiTong(2);
                        genSuiSwitchId.setChecked(false);
                    } else {
                        GlobalData.sheZhiVo.setGenSuiXiTong(1);
                        genSuiSwitchId.setChecked(true);
                    }
                } else {
                    if ("2".equals(tag)) {
                        GlobalData.sheZhiVo.setGenSuiXiTong(2);
                        genSuiSwitchId.setChecked(false);
                    } else {
                        GlobalData.sheZhiVo.setGenSuiXiTong(1);
                        genSuiSwitchId.setChecked(true);
                    }
                }

                // Points the adapter at the list for the new tag ("1" for day, anything else for
                // night) before the restart below.
                if (adapter != null) {
                    if ("1".equals(tag)) {
                        tempList = baiTianList;
                    } else {
                        tempList = yeJianList;
                    }
                    adapter.setData(tempList);
                    adapter.notifyDataSetChanged();
                }

                // The new mode is stored, marked for saving, and the activity is restarted so it
                // takes effect.
                GlobalData.sheZhiVo.setBaiOrHei(tag);
                GlobalData.isUploadSheZhi = true;
                GlobalData.mainFlag = 2;
                CommonUtil.chongQiActivity((Activity) context);
            }
        });


        // Built from whichever list the saved mode selected above.
        adapter = new AdapterBeiJing(tempList);

        adapter.setOnItemClickListerner(new AdapterBeiJing.ItemClickListener() {
            @Override
            public void onClick(JSONObject temp) {
                // A null item shows a message and leaves every setting unchanged.
                if (temp == null) {
                    Util.showModal("没有找到数据，请重新打开软件试试");
                    return;
                }

                String isBaiTian, url;
                isBaiTian = temp.getString("isBaiTian");
                url = temp.getString("url");
                // An http url is loaded as an image background. Otherwise the url is the color id
                // stored above, read back as a string and parsed, and the title is saved in its
                // place. For example, the first day entry sets the window to R.color.baiSeCss and
                // stores "白色" as beiJing1Url.
                if (url.contains("http")) {
                    CommonUtil.imageBeiJing(url, (Activity) context);
                } else {
                    getWindow().setBackgroundDrawableResource(Integer.valueOf(url));
                    url = temp.getString("title");
                }

                // Day entries go to beiJing1Url and others to beiJing2Url. The mode follows the
                // clicked entry, and the page is not restarted, so only the list is redrawn.
                if ("1".equals(isBaiTian)) {
                    GlobalData.sheZhiVo.setBeiJing1Url(url);
                } else {
                    GlobalData.sheZhiVo.setBeiJing2Url(url);
                }

                GlobalData.sheZhiVo.setBaiOrHei(isBaiTian);
                GlobalData.isUploadSheZhi = true;
                GlobalData.mainFlag = 2;

                adapter.notifyDataSetChanged();
            }
        });
        // Background entries scroll horizontally.
        beiJingId.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        beiJingId.setAdapter(adapter);


        // 判断是否是网络图还是，本地的
        String temp1Url = "";
        // Reads the current background for GlobalData.isYeJian, not for the saved baiOrHei, and
        // hides the scope row unless that background is an http image.
        if (GlobalData.isYeJian) {
            temp1Url = GlobalData.sheZhiVo.getBeiJing2Url();
        } else {
            temp1Url = GlobalData.sheZhiVo.getBeiJing1Url();
        }
        if (!temp1Url.contains("http")) {   // 不包含
            fanWeiLinId.setVisibility(View.GONE);
        }

        // Scope "1" checks kanShuId and anything else checks quanBuId; this also runs before the
        // listener is attached.
        if ("1".equals(GlobalData.sheZhiVo.getBeiJingFanWei())) {
            fanWeiId.check(R.id.kanShuId);
        } else {
            fanWeiId.check(R.id.quanBuId);
        }
        fanWeiId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shares the "beiJing" key with the mode listener, then stores the clicked
                // button's tag as the scope and restarts.
                if (CommonUtil.quChong("beiJing", 500l)) { return; }
                RadioButton radioButton = findViewById(checkedId);
                String tag = radioButton.getTag().toString();
                GlobalData.sheZhiVo.setBeiJingFanWei(tag);
                GlobalData.isUploadSheZhi = true;
                GlobalData.mainFlag = 2;
                CommonUtil.chongQiActivity((Activity) context);
            }
        });
    }

    /**
     * Turning following off only updates the setting. Turning it on forces the mode to "2" for
     * uiMode 33, 46 or 43, otherwise to "1", and restarts only when that differs from the saved
     * mode. The dirty flag is set in both cases.
     */
    public void genSuiClick(View view) {
        if (GlobalData.sheZhiVo.getGenSuiXiTong() == 1) {
            GlobalData.sheZhiVo.setGenSuiXiTong(2);
            genSuiSwitchId.setChecked(false);
        } else {
            GlobalData.sheZhiVo.setGenSuiXiTong(1);
            genSuiSwitchId.setChecked(true);

            // 强制切换白色或者黑色
            String tag;
            if (GlobalData.uiMode == 33 || GlobalData.uiMode == 46 || GlobalData.uiMode == 43) {
                tag = "2";
            } else {
                tag = "1";
            }
            if (!tag.equals(GlobalData.sheZhiVo.getBaiOrHei())) {
                GlobalData.sheZhiVo.setBaiOrHei(tag);

                GlobalData.mainFlag = 2;
                CommonUtil.chongQiActivity(this);
            }
        }
        GlobalData.isUploadSheZhi = true;
    }

    // 返回的事件
    @Override public void fanHuiId(View view) {
        fanHui();
    }
    @Override public void onBackPressed() {
        fanHui();
    }
    /**
     * Both the back key and the layout's back button end here, so the settings are saved on either
     * path.
     */
    public void fanHui() {
        String temp1Url = "";
        if (GlobalData.isYeJian) {
            temp1Url = GlobalData.sheZhiVo.getBeiJing2Url();
        } else {
            temp1Url = GlobalData.sheZhiVo.getBeiJing1Url();
        }
        // The confirmation appears only when no yeMian was passed, the scope is "1" and the
        // current background is an http image. Choosing to cancel keeps the page open.
        if (StringUtil.isEmpty(yeMian) && "1".equals(GlobalData.sheZhiVo.getBeiJingFanWei()) && temp1Url.contains("http")) {
            Util.showModalQuXiao("您选择的背景范围是【看书页面】，是否确认？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (GlobalData.isUploadSheZhi) {
                        GlobalData.isUploadSheZhi = false;

                        FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));    // 存储设置
                    }
                    finish();
                }
            }, false);
            return;
        }
        // The flag is cleared before writing, so settings already saved are not written again on
        // the next exit.
        if (GlobalData.isUploadSheZhi) {
            GlobalData.isUploadSheZhi = false;

            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));    // 存储设置
        }
        finish();
    }
}
