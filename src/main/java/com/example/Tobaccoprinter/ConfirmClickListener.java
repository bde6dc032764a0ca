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
        // adapter keeps this same list: it is cleared so the empty view shows, then the store is
        // read again in case a delete failed.
        for (PrintRecord record : activity.records) {
            PrintRecordManager.delete(activity, record.id);
        }
        activity.records.clear();
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
        activity.loadRecords();
        boolean empty = activity.records == null || activity.records.isEmpty();
        Toast.makeText(activity, empty ? "已清空所有记录" : "部分记录删除失败", Toast.LENGTH_SHORT).show();
    }
}
