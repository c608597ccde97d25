/*
 * Runs one queued download or cache pass over albums held in shared global lists and saves each
 * entry either as book content or as an audio file in app-private storage. duiLie stores the
 * notification handles and chooses the pass. Each pass loops through its list and calls xiaZaiUrl,
 * which either uses a known play URL or asks the content API through neiRongJieKou. It then hands
 * the result to xiaZaiFile, which writes book text directly or streams audio through sendGetFile.
 * Failures reach xiaAndHuanError, and a cache pass ends by trimming old entries in deleteHuanCun.
 * Cancellation, the retry counter, progress text and the too-small map all live in GlobalData.
 */
package cn.ms.common.luoji;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.ConfigVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.KanShuMapper;
import cn.ms.db.vo.FileVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.WifiUtil;
import cn.ms.util.WuShengUtil;
import cn.ms.util.XiaZaiUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XiaZaiLuoJi {
    String tag = "XiaZaiLuoJi\u63a5\u53e3";
    /**
     * Assigned only in duiLie; progress updates in xiaZaiFile and sendGetFile run only when this
     * is non-null, and they then also call manager, so both must come from the same duiLie call.
     */
    NotificationCompat.Builder builder;
    NotificationManager manager;
    /**
     * Progress notification id; stays 1 until duiLie replaces it with the caller's id.
     */
    int tongZhiId = 1;

    /**
     * Entry point: a cacheId of exactly "xiaZai" starts the download queue, and any other value,
     * including null, starts the cache queue; searchVoStr is the JSON form of the SearchVo that
     * both queues read.
     */
    public void duiLie(NotificationCompat.Builder notificationBuilderAli, int notificationIdAli, String cacheId, String searchVoStr) {
        // An empty search returns before the notification fields are touched, so earlier values of
        // builder and tongZhiId stay in place.
        if (StringUtil.isEmpty(searchVoStr)) {
            LogUtilHou.i(tag, "searchVoStr\u4e3a\u7a7a\uff0c\u670d\u52a1\u505c\u6b62");
            return;
        }

        builder = notificationBuilderAli;
        tongZhiId = notificationIdAli;

        // The NotificationManager comes from the shared GlobalData.contextTemp rather than a
        // passed-in context, so that context must already be set before a queue starts.
        manager = (NotificationManager) GlobalData.contextTemp.getSystemService(Context.NOTIFICATION_SERVICE);

        SearchVo searchVo = JSON.parseObject(searchVoStr, SearchVo.class);
        if ("xiaZai".equals(cacheId)) {
            xiaZaiDuiLie(searchVo);
        } else {
            huanCunDuiLie(searchVo);
        }
    }

    /**
     * Walks GlobalData.huanCunList and caches entries one by one; the finally block always clears
     * the list, pauses WuShengUtil and resets huanCunStates, including on the early returns inside
     * the try.
     */
    private void huanCunDuiLie(SearchVo searchVo) {
        // Kept outside the try so xiaAndHuanError can report the order number of the entry that
        // was in progress.
        int orderNo = 0;
        try {
            List<AlbumVo> huanCunList = GlobalData.huanCunList;

            AlbumVo albumVoNew = GongGongLuoJi.getAlbumVo(searchVo);
            // Returning here skips setting huanCunStates to true, but the finally block still runs
            // and clears the list.
            if (albumVoNew == null) {
                LogUtilHou.i(tag, "albumVo\u4e3a\u7a7a\uff0c\u7f13\u5b58\u670d\u52a1\u505c\u6b62");
                return;
            }
            GlobalData.huanCunStates = true;
            // The current album joins the cache list only on the boFangYeMian page with mode 2 or
            // 4; in other cases only entries already queued are cached.
            if ("boFangYeMian".equals(GlobalData.yeMian) && (GlobalData.configVo.getMoShi() == 2 || GlobalData.configVo.getMoShi() == 4)) {
                huanCunList.add(albumVoNew);
            }
            // WuShengUtil is started only for a real batch: book queues need more than 2 entries
            // and other queues need at least 1, so a book list of 3 starts it and a list of 2 does
            // not; zanTing in finally undoes it.
            boolean isQiDongZhuangTai;
            if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                isQiDongZhuangTai = huanCunList.size() > 2;
            } else {
                isQiDongZhuangTai = huanCunList.size() > 0;
            }
            if (isQiDongZhuangTai) {
                WuShengUtil.qiDong();
            }
            for (AlbumVo albumVo : huanCunList) {
                String fileName = "";
                if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                    // Clearing kanShuHcFlag stops a book cache pass before the next entry; this
                    // return also skips deleteHuanCun.
                    if (!GlobalData.kanShuHcFlag){
                        return;
                    }
                    fileName = XiaZaiUtil.getKanFileName(albumVo, true);
                } else {
                    fileName = XiaZaiUtil.getTingFileName(albumVo, true);
                }
                // sendGetFile fills taiXiaoMap with the name before any .aac suffix is added, so
                // this lookup with the same base name matches it and the entry is not fetched
                // again.
                if (GlobalData.taiXiaoMap.get(fileName) != null) {
                    // already known to be too small
                    continue;
                }
                // Each entry is checked against GlobalData.searchIdHuanCun, so a newer search
                // stops this pass at the else branch without trimming the cache.
                if (searchVo.getId().equals(GlobalData.searchIdHuanCun)) {
                    long yuKongJian = Util.getShengYuKongJian();
                    // This message contains the same fragment that xiaAndHuanError checks, so the
                    // failure is stored in huanHcStr and not shown as a cache error.
                    if (yuKongJian < 200) {
                        throw new RuntimeException("\u5931\u8d25\uff1a\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u592a\u5c0f\uff0c\u5269\u4f59" + yuKongJian + "M"
                                + "\n1.\u5220\u9664\u4e00\u4e9b\u4e0d\u5e38\u7528\u7684\u624b\u673a\u8f6f\u4ef6\u3002"
                                + "\n2.\u5728\u8d26\u53f7\u9875\u9762\uff0c\u6e05\u7406\u4e0b\u8f7d\u6587\u4ef6\u548c\u7f13\u5b58\u6587\u4ef6\u3002");
                    }
                    albumVo.setCore(searchVo.getCore());
                    orderNo = albumVo.getOrderNo();
                    // For the kanShuBenDi core, a false result from daKai fills the entry from
                    // local content and images and moves on without any network call, while a true
                    // result ends the loop and goes to trimming.
                    if (GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
                        if (!KanShuBenDiLj.daKai(searchVo)) {
                            KanShuBenDiLj.neiRongBenDi(albumVo, true);
                            KanShuBenDiLj.neiRongTuPian(searchVo, albumVo);
                            continue;
                        }
                        // local book source opened: stop caching here
                        break;
                    }
                }else{
                    // the search changed meanwhile, stop caching
                    return;
                }
                // A true result means the content API refused the entry, so caching stops at that
                // entry while deleteHuanCun still runs.
                boolean status = xiaZaiUrl(searchVo, albumVo, fileName,true);
                if (status) {
                    break;
                }
            }
            // trim old cache entries
            deleteHuanCun(searchVo);
        } catch (Exception e) {
            // Any failure, including the storage check, ends the whole pass, and deleteHuanCun is
            // skipped.
            xiaAndHuanError(orderNo,true,e);
        } finally {
            GlobalData.huanCunList.clear();
            WuShengUtil.zanTing();
            GlobalData.huanCunStates = false;
            // The local book source is closed only for the kanShuBenDi core, which matches the
            // only branch that uses KanShuBenDiLj.
            if (GlobalData.kanShuBenDi.equals(searchVo.getCore())) {
                KanShuBenDiLj.close();
            }
        }
    }

    /**
     * Downloads every entry in GlobalData.xiaZaiList in order and stops at the first refused
     * entry, the first failure or a cancellation; the finally block clears the list and resets the
     * state and cancel flags, so the next queue starts clean.
     */
    private void xiaZaiDuiLie(SearchVo searchVo) {
        int orderNo = 0;
        try {
            List<AlbumVo> xiaZaiList = GlobalData.xiaZaiList;
            boolean isQiDongZhuangTai;
            if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                isQiDongZhuangTai = xiaZaiList.size() > 2;
            } else {
                isQiDongZhuangTai = xiaZaiList.size() > 0;
            }
            if (isQiDongZhuangTai) {
                WuShengUtil.qiDong();
            }
            for (AlbumVo albumVo : xiaZaiList) {
                orderNo = albumVo.getOrderNo();
                // Cancellation is checked before each entry, and sendGetFile checks it again for
                // each buffer read.
                if (GlobalData.xiaZaiQuXiao) {
                    Log.i("xuhao=", "\u53d6\u6d88\u4e0b\u8f7d");
                    return;
                }
                // The free-space check runs for every entry because each download can use up
                // space; a value below 200 aborts the queue through the catch.
                long yuKongJian = Util.getShengYuKongJian();
                if (yuKongJian < 200) {
                    throw new RuntimeException("\u5931\u8d25\uff1a\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u592a\u5c0f\uff0c\u5269\u4f59" + yuKongJian + "M"
                            + "\n1.\u5220\u9664\u4e00\u4e9b\u4e0d\u5e38\u7528\u7684\u624b\u673a\u8f6f\u4ef6\u3002"
                            + "\n2.\u5728\u8d26\u53f7\u9875\u9762\uff0c\u6e05\u7406\u4e0b\u8f7d\u6587\u4ef6\u548c\u7f13\u5b58\u6587\u4ef6\u3002");
                }
                // Publishes the order number of the entry now downloading through xiaZaiOrderNo
                // before the network call starts.
                GlobalData.xiaZaiOrderNo = albumVo.getOrderNo();
                String fileName = XiaZaiUtil.getTingFileName(albumVo, false);
                // A true result means neiRongJieKou has already written xiaZaiErrorStr, so the
                // queue simply ends.
                boolean status = xiaZaiUrl(searchVo, albumVo, fileName, false);
                if (status) {
                    return;
                }
                // For books, each completed entry raises kanXiaSize and stores it as the date
                // string, an underscore and the count, e.g. a count of 4 after the increment is
                // stored after the date as "_4".
                if(GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())){
                    GlobalData.kanXiaSize++;
                    FileMapper.set("kanXiaSize",DateUtil.dateToStr()+ "_" +GlobalData.kanXiaSize);
                }
            }
        } catch (Exception e) {
            xiaAndHuanError(orderNo,false,e);
        } finally {
            GlobalData.xiaZaiList.clear();
            WuShengUtil.zanTing();
            GlobalData.xiaZaiStates = false;
            GlobalData.xiaZaiQuXiao = false;
        }
    }

    // error handling for download and cache; some known errors are not shown to the user
    private void xiaAndHuanError(int orderNo, boolean isHuanCun,Exception e){
        // Turns a failure into a user message unless its text matches one of the suppressed
        // fragments; those fragments match the messages thrown in this class for files that are
        // too small, an empty address and low storage.
        boolean isXianShi = true;
        GlobalData.chongShiJiShu = 0;
        // A null message becomes "", so the fragment checks below cannot throw and none of them
        // match.
        String error = e.getMessage();
        if(error ==null){
            error = "";
        }
        if(error.contains("\u6587\u4ef6\u592a\u5c0f")){
            isXianShi = false;
        }else if(error.contains("\u4e0d\u652f\u6301\u4e0b\u8f7d")) {
            isXianShi = false;
        }else if(error.contains("\u4e0b\u8f7d\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a")) {
            isXianShi = false;
        }else if(error.contains("\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u592a\u5c0f")) {
            GlobalData.huanHcStr = error;
            isXianShi = false;
        }
        // In cache mode only shown errors call setHcError; suppressed ones leave the cache error
        // state alone.
        if(isHuanCun){
            if(isXianShi){
                GlobalData.setHcError();
                // The network-failure message from sendGetFile contains this progress fragment, so
                // mid-transfer failures mark the error state without showing a dialog.
                if(!error.contains("\u4e0b\u8f7d\u8fdb\u5ea6")){
                    ApiResponse.returnErrorMsg("\u7f13\u5b58\u51fa\u9519" + error);
                }
            }
        }else{
            // In download mode the error text, with its order number, is always recorded, even
            // when it is not shown.
            GlobalData.xiaZaiErrorStr = "\u5e8f\u53f7" + orderNo + "\u4e0b\u8f7d\u51fa\u9519\uff1a" + error;
            if(isXianShi){
                if(!error.contains("\u4e0b\u8f7d\u8fdb\u5ea6")){
                    ApiResponse.returnErrorMsg(GlobalData.xiaZaiErrorStr);
                }
            }
        }
    }

    /**
     * Returns true only when the content API refuses the entry, which tells both queues to stop; a
     * known play URL skips the API and always returns false.
     */
    private boolean xiaZaiUrl(SearchVo searchVo, AlbumVo albumVo, String fileName, boolean isHuanCun) {

        String getUrl = "";
        if (GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
            if (GlobalData.configVo == null) {
                String configVoContent = FileUtil.readFile("configVo" + searchVo.getId() + searchVo.getCore());
                if (StringUtil.isNotEmpty(configVoContent)) {
                    GlobalData.configVo = JSON.parseObject(configVoContent, ConfigVo.class);
                } else {
                    GlobalData.configVo = new ConfigVo();
                }
            }

            // getUrl is still empty here, so for tingShu the URL always comes from palyUrlMap by
            // file name.
            if (StringUtil.isEmpty(getUrl)) {
                getUrl = GlobalData.palyUrlMap.get(fileName);
            }
            // a known play url is downloaded directly
            if (StringUtil.isNotEmpty(getUrl)) {
                xiaZaiFile(searchVo, albumVo, getUrl, fileName, isHuanCun);
                return false;
            }
        }

        // Setting the counter to 1 allows neiRongJieKou exactly one retry; resetting it to 0
        // afterwards keeps the next entry from starting in the retried state.
        GlobalData.chongShiJiShu = 1;
        boolean isOK = neiRongJieKou(searchVo, albumVo, fileName, isHuanCun);
        GlobalData.chongShiJiShu = 0;
        return isOK;
    }

    /**
     * Calls TsApi.neiRong with an isXia header naming the mode; status 200 passes data.zhuUrl on
     * to xiaZaiFile and returns false, and any other status returns true.
     */
    private boolean neiRongJieKou(SearchVo searchVo, AlbumVo albumVo, String fileName, boolean isHuanCun) {
        Map<String, String> header = new HashMap<>();
        if (isHuanCun) {
            header.put("isXia", "huanCun");
        }else{
            header.put("isXia", "xiaZai");
        }
        TsApi tsApi = new TsApi();
        Map<String, Object> map = (Map<String, Object>) tsApi.neiRong(searchVo, albumVo, header);
        // Status 300 in cache mode with the counter at 1 raises it to 2 and calls again, returning
        // that result directly; a second 300 calls setHcError and then returns true through the
        // status check below.
        if ((int) map.get("status") == 300 && isHuanCun) {
            // retry once, then mark the cache as failed
            if (GlobalData.chongShiJiShu == 1) {
                GlobalData.chongShiJiShu++;
                return neiRongJieKou(searchVo, albumVo, fileName, isHuanCun);
            } else {
                GlobalData.setHcError();
            }
        }
        // In download mode the API message is stored in xiaZaiErrorStr with the order number; in
        // cache mode a refusal returns true with nothing recorded here.
        if ((int) map.get("status") != 200) {
            if (!isHuanCun) {
                GlobalData.xiaZaiErrorStr = "\u5e8f\u53f7" + albumVo.getOrderNo() + "\u4e0b\u8f7d\u51fa\u9519\uff1a" + (String) map.get("message");
            }
            return true;
        }
        // Status 200 is assumed to carry a data map; zhuUrl may still be empty, and xiaZaiFile
        // then throws the empty-address error.
        Map<String, String> data = (Map<String, String>) map.get("data");
        String getUrl = data.get("zhuUrl");
        xiaZaiFile(searchVo, albumVo, getUrl, fileName, isHuanCun);
        return false;
    }

    /**
     * For books getUrl holds the chapter text, which is saved through XiaZaiUtil; for audio it is
     * a URL that is streamed to a file and then recorded in FileMapper.
     */
    private void xiaZaiFile(SearchVo searchVo, AlbumVo albumVo, String getUrl, String fileName, boolean isHuanCun) {
        // This message matches a suppressed fragment in xiaAndHuanError, so an empty address
        // aborts the queue without a dialog.
        if (StringUtil.isEmpty(getUrl)) {
            throw new RuntimeException("\u4e0b\u8f7d\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
        }

        if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
            // for books the returned value is the chapter content
            if (getUrl.contains("\u672c\u7ae0\u6ca1\u6709\u5185\u5bb9")) {
                String mess = "\u672c\u7ae0\u6ca1\u6709\u5185\u5bb9,\u8bf7\u770b\u4e0b\u4e00\u7ae0\uff0c\u6216\u8005\u91cd\u65b0\u4e0b\u8f7d\u8bd5\u8bd5\u3002";
                // The no-content marker fails a download, but a cache pass skips saving that
                // chapter and goes on.
                if(!isHuanCun){
                    throw new RuntimeException(mess);
                }
            } else {
                // The book is saved in one step, so progress goes straight to 100% on the
                // notification.
                XiaZaiUtil.saveFileKan(albumVo,getUrl,isHuanCun);
                String progressType = isHuanCun ? "\u7f13\u5b58" : "\u4e0b\u8f7d";
                GlobalData.huanCunJinDu = "\u5e8f\u53f7" + albumVo.getOrderNo() + progressType + "\u8fdb\u5ea6" + 100 + "%";
                if (builder != null) {
                    builder.setContentText(GlobalData.huanCunJinDu);
                    manager.notify(tongZhiId, builder.build());
                }
            }
        } else {
            // urls marked with -abcrew198 are reported back after a successful download
            boolean jianCha = false;
            if (getUrl.contains("-abcrew198")) {
                jianCha = true;
                getUrl = getUrl.replace("-abcrew198", "");
            }
            // The request headers come from tsInterface and are built from the cleaned URL,
            // without the marker.
            Map<String, String> apiHeader = GlobalData.tsInterface.getAbcHeader(getUrl,searchVo, albumVo);
            long sendLength = sendGetFile(fileName, getUrl, apiHeader, albumVo.getOrderNo(), searchVo, albumVo, isHuanCun);
            // A return of 0 from sendGetFile means nothing was saved (local path or cancellation),
            // so no FileMapper record or report is made.
            if (sendLength == 0) {
                return;
            }

            // The record is stored under the base file name, without any .aac suffix that
            // sendGetFile adds to the name on disk; length is the server's Content-Length, not a
            // count of bytes written.
            JSONObject object = new JSONObject();
            object.put("title", albumVo.getTitle());
            object.put("length", sendLength);
            object.put("size", FileUtil.formatFileSize(sendLength));
            FileMapper.set(fileName, object.toJSONString(), albumVo.getOrderNo());
            if (jianCha) {
                TsApi tsApi = new TsApi();
                tsApi.shangBao(getUrl, albumVo);
            }
        }
    }

    // downloads the file; returns its length, or 0 when nothing was saved
    private long sendGetFile(String fileName, String getUrl, Map<String, String> header, int orderNo, SearchVo searchVo, AlbumVo albumVo, boolean isHuanCun) {
        OkHttpClient client = null;
        Call call = null;
        Response response = null;
        InputStream is = null;
        FileOutputStream fos = null;
        Context context = GlobalData.contextTemp;
        long length = 0;
        int percentAli = 0;

        boolean isDebug = GlobalData.isDebug;
        // A non-empty network hint from WifiUtil stops the download before any request is made.
        String tiShi = WifiUtil.getTiShi();
        if (StringUtil.isNotEmpty(tiShi)) {
            throw new RuntimeException(tiShi);
        }
        if (StringUtil.isEmpty(getUrl)) {
            throw new RuntimeException("\u4e0b\u8f7d\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
        }

        // Only http(s) URLs and /data/user paths pass; local paths are then logged and return 0
        // without being copied.
        if (!getUrl.contains("http") && !getUrl.contains("/data/user")) {
            throw new RuntimeException("url\u4e0d\u6b63\u786e=" + getUrl);
        }

        String logTag = albumVo.getCore() + "\u6587\u4ef6\u63a5\u53e3";

        LogUtilHou.i(logTag + "\u5730\u5740\uff1a", getUrl.replace("http", ""));

        if (getUrl.contains("/data/user")) {
            LogUtilHou.i(logTag, "\u672c\u5730\u6587\u4ef6\u4e0d\u4e0b\u8f7d");
            return 0;
        }

        // taiXiaoName keeps the base name for taiXiaoMap, while the file on disk gets .aac when
        // the URL contains it; deleteHuanCun removes both forms for this reason.
        String taiXiaoName = fileName;
        if (getUrl.contains(".aac")) {
            fileName += ".aac";
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url(getUrl);
        // With no supplied headers a fixed desktop User-Agent is sent; otherwise only non-empty
        // header values are added.
        if (header == null || header.isEmpty()) {
            requestBuilder.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Safari/537.36 SE 2.X MetaSr 1.0");
        } else {
            for (String key : header.keySet()) {
                String value = header.get(key);
                if(StringUtil.isNotEmpty(value)){
                    requestBuilder.addHeader(key, value);
                }
            }
        }

        Request request = requestBuilder.build();
        try {
            // A new client with 50 s connect, 60 s write and 120 s read timeouts is built for each
            // file; a failure before the body opens is rethrown as a timeout hint that depends on
            // the lock-screen flag and Wi-Fi state.
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(50, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            call = client.newCall(request);
            response = call.execute();
            ResponseBody body = response.body();
            // OkHttp reports -1 when the length is unknown; that value fails the size check below
            // and gives 0% progress.
            length = body.contentLength();

            is = body.byteStream();
            CommonUtil.i(logTag,"\u5e8f\u53f7="+orderNo+"-length="+length);
        } catch (Exception e) {
            String mess = "";
            if(!GlobalData.isSuoPing){
                mess = logTag + "\u8c03\u7528\u8d85\u65f6\uff1a\u8bf7\u91cd\u8bd5";
                if(WifiUtil.getStatus()){
                    mess += "\u3002\u6216\u8005\u5173\u95edwifi\u8bd5\u8bd5";
                }
            }else{
                mess = logTag + "\u8c03\u7528\u8d85\u65f6\uff1a1.\u8bf7\u91cd\u8bd5\u30022.\u662f\u5426\u7ed9\u4e86\u540e\u53f0\u6743\u9650\uff08\u8d26\u53f7\u9875\u9762-\u6559\u7a0b-\u540e\u53f0\uff09";
            }
            throw new RuntimeException(mess, e);
        }
        try {
            // A non-2xx code is thrown inside this try, so the RuntimeException handler deletes
            // the partial file and rethrows it.
            if (!response.isSuccessful()) {
                throw new RuntimeException(logTag + "code=" + response.code());
            }
            byte[] bytes = new byte[1024 * 100];
            int len = 0;
            int total = 0;
            // Non-book responses shorter than 50316 bytes are rejected: the name goes into
            // taiXiaoMap so the cache pass skips it later, the server copy is deleted through
            // TsApi, and the thrown message is suppressed by xiaAndHuanError.
            int paiChuSize = 50316;

            if (!"kanShu".equals(searchVo.getAnNiuBiaoZhi())) {
                if (length < paiChuSize) {
                    GlobalData.taiXiaoMap.put(taiXiaoName, 1);

                    TsApi tsApi = new TsApi();
                    tsApi.delete(getUrl, albumVo);
                    String mess = orderNo + "\u6587\u4ef6\u592a\u5c0f\u5f02\u5e38\uff0c\u4e0d\u523050K\uff0c\u8bf7\u91cd\u65b0\u8bd5\u8bd5";
                    LogUtilHou.i(logTag, mess);
                    throw new RuntimeException(logTag + mess);
                }
            }

            // The name being written is saved under xiaZaiFileName while the transfer runs and
            // cleared in finally.
            FileUtil.saveFileNei("xiaZaiFileName", fileName);
            String progressType = isHuanCun ? "\u7f13\u5b58" : "\u4e0b\u8f7d";
            String jinDu = "\u5e8f\u53f7" + orderNo + progressType + "\u8fdb\u5ea6";
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            int percent = 0;
            while ((len = is.read(bytes)) != -1) {
                total += len;
                // Cancellation is checked after each 100 KB read, before the bytes are written, so
                // the file is deleted by the RuntimeException handler and the method returns 0.
                if (GlobalData.xiaZaiQuXiao) {
                    throw new RuntimeException("\u53d6\u6d88\u4e0b\u8f7d");
                }
                // Progress is total/length × 100; e.g. 512000 of 1024000 bytes gives 50, and the
                // notification is redrawn only when this whole-number value changes.
                percent = length > 0 ? (int) (((float) total / length) * 100) : 0; // Calculate the download progress as a percentage

                // only update the notification when the percentage changed
                if (percent != percentAli) {
                    GlobalData.huanCunJinDu = jinDu + percent + "%";
                    if (builder != null) {
                        builder.setContentText(GlobalData.huanCunJinDu);
                        builder.setProgress(100, percent, false);
                        manager.notify(tongZhiId, builder.build());
                    }
                    percentAli = percent;
                }
                fos.write(bytes, 0, len);
            }
            fos.flush();

            CommonUtil.i(logTag, orderNo + "\u4fdd\u5b58\u6210\u529f");
            // Returns the Content-Length, not total; the caller records this value.
            return length;
        } catch (RuntimeException e) {
            // Every RuntimeException deletes the partial file; only cancellation is turned into a
            // 0 return, and all other cases are rethrown unchanged.
            context.deleteFile(fileName);
            if(GlobalData.xiaZaiQuXiao){
                CommonUtil.i("xiaZai=","\u53d6\u6d88\u4e0b\u8f7d,\u5220\u9664\u6587\u4ef6");
            }else{
                throw e;
            }
            return 0;
        } catch (Exception e) {
            // Other exceptions, such as I/O errors during the read, also delete the file; the
            // message includes the last percentage and a hint that depends on Util.isOpenNetwork.
            context.deleteFile(fileName);
            boolean dangQianStatus = Util.isOpenNetwork(true);
            String mess = logTag + "\u5931\u8d25,\u4e0b\u8f7d\u8fdb\u5ea6" + percentAli + "%,";
            if (dangQianStatus) {
                mess += "\n1.\u8bf7\u91cd\u8bd5\u30022.\u662f\u5426\u7ed9\u4e86\u540e\u53f0\u6743\u9650\uff08\u8d26\u53f7\u9875\u9762-\u6559\u7a0b-\u540e\u53f0\uff09";
            } else {
                mess += "-\u8f6f\u4ef6\u8054\u7f51\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38\u3002";
            }
            throw new RuntimeException(mess, e);
        } finally {
            try {
                // The marker is cleared and the stream, file and response are closed on every
                // path; close errors are only printed.
                FileUtil.saveFileNei("xiaZaiFileName", "");
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // removes the oldest cache entries beyond the configured capacity
    private void deleteHuanCun(SearchVo searchVo){
        // For books, rows are deleted only from the oldest chang − capacity entries, and only when
        // their order number is below the current album's, so chapters at or ahead of the current
        // one are kept.
        if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
            int listRongLiang = GlobalData.sheZhiVo.getKanShuHuanCun();
            AlbumVo albumVo = GongGongLuoJi.getAlbumVo(searchVo);
            int orderNo = albumVo.getOrderNo();
            List<String> shanChuList = new ArrayList<>();
            List<FileVo> fileList = FileMapper.getListInserTime(XiaZaiUtil.getKanBiaoShi(true)+searchVo.getAlbumId()+searchVo.getCore());
            int chang = fileList.size();
            int jieQu;
            // Example: capacity 5 with 8 rows gives 3 candidates; with a current order of 10 and
            // candidate orders 3, 11 and 4, rows 3 and 4 are deleted.
            if(chang>listRongLiang){
                jieQu = chang - listRongLiang;
                for (int i = 0; i < jieQu; i++) {
                    FileVo fileVo =  fileList.get(i);
                    if(fileVo.getOrderNo()<orderNo){
                        shanChuList.add(fileVo.getId());
                    }
                }
                if(!shanChuList.isEmpty()){
                    FileMapper.deleteList(shanChuList);
                    KanShuMapper.deleteList(shanChuList);
                }
            }
        } else {
            // For audio the first chang − capacity entries are deleted whatever their order, e.g.
            // capacity 20 with 23 rows removes 3; a capacity of 0 removes every row.
            int listRongLiang = GlobalData.sheZhiVo.getHuanCunRongLiang();
            List<String> shanChuList = new ArrayList<>();
            List<FileVo> fileList = FileMapper.getListInserTime(XiaZaiUtil.getTingBiaoShi(true));
            int chang = fileList.size();
            int jieQu;
            if(chang>listRongLiang){
                jieQu = chang - listRongLiang;
                for (int i = 0; i < jieQu; i++) {
                    FileVo fileVo =  fileList.get(i);
                    shanChuList.add(fileVo.getId());
                    // Both the base file and its .aac form are removed, because sendGetFile may
                    // have saved the file under either name.
                    FileUtil.deleteNeiBuOne(fileVo.getId());
                    FileUtil.deleteNeiBuOne(fileVo.getId() + ".aac");
                }
                FileMapper.deleteList(shanChuList);
            }
        }
    }
}
