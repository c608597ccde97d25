/*
 * Single callback that receives a page's HTML as one String.
 */
package cn.ms.common.listener;

public interface OnWebviewListener {
    void onHtml(String html);
}
