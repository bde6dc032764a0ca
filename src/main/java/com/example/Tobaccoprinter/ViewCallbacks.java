package com.example.Tobaccoprinter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import util.LogHelper;

/* Shared callback that dispatches to the component it was created for. */
public final class ViewCallbacks implements DiscoveredDeviceAdapter.OnDeviceClickListener, NavigationBarView.OnItemSelectedListener, TabLayoutMediator.TabConfigurationStrategy, SwipeRefreshLayout.OnRefreshListener, ViewUtils.OnApplyWindowInsetsListener, OnApplyWindowInsetsListener, AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    /**
     * Every callback casts this to its own expected type, so an instance only works for the
     * callback that matches the object it was built with; a mismatch throws ClassCastException.
     */
    public final Object target;

    public ViewCallbacks(Object obj) {
        this.target = obj;
    }

    @Override // com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Only valid when this instance was created for a HomeActivity.
        HomeActivity activity = (HomeActivity) this.target;
        int itemId = menuItem.getItemId();
        LogHelper.logValue("Bottom nav item selected: ", itemId, "HomeActivity");
        Fragment fragment;
        // Bottom navigation menu item ids
        if (itemId == 2131231405) {
            fragment = new HomeFragment();
            activity.loadFragment(fragment);
        } else if (itemId == 2131231408) {
            fragment = new TemplatesFragment();
            Bundle bundle = new Bundle();
            // targetTabIndex is read here before the reset at the end of the method, so the
            // requested tab applies to this selection only.
            bundle.putInt("TARGET_TAB_INDEX", activity.targetTabIndex);
            if (activity.pendingSearchQuery != null) {
                LogHelper.logMessage(LogHelper.startMessage("Passing pending search query to TemplatesFragment: "), activity.pendingSearchQuery, "HomeActivity");
                bundle.putString("SEARCH_QUERY", activity.pendingSearchQuery);
                // The query is consumed once; clearing it keeps a later templates selection from
                // applying it again.
                activity.pendingSearchQuery = null;
            }
            fragment.setArguments(bundle);
            activity.loadFragment(fragment);
        } else if (itemId == 2131231407) {
            // Opens ActivitySetWin instead of loading a fragment, but still counts as handled and
            // still resets targetTabIndex.
            activity.startActivity(new Intent(activity, ActivitySetWin.class));
        } else {
            // An unknown id returns false, which leaves the item unselected and skips the
            // targetTabIndex reset below.
            if (itemId != 2131231406) {
                return false;
            }
            fragment = new MyFragment();
            activity.loadFragment(fragment);
        }
        // Reset the requested templates tab for the next selection
        activity.targetTabIndex = 1;
        return true;
    }

    @Override // com.example.Tobaccoprinter.DiscoveredDeviceAdapter.OnDeviceClickListener
    public final void onDeviceClick(DeviceDiscoveryActivity.DiscoveredDevice discoveredDevice) {
        DeviceDiscoveryActivity activity = (DeviceDiscoveryActivity) this.target;
        Log.d("DeviceDiscoveryActivity", "用户选择设备: " + discoveredDevice.deviceName + " [" + discoveredDevice.address + "]");
        // Scanning stops before the result is set and the activity finishes.
        activity.stopScanning();
        Intent intent = new Intent();
        intent.putExtra("device_name", discoveredDevice.deviceName);
        intent.putExtra("device_address", discoveredDevice.address);
        intent.putExtra("device_paired", discoveredDevice.bonded);
        // -1 is Activity.RESULT_OK; the caller gets the name, address and paired flag as extras.
        activity.setResult(-1, intent);
        activity.finish();
    }

    @Override // androidx.core.view.accessibility.AccessibilityManagerCompat.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean z) {
        ViewGroup searchBar = (SearchBar) this.target;
        // The bar is focusable in touch mode only while touch exploration is on.
        searchBar.setFocusableInTouchMode(z);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        SearchView.g((SearchView) this.target, view, windowInsetsCompat);
        // The insets are returned unchanged after the SearchView handles them.
        return windowInsetsCompat;
    }

    @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        // Delegates tab setup to HomeFragment for each position the mediator creates.
        HomeFragment.configureTab((HomeFragment) this.target, tab, i);
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        // Delegates the pull-to-refresh action to the fragment.
        IndustryTemplatesFragment.onSwipeRefresh((IndustryTemplatesFragment) this.target);
    }

    @Override // com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat, ViewUtils.RelativePadding relativePadding) {
        SearchView searchView = (SearchView) this.target;
        // Swap start and end padding in right-to-left layouts
        boolean rtl = ViewUtils.l(searchView.l0);
        int left = rtl ? relativePadding.c : relativePadding.a;
        int right = rtl ? relativePadding.a : relativePadding.c;
        searchView.l0.setPadding(windowInsetsCompat.g() + left, relativePadding.b, windowInsetsCompat.h() + right, relativePadding.d);
        return windowInsetsCompat;
    }
}
