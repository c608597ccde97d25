/*
 * Shows a paged list of wallpaper results, using the value1 and value2 intent extras as request
 * parameters. Each page is fetched on a new thread through TsApi.fenLeiLieBiao and handed to
 * erJiHandler, which runs on the main thread. The first response creates the adapter, and later
 * responses, started by scrolling to the bottom, are appended to it. paramMap is shared by the
 * scroll listener and the worker threads, and its pageNo is raised before each further request, up
 * to maxPageNo.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ms.common.adapter.AdapterBiZhiltem;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityBiZhi extends MyActivity {

    ListView searchItemListId;
    AdapterBiZhiltem adapterBiZhiltem;
    /**
     * Request parameters kept as strings; pageNo and maxPageNo are parsed and rewritten on every
     * page load.
     */
    Map<String, String> paramMap;

    /**
     * 列表滚动位置
     */
    int visibleLastIndex;
    Context context;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bi_zhi);
        context = this;

        searchItemListId = findViewById(R.id.searchItemListId);
        Intent intent = getIntent();

        paramMap = new HashMap<>();
        paramMap.put("value1", intent.getStringExtra("value1"));
        paramMap.put("value2", intent.getStringExtra("value2"));
        paramMap.put("core", "XA");
        paramMap.put("pageNo", "1");
        paramMap.put("maxPageNo", "50");    // 最大50页
        paramMap.put("isBiZhi", "true");

        // 请求第一次列表数据
        select("false");


        // The first select("false") call has already been made, so this listener only handles
        // later pages.
        searchItemListId.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bottom is reached when the list is idle and first visible index plus visible
                // count equals the item count. For example, with 20 items, first visible 14 and 6
                // visible, 14 + 6 = 20 and the next page loads.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        visibleLastIndex == adapterBiZhiltem.getCount()) {  // 滚动到底

                    int maxPageNo = Integer.valueOf(paramMap.get("maxPageNo"));
                    int pageNo = Integer.valueOf(paramMap.get("pageNo")) + 1;
                    // With maxPageNo 50, once pageNo is 50 the next value 51 returns here and no
                    // further request is sent.
                    if (pageNo > maxPageNo) { return; }


                    Log.i("pageNo=", String.valueOf(pageNo));
                    Util.showToast("加载中...");
                    paramMap.put("pageNo", String.valueOf(pageNo));
                    select("true");
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount;
            }
        });
    }

    /**
     * Handler() takes the looper of the thread that creates the activity, so UI work here runs on
     * the main thread. A result whose status is not 200 closes LoadingDialog and shows its message
     * instead.
     */
    private Handler erJiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, Object> newMap = (Map<String, Object>) msg.obj;
            Map<String, Object> resMap = (Map<String, Object>) newMap.get("result");
            String isScroll = (String) newMap.get("isScroll");
            if (((Integer)resMap.get("status")).intValue() != 200) {
                LoadingDialog.cancel();
                Util.showModal((String) resMap.get("message"));
                return;
            }
            Map<String, Object> data = (Map<String, Object>) resMap.get("data");

            List<SearchVo> searchVoList = (List<SearchVo>) data.get("searchVoList");

            // Scroll loads append to the existing adapter; the first load creates a new adapter
            // and attaches it to the list.
            if ("true".equals(isScroll)) {
                adapterBiZhiltem.addItemAll(searchVoList);
                adapterBiZhiltem.notifyDataSetChanged();
            } else {
                adapterBiZhiltem = new AdapterBiZhiltem(context, searchVoList);
                searchItemListId.setAdapter(adapterBiZhiltem);
            }
        }
    };

    /**
     * isScroll travels with the result inside the message, so the handler knows whether to append
     * or replace.
     */
    private void select(String isScroll) {
        new Thread() {
            @Override
            public void run() {
                // The blocking request runs on this worker thread, never on the main thread.
                Object res = new TsApi().fenLeiLieBiao(paramMap);

                Message msg = Message.obtain();
                Map<String, Object> newMap = new HashMap<>();
                newMap.put("result", res);
                newMap.put("isScroll", isScroll);
                msg.obj = newMap;
                erJiHandler.sendMessage(msg);
            }
        }.start();
    }
}
