/*
 * Checks the wallpaper screen against the test backend. Opened directly with category extras
 * value1 and value2, it shows a first page of six entries; scrolling to the end loads a second
 * page, and tapping the new entry opens the download page, whose 下载 button saves the image into
 * DCIM/Camera. The saved bytes are compared with the backend's image, and the test waits until the
 * saving thread has ended.
 */
package cn.ms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivityBiZhi;
import cn.ms.pages.ActivityBiZhiDownload;
import cn.ms.pages.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 壁纸：分类列表按页取（fenLeiLieBiao），点一张 → 显示并保存到相册（DCIM/Camera） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BiZhiTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void biZhi() throws Exception {
        TestApp.dengLu();
        // 没有页面打开壁纸页：带一级、二级分类打开
        Intent intent = new Intent(TestApp.app, ActivityBiZhi.class);
        // value1 and value2 carry the first- and second-level category keys the list request is
        // made with.
        intent.putExtra("value1", "fengJing");
        intent.putExtra("value2", "shan");
        ActivityBiZhi biZhi = TestApp.daKai(ActivityBiZhi.class, intent);
        ListView list = biZhi.findViewById(R.id.searchItemListId);
        // The first page holds six entries; the adapter fills in after the background request.
        TestApp.dengDai(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        // 滚到底：取第2页
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        // The scroll listener lives in AbsListView's private mOnScrollListener, so it is read by
        // reflection and called by hand: first visible 0, 6 visible, 6 total means the last row is
        // showing, and the idle state then asks for page 2.
        f.setAccessible(true);
        AbsListView.OnScrollListener gunDong = (AbsListView.OnScrollListener) f.get(list);
        gunDong.onScroll(list, 0, 6, 6);
        gunDong.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 adds one entry, 7 rows in all, and row 6 is that new wallpaper.
        TestApp.dengDai(() -> list.getAdapter().getCount() == 7);
        SearchVo xiaGu = (SearchVo) list.getAdapter().getItem(6);
        assertEquals("峡谷", xiaGu.getTitle());

        // 点这一张：显示，点【下载】存进相册
        list.getAdapter().getView(6, null, list).performClick();
        ActivityBiZhiDownload xiaZai = TestApp.daKai(ActivityBiZhiDownload.class);
        // The download page gets the entry's cover path as its url extra.
        assertEquals(xiaGu.getCover_path(), xiaZai.getIntent().getStringExtra("url"));
        TestApp.anNiu(xiaZai.getWindow().getDecorView(), "下载").performClick();
        File xiangCe = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        TestApp.dengDai(() -> "保存到相册成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] tu = xiangCe.listFiles();
        // Exactly one file in the album shows the click saved the image once.
        assertEquals(1, tu.length);
        // The saved file must equal the image file the backend serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/shuKu/tu/hong.png").toPath()), Files.readAllBytes(tu[0].toPath()));
        // 保存的线程做完就结束
        TestApp.dengDai(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getMethodName().equals("sendGetImage"))));
    }
}
