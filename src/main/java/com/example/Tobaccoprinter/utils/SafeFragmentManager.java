/*
 * Replaces the fragment in a container through a FragmentManager transaction and reports the
 * outcome as a boolean, logging exceptions instead of throwing them. replaceFragment checks its
 * arguments, logs the request through logFragmentOperation, then builds and commits the
 * transaction; its inner and outer catches both end in false.
 */
package com.example.Tobaccoprinter.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SafeFragmentManager {
    public static boolean replaceFragment(FragmentManager fragmentManager, int i, Fragment fragment) {
        try {
            if (fragmentManager == null) {
                Log.e("SafeFragmentManager", "FragmentManager is null");
                return false;
            }
            if (fragment == null) {
                Log.e("SafeFragmentManager", "Fragment is null");
                return false;
            }
            // Logging happens before the transaction, so the recorded lifecycle state is the
            // fragment's state at the time of the request.
            logFragmentOperation("REPLACE", fragment);
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.replace(i, fragment);
            try {
                // commit() can throw IllegalStateException once the host has saved its state; that
                // case lands here and returns false rather than crashing.
                beginTransaction.commit();
                Log.d("SafeFragmentManager", "Fragment transaction committed successfully");
                return true;
            } catch (Exception e) {
                Log.e("SafeFragmentManager", "Fragment transaction failed", e);
                return false;
            }
        } catch (Exception e2) {
            Log.e("SafeFragmentManager", "Safe replace fragment failed", e2);
            return false;
        }
    }

    /**
     * Its own try keeps a failure while reading the class name or lifecycle state from reaching
     * the caller.
     */
    public static void logFragmentOperation(String str, Fragment fragment) {
        try {
            Log.d("SafeFragmentManager", String.format("Operation: %s, Fragment: %s, State: %s", str, fragment.getClass().getSimpleName(), fragment.getLifecycle().getCurrentState().toString()));
        } catch (Exception e) {
            Log.e("SafeFragmentManager", "Failed to log fragment operation", e);
        }
    }
}
