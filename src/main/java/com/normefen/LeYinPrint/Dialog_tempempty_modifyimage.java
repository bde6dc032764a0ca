/*
 * Collects a width and height from two text fields, prefilled from defaultWidth and defaultHeight,
 * and on OK posts them in a Bundle tagged with messageKey to TemplateEmpty.mainHandler, then
 * closes. A width above classGlobal.labelWidth/8 keeps the dialog open with a warning toast.
 * Cancel closes without posting anything.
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
import android.widget.Toast;

public class Dialog_tempempty_modifyimage extends Dialog {
	public Context context;
	public EditText dialog_modifyimage_edittext_width;
	public EditText dialog_modifyimage_edittext_height;
	/**
	 * These fields are public so a caller can set them after construction but before the first
	 * show. onCreate reads them only once, when the dialog is first created.
	 */
	public int defaultWidth=25;
	public int defaultHeight=15;
	public Button okButton = null;
	public Button cancelButton = null;
	public int messageKey = 951;
	
	public Dialog_tempempty_modifyimage(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_tempempty_modifyimage);
    	
    	try{
    		okButton = (Button) findViewById(R.id.dialog_modifyimage_button_ok);
    		cancelButton = (Button) findViewById(R.id.dialog_modifyimage_button_cancel);
    		dialog_modifyimage_edittext_width = (EditText) findViewById(R.id.dialog_modifyimage_edittext_width);
    		dialog_modifyimage_edittext_height = (EditText) findViewById(R.id.dialog_modifyimage_edittext_height);
    		
    		okButton.setOnClickListener(new View.OnClickListener()
    	    {
    	      public void onClick(View v)
    	      {
    	    	  try{
    	    		  // This uses integer division: a labelWidth of 200 gives a limit of 25, so 26
    	    		  // is refused and 25 passes. Text that fails to parse skips this check and is
    	    		  // sent as 0 by the block below.
    	    		  if (Integer.parseInt(dialog_modifyimage_edittext_width.getText().toString())>
    	    		      (classGlobal.labelWidth/8))
	    	    	  {
	    	    		  Toast.makeText(context, "宽度超过了有效打印宽度！",Toast.LENGTH_LONG).show();
	    	    		  return;
	    	    	  }
    	    	  }catch(Exception e){}
    	    	  
    	    	  Bundle b = new Bundle();
    	    	  b.putInt("key", messageKey);
    	    	  
    	    	  // Each field is parsed on its own. An empty or non-numeric entry is sent as 0
    	    	  // and does not block the message.
    	    	  try{
    	    		b.putInt("width", Integer.parseInt(dialog_modifyimage_edittext_width.getText().toString()));
    	    	  }catch(Exception e){
    	    		b.putInt("width", 0); 
    	    	  }
    	    	  
    	    	  try{
    	    		b.putInt("height", Integer.parseInt(dialog_modifyimage_edittext_height.getText().toString()));
    	    	  }catch(Exception e){
    	    		b.putInt("height", 0); 
    	    	  }
    	    	  
    	    	  // Message.obtain reuses a pooled Message and only obj is set, so the receiver
    	    	  // must dispatch on the Bundle's "key". sendMessage only enqueues the message,
    	    	  // and the dialog closes without waiting for it to be handled.
    	    	  Message msg = Message.obtain();
    	    	  msg.obj=b;
    	    	  TemplateEmpty.mainHandler.sendMessage(msg);
    	    	  
    	    	  Dialog_tempempty_modifyimage.this.dismiss();
    	      }
    	    });
    		cancelButton.setOnClickListener(new View.OnClickListener()
    	    {
    	      public void onClick(View v)
    	      {
    	    	  Dialog_tempempty_modifyimage.this.dismiss();
    	      }
    	    });
    		
    		dialog_modifyimage_edittext_width.setText(String.valueOf(defaultWidth));
    		dialog_modifyimage_edittext_height.setText(String.valueOf(defaultHeight));
    	}catch(Exception e){
    		Log.e("Dialog_tempempty_modifyimage", classpublic.describeException(e));
    	}
    }
}
