/*
 * Editor canvas built on EditorCanvasView with the grid shown, snapping on and scale 1.0 as
 * defaults; both constructors apply them after the superclass constructor, so they replace
 * whatever that constructor set.
 */
package com.example.Tobaccoprinter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 模板编辑器视图类
 * 继承自EditorCanvasView，默认显示网格并吸附到网格
 */
public class TemplateEditorView extends EditorCanvasView {
    private static final String TAG = "TemplateEditorView";

    public TemplateEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "初始化模板编辑器视图");
        
        // 设置默认属性
        setShowGrid(true);
        setSnapToGrid(true);
        setCanvasScale(1.0f);
    }

    /**
     * Applies the same defaults as the two-argument constructor; a change to one must be repeated
     * here.
     */
    public TemplateEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "初始化模板编辑器视图");
        
        // 设置默认属性
        setShowGrid(true);
        setSnapToGrid(true);
        setCanvasScale(1.0f);
    }
}
