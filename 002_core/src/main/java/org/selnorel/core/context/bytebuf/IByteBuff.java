/*
 * Binary buffer contract covering the writer index, int, short and byte-array writes, and int and
 * byte-array reads.
 */
package org.selnorel.core.context.bytebuf;

/**
 * Description: 二进制读写 <br/>
 */
public interface IByteBuff {

    int getWriterIndex();

    void setWriterIndex(int writerIndex);

    void writeInt(int value);

    void writeShort(int value);

    void writeBytes(byte[] bytes);

    int readInt();

    byte[] readBytes(int length);
}
