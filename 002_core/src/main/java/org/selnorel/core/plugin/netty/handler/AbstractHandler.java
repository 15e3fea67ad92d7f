/*
 * Ties each Netty channel to a session kept by SessionManager under the channel's long id text. A
 * session is built when the channel becomes active, and it is closed and removed when the channel
 * goes inactive. An idle event closes the channel, which then leads to the inactive path that
 * drops the session. Subclasses supply channelRead0 for their message type T.
 */
package org.selnorel.core.plugin.netty.handler;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import org.selnorel.core.context.session.Session;
import org.selnorel.core.context.session.SessionManager;
import org.selnorel.core.lang.IServer;

public abstract class AbstractHandler<T> extends SimpleChannelInboundHandler<T> {
	private static final Log log = LogFactory.get(AbstractHandler.class);	
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		
		// The lambda asks the context's session factory to build the session for this channel; it
		// does not use the key argument.
		Session session=SessionManager.createSession(ctx.channel().id().asLongText(), key->{
			return IServer.me().getContext().getSessionFactory().createSession(ctx.channel());
		});
		
		log.debug("创建Session={}",session.getId());
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof IdleStateEvent) {
			Session session=SessionManager.getSession(ctx.channel().id().asLongText());
			if(session!=null) {
				log.warn("超时Session={}",session.getId());
				ctx.channel().close();
			}
		}else {
			super.userEventTriggered(ctx, evt);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		log.warn(cause);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Session session=SessionManager.getSession(ctx.channel().id().asLongText());
		if(session!=null) {
			log.debug("断开Session={}",session.getId());
			session.close();
			SessionManager.removeSession(session);
		}
	}
}
