/*
 * Shows a seven-row menu of barcode tools, starts a scanner or form screen for the chosen row, and
 * acts on what comes back in onActivityResult. Scanned QR text is sorted by prefix into URL,
 * vCard, SMS, WIFI or plain text, and each kind gets its own handler. The contact, SMS and WIFI
 * screens return fields that are built into one payload string and sent with a "command" extra to
 * PlayBarcodeResult. The request codes 200, 700, 800 and 900 passed to startActivityForResult must
 * match the cases in onActivityResult. The SMS and WIFI strings built there use the same layout
 * that sendSms and connectWifi parse.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every handler catches its own exceptions and logs them through classpublic.describeException, so
 * a failing row or scan leaves the activity open instead of crashing it.
 */
public class PlayBarcode extends Activity
{
    /**
     * Set in onCreate from R.id.barcode_list; it gets its adapter and click listener only if the
     * try block there completes.
     */
    public ListView listView;
    public static final int DEFAULT_INDEX = 0;

    // 中间变量
    public List<Map<String, Object>> items = null;

    /**
     * The list position is used directly as the menu choice, so each case number must match the
     * order of the icon and text arrays built in onCreate.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;

            // Positions with no case, for example 7 if a row were added without a matching case,
            // fall through and do nothing.
            switch(position) {
            // Request code 200 comes back to onActivityResult, which only acts when the scanner
            // returns result code 500.
            case 0:
                {
                    try {
                        intent = new Intent(PlayBarcode.this, CaptureActivity.class);
                        startActivityForResult(intent, 200);
                    } catch (Exception e) {
                        Log.e("PlayBarcode", classpublic.describeException(e));
                    }
                    break;
                }
            // The only row started with startActivity, so no result comes back to onActivityResult
            // for it.
            case 1:
                {
                    try {
                        intent = new Intent(PlayBarcode.this, AddressBook.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("PlayBarcode", classpublic.describeException(e));
                    }
                    break;
                }
            case 2:
                {
                    try {
                        // Opens the system contact picker; the chosen contact's URI comes back
                        // under request code 700 and is turned into a vCard there.
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(Contacts.CONTENT_URI);
                        startActivityForResult(intent, 700);
                    } catch (Exception e) {
                        Log.e("PlayBarcode", classpublic.describeException(e));
                    }
                    break;
                }
            case 3:
                showTextInputDialog(PlayBarcode.this, "http://");
                break;
            // The plain text row opens the same dialog with an empty box.
            case 4:
                showTextInputDialog(PlayBarcode.this, "");
                break;
            // The SMS form answers under request code 800 with the str_receiver and str_contact
            // extras.
            case 5:
                // 短信
                try {
                    intent = new Intent(PlayBarcode.this, SMSBarcode.class);
                    startActivityForResult(intent, 800);
                } catch (Exception e) {
                    Log.e("PlayBarcode", classpublic.describeException(e));
                }
                break;
            // The WIFI form answers under request code 900 with the str_servername, str_password
            // and str_type extras.
            case 6:
                // 无线网络
                try {
                    intent = new Intent(PlayBarcode.this, WIFIBarcode.class);
                    startActivityForResult(intent, 900);
                } catch (Exception e) {
                    Log.e("PlayBarcode", classpublic.describeException(e));
                }
                break;
            }
        }
    };

    // 弹出输入文本框
    public static void showTextInputDialog(PlayBarcode barcode, String text_temp) {
        // Static, so it takes the activity as a parameter and keeps it in a final local, because
        // the anonymous listeners below can only capture final values.
        final EditText textInput = new EditText(barcode);
        textInput.setText(text_temp);
        final PlayBarcode localActivity = barcode;
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(barcode);

        localBuilder.setMessage("\u8bf7\u5728\u4e0b\u9762\u7684\u6587\u672c\u6846\u4e2d\u8f93\u5165\u6587\u5b57\uff01");
        localBuilder.setTitle("\u8f93\u5165\u6587\u672c");
        localBuilder.setIcon(android.R.drawable.ic_dialog_info);
        // The EditText is the dialog's whole content, and the positive listener reads from this
        // same instance when clicked.
        localBuilder.setView(textInput);
        localBuilder.setPositiveButton("\u751f\u6210",
            new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    try {
                        String s = textInput.getText().toString().trim();
                        // On empty input the dialog is just dismissed and nothing starts.
                        if (!s.equals("")) {
                            Intent intent = new Intent();
                            intent.setClass(localActivity, PlayBarcodeResult.class);
                            // PlayBarcodeResult receives the payload as the "command" and "value"
                            // string extras, the same pair used for the contact, SMS and WIFI
                            // results.
                            intent.putExtra("command", "text");
                            intent.putExtra("value", s);
                            localActivity.startActivity(intent);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Log.e("PlayBarcode", classpublic.describeException(e));
                    }
                }// end of onClick
        });

        // The neutral button only dismisses; no payload is built.
        localBuilder.setNeutralButton("\u53d6\u6d88",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
        });

        AlertDialog dialog = localBuilder.create();
        dialog.show();
    }

    /**
     * Builds the menu from two parallel arrays and attaches the adapter and the click listener to
     * the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        setContentView(R.layout.playbarcode);

        // 取得对象
        listView = ((ListView) findViewById(R.id.barcode_list));
        // The back button ends this activity, returning to whatever screen started it.
        final Button btn_back = ((Button) findViewById(R.id.btn_back));

        // 加入处理代码
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayBarcode.this.finish();
            }
        });

        // If anything in this block throws, the list stays without an adapter or listener and the
        // failure is only logged.
        try {
            // 自定义动态数组
            items = new ArrayList<Map<String, Object>>();

            // 添加数据
            int[] barcodeIcon = { R.drawable.icon_playcapture,
                    R.drawable.icon_playbarcode3,
                    R.drawable.icon_playbarcode,
                    R.drawable.icon_playbarcode4,
                    R.drawable.icon_playbarcode5,
                    R.drawable.icon_playbarcode6,
                    R.drawable.icon_playbarcode2 };
            // Must stay the same length as barcodeIcon; the loop below counts by this array and
            // indexes the other, so a shorter icon array would throw.
            String[] barcodeText = {
                    "\u626b\u4e00\u626b",
                    "\u540d\u7247\u4e8c\u7ef4\u7801",
                    "\u7535\u8bdd\u672c\u4e8c\u7ef4\u7801",
                    "\u7f51\u7ad9\u4e8c\u7ef4\u7801",
                    "\u6587\u5b57\u4e8c\u7ef4\u7801",
                    "\u77ed\u4fe1\u4e8c\u7ef4\u7801",
                    "WIFI\u4e8c\u7ef4\u7801(\u626b\u626b\u5373\u8fdeWIFI)" };

            // Row i gets icon i and text i, so with the seven entries each, rows 0 to 6 match the
            // switch cases in itemClickListener.
            for (int i = 0; i < barcodeText.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The resource id is stored as a boxed Integer; getView turns it back into an int
                // with toString and parseInt.
                map.put("ItemImage", barcodeIcon[i]);// 图像资源的ID
                map.put("ItemText", barcodeText[i]);
                items.add(map);
            }

            // 生成适配器的Item和动态数组对应的元素
            MyAdapter adapter = new MyAdapter(
                    PlayBarcode.this,
                    items);
            // 添加并且显示
            listView.setAdapter(adapter);
            // 添加点击
            listView.setOnItemClickListener(itemClickListener);

        } catch (Exception e) {
            Log.e("PlayBarcode", classpublic.describeException(e));
        }
    }

    // 列表适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * MyAdapter keeps a reference to the list it is given, so changes to items show up on the
         * next getView call.
         */
        public LayoutInflater inflater;
        //中间变量
        public List<Map<String, Object>> data=null;
        /**
         * A single field reused by every getView call; it holds whichever row's holder was last
         * bound.
         */
        public ViewHolder holder;

        //定义构造函数
        public MyAdapter(Context context, List<Map<String, Object>> data){
            // Builds an inflater from the passed context, so views are inflated with that
            // context's theme.
            inflater=LayoutInflater.from(context);
            this.data=data;
        }

        @Override
        public int getCount() {
            // The row count comes straight from the list; an empty list shows no rows.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's map, so getItem gives nothing that
            // the click listener, which works on the position, does not already have.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Row ids equal positions, which is what the id argument of onItemClick receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //没有可复用的视图时新建
            if(convertView==null){

                // New rows inflate R.layout.listviewtype and keep their ImageView and TextView in
                // a ViewHolder, so reused rows skip findViewById.
                holder=new ViewHolder();
                //根据布局文件生成一个视图对象
                convertView = inflater.inflate(R.layout.listviewtype, null);

                //取得视图中指定ID的对象
                holder.icon=(ImageView)convertView.findViewById(R.id.ItemImage);
                holder.text=(TextView)convertView.findViewById(R.id.ItemText);

                //把视图对象寄存在模型上
                convertView.setTag(holder);
            }
            else{
                // A recycled row always carries the holder set by the first branch, because every
                // view created here gets setTag before it is returned.
                holder=(ViewHolder) convertView.getTag();
            }

            //对视图对象元素进行赋值
            holder.icon.setImageResource(Integer.parseInt(
                    data.get(position).get("ItemImage").toString()));
            // Both fields are written on every call, recycled or new, so a reused row never keeps
            // the previous row's icon or text.
            holder.text.setText(data.get(position).get("ItemText").toString());

            //返回视图对象
            return convertView;
        }

        //自定义的类
        public final class ViewHolder{
            /**
             * Filled once per inflated row and read back through getTag.
             */
            public ImageView icon;
            public TextView text;
        }
    }

    // 发送短信
    public final void sendSms(String url) {
        // Expects the layout "smsto:<number>:<body>", the same layout onActivityResult builds for
        // request 800.
        try {
            // The limit of 3 keeps colons inside the body: "smsto:123:see 10:30" splits into
            // "smsto", "123" and "see 10:30".
            String[] smsparts = url.split(":", 3);

            // A value like "smsto:123" without a body has only two parts, so reading index 2
            // throws and the catch shows the raw text instead.
            Uri uri = Uri.parse("smsto:" + smsparts[1]);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", smsparts[2]);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("PlayBarcode", classpublic.describeException(e));
            // Any failure to build or start the SMS intent falls back to showing the scanned
            // string in a plain dialog.
            showScanResult(url);
        }
    }

    // 查看任意通讯录
    public final void openContactCard(String content) {
        // Passes the whole vCard text to BrowseAddressBook in the "addresscontent" extra; if
        // starting it fails, the raw text is shown instead.
        try {
            Intent intent = new Intent();
            intent.setClass(PlayBarcode.this, BrowseAddressBook.class);
                intent.putExtra("addresscontent", content);
                startActivity(intent);
        } catch (Exception e) {
            Log.e("PlayBarcode", classpublic.describeException(e));
            showScanResult(content);
        }
    }

    // 打开网络
    public final void confirmOpenUrl(String url, boolean isCheckConfirm) {
        // With isCheckConfirm false the method does nothing at all; the only caller in this class
        // passes true.
        if (isCheckConfirm) {
            final String url_temp = url;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The URL itself is appended to the prompt so the user sees where the link goes before
            // confirming.
            dialog.setMessage("\u8fd9\u662f\u4e2a\u7f51\u5740\uff0c\u662f\u5426\u8981\u7acb\u5373\u8054\u7f51\uff1f\n" + url);
            dialog.setTitle("\u8054\u7f51\u63d0\u793a");
            dialog.setPositiveButton("\u7acb\u5373\u8bbf\u95ee",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // 点击链接的键
                        Intent intent = new Intent();
                        // The literal is the value of Intent.ACTION_VIEW, so the system picks the
                        // app that opens the URI, normally a browser.
                        intent.setAction("android.intent.action.VIEW");
                        // url_temp is a final copy, because the anonymous listener can only
                        // capture final locals.
                        Uri content_url = Uri.parse(url_temp);
                        intent.setData(content_url);
                        startActivity(intent);
                    }// end of on click
                }// end of Dialog interface
            );

            // The neutral button only closes the dialog and nothing is opened.
            dialog.setNeutralButton("\u53d6\u6d88",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }// end of onclick
                }
            );

            AlertDialog ad = dialog.create();
            ad.show();
        }
    }

    // 显示商品条形码
    public final void showBarcodeResult(String barcode) {
        // Used for EAN_13 scans; the scanned digits are appended after a fixed label and a
        // newline.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("\u5546\u54c1\u6761\u5f62\u7801:\n" + barcode);
            dialog.setTitle("\u626b\u63cf\u7ed3\u679c");
            // A null listener still closes the dialog when the button is tapped, so no handler is
            // needed for an information-only dialog.
            dialog.setNeutralButton(
                    "\u786e\u5b9a",
                    null);
            AlertDialog ad = dialog.create();
            ad.show();
        } catch (Exception e) {
            Log.e("PlayBarcode", classpublic.describeException(e));
        }
    }

    // 显示扫描结果
    public final void showScanResult(String url) {
        // The fallback for any scan that fits no other handler, and for sendSms and
        // openContactCard when they fail.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(url);
            dialog.setTitle("\u626b\u63cf\u7ed3\u679c");
            dialog.setNeutralButton(
                    "\u786e\u5b9a",
                    null);
            AlertDialog ad = dialog.create();
            ad.show();
        } catch (Exception e) {
            Log.e("PlayBarcode", classpublic.describeException(e));
        }
    }

    // 连接WIFI网络
    public final void connectWifi(String barcode) {
        // WPA is the default, so a WIFI string with no T field is treated as WPA.
        WifiConnect.WifiCipherType key_type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
        //切掉WIFI:
        String content = barcode.substring(5);

        // substring(5) runs before this try, so a string shorter than five characters would throw
        // uncaught here; the caller only passes strings that start with "WIFI:".
        try {
            // For "WIFI:S:Home;T:WPA;P:abc;;" the content "S:Home;T:WPA;P:abc;;" splits into
            // "S:Home", "T:WPA" and "P:abc"; split drops the trailing empty pieces.
            String[] strs = content.split(";");
            String SSID_temp = "";
            WifiConnect.WifiCipherType key_type_temp = key_type;
            String password = "";
            String cipher_type = "";

            // Only pieces that split into exactly two parts are used, so a password containing ":"
            // gives three parts and is skipped, leaving the password empty.
            for (int i = 0; i < strs.length; i++) {
                // 按冒号拆分
                String[] str = strs[i].split(":");
                // 开始判断
                if (str.length == 2) {
                    // SSID
                    if (str[0].trim().equals("S"))
                        SSID_temp = str[1].trim();
                    else
                    // 验证方式
                    if (str[0].trim().equals("T")) {
                        // 去掉空格
                        cipher_type = str[1].trim();
                        // Type names are matched case-sensitively: "WPA", "WEP" and "nopass" map
                        // to their cipher types, and anything else, such as "wpa", becomes
                        // WIFICIPHER_INVALID.
                        if (str[1].trim().equals("WPA"))
                            key_type_temp = key_type;
                        else if (str[1].trim().equals("WEP"))
                            key_type_temp = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                        else if (str[1].trim().equals("nopass"))
                            key_type_temp = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                        else
                            key_type_temp = WifiConnect.WifiCipherType.WIFICIPHER_INVALID;
                    } else
                    // 密码
                    if (str[0].trim().equals("P"))
                        password = str[1].trim();
                }
            }
            // 点击网络链接
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The parsed name, password and raw type string are shown before connecting, so the
            // user can check what was read from the code.
            dialog.setMessage("\u8fd9\u662f\u4e2aWIFI\u65e0\u7ebf\u7f51\u7edc\uff0c\u662f\u5426\u8981\u7acb\u5373\u8fde\u63a5WIFI\uff1f\n\u7f51\u7edc\u8d26\u6237: "
                    + SSID_temp + "\n\u5bc6\u7801: "
                    + password + "\n\u52a0\u5bc6\u7c7b\u578b: "
                    + cipher_type);
            dialog.setTitle("\u8fde\u63a5WIFI\u63d0\u793a");
            // Final copies of the parsed values, because the click listener below is an anonymous
            // class and can only capture final locals.
            final String SSID = SSID_temp;
            final String pwd = password;
            final WifiConnect.WifiCipherType key = key_type_temp;
            dialog.setPositiveButton(
                    "\u7acb\u5373\u8fde\u63a5",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // 开始连接
                            // ①取得服务
                            WifiManager mWifiManager = (WifiManager) PlayBarcode.this
                                    .getSystemService(Context.WIFI_SERVICE);

                            // 连接
                            WifiConnect wc = new WifiConnect(mWifiManager);
                            boolean connected = false;
                            boolean wifiEnabled;
                            // 打开WIFI
                            try {
                                // If WIFI is already on, this counts as enabled; otherwise the
                                // result of setWifiEnabled(true) decides, and an exception counts
                                // as not enabled.
                                wifiEnabled = !mWifiManager.isWifiEnabled()
                                        ? wc.wifiManager.setWifiEnabled(true) : true;
                            } catch (Exception e) {
                                Log.e("WifiConnect", classpublic.describeException(e));
                                wifiEnabled = false;
                            }
                            if (wifiEnabled) {
                                // Connecting is skipped when WIFI could not be switched on, so
                                // connected stays false and the failure toast is shown.
                                try {
                                    // 等待WIFI开启完成
                                    while (wc.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                                        try {
                                            // Polls every 100 ms while the state is still
                                            // ENABLING; an interrupt is ignored and polling goes
                                            // on.
                                            Thread.sleep(100L);
                                        } catch (InterruptedException ie) {
                                        }
                                    }
                                    // If WifiConnect cannot build a configuration, for example for
                                    // an invalid cipher type, it returns null and the connection
                                    // is not attempted.
                                    WifiConfiguration config = wc.createConfiguration(SSID, pwd, key);
                                    if (config != null) {
                                        wc.wifiManager.saveConfiguration();
                                        // 删除同名的已有配置
                                        WifiConfiguration existing = wc.findConfiguredNetwork(SSID);
                                        // A saved network with the same SSID is removed first, so
                                        // the new configuration and password replace it instead of
                                        // sitting beside it.
                                        if (existing != null) {
                                            wc.wifiManager.removeNetwork(existing.networkId);
                                        }
                                        // addNetwork returns the id that enableNetwork needs;
                                        // false as the second argument leaves other saved networks
                                        // enabled.
                                        int netId = wc.wifiManager.addNetwork(config);
                                        // connected is true only when enableNetwork reports
                                        // success; that does not mean the device has joined the
                                        // network yet.
                                        connected = wc.wifiManager.enableNetwork(netId, false);
                                    }
                                } catch (Exception e) {
                                    Log.e("WifiConnect", classpublic.describeException(e));
                                }
                            }
                            // Every failure path in this handler, whether WIFI stayed off, the
                            // configuration was null, or an exception was caught, ends here with a
                            // long toast.
                            if (!connected) {
                                Toast.makeText(PlayBarcode.this,
                                        "\u8fde\u63a5WIFI\u7f51\u7edc\u5931\u8d25,\u53ef\u80fd\u7f51\u7edc\u4e0d\u5b58\u5728\u6216\u914d\u7f6e\u9519\u8bef\uff01",
                                        Toast.LENGTH_LONG).show();
                            }

                            // The dialog closes after the attempt whether or not it succeeded.
                            dialog.dismiss();
                        }// end of on click
                    }// end of Dialog interface
            );

            dialog.setNeutralButton("\u53d6\u6d88",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            dialog.dismiss();
                        }// end of onclick
                    });

            AlertDialog ad = dialog.create();
            ad.show();
        } catch (Exception e) {
            Log.e("PlayBarcode", classpublic.describeException(e));
        }// end of try
    }

    /**
     * Sends each request code back to the screen that raised it and turns the returned extras into
     * a payload for PlayBarcodeResult or an action on the scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        String temp_command = "";
        String temp_value = "";

        // Each case that starts PlayBarcodeResult leaves temp_command and temp_value set; they
        // stay empty for the scan case, which acts directly.
        switch (requestCode) {
        // 扫描结果
        case 200:
            // 500 is the scanner's success code; any other result, including a cancel, skips the
            // scan case.
            if (resultCode == 500) {
                Bundle bundle = intent.getExtras();
                String str_temp_scan_format = bundle
                        .getString("str_format");
                String str_temp_scan_value = bundle
                        .getString("str_value");

                // QR text is tested in a fixed order, so a value that matches more than one test
                // goes to the first one; a URL is checked before anything else.
                if (str_temp_scan_format.equalsIgnoreCase("QR_CODE")) {
                    try {
                        // 判断是否为URL
                        if (str_temp_scan_value.toLowerCase().startsWith(
                                "http://")
                                || str_temp_scan_value.toLowerCase()
                                        .startsWith("https://")) {
                            confirmOpenUrl(str_temp_scan_value, true);
                        } else
                        // 判断是否为vCard
                        if (str_temp_scan_value.toUpperCase().startsWith(
                                "BEGIN:VCARD")
                                && str_temp_scan_value.toUpperCase()
                                        .endsWith(
                                                "END:VCARD")) {
                            // vCard格式
                            openContactCard(str_temp_scan_value);
                        } else
                        // 判断是否为发送短信
                        if (str_temp_scan_value.toLowerCase().startsWith(
                                "smsto:")) {
                            // The prefix test ignores case, so "SMSTO:" also reaches sendSms,
                            // which splits on colons and ignores the prefix's case.
                            sendSms(str_temp_scan_value);
                        } else
                        // 判断是否为WIFI
                        if (str_temp_scan_value.toUpperCase().startsWith(
                                "WIFI:")) {
                            // A case-insensitive prefix test; connectWifi removes these first five
                            // characters before parsing the S, T and P fields.
                            connectWifi(str_temp_scan_value);
                        } else {
                            // 文本内容
                            showScanResult(str_temp_scan_value);
                        }
                    } catch (Exception e) {
                        Log.e("PlayBarcode", classpublic.describeException(e));
                    }
                } else {
                    // 条形码
                    boolean ean13 = str_temp_scan_format.equalsIgnoreCase("EAN_13");
                    // For non-QR formats only EAN_13 gets the product barcode dialog; every other
                    // format gets the plain result dialog.
                    try {
                        // 如果是商品条形码，显示条形码结果
                        if (ean13)
                            showBarcodeResult(str_temp_scan_value);
                        else
                            showScanResult(str_temp_scan_value);
                    } catch (Exception e) {
                        Log.e("PlayBarcode", classpublic.describeException(e));
                    }
                }
            }
            break;
        // 获取联系人基本信息URI
        case 700:
            // Only an OK result with both an intent and a data URI is handled; a cancelled picker
            // or missing data leaves the method early.
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null){
                    return;
                }

                // If the contact cursor is empty, this stays as the opening marker and only the
                // closing marker is added, so an almost empty vCard is still sent.
                String vCard = "BEGIN:VCARD";
                try {
                    //取得数据的URI
                    Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }

                    //取得数据的集合
                    Cursor cursor = this.getContentResolver().query(
                            uri, null, null, null, null);

                    // Only the first row is read; the name, the phone flag and the contact id
                    // below drive every later query.
                    if (cursor.moveToFirst()) {
                        //姓名
                        String personName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                        //是否有电话信息
                        String hasPhone = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
                        //ID
                        String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

                        String vCard_temp = "";

                        // True only when HAS_PHONE_NUMBER reads "1"; each section below, not only
                        // the phone one, runs only when this flag is true.
                        boolean hasPhoneFlag = Boolean.parseBoolean(
                                (hasPhone.equalsIgnoreCase("1"))?"true":"false");

                        // 编号
                        vCard = "BEGIN:VCARD" + "\n"
                                    + "FN:" + personName;

                        ///////////////////////////////
                        //是否有工作信息
                        if (Boolean.parseBoolean(hasPhoneFlag ? "true" : "false"))
                        {
                            //查找
                            String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                    ContactsContract.Data.MIMETYPE + " = ?";
                            String[] params = new String[] {id,
                                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

                            // Organization rows for this contact are selected by contact id and
                            // MIME type passed as selection arguments.
                            Cursor workCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                    null, where, params, null);

                            // Each organization row adds a TITLE line and then an ORG line, so a
                            // contact with two employers gives two pairs.
                            while (workCursor.moveToNext()) {
                                vCard_temp = workCursor.getString(workCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Organization.COMPANY));

                                // 职位
                                vCard += "\nTITLE:"
                                        + workCursor.getString(workCursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Organization.TITLE));

                                // 公司
                                vCard += "\nORG:" + vCard_temp;
                            }

                            //关闭cursor
                            workCursor.close();
                        }

                        ///////////////////////////////
                        //是否有电话号码
                        if (Boolean.parseBoolean(hasPhoneFlag ? "true" : "false"))
                        {
                            //根据联系人ID查找电话号码
                            //注意：一个联系人可以有多个电话
                            Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "+id,
                                null,
                                null
                            );

                            // 取得数据，放入字符串内
                            while(phones.moveToNext()){
                                // A contact can have several phone rows, and each one adds its own
                                // TEL line.
                                vCard_temp = phones.getString(phones.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String phone_type_temp = phones.getString(phones.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.TYPE));

                                // The type codes 1 to 5 get the labels written here; any other
                                // code, including a custom type, is written as a plain TEL line.
                                if (phone_type_temp.equals("1"))
                                    //家庭
                                    vCard += "\nTEL;HOME:" + vCard_temp;
                                else
                                if (phone_type_temp.equals("2"))
                                    //手机
                                    vCard += "\nTEL;CELL:" + vCard_temp;
                                else
                                if (phone_type_temp.equals("3"))
                                    //工作
                                    vCard += "\nTEL;WORK:" + vCard_temp;
                                else
                                if (phone_type_temp.equals("4"))
                                    //传真
                                    vCard += "\nTEL;WORK;FAX:" + vCard_temp;
                                else
                                if (phone_type_temp.equals("5"))
                                    //工作、家庭
                                    vCard += "\nTEL;WORK;HOME:" + vCard_temp;
                                else
                                    vCard += "\nTEL:" + vCard_temp;
                            }
                            //关闭cursor
                            phones.close();
                        }

                        ///////////////////////////////
                        //是否有地址
                        if (Boolean.parseBoolean(hasPhoneFlag ? "true" : "false"))
                        {
                            //查找
                            String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                    ContactsContract.Data.MIMETYPE + " = ?";
                            // Same selection as the organization query, but for postal address
                            // rows.
                            String[] params = new String[] {id,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

                            Cursor addressCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                    null, where, params, null);

                            while (addressCursor.moveToNext()) {
                                //国家
                                String country = addressCursor.getString(addressCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                //区域
                                String region = addressCursor.getString(addressCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                //城市
                                String city = addressCursor.getString(addressCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                //邮政编码
                                String postCode = addressCursor.getString(addressCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                //街道
                                String street = addressCursor.getString(addressCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                //信箱
                                String poBox = addressCursor.getString(addressCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                                //地址类型：家庭、办公室、其他
                                String addressType = addressCursor.getString(addressCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                                // Only address types 1 and 2 are written; other types are read but
                                // skipped. The parts are joined with no separator, and a null part
                                // adds nothing.
                                if (addressType.equals("1"))
                                {
                                    // 地址
                                    vCard += "\nADR;HOME:"
                                            + (country == null ? "" : country)
                                            + (region == null ? "" : region)
                                            + (city == null ? "" : city)
                                            + (street == null ? "" : street)
                                            + (poBox == null ? "" : poBox)
                                            + (postCode == null ? "" : postCode);
                                } else
                                if (addressType.equals("2"))
                                {
                                    // 地址
                                    vCard += "\nADR;WORK:"
                                            + (country == null ? "" : country)
                                            + (region == null ? "" : region)
                                            + (city == null ? "" : city)
                                            + (street == null ? "" : street)
                                            + (poBox == null ? "" : poBox)
                                            + (postCode == null ? "" : postCode);
                                }
                            }

                            //关闭cursor
                            addressCursor.close();
                        }

                        //////////////////////////////////////
                        //是否有网址
                        if (Boolean.parseBoolean(hasPhoneFlag ? "true" : "false"))
                        {
                        //查找
                                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                        ContactsContract.Data.MIMETYPE + " = ?";
                                // Same selection again, for website rows.
                                String[] params = new String[] {id,
                                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};

                                Cursor webCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                        null, where, params, null);

                                // Every website row adds a URL line; the type column is read but
                                // does not change the output.
                                while (webCursor.moveToNext()) {
                                    String website = webCursor.getString(webCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Website.URL));

                                    // 类型
                                    String type = webCursor.getString(webCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Website.TYPE));

                                    // 网址

                                    vCard += "\nURL:" + website;
                            }

                            //关闭cursor
                            webCursor.close();
                        }

                        ///////////////////////////////
                        //是否是邮件
                        if (Boolean.parseBoolean(hasPhoneFlag ? "true" : "false"))
                        {
                            //根据Email类中的CONTACT_ID查找邮件
                            Cursor emails = this.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{id},
                                    null
                            );

                            // Email rows are looked up by contact id alone; each one adds an EMAIL
                            // line.
                            while (emails.moveToNext()) {
                                vCard_temp = emails.getString(emails.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Email.DATA));
                                String loc_temp = emails.getString(emails.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Email.TYPE));

                                // Type 1 gets HOME, type 2 gets WORK, and any other type gets a
                                // plain EMAIL line.
                                if (loc_temp.equals("1")){
                                    vCard += "\nEMAIL;HOME:" + vCard_temp;
                                } else if (loc_temp.equals("2")) {
                                    vCard += "\nEMAIL;WORK:" + vCard_temp;
                                } else {
                                    vCard += "\nEMAIL:" + vCard_temp;
                                }
                            }
                            //关闭cursor
                            emails.close();
                        }

                        ///////////////////////////////
                        //是否是Note
                        if (Boolean.parseBoolean(hasPhoneFlag ? "true" : "false"))
                        {

                            //获取备注信息
                            //查找
                                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                        ContactsContract.Data.MIMETYPE + " = ?";
                                String[] params = new String[] {id,
                                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};

                                Cursor noteCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                        null, where, params, null);

                                // Only the first note row is used, even if the contact has
                                // several.
                                if (noteCursor.moveToFirst()) {
                                    // 备注

                                    vCard += "\nNOTE:"
                                                + noteCursor.getString(noteCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Note.NOTE));
                                }
                                //关闭cursor
                                noteCursor.close();
                        }

                        ///////////////////////////////
                        //是否是IM
                        if (Boolean.parseBoolean(hasPhoneFlag ? "true" : "false"))
                        {
                            //获取即时通讯IM
                        // 查找
                        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                ContactsContract.Data.MIMETYPE + " = ?";
                        String[] params = new String[] {id,
                                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};

                        Cursor imCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                null, where, params, null);

                        // Each IM row has its own try, so one bad row is logged and skipped while
                        // the rest still add their lines.
                        while (imCursor.moveToNext()) {
                            try {
                                // 获取数据和类型
                                vCard_temp = imCursor.getString(imCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Im.DATA));
                                String loc_temp = imCursor.getString(imCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Im.PROTOCOL));

                                // The protocol code picks the X- field name; codes outside 0 to 7,
                                // including a custom protocol, use X-IM.
                                if (loc_temp.equals("0")){
                                    vCard += "\nX-AIM:" + vCard_temp;
                                }else if (loc_temp.equals("1")) {
                                    vCard += "\nX-WINDOWSLIVES:" + vCard_temp;
                                } else if (loc_temp.equals("2")) {
                                    vCard += "\nX-YAHOO:" + vCard_temp;
                                } else if (loc_temp.equals("3")) {
                                    vCard += "\nX-SKYPE:" + vCard_temp;
                                } else if (loc_temp.equals("4")) {
                                    vCard += "\nX-QQ:" + vCard_temp;
                                } else if (loc_temp.equals("5")) {
                                    vCard += "\nX-GOOGLETALK:" + vCard_temp;
                                } else if (loc_temp.equals("6")) {
                                    vCard += "\nX-ICQ:" + vCard_temp;
                                } else if (loc_temp.equals("7")) {
                                    vCard += "\nX-JABBER:" + vCard_temp;
                                } else {
                                    vCard += "\nX-IM:" + vCard_temp;
                                }
                            } catch (Exception ex) {
                                Log.e("PlayBarcode", classpublic.describeException(ex));
                            }
                        }
                        //关闭cursor
                        imCursor.close();
                        }
                    }
                    // The main cursor is closed after every section so that its id and flag stay
                    // usable up to this point.
                    cursor.close();
                        /////////////////////////////////////////////////////////

                        // 输出二维码显示
                        vCard += "\n" + "END:VCARD";
                        // Reuses the intent the picker returned, now aimed at PlayBarcodeResult,
                        // so it still carries the picked contact's data URI besides the new
                        // extras.
                        temp_command = "addressbook";
                        temp_value = vCard;

                        // 转向2维码结果
                        intent.setClass(this, PlayBarcodeResult.class);
                        intent.putExtra("command", temp_command);
                        intent.putExtra("value", temp_value);
                        startActivity(intent);
                } catch (Exception e) {
                }
            }
            break;
        // 短信二维码
        case 800:
            if (resultCode == Activity.RESULT_OK) {
                // As in the contact case, a missing intent returns early, so
                // super.onActivityResult is not reached.
                if (intent == null) {
                    return;
                }
                try {
                    Bundle bundle = intent.getExtras();
                    // 地址
                    final String str_temp_sms_receiver = bundle
                            .getString("str_receiver");
                    // 内容
                    final String str_temp_sms_content = bundle
                            .getString("str_contact");
                    temp_command = "sms";
                    // Builds "smsto:<receiver>:<content>", the layout sendSms parses; for receiver
                    // 123 and content "hi" this gives "smsto:123:hi".
                    temp_value = "smsto:" + str_temp_sms_receiver + ":"
                            + str_temp_sms_content;
                    // 转向2维码结果
                    intent.setClass(this, PlayBarcodeResult.class);
                    // Any failure while reading the extras or starting the screen is caught and
                    // nothing is shown.
                    intent.putExtra("command", temp_command);
                    intent.putExtra("value", temp_value);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            break;
        // WIFI二维码
        case 900:
            // The WIFI form's extras become a WIFI: string with S, T and P fields, the same fields
            // connectWifi reads back.
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null)
                    return;
                try {
                    Bundle bundle = intent.getExtras();
                    // WIFI帐号
                    String str_temp_wifi_name_1 = bundle
                            .getString("str_servername");
                    // 密码
                    String str_temp_wifi_pwd_1 = bundle
                            .getString("str_password");
                    // 验证方式
                    String str_temp_wifi_cipher_1 = bundle
                            .getString("str_type");

                    // The command is set before the branch because both branches send the same
                    // command and differ only in the value.
                    temp_command = "wifi";
                    intent.setClass(this, PlayBarcodeResult.class);
                    intent.putExtra("command", temp_command);
                    // A "nopass" network leaves out the P field: name Home gives
                    // "WIFI:S:Home;T:nopass;", while WPA with password abc gives
                    // "WIFI:S:Home;T:WPA;P:abc;".
                    if (str_temp_wifi_cipher_1.equals("nopass")) {
                        // 转向2维码结果
                        temp_value = "WIFI:S:" + str_temp_wifi_name_1 + ";T:"
                                + str_temp_wifi_cipher_1 + ";";
                        intent.putExtra("value", temp_value);
                    } else {
                        // 转向2维码结果
                        temp_value = "WIFI:S:" + str_temp_wifi_name_1 + ";T:"
                                + str_temp_wifi_cipher_1 + ";P:"
                                + str_temp_wifi_pwd_1 + ";";
                        intent.putExtra("value", temp_value);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            break;
        }

        // Reached after every case that does not return early; the early returns in the contact,
        // SMS and WIFI cases skip it.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
