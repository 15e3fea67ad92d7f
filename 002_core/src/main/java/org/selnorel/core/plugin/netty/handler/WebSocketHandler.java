/*
 * Handles WebSocket frames by logging each frame's payload as text. It logs the handshake-complete
 * event and passes every other user event, including idle events, on to AbstractHandler.
 */
package org.selnorel.core.plugin.netty.handler;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

public class WebSocketHandler extends AbstractHandler<WebSocketFrame> {
	private static final Log log = LogFactory.get(WebSocketHandler.class);

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame wsf) throws Exception {
		System.out.println("接收数据");
		// The payload bytes are decoded with the platform default charset, because no charset is
		// given.
		log.info(new String(ByteBufUtil.getBytes(wsf.content())));
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
			log.info("WebSocket链接成功....");
		} else {
			super.userEventTriggered(ctx, evt);
		}
	}
}
