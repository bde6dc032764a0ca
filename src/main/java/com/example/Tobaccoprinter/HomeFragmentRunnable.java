/*
 * Lets HomeFragment post one of its scroll, focus, button-selection or cache-clearing actions as a
 * Runnable, chosen by kind and forwarded to a static HomeFragment method. Kinds 0 to 4 are
 * explicit, and any other value clears the Glide disk cache.
 */
package com.example.Tobaccoprinter;

public final class HomeFragmentRunnable implements Runnable {
    public final int kind;
    public final HomeFragment fragment;

    public HomeFragmentRunnable(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HomeFragment.runHalfPageScroll(fragment);
                break;

            case 1:
                HomeFragment.requestButtonFocus(fragment);
                break;

            case 2:
                HomeFragment.selectBluetoothButton(fragment);
                break;

            case 3:
                HomeFragment.runBounceScrollWithReturn(fragment);
                break;

            case 4:
                HomeFragment.runBounceScrollToTop(fragment);
                break;
            default:
                HomeFragment.clearGlideDiskCache(fragment);
                break;
        }
    }
}
