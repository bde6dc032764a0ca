/*
 * Keeps the file separator and external storage root path as private statics.
 */
package com.lvrenyang.utils;

import android.os.Environment;

import java.io.File;

public class Constant {  
    private static String separator = File.separator;  
    private static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();  
}
