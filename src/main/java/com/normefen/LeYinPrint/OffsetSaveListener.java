/*
 * Dialog button handler that turns the text of the two offset fields into integers, stores them as
 * the print_vertical_offset and print_horizontal_offset int preferences, and then reports the
 * outcome with a toast.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

public final class OffsetSaveListener implements DialogInterface.OnClickListener {
    public final settingActivity activity;
    public final TextView verticalEdit;
    public final TextView horizontalEdit;
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // 保存打印偏移设置
        settingActivity activity = this.activity;
        TextView verticalEdit2 = this.verticalEdit;
        TextView horizontalEdit2 = this.horizontalEdit;
        final int NO_VALUE = settingActivity.NO_VALUE;
        try {
            // Both values are parsed before either is stored. If either text is invalid,
            // neither offset is saved.
            int verticalValue = Integer.parseInt(verticalEdit2.getText().toString()); // 解析输入并保存
            int horizontalValue = Integer.parseInt(horizontalEdit2.getText().toString());
            // Stored through classpublic.putIntPref in the default shared preferences, so
            // classpublic.getIntPref with the same key reads the value back and yields 0 until one
            // is saved.
            classpublic.putIntPref(activity, "print_vertical_offset", verticalValue);
            classpublic.putIntPref(activity, "print_horizontal_offset", horizontalValue);
            Toast.makeText(activity, "偏移设置已保存", Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
            // Reached for empty text, a bare sign, decimals such as "3.5", or values beyond the
            // int range.
            Toast.makeText(activity, "保存失败：数值异常", Toast.LENGTH_SHORT).show();
        }
    }
    public OffsetSaveListener(settingActivity activity, TextView verticalEdit2, TextView horizontalEdit2) {
        this.activity = activity;
        this.verticalEdit = verticalEdit2;
        this.horizontalEdit = horizontalEdit2;
    }
}
