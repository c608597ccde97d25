/*
 * Drives local-book import end to end under Robolectric: a text file picked through the home
 * page's import dialog, a content URI opened from another app, pdf and epub books built in memory,
 * and broken, encrypted or changed files. Each book reaches the chapter page
 * ActivityAiKanShu2BenDi, whose list is read back as row titles, previewed in ActivityText,
 * re-split, imported to the shelf and opened in the reader ActivityAi1KanShu. KanShuBenDiLj keeps
 * the open book and scan results in static fields, so chongZhi resets them and registers MeiTiKu,
 * the media provider behind the file picker, before every test.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityAiKanShu2BenDi;
import cn.ms.pages.ActivityText;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** 本地书：从首页导入（选文件）、别的 app 打开文件、分章、预览、重新分章、导入书架、在阅读页打开；epub 和 pdf */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BenDiShuTest {

    /**
     * Three 第N章 headings and two Chapter N headings, with text before the first: the default rule
     * gives 4 chapters (前言 plus 3), the Chapter rule gives 3 (前言 plus 2). Each body repeats 80
     * times so every chapter has real length.
     */
    static final String XIAO_SHUO = "前言：这是一本书。\n第1章 开始\nChapter 1 Start\n" + "天色已晚，山路难行。".repeat(80)
            + "\n第2章 下山\n" + "第二天一早，他下了山。".repeat(80) + "\nChapter 2 Town\n第3章 进城\n" + "城里很热闹。".repeat(80) + "\n";

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        // Granted up front so the code that reads and moves files under the storage root finds the
        // permission already held.
        shadowOf(TestApp.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        chongZhi();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    /** KanShuBenDiLj 的静态状态（打开的书、扫描缓存、类型）放回初值 */
    static void chongZhi() throws Exception {
        KanShuBenDiLj.shuJiObject = null;
        // These two fields are set by reflection: an int field gets 0, because null cannot be
        // stored in a primitive, and any other type gets null.
        for (String ming : new String[]{"benDiShuJiId", "wenJianLiuFlag"}) {
            Field f = KanShuBenDiLj.class.getDeclaredField(ming);
            f.setAccessible(true);
            f.set(null, f.getType() == int.class ? (Object) 0 : null);
        }
        KanShuBenDiLj.quanPanList.clear();
        KanShuBenDiLj.ks1Map.clear();
        // 2 is the starting value that chongZhi restores for anNiuType.
        KanShuBenDiLj.anNiuType = 2;
        KanShuBenDiLj.isShuaXin = false;
        MeiTiKu.wenJian.clear();
        Robolectric.setupContentProvider(MeiTiKu.class, "media");
    }

    @Test
    public void shouYeDaoRuYueDu() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        File shu = xie("Download/小说.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        MeiTiKu.wenJian.add(shu);
        // The id comes from name and length and is taken before import, because once the file is
        // moved shu.length() returns 0.
        String id = KanShuBenDiLj.getId("小说.txt", shu.length());
        // 首页【本地导入】→【手动选择】→ 系统选文件 → 选中的文件
        daoRuKuang().findViewById(R.id.shouDongId).performClick();
        // The picker is started for a result with ACTION_OPEN_DOCUMENT; the test answers with row
        // 1 of MeiTiKu, the first file in wenJian.
        ShadowActivity.IntentForResult xuan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, xuan.intent.getAction());
        shadowOf(main).receiveResult(xuan.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/1")));
        ActivityAiKanShu2BenDi ben = TestApp.daKai(ActivityAiKanShu2BenDi.class);

        // 分章：配置 1299 的默认规则（第N章），开头的文字是“前言”
        ListView list = ben.findViewById(R.id.lieBiaoId);
        // Splitting runs in the background; the adapter is set only when the chapter list is
        // ready.
        TestApp.dengDai(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("1：前言", "2：第1章 开始", "3：第2章 下山", "4：第3章 进城"), hangWenZi(list));
        // The title shown is the file name without its .txt extension.
        assertEquals("小说", ((TextView) ben.findViewById(R.id.boSearchTitleId)).getText().toString());
        assertEquals(View.VISIBLE, ben.findViewById(R.id.chongXinFenZhangId).getVisibility());

        // 预览一章
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ActivityText text = TestApp.daKai(ActivityText.class);
        // Row 2 is 3：第2章 下山; the preview starts with the row title, a blank line, then the body
        // indented with two ideographic spaces.
        assertTrue(((TextView) text.findViewById(R.id.neiRongId)).getText().toString().startsWith("3：第2章 下山\n\n\u3000\u3000第二天一早"));
        TestApp.guanBi(text);

        // 重新分章：停用的规则不列出；选 “Chapter N”
        ben.findViewById(R.id.chongXinFenZhangId).performClick();
        ListView guiZe = ShadowDialog.getLatestDialog().findViewById(R.id.lieBiaoId);
        // Two enabled rules are listed; index 1 is the Chapter N rule, which re-splits the same
        // text into 3 rows.
        assertEquals(2, guiZe.getAdapter().getCount());
        guiZe.performItemClick(guiZe.getAdapter().getView(1, null, guiZe), 1, 1);
        TestApp.dengDai(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("1：前言", "2：Chapter 1 Start", "3：Chapter 2 Town"), hangWenZi(list));

        // 导入书架：文件移到阅读器的源文件目录
        TestApp.anNiu(ben.getWindow().getDecorView(), "导入书架").performClick();
        // The page finishes itself once the import is done.
        TestApp.dengDai(ben::isFinishing);
        assertTrue(GlobalData.shouCangMap.contains(id));
        SearchVo vo = ShouCangMapper.get(id);
        assertEquals(FileUtil.getKanShuPath() + "小说.txt", vo.getFromUrl());
        // Import moves rather than copies: the book sits in the reader's source folder and the
        // picked file is gone.
        assertFalse(shu.exists());
        TestApp.guanBi(ben);

        // 再选同一本：已在书架
        MeiTiKu.wenJian.set(0, new File(vo.getFromUrl()));
        // Row 1 now points at the moved file; same name and length give the same id, so the second
        // pick is refused as a duplicate.
        TestApp.huiDao(main);
        daoRuKuang().findViewById(R.id.shouDongId).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/file/1")));
        assertEquals("这本书已经在书架里面了，不用重复导入！", TestApp.duiHuaKuang());

        // 书架 → 阅读页，第1章
        ActivityAi1KanShu kanShu = shuJiaDaKai(id);
        // The reader loads text asynchronously; 这是一本书 belongs to the 前言 chapter, the first row.
        TestApp.dengDai(() -> ((TextView) kanShu.findViewById(R.id.neiRongId)).getText().toString().contains("这是一本书"));
        assertEquals("1：前言", ((TextView) kanShu.findViewById(R.id.boSearchTitleId)).getText().toString());
    }

    @Test
    public void waiBuDaKai() throws Exception {
        TestApp.dengLu();
        // 别的 app 用 content:// 打开一本 txt：按 manifest 落到分章页，文件复制到临时目录
        Uri uri = Uri.parse("content://cn.qita.app/wenjian/%E5%A4%96%E9%83%A8.TXT");
        // The last path segment decodes to 外部.TXT; the copy in the temp folder is named with a
        // lower-case .txt extension.
        shadowOf(TestApp.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(XIAO_SHUO.getBytes(StandardCharsets.UTF_8)));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain");
        // Confirms the manifest's intent filter routes a text/plain view Intent to the chapter
        // page.
        assertEquals(ActivityAiKanShu2BenDi.class.getName(), TestApp.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityAiKanShu2BenDi ben = TestApp.daKai(ActivityAiKanShu2BenDi.class, intent);
        ListView list = ben.findViewById(R.id.lieBiaoId);
        TestApp.dengDai(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        File linShi = new File(FileUtil.getLinShiFilePath() + "外部.txt");
        assertEquals(XIAO_SHUO, new String(Files.readAllBytes(linShi.toPath()), StandardCharsets.UTF_8));
        // daoRuClick is called directly with a null view, as the handler does not need the clicked
        // view here.
        ben.daoRuClick(null);
        TestApp.dengDai(ben::isFinishing);
        TestApp.guanBi(ben);

        // 已导入、有阅读记录的书再从外部打开：直接进阅读页
        ActivityAiKanShu2BenDi zaiCi = TestApp.daKai(ActivityAiKanShu2BenDi.class, intent);
        // A book already imported and read is not split again: the page finishes at once and
        // starts the reader.
        assertTrue(zaiCi.isFinishing());
        TestApp.daKai(ActivityAi1KanShu.class);
    }

    @Test
    public void epubPdf() throws Exception {
        TestApp.dengLu();
        // pdf：每页一章，正文经 iText 替身（PDFBox）读
        File pdf = xie("Books/report.pdf", pdf("First page text", "Second page text"));
        // Pdf chapters are one per page, titled 第1页, 第2页 and so on.
        ActivityAiKanShu2BenDi ben2 = fenZhang(pdf);
        ListView list2 = ben2.findViewById(R.id.lieBiaoId);
        assertEquals(Arrays.asList("1：第1页", "2：第2页"), hangWenZi(list2));
        // Cleared so the next started activity is the preview from this click, not one left from
        // earlier steps.
        shadowOf(TestApp.app).clearNextStartedActivities();
        list2.performItemClick(list2.getAdapter().getView(1, null, list2), 1, 1);
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        assertEquals("2：第2页\n\n\u3000\u3000Second page text", TestApp.daKai(ActivityText.class).<TextView>findViewById(R.id.neiRongId).getText().toString());
        TestApp.guanBi(ben2);
        // Closing the page releases the open book, putting shuJiObject back to null.
        assertNull(KanShuBenDiLj.shuJiObject);

        // epub：每个 spine 项一章，预览时从打开的 zip 里读
        File epub = xie("Books/山河.epub", epub("山河记", "<h1>第一回 出发</h1><p>清晨，马车出了城。</p>", "<h1>第二回 到达</h1><p>傍晚到了江边。</p>"));
        // Taken before import, since the file is moved out of Books afterwards.
        String epubId = KanShuBenDiLj.getId("山河.epub", epub.length());
        ActivityAiKanShu2BenDi ben = fenZhang(epub);
        ListView list = ben.findViewById(R.id.lieBiaoId);
        assertEquals(Arrays.asList("1：第一回 出发", "2：第二回 到达"), hangWenZi(list));
        assertEquals("山河记", ((TextView) ben.findViewById(R.id.boSearchTitleId)).getText().toString());
        // Re-splitting is hidden for epub, where chapters come from the book's spine, not from a
        // text rule.
        assertEquals(View.GONE, ben.findViewById(R.id.chongXinFenZhangId).getVisibility());
        shadowOf(TestApp.app).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        assertEquals("2：第二回 到达\n\n\u3000\u3000傍晚到了江边。", TestApp.daKai(ActivityText.class).<TextView>findViewById(R.id.neiRongId).getText().toString());
        ben.daoRuClick(null);
        TestApp.dengDai(ben::isFinishing);
        TestApp.guanBi(ben);
        // 阅读页经 KanShuBenDiLj 打开书读正文
        ActivityAi1KanShu kanShu = shuJiaDaKai(epubId);
        TestApp.dengDai(() -> ((TextView) kanShu.findViewById(R.id.neiRongId)).getText().toString().contains("清晨，马车出了城。"));
    }

    @Test
    public void fenZhangCuoWu() throws Exception {
        TestApp.dengLu();
        // 坏的 pdf：打开失败，分章失败，提示后页面关闭
        ActivityAiKanShu2BenDi ben = TestApp.daKai(ActivityAiKanShu2BenDi.class, yeMian(xie("Books/坏.pdf", "not a pdf".getBytes())));
        // The open error may already be covered by the later split error, so xianShiGuo searches
        // every dialog shown, not just the latest.
        assertTrue(xianShiGuo("打开pdf电子书失败"));
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().startsWith("分章失败"));
        TestApp.dianJi(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(ben.isFinishing());
        TestApp.guanBi(ben);

        // 加密的 epub：问是否搜索未加密版本；确定 → 浏览器打开搜索网址（配置1673）加书名，页面关闭
        ActivityAiKanShu2BenDi ben2 = TestApp.daKai(ActivityAiKanShu2BenDi.class,
                yeMian(xie("Books/锁.epub", epub("锁", "<p>x</p>", "META-INF/encryption.xml"))));
        // The third argument starts with META-INF/, so epub() adds an empty
        // META-INF/encryption.xml, which makes the page treat the book as encrypted.
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null);
        assertEquals("锁\n\n该文件已被kindle加密，是否搜索未加密版本？", TestApp.duiHuaKuang());
        shadowOf(TestApp.app).clearNextStartedActivities();
        TestApp.dianJi(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent souSuo = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, souSuo.getAction());
        // The search URL is the backend URL plus the configured search path plus the title 锁 as
        // the kw value.
        assertEquals(GlobalData.houTaiUrl + "/wangYe/sou.html?kw=锁", souSuo.getDataString());
        assertTrue(ben2.isFinishing());
        TestApp.guanBi(ben2);

        // 读一章失败（分章后文件变了，缺这一章）：书要能关掉，下一本书读到的是它自己的正文
        File que = xie("Books/缺.epub", epub("缺", "<p>有</p>", "<p>丢</p>"));
        // The book is split while it still has two chapters.
        ActivityAiKanShu2BenDi ben3 = fenZhang(que);
        ListView list3 = ben3.findViewById(R.id.lieBiaoId);
        // Rewriting the same path with one chapter means clicking row 1 asks for a chapter that is
        // no longer in the file.
        xie("Books/缺.epub", epub("缺", "<p>有</p>"));
        list3.performItemClick(list3.getAdapter().getView(1, null, list3), 1, 1);
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().startsWith("本地内容读取失败"));
        TestApp.guanBi(ben3);
        // Even after a failed read, closing the page must release shuJiObject; ben4's preview then
        // has to show its own text, proving no old book is read.
        assertNull(KanShuBenDiLj.shuJiObject);
        ActivityAiKanShu2BenDi ben4 = fenZhang(xie("Books/好.epub", epub("好", "<p>好书第一章。</p>")));
        ListView list4 = ben4.findViewById(R.id.lieBiaoId);
        shadowOf(TestApp.app).clearNextStartedActivities();
        list4.performItemClick(list4.getAdapter().getView(0, null, list4), 0, 0);
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        assertTrue(TestApp.daKai(ActivityText.class).<TextView>findViewById(R.id.neiRongId).getText().toString().endsWith("好书第一章。"));
    }

    @Test
    public void fenZhangHaoShi() throws Exception {
        TestApp.dengLu();
        // 分章页的 “共N章，AI耗时…毫秒”：插件报出这次分章用的毫秒数
        ActivityAiKanShu2BenDi ben = fenZhang(xie("Download/耗时.txt", XIAO_SHUO.getBytes(StandardCharsets.UTF_8)));
        String wenZi = ((TextView) ben.findViewById(R.id.sizeId)).getText().toString();
        // wenZi is the assertion message, so a mismatch prints the actual text; any millisecond
        // count is accepted.
        assertTrue(wenZi, wenZi.matches("共4章，AI耗时\\d+毫秒"));
    }

    /** 首页标签 →【本地导入】的对话框 */
    static android.app.Dialog daoRuKuang() {
        // Switches to the home tab and idles the main looper so the fragment's grid exists before
        // it is searched.
        TestApp.main.findViewById(R.id.shouYeButId).performClick();
        shadowOf(getMainLooper()).idle();
        GridView grid = TestApp.main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView().findViewById(R.id.tuiJianQuYuId);
        int i = 0;
        // Grid items are maps; the loop has no end check, so an entry with core benDiDaoRu must
        // exist.
        while (!"benDiDaoRu".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("core"))) {
            i++;
        }
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        return ShadowDialog.getLatestDialog();
    }

    static boolean xianShiGuo(String qian) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a standard message view give null here and are skipped.
            TextView m = d.findViewById(android.R.id.message);
            if (m != null && m.getText().toString().startsWith(qian)) {
                return true;
            }
        }
        return false;
    }

    /** 文件管理等处打开本地书时的页面（KanShuBenDiLj.tiaoFenZhang 的 Intent） */
    static Intent yeMian(File file) {
        // The Intent is the one tiaoFenZhang starts for a file, the same route file-manager
        // screens use, captured from the application instead of launched.
        SearchVo vo = new SearchVo();
        vo.setId(KanShuBenDiLj.getId(file.getName(), file.length()));
        vo.setFromUrl(file.getAbsolutePath());
        KanShuBenDiLj.tiaoFenZhang(vo, "false");
        return shadowOf(TestApp.app).getNextStartedActivity();
    }

    static ActivityAiKanShu2BenDi fenZhang(File file) throws Exception {
        ActivityAiKanShu2BenDi ben = TestApp.daKai(ActivityAiKanShu2BenDi.class, yeMian(file));
        ListView list = ben.findViewById(R.id.lieBiaoId);
        TestApp.dengDai(() -> list.getAdapter() != null);
        return ben;
    }

    /** 书架标签里点这本书 → 阅读页 */
    static ActivityAi1KanShu shuJiaDaKai(String id) throws Exception {
        TestApp.huiDao(TestApp.main);
        TestApp.main.findViewById(R.id.jiLuButId).performClick();
        View[] hang = new View[1];
        // The one-element array lets the lambda store the row it finds; the wait lasts until the
        // shelf has drawn a row for this id.
        TestApp.dengDai(() -> (hang[0] = zhaoShu(TestApp.main.getWindow().getDecorView(), id)) != null);
        hang[0].findViewById(R.id.zhongJianId).performClick();
        return TestApp.daKai(ActivityAi1KanShu.class);
    }

    static View zhaoShu(View view, String id) {
        // Shelf rows carry their SearchVo as a tag under zhongJianId; the depth-first search
        // returns the first matching view.
        Object tag = view.getTag(R.id.zhongJianId);
        if (tag instanceof SearchVo && id.equals(((SearchVo) tag).getId())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = zhaoShu(((ViewGroup) view).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static List<String> hangWenZi(ListView list) {
        List<String> wenZi = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with getView, so titles are read from the adapter and rows off
            // screen are included.
            wenZi.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return wenZi;
    }

    /** 存储根目录下的文件 */
    static File xie(String lu, byte[] neiRong) throws Exception {
        // Paths are relative to the storage root; missing parent folders are created and an
        // existing file is overwritten.
        File file = new File(FileUtil.getCunChuPath() + "/" + lu);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), neiRong);
        return file;
    }

    /** 一本 epub：每段 html 一章；以 META-INF/ 开头的一段是那个名字的空文件 */
    static byte[] epub(String shuMing, String... zhang) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            StringBuilder item = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            // Chapter argument i becomes item c(i+1) in OEBPS/c(i+1).xhtml, in spine order; a
            // META-INF/ argument only adds an empty entry but still uses up a number.
            for (int i = 0; i < zhang.length; i++) {
                if (zhang[i].startsWith("META-INF/")) {
                    zip.putNextEntry(new ZipEntry(zhang[i]));
                    continue;
                }
                item.append("<item id=\"c").append(i + 1).append("\" href=\"c").append(i + 1).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
                zip.putNextEntry(new ZipEntry("OEBPS/c" + (i + 1) + ".xhtml"));
                zip.write(("<html><head><title>t</title></head><body>" + zhang[i] + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            // container.xml points at content.opf, whose dc:title is the book name the chapter
            // page shows.
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
            zip.write(("<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>" + shuMing + "</dc:title></metadata><manifest>"
                    + item + "</manifest><spine>" + spine + "</spine></package>").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** 一页一段文字的 pdf */
    static byte[] pdf(String... ye) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String wenZi : ye) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
                    s.beginText();
                    s.setFont(PDType1Font.HELVETICA, 12);
                    // Text starts 72 points from the left and 700 up on the default page, so each
                    // page holds one line.
                    s.newLineAtOffset(72, 700);
                    s.showText(wenZi);
                    s.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The document is saved to memory before try-with-resources closes it.
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** 系统媒体库（MediaStore 的 files 表）在测试里的样子：第 i 行（_id=i+1）是 wenJian 里的第 i 个文件；按扩展名筛选 */
    public static class MeiTiKu extends ContentProvider {
        /**
         * Row i of every query is wenJian's file i with _id i+1; tests fill it and chongZhi clears
         * it.
         */
        static final List<File> wenJian = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] lie, String tiaoJian, String[] canShu, String paiXu) {
            // A null column list is answered with just _data, the file path.
            String[] lie2 = lie == null ? new String[]{"_data"} : lie;
            MatrixCursor cursor = new MatrixCursor(lie2);
            for (int i = 0; i < wenJian.size(); i++) {
                File f = wenJian.get(i);
                // A URI ending in file lists the whole table; any other last segment is taken as
                // one row id, e.g. file/1 returns only the first file.
                boolean dan = !"file".equals(uri.getLastPathSegment());
                if (dan && !uri.getLastPathSegment().equals(i + 1 + "")
                        || canShu != null && Arrays.stream(canShu).noneMatch(k -> f.getName().endsWith(k.substring(1)))) {
                    continue;
                }
                Object[] hang = new Object[lie2.length];
                for (int j = 0; j < lie2.length; j++) {
                    // Cells come from a fixed map per file; a requested column not in it gets
                    // null, and date_added is in seconds.
                    hang[j] = Map.of("_display_name", f.getName(), "_data", f.getAbsolutePath(), "_size", f.length(),
                            "date_added", f.lastModified() / 1000).get(lie2[j]);
                }
                cursor.addRow(hang);
            }
            return cursor;
        }

        /**
         * The write methods change nothing and report that no row changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
