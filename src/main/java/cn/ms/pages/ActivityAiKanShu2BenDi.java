package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterKanShuBdFenZhang;
import cn.ms.common.adapter.AdapterKanShuBdLieBiao2;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.sys.ApiResponse;
import cn.ms.sys.Permission;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.UriUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAiKanShu2BenDi extends MyActivity {

	private ListView lieBiaoId;
	private TextView shuoMingId;
	private TextView sizeId;
	/**
	 * Result map of the last split whose status was 200; it stays null until then. daoRuClick
	 * finishes the activity instead of importing while it is null.
	 */
	private Map<String, Object> data;
	private String tag = "KanShu2BenDi接口";
	private TextView boSearchTitleId;
	/**
	 * The book being shown; the handler in fenGeZhangJie replaces it with the SearchVo returned by
	 * the split, so later re-splits and imports use that one.
	 */
	private SearchVo searchVo;
	/**
	 * Chapter text keyed by AlbumVo fromUrl; synchronized because worker threads put into it while
	 * the UI thread reads it.
	 */
	private Map<String, String> hcMap = Collections.synchronizedMap(new HashMap<>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_kan_shu2_ben_di);
		GlobalData.yeMian = "ActivityAiKanShu2BenDi";
		lieBiaoId = findViewById(R.id.lieBiaoId);
		boSearchTitleId = findViewById(R.id.boSearchTitleId);
		shuoMingId = findViewById(R.id.shuoMingId);
		sizeId = findViewById(R.id.sizeId);
		Button button = findViewById(R.id.chongXinFenZhangId);
		Intent intent = getIntent();
		// Three cases follow: "true" forces a re-split for txt files, "false" jumps to a matching
		// favorite, and null jumps only when that favorite also has a read record.
		String isChongXin = intent.getStringExtra("isChongXin");
		// Intent data means the activity was opened on a file URI; otherwise a SearchVo JSON extra
		// is expected.
		if (intent.getData() != null) {
			// When the check returns true, onCreate stops here and the activity stays open with no
			// content.
			if (Permission.checkPermission("")) {
				return;
			}
			if (CommonUtil.jianCeDengLu()) {
				// 验证没通过
				finish();
				return;
			}
			String filePath = UriUtil.getFilePath(intent);
			if (StringUtil.isEmpty(filePath)) {
				Util.showModal("找不到文件路径，请联系客服修复问题。", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, false);
				return;
			} else {
				// 保存文件
				File file;
				if (filePath.startsWith("content://")) {
					// 如是网址,需保存文件
					String[] split = filePath.split("/");
					// For example ".../My%20Book.TXT" becomes "my%20book.txt", which contains %
					// and so is passed to KanShuBenDiLj.decode.
					String nyrs = split[split.length - 1];
					nyrs = nyrs.toLowerCase();
					if (nyrs.contains("%")) {
						try {
							// 文件名解码
							nyrs = KanShuBenDiLj.decode(nyrs);
						} catch (Exception e) {
							Util.showModal("读取文件名出错");
							return;
						}
					}
					// 只取文件名部分
					nyrs = new File(nyrs).getName();
					if (nyrs.isEmpty() || ".".equals(nyrs) || "..".equals(nyrs)) {
						Util.showModal("读取文件名出错");
						return;
					}
					// The book folder is checked first, then the temp folder. If neither holds the
					// file, the copy is written to the temp-folder path, because file was last set
					// to it.
					file = new File(FileUtil.getKanShuPath() + nyrs);
					if (!file.exists()) {
						file = new File(FileUtil.getLinShiFilePath() + nyrs);
					}
					if (!file.exists()) {
						try {
							InputStream inputStream = GlobalData.contextTemp.getContentResolver().openInputStream(Uri.parse(filePath));
							FileUtil.saveFileWaiInput(file.getAbsolutePath(), inputStream);
							CommonUtil.i(tag, "保存文件成功");
						} catch (FileNotFoundException e) {
							CommonUtil.i(tag, "", e);
							// Execution continues after this modal, so the existence check below
							// shows a second failure message.
							Util.showModal("保存文件失败" + e.getMessage());
						}
					}
					// 保存文件后继续
					if (file.exists()) {
					} else {
						Util.showModal("保存文件失败");
						return;
					}
				} else {
					file = new File(filePath);
				}
				CommonUtil.i(tag, "length=" + file.length());
				// The id comes from the name and byte length, so reopening the same file yields
				// the same id and matches its favorite and read records.
				String id = KanShuBenDiLj.getId(file.getName(), file.length());
				searchVo = new SearchVo();
				searchVo.setId(id);
				searchVo.setFromUrl(file.getAbsolutePath());
			}
		} else {
			String searchVoStr = intent.getStringExtra("searchVo");
			searchVo = JSONArray.parseObject(searchVoStr, SearchVo.class);
		}
		CommonUtil.i(tag, "id=" + searchVo.getId());
		CommonUtil.i(tag, "filePath=" + searchVo.getFromUrl());
		// 打开数据库
		KanShuBenDiLj.daKai(searchVo);
		// 列表点击事件
		lieBiaoId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				AlbumVo tag = (AlbumVo) view.getTag(R.id.title);
				// Text already on the AlbumVo is used first, then the cache; only when both are
				// empty is the chapter read on a worker thread.
				if (StringUtil.isNotEmpty(tag.getPlayPathAacv164())) {
					daKaiNeiRong(tag, position, tag.getPlayPathAacv164());
					return;
				}
				{// 已缓存的内容
					String playPathAacv164 = hcMap.get(tag.getFromUrl());
					if (StringUtil.isNotEmpty(playPathAacv164)) {
						daKaiNeiRong(tag, position, playPathAacv164);
						return;
					}
				}
				// The dialog is cancelled in the posted runnable after a successful read; on an
				// exception only showModalXc runs.
				LoadingDialog.showDaoJiShi("加载中...", 10);
				new Thread() {
					public void run() {
						try {
							String neiRongBenDi = KanShuBenDiLj.neiRongBenDi(tag, false);
							hcMap.put(tag.getFromUrl(), neiRongBenDi);
							// Posted to the main handler so the activity start and the dialog
							// cancel run on the UI thread.
							GlobalData.handler.post(new Runnable() {
								@Override
								public void run() {
									daKaiNeiRong(tag, position, neiRongBenDi);
									LoadingDialog.cancel();
								}
							});
						} catch (Exception e) {
							Util.showModalXc(e.getMessage());
						}
					}
				}.start();
			}
		});
		// With isChongXin "true", the rule dialog opens and a default split starts at the same
		// time, and the favorites jump below is skipped.
		if (searchVo.getFromUrl().endsWith(".txt")) {
			// 是txt文件的话显示分章按钮
			button.setVisibility(View.VISIBLE);
			if ("true".equals(isChongXin)) {
				// 重新分章的点击
				chongXinFenZhangClick(null);
				fenGeZhangJie(searchVo);
				return;
			}
		}
		// 显示是否返回 收藏
		if ("false".equals(isChongXin) || isChongXin == null) {
			// 检查是否已在收藏里
			for (SearchVo vo : GlobalData.shouCangList) {
				if (vo.getId().equals(searchVo.getId())) {
					if (isChongXin == null) {
						// 检查看过的章节有记录的情况
						String key = vo.getId() + "Album" + vo.getCore() + vo.getPageNo();
						String string = ZhuanJiMapper.get(key);
						if (StringUtil.isNotEmpty(string)) {
							// 找到了,立即返回
							KanShuBenDiLj.tiaoZhuan(vo);
							finish();
							return;
						}
					} else {
						// 不重新分章就直接返回
						KanShuBenDiLj.tiaoZhuan(vo);
						finish();
						return;
					}
				}
			}
		}
		// Reached when the book is not a favorite, when a null-case favorite has no read record,
		// or when isChongXin is "true" for a non-txt file.
		fenGeZhangJie(searchVo);
	}

	/**
	 * Sends key (beiYong1) and albumTitle to the content filter, then numbers the chapter from 1.
	 * Position 0 with title "Ch" gives "1：Ch", two newlines, then the filtered text.
	 */
	private void daKaiNeiRong(AlbumVo tag, int position, String neiRongBenDi) {
		Map<String, String> ruChuCanShu = new HashMap<>();
		ruChuCanShu.put("key", tag.getBeiYong1());
		ruChuCanShu.put("albumTitle", tag.getTitle());
		// 过滤内容
		String neiRongGuoLv = GlobalData.tsInterface.neiRongGuoLv(neiRongBenDi, ruChuCanShu);
		String s = (position + 1) + "：" + tag.getTitle() + "\n\n" + neiRongGuoLv;
		Intent intent = new Intent(GlobalData.contextTemp, ActivityText.class);
		intent.putExtra("text", s);
		GlobalData.contextTemp.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时关闭数据库
		KanShuBenDiLj.close();
	}

	/**
	 * The Handler is created on the calling UI thread and receives the split result. If the worker
	 * throws, nothing is sent and the loading dialog is left to its 10 countdown.
	 */
	private void fenGeZhangJie(SearchVo searchVo) {
		LoadingDialog.showDaoJiShi("解析中...", 10);
		final Handler mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				try {
					LoadingDialog.cancel();
					Map<String, Object> doc = (Map<String, Object>) msg.obj;
					// On 200, data holds albumList, searchVo and the timing values; any other
					// status carries a message for tiShi.
					int status = (int) doc.get("status");
					if (status == 200) {
						data = (Map<String, Object>) doc.get("data");
						// 显示页面
						{
							CommonUtil.i(tag, "读取耗时=" + data.get("duQuHs"));
							CommonUtil.i(tag, "分割耗时=" + data.get("fenGeHs"));
						}
						List<AlbumVo> bookList = (List<AlbumVo>) data.get("albumList");
						SearchVo searchVo = (SearchVo) data.get("searchVo");
						ActivityAiKanShu2BenDi.this.searchVo = searchVo;
						boSearchTitleId.setText(searchVo.getTitle());// 标题
						sizeId.setText("共" + searchVo.getTracks() + "章，AI耗时" + data.get("zongHs") + "毫秒");
						AdapterKanShuBdLieBiao2 adapterKanShu2 = new AdapterKanShuBdLieBiao2(bookList);
						lieBiaoId.setAdapter(adapterKanShu2);
					} else {
						String message = (String) doc.get("message");
						tiShi(message);
					}
				} catch (Exception e) {
					ApiResponse.returnErrorMsg("本地书籍2接口-数据显示失败", e);
					Util.showModal("本地书籍2接口-数据显示失败");
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					TsApi homeApi = new TsApi();
					Object doc = homeApi.fenGeZhangJie(searchVo);
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = doc;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					CommonUtil.i(tag, "", e);
				}
			}
		}.start();
	}

	// 提示某些不能分章的情况
	private void tiShi(String tishi) {
		// An encryption message is split on "@@" and the part before it is the title. For example,
		// "Book @@ 加密" gives "Book", which is appended to souSuoUrl from config "1673". Both
		// buttons finish the activity.
		if (tishi.contains("加密")) {
			String title = tishi.split("@@")[0].trim();
			Util.showModal(title + "\n\n该文件已被kindle加密，是否搜索未加密版本？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 打开搜索网址后,本界面关闭
					JSONObject json = YeWuUtil.getPzConfigJson("1673");
					String souSuoUrl = json.getString("souSuoUrl");
					String url = souSuoUrl + title;
					if (StringUtil.isNotEmpty(souSuoUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						GlobalData.contextTemp.startActivity(intent);
					}
					finish();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			Util.showModal(tishi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, false);
		}
	}

	/**
	 * Called from the layout button and from onCreate with a null view; the txt test here is a
	 * plain contains, unlike the endsWith check in onCreate.
	 */
	public void chongXinFenZhangClick(View view) {
		if (searchVo == null || StringUtil.isEmpty(searchVo.getFromUrl())) {
			finish();
			return;
		}
		if (!searchVo.getFromUrl().contains("txt")) {
			Util.showModal("失败：只有txt格式的文件，才支持重新分章！");
			return;
		}
		try {
			ListView lieBiaoId = (ListView) Util.getDialog(this, R.layout.dialog_kanshu_fenzhang).findViewById(R.id.lieBiaoId);
			// 弹框
			JSONObject pzJsonObject = YeWuUtil.getPzConfigJson("1299");
			// Each rule's list-item tag is a JSONObject whose zhengZe and fangFa values are stored
			// in beiYong2 and beiYong3 before the split is rerun.
			JSONArray guiZeList = pzJsonObject.getJSONArray("guiZeList");
			AdapterKanShuBdFenZhang adapter = new AdapterKanShuBdFenZhang(guiZeList, searchVo);
			lieBiaoId.setAdapter(adapter);
			lieBiaoId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
					// 关闭弹框,调分章接口
					Util.guanBiDialog();
					JSONObject tag = (JSONObject) view.getTag(R.id.title);
					searchVo.setBeiYong2(tag.getString("zhengZe"));
					searchVo.setBeiYong3(tag.getString("fangFa"));
					fenGeZhangJie(searchVo);
				}
			});
		} catch (Exception e) {
			String tishi = "重新分章报错\n" + StringUtil.exceptionToString(e);
			Util.showModal(tishi);
			LogUtilHou.i(this.tag, tishi);
			LogUtilHou.setHouTai();
		}
	}

	// 导入
	public void daoRuClick(View view) {
		if (data == null) {
			finish();
			return;
		}
		if (Permission.checkPermission("")) {
			return;
		}
		// Sets KanShuBenDiLj's static isShuaXin flag before the import starts.
		KanShuBenDiLj.isShuaXin = true;// 刷新
		shuoMingId.setTextColor(GlobalData.contextTemp.getResources().getColor(R.color.chengSe));
		LoadingDialog.show("导入中...");
		// Each message is status text for shuoMingId; text containing "成功" closes the activity.
		daoRuXc(data, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String tishi = (String) msg.obj;
					shuoMingId.setText(tishi);
					if (tishi.contains("成功")) {
						finish();
					}
				} catch (Exception ex) {
				}
			};
		});
	}

	/**
	 * Runs daoRu off the UI thread and cancels the loading dialog once daoRu returns.
	 */
	private void daoRuXc(Map<String, Object> data, Handler mHandler) {
		new Thread() {
			public void run() {
				KanShuBenDiLj.daoRu(data, mHandler);
				LoadingDialog.cancel();
			}
		}.start();
	}

}
