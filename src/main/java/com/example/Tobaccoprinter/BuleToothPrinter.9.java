package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.normefen.LeYinPrint.ImageHelper;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Builds label images on the shared bitmap and canvas and sends raw command bytes through
 * ActivitySetWin.printer. Every draw method paints on canvas, so createBlankBitmap has to run
 * first. Until it does, canvas is null, the draw call throws inside its own try block, and nothing
 * is drawn.
 */
@SuppressLint({"WrongConstant"})
public class BuleToothPrinter {
    // Receives message 1111 after a print, cancel or bad barcode, and 1112 when no record matches.
    // It must be set before printScannedItem runs.
    public Handler handler;
    public Bitmap bitmap = null;
    public Canvas canvas;
    // Width in pixels of the last string measured by a *Measured or *Scaled draw method.
    // drawSimHeiTextAfterWidth reads it to place text right after that string.
    public int cursor = 0;
    // Read by applyPrintOffset for the offset settings. A null context throws there, and
    // printBitmapCopies swallows it, so nothing prints.
    public Context context;


    // 水平定位方式
    public final void sendHorizontalPosition(int xOffset) {
        byte[] cmd = new byte[4];
        cmd[0] = 0x1F;
        cmd[1] = 0x24;  // '$'
        cmd[2] = (byte) (xOffset & 0xFF);
        cmd[3] = (byte) ((xOffset >> 8) & 0xFF);
        ActivitySetWin.printer.write(cmd);
    }



    // Looks up inputNum by code or by tiaocode and prints the first match. folag selects the mode:
    // 0 and 1 open an edit dialog first, 3 prints stored values and signals 1111 after two
    // seconds, 2 prints according to classGlobal.defaultRotation, and any other value prints
    // stored values with no handler message.
    public void printScannedItem(Activity ac, String inputNum, int folag) {
        String printerInfo = MYActivity.defaultTitle;

        // Null and empty input both stop here with a toast and send no handler message.
        if (null == inputNum) {
            Toast.makeText(ac, "程序出错", 2000).show();
            return;
        }
        if (inputNum.length() <= 0) {
            Toast.makeText(ac, "程序出错", 2000).show();
            return;
        }

        // The 13-character length rule applies only to modes 0 and 3. Modes 1, 2 and others accept
        // any non-empty string.
        if (inputNum.length() != 13 && (folag == 0 || folag == 3)) {

            Toast.makeText(ac, "条码格式有误，请扫描13位商品条形码，谢谢", 1).show();

            // Blocks the calling thread for two seconds after the toast, then signals 1111.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {

                e1.printStackTrace();
            }

            handler.obtainMessage(1111).sendToTarget();
            return;
        }
        ArrayList<SmokeInfo> smokeData = Data.smokeData;
        // An empty or missing list returns with a toast and sends no handler message.
        if (null == smokeData || smokeData.size() <= 0) {
            Toast.makeText(ac, "对不起,没有数据,请点击数据管理下载数据!如果无法下载，请查看相应的应用权限是否已经打开，包括网络访问包含网络访问权限、读写手机存储权限、摄像头或者相机权限、连接附近的设备权限", 1).show();

            return;
        }

        for (int i = 0; i < Data.smokeData.size(); i++) {
            new SmokeInfo();
            final SmokeInfo smokeInfo = Data.smokeData.get(i);


            // A barcode may match either field. The first matching entry wins, because every
            // branch below returns.
            if (inputNum.equals(smokeInfo.getCode()) || inputNum.equals(smokeInfo.gettiaocode())) {
                // 出错时继续查找下一条
                try {

                    if (folag == 0) {
                        View view = LayoutInflater.from(ac).inflate(2131427411, null);
                        final EditText nameEdit = (EditText) view.findViewById(2131231107);
                        final EditText priceEdit = (EditText) view.findViewById(2131231109);
                        final EditText specificationEdit = (EditText) view.findViewById(2131231106);
                        final EditText unitEdit = (EditText) view.findViewById(2131231108);
                        final EditText madeAddressEdit = (EditText) view.findViewById(2131231105);
                        nameEdit.setText(smokeInfo.getName());
                        priceEdit.setText(smokeInfo.getPrice());
                        specificationEdit.setText(smokeInfo.getSpecification());
                        unitEdit.setText(smokeInfo.getUnit());
                        madeAddressEdit.setText(smokeInfo.getMadeaddress());
                        // show() returns right away. Printing happens later in the click handlers,
                        // so this method returns before anything prints.
                        new AlertDialog.Builder(ac).setTitle("请确认打印内容").setIcon(2131165320)//设置标题的图片

                                .setView(view).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                    @Override

                                    public void onClick(DialogInterface dialog, int which) {


                                        // In mode 0 the "取消" label sits on the positive button,
                                        // and this handler only signals 1111.
                                        handler.obtainMessage(1111).sendToTarget();

                                    }

                                }).setNeutralButton("购买打印纸", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse("https://shop.example/item.htm?ft=t&id=000000000000");
                                            intent.setData(content_url);
                                            ac.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }).setNegativeButton("打印", new DialogInterface.OnClickListener() {

                                    // In mode 0 the "打印" label sits on the negative button.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            String price = priceEdit.getText().toString();
                                            String name = nameEdit.getText().toString();
                                            String MadeAddress = madeAddressEdit.getText().toString();
                                            String Specification = specificationEdit.getText().toString();
                                            String Unit = unitEdit.getText().toString();
                                            String type = smokeInfo.gettype();
                                            String jiaoyou = smokeInfo.getjiaoyou();
                                            String tiaoQuantity = MYActivity.defaultTitle;
                                            String code = smokeInfo.getCode();//条形码
                                            String tiaoprice = smokeInfo.gettiaoprice();
                                            String tiaounit = smokeInfo.gettiaounit();
                                            // Prints the values as edited in the dialog, not the
                                            // stored record.
                                            BuleToothPrinter.printWithFields(BuleToothPrinter.this, price, name, MadeAddress, Specification, Unit, type, jiaoyou, tiaoQuantity, ac, code, tiaoprice, tiaounit);
                                            // The count and the edits are written back only after
                                            // printWithFields returns. If it throws, the empty
                                            // catch skips the save and the 1111 message.
                                            smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                                            smokeInfo.setPrice(priceEdit.getText().toString());
                                            smokeInfo.setName(nameEdit.getText().toString());
                                            smokeInfo.setSpecification(specificationEdit.getText().toString());
                                            smokeInfo.setMadeaddress(madeAddressEdit.getText().toString());
                                            smokeInfo.setUnit(unitEdit.getText().toString());

                                            // update_smoke_data returns the list that replaces
                                            // Data.smokeData, so other readers see the saved
                                            // edits.
                                            Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
                                            handler.obtainMessage(1111).sendToTarget();
                                        } catch (Exception e) {
                                        }
                                    }

                                }).show();
                        return;

                    } else if (folag == 1) {
                        // Same dialog as mode 0, but the button roles are reversed, and neither
                        // cancel nor print sends 1111.
                        View view = LayoutInflater.from(ac).inflate(2131427411, null);
                        final EditText nameEdit = (EditText) view.findViewById(2131231107);
                        final EditText priceEdit = (EditText) view.findViewById(2131231109);
                        final EditText specificationEdit = (EditText) view.findViewById(2131231106);
                        final EditText unitEdit = (EditText) view.findViewById(2131231108);
                        final EditText madeAddressEdit = (EditText) view.findViewById(2131231105);
                        nameEdit.setText(smokeInfo.getName());
                        priceEdit.setText(smokeInfo.getPrice());
                        specificationEdit.setText(smokeInfo.getSpecification());
                        unitEdit.setText(smokeInfo.getUnit());
                        madeAddressEdit.setText(smokeInfo.getMadeaddress());
                        new AlertDialog.Builder(ac).setTitle("请确认打印内容").setIcon(2131165320)//设置标题的图片

                                .setView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override

                                    public void onClick(DialogInterface dialog, int which) {


                                    }

                                }).setPositiveButton("打印", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            String price = priceEdit.getText().toString();
                                            String name = nameEdit.getText().toString();
                                            String MadeAddress = madeAddressEdit.getText().toString();
                                            String Specification = specificationEdit.getText().toString();
                                            String Unit = unitEdit.getText().toString();
                                            String type = smokeInfo.gettype();
                                            String jiaoyou = smokeInfo.getjiaoyou();
                                            String tiaoQuantity = MYActivity.defaultTitle;
                                            String code = smokeInfo.getCode();//条形码
                                            String tiaoprice = smokeInfo.gettiaoprice();
                                            String tiaounit = smokeInfo.gettiaounit();
                                            BuleToothPrinter.printWithFields(BuleToothPrinter.this, price, name, MadeAddress, Specification, Unit, type, jiaoyou, tiaoQuantity, ac, code, tiaoprice, tiaounit);
                                            smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                                            smokeInfo.setPrice(priceEdit.getText().toString());
                                            smokeInfo.setName(nameEdit.getText().toString());
                                            smokeInfo.setSpecification(specificationEdit.getText().toString());
                                            smokeInfo.setMadeaddress(madeAddressEdit.getText().toString());
                                            smokeInfo.setUnit(unitEdit.getText().toString());

                                            Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
                                        } catch (Exception e) {
                                        }

                                    }

                                }).setNeutralButton("购买打印纸", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse("https://shop.example/item.htm?ft=t&id=000000000000");
                                            intent.setData(content_url);
                                            ac.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }).show();
                        return;
                    } else if (folag == 3) {
                        // Mode 3 prints the stored fields without a dialog, then persists the
                        // incremented count.
                        String price = smokeInfo.getPrice();
                        String name = smokeInfo.getName();
                        String MadeAddress = smokeInfo.getMadeaddress();
                        String Specification = smokeInfo.getSpecification();
                        String Unit = smokeInfo.getUnit();
                        String type = smokeInfo.gettype();
                        String jiaoyou = smokeInfo.getjiaoyou();
                        String tiaoQuantity = MYActivity.defaultTitle;
                        String code = smokeInfo.getCode();//条形码
                        String tiaoprice = smokeInfo.gettiaoprice();
                        String tiaounit = smokeInfo.gettiaounit();

                        printForModel(price, name, MadeAddress, Specification, Unit, type, jiaoyou, ac, tiaoprice);

                        smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                        Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
                        // Waits on a separate thread so the caller is not blocked before 1111 is
                        // sent.
                        new Thread() {
                            @Override
                            public void run() {

                                try {
                                    Thread.sleep(2000);
                                    handler.obtainMessage(1111).sendToTarget();
                                } catch (InterruptedException e) {


                                    e.printStackTrace();
                                }

                            }

                        }.start();
                        return;
                    } else if (folag == 2) {
                        // Rotation 0 prints the record's price and unit, while rotation 1 prints
                        // tiaoprice and tiaounit. For any other value nothing prints and the count
                        // is unchanged, but the record is still saved.
                        if (classGlobal.defaultRotation == 0) {
                            String price = smokeInfo.getPrice();
                            String name = smokeInfo.getName();
                            String MadeAddress = smokeInfo.getMadeaddress();
                            String Specification = smokeInfo.getSpecification();
                            String tiaoUnit = smokeInfo.getUnit();
                            String type = smokeInfo.gettype();
                            String jiaoyou = smokeInfo.getjiaoyou();
                            String code = MYActivity.defaultTitle;
                            String tiaoQuantity = smokeInfo.getCode();
                            String tiaoprice = smokeInfo.gettiaoprice();
                            String unit = smokeInfo.gettiaounit();
                            printForModel(price, name, MadeAddress, Specification, tiaoUnit, type, jiaoyou, ac, tiaoprice);
                            smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                        }

                        if (classGlobal.defaultRotation == 1) {
                            String price = smokeInfo.gettiaoprice();
                            String name = smokeInfo.getName();
                            String MadeAddress = smokeInfo.getMadeaddress();
                            String Specification = smokeInfo.getSpecification();
                            String tiaoUnit = smokeInfo.gettiaounit();
                            String type = smokeInfo.gettype();
                            String jiaoyou = smokeInfo.getjiaoyou();
                            String code = MYActivity.defaultTitle;
                            String tiaoQuantity = smokeInfo.getCode();
                            String tiaoprice = smokeInfo.gettiaoprice();
                            String unit = smokeInfo.gettiaounit();
                            printForModel(price, name, MadeAddress, Specification, tiaoUnit, type, jiaoyou, ac, tiaoprice);
                            smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                        }


                        Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
                        return;
                    } else {

                        // Any folag other than 0 to 3 ends up here. It prints stored values and
                        // sends no handler message.
                        String price = smokeInfo.getPrice();
                        String name = smokeInfo.getName();
                        String MadeAddress = smokeInfo.getMadeaddress();
                        String Specification = smokeInfo.getSpecification();
                        String Unit = smokeInfo.getUnit();
                        String type1 = smokeInfo.gettype();
                        String jiaoyou = smokeInfo.getjiaoyou();
                        String tiaoType = MYActivity.defaultTitle;
                        String code2 = smokeInfo.getCode();//条形码
                        String tiaoprice2 = smokeInfo.gettiaoprice();
                        String tiaounit2 = smokeInfo.gettiaounit();
                        printForModel(price, name
                                , MadeAddress, Specification,
                                Unit, type1, jiaoyou, ac, tiaoprice2);

                        smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                        Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Reached when no entry matched or every matching entry threw.
        Toast.makeText(ac, "条码正在查询中", 2000).show();

        handler.obtainMessage(1112).sendToTarget();
    }

    public void sendText(String text) {
        byte[] data;
        try {
            // The printer receives GBK bytes so Chinese text is encoded as the device expects.
            data = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset.
            data = text.getBytes();
        }
        ActivitySetWin.printer.write(data);
    }



    // Applies the configured offset, converts the image to grayscale and then to printer format,
    // and prints numCopies times. A numCopies of 0 or below still prints one copy. Any exception
    // is swallowed.
    public final void printBitmapCopies(Bitmap originalBitmap, int numCopies) {
        try {
            // 应用偏移并获取处理后的Bitmap
            Bitmap offsetBitmap = applyPrintOffset(originalBitmap);

            // 使用偏移后的Bitmap的宽高
            Bitmap gray = ImageHelper.toGrayscale(offsetBitmap);
            // The size passed here comes from the offset bitmap, which can be shorter than the
            // original.
            Bitmap bit = ImageHelper.toPrintBitmap(
                    gray,
                    offsetBitmap.getWidth(),   // 使用偏移后的宽度
                    offsetBitmap.getHeight(),  // 使用偏移后的高度
                    0
            );
            if (numCopies > 1) {
                // Stops at the first copy that returns a non-zero status and resets the printer,
                // so the remaining copies are skipped.
                for (byte ii = 0x00; ii < numCopies; ii++) {
                    int status = ActivitySetWin.printer.printBitmap(bit, 0, 0);
                    if (status != 0) {
                        ActivitySetWin.printer.reset();
                        return;
                    }
                }
            } else {
                int status = ActivitySetWin.printer.printBitmap(bit, 0, 0);
                if (status != 0) {
                    ActivitySetWin.printer.reset();
                }
                // Only the single-copy path drops the drawing bitmap and canvas. After this,
                // createBlankBitmap must run again before drawing.
                this.bitmap = null;
                this.canvas = null;
            }
        } catch (Exception e) {
        }
    }

    // Returns a new bitmap shifted by the offsets stored in settings. The width never changes, and
    // the height shrinks only for a positive vertical offset.
    public final Bitmap applyPrintOffset(Bitmap bitmap) {
        // 1. 获取正确的配置

        int verticalOffset = classpublic.getInt(context,"print_vertical_offset");
        int horizontalOffset = classpublic.getInt(context,"print_horizontal_offset");

        // 调试日志
        Log.d("OffsetDebug", "有效上下文：" + context.getClass().getSimpleName());
        Log.d("OffsetDebug", "垂直偏移：" + verticalOffset + " 水平偏移：" + horizontalOffset);
        // 2. 转换单位
        verticalOffset = verticalOffset * 4;
        // Each setting step is 4 pixels, so a stored 5 becomes a 20-pixel shift.
        horizontalOffset = horizontalOffset * 4;

        // 3. 计算新尺寸
        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();
        // A positive vertical offset moves the image up and trims that many rows. For example, a
        // height of 240 and a setting of 5 give 220 rows. If the offset reaches the full height,
        // createBitmap throws because the height must be above zero.
        if (verticalOffset > 0) newHeight -= verticalOffset; // 上移裁剪


        // 4. 创建偏移后的Bitmap
        Bitmap offsetBitmap = Bitmap.createBitmap(
                newWidth,
                newHeight,
                Bitmap.Config.ARGB_8888
        );
        // The new canvas starts fully transparent, so any area the shifted image leaves uncovered
        // stays empty.
        Canvas canvas = new Canvas(offsetBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // 5. 应用偏移
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // A positive value moves the image right and clips its right edge, because the width is
        // fixed. A negative value moves it left.
        int left = horizontalOffset ;
        // A negative vertical setting moves the image down. The height stays the same, so the
        // bottom rows are clipped.
        int top = -verticalOffset ;
        canvas.drawBitmap(bitmap, left, top, paint);

        return offsetBitmap;
    }

    // Eight-byte command whose last byte is the height value.
    public final void sendBarcodeHeight(int height) {
        byte[] cmd = new byte[8];
        cmd[0] = 0x1D;  // GS
        cmd[1] = 0x28;  // '('
        cmd[2] = 0x4B;  // 'K'
        // pL and pH give the count of bytes that follow, read low byte first: 3 + 0 × 256 = 3,
        // covering cn, fn and the value.
        cmd[3] = 0x03;  // pL
        cmd[4] = 0x00;  // pH
        cmd[5] = 0x30;  // cn
        cmd[6] = 0x30;  // fn
        // Only the low 8 bits are sent. For example, 300 goes out as 44.
        cmd[7] = (byte) height;
        ActivitySetWin.printer.write(cmd);
    }

    // width and height are counted in blocks of 8 pixels. The result becomes the shared bitmap and
    // canvas used by every draw method.
    public final Bitmap createBlankBitmap(int width, int height) {
        // For example, width 48 and height 30 give a 384 × 240 pixel bitmap.
        int bw = 8 * width;
        int bh = 8 * height;
        int size = bw * bh;

        try {
            int[] pixels = new int[size];
            for (int i = 0; i < size; ++i) {
                pixels[i] = Color.TRANSPARENT; // 0x00000000
            }
            Bitmap source = Bitmap.createBitmap(pixels, bw, bh, Bitmap.Config.ARGB_8888);
            // A bitmap built from a pixel array is immutable, and Canvas needs a mutable one, so
            // the bitmap is copied.
            this.bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            source.getHeight();
            this.canvas = new Canvas(this.bitmap);
            return this.bitmap;
        } catch (Exception e) {
            // On failure the previous bitmap and canvas may stay in place.
            return null;
        }
    }

    // Same layout as sendBarcodeHeight, differing only in the cn byte. The width is likewise
    // truncated to 8 bits.
    public final void sendBarcodeWidth(int width) {
        byte[] cmd = new byte[8];
        cmd[0] = 0x1D;  // GS
        cmd[1] = 0x28;  // '('
        cmd[2] = 0x4B;  // 'K'
        cmd[3] = 0x03;  // pL
        cmd[4] = 0x00;  // pH
        cmd[5] = 0x31;  // cn
        cmd[6] = 0x30;  // fn
        cmd[7] = (byte) width;
        ActivitySetWin.printer.write(cmd);
    }

    // Draws in SimHei with the glyphs stretched horizontally by scaleX2, and records the stretched
    // width in cursor.
    public void drawSimHeiTextScaled(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                                     float scaleX, float scaleY, float scaleX2) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "simhei.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);
            paint.setTextScaleX(scaleX2); // 控制字宽
            // Measured after setTextScaleX, so the stretch is included. The canvas scale below is
            // not included.
            this.cursor = (int) paint.measureText(msg);
            // Canvas.scale multiplies into the current matrix and is never undone. Scales
            // therefore compound across calls, and x and y are in the scaled coordinates. Two
            // calls with 2.0 draw at 4×.
            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);

        } catch (Exception e) {
        }
    }

    public final void sendFormFeed2() {
        byte[] cmd = new byte[]{0x0C, 0x10, 0x06, 0x01};
        ActivitySetWin.printer.write(cmd);
    }

    // The same as drawSimHeiTextScaled, using font2.ttf.
    public void drawFont2TextMeasured(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                                      float scaleX, float scaleY, float scaleX2) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font2.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);
            paint.setTextScaleX(scaleX2); // 控制字宽
            this.cursor = (int) paint.measureText(msg);


            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);

        } catch (Exception e) {
        }
    }

    // Draws in SimHei without stretching and records the text width in cursor.
    public void drawSimHeiTextMeasured(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                                       float scaleX, float scaleY) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "simhei.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);
            this.cursor = (int) paint.measureText(msg);
            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);

        } catch (Exception e) {
        }
    }

    // Uses the default typeface and does not update cursor. The italic flag here, as in every draw
    // method, turns on fake bold rather than slanted text.
    public void drawDefaultText(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                                float scaleX, float scaleY) {

        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);
            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);

        } catch (Exception e) {
        }
    }

    // Draws in font1.TTF and does not update cursor. The asset name is case-sensitive.
    public void drawFont1Text(String msg, int x, int y, int fontSize, int fontWeight, boolean italic, float scaleX, float scaleY) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font1.TTF");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);
            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);

        } catch (Exception e) {
        }
    }

    public void drawFont2Text(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                              float scaleX, float scaleY) {

        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font2.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);
            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);
        } catch (Exception e) {
        }
    }

    // Draws in LiquidCrystal.TTF and does not update cursor.
    public void drawLcdText(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                            float scaleX, float scaleY) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "LiquidCrystal.TTF");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            // With anti-aliasing off, glyph edges are drawn without grey fringe pixels.
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);

            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);
        } catch (Exception e) {
        }
    }

    // Draws in SimHei, starting cursor pixels right of x. The measured draw for the preceding
    // string must run first, or cursor holds a stale width.
    public void drawSimHeiTextAfterWidth(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                                         float scaleX, float scaleY) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "simhei.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);

            canvas.scale(scaleX, scaleY);
            // cursor was measured before the canvas scale was applied. If this call scales
            // further, the gap between the two strings scales with it.
            canvas.drawText(msg, (float) (x + this.cursor), (float) y, paint);

        } catch (Exception e) {
        }
    }

    // Like drawFont2TextMeasured, but it leaves cursor unchanged.
    public void drawFont2TextStretched(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                                       float scaleX, float scaleY, float scaleX2) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font2.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) fontSize);
            paint.setFakeBoldText(italic);
            paint.setTextScaleX(scaleX2);

            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);

        } catch (Exception e) {
        }

    }
}
