/*
 * Forwards a click to one of three static MyFragment handlers, chosen by the type given at
 * construction: 0 and 1 pick the first two, and every other value picks the third, passing along
 * the fragment and the clicked view.
 */
package com.example.Tobaccoprinter;

import android.view.View;

/**
 * MyFragment点击监听器
 */
public final class MyFragmentClickListener implements View.OnClickListener {
    public final int action;
    public final MyFragment fragment;

    // 构造函数
    public MyFragmentClickListener(MyFragment fragment, int type) {
        this.action = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                MyFragment.onUserAgreementClick(fragment, v);
                break;
            case 1:
                MyFragment.onPrivacyClick(fragment, v);
                break;
            default:
                MyFragment.onServiceClick(fragment, v);
                break;
        }
    }

}
