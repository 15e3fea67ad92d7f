/*
 * Routes incoming network packets to modules, using the module id in header slot 3. start scans a
 * package for IModule implementations, fetches each instance from IocPlugin and indexes it by
 * getModuleId. disp runs an optional interceptor and, unless the interceptor returns true, calls
 * run directly or through an optional executor. run looks up the module, sets header slot 2 to 0
 * and passes the packet to the consumer the module returns. A RuntimeException during these steps
 * empties the body, writes an error code into header slot 2 and sends the packet back on the same
 * session.
 */
package org.selnorel.core.plugin.dispatcher;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import co.paralleluniverse.fibers.SuspendExecution;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.selnorel.core.context.packet.NetworkPacket;
import org.selnorel.core.context.packet.NetworkPacketExecutor;
import org.selnorel.core.context.packet.NetworkPacketInterceptor;
import org.selnorel.core.context.session.Session;
import org.selnorel.core.lang.AbstractPlugin;
import org.selnorel.core.lang.IModule;
import org.selnorel.core.plugin.ioc.IocPlugin;
import org.selnorel.core.server.ServerConfig;
import org.selnorel.core.server.ServerContext;
import org.selnorel.core.server.ServerPlugins;
import org.selnorel.core.util.LogicUtil;

/**
 * 消息转发
 *
 */
public class DispatcherPlugin extends AbstractPlugin {

    static final Log log = LogFactory.get(DispatcherPlugin.class);

    /**
     * Maps module id to module. A later module with the same id replaces the earlier one during
     * the scan, and only start fills the map.
     */
    private Map<Integer, IModule> modules = new HashMap<>();

    private NetworkPacketInterceptor interceptor;

    private NetworkPacketExecutor executor;

    private DispatcherPluginConfig config;

    /**
     * Builds the config from the plugins.dispatcher map in ServerConfig. The interceptor and
     * executor are created by reflection only when their class names are non-blank; otherwise they
     * stay null and disp skips them.
     */
    public DispatcherPlugin() {
        //配置文件构建
        Map dispatcher = (Map) ServerConfig.me().deepGet("plugins.dispatcher");
        this.config = BeanUtil.mapToBean(dispatcher, DispatcherPluginConfig.class, false);
        if (StrUtil.isNotBlank(config.getInterceptor())) {
            this.interceptor = ReflectUtil.newInstance(config.getInterceptor());
        }
        if (StrUtil.isNotBlank(config.getExecutor())) {
            this.executor = ReflectUtil.newInstance(config.getExecutor());
        }
    }

    /**
     * Uses the given config as is. The interceptor and executor stay null here, so packets are not
     * intercepted and always run on the calling thread.
     */
    public DispatcherPlugin(DispatcherPluginConfig config) {
        //用户构建
        this.config = config;
    }

    /**
     * 分发数据包
     *
     * @param session
     * @param packet
     */
    public void disp(Session session, NetworkPacket packet) throws SuspendExecution, InterruptedException {
        try {
            boolean bool = false;

            if (interceptor != null) {
                // A true result stops dispatch, and no module runs for this packet.
                bool = interceptor.handler(session, packet);
            }

            if (!bool) {
                // With no executor the packet runs on the calling thread.
                if (executor == null) {
                    run(session, packet);
                } else {
                    // The executor gets run as a callback taking the session and packet; the
                    // executor implementation decides where and when that callback is called.
                    executor.execute(session, packet, (_session, _packet) -> run(_session, _packet));
                }
            }
        } catch (RuntimeException  e) {
            // The request packet is reused as the error reply: its body is cleared, and header
            // slot 2 holds the code LogicUtil derives from the exception, with the logger passed
            // in for the error text.
            packet.getBody().clear();
            packet.setHeader(2, LogicUtil.getErrorCode(e, error -> log.error(error)));
            session.send(packet);
        }
    }

    /**
     * 执行模块处理，出错时将错误码发送回客户端
     *
     * @param session
     * @param packet
     */
    private void run(Session session, NetworkPacket packet) throws SuspendExecution, InterruptedException {
        DateUtil.timer();

        try {
            Consumer<NetworkPacket> consumer = module(session, packet);

            // A null consumer from the module ends processing, and nothing is sent back.
            if (consumer != null) {
                // Slot 2 is reset to 0 before the consumer runs, so a reply built from this packet
                // carries 0 unless the consumer changes it.
                packet.setHeader(2, 0);
                consumer.accept(packet);
            }
        } catch (RuntimeException  e) {
            packet.getBody().clear();
            packet.setHeader(2, LogicUtil.getErrorCode(e, error -> log.error(error)));
            session.send(packet);
        } finally {
            int modelId = packet.getHeader(3);
            int serviceId = packet.getHeader(4);
        }
    }

    /**
     * 封包分发
     *
     * @param session
     * @param packet
     * @return
     */
    public Consumer<NetworkPacket> module(Session session, NetworkPacket packet) throws SuspendExecution, InterruptedException {
        // The module id in header slot 3 keys the modules map. An unknown id is reported through
        // LogicUtil with code 404 and ends up in the caller's error reply.
        IModule module = modules.get(packet.getHeader(3));
        //未定义的服务
        LogicUtil.isTrue(404, module == null);
        // Returns whatever the module's disp gives. The packet reaches that consumer only when run
        // calls accept.
        return module.disp(session, packet);
    }

    @Override
    public boolean start() {
        // Any exception during scanning, including a missing IocPlugin, is logged, and start
        // returns false instead of throwing.
        try {
            scanPackage();
            return true;
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    @Override
    public boolean stop() {
        return true;
    }

    /**
     * 扫描处理器
     */
    private void scanPackage() {
        String scanPackage = config.getScanPackage();

        if (StrUtil.isEmpty(scanPackage)) {
            //默认为服务根包
            scanPackage = ServerContext.me().rootPackage();
        }
        Set<Class<?>> clazzs = ClassUtil.scanPackageBySuper(scanPackage, IModule.class);
        for (Class<?> clazz : clazzs) {
            // Interfaces and abstract classes are skipped. Each module instance comes from
            // IocPlugin, so it must be registered there under the name getService derives from its
            // class.
            if (ClassUtil.isNormalClass(clazz)) {
                //从插件容器中获取
                IocPlugin plugin = ServerPlugins.me().getPlugin(IocPlugin.class);
                IModule module = plugin.getService(clazz);
                modules.put(module.getModuleId(), module);
            }
        }
    }
}
