/*
 * Maps spreadsheet column type codes to Java type names. baseType picks between primitive and
 * wrapper forms, but only for the int codes: with baseType false, "int" becomes Integer and
 * "intss" becomes Integer[][]. Strings, maps, lists and json give the same name either way.
 * Unknown codes are returned unchanged and logged at debug level.
 */
package org.selnorel.xls.convert.type;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

public class JavaTypeConvert extends AbstractTypeConvert {

    private static final Log log = LogFactory.get(JavaTypeConvert.class);

    @Override
    public String convert(String type, boolean baseType) {
        //java基本类型 or 包装类型
        String convertType = "";
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case "int": {
                convertType = baseType ? "int" : "Integer";
                break;
            }
            case "ints": {
                convertType = baseType ? "int[]" : "Integer[]";
                break;
            }
            case "intss": {
                convertType = baseType ? "int[][]" : "Integer[][]";
                break;
            }
            case "str": {
                convertType = baseType ? "String" : "String";
                break;
            }
            case "strs": {
                convertType = baseType ? "String[]" : "String[]";
                break;
            }
            case "strss": {
                convertType = baseType ? "String[][]" : "String[][]";
                break;
            }
            case "map": {
                convertType = baseType ? "HashMap" : "HashMap";
                break;
            }
            case "list": {
                convertType = baseType ? "ArrayList" : "ArrayList";
                break;
            }
            case "json": {
                convertType = baseType ? "JsonObject" : "JsonObject";
                break;
            }
            // Gives String whatever baseType is, the same as "str".
            case "txt": {
                convertType = "String";
                break;
            }
            // An unrecognized code such as "long" is used directly as the type name.
            default: {
                convertType = type;
                log.debug("Error type {}", type);
                break;
            }
        }
        return convertType;
    }
}
