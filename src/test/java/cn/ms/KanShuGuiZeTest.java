/*
 * Checks three text rules the reading page relies on, without starting the local server: PageSplit
 * paging over a laid-out TextView, filter rules held in GlobalData.jingHuaList and applied by
 * JingHuaLj.guoLv, and simplified/traditional conversion in JianFanUtil. setUp gives each test a
 * new process through TestApp.xinJinCheng and a bare Activity, which is also stored in
 * GlobalData.contextTemp. jingHuaGuiZe shares the static rule list with the code under test, so it
 * clears the list first and changes it step by step between asserts.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.ms.common.luoji.JingHuaLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.fenye.NovelContentPage;
import cn.ms.fenye.PageSplit;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JianFanUtil;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 阅读页依靠的规则：PageSplit 分页、JingHuaLj 净化规则、JianFanUtil 简繁转换 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KanShuGuiZeTest {

    /**
     * Bare Activity that hosts the TextView in pageSplitFenYe and serves as
     * GlobalData.contextTemp.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.xinJinCheng();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalData.contextTemp = activity;
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    /** 分页：按 TextView 的行数切页，页首尾相接覆盖全文；阅读页补在短文后面的空行不单成一页 */
    @Test
    public void pageSplitFenYe() {
        TextView tv = new TextView(activity);
        tv.setTextSize(20);
        StringBuilder sb = new StringBuilder("1：第1章 山门\n\n");
        for (int i = 1; i <= 40; i++) {
            sb.append("　　第").append(i).append("段，山门边的小路被晨雾压得很低。\n");
        }
        // Twelve newlines are added after the 40 paragraphs, like the blank lines the reading page
        // pads short text with; the last page made only of them is expected to be dropped.
        String text = sb + "\n\n\n\n\n\n\n\n\n\n\n\n";
        tv.setText(text);
        activity.setContentView(tv);
        // Measuring and laying out at a fixed 720×500 px gives the TextView a Layout with fixed
        // line breaks, which PageSplit and the getLineEnd checks below both read.
        tv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        tv.layout(0, 0, 720, 500);

        AlbumVo albumVo = new AlbumVo();
        List<NovelContentPage> pages = PageSplit.getPage(text, tv, albumVo, "1：第1章 山门");
        // Lines per page: one line plus as many more as fit in the remaining height, with integer
        // division. Example: a line height of 53 px gives 1 + (500 − 53) / 53 = 1 + 8 = 9 lines.
        int meiYe = 1 + (500 - tv.getLineHeight()) / tv.getLineHeight();
        assertTrue(pages.size() > 2);
        StringBuilder pinJie = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            NovelContentPage page = pages.get(i);
            // Every page carries its own 0-based index, the total page count, and start/end flags
            // that are true only on the first and last pages.
            assertEquals(i, page.getPage_id());
            assertEquals(pages.size(), page.getPageSize());
            assertEquals(i == 0, page.isStartPage());
            assertEquals(i == pages.size() - 1, page.isEndPage());
            if (i < pages.size() - 1) {
                // Every page but the last ends where its last line ends. With 9 lines per page,
                // page 0 ends at getLineEnd(8) and page 1 at getLineEnd(17).
                assertEquals(tv.getLayout().getLineEnd(meiYe * (i + 1) - 1), page.getEnd_pos());
            }
            pinJie.append(page.getPage_content());
        }
        // 最后只剩空行的那一页被丢掉：前面的页拼起来是全文去掉那些空行
        assertTrue(text.startsWith(pinJie.toString()));
        // The pages joined together form a prefix of the text, and whatever is left after that
        // prefix is whitespace only.
        assertTrue(text.substring(pinJie.length()).trim().isEmpty());
        // The page that is kept last still has visible text, so no whitespace-only page survives.
        assertFalse(pages.get(pages.size() - 1).getPage_content().trim().isEmpty());
    }

    /** 净化：选中的规则只用于它的书（或全局的）；正则标志决定按正则还是按字面替换；出错的规则被去掉 */
    @Test
    public void jingHuaGuiZe() {
        // jingHuaList is static and is read directly by JingHuaLj, so it is cleared to keep
        // earlier state out.
        GlobalData.jingHuaList.clear();
        // Argument order is albumId, pattern, replacement, global flag, regex flag, selected flag;
        // this rule applies only to book "a" and deletes its text.
        GlobalData.jingHuaList.add(guiZe("a", "请收藏本站", "", 0, 0, 1));
        GlobalData.jingHuaList.add(guiZe("b", "山门", "水门", 0, 0, 1));
        // Global regex rule; $1 carries the captured digits into the replacement.
        GlobalData.jingHuaList.add(guiZe(null, "第(\\d+)件", "第$1桩", 1, 1, 1));
        // Global rule with the regex flag off, so "小." is matched literally and not as "小"
        // followed by any character.
        GlobalData.jingHuaList.add(guiZe(null, "小.", "X", 1, 0, 1));
        // Same book as the first rule but not selected, so "晨雾" is never replaced.
        GlobalData.jingHuaList.add(guiZe("a", "晨雾", "大雾", 0, 0, 0));
        String text = "山门边的小路。\n\n请收藏本站\n　　\n他记下第1件事。";

        assertEquals("山门边的小路。\n\n他记下第1桩事。\n\n", JingHuaLj.guoLv("a", text));
        // For book "b" only its own rule and the global ones apply, so "请收藏本站" stays and "山门"
        // becomes "水门".
        assertEquals("水门边的小路。\n\n请收藏本站\n\n他记下第1桩事。\n\n", JingHuaLj.guoLv("b", text));
        // 全局的字面规则："小." 不当正则
        GlobalData.jingHuaList.remove(2);
        // Index 2 (the global regex rule) has been removed. For book "c" only the literal "小."
        // applies, and "小路" does not contain it, so only the line ending is added.
        assertEquals("小路\n\n", JingHuaLj.guoLv("c", "小路"));

        // 正则写错的规则：这次原样返回，规则删掉并存盘
        GlobalData.jingHuaList.add(0, guiZe(null, "第(", "", 1, 1, 1));
        // "第(" does not compile as a regex. The input comes back unchanged, without the "\n\n"
        // line ending added on the normal path.
        assertEquals("第(1", JingHuaLj.guoLv("c", "第(1"));
        // The list held 5 rules after the insert; 4 remain, so only the broken rule was removed.
        assertEquals(4, GlobalData.jingHuaList.size());
        // The shortened list is also written to the "jingHuaStr" file as a JSON array.
        assertEquals(4, JSON.parseArray(FileUtil.readFile("jingHuaStr")).size());
    }

    /** 简繁：阅读页按书的 jianOrFan（0 不转换、1 简体、2 繁体）转换 */
    @Test
    public void jianFanZhuanHuan() {
        // Mode 1 converts to simplified, mode 2 to traditional, and mode 0 returns the text as
        // given; an empty string stays empty.
        assertEquals("后来的灯还亮", JianFanUtil.getStr("後來的燈還亮", 1));
        assertEquals("後來的燈還亮", JianFanUtil.getStr("后来的灯还亮", 2));
        assertEquals("后来的灯还亮着", JianFanUtil.getStr("后来的灯还亮着", 0));
        assertEquals("", JianFanUtil.getStr("", 2));
    }

    /**
     * Builds a filter rule for the tests above; the title is fixed because guoLv is checked only
     * through pattern, replacement and the three flags.
     */
    private static JingHuaVo guiZe(String albumId, String text1, String text2, int quanJu, int zhengZe, int xuanZhong) {
        JingHuaVo vo = new JingHuaVo();
        vo.setAlbumId(albumId);
        vo.setTitle("规则");
        vo.setText1(text1);
        vo.setText2(text2);
        vo.setQuanJuFlag(quanJu);
        vo.setZhengZeFlag(zhengZe);
        vo.setXuanZhong(xuanZhong);
        return vo;
    }
}
