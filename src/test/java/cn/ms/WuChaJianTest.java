/*
 * Checks that when the stub backend has no plugin to offer, the recommend button on the main page
 * ends in the plugin-load-error dialog. setUp starts the backend and points the system property
 * build.dir at a new empty temp directory, after saving the old value. tearDown restores or clears
 * that value, then stops the backend. The test launches the app, accepts the first dialog, opens
 * the main activity, waits for the startup plugin attempt to finish, and then taps the recommend
 * button.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import cn.ms.pages.ActivityMain;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;
import cn.ms.util.JarUtil;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** 没有插件：后台没有插件可下载时，内容接口（TsApi）都回“插件加载出错” */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WuChaJianTest {

    /**
     * Value of build.dir before the test, or null if it was unset. tearDown uses it to put the
     * property back.
     */
    private String buildDir;

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        // 后台替身在 build.dir/plugin 下找插件：指到一个空目录，它就没有插件可给
        buildDir = System.getProperty("build.dir");
        System.setProperty("build.dir", Files.createTempDirectory("meiYouChaJian").toString());
    }

    @After
    public void tearDown() throws Exception {
        // System.setProperty rejects a null value, so a property that was unset before the test is
        // cleared instead of set.
        if (buildDir == null) {
            System.clearProperty("build.dir");
        } else {
            System.setProperty("build.dir", buildDir);
        }
        TestApp.tingZhi();
    }

    @Test
    public void meiYouChaJian() throws Exception {
        Activity launch = TestApp.qiDong();
        // Accepts the first dialog shown at launch through its positive button, so startup can go
        // on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by that click before the main activity is opened.
        shadowOf(getMainLooper()).idle();
        Activity main = TestApp.daKai(ActivityMain.class);
        // 启动时的插件检测下载失败（synchronized 的 xiaZai 做完后才能拿到锁）
        Thread.sleep(500);
        synchronized (JarUtil.class) {
            // With no plugin available, no content interface gets installed.
            assertNull(GlobalData.tsInterface);
        }

        // The recommend button needs the missing interface, so it can only report the load error.
        main.findViewById(R.id.tuiJianButId).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("插件加载出错-请重新登录试试。", TestApp.duiHuaKuang());
    }
}
