/*
 * Custom view showing a paged banner carousel with dot indicators that advances one page every
 * 3000 ms and pauses while the user drags. setBannerItems stores the list, rebuilds the adapter
 * and page callback via setupViewPager and creates one dot per item; the callback keeps the dots
 * in sync with the selected page and toggles userScrolling around startAutoScroll and
 * stopAutoScroll. Timing runs on a main-looper Handler whose queue is cleared when the view leaves
 * the window. Clicks go to bannerClickListener, a BannerClickListener by default.
 */
package com.example.Tobaccoprinter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.adapter.BannerAdapter;
import com.example.Tobaccoprinter.model.BannerItem;
import com.example.Tobaccoprinter.utils.TaobaoLinkHandler;

import java.util.ArrayList;
import java.util.List;

public class BannerCarouselView extends FrameLayout {
    public BannerAdapter adapter;
    /**
     * Kept so stopAutoScroll can remove exactly the pending tick.
     */
    public Runnable autoScrollRunnable;
    /**
     * Prevents a second loop from starting, and is checked on every tick so clearing it ends the
     * loop.
     */
    public boolean autoScrolling = false;
    public BannerAdapter.OnBannerClickListener bannerClickListener;
    public List<BannerItem> bannerItems;
    public LinearLayout indicatorContainer;
    public List<ImageView> indicatorViews;
    public Handler handler;
    public TaobaoLinkHandler linkHandler;
    public ViewPager2 viewPager;
    /**
     * Set while the user drags; read by the callback and by AutoScrollRunnable to decide whether
     * to restart.
     */
    public boolean userScrolling = false;
    /**
     * Kept so setupViewPager can unregister the previous callback before adding a new one.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public BannerCarouselView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BannerCarouselView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Inflating with attachToRoot true puts the layout's children inside this view, so the
        // findViewById calls below can locate the pager and indicator container.
        LayoutInflater.from(context).inflate(R.layout.banner_carousel_container, this, true);
        this.viewPager = (ViewPager2) findViewById(R.id.banner_viewpager);
        this.indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        this.handler = new Handler(Looper.getMainLooper());
        this.indicatorViews = new ArrayList<>();
        this.bannerItems = new ArrayList<>();
        this.linkHandler = new TaobaoLinkHandler(context);
        this.bannerClickListener = new BannerClickListener(this);
    }

    public void setBannerItems(List<BannerItem> list) {
        // An empty or null list hides the view and returns early, leaving the previous items,
        // adapter and dots in place.
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.bannerItems = list;
        setupViewPager();
        // Old dots are removed first, so repeated calls don't pile up indicators.
        this.indicatorContainer.removeAllViews();
        this.indicatorViews.clear();
        if (this.bannerItems != null && !this.bannerItems.isEmpty()) {
            for (int i = 0; i < this.bannerItems.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                // Each dot is 8 dp square, and every dot after the first gets an 8 dp left gap; at
                // density 2.0 that is 16 px dots 16 px apart.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
                if (i > 0) {
                    layoutParams.leftMargin = dpToPx(8);
                }
                imageView.setLayoutParams(layoutParams);
                this.indicatorContainer.addView(imageView);
                this.indicatorViews.add(imageView);
            }
            updateIndicators(0);
        }
    }

    /**
     * The adapter takes the listener at construction, so an existing adapter is rebuilt to use the
     * new one; before any items are set the listener is only stored for the next setupViewPager.
     */
    public void setOnBannerClickListener(BannerAdapter.OnBannerClickListener onBannerClickListener) {
        this.bannerClickListener = onBannerClickListener;
        if (this.adapter != null) {
            setupViewPager();
        }
    }

    /**
     * A new adapter is built on each call; the previous page callback is unregistered first so
     * only one callback updates the dots.
     */
    public final void setupViewPager() {
        this.adapter = new BannerAdapter(getContext(), this.bannerItems, this.bannerClickListener);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOffscreenPageLimit(1);
        if (this.pageChangeCallback != null) {
            this.viewPager.unregisterOnPageChangeCallback(this.pageChangeCallback);
        }
        this.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            // Scroll state: 1 while the user drags, 0 once idle again
            @Override
            public void onPageScrollStateChanged(int i) {
                if (i == 1) {
                    BannerCarouselView.this.userScrolling = true;
                    BannerCarouselView.this.stopAutoScroll();
                } else if (i == 0 && BannerCarouselView.this.userScrolling) {
                    BannerCarouselView.this.userScrolling = false;
                    BannerCarouselView.this.handler.postDelayed(new AutoScrollRunnable(BannerCarouselView.this), 3000);
                }
            }

            // Selected page position
            @Override
            public void onPageSelected(int i) {
                BannerCarouselView.this.updateIndicators(i);
            }
        };
        this.viewPager.registerOnPageChangeCallback(this.pageChangeCallback);
    }

    public void startAutoScroll() {
        // Needs more than one item, and the autoScrolling flag stops a second call from starting a
        // parallel loop.
        if (!this.autoScrolling && this.bannerItems != null && this.bannerItems.size() > 1) {
            this.autoScrolling = true;
            this.autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (BannerCarouselView.this.viewPager != null && BannerCarouselView.this.adapter != null && BannerCarouselView.this.autoScrolling) {
                        // Wraps with modulo: with 3 items, position 2 goes to (2 + 1) % 3 = 0.
                        BannerCarouselView.this.viewPager.setCurrentItem((BannerCarouselView.this.viewPager.getCurrentItem() + 1) % BannerCarouselView.this.adapter.getItemCount(), true);
                        // Reposting itself forms the loop, which continues until autoScrolling is
                        // cleared or the callback is removed.
                        BannerCarouselView.this.handler.postDelayed(this, 3000);
                    }
                }
            };
            this.handler.postDelayed(this.autoScrollRunnable, 3000);
        }
    }

    public void stopAutoScroll() {
        // Clearing the flag first also stops a tick that has already started from reposting.
        this.autoScrolling = false;
        if (this.handler != null && this.autoScrollRunnable != null) {
            this.handler.removeCallbacks(this.autoScrollRunnable);
        }
    }

    /**
     * Only the dot whose index equals the position gets the selected drawable; a position outside
     * the list leaves every dot unselected.
     */
    public final void updateIndicators(int i) {
        if (this.indicatorViews != null && !this.indicatorViews.isEmpty()) {
            for (int i2 = 0; i2 < this.indicatorViews.size(); i2++) {
                this.indicatorViews.get(i2).setImageResource(i2 == i ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
        if (this.handler != null) {
            // Also drops AutoScrollRunnable tasks posted after drags, which stopAutoScroll does
            // not track.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public final int dpToPx(int i) {
        // Rounds dp times screen density: 8 dp at density 2.75 gives round(22.0) = 22 px.
        return Math.round(((float) i) * getContext().getResources().getDisplayMetrics().density);
    }
}
