package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.ms.pages.wxapi.WXEntryActivity;
import cn.ms.util.GlobalData;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** 微信回调 WXEntryActivity：这里没有微信，不是微信发来的结果（启动时和 onNewIntent）都不处理 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeiXinTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        GlobalData.xcxMsg = "";
        WXEntryActivity.dengLuMap = null;
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void xiaoChengXuFanHui() throws Exception {
        TestApp.dengLu();
        while (shadowOf(TestApp.app).getNextStartedActivity() != null) {
            // 丢掉之前启动的页面
        }
        // 小程序"支付完成"的返回，但不是微信发来的
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "=zhiFu";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(TestApp.app, WXEntryActivity.class).putExtras(bundle);

        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        wx.newIntent(intent);
        assertEquals("", GlobalData.xcxMsg);
        assertNull(WXEntryActivity.dengLuMap);
        assertNull(shadowOf(TestApp.app).getNextStartedActivity());
    }
}
