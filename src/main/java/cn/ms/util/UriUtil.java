/*
 * Turns the data Uri of an incoming Intent into a file system path where it can. It tries
 * document-id rules first, then known file manager Uri layouts, then a MediaStore DATA column
 * query, and finally falls back to the Uri string itself. getPath and getPath2 do the MediaStore
 * lookups and close their cursors. Query failures inside them reach the exception handlers in
 * getFilePath.
 */
package cn.ms.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLDecoder;

public class UriUtil {

    /**
     * 从intent的uri中解析文件路径
     */
    public static String getFilePath(Intent intent){
        // On an exception, whatever imagePath held at that point is returned, or the Uri string if it was empty.
        Uri uri = intent.getData();
        String imagePath = "";
        try {
            final Context contextTemp = GlobalData.contextTemp;
            CommonUtil.i("UriUtil接口", "uri=" + uri);
            // A null data Uri fails here; the catch leaves imagePath empty, its logging throws and
            // is swallowed, and "" is returned.
            String uriStr = uri.toString();

            if (DocumentsContract.isDocumentUri(contextTemp, uri)) {
                //如果是document类型的 uri, 则通过document id来进行处理
                String documentId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form "type:rest"; for example "primary:Music/a.mp3"
                // becomes FileUtil.getCunChuPath() + "/Music/a.mp3", and a "raw:" id carries the
                // path after the colon.
                String[] split = documentId.split(":");
                String type = split[0];
                if (type.indexOf("raw") == 0) {//以raw开头
                    imagePath = split[1];
                } else if(type.indexOf("primary") == 0){
                    imagePath = FileUtil.getCunChuPath() + "/" + split[1];
                }else {
                    // Any other id is treated as a MediaStore row id, with or without a type
                    // prefix; a non-numeric id makes the selection fail, and that failure leaves
                    // imagePath empty.
                    if (split.length > 1) {
                        documentId = split[1];
                    } else {
                        documentId = type;
                    }
                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    String selection = MediaStore.Files.FileColumns._ID + "=" + documentId;
                    try{
                        imagePath = getPath(contextTemp, contentUri, selection);
                    }catch (Exception e){
                        CommonUtil.i("UriUtil接口", "", e);
                        imagePath = "";
                    }
                }
            }else if(uriStr.contains("com.android.fileexplorer")){//通过系统文件管理器
                // Decoding restores escaped slashes so the text after the "/external_files" or
                // "/root_files" marker can be appended to the storage root; if neither marker is
                // present the split index fails and the outer catch takes over.
                uriStr = URLDecoder.decode(uri.toString(), "UTF-8");
                if(uriStr.contains("/external_files")){
                    imagePath = FileUtil.getCunChuPath() + uriStr.split("/external_files")[1];
                }else{
                    imagePath = FileUtil.getCunChuPath() + uriStr.split("/root_files")[1];
                }
            }else if(uriStr.contains("content://com.android.filemanager.fileprovider")){//通过系统文件管理器
                uriStr = URLDecoder.decode(uri.toString(), "UTF-8");
                imagePath = FileUtil.getCunChuPath() + uriStr.split("/extfiles")[1];
            }

            // Each fallback runs only when the step before left the path empty.
            if(StringUtil.isEmpty(imagePath)){
                imagePath = getPath2(contextTemp, uri);
            }
            CommonUtil.i("UriUtil接口", "imagePath=" + imagePath);
            if(StringUtil.isEmpty(imagePath)){
                imagePath = uriStr;
            }
            // A plain path that does not exist on disk is swapped for the Uri string, so callers
            // get either an existing file or a string form of the Uri.
            if(!imagePath.startsWith("content://")){
                File videoFile = new File(imagePath);
                CommonUtil.i("UriUtil接口", "exists=" + videoFile.exists());
                if (!videoFile.exists()) {
                    imagePath = uri.toString();
                }
            }
        }catch (Exception ex){
            if (uri != null && StringUtil.isEmpty(imagePath)) {
                imagePath = uri.toString();
            }
            try {
                LogUtilHou.i("1文件路径接口出错", "uri解码=" + URLDecoder.decode(uri.toString(), "UTF-8"));
                LogUtilHou.i("1文件路径接口出错", "", ex);
                LogUtilHou.setHouTai();
            } catch (Exception ex2){
                //不处理
            }
        }

        return imagePath;
    }

    /**
     * Returns the DATA column of the first row matching selection, or null when there is no row or
     * no such column; all columns are requested, and projection only names the one to read.
     */
    private static String getPath(Context context, Uri uri, String selection) {
        String path = null;
        String[] projection = new String[] { MediaStore.Files.FileColumns.DATA };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                if (columnIndex > -1) {
                    path = cursor.getString(columnIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Same DATA lookup made directly on a content Uri; other schemes return null without a query,
     * and query exceptions fall to the outer catch in getFilePath.
     */
    private static String getPath2(Context context, Uri uri){
        String path = null;
        if ("content".equals(uri.getScheme())) {
            String[] projection = { MediaStore.Files.FileColumns.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

}
