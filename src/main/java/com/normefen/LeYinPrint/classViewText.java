package com.normefen.LeYinPrint;

//数字打印清单的类
public class classViewText {
    public int textId; //ID号
    /**
     * Starts as an empty string rather than null.
     */
    public String text=""; //输入的文本
    public int lineSpacing=1; //行距
    public int fontSize=24; //字号
    public int offsetX=0;  // X坐标偏移
    public int offsetY=0;  // Y坐标偏移
    public int alignment=0; //对齐方式
    public int fontIndex=2; //字体：0宋体，1黑体，2系统默认
}
