// Stand-in for zxing-lite 1.x OpenCamera: the opened camera device; getCamera() is null when there is none
// (as with the stand-in CaptureHelper, whose frames come from an image file).
package com.king.zxing.camera.open;

import android.hardware.Camera;

public class OpenCamera {

    private final Camera camera;

    public OpenCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
