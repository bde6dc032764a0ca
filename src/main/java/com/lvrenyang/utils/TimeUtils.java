/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.lvrenyang.utils;

public class TimeUtils {
}
