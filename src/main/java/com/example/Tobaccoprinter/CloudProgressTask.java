package com.example.Tobaccoprinter;

// 在界面上显示云模板下载/更新进度

public final class CloudProgressTask implements Runnable {
    /**
     * Mode 0 expects an IndustryTemplatesFragment$2 and shows download progress, and any other
     * mode expects IndustryTemplatesFragment$3. Other types throw ClassCastException. progress is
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
                IndustryTemplatesFragment$2 cb = (IndustryTemplatesFragment$2) callback;
                IndustryTemplatesFragment.updateProgressDialogFor(cb.this$0, "下载中... " + progress + "%");
                break;
            }
            default: {
                IndustryTemplatesFragment$3 cb = (IndustryTemplatesFragment$3) callback;
                IndustryTemplatesFragment.updateProgressDialogFor(cb.this$0, "更新中... " + progress + "%");
                break;
            }
        }
    }
}
