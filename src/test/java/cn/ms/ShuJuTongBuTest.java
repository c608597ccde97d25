/*
 * Tests cloud sync for a user bound to the AlPanZhan drive stub: upload, compare and download in
 * ActivityShuJuTongBu and ActivityShuJuBeiFen, automatic upload, token refresh, quota limits,
 * WebDAV, and upload or download from the shelf. setUp starts the backend and the drive stub and
 * resets the static flags of WangPanAlBeiFenLj. Most tests call bangDing to log in and bind, and
 * benDiShu to put a local book with a real source file on the shelf. Results are read from the
 * page's text views or from the current dialog through TestApp.duiHuaKuang. The shelf steps reuse
 * ShuJiaTest helpers.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.WebDavLuoJi;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityShuJuBeiFen;
import cn.ms.pages.ActivityShuJuTongBu;
import cn.ms.pages.ActivityWangPan;
import cn.ms.pages.ActivityWangPanWangYe;
import cn.ms.pages.ActivityZhangHaoGuanLi;
import cn.ms.pages.R;
import cn.ms.stub.AlPanZhan;
import cn.ms.stub.BdPanZhan;
import cn.ms.stub.WebDavZhan;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 账号管理绑定阿里云盘、数据同步（上传、对比、下载、书籍源文件）、旧备份页面、token 和空间规则、WebDAV */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShuJuTongBuTest {

    /** 同步页面的说明（配置1899，kaiGuan 为 1 时换掉页面自带的） */
    private static final String SHUO_MING = "说明：同步用已绑定的阿里云盘；上传覆盖云端，下载覆盖本地，换手机前先上传。";

    @Before
    public void setUp() throws Exception {
        TestApp.qiDongHouTai();
        // Starts the drive stub used by bangDing and by the upload and download calls.
        WangPanTest.qiDongWangPan();
        // These are static fields, so every test sets the same starting values; the
        // automatic-upload tests then change them through the sync page.
        WangPanAlBeiFenLj.ziDongShangChuanFlag = 2;
        WangPanAlBeiFenLj.shuJiWifiFlag = 1;
        WangPanAlBeiFenLj.jianCeUploadHour = 6;
        WangPanAlBeiFenLj.uploadSuo = false;
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tingZhi();
        // Also stops the WebDAV stub, which only the WebDAV tests start.
        WebDavZhan.stop();
    }

    @Test
    public void bangDingTongBu() throws Exception {
        bangDing();
        // A known local value for the filter rules (jingHuaStr), so the compare and download steps
        // below can tell the two copies apart.
        FileUtil.saveFile("jingHuaStr", "[{\"guiZe\":\"广告\"}]");
        // 账号页面 → 数据同步；上传：净化规则等4项和书籍源文件
        GlobalData.shouCangList.add(benDiShu("山居.txt"));
        TestApp.main.findViewById(R.id.zhanghHaoButId).performClick();
        shadowOf(getMainLooper()).idle();
        // The account tab's shuJuBeiFenId button opens ActivityShuJuTongBu.
        TestApp.main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView().findViewById(R.id.shuJuBeiFenId).performClick();
        ActivityShuJuTongBu tongBu = TestApp.daKai(ActivityShuJuTongBu.class);
        // The config text has replaced the page's built-in description.
        assertEquals(SHUO_MING, ((TextView) tongBu.findViewById(R.id.shuoMingId)).getText().toString());
        TextView text = tongBu.findViewById(R.id.textId);
        tongBu.uploadClick(null);
        // Uploads run in the background; the bookmark line is used as the wait condition, and the
        // source-file line is checked once it appears.
        TestApp.dengDai(() -> text.getText().toString().contains("书签：上传成功"));
        assertTrue(text.getText().toString().contains("书籍源文件：上传成功-共1个"));
        // A source-file upload marks the book by ending beiYong6 with @-@ and the bound account
        // id.
        assertTrue(GlobalData.shouCangList.get(0).getBeiYong6().endsWith("@-@" + GlobalData.sysUserVo.getAlDlId()));

        // 查询：都相同；改了本地的净化规则 → 不相同；再上传只传它，其它的说不用上传
        chaXun(tongBu);
        assertFalse(text.getText().toString().contains("不相同"));
        FileUtil.saveFile("jingHuaStr", "[{\"guiZe\":\"弹窗\"}]");
        // Only the filter rules differ after the local change, so only that item should be
        // reported as different.
        chaXun(tongBu);
        assertTrue(text.getText().toString().contains("净化规则：本地和云端数据不相同"));
        // Cleared so the second upload is not skipped as a repeat of the first.
        CommonUtil.quChongMap.clear();
        tongBu.uploadClick(null);
        TestApp.dengDai(() -> text.getText().toString().contains("书签："));
        assertTrue(text.getText().toString().contains("净化规则：上传成功"));
        assertTrue(text.getText().toString().contains("软件设置：本地和云端数据相同，不用上传。"));
        // The settings are unchanged, so they are reported as needing no upload and are not sent
        // again.
        assertFalse(text.getText().toString().contains("软件设置：上传成功"));

        // 下载：确认后用云端的覆盖本地；本地没有的书籍源文件可下载
        FileUtil.saveFile("jingHuaStr", "[]");
        // The local source file is deleted, so the download below must report it as not yet
        // downloaded.
        new File(GlobalData.shouCangList.get(0).getFromUrl()).delete();
        tongBu.downloadClick(null);
        // Download asks for confirmation first; the positive button accepts it.
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        TestApp.dengDai(() -> text.getText().toString().contains("净化规则：下载成功"));
        assertEquals("[{\"guiZe\":\"弹窗\"}]", FileUtil.readFile("jingHuaStr"));
        TextView text2 = tongBu.findViewById(R.id.text2Id);
        assertEquals("书籍源文件：未下载的共1个。", text2.getText().toString());
        tongBu.wenJianXzClick(null);
        TestApp.dengDai(() -> text2.getText().toString().contains("下载成功-共1个"));
        // The restored file must match the bytes uploaded from benDiShu exactly.
        assertEquals(WangPanTest.XIAO_SHUO, new String(Files.readAllBytes(new File(GlobalData.shouCangList.get(0).getFromUrl()).toPath()), StandardCharsets.UTF_8));
    }

    /** 旧的备份页面：下载之后再查询，说相同（不是“本地数据有变化”） */
    @Test
    public void beiFenXiaZaiHouChaXun() throws Exception {
        bangDing();
        FileUtil.saveFile("jingHuaStr", "[{\"guiZe\":\"广告\"}]");
        // Opened straight from an Intent rather than through the account page.
        ActivityShuJuBeiFen beiFen = TestApp.daKai(ActivityShuJuBeiFen.class, new android.content.Intent(TestApp.app, ActivityShuJuBeiFen.class));
        assertEquals(SHUO_MING, ((TextView) beiFen.findViewById(R.id.shuoMingId)).getText().toString());
        TextView text = beiFen.findViewById(R.id.textId);
        beiFen.uploadClick(null);
        TestApp.dengDai(() -> text.getText().toString().contains("书签："));
        FileUtil.saveFile("jingHuaStr", "[]");
        beiFen.downloadClick(null);
        // This older page reports downloads as 已下载成功, a different wording from
        // ActivityShuJuTongBu.
        TestApp.dengDai(() -> text.getText().toString().contains("净化规则：已下载成功"));
        assertEquals("[{\"guiZe\":\"广告\"}]", FileUtil.readFile("jingHuaStr"));
        CommonUtil.quChongMap.clear();
        text.setText("");
        beiFen.chaXunClick(null);
        TestApp.dengDai(() -> text.getText().toString().contains("书签"));
        // After a download, a query must report the data as the same, not as changed locally.
        assertTrue(text.getText().toString(), text.getText().toString().contains("净化规则：本地和云端数据相同"));
    }

    /** 自动上传：在同步页面打开后，阅读/播放页面进入时上传有变化的数据，间隔内不再上传；设置改了由 YunDuanLj 上传 */
    @Test
    public void ziDongShangChuan() throws Exception {
        bangDing();
        ActivityShuJuTongBu tongBu = TestApp.daKai(ActivityShuJuTongBu.class, new android.content.Intent(TestApp.app, ActivityShuJuTongBu.class));
        tongBu.ziDongClick(null);
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // Turning auto-sync on and confirming saves the flag file as 1.
        assertEquals("1", FileUtil.readFile("ziDongShangChuanFlag"));
        WangPanAlBeiFenLj.uploadZiDong();
        // uploadSuo is held while an automatic upload runs, so its release marks the end of the
        // run.
        TestApp.dengDai(() -> !WangPanAlBeiFenLj.uploadSuo);
        // Four items, not counting book source files, are stored in the cloud after the first
        // automatic upload.
        assertEquals(4, WangPanAlBeiFenLj.selectQiTa().size());
        FileUtil.saveFile("jingHuaStr", "[{\"guiZe\":\"广告\"}]");
        WangPanAlBeiFenLj.uploadZiDong();
        // The second call returns at once with the lock free, and the cloud md5 still differs from
        // the changed local value, so nothing was uploaded within the interval.
        assertFalse(WangPanAlBeiFenLj.uploadSuo);
        assertFalse(WangPanAlBeiFenLj.selectQiTa().getJSONObject("jingHuaStr").getString("md5")
                .equals(WangPanAlBeiFenLj.getValueMd5("jingHuaStr").getString("md5")));
        String sheZhiMd5 = WangPanAlBeiFenLj.selectQiTa().getJSONObject("sheZhiVoStr").getString("md5");
        GlobalData.sheZhiVo.setYinCangDrFlag(2);
        FileUtil.saveFile("sheZhiVoStr", com.alibaba.fastjson.JSON.toJSONString(GlobalData.sheZhiVo));
        // Settings changes go through YunDuanLj.saveSheZhi, which uploads them even though the
        // interval has not passed.
        cn.ms.common.luoji.YunDuanLj.saveSheZhi();
        TestApp.dengDai(() -> {
            try {
                return WangPanAlBeiFenLj.getValueMd5("sheZhiVoStr").getString("md5").equals(WangPanAlBeiFenLj.selectQiTa().getJSONObject("sheZhiVoStr").getString("md5"));
            } catch (RuntimeException e) {
                return false; // 上传时旧文件刚被删掉
            }
        });
        // The cloud settings md5 has moved away from the one recorded before the change.
        assertFalse(sheZhiMd5.equals(WangPanAlBeiFenLj.getValueMd5("sheZhiVoStr").getString("md5")));
    }

    /** token：access token 过期时刷新后重试；refresh token 也过期时网盘页面退出登录 */
    @Test
    public void alTokenGuoQi() throws Exception {
        // One file is placed in the stub's root so the refreshed listing has exactly one entry to
        // check.
        AlPanZhan.dangQian().fang("root", "小说.txt", WangPanTest.XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        TestApp.dengLu();
        ActivityWangPan wangPan = WangPanTest.alDengLu();
        String token = FileUtil.readFileNei("AlWangPanToken");
        // guoQi(false) expires only the access token, so the refresh must succeed and the saved
        // token must change.
        AlPanZhan.dangQian().guoQi(false);
        wangPan.shuaXinClick(null);
        ListView list = wangPan.findViewById(R.id.albumListId);
        TestApp.dengDai(() -> !token.equals(FileUtil.readFileNei("AlWangPanToken")) && GlobalData.wangPanMuLuMap.size() == 1);
        assertEquals("小说.txt", WangPanTest.mingCheng(list.getAdapter()).get(0));

        AlPanZhan.dangQian().guoQi(true);
        // The saved account file and the listing cache are removed, so reopening the page has to
        // call the stub again.
        FileUtil.deleteFileNei("AlWangPanZhangHao");
        GlobalData.wangPanMuLuMap.clear();
        TestApp.guanBi(wangPan);
        ActivityWangPan zaiCi = WangPanTest.daKaiWangPan("AlWangPan");
        TestApp.dengDai(() -> "已退出网盘，请重新登录".equals(TestApp.duiHuaKuang()));
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // Confirming the logout dialog closes the drive page.
        assertTrue(zaiCi.isFinishing());
    }

    /** 百度：保存的 token 6天内直接用；后台刷新失败的信息不当作 token */
    @Test
    public void bdToken() throws Exception {
        BdPanZhan.dangQian().fang("/小说.txt", WangPanTest.XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        TestApp.dengLu();
        cn.ms.common.luoji.WangPanBdLj.login(java.util.Map.of("userId", GlobalData.sysUserVo.getId(), "core", "BdWangPan", "code", "c1"));
        // Saved token format is <token>@-@<time>; the split below keeps the token and replaces the
        // time with an old one to force a refresh.
        String token = GlobalData.sysUserVo.getBdToken();
        assertEquals(200, ((java.util.Map<?, ?>) cn.ms.common.luoji.WangPanBdLj.zhuanJi("BdWangPan", "1", "/")).get("status"));
        // A recent token is reused without change.
        assertEquals(token, GlobalData.sysUserVo.getBdToken());
        // 7天前拿的 token：去后台刷新；后台不认（没有登录过）时返回错误，不拿它当 token
        GlobalData.sysUserVo.setBdToken(token.split("@-@")[0] + "@-@2020-01-01 00:00:00");
        assertEquals(200, ((java.util.Map<?, ?>) cn.ms.common.luoji.WangPanBdLj.zhuanJi("BdWangPan", "1", "/")).get("status"));
        assertFalse(GlobalData.sysUserVo.getBdToken().endsWith("2020-01-01 00:00:00"));
        GlobalData.sysUserVo.setBdToken(null);
        // With no token and a user id the backend has not seen, the request fails with status 500
        // and a message asking to log in to the drive again.
        GlobalData.sysUserVo.setId("u0");
        java.util.Map<?, ?> r = (java.util.Map<?, ?>) cn.ms.common.luoji.WangPanBdLj.zhuanJi("BdWangPan", "1", "/");
        assertEquals(500, r.get("status"));
        assertTrue((String) r.get("message"), ((String) r.get("message")).contains("请重新登录百度网盘"));
    }

    /** 网盘满了：上传失败并提示；保存的空间快满时先提示，不再上传 */
    @Test
    public void kongJianMan() throws Exception {
        bangDing();
        // Total space in the stub is set to 2000, which the first upload runs into, so it fails
        // with the stub's quota error.
        AlPanZhan.dangQian().zongDaXiao = 2000;
        GlobalData.shouCangList.add(benDiShu("山居.txt"));
        ActivityShuJuTongBu tongBu = TestApp.daKai(ActivityShuJuTongBu.class, new android.content.Intent(TestApp.app, ActivityShuJuTongBu.class));
        tongBu.uploadClick(null);
        TestApp.dengDai(() -> TestApp.duiHuaKuang() != null && TestApp.duiHuaKuang().contains("QuotaExhausted.Drive"));
        // Refreshes the saved space figure, so the next upload is refused before anything is sent.
        WangPanAlBeiFenLj.getKongJian();
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        CommonUtil.quChongMap.clear();
        tongBu.uploadClick(null);
        // The second upload is stopped by the local space check and shows its own message instead.
        assertTrue(TestApp.duiHuaKuang(), TestApp.duiHuaKuang().startsWith("阿里云盘空间不足"));
    }

    /** WebDAV（配置1268）：上传加密文本，判断存在，下载解密 */
    @Test
    public void webDav() throws Exception {
        TestApp.dengLu();
        // start returns the server address, and the config below is pointed at it with the same
        // user name and password.
        peiZhiWebDav(WebDavZhan.start("dav", "mima", "/feitian/"));
        WebDavLuoJi dav = new WebDavLuoJi();
        AtomicReference<Object> jieGuo = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            // A null message object is stored as an empty string so that every reply, even an
            // empty one, ends the wait.
            jieGuo.set(m.obj == null ? "" : m.obj);
            return true;
        });
        dav.uploadText("sheZhi.da", "{\"ziTi\":18}", handler);
        TestApp.dengDai(() -> jieGuo.get() != null);
        // Reset between calls so each wait sees only the reply to its own call.
        jieGuo.set(null);
        dav.exists("sheZhi.da", handler);
        TestApp.dengDai(() -> jieGuo.get() != null);
        assertEquals(true, jieGuo.get());
        jieGuo.set(null);
        dav.dowloadText("sheZhi.da", handler);
        TestApp.dengDai(() -> jieGuo.get() != null);
        // The download reply is a JSONObject whose value entry holds the decrypted original text.
        assertEquals("{\"ziTi\":18}", ((JSONObject) jieGuo.get()).getString("value"));
    }

    /** WebDAV 第一次连不上（服务器没开）：服务器好了以后，同一个实例再上传能成功（不沿用没建好的连接） */
    @Test
    public void webDavChongLian() throws Exception {
        TestApp.dengLu();
        String url = WebDavZhan.start("dav", "mima", "/feitian/");
        // Stopping right after start gives an address where nothing is listening.
        WebDavZhan.stop();
        peiZhiWebDav(url);
        WebDavLuoJi dav = new WebDavLuoJi();
        AtomicReference<Object> chengGong = new AtomicReference<>();
        // compareAndSet records only the first message; the null check after the failed upload
        // requires that a failure sends none.
        Handler handler = new Handler(Looper.getMainLooper(), m -> chengGong.compareAndSet(null, true));
        // 上传结束（成功失败都一样）时关掉加载框
        LoadingDialog.show();
        assertTrue(LoadingDialog.isShow());
        dav.uploadText("sheZhi.da", "{\"ziTi\":18}", handler);
        // The loading dialog is closed when the upload ends, even a failed one.
        TestApp.dengDai(() -> !LoadingDialog.isShow());
        assertNull(chengGong.get());

        peiZhiWebDav(WebDavZhan.start("dav", "mima", "/feitian/"));
        // Same WebDavLuoJi instance as the failed call; this upload must open a new connection to
        // the restarted server.
        dav.uploadText("sheZhi.da", "{\"ziTi\":18}", handler);
        TestApp.dengDai(() -> chengGong.get() != null);
    }

    /** 配置1268指向这个 WebDAV 地址 */
    private static void peiZhiWebDav(String url) {
        JSONObject pz = new JSONObject();
        pz.put("xuHao", "1268");
        // One enabled entry (kaiGuan 1) whose user name and password match those given to
        // WebDavZhan.start.
        pz.put("value", "[{\"kaiGuan\":\"1\",\"serverUrl\":\"" + url + "\",\"userName\":\"dav\",\"password\":\"mima\"}]");
        GlobalData.pzConfigMap.put("1268", pz);
    }

    /** 书架上的本地书：更多 → 上传；本地文件没了 → 更多 → 下载 */
    @Test
    public void shuJiaShangChuanXiaZai() throws Exception {
        bangDing();
        GlobalData.shouCangList.add(benDiShu("山居.txt"));
        ListView shuJia = ShuJiaTest.ye(ShuJiaTest.jiLu(), 0, R.id.searchItemListId);
        ShuJiaTest.hang(shuJia, 0).findViewById(R.id.gengDuoId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shangChuanId).performClick();
        TestApp.dengDai(() -> "上传成功".equals(TestApp.duiHuaKuang()));
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        // The id comes from benDiShu, which prefixes the file name with benDi; al10001 is the
        // account id bound by bangDing.
        assertTrue(ShouCangMapper.get("benDi山居.txt").getBeiYong6().endsWith("@-@al10001"));
        File file = new File(GlobalData.shouCangList.get(0).getFromUrl());
        assertTrue(file.delete());
        ShuJiaTest.hang(shuJia, 0).findViewById(R.id.gengDuoId).performClick();
        // Once uploaded, the upload button shows 已上传, and the download button brings back the
        // deleted file.
        assertEquals("已上传", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.shangChuanId)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.xiaZaiId).performClick();
        TestApp.dengDai(() -> "下载成功".equals(TestApp.duiHuaKuang()));
        assertEquals(WangPanTest.XIAO_SHUO, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** 同步页开自动同步（仅WiFi下同步：开）→ 书架打开本地书，阅读页进入时自动上传数据；移动网络下不传书籍源文件 */
    @Test
    public void yueDuZiDongShangChuan() throws Exception {
        ziDongYueDu(false);
        assertEquals(4, WangPanAlBeiFenLj.selectQiTa().size());
        // With wifi-only sync left on, the four data items are uploaded but the source file is
        // not, so beiYong6 stays null.
        assertNull(GlobalData.shouCangList.get(0).getBeiYong6());
    }

    /** 同步页关掉“仅WiFi下同步”：保存下来，移动网络下自动上传也传书籍源文件 */
    @Test
    public void wifiKaiGuan() throws Exception {
        ziDongYueDu(true);
        assertEquals("2", FileUtil.readFile("shuJiWifiFlag"));
        // With wifi-only sync turned off, the flag file is saved as 2 and the source file is
        // uploaded as well.
        assertTrue(ShouCangMapper.get("benDi山居.txt").getBeiYong6().endsWith("@-@al10001"));
    }

    /** 绑定、书架放一本本地书；同步页开自动同步（guanWifi 时关掉仅WiFi）；书架点这本书 → 阅读页，等自动上传结束 */
    private static void ziDongYueDu(boolean guanWifi) throws Exception {
        bangDing();
        GlobalData.shouCangList.add(benDiShu("山居.txt"));
        ActivityShuJuTongBu tongBu = TestApp.daKai(ActivityShuJuTongBu.class, new android.content.Intent(TestApp.app, ActivityShuJuTongBu.class));
        ((View) tongBu.findViewById(R.id.ziDongSwitchId).getParent()).performClick();
        TestApp.dianJi(DialogInterface.BUTTON_POSITIVE);
        if (guanWifi) {
            ((View) tongBu.findViewById(R.id.wifiSwitchId).getParent()).performClick();
        }
        TestApp.guanBi(tongBu);
        Thread.sleep(1100); // 1秒内再点书只提示“点击太快”
        ListView shuJia = ShuJiaTest.ye(ShuJiaTest.jiLu(), 0, R.id.searchItemListId);
        ShuJiaTest.hang(shuJia, 0).findViewById(R.id.zhongJianId).performClick();
        // Waits until the shelf click has queued the reading page's intent before opening it.
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        TestApp.daKai(ActivityAi1KanShu.class);
        // The automatic upload is finished when the lock is free and the bookmark upload md5 has
        // been saved.
        TestApp.dengDai(() -> !WangPanAlBeiFenLj.uploadSuo && !FileUtil.readFileNei("shuQianStruploadMd5").isEmpty());
    }

    // ---------------- 工具 ----------------

    /** 登录，账号页面 → 账号管理 → 绑定阿里云盘（网页授权）→ 显示空间 */
    static void bangDing() throws Exception {
        TestApp.dengLu();
        TestApp.main.findViewById(R.id.zhanghHaoButId).performClick();
        shadowOf(getMainLooper()).idle();
        TestApp.main.getSupportFragmentManager().findFragmentById(R.id.fragmentId).getView().findViewById(R.id.zhangHaoGuanLiId).performClick();
        ActivityZhangHaoGuanLi guanLi = TestApp.daKai(ActivityZhangHaoGuanLi.class);
        guanLi.findViewById(R.id.xiuGaiZhangHaoId).performClick();
        Activity wangYe = TestApp.daKai(ActivityWangPanWangYe.class);
        WangPanTest.shouQuan(wangYe);
        // The web login page is closed with RESULT_CANCELED; the account page must still load the
        // binding and show the used space.
        shadowOf(guanLi).receiveResult(wangYe.getIntent(), Activity.RESULT_CANCELED, null);
        TextView rongLiang = guanLi.findViewById(R.id.rongLiangId);
        TestApp.dengDai(() -> rongLiang.getText().toString().startsWith("已用"));
        // al10001 is the account id that bangDing's binding gives; other tests match beiYong6
        // against it.
        assertEquals("al10001", GlobalData.sysUserVo.getAlDlId());
        TestApp.guanBi(guanLi);
    }

    /** 书架上的一本本地书（有源文件） */
    private static SearchVo benDiShu(String name) throws Exception {
        File file = new File(FileUtil.getKanShuPath() + name);
        file.getParentFile().mkdirs();
        // The file content is WangPanTest.XIAO_SHUO, which the download checks compare against.
        Files.write(file.toPath(), WangPanTest.XIAO_SHUO.getBytes(StandardCharsets.UTF_8));
        SearchVo vo = new SearchVo();
        vo.setId("benDi" + name);
        vo.setTitle(name);
        vo.setCore(GlobalData.kanShuBenDi);
        vo.setFromUrl(file.getPath());
        // Only the mapper gets the book here; callers also add the returned vo to
        // GlobalData.shouCangList.
        ShouCangMapper.setListQuan(java.util.List.of(vo));
        return vo;
    }

    private static void chaXun(ActivityShuJuTongBu tongBu) throws Exception {
        // Cleared so repeated queries are not skipped, and the text is emptied so the wait cannot
        // match an old result.
        CommonUtil.quChongMap.clear();
        TextView text = tongBu.findViewById(R.id.textId);
        text.setText("");
        tongBu.chaXunClick(null);
        // The query is complete once the source-file count line (未下载的共) appears.
        TestApp.dengDai(() -> text.getText().toString().contains("未下载的共"));
    }
}
