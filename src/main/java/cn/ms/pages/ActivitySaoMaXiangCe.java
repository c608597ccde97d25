/*
 * Lets the user pick an image, decodes a QR code from it and passes the decoded text to SaoMaLj,
 * the same handler camera scanning uses. The picker opens as soon as the page is created. Decoding
 * runs on a worker thread and the result is posted back through GlobalData.handler. The page then
 * closes, whatever the outcome.
 */
package cn.ms.pages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.ms.common.luoji.SaoMaLj;
import cn.ms.util.CommonUtil;
import cn.ms.util.ErWeiMaUtil;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

/**
 * 相册识别二维码：选一张图片，识别出的文字和扫码一样交给SaoMaLj处理
 */
public class ActivitySaoMaXiangCe extends MyActivity {
    private String tag = "相册扫码接口";
    /**
     * Request code that links the picker's result back to onActivityResult.
     */
    private static final int XIANG_CE = 321;

    TextView textId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao_ma_xiang_ce);
        textId = findViewById(R.id.textId);
        xuanZeClick(null);
    }

    /**
     * 打开相册
     */
    public void xuanZeClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // ACTION_PICK on the media store is tried first. If no app handles it, ACTION_GET_CONTENT
        // with an openable image type is used.
        try {
            startActivityForResult(intent, XIANG_CE);
        } catch (ActivityNotFoundException e) {
            Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
            intent2.setType("image/*");
            intent2.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent2, XIANG_CE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != XIANG_CE) {
            return;
        }
        // 没有选图片就关闭
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        textId.setText("识别中...");
        LoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Any exception while decoding leaves result as null, and that null is still
                    // handed to SaoMaLj.
                    result = ErWeiMaUtil.jieXi(data);
                } catch (Exception e) {
                    CommonUtil.i(tag, "", e);
                }
                final String jieGuo = result;
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.cancel();
                        // An empty result is shown by SaoMaLj as a failure text.
                        new SaoMaLj().chuLi(jieGuo);
                        // The page closes after the hand-over even when decoding failed, so a
                        // retry means opening it again.
                        finish();
                    }
                });
            }
        }.start();
    }
}
