/*
 * Creates a session for each channel as it becomes active and stores it under a channel attribute.
 * It then hands every decoded IPacket read on that channel to that session. The codec shares both
 * attribute keys to look up the session and the default decryption keys.
 */
package org.selnorel.core.plugin.netty.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.session.ISession;
import org.selnorel.core.lang.IServer;

public class NettyHandler extends ChannelInboundHandlerAdapter {


	public static final AttributeKey<ISession> SESSION;
	public static final AttributeKey<int[]> DECRYPTION_KEYS_ATTRIBUTE_KEY;
	static {
		SESSION = AttributeKey.valueOf("session");
		DECRYPTION_KEYS_ATTRIBUTE_KEY = AttributeKey.valueOf("decryptionKeys");
	}

	@Override
	public void channelActive(final ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		Attribute<ISession> session = ctx.channel().attr(SESSION);
		session.set(IServer.me().getContext().getSessionFactory().createSession(ctx.channel()));
	}

	@Override
	public void channelRead(final ChannelHandlerContext ctx, final Object msg) throws Exception {
		// The message is first passed on to the next inbound handler. It then goes to the session
		// only if one is attached and the message is a packet.
		super.channelRead(ctx, msg);

		Attribute<ISession> session = ctx.channel().attr(SESSION);
		ISession isession;
		if((isession = session.get()) != null) {
			if (msg instanceof IPacket) {
				IPacket packet = (IPacket) msg;
				System.out.println(packet.getBody());
				isession.receivePacket(packet);
			}
		}
	}
}
