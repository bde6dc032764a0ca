/*
 * Shows the print history as a scrolling column of inflated record views, loading rows from
 * PrintRecordDao on worker threads and paging in more as the user nears the bottom. onViewCreated
 * resets state, binds the views and starts a first load of 15 rows; later scroll events fetch 10
 * more per page at an offset derived from currentPage. Volatile flags (isLoading, hasMoreData,
 * currentPage, lastLoadTime) plus isVisible and isDestroyed coordinate the UI thread with the
 * background loads, and each load entry point first passes isFragmentReallyVisible. A 30-second
 * cache window keeps onResume from reloading a list that already has rows. Each row gets click
 * listeners for its icon, operation button and reprint button, and the operation dialog leads to
 * reprint, pin toggling or deletion, where pinning and deleting reload the whole list.
 */
package com.example.Tobaccoprinter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import util.LogHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are plain child views of containerPrintRecords inside a ScrollView, not an adapter-backed
 * list, so every row and spacer is added or removed by hand.
 */
public class PrintRecordFragment extends Fragment {
    private static final String TAG = "PrintRecordFragment";

    // UI组件
    private LinearLayout containerPrintRecords;
    /**
     * Shown only while records is empty; updateViewVisibility swaps it with the record container.
     */
    private View emptyView;
    private ScrollView scrollView;

    // 数据列表
    private List<PrintRecord> records = new ArrayList<>();

    // 加载状态 - 使用volatile确保多线程可见性
    volatile boolean isLoading = false; // 防止重复加载
    /**
     * Becomes false once a fetch returns fewer rows than it asked for, after which both the scroll
     * listener and loadMoreRecords stop requesting pages.
     */
    private volatile boolean hasMoreData = true; // 是否还有更多数据
    /**
     * Stays 0 when the first load returns under 15 rows, is set to 1 after a full first load, and
     * then grows by one per non-empty extra page; loadMoreRecordsInBackground turns it into a
     * query offset.
     */
    private volatile int currentPage = 0; // 当前页码
    private static final int PAGE_SIZE = 10; // 每页加载数量（非首次）
    private static final int INITIAL_LOAD_COUNT = 15; // 首次加载数量

    // 线程安全：使用volatile确保多线程可见性
    private volatile long lastLoadTime = 0; // 用于判断是否需要重新加载
    /**
     * In milliseconds: if records has rows and lastLoadTime was 29 s ago the list is reused, while
     * at 30 s or more, or with no rows, it is fetched again.
     */
    private static final long CACHE_DURATION = 30000; // 缓存30秒

    // Fragment 生命周期状态
    private boolean isDestroyed = false;
    /**
     * One of the gates in isFragmentReallyVisible; set by resetState, onResume and the show
     * callbacks, and cleared by onPause, onDestroyView and the hide callbacks.
     */
    private boolean isVisible = false;

    // 实例标识，用于调试日志
    private final String instanceId = LogHelper.prefixed("Fragment_").append(System.currentTimeMillis()).toString();

    // 滚动监听器引用
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Creates the fragment without an arguments Bundle; no arguments are read anywhere in it.
     */
    public static PrintRecordFragment newInstance() {
        return new PrintRecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only place isDestroyed is cleared; onDestroyView and onDestroy set it.
        isDestroyed = false;
        LogHelper.logDebug(new StringBuilder(), instanceId, " onCreate", TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_print_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogHelper.logDebug(new StringBuilder(), instanceId, " onViewCreated", TAG);

        // 重置状态，确保每次调用都是干净的状态
        resetState();

        // Runs after resetState so loadPrintRecords sees empty records and lastLoadTime 0, making
        // shouldUseCache false and forcing the first page to be fetched.
        initViews(view);
        setupListView();
        loadPrintRecords();
    }

    /**
     * 重置所有状态标志，确保每次 loadPrintRecords 调用都是干净的开始
     */
    private void resetState() {
        // Cleared even if a thread from an earlier view is still running, so a fresh first load
        // can start at once.
        isLoading = false;
        hasMoreData = true;
        currentPage = 0;
        lastLoadTime = 0;
        // Needed because loadPrintRecords is called from onViewCreated before onResume has set the
        // flag, and its visibility gate would otherwise skip the first load.
        isVisible = true; // 假设 Fragment 是可见的
        records.clear();
        LogHelper.logDebug(new StringBuilder(), instanceId, " 状态已重置", TAG);
    }
    private void initViews(View view) {
        containerPrintRecords = view.findViewById(R.id.container_print_records);
        emptyView = view.findViewById(R.id.empty_view);
        scrollView = view.findViewById(R.id.scroll_view_print_records);

        // 初始化滚动监听
        setupScrollListener();
    }

    private void setupListView() {
        // 不需要特殊设置
    }

    private void setupScrollListener() {
        // Before initViews there is no ScrollView to observe, so calls from the visibility
        // callbacks at that point do nothing.
        if (scrollView == null) return;

        // 先清理之前的监听器，防止重复添加
        cleanupScrollListener();

        // 创建新的监听器
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            // Fires on every scroll change in the view tree, so the checks below keep each call
            // cheap and bail out early.
            @Override
            public void onScrollChanged() {
                // 检查Fragment是否可见，不可见时不处理滚动事件
                if (!isFragmentReallyVisible()) return;

                // Stops triggering while a page is in flight or after the last page has arrived.
                if (isDestroyed || isLoading || !hasMoreData) {
                    return;
                }

                View childView = scrollView.getChildAt(0);
                if (childView != null) {
                    int bottomEdge = childView.getBottom();
                    int scrollViewHeight = scrollView.getHeight();
                    int scrollY = scrollView.getScrollY();
                    // Pixels still below the viewport, e.g. content bottom 2000, viewport height
                    // 800 and scrollY 1150 give 50, which is within the 100 px threshold.
                    int distanceFromBottom = bottomEdge - (scrollViewHeight + scrollY);

                    // 当距离底部不超过100px时触发加载
                    if (distanceFromBottom <= 100) {
                        Log.d(TAG, instanceId + " 触发分页加载，距离底部: " + distanceFromBottom + "px");
                        // Scroll events keep arriving while the user stays near the bottom;
                        // loadMoreRecords re-checks isLoading under the lock, so only one page
                        // fetch starts.
                        loadMoreRecords();
                    }
                }
            }
        };

        // 添加监听器
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        LogHelper.logDebug(new StringBuilder(), instanceId, " 滚动监听器已注册", TAG);
    }

    private void cleanupScrollListener() {
        // Called before each registration and on pause, hide and view destruction, so at most one
        // listener stays attached to the observer.
        if (scrollListener != null) {
            try {
                // 检查scrollView是否为null以及ViewTreeObserver是否有效
                if (scrollView != null && scrollView.getViewTreeObserver().isAlive()) {
                    // Removing from a ViewTreeObserver that is no longer alive throws
                    // IllegalStateException, hence the isAlive check before this call.
                    scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    Log.d(TAG, instanceId + " 滚动监听器已清理");
                } else {
                    Log.d(TAG, instanceId + " ScrollView已销毁，跳过监听器清理");
                }
            } catch (Exception e) {
                Log.w(TAG, instanceId + " 清理滚动监听器失败", e);
            }
            // Cleared whether removal happened, was skipped or failed, so the next
            // setupScrollListener always builds a new listener.
            scrollListener = null;
        } else {
            LogHelper.logDebug(new StringBuilder(), instanceId, " 滚动监听器已为null，无需清理", TAG);
        }
    }


    /**
     * Starts the first-page load; it is skipped when the fragment is not really visible, is
     * destroyed, still has fresh cached rows, or already has a load running.
     */
    void loadPrintRecords() {
        // 检查 Fragment 是否可见
        if (!isFragmentReallyVisible()) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " Fragment不可见，跳过加载", TAG);
            return;
        }

        // 检查Fragment生命周期
        if (isDestroyed) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " Fragment已销毁，跳过加载", TAG);
            return;
        }

        // 检查缓存
        if (shouldUseCache()) {
            Log.d(TAG, instanceId + " 使用缓存数据，跳过重复加载 (缓存" + records.size() + "条)");
            return;
        }

        // Check and set happen together under the lock so two callers, e.g. onViewCreated and
        // onResume, cannot both start a first-page thread.
        synchronized (this) {
            if (isLoading) {
                Log.d(TAG, instanceId + " 正在加载中，跳过重复请求");
                return;
            }
            isLoading = true;
        }

        // 重置分页状态
        currentPage = 0;
        // Paging starts over on each first load; currentPage is reset to 0 just above and only
        // becomes 1 after a full first page.
        hasMoreData = true;

        // Each accepted call spawns its own thread; the lock above keeps it to one first-page
        // fetch at a time.
        Log.d(TAG, instanceId + " 开始分页加载 - 首次加载 " + INITIAL_LOAD_COUNT + " 条记录");

        // 使用后台线程加载第一页数据
        new Thread(() -> loadPrintRecordsInBackground()).start();
    }

    /**
     * True only when rows are held and were loaded less than CACHE_DURATION ago; refreshData
     * zeroes lastLoadTime to defeat it.
     */
    private boolean shouldUseCache() {
        return !records.isEmpty() &&
                (System.currentTimeMillis() - lastLoadTime) < CACHE_DURATION;
    }

    /**
     * Worker-thread body: fetches the 15 most recent records and hands the list to the UI thread
     * through PrintRecordListTask, or posts PrintRecordTask if the query throws.
     */
    private void loadPrintRecordsInBackground() {
        try {
            // 在后台线程执行数据库查询
            List<PrintRecord> loadedRecords = new PrintRecordDao(getContext()).getRecent(INITIAL_LOAD_COUNT);

            // Once the fragment is destroyed or detached from its activity the fetched rows are
            // dropped instead of being posted.
            if (getActivity() != null && !isDestroyed) {
                getActivity().runOnUiThread(new PrintRecordListTask(this, loadedRecords, 0));
            }
        } catch (Exception e) {
            Log.e(TAG, "加载打印记录失败", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new PrintRecordTask(this, 2));
            }
        }
    }


    void onFirstLoadResult(List<PrintRecord> loadedRecords) {
        // Cleared before the visibility check so a result that arrives while hidden still frees
        // the loading flag for the next attempt.
        isLoading = false;

        // 检查 Fragment 是否可见
        if (!isFragmentReallyVisible()) {
            Log.d(TAG, instanceId + " Fragment状态已变化，忽略加载结果");
            return;
        }

        // 清空现有数据
        records.clear();

        // A null list leaves records empty, so the empty view is shown and hasMoreData keeps its
        // value.
        if (loadedRecords != null) {
            records.addAll(loadedRecords);

            // 判断是否还有更多数据
            hasMoreData = loadedRecords.size() >= INITIAL_LOAD_COUNT;

            // 如果首次加载返回了完整数据，设置下一页为1
            if (hasMoreData) {
                // E.g. 15 rows returned gives hasMoreData true and page 1, so the next fetch
                // starts at offset 15; 12 rows gives hasMoreData false and page stays 0.
                currentPage = 1;
            }
        }

        // A first load rebuilds every row view from scratch, unlike the incremental path in
        // onMoreRecordsResult.
        updateRecordViews();
        updateViewVisibility();

        // 更新最后加载时间
        lastLoadTime = System.currentTimeMillis();

        Log.d(TAG, instanceId + " 首次加载完成: " + records.size() + " 条记录, hasMoreData=" + hasMoreData);
    }

    /**
     * Appends one extra page to records and to the container without rebuilding the rows already
     * shown.
     */
    void onMoreRecordsResult(List<PrintRecord> loadedRecords) {
        isLoading = false;

        // 检查 Fragment 是否可见
        if (!isFragmentReallyVisible()) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " Fragment状态已变化，忽略加载更多结果", TAG);
            return;
        }

        if (loadedRecords != null && !loadedRecords.isEmpty()) {
            // 记录插入前的位置
            int insertPosition = records.size();

            // insertPosition holds the size before this append; addNewRecordViews uses it to
            // decide whether a spacer must lead the new rows.
            records.addAll(loadedRecords);

            // 增量添加新的记录视图
            addNewRecordViews(loadedRecords, insertPosition);

            // Advanced only for a non-empty page, so an empty fetch does not shift the next
            // offset.
            currentPage++;
            // With PAGE_SIZE 10, a page of 10 keeps paging on while a page of 7 marks the end.
            hasMoreData = loadedRecords.size() >= PAGE_SIZE;

            Log.d(TAG, instanceId + " 加载更多完成: +" + loadedRecords.size() +
                    " 条记录, 总计=" + records.size() + ", hasMoreData=" + hasMoreData);
        } else {
            // An empty or null page ends paging; the scroll listener stops calling loadMoreRecords
            // from here on.
            hasMoreData = false;
            Log.d(TAG, instanceId + " 没有更多数据了");
        }
    }


    /**
     * Called by the scroll listener near the bottom; the same gates as the first load apply,
     * without the cache check.
     */
    void loadMoreRecords() {
        // 第一步：检查Fragment是否可见
        if (!isFragmentReallyVisible()) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " Fragment不可见，跳过加载更多", TAG);
            return;
        }

        // 第二步：检查是否已销毁
        if (isDestroyed) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " Fragment已销毁，跳过加载更多", TAG);
            return;
        }

        // 第三步：检查加载状态（线程安全）
        synchronized (this) {
            // hasMoreData is re-read under the lock because the listener's earlier check ran
            // outside it.
            if (isLoading || !hasMoreData) {
                Log.d(TAG, instanceId + " 跳过加载更多 - isLoading=" + isLoading + ", hasMoreData=" + hasMoreData);
                return;
            }
            isLoading = true;
        }

        // Logs currentPage + 1 as the page being requested, e.g. page 2 right after a full first
        // load.
        Log.d(TAG, instanceId + " 加载更多记录 - 第 " + (currentPage + 1) + " 页");

        // 在后台线程加载下一页数据
        new Thread(() -> loadMoreRecordsInBackground()).start();
    }

    /**
     * Worker-thread body for one extra page: with currentPage 1 the offset is 15 + 0 * 10 = 15,
     * with currentPage 2 it is 25, and each query asks for 10 rows.
     */
    private void loadMoreRecordsInBackground() {
        try {
            // 按当前页码计算偏移量查询下一页：首页为 INITIAL_LOAD_COUNT 条，之后每页 PAGE_SIZE 条
            List<PrintRecord> loadedRecords = new PrintRecordDao(getContext()).queryPage(PAGE_SIZE,
                    INITIAL_LOAD_COUNT + (currentPage - 1) * PAGE_SIZE);

            // Same rule as the first load: results are posted only while the activity exists and
            // the fragment is not destroyed.
            if (getActivity() != null && !isDestroyed) {
                getActivity().runOnUiThread(new PrintRecordListTask(this, loadedRecords, 1));
            }
        } catch (Exception e) {
            Log.e(TAG, "加载更多记录失败", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new PrintRecordTask(this, 3));
            }
        }
    }

    void onPreviewClicked(PrintRecord record, View view) {
        openTemplatePreview(record);
    }

    void onOperationButtonClicked(PrintRecord record, View view) {
        showRecordOperationDialog(record);
    }

    void onReprintClicked(PrintRecord record, View view) {
        reprintRecord(record);
    }


    /**
     * 绑定记录数据到视图
     */
    private void bindRecordData(View itemView, PrintRecord record) {
        // Null item or record leaves the view as inflated; each sub-view is null-checked so
        // layouts lacking a field still bind the rest.
        if (itemView == null || record == null) return;

        try {
            // 获取视图组件
            ImageView iconTemplate = itemView.findViewById(R.id.icon_template);
            TextView templateName = itemView.findViewById(R.id.template_name);
            TextView printTime = itemView.findViewById(R.id.print_time);
            TextView printerName = itemView.findViewById(R.id.printer_name);
            TextView copies = itemView.findViewById(R.id.copies);
            TextView paperSize = itemView.findViewById(R.id.paper_size);
            ImageView pinIcon = itemView.findViewById(R.id.pin_icon);
            TextView smokeInfo = itemView.findViewById(R.id.smoke_info);

            // 设置基本信息
            if (templateName != null) {
                templateName.setText(record.templateName);
            }

            // 使用 PrintRecordAdapter 的格式化方法
            if (printTime != null) {
                // Reuses the static formatter from PrintRecordAdapter so times read the same as
                // elsewhere in the app.
                printTime.setText(PrintRecordAdapter.formatTime(record.printTime));
            }

            // 处理打印机名称（可选字段）
            if (printerName != null) {
                if (!TextUtils.isEmpty(record.printerName)) {
                    printerName.setText(record.printerName);
                    printerName.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE so an absent printer name takes up no room in the
                    // row.
                    printerName.setVisibility(View.GONE);
                }
            }

            // 设置份数
            if (copies != null) {
                // copies is concatenated as a number followed by a unit suffix, e.g. 3 becomes
                // "3张".
                copies.setText(record.copies + "张");
            }

            // 处理纸张大小（可选字段）
            if (paperSize != null) {
                if (!TextUtils.isEmpty(record.paperSize)) {
                    paperSize.setText(record.paperSize);
                    paperSize.setVisibility(View.VISIBLE);
                } else {
                    paperSize.setVisibility(View.GONE);
                }
            }

            // 处理置顶图标
            if (pinIcon != null) {
                // The pin icon tracks record.isPinned, which togglePinRecord flips locally before
                // reloading.
                pinIcon.setVisibility(record.isPinned ? View.VISIBLE : View.GONE);
            }

            // 处理商品信息（如果有smoke_info字段）
            if (smokeInfo != null) {
                // The label text is set only for a non-empty smokeInfo, yet the view is set GONE
                // in every case below.
                if (!TextUtils.isEmpty(record.smokeInfo)) {
                    smokeInfo.setText("包含商品信息");
                }
                smokeInfo.setVisibility(View.GONE); // 默认隐藏，可根据实际需要显示
            }

            // 处理异步加载的图标
            if (iconTemplate != null) {
                // The thumbnail is fetched off the UI thread; the placeholder shows until it
                // arrives.
                loadThumbnailForView(iconTemplate, record);
            }

        } catch (Exception e) {
            // Any binding exception is printed and swallowed, leaving the row partly bound rather
            // than failing the list build.
            e.printStackTrace();
        }
    }

    /**
     * 为视图异步加载缩略图
     */
    private void loadThumbnailForView(ImageView iconTemplate, PrintRecord record) {
        // 设置默认图标
        iconTemplate.setImageResource(R.drawable.ic_template);

        // Setting the placeholder first means a record with no thumbnail path still shows the
        // default icon.
        if (TextUtils.isEmpty(record.thumbnailPath)) return;

        // Captures the path as it is at bind time for use on the worker thread.
        final String thumbnailPath = record.thumbnailPath;

        // One new thread per row with a thumbnail, so a full first load can start up to 15 decode
        // threads.
        new Thread(() -> invokeThumbnailLoad(thumbnailPath, iconTemplate)).start();
    }

    /**
     * Runs on a worker thread: paths starting with "CloudTemplates/" are read from the APK assets,
     * any other path as a file on disk.
     */
    void invokeThumbnailLoad(String thumbnailPath, ImageView iconTemplate) {
        try {
            Bitmap bitmap = null;

            if (thumbnailPath.startsWith("CloudTemplates/")) {
                // 在后台线程加载assets文件
                bitmap = loadThumbnailBitmapFromAssets(thumbnailPath);
            } else {
                File thumbnailFile = new File(thumbnailPath);
                // A missing file leaves bitmap null and the placeholder in place.
                if (thumbnailFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
                }
            }

            // 如果加载成功，切换到主线程设置图片
            if (bitmap != null && getActivity() != null) {
                // Copied into a final local so the UI-thread lambda can capture the decoded
                // bitmap.
                final Bitmap loadedBitmap = bitmap;
                getActivity().runOnUiThread(() -> {
                    if (iconTemplate != null) {
                        // setImageBitmap must run on the UI thread, which is why the decoded
                        // bitmap is posted through runOnUiThread.
                        iconTemplate.setImageBitmap(loadedBitmap);
                    }
                });
            }

        } catch (Exception e) {
            // Decode or IO failures are only logged; the row keeps its placeholder icon.
            Log.w(TAG, "异步加载缩略图失败: " + thumbnailPath, e);
        }
    }
    /**
     * 增量添加新记录视图
     * 只添加新加载的记录，不重新创建已存在的视图
     */
    private void addNewRecordViews(List<PrintRecord> newRecords, int startPosition) {
        // 检查Fragment状态
        if (isDestroyed || !isVisible || containerPrintRecords == null || newRecords == null || newRecords.isEmpty()) {
            // Only isVisible is checked here, not the full isFragmentReallyVisible, because the
            // caller already passed that gate.
            Log.d(TAG, instanceId + " 跳过添加视图 - Fragment状态或参数无效");
            return;
        }

        // Earlier rows end without a trailing spacer, so a leading spacer is needed to separate
        // them from the first new row.
        boolean hasExistingRecords = startPosition > 0;

        // 如果有现有记录，先添加分隔线（仅一次）
        if (hasExistingRecords) {
            addSpacerView();
        }

        // 增量添加新记录视图
        for (int i = 0; i < newRecords.size(); i++) {
            // 检查Fragment状态
            if (isDestroyed || !isVisible) {
                // Re-checked per row so that a hide or destroy during the loop stops further
                // inflation.
                LogHelper.logDebug(new StringBuilder(), instanceId, " 添加视图过程中Fragment状态变化，停止添加", TAG);
                break;
            }

            PrintRecord record = newRecords.get(i);
            // startPosition + i is the record's position in the full records list.
            View itemView = createRecordView(record, startPosition + i);

            if (itemView != null) {
                containerPrintRecords.addView(itemView);

                // 最后一条记录后不需要添加分隔线
                if (i < newRecords.size() - 1) {
                    // No spacer after the last new row, keeping the same no-trailing-spacer layout
                    // that the next batch relies on.
                    addSpacerView();
                }
            }
        }

        Log.d(TAG, instanceId + " 增量添加了 " + newRecords.size() + " 个记录视图");
    }

    /**
     * 创建单个记录视图
     */
    private View createRecordView(PrintRecord record, int index) {
        // Returns null when detached from a context; callers then skip the row and its spacer.
        if (getContext() == null) return null;

        try {
            // Inflating against the container supplies its LinearLayout params while attachToRoot
            // false leaves adding the view to the caller.
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_print_record, containerPrintRecords, false);

            // 设置数据
            bindRecordData(itemView, record);

            // 设置点击事件
            setupRecordClickEvents(itemView, record);

            return itemView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 设置记录点击事件
     */
    private void setupRecordClickEvents(View itemView, PrintRecord record) {
        // Each button is looked up by id and wired only if present in the row layout.
        if (itemView == null || record == null) return;

        try {
            // 点击模板图标查看预览
            View iconTemplate = itemView.findViewById(R.id.icon_template);
            if (iconTemplate != null) {
                iconTemplate.setOnClickListener(new PrintRecordClickListener(this, record, 0));
            }

            // 操作按钮
            View operationBtn = itemView.findViewById(R.id.record_operation_btn);
            if (operationBtn != null) {
                operationBtn.setOnClickListener(new PrintRecordClickListener(this, record, 1));
            }

            // 重新打印按钮
            View reprintBtn = itemView.findViewById(R.id.reprint_btn);
            if (reprintBtn != null) {
                reprintBtn.setOnClickListener(new PrintRecordClickListener(this, record, 2));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the whole container from records: row, 8 dp spacer, row, and so on, with no spacer
     * after the last row.
     */
    private void updateRecordViews() {
        if (containerPrintRecords == null) return;

        // Clears old rows and spacers first so rows are not duplicated on a reload.
        containerPrintRecords.removeAllViews();

        for (int i = 0; i < records.size(); i++) {
            PrintRecord record = records.get(i);
            View itemView = createRecordView(record, i);

            if (itemView != null) {
                containerPrintRecords.addView(itemView);

                // 添加间距（除了最后一个）
                if (i < records.size() - 1) {
                    // Spacer placement is decided by list position, so when a row view fails to
                    // build the spacer after it is skipped too.
                    addSpacerView();
                }
            }
        }
    }

    /**
     * containerPrintRecords and emptyView are used without null checks, so initViews must have
     * bound both.
     */
    private void updateViewVisibility() {
        // 无记录时显示空视图
        if (records.isEmpty()) {
            containerPrintRecords.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            containerPrintRecords.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void addSpacerView() {
        if (getContext() == null) return;

        View spacer = new View(getContext());
        // The height is 8 dp turned into pixels and truncated, e.g. density 2.75 gives 22 px and
        // density 1.5 gives 12 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (8 * getResources().getDisplayMetrics().density) // 8dp
        );
        spacer.setLayoutParams(params);
        containerPrintRecords.addView(spacer);
    }

    /**
     * Deletes by record.id through PrintRecordManager, then reloads the list so rows and paging
     * match the database.
     */
    void deleteRecord(PrintRecord record) {
        if (getContext() == null || record == null) return;

        try {
            boolean success = PrintRecordManager.delete(getContext(), record.id);
            if (success) {
                // refreshData goes through loadPrintRecords, so the reload is skipped if the
                // fragment is not really visible or a load is already running.
                refreshData(); // 重新加载
                Toast.makeText(getContext(), "记录已删除", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reprints through PrintRecordManager; the toast shows the template name on success or the
     * exception message on failure.
     */
    void reprintRecord(PrintRecord record) {
        if (getContext() == null || record == null) return;

        try {
            PrintRecordManager.reprint(getContext(), record);
            Toast.makeText(getContext(), "正在重新打印: " + record.templateName, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "重新打印失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The middle option's label follows record.isPinned, so it reads as pin or unpin.
     */
    private void showRecordOperationDialog(PrintRecord record) {
        if (getContext() == null || record == null) return;

        try {
            // 创建操作选项
            String[] options = {
                    "重新打印",
                    record.isPinned ? "取消置顶" : "置顶",
                    "删除记录"
            };

            new AlertDialog.Builder(getContext())
                    .setTitle(record.templateName)
                    .setItems(options, (dialog, which) -> {
                        // which is the index into options, so the cases must stay in the same
                        // order as the array above.
                        switch (which) {
                            case 0: // 重新打印
                                reprintRecord(record);
                                break;
                            case 1: // 置顶/取消置顶
                                togglePinRecord(record);
                                break;
                            case 2: // 删除记录
                                showDeleteConfirmDialog(record);
                                break;
                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "显示操作菜单失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteConfirmDialog(PrintRecord record) {
        if (getContext() == null || record == null) return;

        // A null negative listener lets the button simply dismiss the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle("删除记录")
                .setMessage("确定要删除这条打印记录吗？\n\n" + record.templateName)
                .setPositiveButton("删除", new PrintRecordDialogListener2(this, record, 1))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Toggles the pin in storage first; the local record is only changed when that reports
     * success.
     */
    private void togglePinRecord(PrintRecord record) {
        if (getContext() == null || record == null) return;

        try {
            boolean success = PrintRecordManager.togglePinned(getContext(), record.id);
            if (success) {
                // Flipped locally so the toast below reports the new state before the reload
                // finishes.
                record.isPinned = !record.isPinned; // 更新本地状态
                refreshData(); // 重新加载以更新排序
                String message = record.isPinned ? "已置顶" : "已取消置顶";
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean loadThumbnailFromAssets(ImageView iconTemplate, String thumbnailPath) {
        try {
            InputStream inputStream = getContext().getAssets().open(thumbnailPath);
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap != null) {
                iconTemplate.setImageBitmap(bitmap);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Returns null without a context or when the asset cannot be opened or decoded; the caller
     * then keeps the placeholder.
     */
    private Bitmap loadThumbnailBitmapFromAssets(String thumbnailPath) {
        try {
            if (getContext() == null) return null;
            InputStream inputStream = getContext().getAssets().open(thumbnailPath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the scroll listener is registered and before the visibility check, both of
        // which rely on it.
        isVisible = true;
        setupScrollListener();
        Log.d(TAG, instanceId + " onResume - 缓存状态: " + shouldUseCache() + ", 记录数: " + records.size());

        // 严格检查可见性
        if (!isFragmentReallyVisible()) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " onResume: Fragment不可见，跳过加载", TAG);
            return;
        }

        // 检查是否需要刷新（缓存过期或无数据）
        if (!shouldUseCache()) {
            Log.d(TAG, instanceId + " onResume: 缓存过期或无数据，重新加载");
            // Runs only when the cache is stale or empty, so returning within 30 s of a filled
            // load keeps the current rows and scroll position.
            refreshData();
        } else {
            LogHelper.logDebug(new StringBuilder(), instanceId, " onResume: 使用缓存数据，跳过加载", TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause only unregisters the listener. It is registered again from initViews, onResume,
        // setUserVisibleHint(true) and onHiddenChanged(false).
        isVisible = false;
        // 在Fragment暂停时也清理监听器，防止累积
        cleanupScrollListener();
        LogHelper.logDebug(new StringBuilder(), instanceId, " onPause - 已清理滚动监听器", TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.logDebug(new StringBuilder(), instanceId, " onDestroyView", TAG);

        // 清理监听器
        cleanupScrollListener();

        // Set after cleanup so worker threads that finish later see it and drop their results
        // instead of posting them.
        isDestroyed = true;
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.logDebug(new StringBuilder(), instanceId, " onDestroy", TAG);
        // Also set here in case onDestroy arrives without a preceding onDestroyView.
        isDestroyed = true;
    }

    // 强制刷新数据的方法
    public void refreshData() {
        // Zeroing lastLoadTime makes shouldUseCache false, so loadPrintRecords fetches the first
        // page again unless one of its other gates stops it.
        lastLoadTime = 0; // 清除缓存时间
        loadPrintRecords();
    }

    /**
     * Routes a template path to TemplateEditorActivity as one of three origins: preset, cloud or
     * user-created.
     */
    private void openTemplatePreview(PrintRecord record) {
        if (getContext() == null || record == null) return;

        try {
            String templatePath = record.templatePath;
            if (TextUtils.isEmpty(templatePath)) {
                Toast.makeText(getContext(), "模板路径不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d(TAG, "打开模板预览 - 模板路径: " + templatePath);

            // 检查是否是预设模板（包含 CloudTemplates/Preset/ 路径）
            if (templatePath.contains("CloudTemplates/Preset/")) {
                // 提取模板代码 - 从路径中获取文件名（去除.json后缀）
                String templateCode = templatePath.substring(templatePath.lastIndexOf("/") + 1);
                // 如果文件名包含.json，去除后缀
                if (templateCode.endsWith(".json")) {
                    // Strips the 5-character ".json" suffix, e.g.
                    // ".../CloudTemplates/Preset/abc.json" gives code "abc".
                    templateCode = templateCode.substring(0, templateCode.length() - 5);
                }

                // 相对路径保持不变，绝对路径改为预设模板的相对路径
                String localPath = templatePath;
                // An absolute path is rewritten to the relative preset location built from the
                // code; a relative path is passed on unchanged.
                if (templatePath.startsWith("/")) {
                    localPath = "CloudTemplates/Preset/" + templateCode + ".json";
                }

                // 创建 Intent
                Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);

                intent.putExtra("TEMPLATE_CODE", templateCode);
                intent.putExtra("TEMPLATE_LOCAL_PATH", localPath);
                intent.putExtra("TEMPLATE_ORIGIN", "preset"); // 添加模板来源标识

                startActivity(intent);

            } else if (templatePath.contains("CloudTemplates/Downloaded/") ||
                    templatePath.contains("CloudTemplates/") && !templatePath.contains("/Preset/")) {
                // 处理下载的云端模板
                String templateCode = templatePath.substring(templatePath.lastIndexOf("/") + 1);
                // By Java precedence the branch condition reads "Downloaded/" OR
                // ("CloudTemplates/" AND NOT "/Preset/"); the same suffix stripping as for presets
                // then applies.
                if (templateCode.endsWith(".json")) {
                    templateCode = templateCode.substring(0, templateCode.length() - 5);
                }

                String localPath = templatePath;
                if (templatePath.startsWith("/")) {
                    // As with presets, an absolute path becomes the relative Downloaded location,
                    // e.g. "CloudTemplates/Downloaded/abc.json".
                    localPath = "CloudTemplates/Downloaded/" + templateCode + ".json";
                }

                Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
                intent.putExtra("TEMPLATE_CODE", templateCode);
                intent.putExtra("TEMPLATE_LOCAL_PATH", localPath);
                intent.putExtra("TEMPLATE_ORIGIN", "cloud"); // 下载的云端模板
                startActivity(intent);

            } else {
                // 处理用户模板
                File templateFile;
                // Absolute paths are used as given; relative ones resolve against the app's
                // internal files directory.
                if (templatePath.startsWith("/")) {
                    // 绝对路径
                    templateFile = new File(templatePath);
                } else {
                    // 相对路径，需要拼接到应用文件目录
                    templateFile = new File(getContext().getFilesDir(), templatePath);
                }

                Log.d(TAG, "模板文件路径: " + templateFile.getAbsolutePath());
                Log.d(TAG, "模板文件是否存在: " + templateFile.exists());

                if (templateFile.exists()) {
                    // Only the file name is kept, so the editor receives e.g.
                    // "MyTemplates/abc.json" whatever folder the file was in.
                    String localPath = "MyTemplates/" + templateFile.getName();
                    // replace removes every ".json" occurrence in the name, not just a trailing
                    // one.
                    String templateCode = templateFile.getName().replace(".json", "");

                    Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
                    intent.putExtra("TEMPLATE_CODE", templateCode);
                    intent.putExtra("TEMPLATE_LOCAL_PATH", localPath);
                    intent.putExtra("TEMPLATE_ORIGIN", "user_created"); // 用户创建的模板
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "模板文件不存在: " + templateFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "打开模板失败: " + e.getMessage());
            Toast.makeText(getContext(), "打开模板失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查Fragment是否真正可见
     * 作为子Fragment时不进行滚动相关的处理
     */
    private boolean isFragmentReallyVisible() {
        // 首先检查基本状态
        if (!isVisible || isDestroyed) {
            // The cheap flag checks come first so the view-tree and ViewPager lookups below are
            // skipped once the fragment is hidden or destroyed.
            return false;
        }

        // 检查是否是子Fragment
        if (getParentFragment() != null) {
            // 对于子Fragment，我们不进行滚动相关的处理
            LogHelper.logDebug(new StringBuilder(), instanceId, " 有父Fragment，跳过滚动处理", TAG);
            // When nested in a parent fragment this returns false, so no load, page fetch or
            // scroll trigger ever runs in that case.
            return false;
        }

        // 检查Activity和Fragment状态
        if (getActivity() == null || getActivity().isFinishing()) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " Activity状态异常，跳过滚动处理", TAG);
            return false;
        }

        // Guards against callbacks arriving while the fragment is being added, detached or
        // removed.
        if (!isAdded() || isDetached() || isRemoving()) {
            LogHelper.logDebug(new StringBuilder(), instanceId, " Fragment状态异常，跳过滚动处理", TAG);
            return false;
        }

        // 检查View是否可见
        if (getView() == null || getView().getWindowVisibility() != View.VISIBLE) {
            // Covers the case where the flags still say visible but the window holding the view is
            // not shown.
            LogHelper.logDebug(new StringBuilder(), instanceId, " View不可见，跳过滚动处理", TAG);
            return false;
        }

        // 最后检查ViewPager状态（非子Fragment情况下）
        try {
            // Looks up the activity's ViewPager2 by id; this fragment is treated as the page at
            // position 0.
            ViewPager2 viewPager = getActivity().findViewById(R.id.viewPager);
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                // Any current page other than 0 means this fragment is off-screen, so loading and
                // scrolling are paused.
                boolean shouldPause = (currentItem != 0);
                if (shouldPause) {
                    Log.d(TAG, instanceId + " ViewPager当前页: " + currentItem + "，非当前页，跳过处理");
                    return false;
                } else {
                    Log.d(TAG, instanceId + " ViewPager当前页: " + currentItem + "，是当前页，继续处理");
                }
            } else {
                // Without a ViewPager2 the check is skipped and the fragment counts as visible.
                Log.w(TAG, instanceId + " ViewPager未找到，跳过ViewPager检查");
            }
        } catch (Exception e) {
            Log.w(TAG, instanceId + " ViewPager检查异常: " + e.getMessage());
            // Any failure during the lookup is treated as not visible.
            return false;
        }

        return true;
    }

    // 在 setUserVisibleHint 方法中，我们可以利用它来辅助判断
    // 但主要以 isFragmentReallyVisible() 为准
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisible = true;
            // 当变为可见时，重新注册滚动监听器
            if (this.scrollView != null) {
                setupScrollListener();
                LogHelper.appendAndLog(new StringBuilder().append(instanceId), " setUserVisibleHint(true) - 已重新设置滚动监听器", TAG);
            }
        } else {
            this.isVisible = false;
            // Clearing isLoading lets the next visible call start a new load even if a worker
            // thread from before is still running.
            this.isLoading = false; // 立即停止加载
            // 当变为不可见时，立即清理滚动监听器
            cleanupScrollListener();
            LogHelper.appendAndLog(new StringBuilder().append(instanceId), " setUserVisibleHint(false) - 已清理滚动监听器并停止加载", TAG);
        }
    }

    // 隐藏状态变化时处理滚动监听器
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Mirrors setUserVisibleHint for show/hide transactions: hiding clears visibility, loading
        // and the listener, showing re-registers the listener without starting a load.
        super.onHiddenChanged(hidden);

        if (hidden) {
            // 当Fragment被隐藏时，立即清理滚动监听器并停止加载
            this.isVisible = false;
            this.isLoading = false;
            cleanupScrollListener();
            LogHelper.appendAndLog(new StringBuilder().append(instanceId), " onHiddenChanged(true) - 已清理滚动监听器并停止加载", TAG);
        } else {
            // 当Fragment重新显示时，重新设置滚动监听器
            this.isVisible = true;
            if (this.scrollView != null) {
                setupScrollListener();
                LogHelper.appendAndLog(new StringBuilder().append(instanceId), " onHiddenChanged(false) - 已重新设置滚动监听器", TAG);
            }
        }
    }
}
