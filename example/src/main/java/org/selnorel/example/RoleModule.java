/*
 * Answers two commands of module 1. Hello echoes the name back with status 0. Fail throws a coded
 * exception, and DispatcherTest shows the code becomes the reply status. Other commands return
 * null, and the packet is dropped.
 */
package org.selnorel.example;

import java.util.function.Consumer;

import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.session.ISession;
import org.selnorel.core.exception.AbstractArtifactException;
import org.selnorel.core.lang.IModule;

/**
 * 角色模块：命令1 问候，命令2 返回错误码
 */
public class RoleModule implements IModule {

    /**
     * The key under which GameServer registers this module.
     */
    public static final int ID = 1;

    public static final int CMD_HELLO = 1;

    public static final int CMD_FAIL = 2;

    /** 名字为空 */
    public static final int NAME_EMPTY = 1001;

    @Override
    public Consumer<IPacket> disp(ISession session, IPacket packet) {
        switch (packet.getCmd()) {
            case CMD_HELLO:
                return p -> {
                    p.getBody().put("hello", p.getBody().get("name"));
                    // The status is set explicitly before the packet goes back to the sender.
                    p.setStatus(0);
                    session.sendPacket(p);
                };
            case CMD_FAIL:
                return p -> {
                    // An anonymous subclass, since the exception class is abstract.
                    throw new AbstractArtifactException(NAME_EMPTY) {
                    };
                };
            default:
                return null;
        }
    }
}
