package org.selnorel.core.context.packet;

/**
 * Description: 数据包工厂 <br/>
 */
public interface IPacketFactory {

    IPacket create();
}
