/*
 * Runs a novel search screen: a typed keyword or pasted link is validated, stored in a short
 * search history, and loaded as one or more result pages of the selected web search engine in
 * WebViews. Each page's HTML goes to TsApi.souSuo, which returns SearchVo entries; these are
 * de-duplicated by domain in guoLvMap and handed to the KanShuHuanYuanLj worker that fills the
 * results list. The engine key in core is persisted, jiShu counts down pages that came back empty
 * or failed, and guoLvMap is cleared at the start of each search. Typing shows either the history
 * or hints fetched on a background thread.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ms.common.listener.OnWebviewListener;
import cn.ms.common.luoji.FenXiangLuoJi;
import cn.ms.common.luoji.KanShuHuanYuanLj;
import cn.ms.common.luoji.KanShuWlLj;
import cn.ms.common.luoji.SouSuoWebViewLj;
import cn.ms.common.luoji.XuanZhuanLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 接口搜索
 */
public class ActivitySouSuoWb extends MyActivity {

	/**
	 * Static handle to the live screen, set in onCreate and reset to null in onDestroy.
	 */
	public static ActivitySouSuoWb instance;

	String tag = "ActivitySouSuoWb接口";
	Context context;
	EditText editTextId;
	WebView webView1;
	LinearLayout topId;
	TextView baiDuId;
	TextView souGouId;
	TextView kuaKeId;
	TextView biYingId;
	TextView yandexId;
	
	ListView souSuoTiShiListId;
	ListView souSuoLiShiListId;
	ImageView xiuTanId;
	LinearLayout souSuoLiShiId;
	LinearLayout souSuoLieBiaoId;
	ListView listViewId;
	LinearLayout xiuTanYeMianId;
	ProgressBar jiaZaiId;
	boolean isUpload;//是否上传
	/**
	 * Starts at the number of pages requested and drops by one for each page that returns no
	 * results or fails; it reaches 0 only if every page did.
	 */
	int jiShu;//网站计数

	TextView xuanJiTextId;
	/**
	 * Worker that receives filtered results; it is replaced (not just cleared) when a new search
	 * starts while its threads are still active.
	 */
	KanShuHuanYuanLj kshyVo;// 开启线程
	/**
	 * Slot 1 reuses the layout's webView1; slots 2 to 5 get off-screen WebViews created on first
	 * use.
	 */
	SouSuoWebViewLj webVo1;// 搜索网页
	SouSuoWebViewLj webVo2;// 搜索网页
	SouSuoWebViewLj webVo3;// 搜索网页
	SouSuoWebViewLj webVo4;// 搜索网页
	SouSuoWebViewLj webVo5;// 搜索网页
	SearchVo searchVoTj;// 搜索vo
	
	List<String> souSuoLiShiList = new ArrayList<>();
	/**
	 * Keyed by domain, so two results from the same site on different pages keep only the first; a
	 * non-empty map is also the check that a search has produced results.
	 */
	Map<String,SearchVo> guoLvMap = new ConcurrentHashMap<>();
	boolean isGuanJianCi;//是否增加关键词
	boolean isTuiJianYeMian;//是否推荐页面
	
	/**
	 * Engine key used to build search URLs; a value saved under "kanShuKsWb" replaces this default
	 * in onCreate.
	 */
	String core = "yandexKsWb";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sou_suo_wb);
		context = this;
		instance = this;
		GlobalData.yeMian = "ActivitySouSuoWb";

		editTextId = findViewById(R.id.editTextId);
		webView1 = findViewById(R.id.webView1);
		baiDuId = findViewById(R.id.baiDuId);
		souGouId = findViewById(R.id.souGouId);
		kuaKeId = findViewById(R.id.kuaKeId);
		biYingId = findViewById(R.id.biYingId);
		yandexId = findViewById(R.id.yandexId);
		souSuoTiShiListId = findViewById(R.id.souSuoTiShiListId);
		souSuoLiShiListId = findViewById(R.id.souSuoLiShiListId);
		souSuoLiShiId = findViewById(R.id.souSuoLiShiId);
		souSuoLieBiaoId = findViewById(R.id.souSuoLieBiaoId);
		topId = findViewById(R.id.topId);
		xiuTanId = findViewById(R.id.xiuTanId);
		xiuTanYeMianId = findViewById(R.id.xiuTanYeMianId);
		xuanJiTextId = findViewById(R.id.xuanJiTextId);
		jiaZaiId = findViewById(R.id.jiaZaiId);
		listViewId = findViewById(R.id.listViewId);
		ImageView deleteId = findViewById(R.id.deleteId);
		ImageView souSuoId = findViewById(R.id.souSuoId);
		TextView titleTextId = findViewById(R.id.titleTextId);
		LinearLayout titleLinearId = findViewById(R.id.titleLinearId);
		
		xiuTanId.setVisibility(View.GONE);
		CommonUtil.imageLoadObj(R.drawable.xiu_tan, xiuTanId, true);
		XuanZhuanLuoJi.initSouSuo(xiuTanId);
		
		// Read before xuanZeAnNiu so the highlighted engine label matches the restored key.
		String coreStr = FileUtil.readFileNei("kanShuKsWb");
		if(StringUtil.isNotEmpty(coreStr)){
			core = coreStr;
		}
		xuanZeAnNiu();
		souSuoLiShiSelect();
		// Must exist before the intent handling below, which calls souSuoClick and setSearchVoTj
		// on it.
		kshyVo = new KanShuHuanYuanLj();// 开启线程

		Intent xn = getIntent();
		isTuiJianYeMian = xn.getBooleanExtra("isTuiJianYeMian", false);
		// When a keyword arrives by intent, the search starts at once on the "yandexKsWb" key
		// without the extra keyword suffix; souSuoClick then also saves that key as the current
		// engine.
		String kw = xn.getStringExtra("kw");
		if(StringUtil.isNotEmpty(kw)){
			String searchVoStr = xn.getStringExtra("searchVoStr");
			searchVoTj = JSON.parseObject(searchVoStr, SearchVo.class);
			kshyVo.setSearchVoTj(searchVoTj);
			editTextId.setText(kw);
			isGuanJianCi = false;
			souSuoClick(true,"yandexKsWb");
		}

		if(isTuiJianYeMian){
			titleLinearId.setVisibility(View.GONE);
			titleTextId.setVisibility(View.VISIBLE);
			titleTextId.setText(kw);
		}
		
		//清空网址
		deleteId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextId.setText("");
				xiuTanId.setVisibility(View.GONE);
			}
		});
		
		//搜索
		souSuoId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGuanJianCi = true;
				souSuoClick(true,core);
			}
		});
		
		editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isGuanJianCi = true;
					souSuoClick(true,core);
					return true;
				}
				return false;
			}
		});
		
		// 输入变化时显示历史或搜索提示
		editTextId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String txt = s.toString();
				int length = txt.length();
				// An empty field or a single character shows the history instead of hints.
				if(length<=1){
					souSuoLiShiId.setVisibility(View.VISIBLE);
					souSuoLieBiaoId.setVisibility(View.GONE);
					souSuoTiShiListId.setVisibility(View.GONE);
					return;
				}
				
				souSuoLiShiId.setVisibility(View.GONE);
				souSuoLieBiaoId.setVisibility(View.GONE);
				souSuoTiShiListId.setVisibility(View.VISIBLE);
				// Pasted links still hide the history but fetch no hints.
				if(txt.startsWith("http")) {
					return;
				}
				
				Map<String,String> paramMap = new HashMap<>();
				paramMap.put("kw", txt);
				souSuoTiShi(paramMap);
			}
		});
		
		editTextId.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					xiuTanId.setVisibility(View.GONE);
					souSuoLieBiaoId.setVisibility(View.GONE);

					souSuoLiShiId.setVisibility(View.VISIBLE);
					souSuoLiShiSelect();
				}
			}
		});
		
		// 删除50小时前的搜索数据
		if(StringUtil.isEmpty(GlobalData.selectGuoLv)) {
			long riqi = new Date().getTime() - 180000000L;
			SouSuoMapper.deleteExt("kanShuWb", riqi);
		}
		CommonUtil.selectGuoLv();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// Stops the worker threads and destroys every WebView that was created, including the
		// off-screen ones.
		if (kshyVo != null) {
			kshyVo.shutdownNow();
		}
		if (webVo1 != null) {
			webVo1.destroy();
		}
		if (webVo2 != null) {
			webVo2.destroy();
		}
		if (webVo3 != null) {
			webVo3.destroy();
		}
		if (webVo4 != null) {
			webVo4.destroy();
		}
		if (webVo5 != null) {
			webVo5.destroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalData.yeMian = this.getLocalClassName();
		FenXiangLuoJi.get(this,null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Only the result-panel toggles set isUpload, so the settings are written at most once
			// per change.
			if(isUpload){
				isUpload = false;
				String jsonStr = JSON.toJSONString(GlobalData.sheZhiVo);
				FileUtil.saveFile("sheZhiVoStr", jsonStr);
			}
		} catch (Exception e) {
			// 不处理
		}
	}
	
	/**
	* 点击搜索
	* @param isXiaoXi 输入为空时是否提示
	* @param clickCore 点击的核心
	*/
	private void souSuoClick(boolean isXiaoXi, String clickCore) {
		// When Util.isNetworkShow() reports true, the click does nothing at all.
		if(Util.isNetworkShow()){
			return;
		}
		
		// Switching engines updates the label colours and persists the key, even if the input is
		// then rejected below.
		if(!clickCore.equals(core)) {
			core = clickCore;
			xuanZeAnNiu();
			FileUtil.saveFileNei("kanShuKsWb",core);
		}
		
		String kw2 = editTextId.getText().toString();
		if(StringUtil.isEmpty(kw2)) {
			if(isXiaoXi) {
				Util.showModal("请先输入要搜索的小说名或主角名");
			}
			return;
		}
		
		// Calls within 1500 ms of the previous one are refused.
		if(CommonUtil.quChong("souSuoClick",1500)) {
			Util.showModal("点击太快了，请稍等1秒！");
			return;
		}
		
		// Previous results are dropped here, before the input checks, so a rejected keyword still
		// clears them.
		guoLvMap.clear();
		// Busy threads cannot just be cleared, so a fresh worker replaces the old one and gets
		// searchVoTj again; an idle worker only has its two maps emptied.
		if(kshyVo.getActiveCount()>0) {
			kshyVo.shutdownNow();
			kshyVo = new KanShuHuanYuanLj();// 开启线程
			kshyVo.setSearchVoTj(searchVoTj);
		}else {
			kshyVo.dataMapTc.clear();
			kshyVo.yeMaMap.clear();
		}
		
		// 分享口令
		if(FenXiangLuoJi.get(ActivitySouSuoWb.this,kw2)) {
			editTextId.setText("");
			return;
		}
		
		if(!StringUtil.isYouZiFu(kw2)){
			editTextId.setText("");
			Util.showModal("失败：搜索的名称必须有汉字，请重新输入");
			return ;
		}
		// Counts bytes, not characters: under the platform's UTF-8 default one CJK character is 3
		// bytes and is rejected, while two (6 bytes) pass.
		int length = kw2.getBytes().length;
		if (length < 5) {
			Util.showModal("错误：关键词太少了,请重新输入");
			return;
		}
		// Links are exempt from the 25-character cap.
		if (kw2.length() > 25 && !kw2.startsWith("http")) {
			Util.showModal("关键词太长了,请重新输入。最多25个字");
			return;
		}
		
		
		// 取消编辑框的焦点
		editTextId.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editTextId.getWindowToken(), 0); //强制隐藏键盘
		}
		souSuoTiShiListId.setVisibility(View.GONE);
		souSuoLiShiId.setVisibility(View.GONE);
		souSuoLieBiaoId.setVisibility(View.VISIBLE);

		// 添加历史搜索（确实需要搜索才记录，不然刷新一次就被记录了）
		List<String> newList = new ArrayList<>();
		newList.add(kw2);
		boolean isXieRu = true; // 历史小说如果重复则不用插入了
		for (int i = 0; i < souSuoLiShiList.size(); i++) {
			String mmclick = souSuoLiShiList.get(i);
			if (i == 0 && kw2.equals(mmclick)) {
				isXieRu = false;
				break;
			}
			if (!kw2.equals(mmclick)) {
				newList.add(mmclick);
			}
			if (i >= 9) {
				break;
			}
		}
		if (isXieRu) {
			String souSuoLiShiStr = JSON.toJSONString(newList);
			FileUtil.saveFile("souSuoLiShiListStr", souSuoLiShiStr);
		}

		ViewGroup.LayoutParams layoutParams = souSuoLieBiaoId.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		souSuoLieBiaoId.setLayoutParams(layoutParams);

		// 判断是粘贴的网址的话
		if (kw2.startsWith("http")) {
			// A link goes straight to KanShuWlLj.zhuanJiUrlJieXi and skips the search pages.
			if (KanShuWlLj.isGuoLvUrl(kw2)) {
				Util.showModal("失败：该网站是付费网站，不支持解析");
				return;
			}
			
			KanShuWlLj.zhuanJiUrlJieXi(core, kw2, null);
			return;
		}
		
		// With flag 1 the results panel opens immediately; otherwise the page stays visible and
		// the results button appears with the spinner running.
		if (GlobalData.sheZhiVo.getXiuTanFlag() == 1) {
			webView1.setVisibility(View.GONE);
			jiaZaiId.setVisibility(View.VISIBLE);
			xiuTanYeMianId.setVisibility(View.VISIBLE);// 显示秀坦页面
			kshyVo.tanChuangWb(core,listViewId, xuanJiTextId, jiaZaiId);
			LoadingDialog.show();
			
		} else {
			xiuTanId.setVisibility(View.VISIBLE);// 显示秀坦按钮
			topId.setBackgroundColor(Util.getPiFu(ActivitySouSuoWb.this));
			XuanZhuanLuoJi.start();
		}

		// Screens opened from a recommendation keep the keyword plain for the "yandexKsWb" and
		// "kuaKeKsWb" keys, and for souGou keys drop the last space-separated word, so "abc def"
		// becomes "abc".
		if(isTuiJianYeMian) {
			if(core.contains("yandexKsWb") || core.contains("kuaKeKsWb")) {
				isGuanJianCi = false;
			}
			
			if(core.contains("souGou")) {
				int index = kw2.lastIndexOf(" ");
				if(index!=-1) {
					kw2 = kw2.substring(0, index);
				}
			}
		}else {
			if(core.contains("baiDu") && kw2.contains("小说")) {
				isGuanJianCi = false;
			}
		}
		
		if(kw2.contains("笔趣阁")) {
			isGuanJianCi = false;
		}
		
		// The suffix is appended after encoding, so it is not passed through StringUtil.bianMa.
		kw2 = StringUtil.bianMa(kw2);
		if (isGuanJianCi) {
			if(core.contains("souGou")) {
				kw2 += "txt下载+最新章节+无弹窗+笔趣阁";
			}else {
				kw2 += "+最新章节+无弹窗+笔趣阁";
			}
		}
		
		souSuoClick2(kw2);
	}
	
	/**
	* 点击搜索2
	* @param kw2
	*/
	private void souSuoClick2(String kw2) {
		// Counter and loop share the same setting, so every page requested is counted down once in
		// souSuoWb if it is empty or fails.
		jiShu = GlobalData.sheZhiVo.getYuJiaZaiValue();
		// 搜索网页
		long riQi = new Date().getTime()/1000;
		// Indexes 0 to 3 each have their own WebView; every index from 4 upward reuses webVo5.
		for (int i = 0; i < GlobalData.sheZhiVo.getYuJiaZaiValue(); i++) {
			String page1=i+1 + "";
			SouSuoWebViewLj webVo;
			if(i==0) {
				if (webVo1 == null) {
					webVo1 = new SouSuoWebViewLj();
					webVo1.setWebView(webView1);
				}
				webVo = webVo1;
			}else if(i==1) {
				if(webVo2 == null) {
					webVo2 = new SouSuoWebViewLj();
					webVo2.setWebView(new WebView(context));
				}
				webVo = webVo2;
			}else if(i==2) {
				if(webVo3 == null) {
					webVo3 = new SouSuoWebViewLj();
					webVo3.setWebView(new WebView(context));
				}
				webVo = webVo3;
			}else if(i==3) {
				if(webVo4 == null) {
					webVo4 = new SouSuoWebViewLj();
					webVo4.setWebView(new WebView(context));
				}
				webVo = webVo4;
			}else {
				if(webVo5 == null) {
					webVo5 = new SouSuoWebViewLj();
					webVo5.setWebView(new WebView(context));
				}
				webVo = webVo5;
			}
			
			// Page offsets differ per engine; for i = 2 they are pn=20, p=3 (ajax form), page=3,
			// first=21 and p=2 in the order of the branches below.
			String url = "";
			if(core.equals("baiDuMobileKsWb")) {
				if(i!=0) {
					url = "&pn=" + i*10;
				}
				url = "https://m.baidu.com/s?word="+kw2+"&rtime="+riQi+url;
			}else if(core.equals("souGouMobileKsWb")) {
				// The first page uses the normal results URL; later pages use the ajax endpoint
				// with p set to the 1-based page number.
				if (i == 0) {
					url = "https://m.sogou.com/web/searchList.jsp?s_from=pcsearch&keyword="+kw2;
				}else {
					String p = "&p=" + page1;
					url = "https://m.sogou.com/web/search/ajax_query.jsp?type=1&dp=1&s_from=pagenext&showextquery=1&insite=&autoNextPage=false&keyword="+kw2+p;
				}
			}else if(core.equals("kuaKeKsWb")) {
				if(i!=0) {
					url = "&by=next&page="+page1;
				}
				url = "https://m.sm.cn/s?q="+kw2+url;
			}else if(core.equals("biYingKsWb")) {
				int page2=i*10+1;
				if(i!=0) {
					url = "&first="+page2;
				}
				url = "https://cn.bing.com/search?&qs=ds&form=QBRE&q="+kw2+url;
			}else if(core.equals("yandexKsWb")) {
				if(i!=0) {
					url = "&p="+i;
				}
				url = "https://yandex.com/search/touch/?lr=20833&text="+kw2+url;
			}
			
			// page1 is captured so each HTML callback can label and count its own page.
			webVo.sendGet(null, page1, url, new OnWebviewListener() {
				@Override
				public void onHtml(String result) {
					souSuoWb(result, page1);
				}
			});
		}
	}
	
	/**
	* 打印搜索网页结果中的链接
	* @param result 网页内容
	*/
	private synchronized void souSuoWbTest(String result, String page1) {
		// Logs each result link on a parsed results page; only the "#search-result" block and its
		// title links are read.
		Document doc = Jsoup.parse(result);
		Element element = doc.selectFirst("#search-result");
		if (element == null) {
			CommonUtil.i(tag, "搜索结果为空");
			return;
		}
		Elements eles = element.select(".OrganicTitle-Link.organic__url");
		for (int i = 0; i < eles.size(); i++) {
			Element ele = eles.get(i);
			Element elea = ele.selectFirst("a");
			String href = elea.attr("href");
			CommonUtil.i(tag, page1+"="+href);
		}
	}
	
	/**
	* 搜索网页结果
	* @param result 网页内容
	*/
	private synchronized void souSuoWb(String result, String page1) {
		// synchronized because several page callbacks update jiShu, guoLvMap and the worker's
		// maps.
		Map<String,String> paramMap = new HashMap<>();
		paramMap.put("anNiuBiaoZhi", GlobalData.kanShu);
		paramMap.put("core", core);
		paramMap.put("result", result);
		TsApi tsApi = new TsApi();
		Map<String, Object> resultMap = (Map<String, Object>) tsApi.souSuo(paramMap);
		// 判断状态码
		int code = (Integer) resultMap.get("status");
		if (code == 200) {
			String ziYuanStr = GlobalData.getZiYuanName(GlobalData.kanShu+core);
			List<SearchVo> dataList = (List<SearchVo>) resultMap.get("data");
			if(dataList.isEmpty()) {
				jiShu--;
				CommonUtil.i(tag, "第"+page1+"页进来了=0，jiShu="+jiShu);
			}else {
				String ziYuanStr2 = "来源："+ziYuanStr+"第"+page1+"页";
				Map<String,SearchVo> map = new HashMap<>();
				for (int j = 0; j < dataList.size(); j++) {
					SearchVo searchVo = dataList.get(j);
					String fromUrl = searchVo.getFromUrl();
					// Links rejected by KanShuWlLj.isGuoLvUrl and domains already seen on any page
					// are skipped; surviving results are keyed by id and get a label naming the
					// source and page.
					if(KanShuWlLj.isGuoLvUrl(fromUrl)) {
						continue;
					}
					String yuMing = YeWuUtil.getYuMing2(fromUrl);
					SearchVo searchVo2 = guoLvMap.get(yuMing);
					if(searchVo2!=null) {
						continue;
					}
					
					guoLvMap.put(yuMing, searchVo);
					map.put(searchVo.getId(), searchVo);
					kshyVo.yeMaMap.put(searchVo.getId(), ziYuanStr2);
				}
				CommonUtil.i(tag, "第"+page1+"页进来了="+map.size());
				kshyVo.zhuanJiToSearchVo(map);
			}
		} else {
			jiShu--;
			String msg = JSON.toJSONString(resultMap);
			CommonUtil.i(tag, "第"+page1+"页返回失败，jiShu="+jiShu+"，"+ msg);
		}
		// The "0 resources" state is shown only when every requested page came back empty or
		// failed, and the UI change is posted through GlobalData.handler instead of done directly
		// here.
		if(jiShu==0) {
			GlobalData.handler.post(new Runnable() {
				@Override
				public void run() {
					jiaZaiId.setVisibility(View.INVISIBLE);
					xuanJiTextId.setText("发现0个资源");
					XuanZhuanLuoJi.end();
					LoadingDialog.cancel();
				}});
		}
		// Set after every page, whether or not it had results.
		kshyVo.isWyWanCheng = true;
	}
	
	// end-end-end========= 搜索和转菊END =========end-end-end

	// start-start-start========= 秀坦START =========start-start-start

	/**
	 * 秀坦
	 * @param view
	 */
	public void xiuTanClick(View view) {
		// Nothing to show until at least one page has produced a kept result.
		if(guoLvMap.isEmpty()) {
			Util.showToast("没有获取到网页，请先点击搜索");
			return;
		}

		isUpload = true;
		// Flag 1 makes later searches open this panel directly; the change is saved in onPause.
		GlobalData.sheZhiVo.setXiuTanFlag(1);
		xiuTanId.setVisibility(View.GONE); // 隐藏秀坦按钮
		webView1.setVisibility(View.GONE);
		xiuTanYeMianId.setVisibility(View.VISIBLE); // 显示秀坦页面
		topId.setBackgroundColor(context.getResources().getColor(R.color.touMingCss));
		XuanZhuanLuoJi.end();
		// The progress bar stays visible only while the worker reports more than one active
		// thread.
		if (kshyVo.getActiveCount() > 1) {
			jiaZaiId.setVisibility(View.VISIBLE);
		}else {
			jiaZaiId.setVisibility(View.INVISIBLE);
		}
		
		kshyVo.tanChuangWb(core,listViewId, xuanJiTextId, jiaZaiId);
	}

	/**
	 * 设置
	 * @param view
	 */
	public void souSuoSheZhiClick(View view) {
		Intent intent = new Intent(context, ActivitySheZhi.class);
		startActivity(intent);
	}

	/**
	 * 关闭秀坦页面
	 * @param v
	 */
	public void xiuTanGuanBiClick(View v) {
		isUpload = true;
		// Flag 2 makes later searches keep the page view and show the results button instead.
		GlobalData.sheZhiVo.setXiuTanFlag(2);
		xiuTanId.setVisibility(View.VISIBLE); // 显示秀坦按钮
		webView1.setVisibility(View.VISIBLE);
		xiuTanYeMianId.setVisibility(View.GONE); // 隐藏秀坦页面
		topId.setBackgroundColor(Util.getPiFu(ActivitySouSuoWb.this));
		if (kshyVo.getActiveCount() > 1) {
			XuanZhuanLuoJi.start();
		}
		// Dropping the adapter makes the next tanChuangWb call build a new one.
		kshyVo.huanYuanAdapter = null;//清空
	}

	/**
	 * 百度
	 * @param v
	 */
	public void baiDuClick(View v) {
		// Engine buttons pass false so an empty field fails silently, and they always ask for the
		// keyword suffix.
		isGuanJianCi = true;
		souSuoClick(false,"baiDuMobileKsWb");
	}
	
	/**
	 * 搜狗
	 * @param v
	 */
	public void souGouClick(View v) {
		isGuanJianCi = true;
		souSuoClick(false,"souGouMobileKsWb");
	}
	
	/**
	 * yandex
	 * @param v
	 */
	public void yandexClick(View v) {
		isGuanJianCi = true;
		souSuoClick(false,"yandexKsWb");
	}
	
	/**
	 * 夸克
	 * @param v
	 */
	public void kuaKeClick(View v) {
		isGuanJianCi = true;
		souSuoClick(false,"kuaKeKsWb");
	}
	
	/**
	 * 必应
	 * @param v
	 */
	public void biYingClick(View v) {
		isGuanJianCi = true;
		souSuoClick(false,"biYingKsWb");
	}
	
	/**
	* 选择按钮样式
	*/
	private void xuanZeAnNiu() {
		// Every label first gets the colour for false, then only the active engine gets the colour
		// for true; any key not listed, including "baiDuMobileKsWb", highlights baiDuId.
		boolean isXuZhong=false;
		int isXuZhongYanSe = Util.getZiTiYanSe(isXuZhong);
		
		baiDuId.setTextColor(isXuZhongYanSe);
		souGouId.setTextColor(isXuZhongYanSe);
		kuaKeId.setTextColor(isXuZhongYanSe);
		biYingId.setTextColor(isXuZhongYanSe);
		yandexId.setTextColor(isXuZhongYanSe);
		
		int touMingYanSe = Util.getZiTiYanSe(!isXuZhong);
		if("souGouKsWb".equals(core)|| "souGouMobileKsWb".equals(core)) {
			souGouId.setTextColor(touMingYanSe);
		}else if("kuaKeKsWb".equals(core)) {
			kuaKeId.setTextColor(touMingYanSe);
		}else if("biYingKsWb".equals(core)) {
			biYingId.setTextColor(touMingYanSe);
		}else if("yandexKsWb".equals(core)) {
			yandexId.setTextColor(touMingYanSe);
		}else {
			baiDuId.setTextColor(touMingYanSe);
		}
	}
	
	/**
	 * 删除
	 * @param view
	 */
	public void deleteClick(View view) {
		souSuoLiShiList.clear();
		// Saves an empty JSON array, so the next read yields an empty list.
		String souSuoLiShiStr = new JSONArray().toJSONString();
		FileUtil.saveFile("souSuoLiShiListStr", souSuoLiShiStr);
		long riqi = new Date().getTime();
		// Using the current time as the cutoff removes every "kanShuWb" record rather than only
		// old ones.
		SouSuoMapper.deleteExt("kanShuWb", riqi);
		souSuoLiShiSelect();
		Util.showToast("删除成功");
	}

	/**
	 * 历史搜索
	 */
	private void souSuoLiShiSelect() {
		List<String> souSuoLiShiList2 = new ArrayList<>();
		String souSuoLiShiStr = FileUtil.readFile("souSuoLiShiListStr");
		if (StringUtil.isNotEmpty(souSuoLiShiStr)) {
			try {
				// Unparseable content is logged and treated as an empty history.
				souSuoLiShiList2 = JSON.parseObject(souSuoLiShiStr, List.class);
			} catch (Exception e) {
				CommonUtil.i(tag, "", e);
			}
		}

		// The in-memory list is rebuilt to match exactly the first 10 entries shown, which
		// souSuoClick uses when it writes the next history.
		souSuoLiShiList.clear();
		List<Map<String, String>> list = new ArrayList<>();
		// 界面显示前10条
		for (int i = 0; i < souSuoLiShiList2.size(); i++) {
			if (i >= 10) {
				break;
			}
			String ml = souSuoLiShiList2.get(i);
			souSuoLiShiList.add(ml);
			Map<String, String> map = new HashMap<String, String>();
			map.put("titleText", ml);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.adapter_search_lishi, new String[] { "titleText" }, new int[] { R.id.titleTextId });
		souSuoLiShiListId.setAdapter(adapter);
		souSuoLiShiListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = list.get(position);
				String kw = map.get("titleText");
				editTextId.setText(kw);
				// History picks search with the keyword suffix; hint picks below search without
				// it.
				isGuanJianCi = true;
				souSuoClick(true,core);
			}
		});
	}
	
	/**
	* 搜索提示
	*/
	public void souSuoTiShi(Map<String,String> paramMap) {
		// Created on the calling UI thread, so replies are handled there; the check below drops
		// replies for text that has changed since the request was sent.
		final Handler souSuoTiShiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					if(!editTextId.getText().toString().equals(paramMap.get("kw"))) {
						return;
					}
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
					//判断状态码
					int code = (Integer) resultMap.get("status");
					if(code == 200) {
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
						SimpleAdapter adapter = new SimpleAdapter(context, dataList, R.layout.adapter_search_lishi, new String[] { "titleText" }, new int[] { R.id.titleTextId });
						souSuoTiShiListId.setAdapter(adapter);
						souSuoTiShiListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Map<String, Object> map = dataList.get(position);
								String kw = (String) map.get("titleText");
								editTextId.setText(kw);
								isGuanJianCi = false;
								souSuoClick(true,core);
							}
						});
					}
				} catch (Exception e) {
					Log.i(tag, "错误", e);
				}
			};
		};
		
		// The hint request runs off the UI thread; failures are only logged and nothing is sent to
		// the handler.
		new Thread(){
			@Override
			public void run() {
				try {
					TsApi tsApi = new TsApi();
					Object result = tsApi.souSuoTiShi(paramMap);
					Message m = Message.obtain();
					m.obj = result;
					souSuoTiShiHandler.sendMessage(m);
				} catch (Exception e) {
					Log.i(tag, "错误", e);
				}
			}}.start();
	}
	// end-end-end========= 秀坦END =========end-end-end

	/**
	 * 返回
	 * @param v
	 */
	@Override
	public void fanHuiId(View v) {
		finish();
	}

}
