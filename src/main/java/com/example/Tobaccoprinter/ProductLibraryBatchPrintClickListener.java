/*
 * Handles the batch-print tap. It checks the printer busy flag, checks that at least one product
 * is ticked and that the copies field holds a positive integer, then collects the ticked SmokeInfo
 * rows. It then builds a settings dialog. Each plus/minus, direction, paper and command control in
 * that dialog gets a listener that edits the activity's print settings and updates its own label.
 * Printing starts only from the dialog's print button, which receives the selected list and the
 * per-product count fixed at this click. Every failed check shows a toast and returns before any
 * dialog is built.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normefen.LeYinPrint.classGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ProductLibraryBatchPrintClickListener implements View.OnClickListener {
    public final ProductLibraryActivity activity;

    public ProductLibraryBatchPrintClickListener(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // classGlobal.isConnected serves as a busy flag here. ProductLibraryBatchPrintTask clears
        // it in its finally block, so a tap during a running batch is refused.
        if (classGlobal.isConnected) {
            Toast.makeText(activity, "打印机正忙，请稍后再试！", Toast.LENGTH_LONG).show();
            return;
        }
        if (activity.smokeAdapter == null) {
            Toast.makeText(activity, "没有可打印的数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any true value in Duoxuan.checkedStates counts as a selection. A null map, or a map
        // holding only false or null values, leaves hasSelection false.
        boolean hasSelection = false;
        if (Duoxuan.checkedStates != null) {
            Iterator<Boolean> iterator = Duoxuan.checkedStates.values().iterator();
            while (iterator.hasNext()) {
                Boolean value = iterator.next();
                if (value != null && value.booleanValue()) {
                    hasSelection = true;
                    break;
                }
            }
        }
        if (!hasSelection) {
            Toast.makeText(activity, "请先选择要打印的商品", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty string or the literal "0" is rejected here. Other zero forms such as "00" pass
        // this check and are caught by the <= 0 test after parsing.
        String copiesStr = com.baidu.b.a.l.b(activity.filterInput);
        if (copiesStr.isEmpty() || "0".equals(copiesStr)) {
            Toast.makeText(activity, "请设置有效的打印数量", Toast.LENGTH_SHORT).show();
            return;
        }

        int userPrintCount;
        try {
            // Non-numeric text and values beyond int range throw NumberFormatException and end in
            // the catch below. A value such as "-3" parses but fails the positive check.
            userPrintCount = Integer.parseInt(copiesStr);
            if (userPrintCount <= 0) {
                Toast.makeText(activity, "打印数量必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "请输入有效的数字", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList selectedList = new ArrayList();
        if (activity.smokeAdapter != null) {
            HashMap<Integer, Boolean> checkedStateMap = Duoxuan.checkedStates;
            if (checkedStateMap != null) {
                ArrayList dataSource;
                // checkedStates is keyed by row position, so positions are resolved against the
                // list being shown. That is the filtered list when the search text is non-blank
                // and matched something, otherwise the full Data.smokeData. When a search matched
                // nothing, the keys are read against the full list.
                if (activity.searchText != null && !activity.searchText.trim().isEmpty() && activity.filteredSmokeList.size() > 0) {
                    dataSource = activity.filteredSmokeList;
                } else {
                    dataSource = Data.smokeData;
                }

                if (dataSource != null) {
                    for (int i = 0; i < dataSource.size(); i++) {
                        // Positions absent from the map are skipped. With dataSource [A, B, C] and
                        // map {0: true, 2: false}, only A is added.
                        if (checkedStateMap.containsKey(i) && checkedStateMap.get(i)) {
                            selectedList.add((SmokeInfo) dataSource.get(i));
                        }
                    }
                }
            }
        }

        // This count can be zero even though hasSelection was true, for example when every ticked
        // key is not below dataSource.size().
        int selectedCount = selectedList.size();
        if (selectedCount == 0) {
            Toast.makeText(activity, "没有选中的商品", Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = android.view.LayoutInflater.from(activity).inflate(R.layout.activity_batch_print_settings, null);

        TextView tvSelectionInfo = (TextView) dialogView.findViewById(R.id.tv_selection_info);
        TextView tvSettingsToggle = (TextView) dialogView.findViewById(R.id.tv_settings_toggle);
        ScrollView svSettingsContainer = (ScrollView) dialogView.findViewById(R.id.sv_settings_container);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnPrint = (Button) dialogView.findViewById(R.id.btn_print);

        // The summary is computed once from the click-time values: 3 products at 2 copies each
        // reads as 6 labels in total.
        tvSelectionInfo.setText(String.format("已选择 %d 个商品，每个商品打印 %d 张\n总计：%d 张标签", selectedCount, userPrintCount, selectedCount * userPrintCount));

        // Runs before the activity's copies, density, speed, gap and offset fields are copied into
        // the views below, so the dialog starts from the values this call leaves in place.
        activity.loadTemplateSettings();

        TextView tvPrintCopies = (TextView) dialogView.findViewById(R.id.tv_print_copies);
        Button btnCopiesMinus = (Button) dialogView.findViewById(R.id.btn_copies_minus);
        Button btnCopiesPlus = (Button) dialogView.findViewById(R.id.btn_copies_plus);

        TextView tvDensity = (TextView) dialogView.findViewById(R.id.tv_density);
        Button btnDensityMinus = (Button) dialogView.findViewById(R.id.btn_density_minus);
        Button btnDensityPlus = (Button) dialogView.findViewById(R.id.btn_density_plus);

        TextView tvPrintSpeed = (TextView) dialogView.findViewById(R.id.tv_print_speed);
        Button btnSpeedMinus = (Button) dialogView.findViewById(R.id.btn_speed_minus);
        Button btnSpeedPlus = (Button) dialogView.findViewById(R.id.btn_speed_plus);

        Button btnDir0 = (Button) dialogView.findViewById(R.id.btn_direction_0);
        Button btnDir90 = (Button) dialogView.findViewById(R.id.btn_direction_90);
        Button btnDir180 = (Button) dialogView.findViewById(R.id.btn_direction_180);
        Button btnDir270 = (Button) dialogView.findViewById(R.id.btn_direction_270);

        Button btnPaper0 = (Button) dialogView.findViewById(R.id.btn_paper_0);
        Button btnPaper1 = (Button) dialogView.findViewById(R.id.btn_paper_1);
        Button btnPaper2 = (Button) dialogView.findViewById(R.id.btn_paper_2);
        Button btnPaper3 = (Button) dialogView.findViewById(R.id.btn_paper_3);

        TextView tvBigSeparation = (TextView) dialogView.findViewById(R.id.tv_big_separation);
        Button btnBigSepMinus = (Button) dialogView.findViewById(R.id.btn_big_sep_minus);
        Button btnBigSepPlus = (Button) dialogView.findViewById(R.id.btn_big_sep_plus);

        TextView tvHorizontalOffset = (TextView) dialogView.findViewById(R.id.tv_horizontal_offset);
        Button btnHOffsetMinus = (Button) dialogView.findViewById(R.id.btn_horizontal_offset_minus);
        Button btnHOffsetPlus = (Button) dialogView.findViewById(R.id.btn_horizontal_offset_plus);

        TextView tvVerticalOffset = (TextView) dialogView.findViewById(R.id.tv_vertical_offset);
        Button btnVOffsetMinus = (Button) dialogView.findViewById(R.id.btn_vertical_offset_minus);
        Button btnVOffsetPlus = (Button) dialogView.findViewById(R.id.btn_vertical_offset_plus);

        Spinner spinnerCommand = (Spinner) dialogView.findViewById(R.id.spinner_print_command);

        tvPrintCopies.setText(String.valueOf(activity.copies));
        tvDensity.setText(activity.density);
        tvPrintSpeed.setText(activity.printSpeed);
        // Gap and offsets are floats shown with two decimals and the millimetre unit, so 2.5 is
        // shown as 2.50.
        tvBigSeparation.setText(String.format("%.2f 毫米", activity.labelGap));
        tvHorizontalOffset.setText(String.format("%.2f 毫米", activity.horizontalOffset));
        tvVerticalOffset.setText(String.format("%.2f 毫米", activity.verticalOffset));

        String[] commandOptions = new String[]{"ESC/POS", "CPCL", "TSPL"};
        android.widget.ArrayAdapter<String> cmdAdapter = new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, commandOptions);
        cmdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCommand.setAdapter(cmdAdapter);

        // Preselects the spinner entry equal to activity.printCommand. When no entry matches, the
        // spinner stays on its default first entry, ESC/POS.
        for (int i = 0; i < commandOptions.length; i++) {
            if (commandOptions[i].equals(activity.printCommand)) {
                spinnerCommand.setSelection(i);
                break;
            }
        }

        // Each stepper listener gets the label it updates, so the activity field and the shown
        // text change together.
        dialogView.findViewById(R.id.btn_copies_minus).setOnClickListener(new ProductLibraryCopiesMinusListener(activity, tvPrintCopies));

        dialogView.findViewById(R.id.btn_copies_plus).setOnClickListener(new ProductLibraryCopiesPlusListener(activity, tvPrintCopies));

        dialogView.findViewById(R.id.btn_density_minus).setOnClickListener(new ProductLibraryDensityMinusListener(activity, tvDensity));

        dialogView.findViewById(R.id.btn_density_plus).setOnClickListener(new ProductLibraryDensityPlusListener(activity, tvDensity));

        dialogView.findViewById(R.id.btn_speed_minus).setOnClickListener(new ProductLibrarySpeedMinusListener(activity, tvPrintSpeed));

        dialogView.findViewById(R.id.btn_speed_plus).setOnClickListener(new ProductLibrarySpeedPlusListener(activity, tvPrintSpeed));

        Button[] directionButtons = new Button[]{
                (Button) dialogView.findViewById(R.id.btn_direction_0),
                (Button) dialogView.findViewById(R.id.btn_direction_90),
                (Button) dialogView.findViewById(R.id.btn_direction_180),
                (Button) dialogView.findViewById(R.id.btn_direction_270)
        };

        // Button index i maps to angle i * 90, giving 0, 90, 180 and 270. Every listener gets the
        // whole button array so it can re-highlight the group.
        for (int i = 0; i < directionButtons.length; i++) {
            final int angle = i * 90;
            directionButtons[i].setOnClickListener(new ProductLibraryDirectionClickListener(activity, angle, directionButtons));
        }

        // paperButtonIds and paperTypeNames are parallel arrays, so index i pairs a button with
        // its paper name. Each listener receives its index and all the ids so it can update the
        // highlight.
        int[] paperButtonIds = new int[]{R.id.btn_paper_0, R.id.btn_paper_1, R.id.btn_paper_2, R.id.btn_paper_3};
        String[] paperTypeNames = new String[]{"小票纸", "不干胶", "卡纸", "透明贴"};

        for (int i = 0; i < paperButtonIds.length; i++) {
            final int currentIndex = i;
            final String paperType = paperTypeNames[i];
            dialogView.findViewById(paperButtonIds[i]).setOnClickListener(new ProductLibraryPaperTypeClickListener(activity, paperType, dialogView, paperButtonIds, currentIndex));
        }

        dialogView.findViewById(R.id.btn_big_sep_minus).setOnClickListener(new ProductLibraryGapMinusListener(activity, tvBigSeparation));

        dialogView.findViewById(R.id.btn_big_sep_plus).setOnClickListener(new ProductLibraryGapPlusListener(activity, tvBigSeparation));

        dialogView.findViewById(R.id.btn_horizontal_offset_minus).setOnClickListener(new ProductLibraryHorizontalOffsetMinusListener(activity, tvHorizontalOffset));

        dialogView.findViewById(R.id.btn_horizontal_offset_plus).setOnClickListener(new ProductLibraryHorizontalOffsetPlusListener(activity, tvHorizontalOffset));

        dialogView.findViewById(R.id.btn_vertical_offset_minus).setOnClickListener(new ProductLibraryVerticalOffsetMinusListener(activity, tvVerticalOffset));

        dialogView.findViewById(R.id.btn_vertical_offset_plus).setOnClickListener(new ProductLibraryVerticalOffsetPlusListener(activity, tvVerticalOffset));

        spinnerCommand.setOnItemSelectedListener(new ProductLibraryBatchCommandSelectedListener(activity));

        // Initial highlights come from the stored settings: direction 270 / 90 gives index 3, and
        // integer division sends a value like 45 to index 0.
        activity.highlightDirectionButton(directionButtons, activity.direction / 90);
        activity.highlightPaperButtons(dialogView, paperButtonIds, activity.getPaperTypeIndex());

        tvSettingsToggle.setOnClickListener(new ProductLibraryBatchToggleClickListener(activity, svSettingsContainer, tvSettingsToggle));

        // The dialog is created before the cancel and print button listeners, because both are
        // constructed with this dialog instance.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("批量打印设置")
                .setView(dialogView)
                .setCancelable(true)
                .create();

        btnCancel.setOnClickListener(new ProductLibraryBatchCancelClickListener(activity, alertDialog));

        // selectedList and userPrintCount are handed over as they stand at this click. Edits made
        // in the dialog change the activity's settings, not these two arguments.
        btnPrint.setOnClickListener(new ProductLibraryBatchConfirmClickListener(activity, alertDialog, selectedList, userPrintCount));

        alertDialog.show();
    }
}
