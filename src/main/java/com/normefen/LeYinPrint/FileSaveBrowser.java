/*
 * Lets the user choose a folder and a name for saving a .bpl file, then returns the full path to
 * the caller as the "filepath" extra with RESULT_OK. onCreate picks a start folder and calls
 * loadDirectory. loadDirectory rebuilds the shared items list, gives it to a new MyAdapter,
 * rewires the click and long-click listeners, and last of all records the folder in currentPath.
 * The long-press and menu dialogs create, copy, rename, delete or share entries using paths built
 * from currentPath. After a successful change they rebuild the listing with
 * loadDirectory(currentPath). Tapping a folder row moves into it, and tapping a file row copies
 * its name, without extension, into the edit box.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSaveBrowser extends Activity {
	public ListView listView=null;
	public EditText fileNameEdit;
	public Button cancelButton;
	public Button okButton;
	/**
	 * Rows of the current listing, each a map with keys ico (drawable id), name, path and type
	 * ("root", "dir" or "file"). Row 0 is always the up or root entry, which is why the handlers
	 * treat position 0 specially. A new list replaces this one on every successful loadDirectory,
	 * so handlers read it when they run.
	 */
	public List<Map<String, Object>> items=null;
	/**
	 * Folder whose contents are shown, and the parent used for saving, creating, copying, renaming
	 * and sharing. loadDirectory sets it only after the new listing is in place, and leaves it
	 * unchanged when the folder cannot be listed.
	 */
	public String currentPath="";
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because the window rejects feature requests once its
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_save_browser);

		// 获取列表属性实例
		try {
			listView = (ListView) this.findViewById(R.id.listView1);
			// The start folder is picked in this order: the app root (Leprint) if it exists, then
			// the external files folder, then the root "/". Only existence is checked, so an existing but
			// unreadable folder is still chosen.
			if (new File(classpublic.getAppRootPath(getApplication())).exists()) {
				currentPath=classpublic.getAppRootPath(getApplication());
				loadDirectory(classpublic.getAppRootPath(getApplication()));					
			} else if(new File(classpublic.getExternalStoragePath(getApplication())).exists()) {
				currentPath=classpublic.getExternalStoragePath(getApplication());
				loadDirectory(classpublic.getExternalStoragePath(getApplication()));
			} else {
				currentPath="/";
				loadDirectory("/");
			}
			fileNameEdit=(EditText) findViewById(R.id.fileNameEdit);
		} catch (Exception e) {
			// Any failure during setup is only logged; the activity stays open with whatever was
			// set before the failure.
			Log.e("FileBrowser",classpublic.describeException(e));
		}
		
		// The buttons are looked up and wired outside the try block, so they still work if the
		// listing setup above threw.
		cancelButton = (Button) this.findViewById(R.id.cancelButton);
		okButton  = (Button) this.findViewById(R.id.okButton);
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}
	
	/**
	 * One handler serves both buttons and dispatches on the view id.
	 */
	public View.OnClickListener clickListener=new View.OnClickListener() {
		public void onClick(View v) {
			 switch (v.getId()){
				 case R.id.cancelButton:
					 finish();
					 break;
				 case R.id.okButton:
					 String filename=l.b(fileNameEdit);
					 // An empty result returns nothing and keeps the screen open.
					 if (filename.equals("")) {
						 break;
					 }
					 Intent intent=new Intent();  
					 // ".bpl" is always appended, so typing "tag" while in "/sdcard/Leprint"
					 // yields "/sdcard/Leprint/tag.bpl".
					 intent.putExtra("filepath", currentPath+"/"+filename+".bpl");  
					 setResult(RESULT_OK, intent);
					 finish();  
					 break;
				 default:
					 break;
			 }	
		 }	  
	};	
	
	/**
	 * Lists dirPath into items, rebinds the list view and both listeners, then makes dirPath the
	 * current folder. If listFiles returns null (the path is not a folder or cannot be read), the
	 * method returns at once and the previous listing and currentPath remain.
	 */
	public void loadDirectory(final String dirPath) {
		try {
			File f = new File(dirPath);
			File[] files = f.listFiles();
			if (files == null) {
				return;
			}
			
			items = new ArrayList<Map<String, Object>>();  

			Map<String, Object> map = new HashMap<String, Object>();
			// "/" has no parent, so row 0 becomes a root entry pointing back at "/". Elsewhere row
			// 0 points at getParent(), e.g. "/sdcard/Leprint" gives "/sdcard".
			if(dirPath.equals("/")) {
				map.put("ico", R.drawable.key_prev27);     
				map.put("name", getString(R.string.txtRootDir));  
				map.put("path", "/");  
				map.put("type", "root");  
				items.add(map);
			} else {
				map.put("ico", R.drawable.ic_dir_up);     
				map.put("name", getString(R.string.txtPrevDir));  
				map.put("path", f.getParent());  
				map.put("type", "dir");  
				items.add(map);
			}
			
			ArrayList<Map<String, Object>> dirsList =new ArrayList<Map<String, Object>>();
			ArrayList<Map<String, Object>> filesList =new ArrayList<Map<String, Object>>();
			
			// Folders and files are gathered in separate lists so that folders are shown first.
			// Within each group the order is whatever listFiles returns.
			for (int i = 0; i < files.length; i++)
			{
				map = new HashMap<String, Object>();
				if (files[i].isDirectory()) {
					try{
						// list() returns null for a folder that cannot be read, and the resulting
						// exception skips that folder entirely. An empty folder gets ic_dir and
						// one with entries gets ic_dir_full.
						map.put("ico", files[i].list().length<1?R.drawable.ic_dir:R.drawable.ic_dir_full);     
						map.put("name", files[i].getName());  
						map.put("path", files[i].getAbsolutePath());  
						map.put("type", "dir");  
						dirsList.add(map);
					} catch(Exception e){
						continue;
					}
				} else {
					// Only names ending in ".bpl" or ".BPL" are shown; mixed case such as ".Bpl"
					// and all other files are left out.
					if (files[i].getName().endsWith(".bpl") || files[i].getName().endsWith(".BPL")) {
						map.put("ico", R.drawable.ic_file);     
						map.put("name", files[i].getName());  
						map.put("path", files[i].getAbsolutePath());  
						map.put("type", "file");  
						filesList.add(map);
					}
				}
			}
			
			// Final order: row 0, then every folder, then every .bpl file.
			for(int i=0;i<dirsList.size();i++) {
				items.add(dirsList.get(i));
			}
			for(int i=0;i<filesList.size();i++) {
				items.add(filesList.get(i));
			}

			// The adapter keeps this same list object rather than a copy.
			MyAdapter adapter = new MyAdapter(FileSaveBrowser.this, items);
			listView.setAdapter(adapter);  
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// File rows are recognised by their icon id, not by the type key. Position 0
					// always navigates, both up and at the root, where "/" simply reloads.
					if ( position > 0 && ((Integer) items.get(position).get("ico")) == R.drawable.ic_file ) {
						String fileName=items.get(position).get("name").toString();
						if ( fileName.endsWith("bpl") || fileName.endsWith("BPL") ) {
							// Drops the last four characters, so "label.bpl" becomes "label" in
							// the edit box; the OK button adds ".bpl" back.
							fileName=fileName.substring(0, fileName.length()-4);
						}
						fileNameEdit.setText(fileName);
					} else {
						// Folder rows and row 0 reload the list at the row's stored path, which
						// also moves currentPath.
						loadDirectory((String) items.get(position).get("path"));
					}					
				}
			});
			
			this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// Row 0 (up or root) gets no menu. The long click is consumed either way by
					// returning true, so no ordinary click follows.
					if (position>0) {
						// name and type are captured as finals for the dialog callbacks. position
						// is final too and is looked up in items again on confirm, so it indexes
						// whatever list is current at that moment.
						final String name=items.get(position).get("name").toString();
						final String type=items.get(position).get("type").toString();
						
						// 如果是文件夹
						if(type.equals("dir")){
							// Folder menu: which 0 to 3 maps, in array order, to new folder,
							// rename, delete and refresh.
							AlertDialog.Builder adb=new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
					         .setTitle("文件夹操作")// 设置标题  
					         .setItems(new String[]{"新建文件夹","重命名","删除","刷新"}, new DialogInterface.OnClickListener() {  
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch(which) {
									case 0:
										try {
											final EditText input = new EditText(FileSaveBrowser.this);  
									        AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
									         .setTitle("新建文件夹")// 设置标题  
									         .setMessage("请输入新建文件夹名称")// 设置显示的内容  
									         .setIcon(android.R.drawable.ic_dialog_info)// 设置标题的图片  
									         .setView(input)  
									         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
									             @Override  
									             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
									            	String result = l.b(input);
									            	if(result.equals("")){
									            		return;
									            	}
									            	try{
									            		// mkdirs also creates missing parents, and it
									            		// returns false if the folder already exists; then
									            		// there is no refresh and no toast. The new folder
									            		// goes inside currentPath, not inside the
									            		// long-pressed folder.
									            		if(new File(currentPath+"/"+result).mkdirs()){
									            			// 刷新文件列表
									            			loadDirectory(currentPath);
															Toast.makeText(FileSaveBrowser.this, "新建文件夹成功.", Toast.LENGTH_SHORT).show();
														}
									            	}catch(Exception e){
										    			Log.e("FileBrowser",classpublic.describeException(e));
										    		}
									             }		 
									         }).setNegativeButton("取消", null);		// 添加取消按钮   		 
									    builder.show();// 使用show()方法
										} catch (Exception e) {
							    			Log.e("FileBrowser",classpublic.describeException(e));
							    		}
										break;
									case 1:
										try {
											 final EditText reName=new EditText(FileSaveBrowser.this);
									        reName.setText(name);
									        // Preselects the current name so that typing replaces
									        // it.
									        reName.selectAll();
									        AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
									         .setTitle("重命名")// 设置标题  
									         .setMessage("请输入新文件夹名称")// 设置显示的内容  
									         .setIcon(android.R.drawable.ic_dialog_info)// 设置标题的图片  
									         .setView(reName)  
									         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
									             @Override  
									             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
									            	String result = l.b(reName);
									            	if(result.equals("")){  
									            		return;
									            	}  
									            	try {
										            	// 取出当前选中文件(夹)的路径  
										            	String dirPath=(String) items.get(position).get("path");
										            	// renameTo returns false on failure, leaving the
										            	// list unchanged with no message. The target sits in
										            	// currentPath, the folder that holds the pressed
										            	// row.
										            	if(new File(dirPath).renameTo(new File(currentPath+"/"+result+"/"))){
										            		// 刷新文件列表  
										            		loadDirectory(currentPath);
															Toast.makeText(FileSaveBrowser.this, "重命名成功.", Toast.LENGTH_SHORT).show();
														}
									            	} catch (Exception e) {
									            		Log.e("FileBrowser",classpublic.describeException(e));
									            	}
									             }		 
									         }).setNegativeButton("取消", null);		// 添加取消按钮   		 
									    builder.show();// 使用show()方法   
										} catch (Exception e) {
							    			Log.e("FileBrowser",classpublic.describeException(e));
							    		}
										break;
									case 2:
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
									         .setTitle("删除确认")// 设置标题  
									         .setMessage("您确定要删除文件夹(或文件)："+name+"吗？")// 设置显示的内容  
									         .setIcon(android.R.drawable.ic_dialog_alert)// 设置标题的图片  
									         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
									             @Override  
									             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
									            	 try {
										            	// 取出当前选中文件(夹)的路径  
														String path=(String) items.get(position).get("path");
														// File.delete removes a folder only when it is
														// empty. For a non-empty folder it returns false and
														// nothing is shown.
														if(new File(path).delete()){
															// 刷新文件列表
															loadDirectory(currentPath);
															Toast.makeText(FileSaveBrowser.this, "删除成功.", Toast.LENGTH_SHORT).show();
														}
									            	} catch (Exception e) {
									            		Log.e("FileBrowser",classpublic.describeException(e));
									            	}
									             }		 
									         }).setNegativeButton("取消", null);// 添加取消按钮   		 
									    builder.show();// 使用show()方法
										} catch (Exception e) {
											Log.e("FileBrowser",classpublic.describeException(e));
										}
										break;
									case 3:
										loadDirectory(currentPath);
										break;
									}
								}  
					         }).setNegativeButton("取消", null);  
							adb.show();//显示这个对话框   
							
						// 如果是文件
						} else if(type.equals("file")){
							// File menu: which 0 to 5 maps, in array order, to new folder, copy,
							// rename, delete, refresh and share.
							AlertDialog.Builder adb=new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
					         .setTitle("文件操作")// 设置标题  
					         .setItems(new String[]{"新建文件夹","复制副本","重命名","删除","刷新","分享模板文件"}, new DialogInterface.OnClickListener() {  
								@Override  
								public void onClick(DialogInterface dialog, int which) {
									switch(which) {
									case 0:
										try {
											final EditText input = new EditText(FileSaveBrowser.this);  
									        AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
									         .setTitle("新建文件夹")// 设置标题  
									         .setMessage("请输入新建文件夹名称")// 设置显示的内容  
									         .setIcon(android.R.drawable.ic_dialog_info)// 设置标题的图片  
									         .setView(input)  
									         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
									             @Override  
									             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
									            	String result = l.b(input);
									            	if(result.equals("")){
									            		return;
									            	}
									            	try{
									            		if(new File(currentPath+"/"+result).mkdirs()){
									            			// 刷新文件列表
									            			loadDirectory(currentPath);
															Toast.makeText(FileSaveBrowser.this, "新建文件夹成功.", Toast.LENGTH_SHORT).show();
														}
									            	}catch(Exception e){
									            		Log.e("FileBrowser",classpublic.describeException(e));
									            	}
									             }		 
									         }).setNegativeButton("取消", null);		// 添加取消按钮   		 
									    builder.show();// 使用show()方法
										} catch (Exception e) {
							    			Log.e("FileBrowser",classpublic.describeException(e));
							    		}
										break;
									case 1:
										// Splits off the last four characters as the extension, so
										// "a.bpl" gives base "a" and ".bpl". Candidates a_副本1.bpl,
										// a_副本2.bpl and so on are tried until one does not exist
										// in currentPath.
										String rawFileName=name.substring(0, (name.length()-4));
										String tmpName=name.substring(name.length()-4, name.length());
										String result=rawFileName+"_副本"+"1"+tmpName;
										File tmpFile = new File(currentPath+"/"+result);
										int i=1;
										while(tmpFile.exists()) {
											i++;
											result=rawFileName+"_副本"+i+tmpName;
											tmpFile = new File(currentPath+"/"+result);
										}
						            	// The source path is rebuilt from currentPath and the row
						            	// name, not read from the row's path entry.
						            	String srcPath=currentPath+"/"+name;
						            	String dstPath=currentPath+"/"+result;
						            	// 复制文件
						            	try {
						            		if (new File(srcPath).exists()) {
						            			InputStream inStream = new FileInputStream(srcPath);
						            			FileOutputStream outStream = null;
						            			// The nested finally blocks close the output first,
						            			// and still close the input if closing the output
						            			// throws.
						            			try {
						            				outStream = new FileOutputStream(dstPath);
						            				// The copy moves chunks of up to 1444 bytes; read
						            				// returns -1 at end of file, which ends the loop.
						            				byte[] buffer = new byte[1444];
						            				int byteRead;
						            				while ((byteRead = inStream.read(buffer)) != -1) {
						            					outStream.write(buffer, 0, byteRead);
						            				}
						            			} finally {
						            				try {
						            					if (outStream != null) {
						            						outStream.close();
						            					}
						            				} finally {
						            					inStream.close();
						            				}
						            			}
						            		} else {
						            			// When the source is gone, only a toast with its
						            			// path is shown; the refresh below still runs.
						            			Toast.makeText(FileSaveBrowser.this, "源文件不存在!\n"+srcPath, Toast.LENGTH_SHORT).show();
						            		}
						            	} catch (Exception e) {
						            		Log.e("FileBrowser",classpublic.describeException(e));
						            		// On failure any partly written copy is deleted before
						            		// the error toast.
						            		new File(dstPath).delete();
						            		Toast.makeText(FileSaveBrowser.this, "复制失败!\n"+srcPath, Toast.LENGTH_SHORT).show();
						            	}
						            	// Runs whether the copy succeeded, failed or had no
						            	// source, so a new copy appears without a separate
						            	// refresh.
						            	loadDirectory(currentPath);
										break;
									case 2:
										try {
											// For bpl/BPL names the box shows the name without its
											// last four characters, and ".bpl" is appended on
											// confirm. Renaming "a.BPL" with "b" therefore
											// produces "b.bpl".
											if(name.endsWith("bpl") || name.endsWith("BPL"))
											{
												 final EditText reName=new EditText(FileSaveBrowser.this);
										        reName.setText(name.substring(0, (name.length()-4)));
										        reName.selectAll();
										        AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
										         .setTitle("重命名")// 设置标题  
										         .setMessage("请输入新文件名称")// 设置显示的内容  
										         .setIcon(android.R.drawable.ic_dialog_info)// 设置标题的图片  
										         .setView(reName)  
										         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
										             @Override  
										             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
										            	String result = l.b(reName);
										            	if(result.equals("")){  
										            		return;
										            	}  
										            	try {
											            	// 取出当前选中文件的路径  
											            	String dirPath=currentPath+"/"+name;
											            	// Returns false if the target exists or the move
											            	// fails; then the list is left as it was and no
											            	// message appears.
											            	if(new File(dirPath).renameTo(new File(currentPath+"/"+result+".bpl"))){
											            		// 刷新文件列表  
											            		loadDirectory(currentPath);
																Toast.makeText(FileSaveBrowser.this, "重命名成功.", Toast.LENGTH_SHORT).show();
															}
										            	} catch (Exception e) {
										            		Log.e("FileBrowser",classpublic.describeException(e));
										            	}
										             }		 
										         }).setNegativeButton("取消", null);		// 添加取消按钮   		 
										    builder.show();// 使用show()方法   
											} else {
												 final EditText reName=new EditText(FileSaveBrowser.this);
											        reName.setText(name);
											        reName.selectAll();
											        AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
											         .setTitle("重命名")// 设置标题  
											         .setMessage("请输入新文件名称")// 设置显示的内容  
											         .setIcon(android.R.drawable.ic_dialog_info)// 设置标题的图片  
											         .setView(reName)  
											         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
											             @Override  
											             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
											            	String result = l.b(reName);
											            	if(result.equals("")){  
											            		return;
											            	}  
											            	try {
												            	// 取出当前选中文件(夹)的路径  
												            	String dirPath=(String) items.get(position).get("path");
												            	if(new File(dirPath).renameTo(new File(currentPath+"/"+result+"/"))){
												            		// 刷新文件列表  
												            		loadDirectory(currentPath);
																	Toast.makeText(FileSaveBrowser.this, "重命名成功.", Toast.LENGTH_SHORT).show();
																}
											            	} catch (Exception e) {
											            		Log.e("FileBrowser",classpublic.describeException(e));
											            	}
											             }		 
											         }).setNegativeButton("取消", null);		// 添加取消按钮   		 
											    builder.show();// 使用show()方法
											}
										} catch (Exception e) {
							    			Log.e("FileBrowser",classpublic.describeException(e));
							    		}
										break;
									case 3:
										try {
											if(name.endsWith("bpl") || name.endsWith("BPL") || name.endsWith("txt") || name.endsWith("TXT")) {
												AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
										         .setTitle("删除确认")// 设置标题  
										         .setMessage("您确定要删除文件："+name+"吗？")// 设置显示的内容  
										         .setIcon(android.R.drawable.ic_dialog_alert)// 设置标题的图片  
										         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
										             @Override  
										             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
										            	 try {
											            	// 取出当前选中文件的路径  
															String path=currentPath+"/"+name;
															// The path is rebuilt from currentPath and the row
															// name. A false result from delete means no refresh
															// and no toast.
															if(new File(path).delete()){
																// 刷新文件列表
																loadDirectory(currentPath);
																Toast.makeText(FileSaveBrowser.this, "删除成功.", Toast.LENGTH_SHORT).show();
															}
										            	} catch (Exception e) {
										            		Log.e("FileBrowser",classpublic.describeException(e));
										            	}
										             }		 
										         }).setNegativeButton("取消", null);// 添加取消按钮   		 
										    builder.show();// 使用show()方法
											} else {
												AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
										         .setTitle("删除确认")// 设置标题  
										         .setMessage("您确定要删除文件夹(或文件)："+name+"吗？")// 设置显示的内容  
										         .setIcon(android.R.drawable.ic_dialog_alert)// 设置标题的图片  
										         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
										             @Override  
										             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
										            	 try {
											            	// 取出当前选中文件(夹)的路径  
															String path=(String) items.get(position).get("path");
															if(new File(path).delete()){
																// 刷新文件列表
																loadDirectory(currentPath);
																Toast.makeText(FileSaveBrowser.this, "删除成功.", Toast.LENGTH_SHORT).show();
															}
										            	} catch (Exception e) {
										            		Log.e("FileBrowser",classpublic.describeException(e));
										            	}
										             }		 
										         }).setNegativeButton("取消", null);// 添加取消按钮   		 
										    builder.show();// 使用show()方法
											}
										} catch (Exception e) {
											Log.e("FileBrowser",classpublic.describeException(e));
										}
										break;
									case 4:
										loadDirectory(currentPath);
										break;
									case 5:
										// Sharing is limited to names ending in bpl, BPL, txt or
										// TXT; any other name gets a toast instead.
										if(!name.endsWith("bpl") && !name.endsWith("BPL") && !name.endsWith("txt") && !name.endsWith("TXT")) {
											Toast.makeText(FileSaveBrowser.this, "未知文件无法分享.", Toast.LENGTH_SHORT).show();
										} else {
											Intent intent = new Intent(Intent.ACTION_SEND);
											String dirPath=currentPath+"/"+name;
											intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dirPath)));
											intent.setType("*/*");
											startActivity(Intent.createChooser(intent, getTitle()));
										}
										break;
									}
								}  
					         }).setNegativeButton("取消", null);  
							adb.show();//显示这个对话框  
						}
					}
					return true;
				}
			});
			// Assigned last, after the new adapter and listeners are in place. The listeners read
			// currentPath only when they run, so they see this value.
			currentPath=dirPath;
	     } catch (Exception e) {
	    	 Log.e("FileBrowser",classpublic.describeException(e));
	     }
	 }
	
	/**
	 * Turns each map in the shared list into a row with an icon from "ico" and text from "name".
	 */
	public class MyAdapter extends BaseAdapter{
		 public Context context=null;
		 public List<Map<String, Object>> items=null;
		 
		 public MyAdapter(Context context,List<Map<String, Object>> items){
			 this.context=context;
			 this.items=items;
		 }
		 
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 小格部件
			LinearLayout linearLayout=new LinearLayout(context);
			
			// 小格部件属性
			try{
				LinearLayout.LayoutParams params = null;
				// AbsListView.LayoutParams are used because the row's parent is the ListView.
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				
				// 文件图标部件
				ImageView imageView=new ImageView(context);
				
				// 文件图标布局
				params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				params.rightMargin=10;
				imageView.setLayoutParams(params);
				
				// 文件图标适应
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				// 文件图标
				imageView.setImageResource((Integer) items.get(position).get("ico"));
	
				// 文件图标添加到小格部件
				linearLayout.addView(imageView);
				
				// 文件名称部件
				TextView textView=new TextView(context);
				
				// 文件名称布局
				params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				
				// 文件名称大小
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()+5);
				
				// 文件名称
				textView.setText((String) items.get(position).get("name"));
				
				// 文件名称添加到小格部件
				linearLayout.addView(textView);
			} catch(Exception e){
				Log.e("FileBrowser",classpublic.describeException(e));
			}
			// If building fails part-way, the partly filled row is still returned, so the list
			// never gets a null view.
			return linearLayout;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu's action_newFolder and action_refreshFolder entries are handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.file_save_browser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true; any other id goes to the superclass.
		switch (item.getItemId()) {
		case R.id.action_newFolder:
			try {
				final EditText input = new EditText(FileSaveBrowser.this);  
		        AlertDialog.Builder builder = new AlertDialog.Builder(FileSaveBrowser.this)//创建对话框  
		         .setTitle("新建文件夹")// 设置标题  
		         .setMessage("请输入新建文件夹名称")// 设置显示的内容  
		         .setIcon(android.R.drawable.ic_dialog_info)// 设置标题的图片  
		         .setView(input)  
		         .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮  
		             @Override  
		             public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件  
		            	String result = l.b(input);
		            	if(result.equals("")){
		            		return;
		            	}
		            	try{
		            		// As in the long-press menus, the folder is made inside currentPath,
		            		// and an existing name gives false with no feedback.
		            		if(new File(currentPath+"/"+result).mkdirs()){
		            			// 刷新文件列表
		            			loadDirectory(currentPath);
								Toast.makeText(FileSaveBrowser.this, "新建文件夹成功.", Toast.LENGTH_SHORT).show();
							}
		            	}catch(Exception e){
		            		Log.e("FileBrowser",classpublic.describeException(e));
		            	}
		             }		 
		         }).setNegativeButton("取消", null);		// 添加取消按钮   		 
		    builder.show();// 使用show()方法
			} catch (Exception e) {
    			Log.e("FileBrowser",classpublic.describeException(e));
    		}
			break;
		case R.id.action_refreshFolder:
			loadDirectory(currentPath);
			break;
		 default:
			 return super.onOptionsItemSelected(item);
		 }  
		 return true;  
	}
}
