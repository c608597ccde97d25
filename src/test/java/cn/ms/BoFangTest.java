/*
 * Drives the listening flow end to end under Robolectric. Each test logs in, has the plugin search
 * a book, opens its album page and taps an episode. It then checks what the player, the
 * notification, the media buttons and the media browser service do. Playback state lives in
 * statics of GlobalData, BoLuoJi and ExoUtil, so setUp resets them through xinJinCheng before
 * every test and tearDown releases the player afterwards. ExoPlayer runs on its own thread while
 * Robolectric's clock moves only on demand, so every wait on playback goes through deng, which
 * alternates real sleeps with advancing the main looper.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.media.MediaBrowserCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.service.MsServiceCompat;
import cn.ms.common.service.MusicService;
import cn.ms.common.service.XiaZaiService;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.pages.ActivityAiBoFang;
import cn.ms.pages.ActivityKongBai2;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.R;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** 听：播放器（BoLuoJi、ExoUtil、ExoPlayer）、播放设置与定时、通知与媒体控制 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BoFangTest {

    @Before
    public void setUp() throws Exception {
        // Startup runs first and the playback statics are reset after it, so the fresh values
        // below override whatever startup left in them.
        TestApp.qiDongHouTai();
        xinJinCheng();
    }

    @After
    public void tearDown() throws Exception {
        // Releases the shared static player so the next test does not inherit the one left running
        // here.
        ExoUtil.release();
        GlobalData.jiLuTimeFlag = false;
        TestApp.tingZhi();
    }

    @Test
    public void boFang() throws Exception {
        // Position 0 is the first episode; the title check below expects the second, because the
        // first one finishes almost at once and sequential mode advances.
        ActivityAiBoFang bo = daKaiBoFang("夜航电台", 0);
        // 插件给的播放地址（带请求头）交给 ExoPlayer；Robolectric 的 AudioTrack 收下数据就算播完，
        // 所以一集很快播完：播完按顺序模式到下一集
        deng(() -> "2：第2集 远灯".equals(text(bo, R.id.boTitleId)));
        // Only the suffix is checked because the prefix is the backend address chosen at startup.
        assertTrue(GlobalData.playUrlTemp.endsWith("/shuKu/yin/chang40.wav"));
        // The duration is in milliseconds, so 40000 is the 40-second test file; it is polled
        // because ExoPlayer knows it only after preparing the new media.
        deng(() -> ExoUtil.getDuration() == 40000);
        assertEquals("本站听书-在线播放-老林", text(bo, R.id.zhuangTaiId));

        // 主页面的唱片：点开播放页，长按关闭播放
        TestApp.guanBi(bo);
        ActivityMain main = TestApp.daKai(ActivityMain.class, new Intent(TestApp.app, ActivityMain.class));
        View pan = main.findViewById(R.id.xuanZhuanBoId);
        assertEquals(View.VISIBLE, pan.getVisibility());
        pan.performClick();
        // getNextStartedActivity only reads the intent the click queued; no activity is created
        // from it.
        assertEquals(ActivityAiBoFang.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        pan.performLongClick();
        // Confirms the dialog raised by the long click; afterwards the player must be stopped and
        // empty, and the disc hidden.
        TestApp.dianJi(android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(ExoUtil.isPlaying());
        assertTrue(ExoUtil.isEmpty());
        assertEquals(View.GONE, pan.getVisibility());
    }

    @Test
    public void tongZhiMeiTi() throws Exception {
        ActivityAiBoFang bo = daKaiBoFang("夜航电台", 0);
        // State 4 is ExoPlayer's STATE_ENDED, so the wait lasts until the second episode has
        // played through and playback is idle when the notification buttons are tested.
        deng(() -> "2：第2集 远灯".equals(text(bo, R.id.boTitleId)) && ExoUtil.exoPlayer.getPlaybackState() == 4);

        // 前台服务：MusicService 带着播放通知（66）
        Intent fuWu = nextService(MusicService.class);
        assertNotNull(fuWu);
        // The service is rebuilt from the captured intent and given one start command (flags 0,
        // start id 1) so its foreground notification can be read from the shadow.
        MusicService music = Robolectric.buildService(MusicService.class, fuWu).create().startCommand(0, 1).get();
        Notification tongZhi = shadowOf(music).getLastForegroundNotification();
        assertNotNull(tongZhi);
        NotificationManager nm = (NotificationManager) TestApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 66 is polled until its actions exist, since they may not be set when it
        // first appears.
        deng(() -> shadowOf(nm).getNotification(66) != null && shadowOf(nm).getNotification(66).actions != null);
        Notification n = shadowOf(nm).getNotification(66);
        assertEquals("夜航电台", shadowOf(n).getContentTitle().toString());
        assertEquals("2：第2集 远灯", shadowOf(n).getContentText().toString());
        assertEquals(5, n.actions.length);

        // 通知的按钮（送到 SampleLj 注册的 TongZhiBoReceiver）：播放/暂停
        assertFalse(ExoUtil.isPlaying());
        // Action 2 is play/pause; sending its PendingIntent queues the broadcast, and idle runs
        // the receiver, which starts the ended player again.
        n.actions[2].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertTrue(ExoUtil.isPlaying());

        // 耳机按键（清单里的 MEDIA_BUTTON 接收器）
        Intent anJian = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(TestApp.app.getPackageName());
        anJian.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // erJiTimeTemp is zeroed before the press is broadcast; the wait below expects this single
        // press to pause playback.
        GlobalData.erJiTimeTemp = 0;
        TestApp.app.sendBroadcast(anJian);
        deng(() -> !ExoUtil.isPlaying());

        // 锁屏：进后台
        TestApp.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertTrue(GlobalData.isHouTai);

        // 在后台点通知的按钮（1秒内只认一次），离上次进播放页已过了间隔（1小时）：自启（配置175），播放页还在，开空白页回到前台
        FileUtil.saveFileNei("bo2TongZhiTime", "0");
        // Clears queued activity starts so the assertion below sees only what this tap starts.
        shadowOf(TestApp.app).clearNextStartedActivities();
        // Waits just over one second so this second tap on action 2 is not dropped by the
        // once-per-second rule.
        Thread.sleep(1100);
        n.actions[2].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(ActivityKongBai2.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());

        // 后台设置页
        bo.houTaiJiaoChengClick(null);
        cn.ms.pages.ActivityHouTai houTai = TestApp.daKai(cn.ms.pages.ActivityHouTai.class);
        houTai.tongZhiClick(null);
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(TestApp.app).getNextStartedActivity().getAction());
        houTai.baiMingDanClick(null);
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(TestApp.app).getNextStartedActivity().getAction());
        houTai.onBackPressed();
        assertTrue(houTai.isFinishing());
    }

    /** 播放时，外面的媒体控制端（车机、蓝牙、系统媒体控件）连上 app 的媒体服务并订阅根目录：收到空列表，服务不崩 */
    @Test
    public void meiTiLiuLan() throws Exception {
        ActivityAiBoFang bo = daKaiBoFang("夜航电台", 0);
        deng(() -> "2：第2集 远灯".equals(text(bo, R.id.boTitleId)));
        // The connection callback does nothing and no root hints are given; the connection
        // completes only once the main looper is idled.
        MediaBrowserCompat liuLan = new MediaBrowserCompat(TestApp.app, new ComponentName(TestApp.app, MsServiceCompat.class),
                new MediaBrowserCompat.ConnectionCallback() { }, null);
        liuLan.connect();
        shadowOf(getMainLooper()).idle();
        // A one-element array lets the anonymous callback store the list it receives; if
        // onChildrenLoaded never runs, shouDao[0] stays null and the size check fails with an
        // exception.
        List<?>[] shouDao = new List<?>[1];
        liuLan.subscribe(liuLan.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                shouDao[0] = children;
            }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shouDao[0].size());
        liuLan.disconnect();
    }

    // ---------------- 共用 ----------------


    /** 新进程里播放用的静态状态放回初值 */
    static void xinJinCheng() throws Exception {
        // Statics can keep values from earlier tests in the same run, so every field playback
        // reads at start is set back to what a new process would hold.
        GlobalData.isMusicService = true;
        GlobalData.jiLuTimeFlag = false;
        GlobalData.isQiDong = false;
        GlobalData.jiShu = 0;
        GlobalData.searchVoBo = null;
        GlobalData.albumVoBo = null;
        GlobalData.playId = null;
        GlobalData.palyUrlMap.clear();
        GlobalData.configVo = null;
        GlobalData.isTtsBfq = false;
        GlobalData.isHouTai = false;
        BoLuoJi.moShiXiaFlag = false;
        ExoUtil.isPlaying = false;
        // 上一集/下一集的 2 秒去重按真实时间：上个测试刚换过集，这里播完自动下一集会被当作连点丢掉
        java.lang.reflect.Field quChong = BoLuoJi.class.getDeclaredField("xiaShangQuChongTime");
        quChong.setAccessible(true);
        quChong.set(null, 0L);
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** 登录后，插件按书名搜到有声专辑，进专辑页（同搜索结果、记录里的点击），点第 weiZhi 集 → 播放页 */
    static ActivityAiBoFang daKaiBoFang(String shuMing, int weiZhi) throws Exception {
        // daKaiZhuanJi has already waited for at least weiZhi + 1 rows, so getView below has a row
        // to build.
        ListView albums = daKaiZhuanJi(shuMing, weiZhi).findViewById(R.id.albumListId);
        View hang = albums.getAdapter().getView(weiZhi, null, albums);
        // The row view is built from the adapter because the list is never laid out; position and
        // id are both weiZhi.
        albums.performItemClick(hang, weiZhi, weiZhi);
        return TestApp.daKai(ActivityAiBoFang.class);
    }

    /** 登录后，插件按书名搜到有声专辑，进专辑页，等目录至少有 weiZhi + 1 集 */
    static ActivityZhuanJi daKaiZhuanJi(String shuMing, int weiZhi) throws Exception {
        TestApp.dengLu();
        // 存储空间：StatFs 由 Robolectric 给出（默认 0）；给 400 MB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Map<String, String> m = new HashMap<>();
        m.put("core", "shuKu");
        m.put("anNiuBiaoZhi", GlobalData.tingShu);
        m.put("kw", shuMing);
        @SuppressWarnings("unchecked")
        List<SearchVo> list = (List<SearchVo>) ((Map<String, Object>) new TsApi().souSuo(m)).get("data");
        ZhuanJiLuoJi.getInstance().tiaoZhuanJi(list.get(0));
        ActivityZhuanJi zhuanJi = TestApp.daKai(ActivityZhuanJi.class);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // The album list loads asynchronously; count > weiZhi means row weiZhi exists, e.g. weiZhi
        // 0 needs one row.
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > weiZhi);
        return zhuanJi;
    }

    /**
     * 等（最多 30 秒）：ExoPlayer 的播放线程按 SystemClock 排任务，Robolectric 的时钟只在主线程空闲时前进，
     * 所以每次真等 50 毫秒、时钟走 100 毫秒
     */
    static void deng(BooleanSupplier tiaoJian) throws Exception {
        // At most 600 rounds: 600 × 50 ms is the 30 s of real time, and the looper clock advances
        // 600 × 100 ms = 60 s. The condition is checked before each round, so one that is already
        // true costs no wait.
        for (int i = 0; i < 600 && !tiaoJian.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final idle runs what the last round posted, then the condition is checked once more;
        // the failure message carries player state, position, URL, prompt and dialog text.
        shadowOf(getMainLooper()).idle();
        assertTrue("超时：" + (ExoUtil.exoPlayer == null ? "" : ExoUtil.exoPlayer.getPlaybackState() + " " + ExoUtil.getCurrentPosition())
                + " " + GlobalData.playUrlTemp + " " + GlobalData.boTiShiYu + " " + TestApp.duiHuaKuang(), tiaoJian.getAsBoolean());
    }

    /** 启动过的服务里最近一个 cls（没有为 null） */
    static Intent nextService(Class<?> cls) {
        Intent intent;
        // Each call removes one recorded intent, so non-matching intents are discarded along the
        // way, and null means the records ran out.
        while ((intent = shadowOf(TestApp.app).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
