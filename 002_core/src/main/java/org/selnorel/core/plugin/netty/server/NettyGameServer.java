/*
 * Extends the TCP server's pipeline with the binary packet codec and then the packet handler. The
 * order means inbound bytes are decoded into packets before the handler sees them.
 */
package org.selnorel.core.plugin.netty.server;

import io.netty.channel.ChannelPipeline;

import org.selnorel.core.plugin.netty.codec.NettyCodec;
import org.selnorel.core.plugin.netty.handler.NettyHandler;

/**
 * 二进制协议的游戏服务器
 */
public class NettyGameServer extends NettyTcpServer {

	@Override
	public void buildChannelPipeline(ChannelPipeline pipeline) {
		// The base handlers go first.
		super.buildChannelPipeline(pipeline);
		pipeline.addLast("codec", new NettyCodec());
		pipeline.addLast("handler", new NettyHandler());
	}
}
