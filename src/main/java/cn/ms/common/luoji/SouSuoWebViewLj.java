/*
 * Drives an X5 WebView that either serves as an in-app browser (page mode "liuLanQi") or loads a
 * page only so its body HTML can be handed to a listener. sendGet configures the view once through
 * gongGong, installs the navigation and progress clients, and loads the URL; later calls only load
 * a new URL. When a page finishes outside browser mode, injected script calls the BenDiFangFa
 * bridge, which forwards the HTML to the listener held in owl. Navigation is filtered: non-http
 * schemes are blocked, early redirects are checked by TsApi, and search-engine captcha pages open
 * a separate verification activity.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ms.common.listener.OnWebviewListener;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Md5Util;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Date;

public class SouSuoWebViewLj {
	private WebView webView;
	/**
	 * 链接过滤
	 */
	private TsApi tsApi;
	/**
	 * Millisecond timestamp taken when browser mode is first set up; redirects within 3500 ms of
	 * it are checked by tsApi.
	 */
	private long time1;
	private String tag = "SouSuoWbLj接口";
	public TextView boSearchTitleId;
	public boolean isTp;
	/**
	 * Current page URL; it is the reference URL for the redirect filter and is replaced when a
	 * navigation is allowed while boSearchTitleId is set.
	 */
	public String urlTemp="";
	/**
	 * Read by the JavaScript bridge each time a page reports its HTML, so a later sendGet call
	 * redirects output to its new listener.
	 */
	public OnWebviewListener owl;

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void destroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;

		}
	}
	/**
	 * Once true, sendGet skips setup, so the progress bar, page mode and clients from the first
	 * call stay in effect.
	 */
	private boolean isInit;

	public void sendGet(ProgressBar progresId, String yeMa,String urlTemp, OnWebviewListener webviewListener) {
		try {
			if (StringUtil.isEmpty(urlTemp)) {
				Util.showModal("url地址为空");
				return;
			}
			this.urlTemp=urlTemp;
			this.owl=webviewListener;
			CommonUtil.i(tag,"url="+urlTemp);
			if(isInit){
				webView.loadUrl(urlTemp);
				return;
			}
			isInit=true;
			if (progresId != null) {
				progresId.setProgress(30);
				progresId.setVisibility(View.VISIBLE);
			}
			this.gongGong();


			if ("liuLanQi".equals(yeMa)) {
				tsApi = new TsApi();
				time1 = new Date().getTime();
			}
			// Each branch below returns true to cancel the navigation, so a link is only followed
			// where super is returned.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlTemp) {
					CommonUtil.i(tag, "请求url=" + urlTemp);
					if (progresId != null) {
						progresId.setProgress(30);
						progresId.setVisibility(View.VISIBLE);
					}
					if(!urlTemp.startsWith("http")){
						//当跳转非http开头的：appMarket、appStore、mqzhumc
						if("liuLanQi".equals(yeMa)&&urlTemp.startsWith("blob:")){
							return super.shouldOverrideUrlLoading(view, urlTemp);
						}
						CommonUtil.i(tag,"该网站要跳转外部app，已拦截");
						return true;
					}
					//部分网站自动跳转距离
					if (tsApi!=null&&new Date().getTime() - time1 < 3500) {
						//过滤跳转连接
						if (tsApi.urlGuoLv(SouSuoWebViewLj.this.urlTemp, urlTemp)) {
							Util.showModal("该链接自动跳转到了其它网站，无法确认安全性，已拦截处理。\nurl="+urlTemp);
							return true;
						}
					}
					// With a title view present the object acts as a browser: it shows and
					// remembers the URL and lets the link load.
					if (boSearchTitleId != null) {
						boSearchTitleId.setText(urlTemp);
						SouSuoWebViewLj.this.urlTemp = urlTemp;
						return super.shouldOverrideUrlLoading(view, urlTemp);
					} else {
						if (urlTemp.contains("sogou.com") || urlTemp.contains("bing.com") || urlTemp.contains("m.sm.cn")
								|| urlTemp.contains("m.baidu.com")) {
							//人机验证
							if (urlTemp.contains("m.sm.cn//s/_____tmd_____/punish") || urlTemp.contains(
									"yandex.com/showcaptcha") || urlTemp.contains("sogou.com/antispider/?")) {
								//判断是否有重复点击
								if (CommonUtil.quChong("yzWbljQuChong", 2000)) {
									return super.shouldOverrideUrlLoading(view, urlTemp);
								}
								wangYeYanZheng(urlTemp);
							} else {
								if (GlobalData.sheZhiVo.getXiuTanFlag() == 2) {
									Util.showToastImageShort("提示@：\n请点击下方的【嗅探】按钮。\n");
								}
							}
						} else {
							//过滤嗅探检查并查询拦截
							if (KanShuWlLj.isGuoLvUrl(urlTemp)) {
								Util.showToastImageShort("提示：\n该网站不支持阅读模式，\n请点击下方的【嗅探】按钮。\n");
							} else {
								// Looks up a saved search entry keyed by the MD5 of the URL; a
								// match means the link can be opened in reading mode.
								String urlKeyValue = SouSuoMapper.getSearchStr(Md5Util.getMd5Str(urlTemp));
								if (StringUtil.isNotEmpty(urlKeyValue)) {
									SearchVo seaVo = JSONObject.parseObject(urlKeyValue, SearchVo.class);
									if (GlobalData.sheZhiVo.getYueDuMoShi() == 1) {
										CommonUtil.renJiYanZhengTiaoZj(seaVo);
									} else {
										// The dialog's confirm action turns reading mode on,
										// persists the settings as JSON, then continues the same
										// way as the direct branch.
										Util.showModalYueDu(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													GlobalData.sheZhiVo.setYueDuMoShi(1);
													FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
													CommonUtil.renJiYanZhengTiaoZj(seaVo);
												} catch (Exception e) {
													Util.showModal("保存设置报错");
												}
											}
										});
									}
									return true;
								} else {
									CommonUtil.i(tag, "嗅探提示url=" + urlTemp);
									if (GlobalData.sheZhiVo.getXiuTanFlag() == 2) {
										Util.showToastImageShort("提示：\n请点击下方的【嗅探】按钮。\n");
									}
									return true;
								}
							}
						}
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);


					// In night mode, a style element forcing a dark background is added, or its
					// text is reset if it already exists, so repeated page loads do not stack
					// styles.
					if (("liuLanQi".equals(yeMa)||"1".equals(yeMa))  && GlobalData.isYeJian) {
						String js = "javascript: (function () { "
								+ "if (!document.getElementById('eyeshield_color_css')) { "
								+ "var head = document.getElementsByTagName('HEAD').item(0); "
								+ "var style = document.createElement('style'); "
								+ "style.id = 'eyeshield_color_css'; "
								+ "style.type = 'text/css'; "
								+ "style.innerText = \"*{background-color:"+"#171616"+" !important;}\"; "
								+ "head.appendChild(style); "
								+ "}else{ "
								+ "document.getElementById('eyeshield_color_css')"
								+ ".innerText = \"*{background-color:"+"#171616"+" !important;}\"; "
								+ "} "

								+" }"
								+ ")();";
						view.loadUrl(js);
					}


					if ("liuLanQi".equals(yeMa)) {
						CommonUtil.i(tag, "加载完成yeMa=" + yeMa);
						if (progresId != null) {
							progresId.setProgress(100);
							progresId.setVisibility(View.INVISIBLE);
						}
					} else {
						// Outside browser mode the finished page's body HTML is sent through the
						// bridge to owl.onHtml; this is how callers receive page content.
						view.loadUrl("javascript:window.BenDiFangFa.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
					}
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (progresId != null) {
						// The bar only moves for progress strictly between 50 and 90 and is hidden
						// once past 95, so it starts at the 30 set before loading.
						if (newProgress > 50 && newProgress < 90) {
							progresId.setProgress(newProgress);
						}
						if (newProgress > 95) {
							progresId.setProgress(100);
							progresId.setVisibility(View.INVISIBLE);
						}
					}
				}
			});


			//带完整url
			webView.loadUrl(urlTemp);
		} catch (Exception e) {
			CommonUtil.i(tag, "", e);
		}
	}
	/**
	 * Applies settings once per WebView and must run before the first load; isTp has to be set
	 * beforehand to decide whether images load automatically.
	 */
	private void gongGong(){
		IX5WebSettingsExtension x5WebSettingsExtension = this.webView.getSettingsExtension();
		if (x5WebSettingsExtension != null) {
			x5WebSettingsExtension.setContentCacheEnable(true);
			x5WebSettingsExtension.setDayOrNight(!GlobalData.isYeJian);
		}
		WebSettings webSetting = this.webView.getSettings();
		//获取
		GlobalData.userAgentLlq=webSetting.getUserAgentString();
		webSetting.setBuiltInZoomControls(false);
		webSetting.setSaveFormData(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setDomStorageEnabled(true);
		webSetting.setUseWideViewPort(false);
		// 不允许访问任意文件
		//不允许file 防止 想读取其他file内容
		webSetting.setAllowFileAccess(false);
		//android 5.0以下默认允许混合内容，5.0以后默认不允许
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		if(isTp){
			webSetting.setLoadsImagesAutomatically(true);
		}else{
			webSetting.setLoadsImagesAutomatically(false);
		}
		webSetting.setDefaultTextEncodingName("utf-8");
		// BenDiFangFa 供js调用App代码，第2个参数为名称，需与js中一致
		webView.addJavascriptInterface(new BenDiFangFa(), "BenDiFangFa");
	}

	private class BenDiFangFa {
		@JavascriptInterface
		public void getHtml(String html) {
			owl.onHtml(html);
		}
	}

	/**
	 * 开始网页验证
	 */
	private void wangYeYanZheng(String urlTem) {
		CommonUtil.i(tag, "网页验证=" + urlTem);
		// Opens the verification page in a full browser activity using the globally stored
		// context, and passes the URL as the "url" extra.
		Context contextTemp = GlobalData.contextTemp;
		Intent itt = new Intent(contextTemp, ActivityLiuLanX5.class);
		itt.putExtra("url", urlTem);
		contextTemp.startActivity(itt);
		Util.showToastLong("验证完成后，请返回，然后重新搜索。");

	}


}
