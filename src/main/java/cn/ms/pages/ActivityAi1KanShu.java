/*
 * Shows one chapter of a book as scrollable text and lets the reader page, change chapters and
 * auto-scroll. onCreate asks JiLuLuoJi to refresh the chapter list; its handler loads the cached
 * list and calls boFang1, which takes the text from a downloaded file, a local book or the network
 * (TsApi) and hands it to boFang2 to filter, convert, highlight, show and measure. jiLuIndexY
 * holds the current scroll offset: the scroll listener, the paging methods and the position
 * restore all write it, and saveIndexY stores it. The auto-scroll worker thread advances
 * indexXianCheng and posts each step to huaDongHandler2 on the main thread, which scrolls or fills
 * the progress bar and calls boXiaClick once the measured neiRongHeight is reached.
 */
package cn.ms.pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ms.common.adapter.AdapterTuPianXiao;
import cn.ms.common.jicheng.KanShuJc;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.JingHuaLj;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.db.vo.ShuQianVo;
import cn.ms.gao.util.ChaPingUtil;
import cn.ms.gao.util.XinXiLiuUtil;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JianFanUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class ActivityAi1KanShu extends KanShuJc {
	String tag = "kanShu接口";

	/**
	 * Assigned in onCreate and set back to null in onDestroy.
	 */
	public static ActivityAi1KanShu instance; 

	//滚动间隔毫秒
	volatile int haoMiao = 10;
	/**
	 * Set in onPause and cleared in onResume; while it is true the auto-scroll loop keeps sleeping
	 * without moving.
	 */
	volatile boolean isGunDongZangTing;

	//主区域
	ScrollView huaDongId;
	//信息流
	boolean isXinXiLiu = true;
	
	/**
	 * True while the auto-scroll thread is looping. Clearing it ends the loop after the current
	 * sleep; onDestroy, tuiChuZiDongClick and the "no next chapter" paths clear it.
	 */
	volatile boolean suDuXianChengFlag = false;
	
	/**
	 * Created with the activity on the main thread, so the clock runnable posted to it runs on the
	 * main thread.
	 */
	Handler ydHandler = new Handler();
	Runnable ydRunnable;

	FrameLayout xinXiLiu1Id,xinXiLiu2Id;
	LinearLayout boXiaLinear1Id,boXiaLinear2Id;
	
	LinearLayout diBu100Id;
	RecyclerView tuPianId;
	LinearLayout jiaZaiId;

	TextView dianLiangId;
	TextView shiJianId;

	TextView suDuTextId;
	ProgressBar boSeekBarId;
	Button huanYuanId;

	/**
	 * Pauses the auto-scroll loop while the scroll dialog is open. The loop clears it once
	 * Util.isGuanBiDia() returns true.
	 */
	private volatile boolean isZanTing = false;
	/**
	 * Scroll target in pixels that the worker thread advances. Paging and chapter changes reset
	 * it. Writes are guarded by synchronized on the activity.
	 */
	private volatile int indexXianCheng=0;

	/**
	 * Set by youBian when a forward page hits the bottom of the text. The next volume-down then
	 * moves to the next chapter instead of paging.
	 */
	boolean isXiaYiYe;
	/**
	 * Set when none of the three tap-paging options is on, so taps on the text only call
	 * zhongJian.
	 */
	boolean isHuaDongMoShi;

	/**
	 * Runs once per auto-scroll step on the main thread. The -1 guard covers messages still queued
	 * after boShangClick or boXiaClick reset the height, so a stale step cannot skip a chapter.
	 */
	private Handler huaDongHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			if(indexXianCheng >= neiRongHeight) {
				//对下一页手动滑动过滤功能
				if(neiRongHeight==-1) {
					return;
				}
				boXiaClick(null);
			}else {
				if(GlobalData.sheZhiVo.getGunDongMoShi()==1) {
					// Mode 1 moves the view itself to the thread's offset.
					huaDongId.scrollTo(0, indexXianCheng);
				}else if(GlobalData.sheZhiVo.getGunDongMoShi()==2) {
					// Mode 2 keeps the page still and fills the bar by the distance scrolled below
					// the page top. The max is pingMuHeight, so a full bar means one screen.
					// Example: scrollY 1200 and indexXianCheng 1350 give progress 150. When full,
					// youBian turns the page and resets the bar to 0.
					if(boSeekBarId.getProgress() >= boSeekBarId.getMax()) {
						youBian();
					}else {
						int y = huaDongId.getScrollY();
						int index = indexXianCheng;
						if(indexXianCheng >= y) {
							index = indexXianCheng - y;
						}
						boSeekBarId.setProgress(index);
					}
				}
			}
		}
	};

	/**
	 * Text height plus half of the bottom bar, measured 900 ms after boFang2 sets the text. It is
	 * 0 when the content fits on one screen and -1 right after a chapter change until it is
	 * remeasured.
	 */
	volatile int neiRongHeight;
	/**
	 * Height of the scroll view, used as the step of one page.
	 */
	volatile int pingMuHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        yeMianInt = 1;
        super.onCreate(savedInstanceState);
		instance = this;
        /**
         * 控件
         */
        huaDongId = findViewById(R.id.huaDongId);
        neiRongId = findViewById(R.id.neiRongId);
		jiaZaiId = findViewById(R.id.jiaZaiId);

		boSeekBarId = findViewById(R.id.boSeekBarId);
		xinXiLiu1Id = findViewById(R.id.xinXiLiu1Id);
		xinXiLiu2Id = findViewById(R.id.xinXiLiu2Id);

		boXiaLinear1Id = findViewById(R.id.boXiaLinear1Id);
		boXiaLinear2Id = findViewById(R.id.boXiaLinear2Id);
		diBu100Id = findViewById(R.id.diBu100Id);
		tuPianId = findViewById(R.id.tuPianId);

		shiJianId = findViewById(R.id.shiJianId);
		dianLiangId = findViewById(R.id.dianLiangId);
		huanYuanId = findViewById(R.id.huanYuanId);

		TextView xxlText1Id = findViewById(R.id.xxlText1Id);

		Button guangGao1Button = findViewById(R.id.guangGaoId1);
		Button guangGao2Button = findViewById(R.id.guangGaoId2);
		if(CommonUtil.getLingPaiHuangJin() || CommonUtil.getLingPaiZuanShi()) {
			guangGao1Button.setVisibility(View.GONE);
			guangGao2Button.setVisibility(View.GONE);
		}

		/**
		 * 背景图
		 */
		String picUrl = GlobalData.isYeJian?GlobalData.sheZhiVo.getBeiJing2Url():GlobalData.sheZhiVo.getBeiJing1Url();
		// A URL background turns native ads off. Otherwise the skin colour is painted on the text
		// and both bottom bars.
		if(picUrl.contains("http")) {
			isXinXiLiu = false;
		}else {
			int piFu = Util.getPiFu(context);
			neiRongId.setBackgroundColor(piFu);
			boXiaLinear1Id.setBackgroundColor(piFu);
			boXiaLinear2Id.setBackgroundColor(piFu);
		}

		/**
		 * 初始化。。模式
		 */
		if(searchVo==null || albumVoTemp==null){
			Util.showToast(GlobalData.sheZhiVo.getFanYeMoShi()+"看书页面数据出错，请重新打开软件");
			finish();
			return;
		}
		final SheZhiVo sheZhiVo = GlobalData.sheZhiVo;

		neiRongId.setTextSize(sheZhiVo.getZiTiDaXiao());//字体
		neiRongId.setLineSpacing(sheZhiVo.getHangJu()*10, 0f);//行距


		// Keeps jiLuIndexY equal to the real scroll offset, so manual scrolling also feeds paging
		// and the saved position.
		huaDongId.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				jiLuIndexY = scrollY;
			}
		});





		//  接收专辑数据
		Handler zhuanJiHandler = new Handler(){
			@SuppressLint("SetTextI18n")
            @Override
			public void handleMessage(Message msg) {
                try {
					LoadingDialog.cancel();

					String albumListKanStr1 = ZhuanJiMapper.get(searchVo.getAlbumId() +"Album"+  searchVo.getCore() + searchVo.getPageNo());
					if (StringUtil.isNotEmpty(albumListKanStr1)) {
						GlobalData.albumVoListKan=   JSON.parseArray(albumListKanStr1,AlbumVo.class);
					}

					// boFang1 may set the text at once (downloaded file) or later from a thread,
					// so the restore below may have to wait.
					boFang1(albumVoTemp);

					// This runs once boFang2 has set the text (held in daiHuiFu until then) and it
					// has been laid out; before layout getHeight returns 0.
					Runnable huiFu = new Runnable() {
						@Override
						public void run() {
							//最多显示2屏幕高度，
							int neiRongHeightTemp = neiRongId.getHeight();
							pingMuHeight = huaDongId.getHeight();

							// Caps the xxlText1Id view at two screens when the chapter is longer
							// than that. Example: a 1800 px screen caps it at 3600.
							int max=pingMuHeight*2;
							if(neiRongHeightTemp > max){
								xxlText1Id.setHeight(max);
							}

							//背诵
							if (StringUtil.isNotEmpty(TtsLxLj.duanText)){
								if(StringUtil.isNotEmpty(finalZhuUrl) ){
									int indexof = finalZhuUrl.indexOf(TtsLxLj.duanText);
									Layout layoutKanShu = neiRongId.getLayout();
									int line = layoutKanShu.getLineForOffset(indexof);	//行数
									int hang = neiRongId.getLineHeight();
									jiLuIndexY = line*hang;//滚动行高
									//释放
									GlobalData.duanKw = null;
									TtsLxLj.duanText=null;
								}
							}else {
								String currentTimeKanStr = ZhuanJiLuoJi.getInstance().getCurrentTimeKan(searchVo);
								if (StringUtil.isNotEmpty(currentTimeKanStr)){
									int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(searchVo);
									if(orderNo == albumVoTemp.getOrderNo()){
										jiLuIndexY = Integer.valueOf(currentTimeKanStr);
									}
								}
							}
							huaDongId.scrollTo(0,jiLuIndexY);

                            // An intent extra "isGunPing" equal to "true" starts auto-scroll right
                            // after the position is restored.
                            String isGunPing = getIntent().getStringExtra("isGunPing");
                            if("true".equals(isGunPing)){
								gunPingClick(null);
							}
						}
					};
					// finalZhuUrl is null until boFang2 has run. In that case the restore is
					// parked in daiHuiFu, and boFang2 posts it after setText; otherwise it is
					// posted now.
					if(finalZhuUrl == null){
						daiHuiFu = huiFu;
					}else {
						neiRongId.post(huiFu);
					}


					// Tries ad slot 1 first. If it does not load, it tries slot 2 and, when
					// isShowGg is set, swaps the bottom bars.
					if(isXinXiLiu){
						//第一竖屏底部广告
						boolean isLoad = XinXiLiuUtil.load(xinXiLiu1Id,1, "guangGao2");
						if(!isLoad){
							//第2竖屏底部广告
							XinXiLiuUtil.load(xinXiLiu2Id,2, "guangGao2");

							//判断是否第3次 或 第8次打开
							if(GlobalData.isShowGg){
								CommonUtil.i(tag,"打开点广告");
								boXiaLinear1Id.setVisibility(View.GONE);
								boXiaLinear2Id.setVisibility(View.VISIBLE);
							}
						}

						//日期变了，重置点击次数
						if(!DateUtil.dateToStr().equals(FileMapper.get("kanXxlClickRiQi"))){
							FileMapper.set("kanXxlClickCiShu","0");
						}
					}
				}catch (Exception e){
                    Util.showModal("数据显示失败");
                    CommonUtil.i(tag,"",e);
				}
			}
		};
		JiLuLuoJi.gengXinZhuanJi(searchVo,zhuanJiHandler);



		//创建点击对象
		if(sheZhiVo.getDiBuFanYe() == 1 || sheZhiVo.getYouBianFanYe() == 1 || sheZhiVo.getZuoBianFanYe() == 1){
            View.OnTouchListener onTouchListener = onTouchListener();
			neiRongId.setOnTouchListener(onTouchListener);
            boXiaLinear1Id.setOnTouchListener(onTouchListener);
            diBu100Id.setOnTouchListener(onTouchListener);

		}else {
			isHuaDongMoShi = true;
			neiRongId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zhongJian();
				}
			});
			boXiaLinear1Id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zhongJian();
				}
			});
			diBu100Id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zhongJian();
				}
			});

		}

		// The huanYuanId button is hidden for local books, whose core equals
		// GlobalData.kanShuBenDi.
		if(GlobalData.kanShuBenDi.equals(searchVo.getCore())){
			huanYuanId.setVisibility(View.GONE);
		}

    }

	@Override
	protected void onResume() {
		super.onResume();
		// Lets a running auto-scroll thread move again. A fresh clock runnable is made on each
		// resume and posted straight away.
		isGunDongZangTing = false;
		ydRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Rescheduling comes first so the clock keeps updating every 10 s even if an
					// update throws. onPause removes it and onResume creates it again.
					ydHandler.postDelayed(this, 10000);

					//时间电量
					String shiJianStr = DateUtil.dateToString(new Date(),"HH:mm");
					shiJianId.setText(shiJianStr);
					// Battery value is shown as returned, without a unit.
					dianLiangId.setText(""+CommonUtil.getDianLiang());
				}catch (Exception e){
					CommonUtil.i(tag,"",e);
				}
			}
		};
		ydHandler.post(ydRunnable);
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		// Pausing comes first, so the thread stops moving before the position is saved. The clock
		// runnable is removed so it does not tick in the background.
		isGunDongZangTing = true;
		saveIndexY();
		if (ydRunnable != null) {
			ydHandler.removeCallbacks(ydRunnable);
		}
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Ends the auto-scroll loop and clears GlobalData.imageList.
		suDuXianChengFlag = false;
		GlobalData.kanShuHcFlag=false;//书架缓存flag
		instance = null;
		GlobalData.imageList =null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When volume paging is on, both volume keys are consumed, so the volume does not change.
		// Up goes back one screen. Down goes forward one screen, or to the next chapter once the
		// bottom was hit.
		if(GlobalData.sheZhiVo.getVolumeFanYe()==1) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				zuoBian();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if(isXiaYiYe){
					isXiaYiYe=false;
					//判断是否第3次 或 第8次打开
					if(GlobalData.isShowGg){
						//最后一个页面的最后一行
						Util.showToastLong("请点击【下一章】按钮");
						//滚动到这一行的顶部
						int lineHeight = neiRongId.getLineHeight();
						int neiRongHeight = neiRongId.getHeight();
						// Parks the view two lines above the bottom so the next-chapter button
						// stays in view. Example: height 5000 and line height 60 give 4880.
						int y = neiRongHeight-lineHeight*2;
						jiLuIndexY=y;
						huaDongId.scrollTo(0,y);
						saveIndexY();
					}else {
						boXiaClick(null);
					}
				}else {
					youBian();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 左 中 右
	 */
    public View.OnTouchListener onTouchListener(){
		// DOWN returns true so this view keeps getting the rest of the gesture. MOVE only closes
		// an open menu.
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mv) {
				switch (mv.getAction()) {
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_MOVE:
						if (isCaiDan) {
							zhongJian();
						}
						return true;
					case MotionEvent.ACTION_UP:
						// A press longer than 700 ms is treated as a long press and does nothing
						// else.
						long duration = mv.getEventTime() - mv.getDownTime();
						if (duration > 700) {
							CommonUtil.i(tag,"是长按");
						} else {
							// The view is split into thirds across its width. Example: at width
							// 1080 the bounds are 360 and 720; left goes back, right goes forward,
							// the middle calls zhongJian.
							if(GlobalData.sheZhiVo.getYouBianFanYe()==1){
								float x = mv.getX();
								int kuan = huaDongId.getWidth();
								int dengFen = kuan / 3;
								int pingFen = kuan - dengFen;
								if (x < dengFen) {
									zuoBian();
								} else if (x > pingFen) {
									youBian();
								} else {
									zhongJian();
								}
							}else if(GlobalData.sheZhiVo.getZuoBianFanYe()==1){
								float x = mv.getX();
								int kuan = huaDongId.getWidth();
								int dengFen = kuan / 3;
								int pingFen = kuan - dengFen;
								if (x < dengFen) {
									youBian();
								} else if (x > pingFen) {
									youBian();
								} else {
									zhongJian();
								}
							} else {
								// Without a side mode, the thirds run down the screen height
								// instead, with top going back and bottom going forward.
								float y = mv.getY();
								int pingMuHeight = ActivityAi1KanShu.this.pingMuHeight;
								int dengFen = pingMuHeight / 3;
								int pingFen = pingMuHeight - dengFen;
								if (y < dengFen) {
									zuoBian();
								} else if (y > pingFen) {
									youBian();
								} else {
									zhongJian();
								}
							}
						}
						return true;
					default:
						return false;
				}
			}
		};
	}

    /**
     * 左一屏\
     */
    private void zuoBian() {
		if(isCaiDan){
			zhongJian();
			return;
		}

		//上一屏滚动距离
		int scrollY = jiLuIndexY - pingMuHeight;
		if(scrollY<0){
			scrollY=0;
		}else {
			//获取左上角读者行号
			int lineHeight = neiRongId.getLineHeight();
			int openLineCount = lineHeight;
			int topLine = neiRongId.getLayout().getLineForVertical(scrollY);
			int gunDong = lineHeight + topLine * openLineCount;
			scrollY = gunDong;
		}
		huaDongId.scrollTo(0,scrollY);
		jiLuIndexY = scrollY;

		// Moves the auto-scroll target with the page so the thread continues from here.
		synchronized (this) { indexXianCheng = scrollY; }
		if(GlobalData.sheZhiVo.getGunDongMoShi()==2) {
			boSeekBarId.setProgress(0);
		}

        saveIndexY();
    }

	/**
	 * 右一屏
	 */
    private void youBian() {
		if(isCaiDan){
			zhongJian();
			return;
		}
		//下一屏滚动距离
		int scrollY = jiLuIndexY + pingMuHeight;
		if(scrollY > neiRongId.getHeight()){
			scrollY = neiRongId.getHeight();
			//延时
			isXiaYiYe = true;
		}
		//计算top行
		int topLine = neiRongId.getLayout().getLineForVertical(scrollY);
		int openLineCount = neiRongId.getLineHeight();
		int gunDong = topLine * openLineCount;

		huaDongId.scrollTo(0,gunDong);
		jiLuIndexY = gunDong;

		synchronized (this) { indexXianCheng = gunDong; }
		if(GlobalData.sheZhiVo.getGunDongMoShi()==2) {
			boSeekBarId.setProgress(0);
		}
        saveIndexY();
    }

	/**
	 * Throttled by CommonUtil.quChong with key saveIndexY and a 500 ms window; when it returns
	 * true nothing is written. The offset is saved under "currentTimeKanShu" + id + core.
	 */
	private void saveIndexY(){
		//500毫秒只保存1次
		if(CommonUtil.quChong("saveIndexY",500)){
			return;
		}
		SearchVo searchVo = GlobalData.searchVoKan;
		if(searchVo !=null){
			String key = "currentTimeKanShu"+searchVo.getId()+searchVo.getCore();
			FileUtil.saveFile(key,jiLuIndexY+"");
		}
	}

	/**
	 * A downloaded copy is used first. Without one, the text comes from the local book file or the
	 * network, depending on the core.
	 */
	public void boFang1(AlbumVo albumVo) {
		boSearchTitleId.setText(albumVo.getOrderNo() +"："+albumVo.getTitle());

		//全文
		String kanShuIndexTx = XiaZaiUtil.readFileKan(albumVo);
		if(StringUtil.isNotEmpty(kanShuIndexTx)){
            // In this file kanShuJkValue is 0 while loading, 1 once text is available and 2 on
            // failure.
            GlobalData.kanShuJkValue=1;
			tuPianBenDi(albumVo);
            boFang2(kanShuIndexTx,albumVo);
        }else {
			if(GlobalData.kanShuBenDi.equals(GlobalData.searchVoKan.getCore())){
				neiRongBenDi(albumVo);
			}else {
				neiRongJieKou(GlobalData.searchVoKan,albumVo);
			}
		}
	}

	private void neiRongBenDi(AlbumVo albumVo){
		// A true result from KanShuBenDiLj.daKai stops loading here.
		if(KanShuBenDiLj.daKai(searchVo)){
			return;
		}

		GlobalData.kanShuJkValue=0;
		LoadingDialog.showDaoJiShi("加载中...",10);
		// Reading runs off the main thread, and the views are set through GlobalData.handler.
		// kanShuJkValue becomes 1 as soon as that post is queued.
		new Thread(){
			@Override
			public void run() {
				try {
					String str = KanShuBenDiLj.neiRongBenDi(albumVo,true);


					GlobalData.handler.post(new Runnable() {
						@Override
						public void run() {
							tuPianBenDi(albumVo);
							boFang2(str, albumVo);
							LoadingDialog.cancel();
						}
					});



					GlobalData.kanShuJkValue=1;
				} catch (Exception e) {
					GlobalData.kanShuJkValue=2;
					Util.showModalXc(StringUtil.exceptionToString(e));
				}
			}
		}.start();
	}

	/**
	 * 内容
	 */
	private void neiRongJieKou(SearchVo searchVo, AlbumVo albumVo) {
		// GlobalData.getZiYuanDaoJiShi chooses between the two loading dialogs. The network call
		// runs on a worker thread, and the handler, created on the calling main thread, applies
		// the result.
		if(GlobalData.getZiYuanDaoJiShi(searchVo)){
			LoadingDialog.showYeMa("加载中");
		}else {
			LoadingDialog.show();
		}
		jiaZaiId.setVisibility(View.VISIBLE);

		GlobalData.kanShuJkValue=0;

		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					LoadingDialog.cancel();
					jiaZaiId.setVisibility(View.GONE);
					
					Map<String,Object> resultMap = (Map<String, Object>) msg.obj;
					String zhuUrl=null;
					Integer status = (Integer)resultMap.get("status");
					// On failure the search record is deleted and a placeholder text is shown; the
					// long tail of newlines makes it tall enough to scroll.
					if(status!=200){
						GlobalData.kanShuJkValue=2;

						SouSuoMapper.delete(searchVo.getId());

						zhuUrl = ""+"\n\n\n本章节没有内容，\n请点击【换源】按钮，\n试试别的资源。\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";

						CommonUtil.renJiYanZheng1(searchVo,resultMap);
					}else {
						GlobalData.kanShuJkValue=1;
						
						Map<String,Object> dataMap = (Map<String, Object>) resultMap.get("data");
						zhuUrl = (String) dataMap.get("zhuUrl");
						String webViewNrFlag = (String) dataMap.get("webViewNrFlag");
						ZhuanJiLuoJi.getInstance().setWebViewNrFlagTy(searchVo,webViewNrFlag);
						
						// Storing the fetched text lets boFang1 take it from the downloaded copy
						// the next time.
						XiaZaiUtil.saveFileKan(albumVo,zhuUrl,true);
					}

                    boFang2(zhuUrl, albumVo);
				}catch (Exception e){
            		ApiResponse.returnErrorMsg("看书页面-数据显示失败",e);
                    Util.showModal("看书页面-数据显示失败");
				}
			}
		};

		new Thread(){
			@Override
			public void run() {
				TsApi tsApi = new TsApi();
				Object resultObj = tsApi.neiRong(searchVo,albumVo,null);

				//通知主线程
				Message message = Message.obtain();
				message.obj = resultObj;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * The final text shown, after filtering and conversion. Its being non-null also tells the
	 * restore in onCreate that text is already set.
	 */
	String finalZhuUrl;
	// 文本设置后再恢复位置
	Runnable daiHuiFu;

	/**
	 * A null albumVo leaves the screen as it is.
	 */
	public void boFang2(String zhuUrl, AlbumVo albumVo) {
		if(albumVo ==null){
			return;
		}
		String title = albumVo.getOrderNo()+"："+albumVo.getTitle();
		String ySText = title +"\n\n"+zhuUrl;
		
		// The title and body go through JingHuaLj.guoLv before being shown.
		String value  = JingHuaLj.guoLv(albumVo.getAlbumId(),ySText);
		
		// Text under 200 characters gets 12 trailing newlines so it still fills some height.
		if(value.length() < 200){
			value += "\n\n\n\n\n\n\n\n\n\n\n\n";
		}

		//简繁体
		if(searchVo.getJianOrFan() != 0){
			value = JianFanUtil.getStr(value,searchVo.getJianOrFan());
			boSearchTitleId.setText(albumVo.getOrderNo()+"："+JianFanUtil.getStr(albumVo.getTitle(),searchVo.getJianOrFan()));
		}

		finalZhuUrl = value;

		// Highlighting: if duanKw is set and found after the passage start, only it is coloured;
		// otherwise the whole passage is. If the passage is not found, the text is
		// plain.
		if(TtsLxLj.duanText != null){
			// Example: the passage starts at 500 and is 40 long, so 500..540 is coloured. If
			// duanKw is found at 520 with length 4, only 520..524 is coloured.
			int indexof = value.indexOf(TtsLxLj.duanText);
			if(indexof<0){
				neiRongId.setText(value);
			}else {
				int end=0;
				if(GlobalData.duanKw != null && value.indexOf(GlobalData.duanKw,indexof) >= 0){
					//2.开始index
					indexof =  value.indexOf(GlobalData.duanKw,indexof);
					end  = indexof + GlobalData.duanKw.length();
				}else {
					end  = indexof + TtsLxLj.duanText.length();
				}
				SpannableString duanCSS = new SpannableString(value);
				duanCSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.chengSe)),indexof,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				neiRongId.setText(duanCSS);
			}
		}else {
			neiRongId.setText(value);
		}


                            
		// The parked restore runs after this text is laid out, and is cleared so it runs once.
		if(daiHuiFu != null){
			neiRongId.post(daiHuiFu);
			daiHuiFu = null;
		}

		//更新记录
		JiLuLuoJi.liShiJiShuUpdate(GlobalData.searchVoKan,GlobalData.albumVoKan);

        setHuanCun();
                     
        //调用高度
        new Thread() {
        	public void run() {
        		try {
        			Thread.sleep(900);
        			pingMuHeight = huaDongId.getHeight();
					neiRongHeight = neiRongId.getHeight() + boXiaLinear1Id.getHeight()/2;
					if(neiRongHeight < pingMuHeight){
						//滚动时 检测还有没有字
						neiRongHeight=0;
					}

				} catch (Exception e) {
        			CommonUtil.i(tag,"",e);
				}
            }
        }.start();
		
	}

	//上
	public void boShangClick(View view){
		// Shares its 1 s lock key with boXiaClick, so rapid taps on either change only one
		// chapter.
		if(CommonUtil.quChong("kanShangOrXia",1000)){
			return;
		}
		zhongJian();

		//重置
		neiRongHeight=-1;
		synchronized (this) { indexXianCheng=0; }
		boSeekBarId.setProgress(0);

		SearchVo searchVo = GlobalData.searchVoKan;//非拷贝对象
		int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(searchVo);
		//查找当前章节位置
		List<AlbumVo> albumVoList = GlobalData.albumVoListKan;
		int index = 0;
		// Finds the current chapter's position in the cached list. If it is absent, index ends at
		// the list size, and the step back below picks the last entry.
		for (AlbumVo albumVo : albumVoList) {
			if (albumVo.getOrderNo() == orderNo) {
				break;
			}
			index++;
		}

		index--;
		//检测
		ZhuanJiLuoJi.getInstance().jianCeShangYiYe(searchVo,index);

		// Before the first entry, the previous page is read from the cache. Its last chapter is
		// taken and the page number is moved back; without a cached page nothing changes.
		if(index==-1){
			int pageNo = searchVo.getPageNo()-1;
			//获取上一页数据
			String albumListKanStr = ZhuanJiMapper.get(searchVo.getAlbumId()+"Album" +  searchVo.getCore() + pageNo);
			if (!StringUtil.isNotEmpty(albumListKanStr)) {
				Util.showToast("没有上一集了");
				return;
			}
			albumVoList = JSON.parseArray(albumListKanStr,AlbumVo.class);
			index = albumVoList.size()-1;
			GlobalData.albumVoListKan= albumVoList;
			searchVo.setPageNo(pageNo);
		}


		AlbumVo albumVo = albumVoList.get(index);
		GlobalData.albumVoKan = albumVo;

		ZhuanJiLuoJi.getInstance().setOrderNo(searchVo,albumVo.getOrderNo());

		//播放
		GlobalData.huanCunJinDu="";
		boFang1(albumVo);

		// Each new chapter opens at the top, and that offset is stored.
		jiLuIndexY=0;
		huaDongId.scrollTo(0,jiLuIndexY);//滚动行高
		saveIndexY();
	}

	public void boXiaDialogClick(View view){
		zhongJian();
		// When isShowGg is set, the view only scrolls near the bottom and asks the reader to tap
		// the page's next-chapter button. Otherwise it moves on directly.
		if(GlobalData.isShowGg){
			//最后一个页面的最后一行
			Util.showToastLong("请在页面，点击【下一章】按钮");
			//滚动到这一行的顶部
			int lineHeight = neiRongId.getLineHeight();
			int neiRongHeight = neiRongId.getHeight();
			int y = neiRongHeight-lineHeight*2;

			jiLuIndexY=y;
			huaDongId.scrollTo(0,y);
			saveIndexY();
		}else {
			boXiaClick(null);
		}
	}

	// 章节列表里当前章节（orderNo）的下一个位置
	private static int xiaYiGe(List<AlbumVo> albumVoList, int orderNo) {
		int index = 0;
		for (AlbumVo albumVo1 : albumVoList) {
			if (albumVo1.getOrderNo() == orderNo) {
				break;
			}
			index++;
		}
		return index + 1;
	}

	//播放下一集
	@SuppressLint("SetTextI18n")
	public void boXiaClick(View view){
		// A missing current search closes the screen.
		if(CommonUtil.quChong("kanShangOrXia",1000)){
			return;
		}

		SearchVo searchVo = GlobalData.searchVoKan;
		if(searchVo==null){
			finish();
			return;
		}

		//重置
		neiRongHeight=-1;
		synchronized (this) { indexXianCheng=0; }
		boSeekBarId.setProgress(0);
		haoMiao=1000;
		isXiaYiYe=false;

		//章节集合
		final int orderNo = ZhuanJiLuoJi.getInstance().getOrderNo(searchVo);
		List<AlbumVo> albumVoList = GlobalData.albumVoListKan;
        //检测
		int index = xiaYiGe(albumVoList, orderNo);
		int size1 = albumVoList.size();
		ZhuanJiLuoJi.getInstance().jianCeXiaYiYe(searchVo,index,size1,true);
		// Past the end of the cached page. If the next page number exceeds maxPageId and the
		// current page is not a full 20 chapters, the current page is reloaded and an empty list
		// ends here; a chapter after this one in the reloaded list is read next. Otherwise the next
		// page must be in the cache, or reading stops and auto-scroll ends.
		if(index>=size1) {
			final int pageNo = searchVo.getPageNo()+1;
			//3.1当前是否最后1页
			if( pageNo > searchVo.getMaxPageId()
            && albumVoList.size() !=20	){ 
                //3.2页面数据，不满规定数量。
				String albumListKanStr = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
                if (StringUtil.isNotEmpty(albumListKanStr)) {
                    albumVoList = JSON.parseArray(albumListKanStr,AlbumVo.class);
					GlobalData.albumVoListKan=albumVoList;
                }
                // An empty reloaded page ends reading and stops auto-scroll.
                if(albumVoList.size() <= 0){
                    suDuXianChengFlag = false;
                    Util.showModal("没有下一章了");
                    return;
                }
				// 重新加载的列表里找当前章节，后面可能有新章节
				index = xiaYiGe(albumVoList, orderNo);
			}

			if(index>=albumVoList.size()) {
            //获取下一页数据
            String albumListKanStr1 = ZhuanJiMapper.get(searchVo.getAlbumId() +"Album"+  searchVo.getCore() + pageNo);
            if (!StringUtil.isNotEmpty(albumListKanStr1)) {
                suDuXianChengFlag = false;
                Util.showModal("没有下一章了!!!");
                return;
            }

			albumVoList =   JSON.parseArray(albumListKanStr1,AlbumVo.class);
            GlobalData.albumVoListKan=albumVoList;
            searchVo.setPageNo(pageNo);
            index = 0;
			}
        }

		//删除本地文件
		if(GlobalData.sheZhiVo.getXiaZaiDeleteFlag() == 1){
			XiaZaiUtil.deleteTy(searchVo);
		}


		AlbumVo albumVo = albumVoList.get(index);
		GlobalData.albumVoKan = albumVo;

		ZhuanJiLuoJi.getInstance().setOrderNo(searchVo,albumVo.getOrderNo());

		//播放
		GlobalData.huanCunJinDu="";
		boFang1(albumVo);

		jiLuIndexY=0;
		huaDongId.scrollTo(0,jiLuIndexY);//滚动行高

		saveIndexY();

		//信息流，点广告
		if(isXinXiLiu){
			GlobalData.isShowGg=false;
			//第2竖屏底部广告
			boolean isLoad = XinXiLiuUtil.load(xinXiLiu2Id,2, "guangGao2");
			if(!isLoad){
				//第1竖屏底部广告
				XinXiLiuUtil.load(xinXiLiu1Id,1, "guangGao2");
				if(xinXiLiu1Id.getVisibility()==View.GONE){
					xinXiLiu1Id.setVisibility(View.VISIBLE);
				}
				
				// The counter turns the ad bar on at 3 and at 8. At 8 it goes back to 3, so the ad
				// bar comes at chapters 3, 8, 13 and so on.
				GlobalData.xiaCiShu++;
				if(GlobalData.xiaCiShu == 3){
					GlobalData.isShowGg=true;
				}else if(GlobalData.xiaCiShu == 8){
					GlobalData.xiaCiShu=3;//隔5集，显示1次
					GlobalData.isShowGg=true;
				}

				if(GlobalData.isShowGg){
					CommonUtil.i(tag,"打开点广告");
					if(boXiaLinear1Id.getVisibility()==View.VISIBLE){
						boXiaLinear1Id.setVisibility(View.GONE);
						boXiaLinear2Id.setVisibility(View.VISIBLE);
					}
				}else {
					fangAn1();
				}
			}
		}else {
			// Without native ads, the same 3 / 8 schedule loads an interstitial.
			GlobalData.xiaCiShu++;
			if(GlobalData.xiaCiShu == 3){
				ChaPingUtil.loadKanShu();
			}else if(GlobalData.xiaCiShu == 8){
				GlobalData.xiaCiShu=3;//隔5集，显示1次
				ChaPingUtil.loadKanShu();
			}
		}
	}

	public void fangAn1(){
		CommonUtil.i(tag,"关闭点广告");
		// Brings back the normal bottom bar if the ad bar had replaced it.
		if(boXiaLinear1Id.getVisibility()==View.GONE){
			boXiaLinear1Id.setVisibility(View.VISIBLE);
			boXiaLinear2Id.setVisibility(View.GONE);
		}
	}

	@Override
	public void zhongJian() {
		//手动关闭
		if(isCaiDan==false && suDuXianChengFlag){
			this.gunPingClick(null);
		}else {
			super.zhongJian();
		}
	}

	//减速
	public void jianSuClick(View view){
		// Speed stays within 1..7; at a limit the click does nothing.
		int selectPosition = GlobalData.sheZhiVo.getGunDongSuDu();
		if(selectPosition <= 1){
			return;
		}else {
			selectPosition = selectPosition -1;
		}
		// Clearing isZanTing lets the loop move on again at the new speed.
		isZanTing = false;
		suDuTextId.setText("速度："+selectPosition);
		GlobalData.sheZhiVo.setGunDongSuDu(selectPosition);
		save();
	}
	//加速
	public void jiaSuClick(View view){
		int selectPosition = GlobalData.sheZhiVo.getGunDongSuDu();
		if(selectPosition >= 7){
			return;
		}else {
			selectPosition = selectPosition +1;
		}

		isZanTing = false;
		suDuTextId.setText("速度："+selectPosition);
		GlobalData.sheZhiVo.setGunDongSuDu(selectPosition);
		save();
	}
	//滚动模式
	public void gunDongClick(View view){
		// Mode 1 scrolls the view itself and hides the progress bar.
		Util.guanBiDialog();
		isZanTing = false;
		boSeekBarId.setVisibility(View.INVISIBLE);
		GlobalData.sheZhiVo.setGunDongMoShi(1);
		save();
	}
	//上下模式
	public void shangXiaClick(View view){
		// Mode 2 keeps the page still and shows the progress bar.
		Util.guanBiDialog();
		isZanTing = false;
		boSeekBarId.setVisibility(View.VISIBLE);
		GlobalData.sheZhiVo.setGunDongMoShi(2);
		save();
	}

  //退出自动
	public void tuiChuZiDongClick(View view){
		Util.guanBiDialog();
		// Ends the scroll loop and lets the screen turn off again.
		suDuXianChengFlag = false;
		boSeekBarId.setVisibility(View.INVISIBLE);
		// 清除顶层窗口标志，以便不需要时不保持亮度
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	//滚平
	public void gunPingClick(View view){
		Util.guanBiDialog();

		View layout = Util.getDialog(context, R.layout.dialog_kanshu_gunping);

		suDuTextId = (TextView) layout.findViewById(R.id.suDuTextId);
		suDuTextId.setText("速度："+GlobalData.sheZhiVo.getGunDongSuDu());
		// One screen height is a full bar in mode 2.
		boSeekBarId.setMax(pingMuHeight);

		if(GlobalData.sheZhiVo.getGunDongMoShi()==1){
			Button gunDongId = (Button) layout.findViewById(R.id.gunDongId);
			gunDongId.setTextColor(context.getResources().getColor(R.color.lvSeCss));
		}else if(GlobalData.sheZhiVo.getGunDongMoShi()==2){
			Button gunDongId = (Button) layout.findViewById(R.id.shangXiaId);
			gunDongId.setTextColor(context.getResources().getColor(R.color.lvSeCss));
			boSeekBarId.setVisibility(View.VISIBLE);
		}

		//多次点，重新开一个滚动
		if(suDuXianChengFlag){
			isZanTing = true;
		}else {
			// 设置当前窗口一直保持亮度
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			new Thread() {
				public void run() {
					haoMiao = 10;
					suDuXianChengFlag = true;
					while (suDuXianChengFlag) {
						try {
							Thread.sleep(haoMiao);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The checks run after each sleep, so pausing stops movement within one
						// interval.
						if(isGunDongZangTing){
							continue;
						}
						if(isZanTing){
							//检测 是否关闭弹窗
							if(Util.isGuanBiDia()){
								isZanTing=false;
							}
							continue;
						}else {
							//基础，没有内容，滚动距离为0
							if(neiRongHeight <= 0){
								continue;
							}

							int gunDongSuDu = GlobalData.sheZhiVo.getGunDongSuDu();
							// Example: speed 7 sleeps 6 ms and moves 3 px a step; speed 1 sleeps
							// 18 ms and moves 1 px.
							int haoMiao1 = 20-gunDongSuDu*2;//速度越快间隔越短
							haoMiao = haoMiao1;

							synchronized (ActivityAi1KanShu.this) {
							if(gunDongSuDu<=2){
								indexXianCheng++;//1-2速度
							}else if(gunDongSuDu==3){
								indexXianCheng += 2;
							}else if(gunDongSuDu>=4){
								indexXianCheng += 3;
							}
							}

						}

						// Only steps that moved the target reach the handler; skipped iterations
						// send nothing.
						huaDongHandler2.sendMessage(Message.obtain());
					}
				}
			}.start();
		}
	}

	//刷新
	public void shuaXinClick(View view){
		zhongJian();

		SearchVo searchVo = GlobalData.searchVoKan;
		// Local books cannot be reloaded from the network.
		if(GlobalData.kanShuBenDi.equals(searchVo.getCore())){
			Util.showModal("本地文件：不支持联网刷新");
			return;
		}
		// beiYong5 is blanked before the text is fetched again.
		searchVo.setBeiYong5("");//重新获取
		neiRongJieKou(searchVo,GlobalData.albumVoKan);
	}

	//顶部
	public void dingBuClick(View view){
        huaDongId.scrollTo(0,0);
	}

	public void xinXiLiuZhongClick(View view){
				
	}

	public void yinCangXxl1(){
		xinXiLiu1Id.setVisibility(View.GONE);
	}

	//在主线程调用下一集
	Handler xiaAbc = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			boXiaClick(null);
        }
	};

	//播放下一集
	public void boXiaHandler(){
		new Thread() {
			public void run() {
				try {
					xiaAbc.sendMessage(Message.obtain());
				} catch (Exception e) {
					e.printStackTrace();
        			
        		}
            }
        }.start();
	}
	
	//背诵   tts
	@Override
	public void tingShuClick(View view){
		// The first visible line becomes the starting passage for reading aloud. boFang2 later
		// uses the same value to highlight it and restore the position.
		TtsLxLj.duanText = getDiYiHangText1(neiRongId,jiLuIndexY);
		super.tingShuClick(view);
	}

	//精华
	public void jingHuaClick(View view){
		// The first visible line is passed to jingHua.
		String kanShuIndexTx = getDiYiHangText1(neiRongId,jiLuIndexY);
		jingHua(kanShuIndexTx);
	}

	@SuppressLint("MissingInflatedId")
	public void shuQianClick(View view){
		Util.guanBiDialog();

		View dialogZhongMatch = Util.getDialogZhongMatch(false, R.layout.dialog_shu_qian_beizhu);
		final EditText beiZhuId = dialogZhongMatch.findViewById(R.id.beiZhuId);
		View baoCunId = dialogZhongMatch.findViewById(R.id.baoCunId);
		beiZhuId.setHint("备注可以不填写");
		baoCunId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showToast("添加成功");
				Util.guanBiDialog();

				String beiZhu = beiZhuId.getText().toString();
				String kanShuIndexTx = getDiYiHangText1(neiRongId,jiLuIndexY);
				// Leading full-width indent spaces are dropped before the bookmark text is trimmed
				// and stored.
				if(kanShuIndexTx.startsWith("　　")){
					kanShuIndexTx = kanShuIndexTx.replace("　　","");
				}

				ShuQianVo shuQian = new ShuQianVo();
				shuQian.setId(StringUtil.getId8());
				shuQian.setAlbumId(albumVoTemp.getAlbumId());
				shuQian.setTitle(albumVoTemp.getTitle());
				shuQian.setOrderNo(albumVoTemp.getOrderNo());
				shuQian.setText(kanShuIndexTx.trim());
				shuQian.setBeiZhu(beiZhu);
				shuQian.setAlbumVoStr(JSON.toJSONString(albumVoTemp));
				ShuQianMapper.set(shuQian);
			}
		});
	}



	/**
	 * 获取图片
	 *
	 * @param albumVo
	 */
	private void tuPianBenDi(AlbumVo albumVo) {
		// Images are shown only for local books that are not plain .txt.
		if (".txt".equals(albumVo.getBeiYong1())){
			return;
		}
		if(!GlobalData.kanShuBenDi.equals(searchVo.getCore())){
			return;
		}

		try {
			List<byte[]> imageList = new ArrayList<>();
			if (!".epub".equals(albumVo.getBeiYong1())) {
				String searchVoBeiYong5 = searchVo.getBeiYong5();
				String tuPianPath = FileUtil.getTuPianPath(searchVoBeiYong5) + albumVo.getOrderNo() + "_";
				// Reads up to 30 files named orderNo_i.tta and stops at the first missing one.
				// Example: files _0 and _1 give two images.
				for (int i = 0; i < 30; i++) {
					String tuPianPathReady = tuPianPath + i + ".tta";
					if (!new File(tuPianPathReady).exists()) {
						break;
					}
					byte[] bytes = FileUtil.readFileToByte(tuPianPathReady);
					imageList.add(bytes);
				}
				// With no image files, the chapter is taken as text-only when a stored text exists
				// under albumId + orderNo. Otherwise the images are extracted on a worker thread
				// and shown through GlobalData.handler.
				if (imageList.isEmpty()) {
					//文本章节的图片
					String key = albumVo.getAlbumId() + albumVo.getOrderNo();
					if (StringUtil.isNotEmpty(FileUtil.readFileNei(key))) {
						tuPianId.setVisibility(View.GONE);
						return;
					}

					if(KanShuBenDiLj.daKai(searchVo)){
						tuPianId.setVisibility(View.GONE);
						return;
					}
					new Thread(){
						@Override
						public void run() {
							try {
								List<byte[]> imageList = KanShuBenDiLj.neiRongTuPian(searchVo,albumVo);
								GlobalData.handler.post(new Runnable() {
									@Override
									public void run() {
										setImage(imageList);
									}
								});
							} catch (Exception e) {
								Util.showModalXc(StringUtil.exceptionToString(e));
							}
						}
					}.start();
				} else {
					setImage(imageList);
				}
			} else {
				//epub图片
				if (StringUtil.isEmpty(albumVo.getBeiYong2())) {
					tuPianId.setVisibility(View.GONE);
					return;
				}
				if(KanShuBenDiLj.daKai(searchVo)){
					tuPianId.setVisibility(View.GONE);
					return;
				}
				imageList = readEpubTuPian(albumVo);
				setImage(imageList);
			}
		}catch (Exception e){
			CommonUtil.i(tag,"",e);
			ApiResponse.returnErrorJieXi("读取图片接口",e);
		}
	}

	private void setImage(List<byte[]> imageList) {
		// Null or empty hides the image strip.
		if (imageList == null || imageList.isEmpty()) {
			tuPianId.setVisibility(View.GONE);
			return;
		}
		tuPianId.setVisibility(View.VISIBLE);

		// Shows the images in a horizontal strip.
		tuPianId.setLayoutManager(new LinearLayoutManager(GlobalData.contextTemp, LinearLayoutManager.HORIZONTAL, false));
		AdapterTuPianXiao adapter = new AdapterTuPianXiao(imageList);
		tuPianId.setAdapter(adapter);
	}

	private List<byte[]> readEpubTuPian(AlbumVo albumVo) throws Exception {
		//得到所有相对路径
		Map<String, Integer> imgPathMap = new HashMap<>();
		JSONArray jsonArray = JSON.parseArray(albumVo.getBeiYong2());
		for (Object object : jsonArray) {
			imgPathMap.put((String) object, 1);
		}

		//获取
		List<byte[]> imageList = new ArrayList<>();
		// The epub must already be open as a ZipFile in KanShuBenDiLj.shuJiObject.
		ZipFile shuJiObject = (ZipFile) KanShuBenDiLj.shuJiObject;
		List<FileHeader> fileHeaders = shuJiObject.getFileHeaders();
		ByteArrayOutputStream baos = null;
		for (FileHeader entry : fileHeaders) {
			if (entry.isDirectory()) {
				continue;
			}

			String entryName = entry.getFileName();
			if (entryName.contains("META-INF")) {
				continue;
			}

			//处理图片文件
			if (entryName.contains(".jp") || entryName.contains(".png") || entryName.contains(".bmp") || entryName.contains(".gif")) {
				// Names are compared without their folder path. Two images with the same file name
				// in different folders would both match.
				int indexOf = entryName.lastIndexOf("/");
				if (indexOf!=-1) {
					entryName = entryName.substring(indexOf+1);
				}
				//过滤
				if (imgPathMap.get(entryName) != null) {
					try {
						baos = new ByteArrayOutputStream();
						// Each matching entry is copied whole into memory in 1 KB chunks. Results
						// follow the order of entries in the zip, not the order in beiYong2.
						try (ZipInputStream in = shuJiObject.getInputStream(entry);
							 BufferedInputStream bis = new BufferedInputStream(in)) {
							byte[] data = new byte[1024];
							int read = 0;
							while ((read = bis.read(data)) != -1) {
								baos.write(data, 0, read);
							}
						}
						imageList.add(baos.toByteArray());
					} finally {
						if (baos != null) {
							baos.close();
						}
					}
				}
			}
		}

		//得到所有byte
		return imageList;
	}

}
