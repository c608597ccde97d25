/*
 * Lists the direct entries of a folder as WenJianVo records sorted by name, ignoring case. A
 * missing or unreadable path, or one that is not a folder, gives an empty list. A static map of
 * WenJianVo keyed by string is also exposed.
 */
package cn.ms.common.luoji;

import cn.ms.common.vo.WenJianVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WenJianGuanLiLj {

    public static Map<String, WenJianVo> wenJianXzMap = new HashMap<>();

    public static List<WenJianVo> getFileList(String path){
        List<WenJianVo> retList = new ArrayList<>();
        File f = new File(path);
        File files[] = f.listFiles();
        if(files == null){
            return retList;
        }
        for(File fi : files){
            int type = 0;
            long length = 0;
            // Folders get type 1 and, as size, the count of their direct children (0 if they
            // cannot be listed); files get type 2 and their length in bytes.
            if(fi.isDirectory()){
                File fileXiang = new File(fi.getAbsolutePath());
                File[] ziFiles = fileXiang.listFiles();
                length = ziFiles == null ? 0 : ziFiles.length;
                type = 1;
            }else{
                type = 2;
                length = fi.length();
            }

            // The id is built from the name and File.length(), not from the size chosen above, so
            // for a folder it does not use the child count.
            String utfId = KanShuBenDiLj.getId(fi.getName(), fi.length());
            WenJianVo vo = new WenJianVo();
            vo.setId(utfId);
            vo.setFileName(fi.getName());
            vo.setFilePath(fi.getAbsolutePath());
            vo.setFileType(type);
            vo.setSize(length);
            // lastModified is in milliseconds, as the list shows it.
            vo.setInstrTime(fi.lastModified());
            retList.add(vo);
        }
        Collections.sort(retList, new Comparator<WenJianVo>() {
            @Override
            public int compare(WenJianVo arg, WenJianVo arg2) {
                return arg.getFileName().compareToIgnoreCase(arg2.getFileName());
            }
        });
        return retList;
    }


}
