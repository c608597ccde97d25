// Stand-in for zxing-lite 1.x CaptureHelper, a plain stand-in for the camera scanner. The camera is not a device:
// its frame is the image file named by the static field CaptureHelper.frameImagePath (default: the system property
// "captureHelper.frameImagePath"; null or a missing file = nothing in front of the camera). After onResume the
// frame is decoded with zxing core (MultiFormatReader over the bitmap's pixels, also turned 90 degrees when
// supportVerticalCode is on) and the text goes to the OnCaptureCallback, as a scan would. There is no
// android.hardware.Camera: getCameraManager().getOpenCamera().getCamera() is null. Beep and vibrate are not played.
package com.king.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureHelper {

    /** Path of the image file the stand-in camera sees. */
    public static String frameImagePath = System.getProperty("captureHelper.frameImagePath");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraManager cameraManager = new CameraManager();
    private OnCaptureCallback callback;
    private boolean verticalCode;
    private boolean continuous;
    private boolean delivered;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (callback == null || (delivered && !continuous)) {
                return;
            }
            String text = decode(frameImagePath);
            if (text != null) {
                delivered = true;
                callback.onResultCallback(text);
            }
        }
    };

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
    }

    public void onCreate() {
    }

    /** The camera starts: its frame is decoded once the activity's resume has finished. */
    public void onResume() {
        handler.post(scan);
    }

    public void onPause() {
        handler.removeCallbacks(scan);
    }

    public void onDestroy() {
        handler.removeCallbacks(scan);
    }

    public CaptureHelper playBeep(boolean playBeep) {
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    /** The whole frame is always decoded. */
    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        verticalCode = supportVerticalCode;
        return this;
    }

    /** true: a result is delivered again at every resume; false: once. */
    public void continuousScan(boolean continuousScan) {
        continuous = continuousScan;
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    private String decode(String path) {
        Bitmap bitmap = null;
        if (path != null && new File(path).isFile()) {
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        if (bitmap == null) {
            return null;
        }
        String text = read(bitmap);
        if (text == null && verticalCode) {
            Matrix m = new Matrix();
            m.postRotate(90);
            text = read(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
        }
        return text;
    }

    private static String read(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            return r.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
