/*
 * Lists local files in one of two modes: a book-file scan when core equals GlobalData.kanShuBenDi,
 * or the contents of the folder passed in the intent. Scans run on a background thread and post
 * back to GlobalData.handler, which builds the adapter and caches the list in wenJianMap under the
 * breadcrumb text. The root entry "本地存储" is what search, closing search and going up all read. The
 * static WenJianGuanLiLj.wenJianXzMap holds the current selection keyed by file path, and every
 * click, delete, import and filter here reads or writes it. Delete and import fan out over thread
 * pools and count finished tasks, and the last one posts a single UI refresh.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterWenJianGuanLi;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.WenJianGuanLiLj;
import cn.ms.common.luoji.YinYueLj;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.WenJianVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most list swaps rebuild the adapter from scratch; only in-place refreshes (onStart, xuanZeAnNiu,
 * souSuo, end of delete or import) call update on the existing one.
 */
public class ActivityWenJianGuanLi extends MyActivity {

	Context context;
	/**
	 * Log tag passed to CommonUtil.i when entering a folder fails and after a batch import.
	 */
	String tag = "WenJianGuanLi接口";
	/**
	 * 文件夹路径：本地存储、上一层 上一层=已经点击了文件夹
	 */
	TextView wjjTextId;
	/** 排序方式 */
	int wenJianPaiXu = 1;
	/** 文件列表 */
	List<WenJianVo> wenJianList = new ArrayList<>();
	/** 上一层（多级文件列表） */
	Map<String, List<WenJianVo>> wenJianMap = new HashMap<String, List<WenJianVo>>();
	/** 是否显示上一层 */
	LinearLayout shangYiCengId;
	/** 搜索的标题 */
	TextView boSearchTitleId;
	/** 文件列表 */
	ListView albumListId;
	/**
	 * Assigned first inside the runnable posted by the load thread in onCreate, then replaced each
	 * time wenJianList points to a new list.
	 */
	AdapterWenJianGuanLi adapterWenJianGuanLi;
	/** 页面类型：kanShuBenDi=本地书籍，其他=文件夹列表 */
	String core;
	/** 要列出的文件夹路径 */
	String filePath;
	/** 全选、导入、删除按钮 */
	Button quanXuanId, daoRuId, shanChuId;
	/** 底部操作栏 */
	LinearLayout diBuId;
	/**
	 * Read from the intent. Passed to every KanShuBenDiLj.getSaoMiao call here, and when set,
	 * deletion also filters KanShuBenDiLj.quanPanList.
	 */
	boolean isQuanPan;
	
	// 是否来自外部
	boolean isWaiBuYsb;
	/** 顶部栏 */
	LinearLayout dingBuId;
	/**
	 * File-type switches; the highlighted one matches KanShuBenDiLj.anNiuType (6 = epub, 9 = pdf,
	 * 2 or any other value = txt).
	 */
	TextView epubId, txtId, pdfId;

	/**
	 * Archive switch, anNiuType 5; while selected the import button is hidden.
	 */
	TextView yaSuoBaoId;
	
	/** 选择txt、epub */
	LinearLayout xuanZeId;
	/** 搜索框 */
	LinearLayout souSuoKuangId;
	/** 搜索输入框 */
	EditText editTextId;

	/**
	 * Binds views, reads intent extras and stored preferences, starts the first scan, then wires
	 * search, type switches and item clicks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wen_jian_guan_li);
		context = ActivityWenJianGuanLi.this;
		boSearchTitleId = findViewById(R.id.boSearchTitleId);
		wjjTextId = findViewById(R.id.wjjTextId);
		shangYiCengId = findViewById(R.id.shangYiCengId);
		albumListId = findViewById(R.id.albumListId);
		dingBuId = findViewById(R.id.dingBuId);
		souSuoKuangId = findViewById(R.id.souSuoKuangId);
		editTextId = findViewById(R.id.editTextId);
		shanChuId = findViewById(R.id.shanChuId);
		daoRuId = findViewById(R.id.daoRuId);
		quanXuanId = findViewById(R.id.quanXuanId);
		diBuId = findViewById(R.id.diBuId);
		xuanZeId = findViewById(R.id.xuanZeId);
		txtId = findViewById(R.id.txtId);
		epubId = findViewById(R.id.epubId);
		pdfId = findViewById(R.id.pdfId);
		yaSuoBaoId = findViewById(R.id.yaSuoBaoId);
		
		Intent intent = this.getIntent();
		core = intent.getStringExtra("core");
		filePath = intent.getStringExtra("filePath");
		isQuanPan = intent.getBooleanExtra("isQuanPan", false);
		boolean isQuanPanHc = intent.getBooleanExtra("isQuanPanHc", false);

		// Reset here so onStart only takes its refresh branch if the flag is set again after this
		// activity was created.
		KanShuBenDiLj.isShuaXin = false;
		// Sort index written by paiXuClick; left at 1 when nothing has been stored yet.
		String wenJianPaiXu1 = FileUtil.readFileNei("wenJianPaiXu");
		if (StringUtil.isNotEmpty(wenJianPaiXu1)) {
			wenJianPaiXu = Integer.valueOf(wenJianPaiXu1);
		}
		// 上次选择的文件类型
		String wjFileType = FileUtil.readFileNei("wjFileType");
		// Restores the type switch last stored by xuanZeAnNiu; the highlight block further down
		// uses this value.
		if (StringUtil.isNotEmpty(wjFileType)) {
			KanShuBenDiLj.anNiuType = Integer.valueOf(wjFileType);
		}
		// The hint keeps appearing until its button is pressed once, because only that press
		// stores a non-empty value.
		String wenJianTiShi = FileUtil.readFileNei("wenJianTiShi");
		if (StringUtil.isEmpty(wenJianTiShi)) {
			Util.showModalBuTiShi("为了方便查找文件，导入成功的，不会在该页面显示。", null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					FileUtil.saveFileNei("wenJianTiShi", "1");
				}
			});
		}
		// A full scan shows a countdown dialog of 10. A quick scan clears ks1Map before it starts
		// scanning.
		if (isQuanPan) {
			LoadingDialog.showDaoJiShi("全盘扫描", 10);
		} else {
			LoadingDialog.show("快速扫描...");
			KanShuBenDiLj.ks1Map.clear();
		}
		
		// The scan runs off the main thread. The adapter is built only in the posted runnable,
		// which means list clicks and the buttons depend on it having run.
		new Thread() {
			@Override
			public void run() {
				if (GlobalData.kanShuBenDi.equals(core)) {
					wenJianList = KanShuBenDiLj.getSaoMiao(wenJianPaiXu, isQuanPan, isQuanPanHc);
				} else {
					wenJianList = WenJianGuanLiLj.getFileList(filePath);
				}
				GlobalData.handler.post(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.cancel();
						adapterWenJianGuanLi = new AdapterWenJianGuanLi(wenJianList, diBuId, daoRuId, editTextId, core, shanChuId, quanXuanId, boSearchTitleId);
						albumListId.setAdapter(adapterWenJianGuanLi);
						// The root cache entry. guanBiSouSuoClick, souSuo and shangYiCengClick all
						// read it back by this key.
						wenJianMap.put("本地存储", wenJianList);
					}
				});
			}
		}.start();
		// Starts at the root: no selection bar, no up button, and a breadcrumb equal to the root
		// key.
		diBuId.setVisibility(View.GONE);
		shangYiCengId.setVisibility(View.GONE);
		wjjTextId.setText("本地存储");
		editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				boolean handle = false;
				// Only the search action is consumed. Any other action returns false and keeps the
				// default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索操作
					editTextId.clearFocus();
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editTextId.getWindowToken(), 0);
					}
					souSuo();
					handle = true;
				}
				return handle;
			}
		});
		// Search is live. Each edit re-filters, including the setText("") in souSuoClick, which
		// leaves the list empty until the user types.
		editTextId.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				souSuo();
			}
		});
		// INVISIBLE rather than GONE keeps the import button's space in the bottom bar while
		// archives are shown.
		if (KanShuBenDiLj.anNiuType == 5) {// 压缩包
			TextView anNiuTextView = yaSuoBaoId;
			anNiuTextView.setTextColor(Util.getZiTiYanSe(true));
			daoRuId.setVisibility(View.INVISIBLE);
		}else if (KanShuBenDiLj.anNiuType == 6) {// epub
			TextView anNiuTextView = epubId;
			anNiuTextView.setTextColor(Util.getZiTiYanSe(true));
		}else if (KanShuBenDiLj.anNiuType == 9) {// pdf
			TextView anNiuTextView = pdfId;
			anNiuTextView.setTextColor(Util.getZiTiYanSe(true));
		}else {// txt
			TextView anNiuTextView = txtId;
			anNiuTextView.setTextColor(Util.getZiTiYanSe(true));
		}

		txtId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanZeAnNiu(txtId);
			}
		});
		epubId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanZeAnNiu(epubId);
			}
		});
		pdfId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanZeAnNiu(pdfId);
			}
		});
		
		yaSuoBaoId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanZeAnNiu(yaSuoBaoId);
			}
		});
		// The selection map is static, so it is cleared here to drop anything left over from an
		// earlier instance.
		WenJianGuanLiLj.wenJianXzMap.clear();
		albumListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row's WenJianVo is read from the view tag stored under R.id.titleId, not
				// from the adapter position.
				WenJianVo vo = (WenJianVo) view.getTag(R.id.titleId);
				try {
					if (editTextId.hasFocus()) {
						editTextId.clearFocus();
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(editTextId.getWindowToken(), 0);
						}
					}
					String filePath_ = vo.getFilePath();// 点击的路径
					// In book-scan mode every row acts as a file. In folder mode only fileType 1
					// is entered as a folder; the rest are opened or selected.
					if (GlobalData.kanShuBenDi.equals(core) || vo.getFileType() != 1) {
						Map<String, WenJianVo> wenJianXzMap = WenJianGuanLiLj.wenJianXzMap;
						// An empty selection means a click opens the file: type 5 goes to
						// ActivityWenJianYsb, and anything else goes to KanShuBenDiLj.tiaoFenZhang
						// with the path as fromUrl. Once something is selected, clicks toggle
						// selection instead.
						if (wenJianXzMap.isEmpty()) {
							if (vo.getFileType() == 5) {// 压缩文件
								Intent intent2 = new Intent(context, ActivityWenJianYsb.class);
								intent2.putExtra("filePath", filePath_);
								context.startActivity(intent2);
								return;
							}
							SearchVo searchVo = new SearchVo();
							searchVo.setId(vo.getId());
							searchVo.setFromUrl(filePath_);
							KanShuBenDiLj.tiaoFenZhang(searchVo, "false");
						} else {// 选择
							// In book mode, names for which getFileType returns -1 cannot be
							// selected.
							if (GlobalData.kanShuBenDi.equals(core) && KanShuBenDiLj.getFileType(vo.getFileName()) == -1) {
								Util.showModal("该文件不是书籍，无法选取。");
								return;
							}
							// The toggle is keyed by path. For example, with two files selected,
							// clicking a third makes both buttons read "(3)", and clicking it
							// again goes back to "(2)". The bar hides when the count reaches zero.
							String wenJianPath = vo.getFilePath();
							if (wenJianXzMap.get(wenJianPath) != null) {
								wenJianXzMap.remove(wenJianPath);
							} else {
								wenJianXzMap.put(wenJianPath, vo);
							}
							shanChuId.setText("删除(" + wenJianXzMap.size() + ")");
							daoRuId.setText("导入(" + wenJianXzMap.size() + ")");
							if (wenJianXzMap.isEmpty()) {
								diBuId.setVisibility(View.GONE);
							} else {
								diBuId.setVisibility(View.VISIBLE);
							}
							adapterWenJianGuanLi.notifyDataSetChanged();
						}
						return;
					}
					// The folder is listed on the UI thread. The list and the clicked entry then
					// travel to jinRuHandler in a map under "wenJianList" and "wjVo".
					wenJianList = WenJianGuanLiLj.getFileList(filePath_);
					Map<String, Object> map = new HashMap<>();
					map.put("wenJianList", wenJianList);
					map.put("wjVo", vo);
					Message message = Message.obtain();
					message.obj = map;
					jinRuHandler.sendMessage(message);
				} catch (Exception e) {
					// Any failure while opening or entering shows the file name and logs it,
					// instead of ending the click handler with an exception.
					Util.showModal("打开失败：文件=" + vo.getFileName());
					LogUtilHou.i("打开文件失败接口", vo.getFileName(), e);
					LogUtilHou.setHouTai();
				}
			}
		});
	}

	/**
	 * When isShuaXin has been set while the page was away, entries whose id is now in shouCangMap
	 * are dropped and the selection is cancelled. Otherwise only the static selection is cleared.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (KanShuBenDiLj.isShuaXin) {
			KanShuBenDiLj.isShuaXin = false;
			guoLvList(wenJianList, true);
			adapterWenJianGuanLi.update(wenJianList);
			quXiaoClick(null);
		} else {
			WenJianGuanLiLj.wenJianXzMap.clear();
		}
	}

	/**
	 * Shows an entered folder. The breadcrumb is always "本地存储/" plus the folder name, so it is one
	 * level deep and shangYiCengClick always leads back to the root. The list is cached under that
	 * text, the selection is reset, and the type switches give way to the up button.
	 */
	private Handler jinRuHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				WenJianVo vo = (WenJianVo) map.get("wjVo");
				wenJianList = (List<WenJianVo>) map.get("wenJianList");
				String text = "本地存储/" + vo.getFileName();
				wjjTextId.setText(text);
				wenJianMap.put(text, wenJianList);
				adapterWenJianGuanLi = new AdapterWenJianGuanLi(wenJianList, diBuId, daoRuId, editTextId, core, shanChuId, quanXuanId, boSearchTitleId);
				albumListId.setAdapter(adapterWenJianGuanLi);
				WenJianGuanLiLj.wenJianXzMap.clear();
				diBuId.setVisibility(View.GONE);
				shangYiCengId.setVisibility(View.VISIBLE);
				xuanZeId.setVisibility(View.GONE);
			} catch (Exception e) {
				CommonUtil.i(tag, "", e);
				Util.showModal("文件管理页面显示失败");
			}
		};
	};

	/**
	 * Nothing extra is released here; the scan threads and pools started by this activity are not
	 * stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Offers the six sort orders with the current index checked. Rescans happen only for book mode
	 * (forcing the third getSaoMiao argument to true) and benDiYinYue; other modes rebuild the
	 * adapter over the current list. The rescan runs on the UI thread.
	 */
	public void paiXuClick(View view) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				wenJianPaiXu = which;
				FileUtil.saveFileNei("wenJianPaiXu", wenJianPaiXu + "");
				if (GlobalData.kanShuBenDi.equals(core)) {
					wenJianList = KanShuBenDiLj.getSaoMiao(wenJianPaiXu, isQuanPan, true);
					wenJianMap.put("本地存储", wenJianList);
				} else if (GlobalData.benDiYinYue.equals(core)) {
					wenJianList = YinYueLj.getSaoMiao(wenJianPaiXu, null);
					wenJianMap.put("本地存储", wenJianList);
				}
				adapterWenJianGuanLi = new AdapterWenJianGuanLi(wenJianList, diBuId, daoRuId, editTextId, core, shanChuId, quanXuanId, boSearchTitleId);
				albumListId.setAdapter(adapterWenJianGuanLi);
			}
		};
		// The position in this array is the stored index. For example, which = 2 stores "2" and
		// means ascending by name.
		String[] items = { "按时间升序", "按时间倒序", "按名称升序", "按名称倒序", "按大小升序", "按大小倒序" };
		Util.beiJingQieHuan().setSingleChoiceItems(items, wenJianPaiXu, onClickListener).setCancelable(true).show();
	}

	/**
	 * Swaps the top bar and type switches for the search box. Clearing the text triggers the
	 * watcher, so souSuo shows an empty list.
	 */
	public void souSuoClick(View view) {
		xuanZeId.setVisibility(View.GONE);
		dingBuId.setVisibility(View.GONE);
		souSuoKuangId.setVisibility(View.VISIBLE);
		editTextId.setText("");
		adapterWenJianGuanLi.quXiaoClick(false);

		editTextId.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(editTextId, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 关闭搜索框 */
	public void guanBiSouSuoClick(View view) {
		// Restores the root list from the cache and rebuilds the adapter. The type switches come
		// back only when the breadcrumb is still the root.
		dingBuId.setVisibility(View.VISIBLE);
		souSuoKuangId.setVisibility(View.GONE);
		wenJianList = wenJianMap.get("本地存储");

		adapterWenJianGuanLi = new AdapterWenJianGuanLi(wenJianList, diBuId, daoRuId, editTextId, core, shanChuId, quanXuanId, boSearchTitleId);
		albumListId.setAdapter(adapterWenJianGuanLi);
		adapterWenJianGuanLi.quXiaoClick(false);
		editTextId.clearFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(editTextId.getWindowToken(), 0);
		}
		if ("本地存储".equals(wjjTextId.getText().toString())) {// 显示txt、epub选择
			xuanZeId.setVisibility(View.VISIBLE);
		}
	}

	/** 上一层 */
	public void shangYiCengClick(View view) {
		// The breadcrumb is treated as a path. For example, "本地存储/Download" gives the parent
		// "本地存储", whose list comes back from wenJianMap.
		String wjjText = wjjTextId.getText().toString();
		File file = new File(wjjText);
		String parent = file.getParent();
		wenJianList = wenJianMap.get(parent);
		wjjTextId.setText(parent);
		if ("本地存储".equals(parent)) {
			// When isWaiBuYsb is set, reaching the root closes the page instead of showing it.
			if (isWaiBuYsb) {// 是否来自外部
				finish();
				return;
			} else {
				shanChuId.setVisibility(View.VISIBLE);
				shangYiCengId.setVisibility(View.GONE);
			}
			// If the search box is still open, the root list is filtered again with the current
			// text, using the same substring rule as souSuo.
			if (souSuoKuangId.getVisibility() == View.GONE) {
				dingBuId.setVisibility(View.VISIBLE);
				xuanZeId.setVisibility(View.VISIBLE);
			} else {
				String text = editTextId.getText().toString();
				List<WenJianVo> shuJiList = wenJianMap.get("本地存储");
				List<WenJianVo> shuJiList0 = new ArrayList<WenJianVo>();
				for (WenJianVo shuJiVo : shuJiList) {
					if (shuJiVo.getFileName().contains(text)) {
						shuJiList0.add(shuJiVo);
					}
				}
				wenJianList = shuJiList0;
			}
		}
		adapterWenJianGuanLi = new AdapterWenJianGuanLi(wenJianList, diBuId, daoRuId, editTextId, core, shanChuId, quanXuanId, boSearchTitleId);
		albumListId.setAdapter(adapterWenJianGuanLi);
		adapterWenJianGuanLi.quXiaoClick(false);
	}

	/**
	 * Deletion starts only after the user confirms.
	 */
	public void shanChuClick(View view) {
		Util.showModalQuXiao("是否确定删除本地文件？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shanChu();
			}
		}, false);
	}

	/** 已删除数量 */
	int deleteSucceed;

	/**
	 * Deletes every selected file on a three-thread pool, one task per path. Missing files count
	 * as done. Paths whose delete() returns false are collected in shiBaiList. deleteSucceed
	 * counts finished tasks under the activity lock, and only the task that brings it to size
	 * posts the refresh, so the refresh runs once. For example, with 4 selected and 1 failure, the
	 * 4th finished task posts it, the failed path leaves the selection, and the 3 deleted paths
	 * are filtered out of the lists.
	 */
	private void shanChu() {
		LoadingDialog.show("删除中...");
		deleteSucceed = 0;// 删除成功的
		ExecutorService executorService = Executors.newFixedThreadPool(3);
		Map<String, WenJianVo> wenJianXzMap = WenJianGuanLiLj.wenJianXzMap;
		int size = wenJianXzMap.size();// 总数
		List<String> shiBaiList = new ArrayList<>();
		for (Map.Entry<String, WenJianVo> entry : wenJianXzMap.entrySet()) {
			executorService.submit(new Callable<String>() {
				@Override
				public String call() {
					WenJianVo vo = entry.getValue();
					File file = new File(vo.getFilePath());
					if (file.exists()) {
						if (!file.delete()) {
							synchronized (shiBaiList) {
								shiBaiList.add(entry.getKey());
							}
						}
					}
					// Read under the lock into a local variable, so exactly one task sees the
					// value equal to size.
					int yiShan;
					synchronized (ActivityWenJianGuanLi.this) {
						yiShan = ++deleteSucceed;
					}
					if (yiShan == size) {
						// 回到主线程更新界面
						GlobalData.handler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (shiBaiList) {
									for (String shiBai : shiBaiList) {
										wenJianXzMap.remove(shiBai);
									}
								}
								// 全盘扫描过滤
								if (isQuanPan) {
									// The full-scan list loses the deleted paths too, so a later
									// rescan from it does not bring them back.
									guoLvList(KanShuBenDiLj.quanPanList, false);
								}
								// These filters read wenJianXzMap, so they must run while the map
								// still holds the deleted paths, before quXiaoClick.
								guoLvList(wenJianList, false);
								guoLvList(wenJianMap.get("本地存储"), false);
								adapterWenJianGuanLi.update(wenJianList);
								quXiaoClick(null);
								LoadingDialog.cancel();
							}
						});
					}
					return null;
				}
			});
		}
		// shutdown stops new submissions, but the queued tasks still run to completion.
		executorService.shutdown();
	}

	/**
	 * Number of finished import tasks. Non-zero means a batch is still running, and the final
	 * runnable resets it to 0.
	 */
	int succeed;

	public void piLiangDaoRuClick(View view) {
		// Returns early when CommonUtil.quChong reports a repeat of this action.
		if (CommonUtil.quChong("piLiangDaoRuClick")) {
			return;
		}
		if (succeed != 0) {
			Util.showModal("上次的任务还在运行中，正在导入第" + succeed + "个，请稍等一会！");
			return;
		}
		succeed = 0;
		Map<String, WenJianVo> bookIdMap = new HashMap<>();
		// Keyed by book id, so for paths sharing an id the last one iterated wins.
		for (Map.Entry<String, WenJianVo> map : WenJianGuanLiLj.wenJianXzMap.entrySet()) {
			WenJianVo vo = map.getValue();
			bookIdMap.put(vo.getId(), vo);
		}
		// Duplicates are selected paths sharing an id, e.g. 5 paths mapping to 4 ids gives 1. The
		// confirm drops the duplicates from the selection: one file per id is imported.
		int size = WenJianGuanLiLj.wenJianXzMap.size() - bookIdMap.size();
		if (size != 0) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					WenJianGuanLiLj.wenJianXzMap.clear();
					for (WenJianVo vo : bookIdMap.values()) {
						WenJianGuanLiLj.wenJianXzMap.put(vo.getFilePath(), vo);
					}
					piLiangDaoRu();
				}
			};
			Util.showModalQuXiao("检测到" + size + "个重复文件，是否删除后再导入？", listener, false);
		} else {
			piLiangDaoRu();
		}
	}

	/** 批量导入 */
	private void piLiangDaoRu() {
		// Imports always go to the default shelf group, and that choice is stored.
		GlobalData.isUpdateFenZu = true;
		GlobalData.shuJiaFenZu = "默认分组";
		FileUtil.saveFileNei("shuJiaFenZu", GlobalData.shuJiaFenZu);
		LoadingDialog.showJinDu("导入中...");
		int size = WenJianGuanLiLj.wenJianXzMap.size();
		// One task per selected path on a five-thread pool. Each splits chapters through
		// TsApi.fenGeZhangJie and imports the data only when status is 200. Otherwise it posts the
		// returned message to the UI thread.
		ExecutorService executorService = Executors.newFixedThreadPool(5);
		for (Map.Entry<String, WenJianVo> entry : WenJianGuanLiLj.wenJianXzMap.entrySet()) {
			executorService.submit(new Callable<String>() {
				@Override
				public String call() {
					WenJianVo vo = entry.getValue();
					try {
						SearchVo searchVo = new SearchVo();
						searchVo.setId(vo.getId());
						searchVo.setFromUrl(vo.getFilePath());
						Object result = new TsApi().fenGeZhangJie(searchVo);
						Map<String, Object> map = (Map<String, Object>) result;
						int status = (int) map.get("status");
						if (status == 200) {
							Map<String, Object> map2 = (Map<String, Object>) map.get("data");
							KanShuBenDiLj.daoRu(map2, null);
						} else {
							String mes = (String) map.get("message");
							GlobalData.handler.post(new Runnable() {
								@Override
								public void run() {
									// For encrypted files, the title is the text before "@@",
									// trimmed. Confirming opens a browser on the configured
									// souSuoUrl with that title appended.
									if (mes.contains("加密")) {
										String title = mes.split("@@")[0].trim();
										// 跳转浏览器
										Util.showModalQuXiao(title + "\n\n该文件已被kindle加密，是否搜索未加密版本？", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												String souSuoUrl = YeWuUtil.getPzConfigJson("1673").getString("souSuoUrl");
												String url = souSuoUrl+title;
												if (StringUtil.isNotEmpty(url)) {
													Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
													GlobalData.contextTemp.startActivity(intent);
												}
											}
										}, false);
									}else {
										Util.showModal(mes, null, false);
									}
								}
							});
						}
					} catch (Exception e) {
						// A failure in one file is reported and does not stop the counter below,
						// so the batch still reaches size and finishes.
						ApiResponse.returnErrorMsg("接口批量导入失败", e);
						Util.showModalXc("批量导入失败：" + vo.getFileName() + "\n\n错误信息：" + e.getMessage());
					}
					int yiDao;
					synchronized (ActivityWenJianGuanLi.this) {
						yiDao = ++succeed;
					}
					// Progress text is updated after every task. For example, the third of five
					// writes "进度：3/5".
					LoadingDialog.jinDuStr = "进度：" + yiDao + "/" + size;
					if (yiDao == size) {
						// 回到主线程更新界面
						GlobalData.handler.post(new Runnable() {
							@Override
							public void run() {
								// Imported entries are expected to appear in shouCangMap, so
								// filtering by it removes them from the list, and the selection is
								// then cancelled.
								guoLvList(wenJianList, true);
								adapterWenJianGuanLi.update(wenJianList);
								quXiaoClick(null);
								LoadingDialog.cancel();
								CommonUtil.i(tag, "导入成功=" + succeed);
								succeed = 0;
							}
						});
					}
					return null;
				}
			});
		}
		executorService.shutdown();
	}

	/** 全选 */
	public void quanXuanClick(View view) {
		adapterWenJianGuanLi.quanXuanClick();
	}

	/** 取消 */
	public void quXiaoClick(View view) {
		adapterWenJianGuanLi.quXiaoClick(true);
	}
	/**
	 * 过滤
	 * @param list
	 * @param isShouCang true=过滤收藏列表,false=过滤文件夹列表
	 */
	private void guoLvList(List<WenJianVo> list, boolean isShouCang) {
		if (list == null) {
			return;
		}
		Iterator<WenJianVo> iterator = list.iterator();
		if (isShouCang) {
			while (iterator.hasNext()) {
				WenJianVo songVo = iterator.next();
				if (GlobalData.shouCangMap.contains(songVo.getId())) {
					iterator.remove();
				}
			}
		} else {
			while (iterator.hasNext()) {
				WenJianVo vo = iterator.next();

				String filePath = vo.getFilePath();
				if (WenJianGuanLiLj.wenJianXzMap.get(filePath) != null) {
					iterator.remove();
				}
			}
		}
	}

	/** 选择按钮 */
	private void xuanZeAnNiu(TextView anNiuTextView) {
		// Leaves search mode, cancels the selection, resets all four switch colours and highlights
		// the chosen one. It then stores the matching anNiuType and rescans in the background,
		// caching the result as the new root list.
		dingBuId.setVisibility(View.VISIBLE);
		souSuoKuangId.setVisibility(View.GONE);

		adapterWenJianGuanLi.quXiaoClick(false);

		// 选择类型
		int ziTiYanSe = Util.getZiTiYanSe(false);
		txtId.setTextColor(ziTiYanSe);
		epubId.setTextColor(ziTiYanSe);
		pdfId.setTextColor(ziTiYanSe);
		
		yaSuoBaoId.setTextColor(ziTiYanSe);

		anNiuTextView.setTextColor(Util.getZiTiYanSe(true));
		if (yaSuoBaoId == anNiuTextView) {
			KanShuBenDiLj.anNiuType = 5;
			daoRuId.setVisibility(View.INVISIBLE);
		}else if (epubId == anNiuTextView) {
			KanShuBenDiLj.anNiuType = 6;
			daoRuId.setVisibility(View.VISIBLE);
		}else if (pdfId == anNiuTextView) {
			KanShuBenDiLj.anNiuType = 9;
			daoRuId.setVisibility(View.VISIBLE);
		}else {
			KanShuBenDiLj.anNiuType = 2;
			daoRuId.setVisibility(View.VISIBLE);
		}
		FileUtil.saveFileNei("wjFileType", KanShuBenDiLj.anNiuType + "");
		// 后台查询
		if (!isQuanPan) {
			LoadingDialog.show("加载中...");
		}
		new Thread() {
			@Override
			public void run() {
				wenJianList = KanShuBenDiLj.getSaoMiao(wenJianPaiXu, isQuanPan, true);
				GlobalData.handler.post(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.cancel();
						adapterWenJianGuanLi.update(wenJianList);
						adapterWenJianGuanLi.notifyDataSetInvalidated();
						albumListId.setSelection(0);
						wenJianMap.put("本地存储", wenJianList);
					}
				});
			}
		}.start();
	}

	/**
	 * Filters the root list by file name. Empty text shows an empty list instead of all files.
	 * Matching is case-sensitive String.contains, so "abc" matches "xabcy.txt" but not "ABC.txt".
	 * The result also becomes wenJianList, which the delete and import refreshes operate on.
	 */
	private void souSuo() {
		String text = editTextId.getText().toString();
		if (StringUtil.isEmpty(text)) {
			adapterWenJianGuanLi.update(new ArrayList<>());
			adapterWenJianGuanLi.notifyDataSetInvalidated();
			return;
		}
		List<WenJianVo> shuJiList = wenJianMap.get("本地存储");
		List<WenJianVo> shuJiList0 = new ArrayList<WenJianVo>();
		for (WenJianVo shuJiVo : shuJiList) {
			if (shuJiVo.getFileName().contains(text)) {
				shuJiList0.add(shuJiVo);
			}
		}
		wenJianList = shuJiList0;
		adapterWenJianGuanLi.update(shuJiList0);
		adapterWenJianGuanLi.notifyDataSetInvalidated();
	}
}
