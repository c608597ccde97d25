/*
 * Downloads a batch of AlbumVo files and imports them, publishing per-title status in infoMap and
 * downloaded bytes in jinDuMap. xiaZai resolves each item's local path and then takes one of three
 * routes: it imports a file that already exists, hands an item that already carries a URL to the
 * single-file pool, or queues the item in duoXcList. One background thread started by
 * xiaZaiFenKuai1 fetches addresses for the queued items and splits each file into Range requests
 * on the block pool. The block that brings the count in ciShuMap to the total merges the parts.
 * Every finished file goes through daoRu, and every failure sets isShiBaiTiShi, which shiBaiTiShi
 * turns into a prompt.
 */
package cn.ms.common.luoji;

import android.content.DialogInterface;
import android.content.Intent;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.vo.KeyVo;
import cn.ms.pages.ActivityWangPanXaiZai;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.WuShengUtil;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * All state is static, so concurrent batches share the same maps, pools and flags. Items with the
 * same title share one status entry, one progress entry and one block count.
 */
public class WangPanXiaZaiLj {

	private static String tag = "WangPanXiaZaiLj接口";
	
	/**
	 * 是否超时
	 */
	public static boolean isChaoShi = false;
	
	/**
	 * Set on every download failure path and cleared by shiBaiTiShi, which shows at most one
	 * prompt each time it finds the flag set.
	 */
	public static boolean isShiBaiTiShi = false;
	
	/**
	 * 下载状态信息
	 */
	public static Map<String, String> infoMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	
	/**
	 * 下载进度（已下载长度）
	 */
	public static Map<String, Long> jinDuMap = new ConcurrentHashMap<>();
	
	/**
	 * 下载速度
	 */
	public static Map<String, Long> suDuMap = new ConcurrentHashMap<>();

	/**
	 * 独立文件下载线程池
	 */
	public static ThreadPoolExecutor executorServiceDan = null;
	
	/**
	 * 分块下载线程池
	 */
	public static ThreadPoolExecutor executorServiceDuo = null;
	
	/**
	 * 初始化
	 */
	public static void initXc() {
		// Pools are created lazily and reused. Each has three threads, so at most three single
		// files and three blocks download at once.
		if(executorServiceDan == null) {
			executorServiceDan = (ThreadPoolExecutor)Executors.newFixedThreadPool(3);
		}
		if(executorServiceDuo == null) {
			executorServiceDuo = (ThreadPoolExecutor)Executors.newFixedThreadPool(3);
		}
		// Clearing the flag here lets a new batch retry after a timeout; xiaZaiDuLiFile refuses to
		// start while it is set.
		isChaoShi = false;
	}
	
	/**
	 * 关闭下载线程池
	 */
	public static void shutdown() {
		// A pool with running tasks is left open and still referenced. A pool that is shut down is
		// nulled, so the next initXc builds a fresh one; shutdown() still lets tasks already
		// queued run.
		if(executorServiceDan != null && executorServiceDan.getActiveCount() == 0) {
			executorServiceDan.shutdown();
			executorServiceDan = null;
		}
		if(executorServiceDuo != null && executorServiceDuo.getActiveCount() == 0) {
			executorServiceDuo.shutdown();
			executorServiceDuo = null;
		}
		WuShengUtil.zanTing();
	}
	
	/**
	 * 下载主接口
	 * @param list 下载任务，每条一个章节
	 */
	public static void xiaZai(List<AlbumVo> list) {
		WuShengUtil.qiDong();
		
		initXc();
		for (final AlbumVo vo : list) {
			String key = vo.getTitle();
			// Items whose beiYong3 is "2" are reported as blocked and never get a progress entry.
			if("2".equals(vo.getBeiYong3())) {
				infoMap.put(key, "失败：该文件已被阿里云盘禁用，无法下载。");
				continue;
			}
			jinDuMap.put(key, 0l);
			infoMap.put(key, "状态：等待中...");
			
			// A fromUrl already under the storage path is kept. Otherwise an existing copy at the
			// wangPan path is reused, and only when there is none is a new target built from
			// baseDir plus the title.
			if(vo.getFromUrl().startsWith(FileUtil.getCunChuPath())){
				
				//放到库了
			}else {
				//文件
				String path = FileUtil.getWangPanPath(vo);
				if(FileUtil.exists(path)){
					//从文件库了下载
					vo.setFromUrl(path);
				}else {
					//从文件下载
					String baseDir = "ysb".equals(vo.getBeiYong1()) ? FileUtil.getLinShiFilePath() : FileUtil.getKanShuPath();
					// The title becomes the file name, so a title such as "../x" could point
					// outside baseDir; isInBaseDir rejects such a target before fromUrl is
					// rewritten.
					String target = baseDir + key;
					if(!isInBaseDir(baseDir, target)) {
						jinDuMap.remove(key);
						infoMap.put(key, "失败：文件名无效，无法下载。");
						continue;
					}
					vo.setFromUrl(target);
				}
			}

			// A destination that already exists skips the network and is imported on the
			// single-file pool.
			if(FileUtil.exists(vo.getFromUrl())) {
				//文件已存在，直接导入
				executorServiceDan.submit(new Callable<String>() {
					@Override
					public String call() {
						daoRu(vo);
						return null;
					}
				});
				continue;
			}

			// Items that already have a URL download as one stream; the others wait for
			// xiaZaiFenKuai1 to fetch an address.
			if(StringUtil.isNotEmpty(vo.getPlayPathAacv164())) {
				executorServiceDan.submit(new Callable<String>() {
					@Override
					public String call() throws Exception {
						try {
							//单独文件下载接口
							xiaZaiDuLiFile(vo, vo.getPlayPathAacv164());
						}catch(Exception e) {
							// xiaZaiDuLiFile has already updated infoMap and jinDuMap before it
							// throws, so the exception is only logged here.
							CommonUtil.i(tag,"",e);
						}
						return null;
					}
				});
			}else {
				//需先获取下载地址
				duoXcList.add(vo);
			}
		}
		
		// If the resolver thread is already running, xiaZaiFenKuai1 returns at once and that
		// thread picks up the new items.
		if(!duoXcList.isEmpty()) {
			xiaZaiFenKuai1();
		}
	}
	
	/**
	 * 判断目标路径是否位于基础目录之内
	 */
	private static boolean isInBaseDir(String baseDir, String target) {
		try {
			// Appending "." and taking the parent gives the directory the title is joined into,
			// with or without a trailing separator. "/d/a/" gives "/d/a", while "/d/a" gives "/d",
			// because the target is then "/d/akey".
			File baseParent = new File(baseDir + ".").getAbsoluteFile().getParentFile();
			if(baseParent == null) {
				return false;
			}
			String base = baseParent.getCanonicalPath();
			String path = new File(target).getCanonicalPath();
			// The trailing separator stops "/d/ab/x" from matching the base "/d/a". Canonical
			// paths resolve "..", so "/d/a/../b" becomes "/d/b" and fails the check.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 下载单独文件接口
	 * @param vo
	 * @param url
	 */
	private static void xiaZaiDuLiFile(AlbumVo vo, String url) {
		String key = vo.getTitle();
		// Once a timeout or stream failure has set isChaoShi, every later single-file task fails
		// here with this message until initXc clears the flag.
		if(isChaoShi){
			String message = "失败：" + (GlobalData.isSuoPing ?
					"1.请重试。2.是否给了后台权限（账号页面-教程-后台）" : "调用超时：请重试");
			jinDuMap.remove(vo.getTitle());
			infoMap.put(vo.getTitle(), message);
            return;
        }
		// beiYong2 holds the expected size in bytes. A non-numeric value throws here, and the task
		// wrapper only logs it.
		long bytesum = Long.valueOf(vo.getBeiYong2());
		infoMap.put(key, "状态：大小=" + FileUtil.formatFileSize(bytesum));

		LogUtilHou.i("文件独立下载接口" + "地址：", url);
		Request.Builder builder = new Request.Builder();
		builder.get();
		builder.url(url);
        Request request = builder.build();

        long count = 0;
        long contentLength;
		Response response = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		File file = new File(vo.getFromUrl());
		try {
			
			// A new client is built for each download, with 50 s to connect and 120 s allowed
			// between reads.
			OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
					.connectTimeout(50, TimeUnit.SECONDS) // 设置连接超时
	                .writeTimeout(60, TimeUnit.SECONDS)   // 设置写入超时
	                .readTimeout(120, TimeUnit.SECONDS)   // 设置读取数据超时
                    .build();
			response = okHttpClient.newCall(request).execute();
			// A non-success status is thrown inside the try, so it takes the same timeout path as
			// a connection error, including setting isChaoShi.
			if(!response.isSuccessful()) {
				response.close();
				throw new IOException("HTTP " + response.code());
			}
            ResponseBody body = response.body();
			contentLength = body.contentLength();
			is = body.byteStream(); //获取流对象
		} catch (Exception e1) {
			String message = "文件独立下载接口" + "调用超时：";
			if(GlobalData.isSuoPing) {
				message = message + "1.请重试。2.是否给了后台权限（账号页面-教程-后台）";
			}else {
				message = message + "请重试";
			}
			isChaoShi = true;
			isShiBaiTiShi = true;
			jinDuMap.remove(vo.getTitle());
			infoMap.put(vo.getTitle(), message);
            throw new RuntimeException(message,e1);
		}
		
		try {
			byte[] buff = new byte[1024]; //创建缓存数组
			int len;
			int jiLu = 0;

			// The marker saved just below records the absolute path before any bytes are written.
			// The finally block removes it, so it is left behind only if the process stops before
			// that block runs.
			File parentFile = file.getParentFile();
			if(!parentFile.exists()) {
				parentFile.mkdirs();
			}
			//标记下载标识
			FileUtil.saveFileNei("wangPanXiaZai" + key, file.getAbsolutePath());
			//文件输出流
			bos = new BufferedOutputStream(new FileOutputStream(file));
			//循环下载，向流中读取数组到缓存数组中buf
			while ((len = is.read(buff)) != -1) {
				count+=len;
				// With contentLength 2048 and count 1024, progress is 50. jinDuMap is written only
				// when the whole percent changes, and it stores bytes, not the percent. When the
				// length is unknown (-1), the value goes negative but still changes on every read.
				int progress = (int) (count / (float) contentLength * 100);

				if(progress != jiLu) {
					jiLu = progress;
					jinDuMap.put(key, count);
				}
				//写入到文件中
				bos.write(buff, 0, len);// 将缓存数组写入文件中
			}
		} catch (Exception e2) {
			// The partial file is removed so that a retry does not take it as already downloaded
			// at the FileUtil.exists check in xiaZai.
			if(file.exists()) {
				file.delete();
			}
			String message;
			if(Util.isOpenNetwork(true)) {
				message = "失败：" + "\n1.请重试。2.请给后台运行权限（账号页面-教程-后台）";
			}else {
				message = "失败：" + "-软件联网失败,请检查网络是否正常。";
			}
			isChaoShi = true;
			isShiBaiTiShi = true;
			jinDuMap.remove(vo.getTitle());
			infoMap.put(vo.getTitle(), message);
            throw new RuntimeException(message,e2);
		}finally {
			//删除标记
			KeyMapper.delete("wangPanXiaZai" + key);
			try {
				if(is!= null)
				is.close();
				if(bos != null)
				bos.close();
				if(response != null)
				response.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long fileLength = file.length();
		// A result under 1000 bytes is treated as a failed download and deleted instead of
		// imported.
		if(fileLength >= 1000) {
			//下载成功
			CommonUtil.i("文件独立下载接口", file.getName() + "-下载成功-length=" + fileLength);
			daoRu(vo);
		}else {
			file.delete();
			isShiBaiTiShi = true;
			jinDuMap.remove(vo.getTitle());
			infoMap.put(vo.getTitle(), "文件独立下载接口" + "下载失败：文件小于1KB");
            throw new RuntimeException("文件独立下载接口" + "下载失败：文件小于1KB");
		}
	}
	
	/**
	 * 待获取下载地址的分块下载任务
	 */
	private static List<AlbumVo> duoXcList = new CopyOnWriteArrayList<>();
	
	/**
	 * 分块多线程是否开启
	 */
	private static boolean duoXcFlag = false;
	
	/**
	 * 文件分块下载组装步骤1: 多线程获取播放地址
	 */
	private static synchronized void xiaZaiFenKuai1() {
		// This check and the thread's empty-list check share the class lock. Either the running
		// thread sees newly queued items, or it has already cleared the flag and a new thread
		// starts here, so only one resolver thread runs at a time.
		if(duoXcFlag) {
			CommonUtil.i(tag, "duoXc去重");
			return;
		}
		CommonUtil.i(tag, "duoXc开启");
		duoXcFlag = true;
		new Thread() {
			@Override
			public void run() {
				while(duoXcFlag) {
					try {
						// The pool is read into a local because shutdown may null the field. New
						// addresses are fetched only while the block pool has at most one active
						// task.
						ThreadPoolExecutor duo = executorServiceDuo;
						if(duo != null && duo.getActiveCount() <= 1) {
							// CopyOnWriteArrayList iterators walk a snapshot, so the current item
							// can be removed inside the loop. Each item is removed before its
							// address is fetched; if getDiZhi throws, the item is dropped and the
							// error only logged.
							Iterator<AlbumVo> iterator = duoXcList.iterator();
				            while (iterator.hasNext()) {
				            	AlbumVo vo = iterator.next();
				            	duoXcList.remove(vo);
								String url = WangPanAlLj.getDiZhi(vo);
								// A result that does not start with "http" is shown as the item's
								// status. After the first success the loop breaks, so at most one
								// file is split per pass.
								if(url.startsWith("http")){
									//http开头说明获取到播放地址
									AlbumVo vo2 = JSON.parseObject(JSON.toJSONString(vo), AlbumVo.class);
									vo2.setPlayPathAacv164(url);
									xiaZaiFenKuai2(vo2);
									break;
								}else {
									isShiBaiTiShi = true;
									jinDuMap.remove(vo.getTitle());
									infoMap.put(vo.getTitle(), url);
								}
				            }
						}
						synchronized (WangPanXiaZaiLj.class) {
							if(duoXcList.isEmpty()) {
								CommonUtil.i(tag, "duoXc已关闭");
								duoXcFlag = false;
								break;
							}
						}
						// Passes run about once a second. While executorServiceDuo is null the
						// list is not drained and the thread keeps waiting.
						Thread.sleep(1000l);
					}catch(Exception e) {
						CommonUtil.i(tag,"",e);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 文件分块下载组装步骤2: 拆为多个块一起下载
	 */
	private static void xiaZaiFenKuai2(final AlbumVo albumVo) {
		// Under 16,000,000 bytes the file is cut into three blocks of bytesum/3. Otherwise it is
		// cut into 5,000,000-byte blocks, plus one more for any remainder.
		long bytesum = Long.valueOf(albumVo.getBeiYong2());
		infoMap.put(albumVo.getTitle(), "状态：大小=" + FileUtil.formatFileSize(bytesum));
		long bie = 0;
        long bie2 = 0;
 
        long pianChang = 5000000;
        if(bytesum < 16*1000*1000){
            //小于16M分三段
            bie = 3;
            bie2 = bytesum/3;
        }else{
			//文件不小于16M，按5M分段
            bie = bytesum/pianChang;
            // Example: 23,000,000 bytes gives bie 4, and 4 × 5,000,000 < 23,000,000, so bie
            // becomes 5 and the fifth block starts at 20,000,000.
            if(bie*pianChang < bytesum){
                //没除尽，多加一段
                bie++;
            }
            bie2 = pianChang;
        }
		final long zhuiHao = bie - 1;
		for (int i = 0; i < bie; i++) {
			final long al = i;
			// Ranges are inclusive: for a 10,000,000-byte file with bie2 3,333,333, block 1 is
			// bytes=3333333-6666665.
			long start = al * bie2;
			long end = (al+1) * bie2 -1;
			end = end>bytesum? bytesum : end;
			String endStr = end + "";

			// The last range is left open, so that block receives every remaining byte, including
			// those dropped by integer division.
			if(al == zhuiHao) {
				//末尾不用设置结束点
			    endStr = "";
            }
			// The index names the block file fromUrl + ".down" + index, the same order in which
			// heBingKuai reads the blocks back.
			String xuHao = al+"";
			final Map<String, String> headerMap = new HashMap<>();
			headerMap.put("Range", "bytes="+start+"-" + endStr);
			CommonUtil.i(tag, "bytes="+start+"-" + endStr);
			final long finalCiShu = bie;
			// xiaZaiFenKuai3 compares an existing block file against kuaiLength to decide whether
			// to skip the download.
			final long kuaiLength = end - start + 1;
			//在这里执行这个任务
			executorServiceDuo.submit(new Callable<String>() {
				@Override
				public String call() throws Exception {
					try {
						xiaZaiFenKuai3(albumVo, albumVo.getPlayPathAacv164(), headerMap, xuHao, finalCiShu, kuaiLength);
					}catch(Exception e) {
						CommonUtil.i(tag,"",e);
					}
					return null;
				}
			});
		}
	}
	
	/**
	 * Finished-block counts per title, incremented in jiKuai under this map's lock and removed on
	 * a block failure or after a merge.
	 */
	private static Map<String, Integer> ciShuMap = new HashMap<String, Integer>();
	
	/**
	 * 文件分块下载组装步骤3:下载分块
	 * @param vo
	 * @param url
	 * @param header
	 * @param xuHao
	 * @param ciShu
	 * @param kuaiLength
	 */
	private static void xiaZaiFenKuai3(AlbumVo vo, String url, Map<String, String> header, String xuHao, long ciShu, long kuaiLength) {
		LogUtilHou.i("文件分块下载接口" + "地址：", url);
		String key = vo.getTitle();
		File file = null;
		file = new File(vo.getFromUrl() + ".down" + xuHao);
		if(file.exists()) {
			//文件已存在
			long length2 = file.length();
			// A leftover block of the expected length counts as finished without a request: it
			// adds to the block count and to the title's progress, and it may trigger the merge.
			if(length2 == kuaiLength) {
				//文件块完整
				boolean heBing = jiKuai(key, ciShu);

				synchronized (jinDuMap) {
					Long jinDuVal = jinDuMap.get(key);
					jinDuVal = jinDuVal == null? 0 : jinDuVal;
					jinDuVal = jinDuVal + length2;

					jinDuMap.put(key, jinDuVal);
				}
				CommonUtil.i("文件分块下载接口", file.getName() + "文件块已存在，不用下载");
				if(heBing) {
					heBingKuai(vo, ciShu, key);
				}
				return;
			}
			//文件块不完整，删除后重新下载
			file.delete();
		}

		Request.Builder builder = new Request.Builder();
		builder.get();
		builder.url(url);
		// The header map from xiaZaiFenKuai2 always holds Range, so the fixed User-Agent is sent
		// only when no headers are given.
		if(header != null && !header.isEmpty()) {
			Set<String> key1 = header.keySet();
	        for (Iterator<String> it = key1.iterator(); it.hasNext();) {
	        	String s = (String) it.next();
	        	String val = header.get(s);
	        	if(StringUtil.isNotEmpty(val))
				builder.addHeader(s, val);
	        }
		}else {
			builder.addHeader("User-Agent",
	      		"Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Safari/537.36 SE 2.X MetaSr 1.0");
		}
        Request request = builder.build();
		long count = 0;//当前下载长度
		// weiJiLu holds bytes not yet added to the shared total, so each push adds only the
		// change. Blocks on other threads update the same jinDuMap entry under its lock.
		long weiJiLu = 0;//尚未计入进度的长度
		int jiLu = 0;
		long contentLength;
		Response response = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		//所有文件块是否已下载完成，需要合并
		boolean heBing = false;
		try {
			OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
					.connectTimeout(50, TimeUnit.SECONDS) // 设置连接超时
	                .writeTimeout(60, TimeUnit.SECONDS)   // 设置写入超时
	                .readTimeout(120, TimeUnit.SECONDS)   // 设置读取数据超时
	                .build();
			response = okHttpClient.newCall(request).execute();
			if(!response.isSuccessful()) {
				response.close();
				throw new IOException("HTTP " + response.code());
			}
            ResponseBody body = response.body();
			//大小
			contentLength = body.contentLength();
			//缓冲
			is = body.byteStream(); //获取流对象
		} catch (Exception e1) {
			String message = "文件分块下载接口" + "调用超时：";
			if(GlobalData.isSuoPing) {
				message = message + "1.请重试。2.是否给了后台权限（账号页面-教程-后台）";
			}else {
				message = message + "请重试";
			}
			isChaoShi = true;
			isShiBaiTiShi = true;
			ciShuMap.remove(key);
			jinDuMap.remove(key);
			infoMap.put(key, message);
			throw new RuntimeException(message, e1);
		}
		
		// The block's marker is not removed in this method; heBingKuai deletes each marker as it
		// merges that block.
		try {
			byte[] buff = new byte[1024]; //创建缓存数组
			int len;
			
			//标记下载标识
			FileUtil.saveFileNei("wangPanXiaZai" + file.getName(), file.getAbsolutePath());
			
			File parentFile = file.getParentFile();
			if(!parentFile.exists()) {
				parentFile.mkdirs();
			}
			//文件输出流
			bos = new BufferedOutputStream(new FileOutputStream(file));
			//循环下载，向流中读取数组到缓存数组中buf
			while ((len = is.read(buff)) != -1) {
				count+=len;
				weiJiLu+=len;
				// The percent is of this block's contentLength and serves only to throttle pushes
				// to the shared total.
				int progress = (int) (count / (float) contentLength * 100);

				if(progress != jiLu) {
					jiLu = progress;
					synchronized (jinDuMap) {
						Long jinDuVal = jinDuMap.get(key);
						jinDuVal = jinDuVal == null? 0 : jinDuVal;
						jinDuVal = jinDuVal + weiJiLu;
						weiJiLu = 0;
						jinDuMap.put(key, jinDuVal);
					}
				}
				
				//写入到文件中
				bos.write(buff, 0, len);// 将缓存数组写入文件中
			}
			// Flushing before jiKuai puts every byte in the file before this block is counted,
			// because another thread may start the merge before this one reaches its finally
			// block.
			bos.flush();
			CommonUtil.i("文件分块下载接口", file.getName() + "-下载成功-length=" + contentLength);
			
			// Only the thread whose block completes the count gets true, and it merges after its
			// own streams are closed in the finally block.
			heBing = jiKuai(key, ciShu);
		} catch (Exception e2) {
			// A failed block deletes its partial file and clears the title's block count and
			// progress entry.
			file.delete();
			String message;
			if(Util.isOpenNetwork(true)) {
				message = "失败：" + "\n1.请重试。2.请给后台运行权限（账号页面-教程-后台）";
			}else {
				message = "失败：" + "-软件联网失败,请检查网络是否正常。";
			}
			isChaoShi = true;
			isShiBaiTiShi = true;
			ciShuMap.remove(key);
			jinDuMap.remove(key);
			infoMap.put(key, message);
            throw new RuntimeException(message,e2);
		}finally {
			try {
				if(is!= null)
				is.close();
				if(bos != null)
				bos.close();
				if(response != null)
				response.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!heBing) {
			return;
		}
		heBingKuai(vo, ciShu, key);
	}

	/**
	 * 记下一个完整的文件块。ciShuMap counts finished blocks per title; blocks finish on several
	 * threads, so they are counted one at a time. The count is only stored while it is below the
	 * total: returns true for the block that reaches it, which merges them all.
	 */
	private static boolean jiKuai(String key, long ciShu) {
		synchronized (ciShuMap) {
			Integer xcNum = ciShuMap.get(key);
			xcNum = xcNum == null? 0 : xcNum;
			xcNum = xcNum + 1;
			if(xcNum == ciShu) {
				return true;
			}
			ciShuMap.put(key, xcNum);
			return false;
		}
	}

	/** 合并所有文件块，再导入 */
	private static void heBingKuai(AlbumVo vo, long ciShu, String key) {
		//合并所有文件块
		File file2 = new File(vo.getFromUrl());    
		BufferedOutputStream bos2 = null;

		try {
			// Blocks are appended in index order 0 to ciShu-1 through a 1 MiB buffer. Each block
			// file and its marker are deleted right after it is copied.
			byte[] buff2 = new byte[1024*1024]; //创建缓存数组
			int len2 = 0;
			bos2 = new BufferedOutputStream(new FileOutputStream(file2));
			for (int i = 0; i < ciShu; i++) {
				File file3 = new File(vo.getFromUrl() + ".down" + i);
				FileInputStream fis = new FileInputStream(file3);
				try {
					while ((len2 = fis.read(buff2)) != -1) {
						bos2.write(buff2, 0, len2);
					}
				} finally {
					fis.close();
				}
				file3.delete();
				KeyMapper.delete("wangPanXiaZai" + file3.getName());
			}
			bos2.flush();
			long fileLength = file2.length();
			// As with single downloads, a merged file under 1000 bytes counts as a failure: the
			// catch deletes it and reports the error.
			if(fileLength >= 1000) {
				//下载成功
				CommonUtil.i("文件分块下载接口" + "合并成功：", file2.getName() + "-" + fileLength);
			}else {
				throw new RuntimeException("文件小于1KB");
			}
			ciShuMap.remove(vo.getTitle());
		} catch (Exception e) {
			if(file2.exists()) {
				file2.delete();
			}
			isShiBaiTiShi = true;
			ciShuMap.remove(vo.getTitle());
			jinDuMap.remove(vo.getTitle());
			infoMap.put(vo.getTitle(), "文件合并失败：" + e.getMessage());
            throw new RuntimeException("文件合并出错",e);
		}finally {
			// ciShuMap is cleared whatever happens, so a retry of the same title counts blocks
			// from zero.
			ciShuMap.remove(key);
			try {
				if(bos2 != null)
				bos2.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		daoRu(vo);
	}
	
	private static void daoRu(AlbumVo vo) {
		String key = vo.getTitle();
		// Items whose beiYong1 is "5" are finished once the file exists, with no splitting and no
		// import.
		if("5".equals(vo.getBeiYong1())){
			infoMap.put(key, "状态：" + "下载成功");
			jinDuMap.remove(vo.getTitle());
			return;
		}
		infoMap.put(key, "状态：" + "正在按章节分割数据...");

		SearchVo searchVo = new SearchVo();
		searchVo.setId(vo.getTrackId());
		searchVo.setFromUrl(vo.getFromUrl());

		//获取分割数据
		Map<String,Object> data = (Map<String,Object>) new TsApi().fenGeZhangJie(searchVo);
		int status = (Integer) data.get("status");
		if(status != 200) {
			String m = (String) data.get("message");
			// An error text containing "加密" is replaced with a hint to open that file on its own.
			if(m.contains("加密")){
				m = "\n该文件不支持用批量导入。请点击该文件，独立解析。";
			}
			infoMap.put(key, m);
		}else {
			infoMap.put(key, "状态：" + "正在导入数据...");
			KanShuBenDiLj.daoRu((Map)data.get("data"), null);
			infoMap.put(key, "状态：" + "导入成功");
		}
		// The progress entry is removed on every outcome, so only infoMap keeps the final status.
		jinDuMap.remove(vo.getTitle());
	}
	
	/**
	 * 删除异常缓存文件
	 */
	public static void deleteErrorFile(){
		// Each row's value is a file path. The file is deleted if it exists, and all rows are
		// removed in one call afterwards.
		List<KeyVo> list = KeyMapper.getListLike("wangPanXiaZai");
		List<String> ids = new ArrayList<>();
		for (KeyVo vo : list) {
			ids.add(vo.getId());
			File file = new File(vo.getValue());
			if(file.exists()){
				file.delete();
			}
		}
		KeyMapper.deleteList(ids);
	}
	
	/**
	 * 失败任务提示
	 */
	public static void shiBaiTiShi(){
		// While the download page is open, the failure flag is cleared without a prompt.
		if("ActivityWangPanXaiZai".equals(GlobalData.yeMian)) {
			isShiBaiTiShi = false;
		}
		// The flag is cleared before the dialog opens, so one batch of failures shows one prompt;
		// choosing to view opens ActivityWangPanXaiZai from GlobalData.contextTemp.
		if(isShiBaiTiShi){
			isShiBaiTiShi = false;
			Util.showModalQuXiao("下载失败，是否查看。", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					GlobalData.contextTemp.startActivity(new Intent(GlobalData.contextTemp,ActivityWangPanXaiZai.class));
				}
			}, false);
		}
	}
}
