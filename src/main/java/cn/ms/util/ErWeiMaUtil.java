/*
 * Generates a QR code bitmap with CodeUtils and shows it in an ImageView, or decodes a QR code
 * from the image file that an Intent points to via UriUtil.
 */
package cn.ms.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ms.sys.ApiResponse;

import com.king.zxing.util.CodeUtils;

/** 二维码工具类 */
public class ErWeiMaUtil {

    /** 生成二维码并显示 */
    public static Bitmap create(ImageView imageView,String bilx, int width){
        Bitmap bitmap = null;
        try {
            // width is passed to CodeUtils as the pixel size; on failure the error is shown
            // through ApiResponse and null is returned.
            bitmap = CodeUtils.createQRCode(bilx, width);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            ApiResponse.returnErrorMsgShow("生成二维码失败",e);
        }
        return bitmap;
    }

    /** 解析二维码 */
    public static String jieXi(Intent intent){
        String filePath = UriUtil.getFilePath(intent);
        return CodeUtils.parseQRCode(filePath);
    }

}
