/*
 * Steps an integer setting of the template editor by one, reading and writing it through the
 * supplied getter and setter. Type 0 decreases toward limit and any other type increases toward
 * it. Only when the value actually changes does it store the new value, show it with its unit and
 * redraw the preview.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

// 数值步进监听器，用于处理减少和增加按钮的点击事件
public final class ValueStepperListener implements View.OnClickListener {
    public final int type;
    public final TemplateEditorActivity activity;
    public final TemplateEditorActivity.IntGetter getter;
    /**
     * Acts as a floor when type is 0 and as a ceiling otherwise.
     */
    public final int limit;
    public final TemplateEditorActivity.IntSetter setter;
    public final TextView valueView;
    public final String unit;
    
    public ValueStepperListener(TemplateEditorActivity activity, TemplateEditorActivity.IntGetter getter, int limit, TemplateEditorActivity.IntSetter setter, TextView valueView, String unit, int type) {
        this.type = type;
        this.activity = activity;
        this.getter = getter;
        this.limit = limit;
        this.setter = setter;
        this.valueView = valueView;
        this.unit = unit;
    }
    
    @Override
    public void onClick(View v) {
        int currentValue = getter.get();
        int newValue;
        // With limit 1, value 5 becomes 4 and value 1 stays 1. A value already below the floor
        // jumps up to it, since 0 gives max(1, -1) = 1.
        if (type == 0) {
            // 减少，不低于下限
            newValue = Math.max(limit, currentValue - 1);
        } else {
            // 增加，不超过上限
            newValue = Math.min(limit, currentValue + 1);
        }
        // At the bound nothing is stored, redisplayed or redrawn.
        if (newValue != currentValue) {
            setter.set(newValue);
            // The value and unit are joined by one space.
            valueView.setText(newValue + " " + unit);
            // Invalidating the preview schedules a redraw so it reflects the new value; this is
            // skipped when there is no preview.
            if (activity.previewView != null) {
                activity.previewView.invalidate();
            }
        }
    }
}
