/*
 * Creates a session for a channel and stores its own copies of the default encryption and
 * decryption keys as session attributes.
 */
package org.selnorel.core.plugin.netty.session;

import io.netty.channel.Channel;

import org.selnorel.core.context.session.ISessionFactory;
import org.selnorel.core.context.session.Session;
import org.selnorel.core.plugin.netty.packet.NettyPacketUtil;

/**
 * 创建会话，并设置默认的加解密密钥
 */
public class NettySessionFactory implements ISessionFactory {

	@Override
	public Session createSession(Channel channel) {
		Session session = new Session(channel);
		// Each call returns a fresh array, so changing one session's keys touches no other session
		// and leaves the defaults unchanged.
		session.setAttr(NettySessionAttrEnum.ENCRYPT_KEY_SECRET, NettyPacketUtil.getDefaultCustomEncryptionKeys());
		session.setAttr(NettySessionAttrEnum.DECRYPT_KEY_SECRET, NettyPacketUtil.getDefaultCustomDecryptionKeys());
		return session;
	}
}
