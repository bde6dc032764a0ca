/*
 * Handles the save button on the binding screen. It writes the loaded template to the current
 * template path: JSON when the path ends in .json, binary otherwise. It then reports bound and
 * unbound counts in a dialog whose OK button closes the screen. Any exception is shown as a toast
 * and logged.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.utils.FileUtil;

import java.io.File;

class DataBindingSaveClickListener implements View.OnClickListener
{
    
    public final  DataBindingActivity activity;
    
    public DataBindingSaveClickListener(DataBindingActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onClick(View view){
        // Nothing is written when no template loaded.
        if (this.activity.template == null) {
            Toast.makeText(activity, "没有可保存的模板", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            // 数据绑定信息已经直接存储在元素对象中，无需额外保存
            if (activity.adapter != null) {
                // Bindings live on the element objects, so this branch only logs; the adapter
                // holds nothing extra to save.
                android.util.Log.d("DataBindingActivity", "应用数据绑定配置完成");
            }
            
            // A null path writes nothing and shows a toast instead.
            String templatePath = FileUtil.getCurrentTemplatePath(activity);
            if (templatePath != null) {
                File templateFile = new File(templatePath);
                
                // 根据文件扩展名选择保存格式
                if (templatePath.toLowerCase().endsWith(".json")) {
                    // JSON格式
                    activity.template.saveToJsonFile(templateFile);
                } else {
                    // 序列化格式
                    activity.template.saveToBinaryFile(templateFile);
                }
                
                // 统计绑定信息
                int boundCount = 0;
                // Counts elements whose hasDataBinding is true. Unbound equals the total minus
                // bound, so 5 elements with 3 bound reports 3 and 2.
                for (LabelElement element : activity.bindableElements) {
                    if (element.hasDataBinding()) {
                        boundCount++;
                    }
                }
                
                String message = String.format("数据绑定配置已保存！\n已绑定 %d 个元素，未绑定 %d 个元素", 
                    boundCount, activity.bindableElements.size() - boundCount);
                
                new AlertDialog.Builder(activity)
                    .setTitle("保存成功")
                    .setMessage(message)
                    .setPositiveButton("确定", new DataBindingSavedDialogListener(activity))
                    .show();
            } else {
                Toast.makeText(activity, "无法确定模板保存路径", Toast.LENGTH_SHORT).show();
            }
            
        } catch (Exception e) {
            // Concatenation turns a null exception message into the text "null".
            Toast.makeText(activity, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            android.util.Log.e("DataBindingActivity", "保存数据绑定配置失败", e);
        }
    }
}
