/*
 * Exposes print-history operations as static calls that each build a new PrintRecordManager, and
 * with it a new PrintRecordDao, for the given context. Each wraps its work in a try block that
 * logs failures and returns a fallback such as false, null or an error string, or nothing, instead
 * of throwing. save inserts the record, copies the generated id back onto it, then runs cleanupOld
 * so unpinned history is trimmed to 100 rows. reprint hands the record to QuickReprintService, and
 * toJson turns a SmokeInfo into a JSON string.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.util.Log;

/**
 * 打印记录管理器
 * 提供打印记录的增删改查功能
 */
public class PrintRecordManager {
    
    public PrintRecordDao dao;
    
    public PrintRecordManager(Context context) {
        dao = new PrintRecordDao(context);
    }
    
    /**
     * 保存打印记录
     */
    public static void save(Context context, PrintRecord record) {
        try {
            PrintRecordManager manager = new PrintRecordManager(context);
            long id = manager.dao.insert(record);
            // The caller's object is updated in place; if the insert failed the id becomes -1.
            record.id = id;
            Log.d("PrintRecordManager", "保存打印记录成功: " + record.templateName + ", ID: " + id);
            
            // 保存后立即清理旧记录（非置顶保留最新100条）
            manager.cleanupOld();
        } catch (Exception e) {
            Log.e("PrintRecordManager", "保存打印记录失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 删除打印记录
     */
    public static boolean delete(Context context, long recordId) {
        try {
            PrintRecordManager manager = new PrintRecordManager(context);
            int result = manager.dao.deleteById(recordId);
            // Any positive row count is success; 0 means no row had that id.
            boolean success = result > 0;
            Log.d("PrintRecordManager", "删除打印记录: " + recordId + ", 成功: " + success);
            return success;
        } catch (Exception e) {
            Log.e("PrintRecordManager", "删除打印记录失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 切换置顶状态
     */
    public static boolean togglePinned(Context context, long recordId) {
        try {
            PrintRecordManager manager = new PrintRecordManager(context);
            boolean success = manager.dao.togglePinned(recordId);
            Log.d("PrintRecordManager", "切换置顶状态: " + recordId + ", 成功: " + success);
            return success;
        } catch (Exception e) {
            Log.e("PrintRecordManager", "切换置顶状态失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 重新打印记录
     */
    public static void reprint(Context context, PrintRecord record) {
        try {
            Log.d("PrintRecordManager", "开始重新打印: " + record.templateName);
            
            // 使用快速重新打印服务
            QuickReprintService.startReprint(context, record);
            
        } catch (Exception e) {
            Log.e("PrintRecordManager", "重新打印失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 获取统计信息
     */
    public static String getStatistics(Context context) {
        try {
            PrintRecordManager manager = new PrintRecordManager(context);
            int total = manager.dao.countAll();
            // The pinned count is derived rather than queried: 12 rows with 9 unpinned give 3
            // pinned.
            int pinned = total - manager.dao.countUnpinned();
            return String.format("总记录: %d, 置顶: %d", total, pinned);
        } catch (Exception e) {
            Log.e("PrintRecordManager", "获取统计信息失败: " + e.getMessage(), e);
            return "统计信息获取失败";
        }
    }
    
    /**
     * 清理旧记录：只保留最新的100条非置顶记录
     */
    public final void cleanupOld() {
        try {
            // total only feeds the log line; the decision uses the unpinned count.
            int total = dao.countAll();
            int unpinned = dao.countUnpinned();
            Log.d("PrintRecordManager", "当前记录总数: " + total + ", 非置顶记录: " + unpinned);
            
            // With 103 unpinned rows this trims the 3 oldest by print_time; at 100 or fewer
            // nothing runs, and pinned rows never count toward the limit.
            if (unpinned > 100) {
                int removed = dao.trimOldRecords(100);
                Log.d("PrintRecordManager", "清理了 " + removed + " 条旧记录");
            }
        } catch (Exception e) {
            Log.e("PrintRecordManager", "清理旧记录失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 将SmokeInfo对象转换为JSON字符串
     */
    public static String toJson(SmokeInfo smokeInfo) {
        try {
            // A null smokeInfo or a failing put is caught below and yields null, so callers must
            // handle a null result.
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("name", smokeInfo.getName());
            json.put("code", smokeInfo.getCode());
            json.put("price", smokeInfo.getPrice());
            // The key is origin even though the value comes from getMadeaddress, so readers of
            // this JSON look up origin.
            json.put("origin", smokeInfo.getMadeaddress());
            json.put("specification", smokeInfo.getSpecification());
            json.put("spell", smokeInfo.getSpell());
            return json.toString();
        } catch (Exception e) {
            Log.e("PrintRecordManager", "商品信息转JSON失败: " + e.getMessage(), e);
            return null;
        }
    }
}
