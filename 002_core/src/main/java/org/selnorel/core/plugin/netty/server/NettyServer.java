/*
 * Defines the lifecycle of a network server; GameServer calls init, then startup, and later
 * shutdown.
 */
package org.selnorel.core.plugin.netty.server;

import io.netty.channel.ChannelPipeline;

import java.util.Map;

public interface NettyServer {

	void init(Map map);

	void buildChannelPipeline(ChannelPipeline pipeline);

	void startup();

	void shutdown();
}
