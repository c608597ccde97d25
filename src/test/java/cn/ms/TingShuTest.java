/*
 * Tests the listening features: per-album playback settings and modes, the end-of-album case, the
 * sleep timer and its rules in BoLuoJi.dingShiQi, offline reading through Android TextToSpeech,
 * online reading over WebSocket into ExoPlayer, seeking in the byte data source, and the
 * offline-engine download page. setUp starts the local servers via TestApp.qiDongHouTai, runs
 * BoFangTest.xinJinCheng and zeroes the timer fields. tearDown releases ExoPlayer and both reading
 * engines and clears the timer and reading flags before TestApp.tingZhi. The helpers at the end
 * open a local book, register an engine package with the shadow package manager, step the main
 * looper, and read saved progress and the latest dialog.
 */
package cn.ms;

import static cn.ms.BoFangTest.daKaiBoFang;
import static cn.ms.BoFangTest.deng;
import static cn.ms.BoFangTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ms.common.luoji.BoLuoJi;
import cn.ms.common.tts.TtsExoLj;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.tts.WebSocketLj;
import cn.ms.common.vo.ConfigVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityAiBoFang;
import cn.ms.pages.ActivityTtsXiaZaiX;
import cn.ms.pages.R;
import cn.ms.stub.TtsZhan;
import cn.ms.util.DateUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;
import cn.ms.util.WifiUtil;
import cn.ms.util.exo.DataSourceFactoryByte;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** 听：播放设置（按专辑存）、播放模式的下一步、定时关闭；朗读（离线 TextToSpeech、在线 WebSocket）；离线引擎页 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TingShuTest {

    private String url;

    @Before
    public void setUp() throws Exception {
        url = TestApp.qiDongHouTai();
        BoFangTest.xinJinCheng();
        // dingShiTime is a static that the timer tests change, so it is zeroed here rather than
        // carried over from an earlier test in the same sandbox.
        GlobalData.dingShiTime = 0;
        // 新进程：上一集/下一集的 2 秒去重时间也从 0 开始
        java.lang.reflect.Field f = BoLuoJi.class.getDeclaredField("xiaShangQuChongTime");
        f.setAccessible(true);
        f.set(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        ExoUtil.release();
        GlobalData.jiLuTimeFlag = false;
        GlobalData.isQiDong = false;
        TtsLxLj.release();
        // xuanFuAnNiu is nulled here because liXianLangDu waits for it to become non-null, and a
        // leftover button would end that wait early.
        TtsLxLj.xuanFuAnNiu = null;
        TtsExoLj.release();
        TestApp.tingZhi();
    }

    /** 播放设置：片头片尾、倍速、音量增强、音质、模式按专辑存（configVo+id+core），常亮存在设置里 */
    @Test
    public void boFangSheZhi() throws Exception {
        ActivityAiBoFang bo = daKaiBoFang("夜航电台", 0);
        // The 40000 ms duration shows the first episode's audio has loaded, so the settings dialog
        // acts on a prepared player.
        deng(() -> ExoUtil.getDuration() == 40000);
        // The key is built once before any change, so the first check and the later mode check
        // read the same file.
        String key = "configVo" + GlobalData.searchCoreId;

        bo.findViewById(R.id.beiSuButId).performClick();
        View d = chuangKou();
        // One plus on the opening skip, then two plus and one minus on the ending skip, leave both
        // at 1. That matches the 跳过片尾：1秒 label and the saved 1, 1.
        d.findViewById(R.id.pianTouJiaId).performClick();
        d.findViewById(R.id.pianWeiJiaId).performClick();
        d.findViewById(R.id.pianWeiJiaId).performClick();
        d.findViewById(R.id.pianWeiJianId).performClick();
        assertEquals("跳过片尾：1秒", ((TextView) d.findViewById(R.id.pianWeiTextId)).getText().toString());
        // One press raises the speed from 1.0 to 1.1. That value shows up as the player speed, the
        // button text, and later as seek-bar progress 110 (speed × 100).
        d.findViewById(R.id.beiSuJiaId).performClick();
        assertEquals(1.1f, ExoUtil.exoPlayer.getPlaybackParameters().speed, 0.001f);
        assertEquals("倍速1.1", text(bo, R.id.beiSuButId));
        // Dragging the zq seek bar with KanShuTest.huaDong and 3000 is expected to land on level
        // 3, saved as zq 3. Picking yinZhiId12 saves yinZhi 2 and closes the dialog.
        KanShuTest.huaDong(d.findViewById(R.id.zqSbId), 3000);
        assertEquals("音量增强/减弱：3级", ((TextView) d.findViewById(R.id.zqTextId)).getText().toString());
        ((RadioButton) d.findViewById(R.id.yinZhiId12)).performClick();
        assertFalse("选了音质就关上", ShadowDialog.getLatestDialog().isShowing());

        // The file holds ConfigVo as JSON. The list compares pianTou, pianWei, zq and yinZhi in
        // that order.
        ConfigVo vo = JSON.parseObject(FileUtil.readFile(key), ConfigVo.class);
        assertEquals(Arrays.asList(1, 1, 3, 2), Arrays.asList(vo.getPianTou(), vo.getPianWei(), vo.getZq(), vo.getYinZhi()));
        assertEquals(1.1f, vo.getBeiSu(), 0.001f);

        // 再打开：显示存下的值；改模式；屏幕常亮写进设置
        bo.findViewById(R.id.beiSuButId).performClick();
        // The reopened dialog is a new window, so chuangKou is called again instead of reusing d.
        d = chuangKou();
        assertEquals("跳过片头：1秒", ((TextView) d.findViewById(R.id.pianTouTextId)).getText().toString());
        assertEquals(110, ((SeekBar) d.findViewById(R.id.beiSuSbId)).getProgress());
        // The keep-screen-on switch changes the window flags at once and is saved in sheZhiVoStr,
        // not under the album key.
        d.findViewById(R.id.changLiangSwitchId).performClick();
        assertTrue((bo.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1, JSON.parseObject(FileUtil.readFile("sheZhiVoStr"), SheZhiVo.class).getChangLiangTingFlag());
        ((RadioButton) d.findViewById(R.id.moShiId3)).performClick();
        assertEquals(3, JSON.parseObject(FileUtil.readFile(key), ConfigVo.class).getMoShi());
    }

    /** 最后一集播完：回到片头，提示听完了（不往下走） */
    @Test
    public void zuiHouYiJi() throws Exception {
        // Starting at index 1, shown in the title as episode 2, the test waits for playback to end
        // with the no-next-episode dialog.
        ActivityAiBoFang bo = daKaiBoFang("夜航电台", 1);
        deng(() -> "已听完，没有下一集了".equals(TestApp.duiHuaKuang()));
        assertEquals("2：第2集 远灯", text(bo, R.id.boTitleId));
        assertFalse(ExoUtil.isPlaying());
        // 手动点下一集：只提示
        Thread.sleep(2100);
        // The 下一集 button has no id, so TestApp.anNiu finds it by its text.
        TestApp.anNiu(bo.getWindow().getDecorView(), "下一集").performClick();
        assertEquals("没有下一集了", ShadowToast.getTextOfLatestToast());
    }

    /** 定时：按集数停、输入的出错处理、自动定时、按分钟（BoLuoJi 的秒表） */
    @Test
    public void dingShi() throws Exception {
        ActivityAiBoFang bo = daKaiBoFang("夜航电台", 0);

        // 按集数：1集，这一集播完就停，不往下走
        bo.findViewById(R.id.dingShiButId).performClick();
        View d = chuangKou();
        ((EditText) d.findViewById(R.id.jiShuTextId)).setText("1");
        // Starting with 1 in the episode field saves [1] as the recent episode list and keeps
        // isQiDong true until that episode ends.
        d.findViewById(R.id.qiDongDingShiId).performClick();
        assertTrue(GlobalData.isQiDong);
        assertEquals(Arrays.asList(1), GlobalData.sheZhiVo.getJiShuList());
        deng(() -> !GlobalData.isQiDong);
        assertFalse(ExoUtil.isPlaying());
        assertEquals("1：第1集 起锚", text(bo, R.id.boTitleId));

        // 输入出错：什么都没选、小时超过12、集数超过99
        bo.findViewById(R.id.dingShiButId).performClick();
        d = chuangKou();
        assertEquals("最近用过的集数", "1集停", ((TextView) d.findViewById(R.id.jiShuId1)).getText().toString());
        // Starting with nothing entered only shows a toast and leaves isQiDong false.
        d.findViewById(R.id.qiDongDingShiId).performClick();
        assertEquals("失败：请选择时间或集数", ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalData.isQiDong);
        EditText xiaoShi = d.findViewById(R.id.xiaoShiTextId);
        EditText jiShu = d.findViewById(R.id.jiShuTextId);
        // Hours above 12 are clamped to 12 with a dialog that has to be dismissed before the next
        // edit. Episode counts above 99 are clamped to 99 and clear the hours field.
        xiaoShi.setText("13");
        assertEquals("12", xiaoShi.getText().toString());
        assertEquals("最多12", TestApp.duiHuaKuang());
        TestApp.dianJi(android.content.DialogInterface.BUTTON_POSITIVE);
        jiShu.setText("123");
        assertEquals("99", jiShu.getText().toString());
        assertEquals("集数清掉小时", "", xiaoShi.getText().toString());

        // 自动定时开着：再播放时按上次的方式（1集）定时
        d.findViewById(R.id.ziDongDingShiSwitchId).performClick();
        d.findViewById(R.id.tv_cancel2).performClick();
        ExoUtil.startJuHe();
        assertTrue(GlobalData.isQiDong);
        assertEquals(1, GlobalData.jiShu);

        // 按分钟：1分钟 → 60000 毫秒、结束时刻是现在加1分钟，秒表每秒减1000，到0就停
        bo.findViewById(R.id.dingShiButId).performClick();
        d = chuangKou();
        ((EditText) d.findViewById(R.id.fenZhongTextId)).setText("1");
        assertEquals("分钟清掉集数", "", ((EditText) d.findViewById(R.id.jiShuTextId)).getText().toString());
        Date now = new Date();
        // For 1 minute, dingShiTime becomes 60000 and the end time is now plus one minute, counted
        // in minutes of the day and wrapped at 1440. At 23:59 that is (1439+1)%1440 = 0, i.e.
        // 00:00. The delta of 1 allows the minute to roll over between reading now and clicking.
        d.findViewById(R.id.qiDongDingShiId).performClick();
        assertEquals(0, GlobalData.jiShu);
        assertEquals(60000, GlobalData.dingShiTime);
        assertEquals((now.getHours() * 60 + now.getMinutes() + 1) % 1440, GlobalData.dingShiShi * 60 + GlobalData.dingShiFen, 1);
        assertEquals(Arrays.asList(1), GlobalData.sheZhiVo.getDingShiList());
        // Cutting the remaining time to 3000 ms lets the countdown, which subtracts 1000 per tick,
        // run out after about three ticks.
        GlobalData.dingShiTime = 3000;
        // 秒表到了写 -1、关定时；播放页每次刷新把负的时间归 0，按钮变回“定时”（只等 -1 会和刷新抢）
        deng(() -> !GlobalData.isQiDong && "定时".equals(text(bo, R.id.dingShiButId)));
        assertEquals(0, GlobalData.dingShiTime);
        assertFalse(ExoUtil.isPlaying());
    }

    /** 定时的规则（BoLuoJi.dingShiQi）：秒表只在按时间时走；换集时按集数减，按时刻比日期和时分 */
    @Test
    public void dingShiGuiZe() throws Exception {
        Date now = new Date();
        // dingShiQi is called directly, with no page open. The assertions show that true acts as a
        // countdown tick and false as an episode change; with jiShu 2, only the second change
        // returns true.
        GlobalData.isQiDong = true;
        GlobalData.jiShu = 2;
        GlobalData.dingShiTime = 1000;
        assertFalse("按集数时秒表不走", BoLuoJi.dingShiQi(true));
        assertEquals(1000, GlobalData.dingShiTime);
        assertFalse(BoLuoJi.dingShiQi(false));
        assertTrue("第2次换集停", BoLuoJi.dingShiQi(false));
        assertFalse(GlobalData.isQiDong);
        assertFalse("停了以后不再算", BoLuoJi.dingShiQi(false));

        // 按时刻：明天的同一时刻没到；今天已过的时刻到了
        GlobalData.isQiDong = true;
        GlobalData.jiShu = 0;
        // In time mode a tick subtracts 1000, so 600000 becomes 599000 while the date is tomorrow.
        // With today's date and the current hour and minute already reached, the call returns true
        // and marks the end with -1.
        GlobalData.dingShiTime = 600000;
        GlobalData.dingShiShi = now.getHours();
        GlobalData.dingShiFen = now.getMinutes();
        GlobalData.dingShiRiQi = DateUtil.addDay(now, 1);
        assertFalse(BoLuoJi.dingShiQi(false));
        assertEquals(599000, dingShiJian());
        GlobalData.dingShiRiQi = DateUtil.dateToStr();
        assertTrue(BoLuoJi.dingShiQi(false));
        assertEquals(-1, GlobalData.dingShiTime);

        // 没启动定时：什么都不算
        GlobalData.jiShu = 1;
        assertFalse(BoLuoJi.dingShiQi(false));
        assertEquals(1, GlobalData.jiShu);
    }

    /** 离线朗读：播放页【引擎】换到离线、选 MU_TTS（配置1066开着，没选过时在线读），Android 的 TextToSpeech 一段一段读；文稿和悬浮按钮；引擎不出声时停下 */
    @Test
    public void liXianLangDu() throws Exception {
        TestApp.dengLu();
        // Registers packageNameTTS with a TTS service, so the offline engine list can offer
        // MU_TTS.
        anZhuangYinQing(TtsLxLj.packageNameTTS);
        // 引擎在读时 isSpeaking 为真，秒表每秒把计数清零；Robolectric 的引擎总说没在读：先压住计数
        TtsLxLj.isDuanKaiCiShu = -1000;
        ActivityAiBoFang bo = langDu();
        assertTrue(GlobalData.isZaiXian);

        // 引擎列表：离线那页在引擎连上（onInit）后列出；选 MU_TTS，存进设置，按它建的引擎（连上后）接着在线读到的那段读
        TestApp.anNiu(bo.getWindow().getDecorView(), "引擎").performClick();
        View d = chuangKou();
        d.findViewById(R.id.liXianId).performClick();
        // Choosing the offline tab creates a TextToSpeech. onInit is fired through the shadow's
        // stored listener, and only after that does MU_TTS appear in the list.
        TestApp.dengDai(() -> TtsLxLj.textToSpeech != null);
        yinQing().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestApp.dengDai(() -> TestApp.anNiu(d.findViewById(R.id.ttsLiXianId), "MU_TTS") != null);
        // The old engine and the current paragraph index are kept, so the test can show that a new
        // engine was built and resumes at paragraph k.
        TextToSpeech jiu = TtsLxLj.textToSpeech;
        int k = TtsLxLj.duanLuoXuHao;
        ((RadioButton) TestApp.anNiu(d.findViewById(R.id.ttsLiXianId), "MU_TTS")).performClick();
        assertEquals(TtsLxLj.packageNameTTS, JSON.parseObject(FileUtil.readFile("sheZhiVoStr"), SheZhiVo.class).getTtsYinQing());
        assertTrue(TtsLxLj.textToSpeech != jiu);
        // Robolectric 的引擎收下一段就报读完（onStart/onDone，utteranceId 是段号）
        yinQing().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // yiTiaoTiao runs one main-thread task per step, so each spoken paragraph can be seen in
        // turn: paragraph k first, then k+1.
        yiTiaoTiao(() -> yinQing().getLastSpokenText() != null);
        assertEquals(TtsLxLj.textList.get(k), yinQing().getLastSpokenText());
        yiTiaoTiao(() -> TtsLxLj.textList.get(k + 1).equals(yinQing().getLastSpokenText()));
        assertTrue(GlobalData.isTtsBfq);
        assertFalse(GlobalData.isZaiXian);
        assertTrue("读着的时候拿着 Wi-Fi 锁（配置185）", wifiSuo());
        // Progress is saved as the paragraph number, so after reaching k+1 the file holds
        // String.valueOf(k + 1).
        assertEquals(String.valueOf(k + 1), jinDu());
        assertEquals(TtsLxLj.textList.size(), TtsLxLj.boTextListId.getAdapter().getCount());

        // 文稿滚开：出悬浮按钮，点它从看到的第一段读
        TtsLxLj.boTextListId.setSelection(10);
        BoFangTest.deng(() -> TtsLxLj.xuanFuAnNiu != null);
        Thread.sleep(150);
        TtsLxLj.xuanFuAnNiu.findViewById(R.id.textId).performClick();
        // The click removes the button and restarts reading at paragraph 10.
        assertNull(TtsLxLj.xuanFuAnNiu);
        assertEquals(TtsLxLj.textList.get(10), yinQing().getLastSpokenText());

        // 引擎一直不出声：秒表两次后重建引擎，四次后暂停并提示换主播
        TextToSpeech xin = TtsLxLj.textToSpeech;
        // Resetting the counter to 0 lets the silent-engine checks count. The test then waits for
        // the switch-voice dialog and checks that the engine was rebuilt, playback stopped and the
        // Wi-Fi lock released.
        TtsLxLj.isDuanKaiCiShu = 0;
        TestApp.dengDai(() -> "播放失败：请在MU_TTS里面，换一个主播！".equals(TestApp.duiHuaKuang()));
        assertTrue(TtsLxLj.textToSpeech != xin);
        assertFalse(ExoUtil.isPlaying());
        assertFalse(wifiSuo());
    }

    /** 在线朗读（配置1066为1，没选过时默认在线）：WebSocket 合成（替身 TtsZhan），ExoPlayer 接着放各段的音频 */
    @Test
    public void zaiXianLangDu() throws Exception {
        TestApp.dengLu();
        langDu();
        assertTrue(GlobalData.isZaiXian);
        // With no engine chosen, online reading starts with the first voice in the list, xiaoXiao.
        assertEquals("没选过主播：用列表的第一个", "xiaoXiao", GlobalData.sheZhiVo.getTtsYinQing());
        // 合成的段落（连同最后一次轮询收到的音频）存进缓存，交给 ExoPlayer
        String id = WebSocketLj.getTextId(TtsExoLj.ttsZhuBoVo, GlobalData.albumVoBo, 1, TtsLxLj.textList.get(1));
        TestApp.dengDai(() -> new java.io.File(FileUtil.getTtsPath() + id).length() > 44);
        assertTrue(TtsZhan.wenZiList.contains(TtsLxLj.textList.get(1)));
        // ExoPlayer 的时钟随主线程走（deng 往前推）：一段放完，接着放下一段，进度存下
        deng(() -> TtsLxLj.duanLuoXuHao >= 1);
        assertEquals(String.valueOf(TtsLxLj.duanLuoXuHao), jinDu());
    }

    /** 在线朗读的音频源（DataSourceFactoryByte 给 ExoPlayer 的）：再次打开（跳转）时从 DataSpec 的位置读，长度是剩下的 */
    @Test
    public void zaiXianYinPinTiaoZhuan() throws Exception {
        // Each of bytes 0..99 holds its own index, so a value read back shows the position it came
        // from.
        byte[] yin = new byte[100];
        for (int i = 0; i < yin.length; i++) {
            yin[i] = (byte) i;
        }
        DataSource yuan = new DataSourceFactoryByte(yin).createDataSource();
        // A first open and close come before the seek, so the test covers reopening the same
        // source.
        yuan.open(new DataSpec(Uri.EMPTY));
        yuan.close();
        // Reopening at position 40 with unset length returns 100 - 40 = 60 remaining bytes, and
        // the first byte read is 40.
        assertEquals(60, yuan.open(new DataSpec(Uri.EMPTY, 40, C.LENGTH_UNSET)));
        byte[] du = new byte[1];
        assertEquals(1, yuan.read(du, 0, 1));
        assertEquals(40, du[0]);
        yuan.close();
    }

    /** 没有离线引擎时听书（配置1669为1）：提示下载 → 引擎页：说明和语音包来自后台；下载引擎安装包去安装；语音包下载后交给引擎导入 */
    @Test
    public void yinQingXiaZai() throws Exception {
        TestApp.dengLu();
        // 在阅读页【引擎】选过离线引擎 MU_TTS（引擎连上才列出），后来把它卸了
        anZhuangYinQing(TtsLxLj.packageNameTTS);
        ActivityAi1KanShu kanShu = benDiShu();
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "引擎").performClick();
        // Util.dialog is the dialog the 引擎 button just opened; its ttsLiXianId container holds the
        // offline engine list.
        View lieBiao = Util.dialog.findViewById(R.id.ttsLiXianId);
        TestApp.dengDai(() -> TtsLxLj.textToSpeech != null);
        yinQing().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestApp.dengDai(() -> TestApp.anNiu(lieBiao, "MU_TTS") != null);
        TestApp.anNiu(lieBiao, "MU_TTS").performClick();
        shadowOf(TestApp.app.getPackageManager()).deletePackage(TtsLxLj.packageNameTTS);
        TestApp.anNiu(kanShu.getWindow().getDecorView(), "听书").performClick();
        assertEquals("请先下载离线朗读引擎。", TestApp.duiHuaKuang());
        TestApp.dianJi(android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming the prompt starts ActivityTtsXiaZaiX. Its list loads in the background, so
        // the test waits for an adapter.
        ActivityTtsXiaZaiX ye = TestApp.daKai(ActivityTtsXiaZaiX.class);
        ListView list = ye.findViewById(R.id.listId);
        TestApp.dengDai(() -> list.getAdapter() != null);
        assertEquals("先安装MU_TTS_X，再下载语音包导入它。", text(ye, R.id.neiRongId));
        assertEquals("关着的语音包不列出", 2, list.getAdapter().getCount());

        // 进来就要下载引擎（isXiaZai）：两个地址都开着；下载完交给安装器（FileProvider 的地址）
        View d = chuangKou();
        assertEquals("是否下载MU_TTS_X", ((TextView) d.findViewById(R.id.textId)).getText().toString());
        // The page opens the engine download prompt by itself. xiaZai1Id starts the first
        // download, whose install intent carries a content URI ending in MU_TTSX.apk.
        d.findViewById(R.id.xiaZai1Id).performClick();
        TestApp.dengDai(() -> shadowOf(TestApp.app).peekNextStartedActivity() != null);
        Intent anZhuang = shadowOf(TestApp.app).getNextStartedActivity();
        assertEquals("content", anZhuang.getData().getScheme());
        assertTrue(anZhuang.getData().toString().endsWith("MU_TTSX.apk"));

        // 语音包：没下载时只有一个地址；下载完，引擎已装上就交给它导入
        anZhuangYinQing(TtsLxLj.packageNameXinTTS);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        d = chuangKou();
        assertEquals(View.GONE, d.findViewById(R.id.xiaZai2Id).getVisibility());
        d.findViewById(R.id.xiaZai1Id).performClick();
        // The test waits until the file named after the pack holds "1", which marks the download
        // as finished.
        TestApp.dengDai(() -> "1".equals(FileUtil.readFileNei("yyb1MU_TTS_X-xiaoYu.zip")));
        Intent daoRu = null;
        // Every for-result start is drained and only the one with request code 678 is kept, so
        // other starts from the page do not affect the check. daoRu stays null if no match was
        // found, and getPackage then throws.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(ye).getNextStartedActivityForResult()) != null; ) {
            daoRu = r.requestCode == 678 ? r.intent : daoRu;
        }
        assertEquals(TtsLxLj.packageNameXinTTS, daoRu.getPackage());
        assertEquals("application/zip", daoRu.getType());
        assertTrue(daoRu.getData().toString().endsWith("MU_TTS_X-xiaoYu.zip"));
        // 再点：问是否重新导入
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("您已导入过该语音包，是否重新导入？", TestApp.duiHuaKuang());

        // 离开这页：引擎已装上，设为离线朗读引擎
        TestApp.guanBi(ye);
        assertEquals(TtsLxLj.packageNameXinTTS, GlobalData.sheZhiVo.getTtsYinQing());
    }

    // ---------------- 共用 ----------------

    /** 一本本地书（一章，多段），在阅读页点“听书” → 朗读的播放页 */
    private static ActivityAiBoFang langDu() throws Exception {
        // Opens the local book, clicks 听书 by its text, and opens the player page from the next
        // started intent.
        TestApp.anNiu(benDiShu().getWindow().getDecorView(), "听书").performClick();
        return TestApp.daKai(ActivityAiBoFang.class);
    }

    /** 一本本地书（一章，多段）的阅读页 */
    private static ActivityAi1KanShu benDiShu() throws Exception {
        // 存储空间：StatFs 由 Robolectric 给出（默认 0，播放页要 300 MB）；给 400 MB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // One chapter heading followed by 30 numbered paragraphs gives the transcript enough rows
        // to scroll to row 10.
        StringBuilder shu = new StringBuilder("第1章 江边\n");
        for (int i = 1; i <= 30; i++) {
            shu.append("第").append(i).append("段，江水向东流去。\n");
        }
        return KanShuTest.benDiShu("江边.txt", shu.toString());
    }

    /** WifiUtil 拿着 Wi-Fi 锁 */
    static boolean wifiSuo() {
        try {
            // wifiLock is read by reflection and a null lock counts as not held. Reflection errors
            // are rethrown unchecked, so callers need no throws clause.
            java.lang.reflect.Field f = WifiUtil.class.getDeclaredField("wifiLock");
            f.setAccessible(true);
            android.net.wifi.WifiManager.WifiLock suo = (android.net.wifi.WifiManager.WifiLock) f.get(null);
            return suo != null && suo.isHeld();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 装上一个朗读引擎：包 bao 带一个接 TTS_SERVICE 的服务 */
    private static void anZhuangYinQing(String bao) {
        // Registers the package plus a service bao + ".YinQing" whose intent filter answers
        // TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE in the default category, which is how TTS
        // engines are found.
        PackageInfo info = new PackageInfo();
        info.packageName = bao;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = bao;
        ShadowPackageManager pm = shadowOf(TestApp.app.getPackageManager());
        pm.installPackage(info);
        ComponentName fuWu = new ComponentName(bao, bao + ".YinQing");
        pm.addServiceIfNotPresent(fuWu);
        IntentFilter tts = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        tts.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(fuWu, tts);
    }

    /** 主线程的消息一条一条处理，每条前等 120 毫秒（真引擎读一段要些时间；TtsLxLj.start 100 毫秒内不重读） */
    private static void yiTiaoTiao(java.util.function.BooleanSupplier tiaoJian) throws Exception {
        // Up to 300 rounds of 120 ms, about 36 seconds. Unlike dengDai there is no final idle, and
        // only one queued task runs per round.
        for (int i = 0; i < 300 && !tiaoJian.getAsBoolean(); i++) {
            Thread.sleep(120);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertTrue("超时", tiaoJian.getAsBoolean());
    }

    /** 存下的朗读进度（段号） */
    private static String jinDu() {
        // The key joins currentTime with the searched item's id and core; the stored value is the
        // paragraph number as a string.
        return FileUtil.readFile("currentTime" + GlobalData.searchVoBo.getId() + GlobalData.searchVoBo.getCore());
    }

    private static ShadowTextToSpeech yinQing() {
        // Shadow.extract returns the shadow of whatever engine TtsLxLj holds at the time of the
        // call, so it follows engine rebuilds.
        return Shadow.extract(TtsLxLj.textToSpeech);
    }

    /** 秒表走一下，返回剩下的毫秒 */
    private static int dingShiJian() {
        // Passing true counts as one countdown tick; the remaining time is then read back.
        BoLuoJi.dingShiQi(true);
        return GlobalData.dingShiTime;
    }

    /** 最近打开的底部弹框（Util.getDialog）的内容 */
    static View chuangKou() {
        // Returns the latest dialog's decor view whether or not that dialog is still showing, so
        // callers open the dialog just before calling.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
