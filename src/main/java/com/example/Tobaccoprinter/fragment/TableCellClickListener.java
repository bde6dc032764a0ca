/*
 * Routes a click to one of seven static TableCellFragment handlers, chosen by the index fixed at
 * construction, and passes the fragment, the supplier and the clicked view through unchanged.
 */
package com.example.Tobaccoprinter.fragment;

import android.view.View;

import java.util.function.Supplier;

public final class TableCellClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final TableCellFragment fragment;
    /**
     * Never used here directly; it is only handed on to whichever handler runs.
     */
    public final Supplier supplier;

    public TableCellClickListener(TableCellFragment tableCellFragment, Supplier supplier, int i) {
        this.caseIndex = i;
        this.fragment = tableCellFragment;
        this.supplier = supplier;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 5 each map to their own handler; any other value, including 6 or a negative
        // number, falls to the vertical-align handler, so the default branch doubles as the
        // seventh case.
        switch (this.caseIndex) {
            case 0:
                TableCellFragment.handleBoldToggle(this.fragment, this.supplier, view);
                return;
            case 1:
                TableCellFragment.handleItalicToggle(this.fragment, this.supplier, view);
                return;
            case 2:
                TableCellFragment.handleUnderlineToggle(this.fragment, this.supplier, view);
                return;
            case 3:
                TableCellFragment.handleSizeDecrease(this.fragment, this.supplier, view);
                return;
            case 4:
                TableCellFragment.handleSizeIncrease(this.fragment, this.supplier, view);
                return;
            case 5:
                TableCellFragment.handleHorizontalAlign(this.fragment, this.supplier, view);
                return;
            default:
                TableCellFragment.handleVerticalAlign(this.fragment, this.supplier, view);
                return;
        }
    }
}
