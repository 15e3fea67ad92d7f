/*
 * JSON contract: serialize any object, or parse text into a given class.
 */
package org.selnorel.core.context.json;

/**
 * Description: JSON转换 <br/>
 */
public interface IJsonFactory {

    String toJson(Object obj);

    <T> T parse(String json, Class<T> clazz);
}
