/*
 * Screen for managing the product (tobacco) data: it downloads records from a SOAP web service,
 * imports Excel files, and clears the local database. A download runs on a worker thread, which
 * calls getRemoteInfo and turns the reply into SmokeInfo records saved through SaveToSdcard into
 * the shared Data.smokeData. The worker then reports back through get_city_data_Handler. An Excel
 * import can come from the ExDialog picker (onActivityResult) or from another app's intent
 * (onStart). Either way getXlsx runs off the UI thread, reads each sheet's header row with POI and
 * hands the result to XlsImport. LoadDialog is shown before long work and dismissed on success, on
 * failure, in onPause and in onDestroy.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.example.tools.ChangeActivityFunc;
import com.example.tools.LoadDialog;
import com.normefen.LeYinPrint.classGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint({ "WrongConstant", "WrongConstant" })
public class ActivityDataMan extends Activity {
	
	private static final String TAG = "ActivityDataMan";
	// Must match the literal 1001 passed to requestPermissions in handle_EXCEL_datebase, so that
	// onRequestPermissionsResult recognises the answer.
	private static final int PERMISSION_REQUESTCODE = 1001; // 权限请求码	
	// Request code given to startActivityForResult in startFileSelector; onActivityResult ignores
	// results carrying any other code.
	private static final int REQUEST_EX = 1; // 文件选择请求码
	
	// POI初始化状态标志
	private static boolean poiInitialized = false;
	// Set once by the static block below; getXlsx refuses to run unless poiInitialized is true and
	// poiInitializationFailed is false.
	private static boolean poiInitializationFailed = false;
	
	// 静态初始化块 - 确保POI库在类加载时就准备好
	static {
		// Class.forName loads and initialises these POI classes when this activity class is first
		// loaded. Only Exception is caught, so any failure caught here sets the failure flag
		// instead of the success flag.
		try {
			// 预加载POI相关类，确保初始化顺序
			Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
			Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
			Class.forName("org.apache.poi.ss.usermodel.Workbook");
			Class.forName("org.apache.poi.ss.usermodel.Sheet");
			Class.forName("org.apache.poi.ss.usermodel.Row");
			poiInitialized = true;
		} catch (Exception e) {
			poiInitializationFailed = true;
			e.printStackTrace();
		}
	}
	
	

	// Values of Message.what that the download worker in get_city_data sends to
	// get_city_data_Handler.
	private final int GET_CITY_DATAA_SUCCESS = 0;
	private final int GET_CITY_DATA_FAILUER = 1;
	// Created when the activity object is built on the main thread, so handleMessage runs on the
	// UI thread. That makes it the place where the worker's result is turned into a toast. The
	// loading dialog is dismissed for both outcomes before the switch.
	public Handler get_city_data_Handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadDialog.dismissLoadingDialog();
			switch (msg.what) {
			case GET_CITY_DATAA_SUCCESS:

				Toast.makeText(ActivityDataMan.this, "获取烟草数据成功！", 2000).show();
				break;
			case GET_CITY_DATA_FAILUER:
				Toast.makeText(ActivityDataMan.this, "对不起，获取数据出错！请检查是否开启应用管理中的网络访问权限和文件读写权限！",
						2000).show();
				break;

			}
			super.handleMessage(msg);
		}

	};

	// Opens ActivityAddNewData with a slide-in-from-right animation and pushes this activity onto
	// the shared ChangeActivityFunc.activityStack list.
	public void handle_add_new(View v) {
	    ArrayList<Activity> activityList = ChangeActivityFunc.activityStack;
	    Intent intent = new Intent(this, ActivityAddNewData.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    ChangeActivityFunc.activityStack.add(this);
	}

	// Same navigation pattern as handle_add_new, but it opens ActivityModificationDataList.
	public void handle_modification_datebase(View v) {
	    ArrayList<Activity> activityList = ChangeActivityFunc.activityStack;
	    Intent intent = new Intent(this, ActivityModificationDataList.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    ChangeActivityFunc.activityStack.add(this);
	}

	/**
	 * 公共方法：查询远程信息
	 * @param instance
	 * @param operation
	 * @return
	 */
	public static String queryRemoteInfo(ActivityDataMan instance, String operation) {
	    // Forwards to the private getRemoteInfo of the given instance, which must be non-null;
	    // get_city_data calls it from its worker thread.
	    return instance.getRemoteInfo(operation);
	}

	/**
	 * 公共方法：加载Excel文件
	 * @param instance
	 * @param uri
	 * @throws Exception
	 */
	public static void loadXlsx(ActivityDataMan instance, Uri uri) throws Exception {
	    // Forwards to the private getXlsx; onStart calls it from its worker thread after any
	    // content URI has been copied to a file.
	    instance.getXlsx(uri);
	}

	/**
	 * 公共方法：处理Excel导入错误
	 * @param instance
	 * @param title
	 * @param message
	 */
	public static void reportExcelImportError(ActivityDataMan instance, String title, String message) {
	    // Forwards to handleExcelImportError; onStart uses it to show import failures with a retry
	    // button.
	    instance.handleExcelImportError(title, message);
	}
	
	/**
	 * 公共方法：显示详细说明对话框
	 * @param instance
	 */
	public static void openInstructionsDialog(ActivityDataMan instance) {
	    // Forwards to showDetailedInstructions; the neutral button of the import-method dialog
	    // uses it.
	    instance.showDetailedInstructions();
	}
	
	/**
	 * 公共方法：显示Excel导入方法对话框
	 * @param instance
	 */
	public static void openImportMethodDialog(ActivityDataMan instance) {
	    // Forwards to showExcelImportMethodDialog; the instructions dialog's confirm button uses
	    // it, so the two dialogs can lead back and forth to each other.
	    instance.showExcelImportMethodDialog();
	}
	
	/**
	 * 公共方法：启动文件选择器
	 * @param instance
	 */
	public static void openFileSelector(ActivityDataMan instance) {
	    // Forwards to startFileSelector, which launches the ExDialog picker.
	    instance.startFileSelector();
	}

	// Sends a SOAP 1.0 request for the GettobaccoData operation with one property, Oper, set to
	// Code. The call blocks on the network, so it must run off the main thread. get_city_data
	// calls it from a worker.
	private String getRemoteInfo(String Code) {
		SoapObject rpc = new SoapObject("http://tempuri.org/", "GettobaccoData");
		rpc.addProperty("Oper", Code);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// dotNet = true makes ksoap2 serialise the request in the style that .NET ASMX services
		// expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE("http://dataservice.example/WebService.asmx");
		try {
			transport.call("http://tempuri.org/GettobaccoData", envelope);
		} catch (Exception e) {
			e.printStackTrace();
			// Network or SOAP failures are rethrown unchecked; the worker in get_city_data catches
			// them and sends GET_CITY_DATA_FAILUER.
			throw new RuntimeException(e);
		}
		SoapObject response = (SoapObject) envelope.bodyIn;
		// Only the first property of the response body is read. get_city_data expects it to be
		// records separated by ';', each with comma-separated fields.
		String result = response.getProperty(0).toString();
		return result;
	}
    /**
     * 从URI读取Excel文件并获取sheet信息
     */
    @SuppressWarnings("resource")
    private void getXlsx(Uri uri) throws Exception {
        // 检查POI库初始化状态
        if (poiInitializationFailed) {
            // These two checks give a readable message from the static-block flags before any POI
            // call is attempted.
            throw new Exception("Excel处理库初始化失败，请重启应用后重试");
        }
        
        if (!poiInitialized) {
            throw new Exception("Excel处理库未正确初始化，请重启应用");
        }
        
        // 验证文件
        File file = new File(uri.getPath());
        if (!file.exists()) {
            throw new Exception("文件不存在或已被删除");
        }
        
        // 文件大小检查
        long fileSize = file.length();
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. The message shows whole megabytes, so
        // a 15,000,000-byte file reports 15,000,000/1024 = 14648, then /1024 = 14, giving "14MB".
        if (fileSize > 10 * 1024 * 1024) {
            throw new Exception("文件过大（" + (fileSize / 1024 / 1024) + "MB），请使用小于10MB的Excel文件");
        }
        
        // An empty file is rejected here rather than left to fail inside WorkbookFactory.
        if (fileSize == 0) {
            throw new Exception("文件为空，请检查Excel文件");
        }
        
        Workbook workbook = null;
        InputStream inputStream = null;
        
        try {
            inputStream = new FileInputStream(file);
            
            // 创建工作簿
            try {
                // WorkbookFactory picks HSSF (.xls) or XSSF (.xlsx) from the file contents. The
                // path extension below only chooses which error message to throw.
                workbook = WorkbookFactory.create(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".xls")) {
                    throw new Exception("无法打开.xls文件，请检查文件是否损坏或尝试将其另存为.xlsx格式");
                } else if (path.endsWith(".xlsx")) {
                    throw new Exception("无法打开.xlsx文件，请检查文件是否损坏或格式是否正确");
                } else {
                    throw new Exception("不支持的文件格式，请使用.xls or .xlsx文件");
                }
            }
            
            // Guard before any sheet access; a null workbook becomes a readable error instead of a
            // NullPointerException.
            if (workbook == null) {
                throw new Exception("无法读取Excel文件内容");
            }
            
            int sheetCount = workbook.getNumberOfSheets();
            
            // A workbook without sheets is rejected here, before the per-sheet arrays are
            // allocated.
            if (sheetCount == 0) {
                throw new Exception("Excel文件中没有工作表");
            }
            
            FormulaEvaluator formulaEvaluator = null;
            
            try {
                // The evaluator lets formula cells be read as their computed values. If it cannot
                // be created, null sends getCellAsString down its raw-value path.
                formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
            } catch (Exception e) {
                e.printStackTrace();
                formulaEvaluator = null;
            }
            
            String[] sheetNames = new String[sheetCount];
            // Each sheet gets room for up to 30 header names. Slots beyond the sheet's column
            // count stay null, and a sheet without a header gets only a marker in slot 0.
            String[][] data = new String[sheetCount][30];
            
            for (int i = 0; i < sheetCount; i++) {
                try {
                    Sheet sheet = workbook.getSheetAt(i);
                    sheetNames[i] = sheet.getSheetName();
                    
                    int lastRowNum = sheet.getLastRowNum();
                    // Checks whether the sheet has any row at all; if not, its slot 0 gets the
                    // empty-sheet marker and the loop moves to the next sheet.
                    if (lastRowNum < 0) {
                        data[i][0] = "空工作表";
                        continue;
                    }
                    
                    Row headerRow = sheet.getRow(0);
                    
                    // If row 0 is missing or has no cells, rows 1 to min(lastRowNum, 100) are
                    // scanned for the first row with cells. Example: lastRowNum = 250 and rows 0–2
                    // empty gives row 3 as the header. If no such row is found, headerRow ends as
                    // the last row checked and the sheet is marked empty below.
                    if (headerRow == null || headerRow.getPhysicalNumberOfCells() == 0) {
                        int maxCheck = Math.min(lastRowNum, 100);
                        for (int j = 1; j <= maxCheck; j++) {
                            headerRow = sheet.getRow(j);
                            if (headerRow != null && headerRow.getPhysicalNumberOfCells() > 0) {
                                break;
                            }
                        }
                    }
                    
                    if (headerRow != null && headerRow.getPhysicalNumberOfCells() > 0) {
                        // getLastCellNum is one past the last cell index, so it works as a column
                        // count. It is capped at 30 to fit data[i]. A last cell at index 34 gives
                        // 35, which is reduced to 30.
                        int cellCount = Math.min(headerRow.getLastCellNum(), 30);
                        
                        for (int j = 0; j < cellCount; j++) {
                            try {
                                data[i][j] = getCellAsString(headerRow, j, formulaEvaluator);
                                // Blank or failed header cells get a positional name: column index
                                // 2 becomes "列3". This way every filled slot up to cellCount is
                                // non-empty.
                                if (data[i][j] == null || data[i][j].trim().isEmpty()) {
                                    data[i][j] = "列" + (j + 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                data[i][j] = "列" + (j + 1);
                            }
                        }
                    } else {
                        data[i][0] = "空工作表";
                    }
                    
                } catch (Exception e) {
                    // A failure in one sheet is contained: the sheet gets a placeholder name and
                    // the "处理失败" marker, and the loop goes on with the remaining sheets.
                    e.printStackTrace();
                    sheetNames[i] = "工作表" + (i + 1);
                    data[i][0] = "处理失败";
                }
            }
            
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The display file name is the last '/'-separated segment of the decoded URI string.
            String[] arr = Uri.decode(uri.toString()).split("/");
            map.put("filename", arr[arr.length - 1]);
            map.put("sheets", sheetNames);
            map.put("headers", data);
            // Keys read from this map on the import screen: filename, sheets (String[]), headers
            // (String[][]) and uri (the file path).
            map.put("uri", uri.getPath());
            
            // getXlsx runs on a worker thread, so starting XlsImport and dismissing the loading
            // dialog are posted to the UI thread. The map holds only strings, so it can still be
            // used after the finally block closes the workbook.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        SerializableHashMap myMap = new SerializableHashMap();
                        myMap.setMap(map);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", myMap);
                        intent.putExtras(bundle);
                        intent.setClass(ActivityDataMan.this, XlsImport.class);
                        LoadDialog.dismissLoadingDialog();
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadDialog.dismissLoadingDialog();
                        Toast.makeText(ActivityDataMan.this, "启动导入界面失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
        } finally {
            // The workbook and stream are closed on every exit path, including a thrown error.
            // Failures while closing are only logged, so they never replace the original
            // exception.
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	// Shows the loading dialog, then downloads, parses and stores the data on a new thread. Every
	// exit path sends exactly one Message to get_city_data_Handler, and that handler dismisses the
	// dialog.
	private void get_city_data() {

		LoadDialog.showLoadingDialog(this);
		new Thread() {
			@Override
			public void run() {
				try {
					// Writes the lowercased operation name to the private file kehu.txt;
					// writeFileSdcard also stores it in MYActivity.defaultTitle.
					writeFileSdcard("kehu.txt", "tongyong".toLowerCase());

					try {
						String str = "tongyong";

						String sURLEncoder = URLEncoder.encode(str, "GBK");
						System.out.println(sURLEncoder);
						String sURLDecoder = URLDecoder.decode(str, "UTF-8");
						System.out.println(sURLDecoder);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					String strDs = queryRemoteInfo(ActivityDataMan.this, "tongyong");

					// Splitting the reply on ';' gives one record per element; a reply with no ';'
					// still yields one element, so sDs.length >= 1 holds for any non-null reply.
					String[] sDs = strDs.split(";");
					String str1 = "";

					if (sDs.length >= 1) {

						for (int i = 0; i < sDs.length; i++) {
							String[] sRs = sDs[i].split(",");

							// Each record becomes a tab-separated line. It starts with a 1-based
							// index, followed by fields 1, 6, 2, 4, 5, 3, 7, 9, 19, 10, 11, 18, 17
							// and 13 in that order, then a trailing tab and "\r\n". A record with
							// fewer than 20 fields throws ArrayIndexOutOfBoundsException, which
							// the outer catch turns into the failure message.
							str1 += String.valueOf(i + 1) + "\t" + sRs[1] + "\t" + sRs[6] + "\t" + sRs[2] + "\t"
									+ sRs[4] + "\t" + sRs[5] + "\t" + sRs[3] + "\t" + sRs[7] + "\t" + sRs[9] + "\t"
									+ sRs[19] + "\t" + sRs[10] + "\t" + sRs[11] + "\t" + sRs[18] + "\t" + sRs[17]
									+ "\t" + sRs[13] + "\t";

							str1 += "\r\n";
						}

						System.out.println(str1);

						int n = str1.indexOf("\n");
						// If the first '\n' sits below index 5, everything up to and including it
						// is cut from the text before parsing.
						if (n < 5) {
							str1 = str1.substring(n + 1);

						}
						System.out.println("2");
						System.out.println(str1);
						// Takes the first line without its "\r" (the index before '\n'). If the
						// text has no '\n', indexOf returns -1 and substring throws, which ends in
						// the failure message.
						String strk = str1.substring(0, str1.indexOf("\n") - 1);
						System.out.println(strk);

						System.out.println(str1);
						// ActivitySetWin.parseSmokeData turns the tab-separated text into
						// SmokeInfo objects. write_to_database then stores them, and its returned
						// list replaces the shared Data.smokeData.
						ArrayList<SmokeInfo> lst = ActivitySetWin.parseSmokeData(str1);

						// 写入到数据库
						Data.smokeData = SaveToSdcard.write_to_database(ActivityDataMan.this, lst);

						Message msg = new Message();
						// Success is reported only when the stored list is non-empty; an empty
						// result counts as a failure.
						if (Data.smokeData.size() > 0) {
							msg.what = GET_CITY_DATAA_SUCCESS;
							get_city_data_Handler.sendMessage(msg);// 告诉主线程读取命令结束
						} else {
							msg.what = GET_CITY_DATA_FAILUER;
							get_city_data_Handler.sendMessage(msg);// 告诉主线程读取命令结束
						}
					} else {
						Message msg = new Message();
						msg.what = GET_CITY_DATA_FAILUER;
						get_city_data_Handler.sendMessage(msg);// 告诉主线程读取命令结束
					}

				} catch (Exception e) {
					// Any exception from the file write, the SOAP call or the parsing ends here,
					// so the loading dialog is still dismissed through the handler.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = GET_CITY_DATA_FAILUER;
					get_city_data_Handler.sendMessage(msg);// 告诉主线程读取命令结束
				}

			}
		}.start();
	}

    /**
     * 处理Excel导入错误
     */
    private void handleExcelImportError(final String title, final String message) {
        // Dismissal is wrapped in try because this can run while the activity is already going
        // away.
        try {
            LoadDialog.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The dialog is built on the UI thread because this method is also reached from
        // worker-thread callbacks. The neutral button re-runs handle_EXCEL_datebase with a null
        // view, which that method never reads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(ActivityDataMan.this)
                        .setTitle(title)
                        .setIcon(R.drawable.ex_notification)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("重新选择文件", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 重新开始Excel导入
                                handle_EXCEL_datebase(null);
                            }
                        })
                        .show();
                } catch (Exception e) {
                    // If the dialog cannot be shown, a long toast carries the same title and
                    // message.
                    e.printStackTrace();
                    // 备用方案：使用Toast显示错误信息
                    Toast.makeText(ActivityDataMan.this, title + ": " + message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

	// Gate for Excel import. On Android 11+ it needs all-files access; on Android 6–10 it needs
	// the runtime storage permission. If either is missing, an explanation dialog is shown and the
	// method returns without importing.
	public void handle_EXCEL_datebase(View v) {
	    // 检查存储权限
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	        // After granting all-files access in system settings, the user must tap the import
	        // entry again; nothing here resumes automatically.
	        if (!Environment.isExternalStorageManager()) {
	            new AlertDialog.Builder(ActivityDataMan.this).setTitle("提示").setIcon(R.drawable.ex_notification).setMessage(
	                    "导入Excel数据需要文件存储权限用于保存和读取本地数据。请开启文件读写权限，谢谢。。\n\n"
	                    + "请在接下来的系统设置页面中，点击允许访问所有文件开关进行授权。")
	                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialogInterface, int i) {
	                            try {
	                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
	                                startActivity(intent);
	                            } catch (Exception e) {
	                                Intent intent = new Intent();
	                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
	                                startActivity(intent);
	                            }
	                        }
	                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            Toast.makeText(ActivityDataMan.this, "未授予文件访问权限，无法导入Excel数据", Toast.LENGTH_LONG).show();
	                        }
	                    }).show();
	            return;
	        }
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        // Only the write permission is checked, but both read and write are requested. The
	        // answer arrives in onRequestPermissionsResult, which calls this method again on
	        // success.
	        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	            new AlertDialog.Builder(ActivityDataMan.this).setTitle("提示").setIcon(R.drawable.ex_notification)
	                    .setMessage("需要文件存储权限用于保存数据到本地。请开启文件读写权限，谢谢。").setPositiveButton("确定",
	                            new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1001);
	                                    dialog.dismiss();
	                                }
	                            })
	                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            Toast.makeText(ActivityDataMan.this, "用户拒绝了存储权限。部分功能可能无法正常使用！", Toast.LENGTH_LONG).show();
	                            dialog.dismiss();
	                        }
	                    }).show();
	            return;
	        }
	    }

	    // 显示Excel导入方法选择对话框
	    showExcelImportMethodDialog();
	}
	
	/**
	 * 显示Excel导入方法对话框
	 */
	private void showExcelImportMethodDialog() {
	    // Three-button dialog: the positive button starts the file picker, the neutral button
	    // opens the detailed instructions, and the negative button just closes.
	    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDataMan.this);
	    builder.setTitle("Excel导入方法");
	    builder.setIcon(R.drawable.ex_notification);
	    
	    String message = "📋 Excel导入步骤：\n\n"
	            + "1️⃣ 准备Excel文件\n"
	            + "• 从云POS等商品管理系统导出\n"
	            + "• 只保留条码、品名、产地、规格、单位、价格等商品信息即可\n\n"
	            
	            + "2️⃣ 发送到手机\n"
	            + "• 在电脑上通过QQ或微信发送Excel文件到手机QQ或手机微信上\n\n"
	            
	            + "3️⃣ 打开文件\n"
	            + "• 在手机QQ或手机微信中点击打开Excel文件\n"
	            + "• 点击右上角\"...\"更多按钮\n"
	            + "• 选择\"用其他应用打开\"\n"
	            + "• 选择\"京印标签\"应用\n\n"
	            
	            + "4️⃣ 字段映射\n"
	            + "• 在导入界面将Excel列与数据字段对应\n"
	            + "• 确认映射关系后点击导入\n"
	            + "💡 提示：支持格式：.xls, .xlsx。建议文件大小控制在5MB以内，行数不超过10000行";
	    
	    builder.setMessage(message);
	    builder.setPositiveButton("开始选择文件", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            startFileSelector();
	        }
	    });
	    
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    
	    builder.setNeutralButton("查看详细说明", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            openInstructionsDialog(ActivityDataMan.this);
	        }
	    });
	    
	    builder.create().show();
	}
	
	/**
	 * 显示详细说明对话框
	 */
	private void showDetailedInstructions() {
	    // Its only button reopens the import-method dialog, so the user is not dropped out of the
	    // import flow.
	    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDataMan.this);
	    builder.setTitle("详细导入说明");
	    builder.setIcon(R.drawable.ex_notification);
	    
	    String detailedMessage = "📝 Excel文件要求：\n\n"
	            + "✅ 支持格式：.xls, .xlsx\n"
	            + "✅ 推荐大小：小于5MB\n"
	            + "✅ 推荐行数：不超过5000行\n"
	            + "✅ 数据内容：只包含条码、品名、产地、规格、单位、价格等几列数据即可\n\n"
	            
	            + "📱 导入方式：\n\n"
	            + "方式一：微信/QQ分享\n"
	            + "• 最常用的方式\n"
	            + "• 直接在聊天中打开Excel文件\n"
	            + "• 选择用京印标签打开\n\n"
	            
	            + "方式二：本地文件选择\n"
	            + "• 点击\"开始选择文件\"按钮\n"
	            + "• 从手机存储中选择Excel文件\n"
	            + "• 适合已下载到本地的文件\n\n"
	            
	            + "⚠️ 注意事项：\n\n"
	            + "• 行数过多可能导致导入失败\n"
	            + "• 建议在WiFi环境下操作\n"
	            + "• 导入前请确保手机有足够存储空间\n"
	            + "• 复杂格式的Excel可能需要简化处理";
	    
	    builder.setMessage(detailedMessage);
	    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            openImportMethodDialog(ActivityDataMan.this);
	        }
	    });
	    
	    builder.create().show();
	}
	
	/**
	 * 启动文件选择器
	 */
	private void startFileSelector() {
	    // Launches the ExDialog picker, rooted at /sdcard and accepting any MIME type. The loading
	    // dialog shown right after is dismissed first thing in onActivityResult.
	    Intent intent = new Intent();
	    intent.putExtra("explorer_title", getString(R.string.explorer_title));
	    intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
	    intent.setClass(ActivityDataMan.this, ExDialog.class);
	    startActivityForResult(intent, REQUEST_EX);
	    LoadDialog.showLoadingDialog(ActivityDataMan.this);
	}

    /**
     * 安全地获取单元格的字符串值
     */
	public String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator)
    {
        // Result is always non-null and trimmed. A missing cell or any failure gives "". With an
        // evaluator, cells are read through evaluate and fall back to their raw type if that
        // throws; without one, raw types are read directly.
        String o = "";
        try
        {
            // 安全获取单元格
            Cell cell = null;
            try {
                cell = row.getCell(c);
            } catch (Exception e) {
                // 越界或其他异常，返回空字符串
                e.printStackTrace();
                return "";
            }
            
            if (cell == null) {
                return "";
            }
            
            // 使用公式求值器获取值
            if (formulaEvaluator != null) {
                try {
                    CellValue cellValue = formulaEvaluator.evaluate(cell);
                    if (cellValue != null) {
                        switch (cellValue.getCellType()) {
                            case Cell.CELL_TYPE_NUMERIC:
                                double nval = cellValue.getNumberValue();
                                // 检查是否是日期
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    try {
                                        java.util.Date date = DateUtil.getJavaDate(nval);
                                        o = new SimpleDateFormat("dd/MM/yy").format(date);
                                    } catch (Exception e) {
                                        // 日期转换失败，使用数字格式
                                        o = String.valueOf(nval);
                                    }
                                } else {
                                    // 处理数字格式
                                    if (nval == Math.floor(nval) && !Double.isInfinite(nval)) {
                                        o = String.valueOf((long) nval);
                                    } else {
                                        o = String.valueOf(nval);
                                    }
                                }
                                break;
                            case Cell.CELL_TYPE_STRING:
                                o = cellValue.getStringValue();
                                break;
                            case Cell.CELL_TYPE_BOOLEAN:
                                o = String.valueOf(cellValue.getBooleanValue());
                                break;
                            case Cell.CELL_TYPE_BLANK:
                                o = "";
                                break;
                            case Cell.CELL_TYPE_FORMULA:
                                o = "";
                                break;
                            case Cell.CELL_TYPE_ERROR:
                                // Cells whose evaluation yields an error value are shown as the
                                // literal "错误" rather than as an empty string.
                                o = "错误";
                                break;
                            default:
                                o = "";
                                break;
                        }
                    } else {
                        o = "";
                    }
                } catch (Exception e) {
                    // 公式求值失败，尝试直接获取原始值
                    try {
                        // This fallback has no date handling, so date cells come out as their
                        // serial numbers. Formula cells fall to the default branch and become "".
                        switch (cell.getCellType()) {
                            case Cell.CELL_TYPE_NUMERIC:
                                double nval = cell.getNumericCellValue();
                                if (nval == Math.floor(nval) && !Double.isInfinite(nval)) {
                                    o = String.valueOf((long) nval);
                                } else {
                                    o = String.valueOf(nval);
                                }
                                break;
                            case Cell.CELL_TYPE_STRING:
                                o = cell.getStringCellValue();
                                break;
                            case Cell.CELL_TYPE_BOOLEAN:
                                o = String.valueOf(cell.getBooleanCellValue());
                                break;
                            default:
                                o = "";
                                break;
                        }
                    } catch (Exception e2) {
                        // 所有方法都失败，返回空字符串
                        o = "";
                    }
                }
            } else {
                // 没有公式求值器，直接获取原始值
                try {
                    // Same raw-value switch as the fallback above; it is used when no evaluator
                    // could be created.
                    switch (cell.getCellType()) {
                        case Cell.CELL_TYPE_NUMERIC:
                            double nval = cell.getNumericCellValue();
                            if (nval == Math.floor(nval) && !Double.isInfinite(nval)) {
                                o = String.valueOf((long) nval);
                            } else {
                                o = String.valueOf(nval);
                            }
                            break;
                        case Cell.CELL_TYPE_STRING:
                            o = cell.getStringCellValue();
                            break;
                        case Cell.CELL_TYPE_BOOLEAN:
                            o = String.valueOf(cell.getBooleanCellValue());
                            break;
                        default:
                            o = "";
                            break;
                    }
                } catch (Exception e) {
                    o = "";
                }
            }
        }
        catch (Exception e)
        {
            // 任何异常都返回空字符串
            o = "";
        }
        
        return o != null ? o.trim() : "";
    }
	
	public void handle_data_down(View v) {

		// Opens ActivitySelectCity without adding this activity to
		// ChangeActivityFunc.activityStack.
		Intent intent = new Intent(this, ActivitySelectCity.class);
		startActivity(intent);

	}

	public void handle_data_down_com(View v) {
		// Starts the same download that onCreate triggers for the "auto" intent extra.
		get_city_data();

	}

	// 更新数据库
	public void handle_update_datebase(View v) {
		// Asks for confirmation first. The positive button calls SaveToSdcard.delete_data with "0"
		// on the UI thread and stores its returned list in Data.smokeData.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认清空数据库吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoadDialog.showLoadingDialog(ActivityDataMan.this);
				Data.smokeData = SaveToSdcard.delete_data(ActivityDataMan.this, "0");
				LoadDialog.dismissLoadingDialog();
				Toast.makeText(ActivityDataMan.this, "数据库已清空！", 2000).show();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 确保取消任何进度对话框
            LoadDialog.dismissLoadingDialog();
            
            // Only a successful result from the REQUEST_EX picker is acted on. A cancelled pick
            // just leaves the loading dialog dismissed.
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_EX) {
                    if (data != null && data.getData() != null) {
                        final Uri uri = data.getData();
                        // 显示加载对话框
                        LoadDialog.showLoadingDialog(this);
                        // The file is parsed on a new thread because getXlsx reads the file and
                        // runs POI. Any exception becomes a generic "导入失败" toast on the UI thread,
                        // unlike onStart, which shows the exception message.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getXlsx(uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadDialog.dismissLoadingDialog();
                                            Toast.makeText(ActivityDataMan.this, "导入失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(this, "未选择文件", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            LoadDialog.dismissLoadingDialog();
            e.printStackTrace();
            Toast.makeText(this, "导入失败", Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ex_data_man);
       
        
        Button backButton = (Button) findViewById(R.id.btn_back_setting);
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
            
        });

        // 处理自动更新
        String autoUpdate = getIntent().getStringExtra("type");
        // When started with the extra type = "auto", the download begins immediately without user
        // action.
        if (autoUpdate != null && autoUpdate.equals("auto")) {
            get_city_data();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        try {
            // Makes sure a loading dialog tied to this activity is not left showing once the
            // activity is destroyed.
            LoadDialog.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        try {
            // Dismissing on pause means a loading dialog does not stay up while another screen is
            // in front.
            LoadDialog.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUESTCODE) {
            // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE, the first
            // permission requested. On grant, handle_EXCEL_datebase runs again, re-checks and
            // opens the import dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，重新尝试打开Excel导入
                handle_EXCEL_datebase(null);
            } else {
                Toast.makeText(this, "未授予文件访问权限，无法导入Excel数据", Toast.LENGTH_LONG).show();
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}

    //Activity启动时，系统会调用该方法
    @Override
    public void onStart() {
        super.onStart();
        // 获取外部应用传入的文件
        Uri imageUri = getIntent().getData();

        // classGlobal.imageUri remembers the last URI handled. If it is the same Uri object as the
        // current intent's (a reference comparison), the import is not repeated.
        if (classGlobal.imageUri != null && classGlobal.imageUri == imageUri) {
            return;
        }
        classGlobal.imageUri = imageUri;

        System.out.println(imageUri);
        if (imageUri != null) {
        	LoadDialog.showLoadingDialog(this);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					InputStream in = null;
					FileOutputStream fos = null;
					try {
						Uri uri = imageUri;
						if (uri.toString().toLowerCase().startsWith("content")) {
							// 处理 content:// URI
							in = getContentResolver().openInputStream(imageUri);
							// 将文件复制到缓存目录
							String[] arr = Uri.decode(imageUri.toString()).split("/");
							final String filename = arr[arr.length - 1];
							System.out.println(filename);
							File cacheDir = getCacheDir();
							File cacheFile = new File(cacheDir.getAbsolutePath(), filename);
							// 将文件写到缓存中
				            fos = new FileOutputStream(cacheFile);
				   		    byte[] buf = new byte[1024 * 8];
				   		    int len = 0;
				   		    while ((len = in.read(buf)) != -1) {
				   		    	fos.write(buf, 0, len);
				   		    }
				   		    // Flushing before loadXlsx makes the copied bytes visible when getXlsx
				   		    // reopens the cache file with its own FileInputStream.
				   		    fos.flush();
				   		    uri = Uri.fromFile(cacheFile);
						}
					    // 读取文件内容
						loadXlsx(ActivityDataMan.this, uri);
					} catch (ExceptionInInitializerError e) {
						// POI class-initialisation errors are caught separately so the user gets
						// specific advice instead of a raw message.
						e.printStackTrace();
						// 特别处理POI库初始化错误
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reportExcelImportError(ActivityDataMan.this,
									"Excel处理库初始化失败", 
									"可能的解决方法：\n" +
									"1. 重启应用后重试\n" +
									"2. 检查Excel文件是否损坏\n" +
									"3. 尝试使用较小的Excel文件\n" +
									"4. 将Excel文件另存为.xlsx格式");
							}
						});
					} catch (Exception e) {
					    e.printStackTrace();
					    // 确保异常对象是final或effectively final的
					    final Exception finalError = e;
					    runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            // The message thrown by getXlsx is shown as-is; a null or empty
					            // message is replaced with "导入失败".
					            String errorMsg = finalError.getMessage() != null && !finalError.getMessage().isEmpty() ?
					                    finalError.getMessage() : "导入失败";
					            reportExcelImportError(ActivityDataMan.this, "Excel导入错误", errorMsg);
					        }
					    });
					} finally {
						// Both streams are closed whichever path was taken; the output stream is
						// closed only after loadXlsx has finished reading the copy.
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
				}
			}).start();
        }

    }
	//将数据写入文件
	public void writeFileSdcard(String fileName,String message){
	         try{
	               // openFileOutput with MODE_PRIVATE writes to the app's internal storage and
	               // replaces any earlier contents of the file. The bytes use the platform default
	               // charset, and failures are only logged.
	               FileOutputStream fout =openFileOutput(fileName,MODE_PRIVATE);
	               byte [] bytes = message.getBytes();

	               fout.write(bytes);

	               MYActivity.defaultTitle=message;

	               fout.close();
	         }

	         catch(Exception e){
	           e.printStackTrace();
	         }
	    }
	
}
