/*
 * Runs the search screen: it checks a typed keyword, saves it to a search history of up to ten
 * shown entries, and starts one background search for each resource source whose key contains the
 * current mode marker (listening or reading). Each search is answered from the SouSuoMapper cache
 * or by TsApi and posted to the main-thread handler, tagged with the search generation souSuoCi so
 * late replies from older searches are dropped, while jiShuQi counts replies still pending.
 * Replies are appended to two result lists with index maps, which drive a left list of names and a
 * right list of items that stay in step while scrolling. A watcher thread waits for all replies or
 * four seconds, then sorts by anchor or reports that nothing was found. Typing shows suggestions,
 * and only the newest suggestion request may fill the list.
 */
package cn.ms.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.common.adapter.AdapterSearchItem;
import cn.ms.common.adapter.AdapterSearchName;
import cn.ms.common.luoji.FenXiangLuoJi;
import cn.ms.common.luoji.YunDuanLj;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.gao.util.ChaPingUtil;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivitySouSuo extends MyActivity{
	/**
	 * Set in onCreate and cleared in onDestroy; the result handler checks it so that replies
	 * arriving after the page closes change nothing.
	 */
	public static ActivitySouSuo instance;
	String tag = "搜索页面接口";
	Activity activity;
	Context context;
	EditText editTextId;
	ListView souSuoLiShiListId, souSuoTiShiListId;
	LinearLayout souSuoLiShiId, souSuoLieBiaoId;
	ProgressBar jiaZaiId;
	ListView searchNameListId, searchItemListId;
	AdapterSearchName adapterSearchName;
	AdapterSearchItem adapterSearchItem;
	Drawable lvseYuanjiao, huiseYuanjiao;
	Button tingShuSouSuoId, kanShuSouSuoId, zhanWaiId;
	ImageView souSuoId;
	/**
	 * anNiuBiaoZhi is the mode marker, GlobalData.tingShu or GlobalData.kanShu. It filters the
	 * keys of GlobalData.ziYuanMap and starts every cache key. When boYeMianzhuBo is non-empty,
	 * anchor sorting is forced and the lists scroll to that anchor. kwTemp keeps the last
	 * submitted keyword.
	 */
	String anNiuBiaoZhi = "", boYeMianzhuBo = "", kwTemp;
	/**
	 * Number of search replies still outstanding. It is set to the source count, decremented once
	 * per reply in handler, and raised when a reply has to be converted item by item. The watcher
	 * thread and the sort dialog read it.
	 */
	int jiShuQi;
	/**
	 * Generation of the current search, incremented on every submitted search. souSuo and
	 * zhuanJiTo2SearchVo copy it into msg.arg1, and handler ignores any message whose arg1 no
	 * longer matches.
	 */
	int souSuoCi;
	// 提示词请求的次数，只显示最后一次的返回
	int tiShiCi;
	/**
	 * Filled from the xia endpoint. dengluXa shows its prompt once and then sets it to null.
	 */
	String xaData;
	
	/**
	 * searchNameList holds source names in arrival order and is shown in resource mode.
	 * searchNameZhuBoList holds each distinct anchor name once, in sorted order.
	 */
	List<String> searchNameList = new ArrayList<>();
	List<String> searchNameZhuBoList = new ArrayList<>();
	
	/**
	 * All results in arrival order, grouped in blocks per reply. For example, source A returning 3
	 * items and then B returning 2 give Map1 {A:0, B:3}, Map2 {0:0, 3:1} and Map3 {2:0, 4:1}.
	 */
	List<SearchVo> paiXuZiYuanList = new ArrayList<>();
	/**
	 * Maps a name to the item position of the first item of its block; a click on a name jumps
	 * there.
	 */
	Map<String, Integer> searchNameMap1 = new HashMap<>();
	Map<Integer, Integer> searchNameMap2 = new HashMap<>();	// 根据listview定位，获取索引
	/**
	 * Maps the last item position of a block to its name row, so scrolling backwards onto a
	 * block's end still finds the name.
	 */
	Map<Integer, Integer> searchNameMap3 = new HashMap<>();
	
	/**
	 * Same results sorted by anchor in paiXuZhuBo. Map2 keys the first item of each anchor run,
	 * and Map3 keys every later item of that run.
	 */
	List<SearchVo> paiXuZhuBoList = new ArrayList<>();
	Map<String, Integer> searchNameZhuBoMap1 = new HashMap<>();
	Map<Integer, Integer> searchNameZhuBoMap2 = new HashMap<>();	// 根据listview定位，获取索引
	Map<Integer, Integer> searchNameZhuBoMap3 = new HashMap<>();
	
	// 搜索条目滑动时记录上次的位置，避免重复刷新
	Integer indexTemp = 0;
	Integer tempTemp = 0;
	
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sou_suo);
		
		CommonUtil.isjieTu2(this);
		
		activity = this;
		instance = this;
		context = this;
		GlobalData.yeMian = "souSuoYeMian";
		
		searchNameListId = (ListView) findViewById(R.id.searchNameListId);
		searchItemListId = (ListView) findViewById(R.id.searchItemListId);
		editTextId = (EditText) findViewById(R.id.editTextId);
		
		souSuoLiShiListId = (ListView) findViewById(R.id.souSuoLiShiListId);
		souSuoTiShiListId = (ListView) findViewById(R.id.souSuoTiShiListId);
		souSuoLiShiId = (LinearLayout) findViewById(R.id.souSuoLiShiId);
		jiaZaiId = (ProgressBar) findViewById(R.id.jiaZaiId);
		
		tingShuSouSuoId = (Button) findViewById(R.id.tingShuSouSuoId);
		kanShuSouSuoId = (Button) findViewById(R.id.kanShuSouSuoId);
		souSuoId = (ImageView) findViewById(R.id.souSuoId);
		souSuoLieBiaoId = (LinearLayout) findViewById(R.id.souSuoLieBiaoId);
		zhanWaiId = (Button) findViewById(R.id.zhanWaiId);
		ImageView gengDuoId = (ImageView) findViewById(R.id.gengDuoId);
		lvseYuanjiao = getResources().getDrawable(R.drawable.button_yuanjiao_lv);
		huiseYuanjiao = getResources().getDrawable(R.drawable.button_yuanjiao_hui_qian);
		
		// Fetches the takedown data only while GlobalData.xiaJiaMap is empty, so it runs once per
		// process.
		xiaJia();
		
		Intent intent = getIntent();
		String chuanRuKw = intent.getStringExtra("kw");
		// A keyword from the intent is searched at once further down, so only the global history
		// is loaded here. souSuoClick needs it to build the new history.
		if(StringUtil.isNotEmpty(chuanRuKw)){
			// 先加载搜索历史
			souSuoLiShiJiaZai();
		}
		
		anNiuBiaoZhi = intent.getStringExtra("anNiuBiaoZhi");	// 搜索页面再次进入需要
		boYeMianzhuBo = intent.getStringExtra("boYeMianzhuBo");	// 搜索页面再次进入需要
		// 给个全局变量（接口不用传值）
		if(StringUtil.isNotEmpty(boYeMianzhuBo)){
			GlobalData.paiXuMoShi = 0;
		}else{
			GlobalData.paiXuMoShi = GlobalData.sheZhiVo.getSouSuoMoShi();
		}
		
		ChaPingUtil.load();
		
		// Mode fallback order is intent extra, then the saved "souSuoAnNiu" file, then listening.
		if(StringUtil.isEmpty(anNiuBiaoZhi)){
			anNiuBiaoZhi = FileUtil.readFile("souSuoAnNiu");
			if(StringUtil.isEmpty(anNiuBiaoZhi)){
				anNiuBiaoZhi = GlobalData.tingShu;
			}
		}
		
		if(GlobalData.yingShi.equals(anNiuBiaoZhi)){
			// 影视改为听书
		    anNiuBiaoZhi = GlobalData.tingShu;
		}
		
		// Highlights the active mode button; the off-site button is hidden in listening mode.
		if(GlobalData.kanShu.equals(anNiuBiaoZhi)){
			kanShuSouSuoId.setBackground(lvseYuanjiao);
		}else {
			// 听书
			zhanWaiId.setVisibility(View.GONE);
			tingShuSouSuoId.setBackground(lvseYuanjiao);
		}
		
		if(StringUtil.isNotEmpty(chuanRuKw)){
			editTextId.setText(chuanRuKw);
			souSuoClick(chuanRuKw);
		}else {
			// 搜索历史
			souSuoLiShiSelect();
		}
		
		// Highlights the clicked name and scrolls the item list to that name's first item, using
		// the start map of the current sort mode.
		searchNameListId.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterSearchName.setPosition(position);
				adapterSearchName.notifyDataSetInvalidated();
				// 滚动到当前名称对应的第一个条目
				TextView titleTextView = view.findViewById(R.id.titleTextId);
				String searchName = titleTextView.getText().toString();	// 搜索名称
				Integer index = null;
				if(GlobalData.paiXuMoShi == 0){
					index = searchNameZhuBoMap1.get(searchName);
				}else {
					index = searchNameMap1.get(searchName);
				}
				if(index != null){
					searchItemListId.setSelection(index);
				}
			}
		});
		
		searchItemListId.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 此方法在listview滚动状态改变时被回调
            }
			
			// Works only when the first visible item changes. Map2 is tried and then Map3. In
			// resource mode an item in the middle of a block is in neither map, so the highlight
			// stays. With blocks 0-2 for A and 3-4 for B, position 1 keeps the old row, 2 gives
			// row 0 and 3 gives row 1.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(indexTemp.intValue() == firstVisibleItem){
					// 没发生变化
				}else{
					indexTemp = firstVisibleItem;
					// 根据第一个可见条目，找到对应的名称索引
					Integer index = null;
					if(GlobalData.paiXuMoShi == 0){
						index = searchNameZhuBoMap2.get(firstVisibleItem);
						if(index == null){
							index = searchNameZhuBoMap3.get(firstVisibleItem);
						}
					}else {
						index = searchNameMap2.get(firstVisibleItem);
						if(index == null){
							index = searchNameMap3.get(firstVisibleItem);
						}
					}
					if(index != null){
						if(tempTemp != index){
							tempTemp = index;
							adapterSearchName.setPosition(index);
							adapterSearchName.notifyDataSetInvalidated();
						}
					}
				}
			}
        });
		
		souSuoId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				souSuoClick(null);
			}
		});
		
		editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 键盘上的搜索键
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					souSuoClick(null);
					return true;
				}else{
					return false;
				}
			}
		});
		
		editTextId.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable str) {
				String kw = str.toString();
				// One character or fewer shows the history and hides the result and suggestion
				// lists.
				if(kw.length() <= 1){
					souSuoLiShiId.setVisibility(View.VISIBLE);
					souSuoLieBiaoId.setVisibility(View.GONE);
					souSuoTiShiListId.setVisibility(View.GONE);
					return;
				}
				// The history and suggestion click handlers call CommonUtil.quChong with this same
				// key just before setting the text, so the change they cause returns here instead
				// of sending a suggestion request.
				if(CommonUtil.quChong("souSuoTiShi")){
					return;
				}
				// When FenXiangLuoJi.get returns true, the field is emptied and no suggestion is
				// requested.
				boolean show = FenXiangLuoJi.get(activity, str.toString());
				if (show) {
					editTextId.setText("");
					return;
				}
				
				souSuoLiShiId.setVisibility(View.GONE);
				souSuoLieBiaoId.setVisibility(View.GONE);
				souSuoTiShiListId.setVisibility(View.VISIBLE);
				// 搜索条目预览
				Map<String, String> paramMap = new HashMap<>();
				paramMap.put("kw", kw);
				paramMap.put("anNiuBiaoZhi", anNiuBiaoZhi);	// 影视or听书or看书
				souSuoTiShi(paramMap);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		editTextId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 这里的hasFocus就是代表是否获得焦点
				if(hasFocus){
					souSuoLiShiId.setVisibility(View.VISIBLE);
					souSuoLieBiaoId.setVisibility(View.GONE);
					souSuoLiShiSelect();
					if(adapterSearchItem != null){
						adapterSearchName.deleteAll();
						adapterSearchName.notifyDataSetInvalidated();
						
						adapterSearchItem.deleteAll();
						adapterSearchItem.notifyDataSetInvalidated();
					}
				}
			}
		});
		
		// 标题右边的按钮
		gengDuoId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Choice 0 sorts by anchor and is refused while replies are pending or nothing has
				// been found; those early returns also skip saving the mode. Otherwise the chosen
				// index becomes the global mode, is stored in sheZhiVo, written to the
				// "sheZhiVoStr" file and synced through YunDuanLj.
				try {
					final SheZhiVo s = GlobalData.sheZhiVo;
					DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
								if(which == 0){
									// 按主播排序
									if(jiShuQi > 0){
										Util.showToast("正在搜索中,请稍等2秒");
										return;
									}
									if(paiXuZhuBoList.isEmpty()){
										Util.showToast("没有数据，请先搜索一下哦。");
										return;
									}
									paiXuZhuBo();
								}else {
									// 按资源排序
									paiXuZiYuan();
								}
								GlobalData.paiXuMoShi = which;
								s.setSouSuoMoShi(which);
								FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
								YunDuanLj.saveSheZhi();
							} catch (Exception ignore) {
							}
						}
					};
					String[] list123 = {"按主播排序", "按资源排序"};
					AlertDialog.Builder fenXiangDialog = new AlertDialog.Builder(context)
					.setSingleChoiceItems(list123, s.getSouSuoMoShi(), dialogOnclicListener)
					.setCancelable(true);
					fenXiangDialog.show();
				}catch (Exception e){
					Log.i(tag, "", e);
					Util.showModal("按钮-报错");
				}
			}
		});
		
		// Clears cached search entries whose keys start with "neiBu" after 24 hours (86,400,000
		// ms) and with "kanShuWb" after 50 hours.
		long now123 = new Date().getTime();
		// 删除一天以前所有的以“neiBu”开头的key
		SouSuoMapper.deleteExt("neiBu", now123 - 24 * 60 * 60 * 1000);
		SouSuoMapper.deleteExt("kanShuWb", now123 - 50 * 60 * 60 * 1000);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GlobalData.yeMian = "souSuoYeMian";
		
		FenXiangLuoJi.get(this, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@SuppressLint("NewApi")
	public void souSuoClick(String kw){
		if(Util.isNetworkShow()){
			return;
		}
		
		if(StringUtil.isEmpty(kw)){
			kw = editTextId.getText().toString();
			if(StringUtil.isEmpty(kw)){
				Util.showModal("请先输入要搜索的书名或主角名");
				return;
			}
		}
		
	    if(kw.contains("http")){
			// 点击搜索-识别链接，跳转到站外搜索
			Intent intent = new Intent(context, ActivitySouSuoWb.class);
			intent.putExtra("kw", kw);
			startActivity(intent);
			return;
		}
		
		boolean show = FenXiangLuoJi.get(this, kw);
		if (show) {
			editTextId.setText("");
			return;
		}
		
		if(!StringUtil.isYouZiFu(kw)){
			editTextId.setText("");
			Util.showModal("失败：搜索的小说名称必须有汉字，请重新输入");
			return;
		}
		
		kw = kw.replace(" ", "");
		if(GlobalData.tingShu.equals(anNiuBiaoZhi)){
			// 听书
			kw = StringUtil.filterScript(kw);
		}
		// Counts bytes in the platform default charset, which is UTF-8 on Android. One Chinese
		// character is 3 bytes and fails, two characters are 6 and pass, and "abcd" is 4 and
		// fails.
		if(kw.getBytes().length < 5){
			// 这里不能用length
			Util.showModal("错误：关键词太少了,请重新输入");
			return;
		}
		if(GlobalData.tingShu.equals(anNiuBiaoZhi) && kw.length() > 13){
			Util.showModal("听书搜索：关键词太长了,请重新输入。最多13个字");
			return;
		}
		
		// A keyword containing any anchor from the takedown list gets the same no-results modal as
		// an empty search.
		for(String xjZhuBo : GlobalData.xjZhuBoList){
			if(kw.contains(xjZhuBo)){
				Util.showModal("没有搜索到内容");
				return;
			}
		}
		
		editTextId.clearFocus();
		souSuoTiShiListId.setVisibility(View.GONE);
		souSuoLiShiId.setVisibility(View.GONE);
		souSuoLieBiaoId.setVisibility(View.VISIBLE);
		
		// 搜索历史记录存进本地
		boolean xinZengLiShi = true;
		// 如果第0个，与你输入的相同，那么就无须更新
		List<String> newSouSuoList = new ArrayList<>();
		newSouSuoList.add(kw);
		for(int i = 0; i < GlobalData.souSuoLiShiList.size(); i++){
			String item = GlobalData.souSuoLiShiList.get(i);
			if(i == 0 && kw.equals(item)){
				xinZengLiShi = false;
				break;
			}else if(!kw.equals(item)){
				newSouSuoList.add(item);
			}
			if(i >= 9){
				break;
			}
		}
		if(xinZengLiShi){
			FileUtil.saveFile("souSuoLiShiListStr", JSON.toJSONString(newSouSuoList));
		}
		
		// Raising the generation makes handler drop replies from the previous search; all result
		// lists and maps are reset to match.
		souSuoCi++;
		searchNameMap1.clear();
		searchNameMap2.clear();
		searchNameMap3.clear();
		paiXuZiYuanList.clear();
		searchNameList.clear();
		
		searchNameZhuBoMap1.clear();
		searchNameZhuBoMap2.clear();
		searchNameZhuBoMap3.clear();
		paiXuZhuBoList.clear();
		searchNameZhuBoList.clear();
		
		GlobalData.ceShi();
		List<String> paiXu22 = new ArrayList<>();
		// Each ziYuanMap key containing the mode marker becomes one source, with the marker
		// removed to give the "core" parameter.
		Set<String> qbZiYuan = GlobalData.ziYuanMap.keySet();
		for(String key : qbZiYuan){
			if(key.contains(anNiuBiaoZhi)){
				// 影视or听书
				paiXu22.add(key.replace(anNiuBiaoZhi, ""));
			}
		}
		if(paiXu22.isEmpty()){
			Util.showModal("资源列表为空，无法搜索。");
			return;
		}
		kwTemp = kw;
		LoadingDialog.show();
		souSuoId.setVisibility(View.GONE);
		jiaZaiId.setVisibility(View.VISIBLE);
		
		// 搜索书
		jiShuQi = paiXu22.size();
		for(String core : paiXu22){
			Map<String, String> paramMap = new HashMap<>();
			paramMap.put("kw", kw);
			paramMap.put("core", core);
			paramMap.put("anNiuBiaoZhi", anNiuBiaoZhi);	// 影视or听书or看书
			souSuo(paramMap);
		}
		 
		// Polls once a second. When all replies are in, or at the fourth tick, an empty result
		// shows the not-found notice and anchor mode triggers sorting on the main thread. Resource
		// mode needs no final step because results were appended as they came. In resource mode
		// the loading dialog is cancelled as soon as any result exists.
		new Thread(){
			public void run(){
				int deng = 1;
				int shiXian = 0;
				while (deng != 0) {
					try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
					shiXian ++;
					// 全部返回或等待4秒后，进行排序或提示
					if(jiShuQi == 0 || shiXian == 4) {
						if(paiXuZiYuanList.isEmpty()){
							tiShiWuHandler.sendMessage(Message.obtain());
						}else if(GlobalData.paiXuMoShi == 0){
							paiXuZhuBoHandler.sendMessage(Message.obtain());
						}
						deng = 0;
					}
					if(!paiXuZiYuanList.isEmpty() && GlobalData.paiXuMoShi == 1){
						// 按资源排序，可以提前显示
						LoadingDialog.cancel();
					}
				}
			};
		}.start();
	}
	/**
	 * Created on the main thread, so the watcher thread's message runs its UI work there. In
	 * reading mode the notice offers off-site search.
	 */
	private Handler tiShiWuHandler  = new Handler(){
		public void handleMessage(Message msg) {
			souSuoId.setVisibility(View.VISIBLE);
			jiaZaiId.setVisibility(View.GONE);
			
			if(GlobalData.tingShu.equals(anNiuBiaoZhi)){
				Util.showModal("听书搜索：没有找到内容");
			}else {
				Util.showModalQuXiao("看书搜索：没有找到内容，请试试【站外搜索】", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 直接提示：站外搜索
						Intent intent = new Intent(context, ActivitySouSuoWb.class);
						startActivity(intent);
					}
				}, false);
			}
		}
	};
	/**
	 * Lets the background watcher run the anchor sort on the main thread.
	 */
	private Handler paiXuZhuBoHandler = new Handler(){
		public void handleMessage(Message msg) {
			paiXuZhuBo();
		}
	};
	/**
	 * The request number is taken after incrementing, and a reply is used only if no newer request
	 * started. Typing "ab" and then "abc" sends requests 1 and 2, so a late reply to 1 is
	 * discarded. Only status 200 fills the list, from maps keyed "titleText".
	 */
	public void souSuoTiShi(final Map<String, String> paramMap){
		final int ci = ++tiShiCi;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(ci != tiShiCi){
					return;
				}
				try{
					Map<String, Object> restResult = (Map<String, Object>) msg.obj;
					int status = ((Integer) restResult.get("status")).intValue();
					if(status == 200){
						List<Map<String, Object>> listMap = (List<Map<String, Object>>) restResult.get("data");
						SimpleAdapter mylistitem = new SimpleAdapter(context, listMap, R.layout.adapter_search_lishi,
								new String[]{"titleText"}, new int[]{R.id.titleTextId});
						souSuoTiShiListId.setAdapter(mylistitem);
						
						souSuoTiShiListId.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
								// 同一秒，不再请求
								CommonUtil.quChong("souSuoTiShi");
								
								Map<String, Object> itemMap = listMap.get(arg2);
								String kw = (String)itemMap.get("titleText");
								editTextId.setText(kw);
								souSuoClick(kw);
							}
						});
					}
				}catch (Exception e) {
					Log.i(tag, "错误", e);
				}
			};
		};
		new Thread(){
			public void run(){
				try{
					TsApi tsApi = new TsApi();
					Map<String, Object> restResult = (Map<String, Object>) tsApi.souSuoTiShi(paramMap);	// 接口返回内容
					// 发送消息给主线程
					Message msg = Message.obtain();
					msg.obj = restResult;
					handler.sendMessage(msg);
				}catch(Exception e){
					Log.i(tag, "错误", e);
				}
			}
		}.start();
	}
	/**
	 * The cache key is mode + core + keyword. On a hit, the cached JSON's "data" field is parsed
	 * into SearchVo objects and wrapped as a success response, so handler sees the same shape as a
	 * TsApi reply.
	 */
	private void souSuo(final Map<String, String> paramMap){
		final int ci = souSuoCi;
		new Thread(){
			public void run(){
				String key = paramMap.get("anNiuBiaoZhi") + paramMap.get("core") + paramMap.get("kw");
				String value = SouSuoMapper.getValue(key);
				Map<String, Object> restResult;
				if(StringUtil.isNotEmpty(value)){
					String dataStr = JSONObject.parseObject(value).getString("data");
					List<SearchVo> searchVoList = JSONArray.parseArray(dataStr, SearchVo.class);
					restResult = ApiResponse.returnSuccessMsg(searchVoList);	// 接口返回内容
				}else {
					TsApi tsApi = new TsApi();
					restResult = (Map<String, Object>) tsApi.souSuo(paramMap);	// 接口返回内容
				}
				// 发送消息给主线程
				Message msg = Message.obtain();
				msg.obj = restResult;
				msg.arg1 = ci;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Handles two reply shapes. A List is a search reply, and a Map holding "searchVo" is one
	 * conversion reply from zhuanJiTo2SearchVo. Each message consumes one count from jiShuQi.
	 */
	private Handler handler  = new Handler(){
		public void handleMessage(Message msg) {
			try{
				if(msg.arg1 != souSuoCi){
					return;
				}
				jiShuQi = jiShuQi - 1;
				if(jiShuQi == 0){
					souSuoId.setVisibility(View.VISIBLE);
					jiaZaiId.setVisibility(View.GONE);
				}
				Map<String, Object> restResult = (Map<String, Object>) msg.obj;
				int status = (Integer) restResult.get("status");
				if(status == 200){
					SearchVo searchVo = null;
					// 多个网站
					List<SearchVo> searchVoList = null;
					Object data = restResult.get("data");
					if(data instanceof List){
						searchVoList = (List<SearchVo>) restResult.get("data");
						if(searchVoList.isEmpty()){
							return;
						}
						searchVo = searchVoList.get(0);
						String anNiuBiaoZhi = searchVo.getAnNiuBiaoZhi();
						String coreTemp = searchVo.getCore();
						
						String kwTemp2 = kwTemp;
						// A list whose first item is marked "souSuoYinYing" is not shown. Each
						// item is converted instead, and each conversion comes back here as one
						// message. With 3 pending and a reply of 5 such items, the count goes from
						// 3 to 2 and then to 7.
						if("souSuoYinYing".equals(searchVo.getBeiYong1())){
							// 影视or听书
							if(ActivitySouSuo.instance != null){
								souSuoId.setVisibility(View.GONE);
								jiaZaiId.setVisibility(View.VISIBLE);
								jiShuQi = jiShuQi + searchVoList.size();
							}
							// 每个结果再转集，结果回到本handler
							zhuanJiTo2SearchVo(searchVoList);
							return;
						}
					}else{
						// 转集结果，始终是单资源返回
						Map<String, Object> resultMap123 = (Map<String, Object>) data;
						searchVo = (SearchVo)resultMap123.get("searchVo");
						searchVoList = new ArrayList<>();
						searchVoList.add(searchVo);
					}
					
					// 页面已关闭
					if(ActivitySouSuo.instance == null){
						return;
					}
					searchVo = searchVoList.get(0);
					String ziYuanName = GlobalData.getZiYuanName(searchVo);
					if("zhuBo".equals(searchVo.getBiaoJi())){
						ziYuanName = "主播";
					}
					
					// Map entries are recorded before addAll, so index is the block's first
					// position and size()-1 after the add is its last.
					int index = paiXuZiYuanList.size();
					int index1 = searchNameList.size();
					searchNameMap1.put(ziYuanName, index);
					searchNameMap2.put(index, index1);
					// Added unsorted here; paiXuZhuBo sorts this list at the end of the search.
					paiXuZhuBoList.addAll(searchVoList);	// 获取的结果放进主播列表里面
					
					paiXuZiYuanList.addAll(searchVoList);	// 获取的结果放进源列表里面
					searchNameMap3.put(paiXuZiYuanList.size() - 1, index1);
					
					// The first shown reply creates both adapters, and later replies are appended
					// to them.
					if(searchNameList.size() == 0){
						searchNameList.add(ziYuanName);
						adapterSearchName = new AdapterSearchName(context, searchNameList);
						searchNameListId.setAdapter(adapterSearchName);
						adapterSearchItem = new AdapterSearchItem(context, searchVoList);
						searchItemListId.setAdapter(adapterSearchItem);
					}else {
						adapterSearchName.addItem(ziYuanName);
						adapterSearchName.notifyDataSetChanged();
						adapterSearchItem.addItemAll(searchVoList);
						adapterSearchItem.notifyDataSetChanged();
					}
				}else if(status == 300){
					// 查找失败
				}else if(status == 900){
					// 查找失败
				}else {
					if(!"souSuoYeMian".equals(GlobalData.yeMian)){
						return;
					}
					Util.showModal((String) restResult.get("message"));
				}
			}catch (Exception e) {
				Util.showModal("搜索页面接口-数据显示失败");
				ApiResponse.returnErrorMsg("搜索页面接口-数据显示失败", e);
			}
		}
	};
	
	// 用线程池对每个结果转集
	private void zhuanJiTo2SearchVo(List<SearchVo> aa){
		final int ci = souSuoCi;
		ExecutorService threadPool = Executors.newFixedThreadPool(8);
        for(final SearchVo sevo : aa){
            threadPool.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    TsApi tsApi = new TsApi();
                    Map<String, Object> restResult = (Map<String, Object>) tsApi.zhuanJi(sevo, false);
                    Message msg = Message.obtain();
                    msg.obj = restResult;
                    msg.arg1 = ci;
                    handler.sendMessage(msg);
                    return null;
                }
            });
        }
        threadPool.shutdown();
	}
	
	/**
	 * POSTs to the backend /XiaJiaApi/selectXin. Album ids go into GlobalData.xiaJiaMap with value
	 * 1, and anchors into GlobalData.xjZhuBoList. The fixed "zxc" entry keeps the map non-empty
	 * even when no ids come back, so later pages skip the request. A timeout returns without
	 * touching either.
	 */
	private void xiaJia(){
		if(GlobalData.xiaJiaMap.isEmpty()){
			new Thread(){
				public void run(){
					String jie2 = null;
					try {
                        jie2 = HttpUtil.sendPostHouTai("xia接口-", GlobalData.houTaiUrl + "/XiaJiaApi/selectXin", null);
					}catch (Exception e) {
						Log.i("xia接口-", "调用超时");
						return;
					}
					try {
						JSONObject dataObject = JSON.parseObject(jie2).getJSONObject("data");
						xaData = dataObject.getString("xaData");
						JSONArray jsonArray = dataObject.getJSONArray("albumIdList");
						JSONArray jsonArray2 = dataObject.getJSONArray("zhuBoList");
						if(jsonArray != null){
							for(Object albu : jsonArray){
								GlobalData.xiaJiaMap.put((String) albu, 1);
							}
						}
						GlobalData.xiaJiaMap.put("zxc", 1);
						if(jsonArray2 != null){
							for(Object albu : jsonArray2){
								GlobalData.xjZhuBoList.add((String) albu);
							}
						}
						
						if(!GlobalData.tingShu.equals(anNiuBiaoZhi)){
							return;
						}
						// 听书
						dengluXa();
					}catch (Exception e) {
						Log.i("xia接口-", "报错", e);
					}
				}
			}.start();
		}
	}
	/**
	 * Called from the background thread and from the listening button, so the dialog is posted to
	 * GlobalData.handler. xaData is copied and set to null first, so the prompt appears at most
	 * once. Confirming opens ActivityGongJu3 with the copied value.
	 */
	private void dengluXa(){
		if(StringUtil.isNotEmpty(xaData)){
			GlobalData.handler.post(new Runnable() {
				public void run() {
					// 只提示一次
					final String xaData123 = xaData;
					xaData = null;
					Util.showModalQuXiao("听书用户：由于喜马改版，需要登录喜马账号，才可以搜索到更多听书内容。是否登录？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, ActivityGongJu3.class);
							intent.putExtra("xaData", xaData123);
							startActivity(intent);
						}
					}, false);
				}
			});
		}
	}
	
	// 对主播进行排序
	private void paiXuZhuBo() {
		Collections.sort(paiXuZhuBoList, new Comparator<SearchVo>() {
			@Override
			public int compare(SearchVo o1, SearchVo o2) {
				if(StringUtil.isEmpty(o1.getZhuBo())){
					o1.setZhuBo("");
				}
				if(StringUtil.isEmpty(o2.getZhuBo())){
					o2.setZhuBo("");
				}
				return o1.getZhuBo().compareTo(o2.getZhuBo());
			}
		});
		// 按主播排序
		adapterSearchItem = new AdapterSearchItem(context, paiXuZhuBoList);
		searchItemListId.setAdapter(adapterSearchItem);
		// 播放页主播定位
		if(StringUtil.isNotEmpty(boYeMianzhuBo)){
			for(int i = 0; i < paiXuZhuBoList.size(); i++){
				SearchVo vv = paiXuZhuBoList.get(i);
				if(boYeMianzhuBo.equals(vv.getZhuBo())){
					searchItemListId.setSelection(i);
					break;
				}
			}
		}
		
		searchNameZhuBoList.clear();
		searchNameZhuBoMap1.clear();
		searchNameZhuBoMap2.clear();
		searchNameZhuBoMap3.clear();
		// Starting at -1 makes the first run get row 0 through the pre-increment. For sorted
		// anchors [A,A,B], the rows become [A,B], Map1 {A:0, B:2}, Map2 {0:0, 2:1} and Map3 {1:0}.
		int index = -1;
		String zhuBoTemp = "";	// 主播名称
		for(int i = 0; i < paiXuZhuBoList.size(); i++){
			SearchVo searchVo = paiXuZhuBoList.get(i);
			String zhuBo = searchVo.getZhuBo();
			if(zhuBoTemp.equals(zhuBo)){
				searchNameZhuBoMap3.put(i, index);
			}else {
				searchNameZhuBoList.add(zhuBo);
				searchNameZhuBoMap1.put(zhuBo, i);
				searchNameZhuBoMap2.put(i, ++index);
				zhuBoTemp = zhuBo;
			}
		}
		adapterSearchName = new AdapterSearchName(context, searchNameZhuBoList);
		// 播放页主播定位
		if(StringUtil.isNotEmpty(boYeMianzhuBo)){
			for(int i = 0; i < searchNameZhuBoList.size(); i++){
				String vv = searchNameZhuBoList.get(i);
				if(boYeMianzhuBo.equals(vv)){
					adapterSearchName.setPosition(i);;
					break;
				}
			}
		}
		searchNameListId.setAdapter(adapterSearchName);
		
		// Ends the search's loading state for anchor mode, whether called by the watcher or the
		// dialog.
		souSuoId.setVisibility(View.VISIBLE);
		jiaZaiId.setVisibility(View.GONE);
		
		LoadingDialog.cancel();
	}
	// 按资源排序
	private void paiXuZiYuan() {
		if(paiXuZiYuanList.isEmpty()){
			Util.showToast("没有数据，请先搜索一下哦。");
			return;
		}
		adapterSearchItem = new AdapterSearchItem(context, paiXuZiYuanList);
		searchItemListId.setAdapter(adapterSearchItem);
		
		adapterSearchName = new AdapterSearchName(context, searchNameList);
		searchNameListId.setAdapter(adapterSearchName);
	}
	
	/**
	 * Fills GlobalData.souSuoLiShiList without touching the UI. A stored value containing
	 * "titleText" is overwritten with an empty JSON array and treated as empty. A parse failure is
	 * logged and leaves the list empty. Only the first 10 entries are kept.
	 */
	public void souSuoLiShiJiaZai(){
		List<String> paiXuList = new ArrayList<>();
		String souSuoLiShi = FileUtil.readFile("souSuoLiShiListStr");
		if(StringUtil.isNotEmpty(souSuoLiShi)){
			if(souSuoLiShi.contains("titleText")){
				FileUtil.saveFile("souSuoLiShiListStr", new JSONArray().toJSONString());
			}else {
				try {
					paiXuList = JSON.parseObject(souSuoLiShi, List.class);
				} catch (Exception e) {
					CommonUtil.i(tag, "", e);
				}
			}
		}
		
		GlobalData.souSuoLiShiList.clear();
		if(paiXuList.isEmpty()){
			return;
		}
		for(int i = 0; i < paiXuList.size() && i < 10; i++){
			String liShiCi = paiXuList.get(i);
			GlobalData.souSuoLiShiList.add(liShiCi);
		}
	}
	// 搜索历史
	public void souSuoLiShiSelect(){
		List<String> paiXuList = new ArrayList<>();
		String souSuoLiShi = FileUtil.readFile("souSuoLiShiListStr");
		if(StringUtil.isNotEmpty(souSuoLiShi)){
			if(souSuoLiShi.contains("titleText")){
				FileUtil.saveFile("souSuoLiShiListStr", new JSONArray().toJSONString());
			}else {
				try {
					paiXuList = JSON.parseObject(souSuoLiShi, List.class);
				} catch (Exception e) {
					CommonUtil.i(tag, "", e);
				}
			}
		}
		
		GlobalData.souSuoLiShiList.clear();
		final List<Map<String, Object>> listMap = new ArrayList<>();
		for(int i = 0; i < paiXuList.size() && i < 10; i++){
			String liShiCi = paiXuList.get(i);
			GlobalData.souSuoLiShiList.add(liShiCi);
			Map<String, Object> itemMap = new HashMap<>();
			itemMap.put("titleText", liShiCi);
			listMap.add(itemMap);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listMap, R.layout.adapter_search_lishi,
				new String[]{"titleText"}, new int[]{R.id.titleTextId});
		souSuoLiShiListId.setAdapter(simpleAdapter);
		souSuoLiShiListId.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Map<String, Object> itemMap = listMap.get(arg2);
				String kw = (String)itemMap.get("titleText");
				CommonUtil.quChong("souSuoTiShi");
				editTextId.setText(kw);
				souSuoClick(kw);
			}
		});
	}
	/**
	 * Clears both the global list and the stored file, then rebinds the empty history list.
	 */
	public void deleteClick(View v){
		GlobalData.souSuoLiShiList.clear();
		FileUtil.saveFile("souSuoLiShiListStr", new JSONArray().toJSONString());
		souSuoLiShiSelect();
		Util.showToast("删除成功");
	}
	/**
	 * Switches to listening mode, shows the pending login prompt if any, saves the mode and
	 * repeats the search when the field has text.
	 */
	public void tingShuSouSuoOnClick(View v) {
		dengluXa();	// 听书搜索按钮点击进行登陆
		zhanWaiId.setVisibility(View.GONE);
		tingShuSouSuoId.setBackground(lvseYuanjiao);
		kanShuSouSuoId.setBackground(huiseYuanjiao);
		anNiuBiaoZhi = GlobalData.tingShu;
		FileUtil.saveFile("souSuoAnNiu", anNiuBiaoZhi);
		String kw = editTextId.getText().toString();
		if(StringUtil.isEmpty(kw)){
			return;
		}
		souSuoClick(null);
	}
	/**
	 * Switches to reading mode, shows the off-site button, saves the mode and repeats the search
	 * when the field has text.
	 */
	public void kanShuSouSuoOnClick(View v) {
		zhanWaiId.setVisibility(View.VISIBLE);
		kanShuSouSuoId.setBackground(lvseYuanjiao);
		tingShuSouSuoId.setBackground(huiseYuanjiao);
		anNiuBiaoZhi = GlobalData.kanShu;
		FileUtil.saveFile("souSuoAnNiu", anNiuBiaoZhi);
		String kw = editTextId.getText().toString();
		if(StringUtil.isEmpty(kw)){
			return;
		}
		souSuoClick(null);
	}
	/**
	 * Passes the current text to the off-site search page and closes this one.
	 */
	public void zhanWaiClick(View v) {
		String kw = editTextId.getText().toString();
		Intent intent = new Intent(context, ActivitySouSuoWb.class);
		intent.putExtra("kw", kw);
		startActivity(intent);
		finish();
	}
}
