/*
 * Shows the image from the "url" intent extra and saves it to the gallery when the download button
 * is pressed. The download runs on a new thread: an OkHttp GET with a browser User-Agent and a
 * custom DNS resolver streams the body into a file under DCIM/Camera. A media-scan broadcast then
 * tells the gallery about the file. Success and failure toasts are posted back to the main thread.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.Util;
import cn.ms.util.okhttp.DnsCustom;
import cn.ms.zuJian.MyActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivityBiZhiDownload extends MyActivity {

    /**
     * Used for both the preview and the download.
     */
    String url;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bi_zhi_download);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        Log.i("url123=", url);

        ImageView biZhiImageId = findViewById(R.id.biZhiImageId);

        CommonUtil.imageLoad(url, biZhiImageId);
    }

    /**
     * OkHttp's execute() blocks, and Android rejects network calls on the main thread, so the work
     * goes to a new thread.
     */
    public void downloadOnClick(View view) {
        Context context = this;
        new Thread() {
            @Override public void run() {
                sendGetImage(context, url);
            }
        }.start();
    }

    // 保存图片到相册
    private void sendGetImage(Context context, String url) {
        // The current millisecond count names the file, so repeated downloads get different names.
        final String fileName = System.currentTimeMillis() + ".jpeg";
        // Creates the camera folder under external storage when it does not exist yet.
        File file=new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
        if (!file.exists()) { file.mkdirs(); }
        // Names the same path that saveFileWaiInput writes to, so it can be scanned or deleted
        // later.
        File finalFile = new File(file.getAbsoluteFile(), fileName);

        Response response = null;
        InputStream inputStream = null;
        Request.Builder builderOk = new Request.Builder();
        builderOk.method("GET", null);
        builderOk.url(url);
        // 增加模拟浏览器的请求头信息
        builderOk.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Safari/537.36 SE 2.X MetaSr 1.0");
        Request request = builderOk.build();
        try {
            // A new client is built for each download, using DnsCustom for name lookup.
            response = new OkHttpClient().newBuilder().dns(new DnsCustom()).build().newCall(request).execute(); //发送请求
            // A non-2xx status becomes an IOException, which reaches the catch block that deletes
            // the file and reports failure.
            if (!response.isSuccessful()) { throw new IOException("HTTP " + response.code()); }
            inputStream = response.body().byteStream();
            FileUtil.saveFileWaiInput(file.getAbsoluteFile() + "/" + fileName, inputStream); //将inputStream写入文件
            // 利用系统的广播通知系统，文件的位置发生了改变，刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri =  Uri.fromFile(finalFile);
            intent.setData(uri);
            context.sendBroadcast(intent);
            // This runs on a plain Thread with no Looper, so the toast is shown on the main thread.
            runOnUiThread(() -> Util.showToast("保存到相册成功"));
        } catch (Exception e) {
            // Failures are logged, any partial file is removed, and the user sees a message.
            Log.i("image图片失败=", url, e);
            if (finalFile.exists()) { finalFile.delete(); }
            runOnUiThread(() -> Util.showToast("保存到相册失败"));
        } finally {
            // Closes the stream and then the response; errors while closing are ignored, so the
            // finally block cannot throw.
            try {
                if (inputStream != null) { inputStream.close(); }
                if (response != null) { response.close(); }
            } catch (Exception e) {}
        }
    }
}
