/*
 * Finds local audio through the media store, turns the results into album track entries, and
 * offers a dialog for picking a folder under the music directory. getAlbumList reads the saved
 * sort choice and calls getSaoMiao to query and sort matching files. It then maps each WenJianVo
 * to an AlbumVo with a running order number. getId gives each file an MD5 id from its path, and
 * isYinPin tests a name for known audio extensions.
 */
package cn.ms.common.luoji;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.WenJianVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Md5Util;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YinYueLj {

    public static boolean isWenJianJia = false;

    public static Map<String, AlbumVo> wenJianXzMap = new HashMap<>();

    public static List<AlbumVo> getAlbumList(String btWenJianJiaPath,String benDiAlbumId){
        // The sort choice is stored as text. An empty value means 0 (date added, oldest first); a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        String sortType = FileUtil.readFile("benDiPanPaiXu");
        int st = 0;
        if (StringUtil.isNotEmpty(sortType)) {
            st = Integer.valueOf(sortType);
        }
        List<AlbumVo> retList = new ArrayList<>();
        List<WenJianVo> wenJianList = getSaoMiao(st,btWenJianJiaPath);
        int i = 1;
        for(WenJianVo vo : wenJianList){
            AlbumVo albumVo = new AlbumVo();
            albumVo.setTitle(vo.getFileName());
            albumVo.setFromUrl(vo.getFilePath());
            albumVo.setAlbumId(benDiAlbumId);
            albumVo.setTrackId(vo.getId());
            // getSaoMiao stores DATE_ADDED, which the media store keeps in seconds, so it is
            // multiplied by 1000 for Date. For example, 1,700,000,000 becomes 1,700,000,000,000
            // ms.
            if(vo.getInstrTime() != 0){
                String time = DateUtil.dateToString(new Date(vo.getInstrTime() * 1000));
                albumVo.setRiQiSc(time);
            }
            // Size text is set only for a non-zero byte count; getSaoMiao has already fallen back
            // to the file length when the store reported 0.
            if(vo.getSize() != 0){
                albumVo.setDurationStr(FileUtil.formatFileSize(vo.getSize()));
            }
            albumVo.setBeiYong1("3");
            albumVo.setOrderNo(i++);
            albumVo.setCore(GlobalData.benDiYinYue);
            retList.add(albumVo);
        }
        return retList;
    }

    public static boolean isYinPin(String fileName) {
        boolean flag = false;
        if (StringUtil.isNotEmpty(fileName)) {
            fileName = fileName.toLowerCase();
            // This is a substring test on the lowercased name, so case is ignored and the
            // extension may occur anywhere in the name: Song.FLAC matches.
            if (fileName.contains(".mp3") || fileName.contains(".m4a") || fileName.contains(".aac") || fileName.contains(".flac")
                    || fileName.contains(".wma") || fileName.contains(".wav") || fileName.contains(".ogg") || fileName.contains(".ape")) {
                flag = true;
            }
        }
        return flag;
    }

    public static List<String> xuanZeLuJing(String fileName, DialogInterface.OnClickListener listener){
        // cList holds absolute folder paths and zhuShiList the labels shown. Both start with the
        // close entry at index 0, so the index the listener receives picks the same position in
        // the returned cList.
        List<String> cList = new ArrayList<>();
        cList.add("关闭");
        List<String> zhuShiList = new ArrayList<>();
        zhuShiList.add("关闭");
        File f = new File(FileUtil.getYinYuePath());
        // If the music directory is missing, mkdirs creates it along with a default playlist
        // folder, so the listing below finds at least that folder.
        if(!f.exists()){
            File moRenGeDanPath = new File(FileUtil.getYinYuePath() + "默认歌单/");
            moRenGeDanPath.mkdirs();
        }
        File files[] = f.listFiles();
        if(files == null){
            files = new File[0];
        }
        for(File fi : files){
            if(fi.isDirectory()){
                String lujing = fi.getAbsolutePath();
                // Folders whose path, followed by a separator, occurs in fileName are skipped, so the
                // file's own folder is not offered.
                if(fileName.contains(lujing + File.separator)){
                    continue;
                }
                // The label drops the download-directory prefix, so a folder at that prefix
                // followed by a/b is shown as /a/b.
                zhuShiList.add("/" + lujing.replace(FileUtil.getFileXiaZaiPath(), ""));
                cList.add(lujing);
            }
        }
        // Only the close entry means no other folder was found; a toast asks for a new folder and
        // no dialog is shown.
        if(cList.size() == 1){
            Util.showToast("请新建一个文件夹");
           return cList;
        }
        String zhuShi[] = new String[zhuShiList.size()];
        zhuShiList.toArray(zhuShi);
        Util.beiJingQieHuan().setSingleChoiceItems(zhuShi, 0, listener).setCancelable(true).setTitle("【选择文件夹】").show();
        return cList;
    }


    /**
     * 查询内容提供者，获取音频文件列表
     * @return 音频文件列表
     */
    public static List<WenJianVo> getSaoMiao(int sortType,String path) {
        List<WenJianVo> retList = new ArrayList();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = GlobalData.contextTemp.getContentResolver();
            //Content provider中定义了需用到的列明的常量，可以通过查找源代码找到对应的列表
            String[] columns = new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME,//文件名
                    MediaStore.Files.FileColumns.DATA,//路径
                    MediaStore.Files.FileColumns.SIZE,//文件大小
                    MediaStore.Files.FileColumns.MIME_TYPE,//文件类型
                    MediaStore.Files.FileColumns.DATE_ADDED,//创建时间
                    MediaStore.Files.FileColumns.DATE_MODIFIED,//最后一次修改时间
            };
            String where = null;
            String[] whereArgs = null;
            // With no path, every audio row is returned except those whose path contains the music
            // directory; with a path, only rows whose path contains it. The value is bound inside
            // % wildcards, so any % or _ in it also act as wildcards.
            if (path == null) {//查询所有的
                where = MediaStore.Files.FileColumns.MIME_TYPE + " like '%" + "audio" + "%'" + " and " + MediaStore.Files.FileColumns.DATA + " not like ?";
                whereArgs = new String[]{"%" + FileUtil.getYinYuePath() + "%"};
            } else//查询某一文件夹里的
            {
                where = MediaStore.Files.FileColumns.MIME_TYPE + " like '%" + "audio" + "%'" + " and " + MediaStore.Files.FileColumns.DATA + " like ?";
                whereArgs = new String[]{"%" + path + "%"};
            }
            //排序方式
            String sortOrder = null;
            // Types 0 to 5 sort by date added, display name and size, each ascending then
            // descending; any value outside 0 to 4 sorts by size descending.
            if (sortType == 0) {
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " asc";
            } else if (sortType == 1) {
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " desc";
            } else if (sortType == 2) {
                sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " asc";
            } else if (sortType == 3) {
                sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " desc";
            } else if (sortType == 4) {
                sortOrder = MediaStore.Files.FileColumns.SIZE + " asc";
            } else {
                sortOrder = MediaStore.Files.FileColumns.SIZE + " desc";
            }
            //查询外部存储的音频文件
            cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                    columns,
                    where,
                    whereArgs,
                    sortOrder
            );

            while (cursor.moveToNext()) {
                //获取文件名称
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                //获取文件绝对路径
                String absolutePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));

                // A zero size from the store is replaced by the length read from disk, which is 0
                // if the file is absent.
                if(fileSize == 0){
                    File f = new File(absolutePath);
                    fileSize = f.length();
                }

                WenJianVo vo = new WenJianVo();
                String utfId = getId(absolutePath);
                vo.setId(utfId);
                vo.setFileName(displayName);
                vo.setFilePath(absolutePath);
                vo.setFileType(3);
                vo.setSize(fileSize);
                vo.setInstrTime(dateAdded);

                retList.add(vo);
            }
            return retList;
        } catch (Exception e) {
           CommonUtil.i("接口","",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retList;
    }

    public static String getId(String absolutePath){
        String path = absolutePath;
        if(path.indexOf("content://") == 0){
            String[] paths = path.split("/");
            String fileName = paths[paths.length - 1];
            path = FileUtil.getFileXiaZaiPath() + "音乐/默认歌单/" + fileName;
        }
        String utfId = Md5Util.getMd5Str(path);
        return utfId;
    }

}
