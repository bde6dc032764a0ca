/*
 * Turns product records into printed price labels. PrintEmptyLocked is the usual entry point: it
 * trims the price, reads the template from classGlobal.deviceName and the printer model that
 * getPrinterName finds in printerlist.xml for ActivitySetWin.printerMac, then calls one layout
 * method with a mode value. printScannedItem reaches PrintEmptyLocked by looking a scanned number
 * up in Data.smokeData, either directly or through an edit dialog and invokePrintDetail. The draw
 * helpers share the cursor field, which carries a measured width from one call to the next, and
 * every canvas.scale call they make stays on the canvas until the next createBlankBitmap.
 * printBitmapCopies shifts the image by the stored offsets in applyPrintOffset, converts it with
 * ImageHelper and prints it, while the send helpers write raw command bytes and sendText encodes
 * loose text as GBK.
 */
package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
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
import com.baidu.b.a.l;
import com.normefen.LeYinPrint.ImageHelper;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;
import common.StringHelper;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Label layouts for the Bluetooth label printer.
// Builds label layouts and sends them to a Bluetooth printer.
//打印机通用
//打印机打印类
/**
 * Builds label images on the shared bitmap and canvas and sends raw command bytes through
 * ActivitySetWin.printHelper. Every draw method paints on canvas, so createBlankBitmap has to run
 * first. Until it does, canvas is null, the draw call throws inside its own try block, and nothing
 * is drawn.
 *
 * Each print method lays out one label on a bitmap, prints it once, then sends closing printer
 * commands chosen by the method and its n argument.
 *
 * 题签打印机数据
 */
@SuppressLint("WrongConstant")
public class BuleToothPrinter {
    public static String result = "";
    /**
     * Replaced by each createBlankBitmap call, so a scale, translate or rotate applied for one
     * label never reaches the next. printBitmapCopies sets it back to null after a single-copy
     * print, and draw calls made after that fail inside their own try blocks until a new bitmap is
     * created.
     */
    public Canvas canvas;
    /**
     * Target of messages 1111 and 1112 from printScannedItem. It is used there without a null
     * check, so the caller has to assign it before any scan is printed.
     */
    public Handler handler;
    /**
     * The mutable label image that createBlankBitmap builds and the canvas draws into.
     * printBitmapCopies reads it and clears it after a single copy, so each layout starts from a
     * fresh transparent image.
     */
    public Bitmap bitmap = null;
    // Horizontal offset added to the x position of drawn text
    // Public state shared by all calls. printDetailedLabel sets it to 0 before drawing each title,
    // so no value carries over from the previous label.
    // Width in pixels of the last string measured by a *Measured or *Scaled draw method.
    // drawSimHeiTextAfterWidth reads it to place text right after that string.
    public int cursor = 0;
    /**
     * Supplies the font assets through getAssets, the two offset preferences read by
     * applyPrintOffset and the app root path used to find printerlist.xml. With a null value every
     * text draw throws inside its try block and nothing is drawn.
     */
    public Context context;

    // Label with the name split at "(" into two parts, price below and the weight drawn large
    public final void printLabel(String weight, String name, String price, int copies) {
        // copies is a mode selector, not a count: the label is always printed once, and the value
        // only picks the commands sent before and after it. PrintEmptyLocked (template model_02)
        // passes 0 to 4 here. It also passes its trimmed price as weight and its second column as
        // price, so the large number on this label is the price.
        if (copies == 0) {
            // Mode 0 sends both barcode-setting commands, with classGlobal.selectedOffset and
            // selectedIndex, before the init command. All other modes skip this setup.
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        } else if (copies == 3) {
            // Mode 3 logs a debug marker and performs three writes before anything is drawn. It is
            // the only mode besides 0 that sends anything ahead of the bitmap.
            Log.d("BuleToothPrinter", "【调试】start1111111111111");
            ActivitySetWin.printHelper.writeBytes(new byte[]{});
            ActivitySetWin.printHelper.writeBytes(new byte[]{});
            ActivitySetWin.printHelper.writeBytes(new byte[]{});
        }

        // Both bracket forms are looked up. The ASCII '(' branch is tested first, so a name
        // holding both kinds is split at '('. A name with neither kind is drawn whole in one call.
        int endBracket = name.indexOf("(");
        int fullParenIndex = name.indexOf("（");
        int size;
        String nameRemaining;
        // With a bracket the name is split at it. The head is measured and drawn from x = 130, and
        // the tail, bracket included, is drawn at 130 + cursor so that it starts where the head
        // ends. For example "中华(硬)" splits into "中华" and "(硬)"; at 35 px the two-character head is
        // roughly 70 px wide, so the tail starts near x = 200.
        if (endBracket >= 0) {
            // If the measuring draw fails before it measures, for example when the font asset
            // cannot be loaded, the tail then starts at x = 130 and not at a width left over from
            // an earlier label.
            cursor = 0;
            // createBlankBitmap multiplies both sides by 8, so 48 x 26 becomes a 384 x 208 pixel
            // image.
            createBlankBitmap(48, 26);
            String newName;
            // The length test counts the whole name, bracket part included. Up to 8 characters
            // both parts use 35 px text; a 10-character name such as "ABCDEF(GH)" drops to 30 px.
            if (name.length() <= 8) {
                newName = name.substring(0, endBracket);
                size = 35;
            } else {
                newName = name.substring(0, endBracket);
                size = 30;
            }
            drawSimHeiTextMeasured(newName, 130, 120, size, 25, true, 1.0f, 1.0f);
            // The tail keeps the bracket character itself, so the printed line reads as the
            // original name with no extra gap.
            nameRemaining = name.substring(endBracket);
            drawSimHeiTextAfterWidth(nameRemaining, 130, 120, size, 25, true, 1.0f, 1.0f);
        } else if (fullParenIndex < 0) {
            // Neither bracket: the whole name goes into one default-font call at x = 140 with 32
            // px text. cursor is left untouched because nothing reads it afterwards.
            createBlankBitmap(48, 26);
            drawDefaultText(name, 140, 120, 32, 10, true, 1.0f, 1.0f);
        } else {
            // Full-width bracket only: the same split and sizes as the ASCII case, cut at '（'
            // instead.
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
        // The price argument is drawn at (68, 200) in the default font exactly as passed; none of
        // the branches above trim or reformat it.
        drawDefaultText(price, 68, 200, 30, 15, true, 1.0f, 1.0f);

        int x;
        int textSize;
        int letterSpacing;
        // Placement of the large number depends on its length: 1 character starts at x = 266, 2 at
        // 248, 3 at 228, and any other length (0 or 4 and more) starts at 220 with the size
        // dropped from 75 to 55. All share the baseline y = 202.
        if (weight.length() == 2) {
            x = 248;
            textSize = 75;
            letterSpacing = 10;
        } else if (weight.length() == 3) {
            // A three-character value with a point, such as "9.5", gets 90 as the fontWeight value
            // and one without, such as "950", gets 60; the x position is 228 in both cases.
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
        // The local named letterSpacing travels in the fontWeight slot of drawFangzhengText, which
        // sets it as the paint's stroke width. It does not change the spacing between characters.
        drawFangzhengText(weight, x, 202, textSize, letterSpacing, false, 1.0f, 1.0f);

        // One copy is printed. printBitmapCopies then nulls bitmap and canvas, so no further draw
        // may follow this call without a new createBlankBitmap.
        printBitmapCopies(this.bitmap, 1);
        // Closing commands by mode: 0 sends init and the four-byte feed from sendFormFeed2, 3 one
        // further write, 4 the reset command, and 1, 2 or any other value the single form-feed
        // byte from sendFormFeed.
        if (copies == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (copies == 3) {
            ActivitySetWin.printHelper.writeBytes(new byte[]{});
        } else if (copies == 4) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    // Label whose name and weight positions depend on the text lengths; a weight with a
    // decimal point gets the point drawn separately in bold
    public final void printLabelAlt(String weight, String name, String price, int copies) {
        // Only mode 0 sends the setup commands here; unlike printLabel there is no mode-3
        // preamble. PrintEmptyLocked (template model_22) passes 0, 2 or 3.
        if (copies == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        // The ASCII bracket is tested first, so a name holding both kinds is split at '('.
        int endBracket = name.indexOf("(");
        int nameTail = name.indexOf("（");
        String nameStr;
        int namePos;
        float scaleW;
        // The image is 50 x 35 units, 400 x 280 pixels, in every branch. The head, the text before
        // the bracket, gets its own line at y = 158 with x picked from its length (1 → 80, 2 → 66,
        // 3 → 60, longer → 56), so shorter heads start further right.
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

            // The tail, from the bracket to the end, goes on a second line at y = 198. Its start
            // moves left as it gets longer, and from 8 characters on it is also squeezed through
            // setTextScaleX: 8 characters get 0.8 from x = 1, 11 get 0.7 from x = 10, and 9, 10,
            // 12 or more (and a lone bracket) get 0.7 from x = 1. "(硬盒)" has 4 characters, so it
            // starts at 54 at full width.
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
            // No bracket at all: the whole name sits on one line at y = 170. The local named width
            // holds the x position: 80, 70, 66 and 56 for lengths 1 to 4, and names of 5 or more
            // characters start at 46 with a horizontal scale of 0.8.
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
            // Full-width bracket: the same two-line split as the ASCII case, but the head is drawn
            // at 25 px instead of 29. Tails of 9 or 10 characters get 0.7, and 11 or more, or a
            // lone bracket, get 0.6.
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

        // The price line is drawn at (75, 246) with every scale at 1, and before the weight, whose
        // draws scale the canvas vertically and would otherwise move this line too.
        drawSimHeiTextScaled(price, 75, 246, 25, 25, true, 1.0f, 1.0f, 1.0f);

        // Every weight branch scales the canvas vertically (by 1.7, 2.3 or 2.0), so the baseline
        // lands lower than the y given. For length 2 the baseline 155 becomes 155 × 1.7 ≈ 263
        // pixels, inside the 280-pixel image.
        if (weight.length() == 2) {
            drawFont2TextMeasured(weight, 195, 155, 165, 10, false, 1.0f, 1.7f, 1.0f);
        } else if (weight.length() == 3) {
            // Three characters without a point, such as "125", use 105 px text from x = 180
            // stretched by 2.3, so the baseline 115 lands at about 264 pixels.
            if (weight.indexOf(".") < 0) {
                drawFont2TextMeasured(weight, 180, 115, 105, 60, false, 1.0f, 2.3f, 1.0f);
            } else {
                // With a point, such as "9.5", the part before the point is drawn first with font2
                // and measured, which leaves its width in cursor. The point and the digits after
                // it are then drawn at 198 + cursor, so they start where the first digits end.
                int priceHash = weight.indexOf(".");
                //先打印整数
                drawFont2TextMeasured(weight.substring(0, priceHash), 198, 150, 150, 90, false, 1.0f, 1.7f, 1.0f);
                //打印加粗小数点
                String y = weight.substring(priceHash);
                // The inline paint copies the font2 settings but uses 110 px text. canvas.scale(1,
                // 1) leaves the earlier 1.7 factor in place, so this text shares the digits'
                // scaled baseline (150 × 1.7 = 255 pixels). Any failure here, a null canvas
                // included, loses only this part; the digits drawn before it stay on the label.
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
            // A single character starts furthest right, at x = 246, stretched by 1.7.
            drawFont2TextMeasured(weight, 246, 155, 150, 75, false, 1.0f, 1.7f, 1.0f);
        } else {
            // Any other length, 0 or 4 and more, uses 90 px text from x = 180 stretched by 2.0, so
            // the baseline 105 lands at 210 pixels.
            drawFont2TextMeasured(weight, 180, 105, 90, 60, false, 1.0f, 2.0f, 1.0f);
        }

        // One copy, after which bitmap and canvas are null again.
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, and anything else the
        // single form-feed byte.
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
        // copies == 1 takes a command path that sends the fields as text with position commands
        // and no bitmap; every other value draws a bitmap. PrintEmptyLocked (template model_20)
        // passes 0, 2 or 3.
        String weightStr = weight;
        // The command path keeps at most four characters of weight, so "12.50" becomes "12.5"
        // before the checks below look at its end.
        if (copies == 1) {
            ActivitySetWin.printHelper.writeBytes(new byte[]{});
            byte[] byteWell = {};
            ActivitySetWin.printHelper.writeBytes(byteWell);

            if (weight.length() > 4) {
                weightStr = weight.substring(0, 4);
            }
            // Trim a trailing ".", ".0" or a trailing "0" after the decimal point
            if (weightStr.length() > 2) {
                // Only values longer than 2 are examined, and at most one cut happens: when the
                // first check passes one character is dropped; when it fails and the second passes
                // two are dropped; otherwise one is dropped only if the value contains a point and
                // the third check passes.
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

            // Everything here goes out on one stream in this order: the mode command with 3,
            // sendOffsetCommand(50), sendHorizontalPosition(148) and then the price text, encoded
            // as GBK by sendText. Moving a text call moves it relative to the commands around it.
            sendModeCommand(3);
            sendOffsetCommand(50);
            sendHorizontalPosition(148);
            printAfterClear(price);
            sendOffsetCommand(185);
            byte[] byteWell2 = {};
            ActivitySetWin.printHelper.writeBytes(byteWell2);
            printAfterClear("");
            // The name follows offset 68, horizontal position 95 and mode 5. A name containing '('
            // is sent whole when it is shorter than 8 characters; from 8 on, the head goes out
            // after offset 60 and the bracketed tail follows after switching to mode 3.
            int endBracket = name.indexOf("(");
            int fullParen1 = name.indexOf("（");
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
                // Reached when there is no '(' and either no '（' or fewer than 8 characters, so
                // names without any bracket are always sent whole here, whatever their length.
                printAfterReset(name);
            } else {
                sendOffsetCommand(60);
                printAfterReset(name.substring(0, fullParen1));
                sendModeCommand(3);
                bracket = name.substring(fullParen1);
                printAfterClear(bracket);
            }

            // The weight goes out in mode 3 at horizontal position 162, with an offset that
            // shrinks as the text grows: 1 character → 296, 2 → 274, anything else → 240.
            // sendOffsetCommand sends 296 as the bytes 40 and 1, since 1 × 256 + 40 = 296.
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

            // The byte 12 is the same 0x0C that sendFormFeed writes, and it ends the command-path
            // label.
            byte[] ff = {12};
            ActivitySetWin.printHelper.writeBytes(ff);
        } else {
            // Bitmap path. Mode 0 sends the setup commands first. The name uses the same split as
            // printLabel but from x = 70 with 25 px text (20 px when the name is longer than 8
            // characters), on a 48 x 28 image, 384 x 224 pixels.
            if (copies == 0) {
                sendBarcodeHeight(classGlobal.selectedOffset);
                sendBarcodeWidth(classGlobal.selectedIndex);
                sendInitCommand();
            }
            int endBracket = name.indexOf("(");
            int fullParen = name.indexOf("（");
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

            // The price argument is drawn unchanged at (65, 182) in 25 px default text.
            drawDefaultText(price, 65, 182, 25, 15, true, 1.0f, 1.0f);
            drawDefaultText("", 195, 182, 25, 15, true, 1.0f, 1.0f);

            int x;
            int y;
            int letterSpacing;
            float scaleV;
            // Weight placement by length: 2 → (268, 180), 3 → (210, 180) without a point or (235,
            // 180) with one, 1 → (296, 180), and any other length → (180, 135) stretched by 1.5,
            // which puts that baseline at 202.5 pixels inside the 224-pixel height.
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
            // All weights use 100 px font2 text here; the local letterSpacing again fills the
            // fontWeight slot.
            drawFont2Text(weight, x, y, 100, letterSpacing, false, 1.0f, scaleV);
            printBitmapCopies(this.bitmap, 1);
            // Only 0 and everything else are told apart here, so mode 3 gets the single form-feed
            // byte where most layouts send the reset command.
            if (copies == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else {
                sendFormFeed();
            }
        }
    }

    /**
     * Only the context is kept; canvas and bitmap stay null until the first createBlankBitmap.
     */
    public BuleToothPrinter(Context context) {
        this.context = context;
    }

    /**
     * Only the first seven strings, the activity and extra reach PrintEmptyLocked, in that order.
     * The dialog in printScannedItem calls it with price, name, origin, specification, unit, type
     * and jiaoyou, and passes tiaoprice as extra, which becomes PrintEmptyLocked's seventh column.
     */
    public static void invokePrintDetail(BuleToothPrinter printer, String line1, String line2, String line3,
            String line4, String line5, String line6, String line7, String spare1, Activity activity,
            String spare2, String extra, String spare3) {
        printer.PrintEmptyLocked(line1, line2, line3, line4, line5, line6, line7, activity, extra);
    }

    // Same layout as printLabel on a 48x28 bitmap, with the weight drawn in another font
    public final void printCompactLabel(String weight, String name, String price, int copies) {
        // This overload, with an int last, is the one PrintEmptyLocked uses for template model_03,
        // passing 0, 1, 2 or 3; as in printLabel the first argument is the trimmed price.
        if (copies == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int endBracket = name.indexOf("(");
        int fullWidthIndex = name.indexOf("（");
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
        // The weight uses 108 px font2 text at y = 219 for lengths 1 to 3 (x 250, 222, 208) and 75
        // px at (220, 200) for other lengths. For length 3 a point changes only the fontWeight
        // value, from 60 to 90, not the position.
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
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (copies == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (copies == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    public static String jobName = "";
    /**
     * 标签画布。
     */
    public Bitmap labelBitmap = null;

    /**
     * Not read: the drawSimHeiTextMeasured and drawSimHeiTextAfterWidth pairs of printCompactLabel
     * clear and share cursor.
     */
    public int measuredWidth = 0;

    /**
     * 打印双文字标签：商品名、日期和价格。
     *
     * @param typeOfPrintin 价格文本。
     * @param comtents 主打印内容。
     * @param datetime 日期时间。
     * @param mode 当前处理模式。
     */
    public final void printLabel2(String typeOfPrintin, String comtents, String datetime, int mode) {
        // Templates model_04, model_24 and model_32 all arrive here from PrintEmptyLocked with
        // mode 0, 1, 2 or 3 chosen by printer name. Mode 1 is a separate layout with its own
        // trimming and 35 px name text; every other mode shares the second layout, which uses 30
        // px name text.
        String price = typeOfPrintin;

        // Only mode 1 trims the price, keeping at most four characters and then making at most one
        // cut. The other modes lay out typeOfPrintin exactly as passed in.
        if (mode == 1) {
            // 价格过长时截断
            if (price.length() > 4) {
                price = price.substring(0, 4);
            }

            // 去掉价格末尾多余的小数点和零
            if (price.length() > 3) {
                // For values longer than 3 the checks run in this order, and only the first one
                // that passes cuts: the check with argument 1 drops one character, the one with
                // argument 2 drops two, the one with argument 3 drops three, and finally a point
                // plus the last check with argument 1 drops one.
                if (com.baidu.b.a.l.s(price, 1, ".")) {
                    price = price.substring(0, price.length() - 1);
                } else if (!com.baidu.b.a.l.s(price, 2, ".0")) {
                    if (com.baidu.b.a.l.s(price, 3, ".00")) {
                        price = price.substring(0, price.length() - 3);
                    } else if (price.indexOf(".") >= 0) {

                        if (com.baidu.b.a.l.s(price, 1, "0")) {
                            price = price.substring(0, price.length() - 1);
                        }
                    }
                } else {
                    price = price.substring(0, price.length() - 2);
                }

            } else if (price.length() > 2) {
                // A value of exactly 3 characters goes through the same chain without the
                // three-character check; values of 2 characters or fewer are left as they are.
                if (com.baidu.b.a.l.s(price, 1, ".")) {
                    price = price.substring(0, price.length() - 1);
                } else if (!com.baidu.b.a.l.s(price, 2, ".0")) {
                    if (price.indexOf(".") >= 0 && com.baidu.b.a.l.s(price, 1, "0")) {
                        price = price.substring(0, price.length() - 1);
                    }
                } else {
                    price = price.substring(0, price.length() - 2);
                }

            }

            // intRroductEnglishNameIndex holds the position of '(' and intRroductNameIndex that of
            // '（'; the '(' position is tested first.
            int intRroductEnglishNameIndex = comtents.indexOf("(");
            int intRroductNameIndex = comtents.indexOf("（");

            // Image 50 x 26, 400 x 208 pixels. The head goes on y = 100 and the tail on y = 132,
            // and both x positions step left as the part grows: '(' at index 2 puts the head at
            // 86, and a 3-character tail starts at 88.
            if (intRroductEnglishNameIndex >= 0) {
                createBlankBitmap(50, 26);
                if (intRroductEnglishNameIndex == 1)
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 100, 100, 35, 25, true, 1, 1);
                else if (intRroductEnglishNameIndex == 2)
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 86, 100, 35, 25, true, 1, 1);
                else if (intRroductEnglishNameIndex == 3)
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 80, 100, 35, 25, true, 1, 1);
                else
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 76, 100, 35, 25, true, 1, 1);

                // Tails of 4 and 5 characters share x = 74, 6 starts at 64 and 7 or more at 54,
                // all in 35 px; only a tail of 1, the bracket alone, drops to 25 px.
                if (comtents.length() - intRroductEnglishNameIndex == 2) {
                    drawDefaultText(comtents.substring(intRroductEnglishNameIndex), 108, 132, 35, 25, true, 1, 1);
                } else if (comtents.length() - intRroductEnglishNameIndex == 3) {
                    drawDefaultText(comtents.substring(intRroductEnglishNameIndex), 88, 132, 35, 25, true, 1, 1);
                } else if (comtents.length() - intRroductEnglishNameIndex == 4
                        || comtents.length() - intRroductEnglishNameIndex == 5) {
                    drawDefaultText(comtents.substring(intRroductEnglishNameIndex), 74, 132, 35, 25, true, 1, 1);
                } else if (comtents.length() - intRroductEnglishNameIndex == 6) {
                    drawDefaultText(comtents.substring(intRroductEnglishNameIndex), 64, 132, 35, 25, true, 1, 1);
                } else if (comtents.length() - intRroductEnglishNameIndex >= 7) {
                    drawDefaultText(comtents.substring(intRroductEnglishNameIndex), 54, 132, 35, 25, true, 1, 1);
                } else {
                    drawDefaultText(comtents.substring(intRroductEnglishNameIndex), 54, 132, 25, 25, true, 1, 1);
                }

            } else {
                createBlankBitmap(50, 26);
                // Full-width case: heads at index 4 and 5 or more get separate starts (76 and 66),
                // a 5-character tail starts at 64, and tails of 7 or more drop to 25 px where the
                // ASCII case keeps 35.
                if (intRroductNameIndex >= 0) {
                    if (intRroductNameIndex == 1)
                        drawDefaultText(comtents.substring(0, intRroductNameIndex), 100, 100, 35, 25, true, 1, 1);
                    else if (intRroductNameIndex == 2)
                        drawDefaultText(comtents.substring(0, intRroductNameIndex), 86, 100, 35, 25, true, 1, 1);
                    else if (intRroductNameIndex == 3)
                        drawDefaultText(comtents.substring(0, intRroductNameIndex), 80, 100, 35, 25, true, 1, 1);
                    else if (intRroductNameIndex == 4)
                        drawDefaultText(comtents.substring(0, intRroductNameIndex), 76, 100, 35, 25, true, 1, 1);
                    else
                        drawDefaultText(comtents.substring(0, intRroductNameIndex), 66, 100, 35, 25, true, 1, 1);

                    if (comtents.length() - intRroductNameIndex == 2) {
                        drawDefaultText(comtents.substring(intRroductNameIndex), 108, 132, 35, 25, true, 1, 1);
                    } else if (comtents.length() - intRroductNameIndex == 3) {
                        drawDefaultText(comtents.substring(intRroductNameIndex), 88, 132, 35, 25, true, 1, 1);
                    } else if (comtents.length() - intRroductNameIndex == 4) {
                        drawDefaultText(comtents.substring(intRroductNameIndex), 74, 132, 35, 25, true, 1, 1);
                    } else if (comtents.length() - intRroductNameIndex == 5) {
                        drawDefaultText(comtents.substring(intRroductNameIndex), 64, 132, 35, 25, true, 1, 1);
                    } else if (comtents.length() - intRroductNameIndex == 6) {
                        drawDefaultText(comtents.substring(intRroductNameIndex), 54, 132, 35, 25, true, 1, 1);
                    } else if (comtents.length() - intRroductNameIndex >= 7) {
                        drawDefaultText(comtents.substring(intRroductNameIndex), 54, 132, 25, 25, true, 1, 1);
                    } else {
                        drawDefaultText(comtents.substring(intRroductNameIndex), 54, 132, 25, 25, true, 1, 1);
                    }

                } else {
                    // No bracket: one line at y = 115. int_FontWidth is the font size and
                    // int_FontLeft the x position: lengths 1 to 4 use 35 px from 80, 70, 66 and
                    // 56, and 5 or more characters (or an empty name) use 30 px from 55.
                    int int_FontWidth = 0;
                    int int_FontLeft = 0;
                    switch (comtents.length()) {
                        case 1:
                            int_FontWidth = 35;
                            int_FontLeft = 80;
                            break;
                        case 2:
                            int_FontWidth = 35;
                            int_FontLeft = 70;
                            break;
                        case 3:
                            int_FontWidth = 35;
                            int_FontLeft = 66;
                            break;
                        case 4:
                            int_FontWidth = 35;
                            int_FontLeft = 56;
                            break;
                        case 5:
                            int_FontWidth = 30;
                            int_FontLeft = 55;
                            break;
                        default:
                            int_FontWidth = 30;
                            int_FontLeft = 55;
                            break;
                    }
                    drawDefaultText(comtents, int_FontLeft, 115, int_FontWidth, 25, true, 1, 1);
                }

            }

            // The datetime line at (75, 190); in the PrintEmptyLocked path it carries the second
            // column.
            drawDefaultText(datetime, 75, 190, 35, 25, true, 1, 1);

            // The local names say left and top and are passed as x and y; intFontSpace goes to the
            // fontSize slot and intFontOffset to fontWeight. Length 3 without a point, e.g. "125",
            // draws 115 px text at (192, 160) stretched by 1.2, so the baseline lands at 192
            // pixels; with a point, e.g. "9.5", it starts at 222 with 120 px.
            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            int intFontOffset = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;

            if (price.length() == 2) {
                intFontleft = 240; //left
                intFontTop = 190; //top
                intFontSpace = 130;
                intFontOffset = 10;
                f_scaleY = 1;
                f_scaleX = 1;
            } else if (price.length() == 3) {
                if (price.indexOf(".") < 0) {
                    intFontleft = 192; //left
                    intFontTop = 160; //top
                    intFontSpace = 115;
                    intFontOffset = 60;
                    f_scaleY = 1.2f;
                    f_scaleX = 1;
                } else {
                    intFontleft = 222; //left
                    intFontTop = 160; //top
                    intFontSpace = 120;
                    intFontOffset = 90;
                    f_scaleY = 1.2f;
                    f_scaleX = 1;
                }
            } else if (price.length() == 1) {
                intFontleft = 280; //left
                intFontTop = 190; //top
                intFontSpace = 130;
                intFontOffset = 75;
                f_scaleY = 1;
                f_scaleX = 1;
            } else {
                // Other lengths, 0 or 4: 100 px text at (180, 135) stretched by 1.5, so the
                // baseline lands at 202.5 pixels, just inside the 208-pixel height.
                intFontleft = 180; //left
                intFontTop = 135; //top
                intFontSpace = 100;
                intFontOffset = 60;
                f_scaleY = 1.5f;
                f_scaleX = 1;
            }


            drawFont2Text(price, intFontleft, intFontTop, intFontSpace, intFontOffset, false, f_scaleX, f_scaleY);
            // Mode 1 sends no setup commands at the start and closes with only the form-feed byte.
            printBitmapCopies(bitmap, 1);
            sendFormFeed();
        } else {
            // Second layout: only mode 0 sends the setup commands; modes 2 and 3 and any other
            // value skip them.
            if (mode == 0) {
                sendBarcodeHeight(classGlobal.selectedOffset);
                sendBarcodeWidth(classGlobal.selectedIndex);
                sendInitCommand();
            }

            int productNameIndex = comtents.indexOf("(");
            int productEnglishNameIndex = comtents.indexOf("（");

            // Same two-line split at 30 px, '(' tested first; here heads with the bracket at index
            // 4 or later all start at 76.
            if (productNameIndex >= 0) {
                createBlankBitmap(50, 26);
                if (productNameIndex == 1)
                    drawDefaultText(comtents.substring(0, productNameIndex), 100, 100, 30, 25, true, 1, 1);
                else if (productNameIndex == 2)
                    drawDefaultText(comtents.substring(0, productNameIndex), 86, 100, 30, 25, true, 1, 1);
                else if (productNameIndex == 3)
                    drawDefaultText(comtents.substring(0, productNameIndex), 80, 100, 30, 25, true, 1, 1);
                else if (productNameIndex == 4)
                    drawDefaultText(comtents.substring(0, productNameIndex), 76, 100, 30, 25, true, 1, 1);
                else
                    drawDefaultText(comtents.substring(0, productNameIndex), 76, 100, 30, 25, true, 1, 1);

                if (comtents.length() - productNameIndex == 2) {
                    drawDefaultText(comtents.substring(productNameIndex), 108, 132, 30, 25, true, 1, 1);
                } else if (comtents.length() - productNameIndex == 3) {
                    drawDefaultText(comtents.substring(productNameIndex), 88, 132, 30, 25, true, 1, 1);
                } else if (comtents.length() - productNameIndex == 4 || comtents.length() - productNameIndex == 5) {
                    drawDefaultText(comtents.substring(productNameIndex), 74, 132, 30, 25, true, 1, 1);
                } else if (comtents.length() - productNameIndex == 6) {
                    drawDefaultText(comtents.substring(productNameIndex), 64, 132, 30, 25, true, 1, 1);
                } else if (comtents.length() - productNameIndex >= 7) {
                    drawDefaultText(comtents.substring(productNameIndex), 54, 132, 30, 25, true, 1, 1);
                } else {
                    drawDefaultText(comtents.substring(productNameIndex), 54, 132, 25, 25, true, 1, 1);
                }

            } else {
                // Full-width head: index 5 or later starts at 66, and tails of 7 or more
                // characters drop to 25 px.
                if (productEnglishNameIndex >= 0) {
                    createBlankBitmap(50, 26);

                    if (productEnglishNameIndex == 1)
                        drawDefaultText(comtents.substring(0, productEnglishNameIndex), 100, 100, 30, 25, true, 1, 1);
                    else if (productEnglishNameIndex == 2)
                        drawDefaultText(comtents.substring(0, productEnglishNameIndex), 86, 100, 30, 25, true, 1, 1);
                    else if (productEnglishNameIndex == 3)
                        drawDefaultText(comtents.substring(0, productEnglishNameIndex), 80, 100, 30, 25, true, 1, 1);
                    else if (productEnglishNameIndex == 4)
                        drawDefaultText(comtents.substring(0, productEnglishNameIndex), 76, 100, 30, 25, true, 1, 1);
                    else
                        drawDefaultText(comtents.substring(0, productEnglishNameIndex), 66, 100, 30, 25, true, 1, 1);

                    if (comtents.length() - productEnglishNameIndex == 2) {
                        drawDefaultText(comtents.substring(productEnglishNameIndex), 108, 132, 30, 25, true, 1, 1);
                    } else if (comtents.length() - productEnglishNameIndex == 3) {
                        drawDefaultText(comtents.substring(productEnglishNameIndex), 88, 132, 30, 25, true, 1, 1);
                    } else if (comtents.length() - productEnglishNameIndex == 4) {
                        drawDefaultText(comtents.substring(productEnglishNameIndex), 74, 132, 30, 25, true, 1, 1);
                    } else if (comtents.length() - productEnglishNameIndex == 5) {
                        drawDefaultText(comtents.substring(productEnglishNameIndex), 64, 132, 30, 25, true, 1, 1);
                    } else if (comtents.length() - productEnglishNameIndex == 6) {
                        drawDefaultText(comtents.substring(productEnglishNameIndex), 54, 132, 30, 25, true, 1, 1);
                    } else if (comtents.length() - productEnglishNameIndex >= 7) {
                        drawDefaultText(comtents.substring(productEnglishNameIndex), 54, 132, 25, 25, true, 1, 1);
                    } else {
                        drawDefaultText(comtents.substring(productEnglishNameIndex), 54, 132, 25, 25, true, 1, 1);
                    }

                } else {
                    // No bracket: one 30 px line at y = 115. The local productNamePositonisTop is
                    // the x position: 80, 70, 66 and 56 for lengths 1 to 4, and 55 otherwise.
                    createBlankBitmap(50, 26);
                    int productNamePositonisTop = 0;

                    switch (comtents.length()) {
                        case 1:
                            productNamePositonisTop = 80;
                            break;
                        case 2:
                            productNamePositonisTop = 70;
                            break;
                        case 3:
                            productNamePositonisTop = 66;
                            break;
                        case 4:
                            productNamePositonisTop = 56;
                            break;
                        default:
                            productNamePositonisTop = 55;
                            break;
                    }
                    drawDefaultText(comtents, productNamePositonisTop, 115, 30, 25, true, 1, 1);
                }
            }

            drawDefaultText(datetime, 75, 190, 30, 25, true, 1, 1);

            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            int intFontOffset = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;
            // The untrimmed typeOfPrintin decides the price layout, using the same table of
            // positions and sizes as mode 1.
            if (typeOfPrintin.length() == 2) {
                intFontleft = 240; //left
                intFontTop = 190; //top
                intFontSpace = 130;
                intFontOffset = 10;
                f_scaleY = 1;
                f_scaleX = 1;
            } else if (typeOfPrintin.length() == 3) {
                if (typeOfPrintin.indexOf(".") < 0) {
                    intFontleft = 192; //left
                    intFontTop = 160; //top
                    intFontSpace = 115;
                    intFontOffset = 60;
                    f_scaleY = 1.2f;
                    f_scaleX = 1;
                } else {
                    intFontleft = 222; //left
                    intFontTop = 160; //top
                    intFontSpace = 120;
                    intFontOffset = 90;
                    f_scaleY = 1.2f;
                    f_scaleX = 1;
                }
            } else if (typeOfPrintin.length() == 1) {
                intFontleft = 280; //left
                intFontTop = 190; //top
                intFontSpace = 130;
                intFontOffset = 75;
                f_scaleY = 1;
                f_scaleX = 1;
            } else {
                intFontleft = 180; //left
                intFontTop = 135; //top
                intFontSpace = 100;
                intFontOffset = 60;
                f_scaleY = 1.5f;
                f_scaleX = 1;
            }
            drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, intFontOffset, false, f_scaleX, f_scaleY);

            printBitmapCopies(bitmap, 1);
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, and any other
            // value the form-feed byte.
            if (mode == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else if (mode == 3) {
                sendResetCommand();
            } else {
                sendFormFeed();
            }

        }
    }

    /**
     * 打印带产地、品牌和规格的标签。
     *
     * @param typeOfPrintin 价格文本。
     * @param content 主打印内容。
     * @param country 产地。
     * @param venderName 品牌。
     * @param size 规格。
     * @param mode 当前处理模式。
     */
    public final void printDetailedLabel(String typeOfPrintin, String content, String country, String venderName,
                                         String size, int mode) {
        // Reached from template model_05. The image is always 55 x 28, 440 x 224 pixels. The local
        // named ...Top is passed as the x position and ...Left as the font size: names over 11
        // characters start at 45 with 25 px, 8 or fewer at 80 with 30 px, and 9 to 11 at 60 with
        // 25 px.
        int int_ProduceNamePositonTop = 0;
        int int_ProduceNamePositonLeft = 0;
        createBlankBitmap(55, 28);
        //品名
        if (content.length() > 11) {
            int_ProduceNamePositonTop = 45;
            int_ProduceNamePositonLeft = 25;
        } else if (content.length() <= 8) {
            int_ProduceNamePositonTop = 80;
            int_ProduceNamePositonLeft = 30;
        } else {
            int_ProduceNamePositonTop = 60;
            int_ProduceNamePositonLeft = 25;
        }
        //品名
        drawDefaultText(content, int_ProduceNamePositonTop, 90, int_ProduceNamePositonLeft, 25, true, 1, 1);
        //产地
        String str_Country = "";
        // A country that is empty or contains the digit 0 anywhere prints as "国内", so both "0" and
        // "A10" become "国内".
        if (country.isEmpty() || country.indexOf("0") >= 0) {
            str_Country = "国内";
        } else {
            str_Country = country;
        }
        // Country, brand and size share x = 75 at 28 px on y = 134, 174 and 214.
        drawDefaultText(str_Country, 75, 134, 28, 25, true, 1, 1);
        //品牌
        drawDefaultText(venderName, 75, 174, 28, 25, true, 1, 1);
        //规格
        String sizeValue = "";

        // Only an empty size or exactly "0" becomes "个"; "10" prints as it is, unlike the country
        // check, which looks for 0 anywhere.
        if (size.isEmpty() || size.equals("0"))
            sizeValue = "个";
        else
            sizeValue = size;
        drawDefaultText(sizeValue, 75, 214, 28, 25, true, 1, 1);

        //价格
        int intFontleft = 0;
        int intFontSpace = 0;
        int intFontTop = 0;
        int intFontOffset = 0;
        float f_scaleX = 1;
        float f_scaleY = 1;
        // Price table: length 2 uses 130 px at (234, 215); length 3 without a point 115 px at
        // (195, 185) stretched by 1.2, so the baseline lands at 222; with a point 120 px from 208;
        // length 1 starts at 256.
        if (typeOfPrintin.length() == 2) {
            intFontleft = 234; //left
            intFontTop = 215; //top
            intFontSpace = 130;
            intFontOffset = 10;
            f_scaleY = 1;
            f_scaleX = 1;
        } else if (typeOfPrintin.length() == 3) {
            if (typeOfPrintin.indexOf(".") < 0) {
                intFontleft = 195; //left
                intFontTop = 185; //top
                intFontSpace = 115;
                intFontOffset = 60;
                f_scaleY = 1.2f;
                f_scaleX = 1;
            } else {
                intFontleft = 208; //left
                intFontTop = 185; //top
                intFontSpace = 120;
                intFontOffset = 90;
                f_scaleY = 1.2f;
                f_scaleX = 1;
            }
        } else if (typeOfPrintin.length() == 1) {
            intFontleft = 256; //left
            intFontTop = 215; //top
            intFontSpace = 130;
            intFontOffset = 75;
            f_scaleY = 1;
            f_scaleX = 1;
        } else {
            intFontleft = 180; //left
            intFontTop = 152; //top
            intFontSpace = 100;
            intFontOffset = 60;
            f_scaleY = 1.5f;
            f_scaleX = 1;
        }

        drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, intFontOffset, false, f_scaleX, f_scaleY);
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (mode == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (mode == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }

    }

    /**
     * 打印紧凑标签：商品名、规格和价格。
     *
     * @param typeOfPrintin 价格文本。
     * @param content 主打印内容。
     * @param size 规格。
     * @param venderName 附加文本，最多保留四个字符。
     * @param mode 当前处理模式。
     */
    public final void printCompactLabel(String typeOfPrintin, String content, String size, String venderName,
                                        int mode) {
        // Reached from template model_06, with venderName taken from the seventh column (tiaoprice
        // on the printScannedItem paths). Both modes draw the name, a size line, a small second
        // number and the large price on a 55 x 30 image, 440 x 240 pixels; mode 1 places
        // everything higher (name at y 80 rather than 106) and closes with only the form feed.
        int intProduceNameIndex = content.indexOf("(");
        int intProductEnglishNameIndex = content.indexOf("（");
        String content2 = venderName;
        // The truncated venderName reaches the label only when typeOfPrintin contains a point but
        // is neither 3 nor 4 characters long; every other case replaces content2 below.
        if (venderName.length() > 4) {
            content2 = venderName.substring(0, 4);
        }

        if (mode == 1) {
            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;
            // Names longer than 9 characters with a bracket are split into a 25 px head and a 20
            // px tail drawn right after it; 8 or 9 characters use 30 and 25 px; shorter names are
            // drawn whole at 30 px from x 60. A longer name with neither bracket is drawn whole at
            // 25 px from x 50.
            if (content.length() > 9) {
                cursor = 0;
                createBlankBitmap(55, 30);

                // cursor is cleared just before, so the after-width tail starts from this
                // label's head, not a previous one.
                if (intProduceNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProduceNameIndex), 47, 80, 25, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProduceNameIndex), 47, 80, 20, 30, true, 1, 1);
                } else if (intProductEnglishNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProductEnglishNameIndex), 47, 80, 25, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProductEnglishNameIndex), 47, 80, 20, 30, true, 1, 1);
                } else {
                    drawDefaultText(content, 50, 80, 25, 30, true, 1, 1);

                }

            } else if (content.length() > 7) {
                cursor = 0;
                createBlankBitmap(55, 30);

                if (intProduceNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProduceNameIndex), 50, 80, 30, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProduceNameIndex), 50, 80, 25, 30, true, 1, 1);
                } else if (intProductEnglishNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProductEnglishNameIndex), 50, 80, 30, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProductEnglishNameIndex), 50, 80, 25, 30, true, 1, 1);

                } else {
                    drawDefaultText(content, 50, 80, 25, 30, true, 1, 1);
                }

            } else {
                createBlankBitmap(55, 30);
                drawDefaultText(content, 60, 80, 30, 30, true, 1, 1);
            }

            // The size text at (80, 138) in 27 px.
            drawDefaultText(size, 80, 138, 27, 30, true, 1, 1);

            // 带小数点时去掉小数点，否则末尾补 0
            if (typeOfPrintin.indexOf(".") >= 0) {
                // Worked examples: "4.5", 3 characters, becomes "45"; "12.5", 4 characters,
                // becomes "125". The character removed is chosen by length alone.
                if (typeOfPrintin.length() == 3) {
                    content2 = typeOfPrintin.substring(0, 1) + typeOfPrintin.substring(2, 3);
                } else if (typeOfPrintin.length() == 4) {
                    content2 = typeOfPrintin.substring(0, 2) + typeOfPrintin.substring(3, 4);
                }
            } else {
                content2 = StringHelper.concat(typeOfPrintin, "0");
            }

            // The small number is drawn at (70, 190) in 50 px font2 with fake bold, and skipped
            // when content2 is a single character or exactly "0".
            if (content2.length() != 1 && !content2.equals("0"))
                drawFont2Text(content2, 70, 190, 50, 30, true, 1, 1);

            // Large price, mode-1 positions. Length 3 without a point switches to font1 at (220,
            // 120) with 100 px text stretched by 1.4, so the baseline lands at 168; every other
            // case uses font2. The fifth argument (10, 60, 90, 60 or 75) goes to the stroke width.
            if (typeOfPrintin.length() == 2) {
                intFontleft = 240; //left
                intFontTop = 160; //top
                intFontSpace = 120;
                f_scaleY = 1;
                f_scaleX = 1;
                drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 10, true, f_scaleX, f_scaleY);
            } else if (typeOfPrintin.length() == 3) {
                if (typeOfPrintin.indexOf(".") < 0) {
                    intFontleft = 220; //left
                    intFontTop = 120; //top
                    intFontSpace = 100;
                    f_scaleY = 1.4f;
                    f_scaleX = 1;
                    drawFont1Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 60, true, f_scaleX, f_scaleY);
                } else {
                    intFontleft = 240; //left
                    intFontTop = 125; //top
                    intFontSpace = 100;
                    f_scaleY = 1.4f;
                    f_scaleX = 1;
                    drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 90, true, f_scaleX, f_scaleY);
                }
            } else if (typeOfPrintin.length() != 1) {
                intFontleft = 180; //left
                intFontTop = 130; //top
                intFontSpace = 100;
                f_scaleY = 1.5f;
                f_scaleX = 1;
                drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 60, true, f_scaleX, f_scaleY);
            } else {
                intFontleft = 276; //left
                intFontTop = 160; //top
                intFontSpace = 120;
                f_scaleY = 1;
                f_scaleX = 1;
                drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 75, true, f_scaleX, f_scaleY);
            }

            // Mode 1 ends with only the form-feed byte.
            printBitmapCopies(bitmap, 1);
            sendFormFeed();
        } else {
            // Other modes: the same rules shifted down, with the name at y 106, the size at 165
            // and the small number at 219.
            if (content.length() > 9) {
                cursor = 0;
                createBlankBitmap(55, 30);

                if (intProduceNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProduceNameIndex), 47, 106, 25, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProduceNameIndex), 47, 106, 20, 30, true, 1, 1);
                } else if (intProductEnglishNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProductEnglishNameIndex), 47, 106, 25, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProductEnglishNameIndex), 47, 106, 20, 30, true, 1, 1);
                } else {
                    drawDefaultText(content, 50, 106, 25, 30, true, 1, 1);
                }

            } else if (content.length() > 7) {
                cursor = 0;
                createBlankBitmap(55, 30);
                if (intProduceNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProduceNameIndex), 50, 106, 30, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProduceNameIndex), 50, 106, 25, 30, true, 1, 1);
                } else if (intProductEnglishNameIndex >= 0) {
                    drawSimHeiTextMeasured(content.substring(0, intProductEnglishNameIndex), 50, 106, 30, 30, true, 1, 1);
                    drawSimHeiTextAfterWidth(content.substring(intProductEnglishNameIndex), 50, 106, 25, 30, true, 1, 1);
                } else {
                    drawDefaultText(content, 50, 106, 25, 30, true, 1, 1);
                }

            } else {
                createBlankBitmap(55, 30);
                drawDefaultText(content, 60, 106, 30, 30, true, 1, 1);
            }
            drawDefaultText(size, 80, 165, 27, 30, true, 1, 1);
            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;
            // 带小数点时去掉小数点，否则末尾补 0
            if (typeOfPrintin.indexOf(".") >= 0) {
                if (typeOfPrintin.length() == 3) {
                    content2 = typeOfPrintin.substring(0, 1) + typeOfPrintin.substring(2, 3);
                } else if (typeOfPrintin.length() == 4) {
                    content2 = typeOfPrintin.substring(0, 2) + typeOfPrintin.substring(3, 4);
                }
            } else {
                content2 = StringHelper.concat(typeOfPrintin, "0");
            }

            if (content2.length() != 1 && !content2.equals("0"))
                drawFont2Text(content2, 70, 219, 50, 30, true, 1, 1);

            // Length 3 without a point again uses font1, at (220, 130) stretched by 1.4, so the
            // baseline lands at 182.
            if (typeOfPrintin.length() == 2) {

                intFontleft = 240; //left
                intFontTop = 184; //top
                intFontSpace = 120;
                f_scaleY = 1;
                f_scaleX = 1;
                drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 10, true, f_scaleX, f_scaleY);
            } else if (typeOfPrintin.length() == 3) {

                if (typeOfPrintin.indexOf(".") < 0) {
                    intFontleft = 220; //left
                    intFontTop = 130; //top
                    intFontSpace = 100;
                    f_scaleY = 1.4f;
                    f_scaleX = 1;
                    drawFont1Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 60, true, f_scaleX, f_scaleY);
                } else {
                    intFontleft = 240; //left
                    intFontTop = 135; //top
                    intFontSpace = 100;
                    f_scaleY = 1.4f;
                    f_scaleX = 1;
                    drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 90, true, f_scaleX, f_scaleY);
                }
            } else if (typeOfPrintin.length() != 1) {

                intFontleft = 180; //left
                intFontTop = 140; //top
                intFontSpace = 100;
                f_scaleY = 1.5f;
                f_scaleX = 1;
                drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 60, true, f_scaleX, f_scaleY);
            } else {

                intFontleft = 276; //left
                intFontTop = 185; //top
                intFontSpace = 120;
                f_scaleY = 1;
                f_scaleX = 1;
                drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, 75, true, f_scaleX, f_scaleY);
            }
            printBitmapCopies(bitmap, 1);
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            if (mode == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else if (mode == 3) {
                sendResetCommand();
            } else {
                sendFormFeed();
            }
        }
    }

    //打印标签：标题、副标题和价格
    public final void printProductLabel(String price, String title, String subTitle, int n) {
        // Unlike most layouts this one sends the setup commands whatever n is. Template model_07
        // passes 0, 2 or 3.
        sendBarcodeHeight(classGlobal.selectedOffset);
        sendBarcodeWidth(classGlobal.selectedIndex);
        sendInitCommand();

        // At most four characters are kept, then at most one cut is made by the checks below, in
        // the same order as in printLabel2's mode 1.
        if (price.length() > 4) {
            price = price.substring(0, 4);
        }

        if (price.length() > 3) {
            if (l.s(price, 1, ".")) {
                price = price.substring(0, price.length() - 1);
            } else if (l.s(price, 2, ".0")) {
                price = price.substring(0, price.length() - 2);
            } else if (l.s(price, 3, ".00")) {
                price = price.substring(0, price.length() - 3);
            } else if (price.indexOf(".") >= 0) { // 避免.后有0
                if (l.s(price, 1, "0")) {
                    price = price.substring(0, price.length() - 1);
                }
            }
        } else if (price.length() > 2) {
            if (l.s(price, 1, ".")) {
                price = price.substring(0, price.length() - 1);
            } else if (l.s(price, 2, ".0")) {
                price = price.substring(0, price.length() - 2);
            } else if (price.indexOf(".") >= 0) { // 避免.后有0
                if (l.s(price, 1, "0")) {
                    price = price.substring(0, price.length() - 1);
                }
            }
        }

        // f marks '(' and d marks '（'; g and i hold the x and y of a title without brackets.
        int f = title.indexOf("(");
        int d = title.indexOf("（");
        int g = 0;
        int i = 0;

        // The image is 52 x 26, 416 x 208 pixels, in every branch. The head at y 100 uses 30 px
        // for 2 to 4 characters and 25 px otherwise; head lengths 2, 3, 4 and 5 start at 75, 60,
        // 55 and 55, and any other length at 75.
        if (f >= 0) {
            createBlankBitmap(52, 26);
            if (title.substring(0, f).length() == 2) {
                drawDefaultText(title.substring(0, f), 75, 100, 30, 25, true, 1.0f, 1.0f);
            } else if (title.substring(0, f).length() == 3) {
                drawDefaultText(title.substring(0, f), 60, 100, 30, 25, true, 1.0f, 1.0f);
            } else if (title.substring(0, f).length() == 4) {
                drawDefaultText(title.substring(0, f), 55, 100, 30, 25, true, 1.0f, 1.0f);
            } else if (title.substring(0, f).length() == 5) {
                drawDefaultText(title.substring(0, f), 55, 100, 25, 25, true, 1.0f, 1.0f);
            } else {
                drawDefaultText(title.substring(0, f), 75, 100, 25, 25, true, 1.0f, 1.0f);
            }

            // Tail at y 144 in 25 px, moving left as it grows (2 → 70, 3 to 5 → 60, 6 → 50, 7 →
            // 30); any other length, 1 or 8 and more, is drawn at 20 px from x 15.
            if ((title.length() - f) == 2) {
                drawDefaultText(title.substring(f), 70, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 3) {
                drawDefaultText(title.substring(f), 60, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 4) {
                drawDefaultText(title.substring(f), 60, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 5) {
                drawDefaultText(title.substring(f), 60, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 6) {
                drawDefaultText(title.substring(f), 50, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) != 7) {
                drawDefaultText(title.substring(f), 15, 144, 20, 25, true, 1.0f, 1.0f);
            } else {
                drawDefaultText(title.substring(f), 30, 144, 25, 25, true, 1.0f, 1.0f);
            }
        } else if (d >= 0) {
            createBlankBitmap(52, 26);
            if (title.substring(0, d).length() == 2) {
                drawDefaultText(title.substring(0, d), 75, 100, 30, 25, true, 1.0f, 1.0f);
            } else if (title.substring(0, d).length() == 3) {
                drawDefaultText(title.substring(0, d), 60, 100, 30, 25, true, 1.0f, 1.0f);
            } else if (title.substring(0, d).length() == 4) {
                drawDefaultText(title.substring(0, d), 55, 100, 30, 25, true, 1.0f, 1.0f);
            } else if (title.substring(0, d).length() == 5) {
                drawDefaultText(title.substring(0, d), 55, 100, 25, 25, true, 1.0f, 1.0f);
            } else {
                drawDefaultText(title.substring(0, d), 75, 100, 25, 25, true, 1.0f, 1.0f);
            }

            // Full-width tails follow the same table except that 3 characters start at 70 instead
            // of 60.
            if ((title.length() - d) == 2) {
                drawDefaultText(title.substring(d), 70, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - d) == 3) {
                drawDefaultText(title.substring(d), 70, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - d) == 4) {
                drawDefaultText(title.substring(d), 60, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - d) == 5) {
                drawDefaultText(title.substring(d), 60, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - d) == 6) {
                drawDefaultText(title.substring(d), 50, 144, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - d) != 7) {
                drawDefaultText(title.substring(d), 15, 144, 20, 25, true, 1.0f, 1.0f);
            } else {
                drawDefaultText(title.substring(d), 30, 144, 25, 25, true, 1.0f, 1.0f);
            }
        } else {
            // No bracket: one 30 px line at y 100 from x 60 for 3 characters, 55 for 4 or more,
            // and 70 for 1 or 2.
            if (title.length() == 3) {
                createBlankBitmap(52, 26);
                g = 60;
            } else if (title.length() == 4) {
                createBlankBitmap(52, 26);
                g = 55;
            } else if (title.length() > 4) {
                createBlankBitmap(52, 26);
                g = 55;
            } else {
                createBlankBitmap(52, 26);
                g = 70;
            }
            i = 100;
            drawDefaultText(title, g, i, 30, 10, true, 1.0f, 1.0f);
        }

        // subTitle sits at y 188: longer than 3 characters it uses 25 px from x 55, otherwise 30
        // px from x 70.
        if (subTitle.length() > 3) {
            drawDefaultText(subTitle, 55, 188, 25, 25, true, 1.0f, 1.0f);
        } else {
            drawDefaultText(subTitle, 70, 188, 30, 25, true, 1.0f, 1.0f);
        }

        //价格
        if (price.length() == 2) {
            // Price table: length 2 uses 130 px at (218, 190); length 3 stretches by 1.2, so the
            // baseline 156 lands at 187.2; length 1 starts at 256; other lengths use 100 px at
            // (180, 138) stretched by 1.5, landing at 207 inside the 208-pixel height.
            drawFont2Text(price, 218, 190, 130, 10, false, 1.0f, 1.0f);
        } else if (price.length() == 3) {
            float x = 1.2f;
            if (price.indexOf(".") < 0) {
                drawFont2Text(price, 185, 156, 115, 60, false, 1.0f, x);
            } else {
                drawFont2Text(price, 198, 156, 120, 90, false, 1.0f, x);
            }
        } else if (price.length() == 1) {
            drawFont2Text(price, 256, 190, 130, 75, false, 1.0f, 1.0f);
        } else {
            float x = 1.5f;
            drawFont2Text(price, 180, 138, 100, 60, false, 1.0f, x);
        }

        printBitmapCopies(bitmap, 1);

        // Only n == 3 differs, sending the reset command; every other value, 0 included, sends
        // init and the four-byte feed, so mode 2 from PrintEmptyLocked closes like mode 0 here.
        if (n != 0) {
            if (n == 3) {
                sendResetCommand();
            } else {
                sendInitCommand();
                sendFormFeed2();
            }
        } else {
            sendInitCommand();
            sendFormFeed2();
        }
    }

    //打印标签：标题、四行文字和价格
    public final void printDetailedLabel(String price, String title, String text1, String text2, String text3, String text4) {
        // Reached from template model_08. There is no mode parameter, so the setup commands are
        // always sent first and init plus the four-byte feed always close the label.
        sendBarcodeHeight(classGlobal.selectedOffset);
        sendBarcodeWidth(classGlobal.selectedIndex);
        //每次打印前都发送指令初始化
        sendInitCommand();
        // Same truncation to four characters and single cut as printProductLabel.
        if (price.length() > 4) {
            price = price.substring(0, 4);
        }
        if (price.length() > 3) {
            if (l.s(price, 1, ".")) {
                price = price.substring(0, price.length() - 1);
            } else if (l.s(price, 2, ".0")) {
                price = price.substring(0, price.length() - 2);
            } else if (l.s(price, 3, ".00")) {
                price = price.substring(0, price.length() - 3);
            } else if (price.indexOf(".") >= 0) { // 避免.后有0
                if (l.s(price, 1, "0")) {
                    price = price.substring(0, price.length() - 1);
                }
            }
        } else if (price.length() > 2) {
            if (l.s(price, 1, ".")) {
                price = price.substring(0, price.length() - 1);
            } else if (l.s(price, 2, ".0")) {
                price = price.substring(0, price.length() - 2);
            } else if (price.indexOf(".") >= 0) { // 避免.后有0
                if (l.s(price, 1, "0")) {
                    price = price.substring(0, price.length() - 1);
                }
            }
        }
        int f = title.indexOf("(");  //括号的位置
        int d = title.indexOf("（");

        // The image is 50 x 36, 400 x 288 pixels. Every title branch clears cursor before
        // measuring, so each tail starts from this title's own head width.
        createBlankBitmap(50, 36);
        // Without '(': a '（' at index 3 splits there, with the head from x 70 and the tail at 122
        // + cursor, 52 pixels past the head's end. Any other '（' position splits after the second
        // character rather than at the bracket: "ABCD（E）" puts "AB" at 90 and "CD（E）" at 140 +
        // cursor, in 30 px because the bracket is at index 4.
        if (f < 0) {
            if (d >= 0) {  //中文括号
                cursor = 0;
                if (d == 3) {
                    drawSimHeiTextMeasured(title.substring(0, d), 70, 80, 30, 30, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(title.substring(d), 122, 80, 25, 30, true, 1.0f, 1.0f);
                } else {
                    drawSimHeiTextMeasured(title.substring(0, 2), 90, 80, 30, 30, true, 1.0f, 1.0f);
                    if (d == 4) {
                        drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 30, 30, true, 1.0f, 1.0f);
                    } else {
                        drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 25, 30, true, 1.0f, 1.0f);
                    }
                }
            } else {
                // No bracket: titles of up to 4 characters are one 30 px measured draw from x 80;
                // longer titles put the first two characters at 92 and the rest, in 25 px, from
                // 140 + cursor.
                boolean shortTitle = title.length() <= 4;
                cursor = 0;
                if (shortTitle) {
                    drawSimHeiTextMeasured(title, 80, 80, 30, 30, true, 1.0f, 1.0f);
                } else {
                    drawSimHeiTextMeasured(title.substring(0, 2), 92, 80, 30, 30, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 25, 30, true, 1.0f, 1.0f);
                }
            }
        } else if (f == 3) {
            // '(' at index 3: split at the bracket, as in the '（' case above.
            cursor = 0;
            drawSimHeiTextMeasured(title.substring(0, f), 70, 80, 30, 30, true, 1.0f, 1.0f);
            drawSimHeiTextAfterWidth(title.substring(f), 122, 80, 25, 30, true, 1.0f, 1.0f);
        } else {
            // Any other '(' position also splits after the second character, and the tail uses 30
            // px only when the bracket is at index 4.
            cursor = 0;
            drawSimHeiTextMeasured(title.substring(0, 2), 90, 80, 30, 30, true, 1.0f, 1.0f);
            if (f == 4) {
                drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 30, 30, true, 1.0f, 1.0f);
            } else {
                drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 25, 30, true, 1.0f, 1.0f);
            }

        }
        // text1 on y 135 starts at 55 when longer than 4 characters and at 70 otherwise; text2
        // sits at (86, 175); text3 and text4 keep at most their first two characters.
        if(text1.length()>4){
            drawDefaultText(text1, 55, 135, 25, 25, true, 1.0f, 1.0f);
        }else{
            drawDefaultText(text1, 70, 135, 25, 25, true, 1.0f, 1.0f);
        }

        drawDefaultText(text2, 86, 175, 25, 25, true, 1.0f, 1.0f);
        if(text3.length()>2){
            drawDefaultText(text3.substring(0, 2), 86, 215, 25, 25, true, 1.0f, 1.0f);
        }else{
            drawDefaultText(text3, 86, 215, 25, 25, true, 1.0f, 1.0f);
        }
        if(text4.length()>2){
            drawDefaultText(text4.substring(0, 2), 60, 255, 25, 25, true, 1.0f, 1.0f);
        }else{
            drawDefaultText(text4, 60, 255, 25, 25, true, 1.0f, 1.0f);
        }
        // The price uses drawFangzhengText with fake bold. Length 2 is 160 px at (195, 220)
        // stretched by 1.2, baseline 264; length 3 without a point uses 1.6, so 164 lands at about
        // 262; with a point 178 × 1.5 = 267; length 1 starts at 220; other lengths are 100 px at
        // (180, 173) × 1.5 ≈ 260.
        if (price.length() == 2) {
            float x2 = 1.2f;
            drawFangzhengText(price, 195, 220, 160, 80, true, 1.0f, x2);
        } else if (price.length() == 3) {
            float x2 = 1.5f;
            if (price.indexOf(".") < 0) {
                drawFangzhengText(price, 180, 164, 120, 80, true, 1.0f, 1.6f);
            } else {

                drawFangzhengText(price, 180, 178, 130, 90, true, 1.0f, x2);
            }
        }else if (price.length() == 1) {
            float x2 =1.2f;
            drawFangzhengText(price, 220, 220, 160, 80, true, 1.0f, x2);
        } else {
            float x2 = 1.5f;
            drawFangzhengText(price, 180, 173, 100, 60, true, 1.0f, x2);
        }
        printBitmapCopies(bitmap, 1);
        sendInitCommand();
        sendFormFeed2();
    }

    //打印标签：标题、副标题和价格；n为0时先初始化
    public final void printCompactLabel2(String price, String title, String subTitle, int n) {
        // Template model_09 passes 0, 2 or 3; only 0 sends the setup commands.
        if(n==0){
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            //每次打印前都发送指令初始化
            sendInitCommand();
        }

        if (price.length() > 4) {
            price = price.substring(0, 4);
        }
        if (price.length() > 3) {
            if (l.s(price, 1, ".")) {
                price = price.substring(0, price.length() - 1);
            } else if (l.s(price, 2, ".0")) {
                price = price.substring(0, price.length() - 2);
            } else if (l.s(price, 3, ".00")) {
                price = price.substring(0, price.length() - 3);
            } else if (price.indexOf(".") >= 0) { // 避免.后有0
                if (l.s(price, 1, "0")) {
                    price = price.substring(0, price.length() - 1);
                }
            }
        } else if (price.length() > 2) {
            if (l.s(price, 1, ".")) {
                price = price.substring(0, price.length() - 1);
            } else if (l.s(price, 2, ".0")) {
                price = price.substring(0, price.length() - 2);
            } else if (price.indexOf(".") >= 0) { // 避免.后有0
                if (l.s(price, 1, "0")) {
                    price = price.substring(0, price.length() - 1);
                }
            }
        }

        int f = title.indexOf("(");  //括号的位置
        int d = title.indexOf("（");

        // The image is 55 x 26, 440 x 208 pixels, and '（' is tested only when there is no '('.
        // Heads at y 90 start at 80, 66, 60 or 56 by bracket index; tails at y 128 move left as
        // they grow (2 → 88 down to 6 → 25), with 7 or more starting at 5 for '（' and 15 for '('.
        createBlankBitmap(55, 26);
        if (f < 0) {
            if (d >= 0) {  //中文括号
                if (d == 1) {
                    drawDefaultText(title.substring(0, d), 80, 90, 25, 25, true, 1.0f, 1.0f);
                } else if (d == 2) {
                    drawDefaultText(title.substring(0, d), 66, 90, 25, 25, true, 1.0f, 1.0f);
                } else if (d == 3) {
                    drawDefaultText(title.substring(0, d), 60, 90, 25, 25, true, 1.0f, 1.0f);
                } else {
                    drawDefaultText(title.substring(0, d), 56, 90, 25, 25, true, 1.0f, 1.0f);
                }

                if ((title.length() - d) == 2) {
                    drawDefaultText(title.substring(d), 88, 128, 30, 25, true, 1.0f, 1.0f);
                } else if ((title.length() - d) == 3) {
                    drawDefaultText(title.substring(d), 68, 128, 30, 25, true, 1.0f, 1.0f);
                } else if ((title.length() - d) == 4) {
                    drawDefaultText(title.substring(d), 54, 128, 30, 25, true, 1.0f, 1.0f);
                } else if ((title.length() - d) == 5) {
                    drawDefaultText(title.substring(d), 40, 128, 30, 25, true, 1.0f, 1.0f);
                } else if ((title.length() - d) == 6) {
                    drawDefaultText(title.substring(d), 25, 128, 30, 25, true, 1.0f, 1.0f);
                } else if ((title.length() - d) >= 7) {
                    drawDefaultText(title.substring(d), 5, 128, 25, 25, true, 1.0f, 1.0f);

                } else {
                    drawDefaultText(title.substring(d), 5, 128, 35, 25, true, 1.0f, 1.0f);

                }
            } else {
                // No bracket: one 25 px line at y 120 starting at 80, 70, 66 and 56 for lengths 1
                // to 4 and 46 otherwise.
                if (title.length() == 1) {
                    drawDefaultText(title, 80, 120, 25, 25, true, 1.0f, 1.0f);
                } else if (title.length() == 2) {
                    drawDefaultText(title, 70, 120, 25, 25, true, 1.0f, 1.0f);
                } else if (title.length() == 3) {
                    drawDefaultText(title, 66, 120, 25, 25, true, 1.0f, 1.0f);
                } else if (title.length() == 4) {
                    drawDefaultText(title, 56, 120, 25, 25, true, 1.0f, 1.0f);
                } else {
                    drawDefaultText(title, 46, 120, 25, 25, true, 1.0f, 1.0f);
                }

            }
        } else {
            if (f == 1) {
                drawDefaultText(title.substring(0, f), 80, 90, 25, 25, true, 1.0f, 1.0f);
            } else if (f == 2) {
                drawDefaultText(title.substring(0, f), 66, 90, 25, 25, true, 1.0f, 1.0f);
            } else if (f == 3) {
                drawDefaultText(title.substring(0, f), 60, 90, 25, 25, true, 1.0f, 1.0f);
            } else {
                drawDefaultText(title.substring(0, f), 56, 90, 25, 25, true, 1.0f, 1.0f);
            }

            if ((title.length() - f) == 2) {
                drawDefaultText(title.substring(f), 88, 128, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 3) {
                drawDefaultText(title.substring(f), 68, 128, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 4) {
                drawDefaultText(title.substring(f), 54, 128, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 5) {
                drawDefaultText(title.substring(f), 40, 128, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) == 6) {
                drawDefaultText(title.substring(f), 25, 128, 25, 25, true, 1.0f, 1.0f);
            } else if ((title.length() - f) >= 7) {
                drawDefaultText(title.substring(f), 15, 128, 25, 25, true, 1.0f, 1.0f);
            } else {
                drawDefaultText(title.substring(f), 5, 128, 25, 25, true, 1.0f, 1.0f);
            }

        }

        // subTitle at (65, 180) in 25 px.
        drawDefaultText(subTitle, 65, 180, 25, 25, true, 1.0f, 1.0f);

        // Price table: length 2 uses 130 px at (218, 180); length 3 stretches by 1.2, so 151 lands
        // at 181.2 without a point and 155 at 186 with one; length 1 starts at 256; other lengths
        // use 100 px at (180, 125) × 1.5 = 187.5.
        if (price.length() == 2) {
            drawFont2Text(price, 218, 180, 130, 10, false, 1.0f, 1.0f);
        } else if (price.length() == 3) {
            float x = 1.2f;
            if (price.indexOf(".") < 0) {
                drawFont2Text(price, 185, 151, 115, 60, false, 1.0f, x);
            } else {
                drawFont2Text(price, 198, 155, 120, 90, false, 1.0f, x);
            }
        } else if (price.length() == 1) {
            drawFont2Text(price, 256, 180, 130, 75, false, 1.0f, 1.0f);
        } else {
            float x = 1.5f;
            drawFont2Text(price, 180, 125, 100, 60, false, 1.0f, x);
        }
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (n == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (n == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }

    }

    // ---------------------------------------- 三行标签（边的价格） ----------------------------------------
    public final void 标签边价格(String 价格x, String 品名, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
            // Template model_10 passes 0, 2 or 3 as 功能; only 0 sends the setup commands.
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        //------------------------------价格x判断和裁切----------------------------------
        String str1;
        // str is the value drawn: at most four characters, then at most one cut; a value of 2
        // characters or fewer passes through unchanged.
        if(价格x.length() > 4) {str1 = 价格x.substring(0,4);} else str1 = 价格x;//------价格x四位数截取
        String str;
        if(str1.length() > 3) {
            if(com.baidu.b.a.l.s(str1,1,".")) {str = str1.substring(0,str1.length() - 1);
            }else if(!com.baidu.b.a.l.s(str1,2,".0")) {
                if(com.baidu.b.a.l.s(str1,3,".00")) {str = str1.substring(0, str1.length() - 3);
                }else if(str1.indexOf(".") >= 0 && com.baidu.b.a.l.s(str1, 1, "0") ) {str = str1.substring(0, str1.length() - 1);
                } else str = str1;
            } else str = str1.substring(0, str1.length() - 2);
        }else if(str1.length() > 2) {
            if ( com.baidu.b.a.l.s(str1,1,".") ) {str = str1.substring(0,str1.length() - 1);
            }else if( !com.baidu.b.a.l.s(str1,2,".0") ) {
                if (str1.indexOf(".") >= 0 && com.baidu.b.a.l.s(str1, 1, "0") ) str = str1.substring(0, str1.length() - 1);
                else str = str1;
            }else str = str1.substring(0,str1.length() - 2);
        }else str = str1;
        //--------------------开始标签拼接---------------------------
        int hindex = 品名.indexOf("("); int p2 = 品名.indexOf("（");
        // The image is 55 x 28, 440 x 224 pixels. Every name part here uses drawSimHeiTextMeasured
        // at fixed x values, so the width it leaves in cursor is never read in this method.
        createBlankBitmap(55,28);
        // '(' case: the head at y 122 starts at 80, 66, 60 or 56 by bracket index; the tail at y
        // 160 starts by its length (2 → 88, 3 → 68, 4 → 64, 5 → 50, 6 → 35, 7 or more → 15, a lone
        // bracket → 5), all in 25 px.
        if (hindex >= 0) {//-----品名小括号-----
            //--表头
            String str3;
            int p;
            if(hindex == 1) {str3=品名.substring(0,hindex);p = 80;}
            else if(hindex == 2) {str3=品名.substring(0, hindex);p = 66;}
            else if(hindex == 3) {str3=品名.substring(0, hindex);p = 60;}
            else {str3=品名.substring(0, hindex);p = 56;}
            drawSimHeiTextMeasured(str3,p,122,25,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            //-------------------------
            if(品名.length() - hindex == 2) {str3= 品名.substring(hindex);p = 88;}
            else if(品名.length() - hindex == 3) {str3= 品名.substring(hindex);p = 68;}
            else if(品名.length() - hindex == 4) {str3= 品名.substring(hindex);p = 64;}
            else if(品名.length() - hindex == 5) {str3= 品名.substring(hindex);p = 50;}
            else if(品名.length() - hindex == 6) {str3= 品名.substring(hindex);p = 35;}
            else if(品名.length() - hindex >= 7) {str3= 品名.substring(hindex);p = 15;}
            else {str3= 品名.substring(hindex);p = 5;}
            drawSimHeiTextMeasured( str3,p,160,25,25,true,1,1);
        } else if(p2 >= 0 ) {//---品名全角括号---
            //--表头
            String str4;
            // '（' case: same head rules; tails of 2 to 6 characters use 30 px, 7 or more use 25 px
            // from x 5, and a lone bracket 35 px from x 5.
            int j;
            if(p2 == 1) {str4=品名.substring(0,p2);j = 80;}
            else if(p2 == 2) {str4=品名.substring(0, p2);j = 66;}
            else if(p2 == 3) {str4=品名.substring(0, p2);j = 60;}
            else {str4=品名.substring(0, p2);j = 56;}
            drawSimHeiTextMeasured(str4,j,122,25,25,true,1,1);
            //-------------------------
            int p1;
            if (品名.length() - p2 == 2) {str4 = 品名.substring(p2);j = 88;p1=30;}
            else if (品名.length() - p2 == 3) {str4 = 品名.substring(p2);j = 68;p1=30;}
            else if (品名.length() - p2 == 4) {str4 = 品名.substring(p2);j = 64;p1=30;}
            else if (品名.length() - p2 == 5) {str4 = 品名.substring(p2);j = 50;p1=30;}
            else if (品名.length() - p2 == 6) {str4 = 品名.substring(p2);j = 35;p1=30;}
            else if(品名.length() - p2 >= 7) {str4= 品名.substring(p2);j = 5;p1 = 25;}
            else {str4 = 品名.substring(p2);j = 5;p1=35;}
            drawSimHeiTextMeasured(str4,j,160,p1,25,true,1,1);
        } else {
            // No bracket: p2, which held the '（' index, is reused as the x position (80, 70, 66,
            // 56, or 46 for 5 or more characters), and the name is drawn at y 156.
            if(品名.length() == 1){p2 = 80;}
            else if(品名.length() == 2){p2 = 70;}
            else if(品名.length() == 3){p2 = 66;}
            else if(品名.length() == 4){p2 = 56;}
            else {p2 = 46;}//-----------品名--默认字符---X值调整
            drawSimHeiTextMeasured(品名,p2,156,25,25,true,1,1);
        }
        //-----------------------------居中码-------------------------------------
        drawSimHeiTextMeasured(码,85,212,25,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int is1;int l;int m;int k;float n;
        // is1, l, m, k and n are x, y, font size, fontWeight and vertical stretch. Length 3
        // stretches 175 by 1.2 to 210, other lengths stretch 135 by 1.6 to 216. Inside this method
        // the local int l hides the imported class l, so that class cannot be reached through its
        // short name below the declaration.
        if(str.length() == 2) {
            is1 = 218;l = 215;m = 145;k = 10;n=1;
        }else if(str.length() == 3) {
            if(str.indexOf(".") < 0 ) {
                is1 = 185;l=175;m =120;k = 60;
            } else {
                is1 = 205;l=175;m =120;k = 90;
            }
            n = 1.2f;
        }else if(str.length() == 1) {
            is1 = 256;l=215; m =145;k = 75;n = 1;
        } else {
            is1 = 180;l=135;m = 100;k = 60; n = 1.6f;
        }
        drawFont2Text(str,is1,l,m,k,false,1,n);
        //-------------------------------画布---及走纸------------------------------------
        printBitmapCopies(bitmap,1);
        //-----复位----------
        if(功能 == 0) {
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }
    // ---------------------------------------- 四行标签 ----------------------------------------
    public final void 标签条码上价格(String 价格x, String 品名, String 码x, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
            // Template model_11 passes 0 to 3. In that call 码x receives the second column and 码
            // the third.
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        //------------------------------价格x判断和裁切----------------------------------
        String str1;
        // Same truncation and single cut as 标签边价格.
        if(价格x.length() > 4) {str1 = 价格x.substring(0,4);} else str1 = 价格x;//------价格x四位数截取
        String str;
        if(str1.length() > 3) {
            if(com.baidu.b.a.l.s(str1,1,".")) {str = str1.substring(0,str1.length() - 1);
            }else if(!com.baidu.b.a.l.s(str1,2,".0")) {
                if(com.baidu.b.a.l.s(str1,3,".00")) {str = str1.substring(0, str1.length() - 3);
                }else if(str1.indexOf(".") >= 0 && com.baidu.b.a.l.s(str1, 1, "0") ) {str = str1.substring(0, str1.length() - 1);
                } else str = str1;
            } else str = str1.substring(0, str1.length() - 2);
        }else if(str1.length() > 2) {
            if ( com.baidu.b.a.l.s(str1,1,".") ) {str = str1.substring(0,str1.length() - 1);
            }else if( !com.baidu.b.a.l.s(str1,2,".0") ) {
                if (str1.indexOf(".") >= 0 && com.baidu.b.a.l.s(str1, 1, "0") ) str = str1.substring(0, str1.length() - 1);
                else str = str1;
            }else str = str1.substring(0,str1.length() - 2);
        }else str = str1;
        //--------------------开始标签拼接---------------------------
        int hindex = 品名.indexOf("("); int p2 = 品名.indexOf("（");
        // Same name rules as 标签边价格 on a taller image, 55 x 33, 440 x 264 pixels.
        createBlankBitmap(55,33);
        if (hindex >= 0) {//-----品名小括号-----
            //--表头
            String str3;
            int p;
            if(hindex == 1) {str3=品名.substring(0,hindex);p = 80;}
            else if(hindex == 2) {str3=品名.substring(0, hindex);p = 66;}
            else if(hindex == 3) {str3=品名.substring(0, hindex);p = 60;}
            else {str3=品名.substring(0, hindex);p = 56;}
            drawSimHeiTextMeasured(str3,p,122,25,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            //-------------------------
            if(品名.length() - hindex == 2) {str3= 品名.substring(hindex);p = 88;}
            else if(品名.length() - hindex == 3) {str3= 品名.substring(hindex);p = 68;}
            else if(品名.length() - hindex == 4) {str3= 品名.substring(hindex);p = 64;}
            else if(品名.length() - hindex == 5) {str3= 品名.substring(hindex);p = 50;}
            else if(品名.length() - hindex == 6) {str3= 品名.substring(hindex);p = 35;}
            else if(品名.length() - hindex >= 7) {str3= 品名.substring(hindex);p = 15;}
            else {str3= 品名.substring(hindex);p = 5;}
            drawSimHeiTextMeasured( str3,p,160,25,25,true,1,1);
        } else if(p2 >= 0 ) {//---品名全角括号---
            //--表头
            String str4;
            int j;
            if(p2 == 1) {str4=品名.substring(0,p2);j = 80;}
            else if(p2 == 2) {str4=品名.substring(0, p2);j = 66;}
            else if(p2 == 3) {str4=品名.substring(0, p2);j = 60;}
            else {str4=品名.substring(0, p2);j = 56;}
            drawSimHeiTextMeasured(str4,j,122,25,25,true,1,1);
            //-------------------------
            int p1;
            if (品名.length() - p2 == 2) {str4 = 品名.substring(p2);j = 88;p1=30;}
            else if (品名.length() - p2 == 3) {str4 = 品名.substring(p2);j = 68;p1=30;}
            else if (品名.length() - p2 == 4) {str4 = 品名.substring(p2);j = 64;p1=30;}
            else if (品名.length() - p2 == 5) {str4 = 品名.substring(p2);j = 50;p1=30;}
            else if (品名.length() - p2 == 6) {str4 = 品名.substring(p2);j = 35;p1=30;}
            else if(品名.length() - p2 >= 7) {str4= 品名.substring(p2);j = 5;p1 = 25;}
            else {str4 = 品名.substring(p2);j = 5;p1=35;}
            drawSimHeiTextMeasured(str4,j,160,p1,25,true,1,1);
        } else {
            if(品名.length() == 1){p2 = 80;}
            else if(品名.length() == 2){p2 = 70;}
            else if(品名.length() == 3){p2 = 66;}
            else if(品名.length() == 4){p2 = 56;}
            else {p2 = 46;}//-----------品名--默认字符---X值调整
            drawSimHeiTextMeasured(品名,p2,156,25,25,true,1,1);
        }
        //-----------------------------码x-------------------------------------
        drawSimHeiTextMeasured(码,85,242,25,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        // 码x sits to the right of 码, at (300, 245) against (85, 242).
        drawSimHeiTextMeasured(码x,300,245,25,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int is1;int l;int m;int k;float n;
        // Price table: length 2 uses 120 px at (218, 210); length 3 stretches by 1.2, so 181 lands
        // at 217.2 without a point and 185 at 222 with one; length 1 starts at 256; other lengths
        // stretch 155 by 1.5 to 232.5.
        if(str.length() == 2) {
            is1 = 218;l = 210;m = 120;k = 10;n=1;
        }else if(str.length() == 3) {
            if(str.indexOf(".") < 0 ) {
                is1 = 185;l=181;m =115;k = 60;
            } else {
                is1 = 198;l=185;m =120;k = 90;
            }
            n = 1.2f;
        }else if(str.length() == 1) {
            is1 = 256;l=210;m =120;k = 75;n = 1;
        } else {
            is1 = 180;l=155;m = 100;k = 60; n = 1.5f;
        }
        drawFont2Text(str,is1,l,m,k,false,1,n);
        //-------------------------------画布---及走纸------------------------------------
        printBitmapCopies(bitmap,1);
        //-----复位----------
        if(功能 == 0) {
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }
    // ---------------------------------------- 小型标签（边的价格） ----------------------------------------
    public final void 标签小边价格(String 价格x, String 品名, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
            // Template model_13 passes 0 to 3; only 0 sends the setup commands.
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        //------------------------------价格x判断和裁切----------------------------------
        String str1;
        if(价格x.length() > 4) {str1 = 价格x.substring(0,4);} else str1 = 价格x;//------价格x四位数截取
        String str;
        if(str1.length() > 3) {
            if(com.baidu.b.a.l.s(str1,1,".")) {str = str1.substring(0,str1.length() - 1);
            }else if(!com.baidu.b.a.l.s(str1,2,".0")) {
                if(com.baidu.b.a.l.s(str1,3,".00")) {str = str1.substring(0, str1.length() - 3);
                }else if(str1.indexOf(".") >= 0 && com.baidu.b.a.l.s(str1, 1, "0") ) {str = str1.substring(0, str1.length() - 1);
                } else str = str1;
            } else str = str1.substring(0, str1.length() - 2);
        }else if(str1.length() > 2) {
            if ( com.baidu.b.a.l.s(str1,1,".") ) {str = str1.substring(0,str1.length() - 1);
            }else if( !com.baidu.b.a.l.s(str1,2,".0") ) {
                if (str1.indexOf(".") >= 0 && com.baidu.b.a.l.s(str1, 1, "0") ) str = str1.substring(0, str1.length() - 1);
                else str = str1;
            }else str = str1.substring(0,str1.length() - 2);
        }else str = str1;
        //--------------------开始标签拼接---------------------------
        int hindex = 品名.indexOf("("); int p2 = 品名.indexOf("（");
        // The image is 50 x 28, 400 x 224 pixels.
        createBlankBitmap(50,28);
        // '(' case: the head at y 100 starts at 90, 86, 70 or 66 in 30 px, except heads of 5 or
        // more characters, which drop to 25 px. The tail at y 140 starts at 98, 78, 74, 60 or 45
        // for 2 to 6 characters in 30 px.
        if (hindex >= 0) {//-----品名小括号-----
            //--表头
            String str3;
            int p;
            int p1;
            if(hindex == 1) {str3=品名.substring(0,hindex);p = 90;p1 = 30;}
            else if(hindex == 2) {str3=品名.substring(0, hindex);p = 86;p1 = 30;}
            else if(hindex == 3) {str3=品名.substring(0, hindex);p = 70;p1 = 30;}
            else {
                str3=品名.substring(0, hindex);p = 66;
                if(hindex != 4) {p1 = 25;} else {p1 = 30;}
            }
            drawSimHeiTextMeasured(str3,p,100,p1,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            //-------------------------
            if(品名.length() - hindex == 2) {str3= 品名.substring(hindex);p = 98;p1 = 30;}
            else if(品名.length() - hindex == 3) {str3= 品名.substring(hindex);p = 78;p1 = 30;}
            else if(品名.length() - hindex == 4) {str3= 品名.substring(hindex);p = 74;p1 = 30;}
            else if(品名.length() - hindex == 5) {str3= 品名.substring(hindex);p = 60;p1 = 30;}
            else if(品名.length() - hindex == 6) {str3= 品名.substring(hindex);p = 45;p1 = 30;}
            else {
                // Tails of 7 or more start at 25 and a lone bracket at 5, both in 25 px.
                int rest = 品名.length() - hindex;
                str3= 品名.substring(hindex);
                p = rest >= 7 ? 25 : 5;
                p1 = 25;
            }
            drawSimHeiTextMeasured( str3,p,140,p1,25,true,1,1);
        } else if(p2 >= 0 ) {//---品名全角括号---
            //--表头
            String str4;
            int j;
            if(p2 == 1) {str4=品名.substring(0,p2);j = 90;}
            else if(p2 == 2) {str4=品名.substring(0, p2);j = 76;}
            else if(p2 == 3) {str4=品名.substring(0, p2);j = 70;}
            else {str4=品名.substring(0, p2);j = 66;}
            drawSimHeiTextMeasured(str4,j,100,25,25,true,1,1);
            //-------------------------
            int p1;
            if (品名.length() - p2 == 2) {str4 = 品名.substring(p2);j = 98;p1=30;}
            else if (品名.length() - p2 == 3) {str4 = 品名.substring(p2);j = 78;p1=30;}
            else if (品名.length() - p2 == 4) {str4 = 品名.substring(p2);j = 74;p1=30;}
            else if (品名.length() - p2 == 5) {str4 = 品名.substring(p2);j = 60;p1=30;}
            else if (品名.length() - p2 == 6) {str4 = 品名.substring(p2);j = 45;p1=30;}
            else if(品名.length() - p2 >= 7) {str4= 品名.substring(p2);j = 15;p1 = 25;}
            else {str4 = 品名.substring(p2);j = 5;p1=35;}
            drawSimHeiTextMeasured(str4,j,140,p1,25,true,1,1);
        } else {
            // No bracket: the name sits at y 140 in 30 px for 1 to 4 characters and in 25 px from
            // 46 for longer names.
            int p1;
            if(品名.length() == 1){p2 = 80;p1 = 30;}
            else if(品名.length() == 2){p2 = 70;p1 = 30;}
            else if(品名.length() == 3){p2 = 66;p1 = 30;}
            else if(品名.length() == 4){p2 = 56;p1 = 30;}
            else {p2 = 46;p1 = 25;}//-----------品名--默认字符---X值调整
            drawSimHeiTextMeasured(品名,p2,140,p1,25,true,1,1);
        }
        //-----------------------------居中码-------------------------------------
        drawSimHeiTextMeasured(码,100,195,30,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int is1;int l;
        // The price always uses 92 px font2 at y 185 with no stretch; only x and the fontWeight
        // value depend on the length, so "9.5" starts at 220 and "125" at 200.
        if(str.length() == 2) {
            is1 = 270;l = 10;
        }else if(str.length() == 3) {
            if(str.indexOf(".") >= 0 ) {
                is1 = 220;l=90;
            } else {
                is1 = 200;l=60;
            }
        }else if(str.length() == 1) {
            is1 = 280;l=75;
        } else {
            is1 = 170;l=60;
        }
        drawFont2Text(str, is1, 185,92,l,false,1,1);
        //-------------------------------画布---及走纸------------------------------------
        printBitmapCopies(bitmap,1);
        //-----复位----------
        if(功能 == 0) {
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }
    // ---------------------------------------- 旋转90度的左右标签 ----------------------------------------
    public final void 标签左右(String 价格x, String 品名, String 码x, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
            // Template model_14 passes 0, 2 or 3. 码x receives the second column and 码 the fourth,
            // or the third for one printer group.
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        //--------------------开始标签拼接---------------------------
        int hindex = 品名.indexOf("("); int p2 = 品名.indexOf("（");
        // is1 and p1 carry the x position and size into the shared drawSimHeiTextAfterWidth call
        // after the branches.
        int is1;
        int p1;
        String str3;
        if (hindex >= 0) {//-----品名小括号-----
            cursor = 0;
            // The image is 27 x 85, 216 x 680 pixels, a tall strip. translate(240, 0) then
            // rotate(90) maps a drawing point (x, y) to pixel (240 − y, x), so text runs down the
            // strip; the head at (114, 68) lands near pixel (172, 114). The save is never
            // restored, so every later draw, price included, uses this rotated frame.
            createBlankBitmap(27,85);canvas.save();canvas.translate(240,0);canvas.rotate(90);//--------画布平移后顺时针旋转90度
            String str4;
            // Names over 12 characters put a 30 px head at x 104; shorter names use 38 px from
            // 114.
            if(品名.length() > 12) {str4=品名.substring(0, hindex);is1 = 104;p1 = 30;}
            else {str4=品名.substring(0, hindex);is1 = 114;p1 = 38;}
            drawSimHeiTextMeasured(str4,is1,68,p1,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            str3= 品名.substring(hindex);
        } else {
            cursor = 0;
            createBlankBitmap(27,85);canvas.save();canvas.translate(240,0);canvas.rotate(90);
            // For '（' and for no bracket the limit is 13 characters instead of 12, and the start
            // is always 114.
            int length = 品名.length();
            if(p2 >= 0 ) {//---品名全角括号---
                String str4 = 品名.substring(0,p2);
                is1 = 114;
                if(length > 13) {p1 = 30;} else {p1 = 38;}
                drawSimHeiTextMeasured(str4,114,68,p1,25,true,1,1);
                str3= 品名.substring(p2);
            } else {
                // No bracket: nothing is measured, cursor stays 0, and the whole name goes through
                // the after-width draw below at x 114.
                is1 = 114;
                if(length > 13) {p1 = 30;} else {p1 = 38;}
                str3 = 品名;
            }
        }
        // Draws the tail, or the whole name, at is1 + cursor, where cursor holds the head width
        // measured just above.
        drawSimHeiTextAfterWidth(str3,is1,68,p1,25,true,1,1);
        //-----------------------------码x-------------------------------------
        drawSimHeiTextMeasured(码x,120,136,33,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------码-------------------------------------
        drawSimHeiTextMeasured(码,136,210,33,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int x;
        // The price is not trimmed here. It is drawn in font1 at 120 px on y 175, with x by length
        // (2 → 510, 3 → 470, or 480 with a point, 1 → 550, else 440). In the rotated frame x 510
        // becomes pixel row 510 and y 175 pixel column 240 − 175 = 65.
        if(价格x.length() == 2) {
            x = 510;
        }else if(价格x.length() == 3) {
            if(价格x.indexOf(".") < 0 ) {
                x = 470;
            } else {
                x = 480;
            }
        }else if(价格x.length() == 1) {
            x = 550;
        } else {
            x = 440;
        }
        drawFont1Text(价格x,x,175,120,10,true,1,1);
        //-------------------------------画布---及走纸------------------------------------
        printBitmapCopies(bitmap,1);
        //-----复位----------
        if(功能 == 0) {
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }

	/**
	 * 打印,首先准备数据，然后发送到打印机
	 */
	public final void printLabelWithTitle(String price, String msg, String title, String style, String specifications, int mode) {
		// Template model_15 passes 0 to 3. msg is the name and title the second column; style and
		// specifications receive the fourth and third columns, swapped for one printer group.
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}

		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");
		// Cleared before any branch because the no-bracket branch draws through
		// drawSimHeiTextAfterWidth without measuring, and a zero cursor keeps that name at x 104.
		cursor=0;
		// The image is 30 x 70, 240 x 560 pixels, rotated as in 标签左右, so (x, y) lands at pixel
		// (240 − y, x) and the name at (104, 80) lands near pixel (160, 104).
		createBlankBitmap(30, 70);
		canvas.save();
		canvas.translate(240, 0);
		canvas.rotate(90);

		 // Names over 13 characters use 30 px for both parts and others 35 px; both parts start
		 // from 104, the tail shifted by the head width.
		 if (index >= 0) {
			 if(msg.length()>13){
				 drawSimHeiTextMeasured(msg.substring(0,index),104,80, 30, 25,true,1.0f,1.0f);
			 } else {
				 drawSimHeiTextMeasured(msg.substring(0,index),104,80, 35, 25,true,1.0f,1.0f);
			 }

			 if(msg.length()>13){
				 drawSimHeiTextAfterWidth(msg.substring(index),104,80, 30, 25,true,1.0f,1.0f);
			 } else {
				 drawSimHeiTextAfterWidth(msg.substring(index),104,80, 35, 25,true,1.0f,1.0f);
			 }

		} else if (index2 >= 0) {
			 if(msg.length()>13){
				 drawSimHeiTextMeasured(msg.substring(0,index2),104,80, 30, 25,true,1.0f,1.0f);
			 } else {
				 drawSimHeiTextMeasured(msg.substring(0,index2),104,80, 35, 25,true,1.0f,1.0f);
			 }

			 if(msg.length()>13){
				 drawSimHeiTextAfterWidth(msg.substring(index2),104,80, 30, 25,true,1.0f,1.0f);
			 } else {
				 drawSimHeiTextAfterWidth(msg.substring(index2),104,80, 35, 25,true,1.0f,1.0f);
			 }

		} else {
			if(msg.length()>13){
				drawSimHeiTextAfterWidth(msg,104,80, 30, 25,true,1.0f,1.0f);
			} else {
				drawSimHeiTextAfterWidth(msg,104,80, 35, 25,true,1.0f,1.0f);
			}
		}
		// The three text lines sit at y 130, 186 and 238 in the rotated frame, which are pixel
		// columns 110, 54 and 2.
		drawDefaultText(specifications,120,130,25,25,true,1.0f,1.0f);
		drawDefaultText(style,110,186,25,25,true,1.0f,1.0f);
		drawDefaultText(title,110,238,25,25,true,1.0f,1.0f);

		// The untrimmed price is drawn in font1 with fake bold at y 233, pixel column 7: length 2
		// starts at x 280 with 155 px, length 3 at 260, length 1 at 330 and others at 240, all 145
		// px; the fontWeight value is 10 in every case.
		if (price.length() == 2) {
			drawFont1Text(price,280,233, 155, 10,true,1.0f,1.0f);
		} else if (price.length() == 3) {
			drawFont1Text(price, 260, 233, 145, 10,true,1.0f,1.0f);
		}else if(price.length() == 1) {
			drawFont1Text(price,330, 233, 145, 10,true,1.0f,1.0f);
		} else {
			drawFont1Text(price,240, 233, 145, 10,true,1.0f,1.0f);
		}
		printBitmapCopies(bitmap, 1);

		// Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
		// form-feed byte.
		if (mode == 0) {
			sendInitCommand();
			sendFormFeed2();
		} else if (mode == 3) {
			sendResetCommand();
		} else {
			sendFormFeed();
		}
	}
	/**
	 * 打印,首先准备数据，然后发送到打印机
	 */
	public final void printPriceLabel(String price, String msg,  String title, String timeT, int mode) {
		// Template model_16 passes 0, 2 or 3. title receives the second column and timeT the
		// fourth.
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}


		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");

		// '(' case on a 55 x 32 image, 440 x 256 pixels: the head sits at (88, 102); the tail at y
		// 144 starts at 50 for 2 to 5 characters, 40 for 6, 15 for 7 and 5 otherwise (1, or 8 and
		// more).
		if(index >= 0) {
			createBlankBitmap(55, 32);
			drawDefaultText(msg.substring(0,index),88,102, 25, 25,true,1.0f,1.0f);
			if(msg.length() - index ==2 || msg.length() - index ==3 || msg.length() - index ==4 || msg.length() - index ==5) {
				drawDefaultText(msg.substring(index), 50, 144, 25, 25, true, 1.0f, 1.0f);
			} else if(msg.length() - index ==6) {
				drawDefaultText(msg.substring(index), 40, 144, 25, 25, true, 1.0f, 1.0f);
			} else if(msg.length() - index ==7) {
				drawDefaultText(msg.substring(index), 15, 144, 25, 25, true, 1.0f, 1.0f);
			} else {
				drawDefaultText(msg.substring(index), 5, 144, 25, 25, true, 1.0f, 1.0f);
			}

		} else if (index2 >= 0) {
			// '（' case places everything higher and further left: the head at (38, 72), the tail
			// at y 104 from 50, 30, 20 and 10 for 2 to 5 characters, 5 for 6 or more, and a lone
			// bracket at 35 px.
			createBlankBitmap(55, 32);
			drawDefaultText(msg.substring(0,index2),38,72, 25, 25,true,1.0f,1.0f);
			if(msg.length() - index2 ==2) {
				drawDefaultText(msg.substring(index2),50,104, 25, 25,true,1.0f,1.0f);
			} else if(msg.length() - index2 ==3) {
				drawDefaultText(msg.substring(index2),30,104, 25, 25,true,1.0f,1.0f);
			} else if(msg.length() - index2 ==4) {
				drawDefaultText(msg.substring(index2),20,104, 25, 25,true,1.0f,1.0f);
			} else if(msg.length() - index2 ==5) {
				drawDefaultText(msg.substring(index2),10,104, 25, 25,true,1.0f,1.0f);
			} else if(msg.length() - index2 ==6 || msg.length() - index2 >=7) {
				drawDefaultText(msg.substring(index2), 5, 104, 25, 25, true, 1.0f, 1.0f);
			} else {
				drawDefaultText(msg.substring(index2), 5, 104, 35, 25, true, 1.0f, 1.0f);
			}

		} else {
			// No bracket: the whole name at (38, 114) in 25 px.
			createBlankBitmap(55, 32);
			drawDefaultText(msg,38,114, 25, 25,true,1.0f,1.0f);
		}

		// timeT sits at (113, 184) in 25 px with fontWeight 20; title goes below at y 221 in 20
		// px, from 70 when longer than 4 characters and from 100 otherwise.
		drawDefaultText(timeT,113,184, 25, 20,true,1.0f,1.0f);

		if (title.length() > 4) {
			drawDefaultText(title,70,221, 20, 25,true,1.0f,1.0f);
		} else {
			drawDefaultText(title,100,221, 20, 25,true,1.0f,1.0f);
		}



		// The price is drawn in font1 with fake bold and every case stretches it vertically:
		// length 2 is 150 px at (200, 200) × 1.2 = 240; 3 with a point (198, 175) × 1.2 = 210; 3
		// without (185, 171) × 1.3 ≈ 222; length 1 starts at 246; others are 110 px at (180, 145)
		// × 1.5 = 217.5.
		if (price.length() == 2) {
			drawFont1Text(price,200,200, 150, 10,true,1.0f,1.2f);
		} else if (price.length() == 3) {
			if(price.indexOf(".")>=0) {
				drawFont1Text(price, 198, 175, 130, 90,true,1.0f,1.2f);
			} else {
				drawFont1Text(price, 185, 171, 120, 60,true,1.0f,1.3f);
			}
		}else if(price.length() == 1) {
			drawFont1Text(price, 246, 200, 150, 75,true,1.0f,1.2f);
		} else {
			drawFont1Text(price, 180, 145, 110, 60,true,1.0f,1.5f);
		}


		printBitmapCopies(bitmap, 1);


		// Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
		// form-feed byte.
		if (mode == 0) {
			sendInitCommand();
			sendFormFeed2();
		} else if (mode == 3) {
			sendResetCommand();
		} else {
			sendFormFeed();
		}
	}

	public final void printCompactLabel4(String price, String msg, String title, int mode) {
		// Template model_17 passes 0 to 3; only 0 sends the setup commands.
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}

		// price1 keeps at most four characters and then gets at most one cut: for longer than 3
		// the checks with arguments 1, 2 and 3 and then point plus 1, for exactly 3 the same
		// without the check with 3.
		String price1 ="";
		if (price.length() > 4) {
			price1 = price.substring(0,4);
		}else{
			price1 = price;
		}

		// strip a trailing ".", ".0", ".00" or decimal "0" from the price
		if (price1.length() > 3) {
			if(com.baidu.b.a.l.s(price1,1,".")) {
				price1 = price1.substring(0,price1.length()-1);
			} else if(com.baidu.b.a.l.s(price1,2,".0")) {
				price1 = price1.substring(0,price1.length()-2);
			} else if(com.baidu.b.a.l.s(price1,3,".00")) {
				price1 = price1.substring(0,price1.length()-3);
			} else if(price1.indexOf(".")>=0 && com.baidu.b.a.l.s(price1,1,"0")) {
				price1 = price1.substring(0,price1.length()-1);
			}
		} else if (price1.length() > 2) {
			if(com.baidu.b.a.l.s(price1,1,".")) {
				price1 = price1.substring(0,price1.length()-1);
			} else if(com.baidu.b.a.l.s(price1,2,".0")) {
				price1 = price1.substring(0,price1.length()-2);
			} else if(price1.indexOf(".")>=0 && com.baidu.b.a.l.s(price1,1,"0")) {
				price1 = price1.substring(0,price1.length()-1);
			}
		}

		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");
		// The image is 50 x 26, 400 x 208 pixels. fontSizetop is the head's font size and pad the
		// fontWeight value for every name draw.
		createBlankBitmap(50, 26);
		int fontSizetop = 30;
		int pad = 25;
		// '(' case: the head at y 64 starts at 70, 56, 50 or 46 by bracket index; the tail at y
		// 100 starts at 78, 58, 44, 24 and 14 for 2 to 6 characters, at 1 for 7 or more, and a
		// lone bracket at 14 in 25 px.
		if(index >= 0) {
			String company;
			String orgname;
			int offset1;
			int orgX;
			int orgSize;
			if(index==1){
				company = msg.substring(0,index);
				offset1 = 70;
			} else {
				company = msg.substring(0,index);
				if(index==2) {
					offset1 = 56;
				} else if(index==3) {
					offset1 = 50;
				} else {
					offset1 = 46;
				}
			}
			drawDefaultText(company,offset1,64, fontSizetop, pad,true,1.0f,1.0f);
			if(msg.length() - index ==2) {
				orgname = msg.substring(index);
				orgX=78;
				orgSize=30;
			} else if(msg.length() - index ==3) {
				orgname = msg.substring(index);
				orgX=58;
				orgSize=30;
			} else if(msg.length() - index ==4) {
				orgname = msg.substring(index);
				orgX=44;
				orgSize=30;
			} else if(msg.length() - index ==5) {
				orgname = msg.substring(index);
				orgX=24;
				orgSize=30;
			} else if(msg.length() - index ==6) {
				orgname = msg.substring(index);
				orgX=14;
				orgSize=30;
			} else if(msg.length() - index >=7) {
				orgname = msg.substring(index);
				orgX=1;
				orgSize=30;
			} else {
				orgname = msg.substring(index);
				orgX=14;
				orgSize=25;
			}
			drawDefaultText(orgname,orgX,100, orgSize, pad,true,1.0f,1.0f);
		} else if (index2 >= 0) {
			// '（' case: a 4-character tail starts at 34 instead of 44, and tails of 7 or more join
			// the lone bracket at x 4 in 25 px.
			String company;
			String orgname;
			int offset1;
			int orgX;
			int orgSize;
			if(index2==1){
				company = msg.substring(0,index2);
				offset1 = 70;
			} else {
				if(index2==2) {
					company = msg.substring(0,index2);
					offset1 = 56;
				} else if(index2==3) {
					company = msg.substring(0,index2);
					offset1 = 50;
				} else {
					company = msg.substring(0,index2);
					offset1 = 46;
				}
			}

			drawDefaultText(company,offset1,64, fontSizetop, pad,true,1.0f,1.0f);


			if(msg.length() - index2 ==2) {
				orgname = msg.substring(index2);
				orgX=78;
				orgSize=30;
			} else if(msg.length() - index2 ==3) {
				orgname = msg.substring(index2);
				orgX=58;
				orgSize=30;
			} else if(msg.length() - index2 ==4) {
				orgname = msg.substring(index2);
				orgX=34;
				orgSize=30;
			} else if(msg.length() - index2 ==5) {
				orgname = msg.substring(index2);
				orgX=24;
				orgSize=30;
			} else if(msg.length() - index2 ==6) {
				orgname = msg.substring(index2);
				orgX=14;
				orgSize=30;
			} else {
				orgname = msg.substring(index2);
				orgX=4;
				orgSize=25;
			}

			drawDefaultText(orgname,orgX,100, orgSize, pad,true,1.0f,1.0f);
		} else {
			// No bracket: the local named size is the x position (80, 70, 46, 36, or 15 for 5 or
			// more characters); the name sits at y 100 in 30 px.
			int size;
			if(msg.length() == 1) {
				size = 80;
			} else if(msg.length() == 2) {
				size = 70;
			}else if(msg.length() == 3) {
				size = 46;
			}else if(msg.length() == 4) {
				size = 36;
			}else {
				size = 15;
			}
			drawDefaultText(msg,size,100, 30, pad,true,1.0f,1.0f);
		}

		// title at (55, 174) in 30 px.
		drawDefaultText(title,55,174, 30, 25,true,1.0f,1.0f);

		// Price table: length 2 uses 130 px at (220, 170); length 3 stretches by 1.2 so 138 lands
		// at 165.6, starting at 212 with a point and 182 without; length 1 starts at 258; others
		// are 100 px at (180, 115) × 1.5 = 172.5.
		if (price1.length() == 2) {
			drawFont2Text(price1,220,170, 130, 10,false,1.0f,1.0f);
		} else if (price1.length() == 3) {
			if(price1.indexOf(".")>=0) {
				drawFont2Text(price1, 212, 138, 120, 90,false,1.0f,1.2f);
			} else {
				drawFont2Text(price1, 182, 138, 115, 60,false,1.0f,1.2f);
			}
		}else if(price1.length() == 1) {
			drawFont2Text(price1, 258, 170, 130, 75,false,1.0f,1.0f);
		} else {
			drawFont2Text(price1, 180, 115, 100, 60,false,1.0f,1.5f);
		}


		printBitmapCopies(bitmap, 1);


		// Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
		// form-feed byte.
		if (mode == 0) {
			sendInitCommand();
			sendFormFeed2();
		} else if (mode == 3) {
			sendResetCommand();
		} else {
			sendFormFeed();
		}
	}


	public final void printWideLabel(String price, String msg, String departureCode, String originCode, int mode) {
		// Template model_18 passes 0, 2 or 3. departureCode receives the second column and
		// originCode the fourth.
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}
		String departureC = departureCode;
		String originC = originCode;

		// Same truncation and single cut as printCompactLabel4.
		String price1 ="";
		if (price.length() > 4) {
			price1 = price.substring(0,4);
		}else{
			price1 = price;
		}

		// strip a trailing ".", ".0", ".00" or decimal "0" from the price
		if (price1.length() > 3) {
			if(com.baidu.b.a.l.s(price1,1,".")) {
				price1 = price1.substring(0,price1.length()-1);
			} else if(com.baidu.b.a.l.s(price1,2,".0")) {
				price1 = price1.substring(0,price1.length()-2);
			} else if(com.baidu.b.a.l.s(price1,3,".00")) {
				price1 = price1.substring(0,price1.length()-3);
			} else if(price1.indexOf(".")>=0 && com.baidu.b.a.l.s(price1,1,"0")) {
				price1 = price1.substring(0,price1.length()-1);
			}
		} else if (price1.length() > 2) {
			if(com.baidu.b.a.l.s(price1,1,".")) {
				price1 = price1.substring(0,price1.length()-1);
			} else if(com.baidu.b.a.l.s(price1,2,".0")) {
				price1 = price1.substring(0,price1.length()-2);
			} else if(price1.indexOf(".")>=0 && com.baidu.b.a.l.s(price1,1,"0")) {
				price1 = price1.substring(0,price1.length()-1);
			}
		}

		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");
		// The image is 50 x 28, 400 x 224 pixels. The name rules match printCompactLabel4, but the
		// head sits at y 78 and the tail at y 118, held in hidingSeparatorOffset.
		createBlankBitmap(50, 28);
		int fontSizetop = 30;
		int pad = 25;
		int hidingSeparatorOffset = 118;
		if(index >= 0) {
			String company;
			String orgname;
			int offset1;
			int orgX;
			int orgSize;
			if(index==1){
				company = msg.substring(0,index);
				offset1 = 70;
			} else {
				company = msg.substring(0,index);
				if(index==2) {
					offset1 = 56;
				} else if(index==3) {
					offset1 = 50;
				} else {
					offset1 = 46;
				}
			}
			drawDefaultText(company,offset1,78, fontSizetop, pad,true,1.0f,1.0f);
			if(msg.length() - index ==2) {
				orgname = msg.substring(index);
				orgX=78;
				orgSize=30;
			} else if(msg.length() - index ==3) {
				orgname = msg.substring(index);
				orgX=58;
				orgSize=30;
			} else if(msg.length() - index ==4) {
				orgname = msg.substring(index);
				orgX=44;
				orgSize=30;
			} else if(msg.length() - index ==5) {
				orgname = msg.substring(index);
				orgX=24;
				orgSize=30;
			} else if(msg.length() - index ==6) {
				orgname = msg.substring(index);
				orgX=14;
				orgSize=30;
			} else if(msg.length() - index >=7) {
				orgname = msg.substring(index);
				orgX=1;
				orgSize=30;
			} else {
				orgname = msg.substring(index);
				orgX=14;
				orgSize=25;
			}
			drawDefaultText(orgname,orgX,hidingSeparatorOffset, orgSize, pad,true,1.0f,1.0f);
		} else if (index2 >= 0) {
			String company;
			String orgname;
			int offset1;
			int orgX;
			int orgSize;
			if(index2==1){
				company = msg.substring(0,index2);
				offset1 = 70;
			} else {
				if(index2==2) {
					company = msg.substring(0,index2);
					offset1 = 56;
				} else if(index2==3) {
					company = msg.substring(0,index2);
					offset1 = 50;
				} else {
					company = msg.substring(0,index2);
					offset1 = 46;
				}
			}

			drawDefaultText(company,offset1,78, fontSizetop, pad,true,1.0f,1.0f);


			if(msg.length() - index2 ==2) {
				orgname = msg.substring(index2);
				orgX=78;
				orgSize=30;
			} else if(msg.length() - index2 ==3) {
				orgname = msg.substring(index2);
				orgX=58;
				orgSize=30;
			} else if(msg.length() - index2 ==4) {
				orgname = msg.substring(index2);
				orgX=34;
				orgSize=30;
			} else if(msg.length() - index2 ==5) {
				orgname = msg.substring(index2);
				orgX=24;
				orgSize=30;
			} else if(msg.length() - index2 ==6) {
				orgname = msg.substring(index2);
				orgX=14;
				orgSize=30;
			} else {
				orgname = msg.substring(index2);
				orgX=4;
				orgSize=25;
			}

			drawDefaultText(orgname,orgX,hidingSeparatorOffset, orgSize, pad,true,1.0f,1.0f);
		} else {
			int size;
			if(msg.length() == 1) {
				size = 80;
			} else if(msg.length() == 2) {
				size = 70;
			}else if(msg.length() == 3) {
				size = 46;
			}else if(msg.length() == 4) {
				size = 36;
			}else {
				size = 15;
			}
			drawDefaultText(msg,size,78, 30, pad,true,1.0f,1.0f);
		}

		// originC is drawn above departureC, at (70, 162) and (55, 202), both in 30 px.
		drawDefaultText(originC,70,162, 30, 25,true,1.0f,1.0f);
		drawDefaultText(departureC,55,202, 30, 25,true,1.0f,1.0f);


		// Same price table as printCompactLabel4.
		if (price1.length() == 2) {
			drawFont2Text(price1,220,170, 130, 10,false,1.0f,1.0f);
		} else if (price1.length() == 3) {
			if(price1.indexOf(".")>=0) {
				drawFont2Text(price1, 212, 138, 120, 90,false,1.0f,1.2f);
			} else {
				drawFont2Text(price1, 182, 138, 115, 60,false,1.0f,1.2f);
			}
		}else if(price1.length() == 1) {
			drawFont2Text(price1, 258, 170, 130, 75,false,1.0f,1.0f);
		} else {
			drawFont2Text(price1, 180, 115, 100, 60,false,1.0f,1.5f);
		}


		printBitmapCopies(bitmap, 1);


		// Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
		// form-feed byte.
		if (mode == 0) {
			sendInitCommand();
			sendFormFeed2();
		} else if (mode == 3) {
			sendResetCommand();
		} else {
			sendFormFeed();
		}
	}

	/**
	 * 打印,首先准备数据，然后发送到打印机
	 */
	public final void printSimpleLabel(String price, String msg,String brand, int mode) {
		// Template model_19 passes 0, 2 or 3; brand receives the second column.
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}

		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");
		// A name with a bracket gets a 52 x 28 image (416 x 224); without one, 52 x 29 (416 x
		// 232). The head is measured from x 115 and the tail follows at 115 + cursor; names of 8
		// or fewer characters use a 35 px head and a 33 px tail, longer ones 30 and 25 px.
		if (index >= 0) {
			createBlankBitmap(52,28);
			if(msg.length()<=8) {
				drawSimHeiTextMeasured(msg.substring(0, index), 115, 97, 35, 30,true,1.0f,1.0f);
			} else {
				drawSimHeiTextMeasured(msg.substring(0, index), 115, 97, 30, 30,true,1.0f,1.0f);
			}
			if(msg.length()<=8) {
				drawSimHeiTextAfterWidth(msg.substring(index), 115, 97, 33, 30,true,1.0f,1.0f);
			} else {
				drawSimHeiTextAfterWidth(msg.substring(index), 115, 97, 25, 30,true,1.0f,1.0f);
			}
		} else if(index2 >= 0) {
			createBlankBitmap(52,28);
			if(msg.length()<=8) {
				drawSimHeiTextMeasured(msg.substring(0,index2),115,97, 35, 30,true,1.0f,1.0f);
			} else {
				drawSimHeiTextMeasured(msg.substring(0,index2),115,97, 30, 30,true,1.0f,1.0f);
			}

			if(msg.length()<=8) {
				drawSimHeiTextAfterWidth(msg.substring(index2), 115, 97, 33, 30,true,1.0f,1.0f);
			} else {
				drawSimHeiTextAfterWidth(msg.substring(index2), 115, 97, 25, 30,true,1.0f,1.0f);
			}

		} else {
			// No bracket: one measured draw from x 112 in 30 px.
			createBlankBitmap(52,29);
			drawSimHeiTextMeasured(msg,112,97, 30, 30,true,1.0f,1.0f);
		}
		// brand at (80, 167) in 32 px.
		drawSimHeiTextMeasured(brand,80,167, 32, 30,true,1.0f,1.0f);

		// offsetY is passed as the font size (115) and spaceY as the y position (220). The price
		// is drawn in Fangzheng with fake bold and no stretch from x 255 for 1 character, 220 for
		// 2, 200 or 190 for 3 with or without a point, and 180 otherwise.
		int offsetY = 115;
		int spaceY = 220;
		int offsetY2 = 10;
		if (price.length() == 2) {
			drawFangzhengText(price,220,spaceY, offsetY, offsetY2,true,1.0f,1.0f);
		} else if (price.length() == 3) {
			if(price.indexOf(".")>=0) {
				drawFangzhengText(price,200,spaceY, offsetY, 90,true,1.0f,1.0f);
			} else {
				drawFangzhengText(price,190,spaceY, offsetY, 90,true,1.0f,1.0f);
			}
		}else if(price.length() == 1) {
			drawFangzhengText(price,255,spaceY, offsetY, 75,true,1.0f,1.0f);
		} else {
			drawFangzhengText(price,180,spaceY, offsetY, 60,true,1.0f,1.0f);
		}
		printBitmapCopies(bitmap, 1);

		// Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
		// form-feed byte.
		if (mode == 0) {
			sendInitCommand();
			sendFormFeed2();
		} else if (mode == 3) {
			sendResetCommand();
		} else {
			sendFormFeed();
		}
	}

    public static String printText = "";

    // 打印1号标签
    public final void printLabel1(String amount, String name, String code, int offset) {
        int column;
        // Template model_26 passes 0 to 3. amount is the trimmed price and code the second column.
        if (offset == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        int parenIndex = name.indexOf("(");
        int lens = name.indexOf("（");
        // '(' case on a 48 x 23 image (384 x 184); the other two cases use 48 x 24 (384 x 192).
        // Names of up to 9 characters use 30 px for both parts; longer names use a 25 px head and
        // a 20 px tail. Both parts start from x 130, the tail after the head's measured width.
        if (parenIndex >= 0) {
            cursor = 0;
            createBlankBitmap(48, 23);

            if (name.length() <= 9) {
                drawSimHeiTextMeasured(name.substring(0, parenIndex), 130, 98, 30, 25, true, 1.0F, 1.0F);
                String substring = name.substring(parenIndex);
                drawSimHeiTextAfterWidth(substring, 130, 98, 30, 25, true, 1.0F, 1.0F);
            } else {
                drawSimHeiTextMeasured(name.substring(0, parenIndex), 130, 98, 25, 25, true, 1.0F, 1.0F);
                String substring2 = name.substring(parenIndex);
                drawSimHeiTextAfterWidth(substring2, 130, 98, 20, 25, true, 1.0F, 1.0F);
            }
        } else if (lens < 0) {//没有括号
            // No bracket: the whole name in 27 px default text at (130, 98).
            createBlankBitmap(48, 24);
            drawDefaultText(name, 130, 98, 27, 10, true, 1.0F, 1.0F);
        } else {//全角括号
            cursor = 0;
            createBlankBitmap(48, 24);
            if (name.length() <= 9) {
                int width = 30;
                drawSimHeiTextMeasured(name.substring(0, lens), 130, 98, width, 25, true, 1.0F, 1.0F);
                String substring3 = name.substring(lens);
                drawSimHeiTextAfterWidth(substring3, 130, 98, 25, 25, true, 1.0F, 1.0F);
            } else {
                drawSimHeiTextMeasured(name.substring(0, lens), 130, 98, 25, 25, true, 1.0F, 1.0F);
                String substring4 = name.substring(lens);
                drawSimHeiTextAfterWidth(substring4, 130, 98, 20, 25, true, 1.0F, 1.0F);
            }
        }
        int j2;
        // code at (65, 162) in 30 px.
        drawDefaultText(code, 65, 162, 30, 15, true, 1.0F, 1.0F);
        // The amount is drawn in Fangzheng at 75 px on y 169, with x and fontWeight by length: 2 →
        // 248 and 10, 3 → 228 and 90 with a point or 216 and 60 without, 1 → 266 and 65, otherwise
        // 210 and 60.
        if (amount.length() == 2) {
            column = 248;
            j2 = 10;
        } else if (amount.length() == 3) {//根据金额长度
            if (amount.indexOf(".") >= 0) {
                column = 228;
                j2 = 90;
            } else {
                column = 216;
                j2 = 60;
            }
        } else if (amount.length() == 1) {
            column = 266;
            j2 = 65;
        } else {
            column = 210;
            j2 = 60;
        }

        drawFangzhengText(amount, column, 169, 75, j2, false, 1.0F, 1.0F);
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (offset == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (offset == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    //打印2号标签
    public final void printShortLabel(String s, int i) {
        // Template model_21 passes 0 to 3, and only the price is printed on this label.
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        // The image is 48 x 26, 384 x 208 pixels. i4, i5, f and f2 are x, y, font size and
        // fontWeight; f holds 115.4 but is cast to 115 when passed.
        createBlankBitmap(48, 26);
        int i4 = 0;
        int i5 = 16;
        float f = 0;
        float f2 = 0;
        // Lengths 1 to 3 use 115 px at y 140 stretched by 1.2, so the baseline lands at 168,
        // starting from 200, 160 or 130; length 4 uses 90 px at (120, 110) × 1.5 = 165; any other
        // length, including 0, starts at 80.
        if (s.length() == 2) {
            i4 = 160;
            i5 = 140;
            f = 115.4f;
            f2 = 10;
            this.drawFont2Text(s, i4, i5, (int) f, (int) f2, false, 1.0f, 1.2f);
        } else if (s.length() == 3) {//根据金额长度
            i4 = 130;
            i5 = 140;
            s.indexOf(".");
            f = 115.4f;
            f2 = 10;
            this.drawFont2Text(s, i4, i5, (int) f, (int) f2, false, 1.0f, 1.2f);
        } else if (s.length() == 1) {
            i4 = 200;
            i5 = 140;
            f = 115.4f;
            f2 = 65;
            this.drawFont2Text(s, i4, i5, (int) f, (int) f2, false, 1.0f, 1.2f);
        } else if (s.length() == 4) {
            i4 = 120;
            i5 = 110;
            f = 90;
            f2 = 60;
            this.drawFont2Text(s, i4, i5, (int) f, (int) f2, false, 1.0f, 1.5f);
        } else {
            i4 = 80;
            i5 = 110;
            f = 90;
            f2 = 60;
            this.drawFont2Text(s, i4, i5, (int) f, (int) f2, false, 1.0f, 1.5f);
        }
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (i == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (i == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }// 打印3号标签

    public final void printSplitLabel(String s, String s2, String s3, int i) {
        int i2;

        // Template model_23 passes 0, 2 or 3. s is the price, s2 the name and s3 the second
        // column.
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            this.sendInitCommand();
        }
        int index = s2.indexOf("(");
        int index2 = s2.indexOf("（");
        String substring;
        // The image is 53 x 24, 424 x 192 pixels. The head is drawn without fake bold at (60, 90).
        // The tail on y 122 uses the default font from 55 up to 6 characters and from 45 at 7;
        // from 8 on it switches to font2 compressed through setTextScaleX (0.8 at 8, 0.7 beyond)
        // while its start moves left: 9 → 35, 10 → 30, 11 → 15, 12 and more → 1.
        if (index >= 0) {
            createBlankBitmap(53, 24);
            this.drawDefaultText(s2.substring(0, index), 60, 90, 30, 10, false, 1.0f, 1.0f);
            if (s2.length() - index > 6) {
                if (s2.length() - index == 7) {
                    substring = s2.substring(index);
                    i2 = 45;
                    this.drawDefaultText(substring, i2, 122, 25, 25, false, 1.0f, 1.0f);
                } else if (s2.length() - index == 8) {
                    substring = s2.substring(index);
                    i2 = 45;
                    float n3 = 0.8f;
                    this.drawFont2TextStretched(substring, i2, 122, 25, 25, false, 1.0f, 1.0f, n3);
                } else {
                    // 括号部分越长，起始位置越靠左
                    if (s2.length() - index == 9) {
                        i2 = 35;
                    } else if (s2.length() - index == 10) {
                        i2 = 30;
                    } else if (s2.length() - index == 11) {
                        i2 = 15;
                    } else {
                        i2 = 1;
                    }
                    substring = s2.substring(index);
                    float n3 = 0.7f;
                    this.drawFont2TextStretched(substring, i2, 122, 25, 25, false, 1.0f, 1.0f, n3);
                }
            } else {
                substring = s2.substring(index);
                i2 = 55;
                int v2 = 10;
                this.drawDefaultText(substring, i2, 122, 25, v2, false, 1.0f, 1.0f);
            }
        } else if (index2 < 0) {
            // No bracket: the whole name at (50, 94) in 30 px.
            createBlankBitmap(53, 24);
            this.drawDefaultText(s2, 50, 94, 30, 10, false, 1.0f, 1.0f);
        } else {
            createBlankBitmap(53, 24);
            this.drawDefaultText(s2.substring(0, index2), 60, 90, 30, 10, false, 1.0f, 1.0f);
            if (s2.length() - index2 > 6) {
                if (s2.length() - index2 == 7) {
                    substring = s2.substring(index2);
                    i2 = 45;
                    this.drawDefaultText(substring, i2, 122, 25, 25, false, 1.0f, 1.0f);
                } else if (s2.length() - index2 == 8) {
                    substring = s2.substring(index2);
                    i2 = 45;
                    float n3 = 0.8f;
                    this.drawFont2TextStretched(substring, i2, 122, 25, 25, false, 1.0f, 1.0f, n3);
                } else {
                    if (s2.length() - index2 == 9) {
                        i2 = 35;
                    } else if (s2.length() - index2 == 10) {
                        i2 = 30;
                    } else if (s2.length() - index2 == 11) {
                        i2 = 15;
                    } else {
                        i2 = 1;
                    }
                    substring = s2.substring(index2);
                    float n3 = 0.7f;
                    this.drawFont2TextStretched(substring, i2, 122, 25, 25, false, 1.0f, 1.0f, n3);
                }
            } else {
                substring = s2.substring(index2);
                i2 = 55;
                int v2 = 10;
                this.drawDefaultText(substring, i2, 122, 25, v2, false, 1.0f, 1.0f);
            }
        }
        // s3 at (88, 170) in 25 px.
        this.drawDefaultText(s3, 88, 170, 25, 15, false, 1.0f, 1.0f);
        int v2;
        float f;
        float f2;
        float f3;
        float f4;
        // The price goes through drawLcdText: length 2 is 130 px at (228, 172); length 3 starts at
        // 218 with y 150 × 1.2 = 180, 115 px without a point or 120 with one; length 1 starts at
        // 256; others are 100 px at (180, 127) × 1.5 = 190.5. The float locals are cast to int
        // when passed.
        if (s.length() == 2) {
            v2 = 228;
            f3 = 172;
            f = 130;
            f2 = 10;
            f4 = 1.0f;
        } else if (s.length() == 3) {
            int indexOf = s.indexOf(".");
            v2 = 218;
            f3 = 150;
            if (indexOf < 0) {
                f = 115;
                f2 = 60;
            } else {
                f = 120;
                f2 = 90;
            }
            f4 = 1.2f;
        } else if (s.length() == 1) {
            v2 = 256;
            f3 = 172;
            f = 130;
            f2 = 75;
            f4 = 1.0f;
        } else {
            v2 = 180;
            f3 = 127;
            f = 100;
            f2 = 60;
            f4 = 1.5f;
        }
        this.drawLcdText(s, v2, (int) f3, (int) f, (int) f2, false, 1.0f, f4);
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (i == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (i == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }//打印4号标签

    public final void printWrappedLabel(String s, String s2, String s3, int i) {
        // Template model_25 passes 0, 2 or 3; only 0 sends the setup commands.
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        String substring;
        int left;
        float n2;
        int index = s2.indexOf("(");
        int left3 = s2.indexOf("（");
        // The image is 55 x 30, 440 x 240 pixels, and all text goes through drawSimsunText. '('
        // case: the head in 29 px at y 110 starts at 80, 66, 60 or 56 by bracket index; the tail
        // in 25 px at y 158 starts at 88 for 2 characters, then 68, 54, 50, 35 and 15 for 3 to 7,
        // then x 1 compressed to 0.8 for 8 and 0.7 for 9, 10, 12 or more and a lone bracket, and x
        // 10 at 0.7 for 11.
        if (index >= 0) {
            createBlankBitmap(55, 30);
            if (index == 1) {
                left = 80;
                substring = s2.substring(0, index);
                this.drawSimsunText(substring, left, 110, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (index == 2) {
                left = 66;
                substring = s2.substring(0, index);
                this.drawSimsunText(substring, left, 110, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (index == 3) {
                left = 60;
                substring = s2.substring(0, index);
                this.drawSimsunText(substring, left, 110, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else if (index == 4) {
                substring = s2.substring(0, index);
                left = 56;
                this.drawSimsunText(substring, left, 110, 29, 25, true, 1.0f, 1.0f, 1.0f);
            } else {
                substring = s2.substring(0, index);
                left = 56;
                this.drawSimsunText(substring, left, 110, 29, 25, true, 1.0f, 1.0f, 1.0f);
            }
            if (s2.length() - index != 2) {
                if (s2.length() - index == 3) {
                    substring = s2.substring(index);
                    left = 68;
                    n2 = 1.0f;
                } else if (s2.length() - index == 4) {
                    substring = s2.substring(index);
                    left = 54;
                    n2 = 1.0f;
                } else if (s2.length() - index == 5) {
                    substring = s2.substring(index);
                    left = 50;
                    n2 = 1.0f;
                } else if (s2.length() - index == 6) {
                    substring = s2.substring(index);
                    left = 35;
                    n2 = 1.0f;
                } else if (s2.length() - index == 7) {
                    substring = s2.substring(index);
                    left = 15;
                    n2 = 1.0f;
                } else if (s2.length() - index == 8) {
                    substring = s2.substring(index);
                    left = 1;
                    n2 = 0.8f;
                } else if (s2.length() - index == 9) {
                    substring = s2.substring(index);
                    left = 1;
                    n2 = 0.7f;
                } else if (s2.length() - index == 10) {
                    substring = s2.substring(index);
                    left = 1;
                    n2 = 0.7f;
                } else if (s2.length() - index == 11) {
                    substring = s2.substring(index);
                    left = 10;
                    n2 = 0.7f;
                } else {
                    substring = s2.substring(index);
                    left = 1;
                    n2 = 0.7f;
                }
                this.drawSimsunText(substring, left, 158, 25, 25, true, 1.0f, 1.0f, n2);
            } else {
                substring = s2.substring(index);
                left = 88;
                this.drawSimsunText(substring, left, 158, 25, 25, true, 1.0f, 1.0f, 1.0f);
            }
        } else if (left3 < 0) {
            // No bracket: one 29 px line at y 110 from 80, 70, 66 and 56 for lengths 1 to 4, and
            // from 46 at 0.8 width for longer names.
            float n3;
            createBlankBitmap(55, 30);
            if (s2.length() == 1) {
                left = 80;
                n3 = 1f;
            } else if (s2.length() == 2) {
                n3 = 1f;
                left = 70;
            } else if (s2.length() == 3) {
                left = 66;
                n3 = 1f;
            } else if (s2.length() == 4) {
                left = 56;
                n3 = 1f;
            } else {
                left = 46;
                n3 = 0.8f;
            }

            this.drawSimsunText(s2, left, 110, 29, 25, true, 1.0f, 1.0f, n3);
        } else {
            // '（' case: the head is 25 px instead of 29; tails of 9 or 10 characters get 0.7
            // width, and 11 or more, or a lone bracket, get 0.6.
            String substring7;
            int n5;
            float v6;
            createBlankBitmap(55, 30);
            if (left3 == 1) {
                substring7 = s2.substring(0, left3);
                n5 = 80;
            } else if (left3 == 2) {
                substring7 = s2.substring(0, left3);
                n5 = 66;
            } else {
                substring7 = s2.substring(0, left3);
                n5 = left3 == 3 ? 60 : 56;
            }
            this.drawSimsunText(substring7, n5, 110, 25, 25, true, 1.0f, 1.0f, 1.0f);
            if (s2.length() - left3 != 2) {
                if (s2.length() - left3 == 3) {
                    substring7 = s2.substring(left3);
                    n5 = 68;
                    v6 = 1.0f;
                } else if (s2.length() - left3 == 4) {
                    substring7 = s2.substring(left3);
                    n5 = 54;
                    v6 = 1.0f;
                } else if (s2.length() - left3 == 5) {
                    substring7 = s2.substring(left3);
                    n5 = 50;
                    v6 = 1.0f;
                } else if (s2.length() - left3 == 6) {
                    substring7 = s2.substring(left3);
                    n5 = 35;
                    v6 = 1.0f;
                } else if (s2.length() - left3 == 7) {
                    substring7 = s2.substring(left3);
                    n5 = 15;
                    v6 = 1.0f;
                } else if (s2.length() - left3 == 8) {
                    substring7 = s2.substring(left3);
                    n5 = 1;
                    v6 = 0.8f;
                } else if (s2.length() - left3 == 9 || s2.length() - left3 == 10) {
                    substring7 = s2.substring(left3);
                    n5 = 1;
                    v6 = 0.7f;
                } else {
                    int v61 = s2.length() - left3;
                    substring7 = s2.substring(left3);
                    n5 = 1;
                    v6 = 0.6f;
                }
            } else {
                substring7 = s2.substring(left3);
                n5 = 88;
                v6 = 1.0f;
            }
            this.drawSimsunText(substring7, n5, 158, 25, 25, true, 1.0f, 1.0f, v6);
        }
        // s3 at (75, 206) in 25 px.
        this.drawSimsunText(s3, 75, 206, 25, 25, true, 1.0f, 1.0f, 1.0f);
        int n6;
        int n10;
        int n8;
        int n9;
        float n7;
        // n6, n10, n8, n9 and n7 are x, y, font size, fontWeight and vertical stretch for the
        // Fangzheng price. Length 2 is 185 px at (205, 216); 3 without a point is 135 px at (185,
        // 160) × 1.4 = 224; with a point 145 px at (198, 166) × 1.3 ≈ 216; length 1 starts at 246;
        // others are 110 px at (180, 122) × 1.5 = 183.
        int length = s.length();
        if (length == 2) {
            n6 = 205;  //水平坐标
            n10 = 216;
            n8 = 185;
            n9 = 10;
            n7 = 1.0f;
        } else if (s.length() == 3) {
            int indexOf2 = s.indexOf(".");
            if (indexOf2 < 0) {
                n6 = 185;
                n10 = 160;
                n8 = 135;
                n9 = 60;
                n7 = 1.4f;
            } else {
                n6 = 198;
                n10 = 166;
                n8 = 145;
                n9 = 90;
                n7 = 1.3f;
            }
        } else if (s.length() == 1) {
            n6 = 246;
            n10 = 216;
            n8 = 185;
            n9 = 75;
            n7 = 1.0f;
        } else {
            n6 = 180;
            n10 = 122;
            n8 = 110;
            n9 = 60;
            n7 = 1.5f;
        }

        drawFangzhengText(s, n6, n10, n8, n9, false, 1.0f, n7);

        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (i == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (i == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    //打印5号标签（旋转）
    public final void printRotatedLabel(String s3, String s4, String s5, String s6, String s7, int i) {
        // Template model_27 passes 0 to 3. s3 is the price, s4 the name, and s5, s6 and s7 receive
        // the second, third and fourth columns.
        int i1, i2;
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        int index = s4.indexOf("(");
        int index2 = s4.indexOf("（");
        // Cleared once for all branches; the no-bracket branch relies on it staying 0 because it
        // draws through drawSimHeiTextAfterWidth without measuring first.
        cursor = 0;
        // The image is 30 x 68, 240 x 544 pixels. Each branch applies translate(200, 0) and
        // rotate(90), so (x, y) lands at pixel (200 − y, x) and the name's baseline at y 0 becomes
        // pixel column 200.
        this.createBlankBitmap(30, 68);
        if (index >= 0) {
            canvas.save();
            canvas.translate(200F, 0);
            canvas.rotate(90);
            String substring;
            // '(' case: names over 10 characters use 30 px from 174, 8 to 10 use 38 px from 194,
            // and shorter names 40 px from 200. The '（' case uses the same sizes but always starts
            // at 184.
            if (s4.length() > 10) {
                substring = s4.substring(0, index);
                i1 = 30;
                i2 = 174;
            } else if (s4.length() > 7) {
                substring = s4.substring(0, index);
                i1 = 38;
                i2 = 194;
            } else {
                substring = s4.substring(0, index);
                i1 = 40;
                i2 = 200;
            }
            drawSimHeiTextMeasured(substring, (int) i2, (int) 0, (int) i1, 25, true, 1.0f, 1.0f);

            String substring1 = s4.substring(index);
            drawSimHeiTextAfterWidth(substring1, (int) i2, (int) 0, (int) i1, 25, true, 1.0f, 1.0f);
        } else if (index2 >= 0) {
            canvas.save();
            canvas.translate(200F, 0);
            canvas.rotate(90);
            String substring;
            if (s4.length() > 10) {
                substring = s4.substring(0, index2);
                i1 = 30;
                i2 = 184;
            } else if (s4.length() > 7) {
                substring = s4.substring(0, index2);
                i1 = 38;
                i2 = 184;
            } else {
                substring = s4.substring(0, index2);
                i1 = 40;
                i2 = 184;
            }
            drawSimHeiTextMeasured(substring, (int) i2, (int) 0, (int) i1, 25, true, 1.0f, 1.0f);

            String substring1 = s4.substring(index2);
            drawSimHeiTextAfterWidth(substring1, (int) i2, (int) 0, (int) i1, 25, true, 1.0f, 1.0f);
        } else {

            canvas.save();
            canvas.translate(200F, 0);
            canvas.rotate(90);
            // No bracket: the thresholds are 9 and 7, so names over 9 use 30 px from 184, 8 or 9
            // use 38 px from 190, and shorter ones 40 px from 200.
            if (s4.length() > 9) {
                i1 = 30;
                i2 = 184;
            } else if (s4.length() > 7) {
                i1 = 38;
                i2 = 190;
            } else {
                i1 = 40;
                i2 = 200;
            }

            drawSimHeiTextAfterWidth(s4, (int) i2, 0, (int) i1, 25, true, 1.0f, 1.0f);
        }

        // The other three lines are drawn in the rotated frame too: s7 at (150, 40), s6 at (140,
        // 96) and s5 at (140, 152), which are pixel columns 160, 104 and 48.
        this.drawDefaultText(s7, 150, 40, 30, 25, true, 1.0f, 1.0f);
        this.drawDefaultText(s6, 140, 96, 30, 25, true, 1.0f, 1.0f);
        this.drawDefaultText(s5, 140, 152, 30, 25, true, 1.0f, 1.0f);

        // The price is drawn in font1 at 100 px with x by length (2 → 400, 3 → 380, or 375 with a
        // point, 1 → 424, else 330), first at y 90, pixel column 110.
        float dataX = 400;
        int dataY = 90;
        if (s3.length() == 2) {
            dataX = 400;
        } else if (s3.length() == 3) {
            int indexOf = s3.indexOf(".");
            dataX = 380f;
            if (indexOf >= 0) {
                dataX = 375F;
            }
        } else if (s3.length() == 1) {
            dataX = 424;
        } else {
            dataX = 330;
        }
        drawFont1Text(s3, (int) dataX, dataY, 100, 10, true, 1.0F, 1.0F);

        // A second copy at y 175, pixel column 25, is drawn unless fontMode is 1. When fontMode is
        // 1 PrintEmptyLocked has already replaced the price with an empty string, so that run
        // draws an empty first copy and skips this one.
        if (classGlobal.fontMode != 1) {
            drawFont1Text(s3, (int) dataX, 175, 100, 10, true, 1.0F, 1.0F);
        }
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (i == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (i == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    /**
     * 打印6号标签*/

    public final void printDetailLabel(String s, String s2, String s4, String s5, String s6, int i) {
        // Template model_28 passes 0, 2 or 3. s is the price, s2 the name, s4 the second column,
        // s5 the third and s6 the fourth.
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        // i3 and i4 are the name's x position and font size: 28 px from x 60 up to 8 characters,
        // 25 px for 9 to 11, and 23 px from x 35 above 11. The image is 55 x 28, 440 x 224 pixels.
        int i3 = 60;
        int i4 = 28;
        createBlankBitmap(55, 28);
        if (s2.length() > 11) {
            i3 = 35;
            i4 = 23;
        } else if (s2.length() > 8) {
            i4 = 25;
        }
        drawDefaultText(s2, i3, 65, i4, 25, true, 1.0f, 1.0f);
        // Same replacement rules as printDetailedLabel: a 0 anywhere in s4 gives "国内", and an
        // empty s5 or exactly "0" gives "个".
        if (s4.isEmpty() || s4.indexOf("0") >= 0) {
            s4 = "国内";
        }
        // s4 and s6 share the line at y 110, from x 50 and 175; s5 goes below at y 135, all in 20
        // px.
        drawDefaultText(s4, 50, 110, 20, 25, true, 1.0f, 1.0f);
        drawDefaultText(s6, 175, 110, 20, 25, true, 1.0f, 1.0f);
        if (s5.isEmpty() || s5.equals("0")) {
            s5 = "个";
        }
        drawDefaultText(s5, 50, 135, 20, 25, true, 1.0f, 1.0f);
        int f2;
        int f4;
        int i5;
        int w;
        float n7;
        // f2, f4, i5, w and n7 are x, y, font size, fontWeight and vertical stretch. Length 2 is
        // 130 px at (234, 195); length 3 stretches 175 by 1.2 to 210, with 115 px from 195 without
        // a point or 120 px from 208 with one; length 1 starts at 256.
        if (s.length() == 2) {
            f2 = 234;
            f4 = 195;
            i5 = 130;
            w = 10;
            n7 = 1.0f;
        } else if (s.length() == 3) {
            int indexOf = s.indexOf(".");
            if (indexOf < 0) {
                f2 = 195;
                f4 = 175;
                i5 = 115;
                w = 60;
            } else {
                f2 = 208;
                f4 = 175;
                i5 = 120;
                w = 90;
            }
            n7 = 1.2f;
        } else if (s.length() == 1) {
            f2 = 256;
            f4 = 195;
            i5 = 130;
            w = 75;
            n7 = 1.0f;
        } else {
            f2 = 180;
            f4 = 195;
            i5 = 100;
            w = 60;
            n7 = 1.5f;
        }

        drawFont2Text(s, f2, f4, i5, w, false, 1.0f, n7);
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (i == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (i == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }

    public static String prefBoard = "";

    public int positionY = 0;


    /**
     * Template model_29 passes 0, 2 or 3; only 0 sends the setup commands.
     */
    public final void printItemLabel(String valueText, String nameText, String lineText, int printerIndex) {
        int j;
        int k;
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        int i = nameText.indexOf("(");
        int x = nameText.indexOf("（");
        float scaleX;

        // Without '(' the whole label is drawn, printed and closed inside this block, which
        // returns; the '(' layout follows it. j holds the '（' position, the image is 50 x 33 (400
        // x 264 pixels), and all text is SimSun.
        if (i < 0) {
            j = x;
            // 初始化
            createBlankBitmap(50, 33);
            // No bracket: one 29 px line at y 140 from 80, 70, 66 and 56 for lengths 1 to 4, or
            // from 46 at 0.8 width for longer names.
            if (j < 0) {

                if (nameText.length() == 1) {
                    k = 80;
                    scaleX = 1.0f;
                } else if (nameText.length() == 2) {
                    k = 70;
                    scaleX = 1.0f;
                } else if (nameText.length() == 3) {
                    k = 66;
                    scaleX = 1.0f;
                } else if (nameText.length() == 4) {
                    k = 56;
                    scaleX = 1.0f;
                } else {
                    k = 46;
                    scaleX = 0.8f;
                }
                drawSimsunText(nameText, k, 140, 29, 25, true, 1.0f, 1.0f, scaleX);
            } else {
                // '（' case: a 25 px head at y 136; the tail at y 180 starts at 88, 68, 54, 50, 35
                // and 15 for 2 to 7 characters, then x 1 at 0.8 width for 8, 0.7 for 9 and 10, and
                // 0.6 for anything else, a lone bracket included.
                if (j == 1) {
                    drawSimsunText(nameText.substring(0, j), 80, 136, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else if (j == 2) {
                    drawSimsunText(nameText.substring(0, j), 66, 136, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else if (j == 3) {
                    drawSimsunText(nameText.substring(0, j), 60, 136, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else {
                    drawSimsunText(nameText.substring(0, j), 56, 136, 25, 25, true, 1.0f, 1.0f, 1.0f);
                }

                if (nameText.length() - j == 2) {
                    drawSimsunText(nameText.substring(j), 88, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else if (nameText.length() - j == 3) {
                    drawSimsunText(nameText.substring(j), 68, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else if (nameText.length() - j == 4) {
                    drawSimsunText(nameText.substring(j), 54, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);

                } else if (nameText.length() - j == 5) {
                    drawSimsunText(nameText.substring(j), 50, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else if (nameText.length() - j == 6) {
                    drawSimsunText(nameText.substring(j), 35, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else if (nameText.length() - j == 7) {
                    drawSimsunText(nameText.substring(j), 15, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
                } else if (nameText.length() - j == 8) {
                    drawSimsunText(nameText.substring(j), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.8f);

                } else if (nameText.length() - j == 9) {
                    drawSimsunText(nameText.substring(j), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.7f);
                } else if (nameText.length() - j == 10) {
                    drawSimsunText(nameText.substring(j), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.7f);
                } else {
                    drawSimsunText(nameText.substring(j), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.6f);

                }

            }
            // lineText at (70, 242) in 29 px.
            drawSimsunText(lineText, 70, 242, 29, 25, true, 1.0f, 1.0f, 1.0f);
            // Price in font2: length 2 is 150 px at (205, 205) × 1.2 = 246; 3 without a point 120
            // px at (185, 180) × 1.4 = 252; with a point 130 px at (198, 190) × 1.3 = 247; length
            // 1 starts at 246; others are 110 px at (180, 162) × 1.5 = 243, all inside the
            // 264-pixel height.
            if (valueText.length() == 2) {
                drawFont2Text(valueText, 205, 205, 150, 10, false, 1.0f, 1.2f);
            } else if (valueText.length() == 3) {
                if (valueText.indexOf(".") < 0) {
                    drawFont2Text(valueText, 185, 180, 120, 60, false, 1.0f, 1.4f);
                } else {
                    drawFont2Text(valueText, 198, 190, 130, 90, false, 1.0f, 1.3f);
                }
            } else if (valueText.length() == 1) {
                drawFont2Text(valueText, 246, 205, 150, 75, false, 1.0f, 1.2f);
            } else {
                drawFont2Text(valueText, 180, 162, 110, 60, false, 1.0f, 1.5f);

            }
            printBitmapCopies(bitmap, 1);
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            if (printerIndex == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else if (printerIndex == 3) {
                sendResetCommand();
            } else {
                sendFormFeed();
            }
            return;
        }

        // i >= 0
        // 初始化
        createBlankBitmap(50, 33);


        // '(' layout: the head is 29 px instead of 25 and an 11-character tail starts at x 10;
        // tails outside 2 to 11 characters get 0.7 width rather than 0.6. The other rules match
        // the '（' case.
        if (i == 1) {

            drawSimsunText(nameText.substring(0, i), 80, 136, 29, 25, true, 1.0f, 1.0f, 1.0f);
        } else if (i == 2) {
            drawSimsunText(nameText.substring(0, i), 66, 136, 29, 25, true, 1.0f, 1.0f, 1.0f);
        } else if (i == 3) {
            drawSimsunText(nameText.substring(0, i), 60, 136, 29, 25, true, 1.0f, 1.0f, 1.0f);
        } else {
            drawSimsunText(nameText.substring(0, i), 56, 136, 29, 25, true, 1.0f, 1.0f, 1.0f);
        }

        if (nameText.length() - i == 2) {
            drawSimsunText(nameText.substring(i), 88, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
        } else if (nameText.length() - i == 3) {
            drawSimsunText(nameText.substring(i), 68, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
        } else if (nameText.length() - i == 4) {
            drawSimsunText(nameText.substring(i), 54, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);

        } else if (nameText.length() - i == 5) {
            drawSimsunText(nameText.substring(i), 50, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
        } else if (nameText.length() - i == 6) {
            drawSimsunText(nameText.substring(i), 35, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
        } else if (nameText.length() - i == 7) {
            drawSimsunText(nameText.substring(i), 15, 180, 25, 25, true, 1.0f, 1.0f, 1.0f);
        } else if (nameText.length() - i == 8) {
            drawSimsunText(nameText.substring(i), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.8f);

        } else if (nameText.length() - i == 9) {
            drawSimsunText(nameText.substring(i), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.7f);
        } else if (nameText.length() - i == 10) {
            drawSimsunText(nameText.substring(i), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.7f);

        } else if (nameText.length() - i == 11) {

            drawSimsunText(nameText.substring(i), 10, 180, 25, 25, true, 1.0f, 1.0f, 0.7f);

        } else {
            drawSimsunText(nameText.substring(i), 1, 180, 25, 25, true, 1.0f, 1.0f, 0.7f);
        }

        // Same line text and price table as the block above.
        drawSimsunText(lineText, 70, 242, 29, 25, true, 1.0f, 1.0f, 1.0f);
        if (valueText.length() == 2) {
            drawFont2Text(valueText, 205, 205, 150, 10, false, 1.0f, 1.2f);
        } else if (valueText.length() == 3) {
            if (valueText.indexOf(".") < 0) {
                drawFont2Text(valueText, 185, 180, 120, 60, false, 1.0f, 1.4f);
            } else {
                drawFont2Text(valueText, 198, 190, 130, 90, false, 1.0f, 1.3f);
            }
        } else if (valueText.length() == 1) {
            drawFont2Text(valueText, 246, 205, 150, 75, false, 1.0f, 1.2f);
        } else {
            drawFont2Text(valueText, 180, 162, 110, 60, false, 1.0f, 1.5f);
        }
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (printerIndex == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (printerIndex == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }


    /**
     * Template model_30 passes 0, 2 or 3; only 0 sends the setup commands.
     */
    public final void printAltItemLabel(String valueText, String nameText, String lineText, int printerIndex) {
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int i = nameText.indexOf("(");
        int x = nameText.indexOf("（");
        int k;
        float scaleX;
        // Without '(' this block prints, closes and returns; k holds the '（' position. The image
        // is 50 x 26, 400 x 208 pixels, and all text uses the default font.
        if (i < 0) {
            k = x;

            // 初始化
            createBlankBitmap(50, 26);
            // No bracket: the float scaleX holds the x position (80, 70, 66, 56, or 55 for 5 or
            // more characters) and is cast to int; the name is 30 px at y 115.
            if (k < 0) {
                if (nameText.length() == 1) {
                    scaleX = 80;

                } else if (nameText.length() == 2) {
                    scaleX = 70;

                } else if (nameText.length() == 3) {

                    scaleX = 66;
                } else if (nameText.length() == 4) {

                    scaleX = 56;
                } else {
                    if (nameText.length() >= 5) {
                        scaleX = 55;
                    } else {
                        scaleX = 55;
                    }
                }
                drawDefaultText(nameText, (int) scaleX, 115, 30, 25, true, 1.0f, 1.0f);
            } else {
                // '（' head at y 100 from 100, 86, 80, 76 or 66 by index; tail at y 132 from 108,
                // 88, 74, 64 and 54 for 2 to 6 characters, and 25 px from 54 otherwise.
                if (k == 1) {
                    drawDefaultText(nameText.substring(0, k), 100, 100, 30, 25, true, 1.0f, 1.0f);
                } else if (k == 2) {
                    drawDefaultText(nameText.substring(0, k), 86, 100, 30, 25, true, 1.0f, 1.0f);
                } else if (k == 3) {
                    drawDefaultText(nameText.substring(0, k), 80, 100, 30, 25, true, 1.0f, 1.0f);
                } else if (k == 4) {
                    drawDefaultText(nameText.substring(0, k), 76, 100, 30, 25, true, 1.0f, 1.0f);
                } else {
                    drawDefaultText(nameText.substring(0, k), 66, 100, 30, 25, true, 1.0f, 1.0f);
                }

                if (nameText.length() - k == 2) {
                    drawDefaultText(nameText.substring(k), 108, 132, 30, 25, true, 1.0f, 1.0f);
                } else if (nameText.length() - k == 3) {
                    drawDefaultText(nameText.substring(k), 88, 132, 30, 25, true, 1.0f, 1.0f);
                } else if (nameText.length() - k == 4) {
                    drawDefaultText(nameText.substring(k), 74, 132, 30, 25, true, 1.0f, 1.0f);
                } else if (nameText.length() - k == 5) {
                    drawDefaultText(nameText.substring(k), 64, 132, 30, 25, true, 1.0f, 1.0f);

                } else if (nameText.length() - k == 6) {
                    drawDefaultText(nameText.substring(k), 54, 132, 30, 25, true, 1.0f, 1.0f);

                } else {
                    drawDefaultText(nameText.substring(k), 54, 132, 25, 25, true, 1.0f, 1.0f);
                }
            }
            // lineText at (75, 190) in 30 px.
            drawDefaultText(lineText, 75, 190, 30, 25, true, 1.0f, 1.0f);
            // Price table: length 2 uses 130 px at (240, 190); 3 without a point 115 px at (192,
            // 160) × 1.2 = 192; with a point 120 px from 222; length 1 starts at 280; others 100
            // px at (180, 135) × 1.5 = 202.5.
            if (valueText.length() == 2) {
                drawFont2Text(valueText, 240, 190, 130, 10, false, 1.0f, 1.0f);
            } else if (valueText.length() == 3) {
                if (valueText.indexOf(".") < 0) {
                    drawFont2Text(valueText, 192, 160, 115, 60, false, 1.0f, 1.2f);
                } else {
                    drawFont2Text(valueText, 222, 160, 120, 90, false, 1.0f, 1.2f);
                }
            } else if (valueText.length() == 1) {
                drawFont2Text(valueText, 280, 190, 130, 75, false, 1.0f, 1.0f);
            } else {
                drawFont2Text(valueText, 180, 135, 100, 60, false, 1.0f, 1.5f);
            }
            printBitmapCopies(bitmap, 1);
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            if (printerIndex == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else if (printerIndex == 3) {
                sendResetCommand();
            } else {
                sendFormFeed();
            }
            return;
        }

        // i >= 0
        // 初始化
        createBlankBitmap(50, 26);
        // '(' layout: heads at index 4 or later start at 76; tails of 4 and 5 share x 74, 6 starts
        // at 64, 7 or more at 54 in 30 px, and a lone bracket at 25 px.
        if (i == 1) {
            drawDefaultText(nameText.substring(0, i), 100, 100, 30, 25, true, 1.0f, 1.0f);
        } else if (i == 2) {
            drawDefaultText(nameText.substring(0, i), 86, 100, 30, 25, true, 1.0f, 1.0f);
        } else if (i == 3) {
            drawDefaultText(nameText.substring(0, i), 80, 100, 30, 25, true, 1.0f, 1.0f);
        } else {
            drawDefaultText(nameText.substring(0, i), 76, 100, 30, 25, true, 1.0f, 1.0f);
        }

        if (nameText.length() - i == 2) {
            drawDefaultText(nameText.substring(i), 108, 132, 30, 25, true, 1.0f, 1.0f);
        } else if (nameText.length() - i == 3) {
            drawDefaultText(nameText.substring(i), 88, 132, 30, 25, true, 1.0f, 1.0f);
        } else if (nameText.length() - i == 4 || nameText.length() - i == 5) {
            drawDefaultText(nameText.substring(i), 74, 132, 30, 25, true, 1.0f, 1.0f);
        } else if (nameText.length() - i == 6) {
            drawDefaultText(nameText.substring(i), 64, 132, 30, 25, true, 1.0f, 1.0f);
        } else if (nameText.length() - i >= 7) {
            drawDefaultText(nameText.substring(i), 54, 132, 30, 25, true, 1.0f, 1.0f);
        } else {
            drawDefaultText(nameText.substring(i), 54, 132, 25, 25, true, 1.0f, 1.0f);
        }
        drawDefaultText(lineText, 75, 190, 30, 25, true, 1.0f, 1.0f);

        if (valueText.length() == 2) {
            drawFont2Text(valueText, 240, 190, 130, 10, false, 1.0f, 1.0f);
        } else if (valueText.length() == 3) {
            if (valueText.indexOf(".") < 0) {
                drawFont2Text(valueText, 192, 160, 115, 60, false, 1.0f, 1.2f);
            } else {
                drawFont2Text(valueText, 222, 160, 120, 90, false, 1.0f, 1.2f);
            }
        } else if (valueText.length() == 1) {
            drawFont2Text(valueText, 280, 190, 130, 75, false, 1.0f, 1.0f);

        } else {
            drawFont2Text(valueText, 180, 135, 100, 60, false, 1.0f, 1.5f);
        }
        printBitmapCopies(bitmap, 1);
        if (printerIndex == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (printerIndex == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }


    /**
     * Three bytes with the mode value last; the byte cast keeps only its low 8 bits, so the values
     * 3 and 5 used by printReceipt go out unchanged.
     */
    public final void sendModeCommand(int mode) {
        byte[] bytes1 = {0x1a, 0x46, (byte) mode};
        ActivitySetWin.printHelper.writeBytes(bytes1);
    }


    /**
     * Template model_31 passes 0, 2 or 3. secondLineText receives the fourth column.
     */
    public final void printMultiLabel(String valueText, String nameText, String lineText, String secondLineText, int printerIndex) {
        int i;
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int k = nameText.indexOf("(");
        int n = nameText.indexOf("（");


        // Without '(' this block prints, closes and returns; i holds the '（' position.
        if (k < 0) {
            i = n;

            // The image is 48 x 31, 384 x 248 pixels. No bracket: the whole name in 32 px default
            // text at (50, 110).
            if (i < 0) {
                // 初始化
                createBlankBitmap(48, 31);
                drawDefaultText(nameText, 50, 110, 32, 10, true, 1.0f, 1.0f);
            } else {
                // '（' case: the head is measured from x 50 and the tail drawn right after it, 35
                // px for both when the name has 8 or fewer characters and 30 px otherwise.
                cursor = 0;
                // 初始化
                createBlankBitmap(48, 31);
                if (nameText.length() <= 8) {

                    drawSimHeiTextMeasured(nameText.substring(0, i), 50, 110, 35, 25, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(nameText.substring(i), 50, 110, 35, 25, true, 1.0f, 1.0f);
                } else {

                    drawSimHeiTextMeasured(nameText.substring(0, i), 50, 110, 30, 25, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(nameText.substring(i), 50, 110, 30, 25, true, 1.0f, 1.0f);
                }
            }
            // lineText at y 174 and secondLineText at y 238, both from x 75.
            drawDefaultText(lineText, 75, 174, 30, 25, true, 1.0f, 1.0f);
            drawDefaultText(secondLineText, 75, 238, 30, 25, true, 1.0f, 1.0f);
            // Price table: length 2 uses 130 px at (240, 214); length 3 stretches 180 by 1.2 to
            // 216, from 192 without a point and 222 with one; length 1 starts at 280; others are
            // 100 px at (170, 155) × 1.5 = 232.5.
            if (valueText.length() == 2) {
                drawFont2Text(valueText, 240, 214, 130, 10, false, 1.0f, 1.0f);
            } else if (valueText.length() == 3) {
                if (valueText.indexOf(".") < 0) {
                    drawFont2Text(valueText, 192, 180, 115, 60, false, 1.0f, 1.2f);
                } else {
                    drawFont2Text(valueText, 222, 180, 120, 90, false, 1.0f, 1.2f);
                }
            } else if (valueText.length() == 1) {
                drawFont2Text(valueText, 280, 214, 130, 75, false, 1.0f, 1.0f);
            } else {
                drawFont2Text(valueText, 170, 155, 100, 60, false, 1.0f, 1.5f);
            }
            printBitmapCopies(bitmap, 1);
            // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
            // form-feed byte.
            if (printerIndex == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else if (printerIndex == 3) {
                sendResetCommand();
            } else {
                sendFormFeed();
            }
            return;
        }

        // k >= 0
        cursor = 0;
        // 初始化
        createBlankBitmap(48, 31);
        // '(' layout: identical to the '（' case, split at '(' instead.
        if (nameText.length() <= 8) {

            drawSimHeiTextMeasured(nameText.substring(0, k), 50, 110, 35, 25, true, 1.0f, 1.0f);
            drawSimHeiTextAfterWidth(nameText.substring(k), 50, 110, 35, 25, true, 1.0f, 1.0f);
        } else {

            drawSimHeiTextMeasured(nameText.substring(0, k), 50, 110, 30, 25, true, 1.0f, 1.0f);
            drawSimHeiTextAfterWidth(nameText.substring(k), 50, 110, 30, 25, true, 1.0f, 1.0f);
        }
        drawDefaultText(lineText, 75, 174, 30, 25, true, 1.0f, 1.0f);
        drawDefaultText(secondLineText, 75, 238, 30, 25, true, 1.0f, 1.0f);
        if (valueText.length() == 2) {
            drawFont2Text(valueText, 240, 214, 130, 10, false, 1.0f, 1.0f);
        } else if (valueText.length() == 3) {
            if (valueText.indexOf(".") < 0) {
                drawFont2Text(valueText, 192, 180, 115, 60, false, 1.0f, 1.2f);
            } else {
                drawFont2Text(valueText, 222, 180, 120, 90, false, 1.0f, 1.2f);
            }
        } else if (valueText.length() == 1) {
            drawFont2Text(valueText, 280, 214, 130, 75, false, 1.0f, 1.0f);
        } else {
            drawFont2Text(valueText, 170, 155, 100, 60, false, 1.0f, 1.5f);
        }
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (printerIndex == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (printerIndex == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }

    }


    /**
     * The text goes out through sendText, so it is sent as GBK bytes; printAfterFlush and
     * printAfterClear take the same two steps.
     */
    public final void printAfterReset(String text) {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.writeBytes(bytes1);
        sendText(text);
    }


    /**
     * Template model_33 passes 0 to 3; only 0 sends the setup commands.
     */
    public final void printSideLabel(String valueText, String nameText, String lineText, int printerIndex) {
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }


        // printerIndex 1 uses a layout about 27 pixels higher (name at y 70, line at 183, price at
        // 193) and returns from inside this block; all other values use the layout after it (97,
        // 210, 220). Both draw on a 50 x 29 image, 400 x 232 pixels.
        if (printerIndex == 1) {
            int j = nameText.indexOf("(");
            int k = nameText.indexOf("（");
            // 初始化
            createBlankBitmap(50, 29);
            int n;
            // Neither bracket: the whole name is measured from x 112 in 35 px. A '（' splits the
            // name: head from 115 and tail at 115 + cursor, in 30 and 25 px for names over 8
            // characters and 35 and 33 px otherwise.
            if (j < 0) {
                if (k < 0) {
                    drawSimHeiTextMeasured(nameText, 112, 70, 35, 30, true, 1.0f, 1.0f);
                } else {
                    if (nameText.length() > 8) {
                        n = 30;
                        drawSimHeiTextMeasured(nameText.substring(0, k), 115, 70, n, 30, true, 1.0f, 1.0f);
                        drawSimHeiTextAfterWidth(nameText.substring(k), 115, 70, 25, 30, true, 1.0f, 1.0f);
                    } else {
                        drawSimHeiTextMeasured(nameText.substring(0, k), 115, 70, 35, 30, true, 1.0f, 1.0f);
                        drawSimHeiTextAfterWidth(nameText.substring(k), 115, 70, 33, 30, true, 1.0f, 1.0f);
                    }
                }
                // lineText is drawn with the measuring SimHei draw at (80, 183), 32 px; its
                // measured width is not used afterwards.
                drawSimHeiTextMeasured(lineText, 80, 183, 32, 30, true, 1.0f, 1.0f);

                // Price in font2 at 115 px with no stretch; x by length: 2 → 200, 3 → 160 without
                // a point or 190 with one, 1 → 235, others 180; any 3-character value gets
                // fontWeight 90.
                if (valueText.length() == 2) {
                    drawFont2Text(valueText, 200, 193, 115, 10, false, 1.0f, 1.0f);
                } else if (valueText.length() == 3) {
                    if (valueText.indexOf(".") < 0) {
                        drawFont2Text(valueText, 160, 193, 115, 90, false, 1.0f, 1.0f);
                    } else {
                        drawFont2Text(valueText, 190, 193, 115, 90, false, 1.0f, 1.0f);
                    }
                } else if (valueText.length() == 1) {
                    drawFont2Text(valueText, 235, 193, 115, 75, false, 1.0f, 1.0f);
                } else {
                    drawFont2Text(valueText, 180, 193, 115, 60, false, 1.0f, 1.0f);
                }
                printBitmapCopies(bitmap, 1);
                // printerIndex is 1 on this path, so this chain always ends in sendFormFeed.
                if (printerIndex == 0) {
                    sendInitCommand();
                    sendFormFeed2();
                } else if (printerIndex == 3) {
                    sendResetCommand();
                } else {
                    sendFormFeed();
                }
                return;
            }

            // j >= 0
            if (nameText.length() > 8) {

                n = 30;
                drawSimHeiTextMeasured(nameText.substring(0, j), 115, 70, n, 30, true, 1.0f, 1.0f);
                drawSimHeiTextAfterWidth(nameText.substring(j), 115, 70, 25, 30, true, 1.0f, 1.0f);
            } else {
                drawSimHeiTextMeasured(nameText.substring(0, j), 115, 70, 35, 30, true, 1.0f, 1.0f);
                drawSimHeiTextAfterWidth(nameText.substring(j), 115, 70, 33, 30, true, 1.0f, 1.0f);
            }
            drawSimHeiTextMeasured(lineText, 80, 183, 32, 30, true, 1.0f, 1.0f);
            if (valueText.length() == 2) {
                drawFont2Text(valueText, 200, 193, 115, 10, false, 1.0f, 1.0f);
            } else if (valueText.length() == 3) {
                if (valueText.indexOf(".") < 0) {
                    drawFont2Text(valueText, 160, 193, 115, 90, false, 1.0f, 1.0f);
                } else {
                    drawFont2Text(valueText, 190, 193, 115, 90, false, 1.0f, 1.0f);
                }
            } else if (valueText.length() == 1) {
                drawFont2Text(valueText, 235, 193, 115, 75, false, 1.0f, 1.0f);
            } else {
                drawFont2Text(valueText, 180, 193, 115, 60, false, 1.0f, 1.0f);
            }
            printBitmapCopies(bitmap, 1);
            // printerIndex is 1 here as well, so the form-feed byte is sent.
            if (printerIndex == 0) {
                sendInitCommand();
                sendFormFeed2();
            } else if (printerIndex == 3) {
                sendResetCommand();
            } else {
                sendFormFeed();
            }
            return;
        }

        // Layout for every printerIndex other than 1: the same name rules, drawn 27 pixels lower.
        int parenIndex = nameText.indexOf("(");
        int splitIndex = nameText.indexOf("（");
        createBlankBitmap(50, 29);
        int firstWidth;
        if (parenIndex < 0) {
            if (splitIndex < 0) {

                drawSimHeiTextMeasured(nameText, 112, 97, 35, 30, true, 1.0f, 1.0f);
            } else {
                if (nameText.length() > 8) {

                    firstWidth = 30;
                    drawSimHeiTextMeasured(nameText.substring(0, splitIndex), 115, 97, firstWidth, 30, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(nameText.substring(splitIndex), 115, 97, 25, 30, true, 1.0f, 1.0f);
                } else {

                    drawSimHeiTextMeasured(nameText.substring(0, splitIndex), 115, 97, 35, 30, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(nameText.substring(splitIndex), 115, 97, 33, 30, true, 1.0f, 1.0f);
                }
            }
        } else {
            if (nameText.length() > 8) {

                firstWidth = 30;
                drawSimHeiTextMeasured(nameText.substring(0, parenIndex), 115, 97, firstWidth, 30, true, 1.0f, 1.0f);
                drawSimHeiTextAfterWidth(nameText.substring(parenIndex), 115, 97, 25, 30, true, 1.0f, 1.0f);
            } else {
                drawSimHeiTextMeasured(nameText.substring(0, parenIndex), 115, 97, 35, 30, true, 1.0f, 1.0f);
                drawSimHeiTextAfterWidth(nameText.substring(parenIndex), 115, 97, 33, 30, true, 1.0f, 1.0f);
            }
        }
        drawSimHeiTextMeasured(lineText, 80, 210, 32, 30, true, 1.0f, 1.0f);

        if (valueText.length() == 2) {
            drawFont2Text(valueText, 200, 220, 115, 10, false, 1.0f, 1.0f);
        } else if (valueText.length() == 3) {
            if (valueText.indexOf(".") < 0) {
                drawFont2Text(valueText, 160, 220, 115, 90, false, 1.0f, 1.0f);
            } else {
                drawFont2Text(valueText, 190, 220, 115, 90, false, 1.0f, 1.0f);
            }
        } else if (valueText.length() == 1) {
            drawFont2Text(valueText, 235, 220, 115, 75, false, 1.0f, 1.0f);
        } else {
            drawFont2Text(valueText, 180, 220, 115, 60, false, 1.0f, 1.0f);
        }
        printBitmapCopies(bitmap, 1);
        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (printerIndex == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (printerIndex == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }


    /**
     * printReceipt uses this for the weight text on its command path.
     */
    public final void printAfterFlush(String text) {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.writeBytes(bytes1);
        sendText(text);
    }


    /**
     * Writes the single byte 0x0C; the layouts send it as the closing command for mode values
     * without a dedicated case.
     */
    public final void sendFormFeed() {
        byte[] bytes1 = {0x0C};
        ActivitySetWin.printHelper.writeBytes(bytes1);
    }

    /**
     * printReceipt uses this for the price and for bracketed name tails.
     */
    public final void printAfterClear(String text) {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.writeBytes(bytes1);
        sendText(text);
    }


    /**
     * PrintEmptyLocked calls this once after the layout has finished, only for printers whose name
     * starts with the prefix tested in its final check.
     */
    public final void flushPrinter() {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.writeBytes(bytes1);
    }


    /**
     * Four bytes: two fixed ones, then offset as low byte and high byte. 296 goes out as 40 and 1
     * (1 × 256 + 40); values above 65535 lose their upper bits.
     */
    public final void sendOffsetCommand(int offset) {
        byte[] bytes = {0x1a, 0x24, (byte) offset, (byte) (offset >> 8)};
        ActivitySetWin.printHelper.writeBytes(bytes);
    }

    // Picks the print routine for the selected template and the model of the default printer.
    public final void PrintEmptyLocked(String price, String columnOne, String columnTwo, String columnThree,
                                       String columnFour, String columnFive, String columnSix, Activity activity,
                                       String columnSeven) {
        // Shorten the price to at most five characters and drop a trailing ".", ".0", ".00" or decimal zero.
        String displayPrice;
        // Five characters are kept here, one more than the layouts that trim again on their own;
        // "12.345" becomes "12.34".
        if (price.length() > 5) {
            displayPrice = price.substring(0, 5);
        } else {
            displayPrice = price;
        }
        int end;
        // At most one cut follows: for values longer than 3 the checks with arguments 1, 2 and 3
        // and then point plus 1, in that order; for exactly 3 the same without the check with 3;
        // values of 2 characters or fewer pass unchanged.
        if (displayPrice.length() > 3) {
            if (com.baidu.b.a.l.s(displayPrice, 1, ".")) {
                end = displayPrice.length() - 1;
                displayPrice = displayPrice.substring(0, end);
            } else if (!com.baidu.b.a.l.s(displayPrice, 2, ".0")) {
                if (com.baidu.b.a.l.s(displayPrice, 3, ".00")) {
                    end = displayPrice.length() - 3;
                    displayPrice = displayPrice.substring(0, end);
                } else if (displayPrice.indexOf(".") >= 0 && com.baidu.b.a.l.s(displayPrice, 1, "0")) {
                    end = displayPrice.length() - 1;
                    displayPrice = displayPrice.substring(0, end);
                }
            } else {
                end = displayPrice.length() - 2;
                displayPrice = displayPrice.substring(0, end);
            }
        } else if (displayPrice.length() > 2) {
            if (com.baidu.b.a.l.s(displayPrice, 1, ".")) {
                end = displayPrice.length() - 1;
                displayPrice = displayPrice.substring(0, end);
            } else if (!com.baidu.b.a.l.s(displayPrice, 2, ".0")) {
                if (displayPrice.indexOf(".") >= 0 && com.baidu.b.a.l.s(displayPrice, 1, "0")) {
                    end = displayPrice.length() - 1;
                    displayPrice = displayPrice.substring(0, end);
                }
            } else {
                end = displayPrice.length() - 2;
                displayPrice = displayPrice.substring(0, end);
            }
        }
        // The price is trimmed before this flag is read. When fontMode (setting printprice) is 1
        // the label is printed with an empty price, and any other value keeps the trimmed price.
        int hidePrice = classGlobal.fontMode;
        try {
            if (hidePrice == 1) {
                displayPrice = "";
            }
            // Templates are chosen by classGlobal.deviceName, which must start with "model"; a
            // null or empty name, or any other prefix, shows a toast and nothing is printed.
            if(classGlobal.deviceName ==null ||"".equals(classGlobal.deviceName) ||!classGlobal.deviceName.startsWith("model")) {
                Toast.makeText(activity, "提示：请先在首页模板管理中选择对应的模板", 2000).show();
                return;
            }
            // Without ActivitySetWin.printerMac there is no way to look up the model, so the call
            // stops here with a toast.
            if(ActivitySetWin.printerMac== null || "".equals(ActivitySetWin.printerMac) ) {
                Toast.makeText(activity, "提示：未获取到打印机MAC", 2000).show();
                return;
            }
            // getPrinterName maps the MAC to the name stored in printerlist.xml; a null result
            // (file missing, no entry, or a parse error) ends the call with a toast asking for a
            // default printer to be set.
            String strPrint=getPrinterName(ActivitySetWin.printerMac);
            if(strPrint == null || "".equals(strPrint) ) {
                Toast.makeText(activity, "提示：未获取到打印机型号，请点击系统设置，配置打印机，将打印机设为默认", 2000).show();
                return;
            }
            // pendingText keeps this model name after the call returns.
            pendingText = strPrint;
            // Each template branch below tests the lower-cased model name against prefixes in
            // order, and the first match picks the mode value handed to the layout; the final else
            // gives the default mode, which is 0 or 1 depending on the template. model_01 goes to
            // printLabel3 with the price, the name and the second column.
            if("model_01".equals(classGlobal.deviceName)) {
                if ((strPrint.toLowerCase().startsWith("leyin2"))
                        ||(strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))
                        ||(strPrint.toLowerCase().startsWith("leyin_a")) ) {
                    printLabel3(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabel3(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printLabel3(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printLabel3(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_02".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printLabel(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printLabel(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabel(displayPrice, columnOne, columnTwo, 4);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printLabel(displayPrice, columnOne, columnTwo, 2);
                }else if(strPrint.toLowerCase().startsWith("b11")){
                    printLabel(displayPrice, columnOne, columnTwo, 3);
                }else{
                    printLabel(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_03".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printCompactLabel(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printCompactLabel(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printCompactLabel(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printCompactLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printCompactLabel(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_04".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printLabel2(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a") ||(strPrint.toLowerCase().startsWith("leyin_")) ) {
                    printLabel2(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabel2(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printLabel2(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printLabel2(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_32".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printLabel2(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a") ||(strPrint.toLowerCase().startsWith("leyin_")) ) {
                    printLabel2(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabel2(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printLabel2(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printLabel2(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_05".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnThree, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnThree, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnThree, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnThree, 2);
                }else{
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnThree, 1);
                }
            }else if("model_06".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))) {
                    printCompactLabel(displayPrice, columnOne, columnTwo, columnSeven, 0);
                } else if  (strPrint.toLowerCase().startsWith("leyin3")) {
                    printCompactLabel(displayPrice, columnOne, columnTwo, columnSeven, 0);
                    Toast.makeText(activity, "提示：该模板不支持该型号打印机", 2000).show();
                } else if ((strPrint.toLowerCase().startsWith("leyin_a"))||(strPrint.toLowerCase().startsWith("leyin_")) ) {
                    printCompactLabel(displayPrice, columnOne, columnTwo, columnSeven, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printCompactLabel(displayPrice, columnOne, columnTwo, columnSeven, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printCompactLabel(displayPrice, columnOne, columnTwo, columnSeven, 2);
                }else{
                    printCompactLabel(displayPrice, columnOne, columnTwo, columnSeven, 1);
                }
            }else if("model_07".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))
                        ||(strPrint.toLowerCase().startsWith("leyin_a"))||(strPrint.toLowerCase().startsWith("pt-66dc_80601000"))) {
                    printProductLabel(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("jy18")) {
                    printProductLabel(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("y58")){
                    printProductLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printProductLabel(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_08".equals(classGlobal.deviceName)) {
                // The plain "leyin" prefix covers every name starting with "leyin", including the
                // "leyin_" forms. printDetailedLabel (six texts) takes no mode value. Only "jy18" differs, by
                // receiving columnThree where the others receive columnFour.
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))
                        ||(strPrint.toLowerCase().startsWith("leyin"))) {
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnSix, columnFive);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnThree, columnSix, columnFive);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnSix, columnFive);
                }else{
                    printDetailedLabel(displayPrice, columnOne, columnTwo, columnFour, columnSix, columnFive);
                }
            }else if("model_09".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printCompactLabel2(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printCompactLabel2(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printCompactLabel2(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printCompactLabel2(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_10".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))
                        ||(strPrint.toLowerCase().startsWith("leyin_a"))) {
                    标签边价格(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("jy18")) {
                    标签边价格(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    标签边价格(displayPrice, columnOne, columnTwo, 2);
                }else{
                    标签边价格(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_11".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    标签条码上价格(displayPrice, columnOne, columnTwo, columnThree, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    标签条码上价格(displayPrice, columnOne, columnTwo, columnThree, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    标签条码上价格(displayPrice, columnOne, columnTwo, columnThree, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    标签条码上价格(displayPrice, columnOne, columnTwo, columnThree, 2);
                }else{
                    标签条码上价格(displayPrice, columnOne, columnTwo, columnThree, 1);
                }
            }else if("model_12".equals(classGlobal.deviceName)) {
                Toast.makeText(activity, "提示：该模板不支持该型号打印机", 2000).show();
                return;
            }else if("model_13".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    标签小边价格(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    标签小边价格(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    标签小边价格(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy28")) {
                    标签小边价格(displayPrice, columnOne, columnTwo, 2);
                }else{
                    标签小边价格(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_14".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    标签左右(displayPrice, columnOne, columnTwo, columnFour, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    标签左右(displayPrice, columnOne, columnTwo, columnThree, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    标签左右(displayPrice, columnOne, columnTwo, columnFour, 2);
                }else{
                    标签左右(displayPrice, columnOne, columnTwo, columnFour, 0);
                }
            }else if("model_15".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))) {
                    printLabelWithTitle(displayPrice, columnOne, columnTwo, columnFour, columnThree, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printLabelWithTitle(displayPrice, columnOne, columnTwo, columnFour, columnThree, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabelWithTitle(displayPrice, columnOne, columnTwo, columnThree, columnFour, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printLabelWithTitle(displayPrice, columnOne, columnTwo, columnFour, columnThree, 2);
                }else{
                    printLabelWithTitle(displayPrice, columnOne, columnTwo, columnFour, columnThree, 1);
                }
            }else if("model_16".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printPriceLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printPriceLabel(displayPrice, columnOne, columnTwo, columnFour, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printPriceLabel(displayPrice, columnOne, columnTwo, columnFour, 2);
                }else{
                    printPriceLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                }
            }else if("model_17".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printCompactLabel4(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printCompactLabel4(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printCompactLabel4(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printCompactLabel4(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printCompactLabel4(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_18".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printWideLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printWideLabel(displayPrice, columnOne, columnTwo, columnFour, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printWideLabel(displayPrice, columnOne, columnTwo, columnFour, 2);
                }else{
                    printWideLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                }
            }else if("model_19".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printSimpleLabel(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printSimpleLabel(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printSimpleLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printSimpleLabel(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_20".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printReceipt(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printReceipt(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printReceipt(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printReceipt(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_21".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printShortLabel(displayPrice, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printShortLabel(displayPrice, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printShortLabel(displayPrice, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printShortLabel(displayPrice, 2);
                }else{
                    printShortLabel(displayPrice, 1);
                }
            }else if("model_22".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printLabelAlt(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabelAlt(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printLabelAlt(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printLabelAlt(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_23".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printSplitLabel(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printSplitLabel(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printSplitLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printSplitLabel(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_24".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printLabel2(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a") ||(strPrint.toLowerCase().startsWith("leyin_")) ) {
                    printLabel2(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabel2(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printLabel2(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printLabel2(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_25".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printWrappedLabel(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printWrappedLabel(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printWrappedLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printWrappedLabel(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_26".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printLabel1(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printLabel1(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printLabel1(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printLabel1(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printLabel1(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_27".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 2);
                }else{
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 1);
                }
            }else if("model_28".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printDetailLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printDetailLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printDetailLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 2);
                }else{
                    printDetailLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 0);
                }
            }else if("model_29".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printItemLabel(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printItemLabel(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printItemLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printItemLabel(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_30".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printAltItemLabel(displayPrice, columnOne, columnTwo, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printAltItemLabel(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printAltItemLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printAltItemLabel(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_31".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printMultiLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printMultiLabel(displayPrice, columnOne, columnTwo, columnFour, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printMultiLabel(displayPrice, columnOne, columnTwo, columnFour, 2);
                }else{
                    printMultiLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                }
            }else if("model_33".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printSideLabel(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a") ||(strPrint.toLowerCase().startsWith("leyin_")) ) {
                    printSideLabel(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printSideLabel(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printSideLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printSideLabel(displayPrice, columnOne, columnTwo, 1);
                }
            }else{
                // Any other template name starting with "model" stops here with a toast.
                Toast.makeText(activity, "提示：该模板暂不支持，请重新选择模板", 2000).show();
                return;
            }
            // Runs only when a layout was called and finished without throwing.
            if(strPrint.toLowerCase().startsWith("jy58")){
                flushPrinter();
            }
        } catch (Exception e) {
            // Any exception from a lookup or a layout is only logged; the caller sees a normal
            // return and no toast.
            e.printStackTrace();
        }
    }


    // Model name of the printer used by the last print request.
    public static String pendingText = "";

    // 水平定位方式
    public final void sendHorizontalPosition(int xOffset) {
        // Four bytes with xOffset split into low and high bytes after masking with 0xFF; 162 goes
        // out as 162 and 0, and 300 as 44 and 1.
        byte[] cmd = new byte[4];
        cmd[0] = 0x1F;
        cmd[1] = 0x24;  // '$'
        cmd[2] = (byte) (xOffset & 0xFF);
        cmd[3] = (byte) ((xOffset >> 8) & 0xFF);
        ActivitySetWin.printHelper.writeBytes(cmd);
    }



    // Looks up inputNum by code or by tiaocode and prints the first match. folag selects the mode:
    // 0 and 1 open an edit dialog first, 3 prints stored values and signals 1111 after two
    // seconds, 2 prints according to classGlobal.printMode, and any other value prints
    // stored values with no handler message.
    public void printScannedItem(Activity ac, String inputNum, int folag) {
        String printerInfo = MYActivity.defaultTitle;

        // null and empty input are rejected with the same toast and no handler message.
        if (null == inputNum) {
            Toast.makeText(ac, "程序出错", 2000).show();
            return;
        }
        if (inputNum.length() <= 0) {
            Toast.makeText(ac, "程序出错", 2000).show();
            return;
        }

        // A length other than 13 is rejected only for folag 0 and 3. After the toast the calling
        // thread sleeps two seconds before posting 1111; on the UI thread the screen cannot
        // respond during that pause.
        if (inputNum.length() != 13 && (folag == 0 || folag == 3)) {

            Toast.makeText(ac, "条码格式有误，请扫描13位商品条形码，谢谢", 1).show();

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {

                e1.printStackTrace();
            }

            handler.obtainMessage(1111).sendToTarget();
            return;
        }
        // An empty or null record list stops here with a toast and no handler message.
        ArrayList<SmokeInfo> smokeData = Data.smokeData;
        if (null == smokeData || smokeData.size() <= 0) {
            Toast.makeText(ac, "对不起,没有数据,请点击数据管理下载数据!如果无法下载，请查看相应的应用权限是否已经打开，包括网络访问包含网络访问权限、读写手机存储权限、摄像头或者相机权限、连接附近的设备权限", 1).show();

            return;
        }

        // Records are scanned in order and the first whose code or tiaocode equals inputNum is
        // handled; every branch returns afterwards, so later duplicates are never reached. If
        // handling throws, the catch logs it and the scan moves on to the next record.
        for (int i = 0; i < Data.smokeData.size(); i++) {
            new SmokeInfo();
            final SmokeInfo smokeInfo = Data.smokeData.get(i);


            if (inputNum.equals(smokeInfo.getCode()) || inputNum.equals(smokeInfo.gettiaocode())) {
                // 出错时继续查找下一条
                try {

                    // folag 0: a dialog filled with the record's name, price, specification, unit
                    // and origin lets the user edit them before printing. show() returns at once,
                    // so this method returns before any button is pressed.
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
                        new AlertDialog.Builder(ac).setTitle("请确认打印内容").setIcon(2131165320)//设置标题的图片

                                .setView(view).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                    // The button labelled 取消 posts 1111 and prints nothing.
                                    @Override

                                    public void onClick(DialogInterface dialog, int which) {


                                        handler.obtainMessage(1111).sendToTarget();

                                    }

                                }).setNeutralButton("购买打印纸", new DialogInterface.OnClickListener() {

                                    // The neutral button opens a fixed web page through an
                                    // ACTION_VIEW intent; a failure to start it is only logged.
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

                                    // The button labelled 打印 prints the edited price, name,
                                    // origin, specification and unit together with the record's
                                    // stored type, jiaoyou and tiaoprice, through
                                    // invokePrintDetail and PrintEmptyLocked.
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
                                            BuleToothPrinter.invokePrintDetail(BuleToothPrinter.this, price, name, MadeAddress, Specification, Unit, type, jiaoyou, tiaoQuantity, ac, code, tiaoprice, tiaounit);
                                            // The count and the edits are written back only after
                                            // invokePrintDetail returns. If it throws, the empty
                                            // catch skips the save and the 1111 message.
                                            smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                                            smokeInfo.setPrice(priceEdit.getText().toString());
                                            smokeInfo.setName(nameEdit.getText().toString());
                                            smokeInfo.setSpecification(specificationEdit.getText().toString());
                                            smokeInfo.setMadeaddress(madeAddressEdit.getText().toString());
                                            smokeInfo.setUnit(unitEdit.getText().toString());

                                            // update_smoke_data returns the list that replaces
                                            // Data.smokeData, so later lookups see the edited
                                            // values and the new count.
                                            Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
                                            handler.obtainMessage(1111).sendToTarget();
                                        } catch (Exception e) {
                                        }
                                    }

                                }).show();
                        return;

                    } else if (folag == 1) {
                        // folag 1: the same dialog, but 取消 does nothing and 打印 saves without
                        // posting 1111; no length check ran for this mode.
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
                                            BuleToothPrinter.invokePrintDetail(BuleToothPrinter.this, price, name, MadeAddress, Specification, Unit, type, jiaoyou, tiaoQuantity, ac, code, tiaoprice, tiaounit);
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
                        // folag 3: prints the stored values at once, counts and saves, then a
                        // background thread posts 1111 after two seconds while this method
                        // returns.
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

                        // Arguments follow the order used by invokePrintDetail: price, name,
                        // origin, specification, unit, type and jiaoyou, then tiaoprice as the
                        // seventh column.
                        PrintEmptyLocked(price, name, MadeAddress, Specification, Unit, type, jiaoyou, ac, tiaoprice);

                        smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                        Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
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
                        // printMode 0 (box tag) prints the record's price and unit, while 1
                        // (strip tag) prints tiaoprice and tiaounit. For any other value nothing prints and the count
                        // is unchanged, but the record is still saved.
                        if (classGlobal.printMode == 0) {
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
                            PrintEmptyLocked(price, name, MadeAddress, Specification, tiaoUnit, type, jiaoyou, ac, tiaoprice);
                            smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                        }

                        if (classGlobal.printMode == 1) {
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
                            PrintEmptyLocked(price, name, MadeAddress, Specification, tiaoUnit, type, jiaoyou, ac, tiaoprice);
                            smokeInfo.setPrinterTotal(smokeInfo.getPrinterTotal() + 1);
                        }


                        Data.smokeData = SaveToSdcard.update_smoke_data(ac, smokeInfo);
                        return;
                    } else {

                        // Any folag other than 0 to 3 prints the stored values like folag 3 but
                        // posts no message.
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
                        PrintEmptyLocked(price, name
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
        // Reached when no record matched, or when every matching record threw: a toast and message
        // 1112.
        Toast.makeText(ac, "条码正在查询中", 2000).show();

        handler.obtainMessage(1112).sendToTarget();
    }

    /**
     * If the runtime lacks GBK, getBytes() falls back to the platform default charset, which on
     * Android is UTF-8. A null text throws here without a catch.
     */
    public void sendText(String text) {
        byte[] data;
        try {
            data = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            data = text.getBytes();
        }
        ActivitySetWin.printHelper.writeBytes(data);
    }



    /**
     * Any exception, such as a null bitmap left by an earlier print, is swallowed, so nothing is
     * printed and nothing is reported.
     */
    public final void printBitmapCopies(Bitmap originalBitmap, int numCopies) {
        try {
            // 应用偏移并获取处理后的Bitmap
            Bitmap offsetBitmap = applyPrintOffset(originalBitmap);

            // 使用偏移后的Bitmap的宽高: dark pixels become black, the rest transparent
            Bitmap bit = ImageHelper.convertForPrint(offsetBitmap, "pointpic");
            // The multi-copy path repeats the print and stops at the first non-zero status after
            // calling cancelPrint; it does not clear bitmap or canvas. Every call in this class
            // passes 1.
            if (numCopies > 1) {
                for (byte ii = 0x00; ii < numCopies; ii++) {
                    int status = ActivitySetWin.printHelper.printBitmapByModel(bit, 0, 0);
                    if (status != 0) {
                        ActivitySetWin.printHelper.cancelPrint();
                        return;
                    }
                }
            } else {
                // Single copy: a non-zero status triggers cancelPrint, and bitmap and canvas are
                // cleared whatever the status.
                int status = ActivitySetWin.printHelper.printBitmapByModel(bit, 0, 0);
                if (status != 0) {
                    ActivitySetWin.printHelper.cancelPrint();
                }
                this.bitmap = null;
                this.canvas = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The two stored preferences are in units of 4 pixels. With vertical 3 and horizontal 5 on a
     * 384 x 208 label the result is 384 x 196 with the image drawn at (20, −12): the top 12 rows
     * are cut and everything moves 20 pixels right, so the 20 right-most columns fall off.
     */
    public final Bitmap applyPrintOffset(Bitmap bitmap) {
        // 1. 获取正确的配置

        int verticalOffset = classpublic.getIntPref(context,"print_vertical_offset");
        int horizontalOffset = classpublic.getIntPref(context,"print_horizontal_offset");

        // 调试日志
        Log.d("OffsetDebug", "有效上下文：" + context.getClass().getSimpleName());
        Log.d("OffsetDebug", "垂直偏移：" + verticalOffset + " 水平偏移：" + horizontalOffset);
        // 2. 转换单位
        verticalOffset = verticalOffset * 4;
        horizontalOffset = horizontalOffset * 4;

        // 3. 计算新尺寸
        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();
        // Only a positive vertical offset shrinks the height; a negative one keeps it, so the
        // image moves down and its bottom rows fall off. The width never changes, so any
        // horizontal shift drops columns on one side.
        if (verticalOffset > 0) newHeight -= verticalOffset; // 上移裁剪


        // 4. 创建偏移后的Bitmap
        Bitmap offsetBitmap = Bitmap.createBitmap(
                newWidth,
                newHeight,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(offsetBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // 5. 应用偏移
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        int left = horizontalOffset ;
        int top = -verticalOffset ;
        canvas.drawBitmap(bitmap, left, top, paint);

        return offsetBitmap;
    }

    /**
     * The value goes out as one byte, so only its low 8 bits survive (300 would be sent as 44).
     * Mode-0 layouts send this with classGlobal.selectedOffset, and sendBarcodeWidth with
     * selectedIndex, before the init command.
     */
    public final void sendBarcodeHeight(int height) {
        byte[] cmd = new byte[8];
        cmd[0] = 0x1D;  // GS
        cmd[1] = 0x28;  // '('
        cmd[2] = 0x4B;  // 'K'
        cmd[3] = 0x03;  // pL
        cmd[4] = 0x00;  // pH
        cmd[5] = 0x30;  // cn
        cmd[6] = 0x30;  // fn
        cmd[7] = (byte) height;
        ActivitySetWin.printHelper.writeBytes(cmd);
    }

    /**
     * Units are multiplied by 8 to get pixels, so 48 x 26 becomes 384 x 208, 79,872 pixels. A
     * bitmap built from a pixel array is immutable and a Canvas needs a mutable one, so the bitmap
     * is copied with isMutable true and the canvas wraps the copy.
     */
    public final Bitmap createBlankBitmap(int width, int height) {
        int bw = 8 * width;
        int bh = 8 * height;
        int size = bw * bh;

        try {
            int[] pixels = new int[size];
            for (int i = 0; i < size; ++i) {
                pixels[i] = Color.TRANSPARENT; // 0x00000000
            }
            Bitmap source = Bitmap.createBitmap(pixels, bw, bh, Bitmap.Config.ARGB_8888);
            this.bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            source.getHeight();
            this.canvas = new Canvas(this.bitmap);
            return this.bitmap;
        } catch (Exception e) {
            // On an exception null is returned and the callers do not check it; an
            // OutOfMemoryError is an Error, not an Exception, and is not caught here.
            return null;
        }
    }

    /**
     * Same eight-byte layout as sendBarcodeHeight except the sixth byte, 0x31 instead of 0x30.
     */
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
        ActivitySetWin.printHelper.writeBytes(cmd);
    }

    /**
     * Draws in simhei.ttf with an extra horizontal text scale (scaleX2) on the paint and stores
     * the measured width of msg in cursor. The italic flag turns on fake bold, fontWeight becomes
     * the stroke width, and scaleX and scaleY are multiplied into the canvas matrix.
     */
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
            this.cursor = (int) paint.measureText(msg);
            // canvas.scale is cumulative: calling it with 1.7 and then with 1.0 leaves the canvas
            // at 1.7, so the y values of every later draw on this canvas are multiplied as well.
            canvas.scale(scaleX, scaleY);
            canvas.drawText(msg, (float) x, (float) y, paint);

        } catch (Exception e) {
        }
    }

    /**
     * Four bytes starting with the same 0x0C as sendFormFeed; the layouts send it right after the
     * init command when the mode is 0.
     */
    public final void sendFormFeed2() {
        byte[] cmd = new byte[]{0x0C, 0x10, 0x06, 0x01};
        ActivitySetWin.printHelper.writeBytes(cmd);
    }

    /**
     * font2.ttf counterpart of drawSimHeiTextScaled; printLabelAlt relies on the width it leaves
     * in cursor to place the decimal point.
     */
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

    /**
     * Records the width of msg in cursor, measured before any canvas scaling, then draws at (x, y)
     * in simhei.ttf. Pair it with drawSimHeiTextAfterWidth, which reads that width; another
     * measuring draw in between would replace it.
     */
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

    /**
     * No typeface is set, so the system default font is used. It does not touch cursor, so it can
     * sit between a measured head and its tail without moving the tail.
     */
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

    /**
     * Loads font1.TTF from the assets; asset names are case-sensitive, so the extension case has
     * to match the file.
     */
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

    /**
     * font2.ttf without measuring; most layouts draw their large price with it, passing the
     * vertical stretch as scaleY.
     */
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

    /**
     * Anti-aliasing is switched off here, unlike every other draw, so glyph edge pixels are either
     * fully drawn or left empty before the print conversion.
     */
    public void drawLcdText(String msg, int x, int y, int fontSize, int fontWeight, boolean italic,
                            float scaleX, float scaleY) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "LiquidCrystal.TTF");
            paint.setTypeface(typeface);
            paint.setStrokeWidth((float) fontWeight);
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

    /**
     * Draws at x + cursor without updating cursor, so several tails in a row would all start from
     * the same measured width. With cursor at 0 it is a plain SimHei draw at x, which several
     * layouts use for whole names.
     */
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
            canvas.drawText(msg, (float) (x + this.cursor), (float) y, paint);

        } catch (Exception e) {
        }
    }

    /**
     * font2.ttf compressed horizontally by scaleX2 and not measured; printSplitLabel uses it for
     * long bracketed tails.
     */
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

    //在图片上绘制文字
    public void drawFangzhengText(String text, int x, int y, int textSize, int int_height, boolean issetDashEffect, float text_width, float text_height) {//方正字体
        // Measures before scaling and stores the width in cursor, like the SimHei measuring draw,
        // so a drawSimHeiTextAfterWidth right after it would start at this text's end.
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

    /**
     * simsun.ttf with a horizontal text scale from text_xscale; it does not touch cursor.
     */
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
        // Mode-0 layouts call this twice: before drawing and again right before sendFormFeed2.
        ActivitySetWin.printHelper.writeBytes(new byte[]{
        });
    }

    /**
     * Most layouts send this as the only closing command for mode 3; printLabel sends it for mode
     * 4.
     */
    public final void sendResetCommand() {
        ActivitySetWin.printHelper.writeBytes(new byte[]{
        });
    }

    /**
     * Template model_01 passes 0, 2 or 3 as position. substance is the price, price_symbol the
     * name and substance_content the second column.
     */
    public final void printLabel3(String substance, String price_symbol, String substance_content, int position) {
        if (position==0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int tag = price_symbol.indexOf("(");
        int tag2 = price_symbol.indexOf("（");
        // Names shorter than 7 characters are drawn whole at (56, 120) even when they contain a
        // bracket; only names of 7 or more are split. The image is 55 x 28, 440 x 224 pixels.
        if (price_symbol.length() < 7) {//物品名称在6个字内
            createBlankBitmap(55, 28);
            drawDefaultText(price_symbol, 56, 120, 25, 25, true, 1.0f, 1.0f);
        } else if (tag >= 0) {//含有括号
            // '(' case: the head at y 100 starts at 80, 66, 60 or 56 by index; the tail at y 134
            // starts at 88, 68 and 64 for 2 to 4 characters, 50 for 5 or 6, 20 for 7, 15 for 8 and
            // 5 otherwise.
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
                    // The default arm also catches a lone bracket tail, which stays at 25 px; 9 or
                    // more characters drop to 20 px.
                    int actual_substance_price_symbol2=price_symbol.length() - tag;
                    if (actual_substance_price_symbol2>=9) {
                        drawDefaultText(price_symbol.substring(tag), 5, 134, 20, 25, true, 1.0f, 1.0f);
                    } else {
                        drawDefaultText(price_symbol.substring(tag), 5, 134, 25, 25, true, 1.0f, 1.0f);
                    }
                    break;
            }
        } else if (tag2 >= 0) {
            // '（' case: tails of 5 to 7 characters share x 50 and 8 starts at 45; in the default
            // arm a lone bracket is drawn at 35 px and 9 or more characters at 25 px, both from x
            // 5.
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
            // Here the name has at least 7 characters and no bracket, so it is drawn from x 46 on
            // y 120.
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

        // Price table: length 2 uses 130 px at (218, 185); 3 without a point 115 px at (185, 156)
        // × 1.2 = 187.2; with a point 120 px at (198, 160) × 1.2 = 192; length 1 starts at 256;
        // others are 100 px at (180, 132) × 1.5 = 198.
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

        // Closing: 0 sends init and the four-byte feed, 3 the reset command, anything else the
        // form-feed byte.
        if (position==0) {

            sendInitCommand();
            sendFormFeed2();
        } else if (position == 3) {
            sendResetCommand();
        } else  {
            sendFormFeed();
        }
    }

    /**
     * Every font draw loads its typeface through this; a null context throws inside the caller's
     * try block and that text is skipped.
     */
    public AssetManager getAssets() {

        return context.getAssets();
    }

    /**
     * Reads printerlist.xml under the app root path, finds the first printer element whose first
     * child's value equals printname (the MAC), and returns that element's name attribute. Returns
     * null when the file is missing, when no element matches, or when parsing fails.
     */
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
                        // An empty printer element has no first child, so getFirstChild() returns
                        // null and this line throws; the inner catch then ends the search and null
                        // is returned even if a later element would match.
                        String nodename = node.getFirstChild().getNodeValue();
                        NamedNodeMap nodemap = node.getAttributes();

                        // Only the first matching element is used: its attributes are scanned for
                        // one called name, and that value is returned at once.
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
