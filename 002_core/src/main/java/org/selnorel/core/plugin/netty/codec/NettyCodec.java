/*
 * Pairs the frame decoder and packet encoder in one duplex handler, so a single pipeline entry
 * turns inbound bytes into IPacket objects and outgoing IPacket objects into frames.
 */
package org.selnorel.core.plugin.netty.codec;

import io.netty.channel.CombinedChannelDuplexHandler;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import org.selnorel.core.context.packet.IPacket;

public class NettyCodec extends CombinedChannelDuplexHandler<ByteToMessageDecoder, MessageToByteEncoder<IPacket>> {
    public NettyCodec() {
        // Uses the default decoder and encoder.
        this(new NettyDecoder(), new NettyEncoder());
    }

    public NettyCodec(final ByteToMessageDecoder byteToMessageDecoder,
                      final MessageToByteEncoder<IPacket> messageToByteEncoder) {
        super(byteToMessageDecoder, messageToByteEncoder);
    }
}
