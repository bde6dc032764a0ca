/*
 * Shows the app's cloud-origin templates as a category tree beside a card list. It filters the
 * manifest entries from TobaccoPrinterApplication down to the cloud origins, builds
 * CategoryHierarchyManager nodes from their slash-separated display category paths, and shows the
 * first top-level category by default. Category clicks, search text, programmatic queries and QR
 * scans all replace what the card list shows; search and QR matching always look through every
 * cloud template, not only the selected category. Card actions and syncs call CloudTemplateManager
 * or TemplateSyncManager with callback objects, which reach back through the static bridge methods
 * and the single shared progress dialog.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.Tobaccoprinter.adapter.HierarchicalCategoryAdapter;
import com.example.Tobaccoprinter.adapter.TemplateCardAdapter;
import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;
import com.example.Tobaccoprinter.cloudtemplate.TemplateSyncManager;
import com.example.Tobaccoprinter.manager.CategoryHierarchyManager;
import com.example.Tobaccoprinter.manager.LocalTemplateManifestManager;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.example.Tobaccoprinter.utils.CloudTemplateDebugger;
import com.example.Tobaccoprinter.utils.NetworkUtils;
import com.normefen.LeYinPrint.CaptureActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Receives category clicks from HierarchicalCategoryAdapter, and card clicks and card actions from
 * TemplateCardAdapter, because each adapter is constructed with this fragment as its listener.
 */
public class IndustryTemplatesFragment extends Fragment
    implements HierarchicalCategoryAdapter.OnCategoryClickListener,
               TemplateCardAdapter.OnTemplateClickListener,
               TemplateCardAdapter.OnTemplateActionListener {

    /** 日志标签，用于在Logcat中识别来源 */
    private static final String TAG = "IndustryTemplatesFrag";

    /**
     * 分类层级管理器
     * Category hierarchy manager
     */
    private CategoryHierarchyManager hierarchyManager;
    
    /**
     * 分类层级适配器
     * Category hierarchy adapter for tree-style display of categories
     */
    private HierarchicalCategoryAdapter categoryAdapter;
    /**
     * Holds the card list; its entries are replaced by category selection, search, QR results and
     * the empty or error states.
     */
    private TemplateCardAdapter templateCardAdapter;
    /**
     * Read from the static field on TobaccoPrinterApplication; it stays null when the hosting
     * application is another type, and loadData retries the lookup before giving up.
     */
    private LocalTemplateManifestManager manifestManager;
    /**
     * Stays null when initializeManagers finds no TobaccoPrinterApplication; every cloud action
     * checks it and shows a toast instead.
     */
    private CloudTemplateManager cloudTemplateManager;
    /**
     * Null under the same condition, in which case auto-sync is skipped and pull-to-refresh only
     * stops its spinner.
     */
    private TemplateSyncManager syncManager;
    /**
     * Replaced as a whole by each loadData call; search and QR lookups scan this full list
     * whatever category is selected.
     */
    private List<TemplateManifestEntry> allCloudTemplates = new ArrayList<>();
    /**
     * Copy of the list last shown by category or show-all; the search path leaves it unchanged.
     */
    private List<TemplateManifestEntry> filteredTemplates = new ArrayList<>();
    
    // 分类层级管理相关
    private CategoryHierarchyManager.CategoryNode currentSelectedCategory = null;

    // UI Elements
    private RecyclerView categoriesRecyclerView;
    private RecyclerView templatesRecyclerView;
    private EditText searchEditText;
    private LinearLayout scanQRButton;
    /**
     * May be null if the layout lacks it, so each use is null-checked.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    
    // Progress dialog for sync operations
    private android.app.ProgressDialog progressDialog;
    
    // QR Code scan request code
    private static final int REQUEST_CODE_SCAN_QR = 1001;

    /**
     * Scan results arrive here because startQRCodeScan launches the scanner from this fragment
     * with REQUEST_CODE_SCAN_QR.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN_QR) {
            // Only REQUEST_CODE_SCAN_QR results are handled here, and only when the scan returned
            // its result code 500 with data.
            if (resultCode == 500 && data != null) {
                // Get scanned content from CaptureActivity
                String scannedContent = data.getStringExtra("str_value");
                // "str_value" is the extra key read from CaptureActivity. A null or blank result only
                // shows a toast. A cancelled scan, or one with no data, is ignored without a
                // message.
                if (scannedContent != null && !scannedContent.trim().isEmpty()) {
                    Log.d(TAG, "QR code scanned: " + scannedContent);
                    
                    // Try to parse and find matching template
                    handleScannedQRCode(scannedContent.trim());
                } else {
                    // Reached only for a result code of 500 that carries data but has a missing or
                    // whitespace-only value.
                    Toast.makeText(getContext(), "扫描失败或内容为空", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The order matters: views must exist before setupUI attaches adapters, managers must exist
     * before loadData and the sync check, and adapters must exist before loadData pushes
     * categories and cards into them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_industry_templates, container, false);
        
        initializeViews(view);
        initializeManagers();
        setupUI();
        loadData();
        // Runs every time the view is created, so re-creating the view starts another auto-sync
        // when the network is up.
        checkForUpdatesIfNeeded();
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Fragment resumed");
    }

    @Override
    public void onDestroy() {
        // Dismisses before dropping the reference so the dialog window is not left attached to a
        // dying activity.
        hideProgressDialog();
        progressDialog = null;
        super.onDestroy();
        Log.d(TAG, "Fragment destroyed");
    }

    private void initializeViews(View view) {
        categoriesRecyclerView = view.findViewById(R.id.rv_categories);
        templatesRecyclerView = view.findViewById(R.id.rv_templates);
        searchEditText = view.findViewById(R.id.et_search);
        scanQRButton = view.findViewById(R.id.btn_scan_qr);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
    }

    private void initializeManagers() {
        // All three managers are set only inside this check; any other application type leaves
        // them null and the later null checks take over.
        if (getActivity() != null && getActivity().getApplication() instanceof TobaccoPrinterApplication) {
            TobaccoPrinterApplication app = (TobaccoPrinterApplication) getActivity().getApplication();
            // Taken from the static field, not from the app instance; CloudTemplateManager and
            // TemplateSyncManager are fresh per view, while the manifest manager is shared.
            manifestManager = TobaccoPrinterApplication.manifestManager;
            cloudTemplateManager = new CloudTemplateManager(getContext());
            syncManager = new TemplateSyncManager(getContext(), manifestManager);
        }
    }

    private void setupUI() {
        setupCategoriesRecyclerView();
        setupTemplatesRecyclerView();
        setupSearchFunctionality();
        setupScanFunctionality();
        setupSwipeRefresh();
    }

    private void setupCategoriesRecyclerView() {
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this makes onCategoryClick the receiver of row clicks.
        categoryAdapter = new HierarchicalCategoryAdapter(getContext(), this);
        categoriesRecyclerView.setAdapter(categoryAdapter);
    }

    private void setupTemplatesRecyclerView() {
        templatesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; loadData fills it once the category tree is built.
        templateCardAdapter = new TemplateCardAdapter(getContext(), new ArrayList<>(), this);
        templatesRecyclerView.setAdapter(templateCardAdapter);
    }

    private void setupSearchFunctionality() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for typing and for this fragment's own setText calls, so clearing the box
                // in onCategoryClick also runs performSearch with an empty query.
                String query = s.toString().trim();
                performSearch(query);
            }
        });
    }

    private void setupScanFunctionality() {
        // The listener is built around this fragment; onScanButtonClick below is a static route
        // into the private startQRCodeScan.
        scanQRButton.setOnClickListener(new ActivityClickListener(this, 3));
    }

    /**
     * Being a member of this class lets a static method reach the private startQRCodeScan while
     * taking the fragment as a plain argument.
     */
    static void onScanButtonClick(IndustryTemplatesFragment fragment, View view) {
        fragment.startQRCodeScan();
    }

    private void setupSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            // The refresh listener holds this fragment; onSwipeRefresh below is the static route
            // into the private forceRefreshCloudTemplates.
            swipeRefreshLayout.setOnRefreshListener(new ViewCallbacks(this));
        }
    }

    static void onSwipeRefresh(IndustryTemplatesFragment fragment) {
        fragment.forceRefreshCloudTemplates();
    }

    /**
     * Reads the shared manifest, keeps the cloud-origin entries, and either clears both lists or
     * rebuilds the category tree; it runs on view creation and again when the user taps "查看" in
     * the update dialog.
     */
    private void loadData() {
        Log.d(TAG, "Loading cloud templates data...");
        
        // Get templates from manifest (cloud templates have specific origins)
        if (manifestManager == null) {
            // Try to get from application
            if (getActivity() != null && getActivity().getApplication() instanceof TobaccoPrinterApplication) {
                TobaccoPrinterApplication app = (TobaccoPrinterApplication) getActivity().getApplication();
                manifestManager = TobaccoPrinterApplication.manifestManager;
            } else {
                Log.e(TAG, "Could not get LocalTemplateManifestManager instance from Application.");
                showErrorState("初始化模板管理器失败");
                return;
            }
        }
    
        // A null result is treated as an empty manifest, which ends in the empty state.
        List<TemplateManifestEntry> allEntries = manifestManager.getEntries();
        
        if (allEntries == null) {
            Log.e(TAG, "manifestManager.getAllEntries() returned null");
            allEntries = new ArrayList<>(); // Ensure we have a list to avoid NullPointerException
        }
        
        // The stream below keeps only entries whose origin is exactly "cloud_preset" or
        // "cloud_downloaded"; a null origin fails both equals checks and is dropped.
        Log.d(TAG, "Loaded " + allEntries.size() + " total templates from manifest.");
        
        // Filter for cloud templates only (templates that came from cloud sync)
        allCloudTemplates = allEntries.stream()
                .filter(entry -> "cloud_preset".equals(entry.getOrigin())
                        || "cloud_downloaded".equals(entry.getOrigin()))
                .collect(Collectors.toList());
                
        Log.d(TAG, "Filtered to " + allCloudTemplates.size() + " cloud templates.");
        
        // An empty result clears both lists instead of building an empty tree.
        if (allCloudTemplates.isEmpty()) {
            showEmptyState();
        } else {
            buildCategoryHierarchy();
        }
    }

    /**
     * 构建分类层级结构
     * Build category hierarchy and display tree structure
     */
    private void buildCategoryHierarchy() {
        // Rebuilds the whole tree on every call from allCloudTemplates, then selects the first
        // top-level node.
        Log.d(TAG, "Building category hierarchy...");
        
        // 初始化分类层级管理器
        if (hierarchyManager == null) {
            // Created once and reused, so its maps must be cleared before each rebuild.
            hierarchyManager = new CategoryHierarchyManager();
        }
        
        // 构建层级结构
        Log.d("CategoryHierarchyMgr", "Building category hierarchy from " + allCloudTemplates.size() + " templates");
        // Without clearing root children and the path map, a second loadData after a refresh would
        // keep stale nodes and append every template to its node a second time.
        hierarchyManager.rootNode.children.clear();
        hierarchyManager.nodesByPath.clear();

        // 收集所有分类路径及其上级路径
        Set<String> categoryPaths = new LinkedHashSet<>();
        // For a path "Food/Snacks/Chips" the set receives "Food/Snacks/Chips", then "Food" and
        // "Food/Snacks"; the inner loop stops one part early so the full path is not added twice.
        // The LinkedHashSet drops repeats and keeps first-seen order.
        for (TemplateManifestEntry entry : allCloudTemplates) {
            String category = entry.getDisplayCategoryPath();
            if (category != null && !category.trim().isEmpty()) {
                categoryPaths.add(category.trim());
                // A path with no slash yields one part, so the inner loop adds no ancestors.
                String[] parts = category.trim().split("/");
                StringBuilder parentPath = new StringBuilder();
                for (int i = 0; i < parts.length - 1; i++) {
                    if (i > 0) {
                        parentPath.append("/");
                    }
                    parentPath.append(parts[i]);
                    categoryPaths.add(parentPath.toString());
                }
            }
        }
        Log.d("CategoryHierarchyMgr", "Found " + categoryPaths.size() + " unique category paths: " + categoryPaths);

        for (String path : categoryPaths) {
            // Each distinct path, ancestors included, gets its node before any template is
            // attached.
            hierarchyManager.findOrCreateNode(path);
        }

        // 将模板挂到对应的分类节点下
        for (TemplateManifestEntry entry : allCloudTemplates) {
            String category = entry.getDisplayCategoryPath();
            if (category != null && !category.trim().isEmpty()) {
                // Looks up the trimmed full path, so a template hangs only on its own node and not
                // on its ancestors; entries with a blank category attach nowhere, but remain
                // searchable.
                CategoryHierarchyManager.CategoryNode node = hierarchyManager.nodesByPath.get(category.trim());
                if (node != null) {
                    node.templates.add(entry);
                } else {
                    Log.w("CategoryHierarchyMgr", "No node found for template category: " + category);
                }
            }
        }
        Log.d("CategoryHierarchyMgr",
                "Category hierarchy built successfully with " + hierarchyManager.nodesByPath.size() + " nodes");

        Log.d("CategoryHierarchyMgr", "=== Category Hierarchy ===");
        // Logs each top-level subtree through logTree, starting with an empty indent.
        for (CategoryHierarchyManager.CategoryNode node : hierarchyManager.rootNode.children) {
            hierarchyManager.logTree(node, "");
        }
        Log.d("CategoryHierarchyMgr", "=== End Hierarchy ===");
        
        // 获取顶层分类节点
        List<CategoryHierarchyManager.CategoryNode> topLevelNodes = new ArrayList<>(hierarchyManager.rootNode.children);
        
        // Copying root children gives the adapter its own list, separate from the manager's.
        Log.d(TAG, "Found " + topLevelNodes.size() + " top-level categories");
        
        // 更新分类适配器
        if (categoryAdapter != null) {
            // The adapter receives only top-level nodes; deeper levels come from the nodes
            // themselves.
            categoryAdapter.setCategories(topLevelNodes);
        }
        
        // 默认选中第一个分类并显示其模板
        if (!topLevelNodes.isEmpty()) {
            // The first top-level node in the manager's child order becomes the default selection,
            // and its templates fill the card list.
            CategoryHierarchyManager.CategoryNode firstCategory = topLevelNodes.get(0);
            showTemplatesForCategory(firstCategory);
            
            // 在适配器中选中第一个分类
            if (categoryAdapter != null) {
                // The selection index is written directly, so the previous row and row 0 are both
                // refreshed to move the highlight; -1 means no previous selection.
                int previousPosition = categoryAdapter.selectedPosition;
                categoryAdapter.selectedPosition = 0;
                if (previousPosition != -1) {
                    categoryAdapter.notifyItemChanged(previousPosition);
                }
                if (categoryAdapter.selectedPosition != -1) {
                    categoryAdapter.notifyItemChanged(categoryAdapter.selectedPosition);
                }
            }
        } else {
            // 没有分类时显示空状态
            showEmptyState();
        }
        
        // Logs the total node count next to the top-level count for comparing the tree's shape.
        Log.d(TAG, "Category hierarchy setup completed. "
                + "Total categories: " + hierarchyManager.nodesByPath.size()
                + ", Top-level categories: " + hierarchyManager.rootNode.children.size());
    }

    /**
     * 显示指定分类的模板
     * Show templates for the specified category node (including children)
     * 
     * @param categoryNode 选中的分类节点
     */
    private void showTemplatesForCategory(CategoryHierarchyManager.CategoryNode categoryNode) {
        // A null node leaves the current cards and selection untouched.
        if (categoryNode == null) {
            Log.w(TAG, "Category node is null");
            return;
        }
        
        // 记录当前选中的分类
        this.currentSelectedCategory = categoryNode;
        
        // 使用层级分类管理器获取递归模板列表（包括子分类）
        List<TemplateManifestEntry> categoryTemplates = new ArrayList<>();
        // Resolving by fullPath instead of using the passed node means a node kept from before a
        // rebuild still finds the fresh node with the same path; if that path no longer exists the
        // card list is cleared.
        CategoryHierarchyManager.CategoryNode storedNode = hierarchyManager.nodesByPath.get(categoryNode.fullPath);
        if (storedNode != null) {
            hierarchyManager.collectTemplates(storedNode, categoryTemplates);
        }
        
        Log.d(TAG, "Showing " + categoryTemplates.size() + " templates for category: " + categoryNode.fullPath);
        
        // 更新模板显示
        if (templateCardAdapter != null) {
            // The card list shows the templates gathered by collectTemplates for the stored node.
            templateCardAdapter.setEntries(categoryTemplates);
        }
        
        // 更新过滤后的模板列表（用于搜索）
        filteredTemplates = new ArrayList<>(categoryTemplates);
        
        if (categoryTemplates.isEmpty()) {
            Log.d(TAG, "No templates found in category: " + categoryNode.fullPath);
        }
    }

    /**
     * 显示所有模板（保留原有功能用于搜索）
     * Show all templates (kept for search filtering)
     */
    private void showAllTemplates() {
        // 显示所有云端模板
        if (templateCardAdapter != null) {
            // Used when no category has been selected yet and the search box is emptied.
            templateCardAdapter.setEntries(allCloudTemplates);
        }
        
        // 更新过滤后的模板列表
        filteredTemplates = new ArrayList<>(allCloudTemplates);
    }

    /**
     * An empty query restores the selected category's cards, or all cloud templates when none is
     * selected; any other query searches the full cloud list and ignores the selected category.
     */
    private void performSearch(String query) {
        String currentTaskQuery = query;
        if (currentTaskQuery.isEmpty()) {
            // 如果搜索为空，显示当前选中分类的模板
            if (currentSelectedCategory != null) {
                showTemplatesForCategory(currentSelectedCategory);
            } else {
                showAllTemplates();
            }
            return;
        }
        
        Log.d(TAG, "Performing search with query: " + currentTaskQuery);
        
        // 搜索模板
        List<TemplateManifestEntry> searchResults = searchTemplates(currentTaskQuery);
        
        // 更新RecyclerView显示搜索结果
        if (templateCardAdapter != null) {
            templateCardAdapter.setEntries(searchResults);
        }
        
        // An empty result posts a no-results runnable to the main looper with a 100 ms delay
        // instead of showing the toast here.
        Log.d(TAG, "Search found " + searchResults.size() + " templates");
        
        // Show no results feedback when search is empty
        if (searchResults.isEmpty()) {
            // Use Handler to ensure this runs on UI thread
            new Handler(Looper.getMainLooper()).postDelayed(new DeferredTaskRunnable(this, 3), 100);
        }
    }

    /**
     * Checks context and isAdded because it runs after a delay, when the fragment may already be
     * detached.
     */
    static void showNoResultsToast(IndustryTemplatesFragment fragment) {
        if (fragment.getContext() != null && fragment.isAdded()) {
            Toast.makeText(fragment.getContext(), "未找到匹配的模板", Toast.LENGTH_LONG).show();
            Log.d(TAG, "Displayed 'no templates found' toast");
        }
    }

    /**
     * Matches case-insensitively on name, on the truncated size text, or on template code; for
     * example a 40.7 by 30.2 mm template becomes "40x30", so queries "40x" or "0x3" match it.
     * Sizes with a zero or negative side never size-match.
     */
    private List<TemplateManifestEntry> searchTemplates(String query) {
        final String lowerCaseQuery = query.toLowerCase();
        return allCloudTemplates.stream()
                .filter(entry -> {
                    boolean nameMatch = entry.getName() != null && entry.getName().toLowerCase().contains(lowerCaseQuery);

                    boolean sizeMatch = false;
                    if (entry.getTemplateWidthMm() > 0 && entry.getTemplateHeightMm() > 0) {
                        // The int casts drop the fractional millimetres, so 40.9 becomes 40 in the
                        // text.
                        String dimension = ((int) entry.getTemplateWidthMm()) + "x" + ((int) entry.getTemplateHeightMm());
                        sizeMatch = dimension.toLowerCase().contains(lowerCaseQuery);
                    }

                    boolean codeMatch = entry.getTemplateCode() != null && entry.getTemplateCode().toLowerCase().contains(lowerCaseQuery);
                    return nameMatch || sizeMatch || codeMatch;
                })
                .collect(Collectors.toList());
    }

    /**
     * 处理分类点击事件
     * Handle category click event from HierarchicalCategoryAdapter
     * 
     * @param categoryDisplayItem 被点击的分类显示项
     * @param position 分类在列表中的位置
     */
    @Override
    public void onCategoryClick(HierarchicalCategoryAdapter.CategoryDisplayItem categoryDisplayItem, int position) {
        // 从CategoryDisplayItem中获取对应的CategoryNode
        CategoryHierarchyManager.CategoryNode categoryNode = categoryDisplayItem.node;
        // Records the selection before clearing the search box, so the text watcher's empty-query
        // branch already shows this category's cards.
        Log.d(TAG, "Category clicked: " + categoryNode.name + " (" + categoryNode.fullPath + ")");
        
        // 记录当前选中的分类（清空搜索框时会用到）
        this.currentSelectedCategory = categoryNode;
        
        // 清空搜索框
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        
        // 显示选中分类的模板
        showTemplatesForCategory(categoryNode);
    }
    
    // ==================== 模板卡片交互功能 ====================
    
    @Override
    public void onTemplateClick(TemplateManifestEntry template) {
        // 点击卡片进入编辑器
        Log.d(TAG, "Template clicked: " + template.getName() + " (Code: " + template.getTemplateCode() + ")");
        
        // 传递关键信息：模板代码，本地路径和来源
        Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
        // The editor receives the code, the local file path and the origin under these upper-case
        // extra keys.
        intent.putExtra("TEMPLATE_CODE", template.getTemplateCode());
        intent.putExtra("TEMPLATE_LOCAL_PATH", template.getLocalPath());
        intent.putExtra("TEMPLATE_ORIGIN", template.getOrigin());
        
        // 启动TemplateEditorActivity
        if (getActivity() != null) {
            // Starts the editor from the host activity; a detached fragment only gets a toast.
            getActivity().startActivity(intent);
        } else {
            Log.e(TAG, "getActivity() is null, cannot start TemplateEditorActivity");
            Toast.makeText(getContext(), "无法打开编辑器", Toast.LENGTH_SHORT).show();
        }
    }
    
    // ==================== TemplateCardAdapter.OnTemplateActionListener 实现 ====================
    
    @Override
    public void onTemplateDownload(TemplateManifestEntry template) {
        // 下载模板
        downloadCloudTemplate(template);
    }
    
    @Override
    public void onTemplateShare(TemplateManifestEntry template) {
        // 分享模板
        shareCloudTemplate(template);
    }
    
    @Override
    public void onTemplateUpdate(TemplateManifestEntry template) {
        // 更新模板
        updateCloudTemplate(template);
    }
    
    // ==================== 云端模板操作方法实现 ====================
    
    private void downloadCloudTemplate(TemplateManifestEntry template) {
        // The progress dialog is shown before the asynchronous download and is not dismissed in
        // this method; IndustryDownloadCallback is built around this fragment.
        if (cloudTemplateManager == null) {
            Toast.makeText(getContext(), "云模板管理器未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        
        showProgressDialog("正在下载模板...");
        
        cloudTemplateManager.downloadTemplate(template.getTemplateCode(), new IndustryDownloadCallback(this));
    }
    
    private void shareCloudTemplate(TemplateManifestEntry template) {
        if (cloudTemplateManager == null) {
            Toast.makeText(getContext(), "云模板管理器未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        
        showProgressDialog("正在生成分享链接...");
        
        // The share callback also receives the template, so it can supply the template name that
        // handleCloudTemplateResult passes to showShareDialog.
        cloudTemplateManager.generateShareLink(template.getTemplateCode(), new IndustryShareLinkCallback(this, template));
    }

    /**
     * Shows the link with three choices: copy it, send it through the system share sheet, or
     * close.
     */
    private void showShareDialog(String templateName, String shareLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("分享模板");
        builder.setMessage("模板 \"" + templateName + "\" 的分享链接已生成：\n\n" + shareLink);
        // The copy button's listener carries the link; onNameDialogClick below is a static route
        // that copies it.
        builder.setPositiveButton("复制链接", new ActionDialogListener(this, shareLink, 3));
        builder.setNegativeButton("更多分享", new DialogChoiceListener(this, templateName, shareLink, 0));
        builder.setNeutralButton("关闭", null);
        builder.show();
    }

    /**
     * Places the link on the system clipboard as plain text labelled for template sharing, then
     * confirms with a toast; it calls getContext without a null check.
     */
    static void onNameDialogClick(IndustryTemplatesFragment fragment, String shareLink, DialogInterface dialog, int which) {
        // 复制到剪贴板
        ClipboardManager clipboard =
                (ClipboardManager) fragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("模板分享链接", shareLink));
        Toast.makeText(fragment.getContext(), "链接已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an ACTION_SEND text intent containing the template name and link, with the name also
     * in the subject.
     */
    static void onShareMoreClicked(IndustryTemplatesFragment fragment, String templateName, String shareLink, DialogInterface dialog, int which) {
        // 通过系统分享面板分享
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一个模板：" + templateName + "\n" + shareLink);
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享模板：" + templateName);
        // The chooser lets the user pick any app that accepts plain text.
        fragment.startActivity(Intent.createChooser(intent, "分享模板"));
    }
    
    /**
     * Asks for confirmation first; only the positive button leads to performTemplateUpdate,
     * through onTemplateEntryDialogClick.
     */
    private void updateCloudTemplate(TemplateManifestEntry template) {
        new AlertDialog.Builder(getContext())
            .setTitle("更新模板")
            .setMessage("确定要更新模板 \"" + template.getName() + "\" 吗？")
            .setPositiveButton("更新", new ActionDialogListener(this, template, 4))
            .setNegativeButton("取消", null)
            .show();
    }
    
    static void onTemplateEntryDialogClick(IndustryTemplatesFragment fragment, TemplateManifestEntry template, DialogInterface dialog, int which) {
        fragment.performTemplateUpdate(template);
    }

    /**
     * Uses the same downloadTemplate call as a download, but with IndustryUpdateCallback and a
     * different progress message.
     */
    private void performTemplateUpdate(TemplateManifestEntry template) {
        if (cloudTemplateManager == null) {
            Toast.makeText(getContext(), "云模板管理器未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        
        showProgressDialog("正在更新模板...");
        
        cloudTemplateManager.downloadTemplate(template.getTemplateCode(), new IndustryUpdateCallback(this));
    }
    
    // ==================== 辅助方法 ====================
    
    private void showProgressDialog(String message) {
        // Without a context no dialog can be built, so the operation runs with no progress dialog
        // shown.
        if (getContext() == null) return;
        
        // One dialog is built lazily and reused for every operation; it cannot be cancelled, so
        // back does not hide it while a request runs.
        if (progressDialog == null) {
            progressDialog = new android.app.ProgressDialog(getContext());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    
    /**
     * Changes the text only while the dialog is showing, so late progress messages after dismissal
     * are ignored.
     */
    private void updateProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }
    
    /**
     * Package-private so that code in this package outside the fragment can close the dialog; it
     * is also safe to call when nothing is showing.
     */
    void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Clears both lists but leaves allCloudTemplates and the tree manager unchanged.
     */
    private void showEmptyState() {
        Log.d(TAG, "Showing empty state - no cloud templates available");
        
        // 清空RecyclerView
        if (categoryAdapter != null) {
            categoryAdapter.setCategories(new ArrayList<>());
        }
        if (templateCardAdapter != null) {
            templateCardAdapter.setEntries(new ArrayList<>());
        }
    }
    
    /**
     * Same clearing as the empty state, plus a toast with the message.
     */
    private void showErrorState(String errorMessage) {
        Log.e(TAG, "Error state: " + errorMessage);
        // 显示错误信息
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        
        // 清空RecyclerView
        if (categoryAdapter != null) {
            categoryAdapter.setCategories(new ArrayList<>());
        }
        if (templateCardAdapter != null) {
            templateCardAdapter.setEntries(new ArrayList<>());
        }
    }

    /**
     * The extra marks the scan as coming from template search; any exception while starting the
     * scanner is logged and shown as a toast.
     */
    private void startQRCodeScan() {
        // Use the existing CaptureActivity for QR code scanning
        // Set a flag to indicate this is from template search
        try {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            intent.putExtra("FROM_TEMPLATE_SEARCH", true);
            // Launching from the fragment routes the result to this fragment's onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
        } catch (Exception e) {
            Log.e(TAG, "Failed to start QR scan activity", e);
            Toast.makeText(getContext(), "无法启动扫描功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A direct match opens the editor at once; otherwise the content is used as a search query.
     */
    private void handleScannedQRCode(String qrContent) {
        Log.d(TAG, "Handling scanned QR content: " + qrContent);
        
        // Try to find a matching template by the QR content
        TemplateManifestEntry matchingTemplate = findTemplateByQRContent(qrContent);
        
        if (matchingTemplate != null) {
            Log.d(TAG, "Found template for QR content: " + matchingTemplate.getName());
            openTemplate(matchingTemplate);
        } else {
            Log.d(TAG, "No direct template match, using QR content as search query");
            
            // If no direct match, try using the QR content as a search query
            searchEditText.setText(qrContent);
            
            // The setText above already runs performSearch through the text watcher; the search
            // repeated here sets the same entries and shows its own toast when nothing matches.
            List<TemplateManifestEntry> matchingTemplates = searchTemplates(qrContent);
            if (templateCardAdapter != null) {
                templateCardAdapter.setEntries(matchingTemplates);
            }

            if (matchingTemplates.isEmpty()) {
                Toast.makeText(getContext(), "未找到与扫描内容相关的模板", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tries three passes in order, and the first match in list order wins: exact code, then name
     * containing the content, then, for content starting with "http", the text after the last
     * slash. For content ending in "/ABC123" the last part is "ABC123", matched against codes
     * exactly and against names case-insensitively.
     */
    private TemplateManifestEntry findTemplateByQRContent(String qrContent) {
        // Try exact template code match first
        for (TemplateManifestEntry template : allCloudTemplates) {
            // The code comparison is exact and case-sensitive, unlike the name checks.
            if (qrContent.equals(template.getTemplateCode())) {
                return template;
            }
        }
        
        // Try template name contains match
        for (TemplateManifestEntry template : allCloudTemplates) {
            if (template.getName() != null && 
                template.getName().toLowerCase().contains(qrContent.toLowerCase())) {
                return template;
            }
        }
        
        // If QR content looks like a URL, try to extract template reference
        if (qrContent.startsWith("http")) {
            // Handle URL-based QR codes
            // Extract potential template identifier from URL
            String[] parts = qrContent.split("/");
            // String.split drops trailing empty strings, so content ending in "/" still yields its
            // last non-empty segment.
            String lastPart = parts[parts.length - 1];
            
            for (TemplateManifestEntry template : allCloudTemplates) {
                if (lastPart.equals(template.getTemplateCode()) ||
                    (template.getName() != null && template.getName().toLowerCase().contains(lastPart.toLowerCase()))) {
                    return template;
                }
            }
        }
        
        return null;
    }

    /**
     * Builds the same kind of editor intent as onTemplateClick, but puts the code under the key
     * "templateCode".
     */
    private void openTemplate(TemplateManifestEntry template) {
        Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
        intent.putExtra("templateCode", template.getTemplateCode());
        intent.putExtra("TEMPLATE_LOCAL_PATH", template.getLocalPath());
        intent.putExtra("TEMPLATE_ORIGIN", template.getOrigin());
        
        // 启动编辑器
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        } else {
            Log.e(TAG, "getActivity() is null, cannot start TemplateEditorActivity");
            Toast.makeText(getContext(), "无法打开编辑器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public method to set a search query and trigger search
     */
    public void setSearchQuery(String query) {
        // Does nothing before the view is created; setText already triggers a search through the
        // watcher, and performSearch is called again directly.
        if (searchEditText != null) {
            searchEditText.clearFocus();
            searchEditText.setText(query);
            performSearch(query);
        }
    }
    
    // ==================== 自动检查更新功能 ====================
    
    /**
     * 检查是否需要自动更新模板
     * 在创建视图时调用，检查云端是否有新的或更新的模板
     */
    private void checkForUpdatesIfNeeded() {
        // Skipped without a sync manager or without a network, so offline creation makes no
        // request.
        if (syncManager == null) {
            return;
        }
        
        // 检查网络状态
        if (!com.example.Tobaccoprinter.utils.NetworkUtils.isNetworkAvailable(getContext())) {
            Log.w(TAG, "Network not available, skipping auto sync");
            return;
        }
        
        // The callback holds this fragment and can reach showUpdateNotification through
        // showUpdateNotificationFor.
        syncManager.autoSync(new IndustryAutoSyncCallback(this));
    }
    
    /**
     * 显示更新通知
     * @param result 同步结果
     */
    private void showUpdateNotification(TemplateSyncManager.SyncResult result) {
        // A detached fragment shows no dialog, so the sync result goes unseen.
        if (getContext() == null) {
            return;
        }
        
        // "查看" reruns loadData, which rebuilds the tree and resets the selection to the first
        // top-level category.
        new AlertDialog.Builder(getContext())
            .setTitle("模板更新")
            .setMessage("云模板已更新：\n" + result.getSummary())
            .setPositiveButton("查看", (dialog, which) -> {
                // 重新加载并显示更新后的模板
                loadData();
            })
            .setNegativeButton("稍后", null)
            .show();
    }
    
    /**
     * 强制刷新云模板
     * 用于用户手动触发的刷新操作
     */
    private void forceRefreshCloudTemplates() {
        // Each early return must stop the spinner itself, because SwipeRefreshLayout keeps showing
        // it until setRefreshing(false) is called; on the sync path it is not stopped here.
        if (syncManager == null) {
            // 如果同步管理器未初始化，只完成刷新动画
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            Toast.makeText(getContext(), "同步管理器未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 检查网络状态
        if (!com.example.Tobaccoprinter.utils.NetworkUtils.isNetworkAvailable(getContext())) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            Toast.makeText(getContext(), "网络连接不可用，请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        
        // 获取当前网络类型用于日志
        Context context = getContext();
        // The network type is used only for the log line before the sync.
        String networkType;
        if (context == null) {
            networkType = "Unknown";
        } else {
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    networkType = "No connectivity manager";
                } else {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork == null) {
                        networkType = "No active network";
                    } else if (!activeNetwork.isConnected()) {
                        networkType = "Not connected";
                    } else {
                        // Mobile, Wi-Fi and Ethernet get fixed labels; any other type is logged
                        // with its type name.
                        switch (activeNetwork.getType()) {
                            case ConnectivityManager.TYPE_MOBILE:
                                networkType = "Mobile Data";
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                networkType = "WiFi";
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                networkType = "Ethernet";
                                break;
                            default:
                                networkType = "Other (" + activeNetwork.getTypeName() + ")";
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("NetworkUtils", "Error getting network type", e);
                // Any exception while reading connectivity becomes part of the logged label
                // instead of stopping the refresh.
                networkType = "Error: " + e.getMessage();
            }
        }
        Log.d(TAG, "Starting sync with network type: " + networkType);
        
        // The refresh callback holds this fragment and can reach getSwipeRefreshLayout and
        // reloadData.
        syncManager.forceSync(new IndustryRefreshSyncCallback(this));
    }
    
    /**
     * 执行网络诊断
     */
    void performNetworkDiagnostics() {
        // Results only go to the log, on whichever thread the debugger calls the callback.
        if (getContext() == null) {
            return;
        }
        
        CloudTemplateDebugger debugger = new CloudTemplateDebugger(getContext());
        CloudTemplateDebugger.NetworkDiagnosticCallback callback =
                results -> Log.d(TAG, "Network diagnostics result: " + results);
        
        // 在诊断工具的线程池中执行诊断
        debugger.executor.execute(() -> debugger.runFullDiagnostics(callback));
    }

    // ==================== 云模板回调的主线程入口 (IndustryDownloadCallback..$6) ====================

    /** Runs a callback's UI work on the UI thread, only while the fragment has an activity. */
    void postToUi(Runnable task) {
        // When the fragment has no activity the task is dropped without running.
        if (getActivity() != null) {
            getActivity().runOnUiThread(task);
        }
    }

    /**
     * Static bridges like this one give callers the private members of the fragment they hold.
     */
    static void updateProgressDialogFor(IndustryTemplatesFragment fragment, String message) {
        fragment.updateProgressDialog(message);
    }

    /**
     * Reloading rebuilds the tree from the shared manifest and reselects the first top-level
     * category.
     */
    static void reloadData(IndustryTemplatesFragment fragment) {
        fragment.loadData();
    }

    /**
     * Exposes the layout so whoever receives the fragment can stop the refresh spinner.
     */
    static SwipeRefreshLayout getSwipeRefreshLayout(IndustryTemplatesFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    /**
     * Goes through showUpdateNotification, which shows nothing when the fragment has no context.
     */
    static void showUpdateNotificationFor(IndustryTemplatesFragment fragment, TemplateSyncManager.SyncResult result) {
        fragment.showUpdateNotification(result);
    }

    /**
     * Passes a generated share link to the share dialog, which needs a live context.
     */
    static void handleCloudTemplateResult(IndustryTemplatesFragment fragment, String templateName, String shareLink) {
        fragment.showShareDialog(templateName, shareLink);
    }

}
