package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.normefen.LeYinPrint.classGlobal;

@SuppressLint("WrongConstant")
public class BuleToothPrinter {
    public static String printText = "";

    public Canvas canvas;//画布

    public Bitmap bitmap = null;

    public int cursor = 0;//光标

    // 打印1号标签
    public final void printLabel1(String amount, String name, String code, int offset) {
        int column;
        // With offset 0, the barcode height and width from classGlobal are sent first, followed by
        // init. The tail of this method then sends init and the second form feed. Offset 3 ends
        // with a reset instead, and any other value ends with a plain form feed. All six label
        // methods follow this pattern.
        if (offset == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        // A null name throws here. An empty name has no bracket and falls through to the
        // no-bracket branch.
        int parenIndex = name.indexOf("(");
        int lens = name.indexOf("（");
        // The half-width "(" is tested first, so a name holding both bracket kinds is split at the
        // half-width one. The text from the bracket onward is drawn as a second run after the
        // measured prefix.
        if (parenIndex >= 0) {
            // The cursor is reset before the measured/after-width pair. The no-bracket branch
            // below leaves it as it was.
            cursor = 0;
            createBlankBitmap(48, 23);

            // Names of up to 9 characters keep size 30 for both parts. Longer names drop the
            // prefix to 25 and the bracket part to 20.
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
            createBlankBitmap(48, 24);
            drawDefaultText(name, 130, 98, 27, 10, true, 1.0F, 1.0F);
        } else {//全角括号
            cursor = 0;
            createBlankBitmap(48, 24);
            // This is the same split as the half-width branch, except that a short name's bracket
            // part is drawn at 25 rather than 30.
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
        drawDefaultText(code, 65, 162, 30, 15, true, 1.0F, 1.0F);
        // The amount's x start depends on its character count. One character goes to 266 and two
        // to 248. Three with a dot, such as "9.5", go to 228, and three without a dot go to 216.
        // Any other length, including empty, goes to 210.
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
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        createBlankBitmap(48, 26);
        int i4 = 0;
        int i5 = 16;
        float f = 0;
        float f2 = 0;
        if (s.length() == 2) {
            i4 = 160;
            i5 = 140;
            // f and f2 are cast to int at the call, so 115.4 is passed as 115.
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

        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            this.sendInitCommand();
        }
        int index = s2.indexOf("(");
        int index2 = s2.indexOf("（");
        String substring;
        // The half-width and full-width branches are identical apart from the index they split at.
        // A change to one has to be repeated in the other to keep both bracket kinds laid out
        // alike.
        if (index >= 0) {
            createBlankBitmap(53, 24);
            this.drawDefaultText(s2.substring(0, index), 60, 90, 30, 10, false, 1.0f, 1.0f);
            // The tail is counted from the bracket to the end. Up to 6 characters use plain text
            // at x 55, and 7 use x 45. At 8 the font is squeezed to 0.8. Tails of 9, 10 and 11
            // start at x 35, 30 and 15, and 12 or more start at x 1, all squeezed to 0.7. Example:
            // length 12 with "(" at index 3 gives a tail of 9, so x 35 and 0.7.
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
        this.drawDefaultText(s3, 88, 170, 25, 15, false, 1.0f, 1.0f);
        int v2;
        float f;
        float f2;
        float f3;
        float f4;
        // Lengths 1 and 2 share y 172 and scale 1.0, differing only in x and the fourth value.
        // Length 3 moves up to y 150 with scale 1.2, and a dot switches 115/60 to 120/90. Every
        // other length uses y 127 and scale 1.5.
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
        if (index >= 0) {
            createBlankBitmap(55, 30);
            // The prefix start moves left as the bracket index grows: 1 gives 80, 2 gives 66, 3
            // gives 60, and 4 or more give 56. Index 0, a leading bracket, also takes the last
            // branch and draws an empty prefix.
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
            // A tail of 2 sits at x 88. Tails of 3 to 7 step left from 68 to 15 at full width.
            // Tails of 8 or more start at x 1 (11 starts at x 10) and are squeezed to 0.8 or 0.7.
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
            float n3;
            createBlankBitmap(55, 30);
            // Without a bracket the whole name goes on the first line. Five or more characters
            // start at x 46, squeezed to 0.8.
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
            String substring7;
            int n5;
            float v6;
            createBlankBitmap(55, 30);
            // This mirrors the half-width branch, but the prefix is drawn at 25 instead of 29.
            // Tails of 11 or more are squeezed to 0.6 rather than 0.7.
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
        this.drawSimsunText(s3, 75, 206, 25, 25, true, 1.0f, 1.0f, 1.0f);
        int n6;
        int n10;
        int n8;
        int n9;
        float n7;
        // Example: "9.5" has length 3 with a dot, giving 198, 166, 145, 90 and a vertical scale of
        // 1.3. Without a dot, "950" gives 185, 160, 135, 60 and 1.4.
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
        int i1, i2;
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        int index = s4.indexOf("(");
        int index2 = s4.indexOf("（");
        cursor = 0;
        this.createBlankBitmap(30, 68);
        if (index >= 0) {
            // The name is drawn in a frame shifted 200 to the right and turned 90 degrees. Every
            // branch sets up the same frame before drawing. This method calls no restore
            // afterwards, so later draws on this canvas still use that frame.
            canvas.save();
            canvas.translate(200F, 0);
            canvas.rotate(90);
            String substring;
            // With a half-width bracket, names over 10 characters use size 30 at 174. Names of 8
            // to 10 use 38 at 194, and shorter names use 40 at 200. The full-width branch keeps
            // 184 for every size. The no-bracket branch switches at over 9 instead of over 10.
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

        this.drawDefaultText(s7, 150, 40, 30, 25, true, 1.0f, 1.0f);
        this.drawDefaultText(s6, 140, 96, 30, 25, true, 1.0f, 1.0f);
        this.drawDefaultText(s5, 140, 152, 30, 25, true, 1.0f, 1.0f);

        // The amount's x start is 424 for one character and 400 for two. Three characters use 380,
        // or 375 with a dot. Any other length uses 330.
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

        // Unless fontMode is 1, the amount is drawn a second time at y 175 below the first one at
        // y 90.
        if (classGlobal.fontMode != 1) {
            drawFont1Text(s3, (int) dataX, 175, 100, 10, true, 1.0F, 1.0F);
        }
        printBitmapCopies(bitmap, 1);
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
        if (i == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int i3 = 60;
        int i4 = 28;
        createBlankBitmap(55, 28);
        // Names over 11 characters start at x 35 at size 23. Names of 9 to 11 keep x 60 at size
        // 25, and shorter names use size 28.
        if (s2.length() > 11) {
            i3 = 35;
            i4 = 23;
        } else if (s2.length() > 8) {
            i4 = 25;
        }
        drawDefaultText(s2, i3, 65, i4, 25, true, 1.0f, 1.0f);
        // Any "0" anywhere in the text replaces it, not only an exact "0", so "10" also prints as
        // 国内. An empty string is replaced too. A null here throws.
        if (s4.isEmpty() || s4.indexOf("0") >= 0) {
            s4 = "国内";
        }
        drawDefaultText(s4, 50, 110, 20, 25, true, 1.0f, 1.0f);
        drawDefaultText(s6, 175, 110, 20, 25, true, 1.0f, 1.0f);
        // Unlike the check above, the unit falls back to 个 only when it is empty or exactly "0".
        if (s5.isEmpty() || s5.equals("0")) {
            s5 = "个";
        }
        drawDefaultText(s5, 50, 135, 20, 25, true, 1.0f, 1.0f);
        int f2;
        int f4;
        int i5;
        int w;
        float n7;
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
        if (i == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (i == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }
}
