/*
 * Serves two dialogs for a single print record. With type 0 it handles the record's option list,
 * where item 0 reprints, item 1 toggles pinning through PrintRecordManager and reloads, and item 2
 * opens a confirmation dialog. That dialog's delete button gets a new instance of this class with
 * type 1, whose branch removes the record from storage and from the activity's list. The record
 * and its list position are captured when the listener is made, so both dialogs act on the same
 * entry.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

/**
 * 打印记录对话框监听器
 * 处理打印记录相关的对话框操作
 */
public final class PrintRecordDialogListener implements DialogInterface.OnClickListener {
    public final int action; // 0-对话框选项点击, 其他-删除确认
    public final PrintRecordActivity activity;
    public final PrintRecord record;
    public final int position;

    // 构造函数
    public PrintRecordDialogListener(PrintRecordActivity activity, PrintRecord record, int position, int type) {
        this.action = type;
        this.activity = activity;
        this.record = record;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: // 对话框选项点击
                // Here which is the index of the tapped option; indexes other than 0, 1 and 2 do
                // nothing.
                switch (which) {
                    case 0: // 重新打印
                        activity.reprint(record);
                        break;

                    case 1: // 置顶/取消置顶
                        try {
                            boolean success = PrintRecordManager.togglePinned(activity, record.id);
                            if (success) {
                                // The local flag is flipped only after storage reports success, so
                                // the toast matches the new state: a record that was unpinned
                                // becomes pinned and shows 已置顶.
                                record.isPinned = !record.isPinned;
                                activity.loadRecords(); // 重新加载
                                String message = record.isPinned ? "已置顶" : "已取消置顶";
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A thrown exception ends the same way as a false return, with the
                            // 操作失败 toast.
                            Log.e("PrintRecordActivity", "切换置顶状态失败: " + e.getMessage(), e);
                            Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2: // 删除记录
                        new AlertDialog.Builder(activity)
                                .setTitle("删除记录")
                                .setMessage("确定要删除这条打印记录吗？\n\n" + record.templateName)
                                .setPositiveButton("删除", new PrintRecordDialogListener(
                                        activity,
                                        record,
                                        position,
                                        1
                                ))
                                .setNegativeButton("取消", null)
                                .show();
                        break;
                }
                break;
            default: // 删除确认
                try {
                    boolean success = PrintRecordManager.delete(activity, record.id);
                    if (success) {
                        // The in-memory list and the adapter change only when storage deletion
                        // succeeds; position is the index captured when the option dialog was
                        // opened.
                        activity.records.remove(position);
                        activity.adapter.notifyDataSetChanged();
                        Toast.makeText(activity, "记录已删除", Toast.LENGTH_SHORT).show();
                        Log.d("PrintRecordActivity", "删除记录成功: " + record.templateName);
                    } else {
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("PrintRecordActivity", "删除记录失败: " + e.getMessage(), e);
                    Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
