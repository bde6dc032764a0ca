package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import com.baidu.b.a.l;
import com.normefen.LeYinPrint.classGlobal;

/**
 * Each print method lays out one label on a bitmap, prints it once, then sends closing printer
 * commands chosen by the method and its n argument.
 */
@SuppressLint({"WrongConstant"})
public class BuleToothPrinter {

    // Passed to printBitmapCopies at the end of every print method. It is null when the object is
    // built.
    public Bitmap bitmap =null;
    // Public state shared by all calls. printDetailedLabel sets it to 0 before drawing each title,
    // so no value carries over from the previous label.
    public int cursor = 0;

    //打印标签：标题、副标题和价格
    public final void printProductLabel(String price, String title, String subTitle, int n) {
        // price, title and subTitle must not be null, because length() and indexOf() are called on
        // each.
        sendBarcodeHeight(classGlobal.selectedOffset);
        sendBarcodeWidth(classGlobal.selectedIndex);
        sendInitCommand();

        // The price is cut to at most four characters before the suffix checks, so "123.45"
        // becomes "123." here.
        if (price.length() > 4) {
            price = price.substring(0, 4);
        }

        // Four-character prices test up to three trailing characters, and three-character prices
        // up to two. Prices of two characters or fewer are not trimmed.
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

        // f is tested before d, so when a title holds both "(" and "（", the ASCII bracket decides
        // the split.
        int f = title.indexOf("(");
        int d = title.indexOf("（");
        int g = 0;
        int i = 0;

        // A bracketed title prints on two lines: the text before the bracket at y=100, and the
        // bracket onward at y=144. For "ABC(XY)", f=3, so "ABC" is drawn at x=60, size 30, and
        // "(XY)", four characters, at x=60.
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
                // This covers prefixes of one character, of six or more, and the empty prefix when
                // the title starts with the bracket.
                drawDefaultText(title.substring(0, f), 75, 100, 25, 25, true, 1.0f, 1.0f);
            }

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
            // Without a bracket the canvas is 52 by 26 in every case. Only the x start changes: 70
            // for up to two characters, 60 for three, and 55 for four or more.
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

        // A subTitle over three characters starts further left, at x=55, and at size 25 instead of
        // 30.
        if (subTitle.length() > 3) {
            drawDefaultText(subTitle, 55, 188, 25, 25, true, 1.0f, 1.0f);
        } else {
            drawDefaultText(subTitle, 70, 188, 30, 25, true, 1.0f, 1.0f);
        }

        //价格
        if (price.length() == 2) {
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

        // n == 3 ends with the reset command instead of init plus form feed. Every other n,
        // including 0, ends the same way.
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
        sendBarcodeHeight(classGlobal.selectedOffset);
        sendBarcodeWidth(classGlobal.selectedIndex);
        //每次打印前都发送指令初始化
        sendInitCommand();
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

        // One 50 by 36 canvas is used for every title layout here, unlike the 52 by 26 canvas in
        // printProductLabel.
        createBlankBitmap(50, 36);
        if (f < 0) {
            if (d >= 0) {  //中文括号
                // cursor is reset before each title is drawn, because it is a field that keeps its
                // value between calls.
                cursor = 0;
                if (f == 3) {
                    drawSimHeiTextMeasured(title.substring(0, d), 70, 80, 30, 30, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(title.substring(d), 122, 80, 25, 30, true, 1.0f, 1.0f);
                } else {
                    drawSimHeiTextMeasured(title.substring(0, 2), 90, 80, 30, 30, true, 1.0f, 1.0f);
                    if (f == 4) {
                        drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 30, 30, true, 1.0f, 1.0f);
                    } else {
                        drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 25, 30, true, 1.0f, 1.0f);
                    }
                }
            } else {
                boolean shortTitle = title.length() <= 4;
                cursor = 0;
                if (shortTitle) {
                    drawSimHeiTextMeasured(title, 80, 80, 30, 30, true, 1.0f, 1.0f);
                } else {
                    // Titles over four characters with no bracket print the first two characters
                    // at size 30 and the rest at size 25 from x=140. For example, "ABCDEF" gives
                    // "AB" and "CDEF".
                    drawSimHeiTextMeasured(title.substring(0, 2), 92, 80, 30, 30, true, 1.0f, 1.0f);
                    drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 25, 30, true, 1.0f, 1.0f);
                }
            }
        } else if (f == 3) {
            cursor = 0;
            drawSimHeiTextMeasured(title.substring(0, f), 70, 80, 30, 30, true, 1.0f, 1.0f);
            drawSimHeiTextAfterWidth(title.substring(f), 122, 80, 25, 30, true, 1.0f, 1.0f);
        } else {
            cursor = 0;
            // When f is not 3, the split always comes after two characters, not at the bracket, so
            // "ABCD(X)" prints "AB" then "CD(X)".
            drawSimHeiTextMeasured(title.substring(0, 2), 90, 80, 30, 30, true, 1.0f, 1.0f);
            if (f == 4) {
                drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 30, 30, true, 1.0f, 1.0f);
            } else {
                drawSimHeiTextAfterWidth(title.substring(2), 140, 80, 25, 30, true, 1.0f, 1.0f);
            }

        }
        // text1 moves left to x=55 only when it is longer than four characters. text2 is drawn as
        // given.
        if(text1.length()>4){
            drawDefaultText(text1, 55, 135, 25, 25, true, 1.0f, 1.0f);
        }else{
            drawDefaultText(text1, 70, 135, 25, 25, true, 1.0f, 1.0f);
        }

        drawDefaultText(text2, 86, 175, 25, 25, true, 1.0f, 1.0f);
        // text3 and text4 keep only their first two characters.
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
        // The price uses drawFangzhengText with bold on. Sizes and positions differ from
        // printProductLabel even for prices of the same length.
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
        // Init and the second form feed always follow, since this method takes no n argument.
        sendInitCommand();
        sendFormFeed2();
    }

    //打印标签：标题、副标题和价格；n为0时先初始化
    public final void printCompactLabel2(String price, String title, String subTitle, int n) {
        // When n is not 0, this method sends none of the barcode or init commands before drawing.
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

        // The canvas is 55 by 26, slightly wider than in printProductLabel. The title's first line
        // sits at y=90 and the second at y=128.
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

                // Longer suffixes start further left. For "AB（CDE）", d=2, so "AB" is drawn at x=66
                // and "（CDE）", five characters, at x=40.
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
                // With no bracket the whole title is one line at y=120. It starts further left as
                // it gets longer: 80, 70, 66, 56, then 46 for five or more characters.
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

            // In the ASCII-bracket layout every suffix is size 25. Only the x start changes, down
            // to 15 for seven or more characters and 5 for a lone bracket.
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

        // subTitle always starts at x=65 here, whatever its length.
        drawDefaultText(subTitle, 65, 180, 25, 25, true, 1.0f, 1.0f);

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
        // At the end of the label, n == 0 sends init plus the second form feed, n == 3 sends the
        // reset command, and any other n sends the plain form feed.
        if (n == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (n == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }

    }
}
