package com.baidu.b.a;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/** Small text, file and error-report helpers shared by the screens. */
public class l {

    /** Whether the last {@code n} characters of {@code text} are {@code suffix}. */
    public static boolean s(String text, int n, String suffix) {
        return text.length() >= n && text.substring(text.length() - n).equals(suffix);
    }

    /** Whether a file or folder exists at {@code path}. */
    public static boolean r(String path) {
        return new File(path).exists();
    }

    /** The text of an input field. */
    public static String b(EditText input) {
        return input.getText().toString();
    }

    /** The message of {@code e} after the given prefix. */
    public static String c(Exception e, StringBuilder prefix) {
        return prefix.append(e.getMessage()).toString();
    }

    /** Logs {@code e} as an error under {@code tag}, its message after the given prefix. */
    public static void m(Exception e, StringBuilder prefix, String tag) {
        Log.e(tag, c(e, prefix), e);
    }

    /** Logs {@code e} as {@link #m} does and shows {@code toast} for {@code duration}. */
    public static void n(Exception e, StringBuilder prefix, String tag, Exception cause, Context context,
                         String toast, int duration) {
        Log.e(tag, c(e, prefix), cause);
        Toast.makeText(context, toast, duration).show();
    }
}
