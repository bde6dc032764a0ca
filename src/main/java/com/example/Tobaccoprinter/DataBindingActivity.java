/*
 * Lets the user tie each text, barcode or QR code element of the current label template to a data
 * source field, or unbind it. onCreate loads the template from the path FileUtil gives, and falls
 * back to the first JSON template in the template directory. It keeps only the text, barcode and
 * QR code elements and hands them, with a copy of DataSourceManager's field list, to
 * DataBindingAdapter. Each row's spinner writes a new DataBinding into its element as soon as the
 * choice changes, so the loaded template's own element objects carry the edits. The back and save
 * buttons are handled by separate listener classes that are given this activity.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.DataBinding;
import com.example.Tobaccoprinter.model.DataSourceField;
import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.QRCodeElement;
import com.example.Tobaccoprinter.model.TextElement;
import com.example.Tobaccoprinter.utils.DataSourceManager;
import com.example.Tobaccoprinter.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据绑定Activity
 * 用于设置模板中文本、条码和二维码元素与数据库字段的绑定关系
 */
public class DataBindingActivity extends Activity
{
    public static final int ZERO_FLAG = 0;
    // UI组件
    public ListView listView;

    public Button saveButton;
    public Button backButton;
    /**
     * Shows either the template name with its count of bindable elements, or a notice that there
     * are none.
     */
    public TextView templateInfoText;
    
    // 数据
    public LabelTemplate template;
    public List<LabelElement> bindableElements; // 可绑定的元素列表
    public List<DataSourceField> dataSourceFields; // 数据源字段列表
    /**
     * Created only when at least one bindable element exists; otherwise it stays null.
     */
    public DataBindingAdapter adapter;
    
    /**
     * 数据绑定适配器
     */
    public static class DataBindingAdapter extends BaseAdapter
    {
        public static final int ZERO_FLAG = 0;
        public Activity activity;
        public List<LabelElement> elements;
        public List<DataSourceField> dataSourceFields;
        /**
         * Spinner entries shared by every row. Position 0 is the unbind entry and position i is
         * the label of field i-1, so with fields A and B the list reads unbind, A, B.
         */
        public List<String> spinnerItems;
        
        /**
         * Holds the element and field lists by reference. spinnerItems is built once here from the
         * fields' display labels, in field order, and is not rebuilt later.
         */
        public DataBindingAdapter(Activity activity, List<LabelElement> elements, List<DataSourceField> fields)
        {
            this.activity = activity;
            this.elements = elements;
            this.dataSourceFields = fields;
            
            // 构建Spinner选项列表
            spinnerItems = new ArrayList<>();
            spinnerItems.add("不关联"); // 第一个选项：解除绑定
            for (DataSourceField field : fields) {
                spinnerItems.add(field.getDisplayLabel());
            }
        }
        
        @Override
        public int getCount()
        {
            // One row per bindable element, in template order.
            return elements.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return elements.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            
            // Rows are recycled. A new view is inflated and its child views are cached in a
            // ViewHolder only when convertView is null; a recycled view reuses the holder stored
            // in its tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_data_binding, parent, false);
                holder = new ViewHolder();
                holder.indexText = convertView.findViewById(R.id.index_text);
                holder.typeText = convertView.findViewById(R.id.type_text);
                holder.contentText = convertView.findViewById(R.id.content_text);
                holder.bindingSpinner = convertView.findViewById(R.id.binding_spinner);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            LabelElement element = elements.get(position);
            
            // 设置序号
            holder.indexText.setText("元素 " + (position + 1));
            
            // 设置类型
            String typeName = "未知";
            // Any element type other than these three keeps the 未知 label.
            if (element instanceof TextElement) {
                typeName = "文本";
            } else if (element instanceof BarcodeElement) {
                typeName = "条码";
            } else if (element instanceof QRCodeElement) {
                typeName = "二维码";
            }
            holder.typeText.setText(typeName);
            
            // 设置内容
            String content = "";
            // Long content is cut to its first 10 characters plus an ellipsis, so a 12-character
            // text ABCDEFGHIJKL shows as ABCDEFGHIJ... Null content is passed to setText as it is.
            if (element instanceof TextElement) {
                content = ((TextElement) element).getText();
                if (content != null && content.length() > 10) {
                    content = content.substring(0, 10) + "...";
                }
            } else if (element instanceof BarcodeElement) {
                content = ((BarcodeElement) element).getContent();
                if (content != null && content.length() > 10) {
                    content = content.substring(0, 10) + "...";
                }
            } else if (element instanceof QRCodeElement) {
                content = ((QRCodeElement) element).getContent();
                if (content != null && content.length() > 10) {
                    content = content.substring(0, 10) + "...";
                }
            }
            holder.contentText.setText(content);
            
            // 设置Spinner
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.bindingSpinner.setAdapter(spinnerAdapter);
            
            // 设置当前选择
            int selectedIndex = 0; // 默认选择"不关联"
            // The stored binding is matched against fields by getKey. If no field matches, or
            // there is no binding, the row shows index 0, the unbind entry.
            if (element.hasDataBinding() && element.getDataBinding() != null && 
                element.getDataBinding().getSourceField() != null) {
                // 查找对应的字段位置
                String sourceField = element.getDataBinding().getSourceField();
                for (int i = 0; i < dataSourceFields.size(); i++) {
                    // If several fields share a key, the first one in list order is selected.
                    if (dataSourceFields.get(i).getKey().equals(sourceField)) {
                        selectedIndex = i + 1; // +1因为第一个是"不关联"选项
                        break;
                    }
                }
            }
            // The selection is set from the stored binding. The first report of that index by
            // onItemSelected is ignored, so the stored binding is kept as it is.
            holder.bindingSpinner.setSelection(selectedIndex);
            
            // 设置Spinner选择监听器
            final int finalPosition = position;
            // These are copied into finals for the anonymous listener. Each getView call installs
            // a new listener, so a recycled spinner acts only for the row it was last bound to.
            final int initialIndex = selectedIndex;
            holder.bindingSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                private boolean initialSelection = true;

                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int selectedPosition, long id) {
                    // The flag is fresh for each listener. When the first report differs from
                    // initialIndex, it is treated as a real choice and falls through to the update
                    // below.
                    if (initialSelection) {
                        initialSelection = false;
                        if (selectedPosition == initialIndex) {
                            return;
                        }
                    }
                    // Skips the update when the captured position no longer fits the element list.
                    if (finalPosition >= 0 && finalPosition < elements.size()) {
                        LabelElement targetElement = elements.get(finalPosition);
                        
                        // Index 0 stores a disabled binding with source type NONE and empty
                        // strings for both text arguments.
                        if (selectedPosition == 0) {
                            // 选择"不关联" - 解除绑定
                            DataBinding binding = new DataBinding(
                                false,
                                DataBinding.SourceType.NONE,
                                "",
                                ""
                            );
                            // setDataBinding replaces the element's binding object, so the change
                            // shows in the loaded template at once. Nothing is written to disk
                            // here.
                            targetElement.setDataBinding(binding);
                        } else {
                            // 选择具体的数据源字段
                            int fieldIndex = selectedPosition - 1;
                            if (fieldIndex >= 0 && fieldIndex < dataSourceFields.size()) {
                                DataSourceField selectedField = dataSourceFields.get(fieldIndex);
                                // Only the field key (getKey) is stored. The label shown in the
                                // spinner is not saved.
                                DataBinding binding = new DataBinding(
                                    true,
                                    DataBinding.SourceType.DATABASE,
                                    selectedField.getKey(),
                                    ""
                                );
                                targetElement.setDataBinding(binding);
                            }
                        }
                    }
                }
                
                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                    // 不需要处理
                }
            });
            
            return convertView;
        }
        
        public static class ViewHolder
        {
            public TextView indexText;
            public TextView typeText;
            public TextView contentText;
            public Spinner bindingSpinner;
        }
    }
    
    /**
     * Order matters: the views are looked up first, then the field list is copied, the template is
     * loaded and the bindable elements are filtered. Only after that are the adapter and the
     * button listeners set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_data_binding);
        
        // 初始化UI组件
        listView = findViewById(R.id.list_view);
        saveButton = findViewById(R.id.save_button);
        backButton = findViewById(R.id.back_button);
        templateInfoText = findViewById(R.id.template_info_text);
        
        // 获取数据源字段列表
        dataSourceFields = new ArrayList<>(DataSourceManager.dataSourceFields);
    
        // 加载当前模板
        try {
            // 添加调试信息
            android.util.Log.d("DataBindingActivity", "=== 调试路径信息 ===");
            android.util.Log.d("DataBindingActivity", "应用私有文件目录: " + getFilesDir().getAbsolutePath());
            android.util.Log.d("DataBindingActivity", "应用内部存储目录: " + getDir("templates", Context.MODE_PRIVATE).getAbsolutePath());
            
            // The stored current-template path decides which loader runs. A null path, or a path
            // to a file that does not exist, goes to loadDefaultTemplate instead.
            String templatePath = FileUtil.getCurrentTemplatePath(this);
            android.util.Log.d("DataBindingActivity", "获取到的模板路径: " + templatePath);
            
            if (templatePath != null && new File(templatePath).exists()) {
                // 使用文件路径加载模板
                File templateFile = new File(templatePath);
                
                // 检查文件格式并使用相应的加载方法
                if (templatePath.toLowerCase().endsWith(".json")) {
                    // JSON格式文件
                    android.util.Log.d("DataBindingActivity", "检测到JSON文件，使用loadFromJsonFile方法");
                    // A path ending in .json, in any letter case, is read as JSON. Every other
                    // extension is read as a binary serialized template.
                    template = LabelTemplate.loadFromJsonFile(templateFile);
                } else {
                    // 序列化格式文件
                    android.util.Log.d("DataBindingActivity", "检测到序列化文件，使用loadFromFile方法");
                    template = LabelTemplate.loadFromBinaryFile(templateFile);
                }
                
                android.util.Log.d("DataBindingActivity", "成功加载模板: " + templatePath);
                // A load that returns null is only logged. Unlike a missing file or a thrown
                // exception, it does not fall back to the default template.
                if (template != null) {
                    android.util.Log.d("DataBindingActivity", "模板名称: " + template.getTemplateName());
                    android.util.Log.d("DataBindingActivity", "模板代码: " + template.getTemplateCode());
                    android.util.Log.d("DataBindingActivity", "模板元素数量: " + (template.getElements() != null ? template.getElements().size() : 0));
                } else {
                    android.util.Log.w("DataBindingActivity", "加载的模板为null");
                }
            } else {
                android.util.Log.w("DataBindingActivity", "未找到当前模板文件: " + templatePath);
                // 如果没有找到模板文件，尝试加载默认模板
                loadDefaultTemplate();
            }
        } catch (Exception e) {
            // Any exception from the path lookup or the JSON or binary read is logged, and the
            // default template is tried in its place.
            android.util.Log.e("DataBindingActivity", "加载模板失败", e);
            // 加载默认模板
            loadDefaultTemplate();
        }
        
        // 过滤可绑定的元素（文本、条码和二维码元素）
        bindableElements = new ArrayList<>();
        // A null template and a null element list both leave bindableElements empty, which the
        // check below turns into the no-elements notice.
        if (template == null) {
            android.util.Log.w("DataBindingActivity", "当前模板为null");
        } else if (template.getElements() != null) {
            android.util.Log.d("DataBindingActivity", "开始提取可绑定元素，总元素数: " + template.getElements().size());
            
            for (LabelElement element : template.getElements()) {
                android.util.Log.d("DataBindingActivity", "检查元素类型: " + element.getClass().getSimpleName());
                
                // Only text, barcode and QR code elements can be bound. Other element types are
                // left out of this list but stay in the template.
                if (element instanceof TextElement || element instanceof BarcodeElement || element instanceof QRCodeElement) {
                    bindableElements.add(element);
                    android.util.Log.d("DataBindingActivity", "添加可绑定元素: " + element.getClass().getSimpleName());
                }
            }
            
            android.util.Log.d("DataBindingActivity", "提取到 " + bindableElements.size() + " 个可绑定元素");
        } else {
            android.util.Log.w("DataBindingActivity", "模板元素列表为null");
        }
        
        // An empty list disables saving, shows a notice and leaves listView without an adapter.
        if (bindableElements == null || bindableElements.size() <= 0) {
            templateInfoText.setText("当前模板没有可绑定的元素");
            saveButton.setEnabled(false);
        } else {
            // 初始化适配器
            adapter = new DataBindingAdapter(this, bindableElements, dataSourceFields);
            // For a template named X with three bindable elements, the header then reads 模板：X
            // (共3个可绑定元素).
            listView.setAdapter(adapter);
            
            // 更新模板信息
            templateInfoText.setText(String.format("模板：%s (共%d个可绑定元素)", 
                template != null ? template.getTemplateName() : "未知", bindableElements.size()));
        }
        
        // 返回按钮
        backButton.setOnClickListener(new DataBindingBackClickListener(this));
        
        // 保存按钮
        saveButton.setOnClickListener(new DataBindingSaveClickListener(this));
    }
    
    /**
     * 加载默认模板
     */
    public final void loadDefaultTemplate()
    {
        try {
            // 尝试从模板目录加载第一个可用的模板
            File templateDir = new File(FileUtil.getTemplateDirectory());
            if (templateDir.exists() && templateDir.isDirectory()) {
                // Takes the first file the JSON filter accepts in the template directory.
                // File.listFiles gives no guaranteed order, so which file comes first can vary.
                // The null check covers a listing that fails.
                File[] jsonFiles = templateDir.listFiles(TemplateFileFilter.jsonFilter);
                if (jsonFiles != null && jsonFiles.length > 0) {
                    template = LabelTemplate.loadFromJsonFile(jsonFiles[0]);
                    android.util.Log.d("DataBindingActivity", "加载默认模板: " + jsonFiles[0].getName());
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and template keeps its earlier value, which may be null.
            android.util.Log.e("DataBindingActivity", "加载默认模板失败", e);
        }
    }
}
