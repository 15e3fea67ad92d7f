package org.selnorel.core.lang;

import java.util.function.Consumer;

import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.session.ISession;

/**
 * Description: 业务模块，按命令返回处理方法 <br/>
 */
public interface IModule {

    /**
     * 返回null时数据包被丢弃
     */
    Consumer<IPacket> disp(ISession session, IPacket packet);
}
