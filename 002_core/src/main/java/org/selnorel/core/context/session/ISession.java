/*
 * Session contract: a string id, a key-value attribute store, packet sending and receiving, and
 * closing.
 */
package org.selnorel.core.context.session;

import org.selnorel.core.context.packet.IPacket;

/**
 * Description: 会话 <br/>
 */
public interface ISession {

    String getId();

    Object getAttr(Object key);

    void setAttr(Object key, Object value);

    /**
     * 发送数据包
     */
    void sendPacket(IPacket packet);

    /**
     * 收到数据包
     */
    void receivePacket(IPacket packet);

    void close();
}
