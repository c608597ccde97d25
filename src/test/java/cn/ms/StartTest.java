/*
 * Drives the app's first and later launches under Robolectric: the privacy-agreement dialog, its
 * two links and its exit button, sign-in through the local backend, a restart while the backend is
 * down, and switching between the tabs of ActivityMain. Each test starts with
 * TestApp.qiDongHouTai, which resets static state and starts the local servers, and ends with
 * TestApp.tingZhi. Later launches are made by chongQi, which resets statics and reruns
 * Application.onCreate in the same sandbox. Files written earlier in the same test, such as
 * yinSiXieYi and sysUserStr, are therefore still there on the second launch.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.FrameJiLu;
import cn.ms.pages.FrameShouYe;
import cn.ms.pages.FrameZhangHao;
import cn.ms.pages.FremeTuiJian;
import cn.ms.pages.R;
import cn.ms.stub.HouTaiServer;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.YeWuUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** 启动：隐私协议、经后台替身登录、主页面四个标签 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void xinYongHuXieYi() throws Exception {
        Activity launch = TestApp.qiDong();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Accepting should write "1" to the yinSiXieYi file; the looper is idled first so the work
        // posted by the click runs before the file and receiver checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", FileUtil.readFileNei("yinSiXieYi"));
        // SampleLj.init 注册了锁屏广播
        assertTrue(shadowOf(TestApp.app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // The launch activity finishes itself and starts ActivityMain, which daKai then opens from
        // the next started intent.
        assertTrue(launch.isFinishing());
        Activity main = TestApp.daKai(ActivityMain.class);
        assertFalse(main.isFinishing());

        // 第二次启动：不再弹协议，直接进 ActivityMain
        int duiHuaKuang = ShadowDialog.getShownDialogs().size();
        // Counting all shown dialogs before and after, rather than checking the latest one,
        // catches any new dialog and not only the agreement dialog.
        Activity launch2 = TestApp.qiDong();
        assertEquals(duiHuaKuang, ShadowDialog.getShownDialogs().size());
        assertTrue(launch2.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(launch2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void xieYiLianJieTuiChu() throws Exception {
        TestApp.qiDong();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 两个链接打开浏览页
        String[] url = {GlobalData.yinSiZhengCeUrl, GlobalData.yongHuXieYiUrl};
        int[] lianJie = {R.id.yinSiId, R.id.yongHuId};
        for (int i = 0; i < lianJie.length; i++) {
            // getNextStartedActivity also removes the intent from the queue, so the second loop
            // pass sees only the intent started by its own link.
            dialog.findViewById(lianJie[i]).performClick();
            Intent next = shadowOf(TestApp.app).getNextStartedActivity();
            assertEquals(ActivityLiuLanX5.class.getName(), next.getComponent().getClassName());
            assertEquals(url[i], next.getStringExtra("url"));
        }
        // 退出：结束进程，不记同意
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // ShadowProcess records the kill instead of ending the test JVM, so the test can go on to
        // check that no agreement was stored.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(StringUtil.isEmpty(FileUtil.readFileNei("yinSiXieYi")));
    }

    @Test
    public void houTaiWuYingDa() throws Exception {
        TestApp.dengLu();
        // dengLu runs first so the restart begins from a signed-in state. Stopping the backend
        // then makes the restarted app's request fail, and the test expects status 300 and a
        // dialog containing the App联网失败 text.
        HouTaiServer.stop();
        chongQi();
        TestApp.qiDong();
        TestApp.daKai(ActivityMain.class);
        // xinJinCheng resets userInfoStatus to 0, so any non-zero value means the background
        // request has finished. The value is 200 when the backend answers (dengLuHouTai) and 300
        // here.
        TestApp.dengDai(() -> GlobalData.userInfoStatus != 0);
        assertEquals(300, GlobalData.userInfoStatus);
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null);
        assertTrue(TestApp.duiHuaKuang(), TestApp.duiHuaKuang().contains("App联网失败"));
    }

    @Test
    public void dengLuHouTai() throws Exception {
        TestApp.dengLu();
        assertTrue(StringUtil.isNotEmpty(GlobalData.sysUserVo.getId()));
        assertTrue(StringUtil.isNotEmpty(FileUtil.readFileNei("sysUserStr")));
        assertEquals("1", YeWuUtil.getPzConfigJson("161").getString("tuiJian"));
        assertFalse(CommonUtil.getLingPaiHuangJin() || CommonUtil.getLingPaiZuanShi());
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getLingPai()));

        // 再次启动：恢复本地用户，userInfo 经后台替身刷新
        String id = GlobalData.sysUserVo.getId();
        // No activity is reopened here. Rerunning Application.onCreate alone is expected to
        // restore the saved user and refresh it, leaving the same id.
        chongQi();
        TestApp.dengDai(() -> GlobalData.userInfoStatus != 0);
        assertEquals(200, GlobalData.userInfoStatus);
        assertEquals(id, GlobalData.sysUserVo.getId());
        assertEquals("1", YeWuUtil.getPzConfigJson("161").getString("souSuo"));
    }

    @Test
    public void zhuYeBiaoQian() throws Exception {
        TestApp.dengLu();
        chongQi();
        TestApp.qiDong();
        FragmentActivity main = TestApp.daKai(ActivityMain.class);
        TestApp.dengDai(() -> GlobalData.userInfoStatus != 0);
        // FrameShouYe is the fragment in R.id.fragmentId right after opening, before any tab is
        // clicked.
        assertTrue(dangQian(main) instanceof FrameShouYe);
        // 配置161 tuiJian=1：推荐标签显示
        assertEquals(View.VISIBLE, main.findViewById(R.id.tuiJianButId).getVisibility());

        int[] anNiu = {R.id.tuiJianButId, R.id.jiLuButId, R.id.zhanghHaoButId, R.id.shouYeButId};
        Class<?>[] ye = {FremeTuiJian.class, FrameJiLu.class, FrameZhangHao.class, FrameShouYe.class};
        // The click order ends back on the home tab, so each button is shown switching away from a
        // different fragment. The looper is idled after each click because fragment transactions
        // commit asynchronously.
        for (int i = 0; i < anNiu.length; i++) {
            main.findViewById(anNiu[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(ye[i].getSimpleName(), ye[i].isInstance(dangQian(main)));
        }
    }

    /**
     * Returns whichever fragment currently occupies the R.id.fragmentId container.
     */
    private Fragment dangQian(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentId);
    }

    /** 再次启动：新进程（见 TestApp.xinJinCheng），再跑 Application.onCreate */
    private void chongQi() throws Exception {
        // Order matters: statics are reset before onCreate runs, so startup reads initial values
        // as it would in a fresh process.
        TestApp.xinJinCheng();
        TestApp.app.onCreate();
    }
}
