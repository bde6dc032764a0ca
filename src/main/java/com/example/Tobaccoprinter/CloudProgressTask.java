package com.example.Tobaccoprinter;

// 在界面上显示云模板下载/更新进度

public final class CloudProgressTask implements Runnable {
    /**
     * Mode 0 expects an IndustryDownloadCallback and shows download progress, and any other
     * mode expects IndustryUpdateCallback. Other types throw ClassCastException. progress is
     * shown as given, without clamping.
     */
    public final int mode;
    public final Object callback;
    public final int progress;

    public CloudProgressTask(Object callback, int progress, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                IndustryDownloadCallback cb = (IndustryDownloadCallback) callback;
                IndustryTemplatesFragment.updateProgressDialogFor(cb.owner, "下载中... " + progress + "%");
                break;
            }
            default: {
                IndustryUpdateCallback cb = (IndustryUpdateCallback) callback;
                IndustryTemplatesFragment.updateProgressDialogFor(cb.owner, "更新中... " + progress + "%");
                break;
            }
        }
    }
}
