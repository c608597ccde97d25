/*
 * Exercises the music features: the recommend grid, the music web page with its audio sniffing and
 * download, and the local music browser. The browser tests cover sorting, file operations,
 * playback and import. setUp starts the stub backend, grants all-files storage access, and resets
 * YinYueLj's static download map and folder flag plus the web-page globals, because these persist
 * between tests. Each test logs in, writes files under getYinYuePath, opens the activity with an
 * explicit intent, and checks adapters, the file system, toasts and recorded activity starts. The
 * helpers at the end click rows, find rows by title, type into dialogs, pick folders from an
 * option list, and return a picked document for import.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.luoji.YinYueLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.ActivityAiBoFang;
import cn.ms.pages.ActivityWenJianGuanLi;
import cn.ms.pages.ActivityYinYueBenDi;
import cn.ms.pages.ActivityYinYueTuiJian;
import cn.ms.pages.ActivityYinYueWangYe;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 音乐：推荐格子（配置1639）、音乐网页的嗅探和下载、本地音乐（浏览、排序、文件操作、播放、导入） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YinYueTest {

    /**
     * Stub backend address. The expected music page address is built from it.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        shadowOf(TestApp.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        YinYueLj.wenJianXzMap.clear();
        YinYueLj.isWenJianJia = false;
        GlobalData.wangYeFlag = false;
        // Resets the shared web address to empty before each test.
        GlobalData.x5UrlSingle = "";
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void tuiJian() throws Exception {
        TestApp.dengLu();
        // 旧的“音乐”文件夹改名为本地音乐
        File jiu = new File(FileUtil.getFileXiaZaiPath() + "音乐/a.mp3");
        jiu.getParentFile().mkdirs();
        // 100 bytes, just so a real file exists to be moved.
        Files.write(jiu.toPath(), new byte[100]);
        // 没有页面打开 ActivityYinYueTuiJian：直接打开
        ActivityYinYueTuiJian tuiJian = TestApp.daKai(ActivityYinYueTuiJian.class, new Intent(TestApp.app, ActivityYinYueTuiJian.class));
        // Opening the recommend page moved the file from the old folder into the local music path.
        assertTrue(new File(FileUtil.getYinYuePath() + "a.mp3").isFile());
        assertFalse(jiu.exists());

        GridView grid = tuiJian.findViewById(R.id.tuiJianQuYuId);
        // Two cells: index 1 opens the music web page and index 0 opens local music.
        assertEquals(2, grid.getAdapter().getCount());
        dian(grid, 1);
        // The start is only recorded, so the intent is read back and checked.
        Intent wangYe = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(ActivityYinYueWangYe.class.getName(), wangYe.getComponent().getClassName());
        assertEquals(url + "/wangYe/yinYue.html", wangYe.getStringExtra("url"));
        // The user agent travels in an extra. The web page test shows the WebView's agent starting
        // with this value plus " asd=".
        assertEquals("Mozilla/5.0 (Linux; Android 10) Mobile", wangYe.getStringExtra("userAgent"));
        assertTrue(GlobalData.wangYeFlag);

        dian(grid, 0);
        assertEquals(ActivityYinYueBenDi.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        // Opening local music also finishes the recommend page.
        assertTrue(tuiJian.isFinishing());
    }

    @Test
    public void wangYeXiuTan() throws Exception {
        TestApp.dengLu();
        ActivityYinYueTuiJian tuiJian = TestApp.daKai(ActivityYinYueTuiJian.class, new Intent(TestApp.app, ActivityYinYueTuiJian.class));
        dian(tuiJian.findViewById(R.id.tuiJianQuYuId), 1);
        ActivityYinYueWangYe wangYe = TestApp.daKai(ActivityYinYueWangYe.class);
        android.webkit.WebView web = WangYeTest.neiHe(wangYe.webView);
        assertEquals(url + "/wangYe/yinYue.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().startsWith("Mozilla/5.0 (Linux; Android 10) Mobile asd="));
        // Feeds a page title as the WebView would. The sniffed file takes its name from it: "正在播放
        // 小夜曲" becomes 小夜曲.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "正在播放 小夜曲");

        // 嗅探：页面里的 <audio> → 下载到本地音乐，名字取自标题
        TestApp.anNiu(wangYe.getWindow().getDecorView(), "嗅探").performClick();
        // Sniffing asks the page for its HTML by loading a javascript: URL that calls
        // BenDiFangFa.getHtml.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.BenDiFangFa.getHtml("));
        // The test answers in the page's place: it fetches the stub page, parses it with Jsoup,
        // and hands the body HTML to the BenDiFangFa bridge.
        WangYeTest.js(web, "BenDiFangFa", org.jsoup.Jsoup.parse(WangYeTest.ye(url + "/wangYe/yinYue.html")).body().html());
        View tanKuang = ShadowDialog.getLatestDialog().findViewById(R.id.xiaZaiFileId).getRootView();
        assertEquals("小夜曲", ((TextView) tanKuang.findViewById(R.id.fileNameId)).getText().toString().trim());
        // The extension is shown on its own, apart from the editable name.
        assertEquals(".wav", ((TextView) tanKuang.findViewById(R.id.houZhuiId)).getText().toString());
        WangYeTest.zaiQiao(() -> tanKuang.findViewById(R.id.xiaZaiFileId).performClick());
        TestApp.dengDai(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
        File[] ge = new File(FileUtil.getYinYuePath() + "默认歌单/").listFiles();
        assertEquals(1, ge.length);
        // The file lands in 默认歌单, and its name ends with the title plus the extension.
        assertTrue(ge[0].getName().endsWith("小夜曲.wav"));
        assertEquals(8044, ge[0].length());

        // 页面里没有 <audio>：取最后请求过的音频地址；都没有时提示
        qingQiu(web, url + "/wangYe/yin/ge.mp3?v=1");
        qingQiu(web, url + "/wangYe/tu.png");
        WangYeTest.js(web, "BenDiFangFa", "<p>没有播放器</p>");
        assertEquals(".mp3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.houZhuiId)).getText().toString());
        // With the recorded addresses cleared and no <audio> in the HTML, there is nothing to
        // offer, so a toast is shown instead.
        wangYe.xiuTanList.clear();
        WangYeTest.js(web, "BenDiFangFa", "<p>没有播放器</p>");
        assertEquals("没有嗅探到音乐，可能还没有播放", ShadowToast.getTextOfLatestToast());

        TestApp.anNiu(wangYe.getWindow().getDecorView(), "音乐").performClick();
        assertEquals(ActivityYinYueBenDi.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        TestApp.anNiu(wangYe.getWindow().getDecorView(), "关闭").performClick();
        // Closing clears wangYeFlag and finishes the page.
        assertFalse(GlobalData.wangYeFlag);
        assertTrue(wangYe.isFinishing());
    }

    @Test
    public void benDiLiuLanBoFangDaoRu() throws Exception {
        TestApp.dengLu();
        new File(FileUtil.getYinYuePath()).mkdirs();
        Files.write(new File(FileUtil.getYinYuePath() + "a.mp3").toPath(), new byte[100]);
        ActivityYinYueBenDi benDi = TestApp.daKai(ActivityYinYueBenDi.class, new Intent(TestApp.app, ActivityYinYueBenDi.class));
        ListView list = benDi.findViewById(R.id.albumListId);
        TextView wjj = benDi.findViewById(R.id.wjjTextId);
        // The root lists the 默认歌单 folder first even though the test never created it, then the
        // file.
        assertEquals(List.of("默认歌单", "a.mp3"), mingCheng(list));
        assertEquals("/本地音乐/", wjj.getText().toString());

        // 进文件夹、回上一层；根目录再往上没有了
        list.performItemClick(hang(list, "默认歌单"), 0, 0);
        assertEquals("/本地音乐/默认歌单/", wjj.getText().toString());
        TestApp.anNiu(benDi.getWindow().getDecorView(), "上一层").performClick();
        assertEquals("/本地音乐/", wjj.getText().toString());
        TestApp.anNiu(benDi.getWindow().getDecorView(), "上一层").performClick();
        assertEquals("没有上一级目录了", ShadowToast.getTextOfLatestToast());

        // 播放：整个文件夹作为一页交给播放器
        list.performItemClick(hang(list, "a.mp3"), 1, 1);
        // Playing sets the core to the benDiYinYue marker and fromUrl to the folder path, so the
        // whole folder is the page.
        assertEquals(GlobalData.benDiYinYue, GlobalData.searchVo.getCore());
        assertEquals(FileUtil.getYinYuePath(), GlobalData.searchVo.getFromUrl());
        // No dialog may appear before the player opens.
        assertEquals(null, TestApp.duiHuaKuang());
        assertEquals(ActivityAiBoFang.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());

        // 导入：在根目录时先进默认歌单；扫描 → 文件管理页；手动 → 选文件移进来
        TestApp.anNiu(benDi.getWindow().getDecorView(), "导入").performClick();
        // Import from the root first moves into 默认歌单.
        assertEquals("/本地音乐/默认歌单/", wjj.getText().toString());
        // Quick scan opens the file manager page on the current folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.saoMiaoKuaiSuId).performClick();
        Intent saoMiao = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(ActivityWenJianGuanLi.class.getName(), saoMiao.getComponent().getClassName());
        assertEquals(FileUtil.getYinYuePath() + "默认歌单/", saoMiao.getStringExtra("filePath"));
        File xiaZai = new File(FileUtil.getCunChuPath() + "/Download/b.mp3");
        xiaZai.getParentFile().mkdirs();
        Files.write(xiaZai.toPath(), new byte[200]);
        Files.write(new File(xiaZai.getParent(), "b.txt").toPath(), new byte[200]);
        daoRu(benDi, "Download/b.txt");
        // The txt file is refused by type, and b.mp3 stays untouched.
        assertEquals("失败：这个文件不是音乐。", ShadowToast.getTextOfLatestToast());
        daoRu(benDi, "Download/b.mp3");
        assertTrue(new File(FileUtil.getYinYuePath() + "默认歌单/b.mp3").isFile());
        // The mp3 is moved, not copied: the source under Download is gone.
        assertFalse(xiaZai.exists());
    }

    @Test
    public void benDiPaiXu() throws Exception {
        TestApp.dengLu();
        File a = new File(FileUtil.getYinYuePath() + "a.mp3");
        File b = new File(FileUtil.getYinYuePath() + "b.mp3");
        a.getParentFile().mkdirs();
        Files.write(a.toPath(), new byte[300]);
        Files.write(b.toPath(), new byte[100]);
        Files.write(new File(FileUtil.getYinYuePath() + "c.txt").toPath(), new byte[10]);
        // a is newer, larger (300 bytes) and first by name. b is older and smaller (100 bytes).
        // c.txt never shows, because it is not audio.
        a.setLastModified(1700000000000L);
        b.setLastModified(1600000000000L);
        ActivityYinYueBenDi benDi = TestApp.daKai(ActivityYinYueBenDi.class, new Intent(TestApp.app, ActivityYinYueBenDi.class));
        ListView list = benDi.findViewById(R.id.albumListId);

        // 选项：时间升/降、名称升/降、大小升/降；文件夹总在前面
        String[][] shunXu = {{"b.mp3", "a.mp3"}, {"a.mp3", "b.mp3"}, {"a.mp3", "b.mp3"}, {"b.mp3", "a.mp3"}, {"b.mp3", "a.mp3"}, {"a.mp3", "b.mp3"}};
        for (int i = 0; i < shunXu.length; i++) {
            TestApp.anNiu(benDi.getWindow().getDecorView(), "排序").performClick();
            WangYeTest.xuanXiang(i);
            // The failure message is the option's text, so a mismatch names the sort that failed.
            assertEquals(WangYeTest.caiDan().getAdapter().getItem(i).toString(), List.of("默认歌单", shunXu[i][0], shunXu[i][1]), mingCheng(list));
            // The chosen option index is saved to the benDiPanPaiXu file.
            assertEquals("" + i, FileUtil.readFile("benDiPanPaiXu"));
        }
    }

    @Test
    public void benDiWenJian() throws Exception {
        TestApp.dengLu();
        new File(FileUtil.getYinYuePath()).mkdirs();
        Files.write(new File(FileUtil.getYinYuePath() + "a.mp3").toPath(), new byte[100]);
        ActivityYinYueBenDi benDi = TestApp.daKai(ActivityYinYueBenDi.class, new Intent(TestApp.app, ActivityYinYueBenDi.class));
        ListView list = benDi.findViewById(R.id.albumListId);
        String gen = FileUtil.getYinYuePath();

        // 新建文件夹
        TestApp.anNiu(benDi.getWindow().getDecorView(), "新建").performClick();
        // " 歌单 二" is saved as 歌单二: the spaces are removed.
        shuRu(" 歌单 二");
        assertTrue(new File(gen + "歌单二").isDirectory());

        // 选一个：底栏出现；重命名只换名字，不换后缀
        xuanZhong(list, "a.mp3");
        assertEquals(View.VISIBLE, benDi.findViewById(R.id.diBuId).getVisibility());
        assertEquals("删除(1)", ((TextView) benDi.findViewById(R.id.shanChuId)).getText().toString());
        TestApp.anNiu(benDi.getWindow().getDecorView(), "重命名").performClick();
        // Moves the main looper 200 ms ahead, so the rename dialog's delayed tasks run before
        // typing.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // "甲.乙" becomes 甲乙.mp3: the dot is dropped and the .mp3 extension is kept.
        shuRu("甲.乙");
        assertTrue(new File(gen + "甲乙.mp3").isFile());
        assertFalse(new File(gen + "a.mp3").exists());

        // 复制到默认歌单，移动到歌单二
        xuanZhong(list, "甲乙.mp3");
        TestApp.anNiu(benDi.getWindow().getDecorView(), "复制（1)").performClick();
        wenJianJia("/本地音乐/默认歌单");
        TestApp.dengDai(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(gen + "默认歌单/甲乙.mp3").isFile());
        // A copy leaves the original in place.
        assertTrue(new File(gen + "甲乙.mp3").isFile());
        xuanZhong(list, "甲乙.mp3");
        TestApp.anNiu(benDi.getWindow().getDecorView(), "移动（1)").performClick();
        wenJianJia("/本地音乐/歌单二");
        TestApp.dengDai(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(gen + "歌单二/甲乙.mp3").isFile());
        assertFalse(new File(gen + "甲乙.mp3").exists());
        // After the move the selection is empty, so the bottom bar hides.
        assertEquals(View.GONE, benDi.findViewById(R.id.diBuId).getVisibility());

        // 删除：文件夹连同里面的文件；默认歌单不删
        xuanZhong(list, "歌单二");
        TestApp.anNiu(benDi.getWindow().getDecorView(), "删除(1)").performClick();
        TestApp.dengDai(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(gen + "歌单二").exists());
        xuanZhong(list, "默认歌单");
        TestApp.anNiu(benDi.getWindow().getDecorView(), "删除(1)").performClick();
        // The default folder is refused by name, and its content stays.
        TestApp.dengDai(() -> "默认歌单，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(gen + "默认歌单/甲乙.mp3").isFile());
        assertEquals(List.of("默认歌单"), mingCheng(list));

        // 没有别的文件夹可选：提示新建
        Files.write(new File(gen + "b.mp3").toPath(), new byte[100]);
        new File(gen + "默认歌单/甲乙.mp3").delete();
        new File(gen + "默认歌单").delete();
        assertEquals(List.of("关闭"), YinYueLj.xuanZeLuJing(gen, null).subList(0, 1));
        assertEquals("请新建一个文件夹", ShadowToast.getTextOfLatestToast());
        // isYinPin ignores case, accepts flac, and returns false for text files and for null.
        assertTrue(YinYueLj.isYinPin("A.MP3") && YinYueLj.isYinPin("x.flac") && !YinYueLj.isYinPin("a.txt") && !YinYueLj.isYinPin(null));
    }

    /** 重命名只改文件名：文件名和上级文件夹名开头相同（本地.mp3 在 本地音乐/ 里），文件仍留在原文件夹 */
    @Test
    public void benDiChongMingMingMuLu() throws Exception {
        TestApp.dengLu();
        String gen = FileUtil.getYinYuePath();
        new File(gen).mkdirs();
        Files.write(new File(gen + "本地.mp3").toPath(), new byte[100]);
        ActivityYinYueBenDi benDi = TestApp.daKai(ActivityYinYueBenDi.class, new Intent(TestApp.app, ActivityYinYueBenDi.class));
        xuanZhong(benDi.findViewById(R.id.albumListId), "本地.mp3");
        TestApp.anNiu(benDi.getWindow().getDecorView(), "重命名").performClick();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Typing "新" gives 新.mp3 in the same folder, even though 本地 is also how the folder name
        // 本地音乐 begins.
        shuRu("新");
        assertTrue(new File(gen + "新.mp3").isFile());
        assertFalse(new File(gen + "本地.mp3").exists());
    }

    // ---------------- 共用 ----------------

    private static void dian(GridView grid, int i) {
        // Passes i as both position and id, after building the cell's view.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        shadowOf(getMainLooper()).idle();
    }

    /** 请求一个资源（WebView 在后台线程上问 app 是否拦截）；返回 app 给的回复，null 是不拦截 */
    static android.webkit.WebResourceResponse qingQiu(android.webkit.WebView web, String diZhi) {
        // Calls the WebViewClient's shouldInterceptRequest directly with a minimal GET for diZhi:
        // not main frame, no redirect, no gesture, no headers. This is how the app gets to record
        // the address.
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new android.webkit.WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(diZhi);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }

    private static List<String> mingCheng(ListView list) {
        List<String> ming = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are AlbumVo, so the titles come back in adapter order, the order shown on
            // screen.
            ming.add(((AlbumVo) list.getAdapter().getItem(i)).getTitle());
        }
        return ming;
    }

    private static View hang(ListView list, String title) {
        // Builds the row view for the item with that title, so clicks hit the row's real child
        // views.
        return list.getAdapter().getView(mingCheng(list).indexOf(title), null, list);
    }

    private static void xuanZhong(ListView list, String title) {
        // The row's selection area toggles that item's selection; running the looper updates the
        // bottom bar.
        hang(list, title).findViewById(R.id.xuanZhongLinearId).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** 在最近的对话框里输入，点确定 */
    private static void shuRu(String wenZi) {
        // The cast expects the latest dialog to be an androidx AlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        bianJi(dialog.getWindow().getDecorView()).setText(wenZi);
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search returning the first EditText in the tree, or null when there is none.
     */
    private static EditText bianJi(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // For a view that is not a group, the loop condition fails at once and the search falls
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = bianJi(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** 选文件夹的对话框里点 ming */
    private static void wenJianJia(String ming) {
        // caiDan returns the latest option list. Folder options are compared as strings to display
        // paths such as "/本地音乐/默认歌单".
        ListView list = WangYeTest.caiDan();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ming.equals(list.getAdapter().getItem(i))) {
                WangYeTest.xuanXiang(i);
                return;
            }
        }
        // Fails the test when the wanted folder is not offered.
        throw new AssertionError("没有 " + ming);
    }

    /** 导入 → 手动：系统的文件选择给出存储根目录下的 lu */
    private static void daoRu(ActivityYinYueBenDi benDi, String lu) {
        TestApp.anNiu(benDi.getWindow().getDecorView(), "导入").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shouDongId).performClick();
        // Manual import asks for ACTION_OPEN_DOCUMENT with a result. The test replies RESULT_OK
        // with a content URI under the extfiles root plus lu.
        Intent xuan = shadowOf(benDi).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, xuan.getAction());
        shadowOf(benDi).receiveResult(xuan, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.filemanager.fileprovider/extfiles/" + lu)));
        // Runs the result handling queued on the main looper before the caller checks toasts or
        // files.
        shadowOf(getMainLooper()).idle();
    }
}
