/*
 * Base for TCP servers. init reads the name, port, heartbeat, worker thread count and epoll flag
 * from a map, then builds the boss and worker event loop groups and a ServerBootstrap whose
 * initializer calls buildChannelPipeline for each accepted channel. Subclasses extend
 * buildChannelPipeline to add their handlers. The call order is init, then startup to bind the
 * port, then shutdown to release both groups.
 */
package org.selnorel.core.plugin.netty.server;

import cn.hutool.core.map.MapUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class NettyTcpServer implements NettyServer{
	private static final Log log = LogFactory.get();
	
	private static final int CPU_MIN_COUNT=4;
	private static final int CPU_MAX_COUNT=8;
	
	public static int DEFAULT_EVENT_LOOP_THREADS;
	
	static{
		// The default worker thread count comes from the CPU count: up to 4 CPUs doubles it (4
		// gives 8), 5 to 8 adds 4 (6 gives 10), and above 8 it is fixed at 12.
		int count=Runtime.getRuntime().availableProcessors();
		if(count <=CPU_MIN_COUNT) {
			DEFAULT_EVENT_LOOP_THREADS = count*2;
		} else if(count <= CPU_MAX_COUNT) {
			DEFAULT_EVENT_LOOP_THREADS = count + 4;
		} else {
			DEFAULT_EVENT_LOOP_THREADS = 12;
		}
	}
	
	protected String name;

	protected int port;

	protected int heartbeat;

	protected boolean epollActive;
	
	protected int workthreads;

	protected ServerBootstrap bootstrap=null;

	protected EventLoopGroup bossGroup=null;
	
	protected EventLoopGroup workGroup=null;
	
	@Override
	public void init(Map map) {
		this.name=MapUtil.getStr(map, "name");
		this.port = MapUtil.getInt(map, "port");
		this.heartbeat = MapUtil.getInt(map, "heartbeat", 0);
		// The config key is read as spelled, "worknThread". A missing value or 0 falls back to
		// DEFAULT_EVENT_LOOP_THREADS.
		this.workthreads=MapUtil.getInt(map, "worknThread", 0);
		this.epollActive=MapUtil.getBool(map, "epollActive", false);
		
		this.bootstrap=new ServerBootstrap();
		
		int nThreads=workthreads==0?DEFAULT_EVENT_LOOP_THREADS:workthreads;
		
		// Epoll is used only when the config asks for it and the native transport is available;
		// otherwise NIO is used. The boss group has one thread, which accepts connections and
		// hands them to the worker group.
		if(epollActive&&Epoll.isAvailable()) {
			bossGroup=new EpollEventLoopGroup(1);
			workGroup=new EpollEventLoopGroup(nThreads);
			bootstrap.group(bossGroup,workGroup).channel(EpollServerSocketChannel.class);
		}else{
			bossGroup=new NioEventLoopGroup(1);
			workGroup=new NioEventLoopGroup(nThreads);
			bootstrap.group(bossGroup,workGroup).channel(NioServerSocketChannel.class);
		}
		
		bootstrap.option(ChannelOption.SO_REUSEADDR, true);
		
		bootstrap.option(ChannelOption.SO_BACKLOG, 65535);
		
		bootstrap.childOption(ChannelOption.TCP_NODELAY, true);
		
        bootstrap.childHandler(new ChannelInitializer<SocketChannel>(){
			@Override
			public void initChannel(SocketChannel ch){
				buildChannelPipeline(ch.pipeline());
			}
		});
	}
	
	@Override
	public void buildChannelPipeline(ChannelPipeline pipeline) {
		// A heartbeat of 0 or less adds no idle handling. Otherwise a reader-idle timeout in
		// seconds fires an IdleStateEvent when nothing is read for that long, and AbstractHandler
		// turns that event into a channel close.
		if(heartbeat>0) {
			pipeline.addLast("idleStateHandler",new IdleStateHandler(heartbeat, 0, 0, TimeUnit.SECONDS));
		}
	}
	
	@Override
	public void startup() {
		try {
			// sync blocks until the bind finishes. A bind failure, such as a port already in use,
			// is only logged, so startup returns normally either way.
			bootstrap.bind(port).sync();
			log.info("Netty Server Start on {}",port);
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	@Override
	public void shutdown() {
		try {
			bossGroup.shutdownGracefully().sync();
			workGroup.shutdownGracefully().sync();
			log.info("Netty Server Stop Success!");
		} catch (InterruptedException e) {
			log.error(e);
		}
	}
}
