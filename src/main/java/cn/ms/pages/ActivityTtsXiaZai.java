/*
 * Loads a configuration object, shows its description text and lists the enabled voice packs, and
 * lets the user download and install the MU_TTS apk and import voice-pack zips into it. select
 * reuses the config cached in GlobalData.pz1668 or fetches it, and gongYong then fills
 * mu_ttsUrlList and the list. Each download request goes through xiaZaiTiShi, which offers one or
 * two mirror buttons. xiaZaiFile resolves the link on a worker thread and posts back to the main
 * handler. xiaZaiFile2 downloads the file, then installs an apk or imports a zip. Internal marker
 * files named "yyb" plus the zip name record which packs were imported.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.ms.common.adapter.AdapterTtsXiaZai;
import cn.ms.common.listener.OnDownloadListener;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.waibu.TsApi;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiGongJuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ActivityTtsXiaZai extends MyActivity {
	
	/**
	 * Log tag passed to CommonUtil.i when a link resolution or a download response fails.
	 */
	private static String tag = "ActivityTtsXiaZai接口";
	
	String packageName = TtsLxLj.packageNameTTS;
	
	String filePath_TTS = FileUtil.getFileXiaZaiPath() + "MU_TTS.apk";
	
	ListView listId;
	
	TextView neiRongId;
	
	/**
	 * Stays null until gongYong runs, and xiaZaiTiShi only shows a toast while it is null.
	 */
	JSONArray mu_ttsUrlList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tts_xia_zaijiu);
		
		listId = findViewById(R.id.listId);
		neiRongId = findViewById(R.id.neiRongId);
		
		// When the config is already cached, the list and mu_ttsUrlList are filled right here;
		// otherwise they are filled later, when the request's result is posted back to the main
		// thread.
		select();
		
		//语音包
		listId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The row's tag under R.id.textId is read as the pack's JSON object, which
				// supplies its name and its list of download links.
				JSONObject jo = (JSONObject) view.getTag(R.id.textId);
				
				String name = jo.getString("name");
				JSONArray urlList = jo.getJSONArray("urlList");
				
				File fileYyb = new File(FileUtil.getFileXiaZaiPath() + name + ".zip");
				// An already downloaded zip is imported instead of downloaded again, but importing
				// needs MU_TTS, so without it the MU_TTS download is offered first.
				if(XiaZaiGongJuUtil.exists(fileYyb)) {
					if(!AppUtil.isAppInstalled(packageName)){
						xiaZaiTiShi("您还没有安装MU_TTS，是否下载？", filePath_TTS, mu_ttsUrlList);
						return;
					}
					
					// A non-empty marker means the pack was imported before: daoRuYyb writes "1",
					// and anZhuangMU_TTS resets it to "".
					String tempYyb = FileUtil.readFileNei("yyb" + fileYyb.getName());
					if(StringUtil.isEmpty(tempYyb)) {
						daoRuYyb(fileYyb);
					}else {
						Util.showModalQuXiao("您已导入过该语音包，是否重新导入？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								daoRuYyb(fileYyb);
							}
						}, false);
					}
					
					return;
				}
				
				// The zip is saved as name.zip in the download folder, and because the name does
				// not end in .apk, xiaZaiFile2 sends it to daoRuYyb once it arrives.
				xiaZaiTiShi("是否下载" + name, fileYyb.getAbsolutePath(), urlList);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each time this screen closes with MU_TTS installed, MU_TTS is set as the offline engine.
		if(AppUtil.isAppInstalled(packageName)) {
			TtsLxLj.setLiXianYinQing("MU_TTS", packageName);
		}
	}
	
	//离线TTS
	public void liXianTTSClick(View v) {
		if(AppUtil.isAppInstalled(packageName)){
			AppUtil.daKai(packageName);
			
			return;
		}
		
		final File file = new File(filePath_TTS);
		
		//是不在下载
		int jinDu = XiaZaiGongJuUtil.getJinDu(file.getName());
		if(jinDu > 0) {
			Util.showToast("正在下载中..." + "\n" + "已下载" + jinDu + "%");
			return;
		}
		
		liXianTTS(file);
	}
	
	private void liXianTTS(final File file) {
		// An apk already on disk is offered for install; otherwise the download choice is shown
		// using the config's MU_TTS links.
		if(AppUtil.exists(file)) {
			Util.showModalQuXiao("是否安装MU_TTS", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					anZhuangMU_TTS(file);
				}
			}, false);
			
			return;
		}
		
		xiaZaiTiShi("是否下载MU_TTS", filePath_TTS, mu_ttsUrlList);
	}
	
	private void anZhuangMU_TTS(final File file) {
		// Markers of every enabled pack are cleared before installing, so after a (re)install,
		// tapping a downloaded pack imports it straight away without the "already imported"
		// prompt.
		JSONArray yuYinBao = GlobalData.pz1668.getJSONArray("yuYinBao");
		if(yuYinBao != null) {
			for(Object item : yuYinBao) {
				JSONObject jo = (JSONObject) item;
				if("1".equals(jo.getString("kaiGuan"))) {
					FileUtil.saveFileNei("yyb" + jo.getString("name") + ".zip", ""); 
				}
			}
		}
		
		AppUtil.anZhuang(file);
	}

	private void daoRuYyb(File file) {
		// The marker is written before MU_TTS is launched, so the pack counts as imported even if
		// the import in MU_TTS does not finish.
		FileUtil.saveFileNei("yyb" + file.getName(), "1");
		
		LoadingDialog.show("导入中...", false);
		
		Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(GlobalData.contextTemp, AppUtil.getPackagename() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/zip");
        
        // Limits the intent to MU_TTS so no other zip viewer can receive it.
        intent.setPackage(packageName);
		
        this.startActivityForResult(intent, 678);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code matches the one used in daoRuYyb.
		if(requestCode == 678) {
			Util.showModal("导入成功");
		}
	}
	
	private void xiaZaiTiShi(String tiShiNeiRong, final String filePath, final JSONArray list) {
		if(list == null) {
			Util.showToast("配置加载中，请稍后再试");
			return;
		}
		
		View dialogTts = Util.getDialogZhongMatch(true, R.layout.dialog_tts_xiazai);
		
		TextView textId = dialogTts.findViewById(R.id.textId);
		Button xiaZai1Id = dialogTts.findViewById(R.id.xiaZai1Id);
		Button xiaZai2Id = dialogTts.findViewById(R.id.xiaZai2Id);
		
		//提示内容
		textId.setText(tiShiNeiRong);
		// Only indexes 0 and 1 map to buttons; an entry whose kaiGuan is not "1" hides its button.
		for(int i=0; i< list.size(); i++) {
			JSONObject urlObj = list.getJSONObject(i);
			if(!"1".equals(urlObj.getString("kaiGuan"))) {
				if(i == 0) {
					xiaZai1Id.setVisibility(View.GONE);
				}else if(i == 1){
					xiaZai2Id.setVisibility(View.GONE);
				}
			}
		}
		// For example, a list with one entry whose kaiGuan is "1" shows only the first button.
		if(list.size() < 2) {
			xiaZai2Id.setVisibility(View.GONE);
		}
		
		//下载1
		xiaZai1Id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.guanBiDialog();
				
				JSONObject urlObj = list.getJSONObject(0);
				String url = urlObj.getString("url");
				xiaZaiFile(filePath, url);
			}
		});
		
		//下载2
		xiaZai2Id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.guanBiDialog();
				
				JSONObject urlObj = list.getJSONObject(1);
				String url = urlObj.getString("url");
				xiaZaiFile(filePath, url);
			}
		});
	}
	
	//下载文件
	private void xiaZaiFile(final String filePath, final String url) {
		LoadingDialog.show("下载中...");
		
		new Thread() {
			public void run() {
				try {
					// The link is resolved off the main thread, and the download is then started
					// on the main thread through the handler.
					String wenJianUrl = new TsApi().getZhiLianJieXi(url);
					
					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							//普通链接地址
							xiaZaiFile2(filePath, wenJianUrl);
						}
					});
				} catch (Exception e) {
					CommonUtil.i(tag, e.getMessage(), e);
					Util.showModalXc(e.getMessage());
				}
			}
		}.start();
	}
	
	private void xiaZaiFile2(final String filePath, final String wenJianUrl) {
		XiaZaiGongJuUtil.xiaZai("下载文件接口", filePath, wenJianUrl, true, new OnDownloadListener() {
			@SuppressWarnings("resource")
			@Override
			public void onSuccess(File file) {
				LoadingDialog.cancel();
				
				// A file under 10000 bytes is treated as an error reply rather than a package: it
				// is read as JSON and its "message" is shown. It is then deleted either way, so
				// the next attempt downloads again.
				if(file.length() < 10000) {
					//读取文件内容
					String returnStr = "";
					BufferedReader in = null;
					try {
						StringBuffer sb = new StringBuffer();
						
						FileReader fileReader = new FileReader(file);
						in = new BufferedReader(fileReader);
						String s = "";
						// readLine drops line breaks, which does not affect parsing a JSON reply.
						while ((s = in.readLine()) != null){
							sb.append(s);
						}
						
						returnStr = sb.toString();
						if(StringUtil.isEmpty(returnStr)) {
							Util.showModal("下载文件失败，length=" + file.length());
							file.delete();
							return;
						}
						
						Util.showModal(JSON.parseObject(returnStr).getString("message"));
					} catch (Exception e) {
						Util.showModal("失败：" + returnStr);
						CommonUtil.i(tag, returnStr, e);
					}finally {
						if(in != null) {
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					file.delete();
					return;
				}
				
				// The file name picks the path: an .apk is installed, and anything else is
				// imported as a voice pack.
				if(file.getName().endsWith(".apk")) {
					anZhuangMU_TTS(file);
				}else {
					daoRuYyb(file);
				}
			}
			
			@Override
			public void onJinDu(int percent) {
			}
			
			@Override
			public void onError(String message, Exception e) {
				String eString = e.getMessage();
				// Failures whose message contains "下载中断" are not reported through ApiResponse, but
				// the user is still told in every case.
				if(eString == null || !eString.contains("下载中断")) {
					ApiResponse.returnErrorMsg(message, e);
				}
				
				Util.showModal(message + "\n" + "。请重新试试");
			}
		});
	}

	//后台
	public void houTaiClick(View v) {
		this.startActivity(new Intent(this, ActivityHouTai.class));
	}
	
	//安装教程
	public void anZhuangJiaoChengClick(View v) {
		Intent intent = new Intent(this, ActivityLiuLanX5.class);
		intent.putExtra("gengDuoYinCang", "1");
		intent.putExtra("url", GlobalData.anZhuangTtsUrl);
		this.startActivity(intent);
	}
	
	//使用教程
	public void shiYongJiaoChengClick(View v) {
		Intent intent = new Intent(this, ActivityLiuLanX5.class);
		intent.putExtra("gengDuoYinCang", "1");
		intent.putExtra("url", GlobalData.shiYongTtsUrl);
		this.startActivity(intent);
	}
	
	/**
	 * The cached config is reused, so the request runs only once per process until
	 * GlobalData.pz1668 is set.
	 */
	private void select() {
		if(GlobalData.pz1668 != null) {
			gongYong(GlobalData.pz1668);
			return;
		}
		
		LoadingDialog.show();
		
		new Thread() {
			@Override
			public void run() {
				String message = "";
				try {
					String apiUrl = GlobalData.houTaiUrl + "/pzConfigApi/select1668";
					
					message = HttpUtil.sendPostHouTai("查询接口-", apiUrl, null);
				} catch (Exception e) {
					// A failed request is turned into an error JSON string, so the main-thread
					// code parses both outcomes the same way.
					message = JSON.toJSONString(ApiResponse.returnErrorChaoShi("查询接口-", e));
				}
				
				final String messageFinal = message;
				
				GlobalData.handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject result = JSON.parseObject(messageFinal);
							if(result.getInteger("status") != 200) {
								Util.showModal(result.getString("message"));
								
								return;
							}
							
							// Cached globally; anZhuangMU_TTS also reads the voice-pack list from
							// here.
							GlobalData.pz1668 = result.getJSONObject("data");
							
							gongYong(GlobalData.pz1668);
						}catch (Exception e) {
							Util.showModal("查询接口-" + "解析失败" + StringUtil.exceptionToString(e));
							ApiResponse.returnErrorJieXi("查询接口-", e, messageFinal);
						}
						
						LoadingDialog.cancel();
					}
				});
			}
		}.start();
	}
	
	private void gongYong(JSONObject data) {
		mu_ttsUrlList = data.getJSONArray("MU_TTSUrlList");
		
		neiRongId.setText(data.getString("shuoMing"));

		//自动下载TTS
		String isXiaZai = getIntent().getStringExtra("isXiaZai");
		if("true".equals(isXiaZai)) {
			liXianTTS(new File(filePath_TTS));
		}
		
		// Only packs whose kaiGuan is "1" are shown; the others are skipped.
		JSONArray yuYinBao = new JSONArray();
		
		JSONArray yuYinBao1 = data.getJSONArray("yuYinBao");
		if(yuYinBao1 != null) {
			for(Object item : yuYinBao1) {
				JSONObject jo = (JSONObject) item;
				if("1".equals(jo.getString("kaiGuan"))) {
					yuYinBao.add(jo);
				}
			}
		}
		
		listId.setAdapter(new AdapterTtsXiaZai(yuYinBao));
	}
}
