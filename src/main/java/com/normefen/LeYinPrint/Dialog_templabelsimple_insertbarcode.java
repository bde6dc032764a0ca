/*
 * Collects width, height, content text and a barcode type, then on OK posts them in a Bundle
 * tagged with messageKey to TemplateEmpty.mainHandler and closes. Tapping the type label opens a
 * single-choice list; the pick sets both the label and barType, whose index is sent as "bartype".
 * messageKey also switches the content field between numeric and plain text input. Width above
 * classGlobal.labelWidth/8 is refused with a toast, unparsable sizes go out as 0, and empty
 * content is replaced by defaultContent.
 */
package com.normefen.LeYinPrint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Dialog_templabelsimple_insertbarcode extends Dialog {
	public Context context;
	public EditText dialog_qrcode_edittext_width;
	public EditText dialog_qrcode_edittext_height;
	public EditText dialog_qrcode_edittext_content;
	/**
	 * Evaluated at construction from the current global values, with integer division applied
	 * twice. For example, previewWidth 384 and copyCount 2 give 384/8 = 48, then 24. A copyCount
	 * of 0 throws ArithmeticException in the constructor.
	 */
	public int defaultWidth = (classGlobal.previewWidth/8)/classGlobal.copyCount;
	public int defaultHeight=15;
	/**
	 * Index into the chooser list: 0 for CODE_39, 1 for CODE_128, 2 for CODABAR. It stays 0 until
	 * the user picks an item.
	 */
	public int barType=0;
	
	public String defaultContent="";
	public TextView dialog_bar_textview_bartype;
	
	public Button okButton = null;
	public Button cancelButton = null;
	
	public int messageKey = 200;
	
	public Dialog_templabelsimple_insertbarcode(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_templabelsimple_insertbarcode);
    	
    	try{
    		okButton = (Button) findViewById(R.id.dialog_qrcode_button_ok);
    		cancelButton = (Button) findViewById(R.id.dialog_qrcode_button_cancel);
    		dialog_qrcode_edittext_width = (EditText) findViewById(R.id.dialog_qrcode_edittext_width);
    		dialog_qrcode_edittext_height = (EditText) findViewById(R.id.dialog_qrcode_edittext_height);
    		dialog_qrcode_edittext_content = (EditText) findViewById(R.id.dialog_qrcode_edittext_content);
    		
    		dialog_bar_textview_bartype = (TextView) findViewById(R.id.dialog_bar_textview_bartype);
    		// Checked once in onCreate, so messageKey must be set before the first show. Only the
    		// value 200 gives numeric input.
    		if(messageKey==200)
    			dialog_qrcode_edittext_content.setInputType(InputType.TYPE_CLASS_NUMBER);
    		else dialog_qrcode_edittext_content.setInputType(InputType.TYPE_CLASS_TEXT);
    		dialog_bar_textview_bartype.setOnClickListener(new TextView.OnClickListener(){
    			public void onClick(View source)
    			{
    				final String[] barItems=new String[]{"CODE_39","CODE_128","CODABAR"};
    				AlertDialog.Builder builder=new AlertDialog.Builder(context)
    				.setTitle("字体选择").setIcon(R.drawable.ic_launcher)
    				.setSingleChoiceItems(barItems, 0, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						Typeface tf = Typeface.DEFAULT;
    		    			try{
		    		    		// Each case sets the label text and barType together, so the label
		    		    		// always names the type that will be sent.
		    		    		switch(which) {
		    		    			case 0:
		    		    				dialog_bar_textview_bartype.setText("CODE_39");
		    		    				barType=0;
		    		    				break;
		    		    			case 1:
		    		    				dialog_bar_textview_bartype.setText("CODE_128");
		    		    				barType=1;
		    		    				break;
		    		    			case 2:
		    		    				dialog_bar_textview_bartype.setText("CODABAR");
		    		    				barType=2;
		    		    				break;
		    		    			case 3:
		    		    				dialog_bar_textview_bartype.setText("ITF");
		    		    				barType=3;
		    		    				break;
		    		    			default:
		    		    				dialog_bar_textview_bartype.setText("CODE_39");
		    		    				barType=0;
		    		    				break;
		    		    		}
    		    			}catch(Exception e){			    			
    		    				Log.e("Dialog_templabelsimple_insertbarcode",classpublic.describeException(e));
    		    			}
    						dialog.dismiss();
    					}
    				}).setNegativeButton("取消",null);
    				builder.show();
    			}
    			});
    		
    		okButton.setOnClickListener(new View.OnClickListener()
    	    {
    	      public void onClick(View v)
    	      {
    	    	  try{
    	    		  // This uses integer division: a labelWidth of 400 gives a limit of 50, so 51
    	    		  // is refused. Width that fails to parse skips this check and is sent as 0
    	    		  // below.
    	    		  if (Integer.parseInt(dialog_qrcode_edittext_width.getText().toString())>
    	    		      (classGlobal.labelWidth/8))
	    	    	  {
	    	    		  Toast.makeText(context, "宽度超过了有效打印宽度！",Toast.LENGTH_LONG).show();
	    	    		  return;
	    	    	  }
    	    	  }catch(Exception e){}
    	    	  
    	    	  Bundle b = new Bundle();
    	    	  b.putInt("key", messageKey);
    	    	  
    	    	  try{
    	    		b.putInt("width", Integer.parseInt(dialog_qrcode_edittext_width.getText().toString()));
    	    	  }catch(Exception e){
    	    		b.putInt("width", 0); 
    	    	  }
    	    	  
    	    	  try{
    	    		b.putInt("height", Integer.parseInt(dialog_qrcode_edittext_height.getText().toString()));
    	    	  }catch(Exception e){
    	    		b.putInt("height", 0); 
    	    	  }
    	    	  
    	    	  try{
      	    		b.putInt("bartype", barType);
      	    	  }catch(Exception e){
      	    		b.putInt("bartype", 0); 
      	    	  }
    	    	  
    	    	  try{
    	    		  // Content made only of whitespace trims to empty and is replaced by
    	    		  // defaultContent, which is also the prefill set in onCreate.
    	    		  String content=dialog_qrcode_edittext_content.getText().toString().trim();
    	    		  b.putString("text", content.equals("")?defaultContent:content);
    	    	  }catch(Exception e){
    	    		  b.putString("text", defaultContent);
    	    	  }
    	    	  
    	    	  Message msg = Message.obtain();
    	    	  msg.obj=b;
    	    	  TemplateEmpty.mainHandler.sendMessage(msg);
    	    	  
    	    	  Dialog_templabelsimple_insertbarcode.this.dismiss();
    	      }
    	    });
    		cancelButton.setOnClickListener(new View.OnClickListener()
    	    {
    	      public void onClick(View v)
    	      {
    	    	  Dialog_templabelsimple_insertbarcode.this.dismiss();
    	      }
    	    });
    		
    		dialog_qrcode_edittext_width.setText(String.valueOf(defaultWidth));
    		dialog_qrcode_edittext_height.setText(String.valueOf(defaultHeight));
    		dialog_qrcode_edittext_content.setText(defaultContent);
    		// Selecting the prefilled content lets the first keystroke replace it.
    		dialog_qrcode_edittext_content.selectAll();
    	}catch(Exception e){
    		Log.e("Dialog_templabelsimple_insertbarcode", classpublic.describeException(e));
    	}
    }
}
