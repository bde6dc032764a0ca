/*
 * Fragment for the "my" page. It inflates fragment_my, shows the app version, and attaches click
 * listeners to up to three menu rows. The version comes from the package manager, with fixed text
 * shown if the lookup fails. Menu actions either open webviewActivity with `url` and `title`
 * extras or toast a service phone number. The inner FragmentClickListener and the static helpers
 * are two further routes into those same private actions.
 */
package com.example.Tobaccoprinter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.normefen.LeYinPrint.webviewActivity;

public class MyFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation so findViewById can reach the layout's children.
        setupVersionDisplay(view);

        // 直接设置点击事件监听器
        setupClickListeners(view);
    }

    /**
     * 设置所有点击事件监听器
     */
    private void setupClickListeners(View rootView) {
        // 查找布局中的子项
        android.widget.LinearLayout menuSetting = rootView.findViewById(R.id.menu_setting);
        android.widget.LinearLayout menuAgreement = rootView.findViewById(R.id.menu_agreement);
        android.widget.LinearLayout menuFeedback = rootView.findViewById(R.id.menu_feedback);

        // 设置点击监听器
        if (menuSetting != null) {
            // Each row is only wired when the layout contains it; a missing id returns null and is
            // skipped. The codes 0, 1 and 2 are interpreted by MyFragmentClickListener.
            menuSetting.setOnClickListener(new MyFragmentClickListener(this, 0));
        }
        if (menuAgreement != null) {
            menuAgreement.setOnClickListener(new MyFragmentClickListener(this, 1));
        }
        if (menuFeedback != null) {
            menuFeedback.setOnClickListener(new MyFragmentClickListener(this, 2));
        }
    }

    private void setupVersionDisplay(View rootView) {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        if (tvVersion != null) {
            try {
                // Called from onViewCreated, when the fragment is attached, so getActivity()
                // returns the host activity here.
                String versionName = getActivity()
                        .getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0)
                        .versionName;
                tvVersion.setText("版本 " + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // Used only when the package's own name cannot be found by the package manager.
                tvVersion.setText("版本 1.0.0");
            }
        }
    }

    /**
     * 点击监听器内部类/包装类
     */
    private static class FragmentClickListener implements View.OnClickListener {
        /**
         * Holds a strong reference to the fragment for as long as the listener is attached to a
         * view.
         */
        private final MyFragment fragment;
        private final int menuType;

        public FragmentClickListener(MyFragment fragment, int clickType) {
            this.fragment = fragment;
            this.menuType = clickType;
        }

        @Override
        public void onClick(View v) {
            // Maps 0 to the user agreement, 1 to the privacy policy and 2 to the phone toast; any
            // other value does nothing.
            switch (menuType)
            {
                case 0:
                    fragment.showUserAgreement(v);
                    break;
                case 1:
                    fragment.showPrivacyPolicy(v);
                    break;
                case 2:

                    fragment.showServicePhone(v);
                    break;
            }

        }
    }
    /**
     * Package-private static entry points that forward to the private show methods, so other code
     * in this package can trigger them with a fragment instance.
     */
    static void onUserAgreementClick(MyFragment fragment, View view) {
        fragment.showUserAgreement(view);
    }

    static void onPrivacyClick(MyFragment fragment, View view) {
        fragment.showPrivacyPolicy(view);
    }

    static void onServiceClick(MyFragment fragment, View view) {
        fragment.showServicePhone(view);
    }

    /**
     * 显示客服电话
     */
    private void showServicePhone(View view) {
        // Uses the long toast duration; the view argument is unused.
        Toast.makeText(getActivity(), "客服电话：" + "100-0000-0000", Toast.LENGTH_LONG).show();
    }
    /**
     * 显示用户协议
     */
    private void showUserAgreement(View view) {
        android.content.Intent intent = new android.content.Intent(getActivity(), webviewActivity.class);
        // The page address and the screen title travel as string extras under the keys `url` and
        // `title`.
        intent.putExtra("url", "https://www.labelprint.example/UserAgreement.html");
        intent.putExtra("title", "用户协议");
        startActivity(intent);
    }

    /**
     * 显示隐私政策
     */
    private void showPrivacyPolicy(View view) {
        // Same pattern as the user agreement, differing only in the address and title passed.
        android.content.Intent intent = new android.content.Intent(getActivity(), webviewActivity.class);
        intent.putExtra("url", "https://www.labelprint.example/PrivacyPolicy.html");
        intent.putExtra("title", "隐私政策");
        startActivity(intent);
    }
}
