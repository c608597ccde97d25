/*
 * Screen for syncing reading data and local book files with the cloud store behind
 * WangPanAlBeiFenLj, plus the automatic-upload settings. The query, upload and download actions
 * each start a background thread that compares local MD5 values with those returned by selectQiTa,
 * builds progress or result text, and posts UI updates through GlobalData.handler. A book counts
 * as stored in the cloud only when its beiYong6 path ends with the current user's getAlDlId(). The
 * shared dataList is filled by download() with books that have a cloud copy but no local file, and
 * wenJianXzClick then downloads exactly that list. Each settings toggle writes its flag to a file
 * with FileUtil.saveFile.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.vo.KeyVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityShuJuTongBu extends MyActivity {
	String tag = "ActivityShuJuBeiFen接口";
	Context context;
	Switch ziDongSwitchId, wifiSwitchId;
	TextView textId, biaoTiId, shiJianTextId, shuJuShuoMingId, text2Id;
	Button wenJianId;
	LinearLayout linerId;

	/**
	 * Shared between the worker threads of upload, download and wenJianXzClick; each clears and
	 * refills it before use, so whichever action ran last decides its contents.
	 */
	List<SearchVo> dataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shu_ju_tong_bu);
		context = this;

		ziDongSwitchId = findViewById(R.id.ziDongSwitchId);
		wifiSwitchId = findViewById(R.id.wifiSwitchId);

		textId = (TextView) findViewById(R.id.textId);
		biaoTiId = (TextView) findViewById(R.id.biaoTiId);
		linerId = findViewById(R.id.linerId);
		shiJianTextId = (TextView) findViewById(R.id.shiJianTextId);
		shuJuShuoMingId = (TextView) findViewById(R.id.shuJuShuoMingId);
		wenJianId = findViewById(R.id.wenJianId);
		text2Id = findViewById(R.id.text2Id);
		TextView shuoMingText = (TextView) findViewById(R.id.shuoMingId);

		// Flag value 1 means on; turning it off writes 2, so any value other than 1 is treated as
		// off here.
		if (WangPanAlBeiFenLj.ziDongShangChuanFlag == 1) {
			ziDongSwitchId.setChecked(true);
			shuJuShuoMingId.setVisibility(View.GONE);
		} else {
			ziDongSwitchId.setChecked(false);
			linerId.setVisibility(View.GONE);
		}
		if (WangPanAlBeiFenLj.shuJiWifiFlag == 1) {
			wifiSwitchId.setChecked(true);
		} else {
			wifiSwitchId.setChecked(false);
		}

		// jianCeUploadHour is a step index: steps 1 to 6 are tens of minutes and higher steps are
		// hours minus 6. For example, 3 shows "30分钟" and 8 shows "2小时".
		if (WangPanAlBeiFenLj.jianCeUploadHour > 6) {
			shiJianTextId.setText((WangPanAlBeiFenLj.jianCeUploadHour - 6) + "小时");
		} else {
			shiJianTextId.setText((WangPanAlBeiFenLj.jianCeUploadHour * 10) + "分钟");
		}
		// Paired with WangPanAlBeiFenLj.shutdown() in onDestroy, so each creation of this screen
		// is matched by one shutdown.
		WangPanAlBeiFenLj.initXc();

		JSONObject jsonObject = YeWuUtil.getPzConfigJson("1899");
		// The description text from config "1899" replaces the layout text only when its kaiGuan
		// field is "1"; otherwise the layout default stays.
		if ("1".equals(jsonObject.getString("kaiGuan"))) {
			shuoMingText.setText(jsonObject.getString("value"));
		}
		// 防止息屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WangPanAlBeiFenLj.shutdown();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void chaXunClick(View view) {
		if (CommonUtil.quChong("chaXunClick", 2000)) {
			Util.showModal("2秒内只能点击一次，请稍等一会。");
			return;
		}

		if (WangPanAlBeiFenLj.kongJianTiShi()) {
			return;
		}
		// Hides the pending-download button and its label, because the list behind them may no
		// longer match after a new query.
		wenJianId.setVisibility(View.GONE);
		text2Id.setVisibility(View.GONE);
		LoadingDialog.show();
		new Thread() {
			public void run() {
				try {
					StringBuilder sbb = new StringBuilder();
					// selectQiTa returns one JSON entry per key of getQiTaMap, holding md5, time,
					// fileId and url. A key missing from the result means the cloud has nothing
					// for it.
					JSONObject cloudDo = WangPanAlBeiFenLj.selectQiTa();
					for (Map.Entry<String, String> entry : WangPanAlBeiFenLj.getQiTaMap().entrySet()) {
						String key = entry.getKey();
						// 用于显示给用户的名称
						String value = entry.getValue();

						JSONObject cloudJson = cloudDo.getJSONObject(key);
						if (cloudJson != null) {
							String cloudMd5 = cloudJson.getString("md5");
							String benDiMd5 = WangPanAlBeiFenLj.getValueMd5(key).getString("md5");
							if (key.equals("shouCangListStr")) {
								WangPanAlBeiFenLj.ceShiData(benDiMd5, cloudMd5);
							}
							if (benDiMd5.equals(cloudMd5)) {
								sbb.append("<div>" + value + "：本地和云端数据相同<br>");
							} else {
								sbb.append(
										"<div><span  style='color:#FF6600;'>" + value + "：本地和云端数据不相同</span><br>");
							}
							sbb.append("上传时间：" + cloudJson.getString("time") + "</div>");
						} else {
							sbb.append("<div><span  style='color:#FF6600;'>" + value + "：云端没有数据，请上传</span></div>");
						}
					}

					// 2、书籍源文件
					List<String> noFile = new ArrayList<>();
					int bookUpload = 0;// 未上传的数量
					int bookDown = 0;// 未下载的数量
					// Only books whose core equals kanShuBenDi are checked. A book without a valid
					// cloud path goes to noFile if its local file is missing, and otherwise counts
					// toward bookUpload. A book with a valid cloud path but no local file counts
					// toward bookDown, and a book with both is not counted.
					for (SearchVo vo : GlobalData.shouCangList) {
						if (GlobalData.kanShuBenDi.equals(vo.getCore())) {
							// 云端路径
							String cloudPath = vo.getBeiYong6();
							if (StringUtil.isEmpty(cloudPath)) {
								cloudPath = null;
							} else if (StringUtil.isNotEmpty(cloudPath)) {
								if (!cloudPath.endsWith(GlobalData.sysUserVo.getAlDlId())) {
									cloudPath = null;
								}
							}

							File file = new File(vo.getFromUrl());
							if (StringUtil.isEmpty(cloudPath)) {
								// 2.1、如果没有云端路径，代表要上传。
								if (!file.exists()) {
									noFile.add(vo.getFromUrl());
								} else {
									bookUpload++;
								}
							} else {
								if (!file.exists()) {
									bookDown++;
								}
							}
						}
					}
					sbb.append("书籍源文件：未上传的共" + bookUpload + "个。<br><br>");
					int yiCu = noFile.size();
					if (yiCu != 0) {
						String infoMsg0 = "书籍源文件：<span  style='color:#FF6600;'>不能上传的共" + yiCu + "个(没有本地文件)</span><br>";
						String infoMsg = "";
						// At most five missing paths are listed, with the storage root removed.
						// For example, with 7 missing the header says "前5个" and the loop stops at
						// index 5.
						if (yiCu > 5) {
							infoMsg = infoMsg0 + "名单(前5个)：<br>";
						} else {
							infoMsg = infoMsg0 + "名单：<br>";
						}
						for (int i = 0; i < yiCu; i++) {
							if (i >= 5) {
								break;
							}
							infoMsg = infoMsg + noFile.get(i).replace(FileUtil.getCunChuPath(), "") + "<br>";
						}
						sbb.append(infoMsg);
					}
					sbb.append("<div>书籍源文件：未下载的共" + bookDown + "个。</div>");

					// The TextView is only touched on the main thread, so the HTML result is
					// posted there along with closing the loading dialog.
					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							textId.setText(Html.fromHtml(sbb.toString()));
							LoadingDialog.cancel();
						}
					});
				} catch (Exception e) {
					String msg = e.getMessage();
					// Exceptions whose message contains "失败ts" are only shown to the user, not
					// passed to returnErrorJieXi. A null message is reported and also shown.
					if (msg == null || !msg.contains("失败ts")) {
						ApiResponse.returnErrorJieXi("查询-" + msg, e);
					}
					Util.showModalXc("查询-" + msg);
				}
			}
		}.start();
	}

	public void uploadClick(View view) {
		if (CommonUtil.quChong("uploadClick", 2000)) {
			Util.showModal("2秒内只能点击一次，请稍等一会。");
			return;
		}

		// 空间提示
		if (WangPanAlBeiFenLj.kongJianTiShi()) {
			return;
		}

		// Blocks a manual upload while the automatic upload task holds this flag.
		if (WangPanAlBeiFenLj.uploadSuo) {
			Util.showModal("自动上传-任务正在执行，请稍等一会。");
			return;
		}
		wenJianId.setVisibility(View.GONE);
		text2Id.setVisibility(View.GONE);

		textId.setText("上传中...");
		LoadingDialog.showJinDu("上传中...");

		new Thread() {
			public void run() {
				try {
					// 一、显示进度用
					List<String> list = new ArrayList<String>();

					// 删除书籍
					List<KeyVo> list1 = KeyMapper.getListLike("deleteYunDuan");
					// Each matching key record stands for a book removed from the local shelf.
					// Their cloud source files are deleted before new uploads start.
					int yiCu = list1.size();
					if (yiCu != 0) {
						list.add("本地书架删除过" + yiCu + "本书\n现在开始删除网盘内的书籍源文件\n请稍等几秒...");
						showJinDuXc(list);
						WangPanAlBeiFenLj.deleteList(list1);
						// The progress list works like a stack: the temporary "please wait" line
						// is dropped before the next step adds its own line.
						list.remove(list.size() - 1);
					}
					// 开始原文件上传
					dataList.clear();

					// 2、书籍源文件
					for (SearchVo vo : GlobalData.shouCangList) {
						if (GlobalData.kanShuBenDi.equals(vo.getCore())) {
							// 云端路径
							String cloudPath = vo.getBeiYong6();
							if (StringUtil.isEmpty(cloudPath)) {
								cloudPath = null;
							} else if (StringUtil.isNotEmpty(cloudPath)) {
								if (!cloudPath.endsWith(GlobalData.sysUserVo.getAlDlId())) {
									cloudPath = null;
								}
							}
							// Only books without a valid cloud path whose local file exists are
							// uploaded; books with missing files are silently skipped here.
							if (StringUtil.isEmpty(cloudPath)) {
								File file = new File(vo.getFromUrl());
								if (file.exists()) {
									dataList.add(vo);
								}
							}
						}
					}
					int bookUpload = dataList.size();
					if (bookUpload != 0) {
						list.add("书籍源文件：开始上传...");
						showJinDuXc(list);
						// 3.2上传文件
						WangPanAlBeiFenLj.uploadShuJiDuo(dataList);
						list.remove(list.size() - 1);
						list.add("书籍源文件：上传成功-共" + bookUpload + "个\n\n");
						showJinDuXc(list);
					}

					// 四、其它
					// 3、拿出要上传的数据
					JSONObject cloudDo = WangPanAlBeiFenLj.selectQiTa();
					for (Map.Entry<String, String> entry : WangPanAlBeiFenLj.getQiTaMap().entrySet()) {
						String key = entry.getKey();
						// 用于显示给用户的名称
						String val = entry.getValue();

						JSONObject valJson = WangPanAlBeiFenLj.getValueMd5(key);
						String benDiMd5 = valJson.getString("md5");
						String value = valJson.getString("value");
						// 文件
						String fileName = key + "_" + benDiMd5 + ".da";
						JSONObject cloudJson = cloudDo.getJSONObject(key);
						// When the MD5 values match, the "same" line is added and continue skips
						// the upload and the success line. An existing cloud record passes its
						// fileId to uploadQiTa, and a missing record passes null.
						if (cloudJson != null) {
							String cloudMd5 = cloudJson.getString("md5");
							if (benDiMd5.equals(cloudMd5)) {
								list.add(val + "：本地和云端数据相同，不用上传。\n\n");
								continue;
							} else {
								list.add(val + "：开始上传...\n\n");
								showJinDuXc(list);
								WangPanAlBeiFenLj.uploadQiTa(fileName, value, cloudJson.getString("fileId"));
							}
						} else {
							list.add(val + "：开始上传...\n\n");
							showJinDuXc(list);
							WangPanAlBeiFenLj.uploadQiTa(fileName, value, null);
						}
						list.remove(list.size() - 1);
						list.add(val + "：上传成功\n\n");
						// Called only after the favorites list upload has succeeded.
						if (key.equals("shouCangListStr")) {
							JiLuLuoJi.saveShouCangListStr();
						}

					}
					// Final refresh also shows the "same, no upload" lines that were added without
					// their own refresh.
					showJinDuXc(list);
				} catch (Exception e) {
					String msg = e.getMessage();
					if (msg == null || !msg.contains("失败ts")) {
						ApiResponse.returnErrorJieXi("上传-" + msg, e);
					}
					Util.showModalXc("上传-" + msg);
				} finally {
					// Runs on success and failure alike, so the progress dialog never stays open
					// after the thread ends.
					LoadingDialog.cancel();
				}
			}
		}.start();
	}

	public void downloadClick(View view) {
		// isNetworkShow returning true stops the download before the repeat-click check.
		if (Util.isNetworkShow()) {
			return;
		}
		if (CommonUtil.quChong("downloadClick", 2000)) {
			Util.showModal("2秒内只能点击一次，请稍等一会。");
			return;
		}
		if (WangPanAlBeiFenLj.uploadSuo) {
			Util.showModal("自动上传-任务正在执行，请稍等一会。");
			return;
		}
		// Downloading overwrites local data, so download() runs only from the confirm button of
		// this dialog.
		Util.showModalQuXiao("下载之后，将会覆盖本地数据，是否下载？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download();
			}
		}, false);
	}

	private void download() {
		wenJianId.setVisibility(View.GONE);
		text2Id.setVisibility(View.GONE);

		textId.setText("下载中...");
		LoadingDialog.show("下载中...");
		new Thread() {
			public void run() {
				try {
					// 一、显示进度用
					List<String> list = new ArrayList<String>();
					// 2、拿出云端的数据
					JSONObject cloudDo = WangPanAlBeiFenLj.selectQiTa();
					for (Map.Entry<String, String> entry : WangPanAlBeiFenLj.getQiTaMap().entrySet()) {
						String key = entry.getKey();
						// 用于显示给用户的名称
						String value = entry.getValue();
						JSONObject cloudJson = cloudDo.getJSONObject(key);
						if (cloudJson != null) {
							String cloudMd5 = cloudJson.getString("md5");
							String benDiMd5 = WangPanAlBeiFenLj.getValueMd5(key).getString("md5");
							if (key.equals("shouCangListStr")) {
								WangPanAlBeiFenLj.ceShiData(benDiMd5, cloudMd5);
							}
							if (benDiMd5.equals(cloudMd5)) {
								list.add(value + "：本地和云端数据相同，不用下载。\n\n");
							} else {
								list.add(value + "：开始下载...\n\n");
								showJinDuXc(list);
								// Downloaded content is handed to slsChuLi for every key. In
								// addition, jingHuaStr is parsed into GlobalData.jingHuaList and
								// shuQianStr is passed to ShuQianMapper.
								String val = WangPanAlBeiFenLj.xiaZaiQiTa(cloudJson.getString("url"));

								// The favorites list gets an extra "processing" line because its
								// handling follows the download as a separate step.
								if ("shouCangListStr".equals(key)) {
									list.remove(list.size() - 1);
									list.add(value + "：正在处理数据...\n\n");
									showJinDuXc(list);
								}
								CommonUtil.slsChuLi(key, val, true);
								if ("jingHuaStr".equals(key)) {
									GlobalData.jingHuaList = JSON.parseArray(val, JingHuaVo.class);
								} else if ("shuQianStr".equals(key)) {
									ShuQianMapper.setListQuan(val);
								}
								// 其他需要保存文件
								if (!"shouCangListStr".equals(key) && !"shuQianStr".equals(key)) {
									FileUtil.saveFile(key, val);
								}

								list.remove(list.size() - 1);
								list.add(value + "：下载成功\n\n");
							}
						} else {
							list.add(value + "：云端没有数据，无法下载\n\n");
						}
					}
					showJinDuXc(list);
					// 开始重新设置
					dataList.clear();
					// 3、书籍源文件
					for (SearchVo vo : GlobalData.shouCangList) {
						if (GlobalData.kanShuBenDi.equals(vo.getCore())) {
							// 云端路径
							String cloudPath = vo.getBeiYong6();
							if (StringUtil.isEmpty(cloudPath)) {
								cloudPath = null;
							} else if (StringUtil.isNotEmpty(cloudPath)) {
								if (!cloudPath.endsWith(GlobalData.sysUserVo.getAlDlId())) {
									cloudPath = null;
								}
							}
							// 有云端路径但本地没有文件，代表要下载。
							if (StringUtil.isNotEmpty(cloudPath)) {
								File file = new File(vo.getFromUrl());
								if (!file.exists()) {
									dataList.add(vo);
								}
							}
						}
					}
					// Captured as a final local for the posted Runnable. The download-files button
					// and its label appear only when at least one book is pending.
					final int size = dataList.size();
					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							if (size != 0) {
								wenJianId.setVisibility(View.VISIBLE);
								text2Id.setVisibility(View.VISIBLE);
								text2Id.setText("书籍源文件：未下载的共" + size + "个。");
							}
							// Called directly rather than through showJinDuXc because this already
							// runs on the main thread, and the worker no longer changes the list.
							showJinDu(list);
						}
					});
				} catch (Exception e) {
					String msg = e.getMessage();
					if (msg == null || !msg.contains("失败ts")) {
						ApiResponse.returnErrorJieXi("下载-" + msg, e);
					}
					Util.showModalXc("下载-" + msg);
				} finally {
					LoadingDialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * Downloads the books that download() placed in dataList, so the button is meaningful only
	 * after a download pass.
	 */
	public void wenJianXzClick(View view) {
		if (CommonUtil.quChong("wenJianXzClick", 2000)) {
			Util.showModal("2秒内只能点击一次，请稍等一会。");
			return;
		}
		LoadingDialog.showJinDu("下载中...");
		new Thread() {
			public void run() {
				try {
					// Count is read before the download so that the success message can report it
					// after the list is cleared.
					int size = dataList.size();
					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							text2Id.setText("书籍源文件：开始下载...");
						}
					});
					// 3.2下载文件
					WangPanAlBeiFenLj.xiaZaiShuJiDuo(dataList);
					// Cleared only on success; after a failure the list is kept so that a second
					// click retries the same books.
					dataList.clear();
					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							// INVISIBLE rather than GONE keeps the button's space in the layout
							// while hiding it.
							wenJianId.setVisibility(View.INVISIBLE);
							text2Id.setText("书籍源文件：下载成功-共" + size + "个");
						}
					});
				} catch (Exception e) {
					String msg = e.getMessage();
					if (msg == null || !msg.contains("失败ts")) {
						ApiResponse.returnErrorJieXi("下载源文件接口-" + msg, e);
					}
					Util.showModalXc("下载源文件-" + msg);
				} finally {
					LoadingDialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * 自动上传：1：开启
	 * 
	 * @param v
	 */
	public void ziDongClick(View v) {

		// Turning off applies and saves at once. Turning on waits for the warning dialog to be
		// confirmed. Each branch sets the switch explicitly, so its state follows the flag rather
		// than the tap, and cancelling resets it to off.
		if (WangPanAlBeiFenLj.ziDongShangChuanFlag == 1) {
			// 关闭自动上传
			try {
				ziDongSwitchId.setChecked(false);
				WangPanAlBeiFenLj.ziDongShangChuanFlag = 2;
				linerId.setVisibility(View.GONE);
				shuJuShuoMingId.setVisibility(View.VISIBLE);
				FileUtil.saveFile("ziDongShangChuanFlag", "" + WangPanAlBeiFenLj.ziDongShangChuanFlag);
			} catch (Exception e) {
				Util.showModal("保存配置报错");
			}
		} else {
			// 弹出提示
			Util.showModal("如果多台设备同时使用，请关闭自动上传，否则会导致其它设备上传的数据丢失。因为每次上传都会删除旧数据。",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								ziDongSwitchId.setChecked(true);
								WangPanAlBeiFenLj.ziDongShangChuanFlag = 1;
								linerId.setVisibility(View.VISIBLE);
								shuJuShuoMingId.setVisibility(View.GONE);
								FileUtil.saveFile("ziDongShangChuanFlag", "" + WangPanAlBeiFenLj.ziDongShangChuanFlag);
							} catch (Exception e) {
								Util.showModal("保存配置报错");
							}
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ziDongSwitchId.setChecked(false);
						}
					});
		}

	}

	public void wifiClick(View view) {

		// Flips between 1 and 2 and saves the new value as a string, the same format that onCreate
		// compares with 1.
		if (WangPanAlBeiFenLj.shuJiWifiFlag == 1) {
			wifiSwitchId.setChecked(false);
			WangPanAlBeiFenLj.shuJiWifiFlag = 2;
		} else {
			wifiSwitchId.setChecked(true);
			WangPanAlBeiFenLj.shuJiWifiFlag = 1;
		}
		FileUtil.saveFile("shuJiWifiFlag", "" + WangPanAlBeiFenLj.shuJiWifiFlag);
	}

	public void jianCeShiJianClick(View v) {
		View dialog = Util.getDialog(context, R.layout.dialog_shi_jian);
		TextView textId = (TextView) dialog.findViewById(R.id.textId);
		TextView jianView = (TextView) dialog.findViewById(R.id.jianId);
		TextView jiaView = (TextView) dialog.findViewById(R.id.jiaId);
		SeekBar shiJianSbId = dialog.findViewById(R.id.shiJianSbId);

		// Only this handler writes jianCeUploadHour to file. The buttons and the seek bar below
		// change just the in-memory value.
		Util.guanBiHuiDiao(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					FileUtil.saveFile("jianCeUploadHour", "" + WangPanAlBeiFenLj.jianCeUploadHour);
				} catch (Exception e) {
					ApiResponse.returnErrorMsgShow("保存配置失败", e);
				}
			}
		});

		int size = WangPanAlBeiFenLj.jianCeUploadHour;
		if (size > 6) {
			textId.setText("检测时间：" + (size - 6) + "小时");
		} else {
			textId.setText("检测时间：" + (size * 10) + "分钟");
		}
		shiJianSbId.setProgress(size);
		jianView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus stops at step 1 (10 minutes), and plus, further down, stops at step 30.
				// For example, step 30 shows 24 hours. Both update the dialog text and the
				// screen's shiJianTextId.
				int jian = WangPanAlBeiFenLj.jianCeUploadHour - 1;
				if (jian < 1) {
					return;
				}
				if (jian > 6) {
					textId.setText("检测时间：" + (jian - 6) + "小时");
					shiJianTextId.setText((jian - 6) + "小时");
				} else {
					textId.setText("检测时间：" + (jian * 10) + "分钟");
					shiJianTextId.setText((jian * 10) + "分钟");
				}
				WangPanAlBeiFenLj.jianCeUploadHour = jian;
				shiJianSbId.setProgress(jian);
			}
		});

		jiaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int jia = WangPanAlBeiFenLj.jianCeUploadHour + 1;
				if (jia > 30) {
					return;
				}
				if (jia > 6) {
					textId.setText("检测时间：" + (jia - 6) + "小时");
					shiJianTextId.setText((jia - 6) + "小时");
				} else {
					textId.setText("检测时间：" + (jia * 10) + "分钟");
					shiJianTextId.setText((jia * 10) + "分钟");
				}
				WangPanAlBeiFenLj.jianCeUploadHour = jia;
				shiJianSbId.setProgress(jia);
			}
		});
		// 监听seekbar状态改变
		shiJianSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// 手指离开seekbar时触发
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			// 手指触摸到seekBar时触发
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// 在seekBar滚动时触发
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A progress of 0 is ignored, so the stored step stays at 1 or higher. This
				// listener also runs when the buttons call setProgress, and it repeats the same
				// text update.
				int jian = seekBar.getProgress();
				if (jian < 1) {
					return;
				}
				if (jian > 6) {
					textId.setText("检测时间：" + (jian - 6) + "小时");
					shiJianTextId.setText((jian - 6) + "小时");
				} else {
					textId.setText("检测时间：" + (jian * 10) + "分钟");
					shiJianTextId.setText((jian * 10) + "分钟");
				}
				WangPanAlBeiFenLj.jianCeUploadHour = jian;
			}
		});
	}

	/**
	 * 显示进度专用-xc
	 * 
	 * @param list
	 */
	private void showJinDuXc(List<String> list) {
		// Posts a snapshot because the worker thread keeps adding and removing lines after
		// posting. Iterating the live list on the main thread could show a later state or fail
		// during a concurrent change.
		final List<String> copy = new ArrayList<>(list);
		GlobalData.handler.post(new Runnable() {
			@Override
			public void run() {
				showJinDu(copy);
			}
		});
	}

	/**
	 * 显示进度
	 * 
	 * @param list
	 */
	private void showJinDu(List<String> list) {
		// Entries are joined in order without separators, since each one carries its own line
		// breaks.
		String str = "";
		for (String s : list) {
			str += s;
		}
		textId.setText(str);
	}
}
