/*
 * Builds the account tab from the shared login state in GlobalData.sysUserVo. onCreateView binds
 * every view, hides all test and ad buttons, and calls update() to fill the header. It then
 * reveals some of those buttons for a fixed account id or user name, and wires each row to start
 * an activity or run a utility. update() runs again from onActivityResult, so the header refreshes
 * after any activity started for a result returns. initData() turns the enabled entries of config
 * 1602 into a rotating banner whose clicks OnBannerClick dispatches by type. gengXinJieKou()
 * requests update data on a worker thread and hands the parsed JSON to a main-thread Handler.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.ms.common.luoji.AppNbxzLj;
import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.WangPanAlLj;
import cn.ms.gao.chuanshanjia.JiLiService;
import cn.ms.gao.util.ChaPingUtil;
import cn.ms.gao.util.JiLiUtil;
import cn.ms.gao.util.XinXiLiuUtil;
import cn.ms.sys.ApiResponse;
import cn.ms.sys.Permission;
import cn.ms.util.AesUtil;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.JarUtil;
import cn.ms.util.JsonUtil;
import cn.ms.util.KeFuUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号-页面接口
 */
public class FrameZhangHao extends Fragment implements com.youth.banner.listener.OnBannerListener {

	/**
	 * Log tag passed to CommonUtil.i when the background avatar fetch in update() fails.
	 */
	private static final String tag = "账号页面接口";

	/**
	 * Set from getContext() in onCreateView; every Intent the listeners build uses it, so it is
	 * null until the view has been created.
	 */
	Context context;

	/**
	 * Hidden by initData whenever there are no enabled images or the shared ten-minute window has
	 * not yet passed.
	 */
	Banner banner;
	ImageView userAvatarId;
	TextView userNameId;
	TextView userNoId;
	TextView lingPaiTextId;
	LinearLayout zhuanLingPaiId;
	LinearLayout huanCunGuanLiId;
	LinearLayout shuJuBeiFenId;
	LinearLayout xiaZaiGuanLiId;
	LinearLayout jianChaGengXinId;
	LinearLayout appXaiZaiId;
	LinearLayout fenXiangId;

	LinearLayout jiaoChengId;
	LinearLayout zhangHaoGuanLiId;
	LinearLayout sheZhiId;

	/**
	 * Photo URLs of the enabled config 1602 entries, kept in the same order as list1602 so that
	 * one banner position indexes both lists.
	 */
	List<String> imageList = new ArrayList<>();
	/**
	 * Enabled config 1602 entries; null means not loaded yet, so a later initData on the same
	 * instance reuses both lists instead of appending to imageList again.
	 */
	com.alibaba.fastjson.JSONArray list1602;


	/**
	 * Binds every view before anything else, because update() and the listeners below read the
	 * fields assigned here.
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_zhang_hao, container, false);
		context = getContext();
		// Records this page in shared state; the same "zhangHaoYeMian" string is passed to
		// JiLiService.load by the test buttons.
		GlobalData.yeMian = "zhangHaoYeMian";

		banner = view.findViewById(R.id.bannerId);
		userAvatarId = view.findViewById(R.id.userAvatarId);
		userNameId = view.findViewById(R.id.userNameId);
		userNoId = view.findViewById(R.id.userNoId);
		lingPaiTextId = view.findViewById(R.id.lingPaiTextId);
		TextView jianChaTextView = view.findViewById(R.id.jianChaTextId);
		zhuanLingPaiId = view.findViewById(R.id.zhuanLingPaiId);
		huanCunGuanLiId = view.findViewById(R.id.huanCunGuanLiId);
		shuJuBeiFenId = view.findViewById(R.id.shuJuBeiFenId);
		xiaZaiGuanLiId = view.findViewById(R.id.xiaZaiGuanLiId);
		jianChaGengXinId = view.findViewById(R.id.jianChaGengXinId);
		jiaoChengId = view.findViewById(R.id.jiaoChengId);
		Button gongJuButton = view.findViewById(R.id.gongJuId);
		Button yueDuButton = view.findViewById(R.id.yueDuId);
		sheZhiId = view.findViewById(R.id.sheZhiId);
		zhangHaoGuanLiId = view.findViewById(R.id.zhangHaoGuanLiId);
		Button dengLuButton = view.findViewById(R.id.dengLuId);
		LinearLayout keFuLayout = view.findViewById(R.id.keFuId);

		Button jiLiButton = view.findViewById(R.id.jiLiId);
		Button jiLiTempButton = view.findViewById(R.id.jiLiTempId);
		Button chaPingButton = view.findViewById(R.id.chaPingId);
		Button xinXiLiuButton = view.findViewById(R.id.xinXiLiuButId);

		Button jiLicButton = view.findViewById(R.id.jiLicId);
		Button jiLic2Button = view.findViewById(R.id.jiLicId2);
		Button chaPingcButton = view.findViewById(R.id.chaPingcId);
		Button quanPingcButton = view.findViewById(R.id.quanPingcId);

		Button xinXiLiucButton = view.findViewById(R.id.xinXiLiucId);
		Button xinXiLiucButton22 = view.findViewById(R.id.xinXiLiucId2);
		Button dbButton = view.findViewById(R.id.dbId);
		Button webTestButton = view.findViewById(R.id.webTestId);
		Button neiBuChButton = view.findViewById(R.id.neiBuChId);
		FrameLayout xinXiLiuId = view.findViewById(R.id.xinXiLiuId);
		Button ceShiButton = view.findViewById(R.id.ceShiId);
		Button ceShiButton2 = view.findViewById(R.id.ceShiId2);
		Button ceShiButton3 = view.findViewById(R.id.ceShiId3);
		Button pingJiaButton = view.findViewById(R.id.pingJiaId);

		appXaiZaiId = view.findViewById(R.id.appXaiZaiId);
		fenXiangId = view.findViewById(R.id.fenXiangId);

		// Every test and ad button starts hidden; the id and user-name checks after update()
		// reveal some of them again.
		gongJuButton.setVisibility(View.GONE);
		yueDuButton.setVisibility(View.GONE);
		ceShiButton.setVisibility(View.GONE);
		ceShiButton2.setVisibility(View.GONE);
		ceShiButton3.setVisibility(View.GONE);
		pingJiaButton.setVisibility(View.GONE);

		jiLiButton.setVisibility(View.GONE);
		chaPingButton.setVisibility(View.GONE);
		xinXiLiuButton.setVisibility(View.GONE);
		xinXiLiucButton.setVisibility(View.GONE);
		xinXiLiucButton22.setVisibility(View.GONE);
		dbButton.setVisibility(View.GONE);
		webTestButton.setVisibility(View.GONE);
		neiBuChButton.setVisibility(View.GONE);
		chaPingcButton.setVisibility(View.GONE);
		quanPingcButton.setVisibility(View.GONE);
		jiLicButton.setVisibility(View.GONE);
		jiLic2Button.setVisibility(View.GONE);
		jiLiTempButton.setVisibility(View.GONE);
		xinXiLiuId.setVisibility(View.GONE);

		// Needs the row fields above to be bound, since it only toggles their visibility and text.
		update();

		// Only the account with exactly this id sees the full set of test buttons, including the
		// rating button whatever config 1672 says.
		if ("p872379fhs2k".equals(GlobalData.sysUserVo.getId())) {
			gongJuButton.setVisibility(View.VISIBLE);
			yueDuButton.setVisibility(View.VISIBLE);
			ceShiButton.setVisibility(View.VISIBLE);
			ceShiButton2.setVisibility(View.VISIBLE);
			ceShiButton3.setVisibility(View.VISIBLE);
			pingJiaButton.setVisibility(View.VISIBLE);

			jiLiButton.setVisibility(View.VISIBLE);
			jiLiTempButton.setVisibility(View.VISIBLE);
			chaPingButton.setVisibility(View.VISIBLE);
			xinXiLiuButton.setVisibility(View.VISIBLE);
			xinXiLiucButton.setVisibility(View.VISIBLE);
			xinXiLiucButton22.setVisibility(View.VISIBLE);
			dbButton.setVisibility(View.VISIBLE);
			webTestButton.setVisibility(View.VISIBLE);
			neiBuChButton.setVisibility(View.VISIBLE);
			chaPingcButton.setVisibility(View.VISIBLE);
			quanPingcButton.setVisibility(View.VISIBLE);
			jiLicButton.setVisibility(View.VISIBLE);
			jiLic2Button.setVisibility(View.VISIBLE);
		}
		// A user with this user name sees only the four ad test buttons.
		if ("测试".equals(GlobalData.sysUserVo.getUserName())) {
			jiLiButton.setVisibility(View.VISIBLE);
			jiLiTempButton.setVisibility(View.VISIBLE);
			chaPingButton.setVisibility(View.VISIBLE);
			xinXiLiuButton.setVisibility(View.VISIBLE);
		}

		// The notice from config 160 appears only when its flag is "1" and its value is non-empty;
		// an exception here also skips initData, leaving the banner as the layout defines it.
		try {
			TextView gongGaoTextView = view.findViewById(R.id.gongGaoId);
			String flag = YeWuUtil.getPzConfigFlag("160");
			if ("1".equals(flag)) {
				String v = YeWuUtil.getPzConfigValue("160");
				if (StringUtil.isNotEmpty(v)) {
					gongGaoTextView.setText(v);
					gongGaoTextView.setVisibility(View.VISIBLE);
				}
			}

			initData();
		} catch (Exception e) {

		}

		jiaoChengId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityJiaoCheng.class);
				startActivity(intent);
			}
		});

		zhangHaoGuanLiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityZhangHaoGuanLi.class);
				startActivity(intent);
			}
		});

		shuJuBeiFenId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A true result from checkPermission ends the click; every permission-gated row
				// uses this pattern.
				if (Permission.checkPermission("")) {
					return;
				}

				// Sync needs a bound cloud-drive id; without one, the dialog offers to open
				// account management instead of the sync screen.
				String id = GlobalData.sysUserVo.getAlDlId();
				if (StringUtil.isEmpty(id)) {
					String title = "数据同步需要使用阿里云盘，是否绑定？";
					DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, ActivityZhangHaoGuanLi.class);
							startActivity(intent);
						}
					};
					Util.showModalQuXiao(title, onYesClickListener, false);
					return;
				}

				Intent intent = new Intent(context, ActivityShuJuTongBu.class);
				startActivity(intent);
			}
		});

		zhuanLingPaiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Requires a logged-in id; otherwise a prompt is shown and no screen opens.
				if (StringUtil.isEmpty(GlobalData.sysUserVo.getId())) {
					Util.showModal("请先登录");
					return;
				}

				Intent intent = new Intent(context, ActivityLingPai.class);
				startActivity(intent);
			}
		});

		huanCunGuanLiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityHuanCunGuanLi.class);
				startActivity(intent);
			}
		});

		xiaZaiGuanLiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityXiaZaiGuanLi.class);
				intent.putExtra("anNiu", "xiaZai");
				startActivity(intent);
			}
		});

		view.findViewById(R.id.yeJianMoShiId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Permission.checkPermission("存储背景图片，")) {
					return;
				}

				Intent intent = new Intent(context, ActivityBeiJing.class);
				startActivity(intent);
			}
		});

		gongJuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityGongJu3.class);
				startActivity(intent);
			}
		});

		yueDuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityYueDu.class);
				startActivity(intent);
			}
		});

		sheZhiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivitySheZhi.class);
				startActivity(intent);
			}
		});

		// The label is set once here from the login state; logout updates it directly, but logging
		// in from ActivityDengLu does not change it here.
		if (StringUtil.isEmpty(GlobalData.sysUserVo.getId())) {
			dengLuButton.setText("登录");
		} else {
			dengLuButton.setText("退出登录");
		}
		dengLuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login and logout both need at least 500 of free space (M in the message); for
				// example a value of 320 stops here with a dialog that shows "320M".
				long time = Util.getShengYuKongJian();
				if (time < 500) {
					Util.showModal("失败：手机存储空间太小，剩余" + time + "M\n请删除一些不常用的手机软件。\n", null, false);
					return;
				}

				if (StringUtil.isEmpty(GlobalData.sysUserVo.getId())) {
					Intent intent = new Intent(context, ActivityDengLu.class);
					startActivity(intent);
				} else {
					// Logout sets mainFlag to 2, clears the session through CommonUtil.tuiChu,
					// resets the label, then opens ActivityKongBai1.
					GlobalData.mainFlag = 2;
					CommonUtil.tuiChu();
					dengLuButton.setText("登录");

					Intent intent = new Intent(context, ActivityKongBai1.class);
					startActivity(intent);
				}
			}
		});

		keFuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeFuUtil.tiaoZhuanTxc(false);
			}
		});


		appXaiZaiId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtil.isEmpty(GlobalData.sysUserVo.getId())) {
					Util.showModal("请先登录");
					return;
				}

				Intent intent = new Intent(context, ActivityAppXiaZai.class);
				startActivity(intent);
			}
		});


		// The click listener is registered inside this try, after the version lines. An exception
		// while reading config 188 leaves the update row without a listener.
		try {
			// Config 188 supplies versionZhuDong; the row label always shows the installed version
			// name once this line succeeds.
			JSONObject jsonObject = YeWuUtil.getPzConfigJson("188");
			String versionZhuDong = jsonObject.getString("versionZhuDong");
			String versionName = CommonUtil.getAppVersionName();
			jianChaTextView.setText("检查更新" + versionName);

			if (StringUtil.isNotEmpty(versionZhuDong)) {
				try {
					// Only the first four characters are compared as numbers: "1.25.3" against
					// "1.20.1" gives 1.25 > 1.20, so the label takes R.color.chengSe. A string
					// shorter than four characters or a non-numeric prefix throws, and the default
					// color is kept.
					String s1 = versionZhuDong.substring(0, 4);
					String s2 = versionName.substring(0, 4);
					if (Double.valueOf(s1) > Double.valueOf(s2)) {
						jianChaTextView.setTextColor(getResources().getColor(R.color.chengSe));
					}
				} catch (Exception e) {
				}
			}


			jianChaGengXinId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gengXinJieKou();
				}
			});

		} catch (Exception e) {

		}


		// Only shows the loading dialog and clears JiLiUtil.isChaPing; nothing else is loaded
		// here.
		jiLiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadingDialog.show();
				JiLiUtil.isChaPing = false;
			}
		});
		jiLiTempButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadingDialog.show();
				JiLiUtil.isChaPing = false;
			}
		});
		chaPingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadingDialog.show();
			}
		});
		xinXiLiuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				xinXiLiuId.setVisibility(View.VISIBLE);
			}
		});

		// JiLiUtil.ceShi is true only while the synchronous load call runs and is reset right
		// after it.
		jiLicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadingDialog.show();
				JiLiUtil.isChaPing = false;
				JiLiUtil.ceShi = true;
				JiLiService jiLiService = new JiLiService();
				jiLiService.load("zhangHaoYeMian", "jiLi1");
				JiLiUtil.ceShi = false;
			}
		});
		// Same as the button above, but loads the "jiLi2" slot.
		jiLic2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadingDialog.show();
				JiLiUtil.isChaPing = false;
				JiLiUtil.ceShi = true;
				JiLiService jiLiService = new JiLiService();
				jiLiService.load("zhangHaoYeMian", "jiLi2");
				JiLiUtil.ceShi = false;
			}
		});
		chaPingcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Creates a new ChaPingUtil on each click and loads it directly, without showing
				// the loading dialog.
				ChaPingUtil chaPingUtil = new ChaPingUtil();
				chaPingUtil.load();

			}
		});
		quanPingcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// Shows the container first so XinXiLiuUtil.load has a visible parent, and writes an empty
		// xinXiLiuTime before loading with ceShi set only around the call.
		xinXiLiucButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				xinXiLiuId.setVisibility(View.VISIBLE);
				FileUtil.saveFile("xinXiLiuTime", "");
				XinXiLiuUtil.ceShi = true;
				XinXiLiuUtil.load(xinXiLiuId, 1, "guangGao1");
				XinXiLiuUtil.ceShi = false;
			}
		});
		// Same sequence as the button above, but for the "guangGao2" slot.
		xinXiLiucButton22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				xinXiLiuId.setVisibility(View.VISIBLE);
				FileUtil.saveFile("xinXiLiuTime", "");
				XinXiLiuUtil.ceShi = true;
				XinXiLiuUtil.load(xinXiLiuId, 1, "guangGao2");
				XinXiLiuUtil.ceShi = false;
			}
		});
		dbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityDb.class);
				context.startActivity(intent);
			}
		});
		webTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens an image picker with request code 123; onActivityResult ignores the code
				// and only refreshes the header.
				Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
				startActivityForResult(intent2, 123);
			}

		});
		neiBuChButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses GlobalData.contextTemp rather than this fragment's context, and opens the
				// file manager at the parent of the cache directory, the app's data folder.
				Context contextTemp = GlobalData.contextTemp;
				Intent intent = new Intent(contextTemp, ActivityWenJianGuanLi.class);
				intent.putExtra("filePath", contextTemp.getCacheDir().getParent());
				contextTemp.startActivity(intent);
			}
		});

		fenXiangId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share text joins the two download URLs from config 189 and is sent as plain
				// text through a system chooser.
				com.alibaba.fastjson.JSONObject jsonObject = YeWuUtil.getPzConfigJson("189");
				String xiaZaiUrl1 = jsonObject.getString("xiaZaiUrl1");
				String xiaZaiUrl2 = jsonObject.getString("xiaZaiUrl2");
				String contentText = "黑马阅读器下载地址：\n" + xiaZaiUrl1 + "\n\n" + xiaZaiUrl2;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, contentText);
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "分享"));
			}
		});

		ceShiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.show();
				// The two test buttons differ only in JarUtil.isCeShiTemp (true here, false on the
				// next button) before the same jianCeJarVersion call.
				JarUtil.isCeShiTemp = true;
				JarUtil.jianCeJarVersion(true, true, true);
			}
		});

		ceShiButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.show();
				JarUtil.isCeShiTemp = false;
				JarUtil.jianCeJarVersion(true, true, true);
			}
		});

		ceShiButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs CommonUtil.daoRuFeiNiao directly on click, with no loading dialog.
				CommonUtil.daoRuFeiNiao();
			}
		});

		try {
			// The rating button appears when config 1672 has kaiGuan2 "1" and the pgStr file is
			// empty; a click writes "1" to pgStr, so the button stays hidden the next time this
			// view is created.
			com.alibaba.fastjson.JSONObject object = YeWuUtil.getPzConfigJson("1672");
			String kaiGuan = object.getString("kaiGuan2");
			if ("1".equals(kaiGuan)) {
				String pgStr = FileUtil.readFile("pgStr");
				if (StringUtil.isEmpty(pgStr)) {
					pingJiaButton.setVisibility(View.VISIBLE);
				}

				pingJiaButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Permission.checkPermission("存储书架和历史数据，")) {
							return;
						}

						CommonUtil.pingJia();
						FileUtil.saveFile("pgStr", "1");
					}
				});
			}

		} catch (Exception e) {
		}

		return view;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Refreshes the header and runs the space notice after any result, whatever the request or
		// result code.
		super.onActivityResult(requestCode, resultCode, data);
		update();

		//空间提示
		WangPanAlBeiFenLj.kongJianTiShi();
	}

	/**
	 * Sets visibility and text from GlobalData.sysUserVo: a missing id hides the member-only rows
	 * and shows the placeholder number.
	 */
	private void update() {
		//判断状态：登录/没有登录
		if (StringUtil.isEmpty(GlobalData.sysUserVo.getId())) {
			lingPaiTextId.setVisibility(View.GONE);
			zhuanLingPaiId.setVisibility(View.GONE);
			huanCunGuanLiId.setVisibility(View.GONE);
			xiaZaiGuanLiId.setVisibility(View.GONE);
			jianChaGengXinId.setVisibility(View.GONE);
			sheZhiId.setVisibility(View.GONE);
			appXaiZaiId.setVisibility(View.GONE);
			jiaoChengId.setVisibility(View.GONE);
			fenXiangId.setVisibility(View.GONE);
			zhangHaoGuanLiId.setVisibility(View.GONE);
			shuJuBeiFenId.setVisibility(View.GONE);

			//没有登录
			userNoId.setText("账号");
		} else {
			userNoId.setText(GlobalData.sysUserVo.getUserNo());


			// With a bound cloud-drive id, the avatar comes from the cached alInfoZhangHao file;
			// if that file is empty it is fetched on a worker thread and applied through
			// GlobalData.handler on the main thread.
			if (StringUtil.isNotEmpty(GlobalData.sysUserVo.getAlDlId())) {
				String temp = FileUtil.readFileNei("alInfoZhangHao");
				if (StringUtil.isNotEmpty(temp)) {
					com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(temp);
					String userAvatar = jsonObject.getString("userAvatar");
					CommonUtil.imageLoadObj(userAvatar, userAvatarId, true);
				} else {
					LoadingDialog.show("加载中...");
					new Thread() {
						@Override
						public void run() {
							try {
								com.alibaba.fastjson.JSONObject vo = WangPanAlLj.getZhangHao(GlobalData.alDl);
								//更新界面
								GlobalData.handler.post(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.cancel();

										String userAvatar = vo.getString("userAvatar");
										CommonUtil.imageLoadObj(userAvatar, userAvatarId, true);
									}
								});

							} catch (Exception e) {
								CommonUtil.i(tag, "", e);
								// Shows the error through showModalXc because this catch runs on
								// the worker thread.
								Util.showModalXc(e.getMessage());
							}
						}
					}.start();
				}
			} else {
				// Without a bound cloud-drive id, the app icon is shown as the avatar.
				CommonUtil.imageLoadObj(R.drawable.app120x120, userAvatarId, true);
			}

			// lingPai is an expiry date string: if the current date is later it is labelled
			// expired, otherwise role code 7 gets one label prefix and every other role gets the
			// plain one.
			String lingPai = GlobalData.sysUserVo.getLingPai();
			if (StringUtil.isNotEmpty(lingPai)) {
				//显示
				lingPaiTextId.setVisibility(View.VISIBLE);
				//比较时间
				String shiJian = DateUtil.dateToStr();
				if (DateUtil.dateDaYu(shiJian, lingPai)) {
					//过期
					lingPaiTextId.setText("会员：" + GlobalData.sysUserVo.getLingPai() + " 已过期");
				} else {
					if (GlobalData.sysUserVo.getRoleCode() == 7) {
						//状态：非过期
						lingPaiTextId.setText("钻石会员：" + GlobalData.sysUserVo.getLingPai());
					} else {
						//状态：非过期
						lingPaiTextId.setText("会员：" + GlobalData.sysUserVo.getLingPai());
					}
				}
			}

			// When CommonUtil.getGuangGao returns true, the zhuanLingPai row is hidden even for
			// logged-in users.
			boolean ggTemp = CommonUtil.getGuangGao();
			if (ggTemp) {
				zhuanLingPaiId.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Scans the installed packages for either of the two listed package names, ignoring case; if
	 * neither is found it shows a dialog and returns false.
	 */
	private static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		Util.showModal("没有检测到qq");
		return false;
	}

	/**
	 * Loads config 1602 only once per instance: entries with kaiGuan 1 go into both lists in the
	 * same order, and all other entries are skipped.
	 */
	private void initData() {
		if (list1602 == null) {
			list1602 = new com.alibaba.fastjson.JSONArray();
			//数据
			JSONArray jsonArray1602 = YeWuUtil.getPzConfigJSONArray("1602");
			for (JSONObject object : (Iterable<JSONObject>) (Iterable) jsonArray1602) {
				int kaiGuan = object.getIntValue("kaiGuan");
				if (kaiGuan == 1) {
					String photoUrl = object.getString("photoUrl");
					//list
					imageList.add(photoUrl);
					//list1602
					list1602.add(object);
				}
			}
		}

		if (imageList.isEmpty()) {
			this.banner.setVisibility(View.GONE);
			return;
		}


		// GlobalData.bannerTime is shared across the app. With a last showing at 1,000,000 ms and
		// now at 1,300,000, the difference 300,000 is under 600,000, so the banner is hidden and
		// the stored time is kept. At 1,700,000 the banner shows and the stored time becomes
		// 1,700,000.
		long t = new Date().getTime();
		long temp = 600000L;
		if (t - GlobalData.bannerTime < temp) {
			this.banner.setVisibility(View.GONE);
			return;
		} else {
			GlobalData.bannerTime = t;
		}


		initView();
	}

	/**
	 * Configures the banner with indicator gravity 7, a 2600 ms delay, MyImageLoader and this
	 * fragment as click listener, then starts it; start() has to come last so the settings take
	 * effect.
	 */
	private void initView() {
		//指示器位置
		this.banner.setIndicatorGravity(7);
		//设置图片加载器
		this.banner.setImageLoader(new MyImageLoader());
		//设置图片集合
		this.banner.setImages(imageList);
		//设置时间
		this.banner.setDelayTime(2600);
		//设置监听
		this.banner.setOnBannerListener(this);
		//启动
		this.banner.start();
	}

	/**
	 * banner点击事件
	 *
	 * @param position 下标位置
	 */
	@Override
	public void OnBannerClick(int position) {
		// The position indexes list1602, which stays aligned with imageList; an entry without a
		// url does nothing.
		JSONObject jsonObject = list1602.getJSONObject(position);
		String url = jsonObject.getString("url");
		String core = jsonObject.getString("core");
		String leiXing = jsonObject.getString("leiXing");
		String packageName = jsonObject.getString("packageName");

		if (StringUtil.isNotEmpty(url)) {
			String waiZhiFlag = jsonObject.getString("waiZhiFlag");

			Intent intent = null;
			// Type "3" finishes an open single-page browser that shows a different URL, so the new
			// instance loads this one.
			if ("3".equals(leiXing)) {
				//单页
				if (!GlobalData.x5UrlSingle.equals(url)) {
					if (ActivityLiuLanX5Single.instance != null) {
						ActivityLiuLanX5Single.instance.finish();
					}
				}
				GlobalData.x5UrlSingle = url;

				// x5单页
				intent = new Intent(context, ActivityLiuLanX5Single.class);
				intent.putExtra("url", url);
			} else if ("6".equals(leiXing)) {
				//外部打开
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} else if ("8".equals(leiXing)) {
				//已安装则打开应用，否则打开网页
				boolean isQQExist = AppUtil.isAppInstalled(packageName);
				if (isQQExist) {
					AppUtil.daKai(packageName);
					return;
				} else {
					intent = new Intent(context, ActivityLiuLanX5.class);
					intent.putExtra("waiZhiFlag", waiZhiFlag);
					intent.putExtra("url", url);
				}
			} else if ("7".equals(leiXing) || "7a".equals(leiXing)) {
				//下载
				com.alibaba.fastjson.JSONObject jsonObject2 = JsonUtil.mapToJson(jsonObject);
				AppNbxzLj.xiaZai(jsonObject2);
				return;
			} else {
				//游戏
				if (!GlobalData.x5UrlGame.equals(url)) {
					if (ActivityLiuLanX5Game.instance != null) {
						ActivityLiuLanX5Game.instance.finish();
					}
				}
				GlobalData.x5UrlGame = url;

				// x5游戏
				intent = new Intent(context, ActivityLiuLanX5Game.class);
				intent.putExtra("waiZhiFlag", waiZhiFlag);
				intent.putExtra("url", url);
			}

			//打开网页
			startActivity(intent);
			//统计按钮
			CommonUtil.saveTongJiAnNiu(core);
		}
	}

	/**
	 * Draws each banner item by handing the stored object, here a photo URL string, to Glide.
	 */
	private class MyImageLoader implements ImageLoaderInterface {
		@Override
		public void displayImage(Context context, Object o, View view) {
			ImageView imageView = (ImageView) view;
			Glide.with(context).load(o).into(imageView);
		}

		/**
		 * 创建实例
		 */
		@Override
		public View createImageView(Context context) {
			return null;
		}
	}


	/**
	 * While CommonUtil.quChong reports the key still inside its window, a click only shows a
	 * toast. A successful response renews the key for 300000 ms, so further clicks within five
	 * minutes do not send a new request.
	 */
	private void gengXinJieKou() {
		if (CommonUtil.quChong("gengXinJieKou", 3000L)) {
			Util.showToastLong("检测成功");
			return;
		}

		//跳转
		Handler gengXinJieKouHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					LoadingDialog.cancel();
					com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) msg.obj;
					Integer status = jsonObject.getInteger("status");
					// A status other than 200 shows the server message; any exception while
					// parsing shows the fixed parse-failure dialog.
					if (status != 200) {
						Util.showModal(jsonObject.getString("message"));
						return;
					}

					com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");

					//防重复
					CommonUtil.quChong("gengXinJieKou", 300000);

					//跳转到
					CommonUtil.shengJi("shengJiAnNiu", data);
				} catch (Exception e) {
					Util.showModal("资源接口-解析失败");
				}
			}
		};

		LoadingDialog.show("加载中...", true);
		new Thread() {
			@Override
			public void run() {
				String resultStr;
				try {
					Map<String, String> params = new HashMap<>();
					// xuHao is "188_" followed by the current time in milliseconds, encrypted with
					// AesUtil before it is posted.
					params.put("xuHao", AesUtil.enCrypt("188_" + (new Date()).getTime(), AesUtil.passwordCeShi));

					//联网得到结果
					String url = GlobalData.houTaiUrl + "/pzConfigApi/selectFy";
					resultStr = HttpUtil.sendPostHouTai("检测更新接口-", url, params);
				} catch (Exception e) {
					// A network failure becomes an error response with status 300, so the handler
					// shows its message through the same non-200 path.
					resultStr = com.alibaba.fastjson.JSON.toJSONString(ApiResponse.returnErrorMsg("检测更新接口-" + "联网失败。如果有两个手机卡的，请切换一下手机卡网络。或者换wifi试试。反正就是换个网就行。", 300, e));
				}

				//转json
				com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(resultStr);
				//更新界面
				Message message = Message.obtain();
				message.obj = resultJson;
				gengXinJieKouHandler.sendMessage(message);

			}
		}.start();
	}
}
