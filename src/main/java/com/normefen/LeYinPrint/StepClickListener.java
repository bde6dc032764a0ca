package com.normefen.LeYinPrint;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class StepClickListener implements View.OnClickListener {
    public final int type;
    public final Object target; // 可接收 TextView 或 MaterialDatePicker

    public StepClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Types 0 and 1 step the vertical field up and down, 2 and 3 the horizontal one. Any other
        // type is treated as the date-picker toggle.
        switch (type) {
            case 0:
                TextView verticalEdit = (TextView) this.target;
                final int NO_VALUE = settingActivity.NO_VALUE;
                // The field must hold a valid int, or parseInt throws inside the click handler. At
                // Integer.MAX_VALUE the +1 wraps to Integer.MIN_VALUE.
                verticalEdit.setText(String.valueOf(Integer.parseInt(verticalEdit.getText().toString()) + 1));
                break;
            case 1:
                TextView verticalEdit2 = (TextView) this.target;
                final int NO_VALUE2 = settingActivity.NO_VALUE;
                verticalEdit2.setText(String.valueOf(Integer.parseInt(verticalEdit2.getText().toString()) - 1));
                break;
            case 2:
                TextView horizontalEdit = (TextView) this.target;
                final int NO_VALUE3 = settingActivity.NO_VALUE;
                horizontalEdit.setText(String.valueOf(Integer.parseInt(horizontalEdit.getText().toString()) + 1));
                break;
            case 3:
                TextView horizontalEdit2 = (TextView) this.target;
                final int NO_VALUE4 = settingActivity.NO_VALUE;
                horizontalEdit2.setText(String.valueOf(Integer.parseInt(horizontalEdit2.getText().toString()) - 1));
                break;
            default:
                MaterialDatePicker<?> model = (MaterialDatePicker<?>) this.target;
                // The target must be a MaterialDatePicker here; the cast fails otherwise. The
                // picker's header toggle does the switch itself (confirm button enabled by the
                // selection, toggle state, input mode, description, picker fragment); those members
                // are private in the library, so the toggle is clicked through its view.
                model.requireView().findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
                break;
        }
    }
}
