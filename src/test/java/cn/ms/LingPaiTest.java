/*
 * Tests for the token pages reached from the account tab: the daily cap on reward videos, the
 * sponsorship product grid with its two payment paths, and the phone-card claim. Every test opens
 * ActivityLingPai through daKai, which logs in, switches to the account tab and clicks the token
 * entry. After the payment and phone-card flows, each test checks that GlobalData.sysUserVo still
 * has no token. setUp empties the static GlobalData.zanZhuList before each test.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cn.ms.pages.ActivityLingPai;
import cn.ms.pages.ActivityLingSaoMa;
import cn.ms.pages.ActivityLingZanZhu;
import cn.ms.pages.ActivityShouJiKa;
import cn.ms.pages.R;
import cn.ms.util.AesUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 令牌：看视频（每天上限）、赞助（商品、微信支付、扫码订单）、手机卡；后台从不给令牌 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LingPaiTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        GlobalData.zanZhuList.clear();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void kanShiPinShangXian() throws Exception {
        ActivityLingPai lingPai = daKai(ZhangHaoTest.dengLu());
        // 配置1857：看3个视频一块令牌，每天3块 → 每天9个
        assertEquals("看3个视频，奖励一块令牌（免一天广告）： \n每天可看9个视频。",
                ((TextView) lingPai.findViewById(R.id.lingPaiTextId2)).getText().toString());
        // 今天已看9次（广告服务记下的次数）：不再给看
        FileUtil.saveFile("jiLiCiShu", AesUtil.enCrypt(DateUtil.dateToStr() + "_9", AesUtil.passwordFeiYun));
        ActivityLingPai lingPai2 = TestApp.daKai(ActivityLingPai.class, lingPai.getIntent());
        assertEquals("今日已看视频9次", ((TextView) lingPai2.findViewById(R.id.ciShuId)).getText().toString());
        TestApp.anNiu(lingPai2.getWindow().getDecorView(), "看视频领令牌").performClick();
        assertEquals("一天只能看9次，请明日再来！", TestApp.duiHuaKuang());
    }

    @Test
    public void zanZhuDingDanWeiZhiFu() throws Exception {
        ActivityLingPai lingPai = daKai(ZhangHaoTest.dengLu());
        TestApp.anNiu(lingPai.getWindow().getDecorView(), "赞助令牌").performClick();
        ActivityLingZanZhu zanZhu = TestApp.daKai(ActivityLingZanZhu.class, ZhangHaoTest.xiaYiGe());
        // /SpShangPinApi/select：只列 checked 的两个
        TestApp.dengDai(() -> ((GridView) zanZhu.findViewById(R.id.gridViewId)).getAdapter() != null);
        GridView grid = zanZhu.findViewById(R.id.gridViewId);
        // Only two products are listed. The description text puts each product on its own line,
        // ending with a newline.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("6元30天\n18元100天\n", ((TextView) zanZhu.findViewById(R.id.neiRongId)).getText().toString());

        // 微信支付：没有微信
        grid.performItemClick(null, 0, 0);
        // Grid item 0 goes straight to a confirm dialog. Confirming fails with the install message
        // because the payment app is absent.
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        assertEquals("请先安装微信", TestApp.duiHuaKuang());
        // 微信扫码：二维码页，订单没有支付
        grid.performItemClick(null, 1, 1);
        AlertDialog xuanZe = (AlertDialog) ShadowDialog.getLatestDialog();
        // Grid item 1 shows a choice dialog. Its second entry opens ActivityLingSaoMa with price
        // "18", matching the second product line.
        xuanZe.getListView().performItemClick(null, 1, 1);
        ActivityLingSaoMa saoMa = TestApp.daKai(ActivityLingSaoMa.class, ZhangHaoTest.xiaYiGe());
        assertEquals("18", saoMa.getIntent().getStringExtra("jiaGe"));
        // The order number is read from the page before "完成" is clicked. The unpaid reply must
        // name this same number, and the page stays open.
        String dingDan = ((TextView) saoMa.findViewById(R.id.dingDanId)).getText().toString();
        saoMa.findViewById(R.id.wanChengId).performClick();
        TestApp.dengDai(() -> ("订单未支付：" + dingDan).equals(TestApp.duiHuaKuang()));
        assertFalse(saoMa.isFinishing());
        // 回到赞助页刷新：令牌没变
        TestApp.anNiu(zanZhu.getWindow().getDecorView(), "刷新").performClick();
        TestApp.dengDai(() -> "刷新成功".equals(TestApp.duiHuaKuang()));
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getLingPai()));
    }

    @Test
    public void shouJiKa() throws Exception {
        ActivityLingPai lingPai = daKai(ZhangHaoTest.dengLu());
        TestApp.anNiu(lingPai.getWindow().getDecorView(), "领取手机卡令牌").performClick();
        ActivityShouJiKa ka = TestApp.daKai(ActivityShouJiKa.class, ZhangHaoTest.xiaYiGe());
        EditText shouJi = ka.findViewById(R.id.editTextId);
        // Ten digits are rejected locally with the length message. The eleven-digit number below
        // reaches the server, whose reply is asynchronous, hence dengDai.
        shouJi.setText("1380013800");
        TestApp.anNiu(ka.getWindow().getDecorView(), "免费领取").performClick();
        assertEquals("手机号必须为11位", TestApp.duiHuaKuang());
        shouJi.setText("13800138000");
        TestApp.anNiu(ka.getWindow().getDecorView(), "免费领取").performClick();
        TestApp.dengDai(() -> "手机号13800138000没有可领取的卡券".equals(TestApp.duiHuaKuang()));
        assertTrue(StringUtil.isEmpty(GlobalData.sysUserVo.getLingPai()));
    }

    /**
     * Expects a logged-in main activity. It switches to the account tab, clicks zhuanLingPaiId and
     * opens the intent that click started.
     */
    private static ActivityLingPai daKai(FragmentActivity main) {
        ZhangHaoTest.zhangHao(main);
        main.findViewById(R.id.zhuanLingPaiId).performClick();
        return TestApp.daKai(ActivityLingPai.class, ZhangHaoTest.xiaYiGe());
    }
}
