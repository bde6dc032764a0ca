/*
 * Declares an empty public class with no fields or methods.
 */
package com.garvitec.tools;

public class ClsUtils {
}
