/*
 * Tests how WXEntryActivity treats incoming results, with the backend started in setUp and stopped
 * in tearDown. xiaoChengXuFanHui builds a mini-program response bundle by hand and delivers it
 * both at creation and through onNewIntent, then checks that nothing changed. weiXinDengLu
 * registers a fake WeChat package whose signature is read from the opensdk. It then runs the full
 * round trip in the weiXinDengLu helper three times to check that the backend keeps one user per
 * code. GlobalData.xcxMsg and WXEntryActivity.dengLuMap are static, so setUp clears them before
 * each test.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import cn.ms.pages.ActivityDengLu;
import cn.ms.pages.wxapi.WXEntryActivity;
import cn.ms.pages.wxapi.WeiXinUtil;
import cn.ms.util.GlobalData;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** 登录页的微信登录经微信回到 WXEntryActivity：微信发来的登录结果用它的 code 登录；不是微信发来的结果（启动时和 onNewIntent）都不处理 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeiXinTest {

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        GlobalData.xcxMsg = "";
        // dengLuMap stays null until a login result is handled; both tests check or wait on it, so
        // it must start empty.
        WXEntryActivity.dengLuMap = null;
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void xiaoChengXuFanHui() throws Exception {
        TestApp.dengLu();
        // Drains every activity already started by login, so the assertNull at the end only sees
        // activities this test caused.
        while (shadowOf(TestApp.app).getNextStartedActivity() != null) {
            // 丢掉之前启动的页面
        }
        // 小程序"支付完成"的返回，但不是微信发来的
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "=zhiFu";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The intent is built directly, with no token key and no sender app id, so it does not
        // look like a result sent by WeChat.
        Intent intent = new Intent(TestApp.app, WXEntryActivity.class).putExtras(bundle);

        // setup() runs creation through resume, covering the first path; newIntent then covers
        // onNewIntent with the same extras.
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        wx.newIntent(intent);
        assertEquals("", GlobalData.xcxMsg);
        assertNull(WXEntryActivity.dengLuMap);
        assertNull(shadowOf(TestApp.app).getNextStartedActivity());
    }

    @Test
    public void weiXinDengLu() throws Exception {
        TestApp.dengLu();
        // The id before the WeChat login, used to show that the login switched to a different
        // user.
        String benJi = GlobalData.sysUserVo.getId();
        // 装上微信，签名是 SDK 的 isWXAppInstalled 核对的那个（没装微信时的提示见 ZhangHaoTest）
        Field qianMing = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        qianMing.setAccessible(true);
        PackageInfo weiXin = new PackageInfo();
        weiXin.packageName = "com.tencent.mm";
        // The signature string is read from the private static WX_APP_SIGNATURE field, so the
        // installed package passes the opensdk's installed-app check.
        weiXin.signatures = new Signature[] {new Signature((String) qianMing.get(null))};
        shadowOf(TestApp.app.getPackageManager()).installPackage(weiXin);
        // 点微信登录，微信授权后带着 code 回到 app：后台按 code 给一个普通用户；同一个 code 还是他，新的 code 是另一个人
        String yongHu = weiXinDengLu("code1");
        assertNotEquals(benJi, yongHu);
        assertEquals("普通用户", GlobalData.sysUserVo.getRoleName());
        // Reusing code1 must give the same user id, while code2 must give a different one.
        assertEquals(yongHu, weiXinDengLu("code1"));
        assertNotEquals(yongHu, weiXinDengLu("code2"));
    }

    /**
     * 在登录页点微信登录：授权请求发给微信，带着这次的 state；微信发来登录结果（SendAuth.Resp，带回这个 state）
     * → WXEntryActivity 登录；回到登录页，登录成功它就关掉。返回登录后的用户id
     */
    private static String weiXinDengLu(String code) throws Exception {
        ActivityDengLu dengLu = TestApp.daKai(ActivityDengLu.class, new Intent(TestApp.app, ActivityDengLu.class));
        // Clearing the started-activity queue makes the next recorded intent the authorization
        // request sent to the WeChat package.
        shadowOf(TestApp.app).clearNextStartedActivities();
        TestApp.anNiu(dengLu.getWindow().getDecorView(), "微信登录").performClick();
        Intent qingQiu = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals("com.tencent.mm", qingQiu.getComponent().getPackageName());
        // The request's state must equal WeiXinUtil.wxDengLuUuid; the response echoes it back so
        // the entry activity can match it.
        assertEquals(WeiXinUtil.wxDengLuUuid, new SendAuth.Req(qingQiu.getExtras()).state);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = WeiXinUtil.wxDengLuUuid;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Unlike the bundle in xiaoChengXuFanHui, this one carries the token key, one of the marks
        // of a result sent from the WeChat app.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = TestApp.app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + GlobalData.wxAppId;
        args.bundle = bundle;
        shadowOf(TestApp.app).clearNextStartedActivities();
        // send only records an activity start under Robolectric, so the next line builds
        // WXEntryActivity from that recorded intent.
        MMessageActV2.send(TestApp.app, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(TestApp.app).getNextStartedActivity()).setup();
        // The login with the code finishes asynchronously; dengLuMap becomes non-null once it has
        // completed.
        TestApp.dengDai(() -> WXEntryActivity.dengLuMap != null);
        // Back on the login page, a successful login makes it finish; the user id then read from
        // GlobalData belongs to the new user.
        TestApp.huiDao(dengLu);
        assertTrue(dengLu.isFinishing());
        return GlobalData.sysUserVo.getId();
    }
}
