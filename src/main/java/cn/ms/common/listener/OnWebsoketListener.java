/*
 * Callbacks for a connection opening, closing with a code, a reason and a remote flag, and
 * failing.
 */
package cn.ms.common.listener;

public interface OnWebsoketListener {
    void onOpen();
    void onClose(int code, String reason, boolean remote);
    void onError(String msg,Exception e);
}
