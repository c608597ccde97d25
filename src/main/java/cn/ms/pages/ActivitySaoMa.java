/*
 * Shows a camera scanning screen built on the ZXing-based CaptureHelper, which draws the preview
 * on a SurfaceView with a ViewfinderView frame on top. onCreate colours the system bars and builds
 * the helper. The helper's callback hands each decoded string to SaoMaLj.chuLi and then closes the
 * screen, so one scan ends the activity. The activity lifecycle is forwarded to the helper, and
 * the buttons toggle the torch or leave for the album-picking or code-generation screens,
 * finishing this one.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import cn.ms.common.luoji.SaoMaLj;
import cn.ms.zuJian.MyActivity;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;

/**
 * 扫码界面
 */
public class ActivitySaoMa extends MyActivity {
    private String tag = "扫描接口";
    private Context context;

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private CaptureHelper mCaptureHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao_ma);
        context = ActivitySaoMa.this;

        int hei = context.getResources().getColor(R.color.heiSeCss);
        int hui = context.getResources().getColor(R.color.touMingHuiCss);
        getWindow().setStatusBarColor(hui);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setNavigationBarColor(hei);

        initUI();
    }

    private void initUI() {
        //扫描部分
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        // The helper is created and its onCreate called here, before onResume forwards to it;
        // continuousScan(false) keeps it to a single result.
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        mCaptureHelper.onCreate();
        mCaptureHelper.playBeep(false)  //播放声音提示
                .vibrate(false)  //震动提示
                .fullScreenScan(true)  //全屏识别
                .supportVerticalCode(true)  //支持扫垂直条码
                .continuousScan(false);

        mCaptureHelper.setOnCaptureCallback(new OnCaptureCallback(){
            @Override
            public boolean onResultCallback(String result) {
                new SaoMaLj().chuLi(result);
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These null checks cover lifecycle calls that arrive when initUI has not built the
        // helper.
        if (mCaptureHelper != null) {
            mCaptureHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCaptureHelper != null) {
            mCaptureHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCaptureHelper != null) {
            mCaptureHelper.onDestroy();
        }
    }

    /**
     * 开启/关闭手电筒
     */
    public void clickFlash(View v) {
        try {
            // Any failure, such as no opened camera yet, is caught and ignored, and the button
            // state then stays as it was.
            Camera camera = mCaptureHelper.getCameraManager().getOpenCamera().getCamera();
            Camera.Parameters mParameters = camera.getParameters();
            // The view's selected state records whether the torch is on, so a tap on a selected
            // button turns it off; the state flips only after setParameters succeeds.
            if(v.isSelected()){
                //关闭
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else{
                //开启
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(mParameters);
            v.setSelected(!v.isSelected());
        } catch (Exception e) { }
    }

    /**
     * 打开相册
     */
    public void xiangCeClick(View v){
        // finish() removes the scanner from the back stack, so returning from the next screen
        // skips it.
        startActivity(new Intent(context, ActivitySaoMaXiangCe.class));
        finish();
    }

    public void shengChengClick(View v){
        startActivity(new Intent(context, ActivitySaoMaErWei.class));
        finish();
    }

    /**
     * 返回
     */
    @Override
    public void fanHuiId(View view) {
        finish();
    }
}
