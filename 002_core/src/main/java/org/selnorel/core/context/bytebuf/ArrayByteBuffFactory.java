/*
 * Byte-buffer factory; the interface it implements declares no methods, so it has none.
 */
package org.selnorel.core.context.bytebuf;

public class ArrayByteBuffFactory implements IByteBuffFactory {
}
