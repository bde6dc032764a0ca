/*
 * Collects a line's angle, length and border. onCreate fills the fields from defaultLength and
 * defaultBorder and maps defaultAngle down to one of four radio choices: 0, 45, 90 or 135. On OK
 * the checked angle and the parsed numbers go into a Bundle tagged with messageKey, which is
 * posted to TemplateLabelSimple.uiHandler before the dialog closes. Cancel closes without posting.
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

public class Dialog_templabelsimple_insertline extends Dialog {
	public RadioGroup dialog_line_radiogroup;
	public EditText dialog_line_edittext_length;
	public EditText dialog_line_edittext_border;
	public RadioButton dialog_line_radiobutton_0;
	public RadioButton dialog_line_radiobutton_45;
	public RadioButton dialog_line_radiobutton_90;
	public RadioButton dialog_line_radiobutton_135;
	
	public Button okButton = null;
	public Button cancelButton = null;
	
	/**
	 * Any integer is accepted here; onCreate maps it to one of the four buttons, as traced at the
	 * radio check below.
	 */
	public int defaultAngle=0;
	public int defaultLength=25;
	public int defaultBorder=5;
	
	public int messageKey = 302;
	
	public Dialog_templabelsimple_insertline(Context context, int theme) {
		super(context, theme);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_templabelsimple_insertline);
    	
    	okButton = (Button) findViewById(R.id.dialog_line_button_ok);
		cancelButton = (Button) findViewById(R.id.dialog_line_button_cancel);
		dialog_line_radiogroup = (RadioGroup) findViewById(R.id.dialog_line_radiogroup);
		dialog_line_radiobutton_0 = (RadioButton) findViewById(R.id.dialog_line_radiobutton_0);
		dialog_line_radiobutton_45 = (RadioButton) findViewById(R.id.dialog_line_radiobutton_45);
		dialog_line_radiobutton_90 = (RadioButton) findViewById(R.id.dialog_line_radiobutton_90);
		dialog_line_radiobutton_135 = (RadioButton) findViewById(R.id.dialog_line_radiobutton_135);
		dialog_line_edittext_length = (EditText)  findViewById(R.id.dialog_line_edittext_length);
		dialog_line_edittext_border = (EditText)  findViewById(R.id.dialog_line_edittext_border);
		
		okButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Bundle b = new Bundle();
	    	b.putInt("key",messageKey);
	    	// If no button is checked, the group returns -1, which falls to default and sends
	    	// angle 0.
	    	switch (dialog_line_radiogroup.getCheckedRadioButtonId()) {
	    	case R.id.dialog_line_radiobutton_0:
	    		b.putInt("angle", 0);
	    		break;
	    	case R.id.dialog_line_radiobutton_45:
	    		b.putInt("angle", 45);
	    		break;
	    	case R.id.dialog_line_radiobutton_90:
	    		b.putInt("angle", 90);
	    		break;
	    	case R.id.dialog_line_radiobutton_135:
	    		b.putInt("angle", 135);
	    		break;
	    	default:
	    		b.putInt("angle", 0);
	    		break;
	    	  }
	    	// There is no range check, so negative values parse and are sent. Only unparsable
	    	// text, such as an empty field, becomes 0.
	    	try{
	    		b.putInt("length", Integer.parseInt(dialog_line_edittext_length.getText().toString()));
	    	  }catch(Exception e){
	    		b.putInt("length", 0); 
	    	  }
	    	try{
	    		// The receiver must read the border under the key spelled "boarde".
	    		b.putInt("boarde", Integer.parseInt(dialog_line_edittext_border.getText().toString()));
	    	  }catch(Exception e){
	    		b.putInt("boarde", 0); 
	    	  }
    	    Message msg = Message.obtain();
  	        msg.obj=b;
  	        TemplateLabelSimple.uiHandler.sendMessage(msg);
	    	Dialog_templabelsimple_insertline.this.dismiss();
	      }
	    });
    	
    	cancelButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Dialog_templabelsimple_insertline.this.dismiss();
	      }
	    });
    	
    	// The ranges are half-open and tested from low to high. A value of 100 falls in 90 to 134
    	// and checks the 90 button; 180, 30 or -45 match none and fall through to the 0 button.
    	if(defaultAngle>=45&&defaultAngle<90)
    		dialog_line_radiogroup.check(dialog_line_radiobutton_45.getId());
    	else if(defaultAngle>=90&&defaultAngle<135)
    	    dialog_line_radiogroup.check(dialog_line_radiobutton_90.getId());
    	else if(defaultAngle>=135&&defaultAngle<180)
    	    dialog_line_radiogroup.check(dialog_line_radiobutton_135.getId());
    	else
    	    dialog_line_radiogroup.check(dialog_line_radiobutton_0.getId());
    	dialog_line_edittext_length.setText(String.valueOf(defaultLength));
    	dialog_line_edittext_border.setText(String.valueOf(defaultBorder));
    }
}
