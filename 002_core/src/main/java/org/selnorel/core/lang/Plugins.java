/*
 * Keeps the server's plugins in registration order, keyed by each plugin's class name, and starts
 * or stops them as a group. Registration builds the plugin through its factory and rejects null
 * results and repeated class names. Start goes through plugins in order and stops at the first
 * failure by throwing, while stop visits every plugin and only logs failures.
 */
package org.selnorel.core.lang;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description:插件集合<br/>
 */
public class Plugins {
    static final Log log = LogFactory.get(Plugins.class);

    /**
     * LinkedHashMap keeps insertion order, so plugins start and stop in the order they were added,
     * and the class-name key allows one instance per concrete class.
     */
    private final Map<String, IPlugin> plugins = new LinkedHashMap<>();

    public Plugins add(IPluginFactory factory) {
        IPlugin plugin = factory.create();
        if (plugin == null) {
            throw new IllegalArgumentException("plugin can not be null");
        }
        String pluginKey = plugin.getClass().getName();
        if (pluginKey == null) {
            throw new IllegalArgumentException("plugin name can not be null");
        }

        // A second plugin of the same class is refused rather than replacing the first, e.g.
        // adding two CsvPlugin factories throws on the second.
        if (plugins.containsKey(pluginKey)) {
            throw new IllegalArgumentException("this plugin name existed");
        }
        plugins.put(pluginKey, plugin);
        return this;
    }

    /**
     * The lookup uses the exact class name, so callers must pass the plugin's concrete class; an
     * interface or superclass finds nothing and returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getIPlugin(Class<T> clazz) {
        return (T) plugins.get(clazz.getName());
    }

    /**
     * A false return and a thrown exception both become a RuntimeException naming the plugin key;
     * the exception from the false case is caught and replaced by one with the same message, and
     * plugins after the failing one are not started.
     */
    public void start() {
        if (plugins.isEmpty()) {
            return;
        }
        plugins.forEach((k, v) -> {
            try {
                boolean status = v.start();
                if (!status) {
                    String msg = "Start Plugin [" + k + "] Error";
                    throw new RuntimeException(msg);
                }
            } catch (Exception e) {
                String msg = "Start Plugin [" + k + "] Error";
                throw new RuntimeException(msg);
            }
        });
    }

    public void stop() {

        if (plugins.isEmpty()) {
            return;
        }

        // A plugin that fails to stop is logged, and the remaining plugins are still stopped.
        plugins.forEach((k, v) -> {
            try {
                boolean status = v.stop();
                if (!status) {
                    String msg = "Stop Plugin [" + k + "] Error";
                    log.error(msg);
                }
            } catch (Exception e) {
                String msg = "Stop Plugin [" + k + "] Error";
                log.error(e, msg);
            }

        });
    }
}
