/*
 * Runs the search off the main thread. It strips spaces from the typed name and saves it
 * lowercased. It then queries the service and turns each ';'-separated record into a numbered,
 * tab-separated line. The lines go to ActivitySetWin.parseSmokeData, and
 * SaveToSdcard.write_to_database stores the result in the shared Data.smokeData. Success means
 * that list is non-empty.
 */
package com.example.Tobaccoprinter;

import android.os.Message;
import android.widget.Toast;

import com.example.tools.LoadDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Worker thread for the search. It reports 0 or 1 to the activity's messageHandler; the empty-name
 * path returns without sending a message, after its toast.
 */
class ActivitySelectCityDataDownloadTask extends Thread {

        @Override
        public void run() {
            Message msg = null;
            try {
                // Only the space character is removed, so "a b" becomes "ab"; tabs and other
                // whitespace stay.
                String name = activity.customerInput.getText().toString()
                        .replace(" ", "");// 把所有空格去掉
                if (name.equals("")) {
                    // Shown on the main thread, which also closes the loading dialog.
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity.activity, "用户名不能为空！", 2000).show();
                        LoadDialog.hideLoading();
                    });
                    return;
                } else {
                	// The name is saved before the query whatever its outcome, and saved again on
                	// success.
                	activity.writeToFile("kehu.txt", name.toLowerCase());
                }
                // 获取文本框内的用户名
                activity.customerName = activity.customerInput.getText().toString();

                String strUser = null;
                try {
                    // Both converted strings are only printed. A '%' without two hex digits makes
                    // decode throw IllegalArgumentException, which is caught here so the query
                    // still runs.
                    strUser = URLEncoder.encode(name, "GBK");
                    System.out.println(strUser);

                    String str = URLDecoder.decode(name, "UTF-8");
                    System.out.println(str);

                } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                    e1.printStackTrace();
                }

                // 生成webservice 所需要的输入参数
                activity.operKeys.clear();
                activity.operValues.clear();
                activity.resultList.clear();
                activity.operKeys.add("Oper");
                activity.operValues.add(activity.customerName);
                String data = ActivitySelectCity.queryTobaccoData(activity, name);// 调用webservice获取数据
                int i = 0;
                // split always returns at least one element, so a reply with no ';' is treated as
                // a single record.
                String[] str = data.split(";");
                String content = "";// 数据内容
                if (str.length >=1) {

                    // 循环写入str中的内容
                    while (i < str.length) {
                        String[] temp;
                        // Each record must have at least 20 comma fields because index 19 is read;
                        // a shorter one throws, and the outer catch sends 1. A line holds the
                        // counter and then fields 1,6,2,4,5,3,7,9,19,10,11,18,17,13, each followed
                        // by a tab. The second record's line starts "2\t".
                        temp = str[i].split(",");
                        content = content + (++i) + "\t" + temp[1] + "\t"
                                + temp[6] + "\t" + temp[2] + "\t" + temp[4]
                                + "\t" + temp[5] + "\t" + temp[3] + "\t"
                                + temp[7] + "\t" + temp[9] + "\t" + temp[19]
                                + "\t" + temp[10] + "\t" + temp[11] + "\t"
                                + temp[18] + "\t" + temp[17] + "\t" + temp[13]
                                + "\t";
                        content = content + "\r\n";
                    }

                    System.out.println(content);
                    // 去除第一行不需要的值
                    int indexOfNL = content.indexOf("\n");// 返回首个换行符的位置
                    // Everything through the first newline is dropped only when that newline sits
                    // at index 4 or lower.
                    if (indexOfNL < 5) {
                        content = content.substring(indexOfNL + 1);// 去除字符串
                    }
                    System.out.println("2");
                    System.out.println(content);

                    // 取出第一行（不含行尾的\r\n）
                    int index = content.indexOf("\n");
                    // Subtracting 1 leaves out the '\r'. If the newline is at index 40, result
                    // holds characters 0 to 38; it is only printed.
                    indexOfNL = index - 1;
                    String result = content.substring(0, indexOfNL);
                    System.out.println(result);

                    System.out.println(content);// 判断content的顺序是否正确
                    // parseSmokeData receives every remaining line of content, not just the first.
                    ArrayList<SmokeInfo> listData = ActivitySetWin.parseSmokeData(content);

                    // 把解析后的数据存放到数据库中
                    Data.smokeData = SaveToSdcard.write_to_database(activity.activity,
                            listData);
                    msg = new Message();
                    if (Data.smokeData.size() > 0) {// 写入数据库成功
                    	activity.writeToFile("kehu.txt", name.toLowerCase());// 保存用户名
                        msg.what = 0;
                        activity.activity.messageHandler.sendMessage(msg);
                    } else {
                        msg.what = 1;// 提交运行结果操作数据库失败
                        activity.activity.messageHandler.sendMessage(msg);
                    }
                } else {
                    msg = new Message();
                    msg.what = 1;// 提交运行结果操作数据库失败
                    activity.activity.messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = 1;// 提交运行结果操作数据库失败
                activity.activity.messageHandler.sendMessage(msg);

            }
        }

    /**
     * The task reads the activity's input box and writes its lists and customerName directly from
     * this worker thread.
     */
    public ActivitySelectCityDataDownloadTask(ActivitySelectCity param) {
        activity = param;
    }
    public final ActivitySelectCity activity;
}
