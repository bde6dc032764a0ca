/*
 * Turns a click on one of the table panel's plus or minus buttons into a call on
 * TableFormatFragment, with the index fixed at construction choosing a row, column or line-width
 * adjustment.
 */
package com.example.Tobaccoprinter.fragment;

import android.view.View;

public final class TableFormatClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final TableFormatFragment fragment;

    public TableFormatClickListener(TableFormatFragment tableFormatFragment, int i) {
        this.caseIndex = i;
        this.fragment = tableFormatFragment;
    }

    @Override
    public final void onClick(View view) {
        // TableFormatFragment wires indices 0 to 5 to its six buttons; index 5 and any unexpected
        // value both land in the default branch and shrink the line width.
        switch (this.caseIndex) {
            case 0:
                this.fragment.incrementRowCount();
                return;
            case 1:
                this.fragment.decrementRowCount();
                return;
            case 2:
                this.fragment.incrementColCount();
                return;
            case 3:
                this.fragment.decrementColCount();
                return;
            case 4:
                this.fragment.increaseLineWidth();
                return;
            default:
                this.fragment.decreaseLineWidth();
                return;
        }
    }
}
