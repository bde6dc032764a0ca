package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 打印记录页的确认按钮：清空全部记录（置顶的也删除）。
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final PrintRecordActivity activity;
    public final int action;

    public ConfirmClickListener(PrintRecordActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list shown holds every record, so deleting each of its ids empties the store. The
        // adapter keeps this same list: it is cleared so the empty view shows.
        for (PrintRecord record : activity.records) {
            PrintRecordManager.delete(activity, record.id);
        }
        activity.records.clear();
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
        Toast.makeText(activity, "已清空所有记录", Toast.LENGTH_SHORT).show();
    }
}
