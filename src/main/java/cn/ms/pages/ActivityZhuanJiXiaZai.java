/*
 * Shows one page of an album's episodes for the SearchVo passed in as JSON and lets the user
 * download a single episode or a numbered range through XiaZaiService. A page comes from
 * ZhuanJiMapper when a string is stored under albumId + "Album" + core + pageNo. Otherwise TsApi
 * fetches it on a worker thread, and the handler turns the result into rows on the main thread.
 * Download state is shared through GlobalData: xiaZai seeds the flags and GlobalData.xiaZaiList,
 * and a 500 ms poll, started in onStart and removed in onStop, mirrors the progress fields into
 * the label. The cancel button only sets GlobalData.xiaZaiQuXiao, which the batch page-fetch loop
 * here checks.
 */
package cn.ms.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterAlbumltem;
import cn.ms.common.adapter.AdapterSimpleXuanJi;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.service.XiaZaiService;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.gao.util.ChaPingUtil;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**页面：[ActivityZhuanJiXiaZai.java]：[activity_zhuan_ji_xia_zai.xml(zhuanJiXiaZaiYeMian:专辑下载页面)]
 */
public class ActivityZhuanJiXiaZai extends MyActivity {
	/**
	 * Kept so the anonymous listeners and threads below can reach the activity as a Context.
	 */
	Context context = this;
	ListView albumListId;
	AdapterAlbumltem albumltemAdapter = null;
	String anNiu;//按钮标志
	SearchVo searchVo;
	String searchVoStr;
	private Runnable boFangRunnable;
	private Handler boFangHandler;
	/**
	 * Last GlobalData.xiaZaiOrderNo the poll acted on; it starts at 0, matching the reset in
	 * onCreate, so the poll stays quiet until that number changes.
	 */
	int orderNo;
	TextView huanCunJinDuId;
	/**
	 * One past the last visible row position, updated on every scroll and compared with the
	 * adapter count when scrolling stops.
	 */
	int visibleLastIndex;//可见的最后一行位置
	/**
	 * Filled by the batch worker thread and then read on the main thread through
	 * GlobalData.handler; it is cleared before each batch starts.
	 */
	List<AlbumVo> piLiangList = new ArrayList<>();
	//批量下载
	String yiStr;
	String erStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuan_ji_xia_zai);
		GlobalData.yeMian = "zhuanJiXiaZaiYeMian";
		Intent intent = getIntent();
		anNiu = intent.getStringExtra("anNiu");
		searchVoStr = intent.getStringExtra("searchVoStr");
		// Without the JSON extra there is nothing to show, so the activity finishes at once;
		// Android then skips onStart, which would dereference searchVo.
		if(StringUtil.isEmpty(searchVoStr)) { finish();return;}
		searchVo = JSON.parseObject(searchVoStr,SearchVo.class);
		// Clears the shared progress so the poll does not show text left over from an earlier
		// visit.
		GlobalData.huanCunJinDu = "";
		GlobalData.xiaZaiOrderNo = 0;
		huanCunJinDuId = findViewById(R.id.huanCunJinDuId);
		albumListId = (ListView)findViewById(R.id.albumListId);
		TextView xuanJiButton = (TextView)findViewById(R.id.xuanJiButId);
		TextView boSearchTitle = (TextView)findViewById(R.id.boSearchTitleId);
		huanCunJinDuId.setText("");
		xuanJiButton.setText("选集("+ searchVo.getTracks() + ")");
		boSearchTitle.setText(searchVo.getTitle());
		albumListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped episode is read from the row view's tag rather than from the adapter
				// position.
				final AlbumVo albumVo = (AlbumVo)view.getTag(R.id.shuXingId);
				boolean exists = existsFile(albumVo);
				// An episode already on disk is offered for opening instead of being downloaded
				// again; any open player or reader instance is finished before the prompt.
				if(exists) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVo,albumVo);
						finish();
						}
					};
					if(GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
						ActivityAiBoFang a = ActivityAiBoFang.instanceBo;
						if(a!=null) {a.finish();}
						Util.showModalQuXiao("序号" + albumVo.getOrderNo() + "已下载成功,是否开始播放？",onClickListener);
					} else if(GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
						ActivityAi1KanShu a = ActivityAi1KanShu.instance;
						if(a!=null) {a.finish();}
						ActivityAi2KanShu b = ActivityAi2KanShu.instance;
						if(b!=null) {b.finish();}
						Util.showModalQuXiao("序号" + albumVo.getOrderNo() + "已下载成功,是否开始看书？",onClickListener);
					}
					return;
				}
				// A one-item list with range 0,0 puts xiaZai in single-episode mode, which skips
				// the range filter but checks the busy flags.
				List<AlbumVo> xiaZaiList = new ArrayList<>();
				xiaZaiList.add(albumVo);
				xiaZai(xiaZaiList, 0, 0);
			}
		});
		//设置滚动监听
		albumListId.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && albumltemAdapter != null) {
					// 当前滚动到最后一行，提示用选集翻页
					if(visibleLastIndex == albumltemAdapter.getCount()) {
						// Hint throttling: before any hint has shown, the quChong window is 6000
						// ms; once the counter is above zero it uses 1800000 ms, and the counter
						// is reset to 0 then raised back to 1 each time a hint passes.
						if (GlobalData.zhuanJiXzQcCiShu > 0) {//清理过
							if (CommonUtil.quChong("zjxzTime", 1800000)) { return; }
							GlobalData.zhuanJiXzQcCiShu = 0;
						} else {
							if (CommonUtil.quChong("zjxzTime", 6000)) {return;}
						}
						GlobalData.zhuanJiXzQcCiShu++;
						Util.showToastLong("点击【选集】按钮，才可以翻页哦！");
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem+visibleItemCount;
			}
		});
		CommonUtil.saveTongJiAnNiu("xiaZai");
	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalData.yeMian = "zhuanJiXiaZaiYeMian";
		// 查询专辑
		selectZhuanJi(context, searchVo, false);
		//启动轮询
		boFangHandler = new Handler();
		boFangRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Reposting first keeps the poll alive even when a later step returns early or
					// throws.
					boFangHandler.postDelayed(this, 500);
					if (GlobalData.xiaZaiStates) {
						if (GlobalData.xiaZaiOrderNo != orderNo) {
							// xiaZai sets -1 just before starting the service, so the poll waits
							// until a real episode number appears.
							if (GlobalData.xiaZaiOrderNo == -1) {
								//下载开始时
								return;
							} else {//序号改变(下载开始时,不能到达这里)
								// A new number means the previous episode moved on, so rows are
								// redrawn and the label names the new episode.
								albumltemAdapter.notifyDataSetChanged();
								//这里写一个序号的变化
								GlobalData.huanCunJinDu = "序号" + GlobalData.xiaZaiOrderNo + "正在下载...";
								huanCunJinDuId.setText(GlobalData.huanCunJinDu);
								orderNo = GlobalData.xiaZaiOrderNo;
							}
						} else {//下载中:0,0% 此时文本内容没变化
							huanCunJinDuId.setText(GlobalData.huanCunJinDu);
						}
					} else {//下载结束
						// A finished run whose last text reached 100% redraws the rows so the
						// finished episode shows its new state.
						if(GlobalData.huanCunJinDu.contains("100%")) {
							albumltemAdapter.notifyDataSetChanged();
						}
						// The label and shared text are cleared only once, when the label still
						// shows something.
						if(StringUtil.isNotEmpty(huanCunJinDuId.getText().toString())) {
							huanCunJinDuId.setText("");
							GlobalData.huanCunJinDu = "";
						}
					}
					// An error is shown once and then set to null; text containing the
					// verification marker goes to renJiYanZheng2 instead of a plain modal.
					if(StringUtil.isNotEmpty(GlobalData.xiaZaiErrorStr)) {
						if(GlobalData.xiaZaiErrorStr.contains("人机验证")) {
							CommonUtil.renJiYanZheng2(searchVo,GlobalData.xiaZaiErrorStr);
						} else {
							Util.showModal(GlobalData.xiaZaiErrorStr);
						}
						GlobalData.xiaZaiErrorStr = null;
						huanCunJinDuId.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		boFangHandler.postDelayed(boFangRunnable,500);
		ChaPingUtil.load();

	}

	@Override
	protected void onStop() {
		super.onStop();
		if(boFangHandler != null) {
			// Removing the pending callback stops the poll while the page is hidden.
			boFangHandler.removeCallbacks(boFangRunnable);
			boFangHandler = null;
		}
	}

	/**
	 * Opens ActivityZhuanJi with gengXinFlag true and closes this page.
	 */
	public void gengXinClick(View view) {
		Intent intent = new Intent(context, ActivityZhuanJi.class);
		intent.putExtra("gengXinFlag", true);
		startActivity(intent);
		finish();
	}

	public void xuanJiClick(View view) {
		List<Map<String,String>> dataList;
		// If the page list cannot be built, the error is shown and logged and no dialog opens.
		try {
			dataList = ZhuanJiLuoJi.getInstance().xuanJi(searchVo,true);
		} catch(Exception e) {
			Util.showModal(e.getMessage());
			CommonUtil.i("下载页面接口","",e);
			return;
		}
		View dialog = Util.getDialog(context,R.layout.dialog_xuan_ji);

		GridView gridView = dialog.findViewById(R.id.gridViewId);
		AdapterSimpleXuanJi adapter = new AdapterSimpleXuanJi(context,
			dataList,
			R.layout.adapter_xuan_ji_item,
			new String[]{"key"},
			new int[]{R.id.textId});
		// The adapter position is zero-based while pageNo is one-based.
		adapter.setPosition(searchVo.getPageNo()-1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pageNoStr = (String) dataList.get(position).get("pageNo");
				// Placeholder cells do nothing and leave the dialog open; any other cell loads
				// that page and closes the dialog.
				if("空白".equals(pageNoStr)) {
					return;
				} else {
					searchVo.setPageNo(Integer.valueOf(pageNoStr));
				}
				selectZhuanJi(context, searchVo,false);
				Util.guanBiDialog();
			}
		});
	}

	public void quXiaoClick(View view) {
		// Cancelling is refused when nothing is running or a cancel is already pending; otherwise
		// only the shared flag is set.
		if(!GlobalData.xiaZaiStates) {
			Util.showModal("取消成功：目前没有下载任务");
			return;
		} else if(GlobalData.xiaZaiQuXiao){
			Util.showModal("下载器正在关闭中，请稍等...");
			return;
		} else {
			Util.showToast("取消成功");
			GlobalData.xiaZaiQuXiao = true;
		}
	}


	public void piLiangXiaZaiClick(View view) {
		// A batch is refused while a download or the caching tool is running.
		if(GlobalData.xiaZaiStates) {
			Util.showModal("正在下载中，请稍等一会，再添加新任务！！！");return;
		}
		if(GlobalData.huanCunStates) {
			Util.showModal("缓存工具正在缓存后续章节，请稍等一会！！！");return;
		}
		View root = Util.getDialog(context,R.layout.dialog_zhuan_ji_xia_zai);
		EditText yiId = root.findViewById(R.id.yiId);
		EditText erId = root.findViewById(R.id.erId);
		Button liJiXiaZaiButId = root.findViewById(R.id.liJiXiaZaiButId);
		if(yiStr == null) { yiStr = searchVo.getXuHao()+"";}
		if(erStr == null) { erStr = searchVo.getTracks()+"";}
		yiId.setText(yiStr);
		erId.setText(erStr);
		liJiXiaZaiButId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String yi = yiId.getText().toString();
				String er = erId.getText().toString();
				if(!StringUtil.isEmpty(yi) && !StringUtil.isEmpty(er)) {
					final Integer xuHao1 = Integer.valueOf(yi);
					Integer xuHao2 = Integer.valueOf(er);
					// Checks in order: reversed range, start below 1, end beyond the album's track
					// count.
					if(xuHao2 < xuHao1) {
						Util.showToast("第二个数字不能小于第一个，请重新输入");
						return;
					}
					if(xuHao1<1) {
						Util.showToast("不能小于1，请重新输入");
						return;
					}
					if(xuHao2> searchVo.getTracks()) {
						Util.showToast("不能超过总集数，请重新输入");
						return;
					}
					// Only a range that passes every check is remembered for the next opening of
					// the dialog.
					yiStr = yi; erStr = er;
					Util.guanBiDialog();
					// The JSON snapshot is taken before the thread starts, so each page request is
					// built from the same state.
					final String searchVoStr = JSON.toJSONString(searchVo);
					// Twenty episodes per page: episodes 45 to 60 give (44/20)+1 = 3 and (59/20)+1
					// = 3, so one page is fetched.
					final int pageNoStart = (xuHao1-1)/20+1;//映射到标签
					int pageNoEnd = (xuHao2-1)/20+1;//映射到标签
					// The page derived from the last episode may exceed the pages the album
					// reports, so it is clamped to maxPageId once that is known, i.e. nonzero.
					if(searchVo.getMaxPageId() != 0 && pageNoEnd > searchVo.getMaxPageId()) {
						pageNoEnd = searchVo.getMaxPageId();
					}
					// Pages to walk, inclusive; for the example above, 3 - 3 + 1 = 1.
					final int size = pageNoEnd - pageNoStart + 1;
					piLiangList.clear();
					// Set before the thread starts, so a second batch or a single tap is refused
					// while pages are fetched.
					GlobalData.xiaZaiStates = true;
					new Thread() {
						@Override
						public void run() {
							List<AlbumVo> albumVos;
							for(int q=0;q<size;q++) {
								int pageNo = pageNoStart + q;
								// Each page uses a fresh copy parsed from the snapshot, so
								// changing its pageNo leaves the page on screen untouched.
								SearchVo serVo = JSON.parseObject(searchVoStr, SearchVo.class);
								serVo.setPageNo(pageNo);//只变页数，其他没有变
								// Same cache key as selectZhuanJi, so pages already viewed are not
								// fetched again.
								String obj = ZhuanJiMapper.get(serVo.getAlbumId() + "Album" + serVo.getCore() + serVo.getPageNo());
								if(StringUtil.isNotEmpty(obj)) {
									albumVos = JSON.parseArray(obj, AlbumVo.class);
									piLiangList.addAll(albumVos);
									continue;
								} else {
									GlobalData.huanCunJinDu = "正在获取目录，第" + serVo.getPageNo() + "页";
									final Map<String, Object> result = (Map<String, Object>) new TsApi().zhuanJi(serVo,false);
									int status = (Integer) result.get("status");
									// A non-200 result clears the running flag, hands the result
									// to renJiYanZheng1 on the main thread and abandons the whole
									// batch.
									if (status != 200) {
										GlobalData.xiaZaiStates = false;
										GlobalData.handler.post(new Runnable() {
											@Override
											public void run() {
												CommonUtil.renJiYanZheng1(serVo, result);
											}
										});
										GlobalData.huanCunJinDu = "目录获取失败，第" + serVo.getPageNo() + "页";
										return;
									}
									Map<String, Object> data = (Map<String, Object>) result.get("data");
									List<AlbumVo> albumVoList;
									String fangFa = serVo.getFangFa();
									if("quan".equals(fangFa)) {
										albumVoList = ZhuanJiLuoJi.getInstance().quanChuLi(data, serVo);
									} else {
										albumVoList = ZhuanJiLuoJi.getInstance().fenYeChuLi(data, serVo);
									}
									piLiangList.addAll(albumVoList);
									// The cancel flag is checked only after a page has been
									// fetched over the network; cancelling clears both flags and
									// the progress text.
									if (GlobalData.xiaZaiQuXiao) {
										GlobalData.xiaZaiStates = false;
										GlobalData.xiaZaiQuXiao = false;
										GlobalData.huanCunJinDu = "";
										return;
									}
								}
							}
							// xiaZai must run on the main thread because it updates the label and
							// starts the service.
							GlobalData.handler.post(new Runnable() {
								@Override
								public void run() {
									xiaZai(piLiangList,xuHao1,xuHao2);
									//piLiangList 有的已经正在下载了或者已经下载完成了
								}
							});
						}
					}.start();
				} else {
					Util.showToast("数字不能为空，请重新输入");
					return;
				}
			}
		});
	}

    private void xiaZai(List<AlbumVo> piLiangList,Integer xuHao1,Integer xuHao2) {
    	try {
			// Batch calls skip these checks because the batch path has already set xiaZaiStates
			// itself.
			if (xuHao2 == 0) {//单集下载时才检查下载状态
				if (GlobalData.xiaZaiStates) {
					Util.showModal("正在下载中，请稍等一会，再添加新任务！！！");
					return;
				}
				if (GlobalData.huanCunStates) {
					Util.showModal("缓存工具正在缓存后续章节，请稍等一会！！！");
					return;
				}
			}
			final List<AlbumVo> list = new ArrayList<>();
			for (AlbumVo albumVo : piLiangList) {
				// In batch mode, episodes outside xuHao1..xuHao2 are dropped, since whole pages
				// were loaded; episodes already on disk are dropped in both modes.
				if (xuHao2 != 0 && (albumVo.getOrderNo() < xuHao1 || albumVo.getOrderNo() > xuHao2)) {
					continue;//不在指定的范围内，不处理
				}
				boolean exists = existsFile(albumVo);
				if (exists) {
					continue;
				}
				list.add(albumVo);
			}
			//已下载完成
			if (list.isEmpty()) {
				GlobalData.xiaZaiStates = false;
				Util.showModal("已下载完成");
				return;
			}
			GlobalData.xiaZaiStates = true;
			// -1 makes the poll wait until a real episode number is reported.
			GlobalData.xiaZaiOrderNo = -1;
			GlobalData.huanCunJinDu = "下载开始";
			huanCunJinDuId.setText(GlobalData.huanCunJinDu);
			// The current album is put first, followed by the existing entries; if an entry with
			// the same albumId is found the list stays unchanged, otherwise e.g. [A,B] with C
			// becomes [C,A,B] and is saved as JSON.
			List<SearchVo> oldList =  new ArrayList<>();
			oldList.add(searchVo);
			boolean insert = true;
			for (SearchVo obj : GlobalData.xiaZaiGuanLiList) {
				if (obj.getAlbumId().equals(searchVo.getAlbumId())) {
					insert = false;
					break;
				}
				oldList.add(obj);
			}
			if (insert) {
				GlobalData.xiaZaiGuanLiList.clear();
				GlobalData.xiaZaiGuanLiList.addAll(oldList);
				FileMapper.set("xiaZaiGuanLiListStr", JSON.toJSONString(GlobalData.xiaZaiGuanLiList));
			}
			// The filtered episodes go through GlobalData.xiaZaiList rather than the Intent.
			GlobalData.xiaZaiList = list;
			//启动服务
			Intent fuJiaZuJianHuanCunIntent = new Intent(GlobalData.contextTemp, XiaZaiService.class);
			fuJiaZuJianHuanCunIntent.putExtra("anNiu","xiaZai");
			fuJiaZuJianHuanCunIntent.putExtra("searchVoStr", searchVoStr);
			//开启服务(前台服务Service)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0+
				GlobalData.contextTemp.startForegroundService(fuJiaZuJianHuanCunIntent);
			} else {
				GlobalData.contextTemp.startService(fuJiaZuJianHuanCunIntent);
			}
		} catch(Exception e) {
			Util.showModal("下载报错");
    		ApiResponse.returnErrorMsg("下载报错",e);
		}
	}

	private void selectZhuanJi(Context context, SearchVo searchVo, boolean ggChongZhi) {
		// Page 0 is treated as page 1, and a page beyond a known (nonzero) maxPageId is lowered to
		// it, e.g. 7 with max 5 becomes 5.
		if (searchVo.getPageNo() == 0) {
			searchVo.setPageNo(1);
		}
		if(searchVo.getMaxPageId() != 0 && (searchVo.getPageNo() > searchVo.getMaxPageId())) {//大于最大页
			searchVo.setPageNo(searchVo.getMaxPageId());
		}
		//先判断缓存是否有数据
		String obj = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
		if (StringUtil.isNotEmpty(obj)) {
			List<AlbumVo> albumVos = JSON.parseArray(obj, AlbumVo.class);
			// On a cache hit, the list scrolls to the row whose orderNo matches
			// ZhuanJiLuoJi.getOrderNo; if none matches, it stays at the top.
			int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(searchVo);
			int pos = -1;int count=0;
			for(AlbumVo a:albumVos) {
				if(a.getOrderNo() == orderNo) {
					pos = count;break;
				}
				count++;
			}
			albumltemAdapter = new AdapterAlbumltem(context, albumVos,searchVo);
			albumListId.setAdapter(albumltemAdapter);
			if(pos != -1) {
				albumListId.setSelection(pos);
			}
		} else {
			LoadingDialog.show(false);
			new Thread() {
				@Override
				public void run() {
					final Object obj = new TsApi().zhuanJi(searchVo, false);
					Map<String, Object> map = new HashMap<>();
					map.put("obj", obj);
					// The same searchVo travels with the result, so the handler processes it with
					// the settings that produced the request.
					map.put("searchVo", searchVo);
					Message message = Message.obtain();
					message.obj = map;
					handler.sendMessage(message);
				}
			}.start();
		}
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				Map<String, Object> obj = (Map<String, Object>) map.get("obj");
				SearchVo searchVo = (SearchVo) map.get("searchVo");
				int status = (Integer) obj.get("status");
				// A non-200 result goes to renJiYanZheng1 and leaves the current list as it was.
				if (status != 200) {
					CommonUtil.renJiYanZheng1(searchVo, obj);
					return;
				}
				Map<String, Object> data = (Map<String, Object>) obj.get("data");
				List<AlbumVo> albumVoList;
				String fangFa = searchVo.getFangFa();
				// "quan" selects quanChuLi; any other fangFa, including null, selects fenYeChuLi,
				// as in the batch path.
				if("quan".equals(fangFa)) {
					albumVoList = ZhuanJiLuoJi.getInstance().quanChuLi(data, searchVo);
				} else {
					albumVoList = ZhuanJiLuoJi.getInstance().fenYeChuLi(data, searchVo);
				}
				chuLi(albumVoList,searchVo);
				LoadingDialog.cancel();
			} catch (Exception e) {
				Util.showModal("下载页面-数据显示失败");
		   		ApiResponse.returnErrorMsg("下载页面-数据显示失败",e);
			}
		}
	};

	private void chuLi(List<AlbumVo> albumVos,SearchVo searchVo) {
		// An empty page keeps the previous adapter and records no history.
		if (albumVos.isEmpty()) {
			Util.showModal("该专辑没有数据");
			return;
		}
		albumltemAdapter = new AdapterAlbumltem(context, albumVos,searchVo);
		albumListId.setAdapter(albumltemAdapter);
		JiLuLuoJi.liShiListSet(searchVo);//记录历史
	}

	/**
	 * The mode comes from searchVo's anNiuBiaoZhi; each check is tried with true and then false,
	 * and either hit counts, while any other mode reports false.
	 */
	private boolean existsFile(AlbumVo albumVo) {
		if(GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
			if(XiaZaiUtil.existsTing(albumVo,true)) {
				return true;
			}
			if(XiaZaiUtil.existsTing(albumVo,false)) {
				return true;
			}
		} else if(GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
			if(XiaZaiUtil.existsKan(albumVo,true)) {
				return true;
			}
			if(XiaZaiUtil.existsKan(albumVo,false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens ActivityXiaZaiLieBiao in batch mode; isHuanCun is sent as the string "false", while
	 * isPiLiang is a boolean.
	 */
	public void piLiangShanChuClick(View view) {
		Intent intent = new Intent(context, ActivityXiaZaiLieBiao.class);
		intent.putExtra("searchVo", JSON.toJSONString(searchVo));
		intent.putExtra("isHuanCun", "false");
		intent.putExtra("isPiLiang", true);
		context.startActivity(intent);
	}
}
