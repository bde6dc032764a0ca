/*
 * Static helpers shared across the app: formatting exceptions for logs, reading a text file whose
 * encoding is guessed from its first two bytes, comparing dotted version strings, converting dp to
 * pixels, and finding the app version and external storage folders. It also reads and writes the
 * default shared preferences. The getters and putters use the same default preferences, so a value
 * saved with putIntPref is read back by getIntPref. getAppRootPath builds on
 * getExternalStoragePath, and the version and storage helpers log failures through
 * describeException instead of throwing.
 */
package com.normefen.LeYinPrint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;

public class classpublic {
    public static String describeException(Exception e) { //返回异常所在的class和line
        String resultString=e.toString();
        // e.toString() gives the class name followed by ": message" when a message exists. Cutting
        // at the last colon keeps only the class name, so "java.io.IOException: no file" becomes
        // "java.io.IOException". A message that itself contains colons keeps everything before its
        // final colon.
        int nPos=resultString.lastIndexOf(":");
        if(nPos!=-1) resultString=resultString.substring(0,resultString.lastIndexOf(":"));

        StringBuffer debuginfo = new StringBuffer();
        StackTraceElement[] currentStack = e.getStackTrace();
        // Only the first stack frame whose class name contains the fixed package prefix is
        // described. If no frame matches, the result is just the shortened exception text.
        for (int i = 0; i < currentStack.length; i++)
        {
            if(currentStack[i].getClassName().contains("com.uosdev.ip52print"))
            {
                debuginfo.append("class: ");
                debuginfo.append(currentStack[i].getClassName());
                debuginfo.append("; method: ");
                debuginfo.append(currentStack[i].getMethodName());
                debuginfo.append("; line: ");
                debuginfo.append(currentStack[i].getLineNumber());
                debuginfo.append(";  Exception: ");
                break;
            }
        }
        debuginfo.append(resultString);
        return debuginfo.toString();
    }

    public static String readTextFile(String strFile) {
        String str = "";
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(strFile));
            // Packs the first two bytes into one int, so EF BB gives 0xefbb and selects UTF-8.
            // Anything else falls back to GBK, including a file shorter than two bytes, where read
            // returns -1.
            int code = (in.read() << 8) + in.read();
            in.close();
            String encoding = "GBK";
            switch (code) {
                case 0xefbb:
                    encoding = "UTF-8";
                    break;
                case 0xfeff:
                    encoding = "UTF-16BE";
                    break;
                case 0xfffe:
                    encoding = "Unicode";
                    break;
            }
            // The file is reopened so decoding starts from byte 0. The buffer is sized from
            // available() and filled by a single read call.
            FileInputStream freader = new FileInputStream(strFile);
            byte[] buffer = new byte[freader.available()];
            freader.read(buffer);
            str = EncodingUtils.getString(buffer, encoding);
            freader.close();
        } catch (Exception e) {
            // Failures are printed rather than thrown. A failure before decoding leaves the empty
            // string as the result.
            e.printStackTrace();
        }
        return str;
    }

    public static int compareVersion(String version, String version2) {
        int nRetVal;
        try{
            // Compares the parts numerically one by one, treating the shorter list as if padded
            // with zeros. For example, "1.2" against "1.2.0" gives 0, and "1.2" against "1.2.1"
            // gives -1.
            String[] versionArray1 = version.split("\\.");//\\转义字符,.分割字符串
            String[] versionArray2 = version2.split("\\.");
            int minLength,maxLength;
            minLength=versionArray1.length;
            maxLength=versionArray2.length;
            if(minLength==maxLength){
                for (int i=0;i<minLength;i++) {
                    if (Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]) > 0) {
                        return 1;
                    } else if(Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]) < 0) {
                        return -1;
                    }
                }
                return 0;
            }else{
                //以不同时的位数循环比较，主要是为了不同时追加0
                if(minLength<maxLength){
                    for (int i=0;i<minLength;i++) {
                        if (Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]) > 0) {
                            return 1;
                        } else if(Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]) < 0) {
                            return -1;
                        }
                    }
                    //长的一位大于0，则版本号大。
                    for(int i=minLength;i<maxLength;i++){
                        if(Integer.parseInt(versionArray2[i])>0){
                            return -1;
                        }
                    }
                    return 0;

                }else{
                    // In this branch the first version has more parts, and maxLength holds the
                    // second version's shorter length, so the two names trade roles here.
                    for (int i=0;i<maxLength;i++) {
                      if (Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]) > 0) {
                            return 1;
                        } else if(Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]) < 0) {
                            return -1;
                        }
                    }
                    //长的一位大于0，则版本号大。
                    for(int i=maxLength;i<minLength;i++){
                        if(Integer.parseInt(versionArray1[i])>0){
                            return 1;
                        }
                    }
                    return 0;
                }
            }
        }
        catch(Exception e){
            // A non-numeric part such as "1.a", or a null argument, lands here and yields 65535
            // instead of -1, 0 or 1.
            nRetVal=65535;
        }
        return nRetVal;
    }

    public static int dpToPx(Context context, float value){ //dp转换为px
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
        // dp at density 1.5 is 4.5, plus 0.5 gives 5.0, which becomes 5.
        return (int) (value * scale + 0.5f);
    }

    public static String getVersionName(Context context){ //获取版本名称
        PackageManager packageManager = null;
        String appPackageName=null;
        // Returned unchanged when the package lookup throws.
        String appVersion ="1.8.0";
        try{
            appPackageName = context.getPackageName();
            packageManager=context.getPackageManager();
            PackageInfo appInfo = packageManager.getPackageInfo(appPackageName, 0);
            appVersion = appInfo.versionName;
        }catch (Exception ee) {
        Log.e("classpublic",classpublic.describeException(ee));
        }
        return appVersion;
    }

    public static String getExternalStoragePath(Context context){ //获取APP的外部存储路径
        String myDataPath=null;
        try{
            File file = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable. The method then
            // returns null, as it also does after an exception.
            if (file == null) {
                Log.i("classpublic", "外部存储目录不存在");
            }else{
                myDataPath=file.getAbsolutePath();
            }
        }catch (Exception ee) {
            Log.e("classpublic","获取外部存储目录时发生异常："+classpublic.describeException(ee));
        }

        return myDataPath;
    }
    public static String getAppRootPath(Context context){ //获取APP在SD卡的根目录
        String myDataPath=null;
        try {
            String rootPath = classpublic.getExternalStoragePath(context);
            // A null storage path stays null rather than becoming "null/Leprint".
            if (rootPath != null) myDataPath = rootPath + "/Leprint";
        }catch (Exception ee) {
            Log.e("classpublic","获取APP在SD卡的根目录时:"+classpublic.describeException(ee));
        }
        return myDataPath;
    }

    public static boolean getBooleanPref(Context context, String key){ //获取用户配置中Boolean类型的值
        SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
        boolean t_value=false;
        try {
            // A missing key gives false. A key stored with another type throws ClassCastException,
            // which is caught and also gives false. getIntPref and getStringPref follow the same
            // rule with 0 and "".
            t_value=settings.getBoolean(key,false); //获取配置关键字的值
        }catch (Exception ee) {
            t_value=false;
        }
        return t_value;
    }

    public static int getIntPref(Context context, String key){ //获取用户配置中Int类型的值
        SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
        int t_value=0;
        try {
            t_value = settings.getInt(key, 0); //获取配置关键字的值
        }catch (Exception ee) {
            t_value=0;
        }
        return t_value;
    }

    public static String getStringPref(Context context, String key){ //获取用户配置中字符串类型的值
        SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
        String t_value="";
        try {
            t_value = settings.getString(key, ""); //获取配置关键字的值
        }catch (Exception ee) {
            t_value="";
        }
        return t_value;
    }
    public static void createDirectory(Context context ,String targetPath) { //在外部存储目录下创建子目录
        // The path is relative to the app's external files directory. An existing directory is
        // left alone, mkdirs creates any missing parents, and the outcome is only logged.
        File destDir = new File(classpublic.getExternalStoragePath(context)+"/"+targetPath);
        if (!destDir.exists()) {
            boolean isSuccess=destDir.mkdirs();
            if(isSuccess != true){
                Log.i("classpublic","目录创建失败！");
            }else{
                Log.i("classpublic","目录创建成功！");
            }
        }
    }

    public static void scanMediaFile(Context currentContext,String fullFileName) { //将新增的文件通知媒体库
        // Broadcasts a scan request for the file URI so that the media store indexes the new file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri=Uri.fromFile(new File(fullFileName));
        mediaScanIntent.setData(contentUri);
        currentContext.sendBroadcast(mediaScanIntent);
    }

    public static boolean putBooleanPref(Context context, String key, Boolean value){ //保存用户配置中Boolean类型的值
        try{
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously. A true result only means no exception was thrown, since
            // commit's own boolean result is not checked.
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean putIntPref(Context context, String key, int value){ //保存用户配置中Int类型的值
        try{
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            // Same behaviour as putBooleanPref. OffsetSaveListener stores both print offsets
            // through this method.
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
