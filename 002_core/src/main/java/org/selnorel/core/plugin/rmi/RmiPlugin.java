/*
 * Publishes remote objects through an RMI registry that this plugin creates itself. Objects
 * collected by addRemote are rebound by name when start runs. Before that, start replaces the
 * process-wide RMI socket factory and sets the server hostname property. stop unbinds the same
 * names and then unexports the registry. Both lifecycle methods log any exception and return false
 * rather than throwing.
 */
package org.selnorel.core.plugin.rmi;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import org.selnorel.core.lang.AbstractPlugin;

public class RmiPlugin extends AbstractPlugin {
	static Log log = LogFactory.get(RmiPlugin.class);
	private String host;
	private int clientSocketPort;
	private int serverSocketPort;
	private Registry registry = null;
	private Map<String, Remote> remotes = new HashMap<>();

	public RmiPlugin(String host, int clientSocketPort, int serverSocketPort) {
		this.host = host;
		this.clientSocketPort = clientSocketPort;
		this.serverSocketPort = serverSocketPort;
	}

	/**
	 * Adds a remote object, bound under name at start.
	 */
	public RmiPlugin addRemote(String name, Remote remote) {
		remotes.put(name, remote);
		return this;
	}

	@Override
	public boolean start() {
		try {
			RMISocketFactory.setSocketFactory(new SMRMISocket(serverSocketPort));
			// Set before the registry is created, so that references exported afterwards advertise
			// host.
			System.setProperty("java.rmi.server.hostname", host);
			// The registry listens on clientSocketPort, while serverSocketPort goes only to the
			// socket factory.
			registry = LocateRegistry.createRegistry(clientSocketPort);
			for (Map.Entry<String, Remote> e : remotes.entrySet()) {
				registry.rebind(e.getKey(), e.getValue());
				log.debug("rmi bind //{}:{}/{} -> {}", host, clientSocketPort, e.getKey(),
						e.getValue().getClass().getName());
			}
			return true;
		} catch (Exception e) {
			log.error(e);
			return false;
		}
	}

	@Override
	public boolean stop() {
		try {
			for (Map.Entry<String, Remote> e : remotes.entrySet()) {
				registry.unbind(e.getKey());
			}
			// Passing true unexports the registry even when calls to it are still in progress.
			UnicastRemoteObject.unexportObject(registry, true);
			return true;
		} catch (Exception e) {
			log.error(e);
			return false;
		}
	}
}
