/*
 * Shows a vCard passed in the launching intent as a list of labelled fields, and saves it as a new
 * phone contact. onCreate binds the views and reads the text. parseVCard then walks the card line
 * by line: it puts the name and title in the two header views, adds the other properties to the
 * list as maps, and copies their values into the public string fields. Those fields are the shared
 * state read by the save button, which turns each non-blank one into a contacts insert and applies
 * them all in one batch. parseVCard needs the views to be found first, because it writes to them
 * and sets the list adapter.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseAddressBook  extends Activity {
	/**
	 * Header views: the FN value goes to nameView and the TITLE value to titleView, and neither
	 * value is added to the list.
	 */
	public TextView nameView;
	public TextView titleView;
	/**
	 * Values set by parseVCard and read when saving. A repeated property overwrites the earlier
	 * value, so the last one in the card wins.
	 */
	public String name; //姓名
	public String title; //职位	
	public String organization; //组织/单位
	public String website; //网站
	public String email; //邮箱
	public String workPhone; //公司电话
	public String fax; //传真
	public String address; //地址
	public String note; //备注
	public String phone; //电话
		
	/**
	 * Second number slot. Once phone holds a value, every later plain, HOME or unrecognised TEL
	 * line is written here. With three such lines A, B and C, phone is A and phone2 is C.
	 */
	public String phone2;
	
	public Button saveButton; 
	public Button closeButton; 
	
	
	public ListView listView;
	/**
	 * One map per listed property, with the keys ItemName (label), ItemText (value) and ItemType.
	 * It is rebuilt by each parseVCard call and handed by reference to the adapter.
	 */
	public List<Map<String, Object>> items=null; 
	/**
	 * Index of the RawContacts insert within the save batch; every data row back-references the id
	 * that this operation returns.
	 */
	public final static int zero=0;
	/**
	 * Raw vCard text taken from the intent extra addresscontent; parseVCard trims it in place.
	 */
	public String vcardContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		setContentView(R.layout.addressbook); //引用XML			

		try{
			//读取
			nameView=(TextView)findViewById(R.id.textViewTitle); //姓名
			titleView=(TextView)findViewById(R.id.textViewTitle2); //职位
			listView=(ListView)findViewById(R.id.listViewVCard); 
					
			saveButton=(Button)findViewById(R.id.buttonSave);
			closeButton=(Button)findViewById(R.id.buttonClose);	
			
			//事件
			saveButton.setOnClickListener(buttonClickListener); 
			closeButton.setOnClickListener(buttonClickListener); 
			
			//获取传过来的值
			vcardContent=getIntent().getStringExtra("addresscontent"); 

			// Called after the findViewById calls because it writes to nameView, titleView and
			// listView.
			parseVCard();

		}catch (Exception ex) {
			Log.e("BrowseAddressBook",classpublic.describeException(ex));
		} 
	
	}
	
	//条目单击
	public ListView.OnItemClickListener itemClickListener=new ListView.OnItemClickListener(){	
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
			// The tag on the value view is the ItemType that getView stored: 0 for plain fields, 1
			// for phone numbers, 2 for URL and 3 for email.
			TextView textSave=(TextView)arg1.findViewById(R.id.textViewText); 
			int type=Integer.parseInt(textSave.getTag().toString());

		}
	};
	
	//按钮事件
	public Button.OnClickListener buttonClickListener=new Button.OnClickListener(){	
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.buttonSave:
				
				//保存联系人
				try{
					final ArrayList<ContentProviderOperation> operationList=new ArrayList<ContentProviderOperation>();
					ContentProviderOperation.Builder builder=null;
					
					//首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
					builder=ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
					// Null account type and name create the raw contact without tying it to any
					// account.
					builder.withValue(RawContacts.ACCOUNT_TYPE,null);
					builder.withValue(RawContacts.ACCOUNT_NAME, null);
					operationList.add(builder.build());
					
					
					//插入姓名
					if(!isBlank(name)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						// withValueBackReference fills RAW_CONTACT_ID with the id produced by
						// operation zero. The raw contact insert must therefore stay first in
						// operationList, and every data insert below repeats this reference.
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
						builder.withValue(StructuredName.DISPLAY_NAME, name);
						operationList.add(builder.build()); 
					}
					
					//插入号码
					if(!isBlank(phone)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						builder.withValue(Phone.NUMBER, phone);
						// The phone fields map to contact types as follows: phone is mobile,
						// phone2 is home, workPhone is work and fax is work fax.
						builder.withValue(Phone.TYPE,Phone.TYPE_MOBILE);
						operationList.add(builder.build()); 
					} 
					
					//插入2号码
					if(!isBlank(phone2)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						builder.withValue(Phone.NUMBER, phone2);
						builder.withValue(Phone.TYPE,Phone.TYPE_HOME);
						operationList.add(builder.build()); 
					} 
					
					//插入3号码
					if(!isBlank(workPhone)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						builder.withValue(Phone.NUMBER, workPhone);
						builder.withValue(Phone.TYPE,Phone.TYPE_WORK);
						operationList.add(builder.build()); 
					}
					
					//插入4号码
					if(!isBlank(fax)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						builder.withValue(Phone.NUMBER, fax);
						builder.withValue(Phone.TYPE,Phone.TYPE_FAX_WORK);
						operationList.add(builder.build()); 
					}           
					
					//插入email
					if(!isBlank(email)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
						builder.withValue(Email.DATA, email);
						builder.withValue(Email.TYPE,Email.TYPE_WORK);
						operationList.add(builder.build()); 
					}
					
					//插入公司和职位
					if(!isBlank(organization)||!isBlank(title)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
						builder.withValue(Organization.COMPANY, organization);
						builder.withValue(Organization.TYPE,Organization.TYPE_WORK);
						builder.withValue(Organization.TITLE, title);
						builder.withValue(Organization.TYPE,Organization.TYPE_WORK);
						operationList.add(builder.build()); 
					}
					
					//插入住址
					if(!isBlank(address)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
						// The ADR value is stored as one formatted string, so its
						// semicolon-separated parts stay in the text just as they came from the
						// card.
						builder.withValue(StructuredPostal.FORMATTED_ADDRESS, address);
						builder.withValue(StructuredPostal.TYPE,StructuredPostal.TYPE_WORK);
						operationList.add(builder.build()); 
					}
					
					//插入网站
					if(!isBlank(website)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
						builder.withValue(Website.URL, website);
						builder.withValue(Website.TYPE,Website.TYPE_WORK);
						operationList.add(builder.build()); 
					}
					
					//插入备注
					if(!isBlank(note)){
						builder=ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID,zero);//第一个raw_contact_id
						builder.withValue(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
						builder.withValue(Note.NOTE, note);
						operationList.add(builder.build()); 
					}
					
					//将上述内容添加到手机
					try{           
						// All rows are applied in one applyBatch call. On an exception the failure
						// is logged and a toast tells the user the contact was not saved.
						getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
						Toast.makeText(BrowseAddressBook.this,"保存联系人到手机成功！",Toast.LENGTH_SHORT).show();
					}catch (Exception ex) {
						ex.printStackTrace();
						Log.e("BrowseAddressBook",classpublic.describeException(ex));
						Toast.makeText(BrowseAddressBook.this,"保存联系人到手机失败！",Toast.LENGTH_SHORT).show();
					} 
					
				}catch (Exception ex) {
					// Reached only by errors while building the operations. The batch itself has
					// its own catch above, so errors here show nothing to the user.
					Log.e("BrowseAddressBook",classpublic.describeException(ex));
				} 
								
				break;	
			case R.id.buttonClose: 
				finish();
				break;
			}		
		}
	};
       
	//判断String是否为空
	public final boolean isBlank(String content){
		// Returns true for null, empty or whitespace-only text. For example, "  " trims to empty
		// and is blank, while " a " is not.
		if(content==null||content.length()==0||"".equals(content)) return true;
		if("".equals(content.trim())) return true; //trim后为空字符串       		       
        return false;
	}
	
	
	//解析VCard
	public final void parseVCard(){
		try{	 
		    // A fresh list on each call, so parsing again replaces the rows rather than appending
		    // to them; the string fields are not reset.
		    items = new ArrayList<Map<String, Object>>(); 	        
		    vcardContent=vcardContent.trim();
		    //解析
		    if(vcardContent.toUpperCase().startsWith("BEGIN:VCARD")&&vcardContent.toUpperCase().endsWith("END:VCARD")){ 
		        // 11 and 9 are the lengths of "BEGIN:VCARD" and "END:VCARD".
		        // "BEGIN:VCARD\nFN:A\nEND:VCARD" leaves "\nFN:A\n". Both checks ignore case and
		        // surrounding whitespace is trimmed first, but other text after END:VCARD fails
		        // endsWith and leaves the list empty.
		        String[] lines=vcardContent.substring(11,vcardContent.length()-9).split("\n"); //排除BEGIN:VCARD和END:VCARD
		        for(int i=0;i<lines.length;i++){
		        	// Each line is trimmed, so CRLF line endings also work: the trailing carriage
		        	// return left by the split on "\n" is removed with the other whitespace.
		        	if(lines[i].trim().equals("")) continue;
		        	String line=lines[i].trim();
		        	// Only oneline[1] is used as the value. The split stops at the first colon, so
		        	// the value keeps any later colons, and an empty value gives an empty oneline[1].
		        	String oneline[]=line.split(":",2); //不能改动
		        	// The property name, with spaces removed, is split at semicolons into the name
		        	// and its parameters. For example, "TEL;WORK;FAX:123" gives [TEL, WORK, FAX]
		        	// and the value 123.
		        	String oneline0[]=oneline[0].replace(" ", "").split(";");
		        	
		        	// A line without a colon has no oneline[1]. The exception thrown on reading it
		        	// leaves the loop for the outer catch, which also skips the adapter setup.
		        	if(oneline0[0].equalsIgnoreCase("FN")){ //姓名
		        		nameView.setText(oneline[1]);
		        		name=oneline[1];
		        	}else if(oneline0[0].equalsIgnoreCase("TITLE")){ //职位
		        		titleView.setText(oneline[1]);
		        		title=oneline[1];
		        	}else if(oneline0[0].equalsIgnoreCase("ORG")){ //组织/公司
		    	        Map<String, Object> map = new HashMap<String, Object>(); 
		    	        map.put("ItemName","组织/公司"); 
		    	        map.put("ItemText", oneline[1]);
		    	        map.put("ItemType", 0);
		    	        items.add(map); 	    	        
		    	        organization=oneline[1];
		        	}else if(oneline0[0].equalsIgnoreCase("TEL")){ //电话
		        		// A TEL with no parameters is a plain number: it fills phone first and
		        		// phone2 afterwards.
		        		if(oneline0.length==1){
		        			Map<String, Object> map = new HashMap<String, Object>(); 
		        			map.put("ItemName","电话号码"); 
		        			map.put("ItemText", oneline[1]);
		        			map.put("ItemType", 1);
		        			items.add(map);  
		        			
		        			if(phone==null||phone.equals("")) phone=oneline[1];
		        			else phone2=oneline[1]; 	
		        			
		        		}else if(oneline0.length==2){ //电话
		        			// Parameters are compared as bare words. A vCard 3.0 style TYPE=WORK
		        			// does not match here and falls to the final else as a plain number.
		        			if(oneline0[1].equalsIgnoreCase("WORK")){ //电话(工作)
		        				Map<String, Object> map = new HashMap<String, Object>(); 
			        			map.put("ItemName","公司电话"); 
			        			map.put("ItemText", oneline[1]);
			        			map.put("ItemType", 1);
			        			items.add(map);  
			        			
			        			workPhone=oneline[1];
			        			
		        			}else if(oneline0[1].equalsIgnoreCase("HOME")){ //电话(家庭)
		        				Map<String, Object> map = new HashMap<String, Object>(); 
			        			map.put("ItemName","私人电话"); 
			        			map.put("ItemText", oneline[1]);
			        			map.put("ItemType", 1);
			        			items.add(map);  
			        			
			        			if(phone==null||phone.equals("")) phone=oneline[1];
			        			else phone2=oneline[1]; 	     
			        			
		        			}else if(oneline0[1].equalsIgnoreCase("FAX")){ //电话(fax)
		        				Map<String, Object> map = new HashMap<String, Object>(); 
			        			map.put("ItemName","传真"); 
			        			map.put("ItemText", oneline[1]);
			        			map.put("ItemType", 1);
			        			items.add(map); 
			        			
			        			fax=oneline[1];
			        			
		        			}else{
		        				Map<String, Object> map = new HashMap<String, Object>(); 
			        			map.put("ItemName","电话号码"); 
			        			map.put("ItemText", oneline[1]);
			        			map.put("ItemType", 1);
			        			items.add(map); 
			        			
			        			if(phone==null||phone.equals("")) phone=oneline[1];
			        			else phone2=oneline[1]; 	
			        			
		        			}
		        		}else if(oneline0.length==3){ //电话
		        			// Only WORK;FAX and HOME;FAX, in that order, map to fax. FAX;WORK or
		        			// any other pair of parameters is treated as a plain number.
		        			if(oneline0[1].equalsIgnoreCase("WORK")&&oneline0[2].equalsIgnoreCase("FAX")){
		        				Map<String, Object> map = new HashMap<String, Object>(); 
			        			map.put("ItemName","公司传真"); 
			        			map.put("ItemText", oneline[1]);
			        			map.put("ItemType", 1);
			        			items.add(map);
			        			
			        			fax=oneline[1];
			        			
		        			}else if(oneline0[1].equalsIgnoreCase("HOME")&&oneline0[2].equalsIgnoreCase("FAX")){
		        				Map<String, Object> map = new HashMap<String, Object>(); 
			        			map.put("ItemName","私人传真"); 
			        			map.put("ItemText", oneline[1]);
			        			map.put("ItemType", 1);
			        			items.add(map);
			        			
			        			// Work and home faxes share the fax field, so a later fax line
			        			// replaces an earlier one, and the result is saved as a work fax.
			        			fax=oneline[1];
			        			
		        			}else{
		        				Map<String, Object> map = new HashMap<String, Object>(); 
			        			map.put("ItemName","电话号码"); 
			        			map.put("ItemText", oneline[1]);
			        			map.put("ItemType", 1);
			        			items.add(map);
			        			
			        			if(phone==null||phone.equals("")) phone=oneline[1];
			        			else phone2=oneline[1];
			        			
		        			}		        			
		        		}else{
		        			Map<String, Object> map = new HashMap<String, Object>(); 
		        			map.put("ItemName","电话号码"); 
		        			map.put("ItemText", oneline[1]);
		        			map.put("ItemType", 1);
		        			items.add(map);
		        			
		        			if(phone==null||phone.equals("")) phone=oneline[1];
		        			else phone2=oneline[1];
		        			
		        		}		        		
		        	}else if(oneline0[0].equalsIgnoreCase("ADR")){ //地址
		        		Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","地址"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 0);
	        			items.add(map);	  
	        			
	        			address=oneline[1];
	        			
		        	}else if(oneline0[0].equalsIgnoreCase("URL")){ //网址URL
		        		Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","网址"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 2);
	        			items.add(map);	  
	        			
	        			website=oneline[1];
	        			
		        	}else if(oneline0[0].equalsIgnoreCase("EMAIL")){ //邮箱
		        		Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","邮箱"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 3);
	        			items.add(map);	  
	        			
	        			email=oneline[1];
	        			
		        	}else if(oneline0[0].equalsIgnoreCase("NOTE")){ //备注
		        		Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","备注"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 0);
	        			items.add(map);	 
	        			
	        			note=oneline[1];
	        			
		        	}else if(oneline0[0].equalsIgnoreCase("VERSION")){ //版本号		        		
		        		Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","版本号"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 0);
	        			items.add(map);	 
	        			
	        			String version=oneline[1];
	        			
		        	}else if(oneline0[0].equalsIgnoreCase("UID")){ //UID
		        		Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","UID"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 0);
	        			items.add(map);	 
	        			
	        			String uid=oneline[1];
	        			
		        	}else if(oneline0[0].equalsIgnoreCase("REV")){ //REV
		        		Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","序列号"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 0);
	        			items.add(map);	  
	        			
	        			String revision=oneline[1];
	        			
	        		}else{
	        			Map<String, Object> map = new HashMap<String, Object>(); 
	        			map.put("ItemName","其他"); 
	        			map.put("ItemText", oneline[1]);
	        			map.put("ItemType", 0);
	        			items.add(map);	 
	        			
	        			String other=oneline[1];
	        			
	        		}
		        }
		    } 
		    
		    //生成ListView
	        MyAdapter adapter = new MyAdapter(this,items);            	            
	        listView.setAdapter(adapter);   
	        listView.setOnItemClickListener(itemClickListener);	
	        
		}catch (Exception ex) {
			Log.e("BrowseAddressBook",classpublic.describeException(ex));
		} 
	}
	
	/**
	 * Renders each map in items as a label and value row, reusing recycled row views through a
	 * ViewHolder kept in the view's tag.
	 */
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
			// A recycled row already carries its holder in the tag, so only new rows are inflated
			// and searched for their views.
			if (convertView == null) { 
				holder=new ViewHolder(); 
				convertView=inflater.inflate(R.layout.addressbookitem, null); 
				holder.label=(TextView)convertView.findViewById(R.id.textViewLabel);
				holder.value=(TextView)convertView.findViewById(R.id.textViewText);
				convertView.setTag(holder);
			}else { 
				holder =(ViewHolder)convertView.getTag(); 
			} 
			holder.label.setText(items.get(position).get("ItemName").toString()); //标签			
			holder.value.setText(items.get(position).get("ItemText").toString()); //内容
			
			int type=Integer.parseInt(items.get(position).get("ItemType").toString());
			// ItemType 0 shows dark grey text; phone, URL and email rows (types 1 to 3) show blue.
			if(type==0) holder.value.setTextColor(Color.rgb(0x33,0x33,0x33));
			else holder.value.setTextColor(Color.BLUE);
			
			// Storing the type on the value view lets the item click listener read it back from
			// the row.
			holder.value.setTag(items.get(position).get("ItemType"));
			
			return convertView;
		} 

		public final class ViewHolder{
			public TextView label;
			public TextView value;
		}
	} 
}
