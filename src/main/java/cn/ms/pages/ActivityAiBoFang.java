/*
 * Runs a playback screen for the current item kept in GlobalData, covering audio and a
 * text-to-speech mode that also shows a scrolling transcript. onCreate checks free storage and
 * restores the item from saved files if GlobalData lost it. It then loads a per-item ConfigVo,
 * hands its views to static fields of BoLuoJi and TtsLxLj, and, if no ticker runs yet, starts a
 * one-second thread whose Handler drives progress, end-of-track moves, offline TTS stall recovery
 * and the cache start. onStart refreshes ads, icons and the seek bar and posts a self-repeating
 * one-second runnable; onResume reposts it, onPause may stop it and onDestroy removes it. Dialog
 * handlers edit skip, speed, volume, mode and sleep-timer settings and save them either to the
 * "configVo" file for this item or to the shared "sheZhiVoStr" file.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.common.adapter.AdapterTtsItem;
import cn.ms.common.luoji.AppSjLj;
import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.luoji.FenXiangLuoJi;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.XuanZhuanLuoJi;
import cn.ms.common.luoji.YinYueLj;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.receiver.ErJiChaBaReceiver;
import cn.ms.common.service.MsControllerCompat;
import cn.ms.common.service.MusicService;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.ConfigVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.gao.util.ChaPingUtil;
import cn.ms.gao.util.JiLiUtil;
import cn.ms.gao.util.XinXiLiuUtil;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.DianChiUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.PingMuUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.TongZhiUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.CustomNumberPicker;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityAiBoFang extends MyActivity {

    private Context context;
    /**
     * Set to this activity once the storage check passes and cleared in onDestroy, so other
     * screens can reach the live page. It stays null when onCreate stops on low storage, but is
     * already set when onCreate stops because the item could not be restored.
     */
    public static ActivityAiBoFang instanceBo;

    private TextView ziDongDingShiStateId;
    private TextView huanCunJinDuId;
    private ImageView boImage1Id;
    private RelativeLayout boTextLinerId;
    private LinearLayout shiJianTiaoId;
    private TextView wenGaoId;
    private LinearLayout shiJianXianId;
    private FrameLayout xinXiLiu1Id;
    private FrameLayout xinXiLiu2Id;
    private LinearLayout clickQuYuId;
    /**
     * Log tag passed to CommonUtil.i and the error helpers in this class.
     */
    private String tag = "播页面接口";

    private ConfigVo configVo;
    /**
     * A no-argument Handler binds to the looper of the thread that builds it; the activity is
     * built on the main thread, so the runnable posted here can touch views.
     */
    private Handler boFangHandler = new Handler();
    /**
     * Built once per activity instance in onStart and reposted by onStart and onResume; it
     * reschedules itself every second.
     */
    private Runnable boFangRunnable;
    private ImageView boFangId;
    /**
     * True only after the first-ever pause, which leaves the runnable posted; onStart then removes
     * it before posting again so only one copy runs.
     */
    private boolean isDiYiCi;
    /**
     * Cleared while the user drags the seek bar so the runnable stops moving the thumb under the
     * finger, and set again when the drag ends.
     */
    private boolean boSeekBarFlag = true;
    /**
     * True while the click area above the player still has no play/pause listener. It turns false
     * for token holders in onCreate, or in onStart once the stored click count reaches the
     * threshold.
     */
    private boolean quChongFlag = true;
    /**
     * Click count needed before the click area becomes active. It defaults to 1 and is replaced by
     * the "boLiuClickCiShu" value from remote config "175" when that value is present.
     */
    private int boLiuClickCiShu = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the storage check, so the page has content behind the
        // failure modal.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_bo_fang);

        // The modal appends "M" to this value, so 300 is in those units. Below it, a
        // non-cancelable modal is shown whose button finishes the page, and the return skips all
        // further setup.
        long shengYuKongJian = Util.getShengYuKongJian();
        if(shengYuKongJian < 300){
            DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            Util.showModal("失败：手机存储空间太小，剩余" + shengYuKongJian + "M\n" +
                    "1.删除一些不常用的手机软件。\n" +
                    "2.在账号页面，清理下载文件和缓存文件。", okClick, false);
            return;
        }

        // The "boFangYeMian" marker is read by the TTS recovery path in the ticker to decide
        // whether a loading dialog is shown.
        context = this;
        instanceBo = this;
        GlobalData.yeMian = "boFangYeMian";
        GlobalData.wangYeFlag = false;

        // These views go into static fields of BoLuoJi and TtsLxLj so that code in those classes
        // can update this screen directly.
        BoLuoJi.boTitleId = (TextView) findViewById(R.id.boTitleId);
        BoLuoJi.boSeekBarId = (SeekBar) findViewById(R.id.boSeekBarId);
        BoLuoJi.startTimeId = (TextView) findViewById(R.id.startTimeId);
        BoLuoJi.endTimeId = (TextView) findViewById(R.id.endTimeId);
        BoLuoJi.zhuangTaiId = (TextView) findViewById(R.id.zhuangTaiId);
        BoLuoJi.boSearchTitleId = findViewById(R.id.boSearchTitleId);
        BoLuoJi.beiSuButId = findViewById(R.id.beiSuButId);
        TtsLxLj.boTextListId = findViewById(R.id.boTextListId);
        dingShiButId = findViewById(R.id.dingShiButId);
        shouCangImageId = findViewById(R.id.shouCangImageId);
        huanCunJinDuId = findViewById(R.id.huanCunJinDuId);
        xinXiLiu1Id = findViewById(R.id.xinXiLiu1Id);
        xinXiLiu2Id = findViewById(R.id.xinXiLiu2Id);
        boImage1Id = findViewById(R.id.boImage1Id);
        boTextLinerId = findViewById(R.id.boTextLinerId);
        shiJianTiaoId = findViewById(R.id.shiJianTiaoId);
        clickQuYuId = findViewById(R.id.clickQuYuId);
        wenGaoId = findViewById(R.id.wenGaoId);
        shiJianXianId = findViewById(R.id.shiJianXianId);
        boFangId = findViewById(R.id.boFangId);
        ImageView jian15Image = findViewById(R.id.jian15Id);
        ImageView jia15Image = findViewById(R.id.jia15Id);
        // These three text views are toggled in the mode branch below: the text skip buttons show
        // only in TTS mode, and kanShuId is hidden outside it.
        TextView jian15Text = findViewById(R.id.jian15Id2);//影藏
        TextView jia15Text = findViewById(R.id.jia15Id2);//影藏
        TextView kanShuText = findViewById(R.id.kanShuId);//影藏
        TextView jianBianSeView = findViewById(R.id.jianBianSeId2);
        LinearLayout dingBu1Layout = findViewById(R.id.dingBu1Id);
        LinearLayout beiJingLayout = findViewById(R.id.beiJingId);
        TextView huanCunJinDuView = findViewById(R.id.huanCunJinDuId);

        SearchVo searchVoBo = GlobalData.searchVoBo;
        AlbumVo albumVoBo = GlobalData.albumVoBo;
        // When GlobalData has lost the item, the user gets the background-rights message. The last
        // item is then read back from the searchVoStr and albumVoStr files. Setup stops only when
        // no item or album can be restored or reading throws.
        if(searchVoBo == null || albumVoBo == null){
            try {
                // Both switch states are read before the dialog is built and captured as finals.
                // The OK button opens the background-settings page only when at least one of them
                // is off.
                final boolean kaiGuan = DianChiUtil.isKaiGuan();
                final boolean isTongZhi = TongZhiUtil.isKaiGuan();
                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!kaiGuan || !isTongZhi){
                            try {
                                Intent intent = new Intent(context, ActivityHouTai.class);
                                startActivity(intent);
                            } catch (Exception e) {}
                        }
                    }
                };
                Util.showModal("失败：软件在后台被系统关闭。请给后台权限（账号页面-教程-后台）", okClick, false);

                // The saved item is parsed and written to both GlobalData.searchVo and
                // GlobalData.searchVoBo, so later reads of either see the restored value.
                String searchVoBoStr = FileUtil.readFile("searchVoStr");
                if(StringUtil.isNotEmpty(searchVoBoStr)){
                    searchVoBo = JSON.parseObject(searchVoBoStr, SearchVo.class);
                    GlobalData.searchVo = searchVoBo;
                    GlobalData.searchVoBo = searchVoBo;
                }

                String albumVoBoStr = FileUtil.readFile("albumVoStr");
                if(StringUtil.isNotEmpty(albumVoBoStr)){
                    albumVoBo = JSON.parseObject(albumVoBoStr, AlbumVo.class);
                    GlobalData.albumVoBo = albumVoBo;
                }
                // If either object is still missing, setup stops with the views bound but no
                // listeners, config or ticker.
                if(albumVoBo == null || searchVoBo == null){
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }

        //进入播放页面，配置初始化
        GlobalData.searchCoreId = searchVoBo.getId()+searchVoBo.getCore();
        String configVoStr = FileUtil.readFile("configVo" + GlobalData.searchCoreId);
        // A missing or empty file gives a default ConfigVo.
        if(StringUtil.isNotEmpty(configVoStr)){
            GlobalData.configVo = JSON.parseObject(configVoStr, ConfigVo.class);
        }else{
            GlobalData.configVo = new ConfigVo();
        }
        configVo = GlobalData.configVo;
        // The mode is changed only in memory here. It reaches the file only when a later dialog
        // handler saves configVo.
        if(configVo.getMoShi() == 1){
            if(searchVoBo.getCore().equals(GlobalData.benDiYinYue)){
                configVo.setMoShi(3);//音乐只支持列表循环
            }
        }

        //标题
        BoLuoJi.boSearchTitleId.setText(searchVoBo.getTitle());
        // 同步页码
        searchVoBo.setPageNo(albumVoBo.getPageNo());
        //同步排序号
        ZhuanJiLuoJi.getInstance().setOrderNo(searchVoBo, albumVoBo.getOrderNo());

        // Token holders get the play/pause listener on the click area straight away. Everyone else
        // starts with the daily counter check.
        if(CommonUtil.getLingPaiZuanShi() || CommonUtil.getLingPaiHuangJin()) {
            quChongFlag = false;
            clickQuYuId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExoUtil.boFangZanTing();
                }
            });
        }else{
            // When the stored date differs from today, the stored click counter is reset to "0".
            String boFangClickRiQiStr = DateUtil.dateToStr();
            String tingXxlClickRiQi = FileMapper.get("tingXxlClickRiQi");
            if(!boFangClickRiQiStr.equals(tingXxlClickRiQi)){
                FileMapper.set("tingXxlClickCiShu","0");
            }
            JSONObject conJson = YeWuUtil.getPzConfigJson("175");
            String boLiuClickCiShu2Str = conJson.getString("boLiuClickCiShu");
            if(StringUtil.isNotEmpty(boLiuClickCiShu2Str)){
                boLiuClickCiShu = Integer.valueOf(boLiuClickCiShu2Str);
            }
        }

        SheZhiVo sheZhiVo = GlobalData.sheZhiVo;
        //加载背景
        String boBeiJing = null;
        // Night mode picks the second background URL, otherwise the first.
        if(GlobalData.isYeJian){
            boBeiJing = sheZhiVo.getBeiJing2Url();
        }else{
            boBeiJing = sheZhiVo.getBeiJing1Url();
        }

        // Only a value containing "http" is loaded as an image; null or any other text falls back
        // to the skin colour.
        if(boBeiJing != null && boBeiJing.contains("http")) {
            CommonUtil.imageBeiJingBo(boBeiJing,beiJingLayout);
        }else{
            int piFu = Util.getPiFu(context);
            beiJingLayout.setBackgroundColor(piFu);
        }

        // The top spacer's height is set from PingMuUtil.getZtlHeight2 so the header starts below
        // the status bar area.
        ViewGroup.MarginLayoutParams dingBu1Layout2 = (ViewGroup.MarginLayoutParams) dingBu1Layout.getLayoutParams();
        int ztlHeight2 = PingMuUtil.getZtlHeight2(context);
        dingBu1Layout2.height = ztlHeight2;
        dingBu1Layout.setLayoutParams(dingBu1Layout2);

        // Both branches OR new flags into the existing UI bits, so earlier flags are kept.
        // Landscape zeroes the header's top margin and lays content under the status bar; portrait
        // also lays it out under the navigation bar.
        if(PingMuUtil.isHengPing(this)){
            LinearLayout dingBuView = findViewById(R.id.dingBuId);
            ViewGroup.MarginLayoutParams dingBuLayout = (ViewGroup.MarginLayoutParams) dingBuView.getLayoutParams();
            dingBuLayout.topMargin = 0;
            dingBuView.setLayoutParams(dingBuLayout);

            View decorView = getWindow().getDecorView();
            int oldUi = decorView.getSystemUiVisibility();
            int newUi = oldUi | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(newUi);
        }else{
            //竖屏  占满屏幕
            View decorView = getWindow().getDecorView();
            int oldUi = decorView.getSystemUiVisibility();
            int newUi = oldUi | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newUi = newUi | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(newUi);
        }

        //设置导航栏高度
        int dhlHeight = PingMuUtil.getDhlHeight(context);
        if(dhlHeight > 0){
            ViewGroup.MarginLayoutParams dingBuLayout = (ViewGroup.MarginLayoutParams) huanCunJinDuView.getLayoutParams();
            dingBuLayout.bottomMargin = dhlHeight;
            huanCunJinDuView.setLayoutParams(dingBuLayout);
        }

        // This per-item speed labels only the non-TTS mode. TTS mode shows the stored online or
        // offline speed instead.
        float beiSu = configVo.getBeiSu();
        // isTtsBfq, set in both branches, is read later by the ticker, the runnable, the icon
        // logic and every dialog to choose between TTS and audio behaviour.
        if(GlobalData.kanShu.equals(searchVoBo.getAnNiuBiaoZhi())){
            GlobalData.isTtsBfq = true;

            float bsValue = 0;
            // The value "1" selects the online speed; any other value selects the offline one.
            String liOrZai = TtsLxLj.getLiOrZai();
            if("1".equals(liOrZai)){
                bsValue = sheZhiVo.getBsZaiXianVlaue();
            }else{
                bsValue = sheZhiVo.getBsLiXianVlaue();
            }

            BoLuoJi.beiSuButId.setText("AI倍速"+bsValue);
            jian15Image.setVisibility(View.GONE);
            jia15Image.setVisibility(View.GONE);
            jian15Text.setVisibility(View.VISIBLE);
            jia15Text.setVisibility(View.VISIBLE);

            //tts显示文稿
            int wenGaoFlag = sheZhiVo.getWenGaoFlag();
            if(wenGaoFlag == 1){
                wenGaoId.setText("文稿开");
                boTextLinerId.setVisibility(View.VISIBLE);
                boImage1Id.setVisibility(View.GONE);
                shiJianTiaoId.setVisibility(View.GONE);

                BoLuoJi.boTitleId.setVisibility(View.GONE);
            }else{
                wenGaoId.setText("文稿关");
            }

            // The gradient overlay's background runs from the player skin colour to transparent.
            // The view's background is cast to GradientDrawable and changed in place.
            int boFanPiFu = Util.getBoPiFu(context);
            int touMingPiFu = context.getResources().getColor(R.color.touMingCss);

            GradientDrawable drawable = (GradientDrawable) jianBianSeView.getBackground();
            int[] colors = new int[2];
            colors[0] = boFanPiFu;
            colors[1] = touMingPiFu;
            drawable.setColors(colors);

            // The adapter lives in a static field, so it is created once and reused by later
            // instances of this page.
            if(TtsLxLj.adapterTtsItem == null){
                TtsLxLj.adapterTtsItem =  new AdapterTtsItem();
            }
            TtsLxLj.boTextListId.setAdapter(TtsLxLj.adapterTtsItem);
            // On touch-down the parent is told not to intercept, so the inner list can scroll; on
            // touch-up interception is allowed again. Returning false lets the list handle the
            // event itself.
            TtsLxLj.boTextListId.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            //不让父布局拦截触摸事件
                            boTextLinerId.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            //让父布局恢复触摸的拦截
                            boTextLinerId.requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            TtsLxLj.boTextListId.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {}

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // With no floating button present, one is created only when the list has
                    // scrolled away from the current paragraph. No button is made when the list is
                    // at the top, the transcript is off, the last paragraph is visible, or one was
                    // made within 1500 ms. The checks treat the player position as a paragraph
                    // index, matching the seek to a list position in the text click below.
                    if(TtsLxLj.xuanFuAnNiu == null){// 创建
                        if(firstVisibleItem == ExoUtil.getCurrentPosition()){
                            return;
                        }

                        if(firstVisibleItem == 0){
                            return;
                        }

                        if(GlobalData.sheZhiVo.getWenGaoFlag() == 2){
                            return;
                        }

                        if(TtsLxLj.boTextListId.getLastVisiblePosition() == TtsLxLj.getDuration()){
                            return;
                        }

                        // 1500毫秒内不重复创建
                        if(CommonUtil.quChong("xuan_fu_tts", 1500)){
                            return;
                        }
                        // The overlay is anchored at the top of the window, 32 dp down.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.gravity = Gravity.TOP;
                        params.y = Util.dpToPx(32f);
                        TtsLxLj.xuanFuAnNiu = Util.xuanFuTc(R.layout.xuan_fu_tts, params);

                        View fanHui2Id = TtsLxLj.xuanFuAnNiu.findViewById(R.id.fanHui2Id);
                        View textView = TtsLxLj.xuanFuAnNiu.findViewById(R.id.textId);
                        // The back button resumes playback if paused and stamps the same quChong
                        // key used above. It then removes the overlay, clears the static reference
                        // so a new one can be made, and recolours the transcript.
                        fanHui2Id.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ExoUtil.isPlaying()) {
                                    ExoUtil.startJuHe();
                                }
                                //结束悬浮进度
                                CommonUtil.quChongMap.put("xuan_fu_tts", new Date().getTime());
                                //删除view
                                Util.xuanFuTcDelete(TtsLxLj.xuanFuAnNiu);
                                TtsLxLj.xuanFuAnNiu = null;

                                TtsLxLj.setYanSe();
                            }
                        });

                        // Tapping the text seeks to the first visible paragraph and then does the
                        // same cleanup as the back button.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转到第一个可见段落
                                ExoUtil.seekTo(TtsLxLj.boTextListId.getFirstVisiblePosition());
                                //结束悬浮进度
                                CommonUtil.quChongMap.put("xuan_fu_tts", new Date().getTime());
                                //删除view
                                Util.xuanFuTcDelete(TtsLxLj.xuanFuAnNiu);
                                TtsLxLj.xuanFuAnNiu = null;

                                TtsLxLj.setYanSe();
                            }
                        });
                    }else{//删除
                        // Scrolling back until the first visible row is the current paragraph
                        // removes the overlay.
                        int currentPosition = ExoUtil.getCurrentPosition();
                        if(firstVisibleItem == currentPosition){
                            Util.xuanFuTcDelete(TtsLxLj.xuanFuAnNiu);
                            TtsLxLj.xuanFuAnNiu = null;
                        }
                    }
                }
            });
        }else{
            GlobalData.isTtsBfq = false;
            BoLuoJi.beiSuButId.setText("倍速"+beiSu);
            wenGaoId.setVisibility(View.GONE);
            kanShuText.setVisibility(View.GONE);
        }

        //点击事件逻辑
        CommonUtil.imageYuan(searchVoBo,boImage1Id);
        XuanZhuanLuoJi.init(boImage1Id);

        //（播放/暂停）
        boImage1Id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExoUtil.boFangZanTing();
            }
        });

        //收藏对象
        CommonUtil.shouCangShow(searchVoBo, shouCangImageId);
        //如果退出再进入这个界面，进度条会丢失

        BoLuoJi.setJinDu(ExoUtil.getCurrentPosition());

        GlobalData.searchIdHuanCun = searchVoBo.getId();
        ExoUtil.getMediaPlayer();
        // The callback reads the item and album again from GlobalData rather than the locals
        // above, since restore or other code may have replaced them. The album list is rebuilt for
        // local music. For other items it is taken from the cache only when a non-empty entry
        // exists; otherwise the previous list stays.
        JiLuLuoJi.gengXinZhuanJi(searchVoBo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    final SearchVo searchVoBo = GlobalData.searchVoBo;
                    final AlbumVo albumVoBo = GlobalData.albumVoBo;

                    String core = searchVoBo.getCore();
                    if(core.equals(GlobalData.benDiYinYue)){
                        String fromUrl = searchVoBo.getFromUrl();
                        String albumListStr = searchVoBo.getId();
                        GlobalData.albumVoListBo = YinYueLj.getAlbumList(fromUrl,albumListStr);
                    }else{
                        String albumId = searchVoBo.getAlbumId();
                        int pageNo = albumVoBo.getPageNo();

                        // Example key: album "a1", core "c" and page 2 give "a1Albumc2".
                        String mapKey = albumId+"Album"+core+pageNo;
                        String albumListStr = ZhuanJiMapper.get(mapKey);//查找缓存有没有？
                        if(StringUtil.isNotEmpty(albumListStr)){
                            GlobalData.albumVoListBo = JSON.parseArray(albumListStr, AlbumVo.class);
                        }
                    }

                    //初始化页面数据
                    LoadingDialog.show();
                    BoLuoJi.boYeMianInit(albumVoBo);
                    BoLuoJi.zhuangTai(searchVoBo, albumVoBo, false);
                } catch (Exception e) {
                    Util.showModal("专辑页面-数据显示失败");
                    CommonUtil.i(tag, "专辑页面-数据显示失败", e);
                }
            }
        });


        //时间进度 各种东西事件
        if(!GlobalData.jiLuTimeFlag){
            final Handler jiLuTimeHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // With no current item, the tick does nothing at all, including the timer
                        // check at its end.
                        SearchVo searchVoBo = GlobalData.searchVoBo;
                        if(searchVoBo == null){
                            return;
                        }

                        if(ExoUtil.isPlaying()){
                            boolean isRiChang = true;
                            int sx1sInt = 0;
                            // TTS mode skips the progress, lock-screen and end-of-track work
                            // below; only the shared steps after it run.
                            if(GlobalData.isTtsBfq){
                                isRiChang = false;

                                // Offline TTS stall detection, one step per tick of about a
                                // second. Speaking resets the counter; silence raises it. At 2 the
                                // engine is released and set up again, and at 4 playback pauses
                                // and a modal names the engine to change. Counts between and above
                                // these do nothing until speech resets the counter.
                                if(!GlobalData.isZaiXian) {
                                    if(TtsLxLj.textToSpeech != null){
                                        if(TtsLxLj.textToSpeech.isSpeaking()){
                                            TtsLxLj.isDuanKaiCiShu = 0;
                                        }else{
                                            ++TtsLxLj.isDuanKaiCiShu;
                                            if(TtsLxLj.isDuanKaiCiShu == 2){
                                                sx1sInt = 1;
                                            }else if(TtsLxLj.isDuanKaiCiShu == 4){
                                                ExoUtil.pauseJuHe();

                                                // The modal depends on which TTS app is installed
                                                // and selected in settings: its button opens that
                                                // app, or the engine chooser when neither matches.
                                                if(AppUtil.isAppInstalled(TtsLxLj.packageNameTTS) && TtsLxLj.packageNameTTS.equals(GlobalData.sheZhiVo.getTtsYinQing())){
                                                    Util.showModal("播放失败：请在MU_TTS里面，换一个主播！", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            AppUtil.daKai(TtsLxLj.packageNameTTS);
                                                        }
                                                    }, false);
                                                }else if(AppUtil.isAppInstalled(TtsLxLj.packageNameXinTTS) && TtsLxLj.packageNameXinTTS.equals(GlobalData.sheZhiVo.getTtsYinQing())){
                                                    Util.showModal("播放失败：请在MU_TTS_X里面，换一个主播！", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            AppUtil.daKai(TtsLxLj.packageNameXinTTS);
                                                        }
                                                    }, false);
                                                }else{
                                                    Util.showModal("播放失败：请换一个主播或更换其它离线引擎", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            TtsLxLj.langDuYinQing();
                                                        }
                                                    }, false);
                                                }
                                            }
                                        }
                                    }
                                }

                                // On restart, the loading dialog shows only while this page is on
                                // top. Playback starts again from the init callback, after the new
                                // engine is ready.
                                if(sx1sInt == 1) {
                                    if("boFangYeMian".equals(GlobalData.yeMian)){
                                        LoadingDialog.showZq();
                                    }
                                    TtsLxLj.release();
                                    TtsLxLj.init(GlobalData.albumVoBo, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            ExoUtil.startJuHe();
                                        }
                                    });
                                }
                            }

                            if(isRiChang) {
                                int currentPosition = ExoUtil.getCurrentPosition();
                                //设置进度。
                                BoLuoJi.setCurrentTime(searchVoBo, currentPosition);
                                //设置 锁屏上的进度。
                                try {
                                    MsControllerCompat.setCustom(MsControllerCompat.currentPosition);
                                } catch (Exception e) {}

                                // Outro skip is stored in seconds. Example: duration 300000 ms and
                                // pianWei 10 give a threshold of 290000, so a position of 290500
                                // calls moShiXia.
                                int pianWeiMs = GlobalData.configVo.getPianWei() * 1000;
                                // End of track: once the position reaches the duration less the
                                // skipped outro, play moves on per the play mode. It only does so past 2000 ms, so a track
                                // at position 0 with a duration of 0 is not skipped at once.
                                if(currentPosition >= ExoUtil.getDuration() - pianWeiMs){
                                    if(currentPosition > 2000) {
                                        BoLuoJi.moShiXia();
                                    }
                                }
                            }
                            // Runs every playing tick in both modes.
                            BoLuoJi.setShiChang();

                            try {
                                //缓存的某部分。
                                if(!GlobalData.huanCunStates){
                                    if(GlobalData.sheZhiVo.getHuanCunFlag() != 1){
                                        GlobalData.huanCunXc = false;
                                    }

                                    if (GlobalData.huanCunXc) {
                                        int halfDuration = (int) (ExoUtil.getDuration() / 2);
                                        int i = halfDuration;
                                        if (5 * 60 * 1000 <= halfDuration) {
                                            i = 5 * 60 * 1000;
                                        }

                                        if(ExoUtil.getCurrentPosition() > i){
                                            GlobalData.huanCunXc = false;
                                            SearchVo searchVoBo1 = GlobalData.searchVoBo;
                                            BoLuoJi.xiaZaiServiceQiDong(searchVoBo1);
                                        }
                                    }
                                }
                            } catch (Exception e) {CommonUtil.i(tag, "缓存服务", e);}
                        }

                        // The sleep-timer check runs on every tick while an item exists, whether
                        // or not anything is playing.
                        BoLuoJi.dingShiQi(true);
                    } catch (Exception e) {
                        ApiResponse.returnErrorMsgShow("时间记录器报错",e);
                    }
                }
            };
            // The loop sleeps about a second and then posts one message, until jiLuTimeFlag goes
            // false; onDestroy does not clear it. An interrupt is only printed, and a message is
            // still sent.
            new Thread(){
                public void run() {

                    GlobalData.jiLuTimeFlag = true;
                    while (GlobalData.jiLuTimeFlag){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        jiLuTimeHandler.sendMessage(Message.obtain());
                    }
                }
            }.start();
        }

        // Cleared so the runnable shows no stale cache progress for the new item.
        GlobalData.huanCunJinDu = "";
        //设置进度条
        BoLuoJi.boSeekBarId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String timeStr =  Util.time3ToStr(progress);
                BoLuoJi.startTimeId.setText(timeStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                boSeekBarFlag = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                boSeekBarFlag = true;
                // seekToQuChong is set before seeking. While paused, the time display is updated
                // here, because the ticker updates it only during playback.
                ExoUtil.seekToQuChong = 1;//这里，设置加载标志
                ExoUtil.seekTo(progress);
                if(!ExoUtil.isPlaying()) {
                    SearchVo searchVoBo = GlobalData.searchVoBo;
                    BoLuoJi.setCurrentTime(searchVoBo, progress);
                }
            }
        });

        //统计代码
        if(GlobalData.kanShuBenDi.equals(searchVoBo.getCore())){
            CommonUtil.saveTongJiAnNiu(searchVoBo.getCore());
        }else{
            CommonUtil.saveTongJiAnNiu(searchVoBo.getAnNiuBiaoZhi());
        }
        if(GlobalData.isTtsBfq){
            if(GlobalData.isZaiXian){
                CommonUtil.saveTongJiAnNiu("ttsTingShu");
            }else{
                CommonUtil.saveTongJiAnNiu("ttsLxTingShu");
            }
        }

        CommonUtil.getGongGao(searchVoBo.getAnNiuBiaoZhi());

        //只听不看
        if(GlobalData.sheZhiVo.getChangLiangTingFlag() == 1) {
            //保持长亮状态
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //耳机插拔器
        try {
            // The headset and Bluetooth receiver is registered on the app context only in offline
            // TTS mode, and only once, because it is kept in a static field. Entering any other
            // mode unregisters it.
            if(GlobalData.isTtsBfq && !GlobalData.isZaiXian) {
                if (GlobalData.erJiChaBaReceiver == null) {
                    GlobalData.erJiChaBaReceiver = new ErJiChaBaReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.HEADSET_PLUG");
                    filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
                    filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    GlobalData.contextApp.registerReceiver(GlobalData.erJiChaBaReceiver, filter);

                    // When lanYaFlag is not already 1, it is set to 1 if A2DP audio is on at
                    // registration time.
                    if (GlobalData.lanYaFlag != 1) {
                        //获取蓝牙状态
                        AudioManager audioManager = (AudioManager) GlobalData.contextTemp.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager.isBluetoothA2dpOn()) {
                            GlobalData.lanYaFlag = 1;
                        }
                    }
                }
            }else{
                if(GlobalData.erJiChaBaReceiver != null){
                    GlobalData.contextApp.unregisterReceiver(GlobalData.erJiChaBaReceiver);
                    GlobalData.erJiChaBaReceiver = null;
                }
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }

        //启动控制服务
        try {
            // isMusicService is a one-shot flag, cleared before the start so later page entries do
            // not start the service again. Android O and later require startForegroundService for
            // a service started from here.
            if (GlobalData.isMusicService) {
                GlobalData.isMusicService = false;
                //启动MusicService服务
                Intent musicService = new Intent(GlobalData.contextTemp, MusicService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    GlobalData.contextTemp.startForegroundService(musicService);
                } else {
                    GlobalData.contextTemp.startService(musicService);
                }
            }
        } catch (Exception e) {
            LogUtilHou.i(tag + "musicService", "初始化报错", e);
            LogUtilHou.setHouTai();
        }

    }

    /**
     * Set by each handler that changes shared settings and reset in onPause; nothing else in this
     * class reads it.
     */
    private boolean isUploadSheZhi;
    @Override
    protected void onStart() {
        super.onStart();

        // The page marker is set again here because other pages change it while this one is in the
        // background.
        GlobalData.yeMian = "boFangYeMian";

        SearchVo searchVoBo = GlobalData.searchVoBo;
        AlbumVo albumVoBo = GlobalData.albumVoBo;
        // Nothing else in onStart runs without an item and album, including the runnable.
        if(searchVoBo==null || albumVoBo==null){
            return;
        }

        //播放页面标题 类型
        BoLuoJi.setTitle(albumVoBo);

        // A pending cache message is shown once and then cleared.
        if(StringUtil.isNotEmpty(GlobalData.huanHcStr)){
            Util.showModal(GlobalData.huanHcStr);
            GlobalData.huanHcStr = "";
        }

        GlobalData.baoHuoJieKou = "1";
        // All time checks below use epoch milliseconds.
        long time = new Date().getTime();
        //刷新信息流
        try {
            // Ads refresh only after 5 minutes since the last ad click and 20 seconds since the
            // last refresh. For example, a click 6 minutes ago and a refresh 30 seconds ago allow
            // it; a refresh 10 seconds ago does not.
            if(time - XinXiLiuUtil.clickTime > 5 * 60 * 1000 && time - XinXiLiuUtil.shuaXinTime > 20 * 1000){
                XinXiLiuUtil.shuaXinTime = time;
                xinXiLiu1Id.setVisibility(View.VISIBLE);
                xinXiLiu2Id.setVisibility(View.VISIBLE);
                XinXiLiuUtil.load(xinXiLiu1Id,1, "guangGao1");
                XinXiLiuUtil.load(xinXiLiu2Id,2, "guangGao1");
            }

            // The counter is stored as text. Once it reaches the threshold (for example "1"
            // against the default 1), the click area gets play/pause and the layer behind it gets
            // a listener that consumes clicks.
            if(quChongFlag){
                String boFangClickCiShu = FileMapper.get("tingXxlClickCiShu");
                if(StringUtil.isNotEmpty(boFangClickCiShu)){
                    int boFangClickCiShuInt = Integer.valueOf(boFangClickCiShu);
                    if(boFangClickCiShuInt >= boLiuClickCiShu){
                        quChongFlag = false;
                        clickQuYuId.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExoUtil.boFangZanTing();
                            }
                        });

                        //让后面停止事件，不再接收点击事件
                        shiJianXianId.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {}
                        });
                    }
                }
            }
        } catch (Exception e) {
        }

        // The current time is stored as a decimal string of milliseconds.
        FileUtil.saveFileNei("bo2TongZhiTime","" + time);

        JiLiUtil.show5();

        // Items whose core contains "WangPan" skip both the interstitial load and the parsing
        // dialog.
        if(!searchVoBo.getCore().contains("WangPan")){
            ChaPingUtil.load();
            if(BoLuoJi.isJiekou && StringUtil.isEmpty(GlobalData.boTiShiYu)){
                LoadingDialog.show("解析中...");
            }
        }

        //修复进度条总长度
        BoLuoJi.setJinDuMax(BoLuoJi.getSyjFlag(albumVoBo).equals("直播中")?0:ExoUtil.getDuration());

        //升级检查
        if(AppSjLj.isShengJi){
            CommonUtil.shengJi(searchVoBo.getAnNiuBiaoZhi(),null);
        }

        //处理播放或暂停的样式
        try {
            // In TTS mode with the transcript shown, the plain icon variants are used; otherwise
            // the "_lv" variants. wenGaoClick repeats the same mapping.
            if(ExoUtil.isPlaying()){
                XuanZhuanLuoJi.bo();

                if(GlobalData.isTtsBfq){
                    if(GlobalData.sheZhiVo.getWenGaoFlag() == 1){
                        boFangId.setImageResource(R.drawable.t1_zan_ting);
                    }else{
                        boFangId.setImageResource(R.drawable.t1_zan_ting_lv);
                    }
                }else{
                    boFangId.setImageResource(R.drawable.t1_zan_ting_lv);
                }
            }else{
                XuanZhuanLuoJi.pause();

                if(GlobalData.isTtsBfq){
                    if(GlobalData.sheZhiVo.getWenGaoFlag() == 1){
                        boFangId.setImageResource(R.drawable.t1_bo);
                    }else{
                        boFangId.setImageResource(R.drawable.t1_bo_lv);
                    }
                }else{
                    boFangId.setImageResource(R.drawable.t1_bo_lv);
                }
            }
        } catch (Exception e) {}

        // Any floating TTS button left from a scroll is removed on return, and the transcript is
        // recoloured.
        if(TtsLxLj.xuanFuAnNiu != null){
            //删除view
            Util.xuanFuTcDelete(TtsLxLj.xuanFuAnNiu);
            TtsLxLj.xuanFuAnNiu = null;
        }
        if(GlobalData.isTtsBfq){
            TtsLxLj.setYanSe();
        }

        //用来跑定时关闭。
        if(boFangRunnable == null) {
            // The next run is scheduled first, so an exception later in the body does not stop the
            // loop.
            boFangRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        boFangHandler.postDelayed(this, 1000);
                        // The seek bar moves only while playing something that is not live, not
                        // during a drag, and not in TTS mode with the transcript shown.
                        if(ExoUtil.isPlaying() && !BoLuoJi.getSyjFlag(GlobalData.albumVoBo).equals("直播中")) {
                            if(boSeekBarFlag){
                                int currentPosition = ExoUtil.getCurrentPosition();
                                if(!(GlobalData.isTtsBfq && GlobalData.sheZhiVo.getWenGaoFlag() == 1)){
                                    BoLuoJi.setJinDu(currentPosition);
                                }
                            }
                        }

                        //进度
                        if (GlobalData.timeOutFlag > 0) {
                            huanCunJinDuId.setText(GlobalData.timeOutFlag + "s");
                            ++GlobalData.timeOutFlag;

                            if (GlobalData.timeOutFlag > 20) {
                                GlobalData.timeOutFlag = 0;
                            }
                        } else {
                            // With no active cache, the text is cleared only when it is not
                            // already empty. With an active cache, the stored progress text is
                            // shown.
                            if (!GlobalData.huanCunStates) {
                                if (StringUtil.isNotEmpty(huanCunJinDuId.getText().toString())) {
                                    // 空字符串。防止 闪烁
                                    huanCunJinDuId.setText("");
                                }
                            } else {
                                huanCunJinDuId.setText(GlobalData.huanCunJinDu);
                            }
                        }

                        // A running timer shows its episode count when jiShu is set, otherwise the
                        // time from dingShiTime. When stopped, a negative dingShiTime is reset to
                        // 0 and the label goes back to the default.
                        if(GlobalData.isQiDong) {
                            String dingShiButStr;
                            if (GlobalData.jiShu == 0) {
                                dingShiButStr = Util.timeToStr(GlobalData.dingShiTime);
                            } else {
                                dingShiButStr = GlobalData.jiShu + "集停";
                            }

                            dingShiButId.setText(dingShiButStr);
                        }else{
                            if(GlobalData.dingShiTime < 0) {
                                GlobalData.dingShiTime = 0;

                                dingShiButId.setText("定时");
                            }
                        }
                    } catch (Exception e) {
                        CommonUtil.i(tag, "", e);
                    }
                }
            };
        }
        // After the first-ever pause the runnable is still queued, so it is removed before posting
        // to avoid a second copy.
        if(isDiYiCi) {
            boFangHandler.removeCallbacks(boFangRunnable);
        }
        boFangHandler.post(boFangRunnable);

        WangPanAlBeiFenLj.uploadZiDong();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting leaves exactly one pending run after resume, whether or not
        // onPause stopped it.
        if(boFangRunnable != null){
            boFangHandler.removeCallbacks(boFangRunnable);
            boFangHandler.post(boFangRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // tongZhiFlag is written on the first pause and never cleared in this class. So only that
        // first pause keeps the runnable running while the page is hidden. Every later pause stops
        // it, and onResume posts it again.
        if(boFangHandler != null){
            // isDiYiCi, set in both branches, tells the next onStart whether the runnable is still
            // queued.
            String s = FileUtil.readFileNei("tongZhiFlag");
            if(StringUtil.isEmpty(s)){//初始进来
                isDiYiCi = true;
                FileUtil.saveFileNei("tongZhiFlag","1");
            }else{
                isDiYiCi = false;
                boFangHandler.removeCallbacks(boFangRunnable);
            }
        }

        if (isUploadSheZhi) {
            isUploadSheZhi = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the runnable stops here; the one-second ticker thread keeps running because
        // jiLuTimeFlag is not cleared.
        instanceBo = null;
        boFangHandler.removeCallbacks(boFangRunnable);
        GlobalData.kanShuHcFlag = false;
        //停止屏幕常亮
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //收藏对象
    private ImageView shouCangImageId;
    /**
     * Each of these view handlers forwards to the shared helper for the current item, so the
     * helpers act on GlobalData and not on state in this page.
     */
    public void shouCangClick(View view) {
        CommonUtil.shouCangClick(GlobalData.searchVoBo,shouCangImageId);
    }

    public void boFangClick(View view){
        ExoUtil.boFangZanTing();
    }

    public void jian15Click(View view){
        ExoUtil.jian15();
    }

    public void jia15Click(View view){
        ExoUtil.jia15();
    }

    public void boShangClick(View view){
        BoLuoJi.boShangClick();
    }

    public void boXiaClick(View view){
        BoLuoJi.boXiaFangFa(true);
    }

    //语音引擎切换
    public void langDuYinQingClick(View view){
        TtsLxLj.langDuYinQing();
    }

//播放设置界面★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
    public void configClick(View view) {
        // Builds the settings dialog. Skip, speed and volume values come from this item's ConfigVo
        // unless TTS or the shared-volume switch selects values from sheZhiVo.
        View dialog = Util.getDialog(context, R.layout.dialog_config);

        View tvKanShuId = dialog.findViewById(R.id.kanShuLinearId);

        //音频播放前面跳过。
        TextView pianTouTextId = dialog.findViewById(R.id.pianTouTextId);
        TextView pianTouJianId = dialog.findViewById(R.id.pianTouJianId);
        SeekBar pianTouSbId = dialog.findViewById(R.id.pianTouSbId);
        TextView pianTouJiaId = dialog.findViewById(R.id.pianTouJiaId);

        //音频播放后面跳过。
        TextView pianWeiTextId = dialog.findViewById(R.id.pianWeiTextId);
        TextView pianWeiJianId = dialog.findViewById(R.id.pianWeiJianId);
        SeekBar pianWeiSbId = dialog.findViewById(R.id.pianWeiSbId);
        TextView pianWeiJiaId = dialog.findViewById(R.id.pianWeiJiaId);

        Switch quanBuSwitchId = dialog.findViewById(R.id.quanBuSwitchId);
        TextView zqTextId = dialog.findViewById(R.id.zqTextId);
        SeekBar zqSbId = dialog.findViewById(R.id.zqSbId);

        LinearLayout yinZhiId = dialog.findViewById(R.id.yinZhiLinearId);
        LinearLayout moShiIdLinear = dialog.findViewById(R.id.moShiIdLinear);

        TextView peiZhiTextId = dialog.findViewById(R.id.peiZhiTextId);

        Button guangGaoId1 = dialog.findViewById(R.id.guangGaoId1);
        // The ad button is hidden for token holders.
        if(CommonUtil.getLingPaiHuangJin() || CommonUtil.getLingPaiZuanShi()){
            guangGaoId1.setVisibility(View.INVISIBLE);
        }

        //设置初始化
        int max = 300;
        String url = "秒";
        if(GlobalData.isTtsBfq){
            peiZhiTextId.setText("朗读配置");
            yinZhiId.setVisibility(View.GONE);
            moShiIdLinear.setVisibility(View.GONE);

            max = 35;
            url = "段";

            pianTouSbId.setMax(max);
            pianWeiSbId.setMax(max);
        }else{
            tvKanShuId.setVisibility(View.GONE);
        }

        // The handlers below do not save speed or volume changes kept in sheZhiVo. This handler,
        // passed to Util.guanBiHuiDiao, writes the whole sheZhiVo to "sheZhiVoStr".
        Handler closeHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                try {
                    FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
                } catch (Exception e) {
                    ApiResponse.returnErrorMsgShow("保存配置失败",e);
                }
            }
        };
        Util.guanBiHuiDiao(closeHandler);

        //只听不看-跳过片头
        configVo = GlobalData.configVo;
        int pianTou = configVo.getPianTou();
        pianTouTextId.setText("跳过片头："+pianTou+url);
        pianTouSbId.setProgress(pianTou);
        // The minus button stops at 0. Setting the bar fires onProgressChanged, which updates the
        // label, and the value is saved at once.
        pianTouJianId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pianTou = configVo.getPianTou()-1;
                if (pianTou < 0) {
                    return;
                }

                pianTouSbId.setProgress(pianTou);
                configVo.setPianTou(pianTou);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
            }
            
        });
        // max and url are reassigned above, so these copies exist so the anonymous listeners can
        // capture effectively final values.
        int maxZhong = max;
        pianTouJiaId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pianTou = configVo.getPianTou()+1;
                if (pianTou > maxZhong) {
                    return;
                }

                pianTouSbId.setProgress(pianTou);
                configVo.setPianTou(pianTou);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
            }
        });

        String urlZhong = url;
        // Dragging only updates the label; the value is stored and saved when the drag ends.
        pianTouSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //跳过片头
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                configVo.setPianTou(progress);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = seekBar.getProgress();
                pianTouTextId.setText("跳过片头："+progress+urlZhong);
            }
        });

        //只听不看-跳过片尾
        int pianWei = configVo.getPianWei();
        pianWeiTextId.setText("跳过片尾："+pianWei+url);
        pianWeiSbId.setProgress(pianWei);
        pianWeiJianId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = configVo.getPianWei()-1;
                if (progress < 0) {
                    return;
                }

                pianWeiSbId.setProgress(progress);
                configVo.setPianWei(progress);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
            }
        });
        pianWeiJiaId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = configVo.getPianWei()+1;
                if (progress > maxZhong) {
                    return;
                }

                pianWeiSbId.setProgress(progress);
                configVo.setPianWei(progress);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
            }
        });
        pianWeiSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                //跳过片尾
                int progress = seekBar.getProgress();
                configVo.setPianWei(progress);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = seekBar.getProgress();
                pianWeiTextId.setText("跳过片尾："+progress +urlZhong);
            }
        });

        //倍速
        TextView beiSuTextId = dialog.findViewById(R.id.beiSuTextId);
        SeekBar beiSuSbId = dialog.findViewById(R.id.beiSuSbId);
        TextView beiSuJianId = dialog.findViewById(R.id.beiSuJianId);
        TextView beiSuJiaId = dialog.findViewById(R.id.beiSuJiaId);
        //减
        beiSuJianId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float beiSu = configVo.getBeiSu();
                if(GlobalData.isTtsBfq){
                    if(GlobalData.isZaiXian){
                        beiSu = GlobalData.sheZhiVo.getBsZaiXianVlaue();
                    }else{
                        beiSu = GlobalData.sheZhiVo.getBsLiXianVlaue();
                    }
                }

                beiSu = beiSuJiaOrJian(beiSu, false);

                int jinDu = (int) (beiSu * 10);
                beiSuSbId.setProgress(jinDu * 10);

                if(GlobalData.isTtsBfq){
                    ExoUtil.setPlaybackParams(beiSu);
                    if(GlobalData.isZaiXian){
                        GlobalData.sheZhiVo.setBsZaiXianVlaue(beiSu);
                    }else{
                        GlobalData.sheZhiVo.setBsLiXianVlaue(beiSu);
                    }
                }else{
                    configVo.setBeiSu(beiSu);
                    FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
                }
            }
        });
        //加
        beiSuJiaId.setOnClickListener(new View.OnClickListener() {
            // Same flow as the minus button, stepping up by 0.1.
            @Override
            public void onClick(View v) {
                float beiSu = configVo.getBeiSu();
                if(GlobalData.isTtsBfq){
                    if(GlobalData.isZaiXian){
                        beiSu = GlobalData.sheZhiVo.getBsZaiXianVlaue();
                    }else{
                        beiSu = GlobalData.sheZhiVo.getBsLiXianVlaue();
                    }
                }

                beiSu = beiSuJiaOrJian(beiSu, true);

                int jinDu = (int) (beiSu * 10);
                beiSuSbId.setProgress(jinDu * 10);

                if(GlobalData.isTtsBfq){
                    ExoUtil.setPlaybackParams(beiSu);
                    if(GlobalData.isZaiXian){
                        GlobalData.sheZhiVo.setBsZaiXianVlaue(beiSu);
                    }else{
                        GlobalData.sheZhiVo.setBsLiXianVlaue(beiSu);
                    }
                }else{
                    configVo.setBeiSu(beiSu);
                    FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
                }
            }
        });
        //默认倍速
        float beiSu = configVo.getBeiSu();
        String aiSHuzu = "";
        if(GlobalData.isTtsBfq){
            aiSHuzu = "AI";
            if(GlobalData.isZaiXian){
                beiSu = GlobalData.sheZhiVo.getBsZaiXianVlaue();
            }else{
                beiSu = GlobalData.sheZhiVo.getBsLiXianVlaue();
            }
        }

        beiSuTextId.setText(aiSHuzu+"倍速："+beiSu);
        beiSuSbId.setProgress((int) (beiSu * 100));

        String aiSHuzu2 = aiSHuzu;
        beiSuSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //播放倍速
            float beiSuF2 = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = seekBar.getProgress();

                float beiSuF = getBeiSuF(progress);
                if(beiSuF2 != beiSuF) {
                    beiSuF2 = beiSuF;
                    beiSuTextId.setText(aiSHuzu2+"倍速：" + beiSuF);
                    BoLuoJi.beiSuButId.setText(aiSHuzu2+"倍速" + beiSuF);
                    if (ExoUtil.exoPlayer != null) {
                        ExoUtil.setPlaybackParams(beiSuF);
                        ExoUtil.startJuHe();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release stores the final speed: TTS in sheZhiVo, saved when the dialog closes;
                // audio to this item's config file at once.
                int progress = seekBar.getProgress();
                float beiSuF = getBeiSuF(progress);

                if(GlobalData.isTtsBfq){
                    ExoUtil.setPlaybackParams(beiSuF);
                    if(GlobalData.isZaiXian){
                        GlobalData.sheZhiVo.setBsZaiXianVlaue(beiSuF);
                    }else{
                        GlobalData.sheZhiVo.setBsLiXianVlaue(beiSuF);
                    }
                }else{
                    configVo.setBeiSu(beiSuF);
                    FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
                }
            }
        });

        // 音量增强
        int yanLiangZengQiang = configVo.getZq();
        // Volume levels run from -5 to 5. The bar holds level × 1000 at or above 0, and a point
        // inside the level's 500-wide band below 0. With the global switch
        // on, the shared level is used. Offline TTS always shows 0.
        if(GlobalData.sheZhiVo.getZqQuanBuFlag() == 1){
            yanLiangZengQiang = GlobalData.sheZhiVo.getZqQuanBuVlaue();
        }
        //开关关。
        if(GlobalData.isTtsBfq && !GlobalData.isZaiXian){
            yanLiangZengQiang = 0;
        }

        zqTextId.setText("音量增强/减弱："+yanLiangZengQiang+"级");
        // Example: level -2 gives -2 × 500 + 250 = -750, which getZqF maps back to -2; level 3
        // gives 3000, inside the 2300 to 3300 band.
        zqSbId.setProgress(yanLiangZengQiang < 0 ? yanLiangZengQiang * 500 + 250 : yanLiangZengQiang * 1000);
        zqSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Starting at Integer.MIN_VALUE makes the first release always apply its level.
            int zq2 = Integer.MIN_VALUE;
            //音量

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Offline TTS cannot boost volume, so release only shows a toast and stores
                // nothing.
                if(GlobalData.isTtsBfq && !GlobalData.isZaiXian){
                    Util.showToastLong("AI引擎使用的第三方软件，不支持音量增强！");
                    return;
                }

                int progress = seekBar.getProgress();
                int zqF = getZqF(progress);
                if(zq2 != zqF) {
                    zq2 = zqF;
                    zqTextId.setText("音量增强/减弱："+zqF+"级");

                    try {
                        // Level 0 turns boosting off; any other level is passed to the player.
                        if(zqF == 0){
                            ExoUtil.guanZq();
                        }else{
                            ExoUtil.setZq(zqF);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The thumb snaps to the end of the outer bands: above 4300 goes to 5000, and
                // -2000 or lower goes to -2500.
                if(progress > 4300){
                    seekBar.setProgress(5000);
                }else if(progress <= -2000){
                    seekBar.setProgress(-2500);
                }

                // With the shared switch on, the level goes to sheZhiVo, which is saved when the
                // dialog closes; otherwise it is saved to this item's file at once.
                if(GlobalData.sheZhiVo.getZqQuanBuFlag() == 1){
                    isUploadSheZhi = true;
                    GlobalData.sheZhiVo.setZqQuanBuVlaue(zqF);
                }else{
                    configVo.setZq(zqF);
                    FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
        //全部
        if(GlobalData.sheZhiVo.getZqQuanBuFlag() == 1){
            quanBuSwitchId.setChecked(true);
        }else{
            quanBuSwitchId.setChecked(false);
        }
        quanBuSwitchId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In offline TTS mode the click is undone by resetting the switch to the stored
                // flag.
                if(GlobalData.isTtsBfq && !GlobalData.isZaiXian){
                    if(GlobalData.sheZhiVo.getZqQuanBuFlag() == 1){
                        quanBuSwitchId.setChecked(true);
                    }else{
                        quanBuSwitchId.setChecked(false);
                    }
                    Util.showToastLong("AI引擎使用的是第三方软件，不支持音量增强！");
                    return;
                }

                isUploadSheZhi = true;
                // Turning the switch off sets flag 2, drops this item's level to 0 and turns
                // boosting off. Turning it on copies this item's level into the shared value.
                if(GlobalData.sheZhiVo.getZqQuanBuFlag() == 1){
                    quanBuSwitchId.setChecked(false);
                    GlobalData.sheZhiVo.setZqQuanBuFlag(2);

                    try {
                        zqTextId.setText("音量增强/减弱：" + 0 + "级");
                        zqSbId.setProgress(0);
                        ExoUtil.guanZq();

                        configVo.setZq(0);
                        FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    quanBuSwitchId.setChecked(true);
                    GlobalData.sheZhiVo.setZqQuanBuFlag(1);
                    //取当前配置中的值
                    GlobalData.sheZhiVo.setZqQuanBuVlaue(configVo.getZq());
                }
            }
        });

        RadioGroup yinZhiId2 = (RadioGroup) dialog.findViewById(R.id.yinZhiId);
        int yinZhi = configVo.getYinZhi();
        if(1 == yinZhi){
            yinZhiId2.check(R.id.yinZhiId1);
        }else{
            yinZhiId2.check(R.id.yinZhiId12);
        }
        yinZhiId2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId1) {
                // The checked button's tag is parsed as the quality number, saved, and the dialog
                // is closed.
                RadioButton viewById1 = dialog.findViewById(checkedId1);
                String tag1 = viewById1.getTag().toString();
                int tagInt = Integer.valueOf(tag1 + "");

                configVo.setYinZhi(tagInt);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));

                Util.guanBiDialog();
            }

        });

        RadioGroup moShiId2 = (RadioGroup) dialog.findViewById(R.id.moShiId);
        int moShi = configVo.getMoShi();
        // Modes 1 to 3 map to their buttons; any other stored value selects the fourth.
        if(1 == moShi){
            moShiId2.check(R.id.moShiId1);
        }else if(2 == moShi){
            moShiId2.check(R.id.moShiId2);
        }else if(3 == moShi){
            moShiId2.check(R.id.moShiId3);
        }else{
            moShiId2.check(R.id.moShiId4);
        }

        moShiId2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton viewById = dialog.findViewById(checkedId);
                Object tag = viewById.getTag();
                String tagStr = tag.toString();

                SearchVo searchVoBo = GlobalData.searchVoBo;
                int tagInt = Integer.valueOf(tagStr);
                // A refused choice checks another button, and RadioGroup.check calls this listener
                // again with that button. So, for example, local music picking mode 1 ends up
                // saving the tag of the third button.
                if(tagInt == 1){
                    if(searchVoBo.getCore().equals(GlobalData.benDiYinYue)){
                        Util.showModal("音乐不支持顺序播放");
                        moShiId2.check(R.id.moShiId3);
                        return;
                    }
                }else if(tagInt == 4) {
                    if(searchVoBo.getCore().contains("ShouYinJi")){//收音机。直播。
                        Util.showModal("收音机不支持随机播放");
                        moShiId2.check(R.id.moShiId1);
                        return;
                    }
                }

                configVo.setMoShi(tagInt);
                FileUtil.saveFile("configVo"+GlobalData.searchCoreId, JSON.toJSONString(configVo));

                Util.guanBiDialog();
            }
        });

        // Kept in fields so changLiangClick can update the dialog's switch and label.
        changLiangSwitchId = dialog.findViewById(R.id.changLiangSwitchId);
        changLiangStateId = dialog.findViewById(R.id.changLiangStateId);
        if(GlobalData.sheZhiVo.getChangLiangTingFlag() == 1){
            changLiangSwitchId.setChecked(true);
            changLiangStateId.setText("已打开");
        }else{
            changLiangSwitchId.setChecked(false);
            changLiangStateId.setText("已关闭");
        }
    }

    private float beiSuJiaOrJian(float beiSu, boolean jiaOrJian){
        // The speed is truncated to tenths, stepped by one tenth and divided back with BigDecimal,
        // then clamped to 0.5 through 5. Examples: 1.25 up gives 13 and then 1.3; 0.5 down gives
        // 0.4, which is clamped to 0.5.
        int anInt = ((int) (beiSu * 10));

        if(jiaOrJian){
            anInt += 1;
        }else{
            anInt -= 1;
        }

        BigDecimal bigDecimal1 = new BigDecimal(anInt+"");
        BigDecimal bigDecimal2 = new BigDecimal(10);
        BigDecimal divide = bigDecimal1.divide(bigDecimal2,1,RoundingMode.DOWN);
        float beiSu1 = divide.floatValue();
        if(beiSu1 < 0.5){
            beiSu1 = 0.5f;
        }else if(beiSu1 > 5){
            beiSu1 = 5f;
        }
        return beiSu1;
    }

    private TextView changLiangStateId;
    private Switch changLiangSwitchId;
    public void changLiangClick(View v){
        // Flag 1 means the screen stays on and 2 means off. The window flag is changed at once and
        // the setting is saved to "sheZhiVoStr".
        if(GlobalData.sheZhiVo.getChangLiangTingFlag() == 1){
            GlobalData.sheZhiVo.setChangLiangTingFlag(2);
            changLiangSwitchId.setChecked(false);
            changLiangStateId.setText("已关闭");

            //停止屏幕常亮
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            GlobalData.sheZhiVo.setChangLiangTingFlag(1);
            changLiangSwitchId.setChecked(true);
            changLiangStateId.setText("已打开");

            //保持长亮状态
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            isUploadSheZhi = true;
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        } catch (Exception e) {
            Util.showModal("保存设置报错");
        }
    }

    private float getBeiSuF(int progress){
        // Integer division drops the last digit before dividing by 10, so progress 157 becomes 15
        // and then 1.5.
        BigDecimal bigDecimal1 = new BigDecimal(progress / 10);
        BigDecimal bigDecimal2 = new BigDecimal(10);
        BigDecimal divide = bigDecimal1.divide(bigDecimal2, 1, RoundingMode.DOWN);
        float beiSuF = divide.floatValue();
        return beiSuF;
    }

    private int getZqF(int progress){
        // Bands are uneven: level 0 covers -49 through 600, and each positive level spans up to
        // 1000. Examples: 601 gives 1, -50 gives -1. Values outside -2500 to 5000 give 0.
        int zq1 = 0;
        if(progress>=-2500 & progress<=-2000){
            zq1=-5;
        }else if(progress>-2000 & progress<=-1500){
            zq1=-4;
        }else if(progress>-1500 & progress<=-1000){
            zq1=-3;
        }else if(progress>-1000 & progress<=-500){
            zq1=-2;
        }else if(progress>-500 & progress<=-50){
            zq1=-1;
        }else if(progress>-50 & progress<=600){
            zq1=0;
        }else if(progress>600 & progress<=1300){
            zq1=1;
        }else if(progress>1300 & progress<=2300){
            zq1=2;
        }else if(progress>2300 & progress<=3300){
            zq1=3;
        }else if(progress>3300 & progress<=4300){
            zq1=4;
        }else if(progress>4300 & progress<=5000){
            zq1=5;
        }
        return zq1;
    }


    //设置定时---------------------------------------------------------------------
    private Switch ziDongDingShiSwitchId;
    private TextView dingShiButId;
    public void dingShiClick(View view) {
        // Any open dialog is closed first, because Util keeps one dialog at a time for the close
        // and guanBiDialog calls.
        Util.guanBiDialog();

        final View dialog = Util.getDialog(context, R.layout.dialog_dingshixin);

        ziDongDingShiSwitchId = (Switch) dialog.findViewById(R.id.ziDongDingShiSwitchId);
        ziDongDingShiStateId = (TextView) dialog.findViewById(R.id.ziDongDingShiStateId);
        final EditText jiShuTextId = (EditText) dialog.findViewById(R.id.jiShuTextId);
        final EditText xiaoShiTextId = (EditText) dialog.findViewById(R.id.xiaoShiTextId);
        final EditText fenZhongTextId = (EditText) dialog.findViewById(R.id.fenZhongTextId);
        TextView cancelTextId = (TextView) dialog.findViewById(R.id.tv_cancel2);
        TextView qiDongDingShiId = (TextView) dialog.findViewById(R.id.qiDongDingShiId);
        Button fenZhongId1 = (Button) dialog.findViewById(R.id.fenZhongId1);
        Button fenZhongId2 = (Button) dialog.findViewById(R.id.fenZhongId2);
        Button fenZhongId3 = (Button) dialog.findViewById(R.id.fenZhongId3);
        Button fenZhongId4 = (Button) dialog.findViewById(R.id.fenZhongId4);

        Button jiShuId1 = (Button) dialog.findViewById(R.id.jiShuId1);
        Button jiShuId2 = (Button) dialog.findViewById(R.id.jiShuId2);
        Button jiShuId3 = (Button) dialog.findViewById(R.id.jiShuId3);
        Button jiShuId4 = (Button) dialog.findViewById(R.id.jiShuId4);

        //自动定时开关状态
        String ziDongDingShiStr = FileUtil.readFileNei("ziDongDingShiStr");
        // Only the stored value "1" counts as on.
        if("1".equals(ziDongDingShiStr)){
            ziDongDingShiSwitchId.setChecked(true);
            ziDongDingShiStateId.setText("已打开");
        }else{
            ziDongDingShiSwitchId.setChecked(false);
            ziDongDingShiStateId.setText("已关闭");
        }

        final CustomNumberPicker xiaoShiNumId = dialog.findViewById(R.id.xiaoShiNumId);
        final CustomNumberPicker fenZhongNumId = dialog.findViewById(R.id.fenZhongNumId);

        // Hours run from 0 to 12 and minutes from 0 to 59. Picker changes are copied into the text
        // fields, which the start button reads.
        xiaoShiNumId.setMaxValue(12);
        // 设置最小值
        xiaoShiNumId.setMinValue(0);
        // 设置最大值
        fenZhongNumId.setMaxValue(59);
        // 设置最小值
        fenZhongNumId.setMinValue(0);

        //禁止选择器内部获取焦点
        xiaoShiNumId.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        fenZhongNumId.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 当值发生改变时调用
        xiaoShiNumId.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                xiaoShiTextId.setText(newVal + "");
            }
        });

        // 当值发生改变时调用
        fenZhongNumId.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fenZhongTextId.setText(newVal + "");
            }
        });

        // Up to four recent minute presets fill the first four buttons; extra entries are ignored.
        // fenZhongClick serves both minute and episode buttons and tells them apart by the text
        // suffix.
        List<Integer> dingShiList = GlobalData.sheZhiVo.getDingShiList();
        for (int i = 0; i < dingShiList.size(); i++) {
            Integer integer = dingShiList.get(i);
            String str = integer + "分钟";
            if (i == 0) {
                fenZhongClick(fenZhongId1,str);
            } else if (i == 1) {
                fenZhongClick(fenZhongId2,str);
            } else if (i == 2) {
                fenZhongClick(fenZhongId3,str);
            } else if (i == 3) {
                fenZhongClick(fenZhongId4,str);
            }
        }

        List<Integer> jiShuList = GlobalData.sheZhiVo.getJiShuList();
        for (int i = 0; i < jiShuList.size(); i++) {
            Integer integer = jiShuList.get(i);
            String str = integer + "集停";
            if (i == 0) {
                fenZhongClick(jiShuId1,str);
            } else if (i == 1) {
                fenZhongClick(jiShuId2,str);
            } else if (i == 2) {
                fenZhongClick(jiShuId3,str);
            } else if (i == 3) {
                fenZhongClick(jiShuId4,str);
            }
        }

        //已启动定时时，回显当前设置
        boolean isQiDong = GlobalData.isQiDong;
        // A running timer is shown again in the fields: episodes when jiShu is set, otherwise
        // hours and minutes.
        if(isQiDong){
            if(GlobalData.jiShu == 0){
                xiaoShiTextId.setText(GlobalData.shi + "");
                fenZhongTextId.setText(GlobalData.fen + "");
                xiaoShiNumId.setValue(GlobalData.shi);
                fenZhongNumId.setValue(GlobalData.fen);
            }else{
                jiShuTextId.setText(GlobalData.jiShu + "");
            }
        }

        jiShuTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Episodes and hours/minutes exclude each other: typing episodes clears the time
            // fields, and typing time clears the episodes. Three or more digits become "99". That
            // setText calls this watcher again with "99", which then clears the time fields.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonUtil.i(tag, "123");
                String text = s.toString();
                if(StringUtil.isNotEmpty(text)){
                    if(text.length() >= 3){
                        jiShuTextId.setText("99");
                        Util.showToast("最多99集");
                        return;
                    }

                    String dingShiXiaoShiOld = xiaoShiTextId.getText().toString();
                    String dingShiFenZhongOld = fenZhongTextId.getText().toString();
                    if(StringUtil.isNotEmpty(dingShiXiaoShiOld)){
                        xiaoShiTextId.setText("");
                        xiaoShiNumId.setValue(0);
                    }

                    if(StringUtil.isNotEmpty(dingShiFenZhongOld)){
                        fenZhongTextId.setText("");
                        fenZhongNumId.setValue(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        xiaoShiTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than two digits, or a value above 12, becomes "12". Otherwise the picker
                // follows the field.
                String text = s.toString();
                if(StringUtil.isNotEmpty(text)){
                    if(text.length() > 2){
                        xiaoShiTextId.setText("12");
                        Util.showModal("最多12");
                        return;
                    }

                    Integer number = Integer.valueOf(text);
                    if(number > 12){
                        xiaoShiTextId.setText("12");
                        Util.showModal("最多12");
                        return;
                    }

                    xiaoShiNumId.setValue(number);

                    String jiShuTextStr = jiShuTextId.getText().toString();
                    if(StringUtil.isNotEmpty(jiShuTextStr)){
                        jiShuTextId.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fenZhongTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than two digits, or a value above 59, becomes "59". Otherwise the picker
                // follows the field.
                String text = s.toString();

                if(StringUtil.isNotEmpty(text)) {
                    if (text.length() > 2) {
                        fenZhongTextId.setText("59");
                        Util.showModal("最多59");
                        return;
                    }

                    Integer number = Integer.valueOf(text);
                    if (number > 59) {
                        fenZhongTextId.setText("59");
                        Util.showModal("最多59");
                        return;
                    }

                    fenZhongNumId.setValue(number);
                    String jiShuTextStr = jiShuTextId.getText().toString();
                    if (StringUtil.isNotEmpty(jiShuTextStr)) {
                        jiShuTextId.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        qiDongDingShiId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty episode field means a time timer. A number that cannot be parsed closes
                // the dialog with a modal. A parsed 0 also falls through to the time path.
                String jiShuStr = jiShuTextId.getText().toString();
                if (StringUtil.isEmpty(jiShuStr)) {
                    GlobalData.jiShu = 0;
                } else {
                    try {
                        GlobalData.jiShu = Integer.valueOf(jiShuStr);
                    } catch (Exception e) {
                        Util.showModal("失败：按集关闭-输入的集数太多了，请重新输入");
                        Util.guanBiDialog();
                        return;
                    }
                }

                if (GlobalData.jiShu == 0) {
                    String xiaoShi2 = xiaoShiTextId.getText().toString();
                    String fenZhong2 = fenZhongTextId.getText().toString();

                    if (StringUtil.isEmpty(xiaoShi2)) {
                        xiaoShi2 = "0";
                    }

                    if (StringUtil.isEmpty(fenZhong2)) {
                        fenZhong2 = "0";
                    }

                    // Empty fields count as 0. Total minutes are hours × 60 + minutes, so 1 hour
                    // 30 gives 90; a total of 0 is refused.
                    if (xiaoShi2.length() > 2) {
                        xiaoShi2 = "23";
                    }
                    if (fenZhong2.length() > 2) {
                        fenZhong2 = "59";
                    }

                    GlobalData.shi = Integer.valueOf(xiaoShi2);
                    GlobalData.fen = Integer.valueOf(fenZhong2);

                    if(GlobalData.shi > 23){
                        Util.showToast("小时数不允许大于23");
                        return;
                    }

                    if(GlobalData.fen > 59){
                        Util.showToast("分钟数不允许大于59");
                        return;
                    }

                    int zongFenZhong = GlobalData.shi * 60 + GlobalData.fen;
                    if (zongFenZhong == 0) {
                        Util.showToast("失败：请选择时间或集数");
                        return;
                    }

                    ActivityAiBoFang.this.setFenZhong(zongFenZhong);
                } else {
                    GlobalData.shi = 0;
                    GlobalData.fen = 0;
                    ActivityAiBoFang.this.setJiShu(GlobalData.jiShu);
                }

                // Starting either kind of timer starts playback when it is paused.
                GlobalData.isQiDong = true;
                if (!ExoUtil.isPlaying()) {
                    ExoUtil.start();
                }

                Util.guanBiDialog();
            }
        });

        cancelTextId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only clears the running flag and resets the label; dingShiTime is left as
                // is.
                GlobalData.isQiDong = false;
                dingShiButId.setText("定时");
                Util.guanBiDialog();
            }
        });
    }

    public void ziDongDingShiClick(View v){
        // Toggles the stored auto-timer setting between "1" and "2" and updates the dialog's
        // switch and label.
        String ziDongDingShiStr = FileUtil.readFileNei("ziDongDingShiStr");
        if("1".equals(ziDongDingShiStr)){
            ziDongDingShiSwitchId.setChecked(false);
            ziDongDingShiStateId.setText("已关闭");
            FileUtil.saveFileNei("ziDongDingShiStr","2");
        }else{
            ziDongDingShiSwitchId.setChecked(true);
            ziDongDingShiStateId.setText("已打开");
            FileUtil.saveFileNei("ziDongDingShiStr","1");
        }
    }

    private void fenZhongClick(final Button fenZhongId, String fenZhongStr) {
        fenZhongId.setText(fenZhongStr);
        fenZhongId.setVisibility(View.VISIBLE);
        fenZhongId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A minute button such as "90分钟" gives 90 minutes, so shi 1 and fen 30. An episode
                // button sets jiShu and clears hours and minutes.
                String fenZhongStr2 = fenZhongId.getText().toString();
                if (fenZhongStr2.contains("分钟")) {
                    Integer shYong = Integer.valueOf(fenZhongStr2.replace("分钟", ""));
                    GlobalData.shi = shYong / 60;
                    GlobalData.fen = shYong - GlobalData.shi * 60;

                    ActivityAiBoFang.this.setFenZhong(shYong);
                    GlobalData.jiShu = 0;
                } else {
                    Integer shYong = Integer.valueOf(fenZhongStr2.replace("集停", ""));
                    GlobalData.jiShu = shYong;
                    ActivityAiBoFang.this.setJiShu(shYong);
                    GlobalData.shi = 0;
                    GlobalData.fen = 0;
                }

                GlobalData.isQiDong = true;
                if (!ExoUtil.isPlaying()) {
                    ExoUtil.start();
                }

                Util.guanBiDialog();
            }
        });
    }

    private void setJiShu(int xuanZheJiShuInt) {
        // Records the timer type, then puts the chosen count first in the recent list. Up to three
        // older entries follow, skipping the one equal to the choice; Integer compared with int is
        // unboxed, so the values are compared. Example: [3,5,8,10] with 5 chosen gives [5,3,8,10].
        FileUtil.saveFileNei("dingShiLeiXing","jiShu");

        List<Integer> newJishuList = new ArrayList<>();
        newJishuList.add(xuanZheJiShuInt);

        List<Integer> jiShuList = GlobalData.sheZhiVo.getJiShuList();
        for (int i = 0; i < jiShuList.size(); i++) {
            if (newJishuList.size() > 3) {
                break;
            }

            Integer integer = jiShuList.get(i);
            if(integer != xuanZheJiShuInt){
                newJishuList.add(integer);
            }
        }

        try {
            isUploadSheZhi = true;
            GlobalData.sheZhiVo.setJiShuList(newJishuList);
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        } catch (Exception e) {
            Util.showModal("保存设置报错");
        }
    }

    private void setFenZhong(int xuanZheFenZhongInt) {
        FileUtil.saveFileNei("dingShiLeiXing","fenZhong");

        // Minutes are turned into milliseconds, so 90 gives 5400000.
        GlobalData.dingShiTime = xuanZheFenZhongInt * 60 * 1000;
        if (GlobalData.dingShiTime == 0) {
            Util.showToast("时间不允许为0，请重新选择时间！！！");
            return;
        }

        // The end clock time is worked out in minutes of the day. Example: at 23:40 plus 30, the
        // sum is 1450, so the hour is 24, which becomes 0 with minute 10, and the date moves to
        // the next day.
        Date date = new Date();
        int hour = date.getHours();
        int minutes = date.getMinutes();

        //真实定时时间=当前时间  +  定时时间
        int add = hour * 60 + minutes + xuanZheFenZhongInt;

        int shi = add / 60;
        int fen = add - shi * 60;
        if (shi >= 24) {
            shi -= 24;
            GlobalData.dingShiRiQi = DateUtil.addDay(date, 1);
        } else {
            GlobalData.dingShiRiQi = DateUtil.dateToStr();
        }
        GlobalData.dingShiShi = shi;
        GlobalData.dingShiFen = fen;

        // The recent minute list is rebuilt like the episode list: the choice first, then at most
        // three other earlier values, four in all.
        List<Integer> newFenZhongList = new ArrayList<>();
        newFenZhongList.add(xuanZheFenZhongInt);

        List<Integer> dingShiList = GlobalData.sheZhiVo.getDingShiList();
        for (int i = 0; i < dingShiList.size(); i++) {
            if (newFenZhongList.size() > 3) {
                break;
            }

            Integer integer = dingShiList.get(i);
            if(integer != xuanZheFenZhongInt){
                newFenZhongList.add(integer);
            }
        }

        try {
            isUploadSheZhi = true;
            GlobalData.sheZhiVo.setDingShiList(newFenZhongList);
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        } catch (Exception e) {
            Util.showModal("保存设置报错");
        }
    }

    //换源回调改为 搜索页面来
    public void huanYuanClick(View view){
        SearchVo searchVoBo = GlobalData.searchVoBo;
        // Local books cannot change source.
        if (GlobalData.kanShuBenDi.equals(searchVoBo.getCore())) {
            Util.showToast("本地书籍：不支持该功能");
            return;
        }

        String title = searchVoBo.getTitle();
        String kw = title;
        // The search field starts with at most the first 8 characters of the title.
        if(kw.length()>8){
            kw = kw.substring(0,8);
        }
        final EditText editText = new EditText(context);
        editText.setText(""+kw);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Spaces are removed. An empty keyword or one with punctuation keeps the user
                // here; otherwise a search page opens if none exists, and the album page and this
                // page close.
                String kw2 = editText.getText().toString().replace(" ", "");
                if(StringUtil.isEmpty(kw2)){
                    Util.showModal("请先输入要搜索的词语");
                    return;
                }else if(StringUtil.isFuHao(kw2)){
                    Util.showModal("关键词不允许有标点符号。如果搜不到，可以减少关键词");
                    return;
                }

                if(ActivitySouSuoWb.instance == null){
                    Context contextTemp = GlobalData.contextTemp;
                    Intent intent = new Intent(contextTemp, ActivitySouSuoWb.class);

                    intent.putExtra("kw",kw2);

                    contextTemp.startActivity(intent);
                }

                if(null != ActivityZhuanJi.instance){
                    ActivityZhuanJi.instance.finish();
                }

                ActivityAiBoFang.this.finish();
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("换源提示")
                .setPositiveButton("确定",okClick)
                .setCancelable(true)
                .setView(editText)
                .setMessage("请输入书名，不要有其它词语。这样才可以搜到更多资源！！！")
                .setNegativeButton("取消",null)
                .show();
    }

    //列表点击--------------------------
    public void lieBiaoClick(View v){
        if(GlobalData.searchVoBo==null){
            finish();
            return;
        }

        // Local music saves its folder path and opens the local list; other items open their album
        // page. Either way this page closes, and no new page opens when one already exists.
        String core = GlobalData.searchVoBo.getCore();
        if(core.equals(GlobalData.benDiYinYue)){//音乐
            if(ActivityYinYueBenDi.instance == null){
                String fromUrl = GlobalData.searchVoBo.getFromUrl();
                FileUtil.saveFile("benDiYinYueLuJing",fromUrl);

                Intent intent = new Intent(context, ActivityYinYueBenDi.class);
                startActivity(intent);
            }

            finish();
        }else{
            if(ActivityZhuanJi.instance == null){
                ZhuanJiLuoJi.getInstance().tiaoZhuanJi(GlobalData.searchVoBo);
            }

            finish();
        }
    }

    public void xiaZaiClick(View view){
        SearchVo searchVoBo = GlobalData.searchVoBo;
        if(searchVoBo==null){
            finish();
            return;
        }

        String core = searchVoBo.getCore();
        if(core.contains("ShouYinJi")){//收音机。直播。
            Util.showModal("收音机：不支持下载");
            return;
        }

        if(GlobalData.benDiYinYue.equals(core) || GlobalData.kanShuBenDi.equals(core)){
            Util.showModal("本地文件：不用下载");
            return;
        }

        // Download support is looked up by button marker plus core; only an entry whose "xiaZai"
        // is not "2" opens the download page with the serialized item.
        JSONObject map = GlobalData.ziYuanNameMapZj.get(searchVoBo.getAnNiuBiaoZhi()+core);
        if(map != null){
            String xiaZai = map.getString("xiaZai");
            if(!"2".equals(xiaZai)){//可下载
                String searchVoStr = JSON.toJSONString(GlobalData.searchVoBo);
                Intent intent = new Intent(context, ActivityZhuanJiXiaZai.class);
                intent.putExtra("searchVoStr",searchVoStr);
                startActivity(intent);
                return;
            }
        }

        Util.showModal("该资源不支持下载");
    }

    public void houTaiJiaoChengClick(View view) {
        Util.guanBiDialog();
        Intent intent = new Intent(context, ActivityHouTai.class);
        startActivity(intent);
    }

    //背景页面
    public void yeJianClick(View view){
        // Opening the background page also closes the album page and this page, so both are
        // rebuilt with the new background.
        Util.guanBiDialog();
        Intent intent = new Intent(context,ActivityBeiJing.class);
        startActivity(intent);

        if(ActivityZhuanJi.instance != null){
            ActivityZhuanJi.instance.finish();
        }

        finish();
    }

    //刷新播放地址
    public void shuaXinClick(View view) {
        if(GlobalData.benDiYinYue.equals(GlobalData.searchVoBo.getCore())){
            Util.showModal("本地音乐：不支持联网刷新");
            return;
        }else if(GlobalData.kanShuBenDi.equals(GlobalData.searchVoBo.getCore())){
            Util.showModal("本地文件：不支持联网刷新");
            return;
        }

        // A non-zero timeOutFlag means the runnable's counter is running, so a refresh would
        // overlap the parsing in progress.
        if(GlobalData.timeOutFlag != 0){
            Util.showModal("播放器正在解析数据,请稍等一会再刷新");
            return;
        }

        try {
            // For the listen player, a downloaded file is deleted first (checking one variant,
            // then the other) so the refresh fetches again. With no file, refresh is allowed only
            // when playback is not normal and not playing. Other players are limited to one
            // refresh per 30 seconds.
            if(GlobalData.tingShu.equals(GlobalData.searchVoBo.getAnNiuBiaoZhi())){//听书播放器
                //继续播放判断
                AlbumVo albumVoBo = GlobalData.albumVoBo;
                if(XiaZaiUtil.existsTing(albumVoBo, false)){
                    String xiaFilePath = XiaZaiUtil.getXiaFilePath(albumVoBo, false);
                    FileUtil.deleteNeiBuOne(xiaFilePath);
                }else if(XiaZaiUtil.existsTing(albumVoBo, true)){
                    String xiaFilePath = XiaZaiUtil.getXiaFilePath(albumVoBo, true);
                    FileUtil.deleteNeiBuOne(xiaFilePath);
                }else{
                    if(GlobalData.isZhengChang || ExoUtil.isPlaying()){
                        Util.showModal("播放失败的时候，才可以刷新");
                        return;
                    }
                }
            }else{
                boolean quChong = CommonUtil.quChong("shuanXinTts", 30 * 1000);
                if(quChong) {
                    Util.showModal("太快了，请稍等30秒再刷新。");
                    return;
                }
            }
        } catch (Exception e) {
            GlobalData.duration = 0;
        }

        if(GlobalData.kanShu.equals(GlobalData.searchVoBo.getAnNiuBiaoZhi())){//看书播放器
            GlobalData.searchVoBo.setBeiYong5("");//清除标记
        }

        BoLuoJi.shuaXin();
    }

    public void zhuanLingPaiClick(View view) {
        Util.guanBiDialog();
        Intent intent = new Intent(context, ActivityLingPai.class);
        startActivity(intent);
    }

    public void sheZhiClick(View view) {
        Util.guanBiDialog();
        Intent intent = new Intent(context, ActivitySheZhi.class);
        startActivity(intent);
    }

    public void fenXiangClick(View view) {
        Util.guanBiDialog();
        FenXiangLuoJi.set(GlobalData.searchVoBo);
    }

    //跳转到看书页面
    public void kanShuClick(View view) {
        SearchVo searchVoBo = GlobalData.searchVoBo;
        if(searchVoBo == null){
            finish();
            return;
        }

        AlbumVo albumVoBo = GlobalData.albumVoBo;
        try {
            //记录当前段落，去掉末尾两个字符
            String duanText = TtsLxLj.textList.get(TtsLxLj.getCurrentPosition());
            if(duanText.length() > 2){
                TtsLxLj.duanText = duanText.substring(0, duanText.length() - 2);
            }else{
                TtsLxLj.duanText = duanText;
            }
        } catch (Exception e) {}

        TtsLxLj.setJinRu(albumVoBo.getAlbumId(), "2");
        // If the reading page cannot be opened, the player keeps running. Otherwise the time is
        // reset to 0, the player is released and this page closes.
        if(!ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVoBo, albumVoBo)){
            return;
        }
        BoLuoJi.setCurrentTime(searchVoBo, 0);
        ExoUtil.release();
        finish();
    }

    //隐藏信息流
    public void yinCangXxl1(){
        xinXiLiu1Id.setVisibility(View.GONE);
        xinXiLiu2Id.setVisibility(View.GONE);
    }

    //精华点击
    public void jingHuaClick(View view) {
        Context contextTemp = GlobalData.contextTemp;
        Intent intent = new Intent(contextTemp, ActivityJingHua.class);

        // The item and album are passed to the next page as JSON strings; the page is closed
        // before the player is released.
        String searchVoStr = JSON.toJSONString(GlobalData.searchVoBo);
        String albumStr = JSON.toJSONString(GlobalData.albumVoBo);

        intent.putExtra("searchVoStr",searchVoStr);
        intent.putExtra("albumVoStr",albumStr);
        contextTemp.startActivity(intent);

        finish();
        ExoUtil.release();
    }

    //==========================================文稿滚动样式start================================
    public void wenGaoClick(View v){
        try {
            // Only flag 2 turns the transcript on; any other value, including 1, turns it off and
            // sets 2. Turning it off also removes the floating TTS button. The icon is then
            // redrawn with the same mapping used in onStart.
            if(GlobalData.sheZhiVo.getWenGaoFlag() == 2){
                wenGaoId.setText("文稿开");
                GlobalData.sheZhiVo.setWenGaoFlag(1);

                boTextLinerId.setVisibility(View.VISIBLE);
                shiJianTiaoId.setVisibility(View.GONE);
                boImage1Id.setVisibility(View.GONE);

                //标题不显示
                BoLuoJi.boTitleId.setVisibility(View.GONE);
                BoLuoJi.setTitle(GlobalData.albumVoBo);

                //颜色显示
                TtsLxLj.setYanSe();
            }else{
                wenGaoId.setText("文稿关");
                GlobalData.sheZhiVo.setWenGaoFlag(2);

                boTextLinerId.setVisibility(View.GONE);
                shiJianTiaoId.setVisibility(View.VISIBLE);
                boImage1Id.setVisibility(View.VISIBLE);
                //显示标题
                BoLuoJi.boTitleId.setVisibility(View.VISIBLE);
                BoLuoJi.setTitle(GlobalData.albumVoBo);
                BoLuoJi.boSearchTitleId.setText(GlobalData.searchVoBo.getTitle());

                //删除view
                Util.xuanFuTcDelete(TtsLxLj.xuanFuAnNiu);
                TtsLxLj.xuanFuAnNiu = null;
            }

            isUploadSheZhi = true;
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));

            //图片显示
            if(ExoUtil.isPlaying()){
                if(GlobalData.isTtsBfq){
                    if(GlobalData.sheZhiVo.getWenGaoFlag() == 1){
                        boFangId.setImageResource(R.drawable.t1_zan_ting);
                    }else{
                        boFangId.setImageResource(R.drawable.t1_zan_ting_lv);
                    }
                }else{
                    boFangId.setImageResource(R.drawable.t1_zan_ting_lv);
                }
            }else{
                if(GlobalData.isTtsBfq){
                    if(GlobalData.sheZhiVo.getWenGaoFlag() == 1){
                        boFangId.setImageResource(R.drawable.t1_bo);
                    }else{
                        boFangId.setImageResource(R.drawable.t1_bo_lv);
                    }
                }else{
                    boFangId.setImageResource(R.drawable.t1_bo_lv);
                }
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
    }
    //==========================================文稿滚动样式end================================
}
