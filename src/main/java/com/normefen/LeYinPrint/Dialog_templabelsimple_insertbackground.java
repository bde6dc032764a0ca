/*
 * Offers three action buttons; each posts a Bundle holding only a "key" int to
 * TemplateLabelSimple.uiHandler and then closes the dialog. The file button sends 102, camera
 * sends 101 and default sends 103. Cancel closes without posting. There are no values to validate,
 * so the receiver tells the choices apart only by the key.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class Dialog_templabelsimple_insertbackground extends Dialog {
	public Button dialog_addbackground_button_file;
	public Button dialog_addbackground_button_camera;
	public Button dialog_addbackground_button_cancel;
	public Button dialog_addbackground_button_default;
	
	public Dialog_templabelsimple_insertbackground(Context context, int theme) {
		super(context, theme);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_templabelsimple_insertbackground);
    	
    	dialog_addbackground_button_file = (Button) findViewById(R.id.dialog_addbackground_button_file);
    	dialog_addbackground_button_camera = (Button) findViewById(R.id.dialog_addbackground_button_camera);
    	dialog_addbackground_button_cancel = (Button) findViewById(R.id.dialog_addbackground_button_cancel);
    	dialog_addbackground_button_default = (Button) findViewById(R.id.dialog_addbackground_button_default);
    	
    	// Keys 102 and 101 match those of the image-insert dialog's file and camera buttons. The
    	// bundles carry nothing else, so the handler cannot tell which of the two dialogs sent
    	// them.
    	dialog_addbackground_button_file.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Bundle b = new Bundle();
	    	b.putInt("key", 102);
    	    // Message.obtain reuses a pooled Message and only obj is set, so what stays 0 and the
    	    // handler must dispatch on the Bundle's key.
    	    Message msg = Message.obtain();
  	        msg.obj=b;
  	        TemplateLabelSimple.uiHandler.sendMessage(msg);
	    	Dialog_templabelsimple_insertbackground.this.dismiss();
	      }
	    });
    	dialog_addbackground_button_camera.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Bundle b = new Bundle();
	    	b.putInt("key", 101);
    	    Message msg = Message.obtain();
  	        msg.obj=b;
  	        TemplateLabelSimple.uiHandler.sendMessage(msg);
	    	Dialog_templabelsimple_insertbackground.this.dismiss();
	      }
	    });
    	// Among the dialogs that post to this handler, 103 is sent only by this button.
    	dialog_addbackground_button_default.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Bundle b = new Bundle();
	    	b.putInt("key", 103);
    	    Message msg = Message.obtain();
  	        msg.obj=b;
  	        TemplateLabelSimple.uiHandler.sendMessage(msg);
	    	Dialog_templabelsimple_insertbackground.this.dismiss();
	      }
	    });
    	dialog_addbackground_button_cancel.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Dialog_templabelsimple_insertbackground.this.dismiss();
	      }
	    });
    }
}
