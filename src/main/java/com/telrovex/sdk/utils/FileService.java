/*
 * Declares an empty public class with no fields or methods.
 */
package com.telrovex.sdk.utils;

public class FileService {
}
