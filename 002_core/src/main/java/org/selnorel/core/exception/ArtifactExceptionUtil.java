/*
 * Turns a true condition into a thrown exception that carries the given status code.
 */
package org.selnorel.core.exception;

public class ArtifactExceptionUtil {

    /**
     * 条件成立时抛出带状态码的异常
     */
    public static void isTrue(int code, boolean condition) {
        if (condition) {
            // The base class is abstract, so an empty anonymous subclass is thrown.
            throw new AbstractArtifactException(code) {
            };
        }
    }
}
