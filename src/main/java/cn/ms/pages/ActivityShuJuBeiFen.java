/*
 * Backs up and restores app data against a remote store, and edits the settings that drive
 * automatic uploads. Three buttons each start a worker thread. The query compares each getQiTaMap
 * entry by md5 against the listing from selectQiTa and a per-key uploadMd5 marker. The upload
 * pushes changed entries and local book files, and the download pulls changed entries and missing
 * book files. Workers post screen updates through GlobalData.handler and close LoadingDialog in
 * finally; the switches and the interval dialog write static fields of WangPanAlBeiFenLj and
 * persist them with FileUtil.saveFile.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.vo.KeyVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据备份
 */
public class ActivityShuJuBeiFen extends MyActivity {
    /**
     * Log tag passed to CommonUtil.i by the download worker.
     */
    String tag = "ActivityShuJuBeiFen接口";
    /**
     * Activity context used by jianCeShiJianClick when it builds the interval dialog.
     */
    Context context;
    /**
     * Mirrors WangPanAlBeiFenLj.ziDongShangChuanFlag and is set from onCreate and ziDongClick.
     */
    Switch ziDongSwitchId;
    /**
     * Mirrors WangPanAlBeiFenLj.shuJiWifiFlag and is set from onCreate and wifiClick.
     */
    Switch wifiSwitchId;
    /**
     * Report area of the page; workers overwrite it with progress and results, as HTML for the
     * query and plain text for upload and download.
     */
    TextView textId;
    TextView biaoTiId;
    /**
     * linerId and shuJuShuoMingId are shown in turn: linerId while auto upload is on,
     * shuJuShuoMingId while it is off.
     */
    LinearLayout linerId;
    /**
     * Shows the check interval on the page; the dialog listeners keep it in step with the dialog's
     * own label.
     */
    TextView shiJianTextId;
    TextView shuJuShuoMingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shu_ju_bei_fen);
        context = this;
        ziDongSwitchId = (Switch) findViewById(R.id.ziDongSwitchId);
        wifiSwitchId = (Switch) findViewById(R.id.wifiSwitchId);
        textId = (TextView) findViewById(R.id.textId);
        biaoTiId = (TextView) findViewById(R.id.biaoTiId);
        linerId = (LinearLayout) findViewById(R.id.linerId);
        shiJianTextId = (TextView) findViewById(R.id.shiJianTextId);
        shuJuShuoMingId = (TextView) findViewById(R.id.shuJuShuoMingId);
        TextView shuoMingId = (TextView) findViewById(R.id.shuoMingId);

        //初始化
        if (WangPanAlBeiFenLj.ziDongShangChuanFlag == 1) {
            ziDongSwitchId.setChecked(true);
            shuJuShuoMingId.setVisibility(View.GONE);
        } else {
            ziDongSwitchId.setChecked(false);
            linerId.setVisibility(View.GONE);
        }
        if (WangPanAlBeiFenLj.shuJiWifiFlag == 1) {
            wifiSwitchId.setChecked(true);
        } else {
            wifiSwitchId.setChecked(false);
        }

        // jianCeUploadHour is one step count covering two units: 1 to 6 mean that many tens of
        // minutes, and above 6 means (value minus 6) hours. Example: 3 shows 30分钟, 6 shows 60分钟, 7
        // shows 1小时 and 30 shows 24小时. The dialog below repeats the same rule.
        int jianCeUploadHour = WangPanAlBeiFenLj.jianCeUploadHour;
        if (jianCeUploadHour > 6) {
            shiJianTextId.setText((jianCeUploadHour - 6) + "小时");
        } else {
            shiJianTextId.setText((jianCeUploadHour * 10) + "分钟");
        }
        // Paired with WangPanAlBeiFenLj.shutdown in onDestroy.
        WangPanAlBeiFenLj.initXc();

        // shuoMingId gets new text only when the config object for "1899" has kaiGuan equal to
        // "1". Writing "1".equals first lets a missing kaiGuan keep the layout text.
        JSONObject neiJianConfigJson = YeWuUtil.getPzConfigJson("1899");
        if ("1".equals(neiJianConfigJson.getString("kaiGuan"))) {
            shuoMingId.setText(neiJianConfigJson.getString("value"));
        }

        // Keeps the display from sleeping for as long as this page is open, including while a
        // worker runs; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart to initXc in onCreate; the worker threads are not joined before it runs.
        WangPanAlBeiFenLj.shutdown();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 查询
     *
     * @param view
     */
    public void chaXunClick(View view) {
        // Builds a read-only status report without transferring anything. The guards run in order:
        // the 2000 ms repeat check on the key "chaXunClick", where a true result from quChong
        // rejects the click with a notice, then kongJianTiShi, whose true result ends the click
        // with no message from this method.
        if (CommonUtil.quChong("chaXunClick", 2000)) {
            Util.showModal("2秒内只能点击一次，请稍等一会。");
            return;
        }
        if (WangPanAlBeiFenLj.kongJianTiShi()) {
            return;
        }

        // Shown on the UI thread before the worker starts. Both the posted runnable and the
        // finally block cancel it, so it closes on success and on failure.
        LoadingDialog.show();

        // Remote calls and file reads run off the UI thread; textId is touched only inside the
        // runnable posted to GlobalData.handler.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder result = new StringBuilder();
                    // Remote listing keyed like getQiTaMap. Each entry object supplies md5 and
                    // time here, fileId in the upload and url in the download.
                    JSONObject allJSON = WangPanAlBeiFenLj.selectQiTa();
                    boolean shangChuanFlag = false;
                    boolean xiaZaiFlag = false;
                    // getQiTaMap maps each backup key to the label printed in the report.
                    Set<Map.Entry<String, String>> entrySet = WangPanAlBeiFenLj.getQiTaMap().entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // getValueMd5 gives the entry's current md5 under "md5"; the upload also
                        // reads its data under "value".
                        JSONObject valueMd5 = WangPanAlBeiFenLj.getValueMd5(key);
                        String md5 = valueMd5.getString("md5");

                        JSONObject iiJson = allJSON.getJSONObject(key);
                        // A null entry means the remote side has nothing for this key. That branch
                        // sets neither flag, so a missing key never triggers the combined
                        // upload-then-download hint.
                        if (iiJson != null) {
                            //线上有数据
                            String uploadMd5 = FileUtil.readFileNei(key + "uploadMd5");
                            // The marker under key + "uploadMd5" holds the md5 of the last version
                            // this device uploaded or downloaded. If local differs from the
                            // marker, local changed and the report asks for an upload. If the
                            // marker equals local but the remote differs, the report asks for a
                            // download. If all three are equal, the key is in sync. Example:
                            // marker A, local A, remote B gives the download hint.
                            if (md5.equals(uploadMd5)) {
                                if (md5.equals(iiJson.getString("md5"))) {
                                    result.append("<div>" + value + "：本地和云端数据相同<br>");
                                } else {
                                    result.append("<div><span  style='color:#FF6600;'>" + value + "：云端数据有变化，请下载</span><br>");
                                    xiaZaiFlag = true;
                                }
                            } else {
                                result.append("<div><span  style='color:#FF6600;'>" + value + "：本地数据有变化，请上传</span><br>");
                                shangChuanFlag = true;
                            }
                            // The time of the remote copy is listed for every key that exists
                            // remotely, whatever the comparison gave.
                            result.append("上传时间：" + iiJson.getString("time") + "</div>");
                        } else {
                            //线上没有数据
                            result.append("<div><span  style='color:#FF6600;'>" + value + "：云端没有数据，请上传</div></span>");
                        }
                    }

                    //书籍源文件
                    List<String> butShangChuanList = new ArrayList<>();
                    // yiShangChuan counts books with no owned alDlId whose file exists, and the
                    // report prints it as the not-yet-uploaded count. kaiYuanSum counts books with
                    // an owned alDlId whose file is missing.
                    int yiShangChuan = 0;
                    int kaiYuanSum = 0;
                    Iterator<SearchVo> shouCangIterator = GlobalData.shouCangList.iterator();
                    while (shouCangIterator.hasNext()) {
                        SearchVo next = shouCangIterator.next();
                        // Only entries of GlobalData.shouCangList whose core equals
                        // GlobalData.kanShuBenDi are treated as book source files; all others are
                        // skipped.
                        if (GlobalData.kanShuBenDi.equals(next.getCore())) {
                            //本地书籍
                            String alDlId = next.getBeiYong6();
                            // beiYong6 counts as the alDlId only when it ends with
                            // GlobalData.sysUserVo's getAlDlId; otherwise it is cleared, so a book
                            // carrying another user's id is handled as never uploaded. The upload
                            // and download scans apply the same rule.
                            if (StringUtil.isNotEmpty(alDlId)) {
                                if (!alDlId.endsWith(GlobalData.sysUserVo.getAlDlId())) {
                                    alDlId = null;
                                }
                            }

                            // fromUrl is used as the local file path of the book.
                            File directory = new File(next.getFromUrl());
                            // With no owned alDlId, an existing file is counted as uploadable and
                            // a missing one is listed by path as impossible to upload. With an
                            // owned alDlId, only a missing file matters, and it is counted in
                            // kaiYuanSum.
                            if (StringUtil.isEmpty(alDlId)) {
                                //真的本地
                                if (!directory.exists()) {
                                    //文件不存在
                                    butShangChuanList.add(next.getFromUrl());
                                } else {
                                    yiShangChuan++;
                                }
                            } else {
                                //已上传到网盘的
                                if (!directory.exists()) {
                                    //文件不存在
                                    kaiYuanSum++;
                                }
                            }
                        }
                    }

                    result.append("书籍源文件：未上传的共" + yiShangChuan + "本。<br>");
                    // The name list is printed only when at least one book could not be uploaded.
                    int butShangChuanListSize = butShangChuanList.size();
                    if (butShangChuanListSize != 0) {
                        result.append("书籍源文件：不能上传的共" + butShangChuanListSize + "本(没有本地文件)<br>");
                        result.append("名单：<br>");
                        Iterator<String> butShangChuanIterator = butShangChuanList.iterator();
                        while (butShangChuanIterator.hasNext()) {
                            String next = butShangChuanIterator.next();
                            // Strips the storage root, so only the part of each path below
                            // FileUtil.getCunChuPath() is listed.
                            next = next.replace(FileUtil.getCunChuPath(), "");
                            result.append(next + "<br>");
                        }
                    }
                    result.append("<div>书籍源文件：已上传-未下载的共" + kaiYuanSum + "本。</div>");

                    String resultStr;
                    // When one key needs an upload and another needs a download, a hint to upload
                    // first is put in front of the whole report.
                    if (shangChuanFlag && xiaZaiFlag) {
                        String sss = "<span  style='color:#FF6600;'>友情提示：请先上传，然后再下载</span><br>" + result;
                        resultStr = sss;
                    } else {
                        resultStr = result.toString();
                    }
                    // Copied into a final local so the inner Runnable can capture it.
                    String finalSs = resultStr;
                    //切换到主线程操作
                    GlobalData.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Html.fromHtml turns the div, span and br markup built above into
                            // styled text.
                            textId.setText(Html.fromHtml(finalSs));
                            LoadingDialog.cancel();
                        }
                    });
                } catch (Exception e) {
                    String message = e.getMessage();
                    // Errors whose message contains "失败ts" skip returnErrorJieXi. Every error,
                    // including one with a null message, still reaches showModalXc with the
                    // prefix. Upload and download handle errors the same way.
                    if (message == null || !message.contains("失败ts")) {
                        ApiResponse.returnErrorJieXi("查询接口-", e);
                    }
                    Util.showModalXc("查询接口-" + message);
                } finally {
                    LoadingDialog.cancel();
                }
            }
        };
        thread.start();
    }

    /**
     * 上传
     *
     * @param view
     */
    public void uploadClick(View view) {
        // The guards run in order: the 2000 ms repeat check on "uploadClick", then kongJianTiShi,
        // then the uploadSuo flag, which refuses a manual upload while an automatic one is
        // running.
        if (CommonUtil.quChong("uploadClick", 2000)) {
            Util.showModal("2秒内只能点击一次，请稍等一会。");
            return;
        }
        if (WangPanAlBeiFenLj.kongJianTiShi()) {
            return;
        }
        if (WangPanAlBeiFenLj.uploadSuo) {
            Util.showModal("自动上传-任务正在执行，请稍等一会。");
            return;
        }

        // textId and the dialog both show the in-progress text until the worker posts its first
        // report.
        textId.setText("上传中...");
        LoadingDialog.show("上传中...");

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    //删除不用的文件
                    List<KeyVo> selectByTypeList = KeyMapper.getListLike("deleteYunDuan");
                    // Pending deletions are the KeyMapper rows matched by "deleteYunDuan". Each
                    // row's value goes to deleteFile, and the row is removed only after that call
                    // returns. A failing delete therefore keeps its row and ends the whole upload
                    // in the catch block.
                    for (KeyVo keyVo : selectByTypeList) {
                        WangPanAlBeiFenLj.deleteFile(keyVo.getValue());
                        KeyMapper.delete(keyVo.getId());
                    }

                    // One builder collects the report for book files and other entries alike.
                    StringBuilder result = new StringBuilder();

                    //上传书籍源文件
                    List<SearchVo> sourceList = new ArrayList<>();
                    // Books are uploaded when they have no alDlId owned by the current user and
                    // their file exists. This is the same set the query counts as not yet
                    // uploaded.
                    Iterator<SearchVo> iteratorSource = GlobalData.shouCangList.iterator();
                    while (iteratorSource.hasNext()) {
                        SearchVo next = iteratorSource.next();
                        if (GlobalData.kanShuBenDi.equals(next.getCore())) {
                            //本地书籍
                            String alDlId = next.getBeiYong6();
                            if (StringUtil.isNotEmpty(alDlId)) {
                                if (!alDlId.endsWith(GlobalData.sysUserVo.getAlDlId())) {
                                    alDlId = null;
                                }
                            }
                            if (StringUtil.isEmpty(alDlId) && new File(next.getFromUrl()).exists()) {
                                sourceList.add(next);
                            }
                        }
                    }
                    int sourceListSize = sourceList.size();
                    for (int jj = 0; jj < sourceListSize; jj++) {
                        SearchVo searchVo = sourceList.get(jj);
                        // Books go up one by one in list order, each with false as the second
                        // argument. An exception stops the rest and jumps to the catch block.
                        WangPanAlBeiFenLj.uploadShuJiDuo(searchVo, false);
                        // jinDu is a fresh variable on each pass, so each posted Runnable shows
                        // its own count.
                        int jinDu = jj + 1;
                        if (jinDu == sourceListSize) {
                            // The book summary is added to the report only after the last
                            // book is uploaded.
                            result.append("书籍源文件：上传成功-共" + sourceListSize + "本\n\n");
                        }
                        // Snapshot taken on the worker; it stays empty until the last pass.
                        // Example with 3 books: the posts show 已上传1本-共3本 and then 2本, and the
                        // third replaces the progress line with the summary. With no books,
                        // nothing is posted and no summary is added.
                        String baoGao = result.toString();
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                textId.setText("书籍源文件：上传进度-已上传" + jinDu + "本-共" + sourceListSize + "本");
                                if (jinDu == sourceListSize) {
                                    textId.setText(baoGao);
                                }
                            }
                        });
                    }

                    //其它文件
                    JSONObject allJSON = WangPanAlBeiFenLj.selectQiTa();
                    // Other entries are uploaded after the book files, using the remote listing
                    // read just above.
                    Set<Map.Entry<String, String>> entrySet = WangPanAlBeiFenLj.getQiTaMap().entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        JSONObject valueMd5 = WangPanAlBeiFenLj.getValueMd5(key);
                        String md5 = valueMd5.getString("md5");
                        // The entry's data to upload; md5 is its hash.
                        String szFile = valueMd5.getString("value");
                        // The remote name is the key, an underscore, the md5 and ".da", so the
                        // name changes whenever the data changes.
                        String szFileName = key + "_" + md5 + ".da";

                        String uploadMd5 = FileUtil.readFileNei(key + "uploadMd5");
                        // A matching marker means the data has not changed since the last sync, so
                        // nothing is uploaded even if the remote copy differs.
                        if (md5.equals(uploadMd5)) {
                            result.append(value + "：本地数据没有变化，不用上传。\n\n");
                        } else {
                            // When the remote md5 equals local, no upload is needed, but the
                            // marker is still written below.
                            JSONObject iiJson = allJSON.getJSONObject(key);
                            if (iiJson != null) {
                                //线上有数据
                                if (md5.equals(iiJson.getString("md5"))) {
                                    result.append(value + "：本地和云端数据相同，不用上传。\n\n");
                                } else {
                                    // The fileId of the existing remote copy goes to uploadQiTa;
                                    // null is passed when the listing has no entry for the key.
                                    String fileId = iiJson.getString("fileId");
                                    WangPanAlBeiFenLj.uploadQiTa(szFileName, szFile, fileId);
                                    result.append(value + "：已上传成功\n\n");
                                }
                            } else {
                                WangPanAlBeiFenLj.uploadQiTa(szFileName, szFile, null);
                                result.append(value + "：已上传成功\n\n");
                            }
                            // Runs for every branch inside this else, so afterwards the query
                            // reports the key as in sync. An upload exception skips it, and the
                            // marker keeps its old value.
                            FileUtil.saveFileNei(key + "uploadMd5", md5);
                        }

                        //切换到主线程操作
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // result is read when this runs on the UI thread, so the text
                                // shows everything appended up to then, book summary included.
                                textId.setText(result.toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null || !message.contains("失败ts")) {
                        ApiResponse.returnErrorJieXi("上传接口-", e);
                    }
                    Util.showModalXc("上传接口-" + message);
                } finally {
                    // Saved in finally, so the current time in milliseconds is recorded even when
                    // the upload failed.
                    FileUtil.saveFile("uploadTime", (new Date().getTime()) + "");
                    LoadingDialog.cancel();
                }
            }
        };
        thread.start();
    }

    /**
     * 下载
     *
     * @param view
     */
    public void downloadClick(View view) {
        // The guards differ from the upload's. Util.isNetworkShow comes first and ends the click
        // when it returns true. There is no kongJianTiShi check, and uploadSuo still blocks a
        // download while an automatic upload runs.
        if (Util.isNetworkShow()) {
            return;
        }
        if (CommonUtil.quChong("downloadClick", 2000)) {
            Util.showModal("2秒内只能点击一次，请稍等一会。");
            return;
        }
        if (WangPanAlBeiFenLj.uploadSuo) {
            Util.showModal("自动上传-任务正在执行，请稍等一会。");
            return;
        }

        textId.setText("下载中...");
        LoadingDialog.show("下载中...");

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder result = new StringBuilder();
                    // Other entries are handled before book files, against the same kind of remote
                    // listing as the query.
                    JSONObject allJSON = WangPanAlBeiFenLj.selectQiTa();
                    Set<Map.Entry<String, String>> entrySet = WangPanAlBeiFenLj.getQiTaMap().entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        JSONObject iiJson = allJSON.getJSONObject(key);

                        // Only the local md5 and the remote md5 are compared; the uploadMd5 marker
                        // is not read. A local change not yet uploaded is therefore replaced
                        // whenever the remote copy differs.
                        if (iiJson != null) {
                            //线上有数据
                            JSONObject valueMd5 = WangPanAlBeiFenLj.getValueMd5(key);
                            String md5 = valueMd5.getString("md5");
                            if (md5.equals(iiJson.getString("md5"))) {
                                result.append(value + "：本地和云端数据相同，不用下载。\n\n");
                            } else {
                                CommonUtil.i(tag, "开始下载=" + key);
                                // The content at the remote entry's url is fetched and handed to
                                // slsChuLi with the key before it is stored.
                                String url = iiJson.getString("url");
                                String downloadJson = WangPanAlBeiFenLj.xiaZaiQiTa(url);
                                CommonUtil.slsChuLi(key, downloadJson, true);
                                // Two keys also refresh memory state. For shouCangListStr,
                                // GlobalData.shouCangList is written through ShouCangMapper. For
                                // jingHuaStr, the text is parsed into JingHuaVo objects that
                                // replace GlobalData.jingHuaList.
                                if ("shouCangListStr".equals(key)) {
                                    ShouCangMapper.setListQuan(GlobalData.shouCangList);
                                } else if ("jingHuaStr".equals(key)) {
                                    CommonUtil.i(tag, downloadJson);
                                    GlobalData.jingHuaList = JSON.parseArray(downloadJson, JingHuaVo.class);
                                }

                                // shuQianStr is stored by ShuQianMapper; every other key is saved
                                // as a file under its own key.
                                if ("shuQianStr".equals(key)) {
                                    //书签需要单独处理
                                    ShuQianMapper.setListQuan(downloadJson);
                                } else {
                                    FileUtil.saveFile(key, downloadJson);
                                }

                                result.append(value + "：已下载成功\n\n");
                                // After a download the marker is set to the remote md5, so the
                                // next query finds the marker and the remote equal.
                                FileUtil.saveFileNei(key + "uploadMd5", iiJson.getString("md5"));
                            }
                        } else {
                            //线上没有数据
                            result.append(value + "：云端没有数据，无法下载\n\n");
                        }

                        //切换到主线程操作
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                textId.setText(result.toString());
                            }
                        });
                    }

                    // Frozen text of the entry report; the book progress lines are added after it.
                    String msg = result.toString();

                    //找书籍源文件
                    List<SearchVo> butXiaZaiList = new ArrayList<>();
                    // Runs after the entries loop, so it reads GlobalData.shouCangList as it
                    // stands after that loop.
                    Iterator<SearchVo> shouCangIterator = GlobalData.shouCangList.iterator();
                    while (shouCangIterator.hasNext()) {
                        SearchVo vo = shouCangIterator.next();
                        if (GlobalData.kanShuBenDi.equals(vo.getCore())) {
                            //本地书籍
                            String alDlId = vo.getBeiYong6();
                            if (StringUtil.isNotEmpty(alDlId)) {
                                if (!alDlId.endsWith(GlobalData.sysUserVo.getAlDlId())) {
                                    alDlId = null;
                                }
                            }
                            // The opposite of the upload set: books with an alDlId owned by the
                            // current user whose local file is missing.
                            if (StringUtil.isNotEmpty(alDlId)) {
                                if (!new File(vo.getFromUrl()).exists()) {
                                    butXiaZaiList.add(vo);
                                }
                            }
                        }
                    }

                    int butXiaZaiListSize = butXiaZaiList.size();
                    for (int jj = 0; jj < butXiaZaiListSize; jj++) {
                        SearchVo searchVo = butXiaZaiList.get(jj);
                        // Books come down one at a time; an exception stops the rest and goes to
                        // the catch block.
                        WangPanAlBeiFenLj.xiaZaiShuJiDuo(searchVo);
                        int jinDu = jj + 1;
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The last pass shows the success line instead of progress. With
                                // an empty list nothing is posted, and textId keeps the entry
                                // report.
                                if (jinDu == butXiaZaiListSize) {
                                    textId.setText(msg + "书籍源文件：下载成功-共" + butXiaZaiListSize + "本");
                                } else {
                                    textId.setText(msg + "书籍源文件：下载进度-已下载" + jinDu + "本-共" + butXiaZaiListSize + "本");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null || !message.contains("失败ts")) {
                        ApiResponse.returnErrorJieXi("下载接口-", e);
                    }
                    Util.showModalXc("下载接口-" + message);
                } finally {
                    // The download also records the time under "uploadTime", in finally, so it is
                    // written after a failure too.
                    FileUtil.saveFile("uploadTime", (new Date().getTime()) + "");
                    LoadingDialog.cancel();
                }
            }
        };
        thread.start();
    }

    /**
     * 自动
     *
     * @param view
     */
    public void ziDongClick(View view) {
        // Turning auto upload off takes effect at once and stores 2. Turning it on waits for the
        // confirm button of the dialog, which stores 1. Both paths persist the flag as text under
        // "ziDongShangChuanFlag".
        if (WangPanAlBeiFenLj.ziDongShangChuanFlag == 1) {
            try {
                ziDongSwitchId.setChecked(false);
                WangPanAlBeiFenLj.ziDongShangChuanFlag = 2;
                linerId.setVisibility(View.GONE);
                shuJuShuoMingId.setVisibility(View.VISIBLE);
                FileUtil.saveFile("ziDongShangChuanFlag", WangPanAlBeiFenLj.ziDongShangChuanFlag + "");
            } catch (Exception e) {
                Util.showModal("保存配置报错");
            }
        } else {
            // Here the switch is set only from the dialog buttons: the confirm listener checks it
            // and the other unchecks it, so afterwards the switch matches the flag.
            Util.showModal("如果多台设备同时使用，请关闭自动上传，否则会导致其它设备上传的数据丢失。因为每次上传都会删除旧数据。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ziDongSwitchId.setChecked(true);
                                WangPanAlBeiFenLj.ziDongShangChuanFlag = 1;
                                linerId.setVisibility(View.VISIBLE);
                                shuJuShuoMingId.setVisibility(View.GONE);
                                FileUtil.saveFile("ziDongShangChuanFlag", WangPanAlBeiFenLj.ziDongShangChuanFlag + "");
                            } catch (Exception e) {
                                Util.showModal("保存配置报错");
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves ziDongShangChuanFlag unchanged; only the switch is reset.
                            ziDongSwitchId.setChecked(false);
                        }
                    }
            );
        }
    }

    /**
     * WIFI
     *
     * @param view
     */
    public void wifiClick(View view) {
        // Toggles between 1 and 2 and saves the new value as text under "shuJiWifiFlag".
        if (WangPanAlBeiFenLj.shuJiWifiFlag == 1) {
            wifiSwitchId.setChecked(false);
            WangPanAlBeiFenLj.shuJiWifiFlag = 2;
        } else {
            wifiSwitchId.setChecked(true);
            WangPanAlBeiFenLj.shuJiWifiFlag = 1;
        }
        FileUtil.saveFile("shuJiWifiFlag", WangPanAlBeiFenLj.shuJiWifiFlag + "");
    }

    /**
     * 间隔时间
     *
     * @param view
     */
    public void jianCeShiJianClick(View view) {
        // The dialog's own textId shadows the activity field of the same name. Inside this method,
        // textId is the dialog label and shiJianTextId is the page label.
        View view1 = Util.getDialog(context, R.layout.dialog_shi_jian);
        TextView textId = view1.findViewById(R.id.textId);
        TextView jianId = view1.findViewById(R.id.jianId);
        TextView jiaId = view1.findViewById(R.id.jiaId);
        SeekBar shiJianSbId = view1.findViewById(R.id.shiJianSbId);
        // The handler given to guanBiHuiDiao saves jianCeUploadHour. The buttons and seek bar
        // below change only the static field, so that handler is the only place the new interval
        // is persisted.
        Util.guanBiHuiDiao(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    FileUtil.saveFile("jianCeUploadHour", WangPanAlBeiFenLj.jianCeUploadHour + "");
                } catch (Exception e) {
                    ApiResponse.returnErrorMsgShow("保存配置失败", e);
                }
            }
        });

        // The dialog opens with the current value, in the same minutes-or-hours form as onCreate.
        int jianCeUploadHour = WangPanAlBeiFenLj.jianCeUploadHour;
        if (jianCeUploadHour > 6) {
            textId.setText("检测时间：" + (jianCeUploadHour - 6) + "小时");
        } else {
            textId.setText("检测时间：" + (jianCeUploadHour * 10) + "分钟");
        }
        // The seek bar position is the raw step count, not minutes or hours.
        shiJianSbId.setProgress(jianCeUploadHour);

        jianId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1, which is 10分钟; a click at 1 changes nothing.
                int jianCeUploadHour = WangPanAlBeiFenLj.jianCeUploadHour - 1;
                if (jianCeUploadHour < 1) {
                    return;
                }

                if (jianCeUploadHour > 6) {
                    int hhi = jianCeUploadHour - 6;
                    textId.setText("检测时间：" + hhi + "小时");
                    shiJianTextId.setText(hhi + "小时");
                } else {
                    int hhi = jianCeUploadHour * 10;
                    textId.setText("检测时间：" + hhi + "分钟");
                    shiJianTextId.setText(hhi + "分钟");
                }
                WangPanAlBeiFenLj.jianCeUploadHour = jianCeUploadHour;
                // setProgress also fires onProgressChanged below, which repeats the same text
                // update and assignment.
                shiJianSbId.setProgress(WangPanAlBeiFenLj.jianCeUploadHour);
            }
        });

        jiaId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus stops at 30, which is 24小时. Example: one click from 6 (60分钟) gives 7, shown
                // as 1小时.
                int jianCeUploadHour = WangPanAlBeiFenLj.jianCeUploadHour + 1;
                if (jianCeUploadHour > 30) {
                    return;
                }

                if (jianCeUploadHour > 6) {
                    int hhi = jianCeUploadHour - 6;
                    textId.setText("检测时间：" + hhi + "小时");
                    shiJianTextId.setText(hhi + "小时");
                } else {
                    int hhi = jianCeUploadHour * 10;
                    textId.setText("检测时间：" + hhi + "分钟");
                    shiJianTextId.setText(hhi + "分钟");
                }
                WangPanAlBeiFenLj.jianCeUploadHour = jianCeUploadHour;
                shiJianSbId.setProgress(WangPanAlBeiFenLj.jianCeUploadHour);
            }
        });

        shiJianSbId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is ignored, so the field keeps its previous value. No upper check is
                // made here; the seek bar's own maximum bounds the value.
                int jianCeUploadHour = seekBar.getProgress();
                if (jianCeUploadHour < 1) {
                    return;
                }

                if (jianCeUploadHour > 6) {
                    int hhi = jianCeUploadHour - 6;
                    textId.setText("检测时间：" + hhi + "小时");
                    shiJianTextId.setText(hhi + "小时");
                } else {
                    int hhi = jianCeUploadHour * 10;
                    textId.setText("检测时间：" + hhi + "分钟");
                    shiJianTextId.setText(hhi + "分钟");
                }
                WangPanAlBeiFenLj.jianCeUploadHour = jianCeUploadHour;
            }

            // Required by the listener interface; nothing is done when a touch starts or stops.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
