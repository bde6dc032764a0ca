/*
 * Stores and reads print history in the print_records SQLite table opened through SqlHelper.
 * insert maps each PrintRecord field to a column, and every list query rebuilds objects through
 * readRecord, so the column names used in both must stay in step. The list queries share one
 * order, pinned rows first and then newest print_time, so pages from queryPage line up with
 * getAllRecords and getRecent. trimOldRecords relies on countUnpinned to report how many rows it
 * removed, and togglePinned reads a row's flag before writing its inverse.
 */
package com.example.Tobaccoprinter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印记录数据访问对象
 * 负责数据库的具体操作：增删改查
 */
public class PrintRecordDao {
    
    /**
     * Every method gets its database from this helper; the list queries close what they open,
     * while insert, delete, the counts, trim and toggle leave it open.
     */
    public SqlHelper dbHelper;
    
    /**
     * Each DAO builds its own SqlHelper for the given context, so separate DAO instances use
     * separate helpers.
     */
    public PrintRecordDao(Context context) {
        dbHelper = new SqlHelper(context);
    }
    
    /**
     * 插入打印记录
     */
    public long insert(PrintRecord record) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("template_name", record.templateName);
        values.put("template_path", record.templatePath);
        values.put("existing_thumbnail_path", record.thumbnailPath);
        values.put("print_time", record.printTime);
        values.put("print_data", record.printData);
        values.put("product_info", record.smokeInfo);
        values.put("copies", record.copies);
        values.put("printer_name", record.printerName);
        // Stored as 1 or 0 because readRecord turns the column back into a boolean by comparing
        // with 1, and the sort and count queries test is_pinned numerically.
        values.put("is_pinned", record.isPinned ? 1 : 0);
        values.put("paper_size", record.paperSize);
        values.put("print_settings", record.printSettings);
        
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value goes back to the caller unchanged.
        long id = db.insert("print_records", null, values);
        Log.d("PrintRecordDao", "插入打印记录: " + record.templateName + ", ID: " + id);
        return id;
    }
    
    /**
     * 获取所有打印记录（按置顶→时间降序排列）
     */
    public List<PrintRecord> getAllRecords() {
        // Errors are caught and logged below, so callers get an empty or partly filled list rather
        // than an exception.
        List<PrintRecord> records = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(
                "print_records",
                null, // 查询所有列
                null, // WHERE条件
                null, // WHERE参数
                null, // GROUP BY
                null, // HAVING
                "is_pinned DESC, print_time DESC" // 排序：置顶优先，然后按时间降序
            );
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    records.add(readRecord(cursor));
                }
            }
            
            Log.d("PrintRecordDao", "获取到 " + records.size() + " 条打印记录");
            
        } catch (Exception e) {
            Log.e("PrintRecordDao", "获取打印记录失败", e);
        } finally {
            // The cursor is closed before the database, and both are closed even when the query
            // throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return records;
    }
    
    /**
     * 分页查询，返回按置顶和时间降序排列的记录列表
     * @param limit 最多返回记录条数
     * @param offset 跳过多少条记录
     * @return 分页后的记录列表
     */
    public List<PrintRecord> queryPage(int limit, int offset) {
        List<PrintRecord> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The limit argument is built as "offset,count", SQLite's two-number LIMIT form:
            // offset 20 and limit 10 give "20,10", which skips 20 rows and returns at most 10, the
            // third page of ten.
            cursor = db.query("print_records", null, null, null, null, null,
                    "is_pinned DESC, print_time DESC",
                    offset + "," + limit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(readRecord(cursor));
                }
            }
            Log.d("PrintRecordDao", "分页查询 offset=" + offset + " limit=" + limit + " 获取到 " + list.size() + " 条记录");
        } catch (Exception e) {
            Log.e("PrintRecordDao", "分页查询失败", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return list;
    }
    
    /**
     * 获取所有记录总数
     */
    public int countAll() {
        // Counts every row, pinned or not; getStatistics subtracts countUnpinned from it to get
        // the pinned count.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM print_records", null);
        int count = 0;
        // A null cursor or one with no first row leaves the count at 0.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }
    
    /**
     * 获取未置顶的记录总数
     */
    public int countUnpinned() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Pinned rows are stored as 1, so is_pinned = 0 selects exactly the rows trimOldRecords
        // may delete.
        android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM print_records WHERE is_pinned = 0", null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }
    
    /**
     * 清理旧记录：只保留最新的 limit 条非置顶记录，返回删除的条数
     */
    public int trimOldRecords(int limit) {
        // The count is taken before deleting because execSQL returns nothing, so the number
        // removed has to be worked out from this figure.
        int before = countUnpinned();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes every unpinned row whose id is not among the limit newest unpinned rows by
        // print_time, and pinned rows are never touched. limit is joined into the SQL text
        // directly.
        db.execSQL("DELETE FROM print_records WHERE is_pinned = 0  AND id NOT IN (   SELECT id FROM print_records   WHERE is_pinned = 0    ORDER BY print_time DESC    LIMIT "
                + limit + " )");
        // With 130 unpinned rows and limit 100 this reports 30 removed; with 80 rows the
        // difference is -20 and max clamps it to 0.
        int removed = Math.max(0, before - limit);
        Log.d("PrintRecordDao", "清理旧记录，保留最新 " + limit + " 条，删除了 " + removed + " 条");
        return removed;
    }
    
    /**
     * 获取最近打印记录（按置顶→时间降序排列）
     */
    public List<PrintRecord> getRecent(int limit) {
        List<PrintRecord> records = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            db = dbHelper.getReadableDatabase();
            // Same order as getAllRecords plus a LIMIT, so pinned rows fill the result first: with
            // limit 5 and 6 pinned rows, no unpinned row is returned.
            cursor = db.query(
                "print_records",
                null, // 查询所有列
                null, // WHERE条件
                null, // WHERE参数
                null, // GROUP BY
                null, // HAVING
                "is_pinned DESC, print_time DESC", // 排序：置顶优先，然后按时间降序
                String.valueOf(limit) // LIMIT
            );
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    records.add(readRecord(cursor));
                }
            }
            
            Log.d("PrintRecordDao", "获取到最近 " + records.size() + " 条打印记录");
            
        } catch (Exception e) {
            Log.e("PrintRecordDao", "获取最近记录失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        
        return records;
    }
    
    /**
     * 根据ID删除记录
     */
    public int deleteById(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no row has this id.
        int rows = db.delete("print_records", 
                "id=?", 
                new String[]{String.valueOf(id)});
        Log.d("PrintRecordDao", "删除打印记录: " + id + ", 影响行数: " + rows);
        return rows;
    }
    
    /**
     * 切换置顶状态
     */
    public boolean togglePinned(long id) {
        // Toggling takes two statements on the same writable database: a read of the current flag,
        // then an update.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        // 首先获取当前置顶状态
        Cursor cursor = db.query(
            "print_records",
            new String[]{"is_pinned"},
            "id=?",
            new String[]{String.valueOf(id)},
            null, null, null
        );
        
        // With no matching row there is nothing to flip, and control falls through to return
        // false.
        if (cursor != null && cursor.moveToFirst()) {
            int currentPinned = cursor.getInt(0);
            cursor.close();
            
            // 切换状态
            ContentValues values = new ContentValues();
            // Any stored value other than 0 counts as pinned here, so 1 becomes 0 and 0 becomes 1.
            values.put("is_pinned", currentPinned == 0 ? 1 : 0);
            
            int rows = db.update("print_records", values, 
                    "id=?", 
                    new String[]{String.valueOf(id)});
            
            Log.d("PrintRecordDao", "切换置顶状态: " + id + ", 新状态: " + (currentPinned == 0 ? "置顶" : "取消置顶"));
            return rows > 0; // 检查实际影响的行数
        }
        
        // Closes the cursor on the path where it had no row.
        if (cursor != null) {
            cursor.close();
        }
        
        return false;
    }
    
    /**
     * 从Cursor读取PrintRecord对象
     */
    public final PrintRecord readRecord(Cursor cursor) {
        // Expects the cursor to be positioned on a row; getColumnIndexOrThrow throws
        // IllegalArgumentException if a column is missing, which the list queries catch and log.
        PrintRecord record = new PrintRecord();
        record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        record.templateName = cursor.getString(cursor.getColumnIndexOrThrow("template_name"));
        record.templatePath = cursor.getString(cursor.getColumnIndexOrThrow("template_path"));
        record.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("existing_thumbnail_path"));
        record.printTime = cursor.getLong(cursor.getColumnIndexOrThrow("print_time"));
        record.printData = cursor.getBlob(cursor.getColumnIndexOrThrow("print_data"));
        record.smokeInfo = cursor.getString(cursor.getColumnIndexOrThrow("product_info"));
        record.copies = cursor.getInt(cursor.getColumnIndexOrThrow("copies"));
        record.printerName = cursor.getString(cursor.getColumnIndexOrThrow("printer_name"));
        // Only a stored 1 reads as pinned; any other value gives false.
        record.isPinned = cursor.getInt(cursor.getColumnIndexOrThrow("is_pinned")) == 1;
        record.paperSize = cursor.getString(cursor.getColumnIndexOrThrow("paper_size"));
        record.printSettings = cursor.getString(cursor.getColumnIndexOrThrow("print_settings"));
        return record;
    }
}
