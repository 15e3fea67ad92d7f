/*
 * Runs the server's start and stop sequence as a single process-wide instance, with one context,
 * one plugin set and a configurable IConfig. start needs a config and STOP status, then calls
 * configContext, configPlugin, the plugins' start and afterServerStart in that order before
 * reporting RUNNING. stop calls beforeServerStop and then stops the plugins. A concurrent
 * attribute map lets any caller share values through the instance.
 */
package org.selnorel.core.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.selnorel.core.enums.ServerStatusEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IServer {

    static final Logger log = LoggerFactory.getLogger(IServer.class);

    /**
     * 上下文
     */
    private final IContext context = new IContext();

    /**
     * 插件
     */
    private final Plugins plugins = new Plugins();

    /**
     * 程序配置类
     */
    private IConfig config;

    /**
     * 服务器状态
     */
    public ServerStatusEnum status = ServerStatusEnum.STOP;

    /**
     * ConcurrentHashMap rejects null keys and values, so setAttr with a null value throws
     * NullPointerException instead of storing it.
     */
    private Map<String, Object> attr = new ConcurrentHashMap<>();

    /**
     * Eagerly created, and the private constructor keeps it the only instance, so every caller of
     * me() shares one context, plugin set and status.
     */
    private static final IServer ME = new IServer();

    private IServer() {

    }

    public static IServer me() {
        return ME;
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails with ClassCastException where the
     * caller assigns the result; a missing key gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttr(String key) {
        return (T) attr.get(key);
    }

    public void setAttr(String key, Object value) {
        attr.put(key, value);
    }

    public void removeAttr(String key) {
        attr.remove(key);
    }

    public void clearAttr() {
        attr.clear();
    }

    public ServerStatusEnum start() {
        if (config == null) {
            throw new RuntimeException("config can not be null");
        }

        if (status != ServerStatusEnum.STOP) {
            throw new RuntimeException("Incorrect state");
        }

        // Status moves to STARTING before any config code runs, so a nested start call made from
        // the config hooks fails the STOP check.
        status = ServerStatusEnum.STARTING;
        log.info("-> Server Starting");

        // The context is filled before plugins are registered, so code in configPlugin can already
        // read the configured context.
        config.configContext(context);
        config.configPlugin(plugins);

        try {
            plugins.start();
        } catch (RuntimeException e) {
            // A failed start stops the plugins again and leaves the server in STOP.
            plugins.stop();
            status = ServerStatusEnum.STOP;
            throw e;
        }

        // afterServerStart
        config.afterServerStart();

        status = ServerStatusEnum.RUNNING;
        log.info("-> Server Start Finish");

        return status;
    }

    /**
     * beforeServerStop runs while the plugins are still started, and config must already be set
     * because it is called without a check.
     */
    public ServerStatusEnum stop() {
        status = ServerStatusEnum.STOPPING;
        log.info("-> Server Stoping");

        log.info("-> Stop Plugins");
        config.beforeServerStop();
        plugins.stop();
        status = ServerStatusEnum.STOP;
        log.info("-> Server Stop Finish");

        return status;
    }

    public IContext getContext() {
        return context;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public IConfig getConfig() {
        return config;
    }

    public void setConfig(IConfig config) {
        this.config = config;
    }

    public ServerStatusEnum getStatus() {
        return status;
    }

}
