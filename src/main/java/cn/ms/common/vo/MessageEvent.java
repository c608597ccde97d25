/*
 * Carries an int type and an optional payload; the one-argument constructor leaves obj null.
 */
package cn.ms.common.vo;

public class MessageEvent {
    public int type;//消息类型
    public Object obj;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }
}
