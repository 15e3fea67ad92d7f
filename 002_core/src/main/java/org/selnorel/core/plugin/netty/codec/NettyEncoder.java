/*
 * Writes each outgoing packet as a frame. It first writes a placeholder header of length and
 * checksum, then the body, then goes back to fill in the real length (minus the length field) and
 * a checksum over the body. Finally it encrypts everything after the length field with the
 * session's keys.
 */
package org.selnorel.core.plugin.netty.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.Attribute;

import org.selnorel.core.context.bytebuf.IByteBuff;
import org.selnorel.core.context.bytebuf.NettyByteBuf;
import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.session.ISession;
import org.selnorel.core.plugin.netty.handler.NettyHandler;
import org.selnorel.core.plugin.netty.packet.NettyPacketUtil;
import org.selnorel.core.plugin.netty.session.NettySessionAttrEnum;

public class NettyEncoder extends MessageToByteEncoder<IPacket> {

    @Override
    protected void encode(final ChannelHandlerContext ctx, final IPacket msg, final ByteBuf out) throws Exception {
        // 标记写入索引，便于后续重置写入索引并填写数据包长度，以及校验和
        out.markWriterIndex();

        // Zero placeholders reserve the 6 header bytes. For example, a 10-byte body gives
        // packetLength 16, a checksum over 10 bytes from index 6, and a stored length of 12.
        int packetLength = 0;
        short checkSum = 0;
        out.writeInt(packetLength);
        out.writeShort(checkSum);

        // 包装netty的ByteBuf再进行写入消息
        IByteBuff byteBuff = new NettyByteBuf(out);
        msg.forByteBuff(byteBuff);

        // 重新计算包体总长度
        packetLength = out.readableBytes();
        // 先保存一下当前写入索引
        int lastWriterIndex = byteBuff.getWriterIndex();
        // 重置写入索引，然后往数据包写入长度和校验和
        out.resetWriterIndex();
        // 计算包头之后数据的16位校验和
        checkSum = NettyPacketUtil.sumCheck(out,6,packetLength - 6);
        // 重新设置数据包头的2个字段的值，长度不含长度字段本身
        byteBuff.writeInt(packetLength - 4);
        byteBuff.writeShort(checkSum);
        // 重新设置写入索引
        byteBuff.setWriterIndex(lastWriterIndex);

        // 获取会话中设置的加密密钥
        Attribute<ISession> attach = ctx.channel().attr(NettyHandler.SESSION);
        int[] encryptKeys = (int[]) attach.get().getAttr(NettySessionAttrEnum.ENCRYPT_KEY_SECRET);
        // 加密从下标4开始后面的数据
        NettyPacketUtil.encrypt(out, encryptKeys, 4, packetLength - 4);
    }
}
