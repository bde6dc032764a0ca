/*
 * Lists the device's text messages, newest first, and returns the one the user taps to the calling
 * activity. onCreate queries the SMS provider and copies each row into a map in smsItems, holding
 * its direction, address, formatted time and body. It hands that same list to MyAdapter for
 * display. A tap copies the address, time and body at that position into the result extras and
 * finishes, while the close button finishes without setting a result.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseSMS  extends Activity {
	public ListView listView;
	/**
	 * Filled once in onCreate and passed to the adapter, so a list position indexes both the shown
	 * row and this list.
	 */
	public List<Map<String, Object>> smsItems=null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		setContentView(R.layout.selectsms); //引用XML	
	 
		listView=(ListView)findViewById(R.id.listViewSelectSMS);
		Button buttonClose=(Button)findViewById(R.id.buttonClose);
		
		buttonClose.setOnClickListener(new View.OnClickListener() { 
    		@Override
    		public void onClick(View v) {
    			finish();
    		} 
    	});
		
    	smsItems=new ArrayList<Map<String, Object>>();
    	try{ 
        	ContentResolver cr=getContentResolver(); 
        	String[] projection=new String[]{"_id", "address","person","body","date","type"}; 
        	Uri mSmsinboxUri=Uri.parse("content://sms/"); 
        	// The query has no selection, so every row the provider returns is listed, sorted by
        	// date descending.
        	Cursor cur=cr.query(mSmsinboxUri, projection, null,null, "date desc"); 
        	try{
        	// An empty result skips the loop and leaves smsItems empty. A null cursor makes this
        	// call throw, which the outer catch logs.
        	if(cur.moveToFirst()){ 
        		int indexPerson = cur.getColumnIndex("person"); 
        		int indexAddress = cur.getColumnIndex("address"); 
        	    int indexBody=cur.getColumnIndex("body"); 
        	    int indexDate=cur.getColumnIndex("date"); 
        	    int indextype=cur.getColumnIndex("type"); 
        	    String Smstype=""; 
        	    int type=0;
        	    do{
        	    	
        	    	Map<String, Object> map = new HashMap<String, Object>();
        	    	 
            	    String strPerson=cur.getString(indexPerson); 
            	    String strAddress=cur.getString(indexAddress); 
            	    String strbody=cur.getString(indexBody); 
            	    String strdate=cur.getString(indexDate); 
            	    
            	    SimpleDateFormat dateFormat=new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            	    // date holds milliseconds since the epoch as text. A null or non-numeric value
            	    // throws here; the finally block closes the cursor, and the outer catch skips
            	    // the adapter setup, so nothing is listed.
            	    Date d=new Date(Long.parseLong(strdate));
            	    strdate=dateFormat.format(d);
            	     
            	    type=cur.getInt(indextype);
            	    // Type 1 is labelled received and type 2 sent, and every other value is
            	    // labelled unknown. getView draws the sent icon for both sent and unknown
            	    // messages.
            	    if(type==1){
            	     Smstype="接收"; 
            	    }else if(type==2){ 
            	     Smstype="发送"; 
            	    }else{ 
            	     Smstype="未知"; 
            	    }
            	    
            	    map.put("sms_in_out",Smstype);
            	    map.put("sms_name",strAddress); 
            	    map.put("sms_lasttime", strdate);
            	    map.put("sms_lastcontact",strbody);
            	    smsItems.add(map); 
        	    }while(cur.moveToNext());        	    
        	}  
        	}finally{
        		// Closing in finally releases the cursor even when a row fails to parse.
        		if(cur!=null) cur.close();
        	}
           
       	    try{
        	    MyAdapter adapter=new MyAdapter(this,smsItems);            	            
        	    listView.setAdapter(adapter);     
        	    
        	    //点击事件
        	    listView.setOnItemClickListener(new ListView.OnItemClickListener(){
    				@Override
    				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    					Bundle bundle=new Bundle();
    				    // Only the address, time and body are returned under these keys; the
    				    // direction stays behind.
    				    bundle.putString("sms_name",(String)smsItems.get(arg2).get("sms_name"));
    				    bundle.putString("sms_lasttime",(String)smsItems.get(arg2).get("sms_lasttime"));
    				    bundle.putString("sms_lastcontact", (String)smsItems.get(arg2).get("sms_lastcontact"));
    				    
    				    Intent intent=new Intent();
    				    intent.putExtras(bundle);
    				    // RESULT_OK with the extras reports the choice, and finishing right after
    				    // returns control to the caller.
    				    setResult(RESULT_OK, intent);	
    				    
    					finish();
    				}        	    	 
           	    }); 
    	    
    		}catch (Exception ex) {
    			Log.e("BrowseSMS",classpublic.describeException(ex));
    		}
    	     
        }catch (Exception ex) {
			Log.e("BrowseSMS",classpublic.describeException(ex));
		}                   
	}
	
	@Override
	public void onDestroy() { 
	    super.onDestroy(); 
	     
	}
	
	public class MyAdapter extends BaseAdapter{ 
		public ViewHolder holder; 
		public List<Map<String, Object>> items=null;
		public LayoutInflater inflater; 
		
		public MyAdapter(Context context,List<Map<String, Object>> items) {
			inflater=LayoutInflater.from(context); 
		    this.items=items; 
		} 

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			if (convertView == null) { 
				holder=new ViewHolder(); 
				convertView=inflater.inflate(R.layout.selectsmsitem, null); 
				holder.icon=(ImageView)convertView.findViewById(R.id.imageViewMobile);
				holder.nameText=(TextView)convertView.findViewById(R.id.textViewSMSName);
				holder.timeText=(TextView)convertView.findViewById(R.id.textViewSMSTime);
				holder.contentText=(TextView)convertView.findViewById(R.id.textViewSMSContent);
				convertView.setTag(holder);
			}else { 
				holder =(ViewHolder)convertView.getTag(); 
			}
			
			try{
				//显示收发图标／号码／时间／内容
				if(items.get(position).get("sms_in_out").toString().equals("接收")){
					holder.icon.setImageResource(R.drawable.smsin); 
				}else{
					holder.icon.setImageResource(R.drawable.smsout); 
				}			
				// A null address or body is shown as empty text.
				holder.nameText.setText((CharSequence)items.get(position).get("sms_name")); //号码
				holder.timeText.setText(items.get(position).get("sms_lasttime").toString()); //时间
				holder.contentText.setText((CharSequence)items.get(position).get("sms_lastcontact")); //内容
			}catch (Exception ex) {
				Log.e("BrowseSMS",classpublic.describeException(ex));
			}  	
			
			return convertView;
		} 

		public final class ViewHolder{
			public TextView nameText;
			public TextView timeText;
			public TextView contentText;
			public ImageView icon;
		}
	} 
	
}
