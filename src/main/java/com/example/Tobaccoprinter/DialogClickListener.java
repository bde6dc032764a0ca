/*
 * Supplies shared click listeners for dialog buttons, where the mode fixes a single action:
 * cancel, dismiss, log, or nothing. The public constants cover modes 0 to 7, one instance each,
 * and can be reused because their only state is the final mode.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.util.Log;

// 零散的对话框按钮点击处理（取消/关闭/空操作）

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public static final DialogClickListener BARCODE_SCAN_CANCEL = new DialogClickListener(0);
    public static final DialogClickListener PRINTER_MANAGER_DISMISS = new DialogClickListener(1);
    public static final DialogClickListener PRODUCT_LIBRARY_DISMISS = new DialogClickListener(2);
    public static final DialogClickListener EDITOR_NOOP = new DialogClickListener(3);
    public static final DialogClickListener EDITOR_NOOP_SECONDARY = new DialogClickListener(4);
    public static final DialogClickListener IMAGE_SOURCE_CANCEL = new DialogClickListener(5);
    public static final DialogClickListener EDITOR_NOOP_TERTIARY = new DialogClickListener(6);
    public static final DialogClickListener EDITOR_CANCEL = new DialogClickListener(7);

    /**
     * Set at construction and chosen once per click in onClick.
     */
    public final int mode;

    public DialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {

                // Uses cancel rather than dismiss, so any OnCancelListener set on the dialog also
                // runs.
                dialog.cancel();
                break;
            }
            case 1: {

                dialog.dismiss();
                break;
            }
            case 2: {

                dialog.dismiss();
                break;
            }
            // Modes 3, 4 and 6 take no action at all.
            case 3: {

                break;
            }
            case 4: {

                break;
            }
            // Mode 5 only logs; it neither cancels nor dismisses the dialog.
            case 5: {

                Log.d("TemplateEditorActivity", "【照猫画虎】用户取消了图片来源选择");
                break;
            }
            case 6: {

                break;
            }
            // Mode 7, and any mode not listed above, logs the cancel and then dismisses.
            default: {

                Log.d("TemplateEditorActivity", "用户点击了取消");
                dialog.dismiss();
                break;
            }
        }
    }

}
