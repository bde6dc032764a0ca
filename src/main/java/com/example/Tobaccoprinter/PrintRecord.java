/*
 * Holds the data for one print-history entry as public mutable fields;
 * PrintDataCollector.collectPrintRecord fills one and passes it to PrintRecordManager.save.
 */
package com.example.Tobaccoprinter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 打印记录数据模型
 * 用于保存和管理打印历史记录
 */
public class PrintRecord {
    
    // 记录ID
    public long id;
    
    // 模板名称
    public String templateName;
    
    // 模板路径
    public String templatePath;
    
    // 缩略图路径
    public String thumbnailPath;
    
    // 打印时间
    public long printTime;
    
    // 打印数据
    public byte[] printData;
    
    // 打印份数
    public int copies;
    
    // 打印机名称
    public String printerName;
    
    // 烟草信息
    public String smokeInfo;
    
    // 纸张信息
    public String paperSize;
    
    // 打印设置摘要
    public String printSettings;
    
    // 是否已置顶
    public boolean isPinned;
    
    /**
     * 构造函数
     */
    public PrintRecord() {
        // Defaults are construction time, one copy and unpinned; id stays 0 until something
        // assigns it.
        this.printTime = System.currentTimeMillis();
        this.copies = 1;
        this.isPinned = false;
    }
    
    /**
     * 获取打印记录的字符串表示
     * @return 记录信息字符串
     */
    @Override
    public String toString() {
        // Shows only id, name, formatted time, copies, pin state and paper size, leaving out
        // printData and the paths; the time is formatted with the device's default locale.
        return "PrintRecord{" +
                "id=" + id +
                ", templateName='" + templateName + '\'' +
                ", printTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(printTime)) +
                ", copies=" + copies +
                ", isPinned=" + isPinned +
                ", paperSize='" + paperSize + '\'' +
                '}';
    }
}
