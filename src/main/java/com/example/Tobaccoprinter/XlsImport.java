/*
 * Lets the user map seven fixed product fields to header columns of one spreadsheet sheet, then
 * imports every data row in the background. An intent extra supplies a config map whose sheets,
 * headers, filename and uri entries drive every step. onCreate shows the first sheet and builds
 * the mapping list. Tapping a row picks a header for that field, selsheet swaps sheets while
 * caching each sheet's mapping, and importData starts a thread running getXlsx. getXlsx reads rows
 * with Apache POI, saves them and reports back on the UI thread. The column table and sheetIndex
 * carry the mapping between these steps.
 */
package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Each sheet label in the UI is the sheet name plus two spaces and '>'. getSheetHeaders and
 * selsheet recover the sheet index by matching that exact text.
 */
@SuppressLint({"WrongConstant"})
public class XlsImport extends Activity
{
    // Excel處理庫初始化狀態
    private static boolean poiInitialized = false;
    // Both flags are set once in the static block. getXlsx refuses to run unless poiInitialized is
    // true and the failure flag is false.
    private static boolean poiInitializationFailed = false;
    
    // 靜態初始化塊，在類加載時初始化POI庫
    static {
        // Loading these POI classes when XlsImport is first loaded makes a missing library show up
        // before any file is opened.
        try {
            // 預熱POI庫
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
    
    public HashMap<String, Object> config;
    private AlertDialog progressDialog; // 進度對話框

    private ListView list1;
    private MyAdapter listAdapter;
    // Holds one map per mapping row, with c1 as the field label and c2 as the chosen header;
    // list_init rebuilds it.
    private List<Map<String, Object>> list;
    public TextView sheet;
    // Holds seven rows of {field label, chosen header}. The row order fixes which SmokeInfo setter
    // getXlsx feeds, so index 1 is the required name field that importData checks.
    public String[][] column;
    // Holds a mapping snapshot per sheet under keys such as sheet0. The starting mapping is kept
    // under sheet999 and serves as the default for sheets never visited.
    public Map configCache;

    public XlsImport()
    {
        this.config = null;
        this.list = null;
        this.column = new String[][] {{"条码",""},{"品名",""},{"产地",""},{"规格",""},{"单位",""},{"分类",""},{"价格",""}};
        this.sheetIndex = 0;
        this.configCache = new HashMap();
        // Opens a single-choice dialog of the current sheet's headers. Picking one stores it for
        // the tapped row and rebuilds the list.
        this.onItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                try {
                    // getSheetHeaders returns null when the label matches no sheet, so the chooser
                    // falls back to an empty list.
                    String[] header = XlsImport.this.getSheetHeaders();
                    if(null==header)header=new String[0];
                    final String[] finalHeader = header;
                    // The chooser preselects the header already mapped for this row, or the first
                    // header when none matches.
                    new AlertDialog.Builder(XlsImport.this).setTitle("请选择").setIcon(R.drawable.ic_launcher).setSingleChoiceItems(header,XlsImport.this.getIndex(position,header),new DialogInterface.OnClickListener()
                    {
                        //单选选中后响应
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // position serves as both the list row and the column row, because
                            // list_init adds one list item per column entry, in order.
                            XlsImport.this.column[position][1]=finalHeader[which];
                            XlsImport.this.list_init();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    // Returns the position of the row's mapped header in the given array, or 0 when it is absent,
    // so an unset field preselects the first header.
    private int getIndex(int i,String[] header)
    {
        String s=this.column[i][1];
        for(int j=0;j<header.length;j++)
        {
            if(s.equals(header[j]))
            {
                return j;
            }
        }
        return 0;
    }
    // Finds the sheet whose label matches the sheet view and returns its header names with null
    // entries dropped. For headers {A, null, C} it returns {A, C}, and it returns null if no sheet
    // matches.
    private String[] getSheetHeaders()
    {
        String s=this.sheet.getText().toString();
        String[] sheets=(String[]) this.config.get("sheets");
        for(int i=0;i<sheets.length;i++)
        {
            if(s.equals(sheets[i]+"  >"))
            {
                String[][] headers=(String[][])this.config.get("headers");
                //从数组中排除空行
                ArrayList header_al=new ArrayList();
                for(int j=0;j<headers[i].length;j++)
                {
                    if(headers[i][j]!=null)header_al.add(headers[i][j].toString());
                }
                String[] header=new String[0];
                header=(String[])header_al.toArray(header);
                return header;
            }
        }
        return null;
    }
    // Runs on the worker thread that importData starts, and sheetIndex must be a valid sheet
    // position. Exceptions not caught here pass to that caller, which reports them.
    private void getXlsx(Uri uri, final int sheetIndex) throws Exception
    {
        // 檢查POI庫是否初始化成功
        if (poiInitializationFailed) {
            throw new Exception("Excel处理库初始化失败，请重启应用后重试");
        }
        if (!poiInitialized) {
            throw new Exception("Excel处理库未正确初始化，请重启应用");
        }
        
        // Only the path part of the uri is used, so it must name a local file.
        File file = new File(uri.getPath());
        ArrayList<SmokeInfo> smokeList = new ArrayList<>();
        InputStream inputStream = null;
        Workbook workbook = null;
        
        try {
            inputStream = new FileInputStream(file);
            
            // 使用Apache POI WorkbookFactory創建Workbook對象
            // 自動識別文件格式並選擇合適的實現類
            try {
                workbook = WorkbookFactory.create(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
                // The message is chosen from the path's ending, compared case-insensitively. A
                // path ending in xls gets the .xls message, and any other path gets the .xlsx one.
                if (uri.getPath().toLowerCase().endsWith("xls")) {
                    throw new IOException("无法打开.xls文件，请检查文件是否损坏");
                } else {
                    throw new IOException("无法打开.xlsx文件，请检查文件是否损坏或格式是否正确");
                }
            }
            
            // 獲取指定的Sheet頁
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            
            // 獲取總行數進行性能估算
            int totalRows = sheet.getPhysicalNumberOfRows();
            // This is only a warning: sheets above 5000 rows are still imported in full.
            if (totalRows > 5000) {
                // 在UI線程顯示警告
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(XlsImport.this, "检测到"+totalRows+"行数据，导入可能需要较长时间", Toast.LENGTH_LONG).show();
                    }
                });
            }
            
            // 創建公式計算器以評估公式結果
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            
            // 表頭名映射到列下標
            String[] configuredHeaders = ((String[][]) XlsImport.this.config.get("headers"))[sheetIndex];
            // Keys are the configured header names, and values are their positions in the
            // unfiltered header array, which getCellAsString then uses as cell indexes. Null
            // entries therefore keep later positions aligned, and when a name repeats, the last
            // position wins.
            Map<String, Integer> headerIndexMap = new HashMap<>();
            for (int i = 0; i < configuredHeaders.length; i++) {
                headerIndexMap.put(configuredHeaders[i], i); // key=字段名 value=列下標
            }
            
            // Row 0 is treated as the header row and skipped, and missing rows are skipped too.
            // getLastRowNum is inclusive, so the loop reaches the last row.
            for (int rowIndex = 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) // 從第二行開始
            {
                Row row = sheet.getRow(rowIndex);
                if (row == null) continue;
                
                SmokeInfo smoke = new SmokeInfo();
                row.getPhysicalNumberOfCells();
                Integer index;
                // 條碼
                index = headerIndexMap.get(XlsImport.this.column[0][1]);
                // A field whose chosen header is not in the map gets no setter call, so that
                // SmokeInfo field keeps its initial state.
                if (index != null)
                    smoke.setCode(getCellAsString(row, index, evaluator));
                // 品名
                index = headerIndexMap.get(XlsImport.this.column[1][1]);
                if (index != null)
                    smoke.setName(getCellAsString(row, index, evaluator));
                // 產地
                index = headerIndexMap.get(XlsImport.this.column[2][1]);
                if (index != null)
                    smoke.setMadeaddress(getCellAsString(row, index, evaluator));
                // 規格
                index = headerIndexMap.get(XlsImport.this.column[3][1]);
                if (index != null)
                    smoke.setSpecification(getCellAsString(row, index, evaluator));
                // 單位
                index = headerIndexMap.get(XlsImport.this.column[4][1]);
                if (index != null)
                    smoke.setUnit(getCellAsString(row, index, evaluator));
                // 分類
                index = headerIndexMap.get(XlsImport.this.column[5][1]);
                if (index != null)
                    smoke.settype(getCellAsString(row, index, evaluator));
                // 價格
                index = headerIndexMap.get(XlsImport.this.column[6][1]);
                if (index != null)
                    smoke.setPrice(getCellAsString(row, index, evaluator));
                
                // 設置默认值
                smoke.setIndex("0");
                // Together with setIndex above, these SmokeInfo fields have no source column and
                // are set to the string 0 for every row.
                smoke.setPinyin("0");
                smoke.setSpell("0");
                smoke.setjiaoyou("0");
                smoke.settiaoprice("0");
                smoke.settiaocode("0");
                smoke.settiaounit("0");
                smokeList.add(smoke);
                
                // 每處理500行向UI線程投遞一次
                if (rowIndex % 500 == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            
        } finally {
            // 確保資源被正確關閉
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
        // The finally block has already closed the workbook and stream before the rows are saved.
        // The size of the returned collection decides which message is shown.
        Data.smokeData = SaveToSdcard.write_to_database(XlsImport.this, smokeList);
        final int count = Data.smokeData.size();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The dialog is dismissed on the UI thread. On success the activity also
                    // finishes, while a count of zero keeps it open with a failure message.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if (count > 0) {
                    Toast.makeText(XlsImport.this, "数据导入成功，共导入 " + count + " 条记录", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(XlsImport.this, "对不起,数据导入失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void list_init()
    {
        try {
            Map<String, Object> item=null;
            // A fresh list and adapter are built on every call, so after any change to column the
            // view shows the new mapping.
            list=new ArrayList();
            for(int i=0;i<column.length;i++)
            {
                item=new HashMap();
                item=new HashMap<String, Object>();
                item.put("c1", column[i][0]);
                item.put("c2", column[i][1]);
                list.add(item);
            }
            listAdapter = new MyAdapter(this, list);
            list1.setAdapter(listAdapter); // 为ListView绑定适配器
            list1.setOnItemClickListener(onItemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void back1(View view)
    {
        finish();
    }
    
    /**
     * 从单元格获取字符串值，处理各种数据类型和公式
     */
    public String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        // value starts empty, so null cells, null evaluation results and FORMULA, ERROR or
        // unlisted types all yield the empty string.
        String value = "";
        try {
            Cell cell = row.getCell(c);
            if (cell == null) return "";
            
            // 评估公式单元格以获取计算结果
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            // evaluate computes a formula cell's result and returns plain cells' values as they
            // are, so the switch sees the computed type.
            if (cellValue == null) return "";
            
            // 根据单元格类型处理
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    // Booleans become true or false.
                    value = value + cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // Date-formatted numbers print in dd/MM/yy form. Other whole numbers lose the
                    // decimal point, so 42.0 becomes 42, while fractions keep it, so 3.5 stays
                    // 3.5. Infinite values also equal their floor, so the infinity check sends
                    // them down the decimal path.
                    if (DateUtil.isCellDateFormatted(cell)) {
                        // 处理日期类型
                        double date = cellValue.getNumberValue(); // 从POI获取日期数值
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                        value = sdf.format(DateUtil.getJavaDate(date));
                    } else if (numericValue == Math.floor(numericValue) && !Double.isInfinite(numericValue)) {
                        // 整数
                        long l = (long) numericValue;
                        value = String.valueOf(l);
                    } else {
                        // 浮点数
                        value = String.valueOf(numericValue);
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = value + cellValue.getStringValue();
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    // 这种情况在使用FormulaEvaluator后不应该出现
                    // 但为了安全起见，如果出现则返回空值而不是错误
                    break;
                case Cell.CELL_TYPE_BLANK:
                    value = "";
                    break;
                case Cell.CELL_TYPE_ERROR:
                    // 单元格错误时返回空值
                    break;
            }
        } catch (NullPointerException e) {
            // Only a NullPointerException is caught here; it is printed, and whatever value holds
            // at that point is returned.
            e.printStackTrace();
        }
        return value;
    }
    public void importData(View view)
    {
        // Only the name mapping is required. A null or empty header there stops the import before
        // any dialog or thread starts.
        if(this.column[1][1]==null||"".equals(this.column[1][1]))
        {
            Toast.makeText(this, "品名未设置", Toast.LENGTH_LONG).show();
            return;
        }
        
        // 显示导入进度指示
        progressDialog = new AlertDialog.Builder(this)
            .setTitle("正在导入")
            .setMessage("正在导入Excel数据，请稍候...\n\n大文件可能需要较长时间，请耐心等待。")
            .setCancelable(false)
            .create();
        // The dialog cannot be cancelled, so it stays up until getXlsx finishes or the failure
        // handler below dismisses it.
        progressDialog.show();
        
        // 在后台线程执行导入操作
        final String filePath = (String) config.get("uri");
        // sheetIndex is copied before the thread starts, so a later sheet switch cannot change
        // which sheet this import reads.
        final int currentSheetIndex = this.sheetIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 调用XLSX导入方法
                    getXlsx(Uri.fromFile(new File(filePath)), currentSheetIndex);
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏进度指示
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // 显示错误信息
                            try {
                                // An exception with no message gets a generic text; otherwise its
                                // message is appended, so the IOException text from getXlsx
                                // reaches the user.
                                String errorMessage = e.getMessage();
                                if (errorMessage == null || errorMessage.isEmpty()) {
                                    errorMessage = "导入失败";
                                } else {
                                    errorMessage = "导入失败：" + errorMessage;
                                }
                                Toast.makeText(XlsImport.this, errorMessage, Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The launching intent must carry a SerializableHashMap under the key map, and its
        // contents become config for the life of the activity.
        this.config = ((SerializableHashMap)getIntent().getExtras().get("map")).getMap();
        setContentView(R.layout.xlsimport);
        ((TextView)findViewById(R.id.filename)).setText(this.config.get("filename").toString());
        String[] sheets=(String[]) this.config.get("sheets");
        this.sheet=(TextView)findViewById(R.id.sheet);
        // The first label shown is for sheet 0, because the constructor sets sheetIndex to 0.
        this.sheet.setText(sheets[this.sheetIndex]+"  >");
        try {
            String[][] temp=null;
            // Each row is copied into a new two-element array, so the snapshot does not change
            // when column is edited later.
            temp=new String[this.column.length][];
            for(int i=0;i<this.column.length;i++)
            {
                temp[i]=new String[]{"",""};
                System.arraycopy(this.column[i],0,temp[i],0,this.column[i].length);
            }
            this.configCache.put("sheet999", temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.list1=((ListView)findViewById(R.id.list1));
        list_init();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清理资源，隐藏进度对话框
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This listener is assigned in the constructor and attached to the list each time list_init
    // runs.
    private AdapterView.OnItemClickListener onItemClickListener;

    public void selsheet(View view)
    {
        try {
            String[] sheets=(String[]) this.config.get("sheets");
            // Preselects the sheet whose label matches the view, or the first sheet if none
            // matches.
            int i=0;
            String s=this.sheet.getText().toString();
            for(int j=0;j<sheets.length;j++)
            {
                if(s.equals(sheets[j]+"  >"))
                {
                    i=j;
                    break;
                }
            }
            new AlertDialog.Builder(this).setTitle("请选择").setIcon(R.drawable.ic_launcher).setSingleChoiceItems(sheets,i,new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // 点击的是不一样的sheet时。
                    if(which!=XlsImport.this.sheetIndex)
                    {
                        // 将之前的数据备份，以保存为对应的sheet的配置
                        String[][] temp=null;
                        // Reselecting the current sheet skips this branch. Otherwise the current
                        // mapping is copied and saved under its sheet key before the index moves.
                        temp=new String[XlsImport.this.column.length][];
                        for(int i=0;i<XlsImport.this.column.length;i++)
                        {
                            temp[i]=new String[]{"",""};
                            System.arraycopy(XlsImport.this.column[i],0,temp[i],0,XlsImport.this.column[i].length);
                        }
                        XlsImport.this.configCache.put("sheet"+XlsImport.this.sheetIndex, temp);
                        XlsImport.this.sheetIndex=which;
                        XlsImport.this.sheet.setText(sheets[which]+"  >");
                        if(XlsImport.this.configCache.get("sheet"+which)!=null)
                        {
                            // The cached array itself becomes column, so later picks edit it in
                            // place until the next switch stores a fresh copy.
                            XlsImport.this.column=(String[][])XlsImport.this.configCache.get("sheet"+which);
                        }else{
                            // Sheets never visited get a row-by-row clone of sheet999, so later
                            // edits never reach the default.
                            String[][] def=(String[][])XlsImport.this.configCache.get("sheet999");
                            XlsImport.this.column=new String[def.length][];
                            for(int k=0;k<def.length;k++)XlsImport.this.column[k]=def[k].clone();
                        }
                        //单选选中后响应

                        XlsImport.this.list_init();
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Index of the sheet being mapped and imported; after construction, only selsheet changes it.
    public int sheetIndex;

    // Shows one row per mapping entry and reuses recycled views through the ViewHolder stored as
    // each view's tag.
    public class MyAdapter extends BaseAdapter
    {
        public MyAdapter.ViewHolder holder;
        public List<Map<String, Object>> items = null;
        public LayoutInflater inflater;

        public MyAdapter(Context context, List<Map<String, Object>> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the map, because the click listener works from
            // position directly.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                this.holder = new MyAdapter.ViewHolder();
                convertView = this.inflater.inflate(R.layout.xlsimport_list, null);
                this.holder.hint = (TextView)convertView.findViewById(R.id.hint);
                this.holder.text = (TextView)convertView.findViewById(R.id.text);
                convertView.setTag(this.holder);
            } else {
                this.holder = (MyAdapter.ViewHolder)convertView.getTag();
            }
            this.holder.hint.setText(this.items.get(position).get("c1").toString());
            String s=this.items.get(position).get("c2").toString();
            // A chosen header without '>' gets the two-space '>' suffix, so an empty mapping still
            // shows a bare '>'.
            if(s.indexOf(">")<0)s=s+"  >";
            this.holder.text.setText(s);
            return convertView;
        }

        public final class ViewHolder
        {
            public TextView hint;
            public TextView text;
        }
    }
}
