/*
 * Handles the stepper buttons of the template editor, changing one print setting per click. Each
 * instance is bound to a type code and to the TextView that displays the value. Copies, label gap
 * and X/Y offsets are changed within fixed bounds and shown with their unit. Density and speed
 * instead cycle through four named values, so repeated presses wrap around rather than stopping.
 * All changes are written straight into the activity's public fields; the view is updated only
 * where a new value is stored, apart from the density and speed cases, which always rewrite it.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

// 步进按钮监听器，按 type 区分具体按钮
public final class TemplateStepperListener implements View.OnClickListener {
    /**
     * Type codes: 0/5 copies down/up, 1/2 X offset, 3/4 Y offset, 6/7 density, 8/9 speed, 10 gap
     * down, any other value gap up.
     */
    public final int type;
    public final TemplateEditorActivity activity;
    public final TextView view;
    
    public TemplateStepperListener(TemplateEditorActivity activity, TextView view, int type) {
        this.type = type;
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                // 份数减少
                if (activity.copies > 1) {
                    // Copies stays within 1..99 when it starts there; the pre-decrement updates
                    // the field before it is displayed.
                    view.setText(String.valueOf(--activity.copies));
                }
                break;
            case 5:
                // 份数增加
                if (activity.copies < 99) {
                    view.setText(String.valueOf(++activity.copies));
                }
                break;
            case 6:
                // 浓度减少（循环切换）
                switch (activity.density) {
                    case "中":
                        activity.density = "浅";
                        break;
                    case "浅":
                        activity.density = "自动";
                        break;
                    case "深":
                        activity.density = "中";
                        break;
                    case "自动":
                        activity.density = "深";
                        break;
                }
                view.setText(activity.density);
                break;
            case 7:
                // 浓度增加（循环切换）
                switch (activity.density) {
                    case "浅":
                        activity.density = "中";
                        break;
                    case "中":
                        activity.density = "深";
                        break;
                    case "深":
                        activity.density = "自动";
                        break;
                    case "自动":
                        activity.density = "浅";
                        break;
                }
                view.setText(activity.density);
                break;
            case 8:
                // 速度减少（循环切换）
                switch (activity.printSpeed) {
                    case "中":
                        activity.printSpeed = "慢";
                        break;
                    case "快":
                        activity.printSpeed = "中";
                        break;
                    case "慢":
                        activity.printSpeed = "自动";
                        break;
                    case "自动":
                        activity.printSpeed = "快";
                        break;
                }
                view.setText(activity.printSpeed);
                break;
            case 9:
                // 速度增加（循环切换）
                switch (activity.printSpeed) {
                    case "中":
                        activity.printSpeed = "快";
                        break;
                    case "快":
                        activity.printSpeed = "自动";
                        break;
                    case "慢":
                        activity.printSpeed = "中";
                        break;
                    case "自动":
                        activity.printSpeed = "慢";
                        break;
                }
                view.setText(activity.printSpeed);
                break;
            case 10:
                // 标签间隙减少
                if (activity.labelGap > 0.5f) {
                    // Gap floor: 1.0 becomes 0.5, and at 0.5 or below nothing changes or is
                    // redrawn.
                    activity.labelGap -= 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.labelGap));
                }
                break;
            case 1:
                // X轴偏移减少
                if (activity.horizontalOffset > -10.0f) {
                    // X offset moves in 0.5 mm steps within -10..10; the check happens before the
                    // step, so -9.5 becomes -10.0 and then stops.
                    activity.horizontalOffset -= 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.horizontalOffset));
                }
                break;
            case 2:
                // X轴偏移增加
                if (activity.horizontalOffset < 10.0f) {
                    activity.horizontalOffset += 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.horizontalOffset));
                }
                break;
            case 3:
                // Y轴偏移减少
                if (activity.verticalOffset > -10.0f) {
                    // Y offset uses the same range and step as the X offset.
                    activity.verticalOffset -= 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.verticalOffset));
                }
                break;
            case 4:
                // Y轴偏移增加
                if (activity.verticalOffset < 10.0f) {
                    activity.verticalOffset += 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.verticalOffset));
                }
                break;
            default:
                // 标签间隙增加
                if (activity.labelGap < 20.0f) {
                    // Gap ceiling: 19.5 rises to 20.0, and further presses do nothing.
                    activity.labelGap += 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.labelGap));
                }
                break;
        }
    }
}
