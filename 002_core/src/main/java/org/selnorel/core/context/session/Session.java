/*
 * A session bound to one Netty channel. Its id is the channel's long text id, its attributes live
 * in a concurrent map, outgoing packets are written to the channel, and incoming ones are passed
 * to the server's dispatcher.
 */
package org.selnorel.core.context.session;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.lang.IServer;

/**
 * Description: 连接会话，id为通道的长id <br/>
 */
public class Session implements ISession {

    private final Channel channel;

    /**
     * ConcurrentHashMap rejects null keys and values, so setAttr with a null throws
     * NullPointerException.
     */
    private final Map<Object, Object> attr = new ConcurrentHashMap<>();

    public Session(Channel channel) {
        this.channel = channel;
    }

    @Override
    public String getId() {
        return channel.id().asLongText();
    }

    @Override
    public Object getAttr(Object key) {
        return attr.get(key);
    }

    @Override
    public void setAttr(Object key, Object value) {
        attr.put(key, value);
    }

    @Override
    public void sendPacket(IPacket packet) {
        channel.writeAndFlush(packet);
    }

    /**
     * 交给上下文中的调度器
     */
    @Override
    public void receivePacket(IPacket packet) {
        IServer.me().getContext().getDispatcher().disp(this, packet);
    }

    @Override
    public void close() {
        // Attributes are cleared before the channel is closed, so they are gone by the time close
        // returns.
        attr.clear();
        channel.close();
    }
}
