/*
 * A one-field text template editor with Bluetooth printing. The text is saved and loaded as an XML
 * document tagged as template 2, or loaded from plain text, and can be rendered to a preview
 * image. One click listener dispatches on view id. Work on background threads (saving, preview
 * rendering, connection polling, printing) reports back through messageHandler, whose message
 * codes are 1 for keyboard visibility, 2 for the save result, 3 for the preview result, 4 for the
 * print result and 5 for a Bluetooth timeout. Printing must pass ensureBluetoothEnabled and then
 * ensurePrinterPaired, which sets printerMac, before startPrint runs. When a printer still has to
 * bond, BluetoothReceiver and bluetoothHandler start the print later.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Template2 extends Activity {
    /**
     * Replaced in onCreate by a handler that reads a Bundle from msg.obj and, when its "key" int
     * is 401, copies "endfeed" and "quality" into feedLength and printQuality. Because the field
     * is static, it holds the handler of the most recently created instance.
     */
    public static Handler mainHandler = new Handler();
    /**
     * Size in points as picked from the size list. The editor shows it at size*4/3 pixels, so the
     * default 24 becomes the 32 px that onCreate and resetDocument set. The value is also written
     * as the fontsize attribute and passed to printTextBytes.
     */
    public int fontSize = 24;
    /**
     * Unsaved-changes flag. setModified keeps it in step with unsavedIndicator, while
     * resetDocument and the save thread assign it directly and leave the indicator alone.
     */
    public boolean modified = false;
    /**
     * Work to run after a save succeeds: 0 nothing, 1 reset the document, 2 reset and open the
     * file browser. messageHandler reads it on each save-result message (code 2) and then clears
     * it to 0.
     */
    public int pendingAction = 0;
    /**
     * Shared by the twelve buttons wired in onCreate. Each case matches the id that onCreate
     * passes to findViewById for one of those buttons.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // closeButton: finishes straight away, without the unsaved-changes prompt that the
                // back key shows.
                case 2131230844:
                    finish();
                    return;
                case 2131230848:
                    try {
                        // smsButton: the picked item comes back under request code 800, and
                        // onActivityResult appends its name and last contact to the editor.
                        Intent intent = new Intent(Template2.this, BrowseSMS.class);
                        startActivityForResult(intent, 800);
                    } catch (Exception e) {
                        Log.e("Template2", classpublic.describeException(e));
                    }
                    return;
                case 2131230849:
                    try {
                        // fontButton: the choices list only fonts whose file exists under the app
                        // root's fonts folder, plus the system default, which is always present.
                        ArrayList<String> fontNames = new ArrayList<>();
                        if (new File(classpublic.getAppRootPath(getApplication()) + "/fonts/simsun.ttf").exists()) {
                            fontNames.add("宋体");
                        }
                        if (new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf").exists()) {
                            fontNames.add("黑体");
                        }
                        fontNames.add("操作系统默认");
                        // Fixed order whose position is the value stored in fontIndex (0, 1 or 2),
                        // whatever subset is shown.
                        final List<String> fonts = Arrays.asList("宋体", "黑体", "操作系统默认");
                        String[] items = new String[fontNames.size()];
                        for (int i = 0; i < fontNames.size(); i++) {
                            items[i] = fontNames.get(i);
                        }
                        // The checked item maps fontIndex back into the shown list. If simsun.ttf
                        // is missing, the list is [黑体, default], and fontIndex 1 finds "黑体" at
                        // position 0. A font not in the list gives indexOf -1, and the dialog then
                        // shows nothing checked.
                        new AlertDialog.Builder(Template2.this).setTitle("字体选择").setIcon(2131165341)
                                .setSingleChoiceItems(items, fontNames.indexOf(fonts.get(fontIndex)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // the list leaves out missing font files, so take the font by its name
                                        which = fonts.indexOf(fontNames.get(which));
                                        Typeface typeface = Typeface.DEFAULT;
                                        if (which == 0) {
                                            try {
                                                File file = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/simsun.ttf");
                                                if (file.exists()) {
                                                    typeface = Typeface.createFromFile(file);
                                                    fontIndex = 0;
                                                }
                                            } catch (Exception e) {
                                                Log.e("Template2", classpublic.describeException(e));
                                            }
                                        } else if (which == 1) {
                                            try {
                                                File file = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf");
                                                if (file.exists()) {
                                                    typeface = Typeface.createFromFile(file);
                                                    fontIndex = 1;
                                                }
                                            } catch (Exception e) {
                                                Log.e("Template2", classpublic.describeException(e));
                                            }
                                        } else {
                                            // Index 2 keeps Typeface.DEFAULT. The same value is
                                            // saved as fontname and sent to the printer.
                                            fontIndex = 2;
                                        }
                                        // A user choice always marks the document modified, even
                                        // when the same font is picked again.
                                        editText.setTypeface(typeface);
                                        setModified(true);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                    } catch (Exception e) {
                        Log.e("Template2", classpublic.describeException(e));
                    }
                    return;
                case 2131230850:
                    try {
                        // Labels and sizes are parallel arrays, seven entries each. The loop bound
                        // 7 relies on that.
                        String[] items = {"15(小三)号", "18(小二)号", "24(小一)号", "30号", "36(小初)号", "42(初号)号", "72号"};
                        final int[] sizes = {15, 18, 24, 30, 36, 42, 72};
                        // If fontSize is not one of the listed sizes, for example 20 loaded from a
                        // file, the first entry (15) is shown as checked.
                        int checked = 0;
                        for (int i = 0; i < 7; i++) {
                            if (fontSize == sizes[i]) {
                                checked = i;
                                break;
                            }
                        }
                        new AlertDialog.Builder(Template2.this).setTitle("字体选择").setIcon(2131165341)
                                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, and integer math
                                        // turns points into pixels: 15→20, 18→24, 24→32, 30→40,
                                        // 36→48, 42→56, 72→96. fontSize keeps the point value for
                                        // saving and printing.
                                        editText.setTextSize(0, sizes[which] * 4 / 3);
                                        fontSize = sizes[which];
                                        setModified(true);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                    } catch (Exception e) {
                        Log.e("Template2", classpublic.describeException(e));
                    }
                    return;
                case 2131230851:
                    try {
                        final EditText input = new EditText(Template2.this);
                        // Input type 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers
                        // digits. The parse below still guards against empty or overflowing text.
                        input.setInputType(2);
                        input.setText(String.valueOf(lineSpacing));
                        input.selectAll();
                        new AlertDialog.Builder(Template2.this).setTitle("请输入行间距")
                                .setMessage("行间距单位像素(px).").setIcon(2131165341)
                                .setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        String text = input.getText().toString();
                                        int spacing = 0;
                                        try {
                                            spacing = Integer.parseInt(text);
                                        } catch (Exception e) {
                                            // invalid input falls back to 0
                                        }
                                        // lineSpacing is stored in pixels and used as the extra
                                        // spacing added to each line, with the multiplier left at
                                        // 1.0. An empty entry sets it to 0.
                                        lineSpacing = spacing;
                                        editText.setLineSpacing(spacing, 1.0F);
                                        setModified(true);
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                    } catch (Exception e) {
                        Log.e("Template2", classpublic.describeException(e));
                    }
                    return;
                case 2131230852:
                    // newButton: with unsaved changes the user chooses save, discard or cancel.
                    // Without changes the document is cleared at once.
                    if (modified) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Template2.this);
                        builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
                        builder.setTitle("保存提示");
                        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                pendingAction = 1;  //保存完成后在messageHandler中新建
                                // An empty filePath means no .bpl file belongs to this document,
                                // so a path is asked for first. The save-browser result then saves
                                // through onActivityResult, and pendingAction still applies when
                                // the save message arrives.
                                if (!filePath.equals("")) {
                                    saveToFile(filePath);
                                } else {
                                    Template2.openSaveBrowser(Template2.this);
                                }
                            }
                        });
                        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // resetDocument's setText fires textWatcher, which shows the
                                // unsaved indicator again. setModified(false) afterwards hides it.
                                resetDocument();
                                setModified(false);
                            }
                        });
                        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    resetDocument();
                    setModified(false);
                    return;
                case 2131230854:
                    // openButton: the same three-way prompt as newButton, but a completed save is
                    // followed by a reset and the file browser.
                    if (modified) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Template2.this);
                        builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
                        builder.setTitle("保存提示");
                        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                pendingAction = 2;  //保存完成后在messageHandler中打开
                                if (!filePath.equals("")) {
                                    saveToFile(filePath);
                                } else {
                                    Template2.openSaveBrowser(Template2.this);
                                }
                            }
                        });
                        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Discarding opens the browser without a reset. A .bpl load resets
                                // the editor itself, and the .txt branch of onActivityResult
                                // resets before loading.
                                openFileBrowser();
                            }
                        });
                        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    openFileBrowser();
                    return;
                case 2131230855:
                    try {
                        // paperSettingButton: the dialog starts from the current feedLength and
                        // printQuality.
                        Dialog_temp2_papersetting dialog = new Dialog_temp2_papersetting(Template2.this, 2131820867);
                        dialog.defaultEndFeed = feedLength;
                        dialog.defaultQuality = printQuality;
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } catch (Exception e) {
                        Log.e("Template2", classpublic.describeException(e));
                    }
                    return;
                case 2131230856:
                    // previewButton: the progress dialog stays up until the code-3 message
                    // arrives, or until the render fails with an exception.
                    progressDialog = ProgressDialog.show(Template2.this, "", "正在生成预览图片，请稍侯...", true);
                    progressDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // The page is 720 px wide and as tall as the editor plus
                                // feedLength*8. For a 400 px editor and feedLength 10, that is 480
                                // rows and 345,600 pixels.
                                int height = editText.getHeight();
                                int bitmapHeight = feedLength * 8 + height;
                                int pixelCount = bitmapHeight * 720;
                                int[] pixels = new int[pixelCount];
                                for (int i = 0; i < pixelCount; i++) {
                                    // -1 is 0xFFFFFFFF, opaque white in ARGB_8888, so the page
                                    // starts blank.
                                    pixels[i] = -1;
                                }
                                // A bitmap built from an int array is immutable, and Canvas needs
                                // a mutable one, hence the copy.
                                Bitmap bitmap = Bitmap.createBitmap(pixels, 720, bitmapHeight, Bitmap.Config.ARGB_8888)
                                        .copy(Bitmap.Config.ARGB_8888, true);
                                // The rendered text is placed 40 px from the left edge at the top.
                                // Paint flag 1 is Paint.ANTI_ALIAS_FLAG.
                                new Canvas(bitmap).drawBitmap(ImageHelper.createTextBitmap(Template2.this, editText, lineSpacing, 1),
                                        40.0F, 0.0F, new Paint(1));
                                Message message;
                                // The result travels as code 3: arg1 0 opens the Preview activity,
                                // -1 shows a failure toast.
                                if (ImageHelper.saveBitmapToFile(bitmap, classpublic.getAppRootPath(getApplication()) + "/previewtemp.jpg")) {
                                    message = new Message();
                                    message.what = 3;
                                    message.arg1 = 0;
                                } else {
                                    message = new Message();
                                    message.what = 3;
                                    message.arg1 = -1;
                                }
                                messageHandler.sendMessage(message);
                            } catch (Exception e) {
                                Log.e("MainActivity", classpublic.describeException(e));
                                progressDialog.dismiss();
                            }
                        }
                    }.start();
                    return;
                case 2131230857:
                    // printButton: the text is captured into textContent here, and the print
                    // thread reads that copy rather than the live editor.
                    textContent = editText.getText().toString().replace("\n", "\n");
                    if (textContent.equals("")) {
                        Toast.makeText(Template2.this, "没有需要打印的文字", Toast.LENGTH_LONG).show();
                        return;
                    }
                    final EditText countInput = new EditText(Template2.this);
                    countInput.setText("1");
                    countInput.setInputType(2);
                    // A length filter of 2 caps the count at 99. An entry of 0 still prints one
                    // copy, because startPrint loops max(copyCount, 1) times.
                    countInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                    countInput.selectAll();
                    new AlertDialog.Builder(Template2.this).setTitle("打印张数")
                            .setMessage("请输入您要打印的纸张数量,最大99张！")
                            .setIcon(2131165464).setView(countInput)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    try {
                                        // A blank entry does nothing, and printing is not started.
                                        if (!countInput.getText().toString().trim().equals("")) {
                                            dialogInterface.dismiss();
                                            copyCount = Integer.parseInt(countInput.getText().toString());
                                            // ensurePrinterPaired is true only when the chosen
                                            // printer is already bonded. Otherwise printing starts
                                            // later from the printer-list result (code 600) or
                                            // from the bonding broadcast.
                                            if (ensureBluetoothEnabled() && Template2.ensurePrinterPaired(Template2.this)) {
                                                startPrint();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("Template2", classpublic.describeException(e));
                                    }
                                }
                            })
                            .setNegativeButton("取消", null).show();
                    return;
                case 2131230858:
                    // saveButton: pendingAction 0 keeps a plain save from also resetting or
                    // opening anything.
                    pendingAction = 0;
                    if (!filePath.equals("")) {
                        saveToFile(filePath);
                        return;
                    }
                    Template2.openSaveBrowser(Template2.this);
                    return;
                case 2131230861:
                    Intent intent = new Intent();
                    intent.setClass(Template2.this, settingActivity.class);
                    startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Replaced on each startPrint call after the old connection is closed. It is also closed after
     * every print-result message and in onDestroy.
     */
    public PrintHelper printHelper;
    public BluetoothReceiver bluetoothReceiver;
    public BluetoothDevice remoteDevice;
    public BluetoothAdapter bluetoothAdapter;
    public Button settingsButton;
    /**
     * Bluetooth address of the target printer. It is set by ensurePrinterPaired, by the
     * printer-list result and by BluetoothHandler, and is trimmed before use.
     */
    public String printerMac = "";
    public Button saveButton;
    public ImageView unsavedIndicator;
    public EditText editText;
    public TextView titleView;
    public Button fontButton;
    public Button openButton;
    public Button smsButton;
    /**
     * Path of the .bpl file this document belongs to, or empty. It is set after a successful .bpl
     * load or save, and cleared by resetDocument.
     */
    public String filePath = "";
    public Button newButton;
    public ImageButton previewButton;
    public Button lineSpacingButton;
    public ImageButton printButton;
    public Button fontSizeButton;
    public Button paperSettingButton;
    public Button closeButton;
    public LinearLayout mainLayout;
    public LinearLayout linearLayout;
    public MyLinearLayout myLinearLayout;
    /**
     * Height of myLinearLayout after its first layout. It stays 0 until the posted runnable in
     * onCreate runs.
     */
    public int rootHeight = 0;

    /**
     * Receives from BluetoothReceiver a Bundle holding the bonded printer's address under
     * "devicename", stores it and starts printing. It is built on the thread that creates the
     * activity, so it runs there.
     */
    public class BluetoothHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = (Bundle) msg.obj;
            String name = "";
            try {
                name = bundle.getString("devicename");
                printerMac = name;
                startPrint();
            } catch (Exception e) {
                Log.e("Template2", classpublic.describeException(e));
            }
            name.equals("");
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The constructor argument is ignored.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        public BluetoothReceiver(MiscUtils unused) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also delivers device-found and adapter events, but only bond-state
            // changes are acted on here.
            if (!"android.bluetooth.device.action.FOUND".equals(action)) {
                if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                    int bondState = ((BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE")).getBondState();
                    // 10, 11 and 12 are BluetoothDevice.BOND_NONE, BOND_BONDING and BOND_BONDED.
                    if (bondState == 10) {
                        Log.i("BlueToothTestActivity", "取消配对");
                    } else if (bondState == 11) {
                        Log.i("BlueToothTestActivity", "正在配对......");
                    } else if (bondState == 12) {
                        Log.i("BlueToothTestActivity", "完成配对");
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        // The address comparison ignores case. Only the printer whose bonding
                        // ensurePrinterPaired started, and whose address it stored in printerMac,
                        // leads to a print.
                        if (!bluetoothDevice.getAddress().equalsIgnoreCase(printerMac)) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("devicename", bluetoothDevice.getAddress());
                        Message obtain = Message.obtain();
                        obtain.obj = bundle;
                        bluetoothHandler.sendMessage(obtain);
                    }
                }
            }
        }
    }

    public class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 keyboard state, 2 save result, 3 preview result, 4 print result, 5
            // Bluetooth timeout. Each is checked in turn, falling through to the next test.
            int what = msg.what;
            if (what != 1) {
                if (what != 2) {
                    if (what != 3) {
                        if (what != 4) {
                            if (what == 5) {
                                // Code 5 comes from ensureBluetoothEnabled with arg1 -1, which
                                // shows the timeout toast and leaves any progress dialog up.
                                final int arg1 = msg.arg1;
                                if (arg1 == 0) {
                                    progressDialog.dismiss();
                                } else if (arg1 == -99) {
                                    Toast.makeText(Template2.this, "蓝牙打开超时！", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                } else if (arg1 == -1) {
                                    Toast.makeText(Template2.this, "蓝牙打开超时！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            try {
                                // Print results: 0 success, 81 a failure code passed through from
                                // the print thread, -65535 a sending error, -65534 no connection.
                                // Any other value resets the copy count and closes the dialog.
                                int arg1 = msg.arg1;
                                if (arg1 == 0) {
                                    progressDialog.dismiss();
                                    // copyCount goes back to 0 after a finished job. On code 81 it
                                    // is kept, so the retry prints the same number of copies.
                                    copyCount = 0;
                                } else if (arg1 == 81) {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Template2.this);
                                    builder.setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert).setMessage("打印机缺纸，请重新装纸，然后点击“确定”重新打印！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Retrying calls startPrint with the printerMac,
                                            // textContent and copyCount already set.
                                            startPrint();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            copyCount = 0;
                                        }
                                    });
                                    builder.show();
                                } else if (arg1 == -65535) {
                                    copyCount = 0;
                                    progressDialog.dismiss();
                                    Toast.makeText(Template2.this, "打印时发生错误！", Toast.LENGTH_SHORT).show();
                                } else if (arg1 != -65534) {
                                    copyCount = 0;
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Template2.this);
                                    builder.setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert).setMessage("无法连接打印机。\n请确认打印机蓝牙是否已经配对，并且进入'系统设置'界面，再点击第二行进入'配置打印机'界面，查看是否已经将在用打印机蓝牙设为默认").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            startPrint();
                                        }
                                    }).setNegativeButton("取消", null);
                                    builder.show();
                                }
                                // The connection is closed after every code-4 message, including
                                // when a retry dialog is open. startPrint builds a fresh
                                // PrintHelper for the retry.
                                PrintHelper helper = printHelper;
                                if (helper != null) {
                                    helper.closeConnection2();
                                }
                            } catch (Exception e) {
                                Log.e("Template2", classpublic.describeException(e));
                            }
                        }
                    } else {
                        final int arg1 = msg.arg1;
                        // Code 3: arg1 0 means the preview image was written, so the Preview
                        // activity is opened.
                        if (arg1 == 0) {
                            progressDialog.dismiss();
                            Intent intent = new Intent(Template2.this, Preview.class);
                            startActivity(intent);
                        } else if (arg1 == -1) {
                            Toast.makeText(Template2.this, "预览图片生成失败！", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    final int arg1 = msg.arg1;
                    // Code 2: arg1 0 is a successful save. The save thread has already set
                    // filePath, unless the document was reset in the meantime.
                    if (arg1 == 0) {
                        Toast.makeText(Template2.this, "保存成功！", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        setModified(false);
                        if (!filePath.equals("")) {
                            titleView.setText(filePath);
                        }
                        if (pendingAction == 1) {  //新建前先保存了文件
                            // resetDocument leaves the indicator alone, but setModified(false)
                            // already ran above for this message.
                            resetDocument();
                        } else if (pendingAction == 2) {  //打开前先保存了文件
                            resetDocument();
                            openFileBrowser();
                        }
                    } else if (arg1 == -1) {
                        Toast.makeText(Template2.this, "保存失败！", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    // Cleared after both success and failure, so a pending new or open is dropped
                    // when the save fails.
                    pendingAction = 0;
                }
            } else if (msg.arg1 == 1) {
                Template2.this.findViewById(2131231292).setVisibility(View.VISIBLE);
            } else {
                Template2.this.findViewById(2131231292).setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Built on the thread that creates the activity, so background threads can post results to it
     * and have them handled there.
     */
    public InputHandler messageHandler = new InputHandler();

    /**
     * Extra line spacing in pixels, 0 by default.
     */
    public int lineSpacing = 0;

    /**
     * 0 simsun.ttf, 1 boldface.ttf, 2 system default. It is saved as fontname and sent to
     * printTextBytes.
     */
    public int fontIndex = 0;

    /**
     * Feed length. It is set in onCreate from classGlobal.labelMargin and can be changed by a
     * loaded file or by mainHandler. The preview adds feedLength*8 rows, and startPrint passes it
     * to sendPrintParams.
     */
    public int feedLength = 0;

    public int printQuality = 0;

    /**
     * Reassigned by preview, save and print, so each dismiss acts on whichever dialog was shown
     * last.
     */
    public ProgressDialog progressDialog;

    /**
     * Number of copies to print. It is parsed from the count dialog and reset to 0 after a
     * finished or failed job.
     */
    public int copyCount = 0;

    /**
     * Every change marks the document modified, including programmatic setText calls in
     * resetDocument and the loaders. Callers that should end unmodified call setModified(false)
     * after loading.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            setModified(true);
        }
    };

    public Handler bluetoothHandler = new BluetoothHandler();

    /**
     * Snapshot of the editor text taken when printing is requested, and read by the print thread.
     */
    public String textContent = "";

    /**
     * Static helper for the save browser. Its result comes back as request code 400 with the
     * chosen path under "filepath".
     */
    public static void openSaveBrowser(Template2 template2) {
        try {
            template2.startActivityForResult(new Intent(template2, FileSaveBrowser.class), 400);
        } catch (Exception e) {
            Log.e("Template2", classpublic.describeException(e));
        }
    }

    /**
     * Returns false with a toast when the device has no adapter. If Bluetooth is off, it asks the
     * system to enable it and polls isEnabled with 1 ms sleeps on the calling thread. After 10000
     * polls, at least ten seconds, it sends message code 5 with arg1 -1 and returns false. It
     * returns true once the adapter is on.
     */
    public final boolean ensureBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter1 = bluetoothAdapter;
        if (bluetoothAdapter1 == null) {
            Toast.makeText(this, "您的设备上没有蓝牙", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!bluetoothAdapter1.isEnabled()) {
            startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
            Log.d("Template2", "蓝牙设备正在打开。。。");
            int i = 0;
            while (!bluetoothAdapter.isEnabled()) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    Log.e("Template2", classpublic.describeException(e));
                    return false;
                }
                i++;
                if (i >= 10000) {
                    Message message = new Message();
                    message.what = 5;
                    message.arg1 = -1;
                    messageHandler.sendMessage(message);
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean loadBplFile(File file) {
        try {
            // Any parse or read error lands in the catch blocks at the end, and the method returns
            // false with the editor unchanged.
            Element documentElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            NodeList versionNodes = documentElement.getElementsByTagName("fileversion");
            if (versionNodes != null) {
                classpublic.compareVersion(versionNodes.item(0).getFirstChild().getNodeValue(), classpublic.getVersionName(this));
            }
            NodeList templateNodes = documentElement.getElementsByTagName("template");
            if (templateNodes != null) {
                // A file lacking this element, or holding a non-numeric value, throws here and
                // returns false through the last catch.
                int templateType = Integer.parseInt(templateNodes.item(0).getFirstChild().getNodeValue());
                // Only template 2 is loaded. Types 0 and 3 are named in the refusal dialog, and
                // any other number is shown as it is.
                if (templateType != 2) {
                    String templateName = templateType == 0 ? "高级标签"
                            : templateType == 3 ? "普通标签" : String.valueOf(templateType);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("对不起，该文件是【" + templateName + "】模板，不能加载到当前模板中。");
                    builder.setTitle("无法加载");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    return false;
                }
            }
            try {
                // endfeed and quality each sit in their own try, so a missing or bad value keeps
                // the current setting. A negative value is ignored too.
                NodeList endfeedNodes = documentElement.getElementsByTagName("endfeed");
                if (endfeedNodes != null) {
                    int endfeed = Integer.parseInt(endfeedNodes.item(0).getFirstChild().getNodeValue());
                    if (endfeed >= 0) {
                        feedLength = endfeed;
                    }
                }
            } catch (Exception e) {
                Log.e("Template2", classpublic.describeException(e));
            }
            try {
                NodeList qualityNodes = documentElement.getElementsByTagName("quality");
                if (qualityNodes != null) {
                    int quality = Integer.parseInt(qualityNodes.item(0).getFirstChild().getNodeValue());
                    if (quality >= 0) {
                        printQuality = quality;
                    }
                }
            } catch (Exception e2) {
                Log.e("Template2", classpublic.describeException(e2));
            }
            // Defaults are restored before content is applied. This also clears filePath and the
            // title, which the caller sets again on success.
            resetDocument();
            File file2 = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf");
            if (file2.exists()) {
                editText.setTypeface(Typeface.createFromFile(file2));
            } else {
                editText.setTypeface(Typeface.DEFAULT);
            }
            editText.setTextSize(0, 32.0f);
            NodeList contentNodes = documentElement.getElementsByTagName("content");
            // Every string element named "title" in every content element is applied in turn, so
            // the last one wins. Other names and elements without text are skipped.
            for (int i = 0; i < contentNodes.getLength(); i++) {
                Node item = contentNodes.item(i);
                if (item.hasChildNodes()) {
                    NodeList childNodes = item.getChildNodes();
                    for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
                        Node item2 = childNodes.item(i2);
                        if (item2.getNodeName().equals("string")) {
                            NamedNodeMap attributes = item2.getAttributes();
                            String fontAttr = "";
                            String sizeAttr = "";
                            String nameAttr = "";
                            String spaceAttr = "";
                            // Attribute values start empty, and an empty value means "use the
                            // default" below.
                            for (int i3 = 0; i3 < attributes.getLength(); i3++) {
                                Node item3 = attributes.item(i3);
                                String nodeName = item3.getNodeName();
                                String nodeValue = item3.getNodeValue();
                                if ("name".equals(nodeName)) {
                                    nameAttr = nodeValue;
                                }
                                if ("fontsize".equals(nodeName)) {
                                    sizeAttr = nodeValue;
                                }
                                if ("fontname".equals(nodeName)) {
                                    fontAttr = nodeValue;
                                }
                                if ("linespace".equals(nodeName)) {
                                    spaceAttr = nodeValue;
                                }
                            }
                            if (item2.getFirstChild() != null) {
                                String nodeValue2 = item2.getFirstChild().getNodeValue();
                                if (nodeValue2 == null) {
                                    nodeValue2 = "";
                                }
                                if ("title".equals(nameAttr)) {
                                    editText.setText(nodeValue2);
                                    // fontname defaults to 1 when absent. A missing font file
                                    // falls back to the system default with fontIndex 2, so
                                    // fontIndex always describes the typeface actually applied
                                    // here.
                                    int fontNumber = fontAttr.equals("") ? 1 : Integer.parseInt(fontAttr);
                                    Typeface typeface;
                                    if (fontNumber == 0) {
                                        File file3 = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/simsun.ttf");
                                        if (file3.exists()) {
                                            typeface = Typeface.createFromFile(file3);
                                            fontIndex = 0;
                                        } else {
                                            typeface = Typeface.DEFAULT;
                                            fontIndex = 2;
                                        }
                                    } else if (fontNumber == 1) {
                                        File file3 = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf");
                                        if (file3.exists()) {
                                            typeface = Typeface.createFromFile(file3);
                                            fontIndex = 1;
                                        } else {
                                            typeface = Typeface.DEFAULT;
                                            fontIndex = 2;
                                        }
                                    } else {
                                        typeface = Typeface.DEFAULT;
                                        fontIndex = 2;
                                    }
                                    editText.setTypeface(typeface);
                                    // fontsize defaults to 24 points and is shown at size*4/3 px.
                                    // A saved fontsize of 36 gives 48 px.
                                    int size = 24;
                                    if (!sizeAttr.equals("")) {
                                        size = Integer.parseInt(sizeAttr);
                                    }
                                    fontSize = size;
                                    editText.setTextSize(0, (float) ((size * 4) / 3));
                                    // linespace defaults to 0 and is applied as extra pixels per
                                    // line, as in the spacing dialog.
                                    int spacing = !spaceAttr.equals("") ? Integer.parseInt(spaceAttr) : 0;
                                    lineSpacing = spacing;
                                    editText.setLineSpacing((float) spacing, 1.0f);
                                }
                            }
                        }
                    }
                }
            }
            // The caller sets filePath, the title and the unmodified state after a true result.
            return true;
        } catch (IOException e3) {
            e3.printStackTrace();
            Log.e("Template2", classpublic.describeException(e3));
            return false;
        } catch (SAXException e4) {
            e4.printStackTrace();
            Log.e("Template2", classpublic.describeException(e4));
            return false;
        } catch (ParserConfigurationException e5) {
            e5.printStackTrace();
            Log.e("Template2", classpublic.describeException(e5));
            return false;
        } catch (Exception e6) {
            Log.e("Template2", classpublic.describeException(e6));
            return false;
        }
    }

    /**
     * Replaces the editor text with the file's contents and returns false if the read throws. The
     * caller resets the document first and marks it modified, because no .bpl path is attached.
     */
    public final boolean loadTxtFile(File file) {
        try {
            editText.setText(classpublic.readTextFile(file.getPath()));
            return true;
        } catch (Exception e) {
            Log.e("Template2", classpublic.describeException(e));
            return false;
        }
    }

    /**
     * Finds the printer address in printerlist.xml under the app root and returns true only if
     * that printer is already bonded. A missing list, an empty list, or several entries with none
     * marked default open the printer browser (request code 600) instead. An unbonded printer gets
     * a bonding request, and BluetoothReceiver starts the print once bonding finishes. Parse
     * failures are reported as print-result code 4 with arg1 -65535. Each path except the bonded
     * one returns false.
     */
    public static boolean ensurePrinterPaired(Template2 template) {
        try {
            String listPath = classpublic.getAppRootPath(template.getApplication()) + "/printerlist.xml";
            String mac = "";
            if (!new File(listPath).exists()) {
                template.startActivityForResult(new Intent(template, printerbrowse.class), 600);
                return false;
            }
            File file = new File(listPath);
            DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
            Message message;
            try {
                NodeList printerNodes = newInstance.newDocumentBuilder().parse(file).getDocumentElement().getElementsByTagName("printer");
                if (printerNodes != null) {
                    // With several printer elements, the first whose default attribute is exactly
                    // "true" is used. The address is the element's text.
                    if (printerNodes.getLength() > 1) {
                        int i = 0;
                        while (i < printerNodes.getLength()) {
                            Node item = printerNodes.item(i);
                            NamedNodeMap attributes = item.getAttributes();
                            int i2 = 0;
                            while (true) {
                                if (i2 >= attributes.getLength()) {
                                    break;
                                }
                                Node item2 = attributes.item(i2);
                                String nodeName = item2.getNodeName();
                                String nodeValue = item2.getNodeValue();
                                if ("default".equals(nodeName) && nodeValue.equals("true")) {
                                    mac = item.getFirstChild().getNodeValue();
                                    break;
                                }
                                i2++;
                            }
                            // Stops scanning once an address has been found.
                            if (!mac.equals("")) {
                                break;
                            }
                            i++;
                        }
                        if (mac.equals("")) {
                            template.startActivityForResult(new Intent(template, printerbrowse.class), 600);
                            return false;
                        }
                    } else if (printerNodes.getLength() == 1) {
                        mac = printerNodes.item(0).getFirstChild().getNodeValue();
                    } else {
                        template.startActivityForResult(new Intent(template, printerbrowse.class), 600);
                        return false;
                    }
                    Log.i("Template2", "找到MAC：" + mac);
                    // Compares the trimmed address with each bonded device, ignoring case, and
                    // stores the trimmed form in printerMac on a match.
                    Object[] array = template.bluetoothAdapter.getBondedDevices().toArray();
                    for (int i3 = 0; i3 < array.length; i3++) {
                        if (((BluetoothDevice) array[i3]).getAddress().equalsIgnoreCase(mac.trim())) {
                            template.printerMac = mac.trim();
                            return true;
                        }
                    }
                    // pairing goes through the hidden createBond method
                    template.printerMac = mac.trim();
                    Method method = BluetoothDevice.class.getMethod("createBond");
                    Log.d("BlueToothTestActivity", "开始配对");
                    // The bond result is not waited for. The BOND_STATE_CHANGED broadcast carries
                    // the outcome.
                    Boolean bool = (Boolean) method.invoke(template.bluetoothAdapter.getRemoteDevice(mac.trim()));
                    Toast.makeText(template, "正在准备配对打印机...", Toast.LENGTH_LONG).show();
                    return false;
                }
                template.startActivityForResult(new Intent(template, printerbrowse.class), 600);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Template2", classpublic.describeException(e));
                message = new Message();
                message.what = 4;
                message.arg1 = -65535;
            } catch (SAXException e2) {
                e2.printStackTrace();
                Log.e("Template2", classpublic.describeException(e2));
                message = new Message();
                message.what = 4;
                message.arg1 = -65535;
            } catch (ParserConfigurationException e3) {
                e3.printStackTrace();
                Log.e("Template2", classpublic.describeException(e3));
                message = new Message();
                message.what = 4;
                message.arg1 = -65535;
            } catch (Exception e4) {
                Log.e("Template2", classpublic.describeException(e4));
                message = new Message();
                message.what = 4;
                message.arg1 = -65535;
            }
            // Reached only after one of the catch blocks above has built the error message.
            template.messageHandler.sendMessage(message);
        } catch (Exception e5) {
            Log.e("Template2", classpublic.describeException(e5));
        }
        return false;
    }

    /**
     * Its result comes back as request code 401 with "filepath" and "filetype" extras.
     */
    public final void openFileBrowser() {
        try {
            startActivityForResult(new Intent(this, FileOpenBrowser.class), 401);
        } catch (Exception e) {
            Log.e("Template2", classpublic.describeException(e));
        }
    }

    /**
     * Sizes and centres the main panel at a width of classGlobal.labelHeight. On a 1080 px screen
     * with width 384, the left margin is (1080-384)/2 = 348.
     */
    public final void layoutPanels() {
        try {
            int width = classGlobal.labelHeight;
            int left = (classGlobal.screenWidth - width) / 2;
            // -1 is MATCH_PARENT, so the panel fills the height.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, -1);
            layoutParams.leftMargin = left;
            mainLayout.setLayoutParams(layoutParams);

            // -2 is WRAP_CONTENT. Both branches put the inner panel's right edge 40 px inside the
            // main panel's right edge. Width 384 gives leftMargin 348 and width 344. Width 600
            // gives leftMargin 348+176 = 524 and width 384.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(384, -2);
            if (width < 424) {
                layoutParams2.leftMargin = left;
                layoutParams2.topMargin = 20;
                layoutParams2.width = width - 40;
            } else {
                layoutParams2.leftMargin = left + width - 424;
                layoutParams2.topMargin = 20;
                layoutParams2.width = 384;
            }
            // The bottom margin of 65 dp is converted to pixels for the current screen.
            layoutParams2.bottomMargin = classpublic.dpToPx(this, 65.0f);
            linearLayout.setLayoutParams(layoutParams2);
        } catch (Exception e) {
            Log.e("Template2", classpublic.describeException(e));
        }
    }

    /**
     * Restores the same state onCreate starts with: empty text, boldface.ttf if present (fontIndex
     * 1, otherwise 2), 32 px, which is 24 points at 4/3, zero spacing, no file path and the
     * new-document title.
     */
    public final void resetDocument() {
        // This setText fires textWatcher and shows the unsaved indicator. Assigning modified
        // directly below leaves it visible, so callers that need it hidden call
        // setModified(false).
        editText.setText("");
        File file = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf");
        if (file.exists()) {
            editText.setTypeface(Typeface.createFromFile(file));
            fontIndex = 1;
        } else {
            editText.setTypeface(Typeface.DEFAULT);
            fontIndex = 2;
        }
        editText.setTextSize(0, 32.0f);
        fontSize = 24;
        editText.setLineSpacing(0.0f, 1.0f);
        lineSpacing = 0;
        filePath = "";
        titleView.setText("新建小票");
        modified = false;
    }

    /**
     * Writes the document as XML on a background thread and reports code 2 to messageHandler, with
     * arg1 0 for success and -1 for failure. A progress dialog covers the write. feedLength and
     * printQuality are read when the thread runs, unlike the snapshot fields.
     */
    public final void saveToFile(final String path) {
        progressDialog = ProgressDialog.show(this, "", "正在保存，请稍侯...", true);
        progressDialog.show();
        // read the document now, the caller may reset it right after this call
        final String content = editText.getText().toString();
        final int size = fontSize, font = fontIndex, spacing = lineSpacing;
        final String oldPath = filePath;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // lastmodifydate is stamped when the thread runs, using the device's default
                // locale.
                String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                BufferedWriter bufferedWriter = null;
                try {
                    String version = classpublic.getVersionName(Template2.this);
                    // OutputStreamWriter without a charset uses the platform default, which is
                    // UTF-8 on Android and matches the declared encoding.
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
                    bufferedWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                    bufferedWriter.write("<root>\n");
                    bufferedWriter.write("  <fileversion>" + version + "</fileversion>\n");
                    bufferedWriter.write("  <template>2</template>\n");
                    bufferedWriter.write("  <lastmodifydate>" + format + "</lastmodifydate>\n");
                    bufferedWriter.write("  <endfeed>" + feedLength + "</endfeed>\n");
                    bufferedWriter.write("  <quality>" + printQuality + "</quality>\n");
                    bufferedWriter.write("  <content>\n");
                    // & is escaped first so the entities added by the later replacements are not
                    // escaped again. "a<b & c" becomes "a&lt;b &amp; c".
                    bufferedWriter.write("    <string name=\"title\" fontsize=\"" + String.valueOf(size) + "\" fontname=\"" + String.valueOf(font) + "\" linespace=\"" + String.valueOf(spacing) + "\">" + content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;") + "</string>\n");
                    bufferedWriter.write("  </content>\n");
                    bufferedWriter.write("</root>\n");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufferedWriter == null) {
                            // A writer that never opened, for example because the folder is
                            // missing, is turned into an IOException here, and that becomes
                            // failure code -1.
                            throw new IOException("File could not be opened: " + path);
                        }
                        bufferedWriter.close();
                        // a document reset meanwhile keeps its own empty path
                        if (filePath.equals(oldPath)) {
                            filePath = path;
                            modified = false;
                        }
                        // The success message is sent once the writer has been closed.
                        Message message2 = new Message();
                        message2.what = 2;
                        message2.arg1 = 0;
                        messageHandler.sendMessage(message2);
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        Message message3 = new Message();
                        message3.what = 2;
                        message3.arg1 = -1;
                        messageHandler.sendMessage(message3);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends four bytes: the ESC/POS GS L command followed by the count in little-endian order. 40
     * becomes 40, 0 and 300 becomes 44, 1. startPrint passes 424 minus classGlobal.labelHeight, or
     * 0.
     */
    public final void sendLineFeed(int i) {
        // GS L nL nH
        this.printHelper.writeBytes(new byte[]{29, 76, (byte) i, (byte) (i >> 8)});
    }

    /**
     * The only path that updates both the flag and the unsaved indicator together.
     */
    public final void setModified(boolean z) {
        if (z) {
            modified = true;
            unsavedIndicator.setVisibility(View.VISIBLE);
            return;
        }
        modified = false;
        unsavedIndicator.setVisibility(View.GONE);
    }

    /**
     * Opens a new connection to printerMac, then on a background thread waits up to 10000 1 ms
     * sleeps for it. It then sends the text as GBK bytes in 500-byte chunks, repeated per copy.
     * Each outcome is reported as message code 4 to messageHandler. The progress dialog stays up
     * until the connection is confirmed or a result arrives.
     */
    public final void startPrint() {
        try {
            progressDialog = ProgressDialog.show(this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
            progressDialog.show();
            Log.i("Template2", "打印机MAC:" + printerMac);
            // Stops any device scan before connecting to the printer.
            bluetoothAdapter.cancelDiscovery();
            remoteDevice = bluetoothAdapter.getRemoteDevice(printerMac.trim());
            // Any earlier helper is closed before being replaced, so only one connection exists at
            // a time.
            if (printHelper != null) {
                printHelper.closeConnection2();
                printHelper = new PrintHelper(this, remoteDevice);
            } else {
                printHelper = new PrintHelper(this, remoteDevice);
            }
            printHelper.reconnect();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    int result = 0;
                    int waited = 0;
                    // poll the connection state, giving up after 10000 tries
                    while (!printHelper.connected) {
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            Log.e("Template2", classpublic.describeException(e));
                            return;
                        }
                        waited++;
                        if (waited >= 10000) {
                            Message message = new Message();
                            message.what = 4;
                            message.arg1 = -65534;
                            messageHandler.sendMessage(message);
                            return;
                        }
                    }
                    PrintHelper printHelper2 = printHelper;
                    if (printHelper2.connected) {
                        boolean idle;
                        // The printing flag is checked and set under the helper's lock, so only
                        // one thread sends a job on this helper.
                        synchronized (printHelper2) {
                            idle = !printHelper2.printing;
                            printHelper2.printing = true;
                        }
                        if (idle) {
                            progressDialog.dismiss();
                            try {
                                if (!textContent.equals("")) {
                                    // A label width below 424 is offset by the difference, so 384
                                    // sends 40. Wider labels send 0.
                                    int width = classGlobal.labelHeight;
                                    if (width < 424) {
                                        sendLineFeed(424 - width);
                                    } else {
                                        sendLineFeed(0);
                                    }
                                    byte[] bytes;
                                    try {
                                        // GBK is the encoding the bytes are sent in. A failure
                                        // here ends the thread with only a toast.
                                        bytes = textContent.getBytes("GBK");
                                    } catch (UnsupportedEncodingException e) {
                                        Toast.makeText(Template2.this, "未支持编码", Toast.LENGTH_LONG).show();
                                        return;
                                    } catch (Exception e) {
                                        Toast.makeText(Template2.this, "编码失败", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    int length = bytes.length;
                                    // Rounds up to whole 500-byte packets: 1234 bytes give 3
                                    // packets (500, 500, 234), and exactly 1000 give 2.
                                    int packetCount = length % 500 == 0 ? length / 500 : (length / 500) + 1;
                                    printHelper.showProgressDialog();
                                    // 每一份重复发送整段文字
                                    for (int copy = 0; copy < Math.max(copyCount, 1) && result == 0; copy++) {
                                        // Each copy first sends the packet count, printQuality and
                                        // feedLength. Any non-zero reply aborts the job with
                                        // -65535 and keeps the code in result.
                                        int sendPrintParams = printHelper.sendPrintParams(packetCount, printQuality, 1, feedLength, 0, 0);
                                        if (sendPrintParams != 0) {
                                            Log.e("Template2", "任务开始命令包发送失败！" + PrintHelper.getErrorMessage(sendPrintParams) + sendPrintParams);
                                            printHelper.cancelPrint();
                                            Message message4 = new Message();
                                            message4.what = 4;
                                            message4.arg1 = -65535;
                                            messageHandler.sendMessage(message4);
                                            result = sendPrintParams;
                                        } else {
                                            for (int offset = 0; offset < length; offset += 500) {
                                                int remaining = length - offset;
                                                byte[] chunk;
                                                if (remaining < 500) {
                                                    chunk = new byte[remaining];
                                                    System.arraycopy(bytes, offset, chunk, 0, remaining);
                                                } else {
                                                    chunk = new byte[500];
                                                    System.arraycopy(bytes, offset, chunk, 0, 500);
                                                }
                                                // Each chunk carries the editor's position and size,
                                                // fontIndex and fontSize in points.
                                                int printTextBytes = printHelper.printTextBytes(chunk, editText.getLeft(), editText.getTop(), editText.getWidth(), editText.getHeight(), fontIndex, 0, fontSize);
                                                // A 400 ms pause follows every chunk, so a 3-chunk
                                                // text adds at least 1.2 s per copy.
                                                Thread.sleep(400);
                                                if (printTextBytes != 0) {
                                                    Log.e("Template2", "文本发送失败！" + PrintHelper.getErrorMessage(printTextBytes) + printTextBytes);
                                                    printHelper.cancelPrint();
                                                    Message message5 = new Message();
                                                    message5.what = 4;
                                                    message5.arg1 = -65535;
                                                    messageHandler.sendMessage(message5);
                                                    result = printTextBytes;
                                                    break;
                                                }
                                            }
                                            // After a copy's chunks all succeed, bytes 10 and 12
                                            // follow.
                                            if (result == 0) {
                                                byte[] bArr = new byte[2];
                                                // ASCII 10, 换行
                                                bArr[0] = (byte) 10;
                                                // ASCII 12, 换页
                                                bArr[1] = (byte) 12;
                                                printHelper.writeBytes(bArr);
                                            }
                                        }
                                    }
                                    // Success is reported only when every copy went through.
                                    if (result == 0) {
                                        printHelper.cancelPrint();
                                        Message message = new Message();
                                        message.what = 4;
                                        message.arg1 = 0;
                                        messageHandler.sendMessage(message);
                                    }
                                } else {
                                    Toast.makeText(Template2.this, "没有需要打印的文字", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e("Template2", classpublic.describeException(e));
                            }
                            // Code 81 is reported a second time as itself, and messageHandler
                            // handles that as its own case.
                            if (result == 81) {
                                Message message3 = new Message();
                                message3.what = 4;
                                message3.arg1 = 81;
                                messageHandler.sendMessage(message3);
                            }
                        }
                    } else {
                        Message message6 = new Message();
                        message6.what = 4;
                        message6.arg1 = -65534;
                        messageHandler.sendMessage(message6);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("Template2", classpublic.describeException(e));
            progressDialog.dismiss();
        }
    }

    /**
     * Request codes: 400 save browser, 401 open browser, 600 printer browser, 800 SMS picker.
     * resultCode -1 is RESULT_OK, and other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 400) {
            if (resultCode == -1) {
                final String savePath = intent.getStringExtra("filepath");
                // When l.r is true for the chosen path, the save waits for confirmation. Otherwise
                // it saves at once.
                if (l.r(savePath)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("文件已经存在，是否覆盖？");
                    builder.setTitle("保存");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Log.i("Template2", "filepath=" + savePath);
                            saveToFile(savePath);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Log.i("Template2", "filepath=" + savePath);
                    saveToFile(savePath);
                }
            }
        } else if (requestCode == 401) {
            if (resultCode == -1) {
                String path = intent.getStringExtra("filepath");
                String fileType = intent.getStringExtra("filetype");
                File file = new File(path);
                if (file.exists()) {
                    // A .bpl load attaches the file: filePath and title are set, and the indicator
                    // is cleared, since loading set it through textWatcher.
                    if (fileType.equals("bpl")) {
                        if (!loadBplFile(file)) {
                            Toast.makeText(this, "文件打开失败！\n" + path, Toast.LENGTH_LONG).show();
                        } else {
                            setModified(false);
                            filePath = path;
                            titleView.setText(path);
                        }
                    } else if (fileType.equals("txt")) {
                        // Text files are loaded into a fresh document with no path, so they count
                        // as unsaved and saving asks for a location.
                        resetDocument();
                        if (loadTxtFile(file)) {
                            setModified(true);
                        } else {
                            Toast.makeText(this, "文件打开失败！\n" + path, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Log.i("Template2", "文件不存在" + path);
                    Toast.makeText(this, "文件不存在！\n" + path, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 600) {
            if (resultCode == -1) {
                if (intent == null) {
                    return;
                }
                try {
                    // A printer picked from the list is printed to straight away, without the
                    // bonded-device check in ensurePrinterPaired.
                    printerMac = intent.getExtras().getString("macaddress");
                    if (ensureBluetoothEnabled()) {
                        startPrint();
                    }
                } catch (Exception e) {
                    Log.e("Template2", classpublic.describeException(e));
                }
            }
        } else {
            try {
                if (requestCode == 800 && resultCode == -1) {
                    if (intent == null) {
                        return;
                    }
                    Bundle extras = intent.getExtras();
                    String smsName = extras.getString("sms_name");
                    extras.getString("sms_lasttime");
                    String lastContact = extras.getString("sms_lastcontact");
                    // The name, a colon, a newline and the last contact are appended at the end of
                    // the existing text.
                    editText.append(smsName + ":\n" + lastContact);
                }
            } catch (Exception e2) {
                Log.e("Template2", classpublic.describeException(e2));
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131427545);
        try {
            // Feed length starts from classGlobal.labelMargin and quality from 1. A loaded file or
            // the paper dialog can replace both.
            feedLength = classGlobal.labelMargin;
            printQuality = 1;

            editText = (EditText) findViewById(2131231168);
            titleView = (TextView) findViewById(2131231763);

            // Same typeface choice as resetDocument: boldface.ttf if present, otherwise the system
            // default.
            File file = new File(classpublic.getAppRootPath(getApplication()) + "/fonts/boldface.ttf");
            if (file.exists()) {
                editText.setTypeface(Typeface.createFromFile(file));
                fontIndex = 1;
            } else {
                editText.setTypeface(Typeface.DEFAULT);
                fontIndex = 2;
            }
            // 32 px matches the default fontSize of 24 points at 4/3.
            editText.setTextSize(0, 32.0f);
            // The watcher is attached after the initial setup, so those calls do not mark the
            // document modified.
            editText.addTextChangedListener(textWatcher);
            editText.setPadding(0, 0, 0, 0);
            editText.setBackgroundResource(2131165362);

            closeButton = (Button) findViewById(2131230844);
            previewButton = (ImageButton) findViewById(2131230856);
            printButton = (ImageButton) findViewById(2131230857);
            newButton = (Button) findViewById(2131230852);
            openButton = (Button) findViewById(2131230854);
            saveButton = (Button) findViewById(2131230858);
            paperSettingButton = (Button) findViewById(2131230855);
            settingsButton = (Button) findViewById(2131230861);
            fontButton = (Button) findViewById(2131230849);
            fontSizeButton = (Button) findViewById(2131230850);
            lineSpacingButton = (Button) findViewById(2131230851);
            smsButton = (Button) findViewById(2131230848);
            saveButton.setOnClickListener(buttonClickListener);
            previewButton.setOnClickListener(buttonClickListener);
            printButton.setOnClickListener(buttonClickListener);
            closeButton.setOnClickListener(buttonClickListener);
            newButton.setOnClickListener(buttonClickListener);
            openButton.setOnClickListener(buttonClickListener);
            paperSettingButton.setOnClickListener(buttonClickListener);
            settingsButton.setOnClickListener(buttonClickListener);
            fontButton.setOnClickListener(buttonClickListener);
            fontSizeButton.setOnClickListener(buttonClickListener);
            lineSpacingButton.setOnClickListener(buttonClickListener);
            smsButton.setOnClickListener(buttonClickListener);

            myLinearLayout = (MyLinearLayout) findViewById(2131231295);
            mainLayout = (LinearLayout) findViewById(2131231284);
            linearLayout = (LinearLayout) findViewById(2131231286);
            ScrollView scrollView = (ScrollView) findViewById(2131231530);
            unsavedIndicator = (ImageView) findViewById(2131231261);
            unsavedIndicator.setVisibility(View.GONE);

            layoutPanels();

            // The posted runnable runs after the first layout pass, when the height is known.
            // Until then rootHeight is 0 and resize events are ignored.
            myLinearLayout.post(new Runnable() {
                @Override
                public void run() {
                    rootHeight = myLinearLayout.getHeight();
                }
            });
            myLinearLayout.setOnResizeListener(new MyLinearLayout.OnResizeListener() {
                @Override
                public void onResize(int i, int i2, int i3, int i4) {
                    try {
                        if (rootHeight > 0) {
                            // 2 while the layout is shorter than at start (keyboard shown), else 1
                            int i5 = i2 < rootHeight ? 2 : 1;
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = i5;
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Log.e("Template2", classpublic.describeException(e));
                    }
                }
            });

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.FOUND");
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            this.bluetoothReceiver = new BluetoothReceiver(null);
            // Paired with unregisterReceiver in onDestroy.
            registerReceiver(this.bluetoothReceiver, intentFilter);

            // Replaces the static handler for the instance being created.
            mainHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    Bundle data = (Bundle) message.obj;
                    if (data.getInt("key") == 401) {
                        int i = data.getInt("endfeed");
                        int i2 = data.getInt("quality");
                        feedLength = i;
                        printQuality = i2;
                    }
                }
            };
            // A "filepath" extra in the launch intent opens that file. The suffix, checked in
            // lower or upper case, picks the loader.
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    String stringExtra = intent.getStringExtra("filepath");
                    if (stringExtra != null) {
                        File file2 = new File(stringExtra);
                        Toast toast;
                        if (file2.exists()) {
                            if (stringExtra.endsWith("bpl") || stringExtra.endsWith("BPL")) {
                                if (!loadBplFile(file2)) {
                                    Toast.makeText(this, "文件打开失败！\n" + stringExtra, Toast.LENGTH_LONG).show();
                                } else {
                                    setModified(false);
                                }
                                // For a .bpl path, filePath and the title are set whether or not
                                // the load succeeded.
                                filePath = stringExtra;
                                titleView.setText(stringExtra);
                                return;
                            }
                            // A path with any other suffix is ignored without a message.
                            if (!stringExtra.endsWith("TXT") && !stringExtra.endsWith("txt")) {
                                return;
                            }
                            // A text file stays unsaved and has no path, as in onActivityResult.
                            if (loadTxtFile(file2)) {
                                setModified(true);
                                return;
                            }
                            toast = Toast.makeText(this, "文件打开失败！\n" + stringExtra, Toast.LENGTH_LONG);
                        } else {
                            Log.i("Template2", "文件不存在" + stringExtra);
                            toast = Toast.makeText(this, "文件不存在！\n" + stringExtra, Toast.LENGTH_LONG);
                        }
                        toast.show();
                    }
                } catch (Exception e3) {
                    Log.e("Template2", classpublic.describeException(e3));
                }
            }
        } catch (Exception e) {
            Log.e("Template2", classpublic.describeException(e));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(this.bluetoothReceiver);
        PrintHelper printHelper2 = this.printHelper;
        if (printHelper2 != null) {
            printHelper2.closeConnection2();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Other keys, and back with nothing unsaved, take the
        // default handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        if (!modified) {
            return super.onKeyDown(i, keyEvent);
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
            builder.setTitle("保存提示");
            // With a known path the save starts and the document is then reset. The snapshot
            // saveToFile takes of the editor values keeps the reset out of the saved file. The
            // activity stays open after saving.
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (!filePath.equals("")) {
                        saveToFile(filePath);
                        resetDocument();
                        return;
                    }
                    // Without a path the save browser opens, and the result is handled under
                    // request code 400.
                    Template2.openSaveBrowser(Template2.this);
                }
            });
            builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Discarding closes the activity without saving.
                    finish();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create();
            builder.show();
            // Returning without calling super keeps the activity open while the dialog is shown.
            return false;
        } catch (Exception e) {
            Log.e("Template2", classpublic.describeException(e));
            return super.onKeyDown(i, keyEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
