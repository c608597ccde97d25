/*
 * Drives the source-switch panel for a reading item by looking up alternative sources in parallel
 * and listing them as they arrive. zhuanJiToSearchVo fills dataMapTc from the local search cache
 * or by submitting TsApi lookups to a 15-thread pool. tanChuangWb attaches the adapter and starts
 * a thread that copies dataMapTc into the adapter on the main handler every 500 ms. A null
 * huanYuanAdapter means the panel is closed, and finishing work then calls XuanZhuanLuoJi.end()
 * instead of updating views. shutdownNow stops the pool and the polling thread and clears the
 * shared maps.
 */
package cn.ms.common.luoji;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterKanShuHuanYuan;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class KanShuHuanYuanLj {
    private String tag="换源页面接口";
    private TextView xuanJiTextId;
    public AdapterKanShuHuanYuan huanYuanAdapter;
    private ProgressBar jiaZaiId;
    /**
     * Poll ticks since polling started. After more than 7 ticks (about 4 s) polling may stop even
     * if isWyWanCheng is still false.
     */
    private int ciShu;
    /**
     * When true, polling stops at the first tick with no active pool thread.
     */
    public boolean isWyWanCheng;
    /**
     * True while the polling thread runs. tanChuangXc checks it so a second polling thread is not
     * started.
     */
    private boolean tanChuangFlagXc;
    private String ziYuanName="";
    private ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(15);
    /**
     * Submitted lookups not yet finished, queued ones included. The task that brings it to 0 ends
     * the loading animation.
     */
    private final AtomicInteger yunXingShu = new AtomicInteger();
    /**
     * Results keyed by SearchVo id, so a source found twice keeps the later entry. It is a
     * concurrent map because pool threads write while the main thread reads.
     */
    public Map<String,SearchVo> dataMapTc=new ConcurrentHashMap<>();
    public Map<String,String> yeMaMap = new HashMap<>();
    public String yeMian="";
    public SearchVo searchVoTj;

    public void setSearchVoTj(SearchVo searchVoTj) {
        this.searchVoTj = searchVoTj;
    }

    /**
     * Reads the field once into a local, so a shutdownNow that nulls it between the check and the
     * use cannot cause a NullPointerException. Returns 0 after shutdown.
     */
    public int getActiveCount() {
        ThreadPoolExecutor executorService = this.executorService;
        if (executorService == null) {
            return 0;
        }
        return executorService.getActiveCount();
    }

    /**
     * Nulling huanYuanAdapter marks the panel closed for callbacks still pending. Clearing
     * tanChuangFlagXc ends the polling loop on its next tick.
     */
    public void shutdownNow() {
        executorService.shutdownNow();
        executorService=null;
        tanChuangFlagXc = false;
        huanYuanAdapter=null;
        yeMaMap.clear();
        dataMapTc.clear();
    }


    /**
     * Shows what dataMapTc already holds, then starts polling for more. Always returns false.
     */
    public boolean tanChuangWb(String itemId,ListView listViewId, TextView xuanJiTextId, ProgressBar jiaZaiId) {
        ziYuanName=GlobalData.getZiYuanName(GlobalData.kanShu+itemId);
        this.xuanJiTextId = xuanJiTextId;
        this.jiaZaiId = jiaZaiId;
        List<SearchVo> gengHuanPoint = new ArrayList<>();
        for (Entry<String, SearchVo> item : dataMapTc.entrySet()) {
            gengHuanPoint.add(item.getValue());
        }
        huanYuanAdapter = new AdapterKanShuHuanYuan(gengHuanPoint,yeMaMap);
        listViewId.setAdapter(huanYuanAdapter);

        int size = gengHuanPoint.size();

        if (size == 0) {
            // An empty map shows "searching"; otherwise the label shows the current result count.
            xuanJiTextId.setText(ziYuanName+"：正在搜索中...");
        } else {
            xuanJiTextId.setText(ziYuanName+"：发现" + size + "个资源");
        }

        tanChuangXc();
        return false;
    }

    private void tanChuangXc() {
        if (tanChuangFlagXc) {
            return;
        }
        tanChuangFlagXc = true;
        ciShu=0;
        CommonUtil.i(tag,"tanChuangXc打开");
        new Thread() {
            @Override
            public void run() {
                while (tanChuangFlagXc) {
                    try {
                        // An interrupt only cuts the sleep short; the loop continues while
                        // tanChuangFlagXc holds.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ciShu++;
                    // Needs completion or more than 7 ticks, and also no active pool thread. At
                    // tick 8 with 2 lookups still running, polling continues.
                    if (isWyWanCheng || ciShu>7) {
                        if (getActiveCount() == 0) {
                            CommonUtil.i(tag, "tanChuangXc关闭,ciShu="+ciShu);
                            tanChuangFlagXc = false;
                        }
                    }

                    // A post goes out on every tick, including the one that cleared the flag, so
                    // the final count is shown once.
                    GlobalData.handler.post(new Runnable() {
                        public void run() {
                            // 线程结束
                            if (!tanChuangFlagXc) {
                                if (huanYuanAdapter == null) {
                                    XuanZhuanLuoJi.end();
                                } else {
                                    jiaZaiId.setVisibility(View.INVISIBLE);
                                    int size = dataMapTc.size();
                                    xuanJiTextId.setText(ziYuanName+"：发现" + size + "个资源");
                                    // With zero results the prompt is shown and the adapter
                                    // refresh below is skipped.
                                    if (size == 0) {
                                        Util.showModal(ziYuanName+"结果为0。请其它搜索试试");
                                        return;
                                    }
                                }
                            }
                            if (huanYuanAdapter == null) {
                                return;
                            }

                            List<SearchVo> gengHuanPoint = new ArrayList<>();
                            for (Entry<String, SearchVo> item : dataMapTc.entrySet()) {
                                gengHuanPoint.add(item.getValue());
                            }

                            huanYuanAdapter.addAll(gengHuanPoint);

                            int size = dataMapTc.size();
                            if (size == 0) {
                                xuanJiTextId.setText(ziYuanName+"：正在搜索中...");
                            } else {
                                xuanJiTextId.setText(ziYuanName+"：发现" + size + "个资源");
                                // The loading dialog is cancelled once any result exists.
                                LoadingDialog.cancel();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Values in albumVoMap are candidate albums. Those in albumWbErrorMap are skipped, and those
     * with a cached search string are parsed straight into dataMapTc. Only the rest are looked up
     * over the network.
     */
    public void zhuanJiToSearchVo(Map<String, SearchVo> albumVoMap) {
        List<SearchVo> list=new ArrayList<>();
        for(Entry<String, SearchVo> item:albumVoMap.entrySet()){
            list.add(item.getValue());
        }
        List<SearchVo> searchList=new ArrayList<>();
        for(SearchVo albumVo:list){
            String id = albumVo.getId();
            Object albumWbVo = GlobalData.albumWbErrorMap.get(id);
            if(albumWbVo!=null){
                continue;
            }
            String searchVoStr = SouSuoMapper.getSearchStr(id);
            if(StringUtil.isNotEmpty(searchVoStr)){
                SearchVo searchVo = JSON.parseObject(searchVoStr, SearchVo.class);
                dataMapTc.put(searchVo.getId(),searchVo);
                continue;
            }
            searchList.add(albumVo);
        }
        // Nothing to fetch, so no task will bring yunXingShu to 0. If the pool is idle and the
        // panel is closed, the animation ends here.
        if(searchList.isEmpty()){
            int activeCount = getActiveCount();
            if(activeCount==0){
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 换源页面已经关闭
                        if (huanYuanAdapter == null) {
                            XuanZhuanLuoJi.end();
                        }
                    }
                });
            }
            return;
        }

        for (SearchVo albumVo : searchList) {
            // Incremented before submit, so the count cannot reach 0 while this task is still
            // pending.
            yunXingShu.incrementAndGet();
            executorService.submit(new Callable<String>() {
                @Override
                public String call(){
                    // 执行耗时较长的计算或查询任务
                    try {
                        Object object;
                        int activeCount;
                        try {
                            object = new TsApi().zhuanJiExt(albumVo,null,"true",searchVoTj);
                        } finally {
                            // The decrement is in finally, so the last-task check still runs when
                            // zhuanJiExt throws; the exception then reaches the outer catch.
                            activeCount = yunXingShu.decrementAndGet();
                        }
                        //最后一家要关闭，关闭就是动画结束
                        if (activeCount == 0) {
                            GlobalData.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 换源页面已经关闭
                                    if (huanYuanAdapter == null) {
                                        XuanZhuanLuoJi.end();
                                    }else{
                                        jiaZaiId.setVisibility(View.INVISIBLE);
                                        LoadingDialog.cancel();
                                    }
                                }
                            });
                        }

                        // Expects a map with an int "status". Only 200 reads "data", and only a
                        // non-null searchVo inside it is stored.
                        Map<String, Object> map = (Map<String, Object>) object;
                        int status = (int) map.get("status");
                        if(status!=200){
                            return null;
                        }
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        SearchVo searchVo = (SearchVo) data.get("searchVo");
                        if (searchVo != null) {
                            dataMapTc.put(searchVo.getId(), searchVo);
                        }
                    } catch (Exception e) {
                        CommonUtil.i(tag,"",e);
                    }
                    return null;
                }
            });
        }
    }
}
