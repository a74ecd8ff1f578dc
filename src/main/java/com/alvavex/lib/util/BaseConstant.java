/*
 * Shared string constants; SEPARATOR and APP_PACKAGE_NAME are not final, so any code may reassign
 * them.
 */
package com.alvavex.lib.util;

public class BaseConstant {

    public static String SEPARATOR = "|";

    public static String APP_PACKAGE_NAME = "com.alvavex.lib";

    public static final String B_APP_PACKAGE_NAME = "com.alvavex.breader";

}
