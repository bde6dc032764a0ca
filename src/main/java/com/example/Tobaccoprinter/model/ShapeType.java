package com.example.Tobaccoprinter.model;

/**
 * 形状类型枚举
 */
public enum ShapeType {
    /**
     * ShapeElement uses its own nested ShapeType, not this enum.
     */
    RECTANGLE,  // 矩形
    CIRCLE,     // 圆形
    TRIANGLE,   // 三角形
    LINE,       // 线条
    ELLIPSE     // 椭圆
}
