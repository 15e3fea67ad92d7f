/*
 * Holds the four keywords send, push, struct and enum as string constants.
 */
package org.selnorel.protocol;

public class ProtocolConstant {
    public static final String SEND = "send";
    public static final String PUSH = "push";
    public static final String STRUCT = "struct";
    public static final String ENUM = "enum";


}
