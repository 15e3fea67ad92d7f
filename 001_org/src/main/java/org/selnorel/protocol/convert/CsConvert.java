/*
 * Maps protocol type names to C# type names for AbstractConvert.convert. baseType is ignored, so a
 * generic argument converts the same way as an outer type.
 */
package org.selnorel.protocol.convert;

public class CsConvert extends AbstractConvert {

    @Override
    protected String doConvert(String classPath, String protocolType, boolean baseType) {
        String convertType = "";
        switch (protocolType) {
            case "byte":
                convertType = "byte";
                break;
            case "short":
                convertType = "short";
                break;
            case "int":
                convertType = "int";
                break;
            case "long":
                convertType = "long";
                break;
            case "float":
                convertType = "float";
                break;
            case "double":
                convertType = "double";
                break;
            case "boolean":
                // C# spells boolean as bool, and both "string" and "String" map to string.
                convertType = "bool";
                break;
            case "char":
                convertType = "char";
                break;
            case "string":
            case "String":
                convertType = "string";
                break;
            // map and list give the bare Dictionary and List; convert handles their arguments
            // separately and stores them as generics.
            case "map":
                convertType = "Dictionary";
                break;
            case "list":
                convertType = "List";
                break;
            // Any other name, such as a struct name, passes through unchanged.
            default:
                convertType = protocolType;
        }

        return convertType;
    }
}
