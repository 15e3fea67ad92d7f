/*
 * Marks a class as an RPC service, kept at runtime for reflection; value gives the service
 * interface.
 */
package org.selnorel.core.plugin.rpc.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RPC服务，value为服务接口
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RpcService {

    Class<?> value();
}
