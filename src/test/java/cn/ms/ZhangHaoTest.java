/*
 * Robolectric tests that drive the account side of the app through its real activities, against a
 * backend that setUp starts and tearDown stops: sign-in and sign-out, each row of the account tab,
 * the device list, account deletion, a disabled user and the token label. Tests get a main page
 * from dengLu or chongQi, open the account tab with zhangHao, which drains earlier activity
 * starts, and then read the single launch a click caused with xiaYiGe. A process restart is
 * simulated with TestApp.xinJinCheng plus app.onCreate, so only state the app persisted, such as
 * files read back through FileUtil.readFileNei, carries across. The device id is forced through
 * the private static CommonUtil.blyid field.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.ms.pages.ActivityBeiJing;
import cn.ms.pages.ActivityDengLu;
import cn.ms.pages.ActivityHuanCunGuanLi;
import cn.ms.pages.ActivityJiaoCheng;
import cn.ms.pages.ActivityKongBai1;
import cn.ms.pages.ActivityLingPai;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.ActivityLiuLanX5Single;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.ActivitySheZhi;
import cn.ms.pages.ActivityXiaZaiGuanLi;
import cn.ms.pages.ActivityZhangHaoGuanLi;
import cn.ms.pages.ActivityAppXiaZai;
import cn.ms.pages.R;
import cn.ms.stub.ZhangHaoJieKou;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** 账号：登录/退出、账号页面的每一行、设备、注销、禁用用户、令牌标签 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZhangHaoTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        // Resets the forced device id, the cached GlobalData.sheBeiId and the banner time in these
        // static fields, so each test starts with no device identity left over from the one
        // before.
        sheBei("");
        GlobalData.sheBeiId = "";
        GlobalData.bannerTime = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Clearing blyid again here keeps a device id set by sheBeiGuanLi out of later tests.
        sheBei("");
        TestApp.tingZhi();
    }

    @Test
    public void dengLuTuiChu() throws Exception {
        FragmentActivity main = dengLu();
        String id = GlobalData.sysUserVo.getId();
        String userNo = GlobalData.sysUserVo.getUserNo();
        zhangHao(main);
        Button dengLu = main.findViewById(R.id.dengLuId);
        assertEquals("退出登录", dengLu.getText().toString());
        assertEquals(userNo, ((TextView) main.findViewById(R.id.userNoId)).getText().toString());

        // 剩余空间不到500M时不让退出
        dengLu.performClick();
        // No storage stats are registered yet, so free space reads as 0 and the click is refused
        // while the button keeps its text. At Robolectric's 4096-byte block size, the 1000000
        // available blocks registered next come to about 3906 MB, which is above the limit.
        assertTrue(TestApp.duiHuaKuang().startsWith("失败：手机存储空间太小，剩余0M"));
        assertEquals("退出登录", dengLu.getText().toString());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        dengLu.performClick();
        // Idles the main looper so the work posted by sign-out runs before the button text is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("登录", dengLu.getText().toString());
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getId()));
        // Sign-out leaves the saved user file holding an empty string; it does not delete it.
        assertEquals("", FileUtil.readFileNei("sysUserStr"));
        // ActivityKongBai1 is opened with no user signed in, and the test waits until it finishes
        // by itself.
        Activity kongBai = TestApp.daKai(ActivityKongBai1.class);
        TestApp.dengDai(kongBai::isFinishing);

        // 重新打开：登录页列出此设备用过的账号，一键登录回到同一账号
        ActivityDengLu dengLuYe = chongQiDengLu();
        RadioGroup list = dengLuYe.findViewById(R.id.userNoListId);
        // Only one account has signed in on this device, so the login page lists exactly one radio
        // button, labelled with its user number.
        assertEquals(1, list.getChildCount());
        assertEquals(userNo, ((RadioButton) list.getChildAt(0)).getText().toString());
        // 没有微信：代码自己的提示
        TestApp.anNiu(dengLuYe.getWindow().getDecorView(), "微信登录").performClick();
        // No WeChat package is installed in the Robolectric environment, so the app shows its own
        // prompt.
        assertEquals("请先安装微信", TestApp.duiHuaKuang());

        dengLuYe.findViewById(R.id.yiJianId).performClick();
        TestApp.dengDai(dengLuYe::isFinishing);
        assertEquals(id, GlobalData.sysUserVo.getId());
        // One-click sign-in restores the same id and also records it in the zuiJinDengLuUserId
        // file.
        assertEquals(id, FileUtil.readFileNei("zuiJinDengLuUserId"));
    }

    @Test
    public void zhangHaoYeMian() throws Exception {
        FragmentActivity main = dengLu();
        zhangHao(main);
        // 公告（配置160）
        assertEquals(View.VISIBLE, main.findViewById(R.id.gongGaoId).getVisibility());
        assertEquals("公告：本周日 2:00-4:00 维护，期间可能无法登录。", ((TextView) main.findViewById(R.id.gongGaoId)).getText().toString());
        // 普通用户：无令牌标签，有"赚令牌"；配置1672关着，评价按钮不显示
        assertEquals(View.GONE, main.findViewById(R.id.lingPaiTextId).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pingJiaId).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gongJuId).getVisibility());

        // hang and ye are parallel arrays: the row at index i must open the page class at index i,
        // so any row added or moved must change both arrays at the same position.
        int[] hang = {R.id.jiaoChengId, R.id.zhangHaoGuanLiId, R.id.huanCunGuanLiId, R.id.xiaZaiGuanLiId,
                R.id.yeJianMoShiId, R.id.sheZhiId, R.id.appXaiZaiId, R.id.zhuanLingPaiId, R.id.keFuId};
        Class<?>[] ye = {ActivityJiaoCheng.class, ActivityZhangHaoGuanLi.class, ActivityHuanCunGuanLi.class,
                ActivityXiaZaiGuanLi.class, ActivityBeiJing.class, ActivitySheZhi.class, ActivityAppXiaZai.class,
                ActivityLingPai.class, ActivityLiuLanX5.class};
        for (int i = 0; i < hang.length; i++) {
            // The page's simple name is the assertion message, so a failure shows which row was
            // hidden.
            assertEquals(ye[i].getSimpleName(), View.VISIBLE, main.findViewById(hang[i]).getVisibility());
            main.findViewById(hang[i]).performClick();
            shadowOf(getMainLooper()).idle();
            // xiaYiGe fails if the click launched nothing; the test compares only the launched
            // class name, and the activity is not created.
            assertEquals(ye[i].getName(), xiaYiGe().getComponent().getClassName());
        }
        // 教程 → 搜索：打开配置167的网页
        main.findViewById(R.id.jiaoChengId).performClick();
        ActivityJiaoCheng jiaoCheng = TestApp.daKai(ActivityJiaoCheng.class, xiaYiGe());
        TestApp.anNiu(jiaoCheng.getWindow().getDecorView(), "搜索").performClick();
        Intent souSuo = xiaYiGe();
        assertEquals(ActivityLiuLanX5.class.getName(), souSuo.getComponent().getClassName());
        assertEquals(GlobalData.houTaiUrl + "/wangYe/jiaoCheng.html", souSuo.getStringExtra("url"));
        // 分享：下载地址（配置189）
        main.findViewById(R.id.fenXiangId).performClick();
        Intent fenXiang = xiaYiGe();
        // Sharing wraps the text intent in a chooser, so the link is read from the inner intent
        // stored under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, fenXiang.getAction());
        String text = ((Intent) fenXiang.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(GlobalData.houTaiUrl + "/wangYe/app/3.209.apk"));
        // 数据同步：没有绑定阿里云盘，提示去绑定
        main.findViewById(R.id.shuJuBeiFenId).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("数据同步需要使用阿里云盘，是否绑定？", TestApp.duiHuaKuang());
        // Confirming the bind prompt leads to the account management page.
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityZhangHaoGuanLi.class.getName(), xiaYiGe().getComponent().getClassName());
        // 检查更新（/pzConfigApi/selectFy 188）：已是最新
        main.findViewById(R.id.jianChaGengXinId).performClick();
        // The update check finishes later, so the test waits until some toast has been shown
        // before comparing its text.
        TestApp.dengDai(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("APP已是最新版本3.209", ShadowToast.getTextOfLatestToast());
        // 横幅（配置1602，只有开着的那条）：点击打开它的网页
        ViewGroup banner = main.findViewById(R.id.bannerId);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner holds only the enabled entry, so child 0 is that entry and opens the
        // single-page browser.
        banner.getChildAt(0).performClick();
        Intent hengFu = xiaYiGe();
        assertEquals(ActivityLiuLanX5Single.class.getName(), hengFu.getComponent().getClassName());
        assertEquals(GlobalData.houTaiUrl + "/wangYe/ye.html", hengFu.getStringExtra("url"));
    }

    @Test
    public void sheBeiGuanLi() throws Exception {
        // 在设备A上注册，然后同一账号的数据在设备B（新进程，新的设备id）上打开
        sheBei("sheBeiA");
        // Signs in while blyid is sheBeiA, so the backend links the account to device A.
        TestApp.dengLu();
        String id = GlobalData.sysUserVo.getId();
        sheBei("sheBeiB");
        // Clearing the cached sheBeiId makes the restarted app take its id from the new blyid,
        // sheBeiB, instead of reusing A's.
        GlobalData.sheBeiId = "";
        // Restores the same user from local storage on device B, so the account now has two
        // devices.
        FragmentActivity main = chongQi();
        assertEquals(id, GlobalData.sysUserVo.getId());

        zhangHao(main);
        main.findViewById(R.id.zhangHaoGuanLiId).performClick();
        ActivityZhangHaoGuanLi guanLi = TestApp.daKai(ActivityZhangHaoGuanLi.class, xiaYiGe());
        TestApp.anNiu(guanLi.getWindow().getDecorView(), "设备管理").performClick();
        ListView list = sheBeiLieBiao();
        assertEquals(2, list.getAdapter().getCount());
        View benJi = null;
        View qiTa = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.titleId)).getText().toString();
            // 刷新用户信息时也带上了设备型号
            assertFalse(title, title.contains("null"));
            // The current device's title ends with the marker "（本机）"; the other row is device A.
            if (title.endsWith("（本机）")) {
                benJi = row;
            } else {
                qiTa = row;
            }
        }
        // The current device's row hides its bottom area, so it cannot remove itself.
        assertEquals(View.GONE, benJi.findViewById(R.id.diBuId).getVisibility());
        // Removes device A, then waits until no dialog is showing before the list is opened again.
        qiTa.findViewById(R.id.delZhangHaoId).performClick();
        TestApp.dengDai(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        TestApp.anNiu(guanLi.getWindow().getDecorView(), "设备管理").performClick();
        // Reopening the list shows only the current device.
        assertEquals(1, sheBeiLieBiao().getAdapter().getCount());
        // 设备A（退出了登录）不再能一键登录这个账号
        sheBei("sheBeiA");
        CommonUtil.tuiChu();
        // After switching back to sheBeiA and signing out, the login page on a fresh start lists
        // no accounts, because device A no longer belongs to this account.
        assertEquals(0, chongQiDengLuLieBiao().getChildCount());
    }

    @Test
    public void zhuXiao() throws Exception {
        FragmentActivity main = dengLu();
        zhangHao(main);
        main.findViewById(R.id.zhangHaoGuanLiId).performClick();
        ActivityZhangHaoGuanLi guanLi = TestApp.daKai(ActivityZhangHaoGuanLi.class, xiaYiGe());
        TestApp.anNiu(guanLi.getWindow().getDecorView(), "注销账号").performClick();
        assertEquals("注销之后，将删除所有数据", TestApp.duiHuaKuang());
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // The page finishes and the local user is cleared right after confirming, before the
        // backend request completes.
        assertTrue(guanLi.isFinishing());
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getId()));
        // 后台已删除账号（注销请求在后台线程）：此设备的账号列表为空
        Thread.sleep(1000);
        TestApp.xinJinCheng();
        assertEquals(0, chongQiDengLuLieBiao().getChildCount());
    }

    /** 被禁用的用户：启动刷新时退出登录，再用这个账号一键登录被拒绝 */
    @Test
    public void jinYongYongHu() throws Exception {
        TestApp.dengLu();
        String id = GlobalData.sysUserVo.getId();
        // The backend stub marks this user as disabled before the restart.
        ZhangHaoJieKou.jinYong(id);
        TestApp.xinJinCheng();
        TestApp.app.onCreate();
        // Waits for the startup refresh to set userInfoStatus; the disabled user gets 500 and is
        // signed out locally.
        TestApp.dengDai(() -> GlobalData.userInfoStatus != 0);
        assertEquals(500, GlobalData.userInfoStatus);
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getId()));
        assertEquals("", FileUtil.readFileNei("sysUserStr"));

        TestApp.qiDong();
        TestApp.daKai(ActivityMain.class);
        ActivityDengLu dengLu = TestApp.daKai(ActivityDengLu.class);
        // dengLuList becomes non-null once the login page has loaded the device's account list, so
        // the one-click button has an account to use.
        TestApp.dengDai(() -> GlobalData.dengLuList != null);
        dengLu.findViewById(R.id.yiJianId).performClick();
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().startsWith("失败"));
        // The login page stays open and no user is set after the rejection.
        assertEquals("失败：手机用户已禁止", TestApp.duiHuaKuang());
        assertFalse(dengLu.isFinishing());
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getId()));
    }

    /** 令牌标签：后台给的令牌已过期 */
    @Test
    public void lingPaiGuoQi() throws Exception {
        TestApp.dengLu();
        // The backend stub sets this user's token expiry to a date in the past; the restart then
        // reloads it.
        ZhangHaoJieKou.guoQiLingPai(GlobalData.sysUserVo.getId());
        FragmentActivity main = chongQi();
        // Yesterday is now minus 86400000 ms, formatted as yyyy-MM-dd, which is the string
        // getLingPai holds after the refresh.
        String zuoTian = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        assertEquals(zuoTian, GlobalData.sysUserVo.getLingPai());
        zhangHao(main);
        TextView biaoQian = main.findViewById(R.id.lingPaiTextId);
        assertEquals(View.VISIBLE, biaoQian.getVisibility());
        // An expired token makes the label visible, with the date followed by an expired marker;
        // the token page uses its own prefix for the same date.
        assertEquals("会员：" + zuoTian + " 已过期", biaoQian.getText().toString());
        main.findViewById(R.id.zhuanLingPaiId).performClick();
        ActivityLingPai lingPai = TestApp.daKai(ActivityLingPai.class, xiaYiGe());
        assertEquals("免广告令牌：" + zuoTian + " 已过期", ((TextView) lingPai.findViewById(R.id.lingPaiTextId)).getText().toString());
    }

    // ---------------- 共用 ----------------

    /** 新用户登录（TestApp.dengLu），登录页关后回到主页面：它重启自己，返回新的主页面 */
    static FragmentActivity dengLu() throws Exception {
        // TestApp.dengLu returns the page that huiDao returns to; the main page restarts itself,
        // so a fresh ActivityMain is opened and stored in TestApp.main for the other helpers.
        TestApp.huiDao(TestApp.dengLu());
        TestApp.main = TestApp.daKai(ActivityMain.class);
        return TestApp.main;
    }

    /** 打开账号标签 */
    static void zhangHao(FragmentActivity main) {
        // Idles the looper so the tab switch and any launches it posts have run before the queue
        // is drained.
        main.findViewById(R.id.zhanghHaoButId).performClick();
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity removes one intent per call, so this empty loop runs until the
        // queue is empty, and a later xiaYiGe sees only launches made after this point.
        while (shadowOf(TestApp.app).getNextStartedActivity() != null) {
            // 丢掉之前启动的页面
        }
    }

    /** 下一个启动的页面 */
    static Intent xiaYiGe() {
        // Idles first so any startActivity posted by the click reaches Robolectric's queue; taking
        // the intent removes it from the queue.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(TestApp.app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** 再次启动（新进程）：恢复本地用户并刷新，进入主页面 */
    static FragmentActivity chongQi() throws Exception {
        TestApp.xinJinCheng();
        TestApp.app.onCreate();
        // Waits for the user refresh to finish before the main page is opened, so it sees the
        // refreshed user; chongQiDengLu does not wait because no one is signed in.
        TestApp.dengDai(() -> GlobalData.userInfoStatus != 0);
        TestApp.qiDong();
        FragmentActivity main = TestApp.daKai(ActivityMain.class);
        TestApp.main = main;
        return main;
    }

    /** 没有登录时再次启动：主页面打开登录页，等账号列表 */
    private static ActivityDengLu chongQiDengLu() throws Exception {
        TestApp.xinJinCheng();
        TestApp.app.onCreate();
        TestApp.qiDong();
        TestApp.daKai(ActivityMain.class);
        ActivityDengLu dengLu = TestApp.daKai(ActivityDengLu.class);
        // The account list loads later, so the test waits until dengLuList is set before reading
        // the radio group.
        TestApp.dengDai(() -> GlobalData.dengLuList != null);
        return dengLu;
    }

    private static RadioGroup chongQiDengLuLieBiao() throws Exception {
        return chongQiDengLu().findViewById(R.id.userNoListId);
    }

    private static ListView sheBeiLieBiao() throws Exception {
        // Waits for a dialog that both contains the list view and is showing, because the latest
        // dialog can still be an older one or not yet displayed.
        TestApp.dengDai(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listViewId) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.listViewId);
    }

    /** 设备id（Bugly id）：空则由 app 自己取 */
    static void sheBei(String bly) throws Exception {
        // blyid is a private static field, so reflection opens it and sets it with a null target.
        Field f = CommonUtil.class.getDeclaredField("blyid");
        f.setAccessible(true);
        f.set(null, bly);
    }
}
