/*
 * Runs the app once under Robolectric with native graphics and a fixed 360x640dp xhdpi screen,
 * prints which activity ended up showing, and saves a PNG of it. TestApp.qiDongZhan starts the
 * local servers and points the app's URLs at them before launch. TestApp.tingZhi runs in the
 * finally block, so the servers stop and the database pools close even if launching or drawing
 * throws.
 */
package cn.ms;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** 启动程序：替身（后台、在线朗读、网盘）+ 启动页，打印当前页面并截图到 target/start.png（mvn -B test -Dtest=StartApp） */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.qiDongZhan();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher intent names the launch activity, so Robolectric builds whichever class
            // the manifest declares; asSubclass throws straight away if that class is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Idling the main looper runs work posted during create/start/resume, such as a dialog
            // shown at startup, before anything is read or drawn.
            shadowOf(getMainLooper()).idle();

            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShowing = dialog != null && dialog.isShowing();
            System.out.println("显示的页面: " + activity.getClass().getName() + (dialogShowing ? "（有对话框）" : ""));

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (dialogShowing) {
                View dv = dialog.getWindow().getDecorView();
                // A dialog lives in its own window that decor.draw does not include, so the
                // activity is dimmed with a translucent black fill and the dialog's decor view is
                // drawn centred on top. For example, a 300-pixel-wide dialog on a 720-pixel-wide
                // bitmap is shifted right by (720-300)/2 = 210.
                canvas.drawColor(0x99000000);
                canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
            }
            // The output directory comes from the build.dir system property and falls back to
            // target when that property is unset.
            File png = new File(System.getProperty("build.dir", "target"), "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("截图: " + png.getAbsolutePath());
        } finally {
            TestApp.tingZhi();
        }
    }
}
