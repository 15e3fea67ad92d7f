/*
 * Factory contract that builds a Session around a Netty Channel.
 */
package org.selnorel.core.context.session;

import io.netty.channel.Channel;

/**
 * Description: 会话工厂 <br/>
 */
public interface ISessionFactory {

    Session createSession(Channel channel);
}
