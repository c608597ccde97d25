/*
 * Keeps the reading and listening history, the bookshelf, and their cascade deletions consistent
 * across memory, saved files and database tables, and runs daily chapter-update checks. History
 * lives in GlobalData.liShiList and is rewritten whole as JSON under "liShiListStr". The bookshelf
 * is GlobalData.shouCangList plus the id set GlobalData.shouCangMap, with rows kept through
 * ShouCangMapper. A book's chapters, bookmarks and files are deleted only when it is in neither
 * the shelf set nor GlobalData.xiaZaiGuanLiList. zhuiGeng and zhuiGeng2 store a new-chapter count
 * under "zhuiGeng"+id, and gengXinZhuanJi reads and clears that marker and refetches the catalog.
 */
package cn.ms.common.luoji;

import android.os.Handler;
import android.os.Message;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JarUtil;
import cn.ms.util.Md5Util;
import cn.ms.util.StringUtil;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JiLuLuoJi {
	private static String tag = "JiLuLuoJi接口";
	/**
	 * Keys of update-check threads now running; only the map's size matters, as a soft thread
	 * limit in zhuiGeng2, and the value is never read.
	 */
	private static Map<String,Object> zhuiGengXccMap = new ConcurrentHashMap<String, Object>();
	/**
	 * 历史记录更新
	 */
	public static synchronized void liShiJiShuUpdate(SearchVo vo,AlbumVo albumVo) {
		// The hash covers only vo, so a repeat call with the same vo and a different albumVo
		// returns here and does not rewrite albumVoStr.
		String liShiListStr = JSON.toJSONString(vo);
		String liShiListStrMd5 = Md5Util.getMd5Str(liShiListStr);
		String liShiListStrMd52 = FileUtil.readFile("liShiListStrMd5");
		if(liShiListStrMd5.equals(liShiListStrMd52)) {
			CommonUtil.i(tag,"liShiJiShuUpdate方法去重。");
			return;
		}
		// The hash is stored before the other writes; liShiJiShu2Update and the delete paths also
		// write or clear this key, so they all share one dedup state.
		FileUtil.saveFile("liShiListStrMd5", liShiListStrMd5);
		
		FileUtil.saveFile("searchVoStr", liShiListStr);//当前播放书籍的searchVo
		FileUtil.saveFile("albumVoStr", JSON.toJSONString(albumVo));//当前播放条目数据
		
		//更新历史记录
		List<SearchVo> list = new ArrayList<SearchVo>();
		// Puts vo first and drops any older entry with the same id; unlike liShiListSet, this path
		// does not trim the list to capacity.
		list.add(vo);
		for (SearchVo item : GlobalData.liShiList) {
			String idItem = item.getId();
			if(!idItem.equals(vo.getId())) {
				list.add(item);
			}
		}
		GlobalData.liShiList = list;
		FileUtil.saveFile("liShiListStr",JSON.toJSONString(GlobalData.liShiList));
		
		// A shelved book is also moved to the front of the shelf and its row rewritten.
		if(GlobalData.shouCangMap.contains(vo.getId())) {
			shouCangListSet(vo,true);
		}
	}
	public static synchronized void liShiListSet(SearchVo vo) {
		List<SearchVo> list = new ArrayList<SearchVo>();
		// Clears vo's short intro before the comparisons below, so b4 turns false only when the
		// stored entry still holds an intro.
		setShortIntro(vo);
		list.add(vo);
		List<SearchVo> liShiList = GlobalData.liShiList;
		for (int i = 0; i < liShiList.size(); i++) {
			SearchVo item = liShiList.get(i);
			String idItem = item.getId();
			
			if(vo.getId().equals(idItem)) {
				// An early exit is possible only when the match is already first; a match further
				// down is simply left out, because vo already sits at index 0.
				if(i == 0) {
					// Each flag turns false when its field changed; empty cover or mark values on
					// vo are not counted as a change.
					boolean b1 = true,b2 = true,b3 = true,b4 = true;
					if(StringUtil.isNotEmpty(vo.getCover_path())
							&&!vo.getCover_path().equals(item.getCover_path())) {
						b1 = false;
					}if(!vo.getPaiXu().equals(item.getPaiXu())) {
						b2 = false;
					}if(StringUtil.isNotEmpty(vo.getBiaoJi())
							&&!vo.getBiaoJi().equals(item.getBiaoJi())) {
						b3 = false;
					}if(StringUtil.isNotEmpty(item.getWebViewZjFlag())
							&&!item.getWebViewZjFlag().equals(vo.getWebViewZjFlag())) {
						b3 = false;
					}if(StringUtil.isNotEmpty(item.getShortIntro())
							&&!item.getShortIntro().equals(vo.getShortIntro())) {
						b4 = false;
					}
					
					// If nothing changed, the method returns with no save and no shelf update.
					if(vo.getTracks() == item.getTracks()
							&&vo.getIsSerial() == item.getIsSerial()&& b1 && b2&& b3 && b4) {
						CommonUtil.i(tag,"liShiListSet方法重复");
						return;
					}
				}
			}else {
				// Entries with an empty id are dropped from the rebuilt list.
				if(StringUtil.isNotEmpty(item.getId())) {
					setShortIntro(item);
					list.add(item);
				}
			}
		}
		List<SearchVo> list2 = new ArrayList<SearchVo>();
		for (int i = 0; i < list.size(); i++) {
			SearchVo item = list.get(i);
			// The test is "greater than", so indices 0..liShiRongLiang are kept. With a capacity
			// of 50 the list keeps 51 entries, and each later one goes to deleteLiShi with flag 0,
			// which clears its cached data only if it is neither shelved nor downloaded.
			if(i > GlobalData.liShiRongLiang) {
				deleteLiShi(item,0);
			}else {
				list2.add(item);
			}
		}
		GlobalData.liShiList = list2;
		FileUtil.saveFile("liShiListStr",JSON.toJSONString(GlobalData.liShiList));
		
		//更新searchVo、albumVo
		if(GlobalData.shouCangMap.contains(vo.getId())) {
			shouCangListSet(vo,true);
		}
		
	}
	/**
	 * 微小级别更新
	 * @param vo
	 */
	public static synchronized void liShiJiShu2Update(SearchVo vo) {
		// Updates the matching history entry in place without changing its position; b records
		// whether any field changed.
		boolean b = false;
		SearchVo vo2 = null;
		for (SearchVo item : GlobalData.liShiList) {
			String idItem = item.getId();
			
			if(idItem.equals(vo.getId())) {
				if(item.getTracks() != vo.getTracks()) {
					item.setTracks(vo.getTracks());
					item.setMaxPageId(vo.getMaxPageId());
					b = true;
				}
				
				if(item.getIsSerial() != vo.getIsSerial()) {
					item.setIsSerial(vo.getIsSerial());
					b = true;
				}
				// The cover, mark, web flag and intro are replaced only when the stored value is
				// non-empty, so an entry with an empty stored value never gets one filled in here.
				if(StringUtil.isNotEmpty(item.getCover_path()) 
						&& !item.getCover_path().equals(vo.getCover_path())) {
					item.setCover_path(vo.getCover_path());
					b = true;
				}
				if(StringUtil.isNotEmpty(item.getBiaoJi()) 
						&& !item.getBiaoJi().equals(vo.getBiaoJi())) {
					item.setBiaoJi(vo.getBiaoJi());
					b = true;
				}
				if(StringUtil.isNotEmpty(item.getWebViewZjFlag()) 
						&& !item.getWebViewZjFlag().equals(vo.getWebViewZjFlag())) {
					item.setWebViewZjFlag(vo.getWebViewZjFlag());
					b = true;
				}
				if(StringUtil.isNotEmpty(item.getShortIntro()) 
						&& !item.getShortIntro().equals(vo.getShortIntro())) {
					item.setShortIntro(vo.getShortIntro());
					b = true;
				}
				
				if(b) {
					vo2 = item;
					CommonUtil.i(tag, "liShiJiShu2Update方法更新");
				}
				// Only the first entry with this id is examined.
				break;
			}
		}
		if(vo2!=null) {
			String liShiListStr = JSON.toJSONString(vo2);
			// Saves the updated history entry itself, not the argument, as the current book.
			FileUtil.saveFile("searchVoStr", liShiListStr);//当前播放书籍的searchVo
			FileUtil.saveFile("liShiListStr", JSON.toJSONString(GlobalData.liShiList));
			if(GlobalData.shouCangMap.contains(vo.getId())) {
				shouCangListSet(vo2,true);
			}
			// Storing this hash lets a later liShiJiShuUpdate carrying identical content be
			// skipped.
			FileUtil.saveFile("liShiListStrMd5", Md5Util.getMd5Str(liShiListStr));
		}
	}
	/**
	 * flag 1 removes the book from history and stops it if it is playing; flag 2 only stops it if
	 * it is playing; any other value does neither and goes straight to the cascade check.
	 */
	public static void deleteLiShi(SearchVo vo,int flag) {
		if(flag == 1||flag == 2) {
			// When the deleted book is the current one, the saved playback state and hash are
			// cleared and playback is paused.
			SearchVo voPt = GongGongLuoJi.getSearchVo(GlobalData.searchVo);
			if(voPt != null && voPt.getId().equals(vo.getId())) {
				FileUtil.saveFile("searchVoStr", "");
				FileUtil.saveFile("albumVoStr", "");
				FileUtil.saveFile("liShiListStrMd5", "");
				ExoUtil.pauseJuHeXc();
				GongGongLuoJi.clear(GlobalData.searchVo);
			}
		}
		if(flag == 1) {//删除历史记录
			Iterator<SearchVo> it = GlobalData.liShiList.iterator();
			while (it.hasNext()) {
				SearchVo item = it.next();
				String idItem = item.getId();
				if(idItem.equals(vo.getId())) {
					it.remove();
					break;
				}
			}
			FileUtil.saveFile("liShiListStr", JSON.toJSONString(GlobalData.liShiList));
		}
		// The cascade runs only for books that are neither shelved nor listed in download
		// management.
		if(!GlobalData.shouCangMap.contains(vo.getId())) {//没有 收藏用这个
			boolean b = true;
			for (SearchVo item : GlobalData.xiaZaiGuanLiList) {
				if(item.getId().equals(vo.getId())) {
					b = false;
					break;
				}
			}
			if(b) {//不在下载管理中
				long result = ZhuanJiMapper.deleteLike(vo.getId());
				// A zero count from the chapter delete ends the method, leaving bookmarks and
				// files in place.
				if(result == 0) {
					return;
				}
				ShuQianMapper.deleteAlbumId(vo.getId());
				FileUtil.deleteWaiBu(vo.getId());
				XiaZaiUtil.deleteKanWenJianJia(vo,true);
			}
		}
		
	}
	/**
	 * Batch form of deleteLiShi with flag 1; deleteMap is looked up by id, and the current book is
	 * read once before the loop.
	 */
	public static void deletePlLiShi(Map<String,SearchVo> deleteMap) {
		SearchVo voPt = GongGongLuoJi.getSearchVo(GlobalData.searchVo);
		//删除历史记录
		Iterator<SearchVo> it = GlobalData.liShiList.iterator();
		while (it.hasNext()) {
			SearchVo item = it.next();
			String idItem = item.getId();
			if(deleteMap.get(idItem) != null) {
				it.remove();
				if(voPt != null && voPt.getId().equals(idItem)) {
					FileUtil.saveFile("searchVoStr", "");
					FileUtil.saveFile("albumVoStr", "");
					FileUtil.saveFile("liShiListStrMd5", "");
					ExoUtil.pauseJuHeXc();
					GongGongLuoJi.clear(GlobalData.searchVo);
				}
			}
		}
		FileUtil.saveFile("liShiListStr", JSON.toJSONString(GlobalData.liShiList));
		// Download ids go into a map so each deleted book is checked in constant time.
		Map<String,Integer> xiaZaiGuanLiMap = new HashMap<String, Integer>();
		for (SearchVo vo : GlobalData.xiaZaiGuanLiList) {
			xiaZaiGuanLiMap.put(vo.getId(),1);
		}
		//遍历
		for (Map.Entry<String, SearchVo> voMap : deleteMap.entrySet()) {
			SearchVo vo = voMap.getValue();
			if(!GlobalData.shouCangMap.contains(vo.getId())) {//没有 收藏用这个
				if(xiaZaiGuanLiMap.get(vo.getId()) == null) {//没有
					long result = ZhuanJiMapper.deleteLike(vo.getId());
					if(result == 0) {
						continue;
					}
					ShuQianMapper.deleteAlbumId(vo.getId());
					FileUtil.deleteWaiBu(vo.getId());
					XiaZaiUtil.deleteKanWenJianJia(vo,true);
				}
			}
		}
	}
	/**
	 * Adds the id to the shelf set, moves vo to the front of the shelf list, and writes its row at
	 * once; the full list JSON is throttled below.
	 */
	public static synchronized void shouCangListSet(SearchVo vo,boolean b) {
		if(!GlobalData.shouCangMap.contains(vo.getId())) {
			GlobalData.shouCangMap.add(vo.getId());
		}
		Iterator<SearchVo> it = GlobalData.shouCangList.iterator();
		while (it.hasNext()) {
			SearchVo item = it.next();
			String idItem = item.getId();
			if(idItem.equals(vo.getId())) {
				it.remove();
				break;
			}
		}
		GlobalData.shouCangList.add(0,vo);
		
		ShouCangMapper.set(vo);
		//保存 控制速率
		long longNow = new Date().getTime();
		String longStr = FileUtil.readFileNei("scSaveTime");
		// The full list is written only when more than 600000 ms have passed since scSaveTime. For
		// example, after a save at T, a call at T+5 min writes only the row, and a call at T+11
		// min also writes the list. The first call ever only records the time.
		if(StringUtil.isNotEmpty(longStr)) {//10分钟保存一次
			Long longLong = Long.valueOf(longStr);
			long jiangGe = longNow - longLong;
			if(jiangGe > 10*60*1000) {
				CommonUtil.i(tag, "收藏保存到本地");
				saveShouCangListStr();
			}
		}else {
			FileUtil.saveFileNei("scSaveTime", longNow+"");
		}
	}
	public static void saveShouCangListStr() {
		// Also resets the throttle clock used by shouCangListSet.
		FileUtil.saveFile("shouCangListStr", JSON.toJSONString(GlobalData.shouCangList));
		FileUtil.saveFileNei("scSaveTime", new Date().getTime()+"");
	}
	/**
	 * Removes the book from the in-memory list and set and from the ShouCangVo table.
	 */
	public static void deleteShuJia(SearchVo vo) {
		// Only the first match is handled; if the id is not in the list, the set and the table are
		// left unchanged.
		String id = vo.getId();
		Iterator<SearchVo> it = GlobalData.shouCangList.iterator();
		while (it.hasNext()) {
			SearchVo item = it.next();
			String idItem = item.getId();
			if(idItem.equals(id)) {
				it.remove();
				GlobalData.shouCangMap.remove(idItem);
				ShouCangMapper.deleteList(java.util.Arrays.asList(idItem));
				break;
			}
		}
	}
	/**
	 * 注意收藏的状态
	 * @param deleteMap
	 * @param flag 本地书籍 2,删除缓存 
	 */
	public static void deleteShouCang(Map<String,SearchVo> deleteMap,int flag) {
		Map<String,Integer> xiaZaiGuanLiMap = new HashMap<String, Integer>();
		for (SearchVo vo : GlobalData.xiaZaiGuanLiList) {
			xiaZaiGuanLiMap.put(vo.getId(),1);
		}
		// The progress total counts downloaded books too, though they are skipped. With 5 selected
		// and 2 downloaded, progress ends at 3/5.
		int size = deleteMap.size();
		List<String> idList = new ArrayList<>();
		List<SearchVo> voList = new ArrayList<SearchVo>();
		//遍历
		for (Map.Entry<String, SearchVo> voMap : deleteMap.entrySet()) {
			SearchVo vo = voMap.getValue();
			idList.add(vo.getId());
			
			if(xiaZaiGuanLiMap.get(vo.getId()) == null) {//没有
				voList.add(vo);
			}
		}
		// The dialog is posted to the handler's thread, and only when clearing cache for more than
		// two books; the static jiShu and jinDuStr fields feed its text.
		if(flag == 2 && voList.size() > 2) {
			GlobalData.handler.post(new Runnable(){
				@Override public void run() {
					LoadingDialog.showJinDu("删除旧数据");
				}
			});
		}
		LoadingDialog.jiShu = 0;
		long startLong = new Date().getTime();
		for (int i = 0; i < voList.size(); i++) {
			LoadingDialog.jiShu++;
			LoadingDialog.jinDuStr = "删除进度："+LoadingDialog.jiShu + "/"+ size;
			SearchVo vo = voList.get(i);
				
			// Unlike deleteLiShi, the other deletions run whatever count this returns.
			ZhuanJiMapper.deleteLike(vo.getId());
			ShuQianMapper.deleteAlbumId(vo.getId());
			FileUtil.deleteWaiBu(vo.getId());
			// Books whose core equals kanShuBenDi lose their local data and image folder, and also
			// the source file at fromUrl when the setting's delete flag is 1.
			if(GlobalData.kanShuBenDi.equals(vo.getCore())) {
				XiaZaiUtil.deleteKanBenDi(vo);
				FileUtil.deleteWaiBuFolder(FileUtil.getTuPianPath(vo.getBeiYong5()));
				if(GlobalData.sheZhiVo.getDeleteFileFlag() == 1) {
					File file = new File(vo.getFromUrl());
					if(file.exists()) {
						file.delete();
					}
				}
				
				// beiYong6 is kept under "deleteYunDuan"+id only when books are removed from the
				// shelf, not when only the cache is cleared.
				if(flag != 2) {//只有（操作收藏时）才会添加这个，缓存管理按钮不会添加。
					if(StringUtil.isNotEmpty(vo.getBeiYong6())) {
						FileUtil.saveFileNei("deleteYunDuan"+vo.getId(),vo.getBeiYong6());
					}
				}
			}else {
				XiaZaiUtil.deleteKanWenJianJia(vo,true);
			}
			
		}
		long endLong = new Date().getTime();
		CommonUtil.i(tag, "删除结束,耗时="+(endLong-startLong));
		if(flag != 2) {
			Iterator<SearchVo> it = GlobalData.shouCangList.iterator();
			while (it.hasNext()) {
				SearchVo item = it.next();
				String idItem = item.getId();
				if(deleteMap.get(idItem) != null) {
					it.remove();
					GlobalData.shouCangMap.remove(idItem);
					// With flag 1 the list scan stops after one removal, yet deleteList below
					// still receives every selected id.
					if(flag == 1) {
						break;
					}
					
				}
			}
			ShouCangMapper.deleteList(idList);
			
			SearchVo voPt = GongGongLuoJi.getSearchVo(GlobalData.searchVo);
			boolean delB2 = false;
			//删除历史记录
			it = GlobalData.liShiList.iterator();
			while (it.hasNext()) {
				SearchVo item = it.next();
				String idItem = item.getId();
				if(deleteMap.get(idItem) != null) {
					it.remove();
					delB2 = true;
					if(voPt != null && voPt.getId().equals(idItem)) {
						FileUtil.saveFile("searchVoStr", "");
						FileUtil.saveFile("albumVoStr", "");
						FileUtil.saveFile("liShiListStrMd5", "");
						ExoUtil.pauseJuHeXc();
						GongGongLuoJi.clear(GlobalData.searchVo);
					}
				}
			}
			// History is rewritten only if an entry was removed.
			if(delB2) {
				FileUtil.saveFile("liShiListStr", JSON.toJSONString(GlobalData.liShiList));
			}
		}else {
			return;
		}
		
	}
	
	/**
	 * 追更
	 */
	public static void zhuiGeng() {
		// Skips all checks when jarVersionBenDi is empty.
		if(StringUtil.isEmpty(JarUtil.jarVersionBenDi)) {
			return;
		}
		
		String zhuiGengDateNow = DateUtil.dateToStr();
		String zhuiGengDate = FileUtil.readFileNei("zhuiGengDate");
		// Runs at most once per value of DateUtil.dateToStr(). The value is saved before the
		// thread starts, so a run that fails is not retried under the same value.
		if(zhuiGengDateNow.equals(zhuiGengDate)) {
			return;
		}
		FileUtil.saveFileNei("zhuiGengDate", zhuiGengDateNow);
		new Thread(){
			@Override public void run() {
				try {
					SearchVo vo = null;
					// The current book is checked first with flag 2, unless its core is
					// benDiYinYue or contains "ShouYinJi".
					String oneStr = FileUtil.readFile("searchVoStr");
					if(StringUtil.isNotEmpty(oneStr)) {
						vo = JSON.parseObject(oneStr,SearchVo.class);
						if(!vo.getCore().equals(GlobalData.benDiYinYue)) {
							if(!vo.getCore().contains("ShouYinJi")) {//收音机不校验更新
								zhuiGeng2(vo,null,2,5);
							}
						}
					}
					// Shelf books are checked only when a current book was saved.
					if(vo!=null) {
						List<SearchVo> voList = new ArrayList<SearchVo>();
						List<SearchVo> voList2 = new ArrayList<SearchVo>();
						int zhuiGengTingSize = GlobalData.sheZhiVo.getZhuiGengTingSize();//听书
						int zhuiGengKanSize = GlobalData.sheZhiVo.getZhuiGengKanSize();//看书
						// A limit of 0 marks that kind as finished from the start. With a
						// listening limit of 3 and a reading limit of 0, the first 3 listening
						// books found are taken.
						boolean b1= zhuiGengTingSize == 0?true:false,b2=zhuiGengKanSize == 0?true:false;
						// Overwrites the shared shelf group so that getFenLeiList returns
						// non-local books in the default group, with pinned books first.
						GlobalData.shuJiaFenZu = "网络书籍";
						List<SearchVo> voList3 = getFenLeiList(true);
						for (SearchVo item : voList3) {
							if(b1 && b2) {
								break;
							}else {
								if(item.getCore().contains("ShouYinJi")) {//收音机不校验更新
									continue;
								}
								if(GlobalData.tingShu.equals(item.getAnNiuBiaoZhi())) {
									if(voList.size() < zhuiGengTingSize) {
										voList.add(item);
										if(voList.size() == zhuiGengTingSize) {
											b1 = true;
										}
									}
								}else if(GlobalData.kanShu.equals(item.getAnNiuBiaoZhi())) {
									if(voList2.size() < zhuiGengKanSize) {
										voList2.add(item);
										if(voList2.size() == zhuiGengKanSize) {
											b2 = true;
										}
									}
								}
							}
						}
						// Listening books are checked before reading books; passing vo skips the
						// current book, which was checked above.
						voList.addAll(voList2);
						for (SearchVo item : voList) {
							zhuiGeng2(item,vo,1,5);
						}
					}
				} catch (Exception e) {
					CommonUtil.i("接口错误", "", e);
				}
			}
	    }.start();
	}
	/**
	 * flag 3 adds one to GlobalData.zhuiGengSize per finished or skipped book; other flags limit
	 * each id and core pair to one check per date value.
	 */
	public static void zhuiGeng2(SearchVo vo00,SearchVo vo00shuJia,int flag,int xccShu) {
		if(vo00shuJia != null && vo00.getId().equals(vo00shuJia.getId())) {
			return;
		}
		// Books with isSerial 1 are never fetched.
		if(vo00.getIsSerial() == 1) {
			if(flag ==3) {
				GlobalData.zhuiGengSize++;
			}
			return;
		}
		if(flag != 3) {
			String dateStr = FileUtil.readFileNei("jieKouDate"+vo00.getId()+vo00.getCore());
			String dateStrNow = DateUtil.dateToStr();
			if(dateStrNow.equals(dateStr)) {
				return;
			}
			// This key is shared with gengXinZhuanJi, so a check by either one suppresses the
			// other for the same date value.
			FileUtil.saveFileNei("jieKouDate"+vo00.getId()+vo00.getCore(), dateStrNow);
		}
		
		//线程数达到上限时睡眠1秒
		if(zhuiGengXccMap.size() >= xccShu) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//添加方法执行id
		String id = StringUtil.getId8();
		zhuiGengXccMap.put(id, 123);
		// Captured before the thread starts, as the baseline for counting new chapters.
		int tracks = vo00.getTracks();//旧数据
		new Thread() {
			@Override
			public void run() {
				try {
					// A JSON round trip gives the API its own copy, so changes made during the
					// fetch do not reach the caller's object.
					SearchVo vo0 = JSON.parseObject(JSON.toJSONString(vo00),SearchVo.class);
					TsApi tsApi = new TsApi();
					Map<String, Object> resultMap = (Map<String, Object>) tsApi.zhuanJi(vo0,true);
					int status = (Integer) resultMap.get("status");
					if(status != 200) {
						CommonUtil.i(tag,"追更返回报文："+JSON.toJSONString(resultMap)+",title="+vo0.getTitle());
						return;
					}
					Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
					String fangFa = vo0.getFangFa();
					SearchVo searchVo2 = (SearchVo) data.get("searchVo");
					if(searchVo2!=null) {
						fangFa = searchVo2.getFangFa();
					}
					int shenYuShu = 0;
					// "quan" mode counts the returned album list; any other mode uses totalCount.
					// For example, tracks 120 and totalCount 125 store 5.
					if("quan".equals(fangFa)) {
						List<AlbumVo> albumList = (List<AlbumVo>) data.get("albumList");//quan
						shenYuShu = albumList.size() - tracks;
					}else {
						int totalCount = (Integer) data.get("totalCount");//fenYe
						shenYuShu = totalCount - tracks;
					}
					// Zero or negative differences leave any earlier marker as it was.
					if(shenYuShu> 0) {
						FileUtil.saveFileNei("zhuiGeng"+vo0.getId(), shenYuShu+"");
					}
					CommonUtil.i(tag,"更新章节="+shenYuShu+"，flag="+flag+",title="+vo0.getTitle());
				} catch (Exception e) {
					CommonUtil.i(tag,"错误", e);
				}finally {
					// The finally block also runs after the non-200 return, so the counter and the
					// thread key are always handled.
					if(flag == 3) {
						GlobalData.zhuiGengSize++;
					}
					//方法执行id去除
					zhuiGengXccMap.remove(id);
				}
			}
		}.start();
	}
	
	/**
	 * 前端判断是否需要更新
	 */
	public static void gengXinZhuanJi(SearchVo searchVo,Handler handler) {
        // false means the catalog must be refetched; books with isSerial 1 skip every check below
        // except a direct fetch.
        boolean shouYeGuanKan = true;
		if(searchVo.getIsSerial() != 1) {
			String zhuiGong = FileUtil.readFileNei("zhuiGeng"+searchVo.getId());
			// A marker left by zhuiGeng2 is consumed here and forces a refetch.
			if(StringUtil.isNotEmpty(zhuiGong)) {
				FileUtil.saveFileNei("zhuiGeng"+searchVo.getId(), "");
				shouYeGuanKan = false;
			}else {
				shouYeGuanKan = true;
			}
			String dateStr = FileUtil.readFileNei("jieKouDate"+searchVo.getId()+searchVo.getCore());
			String dateStrNow = DateUtil.dateToStr();
			if(!dateStrNow.equals(dateStr)) {//当天未更新
				List<AlbumVo> albumVoList = GongGongLuoJi.getAlbumVoList(searchVo);
				boolean b = true;
				if(albumVoList.size() >= 2) {
					// Order is judged from the first two entries; fewer than two counts as
					// ascending.
					if(albumVoList.get(0).getOrderNo() > albumVoList.get(1).getOrderNo()) {//降序的
						b = false;
					}
				}
				if(b) {
					// Ascending lists refetch when the reader is on or past the last page;
					// descending lists refetch when on page 1, where newer chapters appear.
					if(searchVo.getPageNo() >= searchVo.getMaxPageId()) {
						shouYeGuanKan = false;
					}
				}else {
					if(searchVo.getPageNo() == 1) {
						shouYeGuanKan = false;
					}
				}
				FileUtil.saveFileNei("jieKouDate"+searchVo.getId()+searchVo.getCore(), dateStrNow);
			}
		}
		if(shouYeGuanKan == false) {
			// The message is sent to handler in both branches, and after the fetch whether it
			// succeeded or failed.
			LoadingDialog.show("更新目录中...");
			// Old values are captured so only fields the fetch changed are written back.
			int isSerial = searchVo.getIsSerial();
			int tracks = searchVo.getTracks();
			int maxPageId = searchVo.getMaxPageId();
			String coverPath = searchVo.getCover_path();
			new Thread(){
				@Override public void run() {
					try {
						SearchVo vo = JSON.parseObject(JSON.toJSONString(searchVo),SearchVo.class);
						TsApi tsApi = new TsApi();
						Map<String, Object> resultMap = (Map<String, Object>) tsApi.zhuanJi(vo,true);
						int status = (Integer) resultMap.get("status");
						if(status != 200) {
							CommonUtil.i(tag,JSON.toJSONString(resultMap));
						}else {
							Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
							// The mode is read from the copy after the fetch, since zhuanJi may
							// change it.
							if("quan".equals(vo.getFangFa())) {
								ZhuanJiLuoJi.getInstance().quanChuLi(data,vo);
							}else {
								ZhuanJiLuoJi.getInstance().fenYeChuLi(data,vo);
							}
							// Changed fields are written onto the caller's searchVo from this
							// background thread before the message is sent.
							if(vo.getMaxPageId() != maxPageId) {
								searchVo.setMaxPageId(vo.getMaxPageId());
							}
							if(vo.getTracks() != tracks) {
								searchVo.setTracks(vo.getTracks());
							}
							if(vo.getIsSerial() != isSerial) {
								searchVo.setIsSerial(vo.getIsSerial());
							}
							if(StringUtil.isNotEmpty(vo.getCover_path()) && !vo.getCover_path().equals(coverPath)) {
								searchVo.setCover_path(vo.getCover_path());
							}
						}
						CommonUtil.i(tag, "更新专辑列表成功");
					} catch (Exception e) {
						CommonUtil.i(tag,"错误", e);
					}
					//有弹框
					handler.sendMessage(Message.obtain());
				}
			}.start();
		}else {
			handler.sendMessage(Message.obtain());
		}
	}
	/**
	 * 获取分类的书架列表
	 * 
	 * @param b true表示获取书架 false表示获取听书记录
	 * @return
	 */
	public static List<SearchVo> getFenLeiList(boolean b) {
		// b true filters the shelf by shuJiaFenZu; "本地书籍" and "网络书籍" include only books in "默认分组",
		// and any other name matches the group exactly. b false filters history by liShifenZu, and
		// an unknown name gives an empty list.
		List<SearchVo> tempList = new ArrayList<SearchVo>();
		if(b) {
			String opition = GlobalData.shuJiaFenZu;
			List<SearchVo> list = GlobalData.shouCangList;
			if("本地书籍".equals(opition)) {
				for (SearchVo searchVo : list) {
					if(GlobalData.kanShuBenDi.equals(searchVo.getCore())&&"默认分组".equals(searchVo.getFenZu())) {
						tempList.add(searchVo);
					}
				}
			}else if("网络书籍".equals(opition)) {
				for (SearchVo searchVo : list) {
					if(!GlobalData.kanShuBenDi.equals(searchVo.getCore())&&"默认分组".equals(searchVo.getFenZu())) {
						tempList.add(searchVo);
					}
				}
			}else {
				for (SearchVo searchVo : list) {
					if(opition.equals(searchVo.getFenZu())) {
						tempList.add(searchVo);
					}
				}
			}
		}else {
			String opition = GlobalData.liShifenZu;
			List<SearchVo> list = GlobalData.liShiList;
			if("默认分组".equals(opition)) {
				tempList.addAll(list);
			}else if("本地书籍".equals(opition)) {
				for (SearchVo searchVo : list) {
					if(GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
						tempList.add(searchVo);
					}
				}
			}else if("网络书籍".equals(opition)) {
				for (SearchVo searchVo : list) {
					if(!GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
						tempList.add(searchVo);
					}
				}
			}
		}
		// Pinned books, with zhiDing "1", move to the front and keep their order. For example, [A,
		// B pinned, C, D pinned] becomes [B, D, A, C].
		List<SearchVo> topList = new ArrayList<SearchVo>();
		for (Iterator<SearchVo> iterator = tempList.iterator(); iterator.hasNext();) {
			SearchVo searchVo1 = iterator.next();
			if("1".equals(searchVo1.getZhiDing())) {
				topList.add(searchVo1);
				iterator.remove();
			}
		}
		topList.addAll(tempList);
		return topList;
	}
	/**
	 * 短简介如果存在，需要存在本地
	 */
	public static void setShortIntro(SearchVo vo) {
		String shortIntro = vo.getShortIntro();
		// The intro moves to its own file keyed by core and id, so the list JSON does not carry
		// it; an empty intro leaves that file unchanged.
		if(StringUtil.isNotEmpty(shortIntro)) {
			vo.setShortIntro("");
			FileUtil.saveFile("shortIntro"+vo.getCore()+vo.getId(), shortIntro);
		}
	}
}
