/*
 * Backs up app data and local book files to the cloud drive of the data-sync account, and every
 * drive request goes through WangPanAlLj.qingQiu. getMuLu resolves the backup folder ids and
 * caches them per account. selectQiTa lists the data items, uploadQiTa writes them and xiaZaiQiTa
 * reads them back. Book files go through uploadShuJiDuo and xiaZaiShuJiDuo, which run in parallel
 * after initXc creates the pool and one after another once shutdown has cleared it. uploadZiDong
 * combines these on a background thread, guarded by the uploadSuo flag and the saved "uploadTime".
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.mapper.ShuQianMapper;
import cn.ms.db.vo.KeyVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Md5Util;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 数据同步：书架、设置等数据和本地书籍源文件备份到阿里云盘（GlobalData.alDl账号）
 * Data items are files "key_md5.da" in the drive folder "/备份文件"; book files go to
 * "/备份文件/书籍", and a book's beiYong6 becomes fileId + "@-@" + alDlId.
 */
public class WangPanAlBeiFenLj {

    private static String tag = "阿里备份接口";

    /** 检测上传的间隔：1-6为10分钟的倍数，大于6为(值-6)小时 */
    public static int jianCeUploadHour = 6;
    /** 自动上传：1开启 2关闭 */
    public static int ziDongShangChuanFlag = 2;
    /** 书籍源文件仅在WiFi下自动上传：1开启 2关闭 */
    public static int shuJiWifiFlag = 1;
    /** 自动上传正在执行 */
    public static boolean uploadSuo = false;

    /**
     * Null means there is no pool, and zhiXing then runs the book tasks one after another on the
     * calling thread.
     */
    private static ExecutorService executorService;

    /**
     * Separates the file id from the account id in a book's beiYong6. The part before it is the
     * drive file id, and the suffix shows which sync account the upload belongs to.
     */
    private static final String FEN_GE = "@-@";

    /**
     * 后台刷新网盘内的备份目录
     * @param qiangZhi 不用缓存的目录id
     */
    public static void init(final boolean qiangZhi) {
        // getMuLu makes network calls, so it runs on its own thread here. A failure is only
        // logged, and the error surfaces on the next getMuLu call instead.
        new Thread() {
            @Override
            public void run() {
                try {
                    getMuLu(qiangZhi);
                } catch (Exception e) {
                    CommonUtil.i(tag, "", e);
                }
            }
        }.start();
    }

    /** 书籍源文件上传/下载的线程池（页面打开时） */
    public static void initXc() {
        // The pool has three worker threads. Calling this again while a pool already exists keeps
        // that pool.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(3);
        }
    }

    public static void shutdown() {
        if (executorService != null) {
            // Tasks already submitted still run to the end. Clearing the field makes zhiXing go
            // back to sequential runs, and lets a later initXc build a fresh pool.
            executorService.shutdown();
            executorService = null;
        }
    }

    /**
     * 备份目录：driveId、muLuId（/备份文件）、shuJiId（/备份文件/书籍），按alDlId缓存
     */
    private static synchronized JSONObject getMuLu(boolean qiangZhi) {
        String alDlId = GlobalData.sysUserVo.getAlDlId();
        // Without a bound sync account there is nowhere to back up to. Every entry point that
        // resolves the folders stops here with this message.
        if (StringUtil.isEmpty(alDlId)) {
            throw new RuntimeException("失败ts：请先在【账号管理】绑定阿里云盘");
        }
        String muLuStr = FileUtil.readFileNei("alBeiFenMuLu");
        // The cached ids are reused only if they were saved for the same account. Binding another
        // account, or passing qiangZhi, makes both folders be looked up again.
        if (!qiangZhi && StringUtil.isNotEmpty(muLuStr)) {
            JSONObject muLu = JSON.parseObject(muLuStr);
            if (alDlId.equals(muLu.getString("alDlId"))) {
                return muLu;
            }
        }
        String driveId = WangPanAlLj.getDriveId(GlobalData.alDl);
        String muLuId = chuangJian(driveId, "root", "备份文件");
        JSONObject muLu = new JSONObject();
        muLu.put("alDlId", alDlId);
        muLu.put("driveId", driveId);
        muLu.put("muLuId", muLuId);
        // The book folder is created inside the backup folder, so muLuId has to be resolved before
        // this call.
        muLu.put("shuJiId", chuangJian(driveId, muLuId, "书籍"));
        // Saving the ids to inner storage lets later calls, and later app starts, skip the folder
        // requests.
        FileUtil.saveFileNei("alBeiFenMuLu", muLu.toJSONString());
        return muLu;
    }

    /** 创建文件夹，已存在时返回已有的id */
    private static String chuangJian(String driveId, String parentId, String name) {
        JSONObject param = new JSONObject();
        param.put("drive_id", driveId);
        param.put("parent_file_id", parentId);
        param.put("name", name);
        param.put("type", "folder");
        param.put("check_name_mode", "refuse");
        return WangPanAlLj.qingQiu(GlobalData.alDl, "/adrive/v1.0/openFile/create", param).getString("file_id");
    }

    /** 上传：create（一个分片） → PUT upload_url → complete，返回file_id */
    private static String shangChuan(String driveId, String parentId, String name, byte[] bytes) {
        JSONObject param = new JSONObject();
        param.put("drive_id", driveId);
        param.put("parent_file_id", parentId);
        param.put("name", name);
        param.put("type", "file");
        // With auto_rename, a file whose name already exists is stored under a new name rather
        // than replacing the old one. That is why uploadQiTa deletes the old file itself after a
        // successful upload.
        param.put("check_name_mode", "auto_rename");
        // The whole byte array is sent as a single part, so size must equal bytes.length and the
        // file is held in memory in full.
        param.put("size", bytes.length);
        JSONArray partList = new JSONArray();
        JSONObject part = new JSONObject();
        part.put("part_number", 1);
        partList.add(part);
        param.put("part_info_list", partList);
        JSONObject jo = WangPanAlLj.qingQiu(GlobalData.alDl, "/adrive/v1.0/openFile/create", param);
        String fileId = jo.getString("file_id");
        // When the server reports a rapid upload, the file already exists without the bytes being
        // sent, so the PUT and complete steps are skipped.
        if (jo.getBooleanValue("rapid_upload")) {
            return fileId;
        }
        String uploadUrl = jo.getJSONArray("part_info_list").getJSONObject(0).getString("upload_url");
        Response response = null;
        try {
            // Passing a null media type sends the body with no Content-Type header.
            Request request = new Request.Builder().url(uploadUrl).put(RequestBody.create((MediaType) null, bytes)).build();
            // A new client is built for each upload, and the call blocks the current thread until
            // the response arrives.
            response = new OkHttpClient().newBuilder().build().newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException("上传失败，code=" + response.code());
            }
        } catch (RuntimeException e) {
            // RuntimeExceptions, including the status failure just above, pass through unchanged.
            // Only other exceptions, such as I/O errors from the call, are wrapped as a timeout.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("上传调用超时", e);
        } finally {
            if (response != null) {
                // Closing the response in finally releases the connection whether the upload
                // succeeded or failed.
                response.close();
            }
        }
        JSONObject complete = new JSONObject();
        complete.put("drive_id", driveId);
        complete.put("file_id", fileId);
        // The upload_id from the create response ties this complete call to the part sent above.
        // The file id returned is the one that create issued.
        complete.put("upload_id", jo.getString("upload_id"));
        WangPanAlLj.qingQiu(GlobalData.alDl, "/adrive/v1.0/openFile/complete", complete);
        return fileId;
    }

    private static String getXiaZaiUrl(String driveId, String fileId) {
        JSONObject param = new JSONObject();
        param.put("drive_id", driveId);
        param.put("file_id", fileId);
        // The returned URL is used directly for a plain HTTP GET, by xiaZaiQiTa for data and by
        // sendGetFile for books.
        return WangPanAlLj.qingQiu(GlobalData.alDl, "/adrive/v1.0/openFile/getDownloadUrl", param).getString("url");
    }

    /**
     * 空间大小 {usedSize, totalSize, rongLiangStr}，保存到"kongJianDaXiao"
     */
    public static JSONObject getKongJian() {
        JSONObject vo = new JSONObject();
        try {
            JSONObject info = WangPanAlLj.qingQiu(GlobalData.alDl, "/adrive/v1.0/user/getSpaceInfo", new JSONObject())
                    .getJSONObject("personal_space_info");
            long used = info.getLongValue("used_size");
            long total = info.getLongValue("total_size");
            vo.put("usedSize", used);
            vo.put("totalSize", total);
            vo.put("rongLiangStr", "已用" + FileUtil.formatFileSize(used) + " / 共" + FileUtil.formatFileSize(total));
            // Both sizes are in bytes. The record is saved only on success, so after a failure
            // kongJianTiShi keeps using the last good values.
            FileUtil.saveFileNei("kongJianDaXiao", vo.toJSONString());
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
            // On failure the result holds only rongLiangStr. A caller reading usedSize or
            // totalSize from it gets no value.
            vo.put("rongLiangStr", "获取空间大小失败");
        }
        return vo;
    }

    /**
     * 空间提示：已保存的空间大小显示网盘快满了（剩余不到10MB）时弹窗，返回true
     */
    public static boolean kongJianTiShi() {
        if (StringUtil.isEmpty(GlobalData.sysUserVo.getAlDlId())) {
            return false;
        }
        String kongJianStr = FileUtil.readFileNei("kongJianDaXiao");
        if (StringUtil.isEmpty(kongJianStr)) {
            return false;
        }
        JSONObject vo = JSON.parseObject(kongJianStr);
        long total = vo.getLongValue("totalSize");
        // total > 0 skips a record that has no size. Example: with 100 MB total and 95 MB used, 5
        // MB is left, which is under the 10485760-byte limit, so the dialog shows. With 80 MB
        // used, 20 MB is left and it does not.
        if (total > 0 && total - vo.getLongValue("usedSize") < 10 * 1024 * 1024) {
            Util.showModal("阿里云盘空间不足（" + vo.getString("rongLiangStr") + "），请清理网盘，或者在【账号管理】换绑其它阿里云盘账号。");
            return true;
        }
        return false;
    }

    /** 要备份的数据：key → 显示的名称 */
    public static Map<String, String> getQiTaMap() {
        // A LinkedHashMap keeps insertion order, and uploadZiDong checks the keys in this order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("sheZhiVoStr", "软件设置");
        map.put("shouCangListStr", "书架和历史");
        map.put("jingHuaStr", "净化规则");
        map.put("shuQianStr", "书签");
        return map;
    }

    /**
     * 本地数据和它的md5 {md5, value}
     */
    public static JSONObject getValueMd5(String key) {
        String value;
        if ("shouCangListStr".equals(key)) {
            // slsChuLi("shouCangListStr", value, true) reads both lists from this object
            JSONObject json = new JSONObject();
            // Shelf and history are bundled into one value. A change to either list changes the
            // md5, and both are uploaded together.
            json.put("shouCangListStr", JSON.toJSONString(GlobalData.shouCangList));
            json.put("liShiListStr", JSON.toJSONString(GlobalData.liShiList));
            value = json.toJSONString();
        } else if ("shuQianStr".equals(key)) {
            // Bookmarks are read from the database rather than from a file.
            value = JSON.toJSONString(ShuQianMapper.getList());
        } else {
            // Settings and purification rules are read from local files named by the key itself.
            value = FileUtil.readFile(key);
        }
        if (value == null) {
            // A missing value becomes the empty string, so the md5 is always computed from
            // non-null input.
            value = "";
        }
        JSONObject vo = new JSONObject();
        // uploadZiDong compares this md5 with the last uploaded md5 and with the md5 embedded in
        // the cloud file name.
        vo.put("md5", Md5Util.getMd5Str(value));
        vo.put("value", value);
        return vo;
    }

    /**
     * 云端的数据：key → {md5, time, fileId, url}，同一个key有多个文件时取最新的
     */
    public static JSONObject selectQiTa() {
        JSONObject muLu = getMuLu(false);
        String driveId = muLu.getString("driveId");
        JSONObject result = new JSONObject();
        String marker = "";
        // The listing is read 100 items at a time, following next_marker until the server returns
        // none.
        do {
            JSONObject param = new JSONObject();
            param.put("drive_id", driveId);
            param.put("parent_file_id", muLu.getString("muLuId"));
            param.put("limit", 100);
            if (StringUtil.isNotEmpty(marker)) {
                param.put("marker", marker);
            }
            JSONObject jo = WangPanAlLj.qingQiu(GlobalData.alDl, "/adrive/v1.0/openFile/list", param);
            JSONArray items = jo.getJSONArray("items");
            for (int i = 0; items != null && i < items.size(); i++) {
                JSONObject e = items.getJSONObject(i);
                String name = e.getString("name");
                // Names have the form key_md5.da and are split at the last underscore, so a key
                // may itself contain underscores. index < 1 skips names with no underscore or an
                // empty key. Example: "shuQianStr_ab12.da" gives the key "shuQianStr" and the md5
                // "ab12".
                int index = name.lastIndexOf("_");
                if ("folder".equals(e.getString("type")) || !name.endsWith(".da") || index < 1) {
                    continue;
                }
                String key = name.substring(0, index);
                String time = e.getString("updated_at");
                // The time is normalised by replacing "T" with a space and keeping the first 19
                // characters, which is date plus time to the second. Values in this form sort
                // correctly as plain strings.
                time = time == null ? "" : time.replace("T", " ");
                if (time.length() > 19) {
                    time = time.substring(0, 19);
                }
                JSONObject old = result.getJSONObject(key);
                // When several files share a key, the one with the latest time wins. On an equal
                // time, the first one listed is kept.
                if (old != null && old.getString("time").compareTo(time) >= 0) {
                    continue;
                }
                JSONObject vo = new JSONObject();
                vo.put("md5", name.substring(index + 1, name.length() - 3));
                vo.put("time", time);
                vo.put("fileId", e.getString("file_id"));
                result.put(key, vo);
            }
            marker = jo.getString("next_marker");
        } while (StringUtil.isNotEmpty(marker));
        // Download URLs are requested only after paging has finished, one request for each kept
        // key.
        for (String key : result.keySet()) {
            JSONObject vo = result.getJSONObject(key);
            vo.put("url", getXiaZaiUrl(driveId, vo.getString("fileId")));
        }
        return result;
    }

    /**
     * 上传数据，成功后删除云端旧的文件
     * @param fileId 云端旧文件的id，没有时为null
     */
    public static void uploadQiTa(String fileName, String value, String fileId) {
        JSONObject muLu = getMuLu(false);
        try {
            // The new file is uploaded before the old one is deleted, so a failed upload leaves
            // the previous backup in place. A failed delete throws after the new file already
            // exists.
            shangChuan(muLu.getString("driveId"), muLu.getString("muLuId"), fileName, value.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this branch only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
        if (StringUtil.isNotEmpty(fileId)) {
            shanChu(muLu.getString("driveId"), fileId);
        }
    }

    /** 下载数据的内容 */
    public static String xiaZaiQiTa(String url) {
        try {
            return HttpUtil.sendGet(tag + "下载-", url, false);
        } catch (Exception e) {
            // Any failure of the GET is reported as a timeout, with the original cause attached.
            throw new RuntimeException("下载调用超时", e);
        }
    }

    /** 删除云端文件，文件已不存在时不报错 */
    private static void shanChu(String driveId, String fileId) {
        try {
            JSONObject param = new JSONObject();
            param.put("drive_id", driveId);
            param.put("file_id", fileId);
            WangPanAlLj.qingQiu(GlobalData.alDl, "/adrive/v1.0/openFile/delete", param);
        } catch (RuntimeException e) {
            // Only errors whose message contains "NotFound" are swallowed. qingQiu puts the
            // drive's error code into the message, so a file that is already gone counts as
            // deleted.
            if (e.getMessage() == null || !e.getMessage().contains("NotFound")) {
                throw e;
            }
        }
    }

    /**
     * 删除云端的书籍源文件
     * @param yunDuan 书籍的beiYong6：fileId@-@alDlId
     */
    public static void deleteFile(String yunDuan) {
        // An empty marker means the book was never uploaded. A marker ending in another account's
        // id belongs to a different drive, so it is left alone.
        if (StringUtil.isEmpty(yunDuan) || !yunDuan.endsWith(GlobalData.sysUserVo.getAlDlId())) {
            return;
        }
        // split treats FEN_GE as a regex, but it has no special characters, so the first piece is
        // the file id.
        shanChu(getMuLu(false).getString("driveId"), yunDuan.split(FEN_GE)[0]);
    }

    /** 删除书架上删掉的书籍在云端的源文件（deleteYunDuan标记） */
    public static void deleteList(List<KeyVo> list) {
        for (KeyVo keyVo : list) {
            deleteFile(keyVo.getValue());
            // A record is removed only after its cloud delete returns. An exception stops the
            // loop, and the remaining records wait for the next run.
            KeyMapper.delete(keyVo.getId());
        }
    }

    /**
     * 上传一本书的源文件（当前线程）
     * @param chongXin 重新上传：先删除云端已有的文件
     */
    public static void uploadShuJiDuo(SearchVo vo, boolean chongXin) {
        if (chongXin && StringUtil.isNotEmpty(vo.getBeiYong6())) {
            // A re-upload first deletes the current cloud copy, because auto_rename would
            // otherwise keep both files.
            deleteFile(vo.getBeiYong6());
        }
        JSONObject muLu = getMuLu(false);
        File file = new File(vo.getFromUrl());
        // The local path in fromUrl supplies both the bytes and the cloud file name, and the whole
        // file is read into memory.
        String fileId = shangChuan(muLu.getString("driveId"), muLu.getString("shuJiId"), file.getName(), FileUtil.readFileToByte(vo.getFromUrl()));
        // Example: file id "f1" uploaded under account "a9" gives the marker "f1@-@a9".
        vo.setBeiYong6(fileId + FEN_GE + GlobalData.sysUserVo.getAlDlId());
        // 阅读/播放页面的副本保存进度时写回书架：也要带上标记
        List<SearchVo> tongYi = new ArrayList<>(GlobalData.shouCangList);
        tongYi.add(GlobalData.searchVoKan);
        tongYi.add(GlobalData.searchVoBo);
        for (SearchVo item : tongYi) {
            // Copies are matched by id, and vo itself is skipped. searchVoKan and searchVoBo may
            // be null, which is why each item is checked first.
            if (item != null && item != vo && item.getId().equals(vo.getId())) {
                item.setBeiYong6(vo.getBeiYong6());
            }
        }
        // The marker is saved to the database last, so it is written only after the upload has
        // succeeded.
        ShouCangMapper.updateDan(vo);
    }

    /** 上传多本书（有线程池时并行），全部结束后返回 */
    public static void uploadShuJiDuo(List<SearchVo> list) {
        List<Callable<String>> renWuList = new ArrayList<>();
        for (final SearchVo vo : list) {
            renWuList.add(new Callable<String>() {
                @Override
                public String call() {
                    uploadShuJiDuo(vo, false);
                    return null;
                }
            });
        }
        // With a pool, every book runs to the end, and then the first failure in list order is
        // rethrown. Without a pool, the loop stops at the first failure.
        zhiXing(renWuList);
    }

    /** 下载一本书的源文件到它的本地路径（当前线程） */
    public static void xiaZaiShuJiDuo(SearchVo vo) {
        String yunDuan = vo.getBeiYong6();
        if (StringUtil.isEmpty(yunDuan) || !yunDuan.endsWith(GlobalData.sysUserVo.getAlDlId())) {
            // A book with no marker, or one uploaded under another account, cannot be downloaded
            // with the current account.
            throw new RuntimeException("失败ts：云盘内没有这个文件，请先上传");
        }
        String url = getXiaZaiUrl(getMuLu(false).getString("driveId"), yunDuan.split(FEN_GE)[0]);
        // The download overwrites the book's local path, so the file ends up where the shelf entry
        // expects it.
        HttpUtil.sendGetFile(tag, vo.getFromUrl(), url, null, 0);
    }

    public static void xiaZaiShuJiDuo(List<SearchVo> list) {
        List<Callable<String>> renWuList = new ArrayList<>();
        for (final SearchVo vo : list) {
            renWuList.add(new Callable<String>() {
                @Override
                public String call() {
                    xiaZaiShuJiDuo(vo);
                    return null;
                }
            });
        }
        zhiXing(renWuList);
    }

    private static void zhiXing(List<Callable<String>> renWuList) {
        try {
            // The field is read once into a local, so a shutdown that clears it during the call
            // cannot cause a NullPointerException here.
            ExecutorService service = executorService;
            if (service == null) {
                for (Callable<String> renWu : renWuList) {
                    renWu.call();
                }
                return;
            }
            List<Future<String>> futures = service.invokeAll(renWuList);
            for (Future<String> future : futures) {
                future.get();
            }
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause();
            // The task's own RuntimeException is unwrapped, so callers see the same message as in
            // a sequential run. A checked cause is wrapped instead.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // InterruptedException from invokeAll or get, and checked exceptions from call(), end
            // up as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /** 书架页面：上传一本书（新线程，弹窗显示结果） */
    public static void uploadShuJiDan(final SearchVo vo, final boolean chongXin) {
        // The work runs on a new thread, and every outcome goes through jieGuo, which closes this
        // dialog.
        LoadingDialog.show("上传中...");
        new Thread() {
            @Override
            public void run() {
                String msg = "上传成功";
                try {
                    uploadShuJiDuo(vo, chongXin);
                } catch (Exception e) {
                    LogUtilHou.i(tag, "上传失败", e);
                    // The exception message goes into the dialog text, so it should be readable by
                    // the user.
                    msg = "上传失败：" + e.getMessage();
                }
                jieGuo(msg, null);
            }
        }.start();
    }

    /**
     * 下载一本书（新线程）
     * @param daKai 下载成功后打开这本书
     */
    public static void xiaZaiShuJiDan(final SearchVo vo, final boolean daKai) {
        LoadingDialog.show("下载中...");
        new Thread() {
            @Override
            public void run() {
                try {
                    xiaZaiShuJiDuo(vo);
                    // When daKai is set, a successful download opens the book instead of showing a
                    // message. jieGuo chooses between the two by whether a book is passed.
                    jieGuo(daKai ? null : "下载成功", daKai ? vo : null);
                } catch (Exception e) {
                    LogUtilHou.i(tag, "下载失败", e);
                    jieGuo("下载失败：" + e.getMessage(), null);
                }
            }
        }.start();
    }

    private static void jieGuo(final String msg, final SearchVo daKaiVo) {
        // Posting to GlobalData.handler moves the dialog work off the worker thread and onto the
        // handler's thread.
        GlobalData.handler.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.cancel();
                if (daKaiVo != null) {
                    KanShuBenDiLj.tiaoZhuan(daKaiVo);
                } else {
                    Util.showModal(msg);
                }
            }
        });
    }

    /**
     * 自动上传：开启时按检测间隔（距上次上传"uploadTime"）在后台上传有变化的数据和书籍源文件
     */
    public static void uploadZiDong() {
        // Returns at once when auto-upload is off, when a run is already in progress, or when no
        // sync account is bound.
        if (ziDongShangChuanFlag != 1 || uploadSuo || StringUtil.isEmpty(GlobalData.sysUserVo.getAlDlId())) {
            return;
        }
        // The interval is in milliseconds. Example: 3 gives 30 minutes, which is 1800000 ms. 8
        // gives (8-6) hours, which is 120 minutes or 7200000 ms.
        long jianGe = (jianCeUploadHour > 6 ? (jianCeUploadHour - 6) * 60L : jianCeUploadHour * 10L) * 60 * 1000;
        final long now = new Date().getTime();
        String uploadTime = FileUtil.readFile("uploadTime");
        try {
            // A saved time that is not a number throws here. The exception is logged, and the run
            // goes ahead as if nothing had been uploaded before.
            if (StringUtil.isNotEmpty(uploadTime) && now - Long.valueOf(uploadTime) < jianGe) {
                return;
            }
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        }
        // The flag is set before the thread starts, so a second call arriving in the meantime
        // returns at the check above. It is cleared in finally.
        uploadSuo = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // The time is saved at the start, so even a failed run waits a full interval
                    // before the next attempt.
                    FileUtil.saveFile("uploadTime", now + "");
                    deleteList(KeyMapper.getListLike("deleteYunDuan"));
                    // When shuJiWifiFlag is 1, book files upload only on WiFi; otherwise they
                    // upload on any network. The data items below are uploaded either way.
                    if (shuJiWifiFlag != 1 || isWifi()) {
                        // The loop runs over a copy, so changes to the shelf made elsewhere do not
                        // disturb it.
                        for (SearchVo vo : new ArrayList<>(GlobalData.shouCangList)) {
                            String yunDuan = vo.getBeiYong6();
                            boolean yiShangChuan = StringUtil.isNotEmpty(yunDuan) && yunDuan.endsWith(GlobalData.sysUserVo.getAlDlId());
                            // Only local books qualify: those without a marker for the current
                            // account whose file still exists on the device.
                            if (GlobalData.kanShuBenDi.equals(vo.getCore()) && !yiShangChuan && new File(vo.getFromUrl()).exists()) {
                                uploadShuJiDuo(vo, false);
                            }
                        }
                    }
                    JSONObject cloudDo = null;
                    for (String key : getQiTaMap().keySet()) {
                        JSONObject valJson = getValueMd5(key);
                        String md5 = valJson.getString("md5");
                        // A key unchanged since its last successful upload is skipped without any
                        // network call.
                        if (md5.equals(FileUtil.readFileNei(key + "uploadMd5"))) {
                            continue;
                        }
                        if (cloudDo == null) {
                            // The cloud listing is fetched at most once per run, and only when
                            // some key has changed.
                            cloudDo = selectQiTa();
                        }
                        JSONObject cloudJson = cloudDo.getJSONObject(key);
                        // If the cloud already holds the same md5, for example from another
                        // device, nothing is uploaded and only the md5 is recorded. Otherwise the
                        // old fileId is passed so that the older copy is removed.
                        if (cloudJson == null || !md5.equals(cloudJson.getString("md5"))) {
                            uploadQiTa(key + "_" + md5 + ".da", valJson.getString("value"), cloudJson == null ? null : cloudJson.getString("fileId"));
                        }
                        // The md5 is recorded only after its key succeeds. An exception stops the
                        // loop, and the later keys are retried on the next run.
                        FileUtil.saveFileNei(key + "uploadMd5", md5);
                    }
                } catch (Exception e) {
                    LogUtilHou.i(tag, "自动上传失败", e);
                } finally {
                    uploadSuo = false;
                }
            }
        }.start();
    }

    private static boolean isWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) GlobalData.contextTemp.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            // Any exception counts as no WiFi, so when shuJiWifiFlag is 1, book uploads are
            // skipped.
            return false;
        }
    }

    /** 书架数据对比（调试用）：本地和云端不同时记录日志 */
    public static void ceShiData(String benDiMd5, String cloudMd5) {
        // benDiMd5 must not be null. Nothing is logged when both values match.
        if (!benDiMd5.equals(cloudMd5)) {
            CommonUtil.i(tag, "书架数据不同：本地md5=" + benDiMd5 + "，云端md5=" + cloudMd5
                    + "，本地书架" + GlobalData.shouCangList.size() + "本，历史" + GlobalData.liShiList.size() + "条");
        }
    }
}
