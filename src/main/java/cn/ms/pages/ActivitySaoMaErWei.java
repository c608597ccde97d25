/*
 * Lets the user type text, turn it into a QR code image, save that image as a JPEG in the photo
 * directory, or go back to scanning. shengChengClick builds the bitmap and reveals the save
 * button, so baoCunClick is only reachable once bitmap holds an image. textTemp remembers the last
 * encoded text, so an unchanged input is not redrawn. onStop clears the shared
 * GlobalData.isClickSaoMa flag and cancels the LoadingDialog when that flag is set.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ms.common.luoji.SaoMaLj;
import cn.ms.util.CommonUtil;
import cn.ms.util.ErWeiMaUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivitySaoMaErWei extends MyActivity {
    String tag = "二维工具接口";

    EditText textId;
    ImageView erWeiMaId;
    View baoCunId;

    /**
     * Holds the last text that was encoded, which shengChengClick compares against to skip
     * repeats.
     */
    String textTemp;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao_ma_er_wei);

        textId = findViewById(R.id.textId);
        erWeiMaId = findViewById(R.id.erWeiMaId);
        baoCunId = findViewById(R.id.baoCunId);
    }

    /**
     * 生成二维码图片
     */
    public void shengChengClick(View v){
        String nr = textId.getText().toString().trim();
        if(StringUtil.isEmpty(nr)){
            Util.showModal("请先输入文本或网址");
            return;
        }else if(nr.equals(textTemp)){
            CommonUtil.i(tag, "内容重复");
            return;
        }
        textTemp = nr;
        bitmap = ErWeiMaUtil.create(erWeiMaId, nr, 300);
        baoCunId.setVisibility(View.VISIBLE);

        // Hides the soft keyboard so that it does not cover the new code.
        erWeiMaId.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(erWeiMaId.getWindowToken(), 0);
    }

    /**
     * 保存
     */
    public void baoCunClick(View v){
        // quChong, called with the key "erWeiMaYm", gates rapid repeat taps; when it reports a
        // repeat, no file is written.
        if(CommonUtil.quChong("erWeiMaYm")){
            Util.showToast("点击太快了，请稍等1秒");
            return;
        }
        FileOutputStream fos = null;
        try {
            // 保存图片
            String filePath = FileUtil.getPhotoPath();
            File filedir = new File(filePath);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            // Each save names its file with StringUtil.getId8() plus ".jpeg", and quality 100 is
            // the highest JPEG setting.
            File file = new File(filedir, StringUtil.getId8() + ".jpeg");
            // 创建文件输出流
            fos = new FileOutputStream(file);
            // 格式为 JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // 通知图库更新
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The media-scanner broadcast makes the gallery index the new file.
            scannerIntent.setData(Uri.fromFile(file));
            sendBroadcast(scannerIntent);

            Util.showToast("保存成功");
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
            Util.showModal("保存失败");
        }finally{
            try {
                if(fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saoMaClick(View v){
        SaoMaLj saoMaLj = new SaoMaLj();
        // When daKai returns true, this screen stays open; otherwise it is finished.
        boolean isTiao = saoMaLj.daKai();
        if(isTiao){
            return;
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(GlobalData.isClickSaoMa){
            GlobalData.isClickSaoMa = false;
            LoadingDialog.cancel();
        }
    }
}
