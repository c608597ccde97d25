// Stand-in for zxing-lite 1.x CameraManager: the camera of the stand-in CaptureHelper. That camera is an
// image file, not a device, so its OpenCamera holds no android.hardware.Camera.
package com.king.zxing.camera;

import com.king.zxing.camera.open.OpenCamera;

public class CameraManager {

    private final OpenCamera openCamera = new OpenCamera(null);

    public OpenCamera getOpenCamera() {
        return openCamera;
    }
}
