/*
 * Drives the recommendation tab of the logged-in app under Robolectric. TestApp starts its backend
 * before each test and stops it after. The test reads the first- and second-level category
 * RecyclerViews and the ViewPager holding one book-list page per second-level category. It waits
 * with TestApp.dengDai wherever content arrives asynchronously. Finally it clicks a book and
 * checks that a web search is started for it.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivitySouSuoWb;
import cn.ms.pages.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 推荐标签（FremeTuiJian，书城 XiaoDian）：一级、二级分类和每个二级分类的书单页 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TuiJianTest {

    @Before
    public void setUp() throws Exception {
        // Paired with TestApp.tingZhi in tearDown, so every test starts and ends with its own
        // backend run.
        TestApp.qiDongHouTai();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void tuiJian() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        main.findViewById(R.id.tuiJianButId).performClick();
        // Idling the main looper runs the work posted by the tab click, so the fragment and its
        // view exist before getView() is called.
        shadowOf(getMainLooper()).idle();
        View ye = main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView();
        RecyclerView yiJi = ye.findViewById(R.id.leiMuYiId);
        RecyclerView erJi = ye.findViewById(R.id.leiMuErId);
        ViewPager pager = ye.findViewById(R.id.viewrpager);

        // The first level is asserted at once, while the second level and the book lists are
        // polled with dengDai until they match.
        assertEquals(List.of("玄幻", "都市"), mingCheng(yiJi));
        TestApp.dengDai(() -> mingCheng(erJi).equals(List.of("东方玄幻", "异世大陆")));
        assertEquals(List.of("青山旧事", "青山夜话"), shuDan(pager));
        // 还没有书单的一页（异世大陆没有书）上滑动停下：没有可翻的页，不出错
        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        ListView kong = yeMian(pager).findViewById(R.id.searchItemListId);
        // Calls the idle scroll callback by hand through the shadow, as a finished swipe would.
        // The test only requires that this does not throw and that the adapter stays null.
        shadowOf(kong).getOnScrollListener().onScrollStateChanged(kong, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertNull(kong.getAdapter());
        // Back to page 0, because shuDan and yeMian read whichever page is current.
        pager.setCurrentItem(0);

        // 换一个一级分类
        yiJi.getChildAt(1).performClick();
        TestApp.dengDai(() -> mingCheng(erJi).equals(List.of("都市言情", "职场")));
        assertEquals(List.of("海上灯塔"), shuDan(pager));

        // 点一本书：到网页搜索找这本书
        ListView list = yeMian(pager).findViewById(R.id.searchItemListId);
        // The click goes to the zhongJianId child of the row view the adapter builds, so the
        // listener set on that child runs. Clicking the ListView row would not run it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.zhongJianId).performClick();
        // The started intent must carry the title-based keyword and the flag that marks the search
        // as coming from the recommendation page.
        Intent wb = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(ActivitySouSuoWb.class.getName(), wb.getComponent().getClassName());
        assertEquals("海上灯塔 苏晴", wb.getStringExtra("kw"));
        assertTrue(wb.getBooleanExtra("isTuiJianYeMian", false));
    }

    /** 当前二级分类那一页的书单（等它从插件取来） */
    private static List<String> shuDan(ViewPager pager) throws Exception {
        TestApp.dengDai(() -> {
            ListView list = yeMian(pager).findViewById(R.id.searchItemListId);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = yeMian(pager).findViewById(R.id.searchItemListId);
        List<String> shuMing = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shuMing.add(((SearchVo) list.getAdapter().getItem(i)).getTitle());
        }
        return shuMing;
    }

    /**
     * Pages come from the pager adapter's viewPagerList field through TestApp.ziDuan and are
     * indexed by the current item. Reflection errors become AssertionError, so dengDai lambdas can
     * call this without catching checked exceptions.
     */
    private static View yeMian(ViewPager pager) {
        try {
            List<View> ye = TestApp.ziDuan(pager.getAdapter(), "viewPagerList");
            return ye.get(pager.getCurrentItem());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> mingCheng(RecyclerView recyclerView) {
        // A RecyclerView creates child views only after measure and layout. Forcing an exact 1080
        // by 200 pixel size makes it bind rows off screen, and only rows that fit in that area are
        // counted.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 200);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            list.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return list;
    }
}
