/*
 * Finds, downloads and loads the plugin jar that supplies a TsInterface and an optional
 * TtsInterface implementation. jianCeJarVersion and xiaZaiJar lead to xiaZai, which either loads
 * the saved jar when its version matches or fetches a list of addresses and tries them in turn;
 * getJarVersion can load the saved jar without any network call. Both paths end in jiaZai, which
 * sets GlobalData.tsInterface, GlobalData.ttsApi and jarVersionBenDi together. The saved file name
 * and version are kept through FileUtil under jarFileBenDi and jarVersionBenDi, and the two
 * synchronized methods share the class lock, so a download and a local load never overlap.
 */
package cn.ms.util;

import cn.ms.common.waibu.TsInterface;
import cn.ms.common.waibu.TtsInterface;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * 插件jar包：检测版本、下载、加载
 * The remote version is GlobalData.jarVersionYuanCheng (config 188 "jarVersion"). The download
 * addresses come from BE /FileApi/getDowloadUrl with leiXing=jar, the same list AppSjLj uses for
 * the app. The jar is kept in the app's files dir (names with ".jar" survive FileUtil.deleteNeiBu),
 * and its implementation classes are named by META-INF/services entries inside the jar.
 */
public class JarUtil {

    private static String tag = "JarUtil接口";

    /** 测试插件：true时下载测试版的插件（账号页面的测试按钮） */
    public static boolean isCeShiTemp = false;

    /** 本地已加载的插件版本，空则表示没有插件 */
    public static String jarVersionBenDi;

    /**
     * 本地插件的版本号
     * @param jiaZai true时先把本地已下载的插件加载进来
     */
    public static String getJarVersion(boolean jiaZai) {
        // Loading is skipped once tsInterface is set. A load failure is only logged, and the
        // method returns whatever version is already recorded, or "" when nothing has loaded.
        if (jiaZai && GlobalData.tsInterface == null) {
            try {
                jiaZaiBenDi();
            } catch (Exception e) {
                CommonUtil.i(tag, "", e);
            }
        }
        return jarVersionBenDi == null ? "" : jarVersionBenDi;
    }

    /**
     * 检测插件版本，不同时下载
     * @param xianShi 是否弹窗显示结果（用户点击时）
     * @param qiangZhi 是否强制重新下载
     * @param xinCheng 是否在新线程中执行
     */
    public static void jianCeJarVersion(boolean xianShi, boolean qiangZhi, boolean xinCheng) {
        // Reads GlobalData.jarVersionYuanCheng as it is at call time.
        xiaZaiJar(xianShi, GlobalData.jarVersionYuanCheng, qiangZhi, xinCheng);
    }

    /**
     * 下载插件并加载
     * @param version 远程版本
     */
    public static void xiaZaiJar(final boolean xianShi, final String version, final boolean qiangZhi, boolean xinCheng) {
        // With xinCheng the method calls itself on a new thread with xinCheng false, so the
        // download never runs on the caller's thread and never starts a second thread.
        if (xinCheng) {
            new Thread() {
                @Override
                public void run() {
                    xiaZaiJar(xianShi, version, qiangZhi, false);
                }
            }.start();
            return;
        }
        String msg;
        // Every failure, including the one xiaZai throws after all addresses fail, becomes the
        // message text, so nothing reaches the caller.
        try {
            msg = xiaZai(version, qiangZhi);
        } catch (Exception e) {
            LogUtilHou.i(tag, "插件下载失败", e);
            msg = "插件下载失败：" + e.getMessage();
        }
        if (xianShi) {
            final String msgTemp = msg;
            // The dialog is closed and the message shown through GlobalData.handler, because this
            // code may be running on a background thread.
            GlobalData.handler.post(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.cancel();
                    Util.showModal(msgTemp);
                }
            });
        }
    }

    private static synchronized String xiaZai(String version, boolean qiangZhi) throws Exception {
        String benDi = FileUtil.readFileNei("jarVersionBenDi");
        // 版本相同且本地文件存在：只加载，不下载
        if (!qiangZhi && (StringUtil.isEmpty(version) || version.equals(benDi)) && jiaZaiBenDi()) {
            return "插件已是最新版本：" + jarVersionBenDi;
        }
        Map<String, String> map = new HashMap<>();
        map.put("leiXing", "jar");
        map.put("version", version);
        // isCeShiTemp both asks for the test build and adds a suffix to the local file name.
        map.put("ceShi", isCeShiTemp ? "1" : "");
        String returnData = HttpUtil.sendPostHouTai("插件下载接口-", GlobalData.houTaiUrl + "/FileApi/getDowloadUrl", map);
        JSONObject jsonObject = JSON.parseObject(returnData);
        // Any status other than 200 ends the attempt with the server's message.
        if (jsonObject.getInteger("status") != 200) {
            throw new RuntimeException(jsonObject.getString("message"));
        }
        JSONArray aList = jsonObject.getJSONObject("data").getJSONArray("aList");
        // This is the error thrown when the list is empty; otherwise the last address's failure
        // replaces it.
        Exception error = new RuntimeException("没有下载地址");
        for (int i = 0; i < aList.size(); i++) {
            JSONObject vo = aList.getJSONObject(i);
            // An entry without its own version falls back to the requested one; for example,
            // version 816 in test mode names the file chaJian816CeShi.jar.
            String versionXin = StringUtil.isEmpty(vo.getString("version")) ? version : vo.getString("version");
            String fileName = "chaJian" + versionXin + (isCeShiTemp ? "CeShi" : "") + ".jar";
            File file = new File(GlobalData.contextTemp.getFilesDir(), fileName);
            try {
                HttpUtil.sendGetFile(tag, fileName, vo.getString("url"), null, i);
                // Loading right after the download checks that the jar holds a TsInterface before
                // anything is recorded.
                jiaZai(file, versionXin);
            } catch (Exception e) {
                // A failed download or load removes the file and moves on to the next address.
                file.delete();
                error = e;
                continue;
            }
            // 记录本地版本，删除旧的插件文件
            String fileJiu = FileUtil.readFileNei("jarFileBenDi");
            // The old jar is removed only after the new one has loaded. It is not removed when the
            // name is unchanged, since that would delete the file just written.
            if (StringUtil.isNotEmpty(fileJiu) && !fileJiu.equals(fileName)) {
                new File(GlobalData.contextTemp.getFilesDir(), fileJiu).delete();
            }
            // Saving the file name and version lets the next start load this jar through
            // jiaZaiBenDi.
            FileUtil.saveFileNei("jarFileBenDi", fileName);
            FileUtil.saveFileNei("jarVersionBenDi", versionXin);
            return "插件更新成功：" + versionXin;
        }
        throw error;
    }

    /** 加载本地已下载的插件，没有时返回false */
    private static synchronized boolean jiaZaiBenDi() throws Exception {
        // Returns false without throwing when no file was recorded or the file is gone; a failure
        // inside jiaZai is thrown.
        String fileName = FileUtil.readFileNei("jarFileBenDi");
        if (StringUtil.isEmpty(fileName)) {
            return false;
        }
        File file = new File(GlobalData.contextTemp.getFilesDir(), fileName);
        if (!file.exists()) {
            return false;
        }
        // An existing file with a plugin already loaded counts as success without a reload.
        if (GlobalData.tsInterface == null) {
            jiaZai(file, FileUtil.readFileNei("jarVersionBenDi"));
        }
        return true;
    }

    /**
     * 加载jar：父加载器是app的加载器，插件里的类才能转成app的接口
     */
    private static void jiaZai(File file, String version) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, JarUtil.class.getClassLoader());
        TsInterface ts = null;
        // Only the first TsInterface listed in the jar's service file is used.
        Iterator<TsInterface> it = ServiceLoader.load(TsInterface.class, loader).iterator();
        if (it.hasNext()) {
            ts = it.next();
        }
        if (ts == null) {
            // The loader is closed and the globals are left untouched, so a previously loaded
            // plugin stays active.
            loader.close();
            throw new RuntimeException("插件内没有TsInterface的实现");
        }
        TtsInterface tts = null;
        try {
            Iterator<TtsInterface> it2 = ServiceLoader.load(TtsInterface.class, loader).iterator();
            if (it2.hasNext()) {
                tts = it2.next();
            }
        } catch (Throwable e) {
            CommonUtil.i(tag, "插件内没有TtsInterface");
        }
        // These assignments happen only after a TsInterface is found, so the version and the
        // interfaces change together.
        GlobalData.tsInterface = ts;
        GlobalData.ttsApi = tts;
        jarVersionBenDi = version;
        CommonUtil.i(tag, "插件加载成功：" + version);
    }
}
