/*
 * Handles a tap on a record row by building a details dialog from the activity's records list at
 * that position. Printer, paper size, product info, pin state and print settings lines appear only
 * when present, and the reprint button hands the record to ActionDialogListener. Exceptions while
 * building the dialog are caught, but the list lookup before it is not.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

import util.LogHelper;

class PrintRecordItemClickListener  implements AdapterView.OnItemClickListener {
    public final PrintRecordActivity activity;

    @Override
    // implementation of abstract method in listener interface
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter having been built from this same list, so the tapped position
        // indexes the record shown.
        PrintRecord record = this.activity.records.get(position);
        PrintRecordActivity activity = this.activity;
        Objects.requireNonNull(activity);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("打印记录详情");
            StringBuilder message = new StringBuilder();
            message.append("模板名称: ").append(record.templateName).append("\n\n");
            // append returns the same builder, so details and message are one StringBuilder and
            // the template name line stays first.
            StringBuilder details = message.append("打印时间: ");
            details.append(PrintRecordAdapter.formatTime(record.printTime)).append("\n\n");
            details.append("打印份数: ").append(record.copies).append(" 张\n\n");
            if (!TextUtils.isEmpty(record.printerName))
                details.append("打印机: ").append(record.printerName).append("\n\n");
            if (!TextUtils.isEmpty(record.paperSize))
                details.append("纸张尺寸: ").append(record.paperSize).append("\n\n");
            // Only notes that product info exists; its content is not shown.
            if (!TextUtils.isEmpty(record.smokeInfo))
                details.append("商品信息: 已保存\n\n");
            if (record.isPinned)
                details.append("状态: 已置顶\n\n");
            if (!TextUtils.isEmpty(record.printSettings))
                details.append("打印设置: ").append(record.printSettings);
            builder.setMessage(details.toString());
            // Pressing reprint runs ActionDialogListener with this record; closing passes null and
            // only dismisses.
            ActionDialogListener listener = new ActionDialogListener(activity, record, 6);
            builder.setPositiveButton("重新打印", listener);
            builder.setNegativeButton("关闭", null);
            builder.show();
        } catch (Exception e) {
            com.baidu.b.a.l.n(e, LogHelper.q("显示记录详情失败: "), "PrintRecordActivity", e, activity, "显示详情失败", 0);
        }
    }
    public PrintRecordItemClickListener(PrintRecordActivity activity) { this.activity = activity; }
}
