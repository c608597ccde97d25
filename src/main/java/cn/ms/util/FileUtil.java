/*
 * Resolves the app's storage directories and reads, writes and deletes its files, both in
 * app-private storage and under a shared storage root. The path getters build each directory from
 * the storage root on first use and cache it in a static field, so GlobalData.contextTemp must be
 * set before any of them is called. readFile and saveFile map a key to a directory by fixed name
 * rules and keep a ".da" file there, paired for many keys with a copy kept through KeyMapper,
 * FileMapper or the private huanCun folder, which reads consult first. The bulk-delete methods
 * hand matching files to worker threads in batches of up to eleven and poll a shared id map until
 * every worker has removed its id. The other helpers copy streams and byte arrays to files,
 * measure and format sizes, rename, copy and split files into byte chunks.
 */
package cn.ms.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.ms.common.vo.AlbumVo;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.sys.ApiResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 文件的操作工具类
 * 记录文件读写相关的
 *
 */
public class FileUtil {

    /**
     * Used as the log tag in the delete and copy helpers.
     */
    private static String tag = "FileUtil接口";//标识

    /**
     * Each path below is filled by its getter on first use and kept for the life of the process;
     * most are built on cunChuPath, so the root chosen once by getCunChuPath carries into all of
     * them.
     */
    private static String cunChuPath;
    private static String photoPath;//pictures相册
    private static String appPath;
    private static String bdWangPanPath;//百度网盘
    private static String alWangPanPath;//阿里网盘
    private static String fileXiaZaiPath;//下载工具
    private static String yinYuePath;//音乐
    private static String kanShuPath;//看书
    private static String tuPianPath;//图片
    private static String yaSuoFilePath;//压缩文件临时解压的地方
    private static String errorPath;//错误目录
    private static String ttsPath;//tts目录
    private static String dataPath;//data目录
    private static String initPath;//init配置文件的目录
    private static String systemsPath;//systems模板文件的目录
    private static String huanCunInitPath;//内部缓存目录

    /** 获取网盘地址 */
    public static String getWangPanPath(AlbumVo vo) {
        // A fromUrl already under the storage root is taken as a full path and returned untouched;
        // any other value is treated as relative to a synced folder.
        if(vo.getFromUrl().startsWith(getCunChuPath())) {
            return vo.getFromUrl();
        }
        // Any core other than "AlWangPan", null included, takes the else branch.
        if("AlWangPan".equals(vo.getCore())) {
            if(StringUtil.isEmpty(alWangPanPath)) {
                //阿里网盘目录
                alWangPanPath = getCunChuPath() + "/AliYunPan/文件";
            }
            // Example: fromUrl "/备份文件/a.txt" gives root + "/AliYunPan/备份文件/a.txt", while
            // "/docs/a.txt" gives root + "/AliYunPan/文件/docs/a.txt".
            if(vo.getFromUrl().contains("/备份文件")) {
                return getCunChuPath() + "/AliYunPan" + vo.getFromUrl();//备份文件的路径和文件不同
            } else {
                return alWangPanPath + vo.getFromUrl();
            }
        } else {
            if(StringUtil.isEmpty(bdWangPanPath)) {
                //百度网盘目录
                bdWangPanPath = getCunChuPath() + "/Download/BaiduNetdisk";
            }
            return bdWangPanPath + vo.getFromUrl();
        }
    }

    /**获取pictures相册*/
    public static String getPhotoPath() {
        if(StringUtil.isEmpty(photoPath)) {
            photoPath = getCunChuPath() + "/Pictures/图片/";
        }
        return photoPath;
    }

    /**获取app的地址*/
    public static String getAppPath() {
        if(StringUtil.isEmpty(appPath)) {
            // Unlike the other getters the cached value has no trailing slash, so one is appended
            // on every return.
            appPath = GlobalData.contextTemp.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();//外部存储 注意：必须要有读写权限
        }
        return appPath + "/";
    }

    /**获取下载工具的目录*/
    public static String getFileXiaZaiPath() {
        if(StringUtil.isEmpty(fileXiaZaiPath)) {
            fileXiaZaiPath = getCunChuPath() + "/下载工具/";
        }
        return fileXiaZaiPath;
    }

    /**获取yinYuePath*/
    public static String getYinYuePath() {
        if(StringUtil.isEmpty(yinYuePath)) {
            yinYuePath = getCunChuPath() + "/下载工具/本地音乐/";
        }
        return yinYuePath;
    }

    /**获取阅读书文件路径*/
    public static String getKanShuPath() {
        if(StringUtil.isEmpty(kanShuPath)) {
            kanShuPath = getCunChuPath() + "/阅读器/源文件/";
        }
        return kanShuPath;
    }

    /**获取阅读图片文件路径*/
    public static String getTuPianPath(String theName) {
        if(StringUtil.isEmpty(tuPianPath)) {
            tuPianPath = getCunChuPath() + "/阅读器/图片/";
        }

        /** 获取 theName的文件路径 */
        int index = theName.lastIndexOf(".");
        String path = "";
        // Only the last dot counts as the extension separator: "book.v2.zip" maps to tuPianPath +
        // "book.v2/", and a name with no dot is used whole.
        if(index != -1){
            path = theName.substring(0, index);
        } else {
            path = theName;
        }
        return tuPianPath + path + "/";
    }

    /**获取阅读压缩文件路径*/
    public static String getLinShiFilePath() {
        if(StringUtil.isEmpty(yaSuoFilePath)) {
            yaSuoFilePath = getCunChuPath() + "/阅读器/临时文件/";
        }
        return yaSuoFilePath;
    }

    /**获取错误目录路径*/
    public static String getErrorPath() {
        if(StringUtil.isEmpty(errorPath)) {
            errorPath = getCunChuPath() + "/阿林error/";
        }
        return errorPath;
    }

    /**获取tts路径*/
    public static String getTtsPath() {
        if(StringUtil.isEmpty(ttsPath)) {
            // Built under the storage root in a folder named after the package, not inside the
            // app's private directory.
            ttsPath = getCunChuPath() + "/" + GlobalData.contextTemp.getPackageName() + "/tts/";
        }
        return ttsPath;
    }

    /**获取数据存放位置路径*/
    public static String getDataPath() {
        if(StringUtil.isEmpty(dataPath)) {
            dataPath = getCunChuPath() + "/ydq/data/";
        }
        return dataPath;
    }

    /**获取iint配置json文件路径*/
    public static String getInitPath() {
        if(StringUtil.isEmpty(initPath)) {
            initPath = getCunChuPath() + "/ydq/init/";
        }
        return initPath;
    }

    /** 获取系统模板目录 */
    public static String getSystemsPath() {
        if(StringUtil.isEmpty(systemsPath)) {
            systemsPath = getCunChuPath() + "/ydq/systems/";
        }
        return systemsPath;
    }

    /** 获取内部缓存目录 */
    public static String getHuanCunInitPath() {
        if(StringUtil.isEmpty(huanCunInitPath)) {
            // getCacheDir().getParent() is the app's private data directory, so this folder sits
            // beside the cache folder and stays in internal storage whatever root getCunChuPath
            // picked.
            huanCunInitPath = GlobalData.contextTemp.getCacheDir().getParent() + "/huanCun/";
        }
        return huanCunInitPath;
    }

    /**获取存储的根目录*/
    public static String getCunChuPath() {
        if(StringUtil.isEmpty(cunChuPath)) {
            Context contextTemp = GlobalData.contextTemp;
            // Device models whose name contains "Android SDK built" always use the private data
            // directory.
            if(Build.MODEL.contains("Android SDK built")) {
                cunChuPath = contextTemp.getCacheDir().getParent();
                return cunChuPath;
            }
            String strSDCardPath = Environment.MEDIA_MOUNTED;
            String mediaState = Environment.getExternalStorageState();
            // The private directory is used only when external storage is both unmounted and
            // removable; an unmounted but non-removable volume still yields the external storage
            // directory.
            if (!strSDCardPath.equals(mediaState) && Environment.isExternalStorageRemovable()) {//如果sd卡不存在或已拔出 || 内置sd卡
                cunChuPath = contextTemp.getCacheDir().getParent();//内部存储
            }else {
                cunChuPath = Environment.getExternalStorageDirectory().getPath();//外部存储 读写 /storage/sdcard
            }
        }
        return cunChuPath;
    }


    /**读取文件 内部*/
    public static String readFileNei(String fileName) {
        // The Nei methods work by name through KeyMapper rather than on a file; readFile and
        // saveFile use them as the preferred copy for several keys.
        return KeyMapper.get(fileName);
    }

    /**保存文件 内部*/
    public static void saveFileNei(String fileName, String value) {
        KeyMapper.set(fileName, value);
    }

    /**文件删除 内部*/
    public static void deleteFileNei(String fileName) {
        KeyMapper.delete(fileName);
    }

    /**读取文件*/
    public static String readFile(String tableKey) {
        // Each branch picks the directory for the key and, for some keys, returns an internally
        // kept copy first; the .da file is read only when that copy is empty.
        String path = "";
        BufferedReader reader = null;
        try {
            //分配扩张的地方
            if("liShiListStr".equals(tableKey) || "sheZhiVoStr".equals(tableKey) || "shaiXuanFlag".equals(tableKey)
                            || "jiLiQiDongTime".equals(tableKey) || "searchVoStr".equals(tableKey) || "albumVoStr".equals(tableKey)
                            || "stscTimeZong".equals(tableKey) || "stscTimeJinRi".equals(tableKey) || "jingHuaStr".equals(tableKey)){
                // These nine exact keys live in the init directory but are served from KeyMapper
                // first; an empty value there falls back to the file.
                path = getInitPath();
                String contentNei = readFileNei(tableKey);
                if(StringUtil.isNotEmpty(contentNei)){
                    return contentNei;
                }
            } else if("shouCangListStr".equals(tableKey)){
                // shouCangListStr has no internal copy and is read from its file alone.
                path = getInitPath();
            } else if("sysUserStr".equals(tableKey)){
                path = getInitPath();
                // sysUserStr keeps its internal copy through FileMapper instead of KeyMapper.
                String qqq = FileMapper.get(tableKey);
                if(StringUtil.isNotEmpty(qqq)){
                    return qqq;
                }
            } else if(tableKey.contains("orderNo") || tableKey.contains("configVo")){
                // The substring tests come after the exact matches, so any key containing orderNo
                // or configVo, such as "orderNo_12", lands here even if it also contains
                // currentTime.
                path = getDataPath();
                //优先使用内部文件
                String contentNei = readFileNei(tableKey);
                if(StringUtil.isNotEmpty(contentNei)){
                    return contentNei;
                }
            } else if(tableKey.contains("currentTime")) {
                path = getDataPath();
                //优先使用内部文件
                String contentNei = readNeiHc(tableKey);
                if(StringUtil.isNotEmpty(contentNei)){
                    return contentNei;
                }
            } else if("system".equals(tableKey)){
                path = getSystemsPath();
            } else {
                // Every other key defaults to the data directory with no internal copy.
                path = getDataPath();
            }
            // Example: key "configVo" with an empty KeyMapper value reads getDataPath() +
            // "configVo.da".
            path = path + tableKey + ".da";
            File file = new File(path);
            if(!file.exists()){
                // A missing file yields "", the same value returned for an empty file or a
                // swallowed error.
                return "";
            }
            StringBuffer contentStr = new StringBuffer();
            FileReader fileReader = new FileReader(path);
            reader = new BufferedReader(fileReader);
            String temp;
            // readLine drops line terminators and the lines are appended back to back, so
            // multi-line content comes back without its line breaks.
            while ((temp = reader.readLine()) != null) {
                contentStr.append(temp);
            }
            return contentStr.toString();
        }catch (Exception e) {
            // Errors whose message mentions "database" are rethrown unchecked; every other failure
            // becomes an empty string.
            if(e.getMessage() != null && e.getMessage().contains("database")){
                throw new RuntimeException(e);
            }
            return "";
        } finally {
            //必须释放流
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 文件保存
     * @param tableKey 文件名称 / key
     * @param content 文件内容
     */
    public static void saveFile(String tableKey, String content) {
        String path = "";
        // huiBao records whether the content also reached an internal copy; it decides below
        // whether a failed file write is thrown.
        boolean huiBao = true;
        //分配扩张目录
        if("liShiListStr".equals(tableKey) || "sheZhiVoStr".equals(tableKey) || "shaiXuanFlag".equals(tableKey)
                || "jiLiQiDongTime".equals(tableKey) || "searchVoStr".equals(tableKey) || "albumVoStr".equals(tableKey)
                || "stscTimeZong".equals(tableKey) || "stscTimeJinRi".equals(tableKey) || "jingHuaStr".equals(tableKey)){
            path = getInitPath();
            // The internal copy is written before and outside the try block, so it is updated even
            // when the file write later fails, and its own exceptions leave this method unchanged.
            saveFileNei(tableKey, content); //优先保存内部
        } else if("shouCangListStr".equals(tableKey)){
            path = getInitPath();
            // shouCangListStr, like system and unmatched keys, exists only as a file, so huiBao is
            // false and any write error is thrown.
            huiBao = false;
        } else if("sysUserStr".equals(tableKey)){
            path = getInitPath();
            FileMapper.set(tableKey, content); //优先保存内部
        } else if("system".equals(tableKey)){
            path = getSystemsPath();
            huiBao = false;
        } else if(tableKey.contains("orderNo") || tableKey.contains("configVo")){
            path = getDataPath();
            saveFileNei(tableKey, content); //优先保存内部
        } else if(tableKey.contains("currentTime")) {
            path = getDataPath();
            saveNeiHc(tableKey, content); //优先保存内部
            // saveNeiHc only logs its own errors, so the copy is read back: huiBao is true only
            // when the cache file now holds exactly this content.
            huiBao = readNeiHc(tableKey).equals(content);
        } else {
            path = getDataPath();
            huiBao = false;
        }
        FileWriter fw = null;
        try {
            File file = new File(path);
            // Creates the target directory on demand before the file is opened.
            if(!file.exists()){
                //通常不会走到这里 没有就有初始化文件的地方创建 这里是避免出现多租户的时候创建不出来
                file.mkdirs();
            }
            path = path + tableKey + ".da";
            File file2 = new File(path);
            if(!file2.exists()){
                file2.createNewFile();
            }
            // FileWriter without the append flag truncates, so each save replaces the whole file.
            fw = new FileWriter(path);
            fw.write(content);
        } catch (Exception e) {
            if(e.getMessage() != null && e.getMessage().contains("database")){
                throw new RuntimeException(e);//保存文件到内部的时候，使用的是上面的 saveFileNei，所以这里就直接抛出异常到上面
            }
            // When an internal copy exists (huiBao true), a failed file write is ignored and the
            // method returns normally.
            if(!huiBao){
                //只有没有保存到内部的文件才记录并抛出异常
                LogUtilHou.i("文件保存异常", path);
                //当本地文件保存不成功，可能是内存已经不足，所以记录异常日志
                String message = e.getMessage();
                // Disk-full or read-only messages, then permission or missing-path messages, each
                // get their own exception text; any other non-empty message is logged and reported
                // before the generic exception below, and an empty message goes straight to it.
                if(StringUtil.isNotEmpty(message)){
                    /**
                     读写空间已满时，程序向SD中添加文件时就会遇到
                     Exception: java.io.IOException
                     Error: no space left on device的错误
                     */
                    if(message.contains("No space left on device") || message.contains("Read-only file system")) { //磁盘不足 或是只读
                        LogUtilHou.i("文件保存异常：空间太小，存储失败", "空间：" + Util.getShengYuKongJian());
                        throw new RuntimeException("文件保存异常：空间太小，存储失败", e);
                    } else if(message.contains("Permission denied") || message.contains("No such file or directory") || message.contains("not permitted")) { //没有存储权限
                        LogUtilHou.i("文件保存异常", "没有存储权限");
                        throw new RuntimeException("文件保存异常：没有存储权限", e);
                    } else { //不知道的其他异常
                        LogUtilHou.i("文件保存异常", e);
                        LogUtilHou.setHouTai();
                    }
                }
                throw new RuntimeException("文件保存异常", e);
            }
        } finally {
            //必须释放流
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /** 内部保存文件输入流（覆盖模式） */
    public static void saveFileNeiInput(String fileName, InputStream inputStream) {
        // MODE_PRIVATE replaces any existing private file of that name.
        saveFileNeiInput(fileName, inputStream, Context.MODE_PRIVATE);
    }

    /**
     * 内部保存文件输入流
     * @param fileName 文件名称
     * @param inputStream 输入流
     * @param mode MODE_PRIVATE 覆盖模式
     * MODE_APPEND 追加模式
     */
    public static void saveFileNeiInput(String fileName, InputStream inputStream, int mode) {
        FileOutputStream fos = null;
        try {
            // openFileOutput writes into the app's private files directory; with MODE_APPEND the
            // bytes are added to the end instead of replacing the file.
            fos = GlobalData.contextTemp.openFileOutput(fileName, mode);
            // 1K的数据缓冲
            byte[] bs = new byte[1024];
            // 读取到的数据长度
            int len;
            // 开始读取
            while ((len = inputStream.read(bs)) != -1) {
                // 从bs中的0位置开始读取数据，读到len字节
                fos.write(bs, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            throw new RuntimeException("内文件保存异常", e);
        } finally {
            //必须释放流
            try {
                // The caller's stream is closed here too, so it cannot be reused after this call,
                // success or failure.
                if(inputStream != null){
                    inputStream.close();
                }
                if(fos != null){
                    fos.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /** 外部保存文件输入流 */
    public static void saveFileWaiInput(String path, InputStream inputStream) {
        // A null stream is ignored without creating the file.
        if(inputStream == null){
            return;
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(path);
            File pFile = file.getParentFile();
            if(!pFile.exists()) {
                //通常不会走到这里 没有就有初始化文件的地方创建 这里是避免出现多租户的时候创建不出来
                pFile.mkdirs();
            }
            if(!file.exists()) {
                file.createNewFile();
            }
            bis = new BufferedInputStream(inputStream);
            // FileOutputStream without append truncates an existing file, so the stream's bytes
            // replace its contents.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // 1K的数据缓冲
            byte[] bs = new byte[1024];
            // 读取到的数据长度
            int len;
            // 开始读取
            while ((len = inputStream.read(bs)) != -1) {
                // 从bs中的0位置开始读取数据，读到len字节
                bos.write(bs, 0, len);
            }
        } catch (Exception e) {
            throw new RuntimeException("文件保存异常", e);
        } finally {
            //必须释放流
            try {
                // Closing bis also closes the caller's inputStream, so the stream is consumed and
                // closed by this method.
                if(bis != null){
                    bis.close();
                }
                if(bos != null){
                    bos.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /** 内部保存文件字节数组 */
    public static void saveFileNeiByte(String fileName, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            // Always overwrites: MODE_PRIVATE replaces an existing private file of the same name.
            fos = GlobalData.contextTemp.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(bytes);
            fos.flush();
        } catch (Exception e) {
            throw new RuntimeException("内文件保存异常", e);
        } finally {
            //必须释放流
            try {
                if(fos != null){
                    fos.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /** 外部保存文件字节数组 */
    public static void saveFileWaiByte(String path, byte[] bytes) {
        BufferedOutputStream bos = null;
        try {
            // Missing parent directories are created; an existing file is truncated and replaced
            // by the bytes.
            File file = new File(path);
            File pFile = file.getParentFile();
            if(!pFile.exists()) {
                //通常不会走到这里 没有就有初始化文件的地方创建 这里是避免出现多租户的时候创建不出来
                pFile.mkdirs();
            }
            if(!file.exists()) {
                file.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
        } catch (Exception e) {
            throw new RuntimeException("文件保存异常", e);
        } finally {
            //必须释放流
            try {
                if(bos != null){
                    bos.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /** 外部保存文件字节数组 存在不保存 */
    public static void saveFileWaiByte2(String path, byte[] bytes) {
        BufferedOutputStream bos = null;
        try {
            File file = new File(path);
            File pFile = file.getParentFile();
            if(!pFile.exists()) {
                //通常不会走到这里 没有就有初始化文件的地方创建 这里是避免出现多租户的时候创建不出来
                pFile.mkdirs();
            }
            // Unlike saveFileWaiByte, an existing file is kept and the bytes are dropped; the
            // finally block still runs with bos null.
            if(file.exists()) {
                //文件存在，不需要保存
                return;
            }
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));

            bos.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            throw new RuntimeException("文件保存异常", e);
        } finally {
            //必须释放流
            try {
                if(bos != null){
                    bos.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }





    /** 删除内部文件 */
    public static void deleteNeiBuOne(String path) {
        // Exceptions are swallowed and deleteFile's boolean result is discarded, so callers get no
        // signal when nothing was removed.
        try {
            if(StringUtil.isEmpty(path)){
                LogUtilHou.i("接口删除=", "路径为空，无法删除");
                return;
            }
            Context contextTemp = GlobalData.contextTemp;
            // Context.deleteFile accepts only a bare name, so a path is cut to its last segment:
            // "a/b/c.da" becomes "c.da".
            if(path.contains("/")){
                String[] str = path.split("/");
                path = str[str.length - 1];
            }
            contextTemp.deleteFile(path); //内部存储 /data/data/该应用包名/files/路径（路径为文件夹会保存路径，路径为文件保存文件名称）
        } catch (Exception e) {
            //不知道异常
        }
    }

    /** 删除内部文件 */
    public static void deleteNei(String path) {
        KeyMapper.delete(path);
    }

    /** 删除内部文件夹 path：文件夹名称 或 null[不传或空则默认删除除jingyin和jar包以外的所有文件]；内部使用的是fileList，所以只能用文件名而不能用路径*/
    public static void deleteNeiBu(String path) {
        // Matching names are gathered into a working list that is handed to a new thread each time
        // it exceeds ten entries; the method then blocks until every dispatched thread has removed
        // its id from ids.
        try {
            //使用多线程删除的
            Map<String, String> ids = new ConcurrentHashMap<>();
            //每个线程删除的文件列表
            List<String> fileList = new ArrayList<>();
            //删除整个文件夹
            String[] files = GlobalData.contextTemp.fileList(); //files符合条件的文件名称
            // fileList() lists the app's private files; with none there is nothing to wait for.
            if(files.length == 0){
                return;
            }

            if(StringUtil.isNotEmpty(path)) {
                for (String name : files) {
                    // Matching is by substring, so path "abc" also removes "xabc.da".
                    if(name.contains(path)) {
                        fileList.add(name);
                        // Example: 25 matches are dispatched as 11 and 11 inside the loop and the
                        // last 3 after it, giving three threads.
                        if(fileList.size() > 10) {
                            String uuid = StringUtil.getUuid();
                            // The id is registered before the thread starts, so a thread that
                            // finishes at once cannot remove it before it is added and leave the
                            // wait below spinning.
                            ids.put(uuid, "1");
                            deleteNeiBuXianCheng(fileList, ids, uuid);
                            // Clearing is safe because deleteNeiBuXianCheng copied the batch
                            // before starting its thread.
                            fileList.clear();
                        }
                    }
                }
            } else {
                for (String name : files) {
                    // With no filter, every private file is removed except names containing
                    // "jingyin" or ".jar".
                    if(!name.contains("jingyin") && !name.contains(".jar")) {
                        fileList.add(name);
                        if(fileList.size() > 10) {
                            String uuid = StringUtil.getUuid();
                            ids.put(uuid, "1");
                            deleteNeiBuXianCheng(fileList, ids, uuid);
                            fileList.clear();
                        }
                    }
                }
            }
            if(!fileList.isEmpty()) {
                String uuid = StringUtil.getUuid();
                ids.put(uuid, "1");
                deleteNeiBuXianCheng(fileList, ids, uuid);
                fileList.clear();
            }

            // Polls every 200 ms; even when nothing matched, the loop sleeps once before it sees
            // the empty map.
            boolean run = true;
            while (run) {
                Thread.sleep(200);
                if (ids.isEmpty()) {
                    run = false;
                }
            }
        } catch (Exception e) {
            ApiResponse.returnErrorMsg("内部删除文件", e);
        }
    }

    /** 删除内部文件夹 列表 */
    public static void deleteNeiBuList(List<String> files) {
        // Same batching and waiting as deleteNeiBu, but over the given names with no filtering; an
        // empty list returns at once.
        try {
            //使用多线程删除的
            Map<String, String> ids = new ConcurrentHashMap<>();
            //每个线程删除的文件列表
            List<String> fileList = new ArrayList<>();
            if(files.size() == 0){
                return;
            }

            for (String name : files) {
                fileList.add(name);
                if (fileList.size() > 10) {
                    String uuid = StringUtil.getUuid();
                    ids.put(uuid, "1");
                    deleteNeiBuXianCheng(fileList, ids, uuid);
                    fileList.clear();
                }
            }

            if (!fileList.isEmpty()) {
                String uuid = StringUtil.getUuid();
                ids.put(uuid, "1");
                deleteNeiBuXianCheng(fileList, ids, uuid);
                fileList.clear();
            }

            boolean run = true;
            while (run) {
                Thread.sleep(200);
                if (ids.isEmpty()) {
                    run = false;
                }
            }
        } catch (Exception e) {
            ApiResponse.returnErrorMsg("内部删除文件list", e);
        }
    }

    /**
     * 删除文件的时候使用多线程
     * @param filePaths 每个线程删除的文件列表
     * @param ids 线程map
     * @param id 当前线程id
     */
    private static void deleteNeiBuXianCheng(List<String> filePaths, Map<String, String> ids, String id) {
        List<String> allFileNeiList = new ArrayList<>();
        // The batch is copied because the caller clears and refills its own list right after this
        // returns.
        allFileNeiList.addAll(filePaths);
        Thread thread = new Thread() {
            @Override
            public void run() {
                Context contextTemp = GlobalData.contextTemp;
                for(String filePath : allFileNeiList) {
                    // deleteFile works on private file names, the same form fileList() returns.
                    contextTemp.deleteFile(filePath);
                }
                // Removing the id is the worker's completion signal; ids is a ConcurrentHashMap
                // because several workers remove entries while the caller polls it.
                ids.remove(id);
            }
        };
        thread.start();
    }


    /** 删除外部文件 */
    public static void deleteWaiBuOne(String name) {
        String path = "";
        try {
            // Example: name "orderNo_1" targets getDataPath() + "orderNo_1.da".
            path = getDataPath() + name + ".da";
            File file = new File(path);
            // The KeyMapper entry is removed only when the file existed; with no file, both are
            // left as they are.
            if(file.exists()){
                file.delete();
                deleteFileNei(name);
            }
        } catch (Exception e) {
            LogUtilHou.i(tag, "deleteWaiBuOne报错" + path, e);
            LogUtilHou.setHouTai();
        }
    }

    /** 删除外部文件 */
    public static void deleteWaiBu(String name) {
        String path = "";
        try {
            // Clears three stores in turn: KeyMapper's list key, every data-directory file whose
            // name contains name, then matching files in the private huanCun folder.
            KeyMapper.deleteListKey(name);
            path = getDataPath();
            // An empty name deletes no files in either directory, since both deleteWaiBu(path,
            // name) and deleteNeiHc skip an empty filter.
            deleteWaiBu(path, name);
            deleteNeiHc(name);//删除内部缓存文件
        } catch (Exception e) {
            LogUtilHou.i(tag, "deleteWaiBu报错" + path + name, e);
            LogUtilHou.setHouTai();
        }
    }

    /** 删除外部文件夹 */
    public static void deleteWaiBu(String path, String name) {
        try {
            //使用多线程删除的
            Map<String, String> ids = new ConcurrentHashMap<>();
            //每个线程删除的文件列表
            List<File> fileList = new ArrayList<>();
            //删除整个文件夹
            File fileTempTemp = new File(path);
            // listFiles returns null when path is missing or not a directory, which ends the call.
            File[] files = fileTempTemp.listFiles(); //files所有都会返回，没有符合条件的
            if(null == files){
                return;
            }

            // run turns true only when something matched, so with no match the wait below is
            // skipped.
            boolean run = false;
            if(StringUtil.isNotEmpty(name)) {
                for (File file : files) {
                    // Substring match on the file name: "abc" also deletes "xabcy.da".
                    if(file.getName().contains(name)) {
                        fileList.add(file);
                        if(fileList.size() > 10) {
                            String uuid = StringUtil.getUuid();
                            ids.put(uuid, "1");
                            deleteWaiBuXianCheng(fileList, ids, uuid);
                            fileList.clear();
                        }
                        run = true;
                    }
                }
                if(!fileList.isEmpty()) {
                    String uuid = StringUtil.getUuid();
                    ids.put(uuid, "1");
                    deleteWaiBuXianCheng(fileList, ids, uuid);
                    fileList.clear();
                }
            }
            while (run) {
                // Polls every 50 ms until each worker thread has removed its id.
                Thread.sleep(50);
                if (ids.isEmpty()) {
                    run = false;
                }
            }
        } catch (Exception e) {
            ApiResponse.returnErrorMsg("外部删除接口", e);
        }
    }

    /**
     * 删除文件的时候使用多线程
     * @param filePaths 每个线程删除的文件列表
     * @param ids 线程map
     * @param id 当前线程id
     */
    private static void deleteWaiBuXianCheng(List<File> filePaths, Map<String, String> ids, String id) {
        List<File> allFileList = new ArrayList<>();
        // Same copy-then-signal scheme as deleteNeiBuXianCheng, over File objects; File.delete's
        // false results are ignored.
        allFileList.addAll(filePaths);
        Thread thread = new Thread() {
            @Override
            public void run() {
                for(File filePath : allFileList) {
                    filePath.delete();
                }
                ids.remove(id);
            }
        };
        thread.start();
    }

    /** 删除外部文件夹 */
    public static void deleteWaiBuFolder(String path) {
        File fileTempTemp = new File(path);
        // Only direct children are removed; File.delete leaves a subdirectory that still holds
        // entries, and then the folder itself remains too.
        File[] files = fileTempTemp.listFiles();
        if(null != files) {
            for (File file : files) {
                file.delete();
            }
        }
        fileTempTemp.delete();
    }


    /**读取内部缓存文件*/
    public static String readNeiHc(String fileName) {
        String filePath = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // The huanCun folder is created when missing so later saves have somewhere to go.
            filePath = getHuanCunInitPath();
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            filePath = filePath + fileName + ".da";
            File file2 = new File(filePath);
            if(!file2.exists()){
                // A missing cache file returns "", the same as an empty one.
                return "";
            }
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            // Lines are joined without their line breaks, matching readFile.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // Errors are only logged; whatever was read before the failure is returned.
            CommonUtil.i("内-文件读取异常", filePath);
        } finally {
            //必须释放流
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**保存到内部缓存文件*/
    public static void saveNeiHc(String fileName, String content) {
        String path = "";
        FileWriter fw = null;
        try {
            // Failures here are logged, not thrown, which is why saveFile reads the content back
            // to judge success.
            path = getHuanCunInitPath();
            File file = new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
            path = path + fileName + ".da";
            File file2 = new File(path);
            if(!file2.exists()){
                file2.createNewFile();
            }
            // FileWriter without append truncates, so the cache file always holds only the latest
            // content.
            fw = new FileWriter(path);
            fw.write(content);
        } catch (Exception e) {
            CommonUtil.i("内-文件保存异常", path);
        } finally {
            //必须释放流
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**删除内部缓存文件*/
    public static void deleteNeiHc(String fileName) {
        String path = null;
        try {
            //整个文件夹
            path = getHuanCunInitPath();
            File fileTempTemp = new File(path);
            File[] files = fileTempTemp.listFiles();
            if (files == null) {
                return;
            }
            // An empty fileName deletes nothing; otherwise every cache file whose name contains it
            // goes, e.g. "currentTime" removes both "currentTime_a.da" and "currentTime_b.da".
            if(StringUtil.isNotEmpty(fileName)) {
                for (File file : files) {
                    if(file.getName().contains(fileName)){
                        file.delete();
                    }
                }
            }

        } catch (Exception e) {
            CommonUtil.i(tag, "删除NeiHuan方法报错" + path);
            CommonUtil.i(tag, "" , e);
        }
    }


    /** 获取给定路径下的所有文件 如果没有文件夹的话会自动创建 */
    public static File[] findFile(String path) {
        File sdcardTemp = new File(path);
        // The directory is created when absent, so listing a new path returns an empty array.
        if(!sdcardTemp.exists()){
            sdcardTemp.mkdirs();
        }

        File[] files = sdcardTemp.listFiles(); //files所有都会返回，没有符合条件的
        // listFiles gives null when the path is a regular file or cannot be read; callers always
        // get a non-null array.
        if(null == files){
            return new File[0];
        }
        return files;
    }

    /**获取文件大小*/
    public static String fileSize(String path) {
        long totalLenth = 0;
        // Sums File.length of the directory's direct entries only, without walking subdirectories;
        // an empty directory gives 0, which formats as "".
        File[] files = findFile(path);
        //取出所有文件的大小
        for (File fileTemp : files) {
            totalLenth += fileTemp.length();
        }
        return formatFileSize(totalLenth);
    }

    /**获取文件大小*/
    public static String fileSizeOne(String path) {
        long totalLenth = 0;
        File fileTemp = new File(path);
        if (!fileTemp.exists()) {
            // A missing file gives "0" while an existing empty file gives "" from formatFileSize.
            return "0";
        }
        totalLenth = fileTemp.length();
        return formatFileSize(totalLenth);
    }

    /**转换为字符串*/
    public static String formatFileSize(long fileSize) {
        // Zero bytes format as an empty string, not "0B".
        if(fileSize == 0) {
            return "";
        }
        String fileSizeString = null;
        if (fileSize >= 1073741824L) {
            //大于或等于1GB
            float temp = (float) fileSize / 1073741824F;
            // The value is cut, not rounded, to one decimal by taking the float's text up to one
            // digit past the dot: 1536 bytes gives 1.5, so "1.5KB"; 1843 bytes gives 1.7998047, so
            // "1.7KB".
            int idx = String.valueOf(temp).indexOf(".");// 同样使用String类型来解决精度丢失
            fileSizeString = (temp + "000").substring(0, idx + 2) + "GB";
        } else if (fileSize >= 1048576L) {
            float temp = (float) fileSize / 1048576F;
            int idx = String.valueOf(temp).indexOf(".");// 同样使用String类型来解决精度丢失
            fileSizeString = (temp + "000").substring(0, idx + 2) + "MB";
        } else if (fileSize >= 1024L) {
            float temp = (float) fileSize / 1024F;
            int idx = String.valueOf(temp).indexOf(".");// 使用String类型来解决精度丢失
            fileSizeString = (temp + "000").substring(0, idx + 2) + "KB";
        } else if (fileSize < 1024L) {
            // Below 1024 the raw count is shown with no decimal, e.g. 1000 gives "1000B".
            fileSizeString = fileSize + "B";
        }
        return fileSizeString;
    }

    /**文件是否存在*/
    public static boolean exists(String path) {
        File file = new File(path);
        if(file.exists()) {
            return true;
        }
        return false;
    }

    /** 删除文件夹（包括所有文件夹和文件 */
    public static void deleteFolder(String path) {
        try {
            final File file = new File(path);
            //判断文件是否存在
            if (!file.exists())
                return;
            //判断是否是文件，如果时文件则删除文件
            if (file.isFile()) {
                file.delete();
                return;
            }

            // Pool size is twice the processor count minus one, with a floor of 5: 4 cores give 7
            // threads, 2 cores give 3, raised to 5.
            int cpuNum = Runtime.getRuntime().availableProcessors() * 2 - 1;
            ExecutorService threadPool = Executors.newFixedThreadPool(cpuNum < 5 ? 5 : cpuNum);
            //递归调用删除方法
            for (final File listFile : file.listFiles()) {
                //是目录的话先递归删除目录
                if (listFile.isDirectory()) {
                    // Subdirectories are emptied recursively and synchronously, each with its own
                    // pool, before the loop moves on.
                    deleteFolder(listFile.getAbsolutePath());
                } else {
                    //非目录直接删除
                    listFile.delete();
                    threadPool.submit(new Callable<String>() {
                        @Override
                        public String call() {
                            listFile.delete();
                            return null;
                        }
                    });
                }
            }
            // shutdown lets queued deletions finish, and the wait of up to 30 seconds gives them
            // time so the directory is empty before its own File.delete, which fails on a
            // non-empty directory.
            threadPool.shutdown();
            threadPool.awaitTermination(30, TimeUnit.SECONDS);
            //最后将当前目录删除
            file.delete();
        } catch (Exception e) {
            // Errors are only logged; a partly deleted tree may remain.
            CommonUtil.i(tag, "", e);
        }
    }

    /** 重命名文件 */
    public static boolean renameTo(String oldName, String urlNewName) {
        File filePath = new File(urlNewName);
        // An existing destination counts as success and the source is left in place; otherwise
        // parent folders are created and File.renameTo's result is returned.
        if(!filePath.exists()) {
            File fileTempTemp = filePath.getParentFile();
            if(!fileTempTemp.exists()){
                fileTempTemp.mkdirs();
            }
            return new File(oldName).renameTo(filePath);
        }
        return true;
    }

    /** 复制文件 */
    public static boolean copyFile(String path, String copyPath) {
        File srcFile = new File(path);
        File destFile = new File(copyPath);
        // Never overwrites: an existing destination returns false without opening the source.
        if(destFile.exists()){
            return false;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            // The destination's parent directory must already exist, since FileOutputStream does
            // not create it.
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int i = -1;
            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
            // The return inside try still runs the finally block, so both streams are closed on
            // success; on failure the error is logged and false returned.
            return true;
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
        } finally {
            //必须释放流
            try {
                if (in != null){
                    in.close();
                }
                if (out != null){
                    out.close();
                }
            } catch (Exception e1) {
            }
        }
        return false;
    }



    /**
     * 拆分文件
     *
     * @param file     要拆分的文件
     * @param fileSize 每块要包含的字节大小
     */
    public static List<byte[]> chaiFenFile(File file, int fileSize) {
        // 原来文件长度
        long fileLength = file.length();
        // 拆分成的文件个数
        int number = (int) Math.ceil((double) fileLength / fileSize);
        List<byte[]> listBytes = new ArrayList<>();
        // 读取文件的输入流
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Example: a 2500-byte file with fileSize 1000 gives number 3 and chunks of 1000, 1000
            // and 500 bytes; an empty file gives an empty list.
            for (int i = 0; i < number; i++) {
                // 实际该文件段的的大小
                int bytsLenth =  (int) Math.min(fileSize, fileLength - i * fileSize);
                byte[] data = new byte[bytsLenth];
                fis.read(data);
                listBytes.add(data);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return listBytes;
    }

    /** 拆分切割文件 */
    public static List<byte[]> chaiFenFile(byte[] bytes, int fileSize) {
        List<byte[]> listBytes = new ArrayList<>();
        // 原来文件长度
        long fileLength = bytes.length;
        // When the array fits in one chunk, the same array object is returned as the only element,
        // so an empty array yields one empty chunk, unlike the File overload.
        if(fileLength <= fileSize){
            listBytes.add(bytes);
            return listBytes;
        }

        ByteArrayInputStream bais = null; //字节数组输入流
        // 拆分成的文件个数
        int number = (int) Math.ceil((double) fileLength / fileSize);
        try {
            bais = new ByteArrayInputStream(bytes);
            for (int i = 0; i < number; i++) {
                // 实际该文件段的的大小
                int bytsLenth =  (int) Math.min(fileSize, fileLength - i * fileSize);
                byte[] data = new byte[bytsLenth];
                bais.read(data);
                listBytes.add(data);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return listBytes;
    }

    /** 读取文件文件变成字节数组 */
    public static byte[] readFileToByte(String path) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            // Loads the whole file into memory in 1 KB reads; any failure, such as a missing file,
            // is rethrown as a RuntimeException.
            bis = new BufferedInputStream(new FileInputStream(path));
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("读取文件出错", e);
        } finally {
            //必须释放流
            try {
                if(bis != null){
                    bis.close();
                }
                if(baos != null){
                    baos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
