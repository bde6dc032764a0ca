package com.example.tools;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The price-tag screens' activity stack: a screen that opens another puts itself here, and
 * finishActivity closes a screen and takes it off the stack.
 */
public class ChangeActivityFunc {
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();

    public static void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }
}
