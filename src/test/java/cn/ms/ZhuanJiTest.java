/*
 * Drives the album page of a plugin search result. ChaJianSouSuoTest.shouYeDaoZhuanJi opens it
 * against the backend URL that setUp gets from TestApp.qiDongHouTai, and the album has 25
 * chapters. The test checks the first page of 20, picks the second range through xuanJi, reverses
 * the order, and opens a chapter in the reading page, whose text the plugin fetches and filters.
 * Helpers read the selection grid from the latest dialog and compare the first and last titles of
 * the list.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.R;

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

/** 专辑页：分页、选集、倒序，点一章经 ZhuanJiLuoJi.tiaoNeiRong 打开阅读页（插件取章节正文并过滤） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZhuanJiTest {

    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void zhuanJi() throws Exception {
        ActivityZhuanJi zhuanJi = ChaJianSouSuoTest.shouYeDaoZhuanJi(url);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // The chapter list fills later; the first page holds 20 of the 25 chapters, while the
        // button shows the total of 25.
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 20);
        assertEquals("选集(25)", ((TextView) zhuanJi.findViewById(R.id.xuanJiButId)).getText().toString());

        // 选集：1-20、21-25，选第2页
        assertEquals(List.of("1-20", "21-25"), xuanJi(zhuanJi, 1));
        assertEquals(List.of("第21章 林深", "第25章 山外"), shouWei(albums.getAdapter()));

        // 倒序：重新取目录，从最后一章排起；选集也倒过来
        zhuanJi.findViewById(R.id.paiXuButId).performClick();
        // After reversing, the list is reloaded and renumbered, so the first row gets orderNo 1
        // while holding chapter 25; the test waits for that state.
        TestApp.dengDai(() -> albums.getAdapter().getCount() == 20 && ((AlbumVo) albums.getAdapter().getItem(0)).getOrderNo() == 1);
        assertEquals(List.of("第25章 山外", "第6章 雨夜"), shouWei(albums.getAdapter()));
        assertEquals(List.of("25-6", "5-1"), xuanJi(zhuanJi, 1));
        assertEquals(List.of("第5章 松风", "第1章 山门"), shouWei(albums.getAdapter()));

        // 点第2章：打开阅读页，正文由插件从章节页取来，广告行已滤掉
        int weiZhi = 3;
        View hang = albums.getAdapter().getView(weiZhi, null, albums);
        albums.performItemClick(hang, weiZhi, weiZhi);
        ActivityAi1KanShu kanShu = TestApp.daKai(ActivityAi1KanShu.class);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        TestApp.dengDai(() -> neiRong.getText().toString().contains("晨钟边的小路"));
        assertTrue(neiRong.getText().toString().contains("第2章 晨钟"));
        // The reading page must contain the chapter's text but not the site's ad line, which the
        // plugin removes.
        assertFalse(neiRong.getText().toString().contains("请收藏本站"));
    }

    /** 点【选集】，返回各段的范围，再点第 weiZhi 段 */
    private static List<String> xuanJi(ActivityZhuanJi zhuanJi, int weiZhi) throws Exception {
        zhuanJi.findViewById(R.id.xuanJiButId).performClick();
        // The selection grid belongs to the dialog that the click just opened.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewId);
        List<String> fanWei = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String key = (String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("key");
            // Cells with an empty key are padding and are skipped, so only real ranges are
            // returned.
            if (!key.isEmpty()) {
                fanWei.add(key);
            }
        }
        grid.performItemClick(grid.getAdapter().getView(weiZhi, null, grid), weiZhi, weiZhi);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // Waits for a page of 5 rows, so this helper only fits a range of 5 chapters, which both
        // selected ranges in this data have.
        TestApp.dengDai(() -> albums.getAdapter().getCount() == 5);
        return fanWei;
    }

    /** 列表的第一项和最后一项 */
    private static List<String> shouWei(ListAdapter adapter) {
        // Returns a two-item list: the title of the first row, then the title of the last row.
        return List.of(((AlbumVo) adapter.getItem(0)).getTitle(), ((AlbumVo) adapter.getItem(adapter.getCount() - 1)).getTitle());
    }
}
