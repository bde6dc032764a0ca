/*
 * Collects an oval's width, height, border and fill choice, with onCreate prefilling the fields
 * and radio group from public defaults. On OK each number is parsed on its own, with 0 as the
 * fallback. Fill is 1 only when the fill button is checked. The Bundle, tagged with messageKey,
 * goes to TemplateLabelSimple.uiHandler and then the dialog closes. Cancel closes without posting.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Dialog_templabelsimple_insertoval extends Dialog {
	public EditText dialog_oval_edittext_width;
	public EditText dialog_oval_edittext_height;
	public EditText dialog_oval_edittext_border;
	public RadioGroup dialog_oval_radiogroup;
	public RadioButton dialog_oval_radiobutton_unfill;
	public RadioButton dialog_oval_radiobutton_fill;
	
	/**
	 * Public and read only in onCreate, so set them before the first show to change what the
	 * fields start with.
	 */
	public int defaultWidth=25;
	public int defaultHeight=15;
	public int defaultBorder=5;
	public int defaultFill=0;
	public Button okButton = null;
	public Button cancelButton = null;
	
	public int messageKey = 303;
	
	public Dialog_templabelsimple_insertoval(Context context, int theme) {
		super(context, theme);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_templabelsimple_insertoval);
    	
    	okButton = (Button) findViewById(R.id.dialog_oval_button_ok);
		cancelButton = (Button) findViewById(R.id.dialog_oval_button_cancel);
		dialog_oval_edittext_width = (EditText) findViewById(R.id.dialog_oval_edittext_width);
		dialog_oval_edittext_height = (EditText) findViewById(R.id.dialog_oval_edittext_height);
		dialog_oval_edittext_border = (EditText) findViewById(R.id.dialog_oval_edittext_border);
		dialog_oval_radiogroup = (RadioGroup) findViewById(R.id.dialog_oval_radiogroup);
		dialog_oval_radiobutton_unfill = (RadioButton) findViewById(R.id.dialog_oval_radiobutton_unfill);
		dialog_oval_radiobutton_fill = (RadioButton) findViewById(R.id.dialog_oval_radiobutton_fill);
		
		okButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Bundle b = new Bundle();
	    	b.putInt("key",messageKey);
	    	// Width is not checked against classGlobal.labelWidth here, so any value that parses,
	    	// including a negative one, is sent. Text like "12abc" or an empty field is sent as 0.
	    	try{
	    		b.putInt("width", Integer.parseInt(dialog_oval_edittext_width.getText().toString()));
	    	  }catch(Exception e){
	    		b.putInt("width", 0); 
	    	  }
	    	try{
	    		b.putInt("height", Integer.parseInt(dialog_oval_edittext_height.getText().toString()));
	    	  }catch(Exception e){
	    		b.putInt("height", 0); 
	    	  }
	    	try{
	    		// The receiver must read the border under the key spelled "boarde".
	    		b.putInt("boarde", Integer.parseInt(dialog_oval_edittext_border.getText().toString()));
	    	  }catch(Exception e){
	    		b.putInt("boarde", 0); 
	    	  }
	    	// Only the fill button maps to 1. The unfill button, no selection (-1) or any other id
	    	// all send 0.
	    	switch (dialog_oval_radiogroup.getCheckedRadioButtonId()) {
	    	case R.id.dialog_oval_radiobutton_fill:
	    		b.putInt("fill", 1);
	    		break;
	    	default:
	    		b.putInt("fill", 0);
	    		break;
	    	}
    	    Message msg = Message.obtain();
  	        msg.obj=b;
  	        TemplateLabelSimple.uiHandler.sendMessage(msg);
	    	Dialog_templabelsimple_insertoval.this.dismiss();
	      }
	    });
    	
    	cancelButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Dialog_templabelsimple_insertoval.this.dismiss();
	      }
	    });
    	
    	dialog_oval_edittext_width.setText(String.valueOf(defaultWidth));
    	dialog_oval_edittext_height.setText(String.valueOf(defaultHeight));
    	dialog_oval_edittext_border.setText(String.valueOf(defaultBorder));
    	// Any nonzero defaultFill, such as 2, checks the fill button.
    	if(defaultFill==0)
    	    dialog_oval_radiogroup.check(dialog_oval_radiobutton_unfill.getId());
    	else
    		dialog_oval_radiogroup.check(dialog_oval_radiobutton_fill.getId());
    }
}
