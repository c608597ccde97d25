/*
 * Shows a download dialog, then streams an HTTP GET response into a local file on a background
 * thread while reporting percent progress. tiShiTanKuang works out a file name, refuses to start
 * when getJinDu reports a nonzero percent for it, and on confirm builds the target path and calls
 * xiaZai. xiaZai runs sendGetFile on a new thread and relays its File, Exception or Integer
 * percent as handler messages to the listener, a floating view and a notification. All downloads
 * share the static jinDuMap, keyed by bare file name, and one notification builder. The stored
 * path under "xiaZaiGongJuFilePath" marks a file mid-write so deleteErrorFile can remove a
 * leftover partial file.
 */
package cn.ms.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import cn.ms.common.listener.OnDownloadListener;
import cn.ms.common.luoji.YinYueLj;
import cn.ms.pages.ActivityYinYueBenDi;
import cn.ms.pages.R;
import cn.ms.util.okhttp.DnsCustom;
import cn.ms.zuJian.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载工具类，可以添加请求头
 * 
 */
public class XiaZaiGongJuUtil {
	
    /**
     * Shared by every download and created once by tongZhiCreate; tongZhijinDu dereferences it,
     * which works because notification ids are only issued after xiaZai has called tongZhiCreate.
     */
    private static NotificationCompat.Builder builder;

    //下载的进度
    private static Map<String, Integer> jinDuMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    //文件名称
    public static String fileNameDow = "";
    
    private static final String tag = "下载工具接口";
    
    /**
	 * 弹出下载提示框
	 */
	public static void tiShiTanKuang(String url, String fileName, long fileSize) {
		LoadingDialog.cancel();
		
		if (StringUtil.isEmpty(fileName)) {
			fileName = url;
			if(fileName.contains("?")){
				fileName = fileName.split("\\?")[0];
			}
			
			String[] fileNames = fileName.split("/");
			fileName = fileNames[fileNames.length-1];
			
			// A name with no Chinese characters that is longer than 13 characters keeps its last
			// 12, so "abcdefgh12345678.mp3" (20 chars) becomes "12345678.mp3"; a name of exactly
			// 13 is left alone.
			if(!(StringUtil.isHasHanZi(fileName))){
				int length = fileName.length();
				if(length > 13){
					fileName = fileName.substring(length-12, length);
				}
			}
		}
		// Caller-supplied names are filtered too, so the map lookup below uses the same key
		// sendGetFile stores.
		fileName = filterScript(fileName);
		
		// A nonzero value means sendGetFile is still writing a file with this bare name, in any
		// folder.
		int jinDu = getJinDu(fileName);
		if(jinDu != 0){
			Util.showToast("正在下载中...\n已下载"+jinDu+"%");
			return;
		}
		
		final boolean isDebug = GlobalData.isDebug;
		
		View view = Util.getDialog(GlobalData.contextTemp, R.layout.dialog_xia_zai);
		final EditText fileNameId = view.findViewById(R.id.fileNameId);
		final TextView houZhuiId = view.findViewById(R.id.houZhuiId);
		TextView fileSizeId = view.findViewById(R.id.fileSizeId);
		Button xiaZaiFileId = view.findViewById(R.id.xiaZaiFileId);
		final TextView luJingId = view.findViewById(R.id.luJingId);
		TextView xuanZeLuJingId = view.findViewById(R.id.xuanZeLuJingId);
		
		String houZhui = "";
		// Splits at the last dot, then removes every dot from the stem: "a.b.mp3" gives suffix
		// ".mp3" and stem "ab". With no dot the name field stays empty and the user must type one.
		if(fileName.contains(".")){
			houZhui = fileName.substring(fileName.lastIndexOf("."));
			String mingCheng = fileName.replace(houZhui, "");
			mingCheng = mingCheng.replace(".", "");
			
			fileNameId.setText(mingCheng);
			houZhuiId.setText(houZhui);
		}
		
		boolean isSongDan = false;
		// A size of 0 hides the size line.
		if(fileSize != 0){
			fileSizeId.setText("文件大小："+FileUtil.formatFileSize(fileSize));
		}else{
			fileSizeId.setVisibility(View.GONE);
		}
		String luJing = "";
		// Audio goes under a music folder. The saved folder is absolute and is shown relative to
		// the music root; an empty or foreign saved value falls back to the default list folder.
		// The "路径：" prefix is stripped again by the download button.
		if(YinYueLj.isYinPin(url) || YinYueLj.isYinPin(fileName)){
			luJing = FileUtil.readFile("benDiYinYueLuJing");
			
			if(StringUtil.isEmpty(luJing)){
				luJing = "/本地音乐/默认歌单/";
			}else if(luJing.contains("/本地音乐/")){
				luJing = luJing.replace(FileUtil.getYinYuePath(), "");
				if(StringUtil.isEmpty(luJing)){
					luJing = "默认歌单/";
				}
				luJing = "/本地音乐/" + luJing;
			}else{
				luJing = "/本地音乐/默认歌单/";
			}
			
			luJing = "路径："+luJing;
			
			isSongDan = true;
		}
		luJingId.setText(luJing);
		// Non-audio files leave the label empty, so they are saved directly under the download
		// root and the chooser is hidden.
		if(!(luJing.contains("本地音乐"))){
			luJingId.setVisibility(View.GONE);
			xuanZeLuJingId.setVisibility(View.GONE);
		}
		
		// Filled by the folder chooser so the click handler can map the chosen index back to a
		// folder path.
		final List<String> wjjList = new ArrayList<String>();
		//选择路径
		xuanZeLuJingId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener onClickLister = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Choosing item 0 leaves the current folder unchanged.
						if(which == 0){
							return;
						}
						
						//末尾加上/
						String luJing = wjjList.get(which)+"/";
						
						// Shows the folder relative to the download root and saves the absolute
						// folder, ending in "/", so the next dialog starts there.
						luJingId.setText("路径：/"+luJing.replace(FileUtil.getFileXiaZaiPath(), ""));
						FileUtil.saveFile("benDiYinYueLuJing", luJing);
					}
				};
				List<String> list = YinYueLj.xuanZeLuJing(FileUtil.getFileXiaZaiPath(), onClickLister);
				wjjList.addAll(list);
			}
		});
		
		final boolean finalIsSongDan = isSongDan;
		xiaZaiFileId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String fileName = fileNameId.getText().toString();
				String houZhui = houZhuiId.getText().toString();
				
				if(StringUtil.isEmpty(fileName)){
					Util.showModal("文件名不能为空");
					return;
				}
				
				//没有输入后缀名的话 提示
				if(!StringUtil.isEmpty(houZhui) || fileName.contains(".")){
				}else{
					// An extension must come from the suffix label or be typed into the name.
					Util.showModal("请给文件名加入后缀格式。比如.mp3  .txt");
					return;
				}
				// When a suffix exists, dots typed in the name are dropped so the suffix is the
				// only extension: "my.song" with ".mp3" becomes "mysong.mp3".
				fileName = filterScript(StringUtil.isEmpty(houZhui) ? fileName : fileName.replace(".", ""));
				
				String luJing = luJingId.getText().toString();
				luJing = luJing.replace("路径：/", "");
				// Path = download root + relative folder + name + suffix, e.g. root + "本地音乐/默认歌单/"
				// + "song" + ".mp3".
				fileName = FileUtil.getFileXiaZaiPath()+luJing+fileName+houZhui;
				
				final File file = new File(fileName);
				// exists first clears a partial file left by an interrupted write; if that happens
				// the download starts again.
				if(exists(file)){
					//不是apk
					if(!(fileName.contains(".apk"))){
						//询问是否打开文件
						String readFile = "该文件已下载成功，是否打开文件管理器？";
						// Audio opens the local music page; other files open a file picker.
						Util.showModalQuXiao(readFile, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//本地音乐的话，就跳转到本地音乐页面
								if(finalIsSongDan){
									Context context = GlobalData.contextTemp;
									context.startActivity(new Intent(context, ActivityYinYueBenDi.class));
								}else{
									fileGuanLiQi();
								}
							}
						});
					}else{
						//安装文件
						AppUtil.anZhuang(file);
					}
				}else{
					// Passing true shows the floating progress view and the notification.
					xiaZai(tag, fileName, url, true, new OnDownloadListener() {
						
						@Override
						public void onSuccess(File file) {
							//如果是apk 安装
							if(file.getName().contains(".apk")){
								AppUtil.anZhuang(file);
							}
							//如果不是apk
							else{
								// Files under 500 bytes are reported as a failed download, but the
								// file is kept on disk.
								if(file.length() < 500){
									Util.showToast("下载失败\n文件大小="+file.length());
								}else{
									Util.showToast("下载成功\n"+file.getName());
								}
							}
						}
						@Override
						public void onError(String paramString, Exception paramException) {
							CommonUtil.i(tag, "", paramException);
							Util.showModal(paramString);
						}

						@Override
						public void onJinDu(int paramInteger) {
						}
					});
					//关闭弹出框
					Util.guanBiDialog();
				}
			}
		});
	}
    
    /**
     * 下载,
     * @param tag
     * @param filePath 文件本地的路径
     * @param urlPath 服务器url
     * @param isTanKuangJinDu 是否要弹窗，和通知栏显示进度
     */
    public static void xiaZai(final String tag, final String filePath, final String urlPath, final boolean isTanKuangJinDu, final OnDownloadListener onDownLoadListener){
		// Empty arguments are only logged; the listener is not called.
		if(StringUtil.isEmpty(filePath)){
			CommonUtil.i(XiaZaiGongJuUtil.tag, "filePath不能为空");
			return;
		}
		if(StringUtil.isEmpty(urlPath)){
			CommonUtil.i(XiaZaiGongJuUtil.tag, "url不能为空");
			return;
		}
		try {
			View xuanFuTcId = null;
			TextView textId = null;
			final String fileName;
			
			// Popup mode ensures the shared notification builder exists and adds a top-aligned
			// floating view starting at 0%.
			if(isTanKuangJinDu){
				fileName = new File(filePath).getName();
				tongZhiCreate();

				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.gravity = Gravity.TOP;
				xuanFuTcId = Util.xuanFuTc(R.layout.xuan_fu_ti_shi, params);
				
				textId = xuanFuTcId.findViewById(R.id.textId);
				
				textId.setText(fileName+"\n后台下载中：0%");
			}else{
				fileName = null;
			}
			
			final View xuanFuTcIdTemp = xuanFuTcId;
			final TextView textIdTemp = textId;
			// Built without a Looper, so it binds to the calling thread's looper; callers must be
			// on a looper thread, where the listener also runs. Both File and Exception messages
			// remove the floating view; any other payload is taken as an Integer percent.
			Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					Object obj = msg.obj;
					
					if(obj instanceof Exception){
						Util.xuanFuTcDelete(xuanFuTcIdTemp);
						if(onDownLoadListener != null){
							onDownLoadListener.onError(((Exception)obj).getMessage(), ((Exception)obj));
						}
					}
					//下载完成了
					else if(obj instanceof File){
						Util.xuanFuTcDelete(xuanFuTcIdTemp);
						if(onDownLoadListener != null){
							onDownLoadListener.onSuccess((File)obj);
						}
					}else{
						int jinDu = (Integer)obj;
						if(onDownLoadListener != null){
							onDownLoadListener.onJinDu(jinDu);
						}
						if(textIdTemp != null){
							textIdTemp.setText(fileName+"\n后台下载中" + jinDu + "%");
						}
					}
				}
			};
			
			new Thread(){
				public void run() {
					Integer id = null;
					if(isTanKuangJinDu){
						// Only popup mode gets a notification id; a null id turns off notification
						// updates and cancellation.
						id = StringUtil.getIdSuiJi();
					}
					try {
						File file = XiaZaiGongJuUtil.sendGetFile(tag, filePath, urlPath, null, id, handler);
						
						Message message = Message.obtain();
						message.obj = file;
						handler.sendMessage(message);
					} catch (Exception exception) {
						Message message = Message.obtain();
						message.obj = exception;
						handler.sendMessage(message);
					}
					finally{
						// Runs whether sendGetFile succeeded or threw, so the progress
						// notification is removed in both cases.
						tongZhiCancel(id);
					}
				};
			}.start();
		
		} catch (Exception exception) {
			// Catches only setup failures on the calling thread, such as creating the floating
			// view; failures inside the thread reach the listener through the handler.
			if(onDownLoadListener != null){
				onDownLoadListener.onError("下载工具接口出错", exception);
			}
		}
    }

	/**
	 * 下载文件
	 * @param tag
	 * @param filePath
	 *            本地保存的路径
	 * @param urlPath
	 *            文件url路径
	 * @param head
	 *            请求头
	 * @param notifyId
	 *            通知栏显示进度 使用
	 * @return 下载完成的文件
	 */
	public static File sendGetFile(final String tag, final String filePath, final String urlPath, Map<String, String> head, Integer notifyId, Handler handler) {
		//是否允许请求网络
		String tiShi = WifiUtil.getTiShi();
		// A non-empty notice from WifiUtil means network use is not allowed now, and the download
		// fails with that text.
		if(StringUtil.isNotEmpty(tiShi)){
			throw new RuntimeException(tiShi);
		}
		
		String log = urlPath;
		if(StringUtil.isEmpty(urlPath)){
			throw new RuntimeException(tag+"-url不能为空");
		}

		//测试服务器，不打印具体的请求日志
		if(GlobalData.isDebug){
			// In debug mode the logged URL has "http" removed.
			log = log.replace("http", "");
		}
		LogUtilHou.i(tag, log);
		
		//下载请求
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.get();
		requestBuilder.url(urlPath);
		
		// isCun stays true unless the caller supplies a non-empty User-Agent; headers with empty
		// values are skipped.
		boolean isCun = true;
		//看看有没有头文件
		if(head != null){
			for (String key : head.keySet()) {
				String value = head.get(key);
				if(StringUtil.isNotEmpty(value)){
					requestBuilder.addHeader(key, value);
					if("User-Agent".equals(key)){
						isCun = false;
					}
				}
			}
		}
		
		//如果没有。。加入一个User-Agent
		if(isCun){
			// A fixed mobile browser User-Agent is sent when the caller gives none.
			requestBuilder.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.121 Mobile Safari/537.36");
		}
		
		String fileName = "";
		File file = new File(filePath);
		fileName = file.getName();
		//开始下载的时候，先设置一下
		jinDuMap.put(fileName, 0);
		
		// 构造Request
		Request request = requestBuilder.build();
		
		Response response;
		InputStream inputStream;
		// 总长度
		long totalSize;
		try {
			// 构造client
			OkHttpClient client = null;
			// A new client is built on each call, with the custom DNS and connect, write and read
			// timeouts of 50, 60 and 120 seconds.
			OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
			//使用了自定义的DNS
			clientBuilder.dns(new DnsCustom());
			client = clientBuilder.connectTimeout(50, TimeUnit.SECONDS)
		                .writeTimeout(60, TimeUnit.SECONDS)
		                .readTimeout(120, TimeUnit.SECONDS)
		                .build();
			
			Call call = client.newCall(request);
			response = call.execute();
			// A non-2xx response is closed and thrown. The catch below rewraps it with the timeout
			// message and removes the progress entry.
			if(!response.isSuccessful()){
				response.close();
				throw new RuntimeException(tag+"-请求失败,code="+response.code());
			}
			ResponseBody body = response.body();
			// contentLength is -1 when the length is unknown; progress then stays 0 throughout.
			totalSize = body.contentLength();
			
			inputStream = body.byteStream();
			
			// The name from Content-disposition goes only into the static fileNameDow for other
			// code; the save path stays filePath.
			String fileNameTmp = response.header("Content-disposition", "");
			fileNameTmp = StringUtil.jieQu2(fileNameTmp, "filename", ";");
			fileNameTmp = StringUtil.filterScript(fileNameTmp);
			fileNameTmp = fileNameTmp.replace("UTF-8", "");
			fileNameDow = fileNameTmp;
			
			LogUtilHou.i(tag,"请求成功="+totalSize+fileNameTmp);
		} catch (Exception exception) {
			jinDuMap.remove(fileName);
			throw new RuntimeException(tag+"-网络超时,fileName="+fileName, exception);
		}
		
		//有通知id时，才在通知栏显示进度
		NotificationManager notificationManager = notifyId != null
				? (NotificationManager) GlobalData.contextTemp.getSystemService(Context.NOTIFICATION_SERVICE) : null;
		
		BufferedInputStream bs = null;
		BufferedOutputStream os = null;
		int lastJinDu = 0;
		
		//上一次的进度
		int jinDuShangYi = 0;
		try {
			try {
				// Records the path before writing so that, if the process dies mid-write,
				// deleteErrorFile can later remove the partial file; the finally block clears it.
				FileUtil.saveFileNei("xiaZaiGongJuFilePath", filePath);
				
				File fileTmp = file.getParentFile();
				if(!fileTmp.exists()){
					fileTmp.mkdirs();
				}
				if(!file.exists()){
					file.createNewFile();
				}
				
				bs = new BufferedInputStream(inputStream);
				
				// 文件
				os = new BufferedOutputStream(new FileOutputStream(file));
				
				int len;// 记录每次读取的数据
				byte[] bufChar = new byte[1024];
				int currentLength = 0;
				while ((len = bs.read(bufChar)) != -1) {
					currentLength += len;
					// With totalSize 1,000,000 and 250,880 bytes read, 250880/1000000*100 =
					// 25.088, which truncates to 25.
					int jinDu = totalSize > 0 ? (int) (currentLength / (float) totalSize * 100) : 0;
					
					// Updates fire only when percent/2 changes: 24 and 25 share bucket 12, so 24
					// is reported and the next report is 26.
					int jinDuShangYiTmp = jinDu / 2;
					
					//每2%才更新一次
					if(lastJinDu != jinDuShangYiTmp){
						// Kept for the failure messages, which report the last published percent.
						jinDuShangYi = jinDu;
						
						jinDuMap.put(fileName, jinDu);
						tongZhijinDu(notifyId, fileName, jinDu, notificationManager);
						
						if(handler != null){
							Message msg = Message.obtain();
							msg.obj = jinDu;
							handler.sendMessage(msg);
						}
						
						lastJinDu = jinDuShangYiTmp;
					}
					os.write(bufChar, 0, len);
				}
				LogUtilHou.i(tag,"保存成功=" + file.length());
				return file;
			} catch (Exception exception) {
				// Any read or write failure deletes the partial file before rethrowing.
				int jinDu = jinDuShangYi;
				// 删除文件
				LogUtilHou.i(tag,"删除文件=" + file.getAbsolutePath());
				file.delete();
				// Socket errors get a message suggesting the system stopped the app in the
				// background.
				if(exception instanceof SocketTimeoutException || exception instanceof SocketException){
					throw new RuntimeException(tag+"-下载中断，可能是因为在后台运行，被系统关闭了。\n请在下载时，不要离开下载页面.\n" + fileName + "=" + jinDu + "%", exception);
				}
				throw new RuntimeException(tag+"-失败，" + fileName + "=" + jinDu + "%", exception);
			}
		} finally {
			try {
				// Always drops the progress entry and the recorded path, then closes the streams
				// and the response; errors while closing are only printed.
				jinDuMap.remove(fileName);
				FileUtil.saveFileNei("xiaZaiGongJuFilePath", "");
				
				if(bs != null){
					bs.close();
				}
				
				if(os != null){
					os.close();
				}
				
				if(response != null){
					response.close();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
    
	/**
	 *  获取HTTPS安全连接工厂
	 *
	 *  @return HTTPS安全连接工厂 
	 */
	private static SSLSocketFactory createSSLSocketFactory() {
	// Builds a TLS socket factory with the default key and trust managers; returns null if setup
	// fails.
	SSLSocketFactory ssfFactory = null;
	    try {
	     SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(null, null, new SecureRandom());
	        ssfFactory = sc.getSocketFactory();
	} catch (Exception e) {
	  }
	 return ssfFactory;
	}
	
	/**
	 * 判断文件是否存在，错误文件的话，不存在
	 * @param file
	 * @return
	 */
	public static boolean exists(File file){
		// deleteErrorFile works on the recorded path, not on this file; any deletion there makes
		// this return false.
		if(file.exists()){
			//删除了错误文件
			if(deleteErrorFile()){
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * 删除错误的文件
	 */
	public static boolean deleteErrorFile(){
		boolean isDelete = false;
		
		String valueStr = FileUtil.readFileNei("xiaZaiGongJuFilePath");
		// A recorded path whose name has no jinDuMap entry has no live download writing it, so it
		// is a leftover partial file. The record is cleared even when that file is already gone.
		if(StringUtil.isNotEmpty(valueStr) && !jinDuMap.containsKey(new File(valueStr).getName())){
			File file = new File(valueStr);
			if(file.exists()){
				file.delete();
				isDelete = true;
				CommonUtil.i(tag, "删除="+valueStr);
			}
			FileUtil.saveFileNei("xiaZaiGongJuFilePath", "");
		}
		
		return isDelete;
	}
	
	/**
	 * 获取文件的下载进度。0的话，就是下载完毕、或者没下载
	 * @param fileName
	 */
	public static int getJinDu(String fileName){
		// A missing entry returns 0, the same value as a download that has just started.
		Integer integer = jinDuMap.get(fileName);
		if(integer == null){
			return 0;
		}
		return integer;
	}
	
	/**
	 * 过滤文件名称
	 * @param target
	 * @return
	 */
	public static String filterScript(String target) {
		//过滤文件名称非法字符
		Pattern pattern = Pattern.compile("[/:：*？\"'<>|]");
		// Removes / : ： * ？ " ' < > | and trims, so "a/b：c.mp3" becomes "abc.mp3"; target must be
		// non-null.
		Matcher matcher = pattern.matcher(target);
		// 返回过滤后的文件名称
		return matcher.replaceAll("").trim();
    }

	/**
	 * 创建通知
	 */
	private static void tongZhiCreate(){
		//已经创建过了
		if(builder != null){
			// Runs only once per process; later calls reuse the same builder.
			return;
		}
		
		//下面逻辑是，创建新的通知栏
		Context context = GlobalData.contextTemp;
		//Android O 要新建一个渠道
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O){
		    // On O and later, the builder's channel id must match a registered channel; this
		    // low-importance channel has lights off and may bypass Do Not Disturb.
		    String NOTIFICATION_CHANNEL_ID = "xiaZaiGongJu";
		    String channelName = "下载工具";
		    int importance = NotificationManager.IMPORTANCE_LOW;
		    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
		    //关闭点亮呼吸灯
		    notificationChannel.enableLights(false);
		    //允许绕过免打扰
		    notificationChannel.setBypassDnd(true);
		    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    //创建新的渠道
		    notificationManager.createNotificationChannel(notificationChannel);
		}
		
		builder = new NotificationCompat.Builder(context, "xiaZaiGongJu");
		builder.setSmallIcon(R.drawable.app120x120);
		
		//通知优先级
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setOngoing(true);
	}
	
	/**
	 * 通知显示下载进度
	 */
	private static void tongZhijinDu(Integer id, String title, int jinDu, NotificationManager manager){
		// No id or manager means the download was started without popup mode, so nothing is
		// posted.
		if(id == null){
			return;
		}
		if(manager == null){
			return;
		}
		
		// Every download mutates the one shared builder; each posts under its own id, so each
		// notification keeps the values set just before its notify call.
		builder.setContentTitle(title);
		builder.setContentText("下载进度："+jinDu+"%");
		builder.setProgress(100, jinDu, false);

		manager.notify(id, builder.build());
	}
	
	/**
	 * 取消通知显示
	 */
	private static void tongZhiCancel(Integer id){
		if(id == null){
			return;
		}
		NotificationManager manager = (NotificationManager) GlobalData.contextTemp.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}
	
	/**
	 * 打开文件管理器
	 */
	public static void fileGuanLiQi(){
		try {
			// Opens an openable content picker filtered to audio; failures such as no matching
			// activity are only logged.
			Uri uri = Uri.parse(FileUtil.getFileXiaZaiPath());
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setDataAndType(uri, "audio/*");
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        GlobalData.contextTemp.startActivity(intent);
		} catch (Exception exception) {
			CommonUtil.i(tag, "", exception);
		}
	}
}
