/*
 * Opens print_records.db at schema version 1 and defines its print_records table, with two indexes
 * on print time and pinned state. onCreate builds the schema, and any SQL error there is logged
 * and not rethrown. A downgrade drops the table and rebuilds it empty, discarding stored records.
 * An upgrade only logs, so raising DATABASE_VERSION leaves the existing schema unchanged.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlHelper extends SQLiteOpenHelper {

	/**
	 * This value is passed to the SQLiteOpenHelper constructor; when it differs from the version
	 * stored in the file, the framework calls onUpgrade or onDowngrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1; // 数据库版本

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("SqlHelper", "创建数据库，版本: " + DATABASE_VERSION);
		try {
			// 创建打印记录表
			String createTableSQL = "CREATE TABLE IF NOT EXISTS print_records (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"template_name TEXT NOT NULL, " +
					"template_path TEXT, " +
					"existing_thumbnail_path TEXT, " +
					"print_time INTEGER NOT NULL, " +
					"print_data BLOB, " +
					"product_info TEXT, " +
					"copies INTEGER DEFAULT 1, " +
					"printer_name TEXT, " +
					"is_pinned INTEGER DEFAULT 0, " +
					"paper_size TEXT, " +
					"print_settings TEXT" +
					");";
			
			db.execSQL(createTableSQL);
			Log.d("SqlHelper", "打印记录表创建成功");
			
			// 创建索引
			String[] createIndexSQLs = {
				"CREATE INDEX IF NOT EXISTS idx_print_time ON print_records(print_time DESC);",
				"CREATE INDEX IF NOT EXISTS idx_pinned ON print_records(is_pinned DESC, print_time DESC);"
			};
			
			for (String sql : createIndexSQLs) {
				db.execSQL(sql);
			}
			
			Log.d("SqlHelper", "数据库索引创建成功");
		} catch (Exception e) {
			Log.e("SqlHelper", "创建数据库失败: " + e.getMessage(), e);
		}
	}

	public SqlHelper(Context context) {
		super(context, "print_records.db", null, DATABASE_VERSION);
	}
	
	/**
	 * 删除并重新创建打印记录表
	 */
	public final void recreate(SQLiteDatabase db) {
		// Dropping and recreating in one step erases every print record, and the table comes back
		// with only its schema and indexes.
		try {
			// 删除旧表
			db.execSQL("DROP TABLE IF EXISTS print_records");
			// 重新创建
			onCreate(db);
			Log.d("SqlHelper", "数据库重新创建成功");
		} catch (Exception e) {
			Log.e("SqlHelper", "重新创建数据库失败: " + e.getMessage(), e);
		}
	}
	
	/**
	 * 处理数据库降级
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("SqlHelper", "数据库降级，从版本 " + oldVersion + " 到 " + newVersion);
		recreate(db);
	}
	
	/**
	 * 处理数据库升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("SqlHelper", "升级数据库，从版本 " + oldVersion + " 到 " + newVersion);
		
	}

}
