/*
 * Static helpers shared across the app's pages, built around the mutable fields of GlobalData.
 * Covers and backgrounds are loaded through Glide, and any model that fails once is remembered so
 * later loads go straight to the bundled placeholder. Login and user-info calls send AES-encrypted
 * device details and store the encrypted reply. userInfoHuanCun then decodes it into
 * GlobalData.sysUserVo and the config maps that later calls such as getPzConfigJson, getGongGao
 * and shengJi read from, so it must run before them. init restores settings, history and bookshelf
 * from local files and the database through slsChuLi. The rest is analytics posted on background
 * threads, click debouncing, the signing-certificate hash and navigation helpers.
 */
package cn.ms.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.luoji.AppSjLj;
import cn.ms.common.luoji.FenZuLj;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.WangPanAlLj;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.vo.FenZuVo;
import cn.ms.common.vo.PzConfig;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.common.vo.SysUserVo;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.vo.KeyVo;
import cn.ms.pages.ActivityAppXiaZai;
import cn.ms.pages.ActivityDengLu;
import cn.ms.pages.ActivityLiuLanX5KanShu;
import cn.ms.pages.ActivityZhangHaoGuanLi;
import cn.ms.pages.R;
import cn.ms.pages.wxapi.WXEntryActivity;
import cn.ms.sys.ApiResponse;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so its caches (errorPicMap, signZxc, phoneNo, blyid, quChongMap) live
 * for the whole process and are shared by all callers.
 */
public class CommonUtil {
	/**
	 * Log tag used by most of the Log.i and i calls in this class.
	 */
	private static final String tag = "com接口";
	/**
	 * Keys are image models (URL string, file path, resource id) whose load failed once; the value
	 * only marks presence. Entries are only added here, so a failed model keeps showing the
	 * placeholder until the process restarts.
	 */
	private static Map<Object, Object> errorPicMap = new HashMap<Object, Object>();
	
	/**
	 * init resets this to false when startup loading fails with a reported error.
	 */
	public static boolean dengluFlag = false;
	public static boolean dengHuiDiaoFlag = false;
	/**
	 * 签名字符串
	 */
	private static String signZxc = null;
	/**
	 * 点击去重容器，防止连续点击，导致程序崩溃
	 */
	public static Map<String, Long> quChongMap = new HashMap<String, Long>();
	
	/**
	 * 显示收藏图标的状态
	 * @param vo
	 * @param iv 
	 */
	public static void shouCangShow(SearchVo vo, ImageView iv) {
		// A null book leaves the icon as it was.
		if (vo == null) {
			return;
		}
		// Membership is tested by id against GlobalData.shouCangMap, the id set kept in step with
		// shouCangList.
		if (GlobalData.shouCangMap.contains(vo.getId())) {
			iv.setImageResource(R.drawable.shou_cang_yi);
		} else {
			iv.setImageResource(R.drawable.shou_cang_qu);
		}
	}
	
	/**
	 * 点击收藏图标，操作
	 * @param vo
	 * @param iv 
	 */
	public static void shouCangClick(SearchVo vo, ImageView iv) {
		// One shared key is used for every book, so any second tap on any bookshelf icon within
		// 1000 ms is rejected.
		if(quChong("shouCangQc")) {
			cn.ms.util.Util.showToast("点击太快了，稍等1秒");
			return;
		}
		Set<String> shouCangMap = GlobalData.shouCangMap;
		// Toggle: a book already on the shelf is removed, otherwise it is added.
		if(shouCangMap.contains(vo.getId())) {
			if(iv != null) {
				iv.setImageResource(R.drawable.shou_cang_qu);
			}
			JiLuLuoJi.deleteShuJia(vo);
			cn.ms.util.Util.showToast("移除书架成功");
		} else {
			// The capacity check applies only on the add path; at the limit the id set, icon and
			// list stay untouched and a dialog is shown.
			if(GlobalData.shouCangList.size() >= GlobalData.shouCangRongLiang) {
				cn.ms.util.Util.showModal("书架：最多" + GlobalData.shouCangRongLiang + "本书籍，请在书架删除一些");
				return;
			}
			// The id goes into the set before persisting, so a shouCangShow call made right after
			// already shows the added state.
			shouCangMap.add(vo.getId());
			if(iv != null) {
				iv.setImageResource(R.drawable.shou_cang_yi);
			}
			// zhiDing is reset to empty on every newly shelved book before it is stored.
			vo.setZhiDing("");
			JiLuLuoJi.shouCangListSet(vo, false);
			cn.ms.util.Util.showToast("加入书架成功");
		}
	}
	
	/**
	 * 加载圆形的封面图片
	 * @param vo
	 * @param touXiangIv 
	 */
	public static void imageYuan(SearchVo vo, ImageView touXiangIv) {
		// Default avatar image used when the book has no usable cover.
		String imageUrl = "https://img2.baidu.com/it/u=249938012,36244958&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=500";
		// Cover paths containing "feng_mian" are markers for bundled drawables, not URLs, so they
		// also fall back to the default.
		if(StringUtil.isNotEmpty(vo.getCover_path()) && !vo.getCover_path().contains("feng_mian")) {
			imageUrl = vo.getCover_path();
		}
		imageLoadObj(imageUrl, touXiangIv, true);
	}
	
	/**
	 * 封面展示
	 * @param vo
	 * @param fengMianIv
	 * @param zzTv
	 */
	public static void imageLoadFengMian(SearchVo vo, ImageView fengMianIv, TextView zzTv) {
		Object obj;
		// No cover or a marker cover: "feng_mian2" picks drawable feng_mian2 and any other case
		// picks feng_mian1. The title is written into zzTv because the placeholder has no title of
		// its own.
		if(StringUtil.isEmpty(vo.getCover_path()) || vo.getCover_path().contains("feng_mian")) {
			if("feng_mian2".equals(vo.getCover_path())) {
				obj = R.drawable.feng_mian2;
			} else {
				obj = R.drawable.feng_mian1;
			}
			zzTv.setText(vo.getTitle());
		} else {
			// A real cover carries its own title, so the overlay text is cleared; imageLoadObj
			// puts it back if the cover turns out to be missing or known bad.
			obj = vo.getCover_path();
			zzTv.setText("");
		}
		// The title is passed along so the loader can restore the overlay when it falls back to
		// the placeholder.
		imageLoadObj(obj, fengMianIv, false, zzTv, vo.getTitle());
	}
	
	/**
	 * 图片加载
	 * @param imageUrl
	 * @param imageView
	 */
	public static void imageLoad(String imageUrl, ImageView imageView) {
		// Plain square load with no title overlay.
		imageLoadObj(imageUrl, imageView, false);
	}
	
	/**
	 * Overload without an overlay TextView.
	 */
	public static void imageLoadObj(Object imageUrl, ImageView imageView, boolean isYuan) {
		imageLoadObj(imageUrl, imageView, isYuan, null, null);
	}

	/**
	 * 图片加载
	 * @param imageUrl 传参有：String、int、Drawable、
	 * @param imageView
	 * @param isYuan 
	 * @param zzTv 
	 * @param titleStr 
	 */
	public static void imageLoadObj(Object imageUrl, ImageView imageView, boolean isYuan, TextView zzTv, String titleStr) {
		// Any exception while building or starting a request is only logged, and the view keeps
		// whatever it showed before.
		try {
			// Requests are bound to GlobalData.contextTemp rather than to the view's own context.
			Context context = GlobalData.contextTemp;
			// A null model or one that failed before skips the request entirely: feng_mian1 is
			// shown, cropped round when isYuan is set, and the title is restored.
			if(imageUrl == null || errorPicMap.get(imageUrl) != null) {
				RequestBuilder<Drawable> builder = Glide.with(context).load(R.drawable.feng_mian1);
				if(isYuan) {
					builder.apply(RequestOptions.bitmapTransform(new CircleCrop()));
				}
				builder.into(imageView);
				if(zzTv != null) {
					zzTv.setText(titleStr);
				}
				return;
			}
			// A final copy of the model, so the anonymous target below can record it in
			// errorPicMap on failure.
			final Object pic = imageUrl;
			
			RequestManager requestManager = Glide.with(context);
			RequestBuilder<Drawable> builder;

			String imageUrl2 = imageUrl.toString();
			// Any string containing "http" is treated as remote and fetched with a desktop-browser
			// User-Agent header, falling back to feng_mian1 on error.
			if(imageUrl2.contains("http")) {
				GlideUrl glideUrl = new GlideUrl(imageUrl2, new LazyHeaders.Builder()
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Safari/537.36 SE 2.X MetaSr 1.0")
						.build());
				
				builder = requestManager.load(glideUrl).error(R.drawable.feng_mian1);
			} else if(imageUrl2.startsWith(FileUtil.getCunChuPath())) {
				if(new File(imageUrl2).exists()) {
					builder = requestManager.load(imageUrl2);
				} else {
					builder = requestManager.load(R.drawable.feng_mian1);
					if(zzTv != null) {
						zzTv.setText(titleStr);
					}
				}
			} else {
				// Anything else (resource id, Drawable, other path) is handed to Glide as the
				// original object, and Glide resolves its type.
				builder = requestManager.load(imageUrl);
			}

			if(isYuan) {
				builder.apply(RequestOptions.bitmapTransform(new CircleCrop()));
			}
			// ALL caches both the fetched source and the transformed result on disk.
			builder.diskCacheStrategy(DiskCacheStrategy.ALL);
			
			// setResource is left empty, so the drawable is set by hand in onResourceReady; the
			// super calls still let Glide show its error drawable.
			builder.into(new ImageViewTarget<Drawable>(imageView) {
				@Override
				protected void setResource(Drawable resource) {
				}
				
				@Override
				public void onLoadFailed(Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					// Recording the model makes the next call for it take the early placeholder
					// path at the top of this method.
					errorPicMap.put(pic, 1);
				}
				
				@Override
				public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
					super.onResourceReady(resource, transition);
					imageView.setImageDrawable(resource);
				}
			});
		} catch(Exception e) {
			Log.i(tag, "图片加载失败", e);
		}
	}

	/**
	 * 图片加载2
	 * @param imageUrl
	 * @param imageView
	 */
	public static void imageLoadChongFu(final String imageUrl, ImageView imageView) {
		try {
			Context context = GlobalData.contextTemp;
			Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					CommonUtil.i(tag, "图片失败=" + imageUrl);
					return false;
				}
				
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					return false;
				}
			}).into(imageView);
		} catch(Exception e) {
			Log.i(tag, "图片加载失败", e);
		}
	}
	
	/**
	 * Loads into a CustomTarget that is not bound to a view and sets the result as the activity
	 * window's background; a null activity just drops the image.
	 */
	public static void imageBeiJing(String imageUrl, final Activity activity) {
		try {
			Glide.with(GlobalData.contextTemp).asDrawable().load(imageUrl).into(new CustomTarget<Drawable>() {
				@Override
				public void onLoadCleared(Drawable placeholder) {
				}

				@Override
				public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
					if(activity != null) {
						Window window = activity.getWindow();
						window.setBackgroundDrawable(resource);
					}
				}
			});
		} catch(Exception e) {
			Log.i(tag, "图片加载失败", e);
		}
	}
	
	/**
	 * Same as imageBeiJing, but sets the background of the given layout.
	 */
	public static void imageBeiJingBo(String imageUrl, final LinearLayout activity) {
		try {
			Glide.with(GlobalData.contextTemp).asDrawable().load(imageUrl).into(new CustomTarget<Drawable>() {
				@Override
				public void onLoadCleared(Drawable placeholder) {
				}

				@Override
				public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
					if(activity != null) {
						activity.setBackgroundDrawable(resource);
					}
				}
			});
		} catch(Exception e) {
			Log.i(tag, "图片接口加载失败", e);
		}
	}

	/**
	 * 图片预加载
	 * @param imageUrl
	 */
	public static void imageYuJiaZai(String imageUrl) {
		// preload fetches into Glide's caches without a target, so a later load of the same URL
		// can be served from cache.
		try {
			Glide.with(GlobalData.contextTemp).load(imageUrl).preload();
		} catch(Exception e) {
			Log.i(tag, "图片加载失败", e);
		}
	}
	
	/**
	 * 获取app的version版本号
	 * 
	 * @return
	 */
	public static String getAppVersionName() {
		// The version is read from the package manager once and kept in GlobalData.version; on
		// failure the previous value, possibly empty, is returned.
		if(StringUtil.isNotEmpty(GlobalData.version)) {
			return GlobalData.version;
		}
		Context context = GlobalData.contextTemp;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			GlobalData.version = packageInfo.versionName;
		} catch(Exception e) {
			i(tag, "", e);
		}
		return GlobalData.version;
	}
	
	/**
	 * 设备的唯一标识Id
	 * @return
	 */
	public static String getSheBeiId() {
		// Builds a readable device description rather than a hardware id, and caches it in
		// GlobalData.sheBeiId.
		try {
			if(StringUtil.isNotEmpty(GlobalData.sheBeiId)) {
				return GlobalData.sheBeiId;
			}
			// Fields are manufacturer, model, Android release, SDK level and app version, comma
			// separated.
			String temp = Build.MANUFACTURER + "," + "jiXing:" + Build.MODEL + "," + "android:" + Build.VERSION.RELEASE + ",sdk:" + Build.VERSION.SDK_INT + ",appVersion:" + CommonUtil.getAppVersionName();
			StatFs rootState = new StatFs(Environment.getRootDirectory().getAbsolutePath());
			// Sizes use decimal GB with truncating integer division, done separately before
			// summing. For example root 4,200,000,000 bytes gives 4 and external 119,900,000,000
			// gives 119, so totalSize is 123.
			long roomSize = rootState.getTotalBytes() / 1000 / 1000 / 1000;

			StatFs sdcardState = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			long sdcardSize = sdcardState.getTotalBytes() / 1000 / 1000 / 1000;
			long totalSize = sdcardSize + roomSize;

			long ramSize = 1L;
			ActivityManager systemService = (ActivityManager) GlobalData.contextTemp.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			systemService.getMemoryInfo(memoryInfo);
			// The RAM figure truncates the same way, e.g. 7,800,000,000 bytes gives 7.
			ramSize = memoryInfo.totalMem / 1000 / 1000 / 1000;

			// Spaces are removed only from the first part, giving something like
			// "...,appVersion:x,Y123G,N7G,360". It is cached only when every step succeeds, so an
			// exception leaves the field unset and the next call tries again.
			GlobalData.sheBeiId = temp.replace(" ", "") + ",Y" + totalSize + "G,N" + ramSize + "G,360";
		} catch(Exception e) {
			Log.i(tag, "", e);
		}
		return GlobalData.sheBeiId;
	}
	
	/**
	 * 获取手机号码
	 * @return
	 */
	public static String getPhoneNo() {
		// The number is cached only once it is non-empty, so every call queries TelephonyManager
		// again until the platform returns one; a missing permission ends in the catch.
		try {
			if(StringUtil.isNotEmpty(phoneNo)) {
				return phoneNo;
			}
			TelephonyManager telephonyManager = (TelephonyManager) GlobalData.contextTemp.getSystemService(Context.TELEPHONY_SERVICE);
			String line1Number = telephonyManager.getLine1Number();
			phoneNo = line1Number;
		} catch(Exception e) {
			Log.i(tag, "", e);
		}
		// A null from getLine1Number is normalised to "", so callers never get null.
		if(StringUtil.isEmpty(phoneNo)) {
			phoneNo = "";
		}
		return phoneNo;
	}
	/**
	 * 手机号码
	 */
	private static String phoneNo = "";
	
	/**
	 * 设备id
	 * @return
	 */
	public static String getBlyid() {
		// Fallback chain: the crash SDK's device id, then GlobalData.sysId, then "sysid" followed
		// by the content of file "sys". The first non-empty result is cached in blyid.
		if(StringUtil.isNotEmpty(blyid)) {
			return blyid;
		}
		Context context = GlobalData.contextTemp;
		
		String deviceID = CrashReport.getDeviceID(context);
		
		// When the SDK returns this fixed placeholder id, the app's own sysId is used instead.
		if("0000000000000000".equals(deviceID)) {
			deviceID = GlobalData.sysId;
		}
		if(StringUtil.isEmpty(deviceID)) {
			// Even with an empty "sys" file this yields the non-empty "sysid", so the cache is
			// always filled at this point.
			deviceID = "sysid" + FileUtil.readFile("sys");
		}
		blyid = deviceID;
		return blyid;
	}
	/**
	 * 设备id
	 */
	private static String blyid = "";
	
	/**
	 * 获取登录临牌
	 * @param yuanMiDaPhone
	 * @param monId
	 * @return
	 */
	public static JSONObject logintemp(String yuanMiDaPhone, String monId) {
		// The previous WeChat login result is cleared before a new login attempt.
		WXEntryActivity.dengLuMap = null;
		getSheBeiId();
		// 设备信息
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("bly", getBlyid());
		obj.put("sheBeiId", GlobalData.sheBeiId);
		obj.put("signTemp", AppUtil.getQianMing());
		obj.put("oaid", GlobalData.oaid);
		obj.put("alPhone", GlobalData.wangPanPhoneNum);
		
		String loginMapStr;
		try {
			Map<String, String> mapTemp = new HashMap<String, String>();
			// The device map is sent as one AES-encrypted JSON string under the passwordFeiYun
			// key; the code type and code id travel in plain form.
			mapTemp.put("dataParam", AesUtil.enCrypt(JSON.toJSONString(obj), AesUtil.passwordFeiYun));
			mapTemp.put("codeLeiXing", yuanMiDaPhone);
			mapTemp.put("codeId", monId);
			loginMapStr = HttpUtil.sendPostHouTai("登录接口-", GlobalData.houTaiUrl + "/KKUserApi/login", mapTemp);
		} catch(Exception e) {
			// A network failure becomes an error JSON with status 300, so the same parse path
			// below handles it.
			loginMapStr = JSON.toJSONString(ApiResponse.returnErrorMsg("联网失败：1.请卸载重装，给网络权限。2.请换一下网络（wifi和手机卡之间切换或者两个手机卡之间切换网络）3.稍等一分钟试试", 300, e));
		}
		JSONObject parseTemp = JSON.parseObject(loginMapStr);
		// fastjson returns null for an empty reply, so a local status-500 object is substituted.
		if(parseTemp == null) {
			parseTemp = new JSONObject();
			parseTemp.put("status", 500);
			parseTemp.put("message", "解析失败");
		}
		
		Integer status = parseTemp.getInteger("status");
		// On 200 the still-encrypted data is saved to the internal file "sysUserStr" and then
		// decoded into GlobalData.sysUserVo.
		if(status == 200) {
			String userStr = parseTemp.getString("data");
			FileUtil.saveFileNei("sysUserStr", userStr);
			userInfoHuanCun(userStr);
		}
		return parseTemp;
    }
	
	/**
	 * 用户信息
	 * @param core
	 * @return
	 */
	public static JSONObject userInfo(String core) {
		// core only prefixes the log lines, e.g. core "A" logs under "A启动接口-".
		core = core + "启动接口-";
		getSheBeiId();
		// 设备信息
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("bly", getBlyid());
		obj.put("sheBeiId", GlobalData.sheBeiId);
		obj.put("signTemp", AppUtil.getQianMing());
		obj.put("oaid", GlobalData.oaid);
		
		String loginMapStr = "";
		try {
			Map<String, String> mapTemp = new HashMap<String, String>();
			mapTemp.put("dataParam", AesUtil.enCrypt(JSON.toJSONString(obj), AesUtil.passwordFeiYun));
			// Needs a previously loaded user, because the request is keyed by
			// GlobalData.sysUserVo's id.
			mapTemp.put("id", GlobalData.sysUserVo.getId());
			
			loginMapStr = HttpUtil.sendPostHouTai(core, GlobalData.houTaiUrl + "/KKUserApi/userInfo", mapTemp);
		} catch(Exception e) {
			// Counts failed startup calls; the status-300 reply falls into the failure branch
			// below.
			GlobalData.qiDongChaoShi ++;
			loginMapStr = JSON.toJSONString(ApiResponse.returnErrorMsg(core + "联网失败", 300, false));
		}
		
		JSONObject parseTemp = new JSONObject();
		try {
			parseTemp = JSON.parseObject(loginMapStr);
			Integer status = parseTemp.getInteger("status");
			String message;
			if(status == 200) {
				String userStr = parseTemp.getString("data");
				FileUtil.saveFileNei("sysUserStr", userStr);
				userInfoHuanCun(userStr);
				message = "成功,status=" + status;
				// The time of the last successful refresh is stored in ms.
				FileUtil.saveFileNei("userInfoTime", "" + new Date().getTime());
			} else {
				message = "失败=" + loginMapStr;
				// A reply saying the phone user is banned wipes the local account through tuiChu.
				if(loginMapStr.contains("手机用户已禁止")) {
					tuiChu();
				}
			}
			LogUtilHou.i(core, message);
			
			// When the user record carries an alDlId, WangPanAlBeiFenLj.getKongJian runs. If the
			// alId stored in "alInfoZhangHao" differs from the server's, the account is fetched
			// again and backup re-initialised with true.
			if(StringUtil.isNotEmpty(GlobalData.sysUserVo.getAlDlId())) {
				WangPanAlBeiFenLj.getKongJian();
				// 本地账号Id与服务端不一致时，重新获取账号
				String bendiZhanghao = FileUtil.readFileNei("alInfoZhangHao");
				if(StringUtil.isNotEmpty(bendiZhanghao)) {
					JSONObject ggh = JSON.parseObject(bendiZhanghao);
					String alId = ggh.getString("alId");
					if(!alId.equals(GlobalData.sysUserVo.getAlDlId())) {
						WangPanAlLj.getZhangHao(GlobalData.alDl);
						WangPanAlBeiFenLj.init(true);
					}
				}
			}
		} catch(Exception e) {
			// Any exception in this block, including one raised after a successful parse,
			// overwrites the reply with status 500.
			if(parseTemp == null) {
				parseTemp = new JSONObject();
			}
			parseTemp.put("status", 500);
			parseTemp.put("message", "解析失败");
			i(tag, "", e);
		}
		return parseTemp;
    }
	
	/**
	 * 用户信息缓存
	 * @param userStr
	 */
	public static void userInfoHuanCun(String userStr) {
		// Decodes the encrypted user string, replaces GlobalData.sysUserVo and copies beiYong1
		// into AesUtil.passwordCeShi.
		String userStrTemp = "";
		try {
			userStrTemp = AesUtil.deCrypt(userStr, AesUtil.passwordFeiYun);
			GlobalData.sysUserVo = JSON.parseObject(userStrTemp, SysUserVo.class);
			AesUtil.passwordCeShi = GlobalData.sysUserVo.getBeiYong1();
			// Config entries are indexed by xuHao. The same xuHao overwrites, and keys absent from
			// this user are kept from earlier calls.
			for (PzConfig vo : GlobalData.sysUserVo.getPzConfiglist()) {
				GlobalData.pzConfigMap.put(vo.getXuHao(), vo);
			}
			// 获取jar包远程版本号
			GlobalData.jarVersionYuanCheng = YeWuUtil.getPzConfigJson("188").getString("jarVersion");
			CrashReport.setAppVersion(GlobalData.contextTemp, getAppVersionName() + "." + GlobalData.jarVersionYuanCheng);
			CrashReport.setUserId(GlobalData.sysUserVo.getUserNo());
			// 本地只保存较大的stscTimeZong
			Long stscTimeZong = GlobalData.sysUserVo.getStscTimeZong();
			if(stscTimeZong != null) {
				String readFile = FileUtil.readFile("stscTimeZong");
				long hcStsc = 0;
				if(StringUtil.isNotEmpty(readFile)) {
					// Non-numeric file content throws here and ends in the relogin dialog below.
					hcStsc = Long.valueOf(readFile);
				}
				if(stscTimeZong > hcStsc) {
					FileUtil.saveFile("stscTimeZong", stscTimeZong + "");
				}
			}
			// 获取ip归属地
			if(StringUtil.isEmpty(GlobalData.sheng)) {
				// An already known region is kept; the server address only fills an empty one.
				GlobalData.sheng = GlobalData.sysUserVo.getDiZhi();
			}
		} catch(Exception e) {
			// Errors whose message mentions storage ("存储") are shown as they are; every other
			// failure asks for a new login and uploads the logs.
			if(e.getMessage() != null && e.getMessage().contains("存储")) {
				cn.ms.util.Util.showModal(e.getMessage());
				return;
			}
			cn.ms.util.Util.showModal("失败：请重新登录");
			LogUtilHou.i("com接口", "登录数据=" + userStrTemp);
			LogUtilHou.i("com接口", "失败：请重新登录：", e);
			LogUtilHou.setHouTai();
			return;
		}

		// Config 163 holds the source lists. Both maps are cleared first, so sources removed on
		// the server disappear.
		JSONObject tsList = YeWuUtil.getPzConfigJson("163");
		GlobalData.ziYuanMap.clear();
		GlobalData.ziYuanNameMapZj.clear();
		try {
			// 初始化音频资源数据
			userStrTemp = GlobalData.tingShu;
			setZiYuanName(userStrTemp, tsList.getJSONArray("tsList"));
			// 初始化看书资源数据
			userStrTemp = GlobalData.kanShu;
			setZiYuanName(userStrTemp, tsList.getJSONArray("kanShuList"));
		} catch(Exception e) {
			if(GlobalData.kanShu.equals(userStrTemp)) {
				return;
			}
			cn.ms.util.Util.showModal("初始化资源数据出错：" + userStrTemp);
			LogUtilHou.i("com接口", "数据=" + tsList.toJSONString());
			LogUtilHou.i("com接口", "初始化资源数据出错：" + userStrTemp, e);
			LogUtilHou.setHouTai();
			return;
		}
	}
	
	/**
	 * 检测公告
	 */
	public static void getGongGao(String core) {
		// Reads config 168 keys with core appended, e.g. core "2" uses "kaiGuan2" and "value2";
		// only the value "1" enables the notice.
		try {
			JSONObject gg168 = YeWuUtil.getPzConfigJson("168");
			if (!"1".equals(gg168.getString("kaiGuan" + core))) {
				return;
			}
			String ggNeiRong = gg168.getString("value" + core);
			if (StringUtil.isEmpty(ggNeiRong)) {
				return;
			}
			// 对比 之前
			String bendi = FileUtil.readFileNei("pz168" + core);
			// Each distinct text is shown once: it is compared with "pz168" plus core and saved
			// before the dialog appears.
			if (ggNeiRong.equals(bendi)) {
				return;
			}
			FileUtil.saveFileNei("pz168" + core, ggNeiRong);

			// Only a notice about too many devices gets a button that opens account management;
			// others get a null listener.
			boolean flag = ggNeiRong.contains("设备太多了");
			DialogInterface.OnClickListener ll = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Context contextTemp = GlobalData.contextTemp;
					contextTemp.startActivity(new Intent(contextTemp, ActivityZhangHaoGuanLi.class));
				}
			};
			cn.ms.util.Util.showModalGongGao(ggNeiRong, flag ? ll : null);
		} catch (Exception e) {
			Log.i(tag, "错误", e);
		}
	}
	
	/**
	 * 升级
	 */
	public static void shengJi(String bz, JSONObject pz) {
		try {
		// Config 188 is used when the caller passes none.
		if(pz == null) {
			pz = YeWuUtil.getPzConfigJson("188");
		}
		// "shengJiAnNiu" is the manual check: it always tells the user something, either an
		// upgrade dialog or an up-to-date toast.
		if("shengJiAnNiu".equals(bz)) {
			String versionName = CommonUtil.getAppVersionName();
			
			DialogInterface.OnClickListener shengJiListener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(GlobalData.contextTemp, ActivityAppXiaZai.class);
					GlobalData.contextTemp.startActivity(intent);
				}
			};
			
			// versionZhuDong is stored globally even when no upgrade is offered.
			String versionZhuDong = pz.getString("versionZhuDong");
			GlobalData.versionZhuDong = versionZhuDong;
			if(AppSjLj.banBenDaYu(versionZhuDong, versionName)) {
				String queRenMsg = pz.getString("value");
				String isQiangZhi = pz.getString("isQiangZhi");
				// isQiangZhi "1" removes the cancel button, so the dialog can only lead to the
				// download page.
				if("1".equals(isQiangZhi)) {
					cn.ms.util.Util.showModal(queRenMsg, shengJiListener, "升级公告" + versionZhuDong, "确定", null, false);
				} else {
					cn.ms.util.Util.showModal(queRenMsg, shengJiListener, "升级公告" + versionZhuDong, "确定", "取消", false);
				}
			} else {
				cn.ms.util.Util.showToast("APP已是最新版本" + versionZhuDong);
			}
		} else if(!GlobalData.isHuanApp) {
			// Any other bz goes to AppSjLj.jianCeVersion, unless GlobalData.isHuanApp is set.
			AppSjLj.jianCeVersion(bz, pz);
		}
		} catch(Exception e) {
			Log.i(tag, "错误", e);
		}
	}
	
	/**
	 * 设置用户数据
	 */
	public static void setSysUserVo() {
		// Encrypts the current user the same way logintemp stores it, so userInfoHuanCun can
		// decode the file "sysUserStr" again.
		String sysUserStrTemp = JSON.toJSONString(GlobalData.sysUserVo);
		String jiaMi = AesUtil.enCrypt(sysUserStrTemp, AesUtil.passwordFeiYun);
		
		FileUtil.saveFileNei("sysUserStr", jiaMi);
	}
	
	/**
	 * Keys are leiXing followed by core, e.g. GlobalData.kanShu plus "x1". kaiGuan 1 fills
	 * ziYuanMap, and debug builds also accept 3; zjKaiGuan "1" fills the main-page map on its own,
	 * so one source can be in both.
	 */
	private static void setZiYuanName(String leiXing, JSONArray ziYuanList) {
		if(ziYuanList != null) {
			for (Object obj : ziYuanList) {
				JSONObject tsObj = (JSONObject) obj;
				String core = tsObj.getString("core");
				int kaiGuan = tsObj.getIntValue("kaiGuan");
				if(GlobalData.isDebug && kaiGuan == 3) {
					kaiGuan = 1;
				}
				if(kaiGuan == 1) {
					String zzNeiMa = leiXing + core;
					GlobalData.ziYuanMap.put(zzNeiMa, tsObj);
				}
				// 主界面 展示的资源
				String zjKaiGuan = tsObj.getString("zjKaiGuan");
				if("1".equals(zjKaiGuan)) {
					String zzNeiMa = leiXing + core;
					GlobalData.ziYuanNameMapZj.put(zzNeiMa, tsObj);
				}
			}
		}
	}
	
	/**
	 * 业务数据处理
	 * @param key
	 * @param sysUserStr
	 * @param shuaXinFlag 
	 */
	public static void slsChuLi(String key, String sysUserStr, boolean shuaXinFlag) {
		if("sheZhiVoStr".equals(key)) {
			if(StringUtil.isEmpty(sysUserStr)) {
				return;
			}
			GlobalData.sheZhiVo = JSON.parseObject(sysUserStr, SheZhiVo.class);
			// qsFlag is true for an empty group list; the || below then skips get(0), so an empty
			// list does not throw.
			boolean qsFlag = GlobalData.sheZhiVo.getFenZuGuanLiList().isEmpty();
			boolean genFlag = false;
			
			// When the first group is not the default one, the 11 built-in groups are put in
			// front. Then duplicates are dropped by name, keeping the first. Built-ins therefore
			// win over same-named user groups. An empty list gets the built-ins too.
			if(qsFlag || !"默认分组".equals(GlobalData.sheZhiVo.getFenZuGuanLiList().get(0).getFenZu())) {
				// systemFlag 1 marks the default group and 2 the local and network groups; the
				// other built-ins keep the default flag.
				List<FenZuVo> morenList = new ArrayList<>();
				String[] morenArray = {"默认分组", "本地书籍", "网络书籍", "穿越", "都市", "军事", "科幻", "未读", "网游", "玄幻", "职场"};
				for (int i = 0; i < morenArray.length; i++) {
					String fenZuName = morenArray[i];
					FenZuVo newFenZu = new FenZuVo();
					newFenZu.setFenZu(fenZuName);
					if("默认分组".equals(fenZuName)) {
						newFenZu.setSystemFlag(1);
					} else if ("本地书籍".equals(fenZuName) || "网络书籍".equals(fenZuName)) {
						newFenZu.setSystemFlag(2);
					}
					morenList.add(newFenZu);
				}
				GlobalData.sheZhiVo.getFenZuGuanLiList().addAll(0, morenList);
			}
			// LinkedHashMap lookup keeps the first group of each name in list order and removes
			// later copies through the iterator.
			Map<String, FenZuVo> fenZuMap = new LinkedHashMap<String, FenZuVo>();
			Iterator<FenZuVo> iterator = GlobalData.sheZhiVo.getFenZuGuanLiList().iterator();
			while(iterator.hasNext()) {
				FenZuVo fenZuVo = iterator.next();
				FenZuVo vo = fenZuMap.get(fenZuVo.getFenZu());
				if(vo != null) {
					genFlag = true;
					iterator.remove();
					continue;
				}
				fenZuMap.put(fenZuVo.getFenZu(), fenZuVo);
			}
			// The settings file is rewritten only when a duplicate was dropped.
			if(genFlag) {
				FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
			}
		} else if("liShiListStr".equals(key)) {
			if(StringUtil.isEmpty(sysUserStr)) {
				return;
			}
			try {
				GlobalData.liShiList = JSON.parseArray(sysUserStr, SearchVo.class);
			} catch(Exception e) {
				// A corrupt history string empties the file, so the next start does not fail on it
				// again, and the error is reported.
				FileUtil.saveFile("liShiListStr", "");
				shangBao(key + "解析失败", sysUserStr, e);
			}
		} else if("shouCangListStr".equals(key)) {
			try {
				// The id set is always rebuilt from scratch, whichever branch runs.
				GlobalData.shouCangMap.clear();
				// shuaXinFlag true means sysUserStr is a JSON object holding both lists as
				// strings, and the remote data replaces local data. False rebuilds the id set from
				// the in-memory list.
				if(shuaXinFlag) {
					JSONObject pz = JSON.parseObject(sysUserStr);
					String shouCangListSt = pz.getString("shouCangListStr");
					String liShiListSt = pz.getString("liShiListStr");
					
					Map<String, Integer> deleteYunDuanMap = new HashMap<String, Integer>();
					List<KeyVo> listLike = KeyMapper.getListLike("deleteYunDuan");
					for (KeyVo keyVo : listLike) {
						// Keys look like "deleteYunDuan" plus an id; stripping the prefix yields
						// the id, e.g. "deleteYunDuan42" gives "42".
						deleteYunDuanMap.put(keyVo.getId().replace("deleteYunDuan", ""), 1);
					}
					GlobalData.orderNoMap.clear();
					List<SearchVo> listNeiBu = JSON.parseArray(shouCangListSt, SearchVo.class);
					for (SearchVo vo : listNeiBu) {
						GlobalData.shouCangMap.add(vo.getId());
						ZhuanJiLuoJi.getInstance().setOrderNo(vo, vo.getXuHao());
						// A book that is back in the remote list has its pending remote-delete
						// marker removed.
						if(deleteYunDuanMap.get(vo.getId()) != null) {
							KeyMapper.delete("deleteYunDuan" + vo.getId());
							i(tag, "deleteYunDuan" + vo.getId());
						}
					}
					Map<String, SearchVo> shouCangMap2 = new HashMap<String, SearchVo>();
					// Local books missing from the remote list are collected and deleted with mode
					// 2 before the list is replaced.
					for (SearchVo searchVo : GlobalData.shouCangList) {
						if(!GlobalData.shouCangMap.contains(searchVo.getId())) {
							shouCangMap2.put(searchVo.getId(), searchVo);
						}
					}
					
					JiLuLuoJi.deleteShouCang(shouCangMap2, 2);
					GlobalData.shouCangList.clear();
					// 书架信息重新代入内存
					GlobalData.shouCangList = listNeiBu;
					// The database is rewritten from the new list so the next init reads it back.
					ShouCangMapper.setListQuan(GlobalData.shouCangList);
					
					// 历史列表数据
					shouCangMap2.clear();
					GlobalData.orderNoMap.clear();
					List<SearchVo> liShiList = JSON.parseArray(liShiListSt, SearchVo.class);
					for (SearchVo vo : liShiList) {
						shouCangMap2.put(vo.getId(), vo);
						ZhuanJiLuoJi.getInstance().setOrderNo(vo, vo.getXuHao());
					}
					// History entries absent from the remote history are deleted with mode 2, then
					// memory and the file take the remote list.
					for (SearchVo searchVo : GlobalData.liShiList) {
						if(shouCangMap2.get(searchVo.getId()) == null) {
							JiLuLuoJi.deleteLiShi(searchVo, 2);
						}
					}
					GlobalData.liShiList.clear();
					GlobalData.liShiList = liShiList;	// 重新代入内存中，用于显示
					FileUtil.saveFile("liShiListStr", JSON.toJSONString(GlobalData.liShiList));
					// 刷新的时候，书架数据本地保存
					FileUtil.saveFile("shouCangListStr", JSON.toJSONString(GlobalData.shouCangList));
				} else {
					for (SearchVo vo : GlobalData.shouCangList) {
						GlobalData.shouCangMap.add(vo.getId());
					}
				}
				
				// 分组数据
				GlobalData.fenZuMap.clear();
				if (GlobalData.fenZuMap.isEmpty()) {
					GlobalData.fenZuMap.add("默认分组");
				}
				if(FenZuLj.getInstance().getSize("本地书籍") != 0) {
					GlobalData.fenZuMap.add("本地书籍");
				}
				if(FenZuLj.getInstance().getSize("网络书籍") != 0) {
					GlobalData.fenZuMap.add("网络书籍");
				}
				List<JSONObject> searchFenZuList = ShouCangMapper.selectShiYongFenZu();
				for (JSONObject jsonOb : searchFenZuList) {
					GlobalData.fenZuMap.add(jsonOb.getString("fenZu"));
				}
				FenZuLj.getInstance().paiXu();
			} catch(Exception e) {
				// Any failure empties the bookshelf file and reports the input; the database is
				// left as it is.
				FileUtil.saveFile("shouCangListStr", "");
				shangBao(key, sysUserStr, e);
			}
		}
	}
	
	/**
	 * Loads local state once. Non-empty history means it already ran, while an empty history
	 * repeats the whole load on every call.
	 */
	public static void init() {
		// tagMsg names the current phase, so the error report says where loading stopped.
		String tagMsg = "";
		try {
			if(!GlobalData.liShiList.isEmpty()) {
				return;
			}
			i(tag, "init初始化信息");
			tagMsg = "软件设置";
			String sheZhiVoStr = FileUtil.readFile("sheZhiVoStr");
			// A missing settings file becomes "{}", so the built-in groups are still created.
			slsChuLi("sheZhiVoStr", StringUtil.isEmpty(sheZhiVoStr) ? "{}" : sheZhiVoStr, false);
			
			tagMsg = "历史数据";
			slsChuLi("liShiListStr", FileUtil.readFile("liShiListStr"), false);
			
			tagMsg = "收藏数据";
			// The database is the main bookshelf source; the file copy is used only when the
			// database is empty, and is then written into it.
			GlobalData.shouCangList = ShouCangMapper.getList();
			if(GlobalData.shouCangList.isEmpty()) {
				String shouCangTemp = FileUtil.readFile("shouCangListStr");
				if(StringUtil.isNotEmpty(shouCangTemp)) {
					GlobalData.shouCangList = JSON.parseArray(shouCangTemp, SearchVo.class);
					ShouCangMapper.setListQuan(GlobalData.shouCangList);
				}
			}
			// Rebuilds the id set and group names from the list just loaded; no data string is
			// needed with the flag false.
			slsChuLi("shouCangListStr", null, false);
			
			String ziDongShangChuanStr = FileUtil.readFile("ziDongShangChuanFlag");
			if(StringUtil.isNotEmpty(ziDongShangChuanStr)) {
				// Integer.valueOf throws on a non-numeric file, which ends loading and reports the
				// "收藏数据" phase.
				WangPanAlBeiFenLj.ziDongShangChuanFlag = Integer.valueOf(ziDongShangChuanStr);
			}
			String shuJiWifiStr = FileUtil.readFile("shuJiWifiFlag");
			if(StringUtil.isNotEmpty(shuJiWifiStr)) {
				WangPanAlBeiFenLj.shuJiWifiFlag = Integer.valueOf(shuJiWifiStr);
			}
			String jianCeUploadHourStr = FileUtil.readFile("jianCeUploadHour");
			if(StringUtil.isNotEmpty(jianCeUploadHourStr)) {
				WangPanAlBeiFenLj.jianCeUploadHour = Integer.valueOf(jianCeUploadHourStr);
			}
			
			tagMsg = "下载管理数据";
			String xiaZaiGuanLiListStrTemp = FileMapper.get("xiaZaiGuanLiListStr");
			if(StringUtil.isNotEmpty(xiaZaiGuanLiListStrTemp)) {
				GlobalData.xiaZaiGuanLiList = JSON.parseArray(xiaZaiGuanLiListStrTemp, SearchVo.class);
			}
			
			String tuiJianBiaoShiTemp = FileUtil.readFileNei("tuiJianBiaoShi");
			if(StringUtil.isNotEmpty(tuiJianBiaoShiTemp)) {
				GlobalData.tuiJianBiaoShi = tuiJianBiaoShiTemp;
			}
			
			tagMsg = "删除-解压的临时文件";
			KanShuBenDiLj.deleteJieYaFile();
		} catch(Exception e) {
			// Read failures with this exact message return silently, without resetting dengluFlag
			// or reporting.
			if("文件读取异常".equals(e.getMessage())) {
				return;
			}
			dengluFlag = false;
			shangBao(tagMsg, "", e);
		}
	}
	
	private static String shangBao(String key, String dataStr, Exception e) {
		// Messages start with the app version and the failing key, and LogUtilHou.setHouTai runs
		// right after both entries are logged.
		String msg = GlobalData.version + "初始化数据出错：" + key;
		LogUtilHou.i(msg, dataStr);
		LogUtilHou.i(msg, e);
		LogUtilHou.setHouTai();
		return msg;
	}
	
	/**
	 * 是否是领牌的金币
	 * @return
	 */
	public static boolean getLingPaiHuangJin() {
		// True only for role code 5; a null role is false.
		if(GlobalData.sysUserVo.getRoleCode() == null || GlobalData.sysUserVo.getRoleCode() != 5) {
			return false;
		}
		return true;
	}
	
	/**
	 * 是否是领牌的金刚钻
	 * @return
	 */
	public static boolean getLingPaiZuanShi() {
		// True only for role code 7; a null role is false.
		if(GlobalData.sysUserVo.getRoleCode() == null || GlobalData.sysUserVo.getRoleCode() != 7) {
			return false;
		}
		return true;
	}
	
	/**
	 * 是否有广告
	 * @return
	 */
	public static boolean getGuangGao() {
		// beiYong2 empty or "2" means true, and any other value means false.
		if(StringUtil.isEmpty(GlobalData.sysUserVo.getBeiYong2())) {
			return true;
		} else if ("2".equals(GlobalData.sysUserVo.getBeiYong2())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 保存按钮的点击统计
	 * @param tongJiLeiXing
	 */
	public static void saveTongJiAnNiu(String tongJiLeiXing) {
		try {
			// 间隔1天发送1次
			String jinQiShiJian = DateUtil.dateToStr();
			String kaiShiShiJian = FileUtil.readFile("anNiuTongJi1" + tongJiLeiXing);
			if(jinQiShiJian.equals(kaiShiShiJian)) {
				return;
			}
			// The date is written before sending, so a failed send still counts as today's report.
			FileUtil.saveFile("anNiuTongJi1" + tongJiLeiXing, jinQiShiJian);
			saveTongJi("按钮", tongJiLeiXing);
		} catch(Exception e) {
			i(tag, "", e);
		}
	}
	
	public static void saveTongJi(String leiXing, String flag) {
		// Without a logged-in user the id becomes "openId," followed by getBlyid().
		String openId = GlobalData.sysUserVo.getId();
		if(StringUtil.isEmpty(openId)) {
			openId = "openId," + getBlyid();
		}
		// The map is filled on the calling thread, so later changes to biaoShi or yeMian do not
		// affect a request already queued.
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("userId", openId);
		requestMap.put("biaoShi", GlobalData.biaoShi);
		requestMap.put("yeMian", GlobalData.yeMian);
		requestMap.put("leiXing", leiXing);
		requestMap.put("flag", flag);
		
		new Thread() {
			@Override
			public void run() {
				String responseStr = null;
				try {
					// Nothing is sent while the loaded jar reports a version below 1.7.
					if(GlobalData.tsInterface.getJarVersionNeiBu() < 1.7) {
						return;
					}
					responseStr = GlobalData.tsInterface.getLingPai(requestMap);
					CommonUtil.i("jinBi统计接口-", flag + "返回=" + responseStr);
				} catch(Exception e) {
					// 间隔一秒上报
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								LogUtilTiao.setHouTai("jinBi统计接口2-,leiXing=" + leiXing + ",flag=" + flag + ", error=");
							} catch (Exception e2) {
							}
						}
					}.start();
					return;
				}
				try {
					JSONObject obj = JSON.parseObject(responseStr);
					Integer status = obj.getInteger("status");
					// A non-200 reply shows the server message in a dialog started from this
					// worker thread.
					if(status != 200) {
						String message = obj.getString("message");
						Util.showModalXc(message, null, false);
						return;
					}
					JSONObject data = obj.getJSONObject("data");
					if(data != null) {
						String lingPai = data.getString("lingPai");
						// Only a non-empty lingPai replaces the user's current one.
						if(StringUtil.isNotEmpty(lingPai)) {
							GlobalData.sysUserVo.setLingPai(lingPai);
						}
					}
				} catch(Exception e) {
					CommonUtil.i("jinBi统计接口-", "", e);
				}
			}
		}.start();
	}
	
	/**
	 * 保存按钮的点击统计
	 * @param tongJiLeiXing
	 */
	public static void saveTongJiAnNiuRedis(String tongJiLeiXing) {
		try {
			// 间隔1天发送1次
			String jinQiShiJian = DateUtil.dateToStr();
			String kaiShiShiJian = FileUtil.readFile("anNiuTongJi2" + tongJiLeiXing);
			if(jinQiShiJian.equals(kaiShiShiJian)) {
				return;
			}
			FileUtil.saveFile("anNiuTongJi2" + tongJiLeiXing, jinQiShiJian);
			saveTongJiRedis(tongJiLeiXing);
		} catch(Exception e) {
			i(tag, "", e);
		}
	}
	
	public static void saveTongJiRedis(String core) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The key is core, "-" and the current time in ms, e.g. "abc-1234",
					// AES-encrypted with passwordFeiYun, and posted on a new thread without
					// request logging.
					String keyStr = core + "-" + new Date().getTime();
					keyStr = AesUtil.enCrypt(keyStr, AesUtil.passwordFeiYun);
					
					Map<String, String> mapTemp = new HashMap<String, String>();
					mapTemp.put("key",keyStr);
					mapTemp.put("core",core);
					
					HttpUtil.sendPostHouTaiNoLog("统计接口-", GlobalData.houTaiUrl + "/TongJiApi/a", mapTemp);
				} catch(Exception e) {
					CommonUtil.i(tag, "", e);
				}
			}
		}.start();
	}
	
	public static void tuiChu() {
		// 账号重新登录就好了
		GlobalData.sysUserVo = new SysUserVo();
		KeyMapper.delete("sysUserStr");
		// Removes both the key-store copy and the external init-directory copy of the stored user.
		FileUtil.deleteWaiBu(FileUtil.getInitPath(), "sysUserStr");
	}

	/**
	 * Logs only in debug builds. Being static synchronized, it shares the class lock with quChong
	 * and the other i overload.
	 */
	public synchronized static void i(String tag, String msg) {
		if (GlobalData.isDebug) {
			// A null message becomes "" before reaching Log.i.
			if(msg == null) {
				msg = "";
			}
			Log.i(tag, msg);
		}
	}

	public synchronized static void i(String tag, String msg, Exception e) {
		if (GlobalData.isDebug) {
			Log.i(tag, msg, e);
		}
	}

	/**
	 * 获取签名字符串
	 * @return
	 */
	public static String getSignZxc() {
		// Cached after the first call; the result is never empty afterwards.
		if(StringUtil.isNotEmpty(signZxc)) {
			return signZxc;
		}
		try {
			StringBuffer sb = new StringBuffer();
			Context context = GlobalData.contextTemp;
			Signature[] rawSignature = getRawSignature(context, context.getPackageName());
			if (rawSignature != null && rawSignature.length > 0) {
				// Each signing certificate is MD5-hashed to 32 hex chars and the hashes are
				// concatenated, so one certificate gives 32 chars and two give 64.
				for (Signature signature : rawSignature) {
					sb.append(getMessageDigest(signature.toByteArray()));
				}
			}
			signZxc = sb.toString();
		} catch (Exception e) {
			i("getMd5abc获取错误", "", e);
		}
		if(StringUtil.isEmpty(signZxc)) {
			// A fixed fallback replaces an empty result, e.g. when no signatures could be read.
			signZxc = "zxcvbnmlkjh";
		}
		return signZxc;
	}
	
	/**
	 * Returns null for an empty package name or an unknown package instead of throwing.
	 */
	private static Signature[] getRawSignature(Context context, String packageName) {
		if (StringUtil.isNotEmpty(packageName)) {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if (packageInfo == null) {
					return null;
				}
				return packageInfo.signatures;
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return null;
	}

	private static String getMessageDigest(byte[] by) {
		// Each digest byte becomes two lowercase hex digits.
		char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(by);
			byte[] byteArray = md.digest();
			char[] resultCharArray = new char[byteArray.length * 2];
			int index = 0;
			for (byte b : byteArray) {
				// The & 0xf is needed because the byte sign-extends to int. For b = -1 (0xff), b
				// >>> 4 is 0x0fffffff, and masking gives 0xf, i.e. 'f'; byte 0x3c gives "3c".
				resultCharArray[index++] = HEX_DIGITS[b >>> 4 & 0xf];
				resultCharArray[index++] = HEX_DIGITS[b & 0xf];
			}
			return new String(resultCharArray);
		} catch (Exception e) {
			// Failure yields "", which adds nothing to the concatenated signature.
			return "";
		}
	}
	
	/**
	 * 判断性的，是否禁止截图
	 * @param activity
	 */
	public static void isjieTu(Activity activity) {
		// FLAG_SECURE blocks screenshots only when ads are on and teDiQU is exactly "false"; null
		// or any other value leaves it off.
		if(CommonUtil.getGuangGao() && "false".equals(GlobalData.sysUserVo.getTeDiQU())) {
			activity
					.getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * 强制的，禁止截图
	 * @param activity
	 */
	public static void isjieTu2(Activity activity) {
		// Same as isjieTu, without the ad condition.
		if("false".equals(GlobalData.sysUserVo.getTeDiQU())) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
	
	/**
	 * 点击去重，默认1000
	 * @param key
	 * @return
	 */
	public synchronized static boolean quChong(String key) {
		// Rejects a repeat of the same key within 1000 ms.
		return quChong(key, 1000);
	}
	
	/**
	 * 是否是连续点击的
	 * @param key
	 * @return
	 */
	public synchronized static boolean quChong(String key, long jianGeCha) {
		boolean quChongFlag = false;
		long jinQiShiJian = new Date().getTime();
		Long kaiShiShiJian = quChongMap.get(key);
		// Example with a 1000 ms gap: accepted at 5000, rejected at 5800 (800 ≤ 1000), accepted at
		// 6001.
		if (kaiShiShiJian != null && jinQiShiJian - kaiShiShiJian <= jianGeCha) {
			quChongFlag = true;
		}
		// A rejected click does not refresh the stored time, so the window is measured from the
		// last accepted click.
		if (!quChongFlag) {
			// Once more than 10 keys are held all are dropped, so a key seen just before the clear
			// is accepted again at once.
			if(quChongMap.size() > 10) {
				quChongMap.clear();
			}
			quChongMap.put(key, jinQiShiJian);
		}
		return quChongFlag;
	}
	
	/**
	 * 是否是中国大陆的，归属地未知时按大陆处理
	 * @return
	 */
	public static boolean isZhongGuoDaLu() {
		// An unknown region defaults to true. A name with "省" is true; Taiwan, Hong Kong or Macau
		// gives false; "中国" or one of the four municipalities forces true. For example "广东省" is
		// true, "香港" false, "中国香港" true.
		boolean quXiaoQianMing = true;
		if(StringUtil.isNotEmpty(GlobalData.sheng)) {
			quXiaoQianMing = GlobalData.sheng.contains("省");
			if (GlobalData.sheng.contains("台湾") || GlobalData.sheng.contains("香港") || GlobalData.sheng.contains("澳门")) {
				quXiaoQianMing = false;
			}
			if (GlobalData.sheng.contains("中国") || GlobalData.sheng.contains("北京") || GlobalData.sheng.contains("上海")
					|| GlobalData.sheng.contains("天津") || GlobalData.sheng.contains("重庆")) {
				quXiaoQianMing = true;
			}
		}
		return quXiaoQianMing;
	}

	/**
	 * 检测登录
	 */
	public static boolean jianCeDengLu() {
		// Returns true and opens the login page when no user id is loaded; callers should then
		// stop their action.
		if(StringUtil.isEmpty(GlobalData.sysUserVo.getId())) {
			GlobalData.contextTemp.startActivity(new Intent(GlobalData.contextTemp, ActivityDengLu.class));
			return true;
		}
		return false;
	}

	/**
	 * 重启页面
	 * @param activity
	 */
	public static void chongQiActivity(Activity activity) {
		Log.i(tag, "重启页面");
		
		// The activity relaunches with its own intent, CLEAR_TOP and a slide animation, and the
		// current instance finishes.
		Intent intent = activity.getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		activity.finish();
	}
	
	/**
	 * 向服务器请求 过滤调用
	 */
	public static void selectGuoLv() {
		// Runs only while the value is empty. The saved copy is loaded at once, and a background
		// request then refreshes value and file; when the saved copy is non-empty, later calls do
		// nothing.
		if(StringUtil.isEmpty(GlobalData.selectGuoLv)) {
			GlobalData.selectGuoLv = FileUtil.readFileNei("selectGuoLv");
			new Thread() {
				@Override
				public void run() {
					String selectGuoLv2 = null;
					try {
						selectGuoLv2 = HttpUtil.sendPostHouTai("selectGuoLv接口-", GlobalData.houTaiUrl + "/pzConfigApi/selectGuoLv", null);
					} catch (Exception e) {
						CommonUtil.i("selectGuoLv接口-","调用超时");
						// A timeout keeps the saved value loaded above.
						return;
					}
					try {
						JSONObject pz = JSON.parseObject(selectGuoLv2);
						GlobalData.selectGuoLv = pz.getString("data");
						FileUtil.saveFileNei("selectGuoLv", GlobalData.selectGuoLv);
					} catch (Exception e) {
						CommonUtil.i("selectGuoLv接口-","报错", e);
					}
				}
			}.start();
		}
	}

	/**
	 * 跳转为听书和看书界面
	 * @param vo
	 */
	public static void renJiYanZhengTiaoZj(SearchVo vo) {
		// The album id is recorded first in every case.
		GlobalData.huanYuanAlbumId = vo.getAlbumId();
		// Titles asking for a human check open the in-app browser at the book's fromUrl; all
		// others go through the normal jump.
		if(vo.getTitle() != null && vo.getTitle().contains("人机验证")) {
			Context contextTemp = GlobalData.contextTemp;
			Intent intent = new Intent(contextTemp, ActivityLiuLanX5KanShu.class);
			intent.putExtra("msg", "验证完成后，再点击下方的【阅读模式】即可阅读。");
			intent.putExtra("core", vo.getCore());
			intent.putExtra("url", vo.getFromUrl());
			contextTemp.startActivity(intent);
		} else {
			ZhuanJiLuoJi.getInstance().tiaoZhuanJi(vo);
		}
	}
	
	/**
	 * 服务端异常，再走一次接口得到的错误信息
	 * @param map
	 */
	public static void renJiYanZheng1(SearchVo vo, Map map) {
		// Messages about a human check open the verify dialog; all others are shown as plain text.
		String message = (String) map.get("message");
		if(message.contains("人机验证")) {
			renJiYanZheng2(vo, message);
			return;
		}
		cn.ms.util.Util.showModal(message);
	}
	
	/**
	 * 验证页面要跳转处理
	 * @param vo
	 * @param message
	 */
	public static void renJiYanZheng2(final SearchVo vo, String message) {
		// Expects "<text>fromUrl=<url>". Without the marker nothing is shown, and text after a
		// second marker is ignored.
		final String[] messages = message.split("fromUrl=");
		if(messages.length < 2) {
			return;
		}
		
		String finalMessage = messages[0];
		String fromUrl = messages[1];
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// isDiBuYinCang is true unless the text mentions reading mode, and only then gets
				// the hint about returning.
				boolean isDiBuYinCang = !finalMessage.contains("阅读模式");
				Context contextTemp = GlobalData.contextTemp;
				Intent intent = new Intent(contextTemp, ActivityLiuLanX5KanShu.class);
				if(isDiBuYinCang) {
					intent.putExtra("msg", "验证完成后，返回即可。");
				}
				intent.putExtra("isDiBuYinCang", isDiBuYinCang);
				intent.putExtra("core", vo.getCore());
				intent.putExtra("url", fromUrl);
				contextTemp.startActivity(intent);
				
				// On the reading or playback page, or in reading mode, the current page closes;
				// this needs GlobalData.contextTemp to be an Activity.
				if("kanShuYeMian".equals(GlobalData.yeMian) || "boFangYeMian".equals(GlobalData.yeMian) || finalMessage.contains("阅读模式")) {
					((Activity) GlobalData.contextTemp).finish();
				}
			}
		};
		// Debug builds use the variant with a cancel button.
		if(GlobalData.isDebug) {
			cn.ms.util.Util.showModalQuXiao(finalMessage, onClickListener, "验证");
		} else {
			cn.ms.util.Util.showModal(finalMessage, onClickListener, "验证");
		}
	}

	/**
	 * 获取手机电量
	 * @return
	 */
	public static int getDianLiang() {
		BatteryManager batteryManager = (BatteryManager) GlobalData.contextTemp.getSystemService(Context.BATTERY_SERVICE);
		// Returns the integer of battery property 4 unchanged.
		return batteryManager.getIntProperty(4);
	}

	/**
	 * 去应用市场评价
	 */
	public static void pingJia() {
		Context contextTemp = GlobalData.contextTemp;
		try {
        	// 去应用市场评价
        	String sheBeiId = getSheBeiId();
        	sheBeiId = sheBeiId.toLowerCase();
        	Intent intent = null;
        	if(sheBeiId.contains("xiaomi")) {
        		// 小米： 打开好评页面
        		intent = new Intent("android.intent.action.VIEW", Uri.parse("market://comments?id=" + "cn.heimakk.pages"));
        	} else if(sheBeiId.contains("vivo")) {
        		// vivo： 打开好评页面
        		intent = new Intent("android.intent.action.VIEW",
        				Uri.parse("market://details?id=" + "cn.heimakk.pages" + "&th_name=need_comment"));
        	} else if(sheBeiId.contains("honor")) {
        		// 荣耀： 打开好评页面
        		intent = new Intent("android.intent.action.VIEW",
        				Uri.parse("honormarket://details?id=" + "cn.heimakk.pages"));
        	} else if(sheBeiId.contains("oppo") || sheBeiId.contains("realme") || sheBeiId.contains("oneplus")) {
				intent = new Intent("android.intent.action.VIEW", Uri.parse("oaps://mk/developer/comment?pkg=" + "cn.heimakk.pages"));
        	} else if(sheBeiId.contains("huawei")) {
        		// 华为： 打开好评页面
				intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
				intent.setPackage("com.huawei.appmarket");
				intent.putExtra("APP_PACKAGENAME", "cn.heimakk.pages");
			} else {
        		// 默认：打开好评页面
        		intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + "cn.heimakk.pages"));
        	}
        	// If no app handles the chosen intent, the catch retries the generic market URI, and
        	// then shows a dialog with the stack trace.
        	contextTemp.startActivity(intent);
        } catch(Exception e) {
        	try {
        		i(tag, "使用好评方法2");
        		contextTemp.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + "cn.heimakk.pages")));
        	} catch (Exception e2) {
        		i(tag, "", e2);
        		cn.ms.util.Util.showModal("失败：没有找到评价插件\n" + StringUtil.exceptionToString(e2));
        	}
        }
	}

	/**
	 * 导入飞鸟的阅读书籍，包括书架、历史记录
	 */
	public static void daoRuFeiNiao() {
    	try {
    		// Copies from the fly directory: every local book goes in with the default group,
    		// while bookshelf and history keep only entries marked GlobalData.kanShu. Entries are
    		// appended to the current lists as they are.
    		String kanShuBenDiListStr = readFileFy("kanShuBenDiListStr");
            if(StringUtil.isNotEmpty(kanShuBenDiListStr)) {
            	List<SearchVo> bendiList = JSON.parseArray(kanShuBenDiListStr, SearchVo.class);
            	for (SearchVo vo : bendiList) {
            		vo.setFenZu("默认分组");
            		GlobalData.shouCangList.add(vo);
				}
            }
            String shouCangListStr = readFileFy("shouCangListStr");
            if(StringUtil.isNotEmpty(shouCangListStr)) {
            	List<SearchVo> tingKanList = JSON.parseArray(shouCangListStr, SearchVo.class);
            	for (SearchVo vo : tingKanList) {
            		if(GlobalData.kanShu.equals(vo.getAnNiuBiaoZhi())) {
                		vo.setFenZu("默认分组");
                		GlobalData.shouCangList.add(vo);
            		}
				}
            }
            // The id set and groups are rebuilt only when the bookshelf ended up non-empty; the
            // loading dialog is shown only in that case and cancelled on every path.
            if(!GlobalData.shouCangList.isEmpty()) {
            	LoadingDialog.show();
            	slsChuLi("shouCangListStr", null, false);
            }
			
            String liShiListStr = readFileFy("liShiListStr");
            if(StringUtil.isNotEmpty(liShiListStr)) {
            	List<SearchVo> tingKanList = JSON.parseArray(liShiListStr, SearchVo.class);
            	for (SearchVo vo : tingKanList) {
            		if(GlobalData.kanShu.equals(vo.getAnNiuBiaoZhi())) {
            			GlobalData.liShiList.add(vo);
            		}
            	}
            	if(!GlobalData.liShiList.isEmpty()) {
            	}
            }
            LoadingDialog.cancel();
    	} catch(Exception e) {
    		LoadingDialog.cancel();
    		i(tag, "", e);
    	}
    }
	
    /**
     * 读取fly目录下的数据文件
     *
     * @param fileName
     * @return
     */
    private static String readFileFy(String fileName) {
    	BufferedReader bufferedReader = null;
        try {
            // Reads "<storage>/fly/init/<name>.da", except kanShuBenDiListStr, which lives under
            // "/fly/data/".
            String initPath = FileUtil.getCunChuPath() + "/fly/init/";
			if("kanShuBenDiListStr".equals(fileName)) {
				initPath = FileUtil.getCunChuPath() + "/fly/data/";
			}
        	String path = initPath + fileName + ".da";
			File file = new File(path);
            if (!file.exists()) {
                return "";
            }
            StringBuffer buffer = new StringBuffer();
            FileReader fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader);

            String line;
            // Lines are joined without newlines, which suits single-line JSON.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            // A missing file or any read error yields "", which callers treat as "nothing to
            // import".
            return "";
        } finally {
        	// Closing the BufferedReader also closes the FileReader it wraps.
        	if(bufferedReader != null) {
        		try {
        			bufferedReader.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
        	}
        }
    }
}
