/*
 * Robolectric tests for the customer-service screens: robot question answering in ActivityKeFu
 * (rejected input, unanswered questions and network failure), the screenshot check on the feedback
 * web page, the reply notification that passes through ActivityKongBai2, and the resource list
 * page. setUp calls TestApp.qiDongHouTai and empties GlobalData.dataListTemp. tearDown resets the
 * static KeFuUtil.userXxStates before TestApp.tingZhi, so one test's polling state does not carry
 * into the next. The helpers at the bottom work as a set: keFu opens the page with its static
 * dialogue cleared, wen sends a question, and hang reads back the row titles.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.pages.ActivityKeFu;
import cn.ms.pages.ActivityKongBai2;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.ActivityZiYuan;
import cn.ms.pages.R;
import cn.ms.stub.HouTaiServer;
import cn.ms.stub.ZhangHaoJieKou;
import cn.ms.util.GlobalData;
import cn.ms.util.KeFuUtil;
import cn.ms.zuJian.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 客服：机器人问答、客服回复的消息（轮询、通知 → ActivityKongBai2 → 客服页面）；资源页面（配置1163） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeFuTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        // dataListTemp is a static list on GlobalData, so it is emptied before every test rather
        // than relying on a fresh process.
        GlobalData.dataListTemp.clear();
    }

    @After
    public void tearDown() throws Exception {
        // 新进程：客服页面的对话和轮询状态是静态的
        KeFuUtil.userXxStates = false;
        TestApp.tingZhi();
    }

    @Test
    public void keFuWenDa() throws Exception {
        TestApp.dengLu();
        ActivityKeFu keFu = keFu();
        // The question is typed with a space, but the row check below expects "问题：怎么登录", so the
        // page removes the space before adding the question row.
        wen(keFu, "怎么 登录");
        // 问题一加进对话就显示：列表的行数跟上，重新布局不出错
        ListView list = keFu.findViewById(R.id.listId);
        assertEquals(1, list.getCount());
        // The ListView only creates child rows after a real measure and layout. Exact 720 by 1000
        // specs give it room, so getChildAt(0) exists and its title can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        assertEquals("问题：怎么登录", ((TextView) list.getChildAt(0).findViewById(R.id.titleTextId)).getText().toString());
        // The answer arrives asynchronously. dengDai polls until hang sees two rows (question plus
        // answer) before the whole list is compared.
        TestApp.dengDai(() -> hang(keFu.findViewById(R.id.listId)).size() == 2);
        assertEquals(Arrays.asList("问题：怎么登录", "在【账号】页面点【登录】，选择账号后一键登录。"), hang(keFu.findViewById(R.id.listId)));
    }

    /** 不收的问题；机器人答不上来时转人工；联网失败 */
    @Test
    public void keFuCuoWu() throws Exception {
        TestApp.dengLu();
        ActivityKeFu keFu = keFu();
        // Both empty input and input without Chinese characters are rejected by a dialog before
        // any row is added. The text stays in the edit box and the list remains at zero rows.
        wen(keFu, "");
        assertEquals("请输入问题", TestApp.duiHuaKuang());
        wen(keFu, "login 123");
        assertEquals("无法识别，请输入汉字", TestApp.duiHuaKuang());
        assertEquals("login 123", ((EditText) keFu.findViewById(R.id.editTextId)).getText().toString());
        assertEquals(0, hang(keFu.findViewById(R.id.listId)).size());

        // 没有答案：提示联系人工客服，确定打开客服网页；回到页面后有"人工客服"（配置1168开着）
        wen(keFu, "你好");
        // The "robot can't answer" dialog appears only after the reply comes back, so the test
        // waits for it. Until it is confirmed, the manual-service entry renGongId stays hidden.
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().startsWith("机器人"));
        assertEquals(View.GONE, keFu.findViewById(R.id.renGongId).getVisibility());
        // Confirming opens ActivityLiuLanX5 with a support-site product URL, which the test checks
        // on the intent returned by ZhangHaoTest.xiaYiGe.
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        Intent txc = ZhangHaoTest.xiaYiGe();
        assertEquals(ActivityLiuLanX5.class.getName(), txc.getComponent().getClassName());
        assertTrue(txc.getStringExtra("url").startsWith("https://support.qq.com/product/"));
        TestApp.huiDao(keFu);
        assertEquals(View.VISIBLE, keFu.findViewById(R.id.renGongId).getVisibility());

        // 后台连不上：提示联网失败，没有回答
        HouTaiServer.stop();
        wen(keFu, "怎么登录");
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().startsWith("联网失败"));
        assertFalse(hang(keFu.findViewById(R.id.listId)).contains("在【账号】页面点【登录】，选择账号后一键登录。"));
    }

    /** 反馈发帖页：先提示上传截图；没传图就提交，请求被拦下并提示，发请求的线程马上返回 */
    @Test
    public void fanKuiJieTu() throws Exception {
        TestApp.dengLu();
        ActivityLiuLanX5 liuLan = TestApp.daKai(ActivityLiuLanX5.class,
                new Intent(TestApp.app, ActivityLiuLanX5.class).putExtra("url", "https://support.qq.com/product/464898"));
        android.webkit.WebView web = WangYeTest.neiHe(liuLan.webView);
        // Calling the WebViewClient's shouldOverrideUrlLoading with the new-post address produces
        // the reminder dialog without loading any page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://support.qq.com/product/464898/new-post");
        assertTrue(TestApp.duiHuaKuang().startsWith("亲，反馈问题"));
        android.webkit.WebResourceResponse[] huiFu = new android.webkit.WebResourceResponse[1];
        // The intercepted request runs on its own thread, as WebView request interception does.
        // join(5000) followed by isAlive() being false shows the call returned instead of waiting
        // on the main looper.
        Thread qingQiu = new Thread(() -> huiFu[0] = YinYueTest.qingQiu(web, "https://support.qq.com/api/v1/464898/posts"));
        qingQiu.start();
        qingQiu.join(5000);
        assertFalse(qingQiu.isAlive());
        // Null response data means the post request was blocked. The failure dialog is posted to
        // the main looper, so it only appears after idle() on the next line.
        assertNull(huiFu[0].getData());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("失败：请先上传【报错页面截图】", TestApp.duiHuaKuang());
    }

    /** 客服回复了：启动时查到消息，弹框和通知；点通知经空白页2打开客服的问题列表，点弹框也打开并删除消息 */
    @Test
    public void keFuXiaoXi() throws Exception {
        TestApp.dengLu();
        String id = GlobalData.sysUserVo.getId();
        // A reply is stored for the logged-in user's id before the restart, so the startup check
        // in chongQi finds it and shows it both as a dialog and as a notification.
        ZhangHaoJieKou.keFuHuiFu(id, "您反馈的问题已修复");
        ZhangHaoTest.chongQi();
        TestApp.dengDai(() -> "您反馈的问题已修复".equals(TestApp.duiHuaKuang()));

        NotificationManager nm = (NotificationManager) TestApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test reads the notification posted under id 100.
        Notification tongZhi = shadowOf(nm).getNotification(100);
        assertEquals("您反馈的问题已修复", shadowOf(tongZhi).getContentTitle());
        PendingIntent pi = tongZhi.contentIntent;
        // The content intent must be an immutable PendingIntent that starts an activity. Its saved
        // intent is replayed to open ActivityKongBai2, which finishes at once and forwards to
        // ActivityLiuLanX5. The forwarded URL carries the user id as openid.
        assertTrue(shadowOf(pi).isActivity() && shadowOf(pi).isImmutable());
        Activity kongBai = TestApp.daKai(ActivityKongBai2.class, shadowOf(pi).getSavedIntent());
        assertTrue(kongBai.isFinishing());
        Intent txc = ZhangHaoTest.xiaYiGe();
        assertEquals(ActivityLiuLanX5.class.getName(), txc.getComponent().getClassName());
        assertTrue(txc.getStringExtra("url").startsWith("https://support.qq.com/embed/phone/"));
        assertTrue(txc.getStringExtra("url").contains("openid=" + id));

        // 弹框在轮询线程上：点确定，等那个线程处理完（先调点击事件，再关弹框）
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.dengDai(() -> !dialog.isShowing());
        // Confirming the dialog also starts ActivityLiuLanX5, which is the next started intent
        // after the notification path.
        assertEquals(ActivityLiuLanX5.class.getName(), ZhangHaoTest.xiaYiGe().getComponent().getClassName());
        // 消息已删：再启动不再查
        KeFuUtil.userXxStates = false;
        ZhangHaoTest.chongQi();
        assertEquals("0", GlobalData.sysUserVo.getXiaoXi());
    }

    @Test
    public void ziYuan() throws Exception {
        TestApp.dengLu();
        ActivityZiYuan ziYuan = TestApp.daKai(ActivityZiYuan.class, new Intent(TestApp.app, ActivityZiYuan.class));
        ListView list = ziYuan.findViewById(R.id.dataListId);
        // The adapter is set only once the resource request completes, so its presence marks the
        // end of loading. By then the loading dialog must be closed.
        TestApp.dengDai(() -> list.getAdapter() != null);
        assertFalse(LoadingDialog.isShow());
        assertEquals(Arrays.asList("看书资源1", "听书资源1", "看书资源2"), hang(list));

        // 长按：打开源网站
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent wangZhan = ZhangHaoTest.xiaYiGe();
        assertEquals(Intent.ACTION_VIEW, wangZhan.getAction());
        assertEquals(GlobalData.houTaiUrl + "/wangYe/yinYue.html", wangZhan.getDataString());
    }

    /** 资源接口失败：提示，加载框关掉 */
    @Test
    public void ziYuanCuoWu() throws Exception {
        TestApp.dengLu();
        HouTaiServer.stop();
        ActivityZiYuan ziYuan = TestApp.daKai(ActivityZiYuan.class, new Intent(TestApp.app, ActivityZiYuan.class));
        // With the server stopped, the page shows "调用超时", closes the loading dialog and never sets
        // an adapter. This is why getAdapter() is null below.
        TestApp.dengDai(() -> "调用超时".equals(TestApp.duiHuaKuang()));
        assertFalse(LoadingDialog.isShow());
        assertNull(((ListView) ziYuan.findViewById(R.id.dataListId)).getAdapter());
    }

    // ---------------- 共用 ----------------

    /** 客服页面：没有入口，按它的 Intent 打开（不读 extra）；对话是静态的，清空 */
    private static ActivityKeFu keFu() throws Exception {
        // ziDuan reaches the page's dataList field so the dialogue left over from another test can
        // be cleared.
        ActivityKeFu keFu = TestApp.daKai(ActivityKeFu.class, new Intent(TestApp.app, ActivityKeFu.class));
        TestApp.<List<?>>ziDuan(keFu, "dataList").clear();
        java.lang.reflect.Field renGong = ActivityKeFu.class.getDeclaredField("isRenGong");
        renGong.setAccessible(true);
        // set(null, …) works here because isRenGong is static. Resetting it to false hides the
        // manual-service entry again for each test.
        renGong.set(null, false);
        return keFu;
    }

    /**
     * wen only fills the box and clicks send. Any asynchronous reply must be awaited by the caller
     * with dengDai.
     */
    private static void wen(ActivityKeFu keFu, String wenTi) {
        ((EditText) keFu.findViewById(R.id.editTextId)).setText(wenTi);
        keFu.findViewById(R.id.faSongId).performClick();
    }

    /** 列表显示的每一行 */
    private static List<String> hang(ListView list) {
        List<String> hang = new ArrayList<>();
        // Each row is built through the adapter's getView with no recycled view, so the titles are
        // read without a layout pass. A null adapter yields an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            hang.add(((TextView) row.findViewById(R.id.titleTextId)).getText().toString());
        }
        return hang;
    }
}
