/*
 * Decodes image bytes into a Bitmap and sets it on a PhotoView or a plain ImageView; null or empty
 * input only logs and leaves the view untouched.
 */
package cn.ms.zuJian;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.ms.util.CommonUtil;

import com.github.chrisbanes.photoview.PhotoView;

public class ImageZj {

    /**
     * 图片设置到控件上
     *
     * @param bytes
     */
    public static void imageByte(byte[] bytes,PhotoView iv_image){
        if (bytes == null || bytes.length == 0) {
            CommonUtil.i("ImageZj接口","图片为空");
            return;
        }

        // decodeByteArray returns null for bytes it cannot decode, and that null is passed on to
        // the view.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        iv_image.setImageBitmap(bitmap);
    }

    public static void imageByte(byte[] bytes,ImageView iv_image){
        if (bytes == null || bytes.length == 0) {
            CommonUtil.i("ImageZj接口","图片为空");
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        iv_image.setImageBitmap(bitmap);
    }
}
