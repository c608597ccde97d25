/*
 * Pages a set of prebuilt views, one per second-level category in erJiList, and loads each page's
 * result list on demand. instantiateItem restarts a page at page 1 and calls select. select either
 * reads a cached JSON list from SouSuoMapper or calls TsApi on a background thread and hands the
 * reply to erJiHandler. Both paths end in show, which builds or extends the page's
 * AdapterSearchItem, and scrolling a list to its last row requests the next page. paramMap is
 * shared by every page and rewritten before each request, so select works on a snapshot; per-page
 * state lives in maps keyed by position.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import cn.ms.common.vo.LeiMuVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.pages.R;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdapterTuiJianPage extends  PagerAdapter {

    /**
     * One view per page, indexed by pager position; the same index selects the category in
     * erJiList.
     */
    private List<View> viewPagerList;

    private List<LeiMuVo> erJiList;
    /**
     * Shared request parameters: the pageNo entry is overwritten before every request, and
     * maxPageNo serves as the page limit until a reply supplies one.
     */
    private Map<String, String> paramMap;
    /**
     * Per-position state: the list adapter, the last page number requested, and the maxPageNo from
     * the latest reply.
     */
    Map<Integer, AdapterSearchItem> searchItemAdapterMap = new HashMap<Integer, AdapterSearchItem>();
    Map<Integer, Integer> pageNoMap = new HashMap<Integer, Integer>();
    Map<Integer, String> maxPageNoMap = new HashMap<Integer, String>();
    /**
     * Last visible row index plus one, written by every page's scroll listener; there is one field
     * for all pages, so it reflects whichever list scrolled last.
     */
    int visibleLastIndex;

    public AdapterTuiJianPage(List<View> viewPagerList, List<LeiMuVo> erJiList, Map<String, String> paramMap) {
        this.viewPagerList = viewPagerList;
        this.erJiList = erJiList;
        this.paramMap = paramMap;
    }

    /**
     * Set through setPosition to make instantiateItem skip some low positions once; 0 disables the
     * skip.
     */
    int positionTemp;

    public void setPosition(int position) {
        this.positionTemp = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // With positionTemp 2, one request for position 0 returns null and clears the flag. With a
        // value above 2, positions 0 and 1 return null until a position above 1 arrives, which
        // clears the flag and is built normally; e.g. after setPosition(3), calls for 0, 1, 2
        // yield null, null, then the view for 2.
        if (positionTemp == 2) {
            if (position == 0) {
                positionTemp = 0;
                return null;
            }
        } else if (positionTemp > 2) {

            if (position > 1) {
                positionTemp = 0;//重置起来
            }
            if (position == 0 || position == 1) {
                return null;
            }

        }
        View view = this.viewPagerList.get(position);
        ListView lv_a = (ListView) view.findViewById(R.id.searchItemListId);

        // The loading layout stays visible until show builds the first adapter; if the first reply
        // has no rows it is never hidden.
        LinearLayout jiaZaiId = (LinearLayout) view.findViewById(R.id.jiaZaiId);
        jiaZaiId.setVisibility(View.VISIBLE);

        // Both the page's own counter and the shared paramMap restart at page 1; select copies
        // paramMap, so the value must be set before the call.
        pageNoMap.put(position, 1);
        paramMap.put("pageNo", "" + 1);
        select(view, "false", String.valueOf(position));

        lv_a.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // An adapter exists for this position only after show has run once for it;
                    // until then (first load running or empty) there is nothing to page.
                    AdapterSearchItem item = searchItemAdapterMap.get(position);
                    // The end is reached when the last visible row index equals the adapter's row
                    // count, e.g. rows 10 to 19 of 20 visible gives 20.
                    if (item != null && visibleLastIndex == item.getCount()) {
                        // maxPageNo comes from this page's latest network reply. paramMap's value
                        // is used only before such a reply arrives.
                        String maxPageNo = maxPageNoMap.get(position);
                        int maxPage = StringUtil.isNotEmpty(maxPageNo) ? Integer.valueOf(maxPageNo) : Integer.valueOf(paramMap.get("maxPageNo"));
                        int pageNo = pageNoMap.get(position) + 1;

                        // Stops once the next page would exceed the limit: with pageNo 3 and
                        // maxPage 3 the next page is 4 and nothing loads.
                        if (pageNo > maxPage) {
                            return;
                        }
                        Util.showToast("加载中...");
                        pageNoMap.put(position, pageNo);
                        paramMap.put("pageNo", String.valueOf(pageNo));
                        // Here view is the scrolling ListView, not the page view; this works
                        // because the append branch of show never looks up children of view.
                        select(view, "true", String.valueOf(position));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount;
            }
        });

        container.addView(view);
        return view;
    }

    /**
     * 查询数据处理
     *
     * @param view
     */
    private void select(final View view, final String isScroll, final String position) {

        // Snapshot of paramMap through a JSON round trip, so the background thread keeps this
        // request's pageNo even if a later request overwrites the shared map.
        final Map<String, String> paramTempMap = JSON.parseObject(JSON.toJSONString(paramMap), HashMap.class);
        final String value2 = erJiList.get(Integer.valueOf(position)).getValue();

        paramTempMap.put("value2", value2);
        // The cache key joins the anNiuBiaoZhi, core, value1, value2 and pageNo values, so each
        // page of each category is cached separately.
        final String huanCunid = paramTempMap.get("anNiuBiaoZhi") + paramTempMap.get("core") + paramTempMap.get("value1") + paramTempMap.get("value2") + paramTempMap.get("pageNo");
        String value = SouSuoMapper.getValue(huanCunid);
        // A non-empty cache hit skips the network; its list is filtered like a fresh reply and
        // shown at once on the calling thread.
        if (StringUtil.isNotEmpty(value)) {
            List<SearchVo> vos = JSON.parseArray(value, SearchVo.class);
            if ("chanId80".equals(value2)) {
                Iterator<SearchVo> it = vos.iterator();
                while (it.hasNext()) {
                    SearchVo searchVo = it.next();
                    if ("她的护卫".equals(searchVo.getTitle())) {
                        it.remove();
                    }
                }
            }
            show(view, isScroll, position, vos);
            return;
        }

        // TsApi is called off the calling thread; the reply and everything show needs travel to
        // erJiHandler in one map. A failure is only logged and leaves the page unchanged.
        new Thread() {
            @Override
            public void run() {
                try {
                    TsApi dz = new TsApi();
                    Object result = dz.fenLeiLieBiao(paramTempMap);
                    Message msg = Message.obtain();
                    Map<String, Object> obj = new HashMap<String, Object>();
                    obj.put("result", result);
                    obj.put("view", view);
                    obj.put("isScroll", isScroll);
                    obj.put("position", position);
                    obj.put("huanCunid", huanCunid);
                    obj.put("value2", value2);
                    msg.obj = obj;
                    erJiHandler.sendMessage(msg);

                } catch (Exception e) {
                    Log.i("推荐page接口", "", e);
                }
            }
        }.start();
    }

    private void show(final View view, final String isScroll, final String position, List<SearchVo> vos) {

        Integer position1 = Integer.valueOf(position);
        // isScroll "true" appends a further page to the existing adapter; otherwise the page's
        // list gets a new adapter built from the first page.
        if ("true".equals(isScroll)) {
            AdapterSearchItem item = searchItemAdapterMap.get(position1);
            // A page destroyed while its next page was loading has no adapter any more.
            if (item != null) {
                item.addItemAll(vos);
                item.notifyDataSetChanged();
            }
        } else {
            LinearLayout jiaZaiId = (LinearLayout) view.findViewById(R.id.jiaZaiId);
            jiaZaiId.setVisibility(View.GONE);
            Context context = view.getContext();
            ListView lv_a = (ListView) view.findViewById(R.id.searchItemListId);
            AdapterSearchItem adapter_a = new AdapterSearchItem(context, vos);
            // Registering the adapter here is what lets the scroll listener start paging this
            // position.
            searchItemAdapterMap.put(position1, adapter_a);
            lv_a.setAdapter(adapter_a);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // maxPageNoMap is kept, so a rebuilt page uses the old limit until its first reply
        // arrives.
        searchItemAdapterMap.remove(Integer.valueOf(position));
        pageNoMap.remove(Integer.valueOf(position));
        container.removeView(this.viewPagerList.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so identity comparison matches a page to
        // its key.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return this.viewPagerList.size();
    }

    @Override
    public CharSequence getPageTitle(int position){
        return "";
    }

    //二级列表接口
    private Handler erJiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the thread whose Looper the handler was bound to when the adapter was
            // constructed; the map carries the reply and the arguments select captured.
            Map<String, Object> obj = (Map<String, Object>) msg.obj;
            Map<String, Object> result = (Map<String, Object>) obj.get("result");
            View view = (View) obj.get("view");
            String isScroll = (String) obj.get("isScroll");
            String position = (String) obj.get("position");
            String huanCunid = (String) obj.get("huanCunid");
            String value2 = (String) obj.get("value2");

            // Only status 200 is processed; any other status shows the reply's message as a toast.
            if (((Integer) result.get("status")).intValue() == 200) {
                try {
                    Map<String, Object> data = (Map<String, Object>) result.get("data");
                    // The limit is stored before the empty check, so an empty reply still updates
                    // this page's maxPageNo.
                    maxPageNoMap.put(Integer.valueOf(position), (String) data.get("maxPageNo"));

                    List<SearchVo> vos = (List<SearchVo>) data.get("searchVoList");
                    // An empty page returns before caching or showing, so nothing is stored under
                    // the key and a first page stays in its loading state.
                    if (vos == null || vos.isEmpty()) {
                        return;
                    }
                    // For category chanId80, entries with one fixed title are dropped before
                    // caching, so the cached list is already filtered.
                    if ("chanId80".equals(value2)) {
                        Iterator<SearchVo> it = vos.iterator();
                        while (it.hasNext()) {
                            SearchVo searchVo = it.next();
                            if ("她的护卫".equals(searchVo.getTitle())) {
                                it.remove();
                            }
                        }
                    }
                    // Stored under the request's key with the tuiJianSea tag, where select's cache
                    // lookup finds it.
                    SouSuoMapper.set(huanCunid, null, JSON.toJSONString(vos), "tuiJianSea");
                    show(view, isScroll, position, vos);

                } catch (Exception e) {
                    // Any parse or cast failure shows a modal instead of the list.
                    e.printStackTrace();
                    Util.showModal("推荐页面报错");
                }
            } else {
                Util.showToast((String) result.get("message"));
            }

        }

    };
}
