/*
 * Shows one book chapter at a time as horizontally swiped pages in a ViewPager2, and joins the
 * previous or next chapter onto the pages so that swiping can cross chapter boundaries. After
 * JiLuLuoJi.gengXinZhuanJi answers, boFang1 gets the chapter text from a downloaded copy, a local
 * book or a network call, and all three paths end in boFang2. boFang2 splits the text into pages
 * with PageSplit and caches them in windowMap by trackId. windowType then decides whether those
 * pages start a fresh adapter (match) or are joined before (left) or after (right) the chapter
 * named by trackIdDangQian. The page-change callback saves progress and starts the previous or
 * next chapter load when the reader reaches the outer edge of the window. A repeating Handler task
 * refreshes the clock and battery text every 10 seconds between onResume and onPause.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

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
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.db.vo.ShuQianVo;
import cn.ms.fenye.NovelContentPage;
import cn.ms.fenye.PageAdapter;
import cn.ms.fenye.PageSplit;
import cn.ms.gao.util.ChaPingUtil;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAi2KanShu extends KanShuJc {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null once this screen has been destroyed.
     */
    public static ActivityAi2KanShu instance;

    private String tag = "2KanShu接口";
    /**
     * Built once in onCreate and handed to every PageAdapter that boFang2 creates, so taps on any
     * page go through the same left, middle and right zone logic.
     */
    private View.OnTouchListener onTouchListener;
    private ViewPager2 pageView;
    /**
     * Replaced by a new PageAdapter each time boFang2 builds a window; onPageSelected and the edge
     * checks read pages from it by adapter position.
     */
    PageAdapter adapter;
    //当前是上一章下一章，还是首次读取
    private WindowType windowType = WindowType.match;
    /**
     * trackId of the page shown at the previous selection; when it differs from the new page's
     * trackId, the reader has entered another chapter, and history is saved. It starts as null, so
     * the first selection always saves.
     */
    private String trackIdTemp111;
    /**
     * Chapter whose pages anchor the window. The match branch of boFang2 sets it, and so does
     * every page selection. The left and right merges look its pages up in windowMap.
     */
    private String trackIdDangQian;
    /**
     * Turned on by the chapter buttons and turned off once a "no previous/next chapter" toast has
     * been shown. Loads started from page swipes therefore stay silent unless the flag is still
     * on.
     */
    private boolean isTiShi;
    /**
     * Set by the next-chapter button. In the match branch of boFang2 it makes the new chapter pull
     * its previous chapter in front at once, and it is then cleared.
     */
    private boolean isXiaClick;
    /**
     * Pages already split for each chapter, keyed by trackId. A left or right merge reuses an
     * entry here instead of splitting the text again.
     */
    private Map<String, List<NovelContentPage>> windowMap = new HashMap<>();
    /**
     * Adapter position of the page last selected; zuoBian and youBian step one position from it.
     */
    int pageHcIndex;
    /**
     * Created with the activity, so it posts to the main thread's queue, where ydRunnable touches
     * views.
     */
    Handler ydHandler = new Handler();
    Runnable ydRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that the value is already in place while the base
        // class's onCreate runs.
        yeMianInt = 2;
        super.onCreate(savedInstanceState);
        instance = this;
        // neiRongId receives the full chapter text in boFang2 and is passed to PageSplit.getPage,
        // which splits that text into pages.
        neiRongId = (TextView) findViewById(R.id.neiRongId);
        pageView = (ViewPager2) findViewById(R.id.viewPager2Id);
        //让ViewPager2横向滑动
        pageView.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Both inherited fields must be filled before this screen opens. Without them the screen
        // shows a toast and closes before any loading or listener setup happens.
        if (searchVo == null || albumVoTemp == null) {
            Util.showToast(GlobalData.sheZhiVo.getFanYeMoShi() + "看书2页面数据出错，请重新打开软件");
            finish();
            return;
        }
        // Callback handed to JiLuLuoJi.gengXinZhuanJi. On any message it closes the loading
        // dialog, reloads the cached chapter list for the search's current pageNo into
        // GlobalData.albumVoListKan, and opens albumVoTemp. Any exception is caught and reported
        // in a modal.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    LoadingDialog.cancel();
                    // The cache key joins albumId, the literal "Album", core and pageNo; for
                    // example, album "A1", core "x" and page 3 give "A1Albumx3". The
                    // chapter-stepping methods below use the same key.
                    String result = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
                    if (StringUtil.isNotEmpty(result)) {
                        GlobalData.albumVoListKan = JSON.parseArray(result, AlbumVo.class);
                    }
                    boFang1(albumVoTemp);
                } catch (Exception e) {
                    Util.showModal("数据显示失败");
                    CommonUtil.i(tag, "", e);
                }
            }
        };
        JiLuLuoJi.gengXinZhuanJi(searchVo, handler);
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (GlobalData.sheZhiVo.getZuoBianFanYe() == 1) {
                            float x = event.getX();
                            int width = pageView.getWidth();
                            // The width is split into thirds: with a width of 1080, widthTemp is
                            // 360 and widthTemp2 is 720. x below 360 is the left zone, x above 720
                            // is the right zone, and anything else is the middle.
                            int widthTemp = width / 3;
                            int widthTemp2 = width - widthTemp;
                            // In this mode both outer zones move forward, so only the volume-up
                            // key or a swipe goes back.
                            if (x < widthTemp) {
                                // 处理左边区域点击
                                youBian();
                            } else if (x > widthTemp2) {
                                // 处理右边区域点击
                                youBian();
                            } else {
                                // 处理中间区域点击
                                zhongJian();
                            }
                        } else {
                            float x = event.getX();
                            int width = pageView.getWidth();
                            int widthTemp = width / 3;
                            int widthTemp2 = width - widthTemp;
                            if (x < widthTemp) {
                                // 处理左边区域点击
                                zuoBian();
                            } else if (x > widthTemp2) {
                                // 处理右边区域点击
                                youBian();
                            } else {
                                // 处理中间区域点击
                                zhongJian();
                            }
                        }
                        break;
                    // While the menu flag isCaiDan is on, any drag calls zhongJian, which the
                    // middle-zone tap also calls. Move events are always reported as consumed.
                    case MotionEvent.ACTION_MOVE:
                        if (isCaiDan) {
                            zhongJian();
                        }
                        return true;
                    // Actions other than down, up and move are not consumed.
                    default:
                        return false;
                }
                return true;
            }
        };
        // 监听 滑动到下一页 事件
        pageView.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int index) {
                super.onPageSelected(index);
                //当前第几页
                pageHcIndex = index;
                //当前显示的页
                pageVo = adapter.get(index);
                // trackId of the chapter that the newly selected page belongs to.
                String trackId = pageVo.getAlbumVo().getTrackId();
                // Any chapter's first page updates the global current chapter and its saved order
                // number. A load of the previous chapter starts only when this chapter is also the
                // one at adapter position 0, meaning the reader is at the left edge of the window.
                if (pageVo.isStartPage()) {
                    //设置全局，单击【下一页】按钮，使用
                    GlobalData.albumVoKan = pageVo.getAlbumVo();
                    AlbumVo albumVoWeiYi = adapter.get(0).getAlbumVo();
                    ZhuanJiLuoJi.getInstance().setOrderNo(searchVo, GlobalData.albumVoKan.getOrderNo());
                    if (trackId.equals(albumVoWeiYi.getTrackId())) {
                        CommonUtil.i(tag, "左边-到达窗口的最后");
                        windowType = WindowType.left;
                        boShangFangFa();
                    }
                } else if (pageVo.isEndPage()) {
                    //设置全局，单击【下一页】按钮，使用
                    GlobalData.albumVoKan = pageVo.getAlbumVo();
                    ZhuanJiLuoJi.getInstance().setOrderNo(searchVo, GlobalData.albumVoKan.getOrderNo());
                    AlbumVo albumVoHouMianOne = adapter.get(adapter.getItemCount() - 1).getAlbumVo();
                    if (trackId.equals(albumVoHouMianOne.getTrackId())) {
                        CommonUtil.i(tag, "右边-到达窗口的最后");
                        windowType = WindowType.right;
                        boXiaFangFa();
                    }
                }
                //避免等待10秒时间
                //手动赶紧修改数据
                //设置电量，时间，和其他数据
                int shangIndex = index - 1;
                if (shangIndex > -1) {
                    NovelContentPage pageVoTemp = adapter.get(shangIndex);
                    TextView shiJianId = pageVoTemp.getShiJianId();
                    if (null != shiJianId) {
                        TextView dianLiangId = pageVoTemp.getDianLiangId();
                        shiJianId.setText(DateUtil.dateToString(new Date(), "HH:mm"));
                        dianLiangId.setText("" + CommonUtil.getDianLiang());
                    }
                }
                int xiaIndex = index + 1;
                if (xiaIndex != adapter.getItemCount()) {
                    NovelContentPage pageVoTemp = adapter.get(xiaIndex);
                    TextView shiJianId = pageVoTemp.getShiJianId();
                    if (null != shiJianId) {
                        TextView dianLiangId = pageVoTemp.getDianLiangId();
                        shiJianId.setText(DateUtil.dateToString(new Date(), "HH:mm"));
                        dianLiangId.setText("" + CommonUtil.getDianLiang());
                    }
                }
                //修改当前的时间和电量
                TextView shiJianId = pageVo.getShiJianId();
                if (null != shiJianId) {
                    TextView dianLiangId = pageVo.getDianLiangId();
                    shiJianId.setText(DateUtil.dateToString(new Date(), "HH:mm"));
                    dianLiangId.setText("" + CommonUtil.getDianLiang());
                }
                // Runs only when the chapter changes, not on every page turn. It updates reading
                // history with the global search and chapter, then calls setHuanCun.
                if (!trackId.equals(trackIdTemp111)) {
                    //保存记录
                    JiLuLuoJi.liShiJiShuUpdate(GlobalData.searchVoKan, GlobalData.albumVoKan);
                    setHuanCun();
                }
                //记录页面
                trackIdTemp111 = trackId;
                trackIdDangQian = trackId;
                //保存读取到了哪一页
                saveIndexY(pageVo.getPage_id());
            }
        });
    }

    //每次执行10秒
    @Override
    protected void onStart() {
        super.onStart();
        // 创建一个 Handler 和 Runnable 对象
        ydRunnable = new Runnable() {
            public void run() {
                try {
                    ydHandler.postDelayed(this, 10000);
                    if (null != pageVo) {
                        TextView shiJianId = pageVo.getShiJianId();
                        if (null != shiJianId) {
                            TextView dianLiangId = pageVo.getDianLiangId();
                            shiJianId.setText(DateUtil.dateToString(new Date(), "HH:mm"));
                            dianLiangId.setText("" + CommonUtil.getDianLiang());
                        }
                    }
                } catch (Exception e) {
                    CommonUtil.i(tag, "", e);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 立即执行 runnable
        if (ydRunnable != null) {
            // Removing before posting keeps a second onResume from leaving two loops running in
            // parallel.
            ydHandler.removeCallbacks(ydRunnable);
            ydHandler.post(ydRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 移除 handler 中的回调函数（即每10秒执行的任务）
        if (ydRunnable != null) {
            // Stops the repeating update. onResume posts the Runnable again when the screen
            // returns.
            ydHandler.removeCallbacks(ydRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clock loop is not removed here, because onPause already removes it.
        GlobalData.kanShuHcFlag = false;
        instance = null;
    }

    /**
     * Moves back one adapter position. The toast shows only when the reader is already at position
     * 0; loading the previous chapter happens through onPageSelected when the window's first
     * chapter start is reached.
     */
    private void zuoBian() {
        if (isCaiDan) {
            zhongJian();
        }
        int shuLiangResult = pageHcIndex - 1;
        if (shuLiangResult == -1) {
            Util.showToast("没有上一章了");
        } else {
            pageView.setCurrentItem(shuLiangResult);
        }
    }

    /**
     * Moves forward one adapter position. On the last position it goes through the next-chapter
     * button path, then clears isTiShi so that later automatic loads do not toast, even if no
     * toast was needed this time.
     */
    private void youBian() {
        if (isCaiDan) {
            zhongJian();
        }
        int shuLiangResult = pageHcIndex + 1;
        int size = pageView.getAdapter().getItemCount();
        //最后一条数据了
        if (shuLiangResult == size) {
            boXiaDialogClick(null);
            isTiShi = false;
        } else {
            pageView.setCurrentItem(shuLiangResult);
        }
    }

    /**
     * A negative index is stored as 0. The key is "currentTimeKanShu" followed by the search id
     * and core (id "12" and core "b" give "currentTimeKanShu12b"), and the value is saved as a
     * decimal string. Without GlobalData.searchVoKan the screen closes instead.
     */
    private void saveIndexY(int yIndex) {
        if (yIndex < 0) {
            yIndex = 0;
        }
        //读取上一次记录
        SearchVo searchVo = GlobalData.searchVoKan;
        if (searchVo == null) {
            finish();
            return;
        }
        String key = "currentTimeKanShu" + searchVo.getId() + searchVo.getCore();
        FileUtil.saveFile(key, yIndex + "");
    }

    //【上一集】按钮单击
    public void boShangClick(View v) {
        // Resets to a fresh window, calls zhongJian unconditionally (unlike the next-chapter
        // button, which checks isCaiDan first), and stores page 0 before loading the previous
        // chapter.
        windowType = WindowType.match;
        zhongJian();
        saveIndexY(0);
        isTiShi = true;
        boShangFangFa();
    }

    /**
     * Finds the current chapter by orderNo in the cached list for GlobalData.albumVoKan's pageNo;
     * i is its index, or the list size when it is not found. Stepping back from index 0 gives -1,
     * so the list for pageNo - 1 is read and its last entry is used. For example, with a list
     * holding orders 21 to 40 and current order 21, i = 0 and the result comes from the previous
     * list. The same page's list is stored in GlobalData.albumVoListKan before any fallback.
     */
    private void boShangFangFa() {
        SearchVo searchVo = GlobalData.searchVoKan;
        List<AlbumVo> albumVoList = new ArrayList<>();
        searchVo.setPageNo(GlobalData.albumVoKan.getPageNo());
        String result = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
        if (StringUtil.isNotEmpty(result)) {
            albumVoList = JSON.parseArray(result, AlbumVo.class);
        }
        GlobalData.albumVoListKan = albumVoList;
        int orderNo = GlobalData.albumVoKan.getOrderNo();
        int i = 0;
        for (AlbumVo albumVoTemp2 : albumVoList) {
            if (albumVoTemp2.getOrderNo() == orderNo) {
                break;
            }
            i++;
        }
        int shuLiangResult = i - 1;
        // Receives the raw index, possibly -1, before the fallback to the previous list is
        // applied.
        ZhuanJiLuoJi.getInstance().jianCeShangYiYe(searchVo, shuLiangResult);
        if (shuLiangResult == -1) {
            result = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + (searchVo.getPageNo() - 1));
            if (StringUtil.isNotEmpty(result)) {
                albumVoList = JSON.parseArray(result, AlbumVo.class);
                shuLiangResult = albumVoList.size() - 1;
            } else {
                //越过末尾
                if (isTiShi) {
                    isTiShi = false;
                    Util.showToast("没有上一章了");
                }
                return;
            }
        }
        AlbumVo albumVo = albumVoList.get(shuLiangResult);
        // Cleared before each chapter change, so no value carries over from the chapter being
        // left.
        GlobalData.huanCunJinDu = "";
        boFang1(albumVo);
    }

    //【下一集】按钮单击
    public void boXiaDialogClick(View v) {
        // Unlike the previous-chapter button, it calls zhongJian only when the menu is open. It
        // sets isXiaClick so that boFang2 pulls the previous chapter in front of the new one.
        windowType = WindowType.match;
        if (isCaiDan) {
            zhongJian();
        }
        isXiaClick = true;
        isTiShi = true;
        boXiaFangFa();
    }


    /**
     * Same lookup as boShangFangFa but one step forward. With 20 entries and the current chapter
     * at index 19, the result is 20, which is not below the size, so the list for pageNo + 1 is
     * read and its first entry is used. A chapter not found gives i = size, so it also falls
     * through to the next list.
     */
    private void boXiaFangFa() {
        //读取上一次记录
        SearchVo searchVo = GlobalData.searchVoKan;
        if (searchVo == null) {
            finish();
            return;
        }
        List<AlbumVo> albumVoList = new ArrayList<>();
        searchVo.setPageNo(GlobalData.albumVoKan.getPageNo());
        String result = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo());
        if (StringUtil.isNotEmpty(result)) {
            albumVoList = JSON.parseArray(result, AlbumVo.class);
        }
        GlobalData.albumVoListKan = albumVoList;
        int orderNo = GlobalData.albumVoKan.getOrderNo();
        int i = 0;
        for (AlbumVo albumVoTemp2 : albumVoList) {
            if (albumVoTemp2.getOrderNo() == orderNo) {
                break;
            }
            i++;
        }
        int shuLiangResult = i + 1;
        int size = albumVoList.size();
        // Receives the raw next index, which may equal or pass the list size, before the fallback
        // to the next list.
        ZhuanJiLuoJi.getInstance().jianCeXiaYiYe(searchVo, shuLiangResult, size, true);
        if (shuLiangResult >= size) {
            result = ZhuanJiMapper.get(searchVo.getAlbumId() + "Album" + searchVo.getCore() + (searchVo.getPageNo() + 1));
            if (StringUtil.isNotEmpty(result)) {
                albumVoList = JSON.parseArray(result, AlbumVo.class);
                shuLiangResult = 0;
            } else {
                //越过末尾
                if (isTiShi) {
                    isTiShi = false;
                    Util.showToast("没有下一章了");
                }
                return;
            }
        }
        //设置开启时，删除下载内容
        if (GlobalData.sheZhiVo.getXiaZaiDeleteFlag() == 1) {
            XiaZaiUtil.deleteTy(searchVo);
        }
        AlbumVo albumVo = albumVoList.get(shuLiangResult);
        GlobalData.huanCunJinDu = "";
        boFang1(albumVo);
        // Per the existing note, quChong returns true when it is filtering out the call. In that
        // case the counter below is left unchanged.
        String key = "jiLi" + "qwe";
        boolean quChong = CommonUtil.quChong(key);
        //去重返回true，不去重 返回false
        if (quChong) {
            return;
        }
        // The counted next-chapter loads call ChaPingUtil.loadKanShu at the 3rd and 8th. The
        // counter is then reset to 3, so later calls come every 5 loads (13th, 18th, and so on).
        GlobalData.xiaCiShu++;
        if (GlobalData.xiaCiShu == 3) {
            ChaPingUtil.loadKanShu();
        } else if (GlobalData.xiaCiShu == 8) {
            GlobalData.xiaCiShu = 3;
            ChaPingUtil.loadKanShu();
        }
    }

    /**
     * A null chapter is ignored. A non-empty string from XiaZaiUtil.readFileKan is used directly
     * as the chapter text. Otherwise a local-book core is read by neiRongBenDi, and any other core
     * is fetched by neiRongJieKou.
     */
    public void boFang1(AlbumVo albumVo) {
        if (albumVo == null) {
            return;
        }
        String fileName = XiaZaiUtil.readFileKan(albumVo);
        if (StringUtil.isNotEmpty(fileName)) {
            //重置JK状态
            GlobalData.kanShuJkValue = 1;
            boFang2(fileName, albumVo);
        } else {
            if (GlobalData.kanShuBenDi.equals(GlobalData.searchVoKan.getCore())) {
                neiRongBenDi(albumVo);
            } else {
                neiRongJieKou(GlobalData.searchVoKan, albumVo);
            }
        }
    }

    private void neiRongBenDi(AlbumVo albumVo) {
        // A true result from KanShuBenDiLj.daKai stops the load before any dialog is shown.
        if (KanShuBenDiLj.daKai(searchVo)) {
            return;
        }
        //重置JK状态
        GlobalData.kanShuJkValue = 0;
        LoadingDialog.showDaoJiShi("加载中...", 10);
        // The text is read on a worker thread. The result is passed back through
        // GlobalData.handler instead of calling boFang2 on the worker, because boFang2 changes
        // views. kanShuJkValue is set to 1 right after posting, which may be before boFang2 runs.
        Thread thread = new Thread() {
            public void run() {
                try {
                    final String zhuUrl = KanShuBenDiLj.neiRongBenDi(albumVo, true);
                    GlobalData.handler.post(new Runnable() {
                        public void run() {
                            boFang2(zhuUrl, albumVo);
                            LoadingDialog.cancel();
                        }
                    });
                    GlobalData.kanShuJkValue = 1;
                } catch (Exception e) {
                    GlobalData.kanShuJkValue = 2;
                    Util.showModal(e.getMessage());
                }
            }
        };
        thread.start();

    }

    //按钮-菜单-页数据加载-内容
    private void neiRongJieKou(SearchVo searchVo, AlbumVo albumVo) {
        if (GlobalData.getZiYuanDaoJiShi(searchVo)) {
            LoadingDialog.showYeMa("加载中");
        } else {
            LoadingDialog.show();
        }
        //重置JK状态
        GlobalData.kanShuJkValue = 0;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    //关闭等待对话框
                    LoadingDialog.cancel();
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String zhuUrl;
                    // The result map carries an Integer "status". On any value other than 200, the
                    // search record is deleted, the chapter shows a padded notice telling the
                    // reader to switch source, and the map is passed to CommonUtil.renJiYanZheng1.
                    if ((Integer) map.get("status") != 200) {
                        GlobalData.kanShuJkValue = 2;
                        //出错，删除
                        SouSuoMapper.delete(searchVo.getId());
                        zhuUrl = "";
                        zhuUrl += "\n\n\n本章节没有内容，\n请点击【换源】按钮，\n试试别的资源。\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";
                        //出现验证码
                        CommonUtil.renJiYanZheng1(searchVo, map);
                    } else {
                        GlobalData.kanShuJkValue = 1;
                        // On 200 the "data" map supplies the chapter text under zhuUrl and a flag
                        // under webViewNrFlag. The text is stored with XiaZaiUtil.saveFileKan for
                        // this chapter before it is displayed.
                        Map<String, String> data = (Map<String, String>) map.get("data");
                        zhuUrl = data.get("zhuUrl");
                        //获取网址，有些去切换字库标识
                        String webViewNrFlag = data.get("webViewNrFlag");
                        //设置
                        ZhuanJiLuoJi.getInstance().setWebViewNrFlagTy(searchVo, webViewNrFlag);
                        XiaZaiUtil.saveFileKan(albumVo, zhuUrl, true);
                    }
                    boFang2(zhuUrl, albumVo);
                } catch (Exception e) {
                    ApiResponse.returnErrorMsg("看书页面-数据显示失败", e);
                    Util.showModal("看书页面-数据显示失败");
                }
            }
        };
        Thread thread = new Thread() {
            public void run() {
                Object obj = new TsApi().neiRong(searchVo, albumVo, null);
                Message msg = Message.obtain();
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Applies the font settings, then builds the display text. The title line comes first as
     * "orderNo：title" (order 12 gives "12：…"), followed by the filtered body. Text under 200
     * characters is padded with 12 newlines, and the result is converted to simplified or
     * traditional script.
     */
    public void boFang2(String zhuUrl, AlbumVo albumVoTemp) {
        SheZhiVo sheZhiVo = GlobalData.sheZhiVo;
        neiRongId.setTextSize(sheZhiVo.getZiTiDaXiao());
        neiRongId.setLineSpacing(sheZhiVo.getHangJu() * 10, 0);
        String titleTemp = albumVoTemp.getOrderNo() + "：" + albumVoTemp.getTitle();
        zhuUrl = titleTemp + "\n\n" + zhuUrl;
        //过滤内容
        zhuUrl = JingHuaLj.guoLv(albumVoTemp.getAlbumId(), zhuUrl);
        int length = zhuUrl.length();
        if (length < 200) {
            zhuUrl += "\n\n\n\n\n\n\n\n\n\n\n\n";
        }
        //简繁转换
        zhuUrl = JianFanUtil.getStr(zhuUrl, searchVo.getJianOrFan());
        final String finalZhuUrl = zhuUrl;
        neiRongId.setText(finalZhuUrl);
        // Left and right join the new chapter to the pages of trackIdDangQian. The new adapter
        // holds only those two chapters, so any third chapter from the old window is dropped.
        if (windowType == WindowType.left || windowType == WindowType.right) {
            final List<NovelContentPage> pageList = windowMap.get(albumVoTemp.getTrackId());
            // On a cache miss the split is posted to neiRongId, so it runs in a later UI pass,
            // after the new text is set. windowTypeNow keeps the type that was active when the
            // load began, because windowType may change before the Runnable runs.
            if (pageList == null) {
                final WindowType windowTypeNow = windowType;
                neiRongId.post(new Runnable() {
                    public void run() {
                        List<NovelContentPage> page = PageSplit.getPage(finalZhuUrl, neiRongId, albumVoTemp, titleTemp);
                        windowMap.put(albumVoTemp.getTrackId(), page);
                        List<NovelContentPage> nextPageList = windowMap.get(trackIdDangQian);
                        int tiaoZhuanYe;
                        //判断
                        List<NovelContentPage> pageListTemp;
                        // trackIdDangQian holds the trackId of the chapter that was showing when
                        // this load began, so nextPageList is that chapter's pages.
                        if (windowTypeNow == WindowType.left) {
                            //上页
                            tiaoZhuanYe = page.size();
                            //处理
                            pageListTemp = new ArrayList<>(page);
                            pageListTemp.addAll(nextPageList);
                        } else {
                            //下页
                            tiaoZhuanYe = nextPageList.size() - 1;
                            //处理
                            pageListTemp = new ArrayList<>(nextPageList);
                            pageListTemp.addAll(page);
                        }
                        adapter = new PageAdapter(pageListTemp);
                        adapter.setOnTouchListener(onTouchListener);
                        pageView.setAdapter(adapter);
                        pageView.setCurrentItem(tiaoZhuanYe, false);
                    }
                });
            } else {
                // Same merge as above, using the cached pages. Only setting the adapter and
                // jumping are posted, onto pageView.
                int tiaoZhuanYe;
                //判断
                List<NovelContentPage> pageListTemp;
                List<NovelContentPage> nextPageList = windowMap.get(trackIdDangQian);
                if (windowType == WindowType.left) {
                    //上页
                    tiaoZhuanYe = pageList.size();
                    //处理
                    pageListTemp = new ArrayList<>(pageList);
                    pageListTemp.addAll(nextPageList);
                } else {
                    //下页
                    tiaoZhuanYe = nextPageList.size() - 1;
                    //处理
                    pageListTemp = new ArrayList<>(nextPageList);
                    pageListTemp.addAll(pageList);
                }
                adapter = new PageAdapter(pageListTemp);
                adapter.setOnTouchListener(onTouchListener);
                final int j = tiaoZhuanYe;
                pageView.post(new Runnable() {
                    public void run() {
                        pageView.setAdapter(adapter);
                        pageView.setCurrentItem(j, false);
                    }
                });
            }
        } else {
            // A fresh open makes the new chapter the anchor, splits its text, and then chooses the
            // starting page.
            trackIdDangQian = albumVoTemp.getTrackId();
            neiRongId.post(new Runnable() {
                public void run() {
                    List<NovelContentPage> page = PageSplit.getPage(finalZhuUrl, neiRongId, albumVoTemp, titleTemp);
                    windowMap.put(albumVoTemp.getTrackId(), page);
                    //当前页面
                    int tiaoZhuanYe = 0;
                    //判断，是否有停止续播的数据
                    if (StringUtil.isNotEmpty(TtsLxLj.duanText)) {
                        boolean bol = true;
                        //判断
                        for (int j = 0; j < page.size(); j++) {
                            NovelContentPage pageVo = page.get(j);
                            //包含就retrun掉
                            if (pageVo.getPage_content().contains(TtsLxLj.duanText)) {
                                tiaoZhuanYe = j;
                                bol = false;
                                break;
                            }
                        }
                        if (StringUtil.isEmpty(GlobalData.duanKw)) {
                            bol = false;
                        }
                        //分割字符串1，去匹配数据
                        if (bol) {
                            // str1 runs from the start of duanText through the end of the keyword,
                            // and str2 runs from the keyword to the end; the longer piece is tried
                            // first. For "abcKWdefgh" with keyword "KW", str1 = "abcKW" (5) and
                            // str2 = "KWdefgh" (7), so they swap and "KWdefgh" is searched before
                            // "abcKW".
                            String duanText = TtsLxLj.duanText;
                            int index = duanText.indexOf(GlobalData.duanKw);
                            //截取字符串
                            String str1 = duanText.substring(0, index + GlobalData.duanKw.length());
                            String str2 = duanText.substring(index);
                            if (str1.length() <= str2.length()) {
                                String str1temp = str1;
                                str1 = str2;
                                str2 = str1temp;
                            }
                            //判断
                            for (int j = 0; j < page.size(); j++) {
                                NovelContentPage pageVo = page.get(j);
                                //包含就retrun掉
                                if (pageVo.getPage_content().contains(str1)) {
                                    tiaoZhuanYe = j;
                                    bol = false;
                                    break;
                                }
                            }
                            //判断
                            if (bol) {
                                for (int j = 0; j < page.size(); j++) {
                                    NovelContentPage pageVo = page.get(j);
                                    //包含就retrun掉
                                    if (pageVo.getPage_content().contains(str2)) {
                                        tiaoZhuanYe = j;
                                        break;
                                    }
                                }
                            }
                        }
                        //删除，跳转位置标识
                        GlobalData.duanKw = null;
                        TtsLxLj.duanText = null;
                    } else {
                        // Without resume text, the starting page comes from the stored index for
                        // this search, and an empty value means page 0.
                        String currentTime = ZhuanJiLuoJi.getInstance().getCurrentTimeKan(searchVo);
                        if (StringUtil.isEmpty(currentTime)) {
                            currentTime = "0";
                        }
                        tiaoZhuanYe = Integer.valueOf(currentTime);
                    }
                    //第一集或者最后一集
                    int orderNo = albumVoTemp.getOrderNo();
                    // A chapter with orderNo 1, or with orderNo equal to searchVo.getTracks(), is
                    // shown on its own without joining a neighbour.
                    if (orderNo == 1 || orderNo == searchVo.getTracks()) {
                        adapter = new PageAdapter(page);
                        adapter.setOnTouchListener(onTouchListener);
                        pageView.setAdapter(adapter);
                        pageView.setCurrentItem(tiaoZhuanYe, false);
                    } else {
                        // After the next-chapter button, the previous chapter is joined in front
                        // straight away and the computed starting page is not used. The view
                        // therefore changes only when the left merge finishes and lands on the new
                        // chapter's first page.
                        if (isXiaClick) {
                            CommonUtil.i(tag, "下一集按钮-左边-到达窗口的最后");
                            isXiaClick = false;
                            windowType = WindowType.left;
                            GlobalData.albumVoKan = albumVoTemp;
                            boShangFangFa();
                        } else {
                            //判断处理
                            if (tiaoZhuanYe == 0) {
                                CommonUtil.i(tag, "match左边-到达窗口的最后");
                                windowType = WindowType.left;
                                GlobalData.albumVoKan = albumVoTemp;
                                boShangFangFa();
                            } else if (tiaoZhuanYe == page.size() - 1) {
                                CommonUtil.i(tag, "match右边-到达窗口的最后");
                                isXiaClick = false;
                                windowType = WindowType.right;
                                GlobalData.albumVoKan = albumVoTemp;
                                boXiaFangFa();
                            } else {
                                adapter = new PageAdapter(page);
                                adapter.setOnTouchListener(onTouchListener);
                                pageView.setAdapter(adapter);
                                pageView.setCurrentItem(tiaoZhuanYe, false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reloads the current chapter from the network as a fresh window. A local-book core is refused
     * with a modal, and beiYong5 is cleared before the request.
     */
    public void shuaXinClick(View v) {
        zhongJian();
        SearchVo searchVo = GlobalData.searchVoKan;
        if (GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
            Util.showModal("本地文件：不支持联网刷新");
            return;
        }
        windowType = WindowType.match;
        //清空，书城换源，使用
        searchVo.setBeiYong5("");
        neiRongJieKou(searchVo, GlobalData.albumVoKan);
    }

    @Override
    public void tingShuClick(View v) {
        // Stores the first visible line as resume text before playback starts; the match branch of
        // boFang2 later uses this text to find the page to open.
        TtsLxLj.duanText = getDiYiHangText2();
        super.tingShuClick(v);
    }

    public void jingHuaClick(View v) {
        super.jingHua(getDiYiHangText2());
    }

    /**
     * The saved bookmark takes title, order and album data from albumVoTemp and its text from the
     * first visible line. The toast and dialog close happen before the record is written.
     */
    public void shuQianClick(View v) {
        Util.guanBiDialog();
        View mDialogView = Util.getDialogZhongMatch(false, R.layout.dialog_shu_qian_beizhu);
        final EditText beiZhuId = (EditText) mDialogView.findViewById(R.id.beiZhuId);
        View baoCunId = (View) mDialogView.findViewById(R.id.baoCunId);
        beiZhuId.setHint("备注可以不填写");
        baoCunId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showToast("添加成功");
                Util.guanBiDialog();
                String beiZhu = beiZhuId.getText().toString();
                //第一句话
                String diYiHangText1 = getDiYiHangText2();
                //去掉全角双空字符
                if (diYiHangText1.startsWith("　　")) {
                    diYiHangText1 = diYiHangText1.replace("　　", "");
                }
                ShuQianVo shuQianVo = new ShuQianVo();
                shuQianVo.setId(StringUtil.getId8());
                shuQianVo.setAlbumId(albumVoTemp.getAlbumId());
                shuQianVo.setTitle(albumVoTemp.getTitle());
                shuQianVo.setOrderNo(albumVoTemp.getOrderNo());
                shuQianVo.setText(diYiHangText1.trim());
                shuQianVo.setBeiZhu(beiZhu);
                shuQianVo.setAlbumVoStr(JSON.toJSONString(albumVoTemp));
                ShuQianMapper.set(shuQianVo);
            }
        });
    }

    /**
     * After confirmation, switches the saved page-turn mode to 1 and stores the first visible line
     * as resume text. It then opens ActivityAi1KanShu with "isGunPing" set to "true" and closes
     * this screen.
     */
    public void gunPingClick(View v) {
        Util.showModal("滚屏功能：需要跳转到上下翻页模式，是否跳转？", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                //设置成上下翻页，跳转到看书1页面
                GlobalData.sheZhiVo.setFanYeMoShi(1);
                save();
                TtsLxLj.duanText = getDiYiHangText2();
                Intent intent = new Intent(context, ActivityAi1KanShu.class);
                intent.putExtra("isGunPing", "true");
                context.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Set by the chapter loaders and read by boFang2 to choose between a fresh window and a merge.
     */
    private enum WindowType {
        //前面推来的数据
        left,
        //后面推来的数据
        right,
        //首次展开的数据
        match,

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when this setting is 1; otherwise, and for every other key,
        // the key goes to the default handling.
        if (GlobalData.sheZhiVo.getVolumeFanYe() == 1) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                //执行音量上键对应的操作
                zuoBian();
                //返回true表示事件已处理
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                //执行音量下键对应的操作
                youBian();
                //返回true表示事件已处理
                return true;
            }
        }
        //调用父类的方法处理其他按键
        return super.onKeyDown(keyCode, event);
    }
}
