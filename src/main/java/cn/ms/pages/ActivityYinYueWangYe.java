/*
 * Loads a web page in single mode and lets the user extract a playable audio address from it.
 * xiuTanClick runs script in the page that sends the body HTML to the BenDiFangFa bridge. The
 * bridge takes the src of the first audio element or of its source child. If neither has one, it
 * scans the inherited xiuTanList from newest to oldest for an audio-like URL. It then builds a
 * file name from the page title and passes both to XiaZaiGongJuUtil.tiShiTanKuang.
 */
package cn.ms.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.ms.common.jicheng.WebViewX5Lj;
import cn.ms.common.luoji.YinYueLj;
import cn.ms.gao.util.ChaPingUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiGongJuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ActivityYinYueWangYe extends WebViewX5Lj {

	public static ActivityYinYueWangYe instance; // 当前活动页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yin_yue_wangye);
		GlobalData.yeMian = "ActivityYinYueWangYe";

		// 销毁之前页面
		if (instance != null) {
			instance.finish();
		}
		instance = ActivityYinYueWangYe.this;

		leiXing = "single";
		super.webLoadSingle();

		// The bridge name must match window.BenDiFangFa in xiuTanClick's script, so renaming one
		// requires renaming the other.
		webView.addJavascriptInterface(new BenDiFangFa(), "BenDiFangFa");
	}

	@Override
	protected void onStart() {
		super.onStart();
		//开启插屏广告
		ChaPingUtil.load();
	}

	/**
	 * 检测按钮方法所在类
	 */
	private class BenDiFangFa {
		@JavascriptInterface
		public void getHtml(String html) {
			try {
				String foundAudioSrc = null;
				Document document = Jsoup.parse(html);
				// Only the first audio element is inspected, and a src on it wins over any source
				// child.
				Element audioElement = document.selectFirst("audio");

				if (audioElement != null) {
					foundAudioSrc = audioElement.attr("src");
					if (StringUtil.isEmpty(foundAudioSrc)) {
						Element sourceElement = audioElement.selectFirst("source");
						if (sourceElement != null) {
							foundAudioSrc = sourceElement.attr("src");
						}
					}
				}

				if (StringUtil.isEmpty(foundAudioSrc)) {
					List<String> cwList = new ArrayList<>();
					cwList.addAll(xiuTanList);
					// Reversing a copy checks the most recently collected URLs first and leaves
					// xiuTanList in its original order.
					Collections.reverse(cwList);

					for (String url : cwList) {
						if (!StringUtil.isEmpty(url)) {
							if (url.contains("api.music.example/m/api/link") || YinYueLj.isYinPin(url)) {
								foundAudioSrc = url;
								break;
							}
						}
					}
				}

				if (StringUtil.isEmpty(foundAudioSrc)) {
					Util.showToast("没有嗅探到音乐，可能还没有播放");
				} else {
					// 获取音乐名称
					String titleText = boSearchTitleId.getText().toString();
					// 清理掉正在播放和 MyFreeMP3 等不必要的字样
					titleText = titleText.replace("正", "").replace("在", "").replace("播", "").replace("放", "").replace("MyFreeMP3", "");
					titleText = XiaZaiGongJuUtil.filterScript(titleText);

					// A title that already has an audio extension is kept unchanged; otherwise an
					// extension is appended.
					if (!YinYueLj.isYinPin(titleText)) {
						// 尝试从URL中提取文件名和类型
						String dispose = foundAudioSrc.contains("?") ? foundAudioSrc.split("\\?")[0] : foundAudioSrc;
						String[] splitUrl = dispose.split("/");
						String lastPart = splitUrl[splitUrl.length - 1];

						if (YinYueLj.isYinPin(lastPart)) {
							titleText += lastPart.substring(lastPart.lastIndexOf("."));
						} else {
							titleText += ".mp3"; // 默认后缀
						}
					}
					XiaZaiGongJuUtil.tiShiTanKuang(foundAudioSrc, titleText, 0L);
				}
			} catch (Exception e) {
				// Any parse or naming failure is only logged, so the user sees no message in that
				// case.
				CommonUtil.i("音乐接口", "", e);
			}
		}
	}

	public void xiuTanClick(View view) {
		// The javascript: URL runs in the page and hands the body's innerHTML to getHtml.
		webView.loadUrl("javascript:window.BenDiFangFa.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 关闭页面方法
	 */
	public void guanBiClick(View view) {
		// Clears the flag that ActivityYinYueTuiJian sets when the opened entry's core contains
		// "yinYue".
		GlobalData.wangYeFlag = false;
		finish();
	}

	/**
	 * 音乐按钮
	 */
	public void yinYueClick(View view) {
		Intent newIntent = new Intent(this, ActivityYinYueBenDi.class);
		startActivity(newIntent);
	}

}
