/*
 * Builds a two-tier category browser inside a Fragment, with a pager of pages for the chosen
 * second-tier entry. On its first view creation it loads the first-tier list synchronously from
 * TsApi, restores the saved selection and starts a background request for the second-tier list.
 * The reply is posted to erJiHandler, which rebinds the second RecyclerView and rebuilds the
 * ViewPager. Selections in either list, the pager and the grid dialog are kept in step through
 * position1/position2 and are saved to files as core-prefixed values. Fields outlive view
 * recreation, so a later onCreateView reuses the loaded adapters instead of fetching again.
 */
package cn.ms.pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.ms.common.adapter.AdapterSimpleXuanJi;
import cn.ms.common.adapter.AdapterTuiJianLeiMu;
import cn.ms.common.adapter.AdapterTuiJianPage;
import cn.ms.common.vo.LeiMuVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.sys.ApiResponse;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FremeTuiJian extends Fragment {
    private String tag = "tuiJian接口";
    private Context context;

    private RecyclerView leiMuYiId;
    private RecyclerView leiMuErId;
    private ViewPager viewPager;

    private AdapterTuiJianLeiMu adapterVo;
    private AdapterTuiJianLeiMu adapterVo2;
    private AdapterTuiJianPage adapterPageTuiJian;

    /**
     * Replaced as a whole by each accepted reply; the grid dialog, the pager listener and the
     * second adapter all read this field, so they see the newest list.
     */
    List<LeiMuVo> erJiList = new ArrayList<>();
    private List<LeiMuVo> yiJiList;

    /**
     * Indexes into yiJiList (position1) and erJiList (position2); they are restored from the saved
     * "tuiJianValue1"/"tuiJianValue2" values.
     */
    int position1 = 0;
    int position2 = 0;

    private String value1;
    private String maxPageNo;
    private String anNiuBiaoZhi = GlobalData.kanShu;
    /**
     * Holds the core whose data is already loaded; when it equals core, onCreateView skips the
     * network calls and rebinds the cached adapters.
     */
    private String core;
    private String coreTemp;

    /**
     * 1 means the next pageData call should restore the saved second-tier position; it is set to 2
     * after that, and reset to 1 only when core changes.
     */
    private int isDiYiCi = 1;

    // Number of the latest second-level request; older replies are ignored.
    private int erJiXuHao = 0;

    TsApi tsApi;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment, and messages from the worker thread in erJiJieKou are handled
     * there.
     */
    private Handler erJiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Map<String, Object> restultMap = (Map<String, Object>) msg.obj;
                // Example: tapping entry A sends request 1 and tapping B sends request 2; if A's
                // reply arrives last, 1 != 2 and it is dropped, so the pages never show A's list
                // after B was chosen.
                if ((int) restultMap.get("xuHao") != erJiXuHao) {
                    return;
                }
                Map<String, Object> result = (Map<String, Object>) restultMap.get("result");
                int status = (int) result.get("status");
                if (status != 200) {
                    Util.showModal((String) result.get("message"));
                    return;
                }
                erJiList.clear();
                erJiList = (List<LeiMuVo>) result.get("data");
                // A new adapter is created for every reply, so erJiFenLeiShow must run again to
                // attach it and its click listener.
                adapterVo2 = new AdapterTuiJianLeiMu(context, erJiList);
                erJiFenLeiShow();
                pageData(erJiList);
            } catch (Exception e) {
                Util.showModal("推荐页面-数据显示失败");
                ApiResponse.returnErrorMsg("推荐页面-数据显示失败", e);
            }
            LoadingDialog.cancel();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_tui_jian, container, false);
        context = this.getContext();

        // 推荐页面
        GlobalData.yeMian = "tuiJianYeMian";

        leiMuYiId = view.findViewById(R.id.leiMuYiId);
        leiMuErId = view.findViewById(R.id.leiMuErId);
        viewPager = view.findViewById(R.id.viewrpager);
        ImageView xiaLa = view.findViewById(R.id.xiaLaId);

        core = "XiaoDian";
        // coreTemp is null on the fragment's first view, so the first-tier list is fetched only
        // once per fragment instance.
        if (!"XiaoDian".equals(coreTemp)) {
            maxPageNo = "50";
            tsApi = new TsApi();
            Map<String, Object> resultMap = (Map<String, Object>) tsApi.yiJiFenLei(core);
            int status = (int) resultMap.get("status");
            if (status != 200) {
                Util.showModal((String) resultMap.get("message"));
                return view;
            }
            yiJiList = (List<LeiMuVo>) resultMap.get("data");
            adapterVo = new AdapterTuiJianLeiMu(context, yiJiList);

            // Saved values have the form core + "_" + value, e.g. "XiaoDian_abc" gives value1
            // "abc"; if the saved value is for another core, both saved values are cleared and
            // both positions go back to 0.
            value1 = yiJiList.get(0).getValue();
            String tuiJianValue1 = FileUtil.readFile("tuiJianValue1");
            if (StringUtil.isNotEmpty(tuiJianValue1)) {
                if (tuiJianValue1.contains(core + "_")) {
                    value1 = tuiJianValue1.replace(core + "_", "");
                    for (int i = 0; i < yiJiList.size(); i++) {
                        if (yiJiList.get(i).getValue().equals(value1)) {
                            position1 = i;
                            break;
                        }
                    }
                } else {
                    position1 = 0;
                    position2 = 0;
                    FileUtil.saveFile("tuiJianValue1", "");
                    FileUtil.saveFile("tuiJianValue2", "");
                }
            }
        }

        leiMuYiId.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));//设置为一个线性布局方式，水平滚动
        leiMuYiId.setAdapter(adapterVo);
        adapterVo.setPosition(position1);
        // On a core change, scroll to the restored entry and request its second-tier list; the
        // pager is built later, when the reply arrives.
        if (!core.equals(coreTemp)) {
            coreTemp = core;
            isDiYiCi = 1;
            scrollToPosition(position1, leiMuYiId, yiJiList);
            erJiJieKou();
        } else {
            erJiFenLeiShow();
            viewPager.setAdapter(adapterPageTuiJian);
        }

        adapterVo.setOnItemClickListerner(new AdapterTuiJianLeiMu.ItemClickListener() {
            @Override
            public void onClick(int position) {
                position1 = position;
                adapterVo.setPosition(position);
                adapterVo.notifyDataSetChanged();
                scrollToPosition(position1, leiMuYiId, yiJiList);
                value1 = yiJiList.get(position).getValue();

                try {
                    FileUtil.saveFile("tuiJianValue1", core + "_" + value1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Util.showToast("加载中...");
                erJiJieKou();
            }
        });

        xiaLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Map<String, String>> dataList = new ArrayList<>();
                for (LeiMuVo leiMuVo : erJiList) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("key", leiMuVo.getKey());
                    resultMap.put("value", leiMuVo.getValue());
                    dataList.add(resultMap);
                }
                // Nine filler entries marked "空白" are appended after the real entries; clicks on
                // them are ignored.
                for (int i = 0; i < 9; i++) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("value", "空白");
                    resultMap.put("key", "");
                    dataList.add(resultMap);
                }
                //点击
                AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String value = (String) dataList.get(position).get("value");
                        if ("空白".equals(value)) return;

                        // Grid positions of real entries match erJiList indexes, so the position
                        // is used directly as the page index; onPageSelected then updates
                        // position2 and the saved value.
                        viewPager.setCurrentItem(position);
                        Util.guanBiDialog();
                    }
                };

                View xuanJiDialog = Util.getDialog(context, R.layout.dialog_xuan_ji);
                TextView xuanJiText = xuanJiDialog.findViewById(R.id.xuanJiTextId);
                xuanJiText.setText("分类");
                GridView gridViewId = xuanJiDialog.findViewById(R.id.gridViewId);

                //设置适配器(简单类型)
                AdapterSimpleXuanJi adapterSimpleXuanJi = new AdapterSimpleXuanJi(context, dataList,
                        R.layout.adapter_xuan_ji_item, new String[]{
                        "key"}, new int[]{R.id.textId});
                //设置当前选中状态
                adapterSimpleXuanJi.setPosition(position2);

                //设置适配器
                gridViewId.setAdapter(adapterSimpleXuanJi);

                //设置点击事件
                gridViewId.setOnItemClickListener(onItemClickListener2);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any exception here is printed and swallowed so that a page change never throws
                // out of the pager callback.
                try {
                    adapterVo2.setPosition(position);
                    adapterVo2.notifyDataSetChanged();
                    String value = erJiList.get(position).getValue();

                    FileUtil.saveFile("tuiJianValue2", core + "_" + value);

                    position2 = position;
                    scrollToPosition(position2, leiMuErId, erJiList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The flag is cleared first so the cleanup runs once per time it is set.
        if (GlobalData.isQingLiTuiJianSea) {
            GlobalData.isQingLiTuiJianSea = false;

            // 清理36小时之前的推荐搜索数据
            SouSuoMapper.deleteExt("tuiJianSea", new Date().getTime() - 24 * 60 * 60 * 1500);
        }

        return view;
    }

    /**
     * 参数值：期望展示的Position， 列表控件， 展示数据
     **/
    private void scrollToPosition(int position, RecyclerView recyclerView, List<LeiMuVo> dataList) {
        // first and last are the adapter positions of the first and last attached children; count
        // is half the visible span, e.g. first 2 and last 8 give 3.
        int first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int last = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        int max = dataList.size() - 1;
        int count = (last - first) / 2;
        // The target is shifted by count toward the side it is on, so the list scrolls past it and
        // leaves it near the middle. Example with first 2, last 8 and count 3: target 4 is in view
        // and nearer first (8-4=4 > 4-2=2), so 4-3=1 is scrolled to; target 10 is past last, so 13
        // is used.
        if (first > position || (last >= position && last - position > position - first)) {
            //要滑动的位置在当前position的前面 或者 要滑动的位置在当前屏幕内
            // 使用 last - current = current - first
            position -= count;
        } else {
            position += count;
        }
        // Clamp to 0..max, e.g. 13 with 12 entries (max 11) becomes 11.
        position = position >= 0 ? (position > max ? max : position) : 0;
        recyclerView.scrollToPosition(position);
    }

    private void erJiJieKou() {
        // Numbers this request; the captured xuHao travels with the reply so erJiHandler can
        // ignore outdated ones.
        final int xuHao = ++erJiXuHao;
        new Thread() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                data.put("pageNo", "1");
                data.put("value1", value1);
                data.put("anNiuBiaoZhi", anNiuBiaoZhi);
                data.put("core", core);

                TsApi tsApi = new TsApi();
                Object result = tsApi.erJiFenLei(data);
                Message message = Message.obtain();
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("result", result);
                msgMap.put("xuHao", xuHao);
                message.obj = msgMap;
                erJiHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 二级分类的显示
     */
    public void erJiFenLeiShow() {
        if (adapterVo2 != null) {
            leiMuErId.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));//设置为一个线性布局方式，水平滚动
            leiMuErId.setAdapter(adapterVo2);
            adapterVo2.setOnItemClickListerner(new AdapterTuiJianLeiMu.ItemClickListener() {
                @Override
                public void onClick(int position) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    private void pageData(List<LeiMuVo> erJiList) {
        // Only the first reply after a core change goes on to restore the saved page; later
        // replies go to pageData2, which starts on page 0.
        if (isDiYiCi == 1) {
            isDiYiCi = 2;
        } else {
            pageData2(erJiList);
            return;
        }

        // The local value1 here shadows the field; if no entry matches, position2 keeps its
        // current value.
        String tuiJianValue2 = FileUtil.readFile("tuiJianValue2");
        if (StringUtil.isNotEmpty(tuiJianValue2) && tuiJianValue2.contains(core + "_")) {
            String value1 = tuiJianValue2.replace(core + "_", "");
            for (int i = 0; i < erJiList.size(); i++) {
                if (erJiList.get(i).getValue().equals(value1)) {
                    position2 = i;
                    break;
                }
            }
        }

        // One inflated page view per second-tier entry, so the pager index equals the index in
        // erJiList.
        List<View> pageTuiJian = new ArrayList<>();

        for (int i = 0; i < erJiList.size(); i++) {
            View readView = LayoutInflater.from(context).inflate(R.layout.page_tui_jian, null);
            pageTuiJian.add(readView);
        }

        Map<String, String> data = new HashMap<>();
        data.put("value1", value1);
        data.put("anNiuBiaoZhi", anNiuBiaoZhi);
        data.put("core", core);
        data.put("maxPageNo", maxPageNo);
        adapterPageTuiJian = new AdapterTuiJianPage(pageTuiJian, erJiList, data);
        adapterPageTuiJian.setPosition(position2);
        viewPager.setAdapter(adapterPageTuiJian);
        viewPager.setCurrentItem(position2);
    }

    /**
     * Same page building as pageData, but without restoring position2 or moving the pager to it.
     */
    private void pageData2(List<LeiMuVo> erJiList) {
        List<View> pageTuiJian = new ArrayList<>();
        for (int i = 0; i < erJiList.size(); i++) {
            View readView = LayoutInflater.from(context).inflate(R.layout.page_tui_jian, null);
            pageTuiJian.add(readView);
        }

        Map<String, String> data = new HashMap<>();
        data.put("value1", value1);
        data.put("anNiuBiaoZhi", anNiuBiaoZhi);
        data.put("core", core);
        data.put("maxPageNo", maxPageNo);
        adapterPageTuiJian = new AdapterTuiJianPage(pageTuiJian, erJiList, data);
        viewPager.setAdapter(adapterPageTuiJian);
    }
}
