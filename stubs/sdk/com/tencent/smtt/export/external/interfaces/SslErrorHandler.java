// Stand-in for the Tencent X5 SslErrorHandler: answers a certificate error (hands on to android.webkit.SslErrorHandler).
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
