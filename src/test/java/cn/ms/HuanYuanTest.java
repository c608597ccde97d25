/*
 * Runs one end-to-end scenario against the base URL from TestApp.qiDongHouTai. It favorites the
 * first chapter's book, searches for other sources by title and author, and checks the source
 * row's color. Then it lowers the stored chapter count and runs the shelf refresh from the main
 * page's menu. The SearchVo taken from GlobalData.shouCangList is kept across both halves:
 * setTracks changes it, and the refresh result is read under its id.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivitySouSuoWb;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.ActivityZhuiGengShuaXin;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 阅读页：加入书架、换源（KanShuHuanYuanLj 的书源列表）；书架：追更刷新（ActivityZhuiGengShuaXin） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HuanYuanTest {

    /**
     * Base URL returned by TestApp.qiDongHouTai; the search result link fed to ActivitySouSuoWb is
     * built on it as url + "/shuKu/shu/s1.html".
     */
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
    public void huanYuanZhuiGeng() throws Exception {
        ActivityZhuanJi zhuanJi = ChaJianSouSuoTest.shouYeDaoZhuanJi(url);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // Row 0 is clicked only after the first contents page has all 20 rows; before that the
        // adapter can still be null.
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 20);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        ActivityAi1KanShu kanShu = TestApp.daKai(ActivityAi1KanShu.class);
        kanShu.findViewById(R.id.shouCangImageId).performClick();
        // The book that was just favorited is read back as entry 0, and this same object is
        // changed later through setTracks.
        SearchVo shu = GlobalData.shouCangList.get(0);
        assertEquals("青山旧事", shu.getTitle());

        // 换源：之前的搜索页已经离开；读了一会儿再点【换源】，按书名+作者重新搜
        TestApp.guanBi(ActivitySouSuoWb.instance);
        Thread.sleep(1600);
        kanShu.findViewById(R.id.huanYuanId).performClick();
        ActivitySouSuoWb wb = TestApp.daKai(ActivitySouSuoWb.class);
        // The query is title plus author joined by a space, and the fed result page holds one
        // link, so the source list below should show exactly one row.
        ChaJianSouSuoTest.jieGuoYe(wb, "青山旧事 林默", "<a href=\"" + url + "/shuKu/shu/s1.html\">青山旧事_林默_小说网</a>");
        wb.findViewById(R.id.xiuTanId).performClick();
        ListView yuan = wb.findViewById(R.id.listViewId);
        TestApp.dengDai(() -> yuan.getAdapter() != null && yuan.getAdapter().getCount() == 1);
        // The row view is built directly from the adapter, so its colors can be checked without
        // scrolling the list.
        View hang = yuan.getAdapter().getView(0, null, yuan);
        // 当前在读的书源标成绿色
        assertEquals(ContextCompat.getColor(wb, R.color.lvSeCss), ((TextView) hang.findViewById(R.id.title)).getCurrentTextColor());
        // Clicking the middle of the row opens the album page again, which daKai waits for.
        hang.findViewById(R.id.zhongJianId).performClick();
        TestApp.daKai(ActivityZhuanJi.class);

        // 追更：书架里这本连载的书是两章以前存的；书架 → 右上角 → 追更刷新
        shu.setTracks(23);
        // Tracks were set to 23 while the album has 25 chapters (20 on contents page 1 and 5 on
        // page 2), so the shelf copy is two chapters behind.
        TestApp.main.findViewById(R.id.jiLuButId).performClick();
        // gengDuoId exists only once the shelf view has been shown, so the test polls for it
        // instead of clicking at once.
        TestApp.dengDai(() -> TestApp.main.findViewById(R.id.gengDuoId) != null);
        TestApp.main.findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.scZhuiGengId).performClick();
        ActivityZhuiGengShuaXin zhuiGeng = TestApp.daKai(ActivityZhuiGengShuaXin.class);
        assertTrue(((TextView) zhuiGeng.findViewById(R.id.textId)).getText().toString().contains("当前分组有1本连载的小说"));
        zhuiGeng.findViewById(R.id.shuaXinId).performClick();
        TestApp.dengDai(() -> "刷新成功：如果有更新，书架页面会显示".equals(TestApp.duiHuaKuang()));
        // "1/1" means one of the one serial book in the group was refreshed.
        assertEquals("1/1", ((TextView) zhuiGeng.findViewById(R.id.sizeId)).getText().toString());
        // The refresh writes the count of new chapters under "zhuiGeng" + book id: 25 − 23 = 2.
        assertEquals("2", FileUtil.readFileNei("zhuiGeng" + shu.getId()));
    }
}
