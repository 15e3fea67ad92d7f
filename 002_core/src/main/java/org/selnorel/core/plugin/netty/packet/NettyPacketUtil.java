/*
 * Computes a 16-bit byte-sum checksum and applies a repeating-key XOR to ranges of a ByteBuf. All
 * offsets are counted from the reader index, and the absolute get and set calls move neither the
 * reader nor the writer index. Encryption and decryption run the same XOR, so applying it twice
 * with the same keys restores the original bytes.
 */
package org.selnorel.core.plugin.netty.packet;

import io.netty.buffer.ByteBuf;

/**
 * 数据包校验和与加解密，下标都相对于ByteBuf的读索引
 */
public class NettyPacketUtil {

	private static final int[] DEFAULT_KEYS = {0x5A, 0x3C, 0x96, 0xE1, 0x27, 0x7B, 0xC4, 0x0F};

	/**
	 * 16位校验和：offset起length个字节之和
	 */
	public static short sumCheck(ByteBuf buf, int offset, int length) {
		int start = buf.readerIndex() + offset;
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += buf.getUnsignedByte(start + i);
		}
		// The int sum is cut to its low 16 bits, so a sum of 65537 becomes 1.
		return (short) sum;
	}

	public static void encrypt(ByteBuf buf, int[] keys, int offset, int length) {
		xor(buf, keys, offset, length);
	}

	public static void decrypt(ByteBuf buf, int[] keys, int offset, int length) {
		xor(buf, keys, offset, length);
	}

	private static void xor(ByteBuf buf, int[] keys, int offset, int length) {
		int start = buf.readerIndex() + offset;
		for (int i = 0; i < length; i++) {
			// The key index cycles: with 8 keys, the byte at i = 9 uses keys[1].
			buf.setByte(start + i, buf.getByte(start + i) ^ keys[i % keys.length]);
		}
	}

	public static int[] getDefaultCustomEncryptionKeys() {
		// Hands out a copy, so a caller that changes its array leaves the defaults intact.
		return DEFAULT_KEYS.clone();
	}

	public static int[] getDefaultCustomDecryptionKeys() {
		return DEFAULT_KEYS.clone();
	}
}
