/*
 * Runs the app's update flow under Robolectric against a backend started for each test. A newer
 * published version is found through the check-update button, its package is downloaded and handed
 * to the installer through a content URI, and versions are compared segment by segment. The share
 * QR code, the plugin check and a download failure after the backend stops are covered too. Each
 * test logs in, opens the account screen, clicks a button, then waits with TestApp.dengDai for
 * background work before asserting; setUp clears GlobalData.versionZhuDong, which the first test
 * polls.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.ms.pages.ActivityAppErWeiMa;
import cn.ms.pages.ActivityAppXiaZai;
import cn.ms.pages.R;
import cn.ms.stub.HouTaiServer;
import cn.ms.stub.ZhangHaoJieKou;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 软件更新：检查版本、下载安装包、经 FileProvider 安装、二维码、插件检测 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppGengXinTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        // Cleared so the wait in xiaZaiAnZhuang passes only once this run's update check has
        // stored the pushed version name.
        GlobalData.versionZhuDong = null;
    }

    @After
    public void tearDown() throws Exception {
        // Paired with qiDongHouTai in setUp, so every test starts and ends with its own backend.
        TestApp.tingZhi();
    }

    @Test
    public void xiaZaiAnZhuang() throws Exception {
        FragmentActivity main = ZhangHaoTest.dengLu();
        // 后台发布新版本：推送 3.210，安装包标的是它的构建号
        ZhangHaoJieKou.faBu("3.210.1", "3.210");
        // zhangHao is called before each click on the main screen's update buttons, here and again
        // before the second visit.
        ZhangHaoTest.zhangHao(main);
        main.findViewById(R.id.jianChaGengXinId).performClick();
        // The check finishes off the main thread; the pushed name 3.210 in versionZhuDong is what
        // the test waits for before pressing the positive button of the update prompt.
        TestApp.dengDai(() -> "3.210".equals(GlobalData.versionZhuDong));
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // The positive click starts the download page, which is created from that started Intent.
        ActivityAppXiaZai xiaZai = TestApp.daKai(ActivityAppXiaZai.class, ZhangHaoTest.xiaYiGe());
        TextView zuiXin = xiaZai.findViewById(R.id.zuiXinVersionId);
        assertEquals("最新版本：3.210", zuiXin.getText().toString());
        // The newest version is drawn in the chengSe colour resource, compared as a resolved
        // colour value.
        assertEquals(xiaZai.getResources().getColor(R.color.chengSe), zuiXin.getCurrentTextColor());
        // 3.209 is the version the app reports as current; the QR code URL in
        // erWeiMaChaJianXiaZaiShiBai uses the same number.
        assertEquals("当前版本：3.209", ((TextView) xiaZai.findViewById(R.id.dangQianVersionId)).getText().toString());

        // 本地下载：/FileApi/getDowloadUrl → 下载（存成推送的版本名）→ 经 FileProvider 安装
        xiaZai.findViewById(R.id.benDiXiaZaiId).performClick();
        // anZhuang waits for and checks the install Intent; the package is saved under the pushed
        // name 3.210, not the build number 3.210.1.
        anZhuang();
        File apk = new File(FileUtil.getAppPath() + "3.210.apk");
        // More than 1,500,000 bytes on disk shows the package body was written, not just an empty
        // file.
        assertTrue(apk.length() > 1500000);

        // 再打开更新页：找到下载好的安装包，提示本地安装
        ZhangHaoTest.zhangHao(main);
        main.findViewById(R.id.appXaiZaiId).performClick();
        ActivityAppXiaZai xiaZai2 = TestApp.daKai(ActivityAppXiaZai.class, ZhangHaoTest.xiaYiGe());
        // With the newest package already on disk, the download button text changes to local
        // install.
        assertEquals("3.210本地安装", ((TextView) xiaZai2.findViewById(R.id.benDiXiaZaiId)).getText().toString());
        // Opening the page also shows a cloud-install prompt; its confirm button leads to the same
        // install Intent, checked again by the second anZhuang.
        android.app.Dialog yunAnZhuang = ShadowDialog.getLatestDialog();
        assertEquals("最新版本3.210支持云安装，是否使用？", ((TextView) yunAnZhuang.findViewById(R.id.textId)).getText().toString());
        View queDing = yunAnZhuang.findViewById(R.id.queDingId);
        queDing.performClick();
        anZhuang();
    }

    /** 版本按段比较：3.30 比 3.209 旧，不提示升级 */
    @Test
    public void banBenBiJiao() throws Exception {
        FragmentActivity main = ZhangHaoTest.dengLu();
        // Segment comparison: 3 equals 3, then 30 is below 209, so 3.30 is older than the current
        // 3.209 and only a toast appears.
        ZhangHaoJieKou.faBu("3.30", "3.30");
        ZhangHaoTest.zhangHao(main);
        main.findViewById(R.id.jianChaGengXinId).performClick();
        // The toast comes from the asynchronous check, so the test waits for any toast before
        // reading its text.
        TestApp.dengDai(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("APP已是最新版本3.30", ShadowToast.getTextOfLatestToast());
    }

    /** 二维码分享、插件检测；后台连不上时下载报错 */
    @Test
    public void erWeiMaChaJianXiaZaiShiBai() throws Exception {
        FragmentActivity main = ZhangHaoTest.dengLu();
        ZhangHaoTest.zhangHao(main);
        main.findViewById(R.id.appXaiZaiId).performClick();
        ActivityAppXiaZai xiaZai = TestApp.daKai(ActivityAppXiaZai.class, ZhangHaoTest.xiaYiGe());
        // The page is used only after its plugin button has turned visible.
        TestApp.dengDai(() -> xiaZai.findViewById(R.id.jarAnNiuId).getVisibility() == View.VISIBLE);

        TestApp.anNiu(xiaZai.getWindow().getDecorView(), "二维码分享").performClick();
        Intent erWeiMa = ZhangHaoTest.xiaYiGe();
        // No newer version is published in this test, so the shared link points at the current
        // 3.209 package.
        assertEquals(GlobalData.houTaiUrl + "/wangYe/app/3.209.apk", erWeiMa.getStringExtra("xiaZaiUrl1"));
        ActivityAppErWeiMa erWeiMaYe = TestApp.daKai(ActivityAppErWeiMa.class, erWeiMa);
        // A drawable in the image view shows the QR bitmap was generated from the Intent's URL.
        assertNotNull(((ImageView) erWeiMaYe.findViewById(R.id.erWeiMaId)).getDrawable());

        // 插件检测：结果弹窗（插件的下载由插件那边的后台决定）
        xiaZai.findViewById(R.id.jarAnNiuId).performClick();
        // Only the prefix is checked, since the rest of the result text depends on the plugin's
        // own backend.
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().startsWith("插件"));

        // With the backend stopped, the download-URL request times out and the error dialog names
        // that call.
        HouTaiServer.stop();
        xiaZai.findViewById(R.id.benDiXiaZaiId).performClick();
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().contains("获取下载接口"));
        assertEquals("获取下载接口--调用超时", TestApp.duiHuaKuang());
    }

    /** 等安装的 Intent：FileProvider 给的 content 地址，安装包类型 */
    private static Intent anZhuang() throws Exception {
        // The install Intent is started from a background thread: peek waits without consuming it,
        // then get takes it off the queue.
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        Intent an = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, an.getAction());
        assertEquals("application/vnd.android.package-archive", an.getType());
        // The package is passed as a content URI under the provider's downloads path rather than
        // as a file path, with the package-archive MIME type.
        assertEquals("content://cn.heimakk.pages.fileprovider/downloads/3.210.apk", an.getData().toString());
        return an;
    }
}
