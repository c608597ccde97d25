/*
 * Drives album downloads end to end under Robolectric. Each test logs in through the stub backend
 * and opens an album's download page. It then queues one chapter or a range, runs the foreground
 * XiaZaiService by hand, and waits until GlobalData.xiaZaiStates is false again. Results are
 * checked with XiaZaiUtil's existence checks and with FileMapper records, keyed by the read marker
 * plus album id plus core. setUp resets the static download flags, the managed list and Glide's
 * singleton, because they outlive a single test. Any step that makes the page start the service
 * must be followed by fuWu, or nothing is downloaded.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.service.XiaZaiService;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.pages.ActivityHuanCunGuanLi;
import cn.ms.pages.ActivityXiaZaiGuanLi;
import cn.ms.pages.ActivityXiaZaiLieBiao;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.ActivityZhuanJiXiaZai;
import cn.ms.pages.R;
import cn.ms.stub.HouTaiServer;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.XiaZaiUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** 专辑下载（单章、范围、取消，前台服务 XiaZaiService）→ 下载列表、下载管理、缓存管理 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class XiaZaiTest {

    /**
     * Base address of the stub backend returned by qiDongHouTai. xiaZaiYe uses it to reach the
     * album page.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        // 新进程：下载的静态状态回到初值
        GlobalData.xiaZaiStates = false;
        GlobalData.xiaZaiQuXiao = false;
        GlobalData.huanCunStates = false;
        // A fresh list, so get(0) in the tests only sees albums downloaded in this test.
        GlobalData.xiaZaiGuanLiList = new ArrayList<>();
        // Glide 单例也是静态的：不清掉，它的磁盘缓存还指向上一个测试的缓存目录
        Glide.tearDown();
        // 手机有空余的存储空间
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    /** 下载一章、下载一个范围，再到下载列表里全部删除 */
    @Test
    public void xiaZai() throws Exception {
        ActivityZhuanJiXiaZai xiaZai = xiaZaiYe();
        ListView albums = xiaZai.findViewById(R.id.albumListId);
        AlbumVo diYi = (AlbumVo) albums.getAdapter().getItem(0);
        // Tapping the first chapter queues it and makes the page start the service. fuWu then runs
        // that service until the download ends.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        fuWu();
        // xiaZaiErrorStr becomes the failure message, so a failed download shows the app's own
        // error text.
        assertTrue(GlobalData.xiaZaiErrorStr, XiaZaiUtil.existsKan(diYi, false));
        assertEquals("青山旧事", GlobalData.xiaZaiGuanLiList.get(0).getTitle());

        // Chapter 1 is already on disk and the range adds 2 to 25, so 25 records are expected
        // under the prefix.
        piLiang(xiaZai, "2", "25");
        fuWu();
        SearchVo shu = GlobalData.xiaZaiGuanLiList.get(0);
        // The prefix is getKanBiaoShi(false) followed by the album id and core. getListOrderNo is
        // queried with the same string.
        String qianZhui = XiaZaiUtil.getKanBiaoShi(false) + shu.getAlbumId() + shu.getCore();
        assertEquals(25, FileMapper.getListOrderNo(qianZhui).size());

        // 已下载的一章：点它问是否开始看书
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        assertEquals("序号1已下载成功,是否开始看书？", TestApp.duiHuaKuang());
        // Declines to start reading, so the test stays on the download page.
        TestApp.dianJi(DialogInterface.BUTTON_NEGATIVE);

        // The batch-delete button leads to the download list activity opened on the next line.
        TestApp.anNiu(xiaZai.getWindow().getDecorView(), "批量删除").performClick();
        ActivityXiaZaiLieBiao lieBiao = TestApp.daKai(ActivityXiaZaiLieBiao.class);
        ListView list = lieBiao.findViewById(R.id.listId);
        assertEquals(25, list.getAdapter().getCount());
        // The select-all toggle marks every row, so the delete button shows the count, 25.
        lieBiao.findViewById(R.id.quanOrQuId).performClick();
        assertEquals("删除(25)", ((TextView) lieBiao.findViewById(R.id.piLiangId)).getText().toString());
        lieBiao.findViewById(R.id.piLiangId).performClick();
        // Waits until the list has emptied before checking that both the records and the chapter
        // file are gone.
        TestApp.dengDai(() -> list.getAdapter().getCount() == 0);
        assertTrue(FileMapper.getListOrderNo(qianZhui).isEmpty());
        assertFalse(XiaZaiUtil.existsKan(diYi, false));
    }

    /** 服务启动了两次：先启动的做完时后启动的还在做，服务不停；都做完才停 */
    @Test
    public void fuWuLiangCi() throws Exception {
        ActivityZhuanJiXiaZai xiaZai = xiaZaiYe();
        ListView albums = xiaZai.findViewById(R.id.albumListId);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        // peek leaves the start record in place, so getNextStartedService below can still take it.
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedService() != null);
        // 前面测试的服务线程做完一秒后才停服务：等过这一秒，再清掉这些停止记录
        Thread.sleep(1500);
        // Drains every stopped-service record, so the next stop seen belongs to this test's
        // service.
        while (shadowOf(TestApp.app).getNextStoppedService() != null) {
        }
        // Builds the service from the page's own start intent and delivers the first start with
        // startId 1.
        ServiceController<XiaZaiService> fuWu = Robolectric.buildService(XiaZaiService.class,
                shadowOf(TestApp.app).getNextStartedService()).create().startCommand(0, 1);
        // 300 ms later the first run is still busy when the second start, startId 2, arrives.
        Thread.sleep(300);
        fuWu.startCommand(0, 2);
        Thread.sleep(700);
        // 700 ms after the second start, no stop may have been recorded, because the second run is
        // still working.
        assertNull(shadowOf(TestApp.app).getNextStoppedService());
        Intent[] tingZhi = new Intent[1];
        // getNextStoppedService consumes the record it returns, so the one-element array keeps it
        // once seen. The wait ends when the service stops after both runs.
        TestApp.dengDai(() -> tingZhi[0] != null || (tingZhi[0] = shadowOf(TestApp.app).getNextStoppedService()) != null);
    }

    /** 有声专辑下载一集（音频不到50K的算下载失败） */
    @Test
    public void yinPinXiaZai() throws Exception {
        ActivityZhuanJi zhuanJi = BoFangTest.daKaiZhuanJi("青山旧事有声版", 2);
        TestApp.anNiu(zhuanJi.getWindow().getDecorView(), "下载").performClick();
        ActivityZhuanJiXiaZai xiaZai = TestApp.daKai(ActivityZhuanJiXiaZai.class);
        ListView albums = xiaZai.findViewById(R.id.albumListId);
        // The audio edition's download page lists three episodes.
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 3);
        AlbumVo diYi = (AlbumVo) albums.getAdapter().getItem(0);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        fuWu();
        // Passing existsTing also means the episode met the audio size rule from the header, not
        // only that a file was written.
        assertTrue(GlobalData.xiaZaiErrorStr, XiaZaiUtil.existsTing(diYi, false));
    }

    /** 取消：服务开始前点【取消下载】，一章也不下，状态复位 */
    @Test
    public void quXiao() throws Exception {
        ActivityZhuanJiXiaZai xiaZai = xiaZaiYe();
        View anNiu = TestApp.anNiu(xiaZai.getWindow().getDecorView(), "取消下载");
        // With nothing queued, cancel only reports that there is no task.
        anNiu.performClick();
        assertEquals("取消成功：目前没有下载任务", TestApp.duiHuaKuang());

        ListView albums = xiaZai.findViewById(R.id.albumListId);
        AlbumVo diYi = (AlbumVo) albums.getAdapter().getItem(0);
        // Queues the first chapter, then cancels before the service has run, so a toast is shown
        // instead of a dialog.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        anNiu.performClick();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Running the service after the cancel must write no chapter and must reset xiaZaiQuXiao.
        fuWu();
        assertFalse(XiaZaiUtil.existsKan(diYi, false));
        assertFalse(GlobalData.xiaZaiQuXiao);
    }

    /** 范围的检查；第2页目录不在缓存时按第2页取；目录取不到时任务结束，可以再下 */
    @Test
    public void fanWeiGuiZe() throws Exception {
        ActivityZhuanJiXiaZai xiaZai = xiaZaiYe();
        // Each pair is the first and second range number, matched by index to the expected toast
        // in tiShi. 5 to 3 is reversed, 0 is below 1, and 26 is above the 25 chapters.
        String[][] fanWei = {{"5", "3"}, {"0", "3"}, {"1", "26"}};
        String[] tiShi = {"第二个数字不能小于第一个，请重新输入", "不能小于1，请重新输入", "不能超过总集数，请重新输入"};
        for (int i = 0; i < fanWei.length; i++) {
            piLiang(xiaZai, fanWei[i][0], fanWei[i][1]);
            assertEquals(tiShi[i], ShadowToast.getTextOfLatestToast());
            // A rejected range leaves the dialog open, so it is dismissed before the next try.
            ShadowDialog.getLatestDialog().dismiss();
        }

        // Takes the page's searchVo field through TestApp.ziDuan, to build the keys below.
        SearchVo shu = TestApp.ziDuan(xiaZai, "searchVo");
        // Key of the cached page-2 chapter list: album id, "Album", core, then 2. Deleting it
        // makes chapters 21 to 25 fetch page 2.
        String ye2 = shu.getAlbumId() + "Album" + shu.getCore() + 2;
        ZhuanJiMapper.delete(ye2);
        piLiang(xiaZai, "21", "25");
        fuWu();
        List<Integer> xuHao = new ArrayList<>();
        for (cn.ms.db.vo.FileVo vo : FileMapper.getListOrderNo(XiaZaiUtil.getKanBiaoShi(false) + shu.getAlbumId() + shu.getCore())) {
            xuHao.add(vo.getOrderNo());
        }
        // Only 21 to 25 are recorded, in order, which shows the fetched page-2 list was used.
        assertEquals(List.of(21, 22, 23, 24, 25), xuHao);

        ZhuanJiMapper.delete(ye2);
        // With the backend down and page 2 uncached again, the chapter list can't be fetched.
        HouTaiServer.stop();
        piLiang(xiaZai, "21", "22");
        // fuWu is not called here: the wait ends when the page itself clears the state flag after
        // the failed fetch.
        TestApp.dengDai(() -> !GlobalData.xiaZaiStates);
        TestApp.anNiu(xiaZai.getWindow().getDecorView(), "批量下载").performClick();
        // The batch dialog opens again with its download button, so a new task can be queued.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.liJiXiaZaiButId));
    }

    /** 下载管理：残留文件清理、大小、自动删除开关、进下载列表；缓存管理：清图片和在线朗读缓存 */
    @Test
    public void guanLi() throws Exception {
        ActivityZhuanJiXiaZai xiaZai = xiaZaiYe();
        // A leftover file in the app's files directory, which the download management page should
        // remove.
        TestApp.app.openFileOutput("xiatingCanLiu", 0).close();
        ActivityXiaZaiGuanLi guanLi = zhangHao(R.id.xiaZaiGuanLiId, ActivityXiaZaiGuanLi.class);
        // Polls up to 50 times, 100 ms apart (about 5 seconds), running main-looper tasks each
        // round, until the file is gone.
        for (int i = 0; i < 50 && new File(TestApp.app.getFilesDir(), "xiatingCanLiu").exists(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // The failure message joins the latest dialog text and the latest toast, to show what the
        // page reported.
        assertFalse(TestApp.duiHuaKuang() + ShadowToast.getTextOfLatestToast(), new File(TestApp.app.getFilesDir(), "xiatingCanLiu").exists());
        guanLi.findViewById(R.id.xiaZaiDeleteId).performClick();
        // The auto-delete switch is saved in the sheZhiVoStr settings file as xiaZaiDeleteFlag 1.
        assertTrue(FileUtil.readFile("sheZhiVoStr").contains("\"xiaZaiDeleteFlag\":1"));
        TestApp.guanBi(guanLi);

        ListView albums = xiaZai.findViewById(R.id.albumListId);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        fuWu();
        guanLi = zhangHao(R.id.xiaZaiGuanLiId, ActivityXiaZaiGuanLi.class);
        ListView list = guanLi.findViewById(R.id.listId);
        // After one chapter is downloaded, the management list holds one album row with a file
        // count of 1.
        TestApp.dengDai(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View hang = list.getAdapter().getView(0, null, list);
        assertEquals("文件个数：1", ((TextView) hang.findViewById(R.id.geShuId)).getText().toString());
        hang.findViewById(R.id.zhongJianId).performClick();
        TestApp.daKai(ActivityXiaZaiLieBiao.class);

        // 缓存管理：图片缓存和在线朗读缓存各放 2MB
        File tuPian = daWenJian(new File(TestApp.app.getCacheDir(), "image_manager_disk_cache"));
        // getTtsPath is the online read-aloud cache checked through zaiXianHuanCunId.
        File tts = daWenJian(new File(FileUtil.getTtsPath()));
        ActivityHuanCunGuanLi huanCun = zhangHao(R.id.huanCunGuanLiId, ActivityHuanCunGuanLi.class);
        TextView tuPianId = huanCun.findViewById(R.id.tuPianHuanCunId);
        TextView zaiXianId = huanCun.findViewById(R.id.zaiXianHuanCunId);
        // The read-aloud label must show exactly 2.0MB. The image label is only checked to end in
        // MB, since other files may share that cache directory.
        TestApp.dengDai(() -> "清理【在线朗读】缓存2.0MB".equals(zaiXianId.getText().toString()) && tuPianId.getText().toString().endsWith("MB"));
        zaiXianId.performClick();
        // Once cleared, the label drops its size.
        TestApp.dengDai(() -> "清理【在线朗读】缓存".equals(zaiXianId.getText().toString()));
        assertFalse(tts.exists());
        // Clearing images waits on the read-aloud clearing thread, so the test waits for
        // qingLiFlag2 before tapping.
        TestApp.dengDai(() -> zaiXianQingLiWan(huanCun));
        tuPianId.performClick();
        // Confirms the dialog that asks before clearing images.
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        TestApp.dengDai(() -> "清理图片".equals(tuPianId.getText().toString()));
        assertFalse(tuPian.exists());
    }

    // ---------- 共用 ----------

    /** 登录 → 搜索 → 专辑页 →【下载】→ 专辑下载页（第1页20章） */
    private ActivityZhuanJiXiaZai xiaZaiYe() throws Exception {
        // shouYeDaoZhuanJi goes from the home page to the album page using the backend address.
        ActivityZhuanJi zhuanJi = ChaJianSouSuoTest.shouYeDaoZhuanJi(url);
        ListView muLu = zhuanJi.findViewById(R.id.albumListId);
        // The first page shows 20 chapters, both in the album catalog and on the download page.
        TestApp.dengDai(() -> muLu.getAdapter() != null && muLu.getAdapter().getCount() == 20);
        TestApp.anNiu(zhuanJi.getWindow().getDecorView(), "下载").performClick();
        ActivityZhuanJiXiaZai xiaZai = TestApp.daKai(ActivityZhuanJiXiaZai.class);
        ListView albums = xiaZai.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 20);
        return xiaZai;
    }

    /** 【批量下载】：输入范围，点立即下载 */
    private static void piLiang(ActivityZhuanJiXiaZai xiaZai, String yi, String er) {
        TestApp.anNiu(xiaZai.getWindow().getDecorView(), "批量下载").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.yiId)).setText(yi);
        ((EditText) dialog.findViewById(R.id.erId)).setText(er);
        // Both numbers are set before the click, because the button checks the range at once.
        dialog.findViewById(R.id.liJiXiaZaiButId).performClick();
        // Runs the main-looper tasks the click queued, such as the range toast or the service
        // start.
        shadowOf(getMainLooper()).idle();
    }

    /** 页面启动的前台下载服务：跑它，等下载结束 */
    private static void fuWu() throws Exception {
        // A one-element array lets the polling lambda keep the intent between rounds.
        Intent[] intent = new Intent[1];
        TestApp.dengDai(() -> {
            // Start records for other services are skipped: the loop keeps taking records until
            // one targets XiaZaiService.
            if (intent[0] == null || !XiaZaiService.class.getName().equals(intent[0].getComponent().getClassName())) {
                intent[0] = shadowOf(TestApp.app).getNextStartedService();
            }
            return intent[0] != null && XiaZaiService.class.getName().equals(intent[0].getComponent().getClassName());
        });
        // The page starts the service with the extra anNiu set to xiaZai.
        assertEquals("xiaZai", intent[0].getStringExtra("anNiu"));
        // Robolectric only records startService, so the test builds the service and delivers the
        // start itself, with flags 0 and startId 1.
        Robolectric.buildService(XiaZaiService.class, intent[0]).create().startCommand(0, 1);
        TestApp.dengDai(() -> !GlobalData.xiaZaiStates);
    }

    /** 账号标签上的按钮打开的页面 */
    private static <T extends android.app.Activity> T zhangHao(int id, Class<T> cls) throws Exception {
        // The target button is on the account tab, so the tab is opened first and the looper run
        // to show it.
        TestApp.main.findViewById(R.id.zhanghHaoButId).performClick();
        shadowOf(getMainLooper()).idle();
        TestApp.main.findViewById(id).performClick();
        return TestApp.daKai(cls);
    }

    /** 清理在线朗读缓存的线程结束了（清理图片要等它） */
    private static boolean zaiXianQingLiWan(ActivityHuanCunGuanLi huanCun) {
        try {
            // Reads qingLiFlag2 and turns checked exceptions into unchecked ones, so the call fits
            // a dengDai condition.
            return TestApp.<Boolean>ziDuan(huanCun, "qingLiFlag2");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 目录里放一个 2MB 的文件 */
    private static File daWenJian(File dir) throws Exception {
        // Creates the cache directory in case the app has not made it yet.
        dir.mkdirs();
        File file = new File(dir, "huanCun.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2 * 1024 * 1024 = 2097152 zero bytes, which the cache page shows as 2.0MB.
            out.write(new byte[2 * 1024 * 1024]);
        }
        return file;
    }
}
