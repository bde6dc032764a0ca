/*
 * Handles the stepper buttons of the product library screen, changing one print setting per click.
 * Each instance is bound to a type code and to the TextView that shows the value. It changes the
 * activity's copies, density, printSpeed, labelGap, horizontalOffset or verticalOffset fields in
 * place, then writes the new value into that view. When a bound is reached or a value is unknown,
 * it leaves both the field and the view unchanged.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

// 步进按钮监听器，按 type 区分具体按钮
public final class ProductLibraryClickListener implements View.OnClickListener {
    /**
     * Type codes: 0/5 copies down/up, 1/2 horizontal offset, 3/4 vertical offset, 6/7 density, 8/9
     * speed, 10 label gap down, any other value label gap up.
     */
    public final int type;
    public final ProductLibraryActivity activity;
    public final TextView view;
    
    public ProductLibraryClickListener(ProductLibraryActivity activity, TextView view, int type) {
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
                    // Pre-decrement stores the new count before it is shown; copies stays within
                    // 1..99 if it starts there, and at 1 nothing changes.
                    view.setText(String.valueOf(--activity.copies));
                }
                break;
            case 5:
                // 份数增加
                if (activity.copies < 99) {
                    view.setText(String.valueOf(++activity.copies));
                }
                break;
            case 6: {
                // 打印浓度减少
                String[] densities = {"自动", "低", "中", "高", "最高"};
                // Density moves one position within this fixed order; at "自动" there is no
                // predecessor, and a value not in the array, or null, matches nothing, so field
                // and view stay unchanged.
                for (int i = 0; i < densities.length; i++) {
                    if (densities[i].equals(activity.density) && i > 0) {
                        activity.density = densities[i-1];
                        view.setText(activity.density);
                        break;
                    }
                }
                break;
            }
            case 7: {
                // 打印浓度增加
                String[] densities = {"自动", "低", "中", "高", "最高"};
                for (int i = 0; i < densities.length; i++) {
                    // The last entry, "最高", has no successor, so it stays put.
                    if (densities[i].equals(activity.density) && i < densities.length - 1) {
                        activity.density = densities[i+1];
                        view.setText(activity.density);
                        break;
                    }
                }
                break;
            }
            case 8: {
                // 打印速度减少
                String[] speeds = {"自动", "慢", "中", "快", "最快"};
                // Speed follows the same fixed-order rule as density, ending at "自动" on the low
                // side.
                for (int i = 0; i < speeds.length; i++) {
                    if (speeds[i].equals(activity.printSpeed) && i > 0) {
                        activity.printSpeed = speeds[i-1];
                        view.setText(activity.printSpeed);
                        break;
                    }
                }
                break;
            }
            case 9: {
                // 打印速度增加
                String[] speeds = {"自动", "慢", "中", "快", "最快"};
                for (int i = 0; i < speeds.length; i++) {
                    // The highest speed, "最快", stays put on further increases.
                    if (speeds[i].equals(activity.printSpeed) && i < speeds.length - 1) {
                        activity.printSpeed = speeds[i+1];
                        view.setText(activity.printSpeed);
                        break;
                    }
                }
                break;
            }
            case 10:
                // 标签间隙减少
                if (activity.labelGap > 0.5f) {
                    // Gap floor: from 1.0 it drops to 0.5, and at 0.5 or below nothing changes.
                    activity.labelGap -= 0.5f;
                    // Shown with two decimals, for example 1.5 becomes "1.50 毫米".
                    view.setText(String.format("%.2f 毫米", activity.labelGap));
                }
                break;
            case 1:
                // 水平方向偏移减少
                if (activity.horizontalOffset > -10.0f) {
                    // Offsets move in 0.5 mm steps within -10..10; since 0.5 is exact in float,
                    // steps starting from 0 land exactly on -10.0 and then stop.
                    activity.horizontalOffset -= 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.horizontalOffset));
                }
                break;
            case 2:
                // 水平方向偏移增加
                if (activity.horizontalOffset < 10.0f) {
                    activity.horizontalOffset += 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.horizontalOffset));
                }
                break;
            case 3:
                // 垂直方向偏移减少
                if (activity.verticalOffset > -10.0f) {
                    // The vertical offset uses the same -10..10 range and 0.5 step as the
                    // horizontal one.
                    activity.verticalOffset -= 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.verticalOffset));
                }
                break;
            case 4:
                // 垂直方向偏移增加
                if (activity.verticalOffset < 10.0f) {
                    activity.verticalOffset += 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.verticalOffset));
                }
                break;
            default:
                // 标签间隙增加
                if (activity.labelGap < 20.0f) {
                    // Gap ceiling: 19.5 rises to 20.0, after which further clicks do nothing.
                    activity.labelGap += 0.5f;
                    view.setText(String.format("%.2f 毫米", activity.labelGap));
                }
                break;
        }
    }
}
