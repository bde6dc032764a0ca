package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import com.normefen.LeYinPrint.classGlobal;

@SuppressLint("WrongConstant")
public class BuleToothPrinter {
    public static String result = "";
    public Canvas canvas;
    public Handler handler;
    public Bitmap bitmap = null;
    // Horizontal offset added to the x position of drawn text
    public int cursor = 0;
    public Context context;

    // Label with the name split at "(" into two parts, price below and the weight drawn large
    public final void printLabel(String weight, String name, String price, int copies) {
        if (copies == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        } else if (copies == 3) {
            Log.d("BuleToothPrinter", "【调试】start1111111111111");
            ActivitySetWin.printHelper.write(new byte[]{});
            ActivitySetWin.printHelper.write(new byte[]{});
            ActivitySetWin.printHelper.write(new byte[]{});
        }

        int endBracket = name.indexOf("(");
        int fullParenIndex = name.indexOf("");
        int size;
        String nameRemaining;
        if (endBracket >= 0) {
            cursor = 0;
            createBlankBitmap(48, 26);
            String newName;
            if (name.length() <= 8) {
                newName = name.substring(0, endBracket);
                size = 35;
            } else {
                newName = name.substring(0, endBracket);
                size = 30;
            }
            drawSimHeiTextMeasured(newName, 130, 120, size, 25, true, 1.0f, 1.0f);
            nameRemaining = name.substring(endBracket);
            drawSimHeiTextAfterWidth(nameRemaining, 130, 120, size, 25, true, 1.0f, 1.0f);
        } else if (fullParenIndex < 0) {
            createBlankBitmap(48, 26);
            drawDefaultText(name, 140, 120, 32, 10, true, 1.0f, 1.0f);
        } else {
            cursor = 0;
            createBlankBitmap(48, 26);
            String newName;
            if (name.length() <= 8) {
                newName = name.substring(0, fullParenIndex);
                size = 35;
            } else {
                newName = name.substring(0, fullParenIndex);
                size = 30;
            }
            drawSimHeiTextMeasured(newName, 130, 120, size, 25, true, 1.0f, 1.0f);
            nameRemaining = name.substring(fullParenIndex);
            drawSimHeiTextAfterWidth(nameRemaining, 130, 120, size, 25, true, 1.0f, 1.0f);
        }
        drawDefaultText(price, 68, 200, 30, 15, true, 1.0f, 1.0f);

        int x;
        int textSize;
        int letterSpacing;
        if (weight.length() == 2) {
            x = 248;
            textSize = 75;
            letterSpacing = 10;
        } else if (weight.length() == 3) {
            int priceHash = weight.indexOf(".");
            x = 228;
            textSize = 75;
            if (priceHash >= 0) {
                letterSpacing = 90;
            } else {
                letterSpacing = 60;
            }
        } else if (weight.length() == 1) {
            x = 266;
            textSize = 75;
            letterSpacing = 65;
        } else {
            x = 220;
            textSize = 55;
            letterSpacing = 60;
        }
        drawFangzhengText(weight, x, 202, textSize, letterSpacing, false, 1.0f, 1.0f);

        printBitmapCopies(this.bitmap, 1);
        if (copies == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (copies == 3) {
            ActivitySetWin.printHelper.write(new byte[]{});
        } else if (copies == 4) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    // Label whose name and weight positions depend on the text lengths; a weight with a
    // decimal point gets the point drawn separately in bold
    public final void printLabelAlt(String weight, String name, String price, int copies) {
        if (copies == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int endBracket = name.indexOf("(");
        int nameTail = name.indexOf("");
        String nameStr;
        int namePos;
        float scaleW;
        if (endBracket >= 0) {
            createBlankBitmap(50, 35);
            int headPos;
            if (endBracket == 1) {
                nameStr = name.substring(0, endBracket);
                headPos = 80;
            } else if (endBracket == 2) {
                nameStr = name.substring(0, endBracket);
                headPos = 66;
            } else if (endBracket == 3) {
                nameStr = name.substring(0, endBracket);
                headPos = 60;
            } else {
                nameStr = name.substring(0, endBracket);
                headPos = 56;
            }
            drawSimHeiTextScaled(nameStr, headPos, 158, 29, 25, true, 1.0f, 1.0f, 1.0f);

            if (name.length() - endBracket == 2) {
                namePos = 88;
                scaleW = 1.0f;
            } else if (name.length() - endBracket == 3) {
                namePos = 68;
                scaleW = 1.0f;
            } else if (name.length() - endBracket == 4) {
                namePos = 54;
                scaleW = 1.0f;
            } else if (name.length() - endBracket == 5) {
                namePos = 50;
                scaleW = 1.0f;
            } else if (name.length() - endBracket == 6) {
                namePos = 35;
                scaleW = 1.0f;
            } else if (name.length() - endBracket == 7) {
                namePos = 15;
                scaleW = 1.0f;
            } else if (name.length() - endBracket == 8) {
                namePos = 1;
                scaleW = 0.8f;
            } else if (name.length() - endBracket == 11) {
                namePos = 10;
                scaleW = 0.7f;
            } else {
                namePos = 1;
                scaleW = 0.7f;
            }
            nameStr = name.substring(endBracket);
            drawSimHeiTextScaled(nameStr, namePos, 198, 25, 25, true, 1.0f, 1.0f, scaleW);
        } else if (nameTail < 0) {
            createBlankBitmap(50, 35);
            int width;
            if (name.length() == 1) {
                width = 80;
                drawSimHeiTextScaled(name, width, 170, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() == 2) {
                width = 70;
                drawSimHeiTextScaled(name, width, 170, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() == 3) {
                width = 66;
                drawSimHeiTextScaled(name, width, 170, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() == 4) {
                width = 56;
                drawSimHeiTextScaled(name, width, 170, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else {
                width = 46;
                drawSimHeiTextScaled(name, width, 170, 29, 25, true, 1.0f, 1.0f, 0.8f);
            }
        } else {
            createBlankBitmap(50, 35);
            String newName;
            if (nameTail == 1) {
                namePos = 80;
                newName = name.substring(0, nameTail);
            } else if (nameTail == 2) {
                namePos = 66;
                newName = name.substring(0, nameTail);
            } else if (nameTail == 3) {
                namePos = 60;
                newName = name.substring(0, nameTail);
            } else {
                namePos = 56;
                newName = name.substring(0, nameTail);
            }
            drawSimHeiTextScaled(newName, namePos, 158, 25, 25, true, 1.0f, 1.0f, 1.0f);
            if (name.length() - nameTail == 2) {
                newName = name.substring(nameTail);
                namePos = 88;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() - nameTail == 3) {
                newName = name.substring(nameTail);
                namePos = 68;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() - nameTail == 4) {
                newName = name.substring(nameTail);
                namePos = 54;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() - nameTail == 5) {
                newName = name.substring(nameTail);
                namePos = 50;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() - nameTail == 6) {
                newName = name.substring(nameTail);
                namePos = 35;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() - nameTail == 7) {
                newName = name.substring(nameTail);
                namePos = 15;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (name.length() - nameTail == 8) {
                newName = name.substring(nameTail);
                namePos = 1;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 0.8f);
            } else if (name.length() - nameTail == 9 || name.length() - nameTail == 10) {
                newName = name.substring(nameTail);
                namePos = 1;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 0.7f);
            } else {
                int remaining = name.length() - nameTail;
                newName = name.substring(nameTail);
                namePos = 1;
                drawSimHeiTextScaled(newName, namePos, 198, 25, 25, true, 1.0f, 1.0f, 0.6f);
            }
        }

        drawSimHeiTextScaled(price, 75, 246, 25, 25, true, 1.0f, 1.0f, 1.0f);

        if (weight.length() == 2) {
            drawFont2TextMeasured(weight, 195, 155, 165, 10, false, 1.0f, 1.7f, 1.0f);
        } else if (weight.length() == 3) {
            if (weight.indexOf(".") < 0) {
                drawFont2TextMeasured(weight, 180, 115, 105, 60, false, 1.0f, 2.3f, 1.0f);
            } else {
                int priceHash = weight.indexOf(".");
                //先打印整数
                drawFont2TextMeasured(weight.substring(0, priceHash), 198, 150, 150, 90, false, 1.0f, 1.7f, 1.0f);
                //打印加粗小数点
                String y = weight.substring(priceHash);
                try {
                    Paint paint = new Paint(1);
                    paint.setColor(-16777216);
                    paint.setTypeface(Typeface.createFromAsset(getAssets(), ""));
                    paint.setStrokeWidth((float) 90); // 调整线宽以实现加粗
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize((float) 110);
                    paint.setFakeBoldText(true);
                    paint.setTextScaleX(1.0f);
                    canvas.scale(1.0f, 1.0f);
                    canvas.drawText(y, 198 + cursor, 150, paint);
                } catch (Exception e) {
                }
            }
        } else if (weight.length() == 1) {
            drawFont2TextMeasured(weight, 246, 155, 150, 75, false, 1.0f, 1.7f, 1.0f);
        } else {
            drawFont2TextMeasured(weight, 180, 105, 90, 60, false, 1.0f, 2.0f, 1.0f);
        }

        printBitmapCopies(bitmap, 1);
        if (copies == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (copies == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    // With copies == 1 the label is sent as printer commands; otherwise it is drawn as a bitmap
    public final void printReceipt(String weight, String name, String price, int copies) {
        String weightStr = weight;
        if (copies == 1) {
            ActivitySetWin.printHelper.write(new byte[]{});
            byte[] byteWell = {};
            ActivitySetWin.printHelper.write(byteWell);

            if (weight.length() > 4) {
                weightStr = weight.substring(0, 4);
            }
            // Trim a trailing ".", ".0" or a trailing "0" after the decimal point
            if (weightStr.length() > 2) {
                if (!com.baidu.b.a.l.s(weightStr, 1, ".")) {
                    if (com.baidu.b.a.l.s(weightStr, 2, ".0")) {
                        weightStr = weightStr.substring(0, weightStr.length() - 2);
                    } else if (weightStr.indexOf(".") >= 0 && com.baidu.b.a.l.s(weightStr, 1, "0")) {
                        weightStr = weightStr.substring(0, weightStr.length() - 1);
                    }
                } else {
                    weightStr = weightStr.substring(0, weightStr.length() - 1);
                }
            }

            sendModeCommand(3);
            sendOffsetCommand(50);
            sendHorizontalPosition(148);
            printAfterClear(price);
            sendOffsetCommand(185);
            byte[] byteWell2 = {};
            ActivitySetWin.printHelper.write(byteWell2);
            printAfterClear("");
            int endBracket = name.indexOf("(");
            int fullParen1 = name.indexOf("");
            sendOffsetCommand(68);
            sendHorizontalPosition(95);
            sendModeCommand(5);
            String bracket;
            if (endBracket >= 0) {
                if (name.length() < 8) {
                    printAfterReset(name);
                } else {
                    sendOffsetCommand(60);
                    printAfterReset(name.substring(0, endBracket));
                    sendModeCommand(3);
                    bracket = name.substring(endBracket);
                    printAfterClear(bracket);
                }
            } else if (fullParen1 < 0 || name.length() < 8) {
                printAfterReset(name);
            } else {
                sendOffsetCommand(60);
                printAfterReset(name.substring(0, fullParen1));
                sendModeCommand(3);
                bracket = name.substring(fullParen1);
                printAfterClear(bracket);
            }

            sendModeCommand(3);
            sendHorizontalPosition(162);
            int offset;
            if (weightStr.length() == 1) {
                offset = 296;
            } else if (weightStr.length() == 2) {
                offset = 274;
            } else {
                offset = 240;
            }
            sendOffsetCommand(offset);
            printAfterFlush(weightStr);

            byte[] ff = {12};
            ActivitySetWin.printHelper.write(ff);
        } else {
            if (copies == 0) {
                sendBarcodeHeight(classGlobal.selectedOffset);
                sendBarcodeWidth(classGlobal.selectedIndex);
                sendInitCommand();
            }
            int endBracket = name.indexOf("(");
            int fullParen = name.indexOf("");
            String bracket;
            int size;
            if (endBracket >= 0) {
                cursor = 0;
                createBlankBitmap(48, 28);
                int length = name.length();
                String head = name.substring(0, endBracket);
                if (length > 8) {
                    drawSimHeiTextMeasured(head, 70, 120, 20, 25, true, 1.0f, 1.0f);
                    bracket = name.substring(endBracket);
                    size = 20;
                } else {
                    drawSimHeiTextMeasured(head, 70, 120, 25, 25, true, 1.0f, 1.0f);
                    bracket = name.substring(endBracket);
                    size = 25;
                }
                drawSimHeiTextAfterWidth(bracket, 70, 120, size, 25, true, 1.0f, 1.0f);
            } else if (fullParen < 0) {
                createBlankBitmap(48, 28);
                drawDefaultText(name, 70, 120, 25, 10, true, 1.0f, 1.0f);
            } else {
                cursor = 0;
                createBlankBitmap(48, 28);
                if (name.length() > 8) {
                    drawSimHeiTextMeasured(name.substring(0, fullParen), 70, 120, 20, 25, true, 1.0f, 1.0f);
                    bracket = name.substring(fullParen);
                    size = 20;
                } else {
                    drawSimHeiTextMeasured(name.substring(0, fullParen), 70, 120, 25, 25, true, 1.0f, 1.0f);
                    bracket = name.substring(fullParen);
                    size = 25;
                }
                drawSimHeiTextAfterWidth(bracket, 70, 120, size, 25, true, 1.0f, 1.0f);
            }

            drawDefaultText(price, 65, 182, 25, 15, true, 1.0f, 1.0f);
            drawDefaultText("", 195, 182, 25, 15, true, 1.0f, 1.0f);

            int x;
            int y;
            int letterSpacing;
            float scaleV;
            if (weight.length() == 2) {
                x = 268;
                y = 180;
                letterSpacing = 10;
                scaleV = 1.0f;
            } else if (weight.length() == 3) {
                if (weight.indexOf(".") < 0) {
                    x = 210;
                    y = 180;
                    letterSpacing = 60;
                } else {
                    x = 235;
                    y = 180;
                    letterSpacing = 90;
                }
                scaleV = 1.0f;
            } else if (weight.length() != 1) {
                x = 180;
                y = 135;
                letterSpacing = 60;
                scaleV = 1.5f;
            } else {
                x = 296;
                y = 180;
                letterSpacing = 75;
                scaleV = 1.0f;
            }
            drawFont2Text(weight, x, y, 100, letterSpacing, false, 1.0f, scaleV);
            printBitmapCopies(this.bitmap, 1);
            if (copies == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else {
                sendFormFeed();
            }
        }
    }

    public BuleToothPrinter(Context context) {
        this.context = context;
    }

    public static void invokePrintDetail(BuleToothPrinter printer, String line1, String line2, String line3,
            String line4, String line5, String line6, String line7, String spare1, Activity activity,
            String spare2, String extra, String spare3) {
        printer.printDetail(line1, line2, line3, line4, line5, line6, line7, activity, extra);
    }

    // Same layout as printLabel on a 48x28 bitmap, with the weight drawn in another font
    public final void printCompactLabel(String weight, String name, String price, int copies) {
        if (copies == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int endBracket = name.indexOf("(");
        int fullWidthIndex = name.indexOf("");
        int size;
        String nameRemaining;
        if (endBracket >= 0) {
            cursor = 0;
            createBlankBitmap(48, 28);
            String nameStr;
            if (name.length() <= 8) {
                nameStr = name.substring(0, endBracket);
                size = 35;
            } else {
                nameStr = name.substring(0, endBracket);
                size = 30;
            }
            drawSimHeiTextMeasured(nameStr, 130, 120, size, 25, true, 1.0f, 1.0f);
            nameRemaining = name.substring(endBracket);
            drawSimHeiTextAfterWidth(nameRemaining, 130, 120, size, 25, true, 1.0f, 1.0f);
        } else if (fullWidthIndex < 0) {
            createBlankBitmap(48, 28);
            drawDefaultText(name, 140, 120, 32, 10, true, 1.0f, 1.0f);
        } else {
            cursor = 0;
            createBlankBitmap(48, 28);
            String newName;
            if (name.length() <= 8) {
                newName = name.substring(0, fullWidthIndex);
                size = 35;
            } else {
                newName = name.substring(0, fullWidthIndex);
                size = 30;
            }
            drawSimHeiTextMeasured(newName, 130, 120, size, 25, true, 1.0f, 1.0f);
            nameRemaining = name.substring(fullWidthIndex);
            drawSimHeiTextAfterWidth(nameRemaining, 130, 120, size, 25, true, 1.0f, 1.0f);
        }
        drawDefaultText(price, 68, 200, 30, 15, true, 1.0f, 1.0f);

        int x;
        int y;
        int textSize;
        int letterSpacing;
        if (weight.length() == 2) {
            x = 222;
            y = 219;
            textSize = 108;
            letterSpacing = 10;
        } else if (weight.length() == 3) {
            int priceHash = weight.indexOf(".");
            x = 208;
            y = 219;
            textSize = 108;
            if (priceHash >= 0) {
                letterSpacing = 90;
            } else {
                letterSpacing = 60;
            }
        } else if (weight.length() == 1) {
            x = 250;
            y = 219;
            textSize = 108;
            letterSpacing = 65;
        } else {
            x = 220;
            y = 200;
            textSize = 75;
            letterSpacing = 60;
        }
        drawFont2Text(weight, x, y, textSize, letterSpacing, false, 1.0f, 1.0f);

        printBitmapCopies(bitmap, 1);
        if (copies == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (copies == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }
}
