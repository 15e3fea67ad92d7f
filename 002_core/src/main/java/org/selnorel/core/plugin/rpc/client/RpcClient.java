/*
 * Holds one Netty connection to an RPC server and turns its asynchronous responses into blocking
 * calls. The constructor builds a pipeline that encodes RpcRequest, decodes RpcResponse and ends
 * with this instance, then connects at once. send parks a CompletableFuture under the request id
 * in a timed cache, writes the request and waits up to three seconds. channelRead0 completes the
 * matching future when a response carrying that id arrives. When the channel goes inactive, the
 * client removes its entry from RpcProxy.clients and releases its event loop group.
 */
package org.selnorel.core.plugin.rpc.client;

import cn.hutool.cache.impl.TimedCache;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.selnorel.core.plugin.rpc.codec.RpcDecoder;
import org.selnorel.core.plugin.rpc.codec.RpcEncoder;
import org.selnorel.core.plugin.rpc.pojo.RpcRequest;
import org.selnorel.core.plugin.rpc.pojo.RpcResponse;

public class RpcClient extends SimpleChannelInboundHandler<RpcResponse> {

	private static final Log log = LogFactory.get(RpcClient.class);
	private String host;
	private int port;
	private Bootstrap bootstrap;
	private EventLoopGroup group;
	private Channel channel;
	private TimedCache<String, CompletableFuture<RpcResponse>> synchRespMap = null;

	public RpcClient(String host, int port) {
		this.host = host;
		this.port = port;
		// Futures expire about 3000 ms after being stored, and expired ones are swept every 1000
		// ms, so an unanswered request does not keep its entry.
		this.synchRespMap = new TimedCache<String, CompletableFuture<RpcResponse>>(3000);
		synchRespMap.schedulePrune(1000);
		group = new NioEventLoopGroup();
		this.bootstrap = new Bootstrap();
		this.bootstrap.group(group);
		this.bootstrap.channel(NioSocketChannel.class);
		this.bootstrap.handler(new ChannelInitializer<SocketChannel>() {

			@Override
			public void initChannel(SocketChannel channel) throws Exception {
				ChannelPipeline pipeline = channel.pipeline();
				pipeline.addLast(new RpcEncoder(RpcRequest.class));
				pipeline.addLast(new RpcDecoder(RpcResponse.class));
				// The client itself is the last handler, so decoded responses land in
				// channelRead0.
				pipeline.addLast(RpcClient.this);
			}
		});
		this.bootstrap.option(ChannelOption.TCP_NODELAY, true);
		connect();
	}

	private void connect() {
		try {
			// sync rethrows a connection failure such as a refused port. It propagates out of the
			// constructor after the finally block has released the group.
			this.channel = bootstrap.connect(host, port).sync().channel();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// A failed connect leaves no channel, and its event loop group is released.
			if (this.channel == null) {
				group.shutdownGracefully();
			}
		}
	}

	@Override
	public void channelRead0(ChannelHandlerContext ctx, RpcResponse response) throws Exception {
		CompletableFuture<RpcResponse> completableFuture = synchRespMap.get(response.getRequestId());
		// A response whose future has expired, or that matches no sent request, is dropped.
		if (completableFuture != null) {
			completableFuture.complete(response);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		log.error("api caught exception", cause);
		ctx.close();
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		InetSocketAddress inetSocketAddress = (InetSocketAddress) ctx.channel().remoteAddress();
		// The key is the peer's IP text, a colon and the port: port 8000 gives ip:8000. Removal
		// only takes effect if this equals the key under which the client was stored.
		String key = inetSocketAddress.getAddress().getHostAddress() + ":" + inetSocketAddress.getPort();
		RpcProxy.clients.remove(key);
		group.shutdownGracefully();
	}

	public RpcResponse send(RpcRequest request) throws Throwable {
		// The supplier creates and stores the future when the id is absent, so it exists before
		// the request is written and a fast response cannot miss it.
		CompletableFuture<RpcResponse> completableFuture = synchRespMap.get(request.getRequestId(),
				() -> new CompletableFuture<>());
		channel.writeAndFlush(request);
		// Throws TimeoutException if no response arrives within 3 seconds; the future stays in the
		// cache until it is pruned.
		RpcResponse response = completableFuture.get(3L, TimeUnit.SECONDS);
		return response;
	}

	public void stop() {
		try {
			 group.shutdownGracefully().sync();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
