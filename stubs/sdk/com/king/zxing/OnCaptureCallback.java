// Stand-in for zxing-lite 1.x OnCaptureCallback: gets the text of each code CaptureHelper reads.
package com.king.zxing;

public interface OnCaptureCallback {
    /** Returns true when the caller has handled the result itself. */
    boolean onResultCallback(String result);
}
