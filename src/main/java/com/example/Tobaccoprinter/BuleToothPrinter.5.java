package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.normefen.LeYinPrint.classGlobal;

/***
 * 题签打印机数据
 */
@SuppressLint("WrongConstant")
public class BuleToothPrinter {

	public int cursor = 0;
	public Bitmap bitmap = null;
	public Canvas canvas;

	/**
	 * 打印,首先准备数据，然后发送到打印机
	 */
	public final void printLabelWithTitle(String price, String msg, String title, String style, String specifications, int mode) {
		// Only mode 0 sends the barcode height and width from classGlobal plus an init command
		// before drawing. The same setup opens every print method.
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}

		// The ASCII "(" is tested before the full-width "（", so when msg holds both, the ASCII one
		// decides the split. The tail keeps the bracket itself, an index of 0 gives an empty head,
		// and a null msg throws here.
		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");
		// cursor is reset here before each label. The other print methods leave it unchanged.
		cursor=0;
		createBlankBitmap(30, 70);
		canvas.save();
		// rotate(90) after translate(240, 0) maps a drawn point (x, y) to (240 - y, x) on the
		// bitmap, so every coordinate below is in the rotated frame. For example, (104, 80) lands
		// at (160, 104).
		canvas.translate(240, 0);
		canvas.rotate(90);

		 if (index >= 0) {
			 // The threshold counts the whole msg, bracket part included, not just the head.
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
		drawDefaultText(specifications,120,130,25,25,true,1.0f,1.0f);
		drawDefaultText(style,110,186,25,25,true,1.0f,1.0f);
		drawDefaultText(title,110,238,25,25,true,1.0f,1.0f);

		// Shorter prices start further right. An empty price falls through to the last branch at x
		// 240.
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

		// Mode 0 ends with init then sendFormFeed2, and mode 3 with a reset. Every other value,
		// negatives included, takes sendFormFeed.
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
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}


		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");

		// The two bracket kinds use different layouts. The ASCII head is drawn at (88, 102) with
		// its tail at row 144, and the full-width head at (38, 72) with its tail at row 104.
		if(index >= 0) {
			createBlankBitmap(55, 32);
			drawDefaultText(msg.substring(0,index),88,102, 25, 25,true,1.0f,1.0f);
			// The tail length counts the bracket. For "AB(CD)", index is 2 and the tail "(CD)" is
			// 4 long, giving x 50. Lengths 2 to 5 share this position.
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
			createBlankBitmap(55, 32);
			drawDefaultText(msg,38,114, 25, 25,true,1.0f,1.0f);
		}

		drawDefaultText(timeT,113,184, 25, 20,true,1.0f,1.0f);

		// Titles longer than four characters start at x 70 instead of 100 to leave room.
		if (title.length() > 4) {
			drawDefaultText(title,70,221, 20, 25,true,1.0f,1.0f);
		} else {
			drawDefaultText(title,100,221, 20, 25,true,1.0f,1.0f);
		}



		if (price.length() == 2) {
			drawFont1Text(price,200,200, 150, 10,true,1.0f,1.2f);
		} else if (price.length() == 3) {
			// A three-character price with a dot (e.g. "9.5") and one without (e.g. "100") get
			// different positions and scales.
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
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}

		String price1 ="";
		// Truncation runs before the suffix checks, so they see at most four characters. For
		// example, "12.345" becomes "12.3" first. A null price throws here.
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
		createBlankBitmap(50, 26);
		int fontSizetop = 30;
		int pad = 25;
		if(index >= 0) {
			String company;
			String orgname;
			int offset1;
			int orgX;
			int orgSize;
			// A shorter head starts further right: 70, 56 or 50 for one to three characters,
			// otherwise 46. An index of 0 takes 46 with an empty head.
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
			// size is passed in the x position, so longer names start further left: 1 character
			// gives 80, 4 gives 36, and 5 or more (or an empty msg) gives 15.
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

		drawDefaultText(title,55,174, 30, 25,true,1.0f,1.0f);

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
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}
		String departureC = departureCode;
		String originC = originCode;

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
		createBlankBitmap(50, 28);
		int fontSizetop = 30;
		int pad = 25;
		// Row for the bracket tail, 40 below the head row 78.
		int hidingSeparatorOffset = 118;
		if(index >= 0) {
			String company;
			String orgname;
			int offset1;
			int orgX;
			int orgSize;
			// Same head positions as the compact label, drawn one row lower at y 78.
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

		// The origin code is drawn at row 162, above the departure code at row 202.
		drawDefaultText(originC,70,162, 30, 25,true,1.0f,1.0f);
		drawDefaultText(departureC,55,202, 30, 25,true,1.0f,1.0f);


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
		if (mode == 0) {
			sendBarcodeHeight(classGlobal.selectedOffset);
			sendBarcodeWidth(classGlobal.selectedIndex);
			sendInitCommand();
		}

		int index = msg.indexOf("(");
		int index2 = msg.indexOf("（");
		if (index >= 0) {
			createBlankBitmap(52,28);
			// Names of eight characters or fewer get the larger values, 35 for the head and 33 for
			// the tail.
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
			// Without a bracket the bitmap is created at 52 by 29, one more than the 28 used in
			// the bracket branches.
			createBlankBitmap(52,29);
			drawSimHeiTextMeasured(msg,112,97, 30, 30,true,1.0f,1.0f);
		}
		drawSimHeiTextMeasured(brand,80,167, 32, 30,true,1.0f,1.0f);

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
