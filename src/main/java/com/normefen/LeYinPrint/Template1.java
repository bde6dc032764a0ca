/*
 * Edits a fixed layout of a title, four text blocks and one optional image, previews it, saves and
 * reloads it, and prints it over Bluetooth to a printer whose address comes from printerlist.xml
 * or from a picker screen. User actions arrive through the click, touch and grid-item listeners.
 * Results from child screens arrive in onActivityResult, keyed by request codes 100 to 700.
 * Saving, printing and generatePreview do their work off the UI path and report back by sending
 * numbered messages to inputHandler, which dismisses the shared progressDialog and runs follow-ups
 * such as the pending new or open action after a save. Edits raise hasUnsavedChanges through
 * setImageVisible, and layouts are stored as XML with the image as hex-encoded PNG, which
 * loadBplFile reads back.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.b.a.l;
import com.example.Tobaccoprinter.MiscUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Template1 extends Activity {
    /**
     * Starting value for pendingAction and layoutHeight.
     */
    public static final int ZERO = 0;

    /**
     * The single image block of the layout; null means there is no image, so it drops out of the
     * block count, the saved file and the preview. Every place that sets it also updates
     * previewImage, either to the same bitmap or to the default drawable when it is cleared.
     */
    public Bitmap picture;
    /**
     * Shared by the save, preview, connect and print steps; the step that started last owns it,
     * and inputHandler dismisses it when the matching result message arrives.
     */
    public ProgressDialog progressDialog;   //预览和打印时显示进度对话框
    public EditText titleEdit,content1Edit,content2Edit,content3Edit,content4Edit;
    public InputHandler inputHandler = new InputHandler();
    public Button saveButton,exitButton,newButton,openButton,settingsButton;
    public ImageButton fontButton,printButton;
    public ImageView previewImage,imageStatusIcon;  //预览图片,未保存标记
    /**
     * Empty means the layout has no file yet, so saving goes through the save browser. It is set
     * after a successful save or bpl load and reset by clearAll.
     */
    public String currentFilePath = "";  //当前文件路径
    /**
     * Changed only by setImageVisible, clearAll and saveFile; the new and open buttons read it to
     * decide whether to offer saving first.
     */
    public boolean hasUnsavedChanges = false;  //是否有未保存的内容
    public int pendingAction = ZERO;  //0表示无操作，1表示新建，2表示打开
    /**
     * Number of copies from the copies dialog: 1 to 99, given the two-digit input filter and the
     * check for zero. The print loop repeats the whole layout this many times.
     */
    public int copies = 1;  //打印份数
    /**
     * Holds either "bitmap" or "barcode" in this class. "barcode" selects mode 0 in
     * printRasterImage, and the value is written as the image type attribute of the saved file.
     */
    public String imageType = "bitmap";  //图片的类型，默认bitmap图片
    /**
     * Built on the first tap of the preview image and reused after that; null until then.
     */
    public PopupWindow menuPopup;  //图片工具菜单
    public MyLinearLayout resizeLayout;
    public GridView menuGrid;
    /**
     * Height of resizeLayout, read after the first layout pass. It stays 0 until then, which makes
     * onResize ignore resize events that come earlier.
     */
    public int layoutHeight = ZERO;
    /**
     * Snapshots of the five edit fields, taken when print is pressed, with \n turned into \r\n.
     * The print worker reads these strings, not the EditTexts.
     */
    public String titleText = "",content1Text = "",content2Text = "",content3Text = "",content4Text = "";
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice printerDevice;
    /**
     * Created while the activity is being constructed on the main thread, so connectAndPrint, when
     * started from this handler, runs on the UI thread.
     */
    public Handler bluetoothHandler = new BluetoothHandler(); //用于处理配对完成事件
    public BluetoothReceiver bluetoothReceiver; //蓝牙广播接收器
    /**
     * Set by selectDefaultPrinter, by the picker result (request 600) and by bluetoothHandler.
     * connectAndPrint trims it before looking up the device, and BluetoothReceiver compares
     * pairing events with it, ignoring case.
     */
    public String printerMac = ""; //打印机MAC地址
    /**
     * Replaced on every connectAndPrint after the old connection is closed; closed again after
     * each print result and in onDestroy.
     */
    public PrintHelper printHelper; //打印辅助类

    //菜单按钮点击事件
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.saveButton:  //保存
                    // Clears any earlier pending action, so a plain save does not start a new
                    // layout or the open browser when its result reaches inputHandler.
                    pendingAction = 0;
                    // There is no path yet, so the user picks one. The path returns as request
                    // 400, and saveFile runs from onActivityResult.
                    if (currentFilePath.equals("")) {
                        startSaveBrowser(Template1.this);
                    } else {
                        saveFile(currentFilePath);  //如果已有保存路径，就以原文件名进行覆盖保存
                    }
                    break;
                case R.id.exitButton:  //退出
                    finish();
                    break;
                case R.id.newButton:  //新建
                    // With unsaved edits the user chooses save then new, discard, or cancel;
                    // without them the layout is cleared at once.
                    if (hasUnsavedChanges) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Template1.this);
                        dialog.setMessage("您有未保存的排版布局，\n是否要先保存？");
                        dialog.setTitle("保存提示");
                        dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                pendingAction = 1;  //保存完成后在inputhandler中新建
                                if (!currentFilePath.equals("")) {
                                    saveFile(currentFilePath);
                                } else {
                                    startSaveBrowser(Template1.this);
                                }
                            }
                        });
                        dialog.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clearAll();
                                // clearAll's setText calls fire contentTextWatcher, which shows
                                // the marker icon again, so the icon has to be hidden explicitly
                                // afterwards.
                                setImageVisible(false);
                            }
                        });
                        dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    } else {
                        // Same order as the discard branch: clear first, then hide the marker that
                        // the setText calls raised.
                        clearAll();
                        setImageVisible(false);
                    }
                    break;
                case R.id.openButton:  //打开
                    // Same three-way prompt as for new; choosing save stores pendingAction 2, so
                    // the open browser starts only after the save succeeds.
                    if (hasUnsavedChanges) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Template1.this);
                        dialog.setMessage("您有未保存的排版布局，\n是否要先保存？");
                        dialog.setTitle("保存提示");
                        dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                pendingAction = 2;  //保存完成后在inputhandler中打开
                                if (!currentFilePath.equals("")) {
                                    saveFile(currentFilePath);
                                } else {
                                    startSaveBrowser(Template1.this);
                                }
                            }
                        });

                        dialog.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openFileBrowser();  // 如果不保存直接打开
                            }
                        });

                        dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    } else {
                        // No unsaved edits; the chosen file returns as request 401.
                        openFileBrowser();
                    }
                    break;
                case R.id.settingsButton:  //进入设置界面
                    Intent it = new Intent();
                    it.setClass(Template1.this, settingActivity.class);
                    startActivity(it);
                    break;
                case R.id.fontButton:  //进入预览界面
                    //先判断字体文件是否齐全
                    File boldfaceFile = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf");
                    File smsunFile = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/simsun.ttf");
                    String downloadTextMsg = "";
                    boolean fontNotFound = false;
                    
                    // downloadTextMsg names each missing font on its own line. fontNotFound alone
                    // decides whether the prompt appears, because the text is built in every case.
                    if (!boldfaceFile.exists()) {
                        downloadTextMsg = "您的系统没有字体：\n黑体";
                        fontNotFound = true;
                    } else {
                        downloadTextMsg = "您的系统没有字体：";
                    }
                    
                    if (!smsunFile.exists()) {
                        downloadTextMsg += "\n宋体";
                        fontNotFound = true;
                    }
                    downloadTextMsg += "\n您是否现在下载？字体会消耗约约20M流量建议在WIFI环境下载。\n不下载只影响预览效果，不影响打印效果。";
                    
                    // Preview generation starts directly only when both files exist; otherwise the
                    // user chooses through the download or skip listener.
                    if (fontNotFound) {
                        //弹出字体下载提示
                        AlertDialog.Builder fontbuilder = new AlertDialog.Builder(Template1.this);
                        fontbuilder.setTitle("字体下载")
                                .setMessage(downloadTextMsg)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton("立即下载", new Template1FontDownloadListener(Template1.this))
                                .setNegativeButton("以后再说", new Template1FontSkipListener(Template1.this))
                                .show();
                    } else {
                        // inputHandler dismisses this on message 3, which generatePreview sends
                        // after trying to save the image; on an exception generatePreview
                        // dismisses it itself.
                        progressDialog = ProgressDialog.show(Template1.this, "", "正在生成预览图片，请稍侯...", true);
                        progressDialog.show();
                        new Template1PreviewTask(Template1.this).start();
                    }
                    break;
                case R.id.printButton:  //打印
                    // The printer text uses CR LF line breaks, so each \n from the editor is
                    // widened here. connectAndPrint later encodes the same strings as GBK.
                    titleText = titleEdit.getText().toString().replace("\n", "\r\n");
                    content1Text = content1Edit.getText().toString().replace("\n", "\r\n");
                    content2Text = content2Edit.getText().toString().replace("\n", "\r\n");
                    content3Text = content3Edit.getText().toString().replace("\n", "\r\n");
                    content4Text = content4Edit.getText().toString().replace("\n", "\r\n");
                    
                    // Counts the non-empty text blocks plus the image. For example, title and
                    // image only gives 2. connectAndPrint recounts and passes the number to
                    // sendPrintParams.
                    int blockCount = 0;
                    if (!titleText.equals("")) blockCount++;
                    if (!content1Text.equals("")) blockCount++;
                    if (!content2Text.equals("")) blockCount++;
                    if (!content3Text.equals("")) blockCount++;
                    if (!content4Text.equals("")) blockCount++;
                    if (picture != null) blockCount++;

                    if (blockCount == 0) {
                        Toast.makeText(Template1.this, "没有需要打印的文字或图片", Toast.LENGTH_LONG).show();
                        break;
                    }
                    final EditText inputCopyCount = new EditText(Template1.this);
                    inputCopyCount.setText("1");
                    inputCopyCount.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The two-digit limit caps input at 99. Input of "0" or "00" parses to 0 and
                    // is rejected below.
                    inputCopyCount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                    inputCopyCount.selectAll();
                    
                    //弹出份数选择对话框
                    AlertDialog.Builder copyCountbuilder = new AlertDialog.Builder(Template1.this);
                    copyCountbuilder.setTitle("打印张数")
                            .setMessage("请输入您要打印的纸张数量,最多99张！")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(inputCopyCount)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String copiesStr = inputCopyCount.getText().toString();
                                    // A field left empty counts as one copy.
                                    if (copiesStr == null || copiesStr.equals("")) copiesStr = "1";
                                    
                                    int copyCount;
                                    try {
                                        copyCount = Integer.parseInt(copiesStr);
                                        if (copyCount <= 0) {
                                            Toast.makeText(Template1.this, "份数输入错误", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        copies = copyCount;
                                        //找到已配对的默认打印机后连接并打印
                                        if (ensureBluetoothEnabled() && selectDefaultPrinter(Template1.this)) {
                                            connectAndPrint();
                                        }
                                    } catch (Exception e) {
                                        Log.e("Template1", classpublic.describeException(e));
                                        Toast.makeText(Template1.this, "份数输入错误", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
            }
        }
    };

    /**
     * Acts only on ACTION_UP over previewImage and returns true in every case, so every touch is
     * consumed.
     */
    public View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.previewImage:  //显示预览图片菜单
                            //将键盘缩回去
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is closed before the menu opens. The message below
                            // shows the toolbar directly instead of waiting for the resize
                            // callback.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            //改变菜单栏按钮外观
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 1;
                            inputHandler.sendMessage(msg);
                            //显示弹出式菜单
                            if (menuPopup != null) {
                                menuPopup.dismiss();
                            } else {
                                try {
                                    //准备弹出式菜单
                                    View view = getLayoutInflater().inflate(R.layout.imageselectmenu, null, false);
                                    //获取grid
                                    menuGrid = (GridView) view.findViewById(R.id.menugrid);
                                    //准备menu
                                    ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
                                    // The two arrays are index-aligned with each other and with
                                    // the positions in ItemClickListener (0 camera through 10
                                    // clear). Reordering one without the others changes which
                                    // action a tile runs.
                                    int[] imgNumbers = {R.drawable.camera, R.drawable.barscancode, R.drawable.album, R.drawable.vcard, R.drawable.barcode, R.drawable.barscancode, R.drawable.turnleft, R.drawable.turnright, R.drawable.shrink, R.drawable.savepicture, R.drawable.clearall};
                                    String[] imgText = {"拍照", "扫一扫", "相册", "名片", "条形码", "二维码", "左旋90度", "右旋90度", "缩小图片", "保存图片", "清除图片"};
                                    // The bound of 11 matches the length of both arrays.
                                    for (int i = 0; i < 11; i++) {
                                        HashMap<String, Object> item = new HashMap<String, Object>();
                                        item.put("ItemImage", imgNumbers[i]);
                                        item.put("ItemText", imgText[i]);
                                        menuItems.add(item);
                                    }
                                    SimpleAdapter simpleAdapter = new SimpleAdapter(Template1.this, menuItems, R.layout.imageselectitem, new String[]{"ItemImage", "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText});
                                    menuGrid.setAdapter(simpleAdapter);
                                    menuGrid.setOnItemClickListener(new ItemClickListener());

                                    // Height fixed at 225 dp converted to pixels; focusable true
                                    // lets the popup take touch and key input.
                                    menuPopup = new PopupWindow(view, 0, classpublic.dpToPx(Template1.this, 225.0f), true);
                                    menuPopup.setAnimationStyle(R.style.PopMenuAnimation);

                                    //非焦点下点击空白处菜单消失
                                    Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                    menuPopup.setBackgroundDrawable(drawable);
                                    view.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // A touch released above the grid's top edge, inside
                                            // the popup's own view, closes the menu. Every touch
                                            // on that view is consumed.
                                            int height = menuGrid.getTop();
                                            int y = (int) event.getY();
                                            if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                                                if (menuPopup.isShowing()) {
                                                    menuPopup.dismiss();
                                                }
                                            }
                                            return true;
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e("Template1", classpublic.describeException(e));
                                }
                            }
                            //显示菜单在layout2下方
                            View layout2 = findViewById(R.id.layout2);
                            menuPopup.showAsDropDown(layout2);

                            break;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Any change to any of the five fields marks the layout unsaved. Programmatic setText does
     * too, which is why loaders and callers of clearAll reset the marker afterwards.
     */
    public TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setImageVisible(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Positions follow the menu arrays built in previewTouchListener, and every branch ends by
     * dismissing the popup.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:  //拍照
                    try {
                        Intent it = new Intent();
                        it.setClass(Template1.this, CameraCapture.class);
                        it.putExtra("action", 0);  // 0表示拍照，1表示调用相册
                        // Camera and album share request 100. Either way, onActivityResult reads
                        // the result from capturetemp.jpg in the app root.
                        startActivityForResult(it, 100);
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 1:  //扫一扫
                    try {
                        Intent it = new Intent(Template1.this, CaptureActivity.class);
                        // The scan result comes back as request 200 with result code 500, not
                        // RESULT_OK.
                        startActivityForResult(it, 200);
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 2:  //相册
                    try {
                        Intent it = new Intent();
                        it.setClass(Template1.this, CameraCapture.class);
                        it.putExtra("action", 1);  // 0表示拍照，1表示调用相册
                        startActivityForResult(it, 100);
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 3:  //名片
                    try {
                        Intent intent = new Intent();
                        // Standard contact picker. The picked contact's URI returns as request 700
                        // and is turned into a vCard QR code.
                        intent.setAction("android.intent.action.PICK");
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 700);
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 4:  //条形码
                    try {
                        final EditText inputuser = new EditText(Template1.this);
                        // Numeric keyboard only. Nothing is drawn when the isTextEqual check
                        // matches the empty string.
                        inputuser.setInputType(InputType.TYPE_CLASS_NUMBER);
                        AlertDialog.Builder codeInput = new AlertDialog.Builder(Template1.this);
                        codeInput.setTitle("请输入条形码编号")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(inputuser)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!MiscUtils.isTextEqual(inputuser, "")) {
                                            try {
                                                // 384 px is the printable width used throughout this
                                                // class; the barcode is 100 px tall.
                                                Bitmap barcode = BarcodeCreater.createCode39Bitmap(Template1.this, inputuser.getText().toString(), 384, 100, true);
                                                previewImage.setImageBitmap(barcode);
                                                picture = barcode;
                                                setImageVisible(true);
                                                // Marks the image as a barcode, so printing uses the
                                                // threshold mode instead of dithering.
                                                imageType = "barcode";
                                            } catch (Exception e) {
                                                Log.e("Template1", classpublic.describeException(e));
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 5:  //二维码
                    try {
                        final EditText inputuser = new EditText(Template1.this);
                        AlertDialog.Builder codeInput = new AlertDialog.Builder(Template1.this);
                        codeInput.setTitle("请输入二维码文字内容")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(inputuser)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!MiscUtils.isTextEqual(inputuser, "")) {
                                            try {
                                                // A square of 384 x 384, the full printable width.
                                                Bitmap qrcode = BarcodeCreater.createQrBitmap(inputuser.getText().toString(), 384, 384);
                                                previewImage.setImageBitmap(qrcode);
                                                picture = qrcode;
                                                setImageVisible(true);
                                                imageType = "barcode";
                                            } catch (Exception e) {
                                                Log.e("Template1", classpublic.describeException(e));
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 6:  //图片左旋转
                    try {
                        if (picture != null) {
                            // The rotated result replaces picture and the view. The print path
                            // scales down any image wider than 384, so a rotated wide image still
                            // fits on paper.
                            picture = ImageHelper.rotateBitmap(picture, -90);
                            previewImage.setImageBitmap(picture);
                            setImageVisible(true);
                        } else {
                            Toast.makeText(Template1.this, "未找到图片!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 7:  //图片右旋转
                    try {
                        if (picture != null) {
                            picture = ImageHelper.rotateBitmap(picture, 90);
                            previewImage.setImageBitmap(picture);
                            setImageVisible(true);
                        } else {
                            Toast.makeText(Template1.this, "未找到图片!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 8:  //缩小图片
                    try {
                        if (picture != null) {
                            // Each tap removes 50 px of width and keeps the aspect ratio with
                            // integer arithmetic: 300 x 200 becomes 250 x 166, because 200*250/300
                            // truncates to 166. Images of 80 px or less in either dimension are
                            // refused, so the width never goes below 31.
                            if (picture.getWidth() > 80 && picture.getHeight() > 80) {
                                int tempWidth = picture.getWidth() - 50;
                                picture = ImageHelper.scaleBitmap(picture, tempWidth, (int) (picture.getHeight() * tempWidth / picture.getWidth()));
                                previewImage.setImageBitmap(picture);
                                setImageVisible(true);
                            } else {
                                Toast.makeText(Template1.this, "已经缩小到最小了，无法进一步缩小！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Template1.this, "未找到图片!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 9:  //保存图片
                    try {
                        if (picture != null) {
                            Date nowDate = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            String formatDate = format.format(nowDate);

                            // The file name carries a timestamp to the second, so two saves in the
                            // same second target the same name.
                            String filePath = classpublic.getExternalStoragePath(Template1.this.getApplication()) + "/DCIM/Camera/bpimg_" + formatDate + ".png";
                            try {
                                if (ImageHelper.saveBitmapToFile(picture, filePath)) {
                                    classpublic.scanMediaFile(Template1.this, filePath);
                                    Toast.makeText(Template1.this, "保存成功！\n" + filePath, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(Template1.this, "保存图片失败！", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e("Template1", classpublic.describeException(e));
                            }
                        } else {
                            Toast.makeText(Template1.this, "未找到图片!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 10:  //清除图片
                    previewImage.setImageResource(R.drawable.img_9);  //默认图片
                    picture = null;
                    setImageVisible(false);
                    break;
            }
            // Runs after every choice, including those that open another screen or dialog.
            menuPopup.dismiss();
        }
    }

    /**
     * Created on the main thread, so worker threads use it to reach the UI. msg.what selects the
     * event (1 toolbar, 2 save result, 3 preview result, 4 print result, 5 Bluetooth enable
     * result), and arg1 carries the status.
     */
    public class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:  //隐藏或显示按钮
                    // arg1 1 shows layout1. Any other value hides it; the resize listener sends 2
                    // when the keyboard opens.
                    if (msg.arg1 == 1) {  //显示按钮
                        //显示菜单栏
                        View layout = findViewById(R.id.layout1);
                        layout.setVisibility(View.VISIBLE);
                    } else {  //隐藏按钮
                        //隐藏菜单栏
                        View layout = findViewById(R.id.layout1);
                        layout.setVisibility(View.GONE);
                    }
                    break;
                case 2:  //保存文件后返回消息
                    // arg1 0 comes from a successful close in saveFile and -1 from its failure
                    // branch.
                    if (msg.arg1 == 0) {
                        Toast.makeText(Template1.this, "保存成功！", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        setImageVisible(false);
                        if (pendingAction == 1) {  //新建前先保存了文件
                            clearAll();
                        } else if (pendingAction == 2) {  //打开前先保存了文件
                            // The layout has just been saved, so clearing it loses nothing before
                            // the open browser starts.
                            clearAll();
                            openFileBrowser();
                        }
                    } else if (msg.arg1 == -1) {
                        Toast.makeText(Template1.this, "保存失败！", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    // Reset after every save result, success or failure, so a later save does not
                    // repeat the new or open action.
                    pendingAction = 0;
                    break;
                case 3:  //预览图片生成完毕
                    // On success generatePreview has already written previewtemp.jpg under the app
                    // root before this message is sent.
                    if (msg.arg1 == 0) {
                        progressDialog.dismiss();
                        //准备跳转到预览页面
                        Intent i = new Intent(Template1.this, Preview.class);
                        Template1.this.startActivity(i);
                    } else if (msg.arg1 == -1) {
                        Toast.makeText(Template1.this, "预览图片生成失败！", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    break;
                case 4:  //打印机打印返回结果
                    try {
                        // arg1 0 means printed; 81 is the paper-out result; -65535 means an error
                        // during setup or sending; -65534 means no connection within the wait
                        // loop. Any other value only closes the dialog.
                        if (msg.arg1 == 0) {
                            progressDialog.dismiss();
                        } else if (msg.arg1 == 81) {
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(Template1.this);
                            builder.setTitle("警告")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage("打印机缺纸，请重新装纸，然后点击“确定”重新打印！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // A retry runs the whole connect-and-print sequence
                                            // again with the same captured text, image and copy
                                            // count.
                                            connectAndPrint();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (msg.arg1 == -65535) {
                            progressDialog.dismiss();
                            Toast.makeText(Template1.this, "打印时发生错误！", Toast.LENGTH_SHORT).show();
                        } else if (msg.arg1 == -65534) {
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(Template1.this);
                            builder.setTitle("警告")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage("无法连接打印机。\n请确定电源是否开启，并重试！或者请进入设置界面，重新管理打印机。")
                                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            connectAndPrint();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        } else {
                            progressDialog.dismiss();
                        }
                        // Every print outcome closes the helper's connection. A retry from the
                        // dialogs builds a new helper in connectAndPrint.
                        if (printHelper != null) printHelper.closeConnection2();
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    break;
                case 5:
                    // 0 closes the dialog; -99 closes it and shows a timeout toast; -1, sent by
                    // ensureBluetoothEnabled after its wait, shows the toast without touching the
                    // dialog.
                    int status = msg.arg1;
                    if (status == 0) { //正常打开返回值
                        progressDialog.dismiss();
                    } else if (status == -99) {
                        Toast.makeText(Template1.this, "蓝牙打开超时！", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else if (status == -1) {
                        Toast.makeText(Template1.this, "蓝牙打开超时！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    //配对完成后连接打印机并打印
    public class BluetoothHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the Bundle built by BluetoothReceiver. Its "devicename" key holds the
            // device's MAC address, which becomes printerMac.
            Bundle bundle = (Bundle) msg.obj;
            String deviceName = "";
            try {
                deviceName = bundle.getString("devicename"); //获取信息
                printerMac = deviceName;
                // Printing uses the title and content strings captured at the last press of print.
                connectAndPrint();
            } catch (Exception e) {
                Log.e("Template1", classpublic.describeException(e));
            }
            deviceName.equals("");
        }
    }

    //蓝牙广播接收器
    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate for four actions, but it reacts only to bond-state changes;
            // found-device, scan-mode and adapter-state broadcasts fall through.
            String action = intent.getAction();
            String message = "";
            // 配对状态改变
            if (!BluetoothDevice.ACTION_FOUND.equals(action) && BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only BOND_BONDED does any work. Bonding and unbonding are only logged.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        message = "正在配对......";
                        Log.i("BlueToothTestActivity", message);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i("BlueToothTestActivity", "完成配对");
                        BluetoothDevice devicename = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (!devicename.getAddress().equalsIgnoreCase(printerMac)) break;  //只有正在配对的打印机
                        Bundle device_name = new Bundle();
                        device_name.putString("devicename", devicename.getAddress());
                        // The message carries only the address; bluetoothHandler stores it and
                        // starts printing.
                        Message msg = Message.obtain();
                        msg.obj = device_name;
                        //发送message信息到Handler
                        bluetoothHandler.sendMessage(msg);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        message = "取消配对";
                        Log.i("BlueToothTestActivity", message);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //显示保存文件浏览界面
    public static void startSaveBrowser(Template1 instance) {
        try {
            // Request code 400. The chosen path comes back in onActivityResult, where saveFile
            // writes it, after an overwrite prompt when the check there requires one.
            Intent it = new Intent(instance, FileSaveBrowser.class);
            instance.startActivityForResult(it, 400);
        } catch (Exception e) {
            Log.e("Template1", classpublic.describeException(e));
        }
    }

    /**
     * Toggles the unsaved marker: true sets hasUnsavedChanges and shows imageStatusIcon, false
     * clears both. Callers use it for both text and image changes.
     */
    public final void setImageVisible(boolean visible) {
        if (visible) {
            hasUnsavedChanges = true;
            imageStatusIcon.setVisibility(View.VISIBLE);
        } else {
            hasUnsavedChanges = false;
            imageStatusIcon.setVisibility(View.GONE);
        }
    }

    //逐字绘制文本，超出右边界(416)时换行到左边距32处，返回最后一行的y坐标
    public final float drawWrappedText(Canvas canvas, Paint paint, String sourceText, float startX, float startY, int fontSize) {
        // Draws one character at a time from (startX, startY) and returns the y of the last line,
        // which callers offset to place the next block. Lines wrap at x 416 back to x 32, so with
        // startX 32 the usable width is 384.
        float x = startX;
        float y = startY;

        // The metrics are read once, before this method changes the text size, so the baseline
        // shift uses the paint's size at entry.
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Gap between lines: each wrap or newline moves y by fontSize + 8, for example 48 for the
        // size-40 title.
        float spacing = 8;

        for (int i = 0; i < sourceText.length(); i++) {
            char ch = sourceText.charAt(i);
            // Only the basic CJK block U+4E00 to U+9FA5 counts as full width. Every other
            // character, including full-width punctuation, takes the narrow path.
            boolean isChinese = (ch >= '\u4e00' && ch <= '\u9fa5');
            String currentChar = sourceText.substring(i, i + 1);
            if (isChinese) {
                paint.setTextSize(fontSize);
                // A full-width glyph advances by fontSize. At size 32, twelve fit per line: the
                // twelfth starts at 384 and ends at 416, and the thirteenth would pass 416, so it
                // wraps. At size 40, nine fit.
                float charWidth = fontSize;
                if (x + charWidth > 416) {
                    x = 32;
                    y += fontSize + spacing;
                }
                canvas.drawText(currentChar, x, y + charWidth - fm.ascent + fm.top, paint);
                x += charWidth;
            } else {
                // An explicit newline only moves to the next line and draws nothing.
                if (currentChar.equals("\n")) {
                    x = 32;
                    y += fontSize + spacing;
                } else {
                    // Narrow characters use fixed advances that do not depend on the glyph: 24 px
                    // at size 40 (drawn at 48), and 16 px at sizes 32 and 24 (both drawn at 32).
                    // Any other fontSize draws no narrow characters. From x 32 at size 40, sixteen
                    // narrow characters fill a line (32 + 16*24 = 416).
                    switch (fontSize) {
                        case 40:
                            if (x + 24 > 416) {
                                x = 32;
                                y += fontSize + spacing;
                            }
                            paint.setTextSize(48);
                            canvas.drawText(currentChar, x, y + fontSize - fm.ascent + fm.top, paint);
                            x += 24;
                            break;
                        case 32:
                            if (x + 16 > 416) {
                                x = 32;
                                y += fontSize + spacing;
                            }
                            paint.setTextSize(32);
                            canvas.drawText(currentChar, x, y + fontSize - fm.ascent + fm.top, paint);
                            x += 16;
                            break;
                        case 24:
                            if (x + 16 > 416) {
                                x = 32;
                                y += fontSize + spacing;
                            }
                            paint.setTextSize(32);
                            canvas.drawText(currentChar, x, y + fontSize - fm.ascent + fm.top, paint);
                            x += 16;
                            break;
                    }
                }
            }
        }
        return y;
    }

    //清除所有暂时数据
    public final void clearAll() {
        // Empties every field and the image and forgets the file path. The setText calls fire
        // contentTextWatcher, so the marker icon is shown again even though hasUnsavedChanges ends
        // false; callers that want the icon hidden call setImageVisible(false) afterwards.
        titleEdit.setText("");
        content1Edit.setText("");
        content2Edit.setText("");
        content3Edit.setText("");
        content4Edit.setText("");
        previewImage.setImageResource(R.drawable.img_9);  //设置默认图片
        picture = null;
        currentFilePath = "";
        hasUnsavedChanges = false;
    }

    //显示打开文件浏览界面
    public final void openFileBrowser() {
        // Request 401. The result carries filepath and filetype (bpl or txt).
        try {
            Intent it = new Intent(this, FileOpenBrowser.class);
            startActivityForResult(it, 401);
        } catch (Exception e) {
            Log.e("Template1", classpublic.describeException(e));
        }
    }

    //连接并打印
    public final void connectAndPrint() {
        // Runs on the caller's thread until it starts a worker. The worker waits for the
        // connection, sends each copy and reports through inputHandler message 4. An address that
        // is not a valid MAC makes getRemoteDevice throw; the outer catch then closes the dialog,
        // and nothing is printed.
        try {
            progressDialog = ProgressDialog.show(this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
            progressDialog.show();
            Log.i("Template1", "打印机MAC:" + printerMac);
            printerDevice = bluetoothAdapter.getRemoteDevice(printerMac.trim()); //打印机蓝牙设备对象
            // An existing helper's connection is closed before the helper is replaced, so only one
            // connection is held at a time.
            if (printHelper != null) {
                printHelper.closeConnection2();
                printHelper = new PrintHelper(Template1.this, printerDevice);
            } else {
                printHelper = new PrintHelper(Template1.this, printerDevice);
            }
            // The worker below polls printHelper.connected after this call instead of assuming the
            // connection is ready.
            printHelper.reconnect();  //连接打印机
            new Thread() {  //开启新线程来进行打印操作
                @Override
                public void run() {
                    super.run();
                    //等待连接完成
                    int i = 0;
                    // Polls with 1 ms sleeps for up to 10000 passes, so at least about 10 seconds,
                    // before it reports -65534.
                    while (!printHelper.connected) {
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            Log.e("Template1", classpublic.describeException(e));
                            return;
                        }
                        i++;
                        if (i >= 10000) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.arg1 = -65534;  //表示无法连接打印机
                            inputHandler.sendMessage(msg);
                            return;
                        }
                    }
                    if (printHelper.connected) {  //连接成功
                        boolean idle;
                        // The check and the set of printing happen under the helper's monitor, so
                        // of two workers sharing one helper only one proceeds. If a print is
                        // already running, this worker does nothing more.
                        synchronized (printHelper) {
                            idle = !printHelper.printing;
                            printHelper.printing = true;  //标记打印开始
                        }
                        if (idle) {  //如果上次打印完成后就执行下一次打印
                            progressDialog.dismiss();

                            //计算需要打印的项数
                            int blockCount = 0;
                            if (!titleText.equals("")) blockCount++;
                            if (!content1Text.equals("")) blockCount++;
                            if (!content2Text.equals("")) blockCount++;
                            if (!content3Text.equals("")) blockCount++;
                            if (!content4Text.equals("")) blockCount++;
                            if (picture != null) blockCount++;

                            if (blockCount > 0) {
                                try {
                                    int titleLen = 0;
                                    if (!titleText.equals("")) {
                                        byte[] data = titleText.getBytes("GBK");
                                        titleLen = data.length;
                                    }
                                    int c1Len = 0;
                                    if (!content1Text.equals("")) {
                                        byte[] data = content1Text.getBytes("GBK");
                                        c1Len = data.length;
                                    }
                                    int c2Len = 0;
                                    if (!content2Text.equals("")) {
                                        byte[] data = content2Text.getBytes("GBK");
                                        c2Len = data.length;
                                    }
                                    int c3Len = 0;
                                    if (!content3Text.equals("")) {
                                        byte[] data = content3Text.getBytes("GBK");
                                        c3Len = data.length;
                                    }
                                    int c4Len = 0;

                                    try {
                                        Bitmap printImage = picture;
                                        if (printImage != null) {
                                            if (printImage.getWidth() > 384) {  //图片宽度过大的话
                                                printImage = ImageHelper.scaleBitmap(printImage, 384, printImage.getHeight() * 384 / printImage.getWidth());
                                                Log.i("Template1", "新图片：" + String.valueOf(printImage.getWidth()) + ",h:" + String.valueOf(printImage.getHeight()));
                                            }
                                            if (printImage.getWidth() % 2 != 0) {
                                                ImageHelper.extendWidth(printImage, 1, Color.WHITE);
                                            }
                                            if (!imageType.equals("barcode")) {
                                                imageType.equals("image");
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("Template1", classpublic.describeException(e));
                                        printHelper.cancelPrint();
                                        notifyPrintFailed();
                                        return;
                                    }
                                    if (!content4Text.equals("")) {
                                        byte[] data = content4Text.getBytes("GBK");
                                        c4Len = data.length;
                                    }

                                } catch (Exception e) {
                                    Log.e("Template1", classpublic.describeException(e));
                                }
                                classpublic.getBooleanPref(Template1.this, "printpager");
                                //每个文字块和图片各为一页
                                printHelper.showProgressDialog();
                                int printResult = 0;
                                //每一份重复发送全部文字和图片
                                for (int copy = 0; copy < Math.max(copies, 1) && printResult == 0; copy++) {
                                    // blockCount tells the printer how many blocks follow in this
                                    // copy; the other arguments are the same for every copy.
                                    printResult = printHelper.sendPrintParams(blockCount, 1, 1, 0, 0, 0);

                                    // 文本内容打印
                                    if (!titleText.equals("")) {
                                        byte[] textData;
                                        try {
                                            textData = titleText.getBytes("GBK");
                                        } catch (UnsupportedEncodingException e) {
                                            Log.e("Template1", "未支持的编码" + classpublic.describeException(e));
                                            printHelper.cancelPrint();
                                            return;
                                        } catch (Exception ex) {
                                            Log.e("Template1", classpublic.describeException(ex));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        }
                                        if (printResult == 0) printResult = printHelper.printTextBytes(textData, 0, 0, 384, 0, 0, 0, 40);
                                    }
                                    if (!content1Text.equals("")) {
                                        byte[] textData;
                                        try {
                                            textData = content1Text.getBytes("GBK");
                                        } catch (UnsupportedEncodingException e) {
                                            Log.e("Template1", "未支持的编码" + classpublic.describeException(e));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        } catch (Exception ex) {
                                            Log.e("Template1", classpublic.describeException(ex));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        }
                                        if (printResult == 0) printResult = printHelper.printTextBytes(textData, 0, 0, 384, 0, 0, 0, 32);
                                    }

                                    if (!content2Text.equals("")) {
                                        byte[] textData;
                                        try {
                                            textData = content2Text.getBytes("GBK");
                                        } catch (UnsupportedEncodingException e) {
                                            Log.e("Template1", "未支持的编码" + classpublic.describeException(e));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        } catch (Exception ex) {
                                            Log.e("Template1", classpublic.describeException(ex));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        }
                                        if (printResult == 0) printResult = printHelper.printTextBytes(textData, 0, 0, 384, 0, 0, 0, 24);
                                    }

                                    // The image is sent after content3 and before content4,
                                    // whether or not content3 is empty.
                                    if (!content3Text.equals("") || picture != null) {
                                        if (!content3Text.equals("")) {
                                            byte[] textData;
                                            try {
                                                textData = content3Text.getBytes("GBK");
                                            } catch (UnsupportedEncodingException e) {
                                                Log.e("Template1", "未支持的编码" + classpublic.describeException(e));
                                                printHelper.cancelPrint();
                                                notifyPrintFailed();
                                                return;
                                            } catch (Exception ex) {
                                                Log.e("Template1", classpublic.describeException(ex));
                                                printHelper.cancelPrint();
                                                notifyPrintFailed();
                                                return;
                                            }
                                            if (printResult == 0) printResult = printHelper.printTextBytes(textData, 0, 0, 384, 0, 0, 0, 24);

                                        }
                                        try {
                                            Bitmap printImage = picture;
                                            if (printImage != null) {  //图片不为空时
                                                // Keeps the aspect ratio: a 640 x 480 image becomes
                                                // 384 x 288 (480*384/640).
                                                if (printImage.getWidth() > 384) {  //图片宽度过大的话
                                                    printImage = ImageHelper.scaleBitmap(printImage, 384, printImage.getHeight() * 384 / printImage.getWidth());
                                                    Log.i("Template1", "新图片：" + String.valueOf(printImage.getWidth()) + ",h:" + String.valueOf(printImage.getHeight()));
                                                }
                                                // An odd width gains one white column, so 301
                                                // becomes 302.
                                                if (printImage.getWidth() % 2 != 0) {
                                                    printImage = ImageHelper.extendWidth(printImage, 1, Color.WHITE);
                                                }
                                                int left = 0;
                                                // Narrower images are centered in the 384 width; a
                                                // width of 302 gives left = 41.
                                                if (printImage.getWidth() < 384) {
                                                    left = (384 - printImage.getWidth()) / 2;
                                                }
                                                if (!imageType.equals("barcode")) {
                                                    imageType.equals("image");
                                                }
                                                //条码按阈值，照片按抖动矩阵
                                                if (printResult == 0) printResult = printHelper.printRasterImage(printImage, left, 0, imageType.equals("barcode") ? 0 : 2);
                                            }
                                        } catch (Exception e) {
                                            Log.e("Template1", classpublic.describeException(e));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        }
                                    }

                                    if (!content4Text.equals("")) {
                                        byte[] textData;
                                        try {
                                            textData = content4Text.getBytes("GBK");
                                        } catch (UnsupportedEncodingException e) {
                                            Log.e("Template1", "未支持的编码" + classpublic.describeException(e));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        } catch (Exception ex) {
                                            Log.e("Template1", classpublic.describeException(ex));
                                            printHelper.cancelPrint();
                                            notifyPrintFailed();
                                            return;
                                        }
                                        if (printResult == 0) printResult = printHelper.printTextBytes(textData, 0, 0, 384, 0, 0, 0, 32);
                                    }
                                    if (printResult == 0) printHelper.writeBytes(new byte[]{10, 12});  //换行、换页
                                }

                                // cancelPrint runs on both paths. Success reports 0, and failure
                                // goes through notifyPrintFailed with -65535.
                                if (printResult == 0) {
                                    printHelper.cancelPrint();
                                    Message msgDone = new Message();
                                    msgDone.what = 4;
                                    msgDone.arg1 = 0;  //表示打印完成
                                    inputHandler.sendMessage(msgDone);
                                } else {
                                    printHelper.cancelPrint();
                                    notifyPrintFailed();
                                }

                                // A paper-out result of 81 reaches inputHandler after the -65535
                                // from the failure branch above, so the error toast appears first
                                // and then the reload-and-retry dialog.
                                if (printResult == 81) {
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 81;
                                    inputHandler.sendMessage(msg);
                                }
                            } else {
                                // A Toast has to be shown from a thread with a Looper, hence
                                // runOnUiThread from this worker.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Template1.this, "没有需要打印的文字或图片", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {  //连接出现异常或者超时
                        Message msg = new Message();
                        msg.what = 4;
                        msg.arg1 = -65534;  //表示无法连接打印机
                        inputHandler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("Template1", classpublic.describeException(e));
            progressDialog.dismiss();
        }
    }

    /**
     * 通知打印失败
     */
    public final void notifyPrintFailed() {
        // Shared failure path for the print worker. inputHandler then shows an error toast and
        // closes the connection.
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = -65535;  //表示打印时发生错误
        inputHandler.sendMessage(msg);
    }

    //转义XML特殊字符
    private static String escapeXml(String text) {
        // Values go only into element text, where & and < would break parsing. & is replaced first
        // so the entities added after it are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
        // Quotes are left as they are.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    //保存排版的具体方法
    public final void saveFile(String filePath) {
        // Writes the file on a worker thread and reports through inputHandler message 2, where the
        // dialog shown here is dismissed.
        progressDialog = ProgressDialog.show(this, "", "正在保存，请稍侯...", true);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                Date nowDate = new Date();
                // The modification time is stored as local time to the second.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String formatDate = format.format(nowDate);

                BufferedWriter output = null;
                try {
                    // The app's version name is stored so loadBplFile can compare it with the
                    // running version.
                    String versionname = classpublic.getVersionName(Template1.this);
                    // FileOutputStream truncates an existing file, which is how overwriting works
                    // after the confirmation in onActivityResult.
                    output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath)));
                    output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                    output.write("<root>\n");
                    output.write("  <fileversion>" + versionname + "</fileversion>\n");
                    output.write("  <template>1</template>\n");  //当前模板编号为1
                    output.write("  <lastmodifydate>" + formatDate + "</lastmodifydate>\n");  //修改日期
                    output.write("  <content>\n");
                    // Each string element carries the block name and its print font size.
                    // loadBplFile matches on the name and reads only the text of the first child
                    // node.
                    output.write("    <string name=\"title\" fontsize=\"40\">" + escapeXml(titleEdit.getText().toString()) + "</string>\n");
                    output.write("    <string name=\"content1\" fontsize=\"32\">" + escapeXml(content1Edit.getText().toString()) + "</string>\n");
                    output.write("    <string name=\"content2\" fontsize=\"24\">" + escapeXml(content2Edit.getText().toString()) + "</string>\n");
                    output.write("    <string name=\"content3\" fontsize=\"24\">" + escapeXml(content3Edit.getText().toString()) + "</string>\n");
                    // The image goes between content3 and content4, as in the print order. The PNG
                    // bytes are written as hex text, which loadBplFile turns back with hexToBytes.
                    try {
                        if (picture != null) {
                            byte[] data = ImageHelper.toPngBytes(picture);
                            String hexString = ConvertHelper.bytesToHex(data);
                            output.write("    <image name=\"image\" type=\"" + imageType + "\">" + hexString + "</image>\n");
                        } else {
                            Log.i("Template1", "无图片加载!");
                        }
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    output.write("    <string name=\"content4\" fontsize=\"32\">" + escapeXml(content4Edit.getText().toString()) + "</string>\n");
                    output.write("  </content>\n");
                    output.write("</root>\n");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Success is decided here. A writer that never opened throws so it reaches the
                    // failure branch, and a close that throws also reports -1.
                    try {
                        // close the file
                        if (output == null) {
                            throw new IOException("file not opened");
                        }
                        output.close();
                        //保存成功通知UI
                        currentFilePath = filePath;
                        hasUnsavedChanges = false;
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 0;
                        inputHandler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = -1;
                        inputHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    //读取bpl文件的具体方法
    public final boolean loadBplFile(File file) {
        // Returns true when the XML parses and its template is 1, after filling the fields from
        // the string and image children of content. A missing fileversion or template element
        // makes item(0) null, and the resulting exception reaches the last catch, so the method
        // returns false.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document doc = null;
        try {
            builder = factory.newDocumentBuilder();
            doc = builder.parse(file);
            Element root = doc.getDocumentElement();
            NodeList nl = root.getElementsByTagName("fileversion");
            if (nl != null) {
                String fileversion = nl.item(0).getFirstChild().getNodeValue();
                String cv = classpublic.getVersionName(Template1.this);
                classpublic.compareVersion(fileversion, cv);
            }
            // Clearing happens before the template check, so a rejected file still leaves the
            // editor empty.
            clearAll();
            //获取模板类型
            NodeList nlt = root.getElementsByTagName("template");
            if (nlt != null) {
                String t = nlt.item(0).getFirstChild().getNodeValue();
                // A non-numeric value throws NumberFormatException, which the last catch handles,
                // so the load fails.
                int templateId = Integer.parseInt(t);
                if (templateId != 1) {
                    String templateName = String.valueOf(templateId);
                    // Template 0 is shown by its display name rather than its number.
                    if (templateId == 0) templateName = "自定义";
                    
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Template1.this);
                    dialog.setMessage("对不起，该文件是使用模板“" + templateName + "”制作的，不能加载到本模板中。");
                    dialog.setTitle("无法加载");
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                    return false;
                }
            }
            //开始加载内容
            NodeList nll = root.getElementsByTagName("content");
            // Every content element is scanned and its children applied in document order.
            for (int j = 0; j < nll.getLength(); j++) {
                Node n = nll.item(j);
                if (n.hasChildNodes()) {
                    NodeList nlc = n.getChildNodes();
                    for (int x = 0; x < nlc.getLength(); x++) {
                        Node nlcc = nlc.item(x);
                        String nlccnodename = nlcc.getNodeName();
                        if (nlccnodename.equals("string")) {
                            String stringName = "";
                            String fontSize = "";
                            String fontFamily = "";
                            NamedNodeMap nnm = nlcc.getAttributes();
                            for (int i = 0; i < nnm.getLength(); i++) {
                                Node c = nnm.item(i);
                                String nodeName = c.getNodeName();
                                String nodeValue = c.getNodeValue();
                                if ("name".equals(nodeName)) {
                                    stringName = nodeValue;
                                } else if ("fontsize".equals(nodeName)) {
                                    fontSize = nodeValue;
                                } else if ("fontname".equals(nodeName)) {
                                    fontFamily = nodeValue;
                                }
                            }
                            
                            // An empty element has no child node, so its field keeps the empty
                            // text left by clearAll.
                            if (nlcc.getFirstChild() != null) {
                                String nc = nlcc.getFirstChild().getNodeValue();
                                if (nc == null) nc = "";
                                if ("title".equals(stringName)) {
                                    titleEdit.setText(nc);
                                } else if ("content1".equals(stringName)) {
                                    content1Edit.setText(nc);
                                } else if ("content2".equals(stringName)) {
                                    content2Edit.setText(nc);
                                } else if ("content3".equals(stringName)) {
                                    content3Edit.setText(nc);
                                } else if ("content4".equals(stringName)) {
                                    content4Edit.setText(nc);
                                }
                            }
                        } else if (nlcc.getNodeName().equals("image")) {
                            if (nlcc.getFirstChild() != null) {
                                try {
                                    String imageName = "";
                                    String type = "";
                                    NamedNodeMap nnm = nlcc.getAttributes();
                                    for (int i = 0; i < nnm.getLength(); i++) {
                                        Node c = nnm.item(i);
                                        String nodeName = c.getNodeName();
                                        String nodeValue = c.getNodeValue();
                                        if ("name".equals(nodeName)) {
                                            imageName = nodeValue;
                                        }
                                        if ("type".equals(nodeName)) {
                                            type = nodeValue;
                                        }
                                    }
                                    // Only an image named "image" is loaded; a later one with that
                                    // name replaces an earlier one.
                                    if ("image".equals(imageName)) {
                                        String hexString = nlcc.getFirstChild().getNodeValue();
                                        byte[] data = ConvertHelper.hexToBytes(hexString);
                                        Bitmap bp = ImageHelper.decodeBytes(data, null);
                                        previewImage.setImageBitmap(bp);
                                        picture = bp;
                                        setImageVisible(true);
                                        // Any type other than "barcode" loads as "bitmap", so
                                        // unknown values print with dithering.
                                        if (type.equals("barcode")) {
                                             imageType = "barcode";
                                        } else {
                                             imageType = "bitmap";
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("Template1", classpublic.describeException(e));
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Template1", classpublic.describeException(e));
        } catch (SAXException e) {
            e.printStackTrace();
            Log.e("Template1", classpublic.describeException(e));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e("Template1", classpublic.describeException(e));
        } catch (Exception e) {
            Log.e("Template1", classpublic.describeException(e));
        }
        return false;
    }

    //读取txt文件的具体方法
    public final boolean loadTxtFile(File file) {
        // The caller has already run clearAll. The file name becomes the title and the whole text
        // goes into content1, so the other fields stay empty. currentFilePath also stays empty, so
        // a later save asks for a bpl path.
        try {
            titleEdit.setText(file.getName());
            String text = classpublic.readTextFile(file.getPath());
            content1Edit.setText(text);
            return true;
        } catch (Exception e) {
            Log.e("Template1", classpublic.describeException(e));
        }
        return false;
    }

    //检测蓝牙是否打开，未打开时请求打开并等待
    public final boolean ensureBluetoothEnabled() {
        // Returns true at once if the adapter is on. Otherwise it opens the system enable request
        // and polls isEnabled on the calling thread every 1 ms for up to 10000 passes; on timeout
        // it sends message 5 with -1 and returns false.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "您的设备上没有蓝牙", Toast.LENGTH_LONG).show();
            return false;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent btEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(btEnableIntent); //弹出是否允许开启蓝牙的系统对话框
                Log.d("Template1", "蓝牙设备正在打开。。。");
                Message msg;
                int i = 0;
                while (!bluetoothAdapter.isEnabled()) {  //等待蓝牙开启
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                        return false;
                    }
                    i++;
                    if (i >= 10000) {
                        msg = new Message();
                        msg.what = 5;
                        msg.arg1 = -1;
                        inputHandler.sendMessage(msg);
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes: 100 camera or album, 200 scan, 400 save path, 401 open path, 600 printer
        // picker, 700 contact.
        switch (requestCode) {
            case 100:  //拍照或者选择照片回调
                if (resultCode == RESULT_OK) {
                    try {
                        String filepath = classpublic.getAppRootPath(getApplication()) + "/capturetemp.jpg";
                        // The camera screen writes capturetemp.jpg under the app root. decodeFile
                        // returns null when the file is missing, and the getWidth call then throws
                        // into the catch.
                        Bitmap barcode = BitmapFactory.decodeFile(filepath);
                        // Wide photos are cut down to 384 px here, so 1024 x 768 becomes 384 x
                        // 288.
                        if (barcode.getWidth() > 384) {  //图片宽度过大的话
                            barcode = ImageHelper.scaleBitmap(barcode, 384, barcode.getHeight() * 384 / barcode.getWidth());
                        }
                        previewImage.setImageBitmap(barcode);
                        picture = barcode;
                        setImageVisible(true);
                        imageType = "bitmap";
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                }
                break;
            case 200: //扫一扫
                // The scan screen signals a result with code 500 and two extras: the format name
                // and the decoded text.
                if (resultCode == 500) {
                    Bundle bundle = intent.getExtras();
                    //显示扫描到的内容
                    String scanFormat = bundle.getString("str_format");
                    String scanResult = bundle.getString("str_value");
                    Toast.makeText(this, scanFormat + ": " + scanResult, Toast.LENGTH_SHORT).show();
                    try {
                        Bitmap barcode = null;
                        // Format names are compared ignoring case. QR and any unknown format are
                        // redrawn as a QR code; EAN_13 becomes a 384 x 200 Code 39 barcode of the
                        // same digits.
                        if (scanFormat.equalsIgnoreCase("QR_CODE")) {
                            barcode = BarcodeCreater.createQrBitmap(scanResult, 384, 384);
                            previewImage.setImageBitmap(barcode);
                        } else if (scanFormat.equalsIgnoreCase("EAN_13")) {
                            barcode = BarcodeCreater.createCode39Bitmap(Template1.this, scanResult, 384, 200, true);
                            previewImage.setImageBitmap(barcode);
                        } else {
                            barcode = BarcodeCreater.createQrBitmap(scanResult, 384, 384);
                            previewImage.setImageBitmap(barcode);
                        }
                        picture = barcode;
                        setImageVisible(true);
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                    // Set even when drawing failed and picture did not change.
                    imageType = "barcode";
                }
                break;
            case 400:  //保存文件返回的结果
                if (resultCode == RESULT_OK) {
                    final String filepath = intent.getStringExtra("filepath");
                    // When this check returns true the user must confirm the overwrite before
                    // saveFile runs; otherwise saving starts at once.
                    if (l.r(filepath)) {
                        //文件路径已经存在
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Template1.this);
                        dialog.setMessage("文件已经存在，是否覆盖？");
                        dialog.setTitle("保存");
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.i("Template1", "filepath=" + filepath);
                                saveFile(filepath);
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    } else {
                        Log.i("Template1", "filepath=" + filepath);
                        saveFile(filepath);
                    }
                }
                break;
            case 401: //打开文件返回的结果
                if (resultCode == RESULT_OK) {
                    final String filepath = intent.getStringExtra("filepath");
                    final String filetype = intent.getStringExtra("filetype");
                    File f = new File(filepath);
                    if (f.exists()) {
                        // filetype selects the loader: bpl keeps the file as the current path,
                        // while txt is imported as new unsaved text.
                        if (filetype.equals("bpl")) {
                            if (loadBplFile(f)) {
                                currentFilePath = filepath;  //loadBplFile先清空了路径
                                // The loader's setText calls fire contentTextWatcher, so the
                                // marker is reset after a successful load.
                                setImageVisible(false);
                            } else {
                                Toast.makeText(Template1.this, "文件打开失败！\n" + filepath, Toast.LENGTH_LONG).show();
                            }
                        } else if (filetype.equals("txt")) {
                            // loadTxtFile does not clear the other fields itself.
                            clearAll();
                            if (loadTxtFile(f)) {
                                // A text import is marked unsaved, because it has no layout file
                                // yet.
                                setImageVisible(true);
                            } else {
                                Toast.makeText(Template1.this, "文件打开失败！\n" + filepath, Toast.LENGTH_LONG).show();
                            }
                            
                        }
                    } else {
                        Log.i("Template1", "文件不存在" + filepath);
                        Toast.makeText(Template1.this, "文件不存在！\n" + filepath, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 600:  //从打印机列表选择打印机后，连接打印机
                if (resultCode == RESULT_OK) {
                    // A null intent ends handling before super.onActivityResult runs; request 700
                    // does the same.
                    if (intent == null) return;
                    try {
                        // The picker returns the MAC under macaddress. Choosing a printer here
                        // skips selectDefaultPrinter and its pairing step.
                        String mac = intent.getExtras().getString("macaddress");
                        printerMac = mac;
                        if (ensureBluetoothEnabled()) {
                            connectAndPrint();
                        }
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                }
                break;
            case 700:  //调用系统联系人界面
                if (resultCode == RESULT_OK) {
                    if (intent == null) return;
                    try {
                        // The vCard text is built line by line with \n separators, closed with
                        // END:VCARD, then drawn as a 384 x 384 QR image.
                        String vcard = "BEGIN:VCARD";
                        String name;

                        Uri uri = intent.getData();
                        if (uri == null) return;
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            // 获取联系人姓名
                            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            // 获取联系人的ID
                            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)); //获得联系人ID
                            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); //获取联系人电话信息
                            
                            // HAS_PHONE_NUMBER comes back as "1" or "0" and is mapped to "true" or
                            // "false" for Boolean.parseBoolean. Every section after the name is
                            // read only when it is "1", so a contact without a phone number yields
                            // a vCard holding only FN.
                            if (hasPhone.equalsIgnoreCase("1")) {
                                hasPhone = "true";
                            } else {
                                hasPhone = "false";
                            }
                            //联系人
                            vcard = vcard + "\nFN:" + name;
                            //联系人单位
                            if (Boolean.parseBoolean(hasPhone)) {
                                String orgwhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                                Cursor orgCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, orgwhere, orgWhereParams, null);
                                // Each organization row adds TITLE and then ORG; a null column
                                // appears as the text null.
                                while (orgCur.moveToNext()) {
                                    // 获取公司名称名称
                                    String company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                                    // 获取联系人职位
                                    String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                                    vcard = vcard + "\nTITLE:" + title;
                                    vcard = vcard + "\nORG:" + company;
                                }
                                orgCur.close();
                            }
                            // 获取联系人手机号
                            if (Boolean.parseBoolean(hasPhone)) {
                                Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                                while (phone.moveToNext()) {
                                    String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    String phonetype = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                    // TYPE codes 1 to 5 are the platform's home, mobile, work,
                                    // work fax and home fax phone types; any other type becomes a
                                    // plain TEL line.
                                    if (phonetype.equals("1")) {
                                        vcard = vcard + "\nTEL;HOME:" + phoneNumber;
                                    } else if (phonetype.equals("2")) {
                                        vcard = vcard + "\nTEL;CELL:" + phoneNumber;
                                    } else if (phonetype.equals("3")) {
                                        vcard = vcard + "\nTEL;WORK:" + phoneNumber;
                                    } else if (phonetype.equals("4")) {
                                        vcard = vcard + "\nTEL;WORK;FAX:" + phoneNumber;
                                    } else if (phonetype.equals("5")) {
                                        vcard = vcard + "\nTEL;HOME;FAX:" + phoneNumber;
                                    } else {
                                        vcard = vcard + "\nTEL:" + phoneNumber;
                                    }
                                }
                                phone.close();
                            }
                            
                            //获取联系人地址
                            if (Boolean.parseBoolean(hasPhone)) {
                                String addrwhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] addrWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,};
                                Cursor addrCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, addrwhere, addrWhereParams, null);
                                while (addrCur.moveToNext()) {
                                    String pobox = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));  //邮政信箱
                                    String street = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));  //具体地址
                                    String city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));  //城市
                                    String region = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)); //省份
                                    String postcode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)); //邮政编码
                                    String country = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)); //国家
                                    String addrtype = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)); //地址类型代码
                                    // Address TYPE 1 is home and 2 is work; other types are
                                    // skipped. Parts are joined without separators in the order
                                    // country, region, city, street, PO box, postcode, and null
                                    // parts are dropped.
                                    if (addrtype.equals("1")) {
                                        vcard = vcard + "\nADR;HOME:" + (country == null ? "" : country) + (region == null ? "" : region) + (city == null ? "" : city) + (street == null ? "" : street) + (pobox == null ? "" : pobox) + (postcode == null ? "" : postcode);
                                    } else if (addrtype.equals("2")) {
                                        vcard = vcard + "\nADR;WORK:" + (country == null ? "" : country) + (region == null ? "" : region) + (city == null ? "" : city) + (street == null ? "" : street) + (pobox == null ? "" : pobox) + (postcode == null ? "" : postcode);
                                    }
                                }
                                addrCur.close();
                            }
                            
                            //获取联系人网址
                            if (Boolean.parseBoolean(hasPhone)) {
                                String urlwhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] urlWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
                                Cursor urlCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, urlwhere, urlWhereParams, null);
                                while (urlCur.moveToNext()) {
                                    String url = urlCur.getString(urlCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                                    String urltype = urlCur.getString(urlCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)); //类型
                                    // Every website row adds a URL line, whatever its type.
                                    vcard = vcard + "\nURL:" + url;
                                }
                                urlCur.close();
                            }
                            
                            //获取联系人邮件地址
                            if (Boolean.parseBoolean(hasPhone)) {
                                Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                while (emailCur.moveToNext()) {
                                    String emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    String emailtype = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)); //类型
                                    // Email TYPE 1 is home and 2 is work; any other type gives a
                                    // plain EMAIL line.
                                    if (emailtype.equals("1")) {
                                        vcard = vcard + "\nEMAIL;HOME:" + emailAddress;
                                    } else if (emailtype.equals("2")) {
                                        vcard = vcard + "\nEMAIL;WORK:" + emailAddress;
                                    } else {
                                        vcard = vcard + "\nEMAIL:" + emailAddress;
                                    }
                                }
                                emailCur.close();
                            }
                            
                            //获取联系人备注信息
                            if (Boolean.parseBoolean(hasPhone)) {
                                String notewhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] noteWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                                Cursor noteCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, notewhere, noteWhereParams, null);
                                // Only the first note row is used.
                                if (noteCur.moveToFirst()) {
                                    String noteinfo = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                                    vcard = vcard + "\nNOTE:" + noteinfo;
                                }
                                noteCur.close();
                            }

                            //获取联系人即时通信地址
                            if (Boolean.parseBoolean(hasPhone)) {
                                String imwhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                                String[] imWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
                                Cursor imCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, imwhere, imWhereParams, null);
                                while (imCur.moveToNext()) {
                                    // Each row is wrapped in its own try, so a failing entry is
                                    // logged and skipped without losing the others.
                                    try {
                                        String imName = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                                        String imType = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                                        // PROTOCOL codes 0 to 7 are the platform's predefined IM
                                        // protocols, and each gets its own X- field. Anything
                                        // else, such as a custom protocol, becomes X-IM.
                                        if (imType.equals("0")) {
                                            vcard = vcard + "\nX-AIM:" + imName;
                                        } else if (imType.equals("1")) {
                                            vcard = vcard + "\nX-WINDOWSLIVES:" + imName;
                                        } else if (imType.equals("2")) {
                                            vcard = vcard + "\nX-YAHOO:" + imName;
                                        } else if (imType.equals("3")) {
                                            vcard = vcard + "\nX-SKYPE:" + imName;
                                        } else if (imType.equals("4")) {
                                            vcard = vcard + "\nX-QQ:" + imName;
                                        } else if (imType.equals("5")) {
                                            vcard = vcard + "\nX-GOOGLETALK:" + imName;
                                        } else if (imType.equals("6")) {
                                            vcard = vcard + "\nX-ICQ:" + imName;
                                        } else if (imType.equals("7")) {
                                            vcard = vcard + "\nX-JABBER:" + imName;
                                        } else {
                                            vcard = vcard + "\nX-IM:" + imName;
                                        }
                                    } catch (Exception e) {
                                        Log.e("Template1", classpublic.describeException(e));
                                    }
                                }
                                imCur.close();
                            }
                        }
                        cursor.close();

                        vcard = vcard + "\nEND:VCARD";
                        Bitmap bp = BarcodeCreater.createQrBitmap(vcard, 384, 384);
                        previewImage.setImageBitmap(bp);
                        picture = bp;
                        setImageVisible(true);
                        // Contact QR codes are marked as barcode, so they print without dithering.
                        imageType = "barcode";
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉窗口标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_template1);
        try {
            titleEdit = (EditText) findViewById(R.id.titleEdit);
            content1Edit = (EditText) findViewById(R.id.contentEdit1);
            content2Edit = (EditText) findViewById(R.id.contentEdit2);
            content3Edit = (EditText) findViewById(R.id.contentEdit3);
            content4Edit = (EditText) findViewById(R.id.contentEdit4);
            
            // Fonts are applied only when the files exist; otherwise the fields keep the system
            // typeface.
            File boldfaceFile = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf");
            if (boldfaceFile.exists()) {
                Typeface tfhb = Typeface.createFromFile(boldfaceFile);
                titleEdit.setTypeface(tfhb);
            }
            File smsunFile = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/simsun.ttf");
            if (smsunFile.exists()) {
                Typeface tfhb = Typeface.createFromFile(smsunFile);
                content1Edit.setTypeface(tfhb);
                content2Edit.setTypeface(tfhb);
                content3Edit.setTypeface(tfhb);
                content4Edit.setTypeface(tfhb);
            }
            // A load further down still fires these watchers, which is why a successful load is
            // followed by setImageVisible(false).
            titleEdit.addTextChangedListener(contentTextWatcher);
            content1Edit.addTextChangedListener(contentTextWatcher);
            content2Edit.addTextChangedListener(contentTextWatcher);
            content3Edit.addTextChangedListener(contentTextWatcher);
            content4Edit.addTextChangedListener(contentTextWatcher);
            saveButton = (Button) findViewById(R.id.saveButton);
            exitButton = (Button) findViewById(R.id.exitButton);
            newButton = (Button) findViewById(R.id.newButton);
            openButton = (Button) findViewById(R.id.openButton);
            settingsButton = (Button) findViewById(R.id.settingsButton);
            fontButton = (ImageButton) findViewById(R.id.fontButton);
            printButton = (ImageButton) findViewById(R.id.printButton);
            saveButton.setOnClickListener(buttonClickListener);
            exitButton.setOnClickListener(buttonClickListener);
            newButton.setOnClickListener(buttonClickListener);
            openButton.setOnClickListener(buttonClickListener);
            fontButton.setOnClickListener(buttonClickListener);
            printButton.setOnClickListener(buttonClickListener);
            settingsButton.setOnClickListener(buttonClickListener);
            fontButton.setOnClickListener(buttonClickListener);
            printButton.setOnClickListener(buttonClickListener);
            previewImage = (ImageView) findViewById(R.id.previewImage);
            imageStatusIcon = (ImageView) findViewById(R.id.imageStatusIcon);
            previewImage.setOnTouchListener(previewTouchListener);
            // The unsaved marker starts hidden.
            imageStatusIcon.setVisibility(View.GONE);
            
            resizeLayout = (MyLinearLayout) findViewById(R.id.myLinearLayout);
            // post defers the read until after the first layout, when getHeight is non-zero. That
            // keyboard-closed height becomes the reference for onResize.
            resizeLayout.post(new Runnable() {
                @Override
                public void run() {
                    layoutHeight = resizeLayout.getHeight();
                }
            });
            
            resizeLayout.setOnResizeListener(new MyLinearLayout.OnResizeListener() {
                @Override
                public void onResize(int w, int h, int oldw, int oldh) {
                    try {
                        if (layoutHeight > 0) {
                            int showORhide = 1;
                            // A height below the reference means the keyboard is taking space.
                            // Message 1 with arg1 2 then hides the toolbar, and arg1 1 shows it.
                            if (h < layoutHeight) {  //键盘打开
                                showORhide = 2;
                            } else {  //键盘被收起
                                showORhide = 1;
                            }
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = showORhide;
                            inputHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Log.e("Template1", classpublic.describeException(e));
                    }
                }
            });
            
            // getDefaultAdapter returns null on devices without Bluetooth, and
            // ensureBluetoothEnabled reports that case.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver stays registered until onDestroy, so bonding started by
            // selectDefaultPrinter can complete while this screen exists.
            bluetoothReceiver = new BluetoothReceiver();
            //注册相关广播接收器
            registerReceiver(bluetoothReceiver, filter);
            //从主界面打开的文件
            String openPath = getIntent().getStringExtra("filepath");
            // Opened from the main screen with a filepath extra. A failed load leaves the editor
            // empty and shows a toast.
            if (openPath != null) {
                if (loadBplFile(new File(openPath))) {
                    currentFilePath = openPath;
                    setImageVisible(false);
                } else {
                    Toast.makeText(this, "文件打开失败！\n" + openPath, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("Template1", classpublic.describeException(e));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the print connection is closed as well.
        unregisterReceiver(bluetoothReceiver);  //解除广播接收器注册
        if (printHelper != null) printHelper.closeConnection2();
    }

    //查找默认打印机，已配对时返回true，未配对时开始配对
    public static boolean selectDefaultPrinter(Template1 instance) {
        // Returns true only when an address from printerlist.xml belongs to an already bonded
        // device, with printerMac set. Otherwise it either opens the printer picker (request 600)
        // or starts bonding, and returns false; printing then continues from onActivityResult or
        // from BluetoothReceiver once bonding completes.
        try {
            String filepath = classpublic.getAppRootPath(instance.getApplication()) + "/printerlist.xml";
            if (new File(filepath).exists()) {
                File filePrinterList = new File(filepath);
                DocumentBuilderFactory factoryPrinterList = DocumentBuilderFactory.newInstance();
                DocumentBuilder builderPrinterList = null;
                Document docPrinterList = null;
                try {
                    builderPrinterList = factoryPrinterList.newDocumentBuilder();
                    docPrinterList = builderPrinterList.parse(filePrinterList);
                    Element root = docPrinterList.getDocumentElement();
                    NodeList nl = root.getElementsByTagName("printer");  //打印机节点列表
                    String macAddress = "";
                    if (nl != null) {
                        // With several printers, the first whose default attribute is "true" wins,
                        // and its text content is the MAC. If none is marked default, the user is
                        // sent to the picker.
                        if (nl.getLength() > 1) {  //如果有好几个打印机，就找默认打印机
                            for (int i = 0; i < nl.getLength(); i++) {  //决定哪个是默认打印机
                                Node curNode = nl.item(i);
                                NamedNodeMap nnm = curNode.getAttributes();
                                for (int j = 0; j < nnm.getLength(); j++) {
                                    Node c = nnm.item(j);
                                    String nodeName = c.getNodeName();
                                    String nodeValue = c.getNodeValue();
                                    if ("default".equals(nodeName) && nodeValue.equals("true")) {
                                        macAddress = curNode.getFirstChild().getNodeValue();
                                        break;
                                    }
                                }
                                if (!macAddress.equals("")) {
                                    break;
                                }
                            }
                            if (macAddress.equals("")) {
                                Intent settingIntent = new Intent(instance, printerbrowse.class);
                                instance.startActivityForResult(settingIntent, 600);
                                return false;
                            }
                        } else if (nl.getLength() == 1) {  //只有一个打印机
                            // A single printer is used whether or not it is marked default.
                            macAddress = nl.item(0).getFirstChild().getNodeValue();
                        } else {
                            Intent settingIntent = new Intent(instance, printerbrowse.class);
                            instance.startActivityForResult(settingIntent, 600);
                            return false;
                        }
                        Log.i("Template1", "找到MAC：" + macAddress);
                        // Bonded devices are matched against the trimmed address, ignoring case.
                        Object[] objects = instance.bluetoothAdapter.getBondedDevices().toArray();
                        for (int k = 0; k < objects.length; k++) {
                            BluetoothDevice dev = (BluetoothDevice) objects[k];
                            if (dev.getAddress().equalsIgnoreCase(macAddress.trim())) {
                                instance.printerMac = macAddress.trim();
                                return true;
                            }
                        }
                        //开始配对
                        instance.printerMac = macAddress.trim();
                        // createBond is invoked through reflection. Completion is observed by
                        // BluetoothReceiver, which compares the bonded device with the printerMac
                        // set just above.
                        Method m = BluetoothDevice.class.getMethod("createBond");
                        Log.d("BlueToothTestActivity", "开始配对");
                        BluetoothDevice bdDevice = instance.bluetoothAdapter.getRemoteDevice(macAddress.trim());
                        Boolean btn = (Boolean) m.invoke(bdDevice);
                        Toast.makeText(instance, "正在准备配对打印机...", Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        Intent settingIntent = new Intent(instance, printerbrowse.class);
                        instance.startActivityForResult(settingIntent, 600);
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Template1", classpublic.describeException(e));
                    // Parse errors and other errors report -65535 under message 4, the same code
                    // as a print error.
                    Message msgFailed = new Message();
                    msgFailed.what = 4; //打印机设备响应消息，5为打开蓝牙结果消息
                    msgFailed.arg1 = -65535;  //表示发生错误
                    instance.inputHandler.sendMessage(msgFailed);
                } catch (SAXException e) {
                    e.printStackTrace();
                    Log.e("Template1", classpublic.describeException(e));
                    Message msgFailed = new Message();
                    msgFailed.what = 4; //打印机设备响应消息，5为打开蓝牙结果消息
                    msgFailed.arg1 = -65535;  //表示发生错误
                    instance.inputHandler.sendMessage(msgFailed);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    Log.e("Template1", classpublic.describeException(e));
                    Message msgFailed = new Message();
                    msgFailed.what = 4; //打印机设备响应消息，5为打开蓝牙结果消息
                    msgFailed.arg1 = -65535;  //表示发生错误
                    instance.inputHandler.sendMessage(msgFailed);
                } catch (Exception e) {
                    Log.e("Template1", classpublic.describeException(e));
                    Message msgFailed = new Message();
                    msgFailed.what = 4; //打印机设备响应消息，5为打开蓝牙结果消息
                    msgFailed.arg1 = -65535;  //表示发生错误
                    instance.inputHandler.sendMessage(msgFailed);
                }
            } else {
                //进入蓝牙设备列表
                Intent settingIntent = new Intent(instance, printerbrowse.class);
                instance.startActivityForResult(settingIntent, 600);
            }
        } catch(Exception e) {
            Log.e("Template1", classpublic.describeException(e));
        }
        return false;
    }

    //生成预览界面使用的图片
    public static Bitmap generatePreview(Template1 instance) {
        // Renders the layout onto a white page 448 px wide, saves it as previewtemp.jpg in the app
        // root and reports message 3 with 0 or -1. Returns the page bitmap, or null after an
        // exception.
        Bitmap bitmap;
        try {
            // The paper height preference is in millimetres at 8 px per mm, so 60 gives 480 px.
            int paperHeight = (int) (classpublic.getIntPref(instance, "paperheight") * 8.0f);  //每毫米8像素
            
            int[] pixels = new int[paperHeight * 448];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = Color.WHITE;
            }
            bitmap = Bitmap.createBitmap(pixels, 448, paperHeight, Bitmap.Config.ARGB_8888);
            // Canvas needs a mutable bitmap, which this copy provides; RGB_565 uses two bytes per
            // pixel instead of four.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            //绘制外框
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Rounded frame inset 5 px on the left, top and right, and 10 px from the bottom.
            RectF rect = new RectF(5, 5, 438, paperHeight - 10);
            canvas.drawRoundRect(rect, 15, 15, paint);
            
            //标题
            String textTitle = instance.titleEdit.getText().toString();
            paint.setColor(Color.BLACK);
            File boldfaceFile = new File(classpublic.getAppRootPath(instance.getApplication()) + "/fonts/boldface.ttf");
            if (boldfaceFile.exists()) {
                Typeface tfhb = Typeface.createFromFile(boldfaceFile);
                paint.setTypeface(tfhb);
            }
            // The title is drawn from (32, 76) at size 40. Each later block starts 4 px below the
            // previous block's last line plus that block's gap (44, 36, 28, 32).
            float position = instance.drawWrappedText(canvas, paint, textTitle, 32, 76, 40) + 44;

            //内容1
            String textC1 = instance.content1Edit.getText().toString();
            // The typeface set here stays on the paint for content2, content3 and content4 as
            // well.
            File smsunFile = new File(classpublic.getAppRootPath(instance.getApplication()) +  "/fonts/simsun.ttf");
            if (smsunFile.exists()) {
                Typeface tfhb = Typeface.createFromFile(smsunFile);
                paint.setTypeface(tfhb);
            }
            position = instance.drawWrappedText(canvas, paint, textC1, 32, position + 4, 32) + 36;

            //内容2
            String textC2 = instance.content2Edit.getText().toString();
            position = instance.drawWrappedText(canvas, paint, textC2, 32, position + 4, 24) + 28;

            //内容3
            String textC3 = instance.content3Edit.getText().toString();
            position = instance.drawWrappedText(canvas, paint, textC3, 32, position + 4, 24) + 32;

            //图片
            if (instance.picture == null) {
                Log.i("Template1", "图片是null");
            } else {
                // Pixels are read into an array and written to a new bitmap, so picture itself is
                // not changed.
                Bitmap newBitmap = Bitmap.createBitmap(instance.picture, 0, 0, instance.picture.getWidth(), instance.picture.getHeight());
                int bWidth = newBitmap.getWidth();
                int bHeight = newBitmap.getHeight();
                int[] pix = new int[bWidth * bHeight];
                newBitmap.getPixels(pix, 0, bWidth, 0, 0, bWidth, bHeight);

                Bitmap grayCopyBitmap = null;
                int grayValue;
                for (int y = 0; y < bHeight; y++) {
                    for (int x = 0; x < bWidth; x++) {
                        int targetPixelIndex = x + y * bWidth;
                        int currentPixel = pix[targetPixelIndex];

                        int b = currentPixel & 0xFF;
                        int g = (currentPixel & 0xFF00) >> 8;
                        int r = (currentPixel & 0xFF0000) >> 16;
                        // Luminance weights 0.3 R, 0.59 G and 0.11 B, so pure red (255, 0, 0)
                        // becomes 76. Alpha is forced opaque.
                        grayValue = (int) (b * 0.11 + (g * 0.59 + r * 0.3));
                        int alpha = 0xFF;
                        grayValue = alpha << 24 | (grayValue << 16) | (grayValue << 8) | grayValue;
                        pix[targetPixelIndex] = grayValue;
                    }
                }

                grayCopyBitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
                grayCopyBitmap.setPixels(pix, 0, bWidth, 0, 0, bWidth, bHeight);

                // Scaled to 384 wide if it is larger; otherwise centered in the 384 column that
                // starts at x 32, so a width of 200 gives x 124.
                if (grayCopyBitmap.getWidth() > 384) {  //图片宽度过大的话
                    canvas.drawBitmap(ImageHelper.scaleBitmap(grayCopyBitmap, 384, grayCopyBitmap.getHeight() * 384 / grayCopyBitmap.getWidth()), 32, position + 4, paint);
                } else {  //图片不到384时居中
                    canvas.drawBitmap(grayCopyBitmap, (384 - grayCopyBitmap.getWidth()) / 2 + 32, position + 4, paint);
                }
                position += grayCopyBitmap.getHeight() + 8;

            }

            //内容4
            String textC4 = instance.content4Edit.getText().toString();
            // The end position of the last block is not needed.
            instance.drawWrappedText(canvas, paint, textC4, 32, position + 4, 32);
            if (ImageHelper.saveBitmapToFile(bitmap, classpublic.getAppRootPath(instance.getApplication()) + "/previewtemp.jpg")) {
                Message msgSuccess = new Message();
                msgSuccess.what = 3;
                msgSuccess.arg1 = 0;
                instance.inputHandler.sendMessage(msgSuccess);
            } else {
                Message msgFailed = new Message();
                msgFailed.what = 3;
                msgFailed.arg1 = -1;
                instance.inputHandler.sendMessage(msgFailed);
            }
        } catch (Exception e) {
            Log.e("MainActivity", classpublic.describeException(e));
            instance.progressDialog.dismiss();
            bitmap = null;
        }
        return bitmap;
    }
}
