package org.selnorel.core.db;

/**
 * Description: CSV配置类 <br/>
 */
public abstract class BaseCsv {
}
