/*
 * Robolectric tests for the app's web-page screens, run against a backend started for each test
 * whose base URL serves the /wangYe/ pages. Each test logs in and opens a screen, either from a
 * home-grid cell through shouYe or with an explicit Intent. It then calls the WebViewClient and
 * WebChromeClient callbacks itself on the android.webkit.WebView that neiHe finds inside the X5
 * view, and checks loaded URLs, menus, dialogs and started activities. A page script calling the
 * app is simulated by js and zaiQiao, which run the interface method on a separate Looper thread
 * and then drain the main looper.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.ms.common.luoji.FuWuQiLuoJi;
import cn.ms.pages.ActivityLiuLanQi;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.ActivityLiuLanX5Game;
import cn.ms.pages.ActivityLiuLanX5KanShu;
import cn.ms.pages.ActivityLiuLanX5Single;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.ActivitySouSuoWb2;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.R;
import cn.ms.common.vo.SearchVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** 网页：首页格子打开的 X5 网页（普通、单页、游戏）、阅读模式、android.webkit 浏览器、旧的网页搜索、网页里的下载、本地页面服务 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WangYeTest {

    /**
     * Base URL returned by TestApp.qiDongHouTai; every expected page address is this plus a path,
     * so no assertion hard-codes the backend's host.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        // Granted up front so the screens under test find storage and camera permissions already
        // held.
        shadowOf(TestApp.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
        // selectGuoLv is static; renJiYanZheng waits for it to contain a blocked site, so clearing
        // it stops one test's loaded list from satisfying the next test's wait.
        GlobalData.selectGuoLv = "";
    }

    @Test
    public void liuLanX5CaiDan() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        // 首页格子 leiXing 8：应用没装 → 打开它的网页（waiZhiFlag、tiaoAppFlag、isTzGuanBi）
        shouYe(main, "应用");
        ActivityLiuLanX5 x5 = TestApp.daKai(ActivityLiuLanX5.class);
        android.webkit.WebView web = neiHe(x5.webView);
        assertEquals(url + "/wangYe/ye.html", shadowOf(web).getLastLoadedUrl());
        // The user agent must end with " asd=" plus the user number in hex, computed the same way
        // as hex below.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" asd=" + hex(GlobalData.sysUserVo.getUserNo())));
        // The shadow WebView never fires callbacks by itself, so the test calls them: the received
        // title fills the title bar, and page-finished hides the progress bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "网页一");
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "/wangYe/ye.html");
        assertEquals("网页一", ((TextView) x5.findViewById(R.id.boSearchTitleId)).getText().toString());
        assertEquals(View.INVISIBLE, x5.progressBar.getVisibility());

        // 屏蔽的地址（配置1638）：给空的回复，不去取；别的照常取
        assertNull(YinYueTest.qingQiu(web, url + "/wangYe/guangGao/heng.js").getData());
        assertNull(YinYueTest.qingQiu(web, url + "/wangYe/yinYue.html"));

        // 非 http 的链接：tiaoAppFlag=1 交给系统
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=cn.ms.ceshi.app"));
        // shouldOverrideUrlLoading returned true, and the app handed the market: link to the
        // system as an activity whose data is the same string.
        assertEquals("market://details?id=cn.ms.ceshi.app", shadowOf(TestApp.app).getNextStartedActivity().getDataString());

        // 菜单：刷新、外置浏览器
        x5.findViewById(R.id.gengDuoId).performClick();
        // This menu has four entries: index 2 reloads the page, index 3 sends the current URL out
        // as ACTION_VIEW.
        assertEquals(4, caiDan().getAdapter().getCount());
        xuanXiang(2);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        x5.findViewById(R.id.gengDuoId).performClick();
        xuanXiang(3);
        Intent waiZhi = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, waiZhi.getAction());
        assertEquals(url + "/wangYe/ye.html", waiZhi.getDataString());

        // isTzGuanBi：离开就关掉
        TestApp.guanBi(x5);
        // With isTzGuanBi set on the cell, leaving the page finishes the activity instead of
        // keeping it in the back stack.
        assertTrue(x5.isFinishing());

        // gengDuoYinCang：没有菜单按钮
        Intent intent = new Intent(TestApp.app, ActivityLiuLanX5.class).putExtra("url", url + "/wangYe/ye.html").putExtra("gengDuoYinCang", "1");
        // Any "gengDuoYinCang" value of "1" hides the more button entirely (GONE, not INVISIBLE).
        assertEquals(View.GONE, TestApp.daKai(ActivityLiuLanX5.class, intent).findViewById(R.id.gengDuoId).getVisibility());
    }

    @Test
    public void danYeHeYouXi() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        shouYe(main, "网页");
        ActivityLiuLanX5Single dan = TestApp.daKai(ActivityLiuLanX5Single.class);
        assertEquals(url + "/wangYe/ye.html", shadowOf(neiHe(dan.webView)).getLastLoadedUrl());
        // Opening the single-page screen from the home grid leaves GlobalData.mainFlag at 3.
        assertEquals(3, GlobalData.mainFlag);
        // 单页的菜单多了“关闭”“返回”；返回键没有上一页时回主页
        dan.gengDuoClick(null);
        // The single-page menu has six entries; index 5 starts ActivityMain.
        assertEquals(6, caiDan().getAdapter().getCount());
        xuanXiang(5);
        assertEquals(ActivityMain.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        // With no history in the WebView, the back key also starts ActivityMain rather than only
        // closing.
        dan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityMain.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        TestApp.anNiu(dan.getWindow().getDecorView(), "关闭").performClick();
        assertTrue(dan.isFinishing());

        // 其它类型：全屏游戏页，悬浮按钮开菜单
        shouYe(main, "小游戏");
        ActivityLiuLanX5Game youXi = TestApp.daKai(ActivityLiuLanX5Game.class);
        android.webkit.WebView web = neiHe(youXi.webView);
        // The game page asks for a full-screen window, so FLAG_FULLSCREEN must be set in its
        // attributes.
        assertTrue((youXi.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View xuanFu = null;
        // The floating button is added through the WindowManager, not the activity's layout, so
        // the test scans every view the shadow window manager holds and keeps the last one
        // containing butId.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(youXi.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            xuanFu = v.findViewById(R.id.butId) != null ? v.findViewById(R.id.butId) : xuanFu;
        }
        xuanFu.performClick();
        ListView caiDan = caiDan();
        assertEquals(6, caiDan.getAdapter().getCount());
        // In the game menu entry 1 is an empty string, yet index 2 is still the reload entry.
        assertEquals("", caiDan.getAdapter().getItem(1));
        xuanXiang(2);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // 返回键：有上一页就后退
        shadowOf(web).setCanGoBack(true);
        youXi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void kanShuYueDuMoShi() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        // 首页“目录解析”：输入目录页地址 → 阅读浏览器
        shouYe(main, "目录解析");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.muLuId)).setText(url + "/wangYe/shu.html");
        // Confirming the catalogue dialog opens ActivityLiuLanX5KanShu on the typed address, which
        // also becomes its title.
        ShadowDialog.getLatestDialog().findViewById(R.id.queDingId).performClick();
        ActivityLiuLanX5KanShu kanShu = TestApp.daKai(ActivityLiuLanX5KanShu.class);
        // The reading screen's webView is not public, so it is read by reflection through
        // TestApp.ziDuan.
        android.webkit.WebView web = neiHe(TestApp.ziDuan(kanShu, "webView"));
        assertEquals(url + "/wangYe/shu.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(url + "/wangYe/shu.html", ((TextView) kanShu.findViewById(R.id.boSearchTitleId)).getText().toString());

        // 菜单：复制链接
        kanShu.gengDuoClick(null);
        // The reading menu has three entries; index 1 copies the current URL to the clipboard.
        assertEquals(3, caiDan().getAdapter().getCount());
        xuanXiang(1);
        ClipboardManager jianTie = (ClipboardManager) TestApp.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url + "/wangYe/shu.html", jianTie.getPrimaryClip().getItemAt(0).getText().toString());

        // 阅读模式：页面的 html → KanShuWlLj → 插件解析目录 → 专辑页，本页关掉
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "阅读模式").performClick();
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // The app asks the page for its HTML by loading a javascript: URL that calls
        // BenDiFangFa.getHtml; the test plays the page's part by fetching shu.html and passing it
        // to that interface.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.BenDiFangFa.getHtml("));
        js(web, "BenDiFangFa", ye(url + "/wangYe/shu.html"));
        // The parsed catalogue arrives asynchronously, so the test polls until the reading page
        // has finished before checking the album page it started.
        TestApp.dengDai(kanShu::isFinishing);
        assertEquals(ActivityZhuanJi.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        // The title and the two tracks come from the catalogue parsed out of shu.html.
        assertEquals("山居笔记", GlobalData.searchVo.getTitle());
        assertEquals(2, GlobalData.searchVo.getTracks());
    }

    @Test
    public void renJiYanZheng() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        // 插件说要人机验证：提示里 fromUrl= 后面是验证页；不提阅读模式时底栏隐藏
        SearchVo vo = new SearchVo();
        vo.setCore("ziDingYiKsWb");
        // The address after "fromUrl=" in the message is the verification page the reading screen
        // opens once the dialog is confirmed.
        CommonUtil.renJiYanZheng2(vo, "请先完成人机验证fromUrl=" + url + "/wangYe/ye.html");
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        ActivityLiuLanX5KanShu kanShu = TestApp.daKai(ActivityLiuLanX5KanShu.class);
        assertEquals("验证完成后，返回即可。", TestApp.duiHuaKuang());
        assertEquals(View.GONE, kanShu.findViewById(R.id.diBuId).getVisibility());
        assertEquals("网页验证", ((TextView) kanShu.findViewById(R.id.boSearchTitleId)).getText().toString());
        assertEquals(url + "/wangYe/ye.html", shadowOf(neiHe(TestApp.ziDuan(kanShu, "webView"))).getLastLoadedUrl());
        kanShu.gengDuoClick(null);
        // In verification mode the menu shrinks to two entries and the bottom bar stays hidden.
        assertEquals(2, caiDan().getAdapter().getCount());
        assertFalse(main.isFinishing());

        // 目录解析拒绝后台列出的网站
        shouYe(main, "目录解析");
        // The blocked-site list loads from the backend into selectGuoLv; waiting for it stops the
        // check from running against an empty list and letting the address through.
        TestApp.dengDai(() -> GlobalData.selectGuoLv.contains("jinzhi.example.com"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.muLuId)).setText("http://www.jinzhi.example.com/mulu");
        ShadowDialog.getLatestDialog().findViewById(R.id.queDingId).performClick();
        // Draining the main looper runs the rejection that the click posted, so the hint dialog
        // exists before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("该网站已禁止使用阅读模式", TestApp.duiHuaKuang());
        // No activity was started, so a blocked address never reaches the reading browser.
        assertNull(shadowOf(TestApp.app).getNextStartedActivity());
    }

    @Test
    public void liuLanQi() throws Exception {
        TestApp.dengLu();
        // 没有页面打开 ActivityLiuLanQi：带 url 打开
        ActivityLiuLanQi qi = TestApp.daKai(ActivityLiuLanQi.class, new Intent(TestApp.app, ActivityLiuLanQi.class).putExtra("url", url + "/wangYe/ye.html"));
        android.webkit.WebView web = qi.findViewById(R.id.webviewId);
        assertEquals(url + "/wangYe/ye.html", shadowOf(web).getLastLoadedUrl());
        // ActivityLiuLanQi uses a plain android.webkit.WebView, which is found directly by id and
        // needs no neiHe.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        // The progress bar follows onProgressChanged value for value, and page-finished then hides
        // it.
        assertEquals(60, ((android.widget.ProgressBar) qi.findViewById(R.id.progressbar)).getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "/wangYe/ye.html");
        assertEquals(View.GONE, qi.findViewById(R.id.progressbar).getVisibility());
        // 页面的 alert 用 app 的对话框显示
        boolean[] queRen = new boolean[1];
        // The receiver lambda records getResult() when the app answers the alert; queRen[0]
        // becomes true only if the app's dialog confirmed it.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "你好", new android.webkit.JsResult(r -> queRen[0] = r.getResult()));
        assertEquals("你好", TestApp.duiHuaKuang());
        assertTrue(queRen[0]);
        shadowOf(web).setCanGoBack(true);
        // onKeyDown returns true because it consumed the back key by going back in the page
        // history.
        assertTrue(qi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // 没有地址：提示，返回键照常
        ActivityLiuLanQi kong = TestApp.daKai(ActivityLiuLanQi.class, new Intent(TestApp.app, ActivityLiuLanQi.class));
        // Without a "url" extra nothing is loaded; the screen shows "地址为空" and the back key
        // afterwards must not throw.
        assertEquals("地址为空", TestApp.duiHuaKuang());
        kong.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void souSuoWb2() throws Exception {
        TestApp.dengLu();
        // 没有页面打开 ActivitySouSuoWb2：带 kw 打开，立刻用 yandex 搜预加载的页数（3）
        ActivitySouSuoWb2 wb = TestApp.daKai(ActivitySouSuoWb2.class, new Intent(TestApp.app, ActivitySouSuoWb2.class).putExtra("kw", "山居笔记"));
        // Three private X5 views, one per preloaded result page, each read by reflection.
        com.tencent.smtt.sdk.WebView[] webs = {TestApp.ziDuan(wb, "webView1"), TestApp.ziDuan(wb, "webView2"), TestApp.ziDuan(wb, "webView3")};
        for (int i = 0; i < 3; i++) {
            // The failure message is the actual loaded URL, so a mismatch shows which page query
            // was built wrongly.
            assertTrue(shadowOf(neiHe(webs[i])).getLastLoadedUrl(), shadowOf(neiHe(webs[i])).getLastLoadedUrl().startsWith("https://yandex.com/search/touch/?lr=20833&text=山居笔记"));
        }
        // 代替网页：加载完后页面把 body 交给 BenDiFangFa；第1页有这本书，其余页没有结果
        for (int i = 0; i < 3; i++) {
            android.webkit.WebView web = neiHe(webs[i]);
            // Page-finished makes the app load the getHtml javascript into that view; the test
            // then feeds the body back through js.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.BenDiFangFa.getHtml("));
            // Only the first page returns sou.html; the other two get a fragment with no results.
            js(web, "BenDiFangFa", i == 0 ? ye(url + "/wangYe/sou.html") : "<div>没有更多结果</div>");
        }
        Map<String, SearchVo> guoLv = TestApp.ziDuan(wb, "guoLvMap");
        // guoLvMap holds one entry per book found, here exactly one, whose fromUrl is the shu.html
        // link listed on sou.html.
        assertEquals(1, guoLv.size());
        assertEquals(url + "/wangYe/shu.html", guoLv.values().iterator().next().getFromUrl());
    }

    @Test
    public void yeMianXiaZai() throws Exception {
        TestApp.dengLu();
        ActivityLiuLanX5 x5 = TestApp.daKai(ActivityLiuLanX5.class, new Intent(TestApp.app, ActivityLiuLanX5.class).putExtra("url", url + "/wangYe/ye.html"));
        // The download listener is taken from the inner WebView's shadow and called directly, the
        // way a page would trigger a download.
        android.webkit.DownloadListener xiaZai = shadowOf(neiHe(x5.webView)).getDownloadListener();
        // blob 地址不能下载
        xiaZai.onDownloadStart("blob:" + url + "/1", "", "attachment", "audio/wav", 0);
        // A blob: address is refused with a hint and no download dialog.
        assertEquals("该链接不支持直接下载，请使用嗅探", TestApp.duiHuaKuang());
        // 没有 Content-Disposition：照样出下载框，音频没有名字时后缀是 .mp3
        xiaZai.onDownloadStart(url + "/wangYe/yin/ge.wav", "", null, "audio/wav", 8044);
        // A null Content-Disposition still opens the dialog; with no name available the audio
        // suffix falls back to .mp3.
        assertEquals(".mp3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.houZhuiId)).getText().toString());

        // 音频：文件名取自 Content-Disposition，放进本地音乐的默认歌单
        xiaZai.onDownloadStart(url + "/wangYe/yin/ge.wav", "", "attachment; filename=\"ge.wav\"", "audio/wav", 8044);
        View tanKuang = ShadowDialog.getLatestDialog().findViewById(R.id.xiaZaiFileId).getRootView();
        assertEquals("ge", ((TextView) tanKuang.findViewById(R.id.fileNameId)).getText().toString().trim());
        assertEquals(".wav", ((TextView) tanKuang.findViewById(R.id.houZhuiId)).getText().toString());
        // Audio downloads default to the local-music default playlist folder, shown relative to
        // the download root.
        assertEquals("路径：/本地音乐/默认歌单/", ((TextView) tanKuang.findViewById(R.id.luJingId)).getText().toString());
        tanKuang.findViewById(R.id.xiaZaiFileId).performClick();
        File file = new File(FileUtil.getFileXiaZaiPath() + "本地音乐/默认歌单/ge.wav");
        // The download runs asynchronously, so the test polls for the toast that starts with
        // "下载成功".
        TestApp.dengDai(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
        // 8044 is the length passed as contentLength and also the size the saved file must reach.
        assertEquals(8044, file.length());

        // 后缀框清空、文件名自带后缀：按原名存，不把点去掉
        assertTrue(file.delete());
        ShadowToast.reset();
        xiaZai.onDownloadStart(url + "/wangYe/yin/ge.wav", "", "attachment; filename=\"ge.wav\"", "audio/wav", 8044);
        tanKuang = ShadowDialog.getLatestDialog().findViewById(R.id.xiaZaiFileId).getRootView();
        ((TextView) tanKuang.findViewById(R.id.fileNameId)).setText("ge.wav");
        ((TextView) tanKuang.findViewById(R.id.houZhuiId)).setText("");
        tanKuang.findViewById(R.id.xiaZaiFileId).performClick();
        TestApp.dengDai(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
        assertEquals(8044, file.length());
    }

    @Test
    public void fuWuQi() throws Exception {
        TestApp.dengLu();
        // 本机页面服务（端口5566）：播放页从后台取，location.search 换成 paramYingShi，取过的页面留着用
        GlobalData.htmlYingShi = "";
        GlobalData.paramYingShi = "?url=" + url + "/wangYe/yin/ge.wav";
        // Constructing FuWuQiLuoJi with the loopback address brings up the page service that
        // answers on port 5566.
        FuWuQiLuoJi fuWuQi = new FuWuQiLuoJi("127.0.0.1");
        try {
            String html = ye("http://127.0.0.1:5566/bofangqi/3.html");
            assertTrue(html, html.contains("new URLSearchParams('?url=" + url + "/wangYe/yin/ge.wav')"));
            // The cache keeps the fetched page with location.search untouched; the served copy has
            // paramYingShi substituted.
            assertTrue(GlobalData.htmlYingShi.contains("location.search"));
            GlobalData.paramYingShi = "?url=2";
            // After the backend stops, a second request with a new parameter still works, which
            // proves it is served from htmlYingShi.
            TestApp.tingZhi();
            assertTrue(ye("http://127.0.0.1:5566/bofangqi/3.html").contains("new URLSearchParams('?url=2')"));
        } finally {
            // Stopping the service and clearing the cache in finally keeps the port free and the
            // static cache empty for later tests.
            fuWuQi.stop();
            GlobalData.htmlYingShi = "";
        }
    }

    // ---------------- 共用 ----------------

    /** 主页的首页标签里点写着 name 的格子 */
    static void shouYe(FragmentActivity main, String name) {
        // Tapping the home tab and draining the looper lets the fragment attach its grid before it
        // is searched.
        main.findViewById(R.id.shouYeButId).performClick();
        shadowOf(getMainLooper()).idle();
        GridView grid = main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView().findViewById(R.id.tuiJianQuYuId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a Map whose "name" key holds the label; the first exact match is
            // clicked and the method returns, so a missing label ends in fail.
            if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("首页没有 " + name);
    }

    /** X5 替身里做事的 android.webkit.WebView */
    static android.webkit.WebView neiHe(com.tencent.smtt.sdk.WebView x5) {
        // Child 0 of the X5 view is cast to android.webkit.WebView; any other child type throws
        // ClassCastException.
        return (android.webkit.WebView) x5.getChildAt(0);
    }

    /** 最近的单选菜单 */
    static ListView caiDan() {
        // The latest dialog must be an androidx AlertDialog, otherwise the cast throws.
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Clicks the zero-based entry i of the latest list menu, building its row view from the
     * adapter, then drains the main looper so handlers posted by the click run.
     */
    static void xuanXiang(int i) {
        ListView list = caiDan();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(getMainLooper()).idle();
    }

    /** 页面的脚本调 app 的 JS 接口：WebView 在它的 JS 桥线程（有 Looper 的后台线程）上调 */
    static void js(android.webkit.WebView web, String name, String html) throws Exception {
        // The object registered under name is looked up from the shadow, and getHtml is found by
        // reflection since its class is not visible here.
        Object jieKou = shadowOf(web).getJavascriptInterface(name);
        Method getHtml = jieKou.getClass().getMethod("getHtml", String.class);
        // setAccessible lets the call go through even when the interface's class is not public.
        getHtml.setAccessible(true);
        zaiQiao(() -> getHtml.invoke(jieKou, html));
    }

    /**
     * Static and shared across tests; zaiQiao creates it again whenever it is missing or its
     * thread has died.
     */
    private static HandlerThread qiao;

    /** 在 JS 桥线程上做事（那里弹出的对话框也在那里点），等它做完 */
    static void zaiQiao(Callable<?> shi) throws Exception {
        if (qiao == null || !qiao.isAlive()) {
            qiao = new HandlerThread("JavaBridge");
            qiao.start();
        }
        // A FutureTask posted to the bridge thread's Handler runs the work there, and get waits at
        // most 20 seconds, throwing TimeoutException if it takes longer or ExecutionException if
        // the work failed.
        FutureTask<?> f = new FutureTask<>(shi);
        new Handler(qiao.getLooper()).post(f);
        f.get(20, TimeUnit.SECONDS);
        // Anything the bridge work posted back to the main thread runs here, before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** 取 127.0.0.1 上的页面 */
    static String ye(String diZhi) throws Exception {
        // Reads the whole response and decodes it as UTF-8; try-with-resources closes the stream
        // even when reading fails.
        try (InputStream in = new URL(diZhi).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Each byte of s in the platform default charset becomes two lowercase hex digits, so "ab"
     * gives "6162".
     */
    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes()) {
            // Masking with 0xFF stops negative bytes from sign-extending: byte -1 gives "ff", not
            // "ffffffff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
