/*
 * Reads, writes and clears the system clipboard through GlobalData.contextTemp's clipboard
 * service.
 */
package cn.ms.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

/**
 * 复制/粘贴  接口
 */
public class FuZhiUtil {

    //延迟800毫秒获取剪切板内容
    public static void get2() {
        // new Handler() binds to the calling thread's Looper, so get2 needs a thread that has one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                get();
            }
        }, 800);
    }

    /**
     * Returns an empty string when there is no clipboard, no clip, a type other than plain text or
     * HTML, or null text.
     */
    public static String get() {
        ClipboardManager clipboard = (ClipboardManager) GlobalData.contextTemp.getSystemService(Context.CLIPBOARD_SERVICE);
        String fuZhiStr="";

        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            //判断剪切板中数据的类型
            if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                //获取剪贴板的数据
                ClipData data = clipboard.getPrimaryClip();
                // Only the first item of a multi-item clip is read.
                ClipData.Item item = data.getItemAt(0);
                CharSequence text = item.getText();
                if (text != null) {
                    fuZhiStr=text.toString();
                }
            }

            if(StringUtil.isEmpty(fuZhiStr)) {
                fuZhiStr = "";
            }

        }
        return fuZhiStr;
    }

    public static void set(String str) {
        ClipboardManager clipboard = (ClipboardManager) GlobalData.contextTemp.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label.
        ClipData clipData = ClipData.newPlainText(null, str);
        clipboard.setPrimaryClip(clipData);
    }

    public static void delete(){
        try{
            ClipboardManager clipboardManager = (ClipboardManager) GlobalData.contextTemp.getSystemService(Context.CLIPBOARD_SERVICE);
            // Skips clearing when the clipboard is absent or already empty.
            if(clipboardManager == null || !clipboardManager.hasPrimaryClip()){
                return;
            }
            // Overwrites the clip with one holding null text; get then returns an empty string for
            // it.
            ClipData clipData = ClipData.newPlainText(null, null);
            clipboardManager.setPrimaryClip(clipData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
