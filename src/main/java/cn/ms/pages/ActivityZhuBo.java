/*
 * Lists search results for one host, identified by the zhuBoId and zhuBoName extras, with paging
 * by scrolling and an optional keyword search. souSuoZhuBo builds the request parameters and
 * stamps new searches. souSuo runs TsApi.souSuo on a worker thread and sends the result, with its
 * stamp in arg1, to handler. The handler drops replies whose stamp is no longer current, replaces
 * the adapter for page 1 or appends for later pages, and rolls pageInt back on failure. pageInt,
 * isScroll, maxPageId and kw are shared by the scroll listener, the search actions and the
 * handler, all on the main thread.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterSearchItem;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.sys.ApiResponse;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityZhuBo extends MyActivity {

    Context context;

    AdapterSearchItem adapterSearchItem;

    private ListView searchItemListId;
    private EditText editTextId;

    /**
     * Index just past the last visible row (first visible + visible count); equal to the adapter
     * count means the list is scrolled to the bottom.
     */
    int visibleLastIndex;
    int pageInt = 1;
    /**
     * Blocks further page loads while a request is pending: souSuoZhuBo sets it false, and a reply
     * carrying the current stamp sets it back to true.
     */
    boolean isScroll = true;
    /**
     * Incremented only for page-1 requests, so later pages share the stamp of the search they
     * continue. Example: a first search gets stamp 1 and its page 2 also uses 1; a new keyword
     * search gets stamp 2, so a late page-2 reply with arg1 1 is ignored.
     */
    int souSuoCiShu;

    String core;
    String anNiuBiaoZhi;

    /**
     * Placeholder upper bound until the first successful reply supplies the real maxPageId.
     */
    int maxPageId = 1000;

    /**
     * A non-empty keyword disables scroll paging; only the keyword-free listing pages.
     */
    String kw;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Replies from a superseded search are dropped without touching the list or the page
            // counter.
            if(msg.arg1 != souSuoCiShu){
                return;
            }
            isScroll = true;
            try {
                Map<String, Object> searchResult = (Map<String, Object>)msg.obj;
                Map<String, Object> result = (Map<String, Object>)searchResult.get("result");

                // The reply's data map carries maxPageId and searchVoList.
                if((int)result.get("status") == 200){
                    Map<String, Object> param = (Map<String, Object>)result.get("data");
                    maxPageId = (int)param.get("maxPageId");

                    List<SearchVo> searchVoList = (List<SearchVo>)param.get("searchVoList");
                    // Page 1 replaces the whole list with a new adapter; later pages append to the
                    // existing one.
                    if(pageInt == 1){
                        adapterSearchItem = new AdapterSearchItem(context, searchVoList);
                        searchItemListId.setAdapter(adapterSearchItem);
                    } else {
                        adapterSearchItem.addItemAll(searchVoList);
                        adapterSearchItem.notifyDataSetChanged();
                    }
                } else {
                    LoadingDialog.cancel();
                    // Rolls back the page counter so the next bottom scroll retries the same page.
                    // Example: page 3 fails, pageInt returns to 2, and the next scroll raises it
                    // to 3 again.
                    if(pageInt > 1){
                        pageInt--;
                    }
                    //关闭其他异常
                    if((int)result.get("status") == 300){
                        return;
                    }
                    Util.showModal((String)result.get("message"));
                    return;
                }
            } catch (Exception e){
                // Same rollback as a failed status when the reply cannot be read.
                if(pageInt > 1){
                    pageInt--;
                }
                Util.showModal("主播页面-"+"数据显示失败");
                ApiResponse.returnErrorMsg("主播页面-"+"数据显示失败", e);
            }
            LoadingDialog.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhu_bo);
        context = this;

        searchItemListId = (ListView)findViewById(R.id.searchItemListId);
        editTextId = (EditText)findViewById(R.id.editTextId);
        View souSuoId = (View)findViewById(R.id.souSuoId);

        // Set here and again in onStart, so the value is restored whenever this screen comes back
        // to the front.
        GlobalData.yeMian = "zhuBoSuSuo";

        Intent intent = getIntent();
        //主播信息
        final String zhuBoId = intent.getStringExtra("zhuBoId");
        final String zhuBoName = intent.getStringExtra("zhuBoName");
        // core and anNiuBiaoZhi come from the launching Intent and are sent unchanged with every
        // request.
        core = intent.getStringExtra("core");
        anNiuBiaoZhi = intent.getStringExtra("anNiuBiaoZhi");

        LoadingDialog.show();
        //执行搜索
        souSuoZhuBo(zhuBoId, zhuBoName, "");

        //监听滚动条
        searchItemListId.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {
                //滚到最后一个了
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == adapterSearchItem.getCount() && StringUtil.isEmpty(kw) && isScroll) {
                    // Reached only when scrolling has stopped at the bottom with no keyword and no
                    // pending request.
                    pageInt++;

                    // Example: with maxPageId 3 and pageInt 3, the increment gives 4, which is
                    // undone, and no request is sent.
                    if(pageInt > maxPageId){
                        pageInt -= 1;
                        Util.showToast("下一页没有数据了");
                        return;
                    }

                    Util.showToast("加载中...");
                    // Continuation pages always use an empty keyword, which matches the kw-empty
                    // check above.
                    souSuoZhuBo(zhuBoId, zhuBoName, "");
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount;
            }
        });

        //搜索事件
        editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A keyboard search resets to page 1, so souSuoZhuBo starts a new stamp and
                    // replies to any earlier search are ignored.
                    kw = editTextId.getText().toString();
                    Log.i("键盘搜索kw=", kw);

                    isScroll = true;
                    pageInt = 1;
                    LoadingDialog.show();
                    //执行搜索
                    souSuoZhuBo(zhuBoId, zhuBoName, kw);

                    // Returning true consumes the search action; other editor actions fall
                    // through.
                    return true;
                }

                return false;
            }

        });

        //搜索点击
        souSuoId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //搜索框关键字
                kw = editTextId.getText().toString();
                // The button path repeats the keyboard-search steps.
                Log.i("搜索kw=", kw);

                isScroll = true;
                pageInt = 1;
                LoadingDialog.show();
                //执行搜索
                souSuoZhuBo(zhuBoId, zhuBoName, kw);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        GlobalData.yeMian = "zhuBoSuSuo";
    }

    //搜索主播
    public void souSuoZhuBo(String zhuBoId, String zhuBoName, String kw){
        // "isZhuBoYeMian" is fixed to "1" here, and the page number is taken from the shared
        // pageInt.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("kw", kw);
        paramMap.put("core", core);
        paramMap.put("anNiuBiaoZhi", anNiuBiaoZhi);
        paramMap.put("isZhuBoYeMian", "1");
        paramMap.put("zhuBoId", zhuBoId);
        paramMap.put("zhuBoName", zhuBoName);
        paramMap.put("page", String.valueOf(pageInt));
        if(pageInt == 1){
            souSuoCiShu++;
        }
        // Cleared before the request starts, so the scroll listener cannot fire a second page load
        // until this reply arrives.
        isScroll = false;
        souSuo(paramMap);
    }

    public void souSuo(Map<String, String> paramMap) {
        final String core = paramMap.get("core") ;
        // Read on the calling thread when the request is made, so the message carries the stamp of
        // the search it belongs to, even if a newer search starts before it returns.
        final int ciShu = souSuoCiShu;
        new Thread() {
            @Override
            public void run() {
                // Blocking search call, run off the main thread; its reply is read as a map.
                Map<String, Object> result = (Map<String, Object>) new TsApi().souSuo(paramMap);
                //发起通知
                Message message = Message.obtain();
                Map<String, Object> searchResult = new HashMap<>();
                searchResult.put("core", core);
                searchResult.put("result", result);
                message.obj = searchResult;
                // The stamp travels in arg1 and is compared with souSuoCiShu in handleMessage.
                message.arg1 = ciShu;
                handler.sendMessage(message);
            }
        }.start();
    }
}
