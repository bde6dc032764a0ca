/*
 * Collects a payload string and a 2D code type, then reports the user's choice to the template
 * screen. It does this by posting a Message whose obj is a Bundle to TemplateEmpty.mainHandler.
 * Tapping the type label opens a single-choice list that updates both the label text and barType.
 * Confirm later reads barType, so the two have to change together. Each of the three action
 * buttons sends a Bundle tagged with its own "key" integer and then dismisses the dialog, while
 * cancel only dismisses it.
 */
package com.normefen.LeYinPrint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Dialog_tempempty_insertqrcode extends Dialog {

    public Context context;
    public Button firstOptionButton;
    public Button secondOptionButton;
    public Button confirmButton;
    public Button cancelButton;
    public EditText valueEdit;
    public TextView typeText;

    /**
     * Code type sent as "bartype" on confirm. In the picker below, 4 pairs with the QR_CODE label
     * and 6 with PDF_417. It starts at 4 to match list index 0, which the picker preselects.
     */
    public int barType = 4;

    public Dialog_tempempty_insertqrcode(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_tempempty_insertbarcode);

        firstOptionButton = findViewById(R.id.templateempty_dialog_insertbarcode_firstoptionbtn);
        confirmButton = findViewById(R.id.templateempty_dialog_insertbarcode_confirmbtn);
        cancelButton = findViewById(R.id.templateempty_dialog_insertbarcode_cancelbtn);
        secondOptionButton = findViewById(R.id.templateempty_dialog_insertbarcode_secondoptionbtn);
        valueEdit = findViewById(R.id.templateempty_dialog_insertbarcode_valueedit);
        typeText = findViewById(R.id.templateempty_insertbarcode_dialog_typetext);

        // The picker is rebuilt on every tap. It captures the outer Context rather than this
        // dialog, so it opens as a separate window on top.
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list always opens with index 0 checked, whatever barType currently holds.
                // After PDF_417 has been chosen, reopening the list still highlights QR_CODE.
                final String[] arrayOfbarType = {"QR_CODE", "PDF_417"};
                new AlertDialog.Builder(context).setTitle("二维码类型选择").setIcon(R.drawable.ic_home).setSingleChoiceItems(arrayOfbarType, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                try {
                                    typeText.setText("QR_CODE");
                                    barType = 4;
                                }catch (Exception e){
                                    Log.e("Dialog_tempempty_insertqrcode",classpublic.describeException(e));
                                }
                                break;
                            case 1:
                                try {
                                    typeText.setText("PDF_417");
                                    barType = 6;
                                }catch (Exception e){
                                    Log.e("Dialog_tempempty_insertqrcode",classpublic.describeException(e));
                                }
                                break;
                            // Any other index falls back to the same pairing as index 0, so label
                            // and barType never disagree.
                            default:
                                typeText.setText("QR_CODE");
                                barType = 4;
                                break;
                        }
                        // Dismissing inside the item callback closes the picker as soon as one
                        // entry is tapped, without a separate OK button.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消",null).show();
            }
        });

        firstOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver can only tell the buttons apart by the "key" entry, because m.what
                // is left at its default of 0. This button carries 202 and no other data.
                Bundle data = new Bundle();
                data.putInt("key", 202);

                Message m = Message.obtain();
                m.obj = data;
                TemplateEmpty.mainHandler.sendMessage(m);
                dismiss();
            }
        });

        secondOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shape as the first option button, but tagged 203.
                Bundle data = new Bundle();
                data.putInt("key", 203);

                Message m = Message.obtain();
                m.obj = data;
                TemplateEmpty.mainHandler.sendMessage(m);
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm payload holds key 201, the edit text with surrounding whitespace
                // trimmed (this may be an empty string), and the current barType.
                Bundle data = new Bundle();
                data.putInt("key", 201);
                data.putString("value",valueEdit.getText().toString().trim());
                data.putInt("bartype",barType);

                // Message.obtain takes a message from the shared pool. sendMessage queues it for
                // the handler's thread, so the receiver runs after this click returns, and dismiss
                // happens first.
                Message m = Message.obtain();
                m.obj = data;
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

    }

}
