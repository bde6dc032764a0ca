/*
 * Handles clicks for six kinds of buttons across several screens, choosing the action by kind and
 * casting target to the owner it needs. The actions are: opening a product page in an installed
 * app or else the browser, returning a chosen icon to the calling activity, closing the icon
 * selector, showing the element-type selection fragment, and passing scan and manage clicks on to
 * static fragment handlers.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.ui.ElementTypeSelectionFragment;

/**
 * 通用的点击事件监听器，用于处理简单的操作
 */
public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; 0 to 4 are explicit and any other value goes to the
     * manage-button handler.
     */
    public final int kind;
    public final Object target;

    public ActivityClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ActivityModel activity = ((ActivityModel.MyAdapter) target).activity;
                try {
                    PackageManager packageManager = activity.getPackageManager();
                    Intent intent = new Intent();
                    // The probe intent names an explicit component, so queryIntentActivities
                    // returns a match only if that app's package is installed.
                    intent.setComponent(new ComponentName("com.taobao.taobao", "com.taobao.tao.welcome.Welcome"));
                    // 已安装淘宝客户端时直接用客户端打开，否则交给浏览器
                    if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL).size() > 0) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse("https://item.taobao.com/item.htm?id=100000000000"));
                        // Restricting the view intent to the app's package makes the app, not a
                        // browser, open the page; NEW_TASK is added because the page opens in
                        // another app's task.
                        viewIntent.setPackage("com.taobao.taobao");
                        viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(viewIntent);
                    } else {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse("https://item.taobao.com/item.htm?id=100000000000"));
                        activity.startActivity(viewIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity,
                            "\u6253\u5f00\u94fe\u63a5\u65f6\u51fa\u73b0\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                IconSelectorActivity.IconGridAdapter.IconViewHolder holder =
                        (IconSelectorActivity.IconGridAdapter.IconViewHolder) target;
                int position = holder.getBindingAdapterPosition();
                // The holder can be unbound by the time the click arrives; NO_POSITION then means
                // there is no icon to return, so the click is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    IconSelectorActivity.IconGridAdapter adapter =
                            (IconSelectorActivity.IconGridAdapter) holder.getBindingAdapter();
                    Activity activity = (Activity) holder.itemView.getContext();
                    String path = adapter.icons.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("icon_path", path);
                    // Strips the folder and the last extension, e.g. "icons/food/apple.png" gives
                    // fileName "apple.png", dotIndex 5 and name "apple"; a path with no slash
                    // keeps the whole string, and ".hidden" has dotIndex 0 so it stays unchanged.
                    String fileName = path.substring(path.lastIndexOf('/') + 1);
                    int dotIndex = fileName.lastIndexOf('.');
                    intent.putExtra("icon_name", dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName);
                    // The result must be set before finish so the caller receives RESULT_OK with
                    // icon_path and icon_name.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
            }
            case 2:
                ((IconSelectorActivity) target).finish();
                break;
            case 3:
                IndustryTemplatesFragment.onScanButtonClick((IndustryTemplatesFragment) target, view);
                break;
            case 4: {
                FragmentActivity activity = (MainActivity) target;
                ElementTypeSelectionFragment fragment = ElementTypeSelectionFragment.newInstance();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // Replaces whatever fragment sits in the container with the literal resource id;
                // addToBackStack lets the back button restore the previous fragment.
                transaction.replace(2131231207, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            default:
                RecentTemplatesFragment.onManageButtonClick((RecentTemplatesFragment) target, view);
                break;
        }
    }
}
