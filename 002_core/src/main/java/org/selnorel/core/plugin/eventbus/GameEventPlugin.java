/*
 * Fills a GameEventBus at start. It scans a package for GameEventListener and GameEventHandler
 * subtypes, creates each one with its no-argument constructor and registers it on the bus. Both
 * package fields default to the server root package when empty, and stop leaves the bus as it is.
 */
package org.selnorel.core.plugin.eventbus;

import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.Set;

import org.selnorel.core.lang.AbstractPlugin;
import org.selnorel.core.server.ServerContext;

public class GameEventPlugin extends AbstractPlugin {

    static final Log log = LogFactory.get(GameEventPlugin.class);

    private String listenerPkg;
    private String handlerPkg;


    private GameEventBus eventBus = new GameEventBus();

    public boolean start() {
        // Listeners are registered before handlers.
        registerListener();
        registerHandler();
        return true;
    }

    private void registerListener() {
        // The default is written back into the field, so later calls reuse it.
        if (StrUtil.isEmpty(this.listenerPkg)) {
            this.listenerPkg = ServerContext.me().rootPackage();
        }
        Set<Class<?>> scanClasses = ClassUtil.scanPackageBySuper(this.listenerPkg, GameEventListener.class);
        for (Class<?> scanClass : scanClasses) {
            // Each scanned class gets its own new instance, separate from any IocPlugin service of
            // the same class.
            GameEventListener listener = (GameEventListener) ReflectUtil.newInstance(scanClass);
            this.eventBus.registerListener(listener);
        }
    }

    private void registerHandler() {
        if (StrUtil.isEmpty(this.handlerPkg)) {
            this.handlerPkg = ServerContext.me().rootPackage();
        }
        Set<Class<?>> scanClasses = ClassUtil.scanPackageBySuper(this.handlerPkg, GameEventHandler.class);
        for (Class<?> scanClass : scanClasses) {
            GameEventHandler handler  = (GameEventHandler) ReflectUtil.newInstance(scanClass);
            this.eventBus.registerHandler(handler);
        }
    }

    @Override
    public boolean stop() {
        return true;
    }
}
