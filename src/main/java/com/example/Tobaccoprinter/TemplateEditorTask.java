/*
 * Runs deferred editor work on a TemplateEditorActivity, with mode choosing the job. Mode 0
 * chooses between a direct calculation and the scheduler. Mode 1 checks whether the template's top
 * edge lies within the 68dp toolbar space and, if so, moves or shrinks it to sit below. Mode 2
 * redraws the canvas after printing, mode 3 calls precheckToolbarOverlap, and all other modes
 * clear Glide's disk cache. Mode 1 needs the canvas laid out; if its size is still zero, it posts
 * a mode 3 task 100 ms later. It reads and writes the activity's fields directly, including the
 * saved original scale and position.
 */
package com.example.Tobaccoprinter;

import com.bumptech.glide.Glide;
import com.example.Tobaccoprinter.view.EditorCanvasView;

// 模板编辑器的延迟任务，按 mode 分派

public final class TemplateEditorTask implements Runnable {
    public final int mode;
    public final TemplateEditorActivity activity;

    public TemplateEditorTask(TemplateEditorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {

                // Falls back to runCalculation when scheduling is off or no scheduler exists, so a
                // null scheduler never reaches runViaScheduler.
                if (!activity.schedulingEnabled || activity.scheduler == null) {
                    activity.runCalculation();
                } else {
                    activity.runViaScheduler();
                }
                break;
            }
            case 1: {

                int toolbarNeededSpace = activity.dpToPx(68); // 68dp
                android.util.Log.d("TemplateEditorActivity", "【预检查】工具栏需要空间=" + toolbarNeededSpace + "px (TOOLBAR_TOTAL_SPACE_DP=68dp)");
                
                int width = activity.canvasView.getWidth();
                int height = activity.canvasView.getHeight();
                // A view that is not yet laid out reports a width or height of 0, which would make
                // the layout maths meaningless, so that case retries further below.
                if (width > 0 && height > 0) {
                    float currentScale = activity.canvasView.getCanvasScale();
                    
                    EditorCanvasView view = activity.canvasView;
                    android.graphics.Matrix viewToCanvas = new android.graphics.Matrix();
                    view.viewMatrix.invert(viewToCanvas);
                    
                    // 计算模板左上角在视图坐标系中的位置
                    float modelX = 0f;
                    float modelY = 0f;
                    float[] viewPoint = {modelX, modelY};
                    // Mapping canvas point (0,0) through viewMatrix gives the template's
                    // top-left corner in view pixels.
                    view.viewMatrix.mapPoints(viewPoint);
                    android.util.Log.d("EditorCanvasView", "DEBUG-TRANSFORM: 转换结果 - 画布(" + modelX + "," + modelY + ") -> 视图(" + viewPoint[0] + "," + viewPoint[1] + "), 矩阵: scaleX=" + view.matrixValues[0] + ", transX=" + view.matrixValues[2]);
                    
                    // 视图坐标系的位置就是模板在屏幕上的位置
                    float moduleScreenX = viewPoint[0];
                    float moduleScreenY = viewPoint[1];
                    
                    // 模板在屏幕上的实际尺寸
                    float currentScreenModelWidth = activity.templateWidth * currentScale;
                    // Canvas units times scale give screen pixels; for example, a template 600
                    // units tall at scale 1.5 shows 900 px tall.
                    float currentScreenModelHeight = activity.templateHeight * currentScale;
                    
                    android.util.Log.d("TemplateEditorActivity", "【预检查】当前状态: 画布尺寸=" + width + "x" + height + ", 模板显示尺寸=" + currentScreenModelWidth + "x" + currentScreenModelHeight + ", 模板位置=(" + moduleScreenX + "," + moduleScreenY + "), 模板顶部=" + moduleScreenY + "px");
                    
                    // 检查模板是否在工具栏下方
                    // 如果 moduleScreenY < toolbarNeededSpace，说明模板上部会被工具栏遮挡
                    if (moduleScreenY < toolbarNeededSpace) {
                        android.util.Log.d("TemplateEditorActivity", "【预检查】检测到工具栏会遮挡模板，重叠高度=" + (toolbarNeededSpace - moduleScreenY) + "px，执行预调整");
                        
                        // 首次调整时保存原始状态
                        if (!activity.originalStateSaved) {
                            // Only the first adjustment records the original scale and screen
                            // position; later adjustments leave them alone, so the values stay
                            // those from before any shift.
                            activity.originalScale = currentScale;
                            activity.originalX = moduleScreenX;
                            activity.originalY = moduleScreenY;
                            activity.originalStateSaved = true;
                            android.util.Log.d("TemplateEditorActivity", "【预检查】保存原始状态: Scale=" + activity.originalScale + ", X=" + activity.originalX + ", Y=" + activity.originalY);
                        }
                        
                        // 定义安全边距（模板顶部与工具栏之间的额外间距）
                        float safetyMargin = activity.dpToPx(10); // 额外10dp作为安全边距
                        
                        // 计算需要移动的距离
                        // 目标：让模板顶部位于工具栏下方 + 安全边距
                        float targetModuleTop = toolbarNeededSpace + safetyMargin;
                        
                        // 计算应该将模板移动到的位置
                        float newModelX = (width - activity.templateWidth * currentScale) / 2f; // 保持水平居中
                        // The template stays centred horizontally while its top moves to the
                        // toolbar space plus the margin; for example, 204 px of toolbar space and
                        // a 30 px margin put the top at 234 px.
                        float newModelY = targetModuleTop; // 移动到工具栏下方
                        
                        android.util.Log.d("TemplateEditorActivity", "【预检查】初始计算: newY=" + newModelY + "px (工具栏" + toolbarNeededSpace + "px + 安全边距" + safetyMargin + "px)");
                        
                        float bottomSafetyMargin = activity.dpToPx(10);
                        // This is the space below the new top, minus a bottom margin; a 1000 px
                        // canvas with its top at 234 and a 30 px bottom margin leaves 736 px.
                        float availableHeightAfterTarget = height - newModelY - bottomSafetyMargin;
                        
                        android.util.Log.d("TemplateEditorActivity", "【预检查】空间检查: 画布高度=" + height + "px, 模板显示高度=" + currentScreenModelHeight + "px, 剩余高度=" + availableHeightAfterTarget + "px");
                        
                        // If the template would overflow, the scale chosen is the one that makes
                        // its height exactly fill that space. For example, 736 px over an 800-unit
                        // template gives 0.92, which is then clamped to the range 0.1 to 2.0.
                        if (currentScreenModelHeight > availableHeightAfterTarget) {
                            // 需要缩小以适应
                            float targetScale = availableHeightAfterTarget / activity.templateHeight;
                            // 限制缩放范围
                            targetScale = Math.max(0.1f, Math.min(targetScale, 2.0f));
                            android.util.Log.d("TemplateEditorActivity", "【预检查】需要缩放: 原缩放=" + currentScale + ", 新缩放=" + targetScale);
                            
                            // The local scale and sizes are updated afterwards so that X is
                            // recentred on the new width. For example, a 1080 px canvas and a
                            // 600-unit template at 0.92 give X = (1080 - 552) / 2 = 264.
                            view.setCanvasScale(targetScale);
                            currentScale = targetScale;
                            currentScreenModelHeight = activity.templateHeight * currentScale;
                            currentScreenModelWidth = activity.templateWidth * currentScale;
                            
                            // 重新计算水平居中
                            newModelX = (width - currentScreenModelWidth) / 2f;
                            
                            android.util.Log.d("TemplateEditorActivity", "【预检查】缩放完成: 新缩放比例=" + targetScale + ", 新显示尺寸=" + currentScreenModelWidth + "x" + currentScreenModelHeight + ", 新X=" + newModelX);
                        } else {
                            android.util.Log.d("TemplateEditorActivity", "【预检查】模板尺寸合适，只需移动位置");
                        }
                        
                        // The translation is applied in both branches, using the screen-pixel
                        // position computed above.
                        view.setCanvasTranslation(newModelX, newModelY);
                        android.util.Log.d("TemplateEditorActivity", "【预检查】调整完成: 新位置=(" + newModelX + ", " + newModelY + "), 剩余高度=" + availableHeightAfterTarget + "px");
                    } else {
                        android.util.Log.d("TemplateEditorActivity", "【预检查】模板上方空间充足 (模板顶部=" + moduleScreenY + "px >= 工具栏需要=" + toolbarNeededSpace + "px)，无需调整");
                    }
                } else {
                    android.util.Log.w("TemplateEditorActivity", "【预检查】画布尺寸无效 (width=" + width + ", height=" + height + ")，延迟100ms后重试");
                    // 如果获取不到尺寸，延迟再试一次
                    activity.canvasView.postDelayed(new TemplateEditorTask(activity, 3), 100);
                }
                break;
            }
            case 2: {

                // Mode 2 forces the canvas to redraw; copies is only logged.
                activity.canvasView.invalidate();
                android.util.Log.d("TemplateEditorActivity", "打印完成后刷新界面显示，打印份数: " + activity.copies);
                break;
            }
            case 3: {

                activity.precheckToolbarOverlap();
                break;
            }
            default: {

                // 清除Glide磁盘缓存
                try {
                    // Glide requires clearDiskCache to run off the main thread and throws
                    // otherwise; the catch logs that or any other failure instead of letting it
                    // escape run.
                    Glide.get(activity).clearDiskCache();
                    android.util.Log.d("TemplateEditorActivity", "已清除Glide磁盘缓存");
                } catch (Exception e) {
                    android.util.Log.w("TemplateEditorActivity", "清除Glide磁盘缓存时出错: " + e.getMessage());
                }
                break;
            }
        }
    }
}
