package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.normefen.LeYinPrint.classGlobal;

// Label layouts for the Bluetooth label printer.
@SuppressLint("WrongConstant")
public class BuleToothPrinter {
    public Canvas canvas;
    public Bitmap bitmap = null;
    public int cursor = 0;

    // ---------------------------------------- 三行标签（边的价格） ----------------------------------------
    public final void 标签边价格(String 价格x, String 品名, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        //------------------------------价格x判断和裁切----------------------------------
        String str1;
        // Only the first four characters are kept, so "123.45" becomes "123.". A null price throws
        // here.
        if(价格x.length() > 4) {str1 = 价格x.substring(0,4);} else str1 = 价格x;//------价格x四位数截取
        String str;
        if(str1.length() > 3) {
            // Every branch keeps str1 or drops 1, 2 or 3 characters from its end, so str is never
            // longer than four characters.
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
        // Every x and y below assumes this bitmap size. This layout uses 55 by 28, the four-line
        // one 55 by 33 and the small one 50 by 28.
        createBlankBitmap(55,28);
        // The ASCII "(" is checked before the full-width one, so a name holding both is split at
        // the ASCII bracket. A name that starts with a bracket gives an empty head, drawn at x 56.
        if (hindex >= 0) {//-----品名小括号-----
            //--表头
            String str3;
            int p;
            // A shorter head starts further right. Four or more characters all share x 56.
            if(hindex == 1) {str3=品名.substring(0,hindex);p = 80;}
            else if(hindex == 2) {str3=品名.substring(0, hindex);p = 66;}
            else if(hindex == 3) {str3=品名.substring(0, hindex);p = 60;}
            else {str3=品名.substring(0, hindex);p = 56;}
            drawSimHeiText(str3,p,122,25,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            //-------------------------
            if(品名.length() - hindex == 2) {str3= 品名.substring(hindex);p = 88;}
            else if(品名.length() - hindex == 3) {str3= 品名.substring(hindex);p = 68;}
            else if(品名.length() - hindex == 4) {str3= 品名.substring(hindex);p = 64;}
            else if(品名.length() - hindex == 5) {str3= 品名.substring(hindex);p = 50;}
            else if(品名.length() - hindex == 6) {str3= 品名.substring(hindex);p = 35;}
            else if(品名.length() - hindex >= 7) {str3= 品名.substring(hindex);p = 15;}
            else {str3= 品名.substring(hindex);p = 5;}
            drawSimHeiText( str3,p,160,25,25,true,1,1);
        } else if(p2 >= 0 ) {//---品名全角括号---
            //--表头
            String str4;
            int j;
            if(p2 == 1) {str4=品名.substring(0,p2);j = 80;}
            else if(p2 == 2) {str4=品名.substring(0, p2);j = 66;}
            else if(p2 == 3) {str4=品名.substring(0, p2);j = 60;}
            else {str4=品名.substring(0, p2);j = 56;}
            drawSimHeiText(str4,j,122,25,25,true,1,1);
            //-------------------------
            int p1;
            if (品名.length() - p2 == 2) {str4 = 品名.substring(p2);j = 88;p1=30;}
            else if (品名.length() - p2 == 3) {str4 = 品名.substring(p2);j = 68;p1=30;}
            else if (品名.length() - p2 == 4) {str4 = 品名.substring(p2);j = 64;p1=30;}
            else if (品名.length() - p2 == 5) {str4 = 品名.substring(p2);j = 50;p1=30;}
            else if (品名.length() - p2 == 6) {str4 = 品名.substring(p2);j = 35;p1=30;}
            else if(品名.length() - p2 >= 7) {str4= 品名.substring(p2);j = 5;p1 = 25;}
            else {str4 = 品名.substring(p2);j = 5;p1=35;}
            drawSimHeiText(str4,j,160,p1,25,true,1,1);
        } else {
            // p2 is negative in this branch and is reused as the x position of the whole name.
            if(品名.length() == 1){p2 = 80;}
            else if(品名.length() == 2){p2 = 70;}
            else if(品名.length() == 3){p2 = 66;}
            else if(品名.length() == 4){p2 = 56;}
            else {p2 = 46;}//-----------品名--默认字符---X值调整
            drawSimHeiText(品名,p2,156,25,25,true,1,1);
        }
        //-----------------------------居中码-------------------------------------
        drawSimHeiText(码,85,212,25,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int is1;int l;int m;int k;float n;
        // The layout follows the length of the trimmed price. Lengths 1, 2 and 3 have their own
        // positions, and 4 or an empty price falls to the last case with scale 1.6.
        if(str.length() == 2) {
            is1 = 218;l = 215;m = 145;k = 10;n=1;
        }else if(str.length() == 3) {
            // Three characters with a dot get a larger last offset (90) than three plain
            // characters (60).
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
        // n is the last argument. Three-character prices use 1.2 and four-character ones 1.6,
        // against 1.5 in the four-line layout.
        drawFont2Text(str,is1,l,m,k,false,1,n);
        //-------------------------------画布---及走纸------------------------------------
        printBitmapCopies(bitmap,1);
        //-----复位----------
        if(功能 == 0) {
            // Mode 0 ends with another init and the second feed command. Mode 3 ends with a reset,
            // and every other value with the plain feed.
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }
    // ---------------------------------------- 四行标签 ----------------------------------------
    public final void 标签条码上价格(String 价格x, String 品名, String 码x, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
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
        // The taller bitmap leaves room for the code row at y 242, below the 212 used in the
        // three-line layout.
        createBlankBitmap(55,33);
        if (hindex >= 0) {//-----品名小括号-----
            //--表头
            String str3;
            int p;
            if(hindex == 1) {str3=品名.substring(0,hindex);p = 80;}
            else if(hindex == 2) {str3=品名.substring(0, hindex);p = 66;}
            else if(hindex == 3) {str3=品名.substring(0, hindex);p = 60;}
            else {str3=品名.substring(0, hindex);p = 56;}
            drawSimHeiText(str3,p,122,25,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            //-------------------------
            if(品名.length() - hindex == 2) {str3= 品名.substring(hindex);p = 88;}
            else if(品名.length() - hindex == 3) {str3= 品名.substring(hindex);p = 68;}
            else if(品名.length() - hindex == 4) {str3= 品名.substring(hindex);p = 64;}
            else if(品名.length() - hindex == 5) {str3= 品名.substring(hindex);p = 50;}
            else if(品名.length() - hindex == 6) {str3= 品名.substring(hindex);p = 35;}
            else if(品名.length() - hindex >= 7) {str3= 品名.substring(hindex);p = 15;}
            else {str3= 品名.substring(hindex);p = 5;}
            drawSimHeiText( str3,p,160,25,25,true,1,1);
        } else if(p2 >= 0 ) {//---品名全角括号---
            //--表头
            String str4;
            int j;
            if(p2 == 1) {str4=品名.substring(0,p2);j = 80;}
            else if(p2 == 2) {str4=品名.substring(0, p2);j = 66;}
            else if(p2 == 3) {str4=品名.substring(0, p2);j = 60;}
            else {str4=品名.substring(0, p2);j = 56;}
            drawSimHeiText(str4,j,122,25,25,true,1,1);
            //-------------------------
            int p1;
            if (品名.length() - p2 == 2) {str4 = 品名.substring(p2);j = 88;p1=30;}
            else if (品名.length() - p2 == 3) {str4 = 品名.substring(p2);j = 68;p1=30;}
            else if (品名.length() - p2 == 4) {str4 = 品名.substring(p2);j = 64;p1=30;}
            else if (品名.length() - p2 == 5) {str4 = 品名.substring(p2);j = 50;p1=30;}
            else if (品名.length() - p2 == 6) {str4 = 品名.substring(p2);j = 35;p1=30;}
            else if(品名.length() - p2 >= 7) {str4= 品名.substring(p2);j = 5;p1 = 25;}
            else {str4 = 品名.substring(p2);j = 5;p1=35;}
            drawSimHeiText(str4,j,160,p1,25,true,1,1);
        } else {
            if(品名.length() == 1){p2 = 80;}
            else if(品名.length() == 2){p2 = 70;}
            else if(品名.length() == 3){p2 = 66;}
            else if(品名.length() == 4){p2 = 56;}
            else {p2 = 46;}//-----------品名--默认字符---X值调整
            drawSimHeiText(品名,p2,156,25,25,true,1,1);
        }
        //-----------------------------码x-------------------------------------
        drawSimHeiText(码,85,242,25,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        // 码x sits on the same row as 码 at x 300, three units lower.
        drawSimHeiText(码x,300,245,25,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int is1;int l;int m;int k;float n;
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
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }
    // ---------------------------------------- 小型标签（边的价格） ----------------------------------------
    public final void 标签小边价格(String 价格x, String 品名, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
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
        createBlankBitmap(50,28);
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
                // A head of exactly four characters keeps width 30. Five or more shrink to 25.
                if(hindex != 4) {p1 = 25;} else {p1 = 30;}
            }
            drawSimHeiText(str3,p,100,p1,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            //-------------------------
            if(品名.length() - hindex == 2) {str3= 品名.substring(hindex);p = 98;p1 = 30;}
            else if(品名.length() - hindex == 3) {str3= 品名.substring(hindex);p = 78;p1 = 30;}
            else if(品名.length() - hindex == 4) {str3= 品名.substring(hindex);p = 74;p1 = 30;}
            else if(品名.length() - hindex == 5) {str3= 品名.substring(hindex);p = 60;p1 = 30;}
            else if(品名.length() - hindex == 6) {str3= 品名.substring(hindex);p = 45;p1 = 30;}
            else {
                int rest = 品名.length() - hindex;
                str3= 品名.substring(hindex);
                // rest counts the bracket, so it is at least 1. The value 5 is used only when the
                // bracket ends the name.
                p = rest >= 7 ? 25 : 5;
                p1 = 25;
            }
            drawSimHeiText( str3,p,140,p1,25,true,1,1);
        } else if(p2 >= 0 ) {//---品名全角括号---
            //--表头
            String str4;
            int j;
            if(p2 == 1) {str4=品名.substring(0,p2);j = 90;}
            else if(p2 == 2) {str4=品名.substring(0, p2);j = 76;}
            else if(p2 == 3) {str4=品名.substring(0, p2);j = 70;}
            else {str4=品名.substring(0, p2);j = 66;}
            drawSimHeiText(str4,j,100,25,25,true,1,1);
            //-------------------------
            int p1;
            if (品名.length() - p2 == 2) {str4 = 品名.substring(p2);j = 98;p1=30;}
            else if (品名.length() - p2 == 3) {str4 = 品名.substring(p2);j = 78;p1=30;}
            else if (品名.length() - p2 == 4) {str4 = 品名.substring(p2);j = 74;p1=30;}
            else if (品名.length() - p2 == 5) {str4 = 品名.substring(p2);j = 60;p1=30;}
            else if (品名.length() - p2 == 6) {str4 = 品名.substring(p2);j = 45;p1=30;}
            else if(品名.length() - p2 >= 7) {str4= 品名.substring(p2);j = 15;p1 = 25;}
            else {str4 = 品名.substring(p2);j = 5;p1=35;}
            drawSimHeiText(str4,j,140,p1,25,true,1,1);
        } else {
            int p1;
            if(品名.length() == 1){p2 = 80;p1 = 30;}
            else if(品名.length() == 2){p2 = 70;p1 = 30;}
            else if(品名.length() == 3){p2 = 66;p1 = 30;}
            else if(品名.length() == 4){p2 = 56;p1 = 30;}
            else {p2 = 46;p1 = 25;}//-----------品名--默认字符---X值调整
            drawSimHeiText(品名,p2,140,p1,25,true,1,1);
        }
        //-----------------------------居中码-------------------------------------
        drawSimHeiText(码,100,195,30,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int is1;int l;
        // The same length cases as the larger layouts apply, but a three-character price with a
        // dot is tested first here.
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
        // Only the second and fifth arguments change with price length. The rest, including scale
        // 1, stay fixed in this small layout.
        drawFont2Text(str, is1, 185,92,l,false,1,1);
        //-------------------------------画布---及走纸------------------------------------
        printBitmapCopies(bitmap,1);
        //-----复位----------
        if(功能 == 0) {
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }
    // ---------------------------------------- 旋转90度的左右标签 ----------------------------------------
    public final void 标签左右(String 价格x, String 品名, String 码x, String 码, int 功能) {
        //-------------------------------------初始化------------------------------------
        if(功能 == 0) {
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        //--------------------开始标签拼接---------------------------
        int hindex = 品名.indexOf("("); int p2 = 品名.indexOf("（");
        int is1;
        int p1;
        String str3;
        if (hindex >= 0) {//-----品名小括号-----
            // cursor is a public field kept between calls. It is cleared before each rotated label
            // so a value left by an earlier label does not reach the measured draws below.
            cursor = 0;
            // The canvas is shifted 240 right and then turned 90 degrees clockwise, so a point
            // drawn at (x, y) lands at bitmap (240 - y, x). The name drawn at y = 68 ends up in
            // column 172, and text runs down the label.
            createBlankBitmap(27,85);canvas.save();canvas.translate(240,0);canvas.rotate(90);//--------画布平移后顺时针旋转90度
            String str4;
            // Names longer than 12 characters get width 30 and x 104 instead of 38 and 114. The
            // full-width branch below switches at 13 characters.
            if(品名.length() > 12) {str4=品名.substring(0, hindex);is1 = 104;p1 = 30;}
            else {str4=品名.substring(0, hindex);is1 = 114;p1 = 38;}
            drawSimHeiTextMeasured(str4,is1,68,p1,25,true,1,1);//name,x,y,xlen,ylen,bold,xrate,yrate
            str3= 品名.substring(hindex);
        } else {
            cursor = 0;
            createBlankBitmap(27,85);canvas.save();canvas.translate(240,0);canvas.rotate(90);
            int length = 品名.length();
            if(p2 >= 0 ) {//---品名全角括号---
                String str4 = 品名.substring(0,p2);
                is1 = 114;
                if(length > 13) {p1 = 30;} else {p1 = 38;}
                // is1 is 114 in both non-ASCII branches, so the tail draw at the end uses the same
                // x as this head.
                drawSimHeiTextMeasured(str4,114,68,p1,25,true,1,1);
                str3= 品名.substring(p2);
            } else {
                is1 = 114;
                if(length > 13) {p1 = 30;} else {p1 = 38;}
                str3 = 品名;
            }
        }
        // str3 is the bracketed tail when the name has a bracket, otherwise the whole name. It
        // gets the same x and width as the head, so both share one column.
        drawSimHeiTextAfterWidth(str3,is1,68,p1,25,true,1,1);
        //-----------------------------码x-------------------------------------
        drawSimHeiText(码x,120,136,33,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------码-------------------------------------
        drawSimHeiText(码,136,210,33,25,true,1,1);//code,x,y,xlen,ylen,bold,xrate,yrate
        //-----------------------------放大价格-------------------------------------
        int x;
        // The price is not cut to four characters here. Any length other than 1, 2 or 3, including
        // empty or longer than four, uses x = 440.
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
            sendInitCommand();sendFormFeed2();//走纸----
        }else if(功能 == 3) {sendResetCommand();
        }else {sendFormFeed();}//走纸----
    }
}
