package org.selnorel.core.context.packet;

import org.selnorel.core.context.session.ISession;

/**
 * Description: 数据包拦截器 <br/>
 */
public interface IPacketInterceptor {

    /**
     * 返回true表示数据包已被处理，不再交给模块
     */
    boolean handler(ISession session, IPacket packet);
}
