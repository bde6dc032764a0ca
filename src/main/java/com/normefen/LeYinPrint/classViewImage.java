package com.normefen.LeYinPrint;

import android.graphics.Bitmap;

//数字打印清单的类
public class classViewImage {
    /**
     * Defaults give a 200×200 image with no offset, rotation, flip or crop.
     */
    public int imageId; //ID号
    public Bitmap bitmap; //所选择的图片
    public String imagePath; //图片原始路径
    public int offsetX = 0;  // X坐标偏移
    public int offsetY = 0;  // Y坐标偏移
    public int rotation = 0; // 旋转角度
    public int brightness = 0;   // 亮度
    public int width = 200;      // 宽度
    public int height = 200;     // 高度
    public int borderWidth = 5; // 边框
    public int borderSpacing = 20; //边距
    public int contrastLevel = 1; //对比度
    public int flipMode = 0; //翻转
    public int maxSize = 200;  //最大尺寸
    public int cropMode = 0;   //裁切
    public String caption = ""; //图片的标题。
    public boolean isSelected = false;//是否被选择
}
