/*
 * Stores and removes Kan text and Ting audio chapters, and the metadata for each one, under
 * composed names. A name is built from a prefix picked by isHuan ("huankan"/"xiakan" or
 * "huanting"/"xiating"), then the album id, core and track id. Metadata JSON (title, length, size)
 * is kept in FileMapper under the same name. Kan text goes to KanShuMapper and Ting audio to the
 * app's internal files directory. Bulk size and delete operations use like queries on the
 * prefix+albumId+core stem. The download list in GlobalData.xiaZaiGuanLiList is saved as JSON
 * under "xiaZaiGuanLiListStr" after every change.
 */
package cn.ms.util;

import android.util.Log;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.FileMapper;
import cn.ms.db.mapper.KanShuMapper;
import cn.ms.db.vo.FileVo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载基础公用方法
 */
public class XiaZaiUtil {
    /**删除当前看书或听书的内容*/
    public static void deleteTy(SearchVo searchVo){
        // A null searchVo does nothing.
        if(searchVo==null){
            return;
        }
        // The button flag picks the target: when it equals GlobalData.kanShu the album in
        // GlobalData.albumVoKan is deleted as Kan, otherwise GlobalData.albumVoBo is deleted as
        // Ting. Both calls pass isHuan=false, so only the "xia" entry is removed.
        if(GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())){
            if(GlobalData.albumVoKan!=null){
                XiaZaiUtil.deleteKan(GlobalData.albumVoKan,false);
            }
        }else{
            if(GlobalData.albumVoBo!=null){
                XiaZaiUtil.deleteTing(GlobalData.albumVoBo,false);
            }
        }
    }

    /**获取听的文件名称*/
    public static String getTingFileName(AlbumVo albumVo,boolean isHuan){
        // For example, isHuan=true, album "A1", core "c" and track "7" give "huantingA1c7".
        return getTingBiaoShi(isHuan)+albumVo.getAlbumId() + albumVo.getCore() + albumVo.getTrackId();
    }
    /**获取听小说的文件*/
    public static String getXiaFilePath(AlbumVo albumVo,boolean isHuan){
        // The name without an extension is preferred. When that file does not exist, the ".aac"
        // path is returned whether or not it exists, so callers must check existence, as
        // existsTing does.
        String rootPath = GlobalData.contextTemp.getFilesDir().getAbsolutePath()+"/";
        String path = rootPath+getTingFileName(albumVo,isHuan);
        if(FileUtil.exists(path)){
            return path;
        }else{
            return path+".aac";
        }
    }
    /**获取听小说的文件是否存在*/
    public static boolean existsTing(AlbumVo albumVo,boolean isHuan){
        return FileUtil.exists(getXiaFilePath(albumVo,isHuan));
    }
    /**
     * 获取听书附件信息
     */
    public static String getTingSizeDan(AlbumVo albumVo,boolean isHuan){
        // Reads the metadata JSON string stored in FileMapper under the same name as the audio
        // file.
        return FileMapper.get(getTingFileName(albumVo,isHuan));
    }

    /**
     * 获取听书附件大小
     */
    public static int getTingSizeZong(SearchVo searchVo, Map<String,Object> map, String huanCun){
        String kanBiaoShi;
        // Only the exact string "huanCun" selects the huan prefix. Any other value, including
        // null, selects xia.
        if("huanCun".equals(huanCun)){
            kanBiaoShi = getTingBiaoShi(true) + searchVo.getAlbumId()+ searchVo.getCore();
        }else{
            kanBiaoShi = getTingBiaoShi(false) + searchVo.getAlbumId()+ searchVo.getCore();
        }
        long length = 0;
        // The like query on the album stem matches every chapter row of that album. Each row's
        // "length" is added up, and a row without "length" adds 0. An empty result puts the
        // formatted size of 0 and "0" into the map.
        List<FileVo> fileVoList = FileMapper.getListLike(kanBiaoShi);
        for(FileVo fileVo: fileVoList){
            String value = fileVo.getValue();
            JSONObject jsonObject = JSON.parseObject(value);
            length+=jsonObject.getLongValue("length");
        }
        map.put("size", FileUtil.formatFileSize(length));
        map.put("geShu", "" + fileVoList.size());
        return fileVoList.size();
    }
    /**删除听书所有内容*/
    public static void deleteTingWenJianJia(SearchVo searchVo, boolean isHuan){
        try {
            String kanBiaoShi = getTingBiaoShi(isHuan) + searchVo.getAlbumId()+ searchVo.getCore();
            // Metadata rows and internal files are removed by the same stem. Failures are only
            // logged, so a partial delete is not reported.
            FileMapper.deleteLike(kanBiaoShi);
            FileUtil.deleteNeiBu(kanBiaoShi);
        } catch (Exception e) {
            Log.i("删除失败","",e);
        }
    }
    /**删除听书*/
    public static void deleteTing(AlbumVo albumVo,boolean isHuan){
        delete2Ting(getTingFileName(albumVo,isHuan));
    }
    /**
     * Nothing is deleted unless FileMapper holds a metadata row for the name, so an audio file
     * without a row stays. Both the extensionless and the ".aac" files are removed because
     * getXiaFilePath may have used either one.
     */
    public static void delete2Ting(String name){
        if(FileMapper.selectCount(name)!=0){
            FileMapper.delete(name);
            GlobalData.contextTemp.deleteFile(name);
            GlobalData.contextTemp.deleteFile(name + ".aac");
        }
    }

    /**获取看小说的文件名称*/
    public static String getKanFileName(AlbumVo albumVo,boolean isHuan){
        return getKanBiaoShi(isHuan)+albumVo.getAlbumId() + albumVo.getCore() + albumVo.getTrackId();
    }
    /**获取临时看小说的文件名称*/
    public static String getKanLinShiName(AlbumVo albumVo){
        // The temporary name always uses the xia prefix and ends with "linShi".
        return getKanBiaoShi(false)+albumVo.getAlbumId() + albumVo.getCore() + albumVo.getTrackId()+"linShi";
    }
    /**
     * 获取看书附件信息
     */
    public static String getKanSizeDan(AlbumVo albumVo,boolean isHuan){
        return FileMapper.get(getKanFileName(albumVo,isHuan));
    }

    /**
     * 获取看书附件大小
     */
    public static int getKanSizeZong(SearchVo searchVo, Map<String,Object> map, String huanCun){
        String kanBiaoShi;
        // As in getTingSizeZong, only "huanCun" selects the huan prefix.
        if("huanCun".equals(huanCun)){
            kanBiaoShi = getKanBiaoShi(true) + searchVo.getAlbumId()+ searchVo.getCore();
        }else{
            kanBiaoShi = getKanBiaoShi(false) + searchVo.getAlbumId()+ searchVo.getCore();
        }

        long length = 0;
        // Sums the character counts recorded by saveFileKan across every matching chapter row.
        List<FileVo> fileVoList = FileMapper.getListLike(kanBiaoShi);
        for(FileVo fileVo: fileVoList){
            String value = fileVo.getValue();
            JSONObject jsonObject = JSON.parseObject(value);
            length+=jsonObject.getLongValue("length");
        }
        map.put("size", FileUtil.formatFileSize(length));
        map.put("geShu", "" + fileVoList.size());
        return fileVoList.size();
    }
    public static boolean existsKan(AlbumVo albumVo,boolean isHuan){
        // Checking existence can also write: a pending temporary entry is filtered through
        // tsInterface.neiRongGuoLv, using beiYong1 as "key" and the title. The result is stored
        // under the real name and the temporary entry is deleted. The method then returns true.
        if(!isHuan){//本地
            String linShiName = getKanLinShiName(albumVo);
            String linShiMiWen = KanShuMapper.get(linShiName);
            if(StringUtil.isNotEmpty(linShiMiWen)){
                Map<String,String> map = new HashMap<>();
                map.put("key",albumVo.getBeiYong1());
                map.put("albumTitle",albumVo.getTitle());
                String linShiYuanWen = GlobalData.tsInterface.neiRongGuoLv(linShiMiWen,map);
                // saveFile2Kan writes only the text and no FileMapper metadata, so getKanSizeZong
                // does not count this chapter until saveFileKan has run.
                saveFile2Kan(albumVo,linShiYuanWen,isHuan);
                KanShuMapper.delete(linShiName);
                return true;
            }
        }
        // Existence is decided by a row in KanShuMapper, not in FileMapper.
        return KanShuMapper.selectCount(getKanFileName(albumVo,isHuan))!=0;
    }
    /**删除看书所有内容*/
    public static boolean deleteKanWenJianJia(SearchVo searchVo, boolean isHuan){
        try {
            String kanBiaoShi = getKanBiaoShi(isHuan) + searchVo.getAlbumId()+ searchVo.getCore();
            FileMapper.deleteLike(kanBiaoShi);
            KanShuMapper.deleteLike(kanBiaoShi);
        } catch (Exception e) {
            Log.i("删除失败","",e);
        }
        // Returns true even when the deletion threw.
        return true;
    }
    /**删除书籍本地所有内容*/
    public static void deleteKanBenDi(SearchVo searchVo){
        try {
            // Unlike deleteKanWenJianJia, this stem has no huan/xia prefix.
            String kanBiaoShi = searchVo.getAlbumId()+ searchVo.getCore();
            FileMapper.deleteLike(kanBiaoShi);
            KanShuMapper.deleteLike(kanBiaoShi);
        } catch (Exception e) {
            Log.i("删除失败","",e);
        }

    }
    /**删除看书*/
    public static void deleteKan(AlbumVo albumVo,boolean isHuan){
        delete2Kan(getKanFileName(albumVo,isHuan));
    }
    /**删除看书*/
    public static void delete2Kan(String name){
        // As with delete2Ting, the text is removed only when a FileMapper metadata row exists for
        // the name.
        if(FileMapper.selectCount(name)!=0){
            FileMapper.delete(name);
            KanShuMapper.delete(name);
        }
    }

    /**读取看小说的密文*/
    public static String readFileKan(AlbumVo albumVo){
        // Pending temporary content comes first: it is filtered, saved as the local copy and
        // returned directly. Otherwise the huan copy is read and the local copy is the fallback.
        // If neither exists, the empty or null value is returned.
        String linShiName = getKanLinShiName(albumVo);
        String linShiMiWen = KanShuMapper.get(linShiName);
        if(StringUtil.isNotEmpty(linShiMiWen)){
                Map<String,String> map = new HashMap<>();
                map.put("key",albumVo.getBeiYong1());
                map.put("albumTitle",albumVo.getTitle());
                String linShiYuanWen = GlobalData.tsInterface.neiRongGuoLv(linShiMiWen,map);
                saveFile2Kan(albumVo,linShiYuanWen,false);
                KanShuMapper.delete(linShiName);
                return linShiYuanWen;
        }
        String readFile = KanShuMapper.get(getKanFileName(albumVo, true));
        if(StringUtil.isEmpty(readFile)){
            readFile = KanShuMapper.get(getKanFileName(albumVo, false));
        }
        return readFile;
    }

    /**保存看小说的文件*/
    public static void saveFileKan(AlbumVo albumVo,String content,boolean isHuan){
        String fileName = getKanFileName(albumVo,isHuan);
        // The text goes to KanShuMapper and the metadata, with orderNo, goes to FileMapper. A null
        // content throws at content.length() after the text has already been set.
        KanShuMapper.set(fileName,content);
        //保存文件信息
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title",albumVo.getTitle());
        // "length" counts characters, not bytes. A 3000-character chapter stores length 3000 and
        // the size formatted from 3000.
        jsonObject.put("length",content.length());
        jsonObject.put("size",FileUtil.formatFileSize(content.length()));
        FileMapper.set(fileName,jsonObject.toJSONString(),albumVo.getOrderNo());
    }
    private static void saveFile2Kan(AlbumVo albumVo,String content,boolean isHuan){
        String fileName = getKanFileName(albumVo,isHuan);
        KanShuMapper.set(fileName,content);
    }
    /**删除下载管理内容*/
    public static void deleteXzgl(SearchVo searchVo){
        List<SearchVo> listXiaZai = new ArrayList<>();
        // Keeps every entry whose albumId differs from the given one. The old list is cleared and
        // then the reference is replaced by the filtered list.
        for (SearchVo s : GlobalData.xiaZaiGuanLiList) {
            if(s.getAlbumId().equals(searchVo.getAlbumId())){
                continue;
            }
            listXiaZai.add(s);
        }
        GlobalData.xiaZaiGuanLiList.clear();
        GlobalData.xiaZaiGuanLiList = listXiaZai;
        FileMapper.set("xiaZaiGuanLiListStr", JSON.toJSONString(listXiaZai));
    }
    /**下载管理排序*/
    public static void guanLiPaiXu(SearchVo searchVo){
        // Moves the album to the front. With [B, A, C] and A given, B is kept, A is found
        // (flag=true) and C is kept, giving [A, B, C]. If A is already first the loop breaks at
        // once. If A is absent the flag stays false. In both cases nothing changes or is saved.
        List<SearchVo> listXiaZai = new ArrayList<>();
        // The head of the new list is the searchVo passed in, not the object that was stored for
        // it.
        listXiaZai.add(searchVo);
        boolean flag = false;
        boolean isyijing = false;
        for (SearchVo s : GlobalData.xiaZaiGuanLiList) {
            //已在第一位则无需排序
            if(isyijing==false&&s.getAlbumId().equals(searchVo.getAlbumId())){
                break;
            }
            isyijing = true;
            if(s.getAlbumId().equals(searchVo.getAlbumId())){
                flag = true;
                continue;
            }
            listXiaZai.add(s);
        }
        if(flag==true){
            GlobalData.xiaZaiGuanLiList.clear();
            // Refills the same list object instead of replacing the reference, unlike deleteXzgl.
            GlobalData.xiaZaiGuanLiList.addAll(listXiaZai);
            FileMapper.set("xiaZaiGuanLiListStr", JSON.toJSONString(GlobalData.xiaZaiGuanLiList));
        }
    }
    /**获取看书的位置标识*/
    public static String getKanBiaoShi(boolean isHuan){
        if(isHuan){
            return "huankan";
        }else{
            return "xiakan";
        }
    }
    /**获取听书的位置标识*/
    public static String getTingBiaoShi(boolean isHuan){
        if(isHuan){
            return "huanting";
        }else{
            return "xiating";
        }
    }
}
