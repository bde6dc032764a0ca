package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity that keeps the canvas items, writes them out as a template XML file and drives printing
 * over Bluetooth. Background threads report results to inputHandler through message codes: what=2
 * for saving, what=4 for printing.
 */
public class TemplateEmpty extends Activity {
    public FrameLayout canvasLayout;
    public ProgressDialog progressDialog;
    public BluetoothAdapter bluetoothAdapter;
    public PrintHelper printHelper;
    public BluetoothDevice bluetoothDevice;

    public boolean busy = false;
    public InputHandler inputHandler = new InputHandler();
    public String filePath = "";
    public int counter = 0;

    public String printerMac = "";

//存储图片控件数据
    public List<classViewImage> imageItems = new ArrayList<classViewImage>();

    public final void connectPrinter(){
        try{
            if(this.printHelper!=null){
                // The init command is sent on every call while a helper exists, even before its
                // connected state is checked.
                this.printHelper.writeBytesQuietly(new byte[]{0x1b,0x40});//发送初始化打印机信息指令
                if(!this.printHelper.connected) {
                    progressDialog = ProgressDialog.show(TemplateEmpty.this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
                    progressDialog.show();
                    Log.i("TemplateEmpty", "打印机MAC:" + printerMac);
                    // Discovery is cancelled first because an active Bluetooth scan slows down or
                    // disrupts a new connection.
                    bluetoothAdapter.cancelDiscovery();//取消搜索
                    // The MAC is trimmed first. An address that getRemoteDevice rejects throws,
                    // and the outer catch handles it, which dismisses the dialog.
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerMac.trim());
                    // Inside this branch printHelper was already non-null, so the old connection
                    // is closed before the helper is replaced.
                    if (this.printHelper != null) {
                        this.printHelper.closeConnection2();
                        this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                    } else {
                        this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                    }
                    this.printHelper.reconnect();
                }
                //检测打印机连接结果线程
                Thread tt = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // This counter is local to the thread and separate from the activity field
                        // of the same name.
                        int counter = 0;
                        // Polls once per millisecond for at most 10000 rounds, so the wait before
                        // giving up is at least about 10 seconds. Each round also adds scheduling
                        // delay.
                        while(!printHelper.connected){//ensure connected
                            try{
                                sleep(1);
                            }catch (Exception e){
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                                return;
                            }
                            counter++;
                            // On timeout the result goes to inputHandler as what=4, arg1=-65534.
                            // The not-connected branch below sends the same code, so the handler
                            // cannot tell the two apart.
                            if(counter>=10000) {
                                // connection timed out
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65534;
                                inputHandler.sendMessage(msg);
                                return;
                            }
                        }
                        if(printHelper.connected) {
                            //判断打印机是否处于空闲状态
                            if(!printHelper.printing){
                                progressDialog.dismiss();//取消进度条
                                printHelper.printing = true;//设置打印标志位为真
                                // Only a result of 81 is reported to the handler. Any other return
                                // value from printImage sends no message from this thread.
                                int result = TemplateEmpty.printImage(TemplateEmpty.this);
                                if(result==81){
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 81;
                                    inputHandler.sendMessage(msg);
                                }
                            }else{
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65533;
                                inputHandler.sendMessage(msg);
                            }
                        }else{
                            Message msg = new Message();
                            msg.what = 4;
                            msg.arg1 = -65534;
                            inputHandler.sendMessage(msg);
                        }
                    }
                };
                tt.start();
            }else{
                progressDialog = ProgressDialog.show(TemplateEmpty.this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
                progressDialog.show();
                Log.i("TemplateEmpty", "打印机MAC:" + printerMac);
                bluetoothAdapter.cancelDiscovery();//取消搜索
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerMac.trim());
                // printHelper was null on entry to this branch, so normally the second branch
                // builds the helper.
                if (this.printHelper != null) {
                    this.printHelper.closeConnection2();
                    this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                } else {
                    this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                }
                this.printHelper.reconnect();
                //检测打印机连接结果线程
                Thread tt = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        int counter = 0;
                        while(!printHelper.connected){//ensure connected
                            try{
                                sleep(1);
                            }catch (Exception e){
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                                return;
                            }
                            counter++;
                            if(counter>=10000) {
                                // connection timed out
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65534;
                                inputHandler.sendMessage(msg);
                                return;
                            }
                        }
                        if(printHelper.connected) {
                            //判断打印机是否处于空闲状态
                            if(!printHelper.printing){
                                progressDialog.dismiss();//取消进度条
                                printHelper.printing = true;//设置打印标志位为真
                                int result = TemplateEmpty.printImage(TemplateEmpty.this);
                                if(result==81){
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 81;
                                    inputHandler.sendMessage(msg);
                                }
                            }else{
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65533;
                                inputHandler.sendMessage(msg);
                            }
                        }else{
                            Message msg = new Message();
                            msg.what = 4;
                            msg.arg1 = -65534;
                            inputHandler.sendMessage(msg);
                        }
                    }
                };
                tt.start();
            }
        }catch(Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            progressDialog.dismiss();
        }
    }


    //保存模版
    public final void saveTemplate(final String path){
        // The dialog is shown on the calling thread. The file is then written on a separate
        // thread, which reports through a what=2 message.
        progressDialog = ProgressDialog.show(TemplateEmpty.this, "", "正在保存，请稍侯...", true);
        progressDialog.show();
        Thread th = new Thread(){
            @Override
            public void run() {
                super.run();
                Date now = new Date();
                // Dates use a 24-hour "yyyy-MM-dd HH:mm:ss" pattern. Digits follow the device
                // default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String strNow = formatter.format(now);
                BufferedWriter bufferedWriter = null;
                try {
                    String appVersion = classpublic.getVersionName(TemplateEmpty.this);
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
                    // Tag and attribute names, including paperwedth, boarde and isfock, are
                    // written exactly as spelled. Changing any of them changes the saved file
                    // format.
                    bufferedWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");// 写入xml模版头文件
                    bufferedWriter.write("<root>\n");
                    bufferedWriter.write("  <fileversion>" + appVersion + "</fileversion>\n");
                    bufferedWriter.write("  <template>0</template>\n");
                    bufferedWriter.write("  <lastmodifydate>" + strNow + "</lastmodifydate>\n");
                    bufferedWriter.write("  <paperheight>" + TemplateEmpty.getBaseUnit(TemplateEmpty.this) + "</paperheight>\n");
                    bufferedWriter.write("  <paperwedth>" + classGlobal.labelHeight + "</paperwedth>\n");//保存当前页面宽度
                    bufferedWriter.write("  <orientation>" + TemplateEmpty.getAngle(TemplateEmpty.this) + "</orientation>\n");
                    bufferedWriter.write("  <quality>" + TemplateEmpty.getViewScale(TemplateEmpty.this) + "</quality>\n");
                    bufferedWriter.write("  <content>\n");
                    for (int i = 0; i < TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildCount(); i++) {
                        // Children are recognised by the exact simple class name, ignoring case.
                        // Only views named MyImageView or EditText are saved, and every other
                        // child of the canvas is skipped. Renaming either class drops it from
                        // saved templates.
                        if (TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("MyImageView")) {
                            // Each image has its own try. An image that fails is logged and left
                            // out, and the remaining children are still written.
                            try{
                                int scope = TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getId();
                                classViewImage item = TemplateEmpty.getImageItem(TemplateEmpty.this, scope);//返回存储该控件的实体对象
                                Bitmap rawBitmap = item.bitmap;
                                String imageType = item.type;
                                int imageLeft = item.left;
                                int imageTop = item.top;
                                int tagType = item.tagType;
                                int imageWidth = item.width;
                                int imageHeight = item.height;
                                int imageBorder = item.border;
                                int imageCorner = item.corner;
                                int fillInside = item.fill;
                                int imageAngle = item.angle;
                                int imageLength = item.length;
                                int isRotate = item.rotate;
                                int barcodeType = item.barcodeType;
                                boolean isFocus = item.focused;
                                String barcodeStr = item.barcodeString;
                                // The bitmap is stored inline as the element body: first converted
                                // to PNG bytes, then to text with bytesToHex.
                                String streamString = ConvertHelper.bytesToHex(ImageHelper.toPngBytes(rawBitmap));
                                bufferedWriter.write("    <image name=\"" + String.valueOf(scope) + "\" type=\"" + imageType + "\" left=\"" + String.valueOf(imageLeft) + "\" top=\"" + String.valueOf(imageTop)
                                        + "\" tagtype=\"" + String.valueOf(tagType) + "\" width=\"" + String.valueOf(imageWidth) + "\" height=\"" + String.valueOf(imageHeight)
                                        + "\" boarde=\"" + String.valueOf(imageBorder) + "\" corner=\"" + String.valueOf(imageCorner) + "\" fill=\"" + String.valueOf(fillInside)
                                        + "\" angle=\"" + String.valueOf(imageAngle) + "\" length=\"" + String.valueOf(imageLength) + "\" rotate=\"" + String.valueOf(isRotate)
                                        + "\" barcodestring=\"" + barcodeStr + "\" barcodetype=\"" + String.valueOf(barcodeType) + "\" isfock=\"" + String.valueOf(isFocus?1:0) + "\">"
                                        + streamString + "</image>\n");
                            }catch (Exception e){
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                            }
                        } else if (TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
                            int scope = TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getId();
                            EditText textView = (EditText) TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i);
                            // This lookup runs outside the per-item try. An exception here leaves
                            // the whole content loop and jumps to the outer catch, so the closing
                            // content and root tags are not written.
                            classViewText item = TemplateEmpty.getTextItem(TemplateEmpty.this, scope);//返回存储该控件的实体对象
                            // The element body comes from the live EditText text, not from
                            // item.text.
                            String fontText = item.text;
                            int fontName = item.fontName;
                            int fontSize = item.fontSize;
                            int lineSpace = item.lineSpace;
                            int fontLeft = item.left;
                            int fontTop = item.top;
                            try{
                                // Ampersand must be replaced first. Otherwise the entities added
                                // by the later replaces would be escaped again. For example, "<"
                                // becomes "&lt;", not "&amp;lt;".
                                String nodeInnerText = textView.getText().toString().replace("&", "&amp;")
                                        .replace("<", "&lt;").replace(">", "&gt;")
                                        .replace("'", "&apos;").replace("\"", "&quot;");

                                bufferedWriter.write("    <string name=\"" + String.valueOf(scope) + "\" fontsize=\"" + String.valueOf(fontSize) + "\" fontname=\"" + String.valueOf(fontName)
                                        + "\" left=\"" + String.valueOf(fontLeft) + "\" top=\"" + String.valueOf(fontTop) + "\" linespace=\"" + String.valueOf(lineSpace) + "\">"
                                        + nodeInnerText + "</string>\n");
                            }catch (Exception e){
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                            }
                        }
                    }

                    bufferedWriter.write("  </content>\n");
                    bufferedWriter.write("</root>\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    try {
                        // If the file could not be opened, bufferedWriter is still null here.
                        // Close then throws, the generic catch below handles it, and the handler
                        // gets what=2, arg1=-1.
                        bufferedWriter.close();
                        // These run only after a successful close. The stored path, the cleared
                        // content flag and the reset selection then match the file just written.
                        TemplateEmpty.setFilePath(TemplateEmpty.this, path);
                        TemplateEmpty.setHasContent(TemplateEmpty.this, false);
                        TemplateEmpty.setSelectedIndex(TemplateEmpty.this, 0);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 0;// 保存成功
                        TemplateEmpty.getInputHandler(TemplateEmpty.this).sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = -1;// 保存不成功
                        TemplateEmpty.getInputHandler(TemplateEmpty.this).sendMessage(msg);
                    }catch (Exception e){
                        Log.e("TemplateEmpty", classpublic.describeException(e));
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = -1;// 保存不成功
                        TemplateEmpty.getInputHandler(TemplateEmpty.this).sendMessage(msg);
                    }
                }
            }
        };
        th.start();
    }

    //更新控件图片效果
    public final boolean updateImageBitmap(int uuid, Bitmap bitmap){
        try{
            for(int i=0;i<this.imageItems.size();i++){
                if(this.imageItems.get(i).id==uuid){
                    this.imageItems.get(i).bitmap = bitmap;
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }
    //更新控件的位置
    public final boolean updateImageLeft(int uuid, int left){
        try{
            for(int i=0;i<this.imageItems.size();i++){
                if(this.imageItems.get(i).id==uuid){
                    this.imageItems.get(i).left = left;
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }
    //更新控件的位置
    public final boolean updateImageTop(int uuid, int top){
        try{
            for(int i=0;i<this.imageItems.size();i++){
                if(this.imageItems.get(i).id==uuid){
                    this.imageItems.get(i).top = top;
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }
}
