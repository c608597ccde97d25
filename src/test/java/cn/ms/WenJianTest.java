/*
 * Robolectric tests for the file manager and archive screens, run on files written with
 * BenDiShuTest.xie before each screen opens. Each test writes files, opens ActivityWenJianGuanLi
 * or ActivityWenJianYsb, and drives type tabs, sorting, search, selection and import. Outcomes are
 * then checked through list names, saved settings and GlobalData.shouCangMap. Listing, import and
 * extraction finish asynchronously, so most checks poll with TestApp.dengDai. The helpers build
 * stored or AES zips with zip4j, make seeded random text, pick sort entries, collect list names
 * and find a dialog's EditText.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.vo.WenJianVo;
import cn.ms.pages.ActivityAiKanShu2BenDi;
import cn.ms.pages.ActivityWenJianGuanLi;
import cn.ms.pages.ActivityWenJianYsb;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 文件管理（扫描、类型、排序、搜索、文件夹、打开、删除、批量导入）和压缩包（zip、密码、rar） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WenJianTest {

    /**
     * UTF-8 bytes of the sample novel; two files with the same name and this length count as
     * duplicates on import.
     */
    static final byte[] SHU = BenDiShuTest.XIAO_SHUO.getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        shadowOf(TestApp.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // Resets shared book state, so import counts and shouCangMap start empty in each test.
        BenDiShuTest.chongZhi();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void quanPanSaoMiao() throws Exception {
        TestApp.dengLu();
        File alpha = BenDiShuTest.xie("Download/alpha.txt", SHU);
        File beta = BenDiShuTest.xie("Books/beta.txt", (BenDiShuTest.XIAO_SHUO + "尾声").getBytes(StandardCharsets.UTF_8));
        // beta is dated 60 seconds after alpha, so the default newest-first order lists beta
        // first.
        beta.setLastModified(alpha.lastModified() + 60000);
        // Too small to be listed as a book, so it never appears in the txt list.
        BenDiShuTest.xie("Download/tiny.txt", "太短".getBytes(StandardCharsets.UTF_8));
        // Random CJK text compresses poorly, keeping the epub large enough to be listed.
        BenDiShuTest.xie("Books/山河.epub", BenDiShuTest.epub("山河", "<p>" + suiJi(1500) + "</p>"));
        BenDiShuTest.xie("Books/report.pdf", BenDiShuTest.pdf(suiJiAscii(300), suiJiAscii(300), suiJiAscii(300)));
        BenDiShuTest.xie("Books/合集.zip", zip(null, "a.txt", SHU, "b.txt", SHU, "c.txt", SHU));
        // 首页【本地导入】→【全盘扫描】：txt（默认类型），太小的不列，默认按时间倒序
        BenDiShuTest.daoRuKuang().findViewById(R.id.saoMiaoQuanPanId).performClick();
        ActivityWenJianGuanLi wj = TestApp.daKai(ActivityWenJianGuanLi.class);
        ListView list = wj.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> list.getAdapter() != null);
        // The default type is txt and only the two full-size files appear, newest first.
        assertEquals(Arrays.asList("beta.txt", "alpha.txt"), mingCheng(list));
        // The location column shows the folder relative to the storage root.
        assertEquals("/Books", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.weiZhiId)).getText().toString());

        // 排序：名称升序、大小倒序（记住选择）
        paiXu(wj, 2);
        assertEquals(Arrays.asList("alpha.txt", "beta.txt"), mingCheng(list));
        paiXu(wj, 5);
        assertEquals(Arrays.asList("beta.txt", "alpha.txt"), mingCheng(list));
        assertEquals("5", FileUtil.readFileNei("wenJianPaiXu"));

        // 类型：epub、pdf、压缩包（压缩包不能批量导入）
        wj.findViewById(R.id.epubId).performClick();
        TestApp.dengDai(() -> mingCheng(list).equals(Arrays.asList("山河.epub")));
        wj.findViewById(R.id.pdfId).performClick();
        TestApp.dengDai(() -> mingCheng(list).equals(Arrays.asList("report.pdf")));
        wj.findViewById(R.id.yaSuoBaoId).performClick();
        TestApp.dengDai(() -> mingCheng(list).equals(Arrays.asList("合集.zip")));
        // The import button is hidden on the archive tab, and the selected type is saved as "5" in
        // wjFileType.
        assertEquals(View.INVISIBLE, wj.findViewById(R.id.daoRuId).getVisibility());
        assertEquals("5", FileUtil.readFileNei("wjFileType"));
        wj.findViewById(R.id.txtId).performClick();
        TestApp.dengDai(() -> mingCheng(list).size() == 2);

        // 搜索
        wj.souSuoClick(null);
        ((EditText) wj.findViewById(R.id.editTextId)).setText("alp");
        // The search box filters the current list by substring, so "alp" keeps only alpha.txt;
        // closing search restores both files.
        assertEquals(Arrays.asList("alpha.txt"), mingCheng(list));
        wj.guanBiSouSuoClick(null);
        assertEquals(2, list.getAdapter().getCount());

        // 打开 → 分章页
        shadowOf(TestApp.app).clearNextStartedActivities();
        // Under size-descending order row 1 is alpha.txt; its path travels inside the searchVo
        // extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent fenZhang = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(ActivityAiKanShu2BenDi.class.getName(), fenZhang.getComponent().getClassName());
        assertTrue(fenZhang.getStringExtra("searchVo").contains(alpha.getAbsolutePath()));

        // 选中 beta → 删除
        list.getAdapter().getView(0, null, list).findViewById(R.id.xuanZhongLinearId).performClick();
        // Selecting row 0 (beta) puts the selection count into the delete button text.
        assertEquals("删除(1)", ((TextView) wj.findViewById(R.id.shanChuId)).getText().toString());
        wj.shanChuClick(null);
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // Waits until the row is gone and the loading dialog has closed, so the file check runs
        // after deletion.
        TestApp.dengDai(() -> list.getAdapter().getCount() == 1 && !LoadingDialog.isShow());
        assertFalse(beta.exists());
        assertEquals(Arrays.asList("alpha.txt"), mingCheng(list));
    }

    @Test
    public void kuaiSuPiLiangDaoRu() throws Exception {
        TestApp.dengLu();
        File yi = BenDiShuTest.xie("Download/一.txt", SHU);
        File yiFu = BenDiShuTest.xie("Books/一.txt", SHU);
        File er = BenDiShuTest.xie("Download/二.txt", (BenDiShuTest.XIAO_SHUO + "尾声").getBytes(StandardCharsets.UTF_8));
        File epub = BenDiShuTest.xie("Download/山河.epub", BenDiShuTest.epub("山河", "<p>" + suiJi(1500) + "</p>"));
        // Taken before import, because import removes er and its length could no longer be read.
        String erId = KanShuBenDiLj.getId("二.txt", er.length());
        // The fake media store returns these four files; quick scan lists the three txt files and
        // skips the epub.
        BenDiShuTest.MeiTiKu.wenJian.addAll(Arrays.asList(yi, yiFu, er, epub));
        // 首页【本地导入】→【快速扫描】（系统媒体库）：只列 txt
        BenDiShuTest.daoRuKuang().findViewById(R.id.saoMiaoKuaiSuId).performClick();
        ActivityWenJianGuanLi wj = TestApp.daKai(ActivityWenJianGuanLi.class);
        ListView list = wj.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        // 全选导入：同名同大小的两个文件算重复，确认后只导入一个
        list.getAdapter().getView(0, null, list).findViewById(R.id.xuanZhongLinearId).performClick();
        // Row 0 is selected first, then select-all covers all three rows.
        wj.quanXuanClick(null);
        assertEquals("导入(3)", ((TextView) wj.findViewById(R.id.daoRuId)).getText().toString());
        wj.piLiangDaoRuClick(null);
        // The two copies of 一.txt share name and size, so one duplicate is reported.
        assertEquals("检测到1个重复文件，是否删除后再导入？", TestApp.duiHuaKuang());
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        TestApp.dengDai(() -> list.getAdapter().getCount() == 0 && !LoadingDialog.isShow());
        assertEquals(0, (int) TestApp.ziDuan(wj, "succeed"));
        assertTrue(GlobalData.shouCangMap.contains(KanShuBenDiLj.getId("一.txt", SHU.length)));
        assertTrue(GlobalData.shouCangMap.contains(erId));
        // Exactly one of the two identical files is left on disk.
        assertTrue("重复的那个文件没动", yi.exists() != yiFu.exists());
        // The imported 二.txt is removed from its folder.
        assertFalse(er.exists());

        // epub 类型
        wj.findViewById(R.id.epubId).performClick();
        TestApp.dengDai(() -> mingCheng(list).equals(Arrays.asList("山河.epub")));
    }

    @Test
    public void wenJianJia() throws Exception {
        TestApp.dengLu();
        BenDiShuTest.xie("Books/beta.txt", SHU);
        BenDiShuTest.xie("Books/子/c.txt", SHU);
        // 文件夹列表（本地音乐的导入这样打开）：进文件夹、日期、上一层
        Intent intent = new Intent(TestApp.app, ActivityWenJianGuanLi.class);
        // Opening with a core and a filePath shows folder mode rooted at Books, listing files and
        // subfolders together.
        intent.putExtra("core", GlobalData.benDiYinYue);
        intent.putExtra("filePath", FileUtil.getCunChuPath() + "/Books");
        ActivityWenJianGuanLi wj = TestApp.daKai(ActivityWenJianGuanLi.class, intent);
        ListView list = wj.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("beta.txt", "子"), mingCheng(list));
        String riQi = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.riQiSc)).getText().toString();
        // The file was just written, so its date starts with the current year.
        assertTrue(riQi, riQi.startsWith(Calendar.getInstance().get(Calendar.YEAR) + "-"));
        // A folder row ends with its entry count; 子 holds one file.
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.riQiSc)).getText().toString().endsWith("  1项"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(getMainLooper()).idle();
        // The header shows the current folder relative to storage, and shangYiCeng returns to
        // Books.
        assertEquals("本地存储/子", ((TextView) wj.findViewById(R.id.wjjTextId)).getText().toString());
        assertEquals(Arrays.asList("c.txt"), mingCheng(list));
        wj.shangYiCengClick(null);
        assertEquals(Arrays.asList("beta.txt", "子"), mingCheng(list));
    }

    @Test
    public void zipYaSuoBao() throws Exception {
        TestApp.dengLu();
        byte[] xia = (BenDiShuTest.XIAO_SHUO + "下").getBytes(StandardCharsets.UTF_8);
        // Two books inside folder 书 plus a 9000-byte .doc; the archive page lists all three by
        // file name, without the folder.
        BenDiShuTest.xie("Books/合集.zip", zip(null, "书/上.txt", SHU, "书/下.txt", xia, "说明.doc", new byte[9000]));
        // 文件管理 → 压缩包 → 点 zip
        BenDiShuTest.daoRuKuang().findViewById(R.id.saoMiaoQuanPanId).performClick();
        ActivityWenJianGuanLi wj = TestApp.daKai(ActivityWenJianGuanLi.class);
        ListView wjList = wj.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> wjList.getAdapter() != null);
        wj.findViewById(R.id.yaSuoBaoId).performClick();
        TestApp.dengDai(() -> wjList.getAdapter().getCount() == 1);
        wjList.performItemClick(wjList.getAdapter().getView(0, null, wjList), 0, 0);
        ActivityWenJianYsb ysb = TestApp.daKai(ActivityWenJianYsb.class);
        ListView list = ysb.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("上.txt", "下.txt", "说明.doc"), mingCheng(list));
        assertEquals("合集.zip", ((TextView) ysb.findViewById(R.id.wjjTextId)).getText().toString());
        // 项的时间是修改时间（毫秒），不是 DOS 时间
        long shiJian = ((WenJianVo) list.getAdapter().getItem(0)).getInstrTime();
        // 2*24*3600*1000 is 172,800,000 ms; a value that is not epoch milliseconds near now fails
        // this two-day window.
        assertTrue(shiJian + "", Math.abs(System.currentTimeMillis() - shiJian) < 2 * 24 * 3600 * 1000L);

        // 不是书的项
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // A .doc entry is refused with a hint instead of opening.
        assertEquals("该文件不是书籍，无法打开。", TestApp.duiHuaKuang());
        // 打开一项：解压到临时目录 → 分章页
        shadowOf(TestApp.app).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(ActivityAiKanShu2BenDi.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        // Opening an entry extracts it to the temporary folder before starting the chapter page.
        assertTrue(new File(FileUtil.getLinShiFilePath() + "上.txt").exists());

        // 批量导入两本书（说明.doc 不选）
        list.getAdapter().getView(1, null, list).findViewById(R.id.xuanZhongLinearId).performClick();
        // Row 1 is selected first, then select-all takes only the two books, giving "导入(2)".
        ysb.quanXuanClick(null);
        assertEquals("导入(2)", ((TextView) ysb.findViewById(R.id.daoRuId)).getText().toString());
        ysb.piLiangDaoRuClick(null);
        TestApp.dengDai(() -> GlobalData.shouCangMap.size() == 2 && !LoadingDialog.isShow());
        assertTrue(GlobalData.shouCangMap.contains(KanShuBenDiLj.getId("下.txt", xia.length)));
    }

    @Test
    public void miMaYaSuoBao() throws Exception {
        TestApp.dengLu();
        // One AES-encrypted entry behind the password "mm123".
        File mi = BenDiShuTest.xie("Books/密.zip", zip("mm123", "秘.txt", SHU));
        // 要密码：输错提示，再开输对，密码记住；第三次不再问
        ActivityWenJianYsb ysb = ysb(mi);
        TestApp.dengDai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The password dialog's EditText is found by a depth-first search of its window.
        EditText shuRu = zhao(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shuRu.setText("wrong");
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        assertEquals("密码错误", TestApp.duiHuaKuang());
        TestApp.guanBi(ysb);

        ActivityWenJianYsb ysb2 = ysb(mi);
        TestApp.dengDai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        zhao(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("mm123");
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        ListView list = ysb2.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> mingCheng(list).equals(Arrays.asList("秘.txt")));
        // The correct password is saved under the id built from the archive's name and length, so
        // later opens skip the prompt.
        assertEquals("mm123", FileUtil.readFileNei(KanShuBenDiLj.getId("密.zip", mi.length())));
        TestApp.guanBi(ysb2);

        // Clears the dialog record, so the check below only sees dialogs from the third open.
        ShadowDialog.reset();
        ActivityWenJianYsb ysb3 = ysb(mi);
        ListView list3 = ysb3.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> mingCheng(list3).equals(Arrays.asList("秘.txt")));
        assertFalse("问了密码", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void rarYaSuoBao() throws Exception {
        TestApp.dengLu();
        // RAR5：junrar 不支持，提示后关闭页面（这里没有能生成 rar 的工具，正常的 rar 没法测）
        byte[] rar5 = new byte[30000];
        // Eight header bytes at the front of 30000 zero bytes.
        System.arraycopy(new byte[]{'R', 'a', 'r', '!', 0x1A, 0x07, 0x01, 0x00}, 0, rar5, 0, 8);
        ActivityWenJianYsb ysb = ysb(BenDiShuTest.xie("Books/新.rar", rar5));
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null);
        assertEquals("失败：不支持v5签名的压缩包，建议使用手机自带的【文件管理APP】打开压缩包。\n文件路径：Books/新.rar", TestApp.duiHuaKuang());
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // Confirming the hint closes the archive page.
        TestApp.dengDai(ysb::isFinishing);
        TestApp.guanBi(ysb);
        // 坏的 rar（RAR4 头，后面不对）
        byte[] huai = Arrays.copyOf(rar5, 30000);
        // Only byte 6 differs from the v5 array, so the head is read as the older format and the
        // zero body then fails to open.
        huai[6] = 0x00;
        ysb(BenDiShuTest.xie("Books/坏.rar", huai));
        TestApp.dengDai(() -> "打开压缩包失败：文件=坏.rar".equals(TestApp.duiHuaKuang()));
    }

    /** 文件管理点压缩包时打开的页面 */
    static ActivityWenJianYsb ysb(File file) throws Exception {
        // The archive page takes the absolute path in its "filePath" extra.
        Intent intent = new Intent(TestApp.app, ActivityWenJianYsb.class);
        intent.putExtra("filePath", file.getAbsolutePath());
        return TestApp.daKai(ActivityWenJianYsb.class, intent);
    }

    /** n 个随机汉字（压缩不了多少） */
    static String suiJi(int n) {
        // Seeded with n, so the same n always gives the same text; characters fall in 0x4E00 to
        // 0x9DFF.
        java.util.Random r = new java.util.Random(n);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) (0x4E00 + r.nextInt(0x5000)));
        }
        return sb.toString();
    }

    static String suiJiAscii(int n) {
        // Same seeding as suiJi, limited to the letters a to z.
        java.util.Random r = new java.util.Random(n);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('a' + r.nextInt(26)));
        }
        return sb.toString();
    }

    /**
     * which is the zero-based entry in the sort dialog; the looper is drained so the new order is
     * applied before the caller reads the list.
     */
    static void paiXu(ActivityWenJianGuanLi wj, int which) {
        wj.paiXuClick(null);
        ListView xuanXiang = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        xuanXiang.performItemClick(xuanXiang.getAdapter().getView(which, null, xuanXiang), which, which);
        shadowOf(getMainLooper()).idle();
    }

    static List<String> mingCheng(ListView list) {
        List<String> ming = new ArrayList<>();
        // Returns an empty list when the adapter is null; the adapter is checked again on every
        // pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ming.add(((WenJianVo) list.getAdapter().getItem(i)).getFileName());
        }
        return ming;
    }

    /**
     * Depth-first search that returns the first EditText found, or null if the tree has none.
     */
    static EditText zhao(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText e = zhao(((ViewGroup) view).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** 不压缩的 zip（名字、内容成对）；有密码时 AES 加密 */
    static byte[] zip(String miMa, Object... xiang) throws Exception {
        File file = File.createTempFile("ysb", ".zip");
        // The empty temp file is deleted so zip4j builds a new archive at that path.
        file.delete();
        try (ZipFile zip = miMa == null ? new ZipFile(file) : new ZipFile(file, miMa.toCharArray())) {
            for (int i = 0; i < xiang.length; i += 2) {
                ZipParameters p = new ZipParameters();
                p.setFileNameInZip((String) xiang[i]);
                // STORE keeps entries uncompressed, so entry sizes match the input bytes.
                p.setCompressionMethod(CompressionMethod.STORE);
                if (miMa != null) {
                    p.setEncryptFiles(true);
                    p.setEncryptionMethod(EncryptionMethod.AES);
                }
                zip.addStream(new ByteArrayInputStream((byte[]) xiang[i + 1]), p);
            }
        }
        // The finished archive is read back into memory and the temp file removed, so callers get
        // only bytes.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }
}
