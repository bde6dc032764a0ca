package com.example.Tobaccoprinter;

import android.widget.EditText;

/** Small helpers for input fields and progress figures. */
public class MiscUtils {

    /** Whether the field's text is exactly {@code text}. */
    public static boolean isTextEqual(EditText input, String text) {
        return input.getText().toString().equals(text);
    }

    /** The builder's text followed by the field's text. */
    public static String appendEditText(EditText input, StringBuilder builder) {
        return builder.append(input.getText().toString()).toString();
    }

    /** {@code value * scale / divisor + offset}: maps 0..divisor onto offset..offset+scale. */
    public static int scaleAndOffset(int value, int scale, int divisor, int offset) {
        return value * scale / divisor + offset;
    }
}
