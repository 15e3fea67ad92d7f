/*
 * Maps spreadsheet column type codes to C# type names for generated code. Scalar codes become
 * primitives, the "s" and "ss" suffixes add one or two array dimensions, and map, list and json
 * become collection types. The baseType flag is ignored. Unknown codes pass through unchanged and
 * are logged at debug level.
 */
package org.selnorel.xls.convert.type;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

public class CsTypeConvert extends AbstractTypeConvert {
    private static final Log log = LogFactory.get(CsTypeConvert.class);
    @Override
    public String convert(String type, boolean baseType) {
        String convertType = "";
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case "int": {
                convertType = "int";
                break;
            }
            case "ints": {
                convertType = "int[]";
                break;
            }
            case "intss": {
                convertType = "int[][]";
                break;
            }
            case "str": {
                convertType = "string";
                break;
            }
            case "strs": {
                convertType = "string[]";
                break;
            }
            case "strss": {
                convertType = "string[][]";
                break;
            }
            case "map": {
                convertType = "Dictionary";
                break;
            }
            case "list": {
                convertType = "List";
                break;
            }
            case "json": {
                convertType = "Hashtable";
                break;
            }
            // Text columns share the string type with "str".
            case "txt": {
                convertType = "string";
                break;
            }
            // An unrecognized code such as "long" is returned as the type name unchanged.
            default: {
                convertType = type;
                log.debug("Error type {}", type);
                break;
            }
        }
        return convertType;
    }
}
