/*
 * Exercises three search paths with the plugin loaded at login. Web search starts from the home
 * tab; the test hands fixed HTML to each WebView's callback, and the plugin turns the book page
 * into an album. ActivitySouSuo searches per source, with sorting, history and a result cache.
 * ActivityZhuBo searches by the 主播 given in its intent. The static helpers shouYeDaoZhuanJi,
 * daKaiZhuanJi and jieGuoYe let other tests reach an album page by the same route.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.ms.common.luoji.SouSuoWebViewLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.pages.ActivityGongJu3;
import cn.ms.pages.ActivitySouSuo;
import cn.ms.pages.ActivitySouSuoWb;
import cn.ms.pages.ActivityZhuBo;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.pages.R;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 搜索：首页的搜索框（网页搜索 → 插件解析 → 书源列表 → 专辑），分书源搜索，按主播搜索 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChaJianSouSuoTest {

    /**
     * Base address of the backend started in setUp; the fake result page links to the book under
     * it.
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
    public void shouYeSouSuo() throws Exception {
        ActivityZhuanJi zhuanJi = shouYeDaoZhuanJi(url);
        ListView albums = zhuanJi.findViewById(R.id.albumListId);
        // The album page counts as ready only once all 20 rows are in.
        TestApp.dengDai(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 20);
        assertEquals("第1章 山门", ((AlbumVo) albums.getAdapter().getItem(0)).getTitle());
        assertEquals("青山旧事", ((TextView) zhuanJi.findViewById(R.id.boSearchTitleId)).getText().toString());
    }

    /** 从启动到专辑页：登录（JarUtil 加载插件）→ 首页标签的搜索 → 网页搜索“青山旧事” → 点找到的书 */
    static ActivityZhuanJi shouYeDaoZhuanJi(String url) throws Exception {
        FragmentActivity main = TestApp.dengLu();
        assertNotNull("登录后 JarUtil 加载了插件", GlobalData.tsInterface);
        main.findViewById(R.id.shouYeButId).performClick();
        // The home fragment replaced by the click is attached only after the looper runs.
        shadowOf(getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView().findViewById(R.id.souSuoId).performClick();
        return daKaiZhuanJi(url, TestApp.daKai(ActivitySouSuoWb.class), "青山旧事");
    }

    /**
     * 网页搜索（ActivitySouSuoWb）：输入 kw 点搜索，引擎的结果页由测试代替网页给出（只有 127.0.0.1 的书页链接），
     * 插件解析结果页和书页，嗅探列表里点这本书（开启阅读模式）→ 专辑页
     */
    static ActivityZhuanJi daKaiZhuanJi(String url, ActivitySouSuoWb wb, String kw) throws Exception {
        ((EditText) wb.findViewById(R.id.editTextId)).setText(kw);
        wb.findViewById(R.id.souSuoId).performClick();
        // The search starts a load in each WebView; jieGuoYe stands in for their pages and gives
        // the first one a single link to the book.
        jieGuoYe(wb, kw, "<div class=\"serp\"><a href=\"" + url + "/shuKu/shu/s1.html\">青山旧事 林默 最新章节</a></div>");

        // Sniffing makes the plugin parse the result page and the book page; the wait is for one
        // row plus the matching count text.
        wb.findViewById(R.id.xiuTanId).performClick();
        ListView list = wb.findViewById(R.id.listViewId);
        TextView xuanJi = wb.findViewById(R.id.xuanJiTextId);
        TestApp.dengDai(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && xuanJi.getText().toString().contains("发现1个资源"));
        View hang = list.getAdapter().getView(0, null, list);
        assertEquals("青山旧事", text(hang, R.id.title));
        assertEquals("作者：林默", text(hang, R.id.zhuBo));
        assertEquals("共25章-最新:第25章 山外", text(hang, R.id.xinZhangJieId));

        // Tapping the row's middle area asks to confirm; confirming opens reading mode and then
        // the album page.
        hang.findViewById(R.id.zhongJianId).performClick();
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        return TestApp.daKai(ActivityZhuanJi.class);
    }

    /** 代替 WebView：每个 WebView 加载的是引擎的地址（不联网），第1页答以 html，其余页没有结果 */
    static void jieGuoYe(ActivitySouSuoWb wb, String kw, String html) throws Exception {
        // Reads up to five WebView fields, webVo1 to webVo5, by reflection; absent ones are
        // skipped, so fewer engines also work.
        for (int i = 1; i <= 5; i++) {
            SouSuoWebViewLj webVo = TestApp.ziDuan(wb, "webVo" + i);
            if (webVo == null) {
                continue;
            }
            // Each WebView must be loading the engine's search address for this keyword; the
            // message shows the actual address if not.
            assertTrue(webVo.urlTemp, webVo.urlTemp.startsWith("https://yandex.com/search/touch/?lr=20833&text=" + kw));
            String body = i == 1 ? html : "<div>没有更多结果</div>";
            // onHtml is called on its own thread, as a page script's callback would be, and join
            // waits for it; idle then runs what it posted to the main thread.
            Thread bridge = new Thread(() -> webVo.owl.onHtml(body));
            bridge.start();
            bridge.join();
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void fenYuanSouSuo() throws Exception {
        TestApp.dengLu();
        // 没有页面打开 ActivitySouSuo：带 anNiuBiaoZhi（看书）直接打开
        Intent intent = new Intent(TestApp.app, ActivitySouSuo.class);
        intent.putExtra("anNiuBiaoZhi", GlobalData.kanShu);
        ActivitySouSuo souSuo = TestApp.daKai(ActivitySouSuo.class, intent);
        EditText kw = souSuo.findViewById(R.id.editTextId);
        ListView tiShi = souSuo.findViewById(R.id.souSuoTiShiListId);
        ListView mingCheng = souSuo.findViewById(R.id.searchNameListId);
        ListView jieGuo = souSuo.findViewById(R.id.searchItemListId);

        // 搜索提示（souSuoTiShi）
        kw.setText("青山");
        // Typing alone fetches the suggestions; two of them match "青山".
        TestApp.dengDai(() -> tiShi.getAdapter() != null && tiShi.getAdapter().getCount() == 2);

        // 每个看书书源（config 163）搜一次；结果按书源列出
        souSuo.findViewById(R.id.souSuoId).performClick();
        // mingCheng holds the source names; here one source returns two books.
        TestApp.dengDai(() -> jieGuo.getAdapter() != null && jieGuo.getAdapter().getCount() == 2);
        assertEquals(List.of("本站书库"), mingCheng(mingCheng));
        assertEquals(List.of("青山旧事", "青山夜话"), shuMing(jieGuo.getAdapter()));

        // 按主播排序，再点一次也一样
        for (int i = 0; i < 2; i++) {
            souSuo.findViewById(R.id.gengDuoId).performClick();
            // The more button opens a dialog whose first item sorts by 主播; afterwards the name
            // list holds 主播 names, and the books follow that order.
            ListView xuanXiang = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            xuanXiang.performItemClick(xuanXiang.getAdapter().getView(0, null, xuanXiang), 0, 0);
            shadowOf(getMainLooper()).idle();
            assertEquals(List.of("周原", "林默"), mingCheng(mingCheng));
            assertEquals(List.of("青山夜话", "青山旧事"), shuMing(jieGuo.getAdapter()));
        }

        // 历史
        kw.clearFocus();
        kw.requestFocus();
        shadowOf(getMainLooper()).idle();
        ListView liShi = souSuo.findViewById(R.id.souSuoLiShiListId);
        assertEquals("青山", ((java.util.Map<?, ?>) liShi.getAdapter().getItem(0)).get("titleText"));

        // 插件的结果记在 SouSuoMapper（anNiuBiaoZhi+core+kw）：再搜同一个词读缓存，不再调插件
        assertTrue(StringUtil.isNotEmpty(SouSuoMapper.getValue("kanShushuKu青山")));
        // With the value cached, clearing tsInterface shows the next search is served from
        // SouSuoMapper, since no plugin is left to call.
        GlobalData.tsInterface = null;
        souSuo.findViewById(R.id.souSuoId).performClick();
        // 上次选了按主播排序：结果到齐后自动按主播排
        TestApp.dengDai(() -> jieGuo.getAdapter().getCount() == 2 && mingCheng(mingCheng).equals(List.of("周原", "林默")));

        // 点一条结果：打开网页搜索，搜这本书和作者
        View hang = jieGuo.getAdapter().getView(shuMing(jieGuo.getAdapter()).indexOf("青山旧事"), null, jieGuo);
        hang.findViewById(R.id.zhongJianId).performClick();
        Intent wb = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(ActivitySouSuoWb.class.getName(), wb.getComponent().getClassName());
        // The web search gets the title and author joined by a space.
        assertEquals("青山旧事 林默", wb.getStringExtra("kw"));
    }

    @Test
    public void zhuBoSouSuo() throws Exception {
        TestApp.dengLu();
        // 没有页面打开 ActivityZhuBo：带主播的 id 和名字打开
        Intent intent = new Intent(TestApp.app, ActivityZhuBo.class);
        intent.putExtra("zhuBoId", "zb1");
        intent.putExtra("zhuBoName", "小周");
        intent.putExtra("core", "shuKu");
        intent.putExtra("anNiuBiaoZhi", GlobalData.tingShu);
        ActivityZhuBo zhuBo = TestApp.daKai(ActivityZhuBo.class, intent);
        // Results come from the id and core in the intent; no keyword is needed.
        ListView jieGuo = zhuBo.findViewById(R.id.searchItemListId);
        TestApp.dengDai(() -> jieGuo.getAdapter() != null && jieGuo.getAdapter().getCount() == 2);
        assertEquals(List.of("青山旧事有声版", "海上灯塔有声版"), shuMing(jieGuo.getAdapter()));

        // 在这个主播的专辑里按书名找
        ((EditText) zhuBo.findViewById(R.id.editTextId)).setText("灯塔");
        zhuBo.findViewById(R.id.souSuoId).performClick();
        // The keyword filters within this 主播's albums, leaving one of the two.
        TestApp.dengDai(() -> jieGuo.getAdapter().getCount() == 1);
        assertEquals(List.of("海上灯塔有声版"), shuMing(jieGuo.getAdapter()));
    }

    @Test
    public void xiaJia() throws Exception {
        TestApp.dengLu();
        // 听书搜索页打开时取后台的下架数据（/XiaJiaApi/selectXin）：有听书账号的登录地址，就问是否登录 → 工具3 显示这个地址
        ActivitySouSuo souSuo = TestApp.daKai(ActivitySouSuo.class,
                new Intent(TestApp.app, ActivitySouSuo.class).putExtra("anNiuBiaoZhi", GlobalData.tingShu));
        // The login offer comes from the takedown data fetched when the listening search page
        // opens; the dialog text ends with the question.
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().endsWith("是否登录？"));
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        ActivityGongJu3 gongJu = TestApp.daKai(ActivityGongJu3.class);
        assertEquals(url + "/wangYe/xaDengLu.html", text(gongJu.getWindow().getDecorView(), R.id.xaDataId));

        // 下架的专辑（海上灯塔有声版）搜不到；含下架主播名的词不搜
        EditText kw = souSuo.findViewById(R.id.editTextId);
        ListView jieGuo = souSuo.findViewById(R.id.searchItemListId);
        kw.setText("有声版");
        souSuo.findViewById(R.id.souSuoId).performClick();
        // The removed album is filtered out, leaving one of the two "有声版" results.
        TestApp.dengDai(() -> jieGuo.getAdapter() != null && jieGuo.getAdapter().getCount() == 1);
        assertEquals(List.of("青山旧事有声版"), shuMing(jieGuo.getAdapter()));
        kw.setText("老林讲的故事");
        souSuo.findViewById(R.id.souSuoId).performClick();
        // A keyword containing a removed 主播's name is not searched at all, so the message is
        // checked with no wait.
        assertEquals("没有搜索到内容", TestApp.duiHuaKuang());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> shuMing(ListAdapter adapter) {
        // Every item must be a SearchVo; any other type throws ClassCastException.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(((SearchVo) adapter.getItem(i)).getTitle());
        }
        return list;
    }

    private static List<String> mingCheng(ListView listView) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // String.valueOf turns each item into text, so a null item becomes "null" instead of
            // throwing.
            list.add(String.valueOf(listView.getAdapter().getItem(i)));
        }
        return list;
    }
}
