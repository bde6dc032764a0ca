/*
 * Declares an empty class with no fields or methods.
 */
package com.normefen.LeYinPrint;

public class RLE {}
