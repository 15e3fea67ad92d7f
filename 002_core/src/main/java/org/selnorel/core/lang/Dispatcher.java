/*
 * Routes a session's packet to a module chosen by its module id, unless the interceptor consumes
 * it first. The module's returned consumer runs on the packet, and any exception becomes an error
 * reply on the same packet.
 */
package org.selnorel.core.lang;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.TimeInterval;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.function.Consumer;
import java.util.function.Function;

import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.packet.IPacketInterceptor;
import org.selnorel.core.context.session.ISession;
import org.selnorel.core.exception.AbstractArtifactException;
import org.selnorel.core.exception.ArtifactExceptionUtil;

/**
 * 消息调度器
 */
public class Dispatcher {
    final static Log log = LogFactory.get(Dispatcher.class);

    /**
     * 模块提供者
     */
    private Function<Integer, IModule> moduleProvider;

    /**
     * 拦截器
     */
    private IPacketInterceptor interceptor;

    public Dispatcher(Function<Integer, IModule> moduleProvider, IPacketInterceptor interceptor) {
        this.moduleProvider = moduleProvider;
        this.interceptor = interceptor;
    }

    public void disp(ISession session, IPacket packet) {
        TimeInterval timer = DateUtil.timer();
        try {
            // A true result means the interceptor took the packet, so no module is looked up.
            if (!this.interceptor.handler(session, packet)) {
                Consumer<IPacket> consumer = this.module(session, packet);
                if (consumer != null) {
                    consumer.accept(packet);
                }
            }
        } catch (Exception e) {
            // The incoming packet is reused as the error reply, so its body is emptied first.
            packet.getBody().clear();
            if (e instanceof AbstractArtifactException) {
                packet.setStatus(((AbstractArtifactException) e).getCode());
            } else {
                // Only non-artifact exceptions get status 500 and a log entry.
                packet.setStatus(500);
                log.error(e);
            }
            session.sendPacket(packet);
        } finally {
            // Runs on success and failure alike.
            log.debug("commandId : {} execute time : {}", packet.getCmd(), timer.interval());
        }
    }

    public Consumer<IPacket> module(ISession session, IPacket packet) {
        // The provider given to the constructor maps the packet's module id to a module.
        IModule module = this.moduleProvider.apply(packet.getModuleId());
        ArtifactExceptionUtil.isTrue(404, module == null);
        return module.disp(session, packet);
    }
}
