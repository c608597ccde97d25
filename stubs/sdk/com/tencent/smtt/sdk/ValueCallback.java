// Stand-in for the Tencent X5 ValueCallback: the answer channel the stand-in WebView hands to clients.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
