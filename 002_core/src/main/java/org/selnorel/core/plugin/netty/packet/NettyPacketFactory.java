/*
 * Supplies a new, empty NettyPacket on every create call, for callers to fill.
 */
package org.selnorel.core.plugin.netty.packet;

import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.packet.IPacketFactory;

public class NettyPacketFactory implements IPacketFactory {
	@Override
	public IPacket create() {
		return new NettyPacket();
	}
}
