/*
 * Lists the chapters or tracks of the album in GlobalData.searchVo and loads them one page at a
 * time. A page is taken from the ZhuanJiMapper cache when it is there. Otherwise it comes from
 * TsApi on a worker thread, whose reply reaches the handler as a map. xianShi then replaces the
 * list or inserts the page before or after it. Only a replace changes searchVo's page number;
 * sorting and refreshing clear the album's cache and fetch again.
 */
package cn.ms.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterAlbumltem;
import cn.ms.common.adapter.AdapterSimpleXuanJi;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**页面：[ActivityZhuanJi.java]：[activity_zhuan_ji.xml(zhuanJiYeMian:专辑页面)]
 * Chapter or track list of GlobalData.searchVo, 20 per page. Pages come from the ZhuanJiMapper
 * cache or the plugin; scrolling to the top or bottom adds the page before or after.
 */
public class ActivityZhuanJi extends MyActivity {
	/**
	 * Set only after the searchVo check passes, and cleared in onDestroy only if it still points
	 * here, so a newer page is not wiped.
	 */
	public static ActivityZhuanJi instance;

	Context context = this;
	ListView albumListId;
	TextView boSearchTitleId, xuanJiButId, paiXuButId;
	AdapterAlbumltem albumltemAdapter;
	/**
	 * This is the same object as GlobalData.searchVo, so page and sort changes made here are
	 * visible through GlobalData.
	 */
	SearchVo searchVo;
	/** 正在加载一页，防止滚动时重复请求 */
	boolean jiaZaiZhong;

	// 加载方式：替换整个列表、插入前面、插入后面
	private static final int TI_HUAN = 0, QIAN = 1, HOU = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuan_ji);
		GlobalData.yeMian = "zhuanJiYeMian";
		searchVo = GlobalData.searchVo;
		// Without a search entry the page closes at once and instance stays unset.
		if (searchVo == null) {
			finish();
			return;
		}
		instance = this;
		albumListId = findViewById(R.id.albumListId);
		boSearchTitleId = findViewById(R.id.boSearchTitleId);
		xuanJiButId = findViewById(R.id.xuanJiButId);
		paiXuButId = findViewById(R.id.paiXuButId);
		boSearchTitleId.setText(searchVo.getTitle());
		setText();

		albumListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entry is read from the row's tag under R.id.shuXingId, not looked up by
				// position.
				AlbumVo albumVo = (AlbumVo) view.getTag(R.id.shuXingId);
				if (ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVo, albumVo)) {
					albumltemAdapter.setYanSe(position);
					albumltemAdapter.notifyDataSetChanged();
				}
			}
		});
		albumListId.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked only when scrolling stops and the list has rows.
				if (scrollState != SCROLL_STATE_IDLE || albumltemAdapter == null || albumltemAdapter.getCount() == 0) {
					return;
				}
				if (view.getFirstVisiblePosition() == 0) {
					// Example: with pages 3 and 4 loaded, reaching the top requests page 2. When
					// page 1 is the first page loaded, nothing is requested.
					int pageNo = albumltemAdapter.getQianPageNo() - 1;
					if (pageNo >= 1) {
						selectZhuanJi(pageNo, false, QIAN);
					}
				} else if (view.getLastVisiblePosition() >= albumltemAdapter.getCount() - 1) {
					int pageNo = albumltemAdapter.getHouPageNo() + 1;
					// Example: with pages 3 and 4 loaded and maxPageId 4, reaching the bottom
					// requests nothing.
					if (pageNo <= searchVo.getMaxPageId()) {
						selectZhuanJi(pageNo, false, HOU);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// A page number below 1 is raised so the first request asks for page 1.
		if (searchVo.getPageNo() < 1) {
			searchVo.setPageNo(1);
		}
		// 从下载页面的【更新目录】进来时，重新获取目录
		if (getIntent().getBooleanExtra("gengXinFlag", false)) {
			gengXinClick(null);
		} else {
			selectZhuanJi(searchVo.getPageNo(), false, TI_HUAN);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GlobalData.yeMian = "zhuanJiYeMian";
		// 从播放/看书页面返回时，定位到当前的章节
		if (albumltemAdapter != null) {
			dingWei();
			albumltemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private void setText() {
		xuanJiButId.setText("选集(" + searchVo.getTracks() + ")");
		// Any value other than "倒序", null included, is shown as 正序.
		paiXuButId.setText("倒序".equals(searchVo.getPaiXu()) ? "倒序" : "正序");
	}

	/** 高亮并定位到当前序号 */
	private void dingWei() {
		int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(searchVo);
		// The first row whose orderNo matches gets the highlight and the scroll position; with no
		// match, both stay as they were.
		for (int i = 0; i < albumltemAdapter.getCount(); i++) {
			if (((AlbumVo) albumltemAdapter.getItem(i)).getOrderNo() == orderNo) {
				albumltemAdapter.setYanSe(i);
				albumListId.setSelection(i);
				return;
			}
		}
	}

	/**
	 * 查询一页：先取缓存（albumId+"Album"+core+pageNo），没有时调用插件
	 */
	private void selectZhuanJi(final int pageNo, final boolean isGengXin, final int fangShi) {
		// Any call made while a plugin fetch is running is dropped, whatever its mode or refresh
		// flag.
		if (jiaZaiZhong) {
			return;
		}
		if (fangShi == TI_HUAN) {
			// Only a replace moves the current page, and it does so even when the page then comes
			// from the cache.
			searchVo.setPageNo(pageNo);
		}
		if (!isGengXin) {
			// Example key: albumId "A1", core "c", page 2 gives "A1Albumc2". A refresh skips this
			// lookup.
			String obj = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + pageNo);
			if (StringUtil.isNotEmpty(obj)) {
				xianShi(JSON.parseArray(obj, AlbumVo.class), fangShi);
				return;
			}
		}
		// The flag is set before the thread starts and is cleared first thing in handleMessage,
		// even if handling then throws.
		jiaZaiZhong = true;
		LoadingDialog.show(false);
		// 插入前后页时用副本，当前页码不变
		final SearchVo vo = fangShi == TI_HUAN ? searchVo : JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
		vo.setPageNo(pageNo);
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<>();
				// The plugin call runs off the UI thread; its reply, the entry it used and the
				// mode are sent together in one message.
				map.put("obj", new TsApi().zhuanJi(vo, isGengXin));
				map.put("searchVo", vo);
				map.put("fangShi", fangShi);
				Message message = Message.obtain();
				message.obj = map;
				handler.sendMessage(message);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			jiaZaiZhong = false;
			try {
				LoadingDialog.cancel();
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				Map<String, Object> obj = (Map<String, Object>) map.get("obj");
				SearchVo vo = (SearchVo) map.get("searchVo");
				int fangShi = (Integer) map.get("fangShi");
				// On a non-200 status the reply and entry go to renJiYanZheng1, and the list stays
				// as it is.
				if ((Integer) obj.get("status") != 200) {
					CommonUtil.renJiYanZheng1(vo, obj);
					return;
				}
				Map<String, Object> data = (Map<String, Object>) obj.get("data");
				List<AlbumVo> albumVoList;
				// "quan" replies are processed by quanChuLi; any other method value goes to
				// fenYeChuLi.
				if ("quan".equals(vo.getFangFa())) {
					albumVoList = ZhuanJiLuoJi.getInstance().quanChuLi(data, vo);
				} else {
					albumVoList = ZhuanJiLuoJi.getInstance().fenYeChuLi(data, vo);
				}
				if (fangShi == TI_HUAN) {
					// An empty page on a replace shows a message and keeps the old list. For pages
					// before or after, an empty list is still passed on.
					if (albumVoList.isEmpty()) {
						Util.showModal("该专辑没有数据");
						return;
					}
					setText();
					// History is recorded only for a replace, not when a page is inserted before
					// or after.
					JiLuLuoJi.liShiListSet(searchVo);//记录历史
				}
				xianShi(albumVoList, fangShi);
			} catch (Exception e) {
				Util.showModal("专辑页面-数据显示失败");
				ApiResponse.returnErrorMsg("专辑页面-数据显示失败", e);
			}
		}
	};

	private void xianShi(List<AlbumVo> albumVos, int fangShi) {
		// Cached and fetched pages both pass through zhuanJiSyj before they are shown.
		albumVos = ZhuanJiLuoJi.getInstance().zhuanJiSyj(searchVo, albumVos);
		if (fangShi == QIAN && albumltemAdapter != null) {
			albumltemAdapter.qianItemAll(albumVos);
			albumltemAdapter.notifyDataSetChanged();
			// Selecting the count of inserted rows keeps the old first row in view; for example,
			// after 20 rows are inserted it is at position 20.
			albumListId.setSelection(albumVos.size());
		} else if (fangShi == HOU && albumltemAdapter != null) {
			albumltemAdapter.addItemAll(albumVos);
		} else {
			// A replace, or an insert before any adapter exists, builds a new adapter and
			// highlights the current row.
			albumltemAdapter = new AdapterAlbumltem(context, albumVos, searchVo);
			albumListId.setAdapter(albumltemAdapter);
			dingWei();
		}
	}

	/** 选集：按页跳转 */
	public void xuanJiClick(View view) {
		final List<Map<String, String>> dataList;
		try {
			// true is passed for ascending order, and any exception message is shown to the user.
			dataList = ZhuanJiLuoJi.getInstance().xuanJi(searchVo, !"倒序".equals(searchVo.getPaiXu()));
		} catch (Exception e) {
			Util.showModal(e.getMessage());
			return;
		}
		View dialog = Util.getDialog(context, R.layout.dialog_xuan_ji);
		GridView gridView = dialog.findViewById(R.id.gridViewId);
		AdapterSimpleXuanJi adapter = new AdapterSimpleXuanJi(context, dataList, R.layout.adapter_xuan_ji_item,
				new String[]{"key"}, new int[]{R.id.textId});
		// Grid positions count from 0 and pages from 1, so page 3 highlights position 2.
		adapter.setPosition(searchVo.getPageNo() - 1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pageNoStr = dataList.get(position).get("pageNo");
				// Entries whose pageNo is "空白" do nothing and leave the dialog open.
				if ("空白".equals(pageNoStr)) {
					return;
				}
				Util.guanBiDialog();
				selectZhuanJi(Integer.valueOf(pageNoStr), false, TI_HUAN);
			}
		});
	}

	/** 正序/倒序：页的内容会变，清掉这个专辑的缓存后从第1页重新获取 */
	public void paiXuClick(View view) {
		searchVo.setPaiXu("倒序".equals(searchVo.getPaiXu()) ? "正序" : "倒序");
		setText();
		// Switching the order changes what each page holds, so this album's cached pages are
		// removed before page 1 is fetched again with the cache bypassed.
		ZhuanJiMapper.deleteLike(searchVo.getAlbumId() + "Album");
		selectZhuanJi(1, true, TI_HUAN);
	}

	/** 更新目录 */
	public void gengXinClick(View view) {
		ZhuanJiMapper.deleteLike(searchVo.getAlbumId() + "Album");
		// The current page is kept, and the refresh flag makes the plugin fetch it again instead
		// of reading the cache.
		selectZhuanJi(searchVo.getPageNo(), true, TI_HUAN);
	}

	/** 下载：资源配置（anNiuBiaoZhi+core）存在且xiaZai不为"2"时才能下载，同播放页面 */
	public void xiaZaiClick(View view) {
		JSONObject map = GlobalData.ziYuanNameMapZj.get(searchVo.getAnNiuBiaoZhi() + searchVo.getCore());
		// A missing config entry for anNiuBiaoZhi+core counts as not downloadable.
		if (map == null || "2".equals(map.getString("xiaZai"))) {
			Util.showModal("该资源不支持下载");
			return;
		}
		Intent intent = new Intent(context, ActivityZhuanJiXiaZai.class);
		// searchVo is passed as a JSON string, so the download page works on its own copy.
		intent.putExtra("searchVoStr", JSON.toJSONString(searchVo));
		startActivity(intent);
	}
}
