/*
 * Serves as the home screen. On creation it creates the app's folders, copies bundled fonts and a
 * template archive from assets to the app root, loads or seeds print preferences into classGlobal,
 * and may open a saved template screen at once. A six-cell grid sends taps to the feature screens
 * through ItemClickListener. The archive cell starts FileOpenBrowser for a result with request
 * code 100, and onActivityResult then opens the chosen file: bpl files go through openXmlTemplate,
 * which parses the XML and picks a template screen, and txt files open Template2 directly. Screen
 * metrics are cached in classGlobal at the end of onCreate.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.b.a.l;
import com.example.Tobaccoprinter.ActivitySetWin;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends Activity {
    /**
     * Base for the request code: the file browser is started with initialIndex + 100, which is
     * 100, and onActivityResult checks the same sum.
     */
    public static final int initialIndex = 0;

    /**
     * Grid of six feature cells, bound to its adapter and click listener in onCreate.
     */
    public GridView gridView;

    /**
     * Handles the file picked in FileOpenBrowser. The result intent must carry filepath and
     * filetype extras; a null intent or a missing extra makes the lookups throw, and the outer
     * catch only logs that. A filetype other than bpl or txt is ignored with no message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the browser's request (100) with RESULT_OK is handled, so a cancelled pick falls
        // through silently.
        if(requestCode == initialIndex + 100 && resultCode == RESULT_OK){
            try {
                boolean result = false;
                String filepath = data.getStringExtra("filepath");
                String filetype = data.getStringExtra("filetype");
                File file = new File(filepath);
                if(file.exists()){
                    // bpl files are XML templates. openXmlTemplate returns true once a template
                    // screen was started, so the toast below shows only on failure.
                    if(filetype.equals("bpl")) {
                        result = MainActivity.this.openXmlTemplate(file);
                        if (result) {
                            return;
                        }
                        Toast.makeText(MainActivity.this, "文件打开失败！\n" + filepath, Toast.LENGTH_LONG).show();
                    }
                    else if(filetype.equals("txt")){
                        try {
                            // txt files skip parsing and go straight to Template2 with the path;
                            // result stays false only if starting the activity throws.
                            Intent intent2 = new Intent(MainActivity.this, Template2.class);
                            intent2.putExtra("filepath",file.getPath());
                            startActivity(intent2);
                            result = true;
                        }
                        catch (Exception e){
                            Log.e("MainActivity",classpublic.describeException(e));
                        }
                        if(result) {
                            return;
                        }
                        Toast.makeText(MainActivity.this, "文件打开失败！\n" + filepath, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Log.i("MainActivity","文件不存在"+filepath);
                    Toast.makeText(MainActivity.this, "文件不存在！\n" + filepath, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e){
                Log.e("MainActivity",classpublic.describeException(e));
            }
        }
    }

    @Override
    //初始化
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws, so the layout
        // is set only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_home);

        //创建文件夹
        classpublic.createDirectory(getApplicationContext(), "Leprint");
        // Each nested folder is created after its parent: Leprint first, then fonts and cache,
        // then cache/icons.
        classpublic.createDirectory(getApplicationContext(), "Leprint/fonts");
        classpublic.createDirectory(getApplicationContext(), "Leprint/cache");
        classpublic.createDirectory(getApplicationContext(), "Leprint/cache/icons");

        // Root for the copies below, which append /fonts/boldface.ttf, /fonts/simsun.ttf and
        // /TEM.zip to it.
        String SDcardPath = classpublic.getAppRootPath(this.getApplicationContext());

        //复制粗体字体到sd卡
        String fontBoldface = SDcardPath+"/fonts/boldface.ttf";//粗体字体
        // The bold font is copied only when l.r returns false for the target path.
        if(!l.r(fontBoldface)) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = getResources().getAssets().open("boldface.ttf");
                fileOutputStream = new FileOutputStream(fontBoldface);
                byte[] buffer = new byte[1024*4];
                int length;
                // Copies in 4 KB chunks. read returns -1 at end of stream, so the > 0 test ends
                // the loop, and each pass writes only the bytes actually read.
                while ((length = inputStream.read(buffer)) > 0){
                    fileOutputStream.write(buffer, 0, length);
                }
                // The streams are closed here on success. On an exception the finally block closes
                // them instead, and closeQuietly ignores any error from a second close.
                fileOutputStream.close();
                inputStream.close();
            }
            catch(Exception e){
                Log.e("MainActivity",classpublic.describeException(e));
            }
            finally {
                closeQuietly(fileOutputStream);
                closeQuietly(inputStream);
            }
        }

        //复制字体到sd卡
        String fontSimsun = SDcardPath+"/fonts/simsun.ttf";
        // Same chunked asset copy as the bold font, for simsun.ttf, also skipped when l.r returns
        // true.
        if(!l.r(fontSimsun)) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = getResources().getAssets().open("simsun.ttf");
                fileOutputStream = new FileOutputStream(fontSimsun);
                byte[] buffer = new byte[1024*4];
                int length;
                while ((length = inputStream.read(buffer)) > 0){
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.close();
                inputStream.close();
            }
            catch(Exception e){
                Log.e("MainActivity",classpublic.describeException(e));
            }
            finally {
                closeQuietly(fileOutputStream);
                closeQuietly(inputStream);
            }
        }
        //复制标签模板到sd卡
        String fileTemplate = SDcardPath+"/TEM.zip";
        File File_TEM = new File(fileTemplate);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        // Unlike the fonts, the archive has no check before copying, so it is copied from assets
        // again and overwrites the target on every onCreate.
        try {
            inputStream = getResources().getAssets().open("TEM.zip");
            fileOutputStream = new FileOutputStream(fileTemplate);
            byte[] buffer = new byte[4 * 1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileOutputStream.close();
            inputStream.close();
        }catch (Exception e) {
            Log.e("MainActivity",classpublic.describeException(e));
        }
        finally {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }

        // DCIM is created before DCIM/Camera, parent first, after the asset copies.
        classpublic.createDirectory(getApplicationContext(),"DCIM");
        classpublic.createDirectory(getApplicationContext(),"DCIM/Camera");

        //创建6个按钮
        gridView = (GridView) findViewById(R.id.gridView);
        // Each grid cell is one map with keys imageItem and textItem; the SimpleAdapter below
        // binds these keys to R.id.imageItem and R.id.textItem in gridviewitem.
        ArrayList<HashMap<String,Object>>lstImageItem=new ArrayList<HashMap<String, Object>>();
        int[] image = {R.drawable.pic_function_tem_gaoji,R.drawable.pic_function_tem_jiage,
                R.drawable.pic_function_book,R.drawable.pic_function_qrcode,
                R.drawable.pic_function_helser,R.drawable.pic_function_about};
        String[] text = {"高级标签","价签打印","本地存档","高级二维码","设置","帮助"};
        // image and text must keep the same order and hold at least six entries. The index i is
        // also the position ItemClickListener switches on, so reordering here changes what each
        // cell opens.
        for(int i=0;i<6;i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("imageItem",image[i]);
            map.put("textItem",text[i]);
            lstImageItem.add(map);
        }
        SimpleAdapter saItem = new SimpleAdapter(this,
                lstImageItem,//数据来源
                R.layout.gridviewitem,

                //动态数组与ImageItem对应的子项
                new String[] {"imageItem","textItem"},

                //ImageItem的XML文件里面的ImageView和TextView ID
                new int[] {R.id.imageItem,R.id.textItem});
        //添加并且显示
        gridView.setAdapter(saItem);
        //添加消息处理
        gridView.setOnItemClickListener(new ItemClickListener());

        //读取设置的参数值
        try{
            // When the stored printer name is empty, LeYin is written as the default. Any failure
            // of the editor is ignored.
            String str = classpublic.getStringPref(this, "printername");
            if(str.equals("")){
                try {
                    SharedPreferences prefShare = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefShare.edit();
                    editor.putString("printername", "LeYin");
                    editor.commit();
                } catch (Exception e) {
                }
            }
            // Values that are not positive are replaced by defaults and written back: paperheight
            // becomes 40 and endfeed 20. For example, a stored 0 or -5 gives labelGap 40.
            classGlobal.labelGap = classpublic.getIntPref(this,"paperheight");//标签高度
            if(classGlobal.labelGap <= 0){
                classGlobal.labelGap = 40;
                classpublic.putIntPref(this,"paperheight",40);
            }
            classGlobal.labelMargin = classpublic.getIntPref(this,"endfeed");//标签结束位置
            if(classGlobal.labelMargin <= 0){
                classGlobal.labelMargin = 20;
                classpublic.putIntPref(this,"endfeed",20);
            }
            // Normalizes jiagexiugai to 0 or 1. A stored 1 is kept, and any other value, say 3, is
            // rewritten as 0.
            if(classpublic.getIntPref(this,"jiagexiugai")==1){
                classpublic.putIntPref(this,"jiagexiugai",1);
            }
            else  classpublic.putIntPref(this,"jiagexiugai",0);
        } catch (Exception e) {
            Log.e("MainActivity",classpublic.describeException(e));
        }

        //根据参数，确定是否直接打开模板
        int startTemplate = classpublic.getIntPref(MainActivity.this,"autostarttemplate");
        // 1 opens TemplateEmpty, 2 Template1, 3 Template2 and 4 Template_Web. Zero, negative or other
        // values stay on the home screen. This activity is not finished, so Back returns to the grid.
        if(startTemplate > 0){
            Intent intent = new Intent();
            switch (startTemplate){
                case 1:
                    intent.setClass(MainActivity.this,TemplateEmpty.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent.setClass(MainActivity.this,Template1.class);
                    startActivity(intent);
                    break;
                case 3:
                    intent.setClass(MainActivity.this,Template2.class);
                    startActivity(intent);
                    break;
                case 4:
                    intent.setClass(MainActivity.this,Template_Web.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

        new DisplayMetrics();
        // Caches display metrics in classGlobal. scaleX gets density and scaleY gets
        // scaledDensity, which also follows the user's font size setting. For example, a 1080x1920
        // screen at density 3.0 stores 3.0 and those pixel sizes.
        DisplayMetrics dm= getResources().getDisplayMetrics();
        classGlobal.scaleX = dm.density;
        classGlobal.screenWidth = dm.widthPixels;//  获取屏幕分辨率宽度
        classGlobal.screenHeight = dm.heightPixels;//获取屏幕分辨率高度
        classGlobal.scaleY = dm.scaledDensity;

    }
    /**
     * Routes a tapped cell by position, in the same order as the arrays in onCreate: 0
     * TemplateEmpty, 1 ActivitySetWin, 2 the file browser for a result, 3 PlayBarcode, 4
     * settingActivity, 5 More.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener	{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();
            switch (position){
                case 0://高级标签
                    intent.setClass(MainActivity.this, TemplateEmpty.class);
                    startActivity(intent);
                    break;
                case 1://价签打印
                    intent.setClass(MainActivity.this, ActivitySetWin.class);
                    startActivity(intent);
                    break;
                case 2://本地存档
                    try {
                        intent = new Intent(MainActivity.this, FileOpenBrowser.class);
                        // Started for a result with request code 100, so onActivityResult can open
                        // the picked file.
                        MainActivity.this.startActivityForResult(intent, initialIndex + 100);
                    }
                    catch (Exception e){
                        Log.e("MainActivity",classpublic.describeException(e));
                    }
                    break;
                case 3://高级二维码
                    intent.setClass(MainActivity.this, PlayBarcode.class);
                    startActivity(intent);
                    break;
                case 4://设置
                    intent.setClass(MainActivity.this, settingActivity.class);
                    startActivity(intent);
                    break;
                case 5://帮助
                    intent.setClass(MainActivity.this, More.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
    //打开bpl文件模板
    public final boolean openXmlTemplate(File file){
        // Parses a bpl file as XML and starts the screen named by its first template element,
        // passing the path as filepath. Returns true once parsing and dispatch finished; any
        // parse, IO or other exception is logged and gives false.
        boolean result = false;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The DOCTYPE ban applies only when the parser supports the feature; otherwise parsing
        // continues with default settings.
        try {
            // 禁止DOCTYPE，防止解析外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时按默认方式解析
        }
        try{
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(file);
            Element element = doc.getDocumentElement();
            NodeList fileverList = element.getElementsByTagName("fileversion");
            String fileverstr;
            // A file with no fileversion element makes item(0) null, so reading its first child
            // throws. The generic catch logs that and the method returns false.
            if(fileverList != null) {
                Element fileverE = (Element) fileverList.item(0);
                Node fileverN = fileverE.getFirstChild();
                fileverstr = fileverN.getNodeValue();
                classpublic.compareVersion(fileverstr,classpublic.getVersionName(MainActivity.this));
            }
            NodeList templateList = element.getElementsByTagName("template");
            if(templateList != null) {
                Element element1 = (Element) templateList.item(0);
                Node content = element1.getFirstChild();
                String contentstr = content.getNodeValue();
                // The text of the first template element picks the screen: 0 TemplateEmpty, 1
                // Template1, 2 Template2, 3 TemplateLabelSimple, and any other number
                // TemplateEmpty. For example, "2" opens Template2. Text that is not an integer
                // throws NumberFormatException, and the method returns false.
                switch (Integer.parseInt(contentstr)){
                    case 0:
                        Intent intent0 = new Intent(MainActivity.this, TemplateEmpty.class);
                        intent0.putExtra("filepath",file.getPath());
                        startActivity(intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(MainActivity.this, Template1.class);
                        intent1.putExtra("filepath",file.getPath());
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent3 = new Intent(MainActivity.this, Template2.class);
                        intent3.putExtra("filepath",file.getPath());
                        startActivity(intent3);
                        break;
                    case 3:
                        Intent intent4 = new Intent(MainActivity.this, TemplateLabelSimple.class);
                        intent4.putExtra("filepath",file.getPath());
                        startActivity(intent4);
                        break;
                    default:
                        Intent intent00 = new Intent(MainActivity.this, TemplateEmpty.class);
                        intent00.putExtra("filepath",file.getPath());
                        startActivity(intent00);
                        break;
                }
            }
            // Reached only after a screen was started, so true means a template activity was
            // launched.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("MainActivity",classpublic.describeException(e));
        } catch (SAXException e) {
            e.printStackTrace();
            Log.e("MainActivity",classpublic.describeException(e));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e("MainActivity",classpublic.describeException(e));
        } catch (Exception e) {
            Log.e("MainActivity",classpublic.describeException(e));
        }
        return result;
    }

    /**
     * Closes the stream if one is present and ignores IOException, so cleanup in finally never
     * hides the first error. Null means the stream was never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    //填充菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    //按下菜单
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the quit item is handled here: it finishes this activity and returns true. Other
        // items go to the default handling.
        int id = item.getItemId();

        switch (id) {
            case R.id.quit:
                MainActivity.this.finish();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
