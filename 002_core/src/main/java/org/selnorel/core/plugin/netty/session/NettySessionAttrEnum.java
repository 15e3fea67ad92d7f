package org.selnorel.core.plugin.netty.session;

/**
 * 会话中保存的Netty属性
 */
public enum NettySessionAttrEnum {
	/** 加密密钥 */
	ENCRYPT_KEY_SECRET,
	/** 解密密钥 */
	DECRYPT_KEY_SECRET,
}
