/*
 * Edits an existing code item. It prefills width, height, text and the type label from public
 * fields, lets the user switch type within one family, and on confirm posts a Bundle with
 * messageKey, width, height, bartype and text to TemplateEmpty.mainHandler. The picker it builds
 * depends on the current barType: values 0 to 2 offer three linear types, and 4 or 6 offer two 2D
 * types, so the family cannot change here. A width above labelWidth / 8 blocks confirm with a
 * toast. Unparsable numbers are sent as 0, and empty text falls back to defaultText. The caller
 * must set these fields before the first show, because onCreate reads them.
 */
package com.normefen.LeYinPrint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Dialog_tempempty_modifybarcode extends Dialog {

    public Context context;
    public Button confirmButton;
    public Button cancelButton;
    public EditText widthEdit;
    public EditText heightEdit;
    public EditText textEdit;
    public TextView barTypeText;

    /**
     * Numeric type code shared by the picker, the label switch and the confirm payload. The label
     * switch at the end of onCreate maps 0 to CODE_39, 1 to CODE_128, 2 to CODABAR, 3 to ITF, 4 to
     * QR_CODE, 5 to DATA_MATRIX and 6 to PDF_417.
     */
    public int barType = 0;
    public int defaultWidth = 25;
    public int defaultHeight = 15;
    /**
     * Sent as "text" whenever the trimmed entry is empty, and also used to prefill the text field.
     */
    public String defaultText = "";

    /**
     * Chooses both the "key" sent on confirm and, once in onCreate, the keyboard type of the text
     * field.
     */
    public int messageKey = 952;

    public Dialog_tempempty_modifybarcode(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_tempempty_modifybarcode);

        // One try spans all setup. If a view lookup or any later step throws, the error is logged
        // and the steps after it, including the prefill, do not run.
        try {
            confirmButton = findViewById(R.id.templateempty_dialog_insertbarcode_confirmbtn);
            cancelButton = findViewById(R.id.templateempty_dialog_insertbarcode_cancelbtn);
            widthEdit = findViewById(R.id.templateempty_dialog_insertbarcode_widthedit);
            heightEdit = findViewById(R.id.templateempty_dialog_insertbarcode_heightedit);
            textEdit = findViewById(R.id.templateempty_dialog_insertbarcode_textedit);
            barTypeText = findViewById(R.id.templateempty_insertbarcode_dialog_typetext);

            // Decided only at creation: key 952 limits the text field to digits, and any other key
            // allows free text. Changing messageKey after the first show leaves the input type as
            // it is.
            if (messageKey == 952){
                textEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else {
                textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            barTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] arrayOfbarType = null;
                    AlertDialog.Builder builder = null;
                    // The list depends on the current family. For 3, 5 or any other value no case
                    // matches, builder stays null, and tapping the label shows nothing.
                    switch (barType){
                        case 0:
                        case 1:
                        case 2:
                            arrayOfbarType = new String[]{"CODE_39", "CODE_128", "CODABAR"};
                            // Preselects the index equal to barType. This works because codes 0 to
                            // 2 are also the positions of their names in this three-item list.
                            builder =  new AlertDialog.Builder(context).setTitle("条码类型选择").setIcon(R.drawable.ic_home).setSingleChoiceItems(arrayOfbarType, barType, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        switch (which) {
                                            case 0:
                                                barTypeText.setText("CODE_39");
                                                barType = 0;
                                                break;
                                            case 1:
                                                barTypeText.setText("CODE_128");
                                                barType = 1;
                                                break;
                                            case 2:
                                                barTypeText.setText("CODABAR");
                                                barType = 2;
                                                break;
                                            case 3:
                                                barTypeText.setText("ITF");
                                                barType = 3;
                                                break;
                                        }
                                    }catch (Exception e){
                                        Log.e("Dialog_tempempty_modifybarcode",classpublic.describeException(e));
                                    }
                                    // Dismissed after any tap, so a single selection closes the
                                    // picker.
                                    dialog.dismiss();
                                }
                            });
                            break;
                        case 4:
                        case 6:
                            // The 2D codes are not list positions, so they are mapped first: 6
                            // becomes index 1, and anything else, which here means 4, becomes
                            // index 0.
                            int checkIndex;
                            switch (barType){
                                case 6:
                                    checkIndex = 1;
                                    break;
                                default:
                                    checkIndex = 0;
                                    break;
                            }
                            arrayOfbarType = new String[]{"QR_CODE", "PDF_417"};
                            builder =  new AlertDialog.Builder(context).setTitle("二维码类型选择").setIcon(R.drawable.ic_home).setSingleChoiceItems(arrayOfbarType, checkIndex, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        switch (which) {
                                            case 0:
                                                barTypeText.setText("QR_CODE");
                                                // Picking index 0 sets code 4 and index 1 sets code
                                                // 6, so the value always stays inside the 2D family
                                                // that opens this list next time.
                                                barType = 4;
                                                break;
                                            case 1:
                                                barTypeText.setText("PDF_417");
                                                barType = 6;
                                                break;
                                        }
                                    }catch (Exception e){
                                        Log.e("Dialog_tempempty_modifybarcode",classpublic.describeException(e));
                                    }
                                    dialog.dismiss();
                                }
                            });
                            break;
                    }
                    // Only one builder exists at a time, and the shared cancel button is added
                    // here for whichever list was built.
                    if (builder != null){
                        builder.setNegativeButton("取消",null).show();
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Empty or non-numeric width throws, and the empty catch lets confirm
                        // proceed with width sent as 0. Example: if labelWidth is 384, then 25
                        // passes and 49 is rejected against 48.
                        int width = Integer.parseInt(widthEdit.getText().toString());
                        if (width > classGlobal.labelWidth / 8){
                            Toast.makeText(context,"宽度超过了有效打印宽度！",Toast.LENGTH_LONG).show();
                            return;
                        }
                    }catch (Exception e){
                    }

                    Bundle data = new Bundle();
                    // messageKey is read at click time, so it reflects the field's value when
                    // confirm is pressed.
                    data.putInt("key", messageKey);
                    try {
                        data.putInt("width",Integer.parseInt(widthEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("width",0);
                    }
                    try {
                        data.putInt("height",Integer.parseInt(heightEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("height",0);
                    }
                    try {
                        // putInt on a plain int field does not parse anything, so this try always
                        // takes its first branch.
                        data.putInt("bartype",barType);
                    }catch (Exception e){
                        data.putInt("bartype",0);
                    }
                    try {
                        // Whitespace-only input trims to "" and is replaced with defaultText. For
                        // example, "  " is sent as defaultText, and " 123 " is sent as "123".
                        String _text = textEdit.getText().toString().trim();
                        data.putString("text",_text.equals("")?defaultText:_text);
                    }catch (Exception e){
                        data.putString("text",defaultText);
                    }

                    Message m = Message.obtain();
                    m.obj = data;
                    // Queued for the handler's thread. The dialog is dismissed before the receiver
                    // applies the change.
                    TemplateEmpty.mainHandler.sendMessage(m);
                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Sets the initial label from barType. Values outside 0 to 6 leave the label as the
            // layout defines it.
            switch (barType){
                case 0:
                    barTypeText.setText("CODE_39");
                    break;
                case 1:
                    barTypeText.setText("CODE_128");
                    break;
                case 2:
                    barTypeText.setText("CODABAR");
                    break;
                case 3:
                    barTypeText.setText("ITF");
                    break;
                case 4:
                    barTypeText.setText("QR_CODE");
                    break;
                case 5:
                    barTypeText.setText("DATA_MATRIX");
                    break;
                case 6:
                    barTypeText.setText("PDF_417");
                    break;
            }
            // Prefill runs after the listeners are attached, so confirm works even if the user
            // edits nothing.
            widthEdit.setText(String.valueOf(defaultWidth));
            heightEdit.setText(String.valueOf(defaultHeight));
            textEdit.setText(defaultText);
            // Selecting all the prefilled text makes the first keystroke replace it instead of
            // appending to it.
            textEdit.selectAll();
        }catch (Exception e){
            Log.e("Dialog_tempempty_modifybarcode",classpublic.describeException(e));
        }

    }

}
