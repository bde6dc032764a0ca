package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//打印机打印类
@SuppressLint("WrongConstant")
public class BuleToothPrinter {

    public Context context;
    public Handler handler;
    public Canvas canvas;

    public Bitmap bitmap = null;

    public int cursor = 0;

    //在图片上绘制文字
    public void drawFangzhengText(String text, int x, int y, int textSize, int int_height, boolean issetDashEffect, float text_width, float text_height) {//方正字体
        try {
            Paint paint = new Paint(1);//抗锯齿
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fangzhengxiaobiaosongjianti.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) int_height);
            {
                paint.setAntiAlias(true);

            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) textSize);

            paint.setFakeBoldText(issetDashEffect);//是否加粗字体

            cursor = (int) paint.measureText(text);//计算文字长度
            canvas.scale(text_width, text_height);//放大缩小字体
            canvas.drawText(text, x, y, paint);//绘制文字

        } catch (Exception ex) {
        }
    }

    public void drawSimsunText(String text, int x, int y, int textSize, int int_height, boolean issetDashEffect, float text_width, float text_height, float text_xscale) {//宋体
        try {
            Paint paint = new Paint(1);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "simsun.ttf");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) int_height);
            {
                paint.setAntiAlias(true);

            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) textSize);
            paint.setFakeBoldText(issetDashEffect);
            paint.setTextScaleX(text_xscale);
            canvas.scale(text_width, text_height);
            canvas.drawText(text, x, y, paint);
        } catch (Exception ex) {
        }


    }


    //发送空指令数据
    public final void sendInitCommand() {
        ActivitySetWin.printHelper.sendData(new byte[]{
        });
    }

    public final void sendResetCommand() {
        ActivitySetWin.printHelper.sendData(new byte[]{
        });
    }

    public final void printLabel3(String substance, String price_symbol, String substance_content, int position) {
        if (position==0) {
            sendBarcodeHeight(classGlobal.offset_position);
            sendBarcodeWidth(classGlobal.index_position);
            sendInitCommand();
        }

        int tag = price_symbol.indexOf("(");
        int tag2 = price_symbol.indexOf("");
        if (price_symbol.length() < 7) {//物品名称在6个字内
            createBlankBitmap(55, 28);
            drawDefaultText(price_symbol, 56, 120, 25, 25, true, 1.0f, 1.0f);
        } else if (tag >= 0) {//含有括号
            createBlankBitmap(55, 28);
            if (tag == 1) {
                drawDefaultText(price_symbol.substring(0, tag), 80, 100, 25, 25, true, 1.0f, 1.0f);
            } else if (tag == 2) {
                drawDefaultText(price_symbol.substring(0, tag), 66, 100, 25, 25, true, 1.0f, 1.0f);
            } else {
                if (tag == 3) {
                    drawDefaultText(price_symbol.substring(0, tag), 60, 100, 25, 25, true, 1.0f, 1.0f);
                } else {
                    drawDefaultText(price_symbol.substring(0, tag), 56, 100, 25, 25, true, 1.0f, 1.0f);
                }
            }
            int actual_substance_price_symbol=price_symbol.length() - tag;
            switch (actual_substance_price_symbol) {
                case 2:
                    drawDefaultText(price_symbol.substring(tag), 88, 134, 25, 25, true, 1.0f, 1.0f);
                    break;
                case 3:
                    drawDefaultText(price_symbol.substring(tag), 68, 134, 25, 25, true, 1.0f, 1.0f);
                    break;
                case 4:
                    drawDefaultText(price_symbol.substring(tag), 64, 134, 25, 25, true, 1.0f, 1.0f);
                    break;
                case 5:
                case 6:
                    drawDefaultText(price_symbol.substring(tag), 50, 134, 25, 25, true, 1.0f, 1.0f);
                    break;
                case 7:
                    drawDefaultText(price_symbol.substring(tag), 20, 134, 25, 25, true, 1.0f, 1.0f);
                    break;
                case 8:
                    drawDefaultText(price_symbol.substring(tag), 15, 134, 25, 25, true, 1.0f, 1.0f);
                    break;
                case 9:
                case 10:
                default:
                    int actual_substance_price_symbol2=price_symbol.length() - tag;
                    if (actual_substance_price_symbol2>=9) {
                        drawDefaultText(price_symbol.substring(tag), 5, 134, 20, 25, true, 1.0f, 1.0f);
                    } else {
                        drawDefaultText(price_symbol.substring(tag), 5, 134, 25, 25, true, 1.0f, 1.0f);
                    }
                    break;
            }
        } else if (tag2 >= 0) {
            createBlankBitmap(55, 28);
            if (tag2 == 1) {
                drawDefaultText(price_symbol.substring(0, tag2), 80, 100, 25, 25, true, 1.0f, 1.0f);
            } else if (tag2 == 2) {
                drawDefaultText(price_symbol.substring(0, tag2), 66, 100, 25, 25, true, 1.0f, 1.0f);

            } else {


                if (tag2 == 3) {
                    drawDefaultText(price_symbol.substring(0, tag2), 60, 100, 25, 25, true, 1.0f, 1.0f);

                } else {
                    drawDefaultText(price_symbol.substring(0, tag2), 56, 100, 25, 25, true, 1.0f, 1.0f);
                }
            }
            int actual_substance_price_symbol=price_symbol.length() - tag2;
            switch (actual_substance_price_symbol) {
                                case 2:
                                    drawDefaultText(price_symbol.substring(tag2), 88, 134, 25, 25, true, 1.0f, 1.0f);
                                    break;
                                case 3:
                                    drawDefaultText(price_symbol.substring(tag2), 68, 134, 25, 25, true, 1.0f, 1.0f);
                                    break;
                                case 4:
                                    drawDefaultText(price_symbol.substring(tag2), 64, 134, 25, 25, true, 1.0f, 1.0f);
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    drawDefaultText(price_symbol.substring(tag2), 50, 134, 25, 25, true, 1.0f, 1.0f);
                                    break;
                                case 8:
                                    drawDefaultText(price_symbol.substring(tag2), 45, 134, 25, 25, true, 1.0f, 1.0f);
                                    break;
                                default:
                                    int actual_substance_price_symbol2=price_symbol.length() - tag2;
                    if (actual_substance_price_symbol2<9) {
                        drawDefaultText(price_symbol.substring(tag2), 5, 134, 35, 25, true, 1.0f, 1.0f);
                    } else {
                        drawDefaultText(price_symbol.substring(tag2), 5, 134, 25, 25, true, 1.0f, 1.0f);
                    }
                    break;
            }

        } else {//不含括号,直接居中书写就可以了
            int x = 56;
            createBlankBitmap(55, 28);
            if (tag2 < 0) {
                if (price_symbol.length() == 1) {
                    x = 80;
                } else if (price_symbol.length() == 2) {
                    x = 70;
                } else if (price_symbol.length() == 3) {
                    x = 66;
                } else if (price_symbol.length() == 4) {
                    x = 56;
                } else {
                    x = 46;
                }
                drawDefaultText(price_symbol, x, 120, 25, 25, true, 1.0f, 1.0f);
            }

        }





        //规格内容
        drawDefaultText(substance_content, 65, 186, 25, 25, true, 1.0f, 1.0f);

        int x_cursor_store_name = 0;
        int y_cursor_store_name = 0;

        int max_height_s = 130;
        int max_thickness_s = 10;

        float scale_text_store_name = 1.0f;

        if (substance.length() == 2) {
            x_cursor_store_name = 218;
            y_cursor_store_name = 185;
            max_height_s = 130;
            max_thickness_s = 10;
            scale_text_store_name = 1.0f;
        } else if (substance.length() == 3) {
            if (substance.indexOf(".") < 0) {//不含小数点
                x_cursor_store_name = 185;
                y_cursor_store_name = 156;
                max_height_s = 115;
                max_thickness_s = 60;
                scale_text_store_name = 1.2f;
            } else {
                x_cursor_store_name = 198;
                y_cursor_store_name = 160;
                max_height_s = 120;
                max_thickness_s = 90;
                scale_text_store_name = 1.2f;
            }
        } else if (substance.length() == 1) {
            x_cursor_store_name = 256;
            y_cursor_store_name = 185;
            max_height_s = 130;
            max_thickness_s = 75;
            scale_text_store_name = 1.0f;
        } else {
            x_cursor_store_name = 180;
            y_cursor_store_name = 132;
            max_height_s = 100;
            max_thickness_s = 60;
            scale_text_store_name = 1.5f;
        }
        drawFont2Text(substance, x_cursor_store_name, y_cursor_store_name, max_height_s, max_thickness_s, false, 1.0f, scale_text_store_name);

        printBitmapCopies(bitmap, 1);

        if (position==0) {

            sendInitCommand();
            sendFormFeed2();
        } else if (position == 3) {
            sendResetCommand();
        } else  {
            sendFormFeed();
        }
    }

    public AssetManager getAssets() {

        return context.getAssets();
    }

    public final String getPrinterName(String printname) {

        String printername = null;

        try {
            String batchesfolderfullname = classpublic.getAppRootPath(this.context) + "/printerlist.xml";

            if (!new File(batchesfolderfullname).exists()) {
                return printername;
            }

            File xmlFile = new File(batchesfolderfullname);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                org.w3c.dom.Document document = builder.parse(xmlFile);
                Element rootElement = document.getDocumentElement();
                NodeList nodes = rootElement.getElementsByTagName("printer");

                if (nodes != null && nodes.getLength() > 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {

                        Node node = nodes.item(i);
                        String nodename = node.getFirstChild().getNodeValue();
                        NamedNodeMap nodemap = node.getAttributes();

                        if (printname.equals(nodename)) {
                            for (int p = 0; p < nodemap.getLength(); p++) {
                                Node node1 = nodemap.item(p);

                                String attrname = node1.getNodeName();
                                String attrvalue = node1.getNodeValue();

                                if ("name".equals(attrname)) {
                                    return attrvalue;
                                }

                            }
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return printername;
    }
}
