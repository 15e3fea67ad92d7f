/*
 * Concrete IPacket type with no members of its own.
 */
package org.selnorel.core.plugin.netty.packet;

import org.selnorel.core.context.packet.IPacket;

public class NettyPacket extends IPacket {
}
