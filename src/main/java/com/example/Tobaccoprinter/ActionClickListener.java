/*
 * Routes a view click to one of five actions chosen by kind, casting target and value to the types
 * that action expects: opening the template editor for a template code, connecting or
 * disconnecting a printer, choosing an element type, asking to delete a template, or closing a
 * dialog and finishing the edit. Callers must pair each kind with matching target and value types,
 * because a mismatch fails with ClassCastException only when the click happens.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * 通用的简单Lambda替代类，用于处理简单的点击事件监听器
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; 0 to 3 are explicit cases and any other value falls to the
     * dialog-closing branch.
     */
    public final int kind;
    public final Object target;
    public final Object value;

    public ActionClickListener(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ActivityModel.MyAdapter adapter = (ActivityModel.MyAdapter) target;
                String templateCode = (String) value;
                try {
                    Log.d("ActivityModel",
                            "\u51c6\u5907\u542f\u52a8 TemplateEditorActivity\uff0c\u6a21\u677f\u4ee3\u7801: " + templateCode);
                    // The adapter's activity is both the launch context and the starter, and the
                    // template code is passed under the extra key TEMPLATE_CODE.
                    Intent intent = new Intent(adapter.activity, TemplateEditorActivity.class);
                    intent.putExtra("TEMPLATE_CODE", templateCode);
                    adapter.activity.startActivity(intent);
                    Log.d("ActivityModel", "TemplateEditorActivity \u542f\u52a8\u6210\u529f");
                } catch (Exception e) {
                    // Any exception from building or starting the intent is logged with its type,
                    // message and cause, and the user sees a long toast naming only the
                    // exception's simple class name, so the failure does not escape the click.
                    Log.e("ActivityModel",
                            "\u542f\u52a8 TemplateEditorActivity \u5931\u8d25\uff0c\u6a21\u677f\u4ee3\u7801: " + templateCode,
                            e);
                    Log.e("ActivityModel", "\u9519\u8bef\u7c7b\u578b: " + e.getClass().getName());
                    Log.e("ActivityModel", "\u9519\u8bef\u4fe1\u606f: " + e.getMessage());
                    if (e.getCause() != null) {
                        Log.e("ActivityModel", "\u6839\u672c\u539f\u56e0: " + e.getCause().toString());
                    }
                    String message = "\u65e0\u6cd5\u542f\u52a8\u7f16\u8f91\u5668: " + e.getClass().getSimpleName();
                    Toast.makeText(adapter.activity, message, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {
                PrinterAdapter printerAdapter = (PrinterAdapter) target;
                PrinterDevice device = (PrinterDevice) value;
                // The device's own connected flag decides the direction: a connected device is
                // sent to onDisconnect, an unconnected one to onConnect, and with no listener the
                // click does nothing.
                boolean connected = device.connected;
                PrinterAdapter.OnPrinterActionListener listener = printerAdapter.listener;
                if (connected) {
                    if (listener != null) {
                        listener.onDisconnect(device);
                    }
                } else if (listener != null) {
                    listener.onConnect(device);
                }
                break;
            }
            case 2: {
                TemplateEditorActivity.ElementTypeAdapter typeAdapter = (TemplateEditorActivity.ElementTypeAdapter) target;
                typeAdapter.activity.selectElementType((String) value);
                break;
            }
            case 3: {
                TemplateAdapter templateAdapter = (TemplateAdapter) target;
                OnTemplateDeleteListener deleteListener = templateAdapter.deleteListener;
                if (deleteListener != null) {
                    deleteListener.onDeleteTemplateRequested((MyTemplatesFragment.TemplateItem) value);
                }
                break;
            }
            default:
                // Any kind other than 0 to 3 lands here, so target must be the editor activity and
                // value the dialog to dismiss before finishEditing runs.
                TemplateEditorActivity activity = (TemplateEditorActivity) target;
                AlertDialog dialog = (AlertDialog) value;

                // 关闭对话框
                dialog.dismiss();

                activity.finishEditing();
                break;
        }
    }

}
