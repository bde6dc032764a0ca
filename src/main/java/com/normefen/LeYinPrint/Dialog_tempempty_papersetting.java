/*
 * Edits paper settings through height and width fields plus orientation and print-density radio
 * groups, all preset from public defaults in onCreate. On OK the width must lie between 5 and 58
 * and both fields must parse; otherwise a toast appears and the dialog stays open. Accepted
 * values, with orientation 0 or 1 and quality 0, 1 or 2, go in one Bundle tagged 401 to
 * TemplateEmpty.mainHandler. Cancel closes without sending.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class Dialog_tempempty_papersetting extends Dialog {
	public Context context;
	
	public EditText dialog_setpaper_edittext_height;
	public EditText dialog_setpaper_edittext_width;
	public RadioGroup dialog_setpaper_radiogroup_orent = null;
	public RadioGroup dialog_setpaper_radiogroup_printdensity = null;
	public RadioButton dialog_setpaper_radiobutton_portrait;
	public RadioButton dialog_setpaper_radiobutton_landscape;
	public RadioButton dialog_setpaper_radiobutton_density0;
	public RadioButton dialog_setpaper_radiobutton_density1;
	public RadioButton dialog_setpaper_radiobutton_density2;
	
	/**
	 * Public so a caller can preset them before the first show. onCreate copies them into the
	 * widgets once, and later changes are not picked up.
	 */
	public int defaultHeight = 92;
	public int defaultWidth = 58;
	public int defaultOrent = 0;//default ,portrait
	public int defaultDensity = 1;//default ,middle
	
	public Button okButton = null;
	public Button cancelButton = null;
	
	public Dialog_tempempty_papersetting(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_tempempty_papersetting);
    	
    	try{
    		okButton = (Button) findViewById(R.id.dialog_setpaper_button_ok);
    		cancelButton = (Button) findViewById(R.id.dialog_setpaper_button_cancel);
    		dialog_setpaper_edittext_height = (EditText) findViewById(R.id.dialog_setpaper_edittext_height);
    		dialog_setpaper_edittext_width = (EditText) findViewById(R.id.dialog_setpaper_edittext_width);
    		dialog_setpaper_radiogroup_orent = (RadioGroup) findViewById(R.id.dialog_setpaper_radiogroup_orent);
    		dialog_setpaper_radiogroup_printdensity = (RadioGroup) findViewById(R.id.dialog_setpaper_radiogroup_printdensity);
    		dialog_setpaper_radiobutton_portrait = (RadioButton) findViewById(R.id.dialog_setpaper_radiobutton_portrait);
    		dialog_setpaper_radiobutton_landscape = (RadioButton) findViewById(R.id.dialog_setpaper_radiobutton_landscape);
    		dialog_setpaper_radiobutton_density0 = (RadioButton) findViewById(R.id.dialog_setpaper_radiobutton_density0);
    		dialog_setpaper_radiobutton_density1 = (RadioButton) findViewById(R.id.dialog_setpaper_radiobutton_density1);
    		dialog_setpaper_radiobutton_density2 = (RadioButton) findViewById(R.id.dialog_setpaper_radiobutton_density2);
    		
    		okButton.setOnClickListener(new View.OnClickListener()
    	    {
    	      public void onClick(View v)
    	      {
    	    	  Bundle b = new Bundle();
    	    	  // The Bundle is built before validation, but on any failing check it is dropped
    	    	  // and nothing is sent.
    	    	  b.putInt("key", 401);
    	    	  try{
    	    		// Width is parsed once for each bound: 58 and 5 themselves pass, while 59 or 4
    	    		// are refused. Non-numeric width throws into the catch below and shows that
    	    		// toast instead. Height gets no range check, only the parse below.
    	    		if ((Integer.parseInt(dialog_setpaper_edittext_width.getText().toString())>58)||
    	    			(Integer.parseInt(dialog_setpaper_edittext_width.getText().toString())<5))  
    	    		{
    	    			Toast.makeText(context, "超过58mm最大宽度或小于最小5mm宽度！",Toast.LENGTH_LONG).show();
	    	    		return;
    	    		}
    	    		else
    	    		{
    	    			// Height is put before width. If either value fails to parse, the toast
    	    			// shows, nothing is sent and the dialog stays open. The receiver must use the
    	    			// key spelling "paperhight".
    	    			b.putInt("paperhight", Integer.parseInt(dialog_setpaper_edittext_height.getText().toString()));
        	    		b.putInt("paperwidth", Integer.parseInt(dialog_setpaper_edittext_width.getText().toString()));
    	    		}
    	    	  }catch(Exception e){
    	    		Toast.makeText(context, "请输入有效的高度和宽度！",Toast.LENGTH_LONG).show();
    	    		return;
    	    	  }
    	    	  
    	    	  // With no button checked, getCheckedRadioButtonId returns -1, which lands in
    	    	  // default, so orientation falls back to 0, the same as portrait.
    	    	  switch (dialog_setpaper_radiogroup_orent.getCheckedRadioButtonId()) {
    	    	  case R.id.dialog_setpaper_radiobutton_portrait:
    	    		  b.putInt("orientation", 0);
    	    		  break;
    	    	  case R.id.dialog_setpaper_radiobutton_landscape:
    	    		  b.putInt("orientation", 1);
    	    		  break;
    	    	  default:
    	    		  b.putInt("orientation", 0);
    	    		  break;
    	    	  }
    	    	  
    	    	  // An unchecked group or an unknown id sends quality 1, the same value the
    	    	  // density1 button sends.
    	    	  switch (dialog_setpaper_radiogroup_printdensity.getCheckedRadioButtonId()) {
    	    	  case R.id.dialog_setpaper_radiobutton_density0:
    	    		  b.putInt("quality", 0);
    	    		  break;
    	    	  case R.id.dialog_setpaper_radiobutton_density1:
    	    		  b.putInt("quality", 1);
    	    		  break;
    	    	  case R.id.dialog_setpaper_radiobutton_density2:
    	    		  b.putInt("quality", 2);
    	    		  break;
    	    	  default:
    	    		  b.putInt("quality", 1);
    	    		  break;
    	    	  }
    	    	  
    	    	  // The Bundle rides in msg.obj with what left at 0, so the receiver tells this
    	    	  // message apart by the 401 key. The dialog closes without waiting for the queued
    	    	  // message to be handled.
    	    	  Message msg = Message.obtain();
    	    	  msg.obj=b;
    	    	  TemplateEmpty.mainHandler.sendMessage(msg);
    	    	  
    	    	  Dialog_tempempty_papersetting.this.dismiss();
    	      }
    	    });
    		cancelButton.setOnClickListener(new View.OnClickListener()
    	    {
    	      public void onClick(View v)
    	      {
    	    	  Dialog_tempempty_papersetting.this.dismiss();
    	      }
    	    });
    		
    		dialog_setpaper_edittext_height.setText(String.valueOf(defaultHeight));
    		dialog_setpaper_edittext_width.setText(String.valueOf(defaultWidth));
    		
    		// defaultOrent 0 checks portrait and any other value checks landscape. For density, 0
    		// and 1 pick the first two buttons and any other value, such as 5 or -1, picks
    		// density2.
    		if(defaultOrent==0)
    			dialog_setpaper_radiogroup_orent.check(dialog_setpaper_radiobutton_portrait.getId());
    		else dialog_setpaper_radiogroup_orent.check(dialog_setpaper_radiobutton_landscape.getId());
    		if(defaultDensity==0)
    			dialog_setpaper_radiogroup_printdensity.check(dialog_setpaper_radiobutton_density0.getId());
    		else if(defaultDensity==1)
    			dialog_setpaper_radiogroup_printdensity.check(dialog_setpaper_radiobutton_density1.getId());
    		else
    			dialog_setpaper_radiogroup_printdensity.check(dialog_setpaper_radiobutton_density2.getId());
    	}catch(Exception e){
    		Log.e("Dialog_tempempty_papersetting", classpublic.describeException(e));
    	}
    }
}
