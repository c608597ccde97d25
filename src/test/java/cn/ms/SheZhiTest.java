/*
 * Tests for the settings page and the background page, both opened from the account tab. Each
 * change is checked against the visible state text or switch, and against the JSON in the
 * "sheZhiVoStr" file read back by baoCun. kaiGuanHeXuanZe then restarts with ZhangHaoTest.chongQi
 * and checks that GlobalData.sheZhiVo and a freshly opened settings page reflect the stored
 * values.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.ms.common.vo.SheZhiVo;
import cn.ms.pages.ActivityBeiJing;
import cn.ms.pages.ActivitySheZhi;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 设置：开关和选择、背景图，存在 sheZhiVoStr，新进程里恢复 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SheZhiTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void kaiGuanHeXuanZe() throws Exception {
        FragmentActivity main = ZhangHaoTest.dengLu();
        ActivitySheZhi sheZhi = daKai(main);
        // 开关：点行，状态文字、开关和保存的设置一起变
        hang(sheZhi, "蓝牙断开暂停").performClick();
        // One click saves flag 2, shows "已关闭" and unchecks the switch, so 2 is the stored "off"
        // value for these flags.
        assertEquals(2, baoCun().getLanYaDuanKaiFlag());
        assertEquals("已关闭", ((TextView) sheZhi.findViewById(R.id.lanYaStateId)).getText().toString());
        assertFalse(((Switch) sheZhi.findViewById(R.id.lanYaZanTingSwitchId)).isChecked());
        // 翻页区域：右边、左边、底部只能开一个
        hang(sheZhi, "点右边翻页").performClick();
        hang(sheZhi, "点左边翻页").performClick();
        // Turning on the left side after the right leaves right saved as 2 and left as 1, so 1
        // means on. The right switch is unchecked automatically.
        assertEquals(2, baoCun().getYouBianFanYe());
        assertEquals(1, baoCun().getZuoBianFanYe());
        assertFalse(((Switch) sheZhi.findViewById(R.id.youBianSwitchId)).isChecked());
        // 选择：预加载页数
        hang(sheZhi, "预加载章节数").performClick();
        AlertDialog xuanZe = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 3 saves 4 and shows "4", so list positions are one below the stored
        // page count.
        xuanZe.getListView().performItemClick(null, 3, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals(4, baoCun().getYuJiaZaiValue());
        assertEquals("4", ((TextView) sheZhi.findViewById(R.id.yuJiaZaiTextId)).getText().toString());
        // 边听边缓存：关掉要确认
        Switch huanCun = sheZhi.findViewById(R.id.huanCunSwitchId);
        assertTrue(huanCun.isChecked());
        hang(sheZhi, "边听边缓存").performClick();
        assertTrue(TestApp.duiHuaKuang().startsWith("关闭缓存后"));
        // Only the positive button of the confirmation turns caching off. After it, the switch,
        // the state text and the saved flag all show off.
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        assertFalse(huanCun.isChecked());
        assertEquals("已关闭", ((TextView) sheZhi.findViewById(R.id.huanCunStateId)).getText().toString());
        assertEquals(2, baoCun().getHuanCunFlag());

        // 新进程：设置从 sheZhiVoStr 恢复，页面按它显示
        ZhangHaoTest.chongQi();
        assertEquals(2, GlobalData.sheZhiVo.getHuanCunFlag());
        assertEquals(4, GlobalData.sheZhiVo.getYuJiaZaiValue());
        // After the restart, the settings page is opened again from TestApp.main, and its switches
        // must come from the restored settings.
        ActivitySheZhi sheZhi2 = daKai(TestApp.main);
        assertFalse(((Switch) sheZhi2.findViewById(R.id.huanCunSwitchId)).isChecked());
        assertTrue(((Switch) sheZhi2.findViewById(R.id.zuoBianSwitchId)).isChecked());
        assertFalse(((Switch) sheZhi2.findViewById(R.id.lanYaZanTingSwitchId)).isChecked());
    }

    /** 背景：配置1513的网络图片列在颜色后面；选了图，背景图范围那一行才出现；范围选【看书页面】，返回时确认后存下 */
    @Test
    public void beiJingTu() throws Exception {
        FragmentActivity main = ZhangHaoTest.dengLu();
        ActivityBeiJing beiJing = beiJing(main);
        assertEquals(View.GONE, beiJing.findViewById(R.id.fanWeiLinId).getVisibility());
        RecyclerView lieBiao = beiJing.findViewById(R.id.beiJingId);
        assertEquals("白天：三种颜色和一张图", 4, lieBiao.getAdapter().getItemCount());
        // Position 3 is the image after the three colours. Clicking it stores the backend URL in
        // GlobalData.sheZhiVo at once, and the window background becomes a BitmapDrawable once the
        // image loads.
        lieBiao.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(GlobalData.houTaiUrl + "/shuKu/tu/zhiZhang.png", GlobalData.sheZhiVo.getBeiJing1Url());
        TestApp.dengDai(() -> beiJing.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        beiJing.onBackPressed();

        ActivityBeiJing beiJing2 = beiJing(main);
        // Reopening the page after an image was chosen is what makes the scope row fanWeiLinId
        // visible.
        assertEquals(View.VISIBLE, beiJing2.findViewById(R.id.fanWeiLinId).getVisibility());
        Thread.sleep(600);
        beiJing2.findViewById(R.id.kanShuId).performClick();
        // Clicking kanShuId starts another ActivityBeiJing. Pressing back on that instance asks
        // for confirmation, and only after confirming is scope "1" saved together with the image
        // URL.
        ActivityBeiJing beiJing3 = TestApp.daKai(ActivityBeiJing.class);
        beiJing3.onBackPressed();
        assertEquals("您选择的背景范围是【看书页面】，是否确认？", TestApp.duiHuaKuang());
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        assertTrue(beiJing3.isFinishing());
        assertEquals("1", baoCun().getBeiJingFanWei());
        assertEquals(GlobalData.houTaiUrl + "/shuKu/tu/zhiZhang.png", baoCun().getBeiJing1Url());
    }

    /** 账号标签 → 夜间模式那一行 → 背景页面 */
    private static ActivityBeiJing beiJing(FragmentActivity main) {
        ZhangHaoTest.zhangHao(main);
        main.findViewById(R.id.yeJianMoShiId).performClick();
        return TestApp.daKai(ActivityBeiJing.class, ZhangHaoTest.xiaYiGe());
    }

    private static ActivitySheZhi daKai(FragmentActivity main) {
        ZhangHaoTest.zhangHao(main);
        main.findViewById(R.id.sheZhiId).performClick();
        return TestApp.daKai(ActivitySheZhi.class, ZhangHaoTest.xiaYiGe());
    }

    /** 写着 wenZi 的那一行（点的是行） */
    private static View hang(ActivitySheZhi sheZhi, String wenZi) {
        // This assumes the text view's direct parent is the row. If the layout nested it deeper,
        // this would return an inner layout instead.
        return (View) TestApp.anNiu(sheZhi.getWindow().getDecorView(), wenZi).getParent();
    }

    private static SheZhiVo baoCun() {
        // Idling the main looper first lets any pending save run, so the file reflects the last
        // click before it is parsed.
        shadowOf(getMainLooper()).idle();
        return JSON.parseObject(FileUtil.readFile("sheZhiVoStr"), SheZhiVo.class);
    }
}
