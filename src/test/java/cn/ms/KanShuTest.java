/*
 * Runs end-to-end scenarios for the reading pages against the local server URL from
 * TestApp.qiDongHouTai. Each test reaches ActivityAi1KanShu through kaiZhangJie (search, album
 * page, chapter row) or benDiShu (a local txt). It then drives buttons, dialogs, touches and key
 * events and checks views, GlobalData, the mapper stores and files read through FileUtil. The
 * static helpers at the bottom are shared, and some are package-visible for other tests:
 * dianZhangJie waits until the text starts with the clicked row's orderNo, dian sends a down/up
 * pair and idles the main looper, huaDong replays a SeekBar drag, and xuanZe runs the text
 * selection callback with the stub CaiDan.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.ms.common.luoji.FenXiangLuoJi;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.fenye.PageAdapter;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityAi2KanShu;
import cn.ms.pages.ActivityBeiJing;
import cn.ms.pages.ActivityJingHua;
import cn.ms.pages.ActivityJingHuaGuanLi;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.ActivityKongBai1;
import cn.ms.pages.ActivityLiuLanX5KanShu;
import cn.ms.pages.ActivityQuanWenSouSuo;
import cn.ms.pages.ActivityShuQianGuanLi;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.XiaZaiUtil;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** 看书：打开章节（插件的书、本地书）、翻页翻章、书签、净化、全文搜索、简繁、其他、分享 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KanShuTest {

    /**
     * Base URL from TestApp.qiDongHouTai; chapter links such as url + "/shuKu/shu/s1/2.html" are
     * built on it.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        // Filter rules are static and change chapter text, so rules left from other tests would
        // break the text asserts here.
        GlobalData.jingHuaList.clear();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void daKaiZhangJie() throws Exception {
        // Chapter 2 is row index 1 on contents page 1.
        ActivityAi1KanShu kanShu = kaiZhangJie(url, 2);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        assertTrue(neiRong.getText().toString().startsWith("2：第2章 晨钟"));
        assertFalse(neiRong.getText().toString().contains("请收藏本站"));
        // The body fetched for the open chapter is also kept in a file, read back through
        // XiaZaiUtil.readFileKan for GlobalData.albumVoKan.
        assertTrue("插件取来的正文存了一份", XiaZaiUtil.readFileKan(GlobalData.albumVoKan).contains("晨钟边的小路"));

        // 滚到下面，离开时记下位置；再打开这一章回到这个位置
        ScrollView huaDong = kanShu.findViewById(R.id.huaDongId);
        huaDong.scrollTo(0, 600);
        TestApp.guanBi(kanShu);
        // On close, the scroll offset is saved as text under "currentTimeKanShu" + book id + core;
        // the same key is read again in fanYeFanZhang.
        assertEquals("600", FileUtil.readFile("currentTimeKanShu" + GlobalData.searchVoKan.getId() + GlobalData.searchVoKan.getCore()));
        // Pause in real time before the next item click; the same pause comes before other repeat
        // clicks in these tests.
        Thread.sleep(1100);
        // Row 1 reopens chapter 2, and the saved offset of 600 is expected to be restored.
        kanShu = dianZhangJie(ActivityZhuanJi.instance, 1);
        ScrollView huaDong2 = kanShu.findViewById(R.id.huaDongId);
        TestApp.dengDai(() -> huaDong2.getScrollY() == 600);

        // 其他 → 左右翻页：ActivityAi2KanShu，ViewPager2 的页由 PageSplit 分出，停在这一章的第一页
        kanShu.findViewById(R.id.topId).setVisibility(View.VISIBLE);
        // The bar is made visible first, and anNiu finds the button by its label inside the decor
        // view.
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "其他").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fanYe2).performClick();
        // Choosing fanYe2 sets page-flip mode 2 in the settings before ActivityAi2KanShu opens.
        assertEquals(2, GlobalData.sheZhiVo.getFanYeMoShi());
        ActivityAi2KanShu kanShu2 = TestApp.daKai(ActivityAi2KanShu.class);
        ViewPager2 pager = kanShu2.findViewById(R.id.viewPager2Id);
        // Polls until the adapter exists and the current page holds chapter 2 text, since the
        // pages are built after the activity starts.
        TestApp.dengDai(() -> pager.getAdapter() != null && ((PageAdapter) pager.getAdapter()).get(pager.getCurrentItem()).getPage_content().contains("晨钟边的小路"));
        // 左边接上了第1章
        assertTrue(((PageAdapter) pager.getAdapter()).get(0).getPage_content().startsWith("1：第1章 山门"));
    }

    /** 左右翻页：带着要标色的一段（如从书签回来）翻到一页，这页里没有它、比它还短：照常显示，这段只用一次 */
    @Test
    public void zuoYouFanYeBiaoSe() throws Exception {
        ActivityAi1KanShu kanShu = kaiZhangJie(url, 2);
        kanShu.findViewById(R.id.topId).setVisibility(View.VISIBLE);
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "其他").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fanYe2).performClick();
        ActivityAi2KanShu kanShu2 = TestApp.daKai(ActivityAi2KanShu.class);
        ViewPager2 pager = kanShu2.findViewById(R.id.viewPager2Id);
        TestApp.dengDai(() -> pager.getAdapter() != null && ((PageAdapter) pager.getAdapter()).get(pager.getCurrentItem()).getPage_content().contains("晨钟边的小路"));
        // 往回翻一页：第1章末尾只剩空行的那页
        GlobalData.duanKw = "石阶还在，山也还在";
        // One page back from the start of chapter 2.
        int ye = pager.getCurrentItem() - 1;
        pager.setCurrentItem(ye, false);
        // Idling the main looper lets ViewPager2 bind the page just selected.
        shadowOf(getMainLooper()).idle();
        // ViewPager2's child 0 is its inner RecyclerView, which holds the bound view holders.
        RecyclerView.ViewHolder hang = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(ye);
        // The shown text matches the page content exactly, so the missing snippet caused no
        // marking or change.
        assertEquals(((PageAdapter) pager.getAdapter()).get(ye).getPage_content(), ((TextView) hang.itemView.findViewById(R.id.neiRongId)).getText().toString());
        // The snippet is cleared after this one use, so the next page shown does not try to mark
        // it again.
        assertNull(GlobalData.duanKw);
    }

    @Test
    public void fanYeFanZhang() throws Exception {
        // Chapter 20 is the last row of contents page 1, which sets up the cross-page next-chapter
        // step below.
        ActivityAi1KanShu kanShu = kaiZhangJie(url, 20);
        ScrollView huaDong = kanShu.findViewById(R.id.huaDongId);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        String key = "currentTimeKanShu" + GlobalData.searchVoKan.getId() + GlobalData.searchVoKan.getCore();
        // Taps can scroll only once the text is taller than the ScrollView, so the test waits for
        // layout.
        TestApp.dengDai(() -> neiRong.getHeight() > huaDong.getHeight());

        // 点屏幕右边三分之一：下一屏，记下位置；左边：回上一屏
        dian(neiRong, huaDong.getWidth() - 10);
        // A tap 10 px from the right edge scrolled down; the new offset is positive and is saved
        // under the key.
        int y = huaDong.getScrollY();
        assertTrue(y > 0);
        assertEquals(String.valueOf(y), FileUtil.readFile(key));
        Thread.sleep(600);
        // A tap at x = 10 px, in the left third, scrolls back up.
        dian(neiRong, 10);
        assertTrue(huaDong.getScrollY() < y);

        // 音量键（设置里打开音量键翻页）
        GlobalData.sheZhiVo.setVolumeFanYe(1);
        int y2 = huaDong.getScrollY();
        // With the volume-key setting on, KEYCODE_VOLUME_DOWN scrolls forward like a right-side
        // tap.
        kanShu.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(huaDong.getScrollY() > y2);

        // 顶部
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "顶部").performClick();
        assertEquals(0, huaDong.getScrollY());

        // 下一章：第20章是目录第1页的最后一章，接着读第2页的第21章；上一章回到第20章
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "下一章").performClick();
        // Next chapter after 20 is 21, the first row of contents page 2, so searchVoKan's page
        // number moves to 2.
        TestApp.dengDai(() -> neiRong.getText().toString().startsWith("21：第21章 林深"));
        assertEquals(2, GlobalData.searchVoKan.getPageNo());
        Thread.sleep(1100);
        // boShangClick goes to the previous chapter and crosses back to contents page 1.
        kanShu.boShangClick(null);
        TestApp.dengDai(() -> neiRong.getText().toString().startsWith("20："));
        assertEquals(1, GlobalData.searchVoKan.getPageNo());

        // 刷新：重新向插件取这一章，替换存下的一份
        XiaZaiUtil.saveFileKan(GlobalData.albumVoKan, "旧的内容", true);
        // The stored copy was overwritten with placeholder text, so finding "第20件事" again proves
        // the chapter was fetched and saved anew.
        kanShu.shuaXinClick(null);
        TestApp.dengDai(() -> XiaZaiUtil.readFileKan(GlobalData.albumVoKan).contains("第20件事"));

        // 自动滚屏：加速后速度存入设置，页面往下滚；退出后停下
        kanShu.gunPingClick(null);
        // The scroll-speed dialog is the latest dialog; its "加速" button is found by label.
        Dialog gunPing = ShadowDialog.getLatestDialog();
        TestApp.anNiu(gunPing.getWindow().getDecorView(), "加速").performClick();
        // One click of "加速" leaves the speed at 3, shown in the dialog and written to
        // "sheZhiVoStr".
        assertEquals(3, GlobalData.sheZhiVo.getGunDongSuDu());
        assertEquals("速度：3", ((TextView) gunPing.findViewById(R.id.suDuTextId)).getText().toString());
        assertEquals(3, JSON.parseObject(FileUtil.readFile("sheZhiVoStr")).getIntValue("gunDongSuDu"));
        int y3 = huaDong.getScrollY();
        // Auto-scroll runs over time, so the test polls until it has moved more than 20 px.
        TestApp.dengDai(() -> huaDong.getScrollY() > y3 + 20);
        kanShu.tuiChuZiDongClick(null);
        // Leaving auto mode clears FLAG_KEEP_SCREEN_ON from the window.
        assertEquals(0, kanShu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** 读到最后一章：重新加载的这页目录里有了新的一章（连载更新了），就接着读它 */
    @Test
    public void zuiHouYiZhangXinZhangJie() throws Exception {
        ActivityZhuanJi zhuanJi = ChaJianSouSuoTest.shouYeDaoZhuanJi(url);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // Contents page 1 holds 20 rows.
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 20);
        zhuanJi.findViewById(R.id.xuanJiButId).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewId);
        // Grid item 1 selects contents page 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Page 2 has 5 rows, chapters 21 to 25.
        TestApp.dengDai(() -> albums.getAdapter().getCount() == 5);
        // Row 4 of page 2 is chapter 25, the last one.
        ActivityAi1KanShu kanShu = dianZhangJie(zhuanJi, 4);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        assertTrue(neiRong.getText().toString().startsWith("25：第25章 山外"));

        // 目录第2页的缓存更新了（如每日刷新目录时写入）：多了第26章
        SearchVo searchVo = GlobalData.searchVoKan;
        // Cache key for a contents page: albumId + "Album" + core + page number, here page 2.
        String key = searchVo.getAlbumId() + "Album" + searchVo.getCore() + 2;
        List<AlbumVo> ye2 = JSON.parseArray(ZhuanJiMapper.get(key), AlbumVo.class);
        // A JSON round trip makes a separate copy of the last row, so setting the new fields
        // leaves ye2.get(4) unchanged.
        AlbumVo xin = JSON.parseObject(JSON.toJSONString(ye2.get(4)), AlbumVo.class);
        xin.setOrderNo(26);
        // The new track id follows the pattern albumId + "_" + orderNo.
        xin.setTrackId(xin.getAlbumId() + "_26");
        xin.setTitle("第26章 新章");
        ye2.add(xin);
        // Writing the list back makes the cached page 2 have 6 rows, and "下一章" from chapter 25
        // finds chapter 26 there.
        ZhuanJiMapper.set(key, JSON.toJSONString(ye2));
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "下一章").performClick();
        TestApp.dengDai(() -> neiRong.getText().toString().startsWith("26：第26章 新章"));
        assertEquals(26, GlobalData.albumVoKan.getOrderNo());
    }

    @Test
    public void shuQian() throws Exception {
        // Chapter 3 is row index 2.
        ActivityAi1KanShu kanShu = kaiZhangJie(url, 3);
        // 书签按钮 → 写备注 → 保存
        kanShu.findViewById(R.id.tianJiaShuQianId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.beiZhuId)).setText("第三章开头");
        dialog.findViewById(R.id.baoCunId).performClick();
        String albumId = GlobalData.albumVoKan.getAlbumId();
        // The bookmark is stored under the chapter's albumId with the note and orderNo 3.
        assertEquals(1, ShuQianMapper.getList(albumId).size());
        assertEquals("第三章开头", ShuQianMapper.getList(albumId).get(0).getBeiZhu());
        assertEquals(3, (int) ShuQianMapper.getList(albumId).get(0).getOrderNo());

        // 书签管理：点书签打开那一章
        kanShu.shuQianGuanLiClick(null);
        ActivityShuQianGuanLi guanLi = TestApp.daKai(ActivityShuQianGuanLi.class);
        ListView list = guanLi.findViewById(R.id.listId);
        // The row view is built straight from the adapter for position 0.
        View hang = list.getAdapter().getView(0, null, list);
        assertEquals("第三章开头", ((TextView) hang.findViewById(R.id.text2Id)).getText().toString());
        Thread.sleep(1100);
        // Clicking the row's left part finishes the current reading page and opens a new one on
        // the bookmarked chapter.
        hang.findViewById(R.id.zuoBianId).performClick();
        assertTrue(kanShu.isFinishing());
        ActivityAi1KanShu kanShu2 = TestApp.daKai(ActivityAi1KanShu.class);
        TextView neiRong = kanShu2.findViewById(R.id.neiRongId);
        TestApp.dengDai(() -> neiRong.getText().toString().startsWith("3：第3章 石阶"));

        // 再进书签管理，删除
        kanShu2.shuQianGuanLiClick(null);
        guanLi = TestApp.daKai(ActivityShuQianGuanLi.class);
        ListView list2 = guanLi.findViewById(R.id.listId);
        // Deleting row 0 empties both the list adapter and the bookmark store for the book.
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.deleteId).performClick();
        assertEquals(0, list2.getAdapter().getCount());
        assertTrue(ShuQianMapper.getList(albumId).isEmpty());

        // 带着要标色的段落回到阅读页（如从听书回来），留下的关键字不在段落之后：整段标色
        TestApp.guanBi(guanLi);
        // Static paragraph text used for marking; the paragraph below contains it.
        cn.ms.common.tts.TtsLxLj.duanText = "石阶还在";
        // Leftover snippet that does not appear after the marked part of the paragraph, so the
        // whole of duanText is expected to be colored.
        GlobalData.duanKw = "第三章开头";
        kanShu2.boFang2("　　他记下今天的第3件事：石阶还在，山也还在。", GlobalData.albumVoKan);
        Spanned biaoSe = (Spanned) neiRong.getText();
        // The first foreground-color span is taken as the marked part.
        ForegroundColorSpan span = biaoSe.getSpans(0, biaoSe.length(), ForegroundColorSpan.class)[0];
        assertEquals("石阶还在", biaoSe.subSequence(biaoSe.getSpanStart(span), biaoSe.getSpanEnd(span)).toString());
        // Both statics are reset so marking does not carry into later tests.
        cn.ms.common.tts.TtsLxLj.duanText = null;
        GlobalData.duanKw = null;
    }

    @Test
    public void jingHua() throws Exception {
        // Opens chapter 2.
        ActivityAi1KanShu kanShu = kaiZhangJie(url, 2);
        // 精华：选中一段 → 删除，成了本书的一条净化规则；选中 → 复制
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "精华").performClick();
        ActivityJingHua jingHua = TestApp.daKai(ActivityJingHua.class);
        TextView neiRong = jingHua.findViewById(R.id.neiRongId);
        assertTrue(neiRong.getText().toString().contains("山也还在"));
        // Menu item 2 deletes the selection from the text and saves it as a filter rule for this
        // book.
        xuanZe(neiRong, "山也还在", 2);
        assertFalse(neiRong.getText().toString().contains("山也还在"));
        // The deleted text becomes the only rule. Its albumId is the book id, and the rules file
        // holds one entry.
        assertEquals(1, GlobalData.jingHuaList.size());
        JingHuaVo guiZe = GlobalData.jingHuaList.get(0);
        assertEquals("山也还在", guiZe.getText1());
        assertEquals(GlobalData.searchVoKan.getId(), guiZe.getAlbumId());
        assertEquals(1, JSON.parseArray(FileUtil.readFile("jingHuaStr")).size());
        // Menu item 1 copies the selection to the clipboard.
        xuanZe(neiRong, "晨钟边的小路", 1);
        assertEquals("晨钟边的小路", FuZhiUtil.get());

        // 净化管理：添加一条正则规则（全局），编辑它；再添加一条，删除它
        jingHua.jingHuaGuanLiClick(null);
        ActivityJingHuaGuanLi guanLi = TestApp.daKai(ActivityJingHuaGuanLi.class);
        // New rules go to index 0 of jingHuaList. Row 0 is therefore the regex rule just added, as
        // the get(0) check after the edit shows.
        tianJia(guanLi, "第\\d+件事", "一件事", true);
        ListView list = guanLi.findViewById(R.id.listId);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.bianJiId).performClick();
        Dialog bianJi = ShadowDialog.getLatestDialog();
        ((EditText) bianJi.findViewById(R.id.text2Id)).setText("某件事");
        bianJi.findViewById(R.id.baoCunId).performClick();
        assertEquals("某件事", GlobalData.jingHuaList.get(0).getText2());
        // This literal rule becomes row 0, so the delete below removes it and "晨雾压得很低" stays in
        // the chapter text.
        tianJia(guanLi, "晨雾压得很低", "", false);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteId).performClick();
        assertEquals(2, list.getAdapter().getCount());
        TestApp.guanBi(guanLi);
        // Closing the management page leaves two rules in the "jingHuaStr" file.
        assertEquals(2, JSON.parseArray(FileUtil.readFile("jingHuaStr")).size());

        // 回到阅读：精华删掉的那段不见了，正则规则按正则替换，删除的规则不再生效
        Thread.sleep(1100);
        // Reopening chapter 2 shows the filters applied.
        ActivityAi1KanShu kanShu2 = dianZhangJie(ActivityZhuanJi.instance, 1);
        String wenBen = ((TextView) kanShu2.findViewById(R.id.neiRongId)).getText().toString();
        assertFalse(wenBen, wenBen.contains("山也还在"));
        // The regex "第\\d+件事" turned "第2件事" into the edited replacement "某件事".
        assertTrue(wenBen, wenBen.contains("他记下今天的某件事"));
        assertTrue(wenBen.contains("晨雾压得很低"));
    }

    /** 净化管理的【添加】：规则文字、替换成的文字、是否正则 */
    static void tianJia(ActivityJingHuaGuanLi guanLi, String text1, String text2, boolean zhengZe) {
        guanLi.tianJiaClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text1Id)).setText(text1);
        ((EditText) dialog.findViewById(R.id.text2Id)).setText(text2);
        // zhengZeId is clicked only for regex rules; otherwise the rule is saved as entered
        // without that toggle.
        if (zhengZe) {
            dialog.findViewById(R.id.zhengZeId).performClick();
        }
        dialog.findViewById(R.id.baoCunId).performClick();
    }

    @Test
    public void benDiShuJianFanSouSuo() throws Exception {
        // This test logs in before importing, unlike the URL-based tests.
        TestApp.dengLu();
        // 本地书：第一次打开时插件分章、导入书架，然后打开阅读页
        ActivityAi1KanShu kanShu = benDiShu("远方.txt", "第1章 出发\n\n　　我们从东边的山口出发。\n\n第2章 渡口\n\n　　渡口的船夫说，对岸的灯还亮着。\n\n第3章 归来\n\n　　回来的时候，灯已经灭了。\n");
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        // The txt has three headings. The first chapter shown is number 1, with the same
        // "orderNo：" prefix as chapters from the plugin.
        assertTrue(neiRong.getText().toString().startsWith("1：第1章 出发"));
        String id = GlobalData.searchVoKan.getId();
        assertNotNull("在书架上", ShouCangMapper.get(id));

        // 全文搜索：找“灯”，点第2章的那条，打开第2章，关键字标色
        kanShu.quanWenSouSuoClick(null);
        // Opening full-text search finishes the reading page.
        assertTrue(kanShu.isFinishing());
        ActivityQuanWenSouSuo souSuo = TestApp.daKai(ActivityQuanWenSouSuo.class);
        ((EditText) souSuo.findViewById(R.id.editTextId)).setText("灯");
        souSuo.findViewById(R.id.souSuoId).performClick();
        ListView list = souSuo.findViewById(R.id.listId);
        // Chapters 2 and 3 both contain "灯" and chapter 1 does not, giving 2 hits with chapter 2
        // first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, ((AlbumVo) list.getAdapter().getItem(0)).getOrderNo());
        Thread.sleep(1100);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        kanShu = TestApp.daKai(ActivityAi1KanShu.class);
        TextView neiRong2 = kanShu.findViewById(R.id.neiRongId);
        TestApp.dengDai(() -> neiRong2.getText().toString().startsWith("2：第2章 渡口"));
        Spanned biaoSe = (Spanned) neiRong2.getText();
        ForegroundColorSpan span = biaoSe.getSpans(0, biaoSe.length(), ForegroundColorSpan.class)[0];
        // The opened chapter marks the search term with a foreground-color span.
        assertEquals("灯", biaoSe.subSequence(biaoSe.getSpanStart(span), biaoSe.getSpanEnd(span)).toString());

        // 分享本地书：发出书的文件，附上 app 的名字
        kanShu.fenXiangClick(null);
        // The started activity is a chooser, and EXTRA_INTENT holds the actual share intent.
        Intent fenXiang = shadowOf(TestApp.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(kanShu.getString(R.string.app_name), fenXiang.getStringExtra(Intent.EXTRA_TEXT));
        // For a local book the share carries the file as EXTRA_STREAM, with the app name as text.
        assertNotNull(fenXiang.getParcelableExtra(Intent.EXTRA_STREAM));

        // 简繁：转换为繁体 → ActivityKongBai1 重开阅读页；这本书在书架上的记录也改了
        kanShu = jianFan(kanShu, 2);
        TextView neiRong3 = kanShu.findViewById(R.id.neiRongId);
        TestApp.dengDai(() -> neiRong3.getText().toString().contains("對岸的燈還亮着"));
        // The choice is also saved on the book's shelf record, 2 for traditional.
        assertEquals(2, ShouCangMapper.get(id).getJianOrFan());

        // 又导入了一本（书架上排到最前），回到这本改成简体：只改这本书，不改书架上的第一本
        SearchVo qiTa = benDiVo("近处.txt", "第1章 门前\n\n　　门前有一棵树。\n");
        // Imports a second book directly by passing the "data" map of the chapter split result to
        // daoRu with no page to open; it goes to the front of shouCangList.
        KanShuBenDiLj.daoRu((java.util.Map<String, Object>) ((java.util.Map<?, ?>) new cn.ms.common.waibu.TsApi().fenGeZhangJie(qiTa)).get("data"), null);
        assertEquals(qiTa.getId(), GlobalData.shouCangList.get(0).getId());
        // Row 1 is simplified.
        kanShu = jianFan(kanShu, 1);
        TextView neiRong4 = kanShu.findViewById(R.id.neiRongId);
        TestApp.dengDai(() -> neiRong4.getText().toString().contains("对岸的灯还亮着"));
        assertEquals(1, ShouCangMapper.get(id).getJianOrFan());
        // Only the open book's record changed; the book now first on the shelf keeps 0.
        assertEquals(0, ShouCangMapper.get(qiTa.getId()).getJianOrFan());
    }

    /** 简繁：选第 hang 行 → ActivityKongBai1 重开阅读页 */
    static ActivityAi1KanShu jianFan(ActivityAi1KanShu kanShu, int hang) throws Exception {
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "简繁").performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row index hang is both the position and the id passed to the click.
        list.performItemClick(list.getAdapter().getView(hang, null, list), hang, hang);
        assertTrue(kanShu.isFinishing());
        Activity kongBai = TestApp.daKai(ActivityKongBai1.class);
        // ActivityKongBai1 finishes itself after starting a new reading page, which daKai then
        // returns.
        TestApp.dengDai(kongBai::isFinishing);
        return TestApp.daKai(ActivityAi1KanShu.class);
    }

    @Test
    public void qiTaFenXiang() throws Exception {
        // Opens chapter 2.
        ActivityAi1KanShu kanShu = kaiZhangJie(url, 2);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        // 其他：状态栏、常亮、字体大小、行距
        kanShu.findViewById(R.id.topId).setVisibility(View.VISIBLE);
        kanShu.qiTaClick(null);
        Dialog qiTa = ShadowDialog.getLatestDialog();
        // The status-bar setting starts at 1, and one click on the switch sets it to 2.
        assertEquals(1, GlobalData.sheZhiVo.getYinCangFlag());
        qiTa.findViewById(R.id.yinCangSwitchId).performClick();
        assertEquals(2, GlobalData.sheZhiVo.getYinCangFlag());
        assertEquals("已关闭", ((TextView) qiTa.findViewById(R.id.yinCangStateId)).getText().toString());
        qiTa.findViewById(R.id.changLiangSwitchId).performClick();
        // The keep-on switch sets FLAG_KEEP_SCREEN_ON on the reading window.
        assertTrue((kanShu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        huaDong(qiTa.findViewById(R.id.ziTiDaXiaoSbId), 30);
        // Text size in px divided by scaledDensity gives sp; at xhdpi with normal font scale, 60
        // px / 2 = 30.
        assertEquals(30f, neiRong.getTextSize() / kanShu.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        huaDong(qiTa.findViewById(R.id.hangJuSbId), 5);
        // getLineSpacingExtra is in px; progress 5 gives 50 px here.
        assertEquals(50f, neiRong.getLineSpacingExtra(), 0.01f);
        // All four changes are written to the "sheZhiVoStr" file.
        com.alibaba.fastjson.JSONObject sheZhi = JSON.parseObject(FileUtil.readFile("sheZhiVoStr"));
        assertEquals(30, sheZhi.getIntValue("ziTiDaXiao"));
        assertEquals(5, sheZhi.getIntValue("hangJu"));
        assertEquals(2, sheZhi.getIntValue("yinCangFlag"));
        assertEquals(1, sheZhi.getIntValue("changLiangFlag"));

        // 复制链接：这一章的网址
        kanShu.fuZhiClick(null);
        // The copied link is the current chapter's page on the test server.
        assertEquals(url + "/shuKu/shu/s1/2.html", FuZhiUtil.get());

        // 收藏
        assertFalse(GlobalData.shouCangMap.contains(GlobalData.searchVoKan.getId()));
        kanShu.shouCangClick(null);
        assertTrue(GlobalData.shouCangMap.contains(GlobalData.searchVoKan.getId()));

        // 分享：后台 /FenXiangApi/save 给出分享id，发出的文字带着它；/FenXiangApi/select 按id取回这本书
        kanShu.fenXiangClick(null);
        // The share first calls the server to save, so the chooser starts later; the test polls
        // for it.
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        Intent fenXiang = shadowOf(TestApp.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String wenZi = fenXiang.getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets .* match across newlines. The text must hold a run of digits between "5a" and
        // "6s", next to the title and the closing line.
        assertTrue(wenZi, wenZi.contains("青山旧事") && wenZi.matches("(?s).*5a\\d+6s.*") && wenZi.contains("打开【阅读器】"));
        Thread.sleep(1600);
        // Passing the shared text back to FenXiangLuoJi.get finds the book again and shows its
        // title in a dialog.
        assertTrue(FenXiangLuoJi.get(kanShu, wenZi));
        TestApp.dengDai(() -> "青山旧事".equals(TestApp.duiHuaKuang()));
        TestApp.dianJi(AlertDialog.BUTTON_NEGATIVE);

        // 其他 → 背景：打开 ActivityBeiJing，换成夜间
        kanShu.qiTaClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.beiJingId).performClick();
        ActivityBeiJing beiJing = TestApp.daKai(ActivityBeiJing.class);
        // ActivityBeiJing is told by the "yeMian" extra which page opened it.
        assertEquals("ActivityAiKanShu", beiJing.getIntent().getStringExtra("yeMian"));
        Thread.sleep(600);
        beiJing.findViewById(R.id.yeJianId).performClick();
        // Night mode is stored as the string "2".
        assertEquals("2", GlobalData.sheZhiVo.getBaiOrHei());
        beiJing.onBackPressed();

        // 新进程：第一个页面（主页面）就是夜间
        TestApp.xinJinCheng();
        // After a new process and start, night mode comes from saved settings and not from
        // in-memory state.
        TestApp.qiDong();
        TestApp.daKai(ActivityMain.class);
        assertTrue(GlobalData.isYeJian);
    }

    @Test
    public void jiaoBenMuLu() throws Exception {
        // 首页“目录解析” → 阅读浏览器打开目录页；这页的目录由它的脚本画出，取来的页面里目录是空的
        WangYeTest.shouYe(TestApp.dengLu(), "目录解析");
        // Test page whose contents list is drawn by a script, so the fetched html has an empty ul.
        String ye = url + "/wangYe/shuJiaoBen.html";
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.muLuId)).setText(ye);
        ShadowDialog.getLatestDialog().findViewById(R.id.queDingId).performClick();
        ActivityLiuLanX5KanShu liuLan = TestApp.daKai(ActivityLiuLanX5KanShu.class);
        // 阅读模式：WebView 交出页面此刻的 html（脚本画好的目录，由测试代替给出）→ 插件解析它 → 专辑页
        TestApp.anNiu(liuLan.getWindow().getDecorView(), "阅读模式").performClick();
        // The positive button confirms the dialog that "阅读模式" opened.
        TestApp.dianJi(AlertDialog.BUTTON_POSITIVE);
        // Stands in for what the script would draw: two chapter links in the ul.
        String html = WangYeTest.ye(ye).replace("<ul id=\"muLu\"></ul>",
                "<ul id=\"muLu\"><li><a href=\"shu1.html\">第一章 入山</a></li><li><a href=\"shu2.html\">第二章 听雨</a></li></ul>");
        // Sends the html to the page's "BenDiFangFa" JS interface, as the WebView would after the
        // script ran.
        WangYeTest.js(WangYeTest.neiHe(TestApp.ziDuan(liuLan, "webView")), "BenDiFangFa", html);
        TestApp.dengDai(liuLan::isFinishing);
        // Parsing ends by starting ActivityZhuanJi; the title and a track count of 2 match the
        // page and its two links.
        assertEquals(ActivityZhuanJi.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("溪边杂记", GlobalData.searchVo.getTitle());
        assertEquals(2, GlobalData.searchVo.getTracks());
    }

    /** 登录 → 网页搜索 → 专辑页 → 点第 n 章（目录第1页），返回正文已显示的阅读页 */
    static ActivityAi1KanShu kaiZhangJie(String url, int n) throws Exception {
        // Goes from the home page to the album page for the test book.
        ActivityZhuanJi zhuanJi = ChaJianSouSuoTest.shouYeDaoZhuanJi(url);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 20);
        // Rows are 0-based and page 1 lists chapters 1 to 20, so n must be 1 to 20, and n = 3
        // clicks row 2.
        return dianZhangJie(zhuanJi, n - 1);
    }

    /** 回到专辑页，点列表的第 weiZhi 行 */
    static ActivityAi1KanShu dianZhangJie(ActivityZhuanJi zhuanJi, int weiZhi) throws Exception {
        // Brings the album page back to the front before clicking it.
        TestApp.huiDao(zhuanJi);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // The orderNo is read before the click so the wait knows the text prefix: row 1 → orderNo
        // 2 → waits for "2：".
        int orderNo = ((AlbumVo) albums.getAdapter().getItem(weiZhi)).getOrderNo();
        albums.performItemClick(albums.getAdapter().getView(weiZhi, null, albums), weiZhi, weiZhi);
        ActivityAi1KanShu kanShu = TestApp.daKai(ActivityAi1KanShu.class);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        TestApp.dengDai(() -> neiRong.getText().toString().startsWith(orderNo + "："));
        return kanShu;
    }

    /** 一本本地 txt：像导入那样交给 KanShuBenDiLj（插件分章 → 导入书架 → 打开阅读页） */
    static ActivityAi1KanShu benDiShu(String name, String text) throws Exception {
        KanShuBenDiLj.tiaoZhuan(benDiVo(name, text));
        // Chapter splitting runs asynchronously, so the test waits until an activity start is
        // queued.
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        ActivityAi1KanShu kanShu = TestApp.daKai(ActivityAi1KanShu.class);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        // The page is returned only once some text is shown.
        TestApp.dengDai(() -> neiRong.getText().length() > 0);
        return kanShu;
    }

    /** 写一个本地 txt，像导入页那样按文件名和大小给出书的 id */
    static SearchVo benDiVo(String name, String text) throws Exception {
        File file = new File(TestApp.app.getExternalFilesDir(null), name);
        // Files.writeString writes UTF-8, so file.length() below is the byte count.
        Files.writeString(file.toPath(), text);
        SearchVo vo = new SearchVo();
        // The id comes from the file name and byte length, so the same name with a different size
        // gives a different id.
        vo.setId(KanShuBenDiLj.getId(file.getName(), file.length()));
        vo.setFromUrl(file.getAbsolutePath());
        return vo;
    }

    /** 在 view 的 x 处轻点一下 */
    static void dian(View view, float x) {
        // Both events share one downTime, with the up 50 ms later, so the pair reads as a single
        // tap at y = 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
        // Idling runs the handlers the tap posted, such as the scroll.
        shadowOf(getMainLooper()).idle();
    }

    /** 拖动滑块到 progress 再松手 */
    static void huaDong(SeekBar seekBar, int progress) {
        // The listener is called around setProgress so its start and stop handlers run as in a
        // user drag, not only onProgressChanged.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seekBar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        l.onStopTrackingTouch(seekBar);
    }

    /** 选中 textView 里的 wenZi，在选择菜单里点 caiDan（1 复制，2 删除） */
    static void xuanZe(TextView textView, String wenZi, int caiDan) {
        // The first match is selected; wenZi must be in the text for the offsets to be valid.
        int start = textView.getText().toString().indexOf(wenZi);
        Selection.setSelection((Spannable) textView.getText(), start, start + wenZi.length());
        // The menu item id is caiDan, and the stub CaiDan stands for the mode the callback
        // receives.
        textView.getCustomSelectionActionModeCallback().onActionItemClicked(new CaiDan(), new RoboMenuItem(caiDan));
        shadowOf(getMainLooper()).idle();
    }

    /** 选择菜单（ActionMode）：这里只需要它能被关掉 */
    static class CaiDan extends ActionMode {
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        /**
         * finish does nothing, so a callback that closes the mode returns normally; getMenu and
         * the other getters return null.
         */
        @Override public void finish() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
