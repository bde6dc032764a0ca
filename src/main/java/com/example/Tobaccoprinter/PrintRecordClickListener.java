/*
 * Click handler for one print record row. The fragment and record are fixed at construction, and
 * onClick forwards both, plus the tapped view, to the fragment. Code 0 previews, code 1 handles
 * the operation button, and any other code reprints.
 */
package com.example.Tobaccoprinter;

import android.view.View;

/**
 * PrintRecordFragment 中打印记录列表项视图的多处 OnClickListener 回调，按 action 分支。
 */
public final class PrintRecordClickListener implements View.OnClickListener {

    public final PrintRecordFragment fragment;
    public final PrintRecord record;
    public final int action;

    public PrintRecordClickListener(PrintRecordFragment fragment, PrintRecord record, int action) {
        this.fragment = fragment;
        this.record = record;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
switch (action) {
            case 0:
                fragment.onPreviewClicked(record, v);
                break;
            case 1:
                fragment.onOperationButtonClicked(record, v);
                break;
            // Every code other than 0 and 1 lands here, so a new code reprints unless it gets its
            // own case.
            default:
                fragment.onReprintClicked(record, v);
                break;
        }

    }
}
