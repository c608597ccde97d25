/*
 * UI tests for the cloud-drive page, run against the local drive classes AlPanZhan and BdPanZhan.
 * Each test puts files on a drive, logs into the app, opens ActivityWangPan from the home grid by
 * its core and passes the login dialog. It then works the file list: sorting, folders, refresh,
 * import through the download queue, the hide-imported toggle and logout. setUp starts the backend
 * and then resets the static drive state. The static helpers at the end are also called from
 * ShuJuTongBuTest-style callers in the package.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.common.luoji.WangPanXiaZaiLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.ActivityAiKanShu2BenDi;
import cn.ms.pages.ActivityWangPan;
import cn.ms.pages.ActivityWangPanWangYe;
import cn.ms.pages.ActivityWangPanXaiZai;
import cn.ms.pages.ActivityWenJianYsb;
import cn.ms.pages.R;
import cn.ms.stub.AlPanZhan;
import cn.ms.stub.BdPanZhan;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

/** 网盘页面：阿里云盘（网页授权登录、列表、排序、目录、导入、任务队列、退出）和百度网盘（SDK 授权） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WangPanTest {

    /**
     * Two chapters of 60 repeated sentences each come to 3812 bytes in UTF-8. That is 15 + 1800
     * bytes for the first heading and body, 16 + 1980 for the second, plus the final newline.
     */
    static final String XIAO_SHUO = "第1章 开始\n" + "天色已晚，山路难行。".repeat(60) + "\n第2章 下山\n" + "第二天一早，他下了山。".repeat(60) + "\n";

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        // Runs after the backend has started, so each test begins with empty download and folder
        // maps even though they are static and outlive any activity.
        qiDongWangPan();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    /** 网盘的静态状态放回初值（替身由 TestApp.qiDongHouTai 启动） */
    static void qiDongWangPan() throws Exception {
        GlobalData.wangPanMuLuMap.clear();
        WangPanXiaZaiLj.infoMap.clear();
        WangPanXiaZaiLj.jinDuMap.clear();
        WangPanXiaZaiLj.isChaoShi = false;
    }

    @Test
    public void alDengLuLiuLan() throws Exception {
        AlPanZhan pan = AlPanZhan.dangQian();
        // A null content makes a folder, and the returned id is the parent for the next file. The
        // root also gets a txt and an image.
        String shu = pan.fang("root", "书", null);
        pan.fang(shu, "第二本.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        pan.fang("root", "小说.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        pan.fang("root", "图.jpg", new byte[2000]);
        TestApp.dengLu();
        ActivityWangPan wangPan = alDengLu();
        ListView list = wangPan.findViewById(R.id.albumListId);
        // The image is stored but only 书 and 小说.txt are listed. The names are sorted before
        // comparing because the initial order is not asserted.
        assertEquals(List.of("书", "小说.txt"), mingCheng(list.getAdapter()).stream().sorted().toList());
        // The count after the colon is the 2 listed entries, not the 3 stored in the root.
        assertEquals("阿里云盘:2", ((TextView) wangPan.findViewById(R.id.boSearchTitleId)).getText().toString());

        // 排序：按名称倒序
        wangPan.paiXuClick(null);
        ListView xuanXiang = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item click needs the adapter's own row view for index 3. That index is what ends up
        // stored in wenJianPaiXu.
        xuanXiang.performItemClick(xuanXiang.getAdapter().getView(3, null, xuanXiang), 3, 3);
        // Sorting reloads asynchronously, so the test waits until 小说.txt comes first in descending
        // order.
        TestApp.dengDai(() -> "小说.txt".equals(mingCheng(list.getAdapter()).get(0)));
        assertEquals("3", FileUtil.readFileNei("wenJianPaiXu"));

        // 进目录、上一级、刷新
        dianHang(list, "书");
        TestApp.dengDai(() -> mingCheng(list.getAdapter()).equals(List.of("第二本.txt")));
        assertEquals("/书", ((TextView) wangPan.findViewById(R.id.wjjTextId)).getText().toString());
        // Checked without dengDai: the parent listing is expected at once and still in descending
        // name order.
        wangPan.shangYiCengClick(null);
        assertEquals(List.of("小说.txt", "书"), mingCheng(list.getAdapter()));
        // The new file is added after the listing loaded, so it appears only after shuaXinClick,
        // first in descending order.
        pan.fang("root", "新书.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        wangPan.shuaXinClick(null);
        TestApp.dengDai(() -> mingCheng(list.getAdapter()).equals(List.of("新书.txt", "小说.txt", "书")));

        // 退出：清掉账号，关闭页面；再进来要重新登录
        wangPan.gengDuoClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tuiChuId).performClick();
        TestApp.dengDai(() -> "已退出网盘，请重新登录".equals(TestApp.duiHuaKuang()));
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        assertTrue(wangPan.isFinishing());
        // Logout empties the saved account file. A reopened page then shows the login dialog and
        // has no list adapter.
        assertTrue(FileUtil.readFileNei("AlWangPanZhangHao").isEmpty());
        ActivityWangPan zaiCi = daKaiWangPan("AlWangPan");
        assertTrue(dengLuKuang().isShowing());
        assertNull(((ListView) zaiCi.findViewById(R.id.albumListId)).getAdapter());
    }

    @Test
    public void alDaoRu() throws Exception {
        AlPanZhan pan = AlPanZhan.dangQian();
        pan.fang("root", "小说.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        byte[] zip = new byte[3000];
        // Seed 1 gives the same 3000 bytes on every run.
        new java.util.Random(1).nextBytes(zip);
        pan.fang("root", "合集.zip", zip);
        TestApp.dengLu();
        ActivityWangPan wangPan = alDengLu();
        ListView list = wangPan.findViewById(R.id.albumListId);
        // 压缩包上次下完了三个块，合并前断了：这次块都在本机，不再下载，合并
        new File(FileUtil.getKanShuPath()).mkdirs();
        for (int i = 0; i < 3; i++) {
            // Part i holds bytes i*1000 up to but not including i*1000+1000, so part 2 is bytes
            // 2000 to 2999, saved as 合集.zip.down2. The merged file must equal the original array
            // byte for byte.
            Files.write(new File(FileUtil.getKanShuPath() + "合集.zip.down" + i).toPath(), java.util.Arrays.copyOfRange(zip, i * 1000, i * 1000 + 1000));
        }

        // 全选 → 导入：任务队列页面，分块下载，txt 分章导入书架，压缩包只下载
        wangPan.findViewById(R.id.quanXuanId).performClick();
        // Select-all counts both rows, so the button reads 导入(2).
        assertEquals("导入(2)", ((TextView) wangPan.findViewById(R.id.daoRuId)).getText().toString());
        wangPan.piLiangDaoRuClick(null);
        ActivityWangPanXaiZai duiLie = TestApp.daKai(ActivityWangPanXaiZai.class);
        // Waits on the status strings in the static infoMap: the txt must reach imported, while
        // the zip only reaches downloaded.
        TestApp.dengDai(() -> "状态：导入成功".equals(WangPanXiaZaiLj.infoMap.get("小说.txt"))
                && "状态：下载成功".equals(WangPanXiaZaiLj.infoMap.get("合集.zip")));
        assertTrue(((ListView) duiLie.findViewById(R.id.listId)).getAdapter().getCount() >= 2);
        // The imported book's trackId must be present in shouCangMap.
        assertTrue(GlobalData.shouCangMap.contains(((AlbumVo) hang(list, "小说.txt")).getTrackId()));
        assertTrue(java.util.Arrays.equals(zip, Files.readAllBytes(new File(FileUtil.getKanShuPath() + "合集.zip").toPath())));
        TestApp.guanBi(duiLie);

        // 已下载的压缩包：打开压缩包页面
        shadowOf(getMainLooper()).idle();
        dianHang(list, "合集.zip");
        assertEquals(ActivityWenJianYsb.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());

        // 隐藏已导入（默认开）：关掉显示全部，再打开
        wangPan.yinCangDrClick(null);
        // The first toggle shows all files. The second hides the imported txt again, and the
        // stored flag ends as 1.
        assertEquals(2, mingCheng(list.getAdapter()).size());
        wangPan.yinCangDrClick(null);
        assertEquals(List.of("合集.zip"), mingCheng(list.getAdapter()));
        assertEquals(1, GlobalData.sheZhiVo.getYinCangDrFlag());
    }

    /** 绑定了数据同步的阿里云盘：网盘页面登录框选【一键登录】，不用网页授权 */
    @Test
    public void alYiJianDengLu() throws Exception {
        AlPanZhan.dangQian().fang("root", "小说.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        // Binding data sync first is what gives the login dialog its second choice.
        ShuJuTongBuTest.bangDing();
        ActivityWangPan wangPan = daKaiWangPan("AlWangPan");
        ListView xuanXiang = dengLuKuang().getListView();
        assertEquals(2, xuanXiang.getAdapter().getCount());
        // Item 1 is chosen and confirmed. With no activity started afterwards, no authorization
        // web page was opened.
        xuanXiang.performItemClick(xuanXiang.getAdapter().getView(1, null, xuanXiang), 1, 1);
        dengLuKuang().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = wangPan.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(mingCheng(list.getAdapter()).contains("小说.txt"));
        assertNull(shadowOf(TestApp.app).getNextStartedActivity());
        assertEquals("al10001", GlobalData.sysUserVo.getAlId());
        assertTrue(TestApp.duiHuaKuang().contains("【2个账号】"));
    }

    @Test
    public void bdWangPan() throws Exception {
        BdPanZhan pan = BdPanZhan.dangQian();
        // BdPanZhan takes full paths, and a null content makes /书 a folder.
        pan.fang("/书", null);
        pan.fang("/书/小说.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        pan.fang("/说明.pdf", new byte[1500]);
        TestApp.dengLu();
        // 百度网盘 APP 授权：要装了百度网盘
        PackageInfo bdApp = new PackageInfo();
        bdApp.packageName = "com.baidu.netdisk";
        // Only a package name is registered with the shadow PackageManager; no app runs behind it.
        shadowOf(TestApp.app.getPackageManager()).installPackage(bdApp);
        ActivityWangPan wangPan = daKaiWangPan("BdWangPan");
        dengLuKuang().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = wangPan.findViewById(R.id.albumListId);
        // The root holds the folder and the pdf, so the count is 2.
        TestApp.dengDai(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("百度用户", com.alibaba.fastjson.JSON.parseObject(FileUtil.readFileNei("BdWangPanZhangHao")).getString("userName"));

        // 百度的文件要用百度网盘 APP 下载；已下载到本机的打开后分章阅读
        dianHang(list, "书");
        TestApp.dengDai(() -> mingCheng(list.getAdapter()).equals(List.of("小说.txt")));
        new File(FileUtil.getKanShuPath()).mkdirs();
        Files.write(new File(FileUtil.getKanShuPath() + "小说.txt").toPath(), XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        // Clearing the cached folder listings makes the refresh list the folder again and pick up
        // the local copy. The row then shows it through a riQiSc tag containing 已下载.
        GlobalData.wangPanMuLuMap.clear();
        wangPan.shuaXinClick(null);
        TestApp.dengDai(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getView(0, null, list).getTag(R.id.riQiSc).toString().contains("已下载"));
        dianHang(list, "小说.txt");
        assertEquals(ActivityAiKanShu2BenDi.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());

        // 退出
        wangPan.gengDuoClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tuiChuId).performClick();
        TestApp.dengDai(() -> "已退出网盘，请重新登录".equals(TestApp.duiHuaKuang()));
        // Logout also drops the token held in sysUserVo.
        assertNull(GlobalData.sysUserVo.getBdToken());
        assertTrue(FileUtil.readFileNei("BdWangPanZhangHao").isEmpty());
    }

    // ---------------- 工具 ----------------

    /** 首页功能区点 core 对应的网盘 */
    static ActivityWangPan daKaiWangPan(String core) {
        // Finds the grid item whose map has the given core, clicks it with the adapter's row view
        // and returns the activity reported by TestApp.daKai. It fails when no item matches.
        TestApp.main.findViewById(R.id.shouYeButId).performClick();
        shadowOf(getMainLooper()).idle();
        GridView grid = TestApp.main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView().findViewById(R.id.tuiJianQuYuId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (core.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("core"))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return TestApp.daKai(ActivityWangPan.class);
            }
        }
        throw new AssertionError("首页没有" + core);
    }

    /** 网盘页面打开时的登录选择框 */
    static AlertDialog dengLuKuang() {
        // The login dialog is recognised as a showing AlertDialog that has a list view, and the
        // first match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("没有登录框");
    }

    /** 阿里云盘：首页 → 网盘页面 → 网页授权（登录替身以已登录用户同意作答）→ 列表 */
    static ActivityWangPan alDengLu() throws Exception {
        ActivityWangPan wangPan = daKaiWangPan("AlWangPan");
        // The positive button confirms the default choice, web authorization. The web page's
        // result is then delivered as RESULT_CANCELED with no data, and the list must still fill.
        dengLuKuang().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Activity wangYe = TestApp.daKai(ActivityWangPanWangYe.class);
        assertTrue(shouQuan(wangYe).contains("?code="));
        shadowOf(wangPan).receiveResult(wangYe.getIntent(), Activity.RESULT_CANCELED, null);
        ListView list = wangPan.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return wangPan;
    }

    /** 授权网页：网页打开授权地址，登录替身跳回 redirect_uri?code=…，页面拿到授权码后关闭；返回跳转的地址 */
    static String shouQuan(Activity wangYe) throws Exception {
        android.webkit.WebView web = webView(wangYe.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are turned off so the Location header, the redirect_uri with the code, can be
        // read rather than followed.
        c.setInstanceFollowRedirects(false);
        String tiaoZhuan = c.getHeaderField("Location");
        c.disconnect();
        // Handing that address to the WebViewClient replays the redirect the WebView would have
        // seen. The page must then finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tiaoZhuan);
        assertTrue(wangYe.isFinishing());
        return tiaoZhuan;
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null. The loop
     * condition also stops at views that are not ViewGroups.
     */
    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /**
     * Titles in adapter order; every row must be an AlbumVo or the cast fails.
     */
    static List<String> mingCheng(ListAdapter adapter) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(((AlbumVo) adapter.getItem(i)).getTitle());
        }
        return list;
    }

    /**
     * Returns the row object itself, so callers can read fields such as trackId.
     */
    private static Object hang(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((AlbumVo) list.getAdapter().getItem(i)).getTitle())) {
                return list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("没有" + title);
    }

    /** 点列表里的一行（点击读行上的 tag，所以用适配器给的行视图） */
    static void dianHang(ListView list, String title) {
        // Stops at the first matching title and idles the main looper, so the work posted by the
        // click has run before the caller asserts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((AlbumVo) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("没有" + title);
    }
}
