/*
 * Packet factory that returns a new, empty IPacket on every create call.
 */
package org.selnorel.core.context.packet;

public class SimplePacketFactory implements IPacketFactory {

    @Override
    public IPacket create() {
        return new IPacket();
    }
}
