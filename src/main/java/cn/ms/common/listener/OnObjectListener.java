/*
 * Single callback that hands one untyped Object to its implementer.
 */
package cn.ms.common.listener;

public interface OnObjectListener {
    void msg(Object obj);
}
