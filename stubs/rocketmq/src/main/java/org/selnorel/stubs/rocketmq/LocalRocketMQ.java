/*
 * start brings up the name server first and then a broker pointed at it, and shutdown stops them
 * in reverse order; a broker that fails to initialize shuts the name server down before throwing.
 */
package org.selnorel.stubs.rocketmq;

import cn.hutool.core.io.FileUtil;
import cn.hutool.log.Log;

import java.io.File;
import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.netty.TlsSystemConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

/**
 * A local stand-in RocketMQ for RocketMQConsumer: a name server on localhost:9876 and one broker
 * (port 10911, 127.0.0.1) registered with it, creating topics such as Demo on first send, its store
 * in a temporary folder. main runs until killed.
 */
public class LocalRocketMQ {
	public static final int NAMESRV_PORT = 9876;
	public static final int BROKER_PORT = 10911;

	private final NamesrvController namesrv;
	private final BrokerController broker;

	private LocalRocketMQ(NamesrvController namesrv, BrokerController broker) {
		this.namesrv = namesrv;
		this.broker = broker;
	}

	public static LocalRocketMQ start(File root) throws Exception {
		// As BrokerStartup does: the protocol version by which the name server reads the broker's topics. No TLS on loopback.
		System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
		System.setProperty(TlsSystemConfig.TLS_SERVER_MODE, "disabled");
		NamesrvConfig namesrvConfig = new NamesrvConfig();
		namesrvConfig.setKvConfigPath(new File(root, "namesrv/kvConfig.json").getPath());
		namesrvConfig.setConfigStorePath(new File(root, "namesrv/namesrv.properties").getPath());
		NettyServerConfig namesrvServer = new NettyServerConfig();
		namesrvServer.setListenPort(NAMESRV_PORT);
		NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvServer);
		if (!namesrv.initialize()) {
			throw new IllegalStateException("name server failed to initialize");
		}
		namesrv.start();

		BrokerConfig brokerConfig = new BrokerConfig();
		brokerConfig.setNamesrvAddr("127.0.0.1:" + NAMESRV_PORT);
		brokerConfig.setBrokerIP1("127.0.0.1");
		brokerConfig.setBrokerIP2("127.0.0.1");
		brokerConfig.setAutoCreateTopicEnable(true);
		MessageStoreConfig storeConfig = new MessageStoreConfig();
		storeConfig.setStorePathRootDir(new File(root, "store").getPath());
		storeConfig.setStorePathCommitLog(new File(root, "store/commitlog").getPath());
		// Mapped file sizes far below RocketMQ's default one-gigabyte commit log file keep the
		// temporary store small.
		storeConfig.setMappedFileSizeCommitLog(16 * 1024 * 1024);
		storeConfig.setMappedFileSizeConsumeQueue(10000 * 20);
		storeConfig.setMaxHashSlotNum(10000);
		storeConfig.setMaxIndexNum(40000);
		NettyServerConfig brokerServer = new NettyServerConfig();
		brokerServer.setListenPort(BROKER_PORT);
		BrokerController broker = new BrokerController(brokerConfig, brokerServer, new NettyClientConfig(), storeConfig);
		if (!broker.initialize()) {
			namesrv.shutdown();
			throw new IllegalStateException("broker failed to initialize");
		}
		broker.start();
		return new LocalRocketMQ(namesrv, broker);
	}

	public void shutdown() {
		broker.shutdown();
		namesrv.shutdown();
	}

	public static void main(String[] args) throws Exception {
		File root = Files.createTempDirectory("rocketmq").toFile();
		LocalRocketMQ mq = start(root);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			mq.shutdown();
			FileUtil.del(root);
		}));
		Log.get().info("name server on localhost:{}, broker on 127.0.0.1:{}, store in {}", NAMESRV_PORT, BROKER_PORT, root);
		Thread.currentThread().join();
	}
}
