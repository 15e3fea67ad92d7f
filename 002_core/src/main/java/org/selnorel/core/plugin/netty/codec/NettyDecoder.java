/*
 * Splits inbound bytes into frames of a 4-byte length (not counting itself), a 2-byte checksum and
 * a body. It decrypts each frame with per-channel keys, checks the checksum, and fills a packet
 * from the server's packet factory with the rest. Keys come from the channel's session when one is
 * attached, else from a default set cached on the channel.
 */
package org.selnorel.core.plugin.netty.codec;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.Attribute;

import java.util.List;

import org.selnorel.core.context.bytebuf.IByteBuff;
import org.selnorel.core.context.bytebuf.NettyByteBuf;
import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.session.ISession;
import org.selnorel.core.lang.IServer;
import org.selnorel.core.plugin.netty.handler.NettyHandler;
import org.selnorel.core.plugin.netty.packet.NettyPacketUtil;
import org.selnorel.core.plugin.netty.session.NettySessionAttrEnum;

public class NettyDecoder extends ByteToMessageDecoder {
	final static Log log = LogFactory.get(NettyDecoder.class);

	/**
	 * 一个数据包的最大长度（不含长度字段），超过即关闭连接
	 */
	public static final int MAX_FRAME_LENGTH = 1024 * 1024;

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		int readLength = in.readableBytes();
		if (readLength < 4) {
			return;
		}

		// Marks the start so that a frame which has not fully arrived can be rewound and read
		// again once more bytes come in.
		in.markReaderIndex();
		final int totalLength = in.readInt();
		// A length that is zero, negative or above one megabyte closes the connection instead of
		// waiting for more bytes.
		if (totalLength <= 0 || totalLength > MAX_FRAME_LENGTH) {
			ctx.close();
			return;
		}
		// readLength was taken before the length was read, so it counts those 4 bytes. For
		// example, 10 readable bytes with a length of 20 need 24, so the reader index is rewound
		// and decoding waits.
		if (readLength < totalLength + 4) {
			in.resetReaderIndex();
			return;
		}

		NettyPacketUtil.decrypt(in, getDecryptionKeys(ctx), 0, totalLength);

		final short sumCheck = NettyPacketUtil.sumCheck(in, 2, totalLength - 2);
		final short receivedSumCheck = in.readShort();

		// A mismatch closes the connection and emits no packet for this frame.
		if (sumCheck != receivedSumCheck) {
			log.info("非法包-校验和不一致");
			ctx.close();
			return;

		}

		// The packet reads the remaining body through the IByteBuff wrapper.
		IByteBuff byteBuff = new NettyByteBuf(in);
		IPacket packet = IServer.me().getContext().getPacketFactory().create();
		packet.fromByteBuff(byteBuff);
		out.add(packet);
	}



	/**
	 * 得到一个解密的键创建连接时，会设置一个默认秘钥
	 */
	private int[] getDecryptionKeys(ChannelHandlerContext ctx) {
		Channel channel = ctx.channel();
		Attribute<ISession> attach = channel.attr(NettyHandler.SESSION);
		ISession session = null;
		// Before a session exists, the default keys are stored on the channel so that later frames
		// reuse the same array.
		if ((session = attach.get()) == null) {
			Attribute<int[]>  decryptionKeysAttribute = channel.attr(NettyHandler.DECRYPTION_KEYS_ATTRIBUTE_KEY);
			int[]  decryptionKeys = null;
			if ((decryptionKeys = decryptionKeysAttribute.get()) == null) {
				decryptionKeys = NettyPacketUtil.getDefaultCustomDecryptionKeys();
				decryptionKeysAttribute.set(decryptionKeys);
			}

			return decryptionKeys;
		} else {
			return (int[]) session.getAttr(NettySessionAttrEnum.DECRYPT_KEY_SECRET);
		}

	}



}
