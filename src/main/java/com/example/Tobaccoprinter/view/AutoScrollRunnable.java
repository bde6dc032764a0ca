/*
 * Task posted 3000 ms after a user drag ends; it restarts carousel auto-scrolling unless
 * userScrolling shows the user is dragging again.
 */
package com.example.Tobaccoprinter.view;

public final class AutoScrollRunnable implements Runnable {
    public final BannerCarouselView carouselView;

    public AutoScrollRunnable(BannerCarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public final void run() {
        BannerCarouselView carouselView = this.carouselView;
        if (!carouselView.userScrolling) {
            carouselView.startAutoScroll();
        }
    }
}
