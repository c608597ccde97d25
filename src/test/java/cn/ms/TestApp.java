/*
 * Shared helpers the tests build on. qiDongHouTai or qiDongZhan prepare a run, qiDong and daKai
 * open activities, dengDai and the dialog helpers drive and inspect the UI, and tingZhi cleans up.
 * Static state ties them together: app is the Robolectric application, yeMian holds the controller
 * of each activity opened through daKai so that guanBi and huiDao can later move it through its
 * lifecycle, and main keeps the ActivityMain opened by dengLu. A test calls qiDongHouTai (or
 * qiDongZhan) first and tingZhi last. xinJinCheng resets the app's static fields because
 * Robolectric keeps them between tests in one sandbox.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.media.MediaBrowserServiceCompat;

import cn.ms.common.luoji.WangPanAlLj;
import cn.ms.common.luoji.WangPanBdLj;
import cn.ms.common.service.MsServiceCompat;
import cn.ms.common.tts.WrWebSocket;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.common.vo.SysUserVo;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.sql.SqlFactory;
import cn.ms.pages.ActivityDengLu;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.R;
import cn.ms.pages.wxapi.WXEntryActivity;
import cn.ms.stub.AlPanZhan;
import cn.ms.stub.BdPanZhan;
import cn.ms.stub.HouTaiServer;
import cn.ms.stub.TtsZhan;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JarUtil;
import cn.ms.util.WifiUtil;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 测试共用：后台替身 + 从启动器启动 app（新进程）、登录（登录后 JarUtil 下载并加载插件）、
 * 打开下一个页面、等后台线程、读对话框。
 */
public class TestApp {

    public static Application app;
    /**
     * Controllers of the activities opened through daKai, in opening order. qiDongHouTai clears
     * the list; the launch activity built by qiDong is never added to it.
     */
    private static final List<ActivityController<?>> yeMian = new ArrayList<>();
    /** 登录后的主页面 */
    public static FragmentActivity main;

    /** 新进程 + 后台替身（127.0.0.1），返回它的地址 */
    public static String qiDongHouTai() throws Exception {
        app = RuntimeEnvironment.getApplication();
        yeMian.clear();
        // 上个测试的线程在 tingZhi 之后还回池里的连接连着上个测试的库：关掉。这次启动若已从它读到
        // “已同意隐私协议”，就已经在连媒体服务，下面 create 时绑定：先给它一个空的 binder
        guanKu();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsServiceCompat.class), new Binder());
        xinJinCheng();
        // 媒体服务：Robolectric 的 bindService 要给出服务的 binder（同 StartTest）
        MsServiceCompat fuWu = Robolectric.buildService(MsServiceCompat.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsServiceCompat.class),
                fuWu.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return qiDongZhan();
    }

    /** 后台、在线朗读、两个网盘的替身（127.0.0.1），app 里指向外面的地址都改指它们；返回后台的地址 */
    public static String qiDongZhan() throws Exception {
        String url = HouTaiServer.start();
        // The backend address goes into both zhuUrl and houTaiUrl, so both base URLs reach the
        // same local server.
        GlobalData.zhuUrl = url;
        GlobalData.houTaiUrl = url;
        WrWebSocket.ttsUrl = TtsZhan.qiDong();
        WangPanAlLj.yuMing = AlPanZhan.start();
        // yuMingDengLu gets the same address as yuMing, so one local server answers both
        // WangPanAlLj fields.
        WangPanAlLj.yuMingDengLu = WangPanAlLj.yuMing;
        WangPanBdLj.yuMing = BdPanZhan.start();
        return url;
    }

    /** 停替身；数据库连接池是静态的：关掉，下一个测试用它自己的新数据库 */
    public static void tingZhi() throws Exception {
        HouTaiServer.stop();
        TtsZhan.tingZhi();
        AlPanZhan.stop();
        BdPanZhan.stop();
        guanKu();
    }

    /**
     * Closes both static connection pools. KeyMapper's is closed through its own release method;
     * SqlFactory's is closed by reflection on its declared release(boolean), invoked with a null
     * receiver as a static method.
     */
    private static void guanKu() throws Exception {
        KeyMapper.release(true);
        Method release = SqlFactory.class.getDeclaredMethod("release", boolean.class);
        release.setAccessible(true);
        release.invoke(null, true);
    }

    /** 新用户：同意协议 → ActivityMain → 登录页 → 本机登录；返回主页面（首页标签） */
    public static FragmentActivity dengLu() throws Exception {
        // Precondition: qiDong must show the agreement dialog, so dengLu only works for a fresh
        // user with no stored agreement. If no alert dialog was shown, the chained call throws.
        Activity launch = qiDong();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        main = (FragmentActivity) daKai(ActivityMain.class);
        Activity dengLu = daKai(ActivityDengLu.class);
        // The yiJianId click is made only after a background thread has set GlobalData.dengLuList,
        // followed by one more idle to run any UI work posted alongside it.
        dengDai(() -> GlobalData.dengLuList != null);
        shadowOf(getMainLooper()).idle();
        dengLu.findViewById(R.id.yiJianId).performClick();
        // The sign-in page finishing marks the end of sign-in; the ActivityMain opened before it
        // is returned still open.
        dengDai(dengLu::isFinishing);
        return main;
    }

    /** 从启动器的 Intent 启动 */
    public static Activity qiDong() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** 打开最近启动的页面，须是 cls */
    public static <T extends Activity> T daKai(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once. A null means nothing was started since the last call, and the assert
        // fails with the class's simple name.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return daKai(cls, next);
    }

    public static <T extends Activity> T daKai(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        yeMian.add(controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** 关掉页面（返回离开它）：走完 onPause…onDestroy */
    public static void guanBi(Activity activity) {
        // Matching is by identity. An activity not opened through daKai is left alone, and a
        // destroyed activity's controller stays in yeMian.
        for (ActivityController<?> c : yeMian) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** 等后台线程（最多40秒），其间处理主线程消息 */
    public static void dengDai(BooleanSupplier tiaoJian) throws Exception {
        // Polls every 100 ms for up to 400 rounds, about 40 seconds, idling the main looper
        // between checks so that main-thread callbacks from background work can run. A condition
        // that is already true skips the loop.
        for (int i = 0; i < 400 && !tiaoJian.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // A last idle runs anything posted by the work that made the condition true. The assert
        // fails with 超时 if the condition never held.
        shadowOf(getMainLooper()).idle();
        assertTrue("超时", tiaoJian.getAsBoolean());
    }

    /** 最近显示的对话框的文字（没有时为 null） */
    public static String duiHuaKuang() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, and so does a dialog without an
        // android.R.id.message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** 点最近显示的对话框（app 的 androidx AlertDialog）的按钮 */
    public static void dianJi(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** 页面上写着 wenZi 的按钮（没有 id 的） */
    public static android.view.View anNiu(android.view.View view, String wenZi) {
        // Depth-first search in child-index order that returns the first TextView (Buttons
        // included) whose whole text equals wenZi, or null when nothing matches.
        if (view instanceof TextView && wenZi.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View v = anNiu(group.getChildAt(i), wenZi);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** 页面的字段（包内可见的那些） */
    @SuppressWarnings("unchecked")
    public static <T> T ziDuan(Object obj, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass throws NoSuchFieldException. The cast to T is unchecked and only fails where
        // the caller uses the value.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(obj);
    }

    /**
     * 一个新进程：Robolectric 在同一个沙盒里的测试之间保留 app 的静态字段，
     * 这里把启动路径和这些测试读的放回初值（文件和数据库每个测试都是新的）。
     */
    public static void xinJinCheng() throws Exception {
        // Fields read at startup get new objects or their initial values, while the shared
        // collections below are cleared in place.
        GlobalData.sysUserVo = new SysUserVo();
        GlobalData.pzConfigMap = new JSONObject();
        GlobalData.userInfoStatus = 0;
        GlobalData.mainFlag = 1;
        GlobalData.dengLuList = null;
        GlobalData.sheZhiVo = new SheZhiVo();
        GlobalData.tsInterface = null;
        GlobalData.ttsApi = null;
        JarUtil.jarVersionBenDi = null;
        GlobalData.albumWbErrorMap.clear();
        GlobalData.shouCangList.clear();
        GlobalData.shouCangMap.clear();
        GlobalData.liShiList.clear();
        CommonUtil.quChongMap.clear();
        GlobalData.xiaJiaMap.clear();
        GlobalData.xjZhuBoList.clear();
        WXEntryActivity.dengLuMap = null;
        WifiUtil.deleteSuo();
        // FileProvider 按 authority 缓存根目录（上个测试的目录）；每个测试的目录是新的
        Field fileProvider = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileProvider.setAccessible(true);
        ((java.util.Map<?, ?>) fileProvider.get(null)).clear();
        // Each static String field of FileUtil whose name ends in Path is set to null, so none
        // still holds the previous test's directory. Fields added later with that suffix are
        // covered without changing this loop.
        for (Field f : FileUtil.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && f.getName().endsWith("Path")) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** 回到页面 activity（它上面的页面关了）：onPause…onStop，再 onRestart…onResume */
    public static void huiDao(Activity activity) {
        for (ActivityController<?> c : yeMian) {
            if (c.get() == activity) {
                // restart() before resume() matches returning to a stopped activity. As in guanBi,
                // matching is by identity, and activities not in yeMian are ignored.
                c.pause().stop().restart().resume();
            }
        }
        shadowOf(getMainLooper()).idle();
    }
}
