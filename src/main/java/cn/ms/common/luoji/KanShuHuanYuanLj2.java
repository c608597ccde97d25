/*
 * Builds and fills the reading "switch source" dialog. tanChuangWb inflates the dialog and seeds
 * its list from cached search results for each entry of foundMap. It then starts the tanChuangXc
 * refresh loop, which every 500 ms copies dataMapTc into the adapter on the main handler.
 * zhuanJiToSearchVo stores cached entries in dataMapTc and queues a TsApi.zhuanJiExt fetch on the
 * 15-thread pool for each uncached entry; pool threads write their results into the same
 * concurrent map. shutdownNow stops the pool, ends the loop and clears the shared maps, after
 * which getActiveCount reports 0.
 */
package cn.ms.common.luoji;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterKanShuHuanYuan;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 看书换源，获取网站资源
 */
public class KanShuHuanYuanLj2 {
	/**埋点 */
	String tag = "换源页面接口";
	
	/**资源名称 */
	String ziYuanName = "";
	
	/**线程池子 */
	ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(15);
	/**
	 * Counts submitted fetches whose zhuanJiExt call has not yet returned. It is incremented
	 * before each submit and decremented in a finally block, so reaching 0 marks the moment the
	 * last running fetch came back.
	 */
	private final AtomicInteger yunXingShu = new AtomicInteger();
	
	/**监测专辑次数 */
	private int ciShu;
	
	/**控制弹窗循环是否执行*/
	private boolean tanChuangFlagXc;
	
	/**
	 * Number of pool threads busy right now, not queued tasks. Returns 0 once shutdownNow has set
	 * the pool to null.
	 */
	public int getActiveCount() {
		if(executorService == null) {
			return 0;
		}
		return executorService.getActiveCount();
	}

	/**
	 * Interrupts running fetches and drops the pool. Clearing the flag makes the refresh loop exit
	 * at its next check, after its current sleep.
	 */
	public void shutdownNow() {
		executorService.shutdownNow();
		executorService = null;
		tanChuangFlagXc = false;
		yeMaMap.clear();
		dataMapTc.clear();
	}
	
	
	
	//////////////////////////////////////////////////下面是选集弹窗///////////////////////////////////////////////////////////////
	
	/**专辑的所有集数 */
    public Map<String, SearchVo> dataMapTc = new ConcurrentHashMap<>();
	
	/**
	 * Null means the dialog was closed: the close handler sets it, and both the refresh loop and
	 * every posted UI update check it before touching the views.
	 */
	public AdapterKanShuHuanYuan huanYuanAdapter;
	
	/**
	 * Passed to the adapter and cleared on shutdown; this class never writes to it.
	 */
	public Map<String , String> yeMaMap = new HashMap<String, String>();
	
	//选集布局中
	TextView xuanJiTextId;
	public ProgressBar jiaZaiId;
	public TextView tiShiTextId;

	/**看书换源按钮 */
	public boolean tanChuangWb(String guZhuangAn, Map<String , SearchVo> foundMap){
		//根据自定义标识获取  资源名称
		ziYuanName = GlobalData.getZiYuanName(GlobalData.kanShu + guZhuangAn);
		
		View viewUpdate = Util.getDialog(GlobalData.contextTemp , R.layout.dialog_kanshu_huanyuan);
		ListView listViewId = (ListView) viewUpdate.findViewById(R.id.listViewId);
		xuanJiTextId = (TextView) viewUpdate.findViewById(R.id.xuanJiTextId);
		jiaZaiId = (ProgressBar) viewUpdate.findViewById(R.id.jiaZaiId);
		tiShiTextId = (TextView) viewUpdate.findViewById(R.id.tiShiTextId);
		
		// 注册接口用于主动关闭页面
		Util.guanBiHuiDiao(new Handler() {
			@Override
			public void handleMessage(Message xiaoxi) {
				// Closing the dialog nulls the adapter, which stops the refresh loop. The spinner
				// ends here only if fewer than 2 pool threads are busy; otherwise the last fetch's
				// posted runnable ends it.
				huanYuanAdapter = null;
				if(getActiveCount() < 2){
					XuanZhuanLuoJi.end();
				}
			}
		});

		// The spinner is forced visible while fetches are running or when no map was given;
		// otherwise the layout's own visibility stays.
		if(getActiveCount()  > 0 || foundMap == null) {
			jiaZaiId.setVisibility(View.VISIBLE);
			tiShiTextId.setVisibility(View.GONE);
		}
		List<SearchVo> xxs = new ArrayList<SearchVo>();
		if(foundMap != null) {
			List<SearchVo> chaJiList = new ArrayList<SearchVo>();
			for (Map.Entry<String, SearchVo> chaJi : foundMap.entrySet()) {
				chaJiList.add(chaJi.getValue());
			}
			
			for (SearchVo jiShu : chaJiList) {
				String jiShuId = jiShu.getId();
				// Entries recorded in albumWbErrorMap are skipped, so they are never shown.
				if(GlobalData.albumWbErrorMap.get(jiShuId) != null) {//表示已经获取过了  已经获取不到了
					continue;
				}
				String searchStr = SouSuoMapper.getSearchStr(jiShuId);
				if (StringUtil.isNotEmpty(searchStr)) {
					// Keyed by the parsed entry's own id, so the refresh loop later shows the same
					// set from dataMapTc.
					SearchVo sv = JSONObject.parseObject(searchStr, SearchVo.class);
					dataMapTc.put(sv.getId(), sv);
					xxs.add(sv);
				}
			}
		}

		huanYuanAdapter = new AdapterKanShuHuanYuan(xxs , yeMaMap);
		listViewId.setAdapter(huanYuanAdapter);
		// With three cached entries the header reads the resource name followed by "：发现3个资源".
		xuanJiTextId.setText(this.ziYuanName + "：发现"+ huanYuanAdapter.getCount() +"个资源");

		tanChuangXc();
		
		// Always returns false.
		return false;
	}
	
	/**
	 * 定时把已获取的资源刷新到弹窗列表
	 */
	public void tanChuangXc() {
		// The flag lets only one loop thread run at a time; a call made while it is set returns at
		// once.
		if(this.tanChuangFlagXc ) {
			return;
		}
		this.tanChuangFlagXc = true;
		// Resetting the counter makes each loop run at least six ticks (about 3 seconds) before it
		// may end on an idle pool.
		this.ciShu = 0;
		//只开一个循环线程，避免重复开线程
		 new Thread() {
			@Override
			public void run() {
				 while (tanChuangFlagXc) {
					 try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					 if(huanYuanAdapter == null) {//表示图书转码过程中，用户关闭了弹窗
						 CommonUtil.i(tag , "tanChuangXc关闭");
						 tanChuangFlagXc = false;
						break;
					 }
					 ciShu ++;
					 // On the sixth tick (ciShu 6), if no pool thread is busy, the flag is
					 // cleared. The post below still runs once more, giving a final refresh before
					 // the loop ends.
					 if(ciShu > 5 && getActiveCount() == 0) {//表示线程已经执行完了
						 tanChuangFlagXc = false;
					 }
				  GlobalData.handler.post(new Runnable() {
						 @Override
						public void run() {
							 if(huanYuanAdapter == null) {
								 return;
							 }
								 /**专辑的所有集数 */
							    List<SearchVo> xxs = new ArrayList<>();
								// Copies a snapshot; iterating the ConcurrentHashMap is allowed
								// while pool threads keep adding to it.
								for (Map.Entry<String, SearchVo> chaJi : dataMapTc.entrySet()) {
									xxs.add(chaJi.getValue());
								}
								huanYuanAdapter.addAll(xxs);
								
								int countId = xxs.size();
								xuanJiTextId.setText(ziYuanName + "：发现"+ countId +"个资源");
								
								// The loading dialog is dismissed once more than 2 resources are
								// listed, for example at 3.
								if(countId > 2) {
									LoadingDialog.cancel();
								}
								
						 }
					 });
			 }
		 }
		 
		 }.start();
		
	}
	
	
	
	
	
	
	/**
	 * 专辑  转化为SearchVo
	 * @param foundMap
	 */
	public void zhuanJiToSearchVo(Map<String , SearchVo> foundMap){
		// Splits foundMap into cached entries, stored in dataMapTc, and uncached ones collected in
		// xxs for fetching. Entries marked in albumWbErrorMap are skipped entirely.
		List<SearchVo> chaJiList = new ArrayList<SearchVo>();
		for (Map.Entry<String, SearchVo> chaJi : foundMap.entrySet()) {
			chaJiList.add(chaJi.getValue());
		}
		List<SearchVo> xxs = new ArrayList<SearchVo>();
		for (SearchVo jiShu : chaJiList) {
			String jiShuId = jiShu.getId();
			if(GlobalData.albumWbErrorMap.get(jiShuId) != null) {//表示已经获取过了  已经获取不到了
				continue;
			}
			String searchStr = SouSuoMapper.getSearchStr(jiShuId);
			if (StringUtil.isNotEmpty(searchStr)) {
				
				// If the dialog is already closed, cached entries are parsed but not stored.
				if(huanYuanAdapter != null) {
					SearchVo sv = JSON.parseObject(searchStr, SearchVo.class);
					dataMapTc.put(sv.getId(), sv);
				}
			}else {
				xxs.add(jiShu);
			}
		}

		// Nothing left to fetch: if the pool is idle, the main thread ends the spinner and, when
		// the dialog is open, shows its finished state.
		if(xxs.isEmpty()) {
			if(getActiveCount()  == 0) {
				GlobalData.handler.post(new Runnable() {
					@Override
					public void run() {
						XuanZhuanLuoJi.end();
						if(huanYuanAdapter != null) {
							jiaZaiId.setVisibility(View.GONE);
							tiShiTextId.setVisibility(View.VISIBLE);
							LoadingDialog.cancel();
						}
					}
				});
			}
			return;
		}
		
		for (SearchVo x : xxs) {//提交线程任务
			// Counted before submit, so the counter covers the task from the moment it is queued.
			yunXingShu.incrementAndGet();
			executorService.submit(new Callable<String>() {
				@Override
				public String call() throws Exception {
					try {
						TsApi ts = new TsApi();
						Object tsMap;
						int activeCount;
						try {
							tsMap = ts.zhuanJiExt(x  ,null ,"true",null);
						} finally {
							// Done in finally so a fetch that throws still lowers the count.
							activeCount = yunXingShu.decrementAndGet();
						}
						
						// Checked right after this task's fetch returns and before its result is
						// parsed. Once no submitted fetch is left, the dialog switches to its
						// finished state, or the spinner ends if the dialog is closed. This result
						// is still stored below for the refresh loop.
						if(activeCount == 0) {//表示线程快执行完了
							GlobalData.handler.post(new Runnable() {
								@Override
								public void run() {
									if(huanYuanAdapter == null) {
										XuanZhuanLuoJi.end();
									}
									else {
										jiaZaiId.setVisibility(View.GONE);
										tiShiTextId.setVisibility(View.VISIBLE);
										LoadingDialog.cancel();
									}
								}
							});
						}
						
						@SuppressWarnings("unchecked")
						Map<String , Object> map = (Map<String , Object>) tsMap;
						// Results other than status 200 are dropped. A failed cast or missing key
						// throws into the catch below.
						int statusT = (int) map.get("status");
						if(statusT != 200) {
							return null;
						}
						@SuppressWarnings("unchecked")
						Map<String , Object> dataMap = (Map<String , Object>) map.get("data");
						SearchVo searchVo = (SearchVo) dataMap.get("searchVo");
						
						if(searchVo != null) {
							dataMapTc.put(searchVo.getId(), searchVo);
						}
					} catch (Exception e) {
						// Every failure is only logged, and the task result is null either way.
						CommonUtil.i(tag ,"" ,e );
					}
					return null;
				}
			});
		} 
		
	}
	
	

}
