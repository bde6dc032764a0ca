/*
 * Hosts two child fragments, an industry template list and a personal template list, behind a pair
 * of text tabs that swap them inside one container. onCreateView inflates the layout, creates each
 * child once and wires the tab clicks. It then reads optional arguments: TARGET_TAB_INDEX picks
 * the first tab, and SEARCH_QUERY is passed on after a delay, only with the industry tab. Every
 * switch pairs selectFragment, which replaces the container content through the child fragment
 * manager, with updateTabStyles, which recolours both tabs. The lifecycle overrides wrap their
 * super calls in try/catch and log failures.
 */
package com.example.Tobaccoprinter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class TemplatesFragment extends Fragment {
    private static final String TAG = "TemplatesFragment";
    private LinearLayout tabLayout;
    private TextView tabIndustry;
    private TextView tabMy;
    private FrameLayout fragmentContainer;

    /**
     * These are kept across view recreations. onCreateView only builds a child when its field is
     * null, so returning to this fragment reuses the same instances until onDestroy clears them.
     */
    private MyTemplatesFragment myTemplatesFragment;
    private IndustryTemplatesFragment industryTemplatesFragment;

    public TemplatesFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Log.d(TAG, "onCreateView() called");
            // Without a context the layout cannot be inflated, and returning null leaves this
            // fragment with no view.
            if (!isAdded() || getContext() == null) {
                Log.w(TAG, "Fragment not properly attached in onCreateView()");
                return null;
            }
            
            View view = inflater.inflate(R.layout.fragment_templates, container, false);
    
            // 获取视图引用
            tabLayout = view.findViewById(R.id.tabLayout);
            tabIndustry = view.findViewById(R.id.tabIndustry);
            tabMy = view.findViewById(R.id.tabMy);
            // The container's id is the target of every replace in selectFragment, so
            // fragment_templates must define it.
            fragmentContainer = view.findViewById(R.id.fragment_container);
    
            // 创建碎片实例
            if (industryTemplatesFragment == null) {
                industryTemplatesFragment = new IndustryTemplatesFragment();
            }
            
            if (myTemplatesFragment == null) {
                myTemplatesFragment = new MyTemplatesFragment();
            }

            // 设置标签点击事件
            setupTabClickListeners();
    
            // 初始化为显示"我的模板"
            int initialTab = 0;
            String searchQuery = null;

            // 检查是否有参数需要选择特定标签
            if (getArguments() != null) {
                // Only the value 1 selects the industry tab. A missing key, 0 or any other number
                // falls through to the personal templates.
                initialTab = getArguments().getInt("TARGET_TAB_INDEX", 0);
                searchQuery = getArguments().getString("SEARCH_QUERY");
            }
            
            Log.d(TAG, "onCreate with tabIndex: " + initialTab + ", searchQuery: " + searchQuery);

            // 设置初始标签和显示对应内容
            if (initialTab == 1) {
                // 选择行业模板标签
                selectFragment(industryTemplatesFragment);
                updateTabStyles(true);
                
                // 再处理搜索查询
                if (searchQuery != null && !searchQuery.trim().isEmpty()) {
                    Log.d(TAG, "Setting search query on industry fragment: " + searchQuery);
                    
                    // 延迟300ms后再设置搜索关键词
                    final String finalSearchQuery = searchQuery;
                    // commit() in selectFragment only schedules the replace, so the query is
                    // handed over 300 ms later on the main thread, giving the child time to be
                    // added first. An empty or blank query is never posted.
                    new Handler(Looper.getMainLooper()).postDelayed(new IndustryNotifyTask(this, finalSearchQuery, 9), 300);
                }
            } else {
                // 默认选择我的模板标签
                selectFragment(myTemplatesFragment);
                updateTabStyles(false);
            }

            return view;
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreateView(): " + e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            Log.d(TAG, "onStart() called");
        } catch (Exception e) {
            Log.e(TAG, "Error in onStart(): " + e.getMessage(), e);
            // 再次尝试调用父类方法
            try {
                super.onStart();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onStart(): " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            Log.d(TAG, "onResume() called");
            
            // 安全检查，确保Fragment仍然正常附加
            if (!isAdded() || getContext() == null) {
                Log.w(TAG, "Fragment not properly attached in onResume()");
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume(): " + e.getMessage(), e);
            // 再次尝试调用父类方法
            try {
                super.onResume();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onResume(): " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onPause() {
        try {
            Log.d(TAG, "onPause() called");
            super.onPause();
        } catch (Exception e) {
            Log.e(TAG, "Error in onPause(): " + e.getMessage(), e);
            // 再次尝试调用父类方法
            try {
                super.onPause();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onPause(): " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onStop() {
        try {
            Log.d(TAG, "onStop() called");
            super.onStop();
        } catch (Exception e) {
            Log.e(TAG, "Error in onStop(): " + e.getMessage(), e);
            // 再次尝试调用父类方法
            try {
                super.onStop();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onStop(): " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // After this, setSearchQuery and onSearchQueryReceived find no child and do nothing.
            Log.d(TAG, "onDestroy() called");
            
            // 清理资源
            industryTemplatesFragment = null;
            myTemplatesFragment = null;
            
            super.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy(): " + e.getMessage(), e);
            // 再次尝试调用父类方法
            try {
                super.onDestroy();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onDestroy(): " + ex.getMessage(), ex);
            }
        }
    }

    
    /**
     * Forwards a query to the industry child only while that child exists and this fragment is
     * added; otherwise the query is dropped. Any exception from the child is logged, not thrown.
     * Unlike setSearchQuery, it does not switch tabs.
     */
    static void onSearchQueryReceived(TemplatesFragment fragment, String query) {
        try {
            // 确保子Fragment已创建并且Fragment处于有效状态
            if (fragment.industryTemplatesFragment != null && fragment.isAdded()) {
                fragment.industryTemplatesFragment.setSearchQuery(query);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting search query: " + e.getMessage(), e);
        }
    }

    /**
     * 设置选项卡点击监听器
     */
    private void setupTabClickListeners() {
        // 行业模板标签点击监听
        tabIndustry.setOnClickListener(v -> {
            // 切换到行业模板Fragment
            selectFragment(industryTemplatesFragment);
            // 更新标签样式
            updateTabStyles(true);
        });
        
        // 我的模板标签点击监听
        tabMy.setOnClickListener(v -> {
            // 切换到我的模板Fragment
            selectFragment(myTemplatesFragment);
            // 更新标签样式
            updateTabStyles(false);
        });
    }
    
    /**
     * 选择要显示的Fragment
     * @param fragment 要显示的Fragment
     */
    private void selectFragment(Fragment fragment) {
        try {
            // isAdded is checked first so getChildFragmentManager is not called while detached,
            // where it throws.
            if (!isAdded() || getChildFragmentManager() == null) {
                Log.w(TAG, "Cannot select fragment - Fragment not properly attached");
                return;
            }
            
            getChildFragmentManager().beginTransaction()
                    .replace(fragmentContainer.getId(), fragment)
                    .commit();
        } catch (Exception e) {
            Log.e(TAG, "Error selecting fragment: " + e.getMessage(), e);
        }
    }
    
    /**
     * 更新标签样式
     * @param isIndustrySelected 是否选中行业模板标签
     */
    private void updateTabStyles(boolean isIndustrySelected) {
        // 选中状态
        if (isIndustrySelected) {
            // The active tab gets colorTabActive with white text and the other gets grey. Both
            // tabs are set on every call, so the styles never depend on the previous state.
            tabIndustry.setBackgroundColor(getResources().getColor(R.color.colorTabActive));
            tabIndustry.setTextColor(Color.WHITE);
            tabMy.setBackgroundColor(Color.parseColor("#DDDDDD"));
            tabMy.setTextColor(Color.parseColor("#666666"));
        } else {
            // 我的模板选中状态
            tabIndustry.setBackgroundColor(Color.parseColor("#DDDDDD"));
            tabIndustry.setTextColor(Color.parseColor("#666666"));
            tabMy.setBackgroundColor(getResources().getColor(R.color.colorTabActive));
            tabMy.setTextColor(Color.WHITE);
        }
    }

    /**
     * Unlike the delayed path in onCreateView, this switches to the industry tab and passes the
     * query at once. Before the first onCreateView or after onDestroy the child is null and the
     * call does nothing.
     */
    public void setSearchQuery(String query) {
        if (industryTemplatesFragment != null) {
            selectFragment(industryTemplatesFragment);
            updateTabStyles(true);
            industryTemplatesFragment.setSearchQuery(query);
        }
    }
}
