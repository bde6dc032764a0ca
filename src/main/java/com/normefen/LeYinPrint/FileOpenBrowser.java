/*
 * Lets the user browse folders and pick a .bpl or .txt file, whose type and path go back to the
 * caller as the activity result, and offers long-press menus to create folders and to copy,
 * rename, delete or share entries. On creation it picks a start folder, extracts a TEM.zip archive
 * into a Leprint subfolder and lists the folder. loadDirectory rebuilds the shared entries list (a
 * header row, then subfolders, then matching files), binds it to the list view through MyAdapter,
 * registers the click handlers again and only then stores the listed folder in currentPath. The
 * handlers read entries and currentPath when they run, and the operations that change a folder
 * call loadDirectory(currentPath) to redraw it.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.b.a.l;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileOpenBrowser extends Activity {

	/**
	 * List view for the rows of the current folder; it is looked up once in onCreate and given a
	 * new adapter by each successful loadDirectory call.
	 */
	public ListView fileList = null;

	/**
	 * Rows of the listed folder, each a map with keys ico (drawable id as Integer), name, path and
	 * type ("root", "dir" or "file"); loadDirectory always adds the header row first, which is why
	 * the handlers treat position 0 specially.
	 */
	public List<Map<String, Object>> entries = null;

	/**
	 * Folder currently shown; loadDirectory sets it only after a listing succeeds, and the paths
	 * for new, copied, renamed, deleted, shared and returned files are built as currentPath + "/"
	 * + name.
	 */
	public String currentPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileopenbrowser);
		try {
			fileList = (ListView) findViewById(R.id.fileList);
			// The start folder is chosen in order: the app root folder if it exists, then external
			// storage, then the filesystem root.
			if (new File(classpublic.getAppRootPath(getApplication()))
					.exists()) {
				currentPath = classpublic.getAppRootPath(getApplication());
				// loadDirectory overwrites currentPath with its argument when the listing
				// succeeds, so after this call the archive path below is built from the external
				// storage path, not the app root; it keeps the app root only if that folder could
				// not be listed.
				loadDirectory(classpublic
						.getExternalStoragePath(getApplication()));
				// This runs on every launch. FileOutputStream truncates existing files, so any
				// file in Leprint that also appears in TEM.zip is overwritten with the archive
				// copy. If the archive is missing, the error is logged and nothing is extracted.
				unzip(currentPath + "/Leprint/TEM.zip", currentPath
						+ "/Leprint");
				// Lists the app root again so it becomes the shown folder and currentPath, with
				// any extracted files visible.
				loadDirectory(classpublic
						.getAppRootPath(getApplication()));
			} else {
				if (!new File(classpublic.getExternalStoragePath(getApplication()))
						.exists()) {
					// Fallback when external storage is missing; at "/" the header row becomes a
					// root entry instead of a parent entry.
					currentPath = "/";
					loadDirectory("/");
				} else {
					currentPath = classpublic
							.getExternalStoragePath(getApplication());
					loadDirectory(classpublic
							.getExternalStoragePath(getApplication()));
					// Extraction runs between the two listings, so the second listing shows the
					// extracted files.
					unzip(currentPath + "/Leprint/TEM.zip", currentPath
							+ "/Leprint");
					loadDirectory(classpublic
							.getExternalStoragePath(getApplication()));
				}
			}
		} catch (Exception e) {
			// Any failure while choosing, listing or extracting is only logged; the back button
			// below is still wired.
			Log.e("FileBrowser", classpublic.describeException(e));
		}
		// Outside the try, so the back button works even if the initial listing failed.
		Button b = (Button) findViewById(R.id.btnBack);
		b.setOnClickListener(backClickListener);
	}

	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button finishes here, and no result is set first, so a caller that
			// asked for a result receives RESULT_CANCELED.
			if (v.getId() == R.id.btnBack) {
				finish();
			}
		}
	};

	/**
	 * Rebuilds entries for path and shows them: header row, then subfolders, then .bpl and .txt
	 * files, each group in the order listFiles returns. If listFiles returns null (path is not a
	 * folder or cannot be read), it returns at once and leaves entries, the adapter, the handlers
	 * and currentPath as they were. On success it ends by setting currentPath to path.
	 */
	public void loadDirectory(String path) {
		File files[] = null;
		try {
			File f = new File(path);
			files = f.listFiles();
			if (files == null) {
				return;
			}

			// A new list on each call; the handlers read the field when clicked, so from now on
			// they see this list.
			entries = new ArrayList<Map<String, Object>>();

			Map<String, Object> m = new HashMap<String, Object>();
			// At the root there is no parent, so row 0 points to "/" itself; elsewhere row 0 holds
			// the parent path, e.g. listing /sdcard/Leprint gives a row 0 path of /sdcard.
			if (path.equals("/")) {
				m.put("ico", R.drawable.ipd32arrow_rightred);
				m.put("name", getString(R.string.keydevices));
				m.put("path", "/");
				m.put("type", "root");
				entries.add(m);
			} else {
				m = new HashMap<String, Object>();
				m.put("ico", R.drawable.ipd32arrow_leftgreen);
				m.put("name", getString(R.string.returnnpre));
				m.put("path", f.getParent());
				m.put("type", "dir");
				entries.add(m);
			}
			ArrayList<Map<String, Object>> dirs = new ArrayList<Map<String, Object>>();
			ArrayList<Map<String, Object>> fls = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < files.length; i++) {
				m = new HashMap<String, Object>();
				if (files[i].isDirectory()) {
					try {
						// The folder icon depends on whether the folder is empty; list() returns
						// null for an unreadable folder, the resulting exception is caught and
						// that folder is left out of the listing.
						if (files[i].list().length < 1) {
							m.put("ico", R.drawable.ipd32emptyfolder);
						} else {
							m.put("ico", R.drawable.ipd32folder);
						}
					} catch (Exception e) {
						continue;
					}
					m.put("name", files[i].getName());
					m.put("path", files[i].getAbsolutePath());
					m.put("type", "dir");
					dirs.add(m);
				} else {
					// Only names ending in .bpl, .BPL, .txt or .TXT are listed; other files and
					// mixed case such as .Bpl are skipped.
					if (files[i].getName().endsWith(".bpl")
							|| files[i].getName().endsWith(".BPL")) {
						m.put("ico", R.drawable.ipd32bpl);
						m.put("name", files[i].getName());
						m.put("path", files[i].getAbsolutePath());
						m.put("type", "file");
						fls.add(m);
					} else if (files[i].getName().endsWith(".txt")
							|| files[i].getName().endsWith(".TXT")) {
						m.put("ico", R.drawable.ipd32text);
						m.put("name", files[i].getName());
						m.put("path", files[i].getAbsolutePath());
						m.put("type", "file");
						fls.add(m);
					}
				}
			}
			// Folders are appended before files, so the list reads header, folders, files.
			for (int i = 0; i < dirs.size(); i++) {
				entries.add(dirs.get(i));
			}
			for (int i = 0; i < fls.size(); i++) {
				entries.add(fls.get(i));
			}
			// A new adapter over the new list each time.
			MyAdapter ma = new MyAdapter(this, entries);
			fileList.setAdapter(ma);

			fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					// Row 0, and any row whose icon is neither the .bpl nor the text icon, is
					// navigated into by loading its path; the icon id serves as the file-type
					// marker here. Example: tapping row 0 while /sdcard/Leprint is shown lists
					// /sdcard.
					if (!(position > 0 && (((Integer) entries.get(position).get(
							"ico") == R.drawable.ipd32bpl) || ((Integer) entries
							.get(position).get("ico") == R.drawable.ipd32text)))) {
						loadDirectory((String) entries.get(position).get("path"));
					} else {
						String filename = entries.get(position).get("name")
								.toString();
						// This name check has no dot, so it matches any name ending in those
						// letters; the icon check above has already limited this branch to listed
						// files.
						if (filename.endsWith("bpl") || filename.endsWith("BPL")) {
							Intent data = new Intent();
							// The path is rebuilt from currentPath and the row name rather than
							// read from the row; after a successful listing both name the same
							// file.
							String filepath = currentPath + "/" + filename;
							data.putExtra("filetype", "bpl");
							data.putExtra("filepath", filepath);
							// Returns the choice to the caller through the extras filetype and
							// filepath, then closes the browser.
							setResult(RESULT_OK, data);
							finish();
						} else if (filename.endsWith("txt")
								|| filename.endsWith("TXT")) {
							Intent data = new Intent();
							String filepath = currentPath + "/" + filename;
							data.putExtra("filetype", "txt");
							data.putExtra("filepath", filepath);
							setResult(RESULT_OK, data);
							finish();
						}
					}
				}
			});

			// Row 0 gets no menu; file rows get a six-item menu and folder rows a four-item menu,
			// and a cancel button is added to either one at the end.
			fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v,
											   int position, long id) {

					if (position > 0) {
						final String fileName = entries.get(position).get("name")
								.toString();
						final String type = entries.get(position).get("type")
								.toString();
						AlertDialog.Builder builder = null;

						// type comes from the row map, so "file" here is always a listed .bpl or
						// .txt file.
						if (type.equals("file")) {
							builder = new AlertDialog.Builder(FileOpenBrowser.this)
									.setTitle("文件操作")
									.setItems(
											new String[] { "新建文件夹", "复制副本", "重命名",
													"删除", "刷新", "分享模板文件" },
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// which is the index into the item array above: 0
													// creates a folder, 1 copies, 2 renames, 3 deletes,
													// 4 reloads and 5 shares.
													switch (which) {
														case 0: {
															try {
																final EditText nameInput = new EditText(
																		FileOpenBrowser.this);
																AlertDialog.Builder builder = new AlertDialog.Builder(
																		FileOpenBrowser.this)
																		.setTitle(
																				"新建文件夹")
																		.setMessage(
																				"请输入新建文件夹名称")
																		.setIcon(
																				android.R.drawable.ic_dialog_info)
																		.setView(
																				nameInput)
																		.setPositiveButton(
																				"确定",
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int whichButton) {
																						// An empty string from l.b stops here; otherwise the
																						// folder is created inside currentPath, not inside
																						// the pressed row.
																						String newName = l.b(nameInput);
																						if (newName
																								.equals(""))
																							return;
																						try {
																							File f = new File(
																									currentPath
																											+ "/"
																											+ newName);
																							// mkdirs returns false if the folder already exists
																							// or cannot be made; then there is no reload and no
																							// message.
																							if (f.mkdirs()) {
																								loadDirectory(currentPath);
																								Toast.makeText(
																										FileOpenBrowser.this,
																										"新建文件夹成功.",
																										Toast.LENGTH_SHORT)
																										.show();
																							}
																						} catch (Exception e) {
																							Log.e("FileBrowser",
																									classpublic.describeException(e));
																						}
																					}
																				})
																		.setNegativeButton(
																				"取消",
																				null);
																builder.show();
															} catch (Exception e) {
																Log.e("FileBrowser",
																		classpublic.describeException(e));
															}
															break;
														}
														case 1: {
															// The last four characters are treated as the
															// extension: for a.bpl the first candidate is
															// a_副本1.bpl, and the loop below raises the counter
															// (a_副本2.bpl, a_副本3.bpl, and so on) until a name
															// that does not exist is found.
															String newfileName = fileName
																	.substring(
																			0,
																			fileName.length() - 4)
																	+ "_副本1"
																	+ fileName.substring(fileName.length() - 4);
															File copyfl = new File(
																	currentPath
																			+ "/"
																			+ newfileName);
															int i = 1;
															while (true) {
																if (copyfl
																		.exists()) {
																	i++;
																	newfileName = fileName
																			.substring(
																					0,
																					fileName.length() - 4)
																			+ "_副本"
																			+ String.valueOf(i)
																			+ fileName
																			.substring(fileName
																					.length() - 4);
																	copyfl = new File(
																			currentPath
																					+ "/"
																					+ newfileName);
																} else {
																	break;
																}
															}
															// Source and target both lie in currentPath, so the
															// copy sits next to the original.
															String f = currentPath
																	+ "/"
																	+ fileName;
															String t = currentPath
																	+ "/"
																	+ newfileName;
															try {
																if (new File(f).exists()) {
																	FileInputStream fis = new FileInputStream(f);
																	try {
																		FileOutputStream fos = new FileOutputStream(t);
																		try {
																			int readx;
																			// Streams are closed in finally blocks, output
																			// before input, whether or not the copy throws.
																			byte[] bufferx = new byte[1444];
																			while ((readx = fis.read(bufferx)) != -1) {
																				fos.write(bufferx, 0, readx);
																			}
																		} finally {
																			fos.close();
																		}
																	} finally {
																		fis.close();
																	}
																} else {
																	Toast.makeText(FileOpenBrowser.this,
																			"源文件不存在!\n" + f, Toast.LENGTH_SHORT)
																			.show();
																}
															} catch (Exception e) {
																Log.e("FileBrowser", classpublic.describeException(e));
																// On any failure the partly written copy is removed,
																// so no truncated file stays; the folder is reloaded
																// below in every case.
																new File(t).delete();
																Toast.makeText(FileOpenBrowser.this,
																		"复制失败.", Toast.LENGTH_SHORT)
																		.show();
															}
															loadDirectory(currentPath);
															break;
														}
														case 2: {
															// For .bpl files only the base name is editable and
															// a lowercase .bpl is appended afterwards, so
															// renaming X.BPL to Y yields Y.bpl.
															if (fileName
																	.endsWith("bpl")
																	|| fileName
																	.endsWith("BPL")) {
																try {
																	final EditText nameInput = new EditText(
																			FileOpenBrowser.this);
																	// Pre-filled with the name minus its last four
																	// characters, all selected so typing replaces it.
																	nameInput
																			.setText(fileName
																					.substring(
																							0,
																							fileName.length() - 4));
																	nameInput
																			.selectAll();
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			FileOpenBrowser.this)
																			.setTitle(
																					"重命名")
																			.setMessage(
																					"请输入新文件名称")
																			.setIcon(
																					android.R.drawable.ic_dialog_info)
																			.setView(
																					nameInput)
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface dialog,
																								int whichButton) {
																							String newName = l.b(nameInput);
																							if (newName
																									.equals(""))
																								return;
																							try {
																								File f = new File(
																										currentPath
																												+ "/"
																												+ fileName);
																								// Reload and confirmation follow only when renameTo
																								// reports success; on failure nothing is shown.
																								if (f.renameTo(new File(
																										currentPath
																												+ "/"
																												+ newName
																												+ ".bpl"))) {
																									loadDirectory(currentPath);
																									Toast.makeText(
																											FileOpenBrowser.this,
																											"重命名成功.",
																											Toast.LENGTH_SHORT)
																											.show();
																								}
																							} catch (Exception e) {
																								Log.e("FileBrowser",
																										classpublic.describeException(e));
																							}
																						}
																					})
																			.setNegativeButton(
																					"取消",
																					null);
																	builder.show();
																} catch (Exception e) {
																	Log.e("FileBrowser",
																			classpublic.describeException(e));
																}
															} else {
																// Text files are renamed with the full name
																// editable, so the extension is whatever the user
																// keeps or types.
																try {
																	final EditText nameInput = new EditText(
																			FileOpenBrowser.this);
																	nameInput
																			.setText(fileName);
																	nameInput
																			.selectAll();
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			FileOpenBrowser.this)
																			.setTitle(
																					"重命名")
																			.setMessage(
																					"请输入新文件名称")
																			.setIcon(
																					android.R.drawable.ic_dialog_info)
																			.setView(
																					nameInput)
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface dialog,
																								int whichButton) {
																							String newName = l.b(nameInput);
																							if (newName
																									.equals(""))
																								return;
																							try {
																								// The source is looked up in entries by position
																								// when OK is pressed; File normalisation drops the
																								// trailing slash of the target, so it names
																								// currentPath/newName.
																								File f = new File(
																										(String) entries.get(
																												position)
																												.get("path"));
																								if (f.renameTo(new File(
																										currentPath
																												+ "/"
																												+ newName
																												+ "/"))) {
																									loadDirectory(currentPath);
																									Toast.makeText(
																											FileOpenBrowser.this,
																											"重命名成功.",
																											Toast.LENGTH_SHORT)
																											.show();
																								}
																							} catch (Exception e) {
																								Log.e("FileBrowser",
																										classpublic.describeException(e));
																							}
																						}
																					})
																			.setNegativeButton(
																					"取消",
																					null);
																	builder.show();
																} catch (Exception e) {
																	Log.e("FileBrowser",
																			classpublic.describeException(e));
																}
															}
															break;
														}
														case 3: {
															// A file row always ends in one of these four names,
															// so file deletion goes through this branch and
															// removes currentPath/name after confirmation.
															if (fileName
																	.endsWith("bpl")
																	|| fileName
																	.endsWith("BPL")
																	|| fileName
																	.endsWith("txt")
																	|| fileName
																	.endsWith("TXT")) {
																	try {
																		String message = "您确定要删除文件：" + fileName + "吗？";
																		AlertDialog.Builder builder = new AlertDialog.Builder(
																				FileOpenBrowser.this)
																				.setTitle(
																						"删除确认")
																				.setMessage(
																						message)
																				.setIcon(
																						android.R.drawable.ic_dialog_alert)
																				.setPositiveButton(
																						"确定",
																						new DialogInterface.OnClickListener() {
																							public void onClick(
																									DialogInterface dialog,
																									int whichButton) {
																								try {
																									File f = new File(
																											currentPath
																													+ "/"
																													+ fileName);
																									// delete returns false without throwing when it
																									// fails; then nothing is shown.
																									if (f.delete()) {
																										loadDirectory(currentPath);
																										Toast.makeText(
																												FileOpenBrowser.this,
																												"删除成功.",
																												Toast.LENGTH_SHORT)
																												.show();
																									}
																								} catch (Exception e) {
																									Log.e("FileBrowser",
																											classpublic.describeException(e));
																								}
																							}
																						})
																				.setNegativeButton(
																						"取消",
																						null);
																		builder.show();
																	} catch (Exception e) {
																		Log.e("FileBrowser",
																				classpublic.describeException(e));
																	}
															} else {
																try {
																	String message = "您确定要删除文件夹(或文件)："
																			+ fileName
																			+ "吗？";
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			FileOpenBrowser.this)
																			.setTitle(
																					"删除确认")
																			.setMessage(
																					message)
																			.setIcon(
																					android.R.drawable.ic_dialog_alert)
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface dialog,
																								int whichButton) {
																							try {
																								File f = new File(
																										(String) entries.get(
																												position)
																												.get("path"));
																								if (f.delete()) {
																									loadDirectory(currentPath);
																									Toast.makeText(
																											FileOpenBrowser.this,
																											"删除成功.",
																											Toast.LENGTH_SHORT)
																											.show();
																								}
																							} catch (Exception e) {
																								Log.e("FileBrowser",
																										classpublic.describeException(e));
																							}
																						}
																					})
																			.setNegativeButton(
																					"取消",
																					null);
																	builder.show();
																} catch (Exception e) {
																	Log.e("FileBrowser",
																			classpublic.describeException(e));
																}
															}
															break;
														}
														case 4: {
															loadDirectory(currentPath);
															break;
														}
														case 5: {
															if (fileName
																	.endsWith("bpl")
																	|| fileName
																	.endsWith("BPL")
																	|| fileName
																	.endsWith("txt")
																	|| fileName
																	.endsWith("TXT")) {
																Intent intent = new Intent(
																		Intent.ACTION_SEND);
																String filePath = currentPath
																		+ "/"
																		+ fileName;
																Uri uri = Uri
																		.fromFile(new File(
																				filePath));
																intent.putExtra(
																		Intent.EXTRA_STREAM,
																		uri);
																intent.setType("*/*");
																startActivity(Intent
																		.createChooser(
																				intent,
																				getTitle()));
															} else {
																Toast.makeText(
																		FileOpenBrowser.this,
																		"未知文件无法分享.",
																		Toast.LENGTH_SHORT)
																		.show();
															}
															break;
														}
													}
												}
											});
						} else if (type.equals("dir")) {
							// Folder rows get only create, rename, delete and reload, with no copy
							// and no share.
							builder = new AlertDialog.Builder(FileOpenBrowser.this)
									.setTitle("文件夹操作")
									.setItems(
											new String[] { "新建文件夹", "重命名", "删除",
													"刷新" },
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// which indexes the array above: 0 creates a folder
													// in currentPath, 1 renames, 2 deletes, 3 reloads.
													switch (which) {
														case 0: {
															try {
																final EditText nameInput = new EditText(
																		FileOpenBrowser.this);
																AlertDialog.Builder builder = new AlertDialog.Builder(
																		FileOpenBrowser.this)
																		.setTitle(
																				"新建文件夹")
																		.setMessage(
																				"请输入新建文件夹名称")
																		.setIcon(
																				android.R.drawable.ic_dialog_info)
																		.setView(
																				nameInput)
																		.setPositiveButton(
																				"确定",
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int whichButton) {
																						String newName = l.b(nameInput);
																						if (newName
																								.equals(""))
																							return;
																						try {
																							File f = new File(
																									currentPath
																											+ "/"
																											+ newName);
																							if (f.mkdirs()) {
																								loadDirectory(currentPath);
																								Toast.makeText(
																										FileOpenBrowser.this,
																										"新建文件夹成功.",
																										Toast.LENGTH_SHORT)
																										.show();
																							}
																						} catch (Exception e) {
																							Log.e("FileBrowser",
																									classpublic.describeException(e));
																						}
																					}
																				})
																		.setNegativeButton(
																				"取消",
																				null);
																builder.show();
															} catch (Exception e) {
																Log.e("FileBrowser",
																		classpublic.describeException(e));
															}
															break;
														}
														case 1: {
															try {
																final EditText nameInput = new EditText(
																		FileOpenBrowser.this);
																// The full folder name is pre-filled and selected.
																nameInput
																		.setText(fileName);
																nameInput
																		.selectAll();
																AlertDialog.Builder builder = new AlertDialog.Builder(
																		FileOpenBrowser.this)
																		.setTitle(
																				"重命名")
																		.setMessage(
																				"请输入新文件夹名称")
																		.setIcon(
																				android.R.drawable.ic_dialog_info)
																		.setView(
																				nameInput)
																		.setPositiveButton(
																				"确定",
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int whichButton) {
																						String newName = l.b(nameInput);
																						if (newName
																								.equals(""))
																							return;
																						try {
																							// The source is the row's absolute path; the
																							// trailing slash of the target is normalised away,
																							// giving currentPath/newName.
																							File f = new File(
																									entries.get(
																											position)
																											.get("path")
																											.toString());
																							if (f.renameTo(new File(
																									currentPath
																											+ "/"
																											+ newName
																											+ "/"))) {
																								loadDirectory(currentPath);
																								Toast.makeText(
																										FileOpenBrowser.this,
																										"重命名成功.",
																										Toast.LENGTH_SHORT)
																										.show();
																							}
																						} catch (Exception e) {
																							Log.e("FileBrowser",
																									classpublic.describeException(e));
																						}
																					}
																				})
																		.setNegativeButton(
																				"取消",
																				null);
																builder.show();
															} catch (Exception e) {
																Log.e("FileBrowser",
																		classpublic.describeException(e));
															}
															break;
														}
														case 2: {
															try {
																String message = "您确定要删除文件夹(或文件)："
																		+ fileName
																		+ "吗？";
																AlertDialog.Builder builder = new AlertDialog.Builder(
																		FileOpenBrowser.this)
																		.setTitle(
																				"删除确认")
																		.setMessage(
																				message)
																		.setIcon(
																				android.R.drawable.ic_dialog_alert)
																		.setPositiveButton(
																				"确定",
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int whichButton) {
																						try {
																							File f = new File(
																									entries.get(
																											position)
																											.get("path")
																											.toString());
																							// File.delete removes a folder only when it is
																							// empty, so a non-empty folder stays and no message
																							// appears.
																							if (f.delete()) {
																								loadDirectory(currentPath);
																								Toast.makeText(
																										FileOpenBrowser.this,
																										"删除成功.",
																										Toast.LENGTH_SHORT)
																										.show();
																							}
																						} catch (Exception e) {
																							Log.e("FileBrowser",
																									classpublic.describeException(e));
																						}
																					}
																				})
																		.setNegativeButton(
																				"取消",
																				null);
																builder.show();
															} catch (Exception e) {
																Log.e("FileBrowser",
																		classpublic.describeException(e));
															}
															break;
														}
														case 3: {
															// Reloads the shown folder, e.g. after files changed
															// outside the app.
															loadDirectory(currentPath);
															break;
														}
													}
												}
											});
						} else {
							return true;
						}
						builder.setNegativeButton("取消", null).show();
					}
					// Returning true marks the long press as handled, so the item click handler
					// does not also run.
					return true;
				}
			});

			// Set last, so if anything above throws, currentPath keeps the previous folder.
			currentPath = path;
		} catch (Exception e) {
			Log.e("FileBrowser", classpublic.describeException(e));
		}
	}

	/**
	 * Adapter over the list it was given, kept by reference; each loadDirectory creates a new one
	 * over its new list.
	 */
	public class MyAdapter extends BaseAdapter {

		public Context context = null;
		public List<Map<String, Object>> items = null;

		public MyAdapter(Context context, List<Map<String, Object>> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; the handlers index entries directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new row on every call, not reusing convertView: the ico drawable with a 10 px
		 * right margin, then the name centred vertically.
		 */
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			LinearLayout layout = new LinearLayout(context);
			try {
				layout.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

				ImageView ic = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				ic.setLayoutParams(params);
				ic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// ico must hold an Integer drawable id; any other value throws, the error is
				// logged and the row layout is returned without the rest of its content.
				ic.setImageResource((Integer) items.get(position).get("ico"));
				layout.addView(ic);

				TextView label = new TextView(context);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.CENTER_VERTICAL;
				label.setLayoutParams(params1);
				// getTextSize returns pixels, so the new size is set in pixels as well, with 2sp
				// converted to pixels added to it.
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize()
						+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2,
								context.getResources().getDisplayMetrics()));
				label.setText((String) items.get(position).get("name"));
				layout.addView(label);
			} catch (Exception e) {
				Log.e("FileBrowser", classpublic.describeException(e));
			}
			return layout;
		}
	}

	/**
	 * Suppresses the unchecked warning from getEntries, which returns a raw Enumeration.
	 */
	@SuppressWarnings("unchecked")
	public static void unzip(String zipFileString, String outPathString) {
		try {
			ZipFile zipFile = new ZipFile(zipFileString,"GBK");
			try {
			Enumeration<ZipEntry> emu = zipFile.getEntries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = emu.nextElement();
				String fileName = entry.getName();
				String outPath = outPathString + '/' + fileName;
				// Entries whose resolved path leaves the output folder are skipped; with output
				// /sdcard/Leprint, the entry ../a.txt resolves to /sdcard/a.txt and is skipped.
				if (!isInsideFolder(new File(outPathString + '/'), new File(outPath))) {
					continue;
				}
				if (entry.isDirectory()) {
					System.out.println("正在创建解压目录 - " + fileName);
					File dir = new File(outPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} else {
					System.out.println("正在创建解压文件 - " + fileName);
					// The parent folder is everything before the last slash, e.g.
					// /sdcard/Leprint/a/b.txt gives /sdcard/Leprint/a, which must exist before the
					// FileOutputStream can open.
					File file = new File(outPath.substring(0, outPath
							.lastIndexOf("/")));
					if (!file.exists()) {
						file.mkdirs();
					}
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(
									outPathString + '/' + fileName));
					try {
						BufferedInputStream bis = new BufferedInputStream(
								zipFile.getInputStream(entry));
						try {
							int len;
							byte[] buf = new byte[1024];
							while ((len = bis.read(buf)) != -1) {
								bos.write(buf, 0, len);
							}
						} finally {
							bis.close();
						}
					} finally {
						// Both streams are closed here, also when a read or write throws. In that
						// case the loop stops and files already extracted remain on disk.
						bos.close();
					}
				}
			}
			} finally {
				// The archive is closed even when an entry fails.
				zipFile.close();
			}
		} catch (Exception e) {
			Log.e("FileBrowser", classpublic.describeException(e));
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so the check applies to
	 * where a path really points; getCanonicalPath can throw IOException, which ends the whole
	 * extraction in unzip.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator is appended so a sibling sharing the prefix does not match: with base
		// /sdcard/Leprint, /sdcard/Leprint2/x fails because the prefix is /sdcard/Leprint/.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The base folder itself also counts as inside, e.g. an entry naming only the folder.
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.filemenu, menu);
		// Returning true makes the menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Creates a folder in currentPath, the same way as the long-press menus.
		case R.id.action_newfile:
			try {
				final EditText nameInput = new EditText(FileOpenBrowser.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FileOpenBrowser.this)
						.setTitle("新建文件夹")
						.setMessage("请输入新建文件夹名称")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(nameInput)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String newName = l.b(nameInput);
										if (newName.equals(""))
											return;
										try {
											File f = new File(currentPath + "/"
													+ newName);
											if (f.mkdirs()) {
												loadDirectory(currentPath);
												Toast.makeText(
														FileOpenBrowser.this,
														"新建文件夹成功.",
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {
											Log.e("FileBrowser",
													classpublic
															.describeException(e));
										}
									}
								}).setNegativeButton("取消", null);
				builder.show();
			} catch (Exception e) {
				Log.e("FileBrowser", classpublic.describeException(e));
			}
			return true;
		case R.id.action_refresh:
			// Reloads the shown folder so the list matches the disk.
			loadDirectory(currentPath);
			return true;
		default:
			// Other items go to the default handling.
			return super.onOptionsItemSelected(item);
		}
	}
}
