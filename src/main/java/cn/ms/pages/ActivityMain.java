/*
 * Hosts the bottom-tab home screen: four fragments, kept in a SparseArray keyed by their
 * RadioButton ids, are swapped into one container as tabs change, and a rotating ball and a
 * picture view lead back to current playback or reading. A full create runs start-up checks, then
 * a background thread waits for GlobalData.userInfoStatus to leave 0 and messages the main-thread
 * handler, which shows login, network or notice dialogs. GlobalData.mainFlag links onCreate and
 * onStart: a create that finds 5 only sets 2 and skips setup, so onStart hands the activity to
 * CommonUtil.chongQiActivity instead of refreshing tabs and prompts.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.ms.common.luoji.GongGongLuoJi;
import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.WangPanXiaZaiLj;
import cn.ms.common.luoji.XuanZhuanLuoJi;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.gao.util.ChaPingUtil;
import cn.ms.gao.util.JiLiUtil;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JarUtil;
import cn.ms.util.KeFuUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.WifiUtil;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

public class ActivityMain extends MyActivity {
    Context context;
    private String tag = "main接口";
    private RadioGroup mTabRadioGroup;
    private SparseArray<Fragment> fragmentList;
    /**
     * Holds the view id of the last tab the group reported, or the record tab when onStart forces
     * it; stays 0 until the first check change, and onStart treats 0 as the home tab.
     */
    private int checkedTempId;//当前选中的按钮ID
    RadioButton shouYeButId;
    RadioButton tuiJianButId;
    RadioButton jiLuButId;
    RadioButton zhanghHaoButId;
    /**
     * Set true by a full create so the first onStart after it skips ChaPingUtil.load; onStart
     * clears it, so later returns do load it.
     */
    boolean isChuangJian;
    /**
     * Time of the last lone back press; starting at 0 puts the first press in the toast branch.
     */
    long exitTime = 0L;
    ImageView xuanZhuanBoId;
    ImageView tuPianImageId;
    RelativeLayout relativeId;
    /**
     * Fixed when the activity object is built and not updated in this class, so the picture view's
     * 900 ms wait counts from construction.
     */
    long tuPiantime1 = new Date().getTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.context = this;
        GlobalData.qiDongXunXu = 2;
        xuanZhuanBoId = (ImageView) findViewById(R.id.xuanZhuanBoId);
        tuPianImageId = (ImageView) findViewById(R.id.tuPianImageId);

        //推荐
        tuiJianButId = (RadioButton) findViewById(R.id.tuiJianButId);
        //记录
        jiLuButId = (RadioButton) findViewById(R.id.jiLuButId);
        relativeId = (RelativeLayout) findViewById(R.id.relativeId);
        this.mTabRadioGroup = (RadioGroup) findViewById(R.id.tabs_rg);
        shouYeButId = (RadioButton) findViewById(R.id.shouYeButId);
        zhanghHaoButId = (RadioButton) findViewById(R.id.zhanghHaoButId);
        // Value 5 is what a full create below leaves behind; a create that finds it only sets 2
        // and skips view setup, and onStart then sees 2 and calls CommonUtil.chongQiActivity.
        if (GlobalData.mainFlag == 5) {
            GlobalData.mainFlag = 2;
        } else {
            this.isChuangJian = true;
            diBuView();
            // Flags 2 and 3 skip this block; any other value runs the first-entry work: user
            // loading, a storage check and the sys id.
            if (GlobalData.mainFlag != 2 && GlobalData.mainFlag != 3) {//第一次进入

                gongGong();
                long sy = Util.getShengYuKongJian();
                // The message labels the number as M, so a result of 499 reads 剩余499M; values of
                // 500 and up pass silently.
                if (sy < 500) {
                    Util.showModal("失败：手机存储空间太小，剩余" + sy + "M\n1.删除一些不常用的手机软件。\n2.在账号页面，清理下载文件和缓存文件。", null, false);
                }
                try {
                    // Reuses the id stored in file sys; when it is empty a new one from
                    // StringUtil.getId8 is saved first so later starts read the same value. Any
                    // exception is swallowed, leaving sysId at whatever was last assigned.
                    GlobalData.sysId = FileUtil.readFile("sys");
                    if (StringUtil.isEmpty(GlobalData.sysId)) {
                        String id8 = StringUtil.getId8();
                        FileUtil.saveFile("sys", id8);
                        GlobalData.sysId = id8;
                    }
                } catch (Exception e) {
                }
            }
            // Marks the full setup as done; the next create that sees this value takes the short
            // path above.
            GlobalData.mainFlag = 5;

            // A pending dengHuiDiaoFlag is consumed once here: it is cleared before shengJi runs
            // so a later create does not repeat the call.
            if (CommonUtil.dengHuiDiaoFlag) {
                CommonUtil.dengHuiDiaoFlag = false;
                CommonUtil.shengJi("", null);
            }

            // Config 161 switches the recommend tab: any tuiJian value other than "1", including
            // null, hides the button.
            String zhiNeng = YeWuUtil.getPzConfigJson("161").getString("tuiJian");
            if (!"1".equals(zhiNeng)) {
                tuiJianButId.setVisibility(View.GONE);
            }
            // Long-pressing the ball asks for confirmation; confirming stops its rotation,
            // releases the ExoUtil player, clears wangYeFlag and finishes any open
            // ActivityYinYueWangYe instance.
            xuanZhuanBoId.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Util.showModalQuXiao("是否关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XuanZhuanLuoJi.guanBi(xuanZhuanBoId);
                            ExoUtil.release();
                            GlobalData.wangYeFlag = false;
                            if (ActivityYinYueWangYe.instance != null) {
                                ActivityYinYueWangYe.instance.finish();
                            }
                        }
                    });
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling can still run when the finger lifts.
                    return false;
                }
            });
            // A phone number of 异常 on the global user ends the session: the dialog's listener
            // calls Util.appGuanBi.
            if ("异常".equals(GlobalData.sysUserVo.getPhoneNum())) {
                Util.showModal("系统未知错误，运行异常", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.appGuanBi();
                    }
                }, false);
            }
        }

    }

    /**
     * 加载
     */
    private void gongGong() {
        // Nothing runs without a user id. userInfoStatus 500 skips the wait and schedules shengJi
        // on GlobalData.handler after 500 ms; any other value starts the polling thread.
        if (StringUtil.isNotEmpty(GlobalData.sysUserVo.getId())) {
            CommonUtil.init();
            if (GlobalData.userInfoStatus != 500) {
                new Thread() {
                    public void run() {
                        int i = 0;
                        // Polls every 100 ms while userInfoStatus is 0, at most 201 times (about
                        // 20 s); if it never changes, no message is sent and the handler does
                        // nothing. An exception is printed and the loop retries without counting
                        // it.
                        while (i <= 200) {
                            try {
                                if (GlobalData.userInfoStatus == 0) {
                                    Thread.sleep(100);
                                    i++;
                                } else {
                                    // The work is handed to the handler because the dialogs and
                                    // tab changes must run on the main thread; the message carries
                                    // no data, since the handler rereads userInfoStatus itself.
                                    Message message = Message.obtain();
                                    handler.sendMessage(message);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }.start();
            } else {
                GlobalData.handler.postDelayed(new Runnable() {
                    public void run() {
                        CommonUtil.shengJi("", null);
                    }
                }, 500);
            }
            JiLuLuoJi.zhuiGeng();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and exists before gongGong starts the thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Any status other than 200: with no saved sysUserStr, ActivityDengLu is opened;
                // status 300 while the network reports open shows a connection failure; otherwise
                // a non-empty WifiUtil.getTiShi text appears in a dialog that cannot be cancelled
                // and has no buttons.
                if (GlobalData.userInfoStatus != 200) {
                    String sysUserStr = FileUtil.readFileNei("sysUserStr");
                    if (StringUtil.isEmpty(sysUserStr)) {
                        Intent intent = new Intent(context, ActivityDengLu.class);
                        startActivity(intent);
                    } else {
                        if (GlobalData.userInfoStatus == 300 && Util.isOpenNetwork(false)) {
                            Util.showModal("App联网失败,无法使用！\n1.请检查网络是否正常。\n2.重新打开软件试试。\n", null, false);
                        } else {
                            String tiShi = WifiUtil.getTiShi();
                            if (StringUtil.isNotEmpty(tiShi)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                dialog.setTitle("提示");
                                dialog.setMessage(tiShi);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }
                    }
                } else {
                    if ("异常".equals(GlobalData.sysUserVo.getPhoneNum())) {
                        Util.showModal("系统未知错误，运行异常", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Util.appGuanBi();
                            }
                        }, false);
                    } else {
                        // Status 200 with a normal user: checking the home tab fires the group
                        // listener, which shows the home fragment and records its id.
                        shouYeButId.setChecked(true);
                        JarUtil.jianCeJarVersion(false, false, true);
                        //升级
                        CommonUtil.shengJi("", null);
                        //公告
                        List<SearchVo> listSearchVoBen = GlobalData.liShiList;
                        // Fetches the notice twice: first with the button tag of the first history
                        // entry when history exists, then with an empty tag.
                        if (!listSearchVoBen.isEmpty()) {
                            CommonUtil.getGongGao(listSearchVoBen.get(0).getAnNiuBiaoZhi());
                        }
                        CommonUtil.getGongGao("");

                        // When the user's xiaoXi is "1", the current time in millis is stored
                        // under KeFuUtil.userXxTime before selectUserXx runs.
                        if ("1".equals(GlobalData.sysUserVo.getXiaoXi())) {
                            FileUtil.saveFileNei(KeFuUtil.userXxTime, new Date().getTime() + "");
                            KeFuUtil.selectUserXx();
                        }
                        // Config 1672 prompt: shown only without isCunChuQuanXian, with kaiGuan
                        // "1" and while file pgStr is empty; the button writes "1" to pgStr, so
                        // once it is pressed the prompt stops appearing.
                        if (!GlobalData.isCunChuQuanXian) {
                            JSONObject pzConfigJson = YeWuUtil.getPzConfigJson("1672");
                            if ("1".equals(pzConfigJson.getString("kaiGuan"))) {
                                if (StringUtil.isEmpty(FileUtil.readFile("pgStr"))) {
                                    Util.showModal(pzConfigJson.getString("value"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FileUtil.saveFile("pgStr", "1");
                                            CommonUtil.pingJia();
                                        }
                                    }, "给好评");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in this handler is logged through CommonUtil.i and the remaining
                // steps are skipped.
                CommonUtil.i(tag, "", e);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Value 2 is left by the short create path; the activity goes to chongQiActivity and none
        // of the refresh below runs.
        if (GlobalData.mainFlag == 2) {
            CommonUtil.chongQiActivity(this);
        } else {
            if (ActivityZhuanJi.instance != null) {
                ActivityZhuanJi.instance = null;
            }
            // An isDaoRu request is consumed once: unless the record tab is already current, its
            // page state is reset to 0 and a fresh FrameJiLu replaces the old entry (append with
            // an existing key replaces it), then checking the button swaps it in.
            if (GlobalData.isDaoRu) {
                GlobalData.isDaoRu = false;
            if (checkedTempId != R.id.jiLuButId) {
                    FileUtil.saveFileNei("jiLuPage", "0");
                    checkedTempId = R.id.jiLuButId;
                    fragmentList.append(R.id.jiLuButId, new FrameJiLu());
                    jiLuButId.setChecked(true);

                }

            }
            // Maps the current tab to the global page tag; 0 or any unlisted id counts as the home
            // page.
            if (checkedTempId == R.id.tuiJianButId) {
                GlobalData.yeMian = "tuiJianYeMian";
            } else if (checkedTempId == R.id.jiLuButId) {
                GlobalData.yeMian = "jiLuYeMian";
            } else if (checkedTempId == R.id.zhanghHaoButId) {
                GlobalData.yeMian = "zhangHaoYeMian";
            } else {
                GlobalData.yeMian = "shouYeYeMian";
            }
            // Every attached fragment gets onActivityResult with request 11, result 1 and no data,
            // so each can react to the screen coming back.
            List<Fragment> frameList = getSupportFragmentManager().getFragments();
            for (Fragment fra : frameList) {
                fra.onActivityResult(11, 1, null);
            }
            refreshXuanZhuanBo(GlobalData.kanShu);
            refreshXuanZhuanBo(GlobalData.tingShu);
            // The first start after a full create skips ChaPingUtil.load; later starts load it
            // unless the account page is current.
            if (isChuangJian) {
                isChuangJian = false;
            } else {
                if (!"zhangHaoYeMian".equals(GlobalData.yeMian)) {
                    ChaPingUtil.load();
                }
            }
            //下载
            WangPanXiaZaiLj.shutdown();
            WangPanXiaZaiLj.shiBaiTiShi();
            // Config 1613: when kaiGuan is "1", this app's package equals packageName1 and
            // packageName2 is installed, a dialog offers to open packageName2 and isHuanApp is
            // set; this repeats on each start that meets these conditions.
            JSONObject gongNengJO = YeWuUtil.getPzConfigJson("1613");
            if (gongNengJO != null && "1".equals(gongNengJO.getString("kaiGuan"))) {
                String packageName1 = gongNengJO.getString("packageName1");
                String packageName2 = gongNengJO.getString("packageName2");
                if (AppUtil.getPackagename().equals(packageName1) && AppUtil.isAppInstalled(packageName2)) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtil.daKai(packageName2);
                        }
                    };
                    Util.showModal(gongNengJO.getString("value"), listener, "打开新版");
                    GlobalData.isHuanApp = true;
                }
            }
            KanShuBenDiLj.close();
        }
    }


    /**
     * 球自转
     *
     * @param kanTingBo
     */
    private void refreshXuanZhuanBo(String kanTingBo) {
        // Visibility and rotation follow GlobalData.searchVoBo: when set, the ball rotates,
        // becomes visible and shows that item's image through CommonUtil.imageYuan; when null it
        // is closed.
        SearchVo voX = GlobalData.searchVoBo;
        if (voX != null) {
            XuanZhuanLuoJi.xuanZhuan(xuanZhuanBoId);
            xuanZhuanBoId.setVisibility(View.VISIBLE);
            CommonUtil.imageYuan(voX, xuanZhuanBoId);
        } else {
            XuanZhuanLuoJi.guanBi(xuanZhuanBoId);
        }
    }


    /**
     * Click entry for the ball; all handling sits in XuanZhuanLuoJi.clickBo.
     */
    public void xuanZhuanBoClick(View v) {
        XuanZhuanLuoJi.clickBo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pending isClickSaoMa is cleared when the screen stops, and the loading dialog is
        // cancelled with it.
        if (GlobalData.isClickSaoMa) {
            GlobalData.isClickSaoMa = false;
            LoadingDialog.cancel();
        }
    }

    /**
     * 底部菜单
     */
    private void diBuView() {
        try {
            // Fragments are keyed by their tab button ids so the listener can pass checkedId
            // straight to get; the home fragment is shown first without checking its button, so
            // checkedTempId stays 0 until a tab is checked.
            fragmentList = new SparseArray<Fragment>();
            fragmentList.append(R.id.shouYeButId, new FrameShouYe());
            fragmentList.append(R.id.tuiJianButId, new FremeTuiJian());
            fragmentList.append(R.id.jiLuButId, new FrameJiLu());
            fragmentList.append(R.id.zhanghHaoButId, new FrameZhangHao());

            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentId, fragmentList.get(R.id.shouYeButId)).commit();
            this.mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentId, fragmentList.get(checkedId)).commit();
                    checkedTempId = checkedId;
                }
            });

            // setCompoundDrawables draws nothing for a drawable without bounds, hence setBounds
            // before each call.
            Drawable drawable = getResources().getDrawable(R.drawable.dibu_shou_ye);
            drawable.setBounds(0, 0, 70, 70);// 第一0是距左边距离，第二0是距上边距离，70分别是长宽
            shouYeButId.setCompoundDrawables(null, drawable, null, null);//只放上面

            drawable = getResources().getDrawable(R.drawable.dibu_tui_jian);
            drawable.setBounds(0, 0, 70, 70);// 第一0是距左边距离，第二0是距上边距离，70分别是长宽
            tuiJianButId.setCompoundDrawables(null, drawable, null, null);//只放上面

            drawable = getResources().getDrawable(R.drawable.dibu_tui_jian);
            drawable.setBounds(0, 0, 70, 70);// 第一0是距左边距离，第二0是距上边距离，70分别是长宽
            jiLuButId.setCompoundDrawables(null, drawable, null, null);//只放上面

            drawable = getResources().getDrawable(R.drawable.dibu_zhang_hao);
            drawable.setBounds(0, 0, 70, 70);// 第一0是距左边距离，第二0是距上边距离，70分别是长宽
            zhanghHaoButId.setCompoundDrawables(null, drawable, null, null);//只放上面

            // A tap within 900 ms of construction while JiLiUtil.isYou is set only shows a wait
            // toast; later taps resume the current item.
            tuPianImageId.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (JiLiUtil.isYou && new Date().getTime() - tuPiantime1 < 900) {
                        Util.showToast("数据加载,稍等1秒");
                    } else {
                        try {
                            // Resolves the item from GlobalData.searchVo; when that yields null,
                            // the first history entry is used and stored back into
                            // GlobalData.searchVo, and with empty history a modal asks the user to
                            // pick a book.
                            SearchVo searchVo = GongGongLuoJi.getSearchVo(GlobalData.searchVo);
                            if (searchVo == null) {
                                List<SearchVo> liShiList = GlobalData.liShiList;
                                if (!liShiList.isEmpty()) {
                                    searchVo = liShiList.get(0);
                                    GlobalData.searchVo = searchVo;
                                }
                                if (searchVo == null) {
                                    Util.showModal("没有找到最近的阅读记录，请先去选一本书");
                                } else {
                                    // Items whose core equals GlobalData.kanShuBenDi go to
                                    // KanShuBenDiLj.tiaoZhuan; others need the chapter saved as
                                    // JSON in file albumVoStr.
                                    if (searchVo.getCore().equals(GlobalData.kanShuBenDi)) {
                                        KanShuBenDiLj.tiaoZhuan(searchVo);
                                    } else {
                                        AlbumVo albumVo = null;

                                        String albumVoStr = FileUtil.readFile("albumVoStr");
                                        if (StringUtil.isNotEmpty(albumVoStr)) {
                                            albumVo = JSONObject.parseObject(albumVoStr, AlbumVo.class);
                                        }

                                        if (albumVo == null) {
                                            Intent intent = new Intent(ActivityMain.this, ActivityZhuanJi.class);
                                            ActivityMain.this.startActivity(intent);
                                        } else {
                                            // Cached chapter lists are looked up by albumId +
                                            // "Album" + core + pageNo, e.g. albumId 12, core k,
                                            // page 3 gives "12Albumk3"; without a saved chapter or
                                            // cache entry ActivityZhuanJi is opened, otherwise
                                            // tiaoNeiRong jumps straight to the content.
                                            String json = ZhuanJiMapper.get(albumVo.getAlbumId() + "Album" + albumVo.getCore() + albumVo.getPageNo());
                                            if (StringUtil.isEmpty(json)) {
                                                Intent intent = new Intent(ActivityMain.this, ActivityZhuanJi.class);
                                                ActivityMain.this.startActivity(intent);
                                            } else {
                                                ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVo, albumVo);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Same routing as the fallback branch, for an item resolved
                                // directly from GlobalData.searchVo.
                                if (searchVo.getCore().equals(GlobalData.kanShuBenDi)) {
                                    KanShuBenDiLj.tiaoZhuan(searchVo);
                                } else {
                                    AlbumVo albumVo = null;

                                    String albumVoStr = FileUtil.readFile("albumVoStr");
                                    if (StringUtil.isNotEmpty(albumVoStr)) {
                                        albumVo = JSONObject.parseObject(albumVoStr, AlbumVo.class);
                                    }
                                    if (albumVo == null) {
                                        Intent intent = new Intent(ActivityMain.this, ActivityZhuanJi.class);
                                        ActivityMain.this.startActivity(intent);
                                    } else {
                                        String json = ZhuanJiMapper.get(albumVo.getAlbumId() + "Album" + albumVo.getCore() + albumVo.getPageNo());
                                        if (StringUtil.isEmpty(json)) {
                                            Intent intent = new Intent(ActivityMain.this, ActivityZhuanJi.class);
                                            ActivityMain.this.startActivity(intent);
                                        } else {
                                            ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVo, albumVo);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while resuming, such as malformed albumVoStr JSON, tells
                            // the user to choose a book again and is logged.
                            Util.showModal("出错，请从重新选一本书");
                            CommonUtil.i(tag, "", e);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // A failure here is only logged, leaving every step after it undone, e.g. no click
            // listener on the picture view.
            Log.i(tag, "", e);
        }
    }

    public void onBackPressed() {
        long time = System.currentTimeMillis();
        // Two presses within 2000 ms send the app to the home screen instead of finishing it: a
        // press at 0 ms shows the toast, one at 1500 ms goes home, one at 2500 ms would only show
        // the toast again.
        if (time - exitTime > 2000) {
            Util.showToastLong("再按一次，返回桌面。");
            exitTime = System.currentTimeMillis();
        } else {
            try {
                //程序切换到后台
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            } catch (Exception ex) {
                Util.showToastLong("返回桌面失败");
            }
        }
    }

}
