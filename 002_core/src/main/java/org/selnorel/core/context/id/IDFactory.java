package org.selnorel.core.context.id;

/**
 * Description: ID生成器 <br/>
 */
public interface IDFactory {
}
