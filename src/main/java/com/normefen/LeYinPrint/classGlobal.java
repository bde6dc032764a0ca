/*
 * Holds app-wide mutable settings as static fields with starting defaults. Any code in the process
 * reads and writes them directly with no locking, and they go back to these defaults when the
 * process restarts.
 */
package com.normefen.LeYinPrint;

import android.net.Uri;

//应用程序全局变量的定义
public class classGlobal {
    public static int labelWidth = 384; //当前标签宽度(单位：点)，下同。
    public static int labelHeight = 464;
    public static float scaleX = 1.5f; //显示比例，相较于预览窗体。
    public static float scaleY = 1.5f;
    public static int labelGap = 40;
    public static int labelMargin = 10;

    public static int copyCount = 1; //标签打印份数

    public static int selectedOffset = 0; //当前选中对象在 控件清单中的偏移值
    public static int selectedIndex = 0; //点击控件要产生的 ID号

    public static int printMode = 0; //打印方式

    public static boolean isConnected = false; //是否已经连接
    public static String deviceName = ""; //当前连接的设备名称

    public static int previewWidth=384; //预览窗体宽度
    public static int fontMode=0; //用户选择的字体

    public static int screenWidth=480; //当前手机屏幕的宽度
    public static int screenHeight=800;

    /**
     * Null until some caller assigns it.
     */
    public static Uri imageUri;

    public static float density = 1.0f; //屏幕密度
    public static float scaledDensity = 1.0f;
    public static int zoomLevel = 1; //编辑画布的缩放倍数
    public static int zoomRatio = 1;
}
