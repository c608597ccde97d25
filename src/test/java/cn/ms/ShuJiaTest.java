/*
 * Drives the shelf, history, shelf search and the shelf, history and group management screens
 * through clicks, then checks both the list adapters and the stored state: GlobalData lists,
 * mapper rows and saved files. Each test starts a fresh backend in setUp and reaches the shelf
 * fragment through jiLu. It reads that fragment's two pages from its private pageList field
 * through ye. Dialogs are driven by taking the newest ShadowDialog after each click, so the order
 * of clicks decides which dialog is used. chongQi simulates a process restart so a test can check
 * what was persisted, and the static helpers are also called from ShuJuTongBuTest.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.ms.common.vo.FenZuVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.vo.ShuQianVo;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityFenZuGuanLi;
import cn.ms.pages.ActivityLiShiGuanLi;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.ActivityShuJiaGuanLi;
import cn.ms.pages.ActivityShuJiaSouSuo;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 书架和历史（FrameJiLu）、书架搜索、收藏（跨重启）、继续阅读；书架管理、历史管理、分组管理 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShuJiaTest {

    /**
     * Address returned by TestApp.qiDongHouTai for this test; yueDu passes it on to reach the
     * album page.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        // 新进程：分组的静态值回到初值
        GlobalData.shuJiaFenZu = "默认分组";
        GlobalData.liShifenZu = "默认分组";
        // Cleared so that groups added by one test, such as 穿越, cannot make a fenZuMap.contains
        // check pass or fail in a later test.
        GlobalData.fenZuMap.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so the next setUp can start its backend
        // again.
        TestApp.tingZhi();
    }

    /** 阅读页收藏 → 重启后仍在书架 → 主页面【继续阅读】→ 取消收藏 → 重启后不在书架 */
    @Test
    public void shouCangChongQi() throws Exception {
        // Clicking shouCangImageId toggles the book: the first click here adds it, and the click
        // on the same view further down removes it, as the two toasts show.
        ActivityAi1KanShu kanShu = yueDu(url);
        kanShu.findViewById(R.id.shouCangImageId).performClick();
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        // The id is kept before the restarts so that, at the end, the mapper lookup can prove the
        // stored row was deleted and not just hidden.
        String id = GlobalData.shouCangList.get(0).getId();

        FragmentActivity main = chongQi();
        // After the restart the list holds only what was read back from storage, so the title
        // proves the collect was persisted.
        assertEquals(List.of("青山旧事"), shuMing(GlobalData.shouCangList));
        // 主页面建好900毫秒内点，只提示稍等
        Thread.sleep(1000);
        main.findViewById(R.id.tuPianImageId).performClick();
        // 直接打开上次读的第1章（albumVoStr）
        kanShu = TestApp.daKai(ActivityAi1KanShu.class);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        // The page has opened only when the content text contains 第1章, which is the chapter saved
        // by the earlier reading.
        TestApp.dengDai(() -> neiRong.getText().toString().contains("第1章"));
        kanShu.findViewById(R.id.shouCangImageId).performClick();
        assertEquals("移除书架成功", ShadowToast.getTextOfLatestToast());

        chongQi();
        // Both the in-memory list and the mapper row must be gone after a restart for the removal
        // to count as persisted.
        assertTrue(GlobalData.shouCangList.isEmpty());
        assertNull(ShouCangMapper.get(id));
    }

    /** 书架页和历史页：分组列表、打开、删除历史、改分组 */
    @Test
    public void jiLuYe() throws Exception {
        // yueDu also reads chapter 1, which is why the history page below holds the same title as
        // the shelf.
        yueDu(url).findViewById(R.id.shouCangImageId).performClick();
        String id = GlobalData.shouCangList.get(0).getId();
        Fragment jiLu = jiLu();
        // The shelf and history pages reuse the same list id, so only the page index (0 or 1)
        // tells them apart.
        ListView shuJia = ye(jiLu, 0, R.id.searchItemListId);
        ListView liShi = ye(jiLu, 1, R.id.searchItemListId);
        // 新用户也有内置分组：默认分组在前
        assertEquals("默认分组", ye(jiLu, 0, R.id.jiLuNameListId).getAdapter().getItem(0));
        assertEquals(List.of("青山旧事"), shuMing(shuJia.getAdapter()));
        assertEquals(List.of("青山旧事"), shuMing(liShi.getAdapter()));

        // 打开：书架上的这本 → 阅读页（上次点第1章不到1秒时只提示"点击太快"）
        Thread.sleep(1100);
        hang(shuJia, 0).findViewById(R.id.zhongJianId).performClick();
        TestApp.daKai(ActivityAi1KanShu.class);

        // 历史里删除：历史空了，书架还在
        hang(liShi, 0).findViewById(R.id.gengDuoId).performClick();
        // Delete opens a second confirm dialog; each getLatestDialog call returns the newest one,
        // so these two clicks must come in this order.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queDingId).performClick();
        TestApp.dengDai(() -> GlobalData.liShiList.isEmpty());
        // The saved history file must also hold an empty JSON array, not only the in-memory list.
        assertEquals("[]", FileUtil.readFile("liShiListStr"));
        // Deleting from history leaves the collected copy on the shelf.
        assertEquals(1, GlobalData.shouCangList.size());

        // 书架里改分组：穿越
        hang(shuJia, 0).findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xiuGaiFenZuId).performClick();
        dianFenZu("穿越");
        // Checked in both places: the mapper row carries the new group, and the new group has been
        // added to fenZuMap.
        assertEquals("穿越", ShouCangMapper.get(id).getFenZu());
        assertTrue(GlobalData.fenZuMap.contains("穿越"));
    }

    /** 书架搜索，右上角菜单打开各管理页 */
    @Test
    public void souSuoCaiDan() throws Exception {
        yueDu(url).findViewById(R.id.shouCangImageId).performClick();
        Fragment jiLu = jiLu();
        // The search button opens ActivityShuJiaSouSuo, which searches only the books on the
        // shelf.
        jiLu.getView().findViewById(R.id.scSouSuoId).performClick();
        ActivityShuJiaSouSuo souSuo = TestApp.daKai(ActivityShuJiaSouSuo.class);
        EditText edit = souSuo.findViewById(R.id.editTextId);
        ListView jieGuo = souSuo.findViewById(R.id.searchItemListId);
        edit.setText("青山");
        // Asserted right after setText without waiting, so the filter has to update the adapter
        // synchronously; 灯塔 matches no title and leaves 0 rows.
        assertEquals(List.of("青山旧事"), shuMing(jieGuo.getAdapter()));
        edit.setText("灯塔");
        assertEquals(0, jieGuo.getAdapter().getCount());

        // Parallel arrays: menu item caiDan[i] must start the activity class ye[i].
        int[] caiDan = {R.id.shuJiaGuanLiId, R.id.liShiGuanLiId, R.id.fenZuId};
        Class<?>[] ye = {ActivityShuJiaGuanLi.class, ActivityLiShiGuanLi.class, ActivityFenZuGuanLi.class};
        for (int i = 0; i < caiDan.length; i++) {
            // The menu is opened again on every pass so that getLatestDialog returns a fresh menu
            // for each item.
            jiLu.getView().findViewById(R.id.gengDuoId).performClick();
            ShadowDialog.getLatestDialog().findViewById(caiDan[i]).performClick();
            // Only the queued intent is checked; getNextStartedActivity also removes it from the
            // queue, so the next pass sees its own intent.
            assertEquals(ye[i].getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** 书架管理：全选、改分组、切换分组、删除 */
    @Test
    public void shuJiaGuanLi() throws Exception {
        TestApp.dengLu();
        for (SearchVo vo : shuMu()) {
            // Reset before each collect call, as these tests do before every repeated action.
            CommonUtil.quChongMap.clear();
            CommonUtil.shouCangClick(vo, null);
        }
        jiLu().getView().findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shuJiaGuanLiId).performClick();
        ActivityShuJiaGuanLi guanLi = TestApp.daKai(ActivityShuJiaGuanLi.class);
        TextView biaoTi = guanLi.findViewById(R.id.boSearchTitleId);
        // Title format is 书架管理：<group>-<count>本; all three books from shuMu start in 默认分组.
        assertEquals("书架管理：默认分组-3本", biaoTi.getText().toString());

        guanLi.findViewById(R.id.quanOrQuId).performClick();
        // After select-all, the delete button shows the selected count, which is 3.
        assertEquals("删除(3)", ((TextView) guanLi.findViewById(R.id.shanChuId)).getText().toString());
        guanLi.findViewById(R.id.xuanZeId).performClick();
        dianFenZu("都市");
        TestApp.dengDai(() -> "书架管理：都市-3本".equals(biaoTi.getText().toString()));
        // The move is checked in the database too: all 3 rows now carry 都市.
        assertEquals(3, ShouCangMapper.selectfenZuCount("都市"));

        // 选一本改到穿越，切换到穿越，删除它（含选项对话框）
        ListView list = guanLi.findViewById(R.id.listId);
        // Selects row 0 alone; the count falling from 3 to 2 in 都市 shows that only this one book
        // moved to 穿越.
        hang(list, 0).findViewById(R.id.zuoBianId).performClick();
        guanLi.findViewById(R.id.xuanZeId).performClick();
        dianFenZu("穿越");
        TestApp.dengDai(() -> "书架管理：都市-2本".equals(biaoTi.getText().toString()));
        guanLi.findViewById(R.id.qieHuanFenZuId).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewId);
        int weiZhi = weiZhi(grid.getAdapter(), "穿越");
        // The switch dialog's items are matched on their key field through weiZhi, and the
        // position is also passed as the item id.
        grid.performItemClick(grid.getAdapter().getView(weiZhi, null, grid), weiZhi, weiZhi);
        // Asserted with no wait, so switching groups refreshes the title synchronously.
        assertEquals("书架管理：穿越-1本", biaoTi.getText().toString());
        guanLi.findViewById(R.id.quanOrQuId).performClick();
        guanLi.findViewById(R.id.shanChuId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queDingId).performClick();
        TestApp.dengDai(() -> "书架管理：穿越-0本".equals(biaoTi.getText().toString()));
        // Three books minus the one deleted from 穿越 leaves 2, both in memory and in the mapper,
        // and 穿越 leaves fenZuMap once it is empty.
        assertEquals(2, GlobalData.shouCangList.size());
        assertEquals(2, ShouCangMapper.getList().size());
        assertFalse(GlobalData.fenZuMap.contains("穿越"));
    }

    /** 历史管理：全选删除 */
    @Test
    public void liShiGuanLi() throws Exception {
        // Only reads and does not collect, so the book reaches history but not the shelf.
        yueDu(url);
        assertEquals(1, GlobalData.liShiList.size());
        jiLu().getView().findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.liShiGuanLiId).performClick();
        ActivityLiShiGuanLi guanLi = TestApp.daKai(ActivityLiShiGuanLi.class);
        guanLi.findViewById(R.id.quanOrQuId).performClick();
        // The batch button shows the selected count (1); clicking it deletes without a confirm
        // dialog, since none is clicked here.
        assertEquals("删除(1)", ((TextView) guanLi.findViewById(R.id.piLiangId)).getText().toString());
        guanLi.findViewById(R.id.piLiangId).performClick();
        TextView biaoTi = guanLi.findViewById(R.id.boSearchTitleId);
        TestApp.dengDai(() -> "历史管理：默认分组-0本".equals(biaoTi.getText().toString()));
        assertTrue(GlobalData.liShiList.isEmpty());
        assertEquals("[]", FileUtil.readFile("liShiListStr"));
    }

    /** 分组管理：新建（1-4个字、不重复）、改名、上移、删除；离开时保存，重启后还在 */
    @Test
    public void fenZuGuanLi() throws Exception {
        TestApp.dengLu();
        jiLu().getView().findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fenZuId).performClick();
        ActivityFenZuGuanLi guanLi = TestApp.daKai(ActivityFenZuGuanLi.class);
        ListView list = guanLi.findViewById(R.id.listId);
        // A new user starts with 11 built-in groups.
        assertEquals(11, list.getAdapter().getCount());

        // Parallel arrays: a blank name, a 5-character name over the 4-character limit, the
        // existing 穿越, and 新 组, which must succeed; a null entry skips the toast check.
        String[] mingCheng = {" ", "五个字分组", "穿越", "新 组"};
        String[] tiShi = {"失败：名称不能为空", "失败：最多4个字，请重新输入！", "这个分组已存在，不用重复操作！", null};
        for (int i = 0; i < mingCheng.length; i++) {
            TestApp.anNiu(guanLi.getWindow().getDecorView(), "新建分组").performClick();
            baoCun(mingCheng[i]);
            if (tiShi[i] != null) {
                assertEquals(tiShi[i], ShadowToast.getTextOfLatestToast());
            }
        }
        // 列表马上多出新分组（notifyDataSetChanged），可以滚到它
        shadowOf(list).populateItems();
        assertEquals(12, list.getAdapter().getCount());
        // 新 组 is stored as 新组, so the space is dropped, and the group is appended at the end as
        // index 11.
        assertEquals("新组", ((FenZuVo) list.getAdapter().getItem(11)).getFenZu());

        // 改名、上移
        View hang = list.getAdapter().getView(11, null, list);
        hang.findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xiuGaiId).performClick();
        // Renames the new group (row 11) to 旧组; clicking shangYiId on the same row then moves it
        // from 11 to 10.
        baoCun("旧组");
        list.getAdapter().getView(11, null, list).findViewById(R.id.shangYiId).performClick();
        assertEquals("旧组", ((FenZuVo) list.getAdapter().getItem(10)).getFenZu());
        // 系统分组不能改
        list.getAdapter().getView(1, null, list).findViewById(R.id.gengDuoId).performClick();
        assertEquals("系统分组，不能修改和删除", ShadowToast.getTextOfLatestToast());

        // Closing the page before the restart is what persists the list; after the restart
        // sheZhiVo is read back with 12 groups and 旧组 still at index 10.
        TestApp.guanBi(guanLi);
        chongQi();
        List<String> fenZu = new ArrayList<>();
        for (FenZuVo vo : GlobalData.sheZhiVo.getFenZuGuanLiList()) {
            fenZu.add(vo.getFenZu());
        }
        assertEquals(12, fenZu.size());
        assertEquals(10, fenZu.indexOf("旧组"));

        // 删除：空的分组直接删掉
        jiLu().getView().findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fenZuId).performClick();
        guanLi = TestApp.daKai(ActivityFenZuGuanLi.class);
        ListView list2 = guanLi.findViewById(R.id.listId);
        // Row 10 is 旧组, which holds no books, so delete removes it at once with no confirm step,
        // and the count falls back to 11.
        list2.getAdapter().getView(10, null, list2).findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteId).performClick();
        assertEquals(11, list2.getAdapter().getCount());
        assertFalse(((FenZuVo) list2.getAdapter().getItem(10)).getFenZu().equals("旧组"));
    }

    /** 删除书架上的书：没有专辑缓存时，书签也要删掉 */
    @Test
    public void shanChuShuQian() throws Exception {
        TestApp.dengLu();
        // A bookmark row is written straight into the mapper, with albumId equal to the shelf
        // book's id, so deleting the book should take it along.
        SearchVo vo = shuMu().get(0);
        CommonUtil.shouCangClick(vo, null);
        ShuQianVo shuQian = new ShuQianVo();
        shuQian.setId("q1");
        shuQian.setAlbumId(vo.getId());
        shuQian.setTitle(vo.getTitle());
        shuQian.setOrderNo(1);
        ShuQianMapper.set(shuQian);
        assertEquals(1, ShuQianMapper.getList(vo.getId()).size());

        ListView shuJia = ye(jiLu(), 0, R.id.searchItemListId);
        hang(shuJia, 0).findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queDingId).performClick();
        // Two separate waits, because the collect row and the bookmarks are deleted as separate
        // steps.
        TestApp.dengDai(() -> ShouCangMapper.get(vo.getId()) == null);
        TestApp.dengDai(() -> ShuQianMapper.getList(vo.getId()).isEmpty());
    }

    /** 书架上的本地书有上传标记、但没绑定阿里云盘：【更多】照常打开，标记不算（按钮仍是"上传云盘"） */
    @Test
    public void gengDuoBenDiWeiBangDing() throws Exception {
        TestApp.dengLu();
        SearchVo vo = new SearchVo();
        vo.setId("benDi1");
        vo.setTitle("本地一");
        // beiYong6 carries an upload marker and fromUrl points to a file that does not exist.
        vo.setCore(GlobalData.kanShuBenDi);
        vo.setAnNiuBiaoZhi(GlobalData.kanShu);
        vo.setFromUrl("/nope/a.txt");
        vo.setBeiYong6("fid|alOld");
        CommonUtil.shouCangClick(vo, null);
        // The binding id is removed after the book is collected, so the marker above belongs to no
        // bound account.
        GlobalData.sysUserVo.setAlDlId(null);

        ListView shuJia = ye(jiLu(), 0, R.id.searchItemListId);
        hang(shuJia, 0).findViewById(R.id.gengDuoId).performClick();
        TextView shangChuan = ShadowDialog.getLatestDialog().findViewById(R.id.shangChuanId);
        assertEquals("上传云盘", shangChuan.getText().toString());
    }

    // ---------- 共用 ----------

    /** 登录 → 首页搜索 → 专辑页 → 第1章：阅读页 */
    static ActivityAi1KanShu yueDu(String url) throws Exception {
        // Reuses ChaJianSouSuoTest to get from the home page to the album page.
        ActivityZhuanJi zhuanJi = ChaJianSouSuoTest.shouYeDaoZhuanJi(url);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // The album list must be filled with exactly 20 chapters before item 0 (chapter 1) is
        // clicked.
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 20);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        ActivityAi1KanShu kanShu = TestApp.daKai(ActivityAi1KanShu.class);
        TextView neiRong = kanShu.findViewById(R.id.neiRongId);
        TestApp.dengDai(() -> neiRong.getText().toString().contains("第1章"));
        return kanShu;
    }

    /** 插件目录里的三本书（看书） */
    @SuppressWarnings("unchecked")
    static List<SearchVo> shuMu() {
        // Query for the plugin's book catalogue: core shuKu, with an empty keyword so that nothing
        // is filtered.
        Map<String, String> map = new HashMap<>();
        map.put("core", "shuKu");
        map.put("anNiuBiaoZhi", GlobalData.kanShu);
        map.put("kw", "");
        // The response is a map whose data entry holds the SearchVo list; the casts only hold for
        // that shape.
        return (List<SearchVo>) ((Map<String, Object>) GlobalData.tsInterface.souSuo(map)).get("data");
    }

    /** 主页面点【书架】标签 */
    static Fragment jiLu() throws Exception {
        TestApp.main.findViewById(R.id.jiLuButId).performClick();
        // Idling the main looper lets the fragment transaction for the tab finish before the
        // fragment is looked up.
        shadowOf(getMainLooper()).idle();
        Fragment jiLu = TestApp.main.getSupportFragmentManager().findFragmentById(R.id.fragmentId);
        // Returns only once the fragment has a view and page 1 (history) has an adapter.
        TestApp.dengDai(() -> jiLu.getView() != null && ye(jiLu, 1, R.id.searchItemListId).getAdapter() != null);
        return jiLu;
    }

    /** 书架（0）或历史（1）页上的列表 */
    static ListView ye(Fragment jiLu, int ye, int id) {
        try {
            // The pages live in the fragment's private pageList field and are read through
            // TestApp.ziDuan.
            List<View> pageList = TestApp.ziDuan(jiLu, "pageList");
            return pageList.get(ye).findViewById(id);
        } catch (Exception e) {
            // Checked exceptions, and an out-of-range page index, are rethrown unchecked so ye can
            // be called inside the lambdas passed to dengDai.
            throw new RuntimeException(e);
        }
    }

    static View hang(ListView list, int i) {
        // Builds a new row view with a null convertView rather than using a row on screen; clicks
        // on it reach whatever listeners the adapter sets on that row.
        return list.getAdapter().getView(i, null, list);
    }

    /** 选分组的对话框里点 fenZu */
    static void dianFenZu(String fenZu) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Picker items are maps, and the group name is read from their value entry; weiZhi
            // below matches the key entry instead.
            if (fenZu.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("value"))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // Idle so the click's posted work finishes before the caller asserts; if no group
                // matches, an AssertionError names the missing group.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("没有分组" + fenZu);
    }

    static int weiZhi(ListAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Map<?, ?>) adapter.getItem(i)).get("key"))) {
                // Returns the first position whose key matches.
                return i;
            }
        }
        throw new AssertionError("没有" + key);
    }

    /** 名称对话框：输入并保存 */
    static void baoCun(String text) {
        // The input and save button are looked up in the newest dialog, so the name dialog must be
        // the last one opened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.textId)).setText(text);
        dialog.findViewById(R.id.baoCunId).performClick();
        // Idle so toasts and list updates from saving are in place before the caller checks them.
        shadowOf(getMainLooper()).idle();
    }

    static List<String> shuMing(List<SearchVo> list) {
        List<String> ming = new ArrayList<>();
        for (SearchVo vo : list) {
            ming.add(vo.getTitle());
        }
        return ming;
    }

    static List<String> shuMing(ListAdapter adapter) {
        List<String> ming = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ming.add(((SearchVo) adapter.getItem(i)).getTitle());
        }
        return ming;
    }

    /** 重启：新进程，从启动器进主页面 */
    static FragmentActivity chongQi() throws Exception {
        // Empties the queue of started-activity intents left by earlier steps.
        while (shadowOf(TestApp.app).getNextStartedActivity() != null) {
        }
        TestApp.xinJinCheng();
        // searchVo is cleared because a new process would not hold it.
        GlobalData.searchVo = null;
        TestApp.app.onCreate();
        TestApp.qiDong();
        TestApp.main = TestApp.daKai(ActivityMain.class);
        // The app is not ready until userInfoStatus leaves 0.
        TestApp.dengDai(() -> GlobalData.userInfoStatus != 0);
        return TestApp.main;
    }
}
