/*
 * Maps protocol type names to fully qualified Java class names. With baseType true, which convert
 * passes for the outer type, number, boolean and char names become primitives such as "int". As
 * generic arguments they become wrapper classes such as "java.lang.Integer", because Java generics
 * cannot take primitives.
 */
package org.selnorel.protocol.convert;

import java.util.List;
import java.util.Map;

public class JavaConvert extends AbstractConvert {

    @Override
    protected String doConvert(String classPath, String protocolType, boolean baseType) {
        String convertType = "";
        switch (protocolType) {
            case "byte":
                // Class.getName on a primitive class gives its keyword ("byte"), while Byte.class
                // gives "java.lang.Byte".
                convertType = baseType ? byte.class.getName() : Byte.class.getName();
                break;
            case "short":
                convertType = baseType ? short.class.getName() : Short.class.getName();
                break;
            case "int":
                convertType = baseType ? int.class.getName() : Integer.class.getName();
                break;
            case "long":
                convertType = baseType ? long.class.getName() : Long.class.getName();
                break;
            case "float":
                convertType = baseType ? float.class.getName() : Float.class.getName();
                break;
            case "double":
                convertType = baseType ? double.class.getName() : Double.class.getName();
                break;
            case "boolean":
                convertType = baseType ? boolean.class.getName() : Boolean.class.getName();
                break;
            case "char":
                convertType = baseType ? char.class.getName() : Character.class.getName();
                break;
            case "string":
            case "String":
                // String is already a class, so baseType makes no difference here.
                convertType = String.class.getName();
                break;
            case "map":
                convertType = Map.class.getName();
                break;
            case "list":
                convertType = List.class.getName();
                break;
            default:
                // Unknown names, such as struct names, pass through unchanged with no package
                // added.
                convertType = protocolType;
        }

        return convertType;
    }
}
