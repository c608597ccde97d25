/*
 * Turns a web page URL into an album entry and opens it, and checks URLs against a domain
 * blacklist. zhuanJiUrlJieXi reuses a cached parse when one exists outside debug mode. Otherwise
 * it fetches on a background thread through TsApi.zhuanJiExt and handles the answer on the main
 * handler. isGuoLvUrl reduces a URL's host to its registrable domain and looks it up in the
 * comma-separated GlobalData.selectGuoLv.
 */
package cn.ms.common.luoji;

import android.app.Activity;

import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 其他网址解析
 */
public class KanShuWlLj {

	private static String tag = "KanShuWlLj接口";

	/**
	 * 解析网址为专辑
	 */
	public static void zhuanJiUrlJieXi(String justice, String url, String wangYeStr) {
		// An empty justice falls back to "ziDingYiKsWb", which becomes the entry's core.
		if(StringUtil.isEmpty(justice)) {
			justice = "ziDingYiKsWb";
		}
		// The album id is the same value as the id.
		String id = YeWuUtil.getAlbumId(url);
		
		SearchVo searchVo = new SearchVo();
		searchVo.setId(id);
		searchVo.setAlbumId(searchVo.getId());
		searchVo.setAnNiuBiaoZhi(GlobalData.kanShu);
		searchVo.setCore(justice);
		searchVo.setFromUrl(url);
		
		
		
		//从数据库中获取之前解析好的
		if(!GlobalData.isDebug ) {//debug模式下不读取
			// A cached result opens the album directly, with no network call and no loading
			// dialog.
			String searchStr = SouSuoMapper.getSearchStr(id);
			if (StringUtil.isNotEmpty(searchStr)) {
				SearchVo searchVoT = JSONObject.parseObject(searchStr, SearchVo.class);
				ZhuanJiLuoJi.getInstance().tiaoZhuanJi(searchVoT);
				return;
			}
		}
		
		LoadingDialog.show();
		
		new Thread() {//线程一，获取章节
			@Override
			public void run() {
				try {
					TsApi ts = new TsApi();
						
						Object obj = ts.zhuanJiExt(searchVo , wangYeStr ,"false",null);
						
							// Cancelled from the background thread before the result is examined,
							// so it closes on both the success and error paths.
							LoadingDialog.cancel();
							
							
							GlobalData.handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										@SuppressWarnings("unchecked")
										Map<String , Object> map = (Map<String , Object>) obj;
										int statusT = (int) map.get("status");
										// Errors: status 300 shows the server message as is.
										// Otherwise the message text picks between an expired-link
										// notice, showing messages that contain "目录】" unchanged,
										// or a generic prompt with the message appended.
										if(statusT != 200) {
											String okContentTs =  (String)map.get("message");
											if((int) map.get("status") == 300) {
												Util.showModal(okContentTs);
											}else if(okContentTs.contains("该链接已失效")) {
												Util.showModal("该链接已失效");
											}else if(okContentTs.contains("目录】")) {
												Util.showModal(okContentTs);
											}else {
												Util.showModal("失败：获取不到目录。请进入【完整的目录】页面，再使用（阅读模式）。\n\n" + okContentTs);
											}
											return;
										}
										@SuppressWarnings("unchecked")
										Map<String , Object> dataMap = (Map<String , Object>) map.get("data");
										SearchVo searchVo = (SearchVo) dataMap.get("searchVo");
										
										// A null searchVo is only logged. On success, the
										// verification check and album navigation run and then the
										// current activity is finished.
										if(searchVo == null) {
											CommonUtil.i(tag , "zhuanJiExt方法返回的searchVo为空");
											return;
										}
										//判断人机验证  和跳转到专辑页面
										CommonUtil.renJiYanZhengTiaoZj(searchVo);
										((Activity)GlobalData.contextTemp).finish();
									} catch (Exception e) {
										// Any failure in handling, such as a cast error or missing
										// key, shows a modal and reports the error.
										String okContentTs = tag + "-数据显示失败";
										Util.showModal(okContentTs);
										ApiResponse.returnErrorMsg(okContentTs ,e);											
									}
									
								}
							});
						
					
				} catch (Exception e) {
					CommonUtil.i(tag ,"" ,e );
				}
			}
		}.start();
		
	}

	/**
	 * 网址黑名单
	 * @param href
	 * @return
	 */
	public static boolean isGuoLvUrl(String href) {
		try {
			// An empty blacklist lets every URL pass.
			if(StringUtil.isEmpty(GlobalData.selectGuoLv)) {
				return false;//true表示无效
			}
			String qian = "";
            String urlTemp = href;
			String[] split = urlTemp.split("/");
			if(split.length <= 2) {
				return true;
			}
			String fuYu = split[2];
			String[] split2 = fuYu.split("\\.");
			int length = split2.length;
			if(length == 1) {//非法网址
				return true;
			}else if(length == 2) {
				qian = fuYu + ",";
			}else if(length == 2) {
				qian = fuYu + ",";
			}else if(fuYu.endsWith(".com.cn") || fuYu.endsWith(".net.cn" )) {
				qian = split2[length-3] + "." + split2[length-2] + "." + split2[length-1] + ",";
			}else {
				qian = split2[length-2] + "." + split2[length-1] + ",";
			}
			String guoLv = "," + GlobalData.selectGuoLv;
			boolean contains = guoLv.contains("," + qian) || guoLv.contains("." + qian);
			if(contains) {
				return true;
			}
			return false;
		} catch (Exception e) {
			//无效URL
			ApiResponse.returnErrorMsg("isGuoLvUrl报错" + href ,e);	
			// Any exception, for example from a null href, is reported and the URL is treated as
			// blocked.
			return true;
		}
		
	}

	
}
