// Stand-in for XXPermissions: a small replacement over Android's own permission checks and requests.
// Checks use ContextCompat.checkSelfPermission; MANAGE_EXTERNAL_STORAGE is checked with
// Environment.isExternalStorageManager() on Android 11+ (the permission itself where there is no external volume)
// and as READ/WRITE_EXTERNAL_STORAGE below that.
// When the context is an Activity, request() asks with ActivityCompat.requestPermissions (all-files access:
// the system settings screen) and reports granted/denied by checking again when the activity is back in
// front; with any other context it reports what the check finds.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Results come from checking each permission again once the activity resumes after a pause, not
 * from the system's permission result. XXPermissions itself requests through a fragment and reads
 * onRequestPermissionsResult. Here, if the activity is destroyed before it resumes, the callback
 * is never called.
 */
public class XXPermissions {

    private static final String MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    private static final int REQUEST_CODE = 1025;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!granted(context, p)) {
                return false;
            }
        }
        return true;
    }

    private static boolean granted(Context context, String p) {
        if (MANAGE.equals(p)) {
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    return Environment.isExternalStorageManager();
                } catch (RuntimeException noVolume) {
                    // No external storage volume to ask about (e.g. under Robolectric): the app-op's permission decides.
                    return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
                }
            }
            return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(final OnPermissionCallback callback) {
        // With a context that is not an Activity, nothing is asked and the current state is
        // reported at once. The callback can then be onDenied with never false, even if the user
        // has already chosen "don't ask again".
        if (isGranted(context, permissions.toArray(new String[0])) || !(context instanceof Activity)) {
            report(callback, false);
            return;
        }
        final Activity activity = (Activity) context;
        final Application app = activity.getApplication();
        Application.ActivityLifecycleCallbacks back = new Application.ActivityLifecycleCallbacks() {
            private boolean left;

            public void onActivityPaused(Activity a) {
                left |= a == activity;
            }

            public void onActivityResumed(Activity a) {
                if (a == activity && left) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    report(callback, true);
                }
            }

            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        };
        app.registerActivityLifecycleCallbacks(back);

        boolean asked = false;
        List<String> runtime = new ArrayList<>();
        for (String p : permissions) {
            if (granted(activity, p)) {
                continue;
            }
            if (MANAGE.equals(p) && Build.VERSION.SDK_INT >= 30) {
                asked |= openSettings(activity, new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())))
                        || openSettings(activity, new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            } else if (MANAGE.equals(p)) {
                runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                runtime.add(p);
            }
        }
        if (!runtime.isEmpty()) {
            ActivityCompat.requestPermissions(activity, runtime.toArray(new String[0]), REQUEST_CODE);
            asked = true;
        }
        if (!asked) {
            app.unregisterActivityLifecycleCallbacks(back);
            report(callback, false);
        }
    }

    private static boolean openSettings(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void report(OnPermissionCallback callback, boolean asked) {
        List<String> yes = new ArrayList<>();
        List<String> no = new ArrayList<>();
        boolean never = false;
        for (String p : permissions) {
            if (granted(context, p)) {
                yes.add(p);
            } else {
                no.add(p);
                // After a refused system dialog, no rationale means "don't ask again" was chosen.
                never |= asked && !MANAGE.equals(p)
                        && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, p);
            }
        }
        if (!yes.isEmpty()) {
            callback.onGranted(yes, no.isEmpty());
        }
        if (!no.isEmpty()) {
            callback.onDenied(no, never);
        }
    }
}
