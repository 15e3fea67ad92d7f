/*
 * Carries an integer status code in a runtime exception whose message reads "status " plus the
 * code, such as "status 1001".
 */
package org.selnorel.core.exception;

/**
 * Description: 带状态码的业务异常，调度器把状态码返回给客户端 <br/>
 */
public abstract class AbstractArtifactException extends RuntimeException {

    private final int code;

    public AbstractArtifactException(int code) {
        super("status " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
