/*
 * Imports local book files into the reading database and serves their content during reading.
 * Scanning finds candidate files through the MediaStore index or by walking storage, drops small,
 * shelved or unwanted files, and sorts the rest. Archives are listed entry by entry, and the entry
 * list is posted to a Handler. Opening a book goes through tiaoZhuan: stored chapter data is used
 * directly; otherwise TsApi splits the file on a worker thread, daoRu writes chapters, directory
 * and shelf data, and tiaoZhuan runs again. For PDF and EPUB, daKai keeps one open document in
 * shuJiObject, the readers mark it busy through wenJianLiuFlag, and close releases it only when no
 * read is in progress.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.WenJianVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.KanShuMapper;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.db.vo.KanShuVo;
import cn.ms.pages.ActivityAiKanShu2BenDi;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Md5Util;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.github.junrar.Archive;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/** 阅读-本地小说-逻辑处理 */
public class KanShuBenDiLj {
    /**
     * Log label for this class. The static fields after it form shared reading state. shuJiObject
     * holds the open PdfDocument or zip4j ZipFile: daKai sets it, the readers pass it to TsApi,
     * and close clears it. benDiShuJiId is the id of the book that owns it. wenJianLiuFlag is 1
     * while a read is in progress, and close then refuses to release the stream.
     */
    public static String tag = "KanShuBenDiLj接口";

    /** 小说文件流 */
    public static Object shuJiObject;
    /** 当前打开的小说id */
    private static String benDiShuJiId;
    /** 1.文件流正在使用 */
    private static int wenJianLiuFlag;
    public static boolean isShuaXin;

    /** 导入-书籍到本地阅读 */
    public static void daoRu(Map<String, Object> data, Handler handler){
        // Any exception in the steps below is logged and swallowed, so a failed import keeps
        // whatever was written before the failure. tiaoZhuan detects a failure by checking the
        // stored directory data afterwards.
        try{
            GlobalData.isDaoRu = true;
            setMsg(handler, "导入开始...");
            // data must carry "searchVo" and "albumList", and may carry "imageByte". core and the
            // button flag are set on searchVo before its id is used for any lookup.
            SearchVo searchVo = (SearchVo)data.get("searchVo");
            searchVo.setCore(GlobalData.kanShuBenDi);
            searchVo.setAnNiuBiaoZhi(GlobalData.kanShu);
            // 书籍已存在->先删除
            if (ZhuanJiMapper.deleteLike(searchVo.getId()) != 0L){
                KeyMapper.deleteListKey(searchVo.getId());
                FileMapper.deleteLike(searchVo.getId());
                KanShuMapper.deleteLike(searchVo.getId());
            }
            List<KanShuVo> kanShuVoList = new ArrayList<>();
            List<AlbumVo> albumList = (List<AlbumVo>)data.get("albumList");
            for (int i=0; i<albumList.size(); i++){
                AlbumVo albumVo = albumList.get(i);
                albumVo.setCore(searchVo.getCore());
                albumVo.setAlbumId(searchVo.getId());
                // Each chapter gets a fresh track id and a 1-based order from its list position,
                // so the third entry gets orderNo 3.
                albumVo.setTrackId(StringUtil.getId8());
                albumVo.setOrderNo(i+1);

                // The chapter text travels in playPathAacv164. It is moved into a KanShuVo and the
                // field is blanked. The same AlbumVo objects stay in data's list, so quanChuLi
                // later receives them without the text.
                String neiRong = albumVo.getPlayPathAacv164();
                albumVo.setPlayPathAacv164("");
                if (StringUtil.isNotEmpty(neiRong)){
                    String key = XiaZaiUtil.getKanLinShiName(albumVo);
                    KanShuVo kanShuVo = new KanShuVo();
                    kanShuVo.setId(key);
                    kanShuVo.setValue(neiRong);
                    kanShuVoList.add(kanShuVo);
                }
                // The flush runs once more than 500 entries have built up, so writes go in batches
                // of 501. For example, 1200 chapters with text give batches of 501 and 501, and
                // the remaining 198 are written after the loop.
                if (kanShuVoList.size() > 500){
                    setMsg(handler, "正在导入章节数据" + albumVo.getOrderNo());
                    KanShuMapper.setList(kanShuVoList);
                    kanShuVoList.clear();
                }
            }
            // Writes the final partial batch. It is skipped when the chapter count was an exact
            // multiple of 501 or no chapter had text.
            if (kanShuVoList.size() != 0){
                setMsg(handler, "正在导入章节数据" + kanShuVoList.size());
                KanShuMapper.setList(kanShuVoList);
                kanShuVoList.clear();
            }
            setMsg(handler, "正在导入目录数据");
            // Directory data is written only after all chapter text is stored.
            ZhuanJiLuoJi.getInstance().quanChuLi(data, searchVo);

            Object imageByte = data.get("imageByte");
            if (imageByte != null){
                // The cover file goes in the picture folder derived from beiYong5.
                String fileName = FileUtil.getTuPianPath(searchVo.getBeiYong5()) + "封面" + ".tta";
                FileUtil.saveFileWaiByte2(fileName, (byte[])imageByte);
                searchVo.setCover_path(fileName);
            } else {
                // 无封面->两个默认封面轮流使用
                if ("feng_mian1".equals(FileUtil.readFileNei("fengMianFlag"))){
                    searchVo.setCover_path("feng_mian2");
                } else {
                    searchVo.setCover_path("feng_mian1");
                }
                FileUtil.saveFileNei("fengMianFlag", searchVo.getCover_path());
            }
            // 移动书籍路径至指定文件下
            String oldPath = searchVo.getFromUrl();
            // The file is moved only when it is not already under the book directory. Its new path
            // is that directory plus beiYong5. If a file already sits there, the source is deleted
            // instead of overwritten; otherwise parent folders are created and the file is renamed
            // into place.
            if (!oldPath.contains(FileUtil.getKanShuPath())){
                String newPath = FileUtil.getKanShuPath() + searchVo.getBeiYong5();
                searchVo.setFromUrl(newPath);
                File file1 = new File(newPath);
                if (file1.exists()){
                    new File(oldPath).delete();
                } else {
                    File file11 = file1.getParentFile();
                    if (!file11.exists()){
                        file11.mkdirs();
                    }
                    new File(oldPath).renameTo(file1);
                }
            }
            // 已在书籍架上->设置排序,页数等
            SearchVo has = ShouCangMapper.get(searchVo.getId());
            if (has != null){
                searchVo.setPaiXu(has.getPaiXu());
                searchVo.setPageNo(has.getPageNo());
                searchVo.setXuHao(has.getXuHao());
                searchVo.setFenZu(has.getFenZu());
                searchVo.setJianOrFan(has.getJianOrFan());
                searchVo.setBeiYong6(has.getBeiYong6());
            } else {
                // 不在->使用默认分组
                GlobalData.isUpdateFenZu = true;
                GlobalData.shuJiaFenZu = "默认分组";
                FileUtil.saveFileNei("shuJiaFenZu", GlobalData.shuJiaFenZu);
                // The marker stored under "deleteYunDuan" plus the book id is copied into beiYong6
                // only when it ends with the current user's AlDlId. The marker is deleted whenever
                // it was non-empty, whether or not it matched.
                String deleteYunDuan = FileUtil.readFileNei("deleteYunDuan" + searchVo.getId());
                if (StringUtil.isNotEmpty(deleteYunDuan)){
                    if (GlobalData.sysUserVo.getAlDlId() != null && deleteYunDuan.endsWith(GlobalData.sysUserVo.getAlDlId())){
                        searchVo.setBeiYong6(deleteYunDuan);
                    }
                    // 删除云端删除书架标记
                    KeyMapper.delete("deleteYunDuan" + searchVo.getId());
                }
            }
            // 添加至书架
            JiLuLuoJi.shouCangListSet(searchVo,false);
            setMsg(handler, "导入成功");
            // 分组第一次使用->显示本地书籍分组
            if (!GlobalData.fenZuMap.contains("本地书籍")){
                GlobalData.fenZuMap.add("本地书籍");
                FenZuLj.getInstance().paiXu();
            }
        }catch (Exception ex){
            CommonUtil.i(tag, "",ex);
        }
    }

    /**
     * A null handler is allowed. tiaoZhuan's worker passes null, so daoRu then runs without
     * progress messages. Each message carries only the text in obj.
     */
    private static void setMsg(Handler handler, String msg){
        if (handler != null){
            Message message = Message.obtain();
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    /** 获取id */
    public static String getId(String name, long size){
        // The id depends only on file name and byte size. For example, "a.txt" of 3000 bytes
        // hashes "a.txt3000", so identical name and size in different folders give the same id.
        return Md5Util.getMd5Str(name + size);
    }

    /** 跳转小说本地文件 */
    public static void tiaoZhuan(SearchVo searchVo){
        try{
            // The lookup key is id + "Album" + core + pageNo. For example, id "abc", core "x" and
            // page 1 give "abcAlbumx1". Non-empty data means the book was already imported.
            String jsons = ZhuanJiMapper.get(searchVo.getId() + "Album" + searchVo.getCore()+searchVo.getPageNo());
            if (StringUtil.isNotEmpty(jsons)){
                List<AlbumVo> albumVoList = JSON.parseArray(jsons, AlbumVo.class);
                // 获取阅读到的进度
                int orderNo = ZhuanJiLuoJi.getInstance().getKanShuBdOrderNo(searchVo);
                AlbumVo albumVo = albumVoList.get(0);
                for (AlbumVo album:albumVoList){
                    if(album.getOrderNo() == orderNo){
                        albumVo = album;
                        break;
                    }
                }
                // The global searchVo is set before tiaoNeiRong opens the chapter.
                GlobalData.searchVo = searchVo;
                ZhuanJiLuoJi.getInstance().tiaoNeiRong(searchVo, albumVo);
                return;
            }

            // 本地文件不存在->提示下载
            if (!new File(searchVo.getFromUrl()).exists()){
                if (StringUtil.isEmpty(searchVo.getBeiYong6())){
                    // 无云端
                    Util.showModal("失败：本地文件不存在");
                    return;
                }
                Util.showModalQuXiao("本地文件不存在，是否从云端下载？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WangPanAlBeiFenLj.xiaZaiShuJiDan(searchVo, true);
                    }
                }, false);
                return;
            }
            // 首次导入->开启等待加载弹窗
            LoadingDialog.showDaoJiShi("导入中...", 6);
            new Thread(){
                @Override
                public void run() {
                    // Runs on a worker thread. The returned map holds "status", "message" and, on
                    // 200, "data" in the shape daoRu expects.
                    Map<String, Object> map = (Map<String, Object>) new TsApi().fenGeZhangJie(searchVo);
                    if ((int)map.get("status") != 200){
                        Util.showModalXc((String)map.get("message"));
                    } else {
                        // daoRu runs on this worker thread with no handler, so it shows no
                        // progress text.
                        daoRu((Map<String, Object>) map.get("data"), null);
                        // Posted to the main handler, which cancels the dialog and re-reads the
                        // directory data. Empty data ends with "导入失败" instead of calling tiaoZhuan
                        // again, which would only start another import. Present data makes the
                        // recursive tiaoZhuan take its first branch.
                        GlobalData.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.cancel();
                                String jsons = ZhuanJiMapper.get(searchVo.getId() + "Album" + searchVo.getCore()+searchVo.getPageNo());
                                if (StringUtil.isEmpty(jsons)){
                                    Util.showModal("导入失败");
                                    return;
                                }
                                tiaoZhuan(searchVo);
                            }
                        });
                    }
                }
            }.start();
        }catch (Exception ex){
            CommonUtil.i(tag, "",ex);
        }
    }

    /** ai阅读小说中划操作
     * @param isChongXin 是否重新分章 */
    public static void tiaoFenZhang(SearchVo searchVo, String isChongXin){
        // fromUrl must be set. searchVo is passed to the activity as a JSON string, and isChongXin
        // is passed as given.
        if (StringUtil.isEmpty(searchVo.getFromUrl())) {
            Util.showModal("文件路径不能为空！！！");
            return;
        }
        Context context = GlobalData.contextTemp;
        Intent intent = new Intent(context, ActivityAiKanShu2BenDi.class);
        intent.putExtra("searchVo", JSON.toJSONString(searchVo));
        intent.putExtra("isChongXin", isChongXin);
        context.startActivity(intent);
    }

    // 【扫描】
    public static int anNiuType = 2;
    /**
     * anNiuType, declared just above with default 2, picks the kind of file listed. 2 means txt
     * and json, 5 means zip and rar, 6 means epub, 9 means pdf, and any other value means txt,
     * json, epub, zip and rar. isQuanPan chooses the storage walk over the MediaStore query.
     */
    public static List<WenJianVo> getSaoMiao(int paiXuType, boolean isQuanPan, boolean isChaXunBiaoServer){
        if (isQuanPan){
            return getSaoMiaoQuanPan(paiXuType, isChaXunBiaoServer);
        } else {
            return getSaoMiaoKuaiSu(paiXuType);
        }
    }

    /** ####### 快速扫描 ########
     * paiXuType：0:按导入时间升序，1:按导入时间降序，2:按名字升序，3:按名字降序，4:按文件大小升序，5:按文件大小降序
     * 使用系统的扫描方式
     */
    public static Map<Integer, Object> ks1Map = new HashMap<>();
    /** 快速扫描时已不存在的文件路径 */
    private static Map<String, Object> ksDeleteMap = new HashMap<>();
    /**
     * Queries the MediaStore files table, applies the same filters as the full scan, and returns
     * WenJianVo entries in cursor order. The cursor is already sorted, so no further sorting is
     * needed.
     */
    private static List<WenJianVo> getSaoMiaoKuaiSu(int paiXuType){
        List<WenJianVo> wenJianList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // This local flag shadows the static isShuaXin; only the local value is used below.
            boolean isShuaXin = false;
            // ks1Map remembers each anNiuType already scanned. The first scan of a type runs with
            // the flag false; every later scan of that type runs as a refresh.
            if (ks1Map.get(anNiuType) == null){
                ks1Map.put(anNiuType, 1);
            } else {
                isShuaXin = true;
            }

            // 指定需要获取的文件信息
            String[] projection = {
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.DATE_ADDED
            };

            // 设置查询条件
            String selection = "";
            // The number of "?" placeholders must equal the length of selectionArgs chosen below.
            // Types 2 and 5 use 2, types 6 and 9 use 1, and any other type uses 5.
            if (anNiuType == 2){
                selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?";
            } else if (anNiuType == 5){
                selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?";
            } else if (anNiuType == 6){
                selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?";
            } else if (anNiuType == 9){
                selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?";
            } else {
                selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? OR " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?";
            }
            String[] selectionArgs = new String[]{"%.txt", "%.json", "%.epub", "%.zip", "%.rar"};
            if (anNiuType == 2){
                selectionArgs = new String[]{"%.txt", "%.json"};
            } else if (anNiuType == 5){
                selectionArgs = new String[]{"%.zip", "%.rar"};
            } else if (anNiuType == 6){
                selectionArgs = new String[]{"%.epub"};
            } else if (anNiuType == 9){
                selectionArgs = new String[]{"%.pdf"};
            }


            // Any paiXuType outside 0 to 4 falls through to size descending, the same as 5.
            String sortOrder = "";
            if (paiXuType == 0){
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " asc";
            } else if (paiXuType == 1){
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " desc";
            } else if (paiXuType == 2){
                sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " asc";
            } else if (paiXuType == 3){
                sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " desc";
            } else if (paiXuType == 4) {
                sortOrder = MediaStore.Files.FileColumns.SIZE + " asc";
            } else {
                sortOrder = MediaStore.Files.FileColumns.SIZE + " desc";
            }

            // Queries the "external" volume of the MediaStore files table.
            Uri uri = MediaStore.Files.getContentUri("external");
            cursor = GlobalData.contextTemp.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            while (cursor.moveToNext()){
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                long instrTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                // A size of 0 from the index is replaced by the file's actual length on disk.
                if (size == 0){
                    size = new File(path).length();
                }
                // Files under 2000 bytes are skipped.
                long xiaoyu = 2000;
                if (size < xiaoyu){
                    continue;
                }

                // 无导入时间->跳过
                if (instrTime == 0){
                    continue;
                }

                // Files whose id is already in the shelf set are skipped.
                String id = getId(name, size);
                if (GlobalData.shouCangMap.contains(id)){
                    continue;
                }

                int fileType = getFileType(name);
                // Archives need at least 21000 bytes here, while the full scan needs 20000.
                if (fileType == 5){
                    // zip
                    if (size < 21000L){
                        continue;
                    }
                } else if (fileType == 7){
                    if (!name.endsWith(".tt.json") && !path.contains("com.ttread")){
                        continue;
                    }
                }

                // 刷新
                if (isShuaXin){
                    if (ksDeleteMap.get(path) != null){
                        continue;
                    }
                } else {
                    if (ksDeleteMap.get(path) != null){
                        continue;
                    }
                    // 文件已不存在->记录并跳过
                    if (!new File(path).exists()){
                        ksDeleteMap.put(path, 1);
                        continue;
                    }
                }

                WenJianVo wenJianVo = new WenJianVo();
                wenJianVo.setId(id);
                wenJianVo.setFileName(name);
                wenJianVo.setFilePath(path);
                wenJianVo.setFileType(fileType);
                wenJianVo.setSize(size);
                // DATE_ADDED is in seconds, so it is scaled to milliseconds to match the full
                // scan's lastModified values.
                wenJianVo.setInstrTime(instrTime * 1000);
                wenJianList.add(wenJianVo);
            }
        }catch (Exception ex){
            CommonUtil.i("接口", "",ex);
        }finally {
            if (cursor!= null){
                cursor.close();
            }
        }
        return wenJianList;
    }

    /** ####### 全盘扫描 ########
     * paiXuType：0:按导入时间升序，1:按导入时间降序，2:按名字升序，3:按名字降序，4:按文件大小升序，5:按文件大小降序
     */
    public static List<WenJianVo> quanPanList = new ArrayList<>();
    private static List<WenJianVo> getSaoMiaoQuanPan(int paiXuType, boolean isChaXunBiaoServer){
        // When isChaXunBiaoServer is true, the cached quanPanList is only re-filtered and
        // re-sorted, with no disk walk. Otherwise the cache is rebuilt from scratch.
        if (isChaXunBiaoServer){
            return paiXuSaoMiaoQuanPan(paiXuType, anNiuType, quanPanList);
        } else {
            quanPanList.clear();
        }

        // findFile returns only files with a known extension, so getFileType below never yields
        // -1.
        List<File> fileAll = findFile(FileUtil.getCunChuPath());
        for(File file : fileAll){
            String name = file.getName();
            String path = file.getAbsolutePath();
            // lastModified is already in milliseconds.
            long instrTime = file.lastModified();
            long size = file.length();
            long xiaoyu = 2000;
            if (size < xiaoyu){
                continue;
            }

            String id = getId(name, size);
            if (GlobalData.shouCangMap.contains(id)){
                continue;
            }
            int fileType = getFileType(name);
            // Archives need at least 20000 bytes here.
            if (fileType == 5){
                if (size < 20000L){
                    continue;
                }
            } else if (fileType == 7){
                if (!name.endsWith(".tt.json") && !path.contains("com.ttread")){
                    continue;
                }
            }


            WenJianVo wenJianVo = new WenJianVo();
            wenJianVo.setId(id);
            wenJianVo.setFileName(name);
            wenJianVo.setFilePath(path);
            wenJianVo.setFileType(fileType);
            wenJianVo.setSize(size);
            wenJianVo.setInstrTime(instrTime);
            quanPanList.add(wenJianVo);
        }
        return paiXuSaoMiaoQuanPan(paiXuType, anNiuType, quanPanList);

    }
    /** 扫描结果排序 */
    private static List<WenJianVo> paiXuSaoMiaoQuanPan(int paiXuType, int anNiuType, List<WenJianVo> wenJianList){
        // anNiuType 0 keeps every type. Type 2 keeps both text files (2) and json files (7). Any
        // other value keeps only the exactly matching file type.
        if (anNiuType != 0){
            List<WenJianVo> wenJianList2 = new ArrayList<>();
            for (WenJianVo wenJianVo : wenJianList) {
                if (anNiuType == 2){
                    if (wenJianVo.getFileType() == 2 || wenJianVo.getFileType() == 7){
                        wenJianList2.add(wenJianVo);
                    }
                } else if (wenJianVo.getFileType() == anNiuType){
                    wenJianList2.add(wenJianVo);
                }
            }
            wenJianList = wenJianList2;
        }

        List<WenJianVo> list = new ArrayList<>();
        Map<String, List<WenJianVo>> map = new HashMap<>();
        List paiXuList = new ArrayList<>();
        for (WenJianVo wenJianVo : wenJianList) {
            // The shelf check is repeated because the cached list may predate books added since
            // the last walk.
            if (GlobalData.shouCangMap.contains(wenJianVo.getId())){
                continue;
            }

            List<WenJianVo> fileSameList = new ArrayList<>();
            // 获取key
            String key = "";
            // Files are grouped by sort key, and only the first file seen for a key adds that key
            // to paiXuList. Files sharing a key stay together in encounter order.
            if (paiXuType == 2 || paiXuType == 3){
                key = wenJianVo.getFileName();
                List<WenJianVo> wenJianList1 = map.get(key);
                if (wenJianList1 != null){
                    wenJianList1.add(wenJianVo);
                    continue;
                }
                // 排序集合
                paiXuList.add(key);
            } else {
                // Time sorts use instrTime and size sorts use size. The key is boxed as Long in
                // paiXuList but stored as its decimal string in the map.
                long orderNo = 0L;
                if (paiXuType == 0 || paiXuType == 1){
                    orderNo = wenJianVo.getInstrTime();
                } else {
                    orderNo = wenJianVo.getSize();
                }
                key = orderNo+"";
                List<WenJianVo> wenJianList1 = map.get(key);
                if (wenJianList1 != null){
                    wenJianList1.add(wenJianVo);
                    continue;
                } else {
                    // 排序集合
                    paiXuList.add(orderNo);
                }
            }
            fileSameList.add(wenJianVo);
            map.put(key, fileSameList);
        }

        // Name keys sort as strings, and descending order reverses the ascending list.
        if (paiXuType == 2 || paiXuType == 3){
            // 升序
            Collections.sort(paiXuList);
            // 降序
            if (paiXuType == 3) {
                Collections.reverse(paiXuList);
            }
            for (Object key : paiXuList) {
                List<WenJianVo> list1 = map.get((String)key);
                if (list1 != null){
                    for (WenJianVo wenJianVo : list1) {
                        list.add(wenJianVo);
                    }
                }
            }
        } else {
            // 升序
            Collections.sort(paiXuList);
            if (paiXuType == 1 || paiXuType == 5){
                // 降序
                Collections.reverse(paiXuList);
            }
            for (Object key : paiXuList) {
                List<WenJianVo> list1 = map.get(key+"");
                if (list1 != null){
                    for (WenJianVo wenJianVo : list1) {
                        list.add(wenJianVo);
                    }
                }
            }
        }

        return list;
    }



    /** 得到目录所有文件,包含子目录文件
     * @param filePath 选中的文件夹绝对路径
     * @return 全部文件集合
     */
    private static List<File> findFile(String filePath){
        // Recurses into every subfolder. A folder whose listFiles returns null, such as one that
        // cannot be read, adds nothing. Files of any known type are kept, including .mobi, which
        // the quick scan never queries.
        List<File> fileList=new ArrayList<>();
        File fileDir=new File(filePath);
        File[] allFile = fileDir.listFiles();
        if(allFile!=null) {
            for (File file : allFile) {
                if (file.isFile()) {
                    int fileType = getFileType(file.getName());
                    if (fileType != -1){
                        fileList.add(file);
                    }
                } else {
                    List<File> fileAll = findFile(file.getAbsolutePath());
                    fileList.addAll(fileAll);
                }
            }
        }
        return fileList;
    }

    /** 打开zip压缩包获取全部文件 */
    public static void getYaSuoBaoZip(WenJianVo vo,ZipFile zipFile, String mima, Handler handler){
        // Lists the non-directory entries of an open zip4j archive. It posts a map with
        // "wenJianList", "zipFile" and "wjVo" to handler. "zipFile" may be a reopened instance
        // rather than the one passed in.
        Map<String, Object> infoMap = new HashMap<>();
        try{
            // 非UTF-8编码的zip->用GBK重新打开
            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
            // If any entry name lacks the UTF-8 flag, the archive is closed and reopened with the
            // GBK charset. The password is re-applied and the header list re-read, once, at the
            // first such entry.
            for (FileHeader fileHeader : fileHeaderList) {
            // 判断UTF8编码
                if (!fileHeader.isFileNameUTF8Encoded()) {
                    // 当前编码不是UTF8->改用GBK
                    String path = zipFile.getFile().getAbsolutePath();
                    zipFile.close();
                    zipFile = new ZipFile(path);
                    Charset charset = Charset.forName("GBK");
                    zipFile.setCharset(charset);
                    if (StringUtil.isNotEmpty(mima)){
                        zipFile.setPassword(mima.toCharArray());
                    }
                    fileHeaderList = zipFile.getFileHeaders();
                    break;
                }
            }

            List<WenJianVo> wenJianList = new ArrayList();
            for (FileHeader fileHeader : fileHeaderList) {
                if(fileHeader.isDirectory()){continue;}
                String name = fileHeader.getFileName();
                // Only the part after the last "/" is kept as the display name. The entry's full
                // path stays reachable through the stored FileHeader.
                int lastIndexOf = name.lastIndexOf("/");
                if (lastIndexOf != -1){
                    name = name.substring(lastIndexOf + 1);
                }
                long size = fileHeader.getUncompressedSize();
                String id = getId(name, size);
                WenJianVo wenJianVo = new WenJianVo();
                wenJianVo.setId(id);
                wenJianVo.setFileName(name);
                // The planned extraction target is the temporary folder plus the bare name.
                wenJianVo.setFilePath(FileUtil.getLinShiFilePath() + name);
                wenJianVo.setFileType(getFileType(name));
                wenJianVo.setFileHeader(fileHeader);
                wenJianVo.setSize(size);
                wenJianVo.setInstrTime(fileHeader.getLastModifiedTimeEpoch());
                wenJianList.add(wenJianVo);
            }
            infoMap.put("wenJianList", wenJianList);
            infoMap.put("zipFile", zipFile);
            infoMap.put("wjVo", vo);
        }catch (Exception ex){
            Util.showModal("接口打开zip压缩包出错");
            ApiResponse.returnErrorMsg("接口打开zip压缩包出错", ex);
            return;
        }
        // Unlike setMsg, handler must not be null here.
        Message message = Message.obtain();
        message.obj = infoMap;
        handler.sendMessage(message);
    }

    /** 打开rar压缩包获取全部文件 */
    public static void getYaSuoBaoRar(WenJianVo vo, Archive archive, String mima, Handler handler){
        // Same result shape as the zip version, with the junrar Archive under "rarFile". Headers
        // are read sequentially until nextFileHeader returns null.
        Map<String, Object> infoMap = new HashMap<>();
        try {
            List<WenJianVo> wenJianList = new ArrayList();
            while (true) {
                com.github.junrar.rarfile.FileHeader fileHeader = archive.nextFileHeader();
                if(fileHeader == null){
                    break;
                }
                if(fileHeader.isDirectory()){continue;}
                String name = fileHeader.getFileName();
                // RAR entry names are split on "\\" rather than "/".
                int lastIndexOf = name.lastIndexOf("\\");
                if (lastIndexOf != -1){
                    name = name.substring(lastIndexOf + 1);
                }
                long size = fileHeader.getFullUnpackSize();
                String id = getId(name, size);
                WenJianVo wenJianVo = new WenJianVo();
                wenJianVo.setId(id);
                wenJianVo.setFileName(name);
                wenJianVo.setFilePath(FileUtil.getLinShiFilePath() + name);
                wenJianVo.setFileType(getFileType(name));
                wenJianVo.setFileHeaderRar(fileHeader);
                wenJianVo.setSize(size);
                // Entry modification time is converted to epoch milliseconds.
                wenJianVo.setInstrTime(fileHeader.getMTime().getTime());
                wenJianList.add(wenJianVo);
            }
            infoMap.put("wenJianList", wenJianList);
            infoMap.put("rarFile", archive);
            infoMap.put("wjVo", vo);
        }catch (Exception ex){
            Util.showModal("接口打开rar压缩包出错");
            ApiResponse.returnErrorMsg("接口打开rar压缩包出错", ex);
            return;
        }
        Message message = Message.obtain();
        message.obj = infoMap;
        handler.sendMessage(message);
    }

    /** 判断文件类型 */
    public static int getFileType(String name){
        // The match is case-insensitive. The codes are 2 for txt, 5 for zip and rar, 6 for epub, 7
        // for json, 8 for mobi, 9 for pdf and -1 for anything else. A ".tt.json" file counts as 7.
        name = name.toLowerCase();
        if (name.endsWith(".txt")){
            return 2;
        } else if (name.endsWith(".zip") || name.endsWith(".rar")){
            return 5;
        } else if (name.endsWith(".epub")){
            return 6;
        } else if (name.endsWith(".json")){
            return 7;
        } else if (name.endsWith(".mobi")){
            return 8;
        } else if (name.endsWith(".pdf")){
            return 9;
        } else {
            return -1;
        }
    }

    /** 删除解压文件 */
    public static void deleteJieYaFile(){
        // Clears extracted files from the temporary folder but keeps zip and rar files and skips
        // subfolders. A missing or empty folder does nothing.
        File fileDir=new File(FileUtil.getLinShiFilePath());
        File[] allFile = fileDir.listFiles();
        if(allFile!=null && allFile.length > 0){
            final List<File> deleteFiles = new ArrayList<>();
            for (File file:allFile){
                if (file.isDirectory()){
                    continue;
                }
                // 保留压缩包文件
                if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar")){
                    continue;
                }
                deleteFiles.add(file);
            }
            if (deleteFiles.size() > 0){
                // Deletion runs on a background thread over the list collected above, so the
                // caller does not wait for it.
                new Thread(){
                    @Override
                    public void run() {
                        for (File file:deleteFiles){
                            file.delete();
                        }
                    }
                }.start();
            }
        }
    }

    // 【阅读小说】
    /** 解码 */
    public static String decode(String mubiaoUrl)throws Exception{
        try {
            // Decodes "%xx" escapes and "+" as UTF-8.
            mubiaoUrl = URLDecoder.decode(mubiaoUrl,"UTF-8");
        } catch (Exception e){
            // 解码错误->去掉%后再次解码
            if(e instanceof IllegalArgumentException){
                mubiaoUrl = URLDecoder.decode(mubiaoUrl.replace("%", ""),"UTF-8");
            }
        }
        return mubiaoUrl;
    }

    /** 打开本地小说书籍*/
    public static boolean daKai(SearchVo searchVo){
        // 已有打开的文件流
        if (shuJiObject != null){
            return false;
        }
        // 重复打开
        if (searchVo.getId().equals(benDiShuJiId)){
            return false;
        }
        String fromUrl = searchVo.getFromUrl();
        // A missing file reports an error before benDiShuJiId is touched.
        if (!new File(fromUrl).exists()){
            Util.showModal("打开失败：本地文件不存在" + fromUrl);
            return true;
        }
        // The id is recorded before opening and reset to null on each failure path below, so a
        // failed attempt does not block the next daKai.
        benDiShuJiId = searchVo.getId();
        if (fromUrl.endsWith(".pdf")){
            try{
                CommonUtil.i(tag, "打开文件流");
                // The PDF stays open in shuJiObject until close runs.
                PdfReader pdfReader = new PdfReader(fromUrl);
                PdfDocument pdfDocument = new PdfDocument(pdfReader);
                shuJiObject = pdfDocument;
            }catch (Exception ex){
                benDiShuJiId = null;
                Util.showModal("打开pdf电子书失败" + ex.getMessage());
                CommonUtil.i(tag, "", ex);
                return true;
            }
        } else if (fromUrl.endsWith(".epub")){
            try{
                CommonUtil.i(tag, "打开文件流");
                // An EPUB is opened as a zip4j archive.
                ZipFile zipFile = new ZipFile(new File(searchVo.getFromUrl()));
                shuJiObject = zipFile;
            }catch (Exception ex){
                benDiShuJiId = null;
                Util.showModal("打开epub电子书失败" + ex.getMessage());
                CommonUtil.i(tag, "", ex);
                return true;
            }
        } else {
            // Other formats open no stream here.
            benDiShuJiId = null;
            return true;
        }

        return false;
    }

    /** 关闭 */
    public static void close(){
        // Closing is refused while a read holds the flag. Such a call is a no-op, and the stream
        // stays open until close is called again.
        if (wenJianLiuFlag == 1){
            CommonUtil.i(tag, "文件流正在使用，不用关闭");
            return;
        }
        // Both reference types are released. An IOException from the zip close is ignored, and the
        // fields are cleared either way, so daKai can open the next book.
        if (shuJiObject != null){
            if (shuJiObject instanceof PdfDocument){
                CommonUtil.i(tag, "关闭文件流");
                ((PdfDocument)shuJiObject).close();
            } else if (shuJiObject instanceof ZipFile){
                CommonUtil.i(tag, "关闭文件流");
                try {
                    ((ZipFile)shuJiObject).close();
                } catch (IOException e) {}
            }
            benDiShuJiId = null;
            shuJiObject = null;
        }
    }

    /** 小说文本内容 */
    public static String neiRongBenDi(AlbumVo albumVo, boolean isZhuanMa){
        // 加锁，使用文件流时，不允许关闭
        wenJianLiuFlag = 1;
        // TsApi reads the chapter from the open stream. On a non-200 status the flag is cleared
        // and the message is thrown as a RuntimeException.
        Map<String, Object> map22 = (Map<String, Object>)new TsApi().neiRongBenDi(albumVo, shuJiObject);
        if ((int)map22.get("status") != 200){
            wenJianLiuFlag = 0;
            throw new RuntimeException((String)map22.get("message"));
        }
        Map<String, Object> dataMap = (Map<String, Object>)map22.get("data");
        String zhuUrl = (String)dataMap.get("zhuUrl");

        // 内容过滤
        Map<String, String> parMap = new HashMap<>();
        // The filter receives the raw "zhuUrl" text plus the chapter's beiYong1 as "key" and its
        // title as "albumTitle".
        parMap.put("key", albumVo.getBeiYong1());
        parMap.put("albumTitle", albumVo.getTitle());
        String neiRong = GlobalData.tsInterface.neiRongGuoLv(zhuUrl, parMap);

        // 缓存
        if (isZhuanMa){
            // Only when isZhuanMa is true is the filtered text saved through XiaZaiUtil.
            XiaZaiUtil.saveFileKan(albumVo, neiRong, true);
        }
        // 解锁
        wenJianLiuFlag = 0;

        return neiRong;
    }
    /** 图片文本内容 */
    public static List<byte[]> neiRongTuPian(SearchVo searchVo, AlbumVo albumVo){
        // Chapter images are cached as files named by chapter order and image index.
        List<byte[]> imageList = new ArrayList<>();
        // For orderNo 3 this prefix gives files such as ".../3_0.tta" and ".../3_1.tta".
        String path = FileUtil.getTuPianPath(searchVo.getBeiYong5()) + albumVo.getOrderNo() + "_";

        // 缓存
        if (new File(path+0+".tta").exists()){
            // If the first image file already exists, an empty list is returned without touching
            // the stream.
            return imageList;
        }
        // 加锁，使用文件流时，不允许关闭
        wenJianLiuFlag = 1;
        // The flag blocks close while TsApi reads images from shuJiObject. A non-200 result
        // returns an empty list with no error.
        Map<String, Object> map22 = (Map<String, Object>)new TsApi().tuPianBenDi(albumVo, shuJiObject);
        if ((int)map22.get("status") == 200){
            Map<String, Object> dataMap = (Map<String, Object>)map22.get("data");
            imageList = (List<byte[]>)dataMap.get("imageList");
            // 缓存到本地
            for (int i=0; i<imageList.size(); i++){
                // Every returned image is written to disk, so the next call hits the cache check
                // above.
                FileUtil.saveFileWaiByte(path+i+".tta", imageList.get(i));
            }
            // 无图片->记录
            if (imageList.isEmpty()){
                // A chapter without images is marked with "wuTuPian" under its album id plus order
                // number. No image file exists for it, so a later call reads the stream again.
                FileUtil.saveFileNei(albumVo.getAlbumId() + albumVo.getOrderNo(), "wuTuPian");
            }
        }
        // 解锁
        wenJianLiuFlag = 0;
        // The flag is cleared on both status paths before returning.
        return imageList;
    }

}
