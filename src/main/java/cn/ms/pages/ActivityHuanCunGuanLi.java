/*
 * Shows the size of two caches, the image loader's disk cache and the online read-aloud folder,
 * and clears either on request; a third button opens the file-cache manager. Sizes are measured on
 * worker threads and sent to sizeHandler as a map holding the button and its label. The handler
 * applies them on the main thread. One flag, qingLiFlag2, is shared by both clear actions so a new
 * clear is dropped while one is running.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class ActivityHuanCunGuanLi extends MyActivity {
	Context context;
	Button tuPianHuanCunId;
	Button zaiXianHuanCunId;
	/**
	 * Created during field setup on the main thread, so its messages update buttons there; a
	 * malformed message is only printed.
	 */
	private Handler sizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				Button id = (Button) map.get("id");
				String text = (String) map.get("text");
				id.setText(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huan_cun_guan_li);
		this.context = this;
		tuPianHuanCunId = findViewById(R.id.tuPianHuanCunId);
		zaiXianHuanCunId = findViewById(R.id.zaiXianHuanCunId);
		zaiXiandataPath = FileUtil.getTtsPath();
		// Glide's default disk-cache folder under the app cache directory.
		dataPath2 = context.getCacheDir().getPath() + "/image_manager_disk_cache";	//图片的
		new Thread() {
			@Override
			public void run() {
				getSize("清理图片",  tuPianHuanCunId, dataPath2);
				getSize("清理【在线朗读】缓存",  zaiXianHuanCunId, zaiXiandataPath);
			}
		}.start();
		
	}

	public void tuPianHuanCunClick(View v) {
		Util.showModalQuXiao("清理之后：每次使用都会消耗很多流量。而且网络不好时，"
				+ "会非常卡顿。是否清除？？？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.showToast("清理中...");
				// The toast still shows when the request is dropped because a clear is running.
				if (!qingLiFlag2)
					return;
				// Glide requires the memory cache to be cleared on the main thread and the disk
				// cache off it, hence the split.
				Glide.get(context).clearMemory();
				new Thread() {
					@Override
					public void run() {
						qingLiFlag2 = false;
						Glide.get(context).clearDiskCache();//会阻塞的
						getSize("清理图片",  tuPianHuanCunId, dataPath2);
						qingLiFlag2 = true;
					}
				}.start();
			}
		});
	}
	
	boolean qingLiFlag2 = true;
	String zaiXiandataPath;//在线朗读缓存的
	String dataPath2;	//图片的
	public void zaiZianHuanCunClick(View v) {
		Util.showToast("清理中...");
		if (!qingLiFlag2)
			return;
		// An online read-aloud player that is active is released before its cache folder is
		// deleted.
		if (GlobalData.isTtsBfq && GlobalData.isZaiXian) {
			ExoUtil.release();
		}
		LoadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				qingLiFlag2 = false;
				FileUtil.deleteFolder(zaiXiandataPath);
				getSize("清理【在线朗读】缓存",  zaiXianHuanCunId, zaiXiandataPath);
				qingLiFlag2 = true;
				LoadingDialog.cancel();
			}
		}.start();
	}
	
	/**
	 * 文件缓存
	 */
	public void wenJianHuanCunClick(View v) {
		Intent intent = new Intent(context,ActivityXiaZaiGuanLi.class);
		intent.putExtra("anNiu", "huanCun");
		startActivity(intent);
		// Finishing here means back from the manager skips this screen.
		finish();
	}
	
	/**
	 * Any size reported in KB is shown as "0", so "512KB" gives the label "清理图片0"; other sizes
	 * appear as returned.
	 */
	private void getSize(String q, Button id, String dataPath2) {
		String fileSize = FileUtil.fileSize(dataPath2);
		if (fileSize.contains("KB")) {
			fileSize = "0";
		}
		Map<String, Object> map1 = new HashMap<>();
		map1.put("id", id);
		map1.put("text", q + fileSize);
		Message message = Message.obtain();
		message.obj = map1;
		sizeHandler.sendMessage(message);
	}
	
}
