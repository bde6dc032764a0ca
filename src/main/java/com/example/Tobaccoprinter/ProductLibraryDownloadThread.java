/*
 * Records a fixed customer key in a private file, then fetches the product text through
 * ProductLibraryActivity.getSoapResponse. It reshapes that text into rows, parses them with
 * ActivitySetWin.parseSmokeData and stores the result as Data.smokeData. Each outcome is reported
 * as a Message to activity.handler, with the text to show in obj.
 */
package com.example.Tobaccoprinter;

import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.ArrayList;

import util.LogHelper;

/**
 * Downloads the common product list, rewrites it as tab-separated rows and stores it. Results go
 * to handler with what 0 for success and 1 for failure.
 */
class ProductLibraryDownloadThread extends Thread {
    public final ProductLibraryActivity activity;

    public ProductLibraryDownloadThread(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            String customer = "tongyong".toLowerCase();
            try {
                // Mode 0 is Context.MODE_PRIVATE, so the file is overwritten on each run. A write
                // failure is only printed, and the download goes on.
                FileOutputStream fos = this.activity.openFileOutput("kehu.txt", 0);
                fos.write(customer.getBytes());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String remoteInfo = ProductLibraryActivity.getSoapResponse(this.activity, "tongyong");

            // A null or blank response ends the run with a what=1 message before any parsing.
            if (remoteInfo == null || remoteInfo.trim().isEmpty()) {
                Log.e("ProductLibraryActivity", "getRemoteInfo returned empty result");
                final Message failureMessage = new Message();
                failureMessage.what = 1;
                failureMessage.obj = "网络连接失败：无法连接到数据服务器，请检查网络连接";
                this.activity.handler.sendMessage(failureMessage);
                return;
            }
            // Records are separated by ';' and fields by ','. A response without ';' yields a
            // single record.
            String[] records = remoteInfo.split(";");

            // A response made only of separators, such as ";;", splits to an empty array and is
            // rejected here, as is a blank first record.
            if (records.length < 1 || records[0].trim().isEmpty()) {
                Message emptyMessage = new Message();
                emptyMessage.what = 1;
                emptyMessage.obj = "数据下载失败：服务器返回空数据或数据格式错误";
                this.activity.handler.sendMessage(emptyMessage);
                return;
            }

            // Reorder the comma-separated columns into tab-separated rows
            String tempDataString = "";
            for (int i = 0; i < records.length; i++) {
                String[] tempArray = records[i].split(",");
                // Records with fewer than 20 fields are skipped, but the row number still uses i +
                // 1, so numbering can have gaps: if only records 0 and 2 are valid, they become
                // rows 1 and 3.
                if (tempArray.length >= 20) {
                    // Each row is the 1-based record number followed by source fields 1, 6, 2, 4,
                    // 5, 3, 7, 9, 19, 10, 11, 18, 17 and 13, each ending in a tab.
                    tempDataString += String.valueOf(i + 1) + "\t" +
                            tempArray[1] + "\t" +
                            tempArray[6] + "\t" +
                            tempArray[2] + "\t" +
                            tempArray[4] + "\t" +
                            tempArray[5] + "\t" +
                            tempArray[3] + "\t" +
                            tempArray[7] + "\t" +
                            tempArray[9] + "\t" +
                            tempArray[19] + "\t" +
                            tempArray[10] + "\t" +
                            tempArray[11] + "\t" +
                            tempArray[18] + "\t" +
                            tempArray[17] + "\t" +
                            tempArray[13] + "\t";
                    // Rows end in CRLF, so each line carries a trailing tab and a carriage return
                    // before its newline.
                    tempDataString += "\r\n";
                }
            }
            System.out.println(tempDataString);

            // A first line whose newline sits before index 5 is dropped. With no rows at all,
            // indexOf returns -1 and substring(0) keeps the string unchanged.
            int firstLineEnd = tempDataString.indexOf("\n");
            if (firstLineEnd < 5) {
                tempDataString = tempDataString.substring(firstLineEnd + 1);
            }
            int lastIndex = tempDataString.indexOf("\n");
            // lastIndex - 1 cuts off the carriage return, so tempStr is the first row without its
            // line ending. If no record reached 20 fields, lastIndex is -1, substring throws, and
            // the catch block reports the failure.
            String tempStr = tempDataString.substring(0, lastIndex - 1);
            System.out.println(tempStr);
            System.out.println(tempDataString);

            ArrayList<SmokeInfo> tempSmokeList = ActivitySetWin.parseSmokeData(tempDataString);

            // The list returned by SaveToSdcard.write_to_database, not the parsed list, becomes
            // the shared Data.smokeData, and its size decides success.
            Data.smokeData = SaveToSdcard.write_to_database(this.activity, tempSmokeList);

            Message resultMessage = new Message();
            if (Data.smokeData.size() > 0) {
                resultMessage.what = 0;
                resultMessage.obj = "成功下载 " + Data.smokeData.size() + " 条数据";
                this.activity.handler.sendMessage(resultMessage);
            } else {
                resultMessage.what = 1;
                resultMessage.obj = "数据解析失败：服务器返回的数据格式异常";
                this.activity.handler.sendMessage(resultMessage);
            }

        } catch (Exception e) {
            Log.e("ProductLibraryActivity", "downloadCommonData failed", e);
            e.printStackTrace();
            Message errorMessage = new Message();
            // Uses what=1 as every other failure does, so the handler treats exceptions and bad
            // data alike.
            errorMessage.what = 1;
            errorMessage.obj = com.baidu.b.a.l.c(e, LogHelper.newBuilder("下载失败："));
            this.activity.handler.sendMessage(errorMessage);
        }
    }
}
