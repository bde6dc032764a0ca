/*
 * Offers file and camera buttons; each posts a Bundle holding only a "key" int to
 * TemplateLabelSimple.uiHandler and then closes. File sends 102 and camera sends 101. Cancel
 * closes without posting. The handler receives nothing else, so these keys alone decide the
 * action.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class Dialog_templabelsimple_insertimage extends Dialog {
	public Button dialog_addimage_button_file;
	public Button dialog_addimage_button_camera;
	public Button dialog_addimage_button_cancel;
	
	public Dialog_templabelsimple_insertimage(Context context, int theme) {
		super(context, theme);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// setContentView must run before the findViewById calls, which search this layout and
    	// return null for any id not found in it.
    	setContentView(R.layout.dialog_templabelsimple_insertimage);
    	
    	dialog_addimage_button_file = (Button) findViewById(R.id.dialog_addimage_button_file);
    	dialog_addimage_button_camera = (Button) findViewById(R.id.dialog_addimage_button_camera);
    	dialog_addimage_button_cancel = (Button) findViewById(R.id.dialog_addimage_button_cancel);
    	
    	dialog_addimage_button_file.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Bundle b = new Bundle();
	    	b.putInt("key", 102);
    	    // The message is only enqueued; dismissing right after does not wait for the handler
    	    // to act on it.
    	    Message msg = Message.obtain();
  	        msg.obj=b;
  	        TemplateLabelSimple.uiHandler.sendMessage(msg);
	    	Dialog_templabelsimple_insertimage.this.dismiss();
	      }
	    });
    	dialog_addimage_button_camera.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Bundle b = new Bundle();
	    	b.putInt("key", 101);
    	    Message msg = Message.obtain();
  	        msg.obj=b;
  	        TemplateLabelSimple.uiHandler.sendMessage(msg);
	    	Dialog_templabelsimple_insertimage.this.dismiss();
	      }
	    });
    	dialog_addimage_button_cancel.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	Dialog_templabelsimple_insertimage.this.dismiss();
	      }
	    });
    }
}
