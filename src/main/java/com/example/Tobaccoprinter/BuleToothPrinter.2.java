package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import com.normefen.LeYinPrint.classGlobal;
import helper.StringHelper;

@SuppressLint("WrongConstant")
public class BuleToothPrinter {

    public static String jobName = "";
    /**
     * 标签画布。
     */
    public Bitmap labelBitmap = null;

    /**
     * Cleared before each drawSimHeiTextMeasured and drawSimHeiTextAfterWidth pair in
     * printCompactLabel. The short-name branch doesn't clear it because it uses neither call.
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
        // Only mode 1 lays out by this trimmed copy. The other modes size the price by the raw
        // typeOfPrintin, so "12.50" falls to the four-or-more layout there.
        String price = typeOfPrintin;

        // Mode 1 has its own coordinates and text size 35, and always ends with sendFormFeed.
        // Every other mode uses size 30 and picks its ending after printing.
        if (mode == 1) {
            // 价格过长时截断
            if (price.length() > 4) {
                // Keeps the first four characters, e.g. "12.345" becomes "12.3". After this, price
                // is 0 to 4 characters long.
                price = price.substring(0, 4);
            }

            // 去掉价格末尾多余的小数点和零
            if (price.length() > 3) {
                // Each branch below cuts 1, 2 or 3 trailing characters, so a four-character price
                // ends up 1 to 4 long. The layout table further down is keyed on that final
                // length.
                if (com.baidu.b.a.l.s(price, 1, ".")) {
                    price = price.substring(0, price.length() - 1);
                } else if (!com.baidu.b.a.l.s(price, 2, ".0")) {
                    if (com.baidu.b.a.l.s(price, 3, ".00")) {
                        price = price.substring(0, price.length() - 3);
                    } else if (price.indexOf(".") >= 0) {

                        // This one-character cut needs a dot in price, so a price with no dot is
                        // never shortened here.
                        if (com.baidu.b.a.l.s(price, 1, "0")) {
                            price = price.substring(0, price.length() - 1);
                        }
                    }
                } else {
                    price = price.substring(0, price.length() - 2);
                }

            } else if (price.length() > 2) {
                // Three-character prices can lose 1 or 2 trailing characters. Prices of 0 to 2
                // characters are left as they are.
                if (com.baidu.b.a.l.s(price, 1, ".")) {
                    price = price.substring(0, price.length() - 1);
                } else if (!com.baidu.b.a.l.s(price, 2, ".0")) {
                    // As above, the single trailing cut needs a dot in price.
                    if (price.indexOf(".") >= 0 && com.baidu.b.a.l.s(price, 1, "0")) {
                        price = price.substring(0, price.length() - 1);
                    }
                } else {
                    price = price.substring(0, price.length() - 2);
                }

            }

            // The ASCII "(" is checked before the full-width "（". If both are present, the name is
            // split at the ASCII one.
            int intRroductEnglishNameIndex = comtents.indexOf("(");
            int intRroductNameIndex = comtents.indexOf("（");

            if (intRroductEnglishNameIndex >= 0) {
                // The canvas must exist before any draw. Each branch creates its own canvas before
                // drawing.
                createBlankBitmap(50, 26);
                // The name is drawn on two lines: the part before the bracket at 100 and the part
                // from the bracket at 132. A shorter head gets a larger second argument. If the
                // bracket comes first, the head is empty.
                if (intRroductEnglishNameIndex == 1)
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 100, 100, 35, 25, true, 1, 1);
                else if (intRroductEnglishNameIndex == 2)
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 86, 100, 35, 25, true, 1, 1);
                else if (intRroductEnglishNameIndex == 3)
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 80, 100, 35, 25, true, 1, 1);
                else
                    drawDefaultText(comtents.substring(0, intRroductEnglishNameIndex), 76, 100, 35, 25, true, 1, 1);

                // The tail includes the bracket, so its length is at least 1. For "可乐(大)" the
                // bracket is at 2, so the head is drawn at 86 and the three-character tail "(大)"
                // at 88. A tail of length 1 drops to size 25.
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
                // The full-width bracket is used only when there is no ASCII "(". Its table has
                // one more step than the ASCII one, with head lengths of 5 or more at 66.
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
                    // A name with no bracket is drawn on one line at 115. The start position and
                    // size depend only on its length. An empty name takes the default row.
                    int int_FontWidth = 0;
                    int int_FontLeft = 0;
                    // Case 5 and default are the same: every name of five or more characters
                    // starts at 55 with size 30.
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

            // The date always goes on the same row under the name, whichever name layout was used.
            drawDefaultText(datetime, 75, 190, 35, 25, true, 1, 1);

            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            int intFontOffset = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;

            // Price layout by length: 1, 2, 3 with a dot, 3 without a dot, and everything else. An
            // empty price falls to the last row with vertical scale 1.5.
            if (price.length() == 2) {
                intFontleft = 240; //left
                intFontTop = 190; //top
                intFontSpace = 130;
                intFontOffset = 10;
                f_scaleY = 1;
                f_scaleX = 1;
            } else if (price.length() == 3) {
                // "125" and "1.5" share a length but not a layout. The dotted form starts further
                // right with a larger offset.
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
                intFontleft = 180; //left
                intFontTop = 135; //top
                intFontSpace = 100;
                intFontOffset = 60;
                f_scaleY = 1.5f;
                f_scaleX = 1;
            }


            // The price is drawn last, after the name and date.
            drawFont2Text(price, intFontleft, intFontTop, intFontSpace, intFontOffset, false, f_scaleX, f_scaleY);
            // Printing must follow all draws. Anything drawn afterward would not appear on this
            // label.
            printBitmapCopies(labelBitmap, 1);
            // In mode 1 the label always ends with sendFormFeed, never sendFormFeed2 or
            // sendResetCommand.
            sendFormFeed();
        } else {
            if (mode == 0) {
                // Only mode 0 sends barcode height, width and the init command before the label.
                // The values come from classGlobal.selectedOffset and selectedIndex.
                sendBarcodeHeight(classGlobal.selectedOffset);
                sendBarcodeWidth(classGlobal.selectedIndex);
                sendInitCommand();
            }

            // Same bracket priority as mode 1: ASCII "(" first, full-width "（" only if there is no
            // ASCII one.
            int productNameIndex = comtents.indexOf("(");
            int productEnglishNameIndex = comtents.indexOf("（");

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

                // Same tail-length table as mode 1, but with size 30. A tail of just the bracket
                // uses size 25.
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
                    // A name with no bracket is centred by length only, at row 115 with size 30.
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

            // The date row matches mode 1, but with size 30.
            drawDefaultText(datetime, 75, 190, 30, 25, true, 1, 1);

            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            int intFontOffset = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;
            // This table is keyed on the raw typeOfPrintin. Mode 0 and the other non-1 modes never
            // truncate or trim the price.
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

            // The label ending depends on mode. Mode 0 sends init and then sendFormFeed2, mode 3
            // sends sendResetCommand, and every other mode sends sendFormFeed.
            printBitmapCopies(labelBitmap, 1);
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
        // Both values feed drawDefaultText positionally: the Top value is its second argument and
        // the Left value its fourth.
        int int_ProduceNamePositonTop = 0;
        int int_ProduceNamePositonLeft = 0;
        // This label uses its own canvas size, unlike printLabel2 and printCompactLabel.
        createBlankBitmap(55, 28);
        //品名
        if (content.length() > 11) {
            // Name length bands: more than 11, 9 to 11, and 8 or fewer. Longer names get smaller
            // values in both arguments.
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
        // Any country containing "0" anywhere, not just "0" itself, is printed as "国内", as is an
        // empty one.
        if (country.isEmpty() || country.indexOf("0") >= 0) {
            str_Country = "国内";
        } else {
            str_Country = country;
        }
        // Country, brand and size go on fixed rows 134, 174 and 214 with size 28, whatever their
        // length. The brand is printed as given, even when empty.
        drawDefaultText(str_Country, 75, 134, 28, 25, true, 1, 1);
        //品牌
        drawDefaultText(venderName, 75, 174, 28, 25, true, 1, 1);
        //规格
        String sizeValue = "";

        // Size falls back to "个" only when empty or exactly "0". Unlike country, "10" is kept.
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
        // Same length keys as printLabel2, with coordinates shifted for the taller canvas. The
        // price is used untrimmed.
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

        // The price is drawn after all text rows. Printing and the ending command must come after
        // it.
        drawFont2Text(typeOfPrintin, intFontleft, intFontTop, intFontSpace, intFontOffset, false, f_scaleX, f_scaleY);
        printBitmapCopies(labelBitmap, 1);
        // Same mode-to-ending mapping as printLabel2: mode 0 sends init then sendFormFeed2, mode 3
        // sends a reset, and any other mode sends sendFormFeed.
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
        // ASCII "(" takes priority over full-width "（" when the long-name branches split the name.
        int intProduceNameIndex = content.indexOf("(");
        int intProductEnglishNameIndex = content.indexOf("（");
        String content2 = venderName;
        // content2 is a scratch value; the price branch below overwrites it for dotless prices and
        // for dotted prices of length 3 or 4.
        if (venderName.length() > 4) {
            content2 = venderName.substring(0, 4);
        }

        // Mode 1 puts the name at row 80. Other modes use row 106 and move every later row down to
        // match.
        if (mode == 1) {
            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;
            // Names longer than 9 are split at the bracket: the head is drawn at size 25 and the
            // tail right after it at 20. Names of 8 or 9 use sizes 30 and 25.
            if (content.length() > 9) {
                measuredWidth = 0;
                createBlankBitmap(55, 30);

                // measuredWidth is cleared just before, so the after-width tail starts from this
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
                measuredWidth = 0;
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
                // Names of 7 characters or fewer are drawn whole at size 30 without a split, even
                // if they contain a bracket.
                createBlankBitmap(55, 30);
                drawDefaultText(content, 60, 80, 30, 30, true, 1, 1);
            }

            // The size text is printed as given. There is no "0" or empty fallback here, unlike
            // printDetailedLabel.
            drawDefaultText(size, 80, 138, 27, 30, true, 1, 1);

            // 带小数点时去掉小数点，否则末尾补 0
            if (typeOfPrintin.indexOf(".") >= 0) {
                // A dotted price loses its dot, e.g. "1.5" becomes "15" and "12.5" becomes "125".
                if (typeOfPrintin.length() == 3) {
                    content2 = typeOfPrintin.substring(0, 1) + typeOfPrintin.substring(2, 3);
                } else if (typeOfPrintin.length() == 4) {
                    content2 = typeOfPrintin.substring(0, 2) + typeOfPrintin.substring(3, 4);
                }
            } else {
                // A price without a dot gets a "0" appended, e.g. "12" becomes "120".
                content2 = StringHelper.concat(typeOfPrintin, "0");
            }

            // Skipped when the result is a single character or just "0". An empty price becomes
            // "0" after the append, so it is never drawn here.
            if (content2.length() != 1 && !content2.equals("0"))
                drawFont2Text(content2, 70, 190, 50, 30, true, 1, 1);

            // Price layout by length. Only a three-character price without a dot uses
            // drawFont1Text; every other case uses drawFont2Text with the offset passed directly.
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

            // This is printed after both the derived content2 text and the large price.
            printBitmapCopies(labelBitmap, 1);
            sendFormFeed();
        } else {
            // The same name bands as mode 1, with every row moved down: name 106, size 165,
            // content2 219.
            if (content.length() > 9) {
                measuredWidth = 0;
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
                measuredWidth = 0;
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
            // The size row moves to 165 to stay under the lower name row.
            drawDefaultText(size, 80, 165, 27, 30, true, 1, 1);
            int intFontleft = 0;
            int intFontSpace = 0;
            int intFontTop = 0;
            float f_scaleX = 1;
            float f_scaleY = 1;
            // 带小数点时去掉小数点，否则末尾补 0
            if (typeOfPrintin.indexOf(".") >= 0) {
                // Same dot removal as mode 1: "9.9" becomes "99" and "19.9" becomes "199".
                if (typeOfPrintin.length() == 3) {
                    content2 = typeOfPrintin.substring(0, 1) + typeOfPrintin.substring(2, 3);
                } else if (typeOfPrintin.length() == 4) {
                    content2 = typeOfPrintin.substring(0, 2) + typeOfPrintin.substring(3, 4);
                }
            } else {
                // Same as mode 1: a price without a dot becomes the price followed by "0".
                content2 = StringHelper.concat(typeOfPrintin, "0");
            }

            // The same skip rule as mode 1, drawn lower at row 219.
            if (content2.length() != 1 && !content2.equals("0"))
                drawFont2Text(content2, 70, 219, 50, 30, true, 1, 1);

            // Same length keys as mode 1, but every top value is lower to clear the moved name
            // row.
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
            printBitmapCopies(labelBitmap, 1);
            // Same mode-to-ending mapping as the other two label types.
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

}
