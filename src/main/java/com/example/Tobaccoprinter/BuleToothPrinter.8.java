package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;
import com.normefen.LeYinPrint.classGlobal;

//打印机通用

@SuppressLint("WrongConstant")
public  class BuleToothPrinter {

    // Picks the print routine for the selected template and the model of the default printer.
    public final void PrintEmptyLocked(String price, String columnOne, String columnTwo, String columnThree,
                                       String columnFour, String columnFive, String columnSix, Activity activity,
                                       String columnSeven) {
        // Shorten the price to at most five characters and drop a trailing ".", ".0", ".00" or decimal zero.
        String displayPrice;
        // A null price throws here, before the try block, so the exception leaves this method
        // uncaught. Anything longer than five characters is cut to its first five, e.g. "12.3456"
        // becomes "12.34".
        if (price.length() > 5) {
            displayPrice = price.substring(0, 5);
        } else {
            displayPrice = price;
        }
        int end;
        // Strings longer than three characters go through four checks, three-character strings
        // through three (no ".00" check), and one- or two-character strings are left as they are.
        // At most one cut is made per call.
        if (displayPrice.length() > 3) {
            // The checks run in this order and the first one that passes decides how many
            // characters are removed, so reordering them changes the result.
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
        // The price is trimmed before this flag is read. When hidePrice is 1 the label is printed
        // with an empty price, and any other value keeps the trimmed price.
        int hidePrice = classGlobal.hidePrice;
        // From here on, any exception is only printed to the stack trace. The user sees no toast,
        // so a failing print routine ends silently.
        try {
            if (hidePrice == 1) {
                displayPrice = "";
            }
            // The template is checked before the printer. deviceName must start with "model". A
            // name that passes this test but matches none of the branches below reaches the final
            // else and is rejected there.
            if(classGlobal.deviceName ==null ||"".equals(classGlobal.deviceName) ||!classGlobal.deviceName.startsWith("model")) {
                // 2000 is passed where Toast expects LENGTH_SHORT or LENGTH_LONG. The class-level
                // @SuppressLint("WrongConstant") keeps lint from flagging these calls.
                Toast.makeText(activity, "提示：请先在首页模板管理中选择对应的模板", 2000).show();
                return;
            }
            // The MAC address comes from the static field on ActivitySetWin. A null or empty value
            // stops here, before any printer lookup.
            if(ActivitySetWin.printerMac== null || "".equals(ActivitySetWin.printerMac) ) {
                Toast.makeText(activity, "提示：未获取到打印机MAC", 2000).show();
                return;
            }
            // The printer model name is looked up by MAC. A null or empty result means no model
            // could be determined, and the user is told to set a default printer in the system
            // settings.
            String strPrint=getPrinterName(ActivitySetWin.printerMac);
            if(strPrint == null || "".equals(strPrint) ) {
                Toast.makeText(activity, "提示：未获取到打印机型号，请点击系统设置，配置打印机，将打印机设为默认", 2000).show();
                return;
            }
            // This is set before the template dispatch, so it also changes for requests that are
            // rejected afterwards (model_12 or an unknown template).
            pendingText = strPrint;
            // Each template branch compares prefixes of the lower-cased printer name in order, and
            // the first match wins. The trailing int handed to the print routine differs per
            // template. For example, "jy18" gets 3 in most branches but 4 under model_02.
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
                    // columnFour is passed ahead of columnThree for every printer under this
                    // template.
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
                    printStyleLabel(displayPrice, columnOne, columnTwo, columnSeven, 0);
                } else if  (strPrint.toLowerCase().startsWith("leyin3")) {
                    // For "leyin3" the label is still sent with 0, and the "not supported" toast
                    // is shown afterwards.
                    printStyleLabel(displayPrice, columnOne, columnTwo, columnSeven, 0);
                    Toast.makeText(activity, "提示：该模板不支持该型号打印机", 2000).show();
                } else if ((strPrint.toLowerCase().startsWith("leyin_a"))||(strPrint.toLowerCase().startsWith("leyin_")) ) {
                    printStyleLabel(displayPrice, columnOne, columnTwo, columnSeven, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printStyleLabel(displayPrice, columnOne, columnTwo, columnSeven, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printStyleLabel(displayPrice, columnOne, columnTwo, columnSeven, 2);
                }else{
                    printStyleLabel(displayPrice, columnOne, columnTwo, columnSeven, 1);
                }
            }else if("model_07".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))
                        ||(strPrint.toLowerCase().startsWith("leyin_a"))||(strPrint.toLowerCase().startsWith("PT-66DC_80601000"))) {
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
                // "leyin_" forms. printExtendedLabel takes no mode value. Only "jy18" differs, by
                // receiving columnThree where the others receive columnFour.
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))
                        ||(strPrint.toLowerCase().startsWith("leyin"))) {
                    printExtendedLabel(displayPrice, columnOne, columnTwo, columnFour, columnSix, columnFive);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printExtendedLabel(displayPrice, columnOne, columnTwo, columnThree, columnSix, columnFive);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printExtendedLabel(displayPrice, columnOne, columnTwo, columnFour, columnSix, columnFive);
                }else{
                    printExtendedLabel(displayPrice, columnOne, columnTwo, columnFour, columnSix, columnFive);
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
                    printThreeLineLabel(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("jy18")) {
                    printThreeLineLabel(displayPrice, columnOne, columnTwo, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printThreeLineLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printThreeLineLabel(displayPrice, columnOne, columnTwo, 0);
                }
            }else if("model_11".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printFourLineLabel(displayPrice, columnOne, columnTwo, columnThree, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printFourLineLabel(displayPrice, columnOne, columnTwo, columnThree, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printFourLineLabel(displayPrice, columnOne, columnTwo, columnThree, 3);
                } else if(strPrint.toLowerCase().startsWith("jy58")){
                    printFourLineLabel(displayPrice, columnOne, columnTwo, columnThree, 2);
                }else{
                    printFourLineLabel(displayPrice, columnOne, columnTwo, columnThree, 1);
                }
            }else if("model_12".equals(classGlobal.deviceName)) {
                // model_12 rejects every printer and returns before the jy58 flush below.
                Toast.makeText(activity, "提示：该模板不支持该型号打印机", 2000).show();
                return;
            }else if("model_13".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printCompactLabel3(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printCompactLabel3(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printCompactLabel3(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy28")) {
                    printCompactLabel3(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printCompactLabel3(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_14".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ||
                        (strPrint.toLowerCase().startsWith("leyin_a"))) {
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    // Only "jy18" gets columnThree in this slot. Every other printer gets
                    // columnFour.
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnThree, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnFour, 2);
                }else{
                    printRotatedLabel(displayPrice, columnOne, columnTwo, columnFour, 0);
                }
            }else if("model_15".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3"))) {
                    printLabelWithTitle(displayPrice, columnOne, columnTwo, columnFour, columnThree, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printLabelWithTitle(displayPrice, columnOne, columnTwo, columnFour, columnThree, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    // For "jy18" the third and fourth columns are passed in the opposite order
                    // from the other printers.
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
                    // This template prints the price alone, and none of the columns are passed.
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
                    printTicketLabel(displayPrice, columnOne, columnTwo, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printTicketLabel(displayPrice, columnOne, columnTwo, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printTicketLabel(displayPrice, columnOne, columnTwo, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printTicketLabel(displayPrice, columnOne, columnTwo, 2);
                }else{
                    printTicketLabel(displayPrice, columnOne, columnTwo, 1);
                }
            }else if("model_27".equals(classGlobal.deviceName)) {
                if (strPrint.toLowerCase().startsWith("leyin2")
                        || (strPrint.toLowerCase().startsWith("jy28"))||(strPrint.toLowerCase().startsWith("leyin3")) ) {
                    printFullLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 0);
                } else if (strPrint.toLowerCase().startsWith("leyin_a")) {
                    printFullLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 1);
                } else if  (strPrint.toLowerCase().startsWith("jy18")) {
                    printFullLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 3);
                } else if (strPrint.toLowerCase().startsWith("jy58")) {
                    printFullLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 2);
                }else{
                    printFullLabel(displayPrice, columnOne, columnTwo, columnThree, columnFour, 1);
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
                // Unknown templates return here, so nothing is printed and the flush below is
                // skipped.
                Toast.makeText(activity, "提示：该模板暂不支持，请重新选择模板", 2000).show();
                return;
            }
            // The flush runs only for names starting with "jy58", and only after a template branch
            // above has called its print routine. Branches that return early never reach it.
            if(strPrint.toLowerCase().startsWith("jy58")){
                flushPrinter();
            }
        } catch (Exception e) {
            // Exceptions from the lookup, the print routines or the flush all end here without
            // feedback to the user.
            e.printStackTrace();
        }
    }


    // Model name of the printer used by the last print request.
    public static String pendingText = "";
    public Handler handler;

}
