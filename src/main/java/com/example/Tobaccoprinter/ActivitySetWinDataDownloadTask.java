/*
 * Download worker for ActivitySetWin, given its name through the constructor. It saves the name
 * lowercased with writeInternalFile, fetches data with ActivitySetWin.fetchTobaccoData and
 * reformats each record like the search screen's task. It then parses the lines and stores them in
 * Data.smokeData, posting 0 or 1 to updateHandler. Unlike ActivitySelectCityDataDownloadTask, it
 * neither strips spaces nor rejects an empty name.
 */
package com.example.Tobaccoprinter;

import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

class ActivitySetWinDataDownloadTask extends Thread {
    @Override
    public void run() {
        try {
        	// The name is saved before the fetch, whatever its outcome. A null customerName throws
        	// here, and the outer catch sends 1.
        	activity.writeInternalFile("kehu.txt", customerName.toLowerCase());
            String strUser = null;
            try {
                // The converted strings are only printed, and conversion errors do not stop the
                // fetch.
                strUser = URLEncoder.encode(customerName, "GBK");
                System.out.println(strUser);

                String str = URLDecoder.decode(customerName, "UTF-8");
                System.out.println(str);

            } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                e1.printStackTrace();
            }

            String data = ActivitySetWin.fetchTobaccoData(activity, customerName);// 调用webservice获取数据
            int i = 0;
            String[] str = data.split(";");
            String content = "";// 数据内容
            if (str.length >=1) {

                // 循环写入str中的内容
                while (i < str.length) {
                    String[] temp;
                    temp = str[i].split(",");
                    // Each record needs at least 20 comma fields, since index 19 is read; the line
                    // layout matches the search screen's task, a counter starting at 1 followed by
                    // 15 tab-ended fields.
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
                if (indexOfNL < 5) {
                    content = content.substring(indexOfNL + 1);// 去除字符串
                }
                System.out.println("2");
                System.out.println(content);

                // 取出第一行（不含行尾的\r\n）
                int index = content.indexOf("\n");
                // Subtracting 1 drops the '\r' before the newline; if no newline remains,
                // substring throws and 1 is sent.
                indexOfNL = index - 1;
                String result = content.substring(0, indexOfNL);
                System.out.println(result);

                System.out.println(content);// 判断content的顺序是否正确
                ArrayList<SmokeInfo> listData = ActivitySetWin.parseSmokeData(content);

                // 把解析后的数据存放到数据库中
                Data.smokeData = SaveToSdcard.write_to_database(activity,
                        listData);
                // A non-empty list returned from the database write counts as success (0); an
                // empty one sends 1.
                Message msg = new Message();
                if (Data.smokeData.size() > 0) {// 写入数据库成功
                    msg.what = 0;
                    activity.updateHandler.sendMessage(msg);
                } else {
                    msg.what = 1;// 提交运行结果操作数据库失败
                    activity.updateHandler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 1;// 提交运行结果操作数据库失败
                activity.updateHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 1;// 提交运行结果操作数据库失败
            activity.updateHandler.sendMessage(msg);

        }
    }

    public ActivitySetWinDataDownloadTask(ActivitySetWin param,String customerName) {
        activity = param;
        this.customerName=customerName;
    }
    public final ActivitySetWin activity;
    public final String customerName;
}
