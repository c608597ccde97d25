/*
 * Tests for QR codes: the camera scan page fed an image through CaptureHelper.frameImagePath,
 * decoding a picked gallery image, generating and saving a code, and how SaoMaLj turns a decoded
 * string into an ActivityText page. Native graphics mode gives bitmaps real pixels so that
 * CodeUtils can draw and decode codes. setUp keeps the base URL from TestApp.qiDongHouTai and
 * grants storage and camera permissions. tearDown clears the static frameImagePath so a later scan
 * does not find a leftover code.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.ms.common.luoji.SaoMaLj;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.ActivitySaoMa;
import cn.ms.pages.ActivitySaoMaErWei;
import cn.ms.pages.ActivitySaoMaXiangCe;
import cn.ms.pages.ActivityText;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import com.king.zxing.CaptureHelper;
import com.king.zxing.util.CodeUtils;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 扫码：首页的扫码按钮（相机替身的画面）、相册识别、生成二维码；SaoMaLj 处理各种结果 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaoMaTest {

    /**
     * Base address returned by qiDongHouTai. jieGuo uses it to build an http result that must be
     * shown unchanged.
     */
    private String url;
    /** 扫码用的网址：固定的文字，不随后台替身的端口变（有的端口生成的二维码读不回来） */
    private static final String WANG_ZHI = "http://localhost/wangYe/ye.html";

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        shadowOf(TestApp.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
        CaptureHelper.frameImagePath = null;
    }

    @Test
    public void saoMa() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        // The scan page reads this PNG of WANG_ZHI as its camera frame.
        CaptureHelper.frameImagePath = erWeiMa(WANG_ZHI, "Pictures/ma.png").getPath();
        // 首页的扫码按钮 → 扫码页；相机看到二维码 → 文字页 → 打开网页
        main.findViewById(R.id.shouYeButId).performClick();
        // Idling lets the fragment switch from the home button finish, so saoMiaoId can be found
        // in the current fragment's view.
        shadowOf(getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView().findViewById(R.id.saoMiaoId).performClick();
        ActivitySaoMa saoMa = TestApp.daKai(ActivitySaoMa.class);
        // Once it has a result, the scan page finishes and hands the decoded text to ActivityText.
        // Because the text starts with http, the open button is shown.
        assertTrue(saoMa.isFinishing());
        ActivityText text = TestApp.daKai(ActivityText.class);
        assertEquals(WANG_ZHI, ((TextView) text.findViewById(R.id.neiRongId)).getText().toString());
        text.findViewById(R.id.daKaiId).performClick();
        Intent x5 = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(ActivityLiuLanX5.class.getName(), x5.getComponent().getClassName());
        assertEquals(WANG_ZHI, x5.getStringExtra("url"));

        // 没有二维码：不出结果；手电筒：替身相机没有闪光灯，按钮不变
        CaptureHelper.frameImagePath = null;
        // With frameImagePath null there is no code to find, so this instance stays open.
        ActivitySaoMa kong = TestApp.daKai(ActivitySaoMa.class, new Intent(TestApp.app, ActivitySaoMa.class));
        assertFalse(kong.isFinishing());
        View shouDian = TestApp.anNiu(kong.getWindow().getDecorView(), "手电筒");
        shouDian.performClick();
        assertFalse(shouDian.isSelected());
    }

    @Test
    public void xiangCe() throws Exception {
        TestApp.dengLu();
        File tu = erWeiMa("WIFI:S:Home;P:1234;T:WPA;;", "Pictures/wifi.png");
        ActivitySaoMa saoMa = TestApp.daKai(ActivitySaoMa.class, new Intent(TestApp.app, ActivitySaoMa.class));
        TestApp.anNiu(saoMa.getWindow().getDecorView(), "相册").performClick();
        assertTrue(saoMa.isFinishing());
        ActivitySaoMaXiangCe xiangCe = TestApp.daKai(ActivitySaoMaXiangCe.class);
        // 相册：文件管理器给的图片
        Intent xuan = shadowOf(xiangCe).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, xuan.getAction());
        // The picked URI's path ends in Pictures/ and the file name, which is where erWeiMa wrote
        // the image. The page decodes that file and then finishes, which dengDai waits for.
        shadowOf(xiangCe).receiveResult(xuan, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.filemanager.fileprovider/extfiles/Pictures/" + tu.getName())));
        TestApp.dengDai(xiangCe::isFinishing);
        ActivityText text = TestApp.daKai(ActivityText.class);
        // A WiFi string is shown as name and password lines. The open button is hidden because the
        // text does not start with http.
        assertEquals("WiFi名称  Home\nWiFi密码  1234", ((TextView) text.findViewById(R.id.neiRongId)).getText().toString());
        assertEquals(View.GONE, text.findViewById(R.id.daKaiId).getVisibility());

        // 没选图片：关掉
        ActivitySaoMaXiangCe quXiao = TestApp.daKai(ActivitySaoMaXiangCe.class, new Intent(TestApp.app, ActivitySaoMaXiangCe.class));
        // A cancelled result with null data closes the gallery page without opening ActivityText.
        shadowOf(quXiao).receiveResult(shadowOf(quXiao).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(quXiao.isFinishing());
    }

    @Test
    public void shengCheng() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        WangYeTest.shouYe(main, "二维码");
        ActivitySaoMaErWei erWei = TestApp.daKai(ActivitySaoMaErWei.class);
        TestApp.anNiu(erWei.getWindow().getDecorView(), "生成二维码").performClick();
        assertEquals("请先输入文本或网址", TestApp.duiHuaKuang());

        ((EditText) erWei.findViewById(R.id.textId)).setText(" 山居笔记 ");
        TestApp.anNiu(erWei.getWindow().getDecorView(), "生成二维码").performClick();
        Bitmap tu = ((BitmapDrawable) ((ImageView) erWei.findViewById(R.id.erWeiMaId)).getDrawable()).getBitmap();
        // The input had spaces around it but the decoded text has none, so the text is trimmed
        // before encoding.
        assertEquals("山居笔记", CodeUtils.parseQRCode(tu));
        assertEquals(View.VISIBLE, erWei.findViewById(R.id.baoCunId).getVisibility());

        // 保存到相册：JPEG，通知媒体库
        erWei.findViewById(R.id.baoCunId).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Only .jpeg files in the photo folder count. Exactly one means a single save, and
        // decoding it must return the same text.
        File[] tuPian = new File(FileUtil.getPhotoPath()).listFiles((d, n) -> n.endsWith(".jpeg"));
        assertEquals(1, tuPian.length);
        assertEquals("山居笔记", CodeUtils.parseQRCode(tuPian[0].getPath()));
        List<Intent> guangBo = shadowOf(TestApp.app).getBroadcastIntents();
        // The last broadcast carries the saved file's Uri, which is the media-library notice.
        assertEquals(Uri.fromFile(tuPian[0]), guangBo.get(guangBo.size() - 1).getData());

        // 扫码按钮：去扫码页，本页关掉
        TestApp.anNiu(erWei.getWindow().getDecorView(), "扫码").performClick();
        assertTrue(erWei.isFinishing());
        assertEquals(ActivitySaoMa.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jieGuo() throws Exception {
        TestApp.dengLu();
        assertEquals("失败：识别结果为空", wenZi(null));
        // Leading spaces and the trailing newline are removed from an http result.
        assertEquals(url + "/wangYe/ye.html", wenZi("  " + url + "/wangYe/ye.html \n"));
        // An empty password still produces the "WiFi密码  " line, ending after the two spaces.
        assertEquals("WiFi名称  家里\nWiFi密码  ", wenZi("WIFI:S:家里;P:;T:nopass;;"));
        // This https link is reported as "无法识别" rather than shown, unlike the backend address
        // above.
        assertEquals("无法识别", wenZi("https://readerapp.example/share?id=1"));
        // Plain multi-line text is shown unchanged.
        assertEquals("第一行\n第二行", wenZi("第一行\n第二行"));

        // 没有相机权限：请求授权，不打开扫码页
        shadowOf(TestApp.app).denyPermissions("android.permission.CAMERA");
        // With the camera denied, daKai still returns true, but it only shows the permission
        // message and starts no activity.
        assertTrue(new SaoMaLj().daKai());
        assertEquals("扫码需要给相机权限", TestApp.duiHuaKuang());
        assertNull(shadowOf(TestApp.app).getNextStartedActivity());
    }

    /** SaoMaLj 处理一个结果，打开的文字页显示的文字（打开按钮只给 http 开头的） */
    private String wenZi(String jieGuo) {
        new SaoMaLj().chuLi(jieGuo);
        ActivityText text = TestApp.daKai(ActivityText.class);
        String s = ((TextView) text.findViewById(R.id.neiRongId)).getText().toString();
        // Every call also checks the rule that the open button is visible only for text starting
        // with http.
        assertEquals(s.startsWith("http") ? View.VISIBLE : View.GONE, text.findViewById(R.id.daKaiId).getVisibility());
        return s;
    }

    /** 二维码图片存到存储根目录下的 lu */
    private static File erWeiMa(String text, String lu) throws Exception {
        // The path is under FileUtil.getCunChuPath(). The parent folders are created first,
        // because Files.write does not create them.
        File file = new File(FileUtil.getCunChuPath() + "/" + lu);
        file.getParentFile().mkdirs();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodeUtils.createQRCode(text, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        Files.write(file.toPath(), out.toByteArray());
        // Decoding the written file right away makes sure a later failed scan is not caused by a
        // bad image.
        assertNotNull(CodeUtils.parseQRCode(file.getPath()));
        return file;
    }
}
