/*
 * Shows the saved print records in a list and reloads them each time the screen resumes, so
 * records added elsewhere appear on return. loadRecords stores the fetched list in the records
 * field and binds a new adapter over that same list. The tap and long-press listeners read this
 * field by row position, so the list and the field must stay in step. The toolbar menu offers
 * going back, clearing all records after confirmation, and a statistics dialog.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import util.LogHelper;

/**
 * 打印记录查看Activity
 */
public class PrintRecordActivity extends AppCompatActivity {

    private static final String TAG = "PrintRecordActivity";

    public static final int REQUEST_CODE = 0;

    public ListView listView;
    public PrintRecordAdapter adapter;
    /**
     * Shared with the two item listeners, which index it by the clicked row position; each
     * loadRecords call replaces it, and it is null after a failed fetch.
     */
    public List<PrintRecord> records;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_record);

        // 初始化视图
        listView = findViewById(R.id.listView);
        View tvEmpty = findViewById(R.id.tv_empty);
        // With a null adapter, which loadRecords sets when nothing is found, the ListView shows
        // tv_empty in place of rows.
        listView.setEmptyView(tvEmpty);

        // 设置标题
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("打印记录");
        }

        // 加载记录
        loadRecords();

        // 设置点击事件 - 显示记录详情
        listView.setOnItemClickListener(new PrintRecordItemClickListener(this));

        // 设置长按事件 - 显示操作选项
        listView.setOnItemLongClickListener(new PrintRecordItemLongClickListener(this));
    }

    /**
     * onResume also runs right after onCreate, so the first display loads the records a second
     * time, and returning from another screen picks up newly added records.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 重新加载记录（可能有新的打印记录）
        loadRecords();
    }

    /**
     * 加载打印记录
     */
    public final void loadRecords() {
        try {
            List<PrintRecord> list;
            // A fetch failure is caught here, so it is logged and yields null, which then takes
            // the empty branch below; the outer catch covers failures while binding the adapter.
            try {
                // 使用PrintRecordManager获取记录
                list = new PrintRecordManager(this).dao.getAllRecords();
            } catch (Exception e) {
                Log.e("PrintRecordManager", "获取打印记录失败: " + e.getMessage(), e);
                list = null;
            }
            records = list;

            // Null and empty are treated alike: the case is logged and any previous adapter is unbound.
            if (records == null || records.isEmpty()) {
                listView.setAdapter(null);
                Log.d(TAG, "没有找到打印记录");
            } else {
                // The adapter wraps the very list held in records, so the positions the listeners
                // look up match the rows shown.
                adapter = new PrintRecordAdapter(this, records);
                listView.setAdapter(adapter);
                Log.d(TAG, "加载了 " + records.size() + " 条打印记录");
            }
        } catch (Exception e) {
            com.baidu.b.a.l.n(e, LogHelper.q("加载打印记录失败: "), TAG, e, this, "加载打印记录失败", 0);
        }
    }

    /**
     * 重新打印
     */
    public final void reprint(PrintRecord record) {
        // The success toast appears only after PrintRecordManager.reprint returns without
        // throwing; otherwise the exception message is logged and shown in a toast instead.
        try {
            Log.d(TAG, "开始重新打印: " + record.templateName);

            // 使用PrintRecordManager的重新打印功能
            PrintRecordManager.reprint(this, record);

            Toast.makeText(this, "正在重新打印: " + record.templateName, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e(TAG, LogHelper.q("重新打印失败: ").append(e.getMessage()).toString(), e);
            Toast.makeText(this, "重新打印失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_clear) {
            // 清空记录
            if (records == null || records.isEmpty()) {
                Toast.makeText(this, "没有记录可清空", Toast.LENGTH_SHORT).show();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("清空所有记录");
            builder.setMessage("确定要删除所有打印记录吗？\n\n注意：置顶的记录也会被删除！");
            // Clearing happens in ConfirmClickListener only when this button is pressed; the null
            // negative listener just dismisses the dialog.
            builder.setPositiveButton("清空", new ConfirmClickListener(this, 2));
            builder.setNegativeButton("取消", null);
            builder.show();
            return true;
        } else if (id == R.id.action_statistics) {
            // 显示统计信息
            try {
                String statistics = PrintRecordManager.getStatistics(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("统计信息");
                builder.setMessage(statistics);
                builder.setPositiveButton("确定", null);
                builder.show();
            } catch (Exception e) {
                com.baidu.b.a.l.n(e, LogHelper.q("显示统计信息失败: "), TAG, e, this, "获取统计信息失败", 0);
            }
            return true;
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
