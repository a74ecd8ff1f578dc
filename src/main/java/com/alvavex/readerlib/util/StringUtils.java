/*
 * Declares an empty utility class with no fields or methods.
 */
package com.alvavex.readerlib.util;

public class StringUtils
{
}
