/*
 * Runs one of five deferred UI actions, chosen by taskId, casting target to the type that action
 * needs, so a single Runnable class can be posted for several callbacks. Ids 0 to 3 each have
 * their own case. Any other id falls to the default, which treats target as a MyTemplatesFragment.
 * A taskId paired with the wrong kind of target fails with ClassCastException when run executes.
 */
package com.example.Tobaccoprinter;

import android.widget.Toast;

public final class DeferredTaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public DeferredTaskRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                ((DeviceDiscoveryPermissionCallback) this.target).owner.finish();
                break;
            }
            case 1: {
                IndustryDownloadCallback callback = (IndustryDownloadCallback) target;
                Toast.makeText(callback.owner.getContext(), "模板下载成功", Toast.LENGTH_SHORT).show();
                IndustryTemplatesFragment.reloadData(callback.owner);
                break;
            }
            case 2: {
                IndustryUpdateCallback callback = (IndustryUpdateCallback) target;
                Toast.makeText(callback.owner.getContext(), "模板更新成功", Toast.LENGTH_SHORT).show();
                IndustryTemplatesFragment.reloadData(callback.owner);
                break;
            }
            case 3: {
                IndustryTemplatesFragment.showNoResultsToast((IndustryTemplatesFragment) target);
                break;
            }
            default: {
                MyTemplatesFragment.clearGlideDiskCacheFromFragment((MyTemplatesFragment) target);
                break;
            }
        }
    }
}
