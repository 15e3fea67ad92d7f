/*
 * Builds a WebSocket pipeline on top of the TCP server's handlers. Bytes pass through HTTP
 * decoding, then aggregation into whole messages, then the handshake on /ws, then the frame
 * handler.
 */
package org.selnorel.core.plugin.netty.server;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import org.selnorel.core.plugin.netty.handler.WebSocketHandler;

/**
 * WebSocket服务器，路径为 /ws
 */
public class NettyWebSocketServer extends NettyTcpServer {

	@Override
	public void buildChannelPipeline(ChannelPipeline pipeline) {
		super.buildChannelPipeline(pipeline);
		pipeline.addLast("httpCodec", new HttpServerCodec());
		// Caps an aggregated HTTP message at 65536 bytes. The handshake handler needs a full
		// request, so this step sits before it.
		pipeline.addLast("aggregator", new HttpObjectAggregator(65536));
		pipeline.addLast("protocol", new WebSocketServerProtocolHandler("/ws"));
		pipeline.addLast("handler", new WebSocketHandler());
	}
}
