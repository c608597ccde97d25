package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media.MediaBrowserServiceCompat;

import cn.ms.common.service.MsServiceCompat;
import cn.ms.common.vo.SysUserVo;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.pages.ActivityDengLu;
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

import com.alibaba.fastjson.JSONObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 启动：隐私协议、经后台替身登录、主页面四个标签 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        xinJinCheng();
        // 媒体服务：Robolectric 的 bindService 要给出服务的 binder
        MsServiceCompat fuWu = Robolectric.buildService(MsServiceCompat.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsServiceCompat.class),
                fuWu.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        String url = HouTaiServer.start();
        GlobalData.zhuUrl = url;
        GlobalData.houTaiUrl = url;
    }

    @After
    public void tearDown() {
        HouTaiServer.stop();
        // 数据库连接池是静态的：关掉，下一个测试用它自己的新数据库
        KeyMapper.release(true);
    }

    @Test
    public void xinYongHuXieYi() throws Exception {
        Activity launch = qiDong();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", FileUtil.readFileNei("yinSiXieYi"));
        // SampleLj.init 注册了锁屏广播
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(launch.isFinishing());
        Activity main = daKai(launch, ActivityMain.class);
        assertFalse(main.isFinishing());

        // 第二次启动：不再弹协议，直接进 ActivityMain
        int duiHuaKuang = ShadowDialog.getShownDialogs().size();
        Activity launch2 = qiDong();
        assertEquals(duiHuaKuang, ShadowDialog.getShownDialogs().size());
        assertTrue(launch2.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(launch2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dengLuHouTai() throws Exception {
        dengLu();
        assertTrue(StringUtil.isNotEmpty(GlobalData.sysUserVo.getId()));
        assertTrue(StringUtil.isNotEmpty(FileUtil.readFileNei("sysUserStr")));
        assertEquals("1", YeWuUtil.getPzConfigJson("161").getString("tuiJian"));
        assertFalse(CommonUtil.getLingPaiHuangJin() || CommonUtil.getLingPaiZuanShi());
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getLingPai()));

        // 再次启动：恢复本地用户，userInfo 经后台替身刷新
        String id = GlobalData.sysUserVo.getId();
        chongQi();
        dengDai(() -> GlobalData.userInfoStatus != 0);
        assertEquals(200, GlobalData.userInfoStatus);
        assertEquals(id, GlobalData.sysUserVo.getId());
        assertEquals("1", YeWuUtil.getPzConfigJson("161").getString("souSuo"));
    }

    @Test
    public void zhuYeBiaoQian() throws Exception {
        dengLu();
        chongQi();
        FragmentActivity main = (FragmentActivity) daKai(qiDong(), ActivityMain.class);
        dengDai(() -> GlobalData.userInfoStatus != 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(dangQian(main) instanceof FrameShouYe);
        // 配置161 tuiJian=1：推荐标签显示
        assertEquals(View.VISIBLE, main.findViewById(R.id.tuiJianButId).getVisibility());

        int[] anNiu = {R.id.tuiJianButId, R.id.jiLuButId, R.id.zhanghHaoButId, R.id.shouYeButId};
        Class<?>[] ye = {FremeTuiJian.class, FrameJiLu.class, FrameZhangHao.class, FrameShouYe.class};
        for (int i = 0; i < anNiu.length; i++) {
            main.findViewById(anNiu[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(ye[i].getSimpleName(), ye[i].isInstance(dangQian(main)));
        }
    }

    /** 新用户：同意协议 → ActivityMain → 登录页 → 本机登录（/KKUserApi/login） */
    private void dengLu() throws Exception {
        Activity launch = qiDong();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Activity main = daKai(launch, ActivityMain.class);
        Activity dengLu = daKai(main, ActivityDengLu.class);
        dengDai(() -> GlobalData.dengLuList != null);
        shadowOf(getMainLooper()).idle();
        dengLu.findViewById(R.id.yiJianId).performClick();
        dengDai(dengLu::isFinishing);
    }

    /** 从启动器的 Intent 启动 */
    private Activity qiDong() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** 打开 from 启动的下一个页面，须是 cls */
    private Activity daKai(Activity from, Class<? extends Activity> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private Fragment dangQian(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentId);
    }

    /** 等后台线程（最多10秒），其间处理主线程消息 */
    private void dengDai(BooleanSupplier tiaoJian) throws Exception {
        for (int i = 0; i < 100 && !tiaoJian.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("超时", tiaoJian.getAsBoolean());
    }

    /** 再次启动：新进程（见 xinJinCheng），再跑 Application.onCreate */
    private void chongQi() {
        xinJinCheng();
        app.onCreate();
    }

    /**
     * 一个新进程：Robolectric 在同一个沙盒里的测试之间保留 app 的静态字段，
     * 这里把启动路径读的那些放回初值（文件和数据库每个测试都是新的）。
     */
    private void xinJinCheng() {
        GlobalData.sysUserVo = new SysUserVo();
        GlobalData.pzConfigMap = new JSONObject();
        GlobalData.userInfoStatus = 0;
        GlobalData.mainFlag = 1;
        GlobalData.dengLuList = null;
    }
}
