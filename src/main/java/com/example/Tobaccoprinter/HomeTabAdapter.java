/*
 * Supplies the two pages of a ViewPager2 home screen. Position 0 builds the print-record fragment,
 * position 1 builds the saved-templates fragment, and any other position falls back to the
 * print-record fragment. Item ids equal positions, so containsItem accepts exactly ids 0 and 1,
 * and getTabTitle gives the matching label for a tab strip.
 */
package com.example.Tobaccoprinter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * 首页TabLayout的适配器，用于管理Fragment
 */
public class HomeTabAdapter extends FragmentStateAdapter {

    private static final String TAG = "HomeTabAdapter";

    public HomeTabAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                // 打印记录Tab（默认）
                fragment = PrintRecordFragment.newInstance();
                Log.d(TAG, "创建PrintRecordFragment，position=" + position);
                break;
            case 1:
                // 我保存的模板Tab
                fragment = RecentTemplatesFragment.newInstance();
                Log.d(TAG, "创建RecentTemplatesFragment，position=" + position);
                break;
            default:
                // 默认返回打印记录Fragment
                fragment = PrintRecordFragment.newInstance();
                Log.d(TAG, "创建默认PrintRecordFragment，position=" + position);
                break;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // This count must stay in step with the cases in createFragment and getTabTitle, since
        // each position from 0 to count-1 needs both a fragment and a title.
        return 2; // 两个Tab
    }

    @Override
    public long getItemId(int position) {
        // FragmentStateAdapter uses these ids to save and restore each page's fragment state, so a
        // stable id per position keeps each tab's fragment tied to it.
        return position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // Must agree with getItemId: with a count of 2, only ids 0 and 1 pass.
        return itemId >= 0 && itemId < getItemCount();
    }

    /**
     * 获取Tab标题
     */
    public String getTabTitle(int position) {
        // Positions outside 0–1 get an empty title rather than an exception.
        switch (position) {
            case 0:
                return "打印记录";
            case 1:
                return "我保存的模板";
            default:
                return "";
        }
    }
}
