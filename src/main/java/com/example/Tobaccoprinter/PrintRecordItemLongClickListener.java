/*
 * Opens an action menu for a long-pressed record, titled with its template name. The menu lists
 * reprint, pin or unpin depending on the record's current state, and delete. The chosen index goes
 * to PrintRecordDialogListener together with the record and its row position.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

import util.LogHelper;

class PrintRecordItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final PrintRecordActivity activity;

    @Override
    // implementation of abstract method in listener interface
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PrintRecord record = this.activity.records.get(position);
        PrintRecordActivity activity = this.activity;
        Objects.requireNonNull(activity);
        try {
            // The item order fixes the index PrintRecordDialogListener receives; only the label of
            // the second item changes with the pin state.
            String[] actions = new String[] { "重新打印", record.isPinned ? "取消置顶" : "置顶", "删除记录" };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(record.templateName);
            PrintRecordDialogListener listener = new PrintRecordDialogListener(activity, record, position, 0);
            builder.setItems(actions, listener);
            builder.show();
        } catch (Exception e) {
            com.baidu.b.a.l.n(e, LogHelper.q("显示操作菜单失败: "), "PrintRecordActivity", e, activity, "显示操作菜单失败", 0);
        }
        // Returning true consumes the long press, so the tap listener does not also open the
        // details dialog.
        return true;
    }

    public PrintRecordItemLongClickListener(PrintRecordActivity activity) { this.activity = activity; }
}
