// Stand-in for the Tencent X5 SslError: a certificate error; toString() describes it (from android.net.http.SslError).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
