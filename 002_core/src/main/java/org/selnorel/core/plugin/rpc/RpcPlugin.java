/*
 * Serves classes marked with RpcService over a Netty TCP server and publishes their names to a
 * service registry. The constructor reads the plugins.rpc settings and prepares a bootstrap whose
 * per-connection pipeline decodes RpcRequest, encodes RpcResponse and hands each request to
 * RpcServerHandler. start creates the registry, the discovery and the proxy, binds the server to
 * server.address, registers every scanned service, and subscribes to ZooKeeperPlugin state changes
 * so the names can be registered again. stop closes every client in RpcProxy.clients and shuts
 * down both event loop groups. rpcProxy stays null until start has run.
 */
package org.selnorel.core.plugin.rpc;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.selnorel.core.lang.AbstractPlugin;
import org.selnorel.core.plugin.rpc.client.RpcClient;
import org.selnorel.core.plugin.rpc.client.RpcProxy;
import org.selnorel.core.plugin.rpc.codec.RpcDecoder;
import org.selnorel.core.plugin.rpc.codec.RpcEncoder;
import org.selnorel.core.plugin.rpc.pojo.RpcRequest;
import org.selnorel.core.plugin.rpc.pojo.RpcResponse;
import org.selnorel.core.plugin.rpc.registry.ServiceDiscovery;
import org.selnorel.core.plugin.rpc.registry.ServiceRegistry;
import org.selnorel.core.plugin.rpc.registry.zookeeper.ZooKeeperServiceDiscovery;
import org.selnorel.core.plugin.rpc.registry.zookeeper.ZooKeeperServiceRegistry;
import org.selnorel.core.plugin.rpc.server.RpcServerHandler;
import org.selnorel.core.plugin.rpc.server.RpcService;
import org.selnorel.core.plugin.zookeeper.StateListener;
import org.selnorel.core.plugin.zookeeper.ZooKeeperPlugin;
import org.selnorel.core.server.ServerConfig;
import org.selnorel.core.server.ServerContext;
import org.selnorel.core.server.ServerPlugins;

public class RpcPlugin extends AbstractPlugin implements  StateListener{

	private static final Log log = LogFactory.get();

	private EventLoopGroup bossGroup;					// 主线程组
	private EventLoopGroup workerGroup;					// 工作线程组
	private ServerBootstrap bootstrap;					// 引导类
	private String serviceAddress;							// 服务器IP地址
	private String scanPackage;
	@Getter
	private RpcProxy rpcProxy;
	private ServiceRegistry serviceRegistry;
	private ServiceDiscovery serviceDiscovery;
	private String serviceSuffix;

	public RpcPlugin() {
		// MapUtil.getStr looks up each dotted name below as a single key of this map.
		Map config = (Map) ServerConfig.me().deepGet("plugins.rpc");
		this.serviceAddress = MapUtil.getStr(config, "server.address");// 获取服务地址
		this.scanPackage = MapUtil.getStr(config,"service.scanPackage");
		// An empty or absent service.scanPackage falls back to the application's root package, so
		// every annotated class under it is scanned.
		if (StrUtil.isEmpty(scanPackage)) {
			scanPackage = ServerContext.me().rootPackage();
		}
		// suffix is appended to each service name at registration: interface a.b.Foo with suffix
		// 1.0 is registered as a.b.Foo-1.0.
		this.serviceSuffix = MapUtil.getStr(config, "suffix");

		this.bossGroup = new NioEventLoopGroup();
		this.workerGroup = new NioEventLoopGroup();

		this.bootstrap = new ServerBootstrap();
		this.bootstrap.group(bossGroup, workerGroup);
		this.bootstrap.channel(NioServerSocketChannel.class);
		this.bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {

			@Override
			public void initChannel(SocketChannel channel) throws Exception {
				ChannelPipeline pipeline = channel.pipeline();
				pipeline.addLast(new RpcDecoder(RpcRequest.class));
				pipeline.addLast(new RpcEncoder(RpcResponse.class));
				pipeline.addLast(new RpcServerHandler());
			}
		});
		// Up to 1024 pending connections can queue at the listening socket, and accepted
		// connections get TCP keepalive.
		this.bootstrap.option(ChannelOption.SO_BACKLOG, 1024);
		this.bootstrap.childOption(ChannelOption.SO_KEEPALIVE, true);
	}

	@Override
	public boolean start() {

		this.serviceRegistry = new ZooKeeperServiceRegistry();
		this.serviceDiscovery = new ZooKeeperServiceDiscovery();
		this.rpcProxy = new RpcProxy(serviceDiscovery);

		// serviceAddress must have the form ip:port, so host:8000 gives port 8000. A value without
		// a colon throws here, outside the try.
		String[] addressArray = StrUtil.split(this.serviceAddress,":");
		String ip = addressArray[0];// 获取IP地址
		int port = Integer.parseInt(addressArray[1]);// 获取端口号
		try {
			// sync blocks until the bind finishes and rethrows a bind failure, such as a port
			// already in use, into the catch below.
			bootstrap.bind(ip, port).sync();// 同步绑定
			log.info("RPC Server Start on {}", port);
		} catch (Exception e) {
			// A server that did not bind is not registered.
			log.error(e);
			return false;
		}
		if (this.serviceRegistry != null) {
			register(serviceRegistry, serviceSuffix);// 注册服务
			// Expects ZooKeeperPlugin to be loaded in ServerPlugins; from then on its state
			// changes arrive through stateChanged.
			ServerPlugins.me().getPlugin(ZooKeeperPlugin.class).addStateListener(this);
		}
		return true;
	}

	@Override
	public boolean stop() {
		try {
			// RpcProxy.clients is a static map, so this closes every client held there in the
			// process, not only those made through this plugin's proxy.
			for (Map.Entry<String,RpcClient> e : RpcProxy.clients.entrySet()) {
				e.getValue().stop();
			}
			bossGroup.shutdownGracefully().sync();
			workerGroup.shutdownGracefully().sync();
			log.info("RPC Server Stop Success!");
		} catch (InterruptedException e) {
			log.error(e);
		}
		// Returns true even when interrupted while waiting for the groups to terminate.
		return true;
	}

	private void register(ServiceRegistry serviceRegistry,String serviceVersion) {
		Set<Class<?>> clazzs = ClassUtil.scanPackageByAnnotation(scanPackage, RpcService.class);
		for (Class<?> clazz : clazzs) {
			// Skips interfaces, abstract classes and other types that cannot be instantiated.
			if (ClassUtil.isNormalClass(clazz)) {
				RpcService rpcService =  AnnotationUtil.getAnnotation(clazz,RpcService.class);
				// The registered name comes from the class given as the annotation's value, not
				// from the implementing class. Every service is registered with the same
				// serviceAddress.
				String serviceName = rpcService.value().getName();
				if (StrUtil.isNotEmpty(serviceVersion)) {
					serviceName += "-" + serviceVersion;
				}
				serviceRegistry.register(serviceName, serviceAddress);
			}
		}
	}

	@Override
	public void stateChanged(int stat) {
		// Only state 2 triggers a fresh registration of every scanned service; all other states
		// are ignored.
		if (stat == 2) {
			register(serviceRegistry, serviceSuffix);// 注册服务
		}
	}
}
