/*
 * Tests the small-tools grid, full-screen image viewing, the help page and the app tiles on the
 * home page. Native graphics mode gives real Bitmap pixels, so the image test can tell its red and
 * blue test images apart. The app tests need the storage permission granted in setUp to write the
 * downloaded package. They then register fake installed packages with the shadow PackageManager to
 * reach the already-installed branches. Every test logs in first, and dialogs and started
 * activities are read from Robolectric's records rather than shown.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.ms.common.adapter.AdapterTuPianXiao;
import cn.ms.common.luoji.AppNbxzLj;
import cn.ms.pages.ActivitySaoMaErWei;
import cn.ms.pages.ActivityShuoMing;
import cn.ms.pages.ActivityTuPianLiulan;
import cn.ms.pages.ActivityXiaoGongJu;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 小工具：工具格子（配置1128）、图片浏览、说明页、首页格子里的应用（下载安装、已装的打开） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GongJuTest {

    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        // Granted so downloads can be written under the app's storage path.
        shadowOf(TestApp.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
    }

    @Test
    public void xiaoGongJu() throws Exception {
        TestApp.dengLu();
        // 没有页面打开 ActivityXiaoGongJu：直接打开；配置里开着的工具在前，二维码工具在最后
        ActivityXiaoGongJu gongJu = TestApp.daKai(ActivityXiaoGongJu.class, new Intent(TestApp.app, ActivityXiaoGongJu.class));
        GridView grid = gongJu.findViewById(R.id.gridViewId);
        // Two tools: those enabled in the config come first, the QR code tool last.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("计算器", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
        // 小程序要微信
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // idle lets the prompt dialog appear before its text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("请先安装微信", TestApp.duiHuaKuang());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(ActivitySaoMaErWei.class.getName(), shadowOf(TestApp.app).getNextStartedActivity().getComponent().getClassName());
        // Opening the QR code tool also finishes the tools page.
        assertTrue(gongJu.isFinishing());
    }

    @Test
    public void tuPianLiuLan() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        // 看书页的小图（AdapterTuPianXiao）点第2张 → 大图浏览从第2张开始；空位不算
        List<byte[]> tu = new ArrayList<>();
        tu.add(png(Color.RED));
        tu.add(png(Color.BLUE));
        // The adapter is built directly with two images; the FrameLayout parent only serves as the
        // context for inflating the row.
        AdapterTuPianXiao xiao = new AdapterTuPianXiao(tu);
        AdapterTuPianXiao.TuPianVo hang = xiao.onCreateViewHolder(new FrameLayout(main), 0);
        // Binding position 1 makes the click open the viewer at that index, checked through the
        // "position" extra.
        xiao.onBindViewHolder(hang, 1);
        hang.itemView.findViewById(R.id.tuPianImageId).performClick();
        Intent intent = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        ActivityTuPianLiulan liuLan = TestApp.daKai(ActivityTuPianLiulan.class, intent);
        ViewPager pager = liuLan.findViewById(R.id.viewrpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // ViewPager keeps the pages around the current one as children in no guaranteed index
        // order, so the blue page is found by its top-left pixel, with the last child as the
        // fallback.
        ImageView da = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tuPianImageId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView v = pager.getChildAt(i).findViewById(R.id.tuPianImageId);
            if (((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE) {
                da = v;
            }
        }
        assertEquals(Color.BLUE, ((BitmapDrawable) da.getDrawable()).getBitmap().getPixel(0, 0));
        // 点大图关掉
        da.performClick();
        // A tap on the large image finishes the viewer.
        assertTrue(liuLan.isFinishing());
    }

    @Test
    public void shuoMing() throws Exception {
        TestApp.dengLu();
        // 没有页面打开 ActivityShuoMing：直接打开，只有说明文字
        ActivityShuoMing shuoMing = TestApp.daKai(ActivityShuoMing.class, new Intent(TestApp.app, ActivityShuoMing.class));
        assertTrue(TestApp.anNiu(shuoMing.getWindow().getDecorView(), "说明") != null);
        TestApp.anNiu(shuoMing.getWindow().getDecorView(), "返回").performClick();
        assertTrue(shuoMing.isFinishing());
    }

    @Test
    public void shouYeYingYong() throws Exception {
        FragmentActivity main = TestApp.dengLu();
        // 下载应用（leiXing 7，flag 1）：先问，下载安装包，下载完交给系统安装
        WangYeTest.shouYe(main, "下载应用");
        assertEquals("是否开始下载该软件。", TestApp.duiHuaKuang());
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        Intent anZhuang = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, anZhuang.getAction());
        assertEquals("application/vnd.android.package-archive", anZhuang.getType());
        // Matches only on the file name ending; exactly one package must exist, and a size above
        // 1.5 MB shows the whole file was saved.
        File[] apk = new File(FileUtil.getAppPath()).listFiles((mu, ming) -> ming.endsWith("pceshi.apk"));
        assertEquals(1, apk.length);
        assertTrue(apk[0].length() > 1500000);
        // 再点：包已经在了，直接安装
        WangYeTest.shouYe(main, "下载应用");
        assertEquals(Intent.ACTION_VIEW, shadowOf(TestApp.app).getNextStartedActivity().getAction());
        // 另一个应用，地址的最后10个字符一样：不装前一个的包，先问再下它自己的
        AppNbxzLj.xiaZai(JSON.parseObject("{\"leiXing\": \"7\", \"core\": \"xiaZaiApp2\", \"packageName\": \"cn.ms.ceshi.er\", \"flag\": \"1\"}")
                .fluentPut("url", GlobalData.houTaiUrl + "/wangYe/app/pceshi.apk"));
        assertNull(shadowOf(TestApp.app).getNextStartedActivity());
        assertEquals("是否开始下载该软件。", TestApp.duiHuaKuang());

        // 装好了：leiXing 7 说不用再下；leiXing 8 打开那个应用
        anZhuang("cn.ms.ceshi.xiazai");
        anZhuang("cn.ms.ceshi.app");
        WangYeTest.shouYe(main, "下载应用");
        assertEquals("您已下载过该软件，不用再次下载。", TestApp.duiHuaKuang());
        assertNull(shadowOf(TestApp.app).getNextStartedActivity());
        WangYeTest.shouYe(main, "应用");
        assertEquals("cn.ms.ceshi.app", shadowOf(TestApp.app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** 系统里装上一个有启动页的应用 */
    private static void anZhuang(String bao) {
        // Robolectric's package manager knows only packages added to it; the package gets its own
        // ApplicationInfo.
        PackageInfo info = new PackageInfo();
        info.packageName = bao;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = bao;
        shadowOf(TestApp.app.getPackageManager()).installPackage(info);
        // Registers an activity with a MAIN/LAUNCHER filter so a launcher query for the package
        // finds something to start.
        ComponentName qiDong = new ComponentName(bao, bao + ".QiDong");
        shadowOf(TestApp.app.getPackageManager()).addActivityIfNotPresent(qiDong);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // addIntentFilterForActivity declares a checked exception; it is wrapped so callers
            // need not catch it.
            shadowOf(TestApp.app.getPackageManager()).addIntentFilterForActivity(qiDong, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] png(int color) {
        // An 8×8 image filled with one colour; the quality value of 100 is ignored because PNG is
        // lossless.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
