/*
 * Declares BluetoothUtils as a public class with no fields or methods.
 */
package com.normefen.LeYinPrint;

public class BluetoothUtils
{
}
