/*
 * Covers the developer pages a test account unlocks. ceShiDengLu turns a freshly logged-in account
 * into the test account, restarts the app as a new process, logs back in through the one-click
 * button, and checks that the account gains no token. Each test then opens one developer page from
 * the main screen. These pages save and read their data through the backend, so each step waits
 * for LoadingDialog to close before reading the screen.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.pages.ActivityDb;
import cn.ms.pages.ActivityDengLu;
import cn.ms.pages.ActivityGongJu3;
import cn.ms.pages.ActivityMain;
import cn.ms.pages.ActivityYueDu;
import cn.ms.pages.R;
import cn.ms.stub.ZhangHaoJieKou;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.zuJian.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 开发测试账号：账号页面多出的开发者页面（阅读配置、数据库测试、工具3）；账号本身不多得任何付费的东西 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CeShiZhangHaoTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void yueDuPeiZhi() throws Exception {
        FragmentActivity main = ceShiDengLu();
        main.findViewById(R.id.yueDuId).performClick();
        ActivityYueDu yueDu = TestApp.daKai(ActivityYueDu.class, ZhangHaoTest.xiaYiGe());
        // A fresh account's reading config starts with a count of "0" and a non-empty core.
        TestApp.dengDai(() -> !LoadingDialog.isShow());
        assertEquals("0", wenZi(yueDu, R.id.ciShuId));
        assertFalse(wenZi(yueDu, R.id.coreId).isEmpty());

        ((EditText) yueDu.findViewById(R.id.ciShuId)).setText("5");
        ((EditText) yueDu.findViewById(R.id.kaiGuanId)).setText("1");
        ((EditText) yueDu.findViewById(R.id.urlId)).setText(GlobalData.houTaiUrl + "/wangYe/ye.html");
        // anNiu finds the button by its text; waiting for the dialog to close means the save has
        // finished before the page is reopened.
        TestApp.anNiu(yueDu.getWindow().getDecorView(), "保存").performClick();
        TestApp.dengDai(() -> !LoadingDialog.isShow());
        // 再打开：读到保存的配置
        ActivityYueDu yueDu2 = TestApp.daKai(ActivityYueDu.class, yueDu.getIntent());
        TestApp.dengDai(() -> !LoadingDialog.isShow());
        assertEquals("5", wenZi(yueDu2, R.id.ciShuId));
        assertEquals("1", wenZi(yueDu2, R.id.kaiGuanId));
        assertEquals(GlobalData.houTaiUrl + "/wangYe/ye.html", wenZi(yueDu2, R.id.urlId));
    }

    @Test
    public void shuJuKuGongJu() throws Exception {
        FragmentActivity main = ceShiDengLu();
        main.findViewById(R.id.dbId).performClick();
        ActivityDb db = TestApp.daKai(ActivityDb.class, ZhangHaoTest.xiaYiGe());
        TestApp.anNiu(db.getWindow().getDecorView(), "插入5000条").performClick();
        // The insert runs in the background; the wait ends only when the "默认分组" group holds
        // exactly 5000 rows.
        TestApp.dengDai(() -> ShouCangMapper.selectfenZuCount("默认分组") == 5000);
        // These two buttons are only clicked; their output is not checked.
        TestApp.anNiu(db.getWindow().getDecorView(), "查询数量").performClick();
        TestApp.anNiu(db.getWindow().getDecorView(), "查看索引").performClick();
        TestApp.guanBi(db);

        // 工具3：后台（/XiaJiaApi/selectXin）给的听书账号登录地址，去登录在浏览器里打开它
        main.findViewById(R.id.gongJuId).performClick();
        ActivityGongJu3 gongJu = TestApp.daKai(ActivityGongJu3.class, ZhangHaoTest.xiaYiGe());
        TestApp.dengDai(() -> !LoadingDialog.isShow());
        // The page shows the login address that the backend returns.
        assertEquals(GlobalData.houTaiUrl + "/wangYe/xaDengLu.html", wenZi(gongJu, R.id.xaDataId));
        TestApp.anNiu(gongJu.getWindow().getDecorView(), "去登录").performClick();
        // The tap starts a browser page whose intent carries that address under "url".
        assertEquals(GlobalData.houTaiUrl + "/wangYe/xaDengLu.html", ZhangHaoTest.xiaYiGe().getStringExtra("url"));
    }

    /**
     * 运营方把一个新账号设为开发测试账号；退出登录再启动，登录页一键登录测试账号；
     * 回到主页面的账号标签。测试账号仍是普通用户：没有令牌，开发者按钮显示。
     */
    private static FragmentActivity ceShiDengLu() throws Exception {
        TestApp.dengLu();
        // The account is marked on the backend before logging out, so the login page can offer it
        // after the restart.
        ZhangHaoJieKou.ceShiZhangHao(GlobalData.sysUserVo.getId());
        CommonUtil.tuiChu();
        // Simulates a new process: statics are reset, then Application.onCreate and the startup
        // run again.
        TestApp.xinJinCheng();
        TestApp.app.onCreate();
        TestApp.qiDong();
        FragmentActivity main = TestApp.daKai(ActivityMain.class);
        ActivityDengLu dengLu = TestApp.daKai(ActivityDengLu.class);
        // The login page fills dengLuList asynchronously, so the one-click button is pressed only
        // after it is set.
        TestApp.dengDai(() -> GlobalData.dengLuList != null);
        dengLu.findViewById(R.id.yiJianId).performClick();
        TestApp.dengDai(dengLu::isFinishing);
        TestApp.huiDao(main);
        main = TestApp.daKai(ActivityMain.class);
        // One-click login signs in as this fixed test account id, not as the account dengLu
        // created.
        assertEquals("p872379fhs2k", GlobalData.sysUserVo.getId());
        ZhangHaoTest.zhangHao(main);
        // The test account stays an ordinary user: no token, neither token level, and the token
        // label hidden while the tools entry shows.
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getLingPai()));
        assertFalse(CommonUtil.getLingPaiHuangJin() || CommonUtil.getLingPaiZuanShi());
        assertEquals(View.GONE, main.findViewById(R.id.lingPaiTextId).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.gongJuId).getVisibility());
        return main;
    }

    private static String wenZi(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
