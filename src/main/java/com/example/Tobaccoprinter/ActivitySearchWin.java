/*
 * Shows a searchable, sortable list of SmokeInfo records copied from Data.smokeData and prints the
 * tapped record's code through BuleToothPrinter. onCreate copies the data, loads print settings
 * from preferences into classGlobal, binds SearchAdapter, and registers a Bluetooth receiver that
 * closes the screen when the link drops. The text watcher and applyFilter both rebuild
 * filteredData and point the shared adapter at it. The four sort handlers reorder smokeData in
 * place, share one sortOrder toggle, and call applyFilter afterwards so the visible list follows
 * the new order. Each tap bumps a counter kept in the private file count.txt.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tools.ChangeActivityFunc;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class ActivitySearchWin extends Activity {
   public RelativeLayout dialogView;
    public ListView listView;
   public EditText searchEdit;
    /**
     * One adapter whose items field is switched between smokeData and filteredData, except when
     * applyFilter replaces it with a new adapter over smokeData.
     */
    public SearchAdapter ma;
    public BuleToothPrinter printer;
    /**
     * A single toggle shared by odf1 to odf4: 0 means the next sort is ascending, 1 descending,
     * whichever sort key is chosen.
     */
    public int sortOrder=0;
    /**
     * Holds its own copy of the records made in onCreate, so sorting in place does not reorder
     * Data.smokeData.
     */
    public ArrayList<SmokeInfo> smokeData = new ArrayList<>();
    public SmokeInfo selectedItem;
        public BluetoothReceiver bluetoothReceiver; // 广播接收器实例

    public int printMode = 1; // 打印模式，由 jiagexiugai 配置决定
    public String keyword = ""; // 当前筛选关键词
    /**
     * It is empty both after applyFilter sees an empty keyword and when no record matches; the
     * click handler treats empty as "index into smokeData".
     */
    public ArrayList<SmokeInfo> filteredData = new ArrayList<>(); // 筛选后的卷烟数据列表
    
    /**
     * 将字符串写入应用私有文件
     */
    public void writeFile(String fileName,String write_str){
        try{
            
            // MODE_PRIVATE replaces any existing contents. Exceptions are printed and swallowed,
            // so callers cannot tell whether the write happened.
            FileOutputStream fout = openFileOutput(fileName,Context.MODE_PRIVATE);
            // Uses the platform default charset, while incrementCount reads back as UTF-8; the
            // digits it stores encode the same either way.
            byte[] bytes = write_str.getBytes();
            fout.write(bytes);
            fout.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Registered for six Bluetooth actions in onCreate, but it reacts only to ACL disconnection
     * and ignores the rest.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // 检测到蓝牙断开事件
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // 1. 弹出 Toast 提示
                Toast.makeText(ActivitySearchWin.this, "蓝牙连接丢失!", Toast.LENGTH_LONG).show();

                // 2. 关闭当前 Activity
                // 这行代码会触发系统调用 onDestroy()
                ActivitySearchWin.this.finish(); 
            }
        }
    }

    /**
     * Runs after every sort so the list shown reflects the new order of smokeData.
     */
    public final void applyFilter() {
        // 关键词为空时，恢复全部数据
        if(keyword == null || "".equals(keyword)) {
            filteredData.clear();
            // The empty-keyword path builds a fresh adapter bound directly to smokeData instead of
            // reusing ma, so the full sorted list is shown.
            ma = new SearchAdapter(ActivitySearchWin.this, smokeData);
            ma.notifyDataSetChanged();
            listView.setAdapter(ma);
        } else {
            // 筛选所有含关键词的数据（按编号/拼音/简拼/名称）
            filteredData.clear();
            // Each field is upper-cased before matching, and keyword is already upper-cased by the
            // watcher. For example, keyword "ZH" matches a pinyin of "zhonghua".
            for(SmokeInfo item : smokeData) {
                // 匹配规则：编号/拼音/简拼/名称 任意含有关键词
                if(item.getCode().toUpperCase().contains(keyword) 
                   || item.getPinyin().toUpperCase().contains(keyword) 
                   || item.getSpell().toUpperCase().contains(keyword) 
                   || item.getName().toUpperCase().contains(keyword)) {
                    filteredData.add(item);
                }
            }
            // 刷新适配器
            ma.items = filteredData;
            ma.notifyDataSetChanged();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
setContentView(R.layout.activity_main8);
  
   listView = findViewById(R.id.lv);
   searchEdit = findViewById(R.id.searchEdit);
   LayoutInflater inflater = LayoutInflater.from(ActivitySearchWin.this);
   dialogView = (RelativeLayout) inflater.inflate(R.layout.settings_layout, null);
   Dialog dialog;
   dialog = new Dialog(ActivitySearchWin.this, R.style.MyDialog);
   dialog.setContentView(dialogView);
   // If no records were imported, the else branch shows a toast and leaves the screen without
   // binding the list or registering the receiver.
   if(Data.smokeData!=null&&Data.smokeData.size()>0){
       // Copies references only, so the SmokeInfo objects are shared with Data.smokeData but their
       // order is independent.
       smokeData=new ArrayList<SmokeInfo>();
       for(int i=0;i<Data.smokeData.size();i++){
           smokeData.add(Data.smokeData.get(i));
       }

//读取全局配置，设置全局共享配置变量
                   int pagersize = classpublic.getIntPref(this, "papertype");
                    // Each branch writes back the value it just read, so values 0 to 4 are stored
                    // again unchanged and anything else is left as is.
                    if (pagersize == 0) {
                        classpublic.putIntPref(this, "papertype", 0);
                    } else if (pagersize == 1) {
                        classpublic.putIntPref(this, "papertype", 1);
                    } else if (pagersize == 2) {
                        classpublic.putIntPref(this, "papertype", 2);
                    } else if (pagersize == 3) {
                        classpublic.putIntPref(this, "papertype", 3);
                    } else if (pagersize == 4) {
                        classpublic.putIntPref(this, "papertype", 4);
                    }
                    int pagerdensity = classpublic.getIntPref(this, "setPrintDesity");
                    // Only densities 0 to 17 are accepted. Any other stored value leaves
                    // classGlobal.selectedOffset at whatever it already held.
                    if (pagerdensity >= 0 && pagerdensity < 18) {
                        classGlobal.selectedOffset = pagerdensity;
                    }
                    int pagerspeed = classpublic.getIntPref(this, "setPrintSpeed");
                    // Speeds 0 to 3 go to selectedIndex and printprice 0 or 1 goes to fontMode.
                    // Values outside those ranges leave the globals unchanged.
                    if (pagerspeed >= 0 && pagerspeed < 4) {
                        classGlobal.selectedIndex = pagerspeed;
                    }
                    int printprice = classpublic.getIntPref(this, "printprice");
                    if (printprice >= 0 && printprice < 2) {
                        classGlobal.fontMode = printprice;
                    }
       // The adapter starts over the full list; filtering later swaps its items.
       ma=new SearchAdapter(ActivitySearchWin.this, smokeData);
       
       ma.notifyDataSetChanged();
       listView.setAdapter(ma);
       printer=new BuleToothPrinter(this);
       // Created in onCreate, so the handler is bound to the main thread's Looper.
       printer.handler = new Handler();
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                           // 用标记记录打印状态，避免重复发送打印数据
                                    if (classGlobal.isConnected == true) {
                                         // classGlobal.isConnected acts as a busy flag here, so a
                                         // tap while it is set only shows this toast.
                                         Toast.makeText(ActivitySearchWin.this, "打印机正忙，请稍后再试！", Toast.LENGTH_LONG).show();
                                        return;
                                    } else {

                                        // Set before picking the record and printing, and cleared
                                        // once printScannedItem returns. The record comes from the
                                        // row view's tag, which is used as an index into
                                        // filteredData when that list is non-empty, otherwise into
                                        // smokeData.
                                        classGlobal.isConnected = true;

                                        
                                        // 根据筛选列表/全部列表，取当前点击项
                                        selectedItem = filteredData.size() > 0 ? filteredData.get((int) view.getTag()) : smokeData.get((int) view.getTag());
                                        
                                        final int printPattern = printMode;
                                        
    // The counter is bumped before the print call, whatever the print outcome.
    incrementCount(ActivitySearchWin.this);
    // 调用打印方法
        if (printPattern == 0) {
            // printMode 0 sends mode 1 to the printer, and any other printMode sends mode 2.
            printer.printScannedItem(ActivitySearchWin.this, selectedItem.getCode(), 1);
        } 
        else {
            printer.printScannedItem(ActivitySearchWin.this, selectedItem.getCode(), 2);
        }
    // Cleared after the call returns, so the flag only blocks taps that arrive while
    // printScannedItem is still running.
    classGlobal.isConnected = false;

}                              
                            }
                        });
        
        // Attached after ma exists, because onTextChanged writes to ma.items.
        searchEdit.addTextChangedListener(textWatcher);

		//动态注册接收器接收蓝牙广播，监听蓝牙断开的广播消息
    try{
        // If registration throws, the exception is ignored and bluetoothReceiver stays non-null
        // though unregistered. onDestroy's catch of IllegalArgumentException covers the resulting
        // unregister failure.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // 1. 初始化接收器实例
        bluetoothReceiver = new BluetoothReceiver();
        // 2. 注册接收器
        registerReceiver(bluetoothReceiver, filter);
    }catch(Exception ex){
        }
       // A stored value of 1 gives printMode 1. Any other value, including an unset preference,
       // gives 0, replacing the field's default.
       int i = classpublic.getIntPref(this, "jiagexiugai");
       if (i == 1) {
           printMode = 1;
       } else {
           printMode = 0;
       }
   } else {
       // Reached when Data.smokeData is null or empty.
       Toast.makeText(this,"对不起,没有导入数据,请刷新数据!",Toast.LENGTH_LONG).show();
       ChangeActivityFunc.finishActivity(ActivitySearchWin.this);
   }
    }
   /**
    * A field initializer, so the watcher exists before onCreate attaches it.
    */
   public TextWatcher textWatcher=new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4){

            }
        @Override
        public void onTextChanged(CharSequence p1, int p2, int p3, int p4){
// Empty text gives keyword "", which every string contains, so filteredData becomes a full copy.
// applyFilter, by contrast, clears filteredData for the same keyword.
keyword = p1.toString().toUpperCase(); // 实时获取关键词
// 按编号/拼音/简拼/名称筛选
filteredData.clear();
for(SmokeInfo item : smokeData) {
    if(item.getCode().toUpperCase().contains(keyword)
       || item.getPinyin().toUpperCase().contains(keyword)
       || item.getSpell().toUpperCase().contains(keyword)
       || item.getName().toUpperCase().contains(keyword)) {
        filteredData.add(item);
    }
}
// ma.items now refers to filteredData itself, so any later clear of filteredData also empties what
// the adapter shows.
ma.items = filteredData;
ma.notifyDataSetChanged();
        }
        @Override
        public void afterTextChanged(Editable p1){

            }
    };
    public void handle_clear_edittext(View view) {
        // Setting empty text fires onTextChanged, which refilters with an empty keyword.
        searchEdit.setText("");
    }
/**
 * Toggles between ascending and descending price. With fewer than two records it returns before
 * sorting, leaving sortOrder unchanged.
 */
public void odf1(View view){
    // 确保列表有数据，避免空指针
            if (smokeData == null || smokeData.size() < 2) {
            return;


        }
        
        if (sortOrder == 0) {
            // 按价格升序排序
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    // Any exception in this block, in practice a NumberFormatException from
                    // BigDecimal on text such as "abc", falls through to compareUnparsedPrice.
                    try {
                        // 1. 空值保护：处理对象/价格为空的情况，避免空指针
                        if (o1 == null || o2 == null) {
                            // A null record counts as greater, so null records sort to the end.
                            return (o1 == null && o2 == null) ? 0 : (o1 == null ? 1 : -1);
                        }
                        String price1Str = o1.getPrice();
                        String price2Str = o2.getPrice();
                        if (price1Str == null || price2Str == null) {
                            return (price1Str == null && price2Str == null) ? 0 : 
                                   (price1Str == null ? 1 : -1); // 空价格排到末尾
                        }

                        // 2. 格式校验：过滤空价格，避免BigDecimal解析异常
                        price1Str = price1Str.trim();
                        price2Str = price2Str.trim();
                        if (price1Str.isEmpty() || price2Str.isEmpty()) {
                            return (price1Str.isEmpty() && price2Str.isEmpty()) ? 0 : 
                                   (price1Str.isEmpty() ? 1 : -1); // 空字符串排到末尾
                        }
            
                        // 3. 按BigDecimal比较价格
                        BigDecimal bd1 = new BigDecimal(price1Str);
                        BigDecimal bd2 = new BigDecimal(price2Str);
                        // BigDecimal.compareTo ignores scale: "12.5" against "12.50" gives 0, so
                        // the tie is settled by name, then code.
                        int priceCompare = bd1.compareTo(bd2);
                        
                        // 价格相同时依次按名称、编号排序
                        if (priceCompare != 0) {
                            return priceCompare;
                        } else {
                            String name1 = o1.getName();
                            String name2 = o2.getName();
                            if (name1 != null && name2 != null) {
                                // String.compareTo orders by UTF-16 code unit, not by locale rules
                                // as in odf2.
                                int nameCompare = name1.compareTo(name2);
                                if (nameCompare != 0) {
                                    return nameCompare;
                                } else {
                                    String code1 = o1.getCode();
                                    String code2 = o2.getCode();
                                    if (code1 != null && code2 != null) {
                                        return code1.compareTo(code2);
                                    } else {
                                        return (code1 == null && code2 == null) ? 0 :
                                               (code1 == null ? 1 : -1);
                                    }
                                }
                            } else {
                                return (name1 == null && name2 == null) ? 0 : 
                                       (name1 == null ? 1 : -1);
                            }
                        }
                    } catch (Exception e) {
                        // 兜底：捕获所有解析异常，避免崩溃
                        return compareUnparsedPrice(o1, o2);
                    }
                }
            });

           

            // Flips the shared toggle, so the next tap on any sort handler sorts descending.
            sortOrder = 1;
        } else {
            // 按价格降序排序
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    try {
                        // 1. 空值保护：处理对象/价格为空的情况，避免空指针
                        if (o1 == null || o2 == null) {
                            // Null checks are not reversed in the descending comparator, so null
                            // records, null prices and blank prices still go last.
                            return (o1 == null && o2 == null) ? 0 : (o1 == null ? 1 : -1);
                        }
                        String price1Str = o1.getPrice();
                        String price2Str = o2.getPrice();
                        if (price1Str == null || price2Str == null) {
                            return (price1Str == null && price2Str == null) ? 0 : 
                                   (price1Str == null ? 1 : -1); // 空价格排到末尾
                        }

                        // 2. 格式校验：过滤空价格，避免BigDecimal解析异常
                        price1Str = price1Str.trim();
                        price2Str = price2Str.trim();
                        if (price1Str.isEmpty() || price2Str.isEmpty()) {
                            return (price1Str.isEmpty() && price2Str.isEmpty()) ? 0 : 
                                   (price1Str.isEmpty() ? 1 : -1); // 空字符串排到末尾
                        }
            
                        // 3. 反向比较价格，确保价格大的排前面
                        BigDecimal bd1 = new BigDecimal(price1Str);
                        BigDecimal bd2 = new BigDecimal(price2Str);
                        int priceCompare = bd2.compareTo(bd1); // 反向比较，实现降序					
						// 价格相同时依次按名称、编号排序
                        if (priceCompare != 0) {
                            return priceCompare;
                        } else {
                            // 价格相同时按名称（降序）
                            String name1 = o1.getName();
                            String name2 = o2.getName();
                            if (name1 != null && name2 != null) {
                                int nameCompare = name2.compareTo(name1); // 反向，匹配降序
                                if (nameCompare != 0) {
                                    return nameCompare;
                                } else {
                                    // 名称相同时按编号（降序）
                                    String code1 = o1.getCode();
                                    String code2 = o2.getCode();
                                    if (code1 != null && code2 != null) {
                                        return code2.compareTo(code1); // 反向，匹配降序
                                    } else {
                                        return (code1 == null && code2 == null) ? 0 :
                                               (code1 == null ? 1 : -1);
                                    }
                                }
                            } else {
                                return (name1 == null && name2 == null) ? 0 : 
                                       (name1 == null ? 1 : -1);
                            }
                        }
                    } catch (Exception e) {
                        // 兜底：捕获所有解析异常，避免崩溃
                        return compareUnparsedPrice(o1, o2);
                    }
                }
            });
            // The next tap on any sort handler will sort ascending.
            sortOrder = 0;
        }
        // Refreshes the list: the full list if no keyword is set, otherwise filteredData rebuilt
        // in the new order.
        applyFilter();

}
    /**
     * Sorts by name using a Collator for Locale.CHINA, which applies that locale's collation rules
     * rather than raw code-unit order.
     */
    public void odf2(View view){
        // 确保列表有数据，避免空指针
        if (smokeData == null || smokeData.size() < 2) {
            return;
        }
        
        // 获取中文区域排序器
        final Collator collator = Collator.getInstance(Locale.CHINA);
        
        if (sortOrder == 0) {
            // 升序排序 - 按名称
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    try {
                        // A null name makes the collator throw. The catch then returns -1, placing
                        // o1 first.
                        return collator.compare(o1.getName(), o2.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            });
            sortOrder = 1;
        } else {
            // 降序排序 - 按名称
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    try {
                        // Arguments are swapped for descending order. On an exception the fallback
                        // returns 1, placing o2 first.
                        return collator.compare(o2.getName(), o1.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 1;
                    }
                }
            });
            sortOrder = 0;
        }
        // 刷新列表
        applyFilter();
    }
    /**
     * Same toggle scheme as odf2, keyed on specification instead of name.
     */
    public void odf3(View view){
    
    // 确保列表有数据，避免空指针
            if (smokeData == null || smokeData.size() < 2) {
            return;
        }
        
        // 获取中文区域排序器
        final Collator collator = Collator.getInstance(Locale.CHINA);
        
        if (sortOrder == 0) {
            // 升序排序 - 按规格
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    try {
                        return collator.compare(o1.getSpecification(), o2.getSpecification());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            });
            sortOrder = 1;
        } else {
            // 降序排序 - 按规格
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    try {

                        return collator.compare(o2.getSpecification(), o1.getSpecification());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 1;
                    }
                }
            });
            sortOrder = 0;
        }
    
    applyFilter();

}
    /**
     * Sorts by code with String.compareTo, so "10" comes before "9" because '1' is less than '9'.
     */
    public void odf4(View view){
    
    // 确保列表有数据，避免空指针
            if (smokeData == null || smokeData.size() < 2) {
            return;
        }
        
        if (sortOrder == 0) {
            // 升序排序 - 按编号
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    try {

                        // A null code on o1 throws NullPointerException, which is caught and
                        // returns -1.
                        return o1.getCode().compareTo(o2.getCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            });
            sortOrder = 1;
        } else {
            // 降序排序 - 按编号
            Collections.sort(smokeData, new Comparator<SmokeInfo>() {
                @Override
                public int compare(SmokeInfo o1, SmokeInfo o2) {
                    try {

                        return o2.getCode().compareTo(o1.getCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 1;
                    }
                }
            });
            sortOrder = 0;
        }
        
        applyFilter();
    }

    /**
     * Unregisters the receiver at most once, since bluetoothReceiver is nulled after success. An
     * IllegalArgumentException, such as when registration failed in onCreate, is logged instead of
     * crashing.
     */
    @Override
    public void onDestroy() {
        // 防御性检查，避免重复注销导致闪退
        try {
            if (bluetoothReceiver != null) {
                // 只有当接收器存在时，才执行注销
                unregisterReceiver(bluetoothReceiver);
                // 注销后将其设置为 null，防止重复注销
                bluetoothReceiver = null; 
            }
        } catch (IllegalArgumentException e) {
            // 捕获 Exception 并打印日志，而不是让应用闪退
            android.util.Log.w("ActivitySearchWin", "Receiver already unregistered or was null", e);
        }
        
        // Called last, after the receiver has been released.
        super.onDestroy();
    }
    
        
    /**
     * 打印计数：读取 count.txt 中的数值并加一后写回
     */
public static void incrementCount(ActivitySearchWin win){
                        // Stays empty if the read fails, which the next block turns into "1".
                        String str = "";
					
					try {
						// For a local file, available() gives the remaining size, so the whole
						// file is read into one buffer.
						FileInputStream in = win.openFileInput("count.txt");
						int len = in.available();
						byte[] buffer = new byte[len];
						in.read(buffer);
						str = EncodingUtils.getString(buffer, "UTF-8");
				
						in.close();
                    }catch (Exception e) {

						try{
							// str stays "", so the next block writes "1". The first counted
							// print therefore leaves 1.
							win.writeFile("count.txt","0");
						}catch (Exception e1) {
							
						    // writeFile already catches its own exceptions, so this handler only
						    // runs if the call itself throws.
						    e1.printStackTrace();
						    return;
						}
					   }
					try{
						String str1 = null;
                        // An empty string comes from a missing or empty file.
                        if(str.equals("")){
                            str1 = "1";
                        }else{
                        // For example, "41" becomes "42". Non-numeric content or surrounding
                        // whitespace makes parseInt throw, which is caught and leaves the file
                        // unchanged. A stored 2147483647 wraps to -2147483648.
                        str1=String.valueOf(Integer.parseInt(str)+1);
                        }
					
							// Overwrites the file with the new count.
							win.writeFile("count.txt",str1);
						
					}catch (Exception e){
						e.printStackTrace();
					}
}

    /**
     * Non-numeric prices go after numeric ones; two non-numeric prices compare as text.
     */
    private static int compareUnparsedPrice(SmokeInfo o1, SmokeInfo o2) {
        // Reached only from the price comparators' catch, after both prices were checked to be
        // non-null and non-blank, so trim() here sees non-null strings.
        String p1 = o1.getPrice().trim();
        String p2 = o2.getPrice().trim();
        boolean ok1 = isPrice(p1);
        boolean ok2 = isPrice(p2);
        // A parseable price sorts before an unparseable one. For example, o1 "abc" against o2 "10"
        // gives 1, so "abc" goes after "10" in both sort directions.
        if (ok1 != ok2) {
            return ok1 ? -1 : 1;
        }
        // Two unparseable prices compare as text by code unit, in ascending order even when the
        // caller sorts descending.
        return p1.compareTo(p2);
    }

    /**
     * Accepts any text BigDecimal can parse, including forms such as "1e3" and "-0.5".
     */
    private static boolean isPrice(String s) {
        try {
            new BigDecimal(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
}
