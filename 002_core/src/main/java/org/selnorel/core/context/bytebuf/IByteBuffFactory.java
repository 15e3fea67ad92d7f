package org.selnorel.core.context.bytebuf;

/**
 * Description: 二进制处理类工厂 <br/>
 */
public interface IByteBuffFactory {
}
