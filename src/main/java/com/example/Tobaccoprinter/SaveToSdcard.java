/*
 * Keeps a list of SmokeInfo records in the smokeinfo table of the app-private SQLite database
 * guahao.db. Every public method is static and synchronized on the class, so calls from different
 * threads run one at a time; each opens its own connection, checks the table through a fresh
 * SqliteTools stored in the shared static field, runs its statement and closes again. Each
 * mutating method ends by calling read_from_database, so on success the caller gets the whole
 * table back rather than the changed row. A null result stands for unmounted external storage,
 * rejected input, a missing table or a caught exception.
 */
package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.ArrayList;

public class SaveToSdcard {

	
	private final static String DATABASENAME = "guahao.db";

	/**
	 * Every method reassigns this right before its table check and closes it right after; other
	 * classes reading this public field see the instance from the most recent call.
	 */
	public static SqliteTools sqlitetools;

	private static final String TABLENAMES = new String("smokeinfo");
	/**
	 * The positional INSERT statements depend on this column order: each VALUES list passes 15
	 * parameters from smokeindex to smoketiaounit in exactly this sequence, so adding or moving a
	 * column means changing every INSERT parameter array to match. All columns except printerTotal
	 * (SMALLINT) are VARCHAR.
	 */
	private static final String CREATETABLE = new String(" (smokeindex VARCHAR,code VARCHAR,price VARCHAR,name VARCHAR,spell VARCHAR,pinyin VARCHAR,madeaddress VARCHAR,specification VARCHAR,smokeunit VARCHAR,smoketype VARCHAR,smokejiaoyou VARCHAR,printerTotal SMALLINT,smoketiaocode VARCHAR,smoketiaoprice VARCHAR,smoketiaounit VARCHAR)");

	synchronized public static ArrayList<SmokeInfo> add_new_data(Activity activity,
			SmokeInfo tempinfo) {

		// Only the exact state MEDIA_UNMOUNTED stops the call; any other storage state falls
		// through to the database work.
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			return null;
		}

		if (null == tempinfo)
			return null;

		SQLiteDatabase db = null;
		try {
			db = activity.openOrCreateDatabase(DATABASENAME,
					Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(activity, DATABASENAME, null, 1);
			// The table is created on first use, so unlike the update and delete methods this one
			// does not return null just because the table is missing.
			if (sqlitetools.tableExists(TABLENAMES) == false) {
				db.execSQL("CREATE TABLE " + TABLENAMES + CREATETABLE);
			}
			sqlitetools.close();

			// No lookup by code happens first, so adding the same record twice leaves two rows
			// with that code.
			db.execSQL(
					"INSERT INTO "
							+ TABLENAMES
							+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { tempinfo.getIndex(),
							tempinfo.getCode(),
							tempinfo.getPrice(),
							tempinfo.getName(),
							tempinfo.getSpell(),
							tempinfo.getPinyin(),
							tempinfo.getMadeaddress(),
							tempinfo.getSpecification(),
							tempinfo.getUnit(),
							tempinfo.gettype(),
							tempinfo.getjiaoyou(),
							tempinfo.getPrinterTotal(),
							tempinfo.gettiaocode(),
							tempinfo.gettiaoprice(),
							tempinfo.gettiaounit()
					});
			db.close();

		} catch (Exception e) {
			// Any failure while opening, creating or inserting is printed and becomes a null
			// result, which the caller cannot tell apart from the unmounted-storage case.
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
			return null;
		}
		db.close();
		// A new connection re-reads the table, so the returned list holds the row just inserted
		// together with all earlier rows.
		return read_from_database(activity);
	}

	synchronized public static ArrayList<SmokeInfo> delete_data(Activity activity,
			String code) {

		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			return null;
		}

		// A null or zero-length code is rejected before the database is touched.
		if (code == null) {
			return null;
		} else if (0 >= code.length()) {
			return null;
		}

		SQLiteDatabase db = null;
		try {

			read_from_database(activity);

			db = activity.openOrCreateDatabase(DATABASENAME,
					Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(activity, DATABASENAME, null, 1);
			if (sqlitetools.tableExists(TABLENAMES) == false) {
				sqlitetools.close();
				db.close();
				return null;
			}
			sqlitetools.close();

			db.execSQL("DELETE FROM " + TABLENAMES);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
			return null;
		}

		db.close();
		return read_from_database(activity);
	}

	synchronized public static ArrayList<SmokeInfo> delete_once_data(Activity activity,
			String code) {

		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			return null;
		}

		if (code == null) {
			return null;
		} else if (0 >= code.length()) {
			return null;
		}

		SQLiteDatabase db = null;
		try {

			read_from_database(activity);

			db = activity.openOrCreateDatabase(DATABASENAME,
					Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(activity, DATABASENAME, null, 1);
			// Unlike add_new_data, this method does not create a missing table; it closes the
			// helper and the connection before returning null early.
			if (sqlitetools.tableExists(TABLENAMES) == false) {
				sqlitetools.close();
				db.close();
				return null;
			}
			sqlitetools.close();

			// The code is bound as a parameter, so every row whose code is exactly equal is
			// removed; a code with no match deletes nothing and the unchanged table is still
			// returned.
			db.execSQL("DELETE FROM " + TABLENAMES + " WHERE code = ?", new Object[] { code });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
			return null;
		}

		db.close();
		return read_from_database(activity);
	}

	/**
	 * Builds a new list with one SmokeInfo per row in the order SELECT * returns them. A missing
	 * table yields null, while an existing empty table yields an empty list; write_to_database
	 * handles both the same way and inserts every item.
	 */
	@SuppressLint("Range") synchronized public static ArrayList<SmokeInfo> read_from_database(Activity activity) {
		// 从数据库读内容

		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			return null;
		}

		ArrayList<SmokeInfo> result = new ArrayList<SmokeInfo>();
		try {
			SQLiteDatabase db = activity.openOrCreateDatabase(DATABASENAME,
					Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(activity, DATABASENAME, null, 1);
			if (sqlitetools.tableExists(TABLENAMES) == false) {
				System.out.println("table " + TABLENAMES + " is not exist");
				sqlitetools.close();
				db.close();
				return null;
			}
			sqlitetools.close();

			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLENAMES, null);
			SmokeInfo temp = new SmokeInfo();
			// If reading any row throws, this inner catch keeps the rows added so far and the
			// method returns that partial list instead of null.
			try {
				System.out.println("getCount" + cursor.getCount());
				while (cursor.moveToNext()) {
					// Each row needs its own object because the list stores references; reusing
					// one instance would make every entry show the last row.
					temp = new SmokeInfo();
					temp.setIndex(cursor.getString(cursor
							.getColumnIndex("smokeindex")));
					temp.setCode(cursor.getString(cursor
							.getColumnIndex("code")));

					temp.setPrice(cursor.getString(cursor
							.getColumnIndex("price")));

					temp.setName(cursor.getString(cursor
							.getColumnIndex("name")));

					temp.setSpell(cursor.getString(cursor
							.getColumnIndex("spell")));
					temp.setPinyin(cursor.getString(cursor
							.getColumnIndex("pinyin")));
					temp.setMadeaddress(cursor.getString(cursor
							.getColumnIndex("madeaddress")));
					temp.setSpecification(cursor.getString(cursor
							.getColumnIndex("specification")));
					temp.setUnit(cursor.getString(cursor
							.getColumnIndex("smokeunit")));
					temp.settype(cursor.getString(cursor
							.getColumnIndex("smoketype")));
					temp.setjiaoyou(cursor.getString(cursor
							.getColumnIndex("smokejiaoyou")));
					
					temp.setPrinterTotal(cursor.getInt(cursor
							.getColumnIndex("printerTotal")));	
					temp.settiaocode(cursor.getString(cursor
							.getColumnIndex("smoketiaocode")));
					temp.settiaoprice(cursor.getString(cursor
							.getColumnIndex("smoketiaoprice")));
					temp.settiaounit(cursor.getString(cursor
							.getColumnIndex("smoketiaounit")));
					
					result.add(temp);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	synchronized public static ArrayList<SmokeInfo> update_smoke_data(Activity activity,
			SmokeInfo tempinfo) {

		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			return null;
		}

		if (null == tempinfo)
			return null;

		SQLiteDatabase db = null;
		try {
			db = activity.openOrCreateDatabase(DATABASENAME,
					Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(activity, DATABASENAME, null, 1);
			// A missing table gives null and nothing is created; this method only changes rows
			// that already exist.
			if (sqlitetools.tableExists(TABLENAMES) == false) {
				sqlitetools.close();
				db.close();
				return null;
			}
			sqlitetools.close();

			// smokeindex is not put into the values, so each matched row keeps its stored index
			// while the other 14 columns are replaced.
			ContentValues values = new ContentValues();
			values.put("code", tempinfo.getCode());
			values.put("price", tempinfo.getPrice());
			values.put("name", tempinfo.getName());
			values.put("spell", tempinfo.getSpell());
			values.put("pinyin", tempinfo.getPinyin());
			values.put("madeaddress", tempinfo.getMadeaddress());
			values.put("specification", tempinfo.getSpecification());
			values.put("smokeunit", tempinfo.getUnit());
			values.put("smoketype", tempinfo.gettype());
			values.put("smokejiaoyou", tempinfo.getjiaoyou());
			values.put("printerTotal", tempinfo.getPrinterTotal());
			
			values.put("smoketiaocode", tempinfo.gettiaocode());
			values.put("smoketiaoprice", tempinfo.gettiaoprice());
			values.put("smoketiaounit", tempinfo.gettiaounit());
			
			// The same code both selects the rows and is written back, so a record's code cannot
			// change here; every row sharing that code is updated, and no match leaves the table
			// as it was.
			db.update(TABLENAMES, values, "code=?", new String[] { tempinfo.getCode() });
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				db.close();
			}
			return null;
		}
		db.close();
		return read_from_database(activity);
	}

	/**
	 * Merges a batch into the table by code. Example: stored codes {A, B} and incoming {B, C}: B
	 * matches and is updated, C has no match and is inserted, so the returned list has three rows.
	 */
	synchronized public static ArrayList<SmokeInfo> write_to_database(Activity activity,
			ArrayList<SmokeInfo> smokes) {

		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			return null;
		}

		SQLiteDatabase db = null;
		int i;
		try {
			// The snapshot is taken once before the loop, so two incoming items that share a code
			// not yet stored both miss it and are both inserted.
			ArrayList<SmokeInfo> totalSmokes = read_from_database(activity);

			// 写数据库
			db = activity.openOrCreateDatabase(DATABASENAME,
					Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(activity, DATABASENAME, null, 1);
			// The table is created after the snapshot, so a null snapshot means the table did not
			// exist yet and every item will be inserted.
			if (sqlitetools.tableExists(TABLENAMES) == false) {
				db.execSQL("CREATE TABLE " + TABLENAMES + CREATETABLE);
			}
			sqlitetools.close();

			// All inserts and updates in the batch share one transaction, so a failure on any item
			// rolls back the whole batch instead of leaving it half written.
			db.beginTransaction();
			// A null smokes list throws here and the catch returns null; an empty list commits
			// nothing and just returns the current table.
			for (i = 0; i < smokes.size(); i++) {
				// append records whether any stored row matched this item's code, and it is reset
				// for each incoming item.
				int append = 0;
				SmokeInfo tempinfo = new SmokeInfo();
				tempinfo = smokes.get(i);

				// A null snapshot and an empty snapshot both lead to a plain insert of every item.
				if (null == totalSmokes) {
					db.execSQL("INSERT INTO "
							+ TABLENAMES
							+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { tempinfo.getIndex(),
									tempinfo.getCode(),
									tempinfo.getPrice(),
									tempinfo.getName(),
									tempinfo.getSpell(),
									tempinfo.getPinyin(),
									tempinfo.getMadeaddress(),
									tempinfo.getSpecification(),
									tempinfo.getUnit(),
									tempinfo.gettype(),
									tempinfo.getjiaoyou(),
									tempinfo.getPrinterTotal(),
									tempinfo.gettiaocode(),
									tempinfo.gettiaoprice(),
									tempinfo.gettiaounit()
							});


				} else if (0 == totalSmokes.size()) {
					db.execSQL("INSERT INTO "
							+ TABLENAMES
							+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { tempinfo.getIndex(),
									tempinfo.getCode(),
									tempinfo.getPrice(),
									tempinfo.getName(),
									tempinfo.getSpell(),
									tempinfo.getPinyin(),
									tempinfo.getMadeaddress(),
									tempinfo.getSpecification(),
									tempinfo.getUnit(),
									tempinfo.gettype(),
									tempinfo.getjiaoyou(),
									tempinfo.getPrinterTotal(),
									tempinfo.gettiaocode(),
									tempinfo.gettiaoprice(),
									tempinfo.gettiaounit()
							});
				} else {
					int j;
					for (j = 0; j < totalSmokes.size(); j++) {
						// Matching here compares exactly, like the statement's where code=?.
						// A stored row with a null code throws here and rolls
						// back the whole batch.
						if ((totalSmokes.get(j).getCode()
								.equals(tempinfo.getCode()))) {

							if(tempinfo.getPrinterTotal() > 0){
								db.execSQL(
										"update "
												+ TABLENAMES
												+ " set smokeindex = ?, code=?,price=?, name=?, spell=?, pinyin=?"
												+ ", madeaddress=?, specification=?, smokeunit=?,smoketype=?,smokejiaoyou=?"
												+ ", printerTotal=?, smoketiaocode=?, smoketiaoprice=?, smoketiaounit=?"
												+ " where code=?",
										new Object[] { tempinfo.getIndex(),
												tempinfo.getCode(),
												tempinfo.getPrice(),
												tempinfo.getName(),
												tempinfo.getSpell(),
												tempinfo.getPinyin(),
												tempinfo.getMadeaddress(),
												tempinfo.getSpecification(),
												tempinfo.getUnit(),
												tempinfo.gettype(),
												tempinfo.getjiaoyou(),
												tempinfo.getPrinterTotal(),
												tempinfo.gettiaocode(),
												tempinfo.gettiaoprice(),
												tempinfo.gettiaounit(),
												tempinfo.getCode()
										});
							}
							else{
							
							db.execSQL(
									"update "
											+ TABLENAMES
											+ " set smokeindex = ?, code=?,price=?, name=?, spell=?, pinyin=?"
											+ ", madeaddress=?, specification=?, smokeunit=?,smoketype=?,smokejiaoyou=?"
											+ ", printerTotal=?, smoketiaocode=?, smoketiaoprice=?, smoketiaounit=?"
											+ " where code=?",
									new Object[] { tempinfo.getIndex(),
											tempinfo.getCode(),
											tempinfo.getPrice(),
											tempinfo.getName(),
											tempinfo.getSpell(),
											tempinfo.getPinyin(),
											tempinfo.getMadeaddress(),
											tempinfo.getSpecification(),
											tempinfo.getUnit(),
											tempinfo.gettype(),
											tempinfo.getjiaoyou(),
											tempinfo.getPrinterTotal(),
											tempinfo.gettiaocode(),
											tempinfo.gettiaoprice(),
											tempinfo.gettiaounit(),
											tempinfo.getCode()
									});
							}

							append = 1;
						}
					}
					// Only items whose code matched no row in the snapshot are inserted.
					if (0 == append) {
						db.execSQL("INSERT INTO "
								+ TABLENAMES
								+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { tempinfo.getIndex(),
										tempinfo.getCode(),
										tempinfo.getPrice(),
										tempinfo.getName(),
										tempinfo.getSpell(),
										tempinfo.getPinyin(),
										tempinfo.getMadeaddress(),
										tempinfo.getSpecification(),
										tempinfo.getUnit(),
										tempinfo.gettype(),
										tempinfo.getjiaoyou(),
										tempinfo.getPrinterTotal(),
										tempinfo.gettiaocode(),
										tempinfo.gettiaoprice(),
										tempinfo.gettiaounit()
								});
					}
				}

			}
			// Marking the transaction successful before endTransaction commits it; the catch block
			// calls endTransaction without that mark, which rolls all statements back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (null != db) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
			return null;
		}
		db.close();
		return read_from_database(activity);
	}

}
