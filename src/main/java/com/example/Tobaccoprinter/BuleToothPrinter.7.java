package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import com.normefen.LeYinPrint.classGlobal;

// Builds label layouts and sends them to a Bluetooth printer.
@SuppressLint("WrongConstant")
public class BuleToothPrinter {

    public static String prefBoard = "";
    public Handler handler;

    public Bitmap bitmap = null;
    public Canvas canvas;

    public int positionY = 0;


    public final void printItemLabel(String valueText, String nameText, String lineText, int printerIndex) {
        int j;
        int k;
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }
        int i = nameText.indexOf("(");
        int x = nameText.indexOf("");
        float scaleX;

        if (i < 0) {
            j = x;
            // 初始化
            createBlankBitmap(50, 33);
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
        if (printerIndex == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (printerIndex == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }


    public final void printAltItemLabel(String valueText, String nameText, String lineText, int printerIndex) {
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int i = nameText.indexOf("(");
        int x = nameText.indexOf("");
        int k;
        float scaleX;
        if (i < 0) {
            k = x;

            // 初始化
            createBlankBitmap(50, 26);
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
            return;
        }

        // i >= 0
        // 初始化
        createBlankBitmap(50, 26);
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


    public final void sendModeCommand(int mode) {
        byte[] bytes1 = {0x1a, 0x46, (byte) mode};
        ActivitySetWin.printHelper.write(bytes1);
    }


    public final void printMultiLabel(String valueText, String nameText, String lineText, String secondLineText, int printerIndex) {
        int i;
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }

        int k = nameText.indexOf("(");
        int n = nameText.indexOf("");


        if (k < 0) {
            i = n;

            if (i < 0) {
                // 初始化
                createBlankBitmap(48, 31);
                drawDefaultText(nameText, 50, 110, 32, 10, true, 1.0f, 1.0f);
            } else {
                positionY = 0;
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
        positionY = 0;
        // 初始化
        createBlankBitmap(48, 31);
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
        if (printerIndex == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (printerIndex == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }

    }


    public final void printAfterReset(String text) {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.write(bytes1);
        sendText(text);
    }


    public final void printSideLabel(String valueText, String nameText, String lineText, int printerIndex) {
        if (printerIndex == 0) { // 初始化打印机
            sendBarcodeHeight(classGlobal.selectedOffset);
            sendBarcodeWidth(classGlobal.selectedIndex);
            sendInitCommand();
        }


        if (printerIndex == 1) {
            int j = nameText.indexOf("(");
            int k = nameText.indexOf("");
            // 初始化
            createBlankBitmap(50, 29);
            int n;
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

        int parenIndex = nameText.indexOf("(");
        int splitIndex = nameText.indexOf("");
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
        if (printerIndex == 0) {
            sendInitCommand();
            sendFormFeed2();
        } else if (printerIndex == 3) {
            sendResetCommand();
        } else {
            sendFormFeed();
        }
    }


    public final void printAfterFlush(String text) {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.write(bytes1);
        sendText(text);
    }


    public final void sendFormFeed() {
        byte[] bytes1 = {0x0C};
        ActivitySetWin.printHelper.write(bytes1);
    }

    public final void printAfterClear(String text) {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.write(bytes1);
        sendText(text);
    }


    public final void flushPrinter() {
        byte[] bytes1 = {};
        ActivitySetWin.printHelper.write(bytes1);
    }


    public final void sendOffsetCommand(int offset) {
        byte[] bytes = {0x1a, 0x24, (byte) offset, (byte) (offset >> 8)};
        ActivitySetWin.printHelper.write(bytes);
    }

}
