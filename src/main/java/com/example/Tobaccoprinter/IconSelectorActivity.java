/*
 * Lets the user browse image files bundled under the assets "logo" folder, grouped into categories
 * and optional sub-categories. onCreate wires the views and adapters, then a background task runs
 * scanIcons, which fills three shared structures: categoryNames, the ordered display list;
 * categoryIconMap, holding images lying directly in a category folder; and subCategoryMap, holding
 * each sub-folder's images found at any depth. When the scan ends, the category list is filled and
 * showCategory renders the first category. Choosing a category or a sub-category button swaps the
 * list the icon grid reads. Each grid cell decodes its bitmap on its own background task.
 */
package com.example.Tobaccoprinter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconSelectorActivity extends AppCompatActivity {
    public TextView backButton;
    public ListView categoryListView;
    public RecyclerView iconRecyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public LinearLayout subCategoryContainer; // 二级分类容器
    public HorizontalScrollView subCategoryScroll; // 二级分类滚动条

    public IconGridAdapter iconAdapter;
    public CategoryAdapter categoryAdapter;
    /**
     * Names are added in the order the scan first meets them, with no duplicates. The list is
     * written on the background thread and read on the UI thread only after the scan task
     * finishes.
     */
    public List<String> categoryNames = new ArrayList<>();
    /**
     * Besides per-folder images, the "通用图标" entry also collects loose image files lying directly
     * in "logo".
     */
    public Map<String, List<String>> categoryIconMap = new HashMap<>();
    // 二级分类映射：分类 -> 子分类 -> 图标列表
    public Map<String, Map<String, List<String>>> subCategoryMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_selector);

        // 初始化视图
        backButton = findViewById(R.id.backButton);
        categoryListView = findViewById(R.id.categoryListView);
        iconRecyclerView = findViewById(R.id.iconRecyclerView);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.emptyView);
        subCategoryContainer = findViewById(R.id.subCategoryContainer);
        subCategoryScroll = findViewById(R.id.subCategoryScroll);

        // 设置RecyclerView
        iconRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        iconAdapter = new IconGridAdapter();
        iconRecyclerView.setAdapter(iconAdapter);

        // 设置分类列表
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);

        // 点击事件
        backButton.setOnClickListener(new ActivityClickListener(this, 2));

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list adapter keeps its own copy of the names, so this bound keeps a tap from
                // indexing past categoryNames if the two ever differ in length.
                if (position < categoryNames.size()) {
                    String category = categoryNames.get(position);
                    showCategory(category);
                }
            }
        });

        // 加载图标资源（在后台线程执行）
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Any exception, including the IOException scanIcons rethrows, turns into
                    // false here and leads to the empty message.
                    scanIcons();
                    return true;
                } catch (Exception e) {
                    Log.e("IconSelectorActivity", "扫描图标目录失败", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                progressBar.setVisibility(View.GONE);
                // A failed scan and a scan that found nothing show the same message.
                if (success && !categoryNames.isEmpty()) {
                    // Clearing first keeps a repeated scan from listing categories twice.
                    categoryAdapter.clear();
                    categoryAdapter.addAll(categoryNames);
                    // 默认显示第一个分类
                    showCategory(categoryNames.get(0));
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("未找到图标资源");
                }
            }
        }.execute();
    }

    private void scanIcons() throws IOException {
        // 清空之前的数据
        categoryIconMap.clear();
        subCategoryMap.clear();
        categoryNames.clear();

        try {
            // 扫描assets/logo目录
            String logoPath = "logo";
            // Each entry under "logo" is a candidate category. Only a failure of this top-level
            // list reaches the outer catch.
            String[] folders = getAssets().list(logoPath);
            if (folders == null) {
                Log.d("IconSelectorActivity", "扫描完成，发现分类数量: " + categoryNames.size());
                return;
            }

            for (String folder : folders) {
                String folderPath = logoPath + "/" + folder;
                try {
                    // 检查是否是目录
                    String[] subFiles = getAssets().list(folderPath);
                    // An entry counts as a folder only when its own listing is non-empty. An empty
                    // folder is therefore treated like a file and, lacking an image extension, is
                    // skipped.
                    if (subFiles != null && subFiles.length > 0) {
                        // 是目录，作为分类
                        String categoryName = folder.toLowerCase();
                        // 将文件夹名称映射为中文分类名称
                        switch (categoryName) {
                            case "industry":
                            case "行业":
                                categoryName = "行业标识";
                                break;
                            case "business":
                            case "商业":
                                categoryName = "商业零售";
                                break;
                            case "bank":
                            case "银行":
                            case "banks":
                                categoryName = "银行";
                                break;
                            case "traffic":
                            case "transport":
                            case "交通":
                                categoryName = "交通";
                                break;
                            case "power":
                            case "电网":
                                categoryName = "电网";
                                break;
                            case "telecom":
                            case "运营商":
                                categoryName = "运营商";
                                break;
                            case "oil":
                            case "石油":
                                categoryName = "石油";
                                break;
                            case "cartoon":
                            case "卡通":
                                categoryName = "卡通漫画";
                                break;
                            case "office":
                            case "办公":
                                categoryName = "居家办公";
                                break;
                            case "general":
                            case "通用":
                                categoryName = "通用图标";
                                break;
                            default:
                                // 未知目录沿用原始文件夹名称
                                categoryName = folder;
                                break;
                        }
                        
                        // 扫描该目录下的子目录（二级分类）
                        Map<String, List<String>> subCategories = new HashMap<>();
                        List<String> directIcons = new ArrayList<>(); // 没有子目录的直接图标
                        scanAssetDirectory(folderPath, subCategories, directIcons);
                        
                        // 如果有子分类或直接图标，添加到分类中
                        if (!subCategories.isEmpty() || !directIcons.isEmpty()) {
                            // Several folder names can map to one label (for example "bank" and
                            // "banks" both become "银行"), so the check keeps the list unique.
                            if (!categoryNames.contains(categoryName)) {
                                categoryNames.add(categoryName);
                            }
                            if (!subCategories.isEmpty()) {
                                // When another folder already produced this label, sub-folders
                                // with the same name have their icon lists concatenated and new
                                // sub-folder names are added.
                                Map<String, List<String>> existingSubs = subCategoryMap.get(categoryName);
                                if (existingSubs == null) {
                                    subCategoryMap.put(categoryName, subCategories);
                                } else {
                                    for (Map.Entry<String, List<String>> entry : subCategories.entrySet()) {
                                        if (existingSubs.containsKey(entry.getKey())) {
                                            existingSubs.get(entry.getKey()).addAll(entry.getValue());
                                        } else {
                                            existingSubs.put(entry.getKey(), entry.getValue());
                                        }
                                    }
                                }
                            }
                            if (!directIcons.isEmpty()) {
                                // Direct icons from folders sharing a label are merged into one
                                // list in the same way.
                                if (categoryIconMap.containsKey(categoryName)) {
                                    categoryIconMap.get(categoryName).addAll(directIcons);
                                } else {
                                    categoryIconMap.put(categoryName, directIcons);
                                }
                            }
                            Log.d("IconSelectorActivity", "发现分类: " + categoryName + ", 子分类数量: " + subCategories.size() + ", 直接图标数量: " + directIcons.size());
                        }
                    } else {
                        // 是文件，直接添加到通用图标
                        if (isImageFile(folder)) {
                            // The category name and its list are created on first use only.
                            if (!categoryIconMap.containsKey("通用图标")) {
                                if (!categoryNames.contains("通用图标")) {
                                    categoryNames.add("通用图标");
                                }
                                categoryIconMap.put("通用图标", new ArrayList<>());
                            }
                            categoryIconMap.get("通用图标").add(folderPath);
                        }
                    }
                } catch (IOException e) {
                    // 如果list失败，可能是文件
                    if (isImageFile(folder)) {
                        if (!categoryIconMap.containsKey("通用图标")) {
                            if (!categoryNames.contains("通用图标")) {
                                categoryNames.add("通用图标");
                            }
                            categoryIconMap.put("通用图标", new ArrayList<>());
                        }
                        categoryIconMap.get("通用图标").add(folderPath);
                    }
                }
            }

            Log.d("IconSelectorActivity", "扫描完成，发现分类数量: " + categoryNames.size());
        } catch (IOException e) {
            Log.e("IconSelectorActivity", "无法访问assets/logo目录", e);
            throw e;
        }
    }
    
    /**
     * 扫描assets目录，分离子目录和直接图标文件
     * @param path 要扫描的路径
     * @param subCategories 输出参数：二级分类Map
     * @param directIcons 输出参数：直接图标列表
     */
    public final void scanAssetDirectory(String path, Map<String, List<String>> subCategories, List<String> directIcons) throws IOException {
        // Splits one folder level. Each sub-folder becomes a sub-category keyed by its bare name
        // and holding every image at any depth under it; images directly in path go to
        // directIcons. Stored values are full asset paths such as "logo/bank/a.png", which the
        // grid opens as-is.
        String[] files = getAssets().list(path);
        if (files == null) {
            return;
        }
        
        for (String file : files) {
            String filePath = path + "/" + file;
            // 检查是否是目录
            try {
                String[] subFiles = getAssets().list(filePath);
                if (subFiles != null && subFiles.length > 0) {
                    // 是目录，作为二级分类
                    List<String> subIcons = new ArrayList<>();
                    scanAssetDirectoryRecursive(filePath, subIcons);
                    // A sub-folder with no images anywhere below it gets no button.
                    if (!subIcons.isEmpty()) {
                        subCategories.put(file, subIcons);
                    }
                } else {
                    // 是文件，检查是否是图片
                    if (isImageFile(file)) {
                        directIcons.add(filePath);
                    }
                }
            } catch (IOException e) {
                // 如果list失败，可能是文件
                if (isImageFile(file)) {
                    directIcons.add(filePath);
                }
            }
        }
    }
    
    /**
     * 递归扫描assets目录（用于二级分类）
     */
    public final void scanAssetDirectoryRecursive(String path, List<String> iconList) throws IOException {
        // Walks depth-first and appends every image path found below path into iconList, in the
        // order the asset listing returns entries.
        String[] files = getAssets().list(path);
        if (files == null) {
            return;
        }
        
        for (String file : files) {
            String filePath = path + "/" + file;
            try {
                String[] subFiles = getAssets().list(filePath);
                if (subFiles != null && subFiles.length > 0) {
                    // 是目录，递归扫描
                    scanAssetDirectoryRecursive(filePath, iconList);
                } else {
                    // 是文件，检查是否图片
                    if (isImageFile(file)) {
                        iconList.add(filePath);
                    }
                }
            } catch (IOException e) {
                // 如果list失败，可能是文件
                if (isImageFile(file)) {
                    iconList.add(filePath);
                }
            }
        }
    }
    
    public final boolean isImageFile(String filename) {
        // The extension check ignores case: "A.PNG" matches, while "a.svg" and a name with no
        // extension do not.
        String lowerName = filename.toLowerCase();
        return lowerName.endsWith(".png") || lowerName.endsWith(".jpg") ||
               lowerName.endsWith(".jpeg") || lowerName.endsWith(".gif") ||
               lowerName.endsWith(".bmp") || lowerName.endsWith(".webp");
    }

    /**
     * 显示指定分类的图标
     */
    private void showCategory(String category) {
        // Sub-categories take priority. If the category has any, only its buttons and the first
        // sub-category's icons are shown, and its direct icons are not displayed.
        Map<String, List<String>> subCategories = subCategoryMap.get(category);
        List<String> directIcons = categoryIconMap.get(category);
        
        if (subCategories != null && !subCategories.isEmpty()) {
            // 有二级分类，显示二级分类选项
            subCategoryContainer.removeAllViews();
            subCategoryScroll.setVisibility(View.VISIBLE);
            
            // 创建二级分类按钮
            for (Map.Entry<String, List<String>> entry : subCategories.entrySet()) {
                String subCategoryName = entry.getKey();
                List<String> subIcons = entry.getValue();
                
                TextView subCategoryView = new TextView(this);
                subCategoryView.setText(subCategoryName);
                // setPadding and setMargins take pixels, while setTextSize(14) is in scaled
                // pixels.
                subCategoryView.setPadding(32, 16, 32, 16);
                subCategoryView.setTextSize(14);
                subCategoryView.setTextColor(0xFF666666);
                subCategoryView.setBackground(getResources().getDrawable(android.R.drawable.btn_default));
                subCategoryView.setClickable(true);
                subCategoryView.setFocusable(true);
                
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(8, 0, 8, 0);
                subCategoryView.setLayoutParams(params);
                
                // Each button carries its own name and icon list to SubCategoryClickListener.
                subCategoryView.setOnClickListener(new SubCategoryClickListener(this, subCategoryName, subIcons));
                subCategoryContainer.addView(subCategoryView);
            }
            
            // 默认显示第一个二级分类
            String firstSubCategory = subCategories.keySet().iterator().next();
            highlightSubCategory(firstSubCategory, subCategories.get(firstSubCategory));
        } else if (directIcons != null && !directIcons.isEmpty()) {
            // 有直接图标（没有二级分类），直接显示
            subCategoryScroll.setVisibility(View.GONE);
            subCategoryContainer.removeAllViews();
            // The grid reads the map's own list, not a copy.
            iconAdapter.icons = directIcons;
            iconAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            // 没有图标
            subCategoryScroll.setVisibility(View.GONE);
            subCategoryContainer.removeAllViews();
            iconAdapter.icons = new ArrayList<>();
            iconAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("该分类暂无图标");
        }
        
        // 更新分类选中状态
        categoryAdapter.selectedCategory = category;
        categoryAdapter.notifyDataSetChanged();
    }
    
    /**
     * 高亮二级分类并显示对应的图标
     */
    public final void highlightSubCategory(String subCategoryName, List<String> icons) {
        // 显示图标列表
        if (icons != null && !icons.isEmpty()) {
            // Swaps the grid's list, then restyles every button by comparing its text with
            // subCategoryName. Buttons are made in showCategory with the sub-folder name as their
            // text, and map keys are unique, so at most one button matches.
            iconAdapter.icons = icons;
            iconAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            iconAdapter.icons = new ArrayList<>();
            iconAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("该子分类暂无图标");
        }
        
        // 更新二级分类按钮的选中状态
        for (int i = 0; i < subCategoryContainer.getChildCount(); i++) {
            // The cast holds because showCategory adds only TextViews to this container.
            TextView child = (TextView) subCategoryContainer.getChildAt(i);
            if (child.getText().toString().equals(subCategoryName)) {
                child.setTextColor(0xFF1976D2); // 选中状态颜色
                child.setBackgroundColor(0xFFE1F5FE); // 选中背景色
            } else {
                child.setTextColor(0xFF666666); // 未选中状态颜色
                // Once highlighting runs, this flat transparent colour replaces the default button
                // drawable given at creation.
                child.setBackgroundColor(0x00000000); // 未选中背景色（透明）
            }
        }
    }

    /**
     * 分类列表适配器
     */
    public class CategoryAdapter extends ArrayAdapter<String> {
        /**
         * Null until showCategory first runs, so no row is highlighted before then.
         */
        public String selectedCategory = null;

        public CategoryAdapter() {
            // Holds its own list, filled from categoryNames on the UI thread once a scan
            // completes.
            super(IconSelectorActivity.this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only an absent one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            TextView textView = convertView.findViewById(android.R.id.text1);
            String category = getItem(position);
            textView.setText(category);

            // 设置样式
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(14);
            
            // 高亮选中的分类
            if (category != null && category.equals(selectedCategory)) {
                convertView.setBackgroundColor(Color.parseColor("#FFE1F5FE"));
                textView.setTextColor(Color.parseColor("#FF1976D2"));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(Color.parseColor("#FF333333"));
            }

            return convertView;
        }
    }

    /**
     * 图标网格适配器
     */
    public class IconGridAdapter extends RecyclerView.Adapter<IconGridAdapter.IconViewHolder> {
        /**
         * Replaced wholesale by showCategory and highlightSubCategory, followed by
         * notifyDataSetChanged.
         */
        public List<String> icons = new ArrayList<>();

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_icon_grid, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            // An asset-relative path as built by the scan methods, for example "logo/bank/a.png".
            String iconPath = icons.get(position);
            
            // 异步加载图标
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    try {
                        java.io.InputStream is = getAssets().open(iconPath);
                        // decodeStream yields null for data it cannot decode, which goes to the
                        // fallback image in the same way as an IOException.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        return bitmap;
                    } catch (IOException e) {
                        Log.e("IconSelectorActivity", "加载图标失败: " + iconPath, e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        holder.iconView.setImageBitmap(bitmap);
                    } else {
                        // The system gallery icon stands in for any icon that failed to load.
                        holder.iconView.setImageResource(android.R.drawable.ic_menu_gallery);
                    }
                }
            }.execute();
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }

        public class IconViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;

            public IconViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iconView);
                // Icon clicks are delegated to ActivityClickListener with this holder.
                itemView.setOnClickListener(new ActivityClickListener(this, 1));
            }
        }
    }
}
