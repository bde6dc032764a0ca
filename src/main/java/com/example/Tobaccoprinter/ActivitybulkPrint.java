/*
 * Shows the shared product list with a tick box per row and a search box that narrows it, then
 * prints each ticked item's code a chosen number of times on a Bluetooth printer. The print button
 * uses classGlobal.isConnected as a busy flag and reads the copy count. It then asks which label
 * mode to use and starts a background thread that walks the ticked positions. For each copy, that
 * thread bumps a counter stored in count.txt and posts the print call to the UI thread. A
 * broadcast receiver closes the screen when a Bluetooth link drops, and onDestroy unregisters it.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tools.ChangeActivityFunc;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class ActivitybulkPrint extends Activity {

    public ListView listView;
    public EditText countInput, searchInput;
    public BluetoothReceiver receiver;
    /**
     * Written by the print worker thread for each ticked item it resolves.
     */
    public SmokeInfo currentItem;
    public Button printButton;
    public BuleToothPrinter printer;
    public String searchText = ""; // 搜索关键词
    /**
     * Search matches; while non-empty, ticked positions are looked up in this list instead of
     * Data.smokeData.
     */
    public ArrayList<SmokeInfo> filteredData = new ArrayList<>();
    public Duoxuan adapter;
    /**
     * Maps a list position to whether that row is ticked; at print time it refers to Duoxuan's own
     * map object, not a copy.
     */
    public static HashMap<Integer, Boolean> checkedStates;
    public RelativeLayout dialogLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duoxuan);

        printButton = findViewById(R.id.tongyiprint);
        listView = findViewById(R.id.listview_duoxuan);

        countInput = findViewById(R.id.tongyicounts);
        searchInput = findViewById(R.id.tongyisearch_inputinfo);
        searchInput.setFocusable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        dialogLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_xuanze, null);
        Dialog dialog = new Dialog(this, R.style.DG);
        dialog.setContentView(dialogLayout);

        // Returning here skips the adapter and the receiver registration, so receiver stays null
        // and onDestroy skips unregistering.
        if (Data.smokeData == null || Data.smokeData.size() <= 0) {
            // 如果查询结果为空,则提示并且不往下继续走
            Toast.makeText(ActivitybulkPrint.this,
                    "对不起,没有数据,请点击数据管理下载数据!" + "如果无法下载，请查看相应的应用权限是否已经打开，包括网络访问包含网络访问权限、读写手机存储权限、摄像头或者相机权限、连接附近的设备权限!",
                    Toast.LENGTH_LONG).show();
            ChangeActivityFunc.finishActivity(ActivitybulkPrint.this);
            return;
        }

        CheckBox selectAllCheckbox = findViewById(R.id.yijianduoxuan);
        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //设置勾选全部
                adapter.selectAll(isChecked);
                adapter.notifyDataSetChanged();
            }
        });

        // 初始化适配器
        adapter = new Duoxuan(
                ActivitybulkPrint.this,
                Data.smokeData
        );
        adapter.notifyDataSetChanged();
        // 设置适配器
        listView.setAdapter(adapter);

        printer = new BuleToothPrinter(this);
        // Created during onCreate on the main thread, so this Handler is tied to the main looper.
        printer.handler = new Handler();

        // 点击打印
        printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The flag is set true below and cleared by Cancel, by cancelling the dialog, or
                // when a print thread finishes; the early returns here leave it unchanged.
                if(classGlobal.isConnected){
                    Toast.makeText(ActivitybulkPrint.this,"打印机正忙，请稍后再试！",Toast.LENGTH_LONG).show();
                    return;
                }
                final int count;
                try {
                    // Empty or non-numeric text shows the toast; zero or a negative number parses
                    // and makes the copy loop print nothing, e.g. "3" gives three copies per
                    // ticked item.
                    count = Integer.parseInt(countInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ActivitybulkPrint.this,"请输入正确的打印数量！",Toast.LENGTH_LONG).show();
                    return;
                }
                classGlobal.isConnected = true;
                checkedStates = new HashMap<>();
                // Plain reference assignment, so the map created on the line above is dropped at
                // once.
                checkedStates = Duoxuan.checkedStates;

                // One iterator per click, consumed by whichever print button is pressed; the
                // dialog closes after a button, so only one thread walks it.
                Iterator<Map.Entry<Integer, Boolean>> iterator = checkedStates.entrySet().iterator();

                final AlertDialog.Builder customizeDialog =
                        new AlertDialog.Builder(ActivitybulkPrint.this);
                customizeDialog.setTitle("请选择")
                        .setIcon(R.drawable.app)
                        .setOnCancelListener(d -> classGlobal.isConnected = false)
                        .setPositiveButton("打印盒价签", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Mode 0 for this button, 1 for the neutral button; both
                                        // threads are otherwise the same.
                                        classGlobal.printMode = 0;
                                        while (iterator.hasNext()) {
                                            Map.Entry<Integer, Boolean> entry = iterator.next();
                                            Integer key = entry.getKey();
                                            Boolean value = entry.getValue();
                                            if (value) {
                                                // Key is a row position, e.g. with three search
                                                // matches key 2 picks the third match; an empty
                                                // match list falls back to the full list.
                                                currentItem = filteredData.size() > 0
                                                        ? filteredData.get(key) : Data.smokeData.get(key);
                                                // Captured in a local so each posted lambda prints
                                                // this item's code even after currentItem moves on.
                                                String str = currentItem.getCode();
                                                // 每打印1次计数加1
                                                for (int ind = 1; ind <= count; ind++) {
                                                    incrementCount();
                                                    // runOnUiThread returns at once, so the sleep below
                                                    // spaces the posts, e.g. two ticked items times
                                                    // three copies gives six posts about 15 seconds
                                                    // apart.
                                                    runOnUiThread(() -> printer.printScannedItem(ActivitybulkPrint.this, str, 2));
                                                    // 延迟2.5秒下次再打印，如果打印数量较多，可酌情调大
                                                    try {
                                                        Thread.sleep(2500);
                                                    } catch (InterruptedException e) {
                                                        // An interrupt only cuts the current pause short and
                                                        // the loop continues.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // Set on the worker thread once every ticked item has been
                                        // posted, letting the next print click through.
                                        classGlobal.isConnected = false;
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling by back or by touching outside is handled by the
                                // cancel listener above.
                                classGlobal.isConnected = false;
                            }
                        })
                        .setNeutralButton("打印条价签", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        classGlobal.printMode = 1;
                                        while (iterator.hasNext()) {
                                            Map.Entry<Integer, Boolean> entry = iterator.next();
                                            Integer key = entry.getKey();
                                            Boolean value = entry.getValue();
                                            if (value) {
                                                currentItem = filteredData.size() > 0
                                                        ? filteredData.get(key) : Data.smokeData.get(key);
                                                String str = currentItem.getCode();
                                                for (int ind = 1; ind <= count; ind++) {
                                                    incrementCount();
                                                    runOnUiThread(() -> printer.printScannedItem(ActivitybulkPrint.this, str, 2));
                                                    try {
                                                        Thread.sleep(2500);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        classGlobal.isConnected = false;
                                    }
                                }).start();
                            }
                        }).create().show();
            }
        });

        searchInput.addTextChangedListener(searchWatcher);

        try {
            // 蓝牙设备广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // Every action is delivered, but BluetoothReceiver acts only on ACL_DISCONNECTED.
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

            receiver = new BluetoothReceiver();
            registerReceiver(receiver, filter);

        } catch (Exception e) {
        }

        //纸张类型设置
        int paperType = classpublic.getIntPref(ActivitybulkPrint.this,"papertype");
        // Writes back the value just read for 0 to 4; any other stored value is left as it is.
        switch(paperType){
            case 0:
                classpublic.putIntPref(ActivitybulkPrint.this,"papertype",0);
                break;
            case 1:
                classpublic.putIntPref(ActivitybulkPrint.this,"papertype",1);
                break;
            case 2:
                classpublic.putIntPref(ActivitybulkPrint.this,"papertype",2);
                break;
            case 3:
                classpublic.putIntPref(ActivitybulkPrint.this,"papertype",3);
                break;
            case 4:
                classpublic.putIntPref(ActivitybulkPrint.this,"papertype",4);
                break;
        }
        //设置黑度
        int SlectedPos = classpublic.getIntPref(ActivitybulkPrint.this,"setPrintDesity");
        // Stored density is copied into classGlobal only for 0 to 17; otherwise the global keeps
        // its previous value.
        if(SlectedPos >= 0 && SlectedPos < 18){
            classGlobal.selectedOffset = SlectedPos;
        }

        //速度
        int SlectedSetp = classpublic.getIntPref(ActivitybulkPrint.this,"setPrintSpeed");
        // Only speeds 0 to 3 are taken.
        if(SlectedSetp >= 0 && SlectedSetp < 4){
            classGlobal.selectedIndex = SlectedSetp;
        }

        //打印模式
        int printFontMode = classpublic.getIntPref(ActivitybulkPrint.this,"printprice");
        // Only font modes 0 and 1 are taken.
        if(printFontMode >= 0 && printFontMode < 2){
            classGlobal.fontMode = printFontMode;
        }
    }

    // 条码输入模糊查询
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            // Both sides are uppercased, so matching ignores case; empty text matches every item
            // because contains("") is true.
            searchText = s.toString().toUpperCase();
            filteredData.clear();
            for(SmokeInfo data : Data.smokeData){
                if(data.getCode().toUpperCase().contains(searchText)
                        || data.getPinyin().toUpperCase().contains(searchText)
                        || data.getSpell().toUpperCase().contains(searchText)
                        || data.getName().toUpperCase().contains(searchText)){
                    // An item is added once even if several fields match.
                    filteredData.add(data);
                }
            }
            // The adapter now shares the filteredData list object, so the next clear() also
            // empties the adapter's list until it is refilled. Ticks are list positions, so a new
            // list starts with none.
            adapter.smokeList=filteredData;
            adapter.selectAll(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    // 打印计数加1并写回count.txt
    public final void incrementCount() {
        String read = "";
        try {
            FileInputStream fin = openFileInput("count.txt");
            // The file's available byte count is used as the buffer size for a single read.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            read = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            // If count.txt is missing or unreadable, it is created as "0" and read stays "", so
            // "1" is written below.
            try {
                writeTextFile("count.txt", "0");
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }

        try {
            // An empty file counts as the first print.
            writeTextFile("count.txt", (!read.equals("") ? String.valueOf(Integer.parseInt(read) + 1) : "1"));
        } catch(Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which replaces any earlier content; failures are only
     * printed, so callers never see them.
     */
    public void writeTextFile(String fileName, String content) {
        try {
            FileOutputStream outputStream = openFileOutput(fileName, 0);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清除搜索输入框
    public void handle_clear_edittext(View v) {
        searchInput.setText("");
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();
    }


    /**
     * Reacts to a disconnect of any Bluetooth device by warning the user and finishing the screen.
     */
    public class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                // 如果蓝牙连接断掉,则提示并关闭当前界面
                Toast.makeText(ActivitybulkPrint.this, "蓝牙连接丢失!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    // 销毁该Activity时注销蓝牙广播接收器
    @Override
    public void onDestroy() {

        // Receiver is null when onCreate returned early; nulling it after unregistering makes a
        // repeat call skip this.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (IllegalArgumentException argumentException) {
            // 已经注销过
            Log.w("ActivitybulkPrint", "Receiver already unregistered or was null", argumentException);
        }
        super.onDestroy();
    }
}
