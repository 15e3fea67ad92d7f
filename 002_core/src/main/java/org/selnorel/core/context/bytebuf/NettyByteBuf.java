/*
 * Adapts a Netty ByteBuf to IByteBuff by forwarding each call to the wrapped buffer, so reads and
 * writes move Netty's own reader and writer indexes.
 */
package org.selnorel.core.context.bytebuf;

import io.netty.buffer.ByteBuf;

/**
 * Description: 包装Netty的ByteBuf <br/>
 */
public class NettyByteBuf implements IByteBuff {

    private final ByteBuf byteBuf;

    public NettyByteBuf(ByteBuf byteBuf) {
        this.byteBuf = byteBuf;
    }

    @Override
    public int getWriterIndex() {
        return byteBuf.writerIndex();
    }

    @Override
    public void setWriterIndex(int writerIndex) {
        byteBuf.writerIndex(writerIndex);
    }

    @Override
    public void writeInt(int value) {
        byteBuf.writeInt(value);
    }

    @Override
    public void writeShort(int value) {
        // Netty writes only the low 16 bits of value.
        byteBuf.writeShort(value);
    }

    @Override
    public void writeBytes(byte[] bytes) {
        byteBuf.writeBytes(bytes);
    }

    @Override
    public int readInt() {
        return byteBuf.readInt();
    }

    @Override
    public byte[] readBytes(int length) {
        // Netty throws IndexOutOfBoundsException when fewer than length bytes are readable.
        byte[] bytes = new byte[length];
        byteBuf.readBytes(bytes);
        return bytes;
    }
}
