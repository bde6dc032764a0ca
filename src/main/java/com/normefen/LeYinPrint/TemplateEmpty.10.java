package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.b.a.l;
import java.io.File;

public class TemplateEmpty extends Activity
{
	public static Handler mainHandler = new Handler();
	
	public TextView fileNameView;
	public FrameLayout canvasLayout;
	public PrintHelper printHelper;
	public EditText focusedEditText;
	public String filePath = "";
	public int connectState = 0;//0何在都不做,1清空,2新建
	public String printerMac = "";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//相机拍照
		if(requestCode == 100 && resultCode == RESULT_OK)
		{
			try
			{
				// Request codes 100 and 101 both read this same fixed temp file. They differ only
				// in placing the image with addCenteredImage or addPhotoImage.
				String localTempImgFile = classpublic.getAppRootPath(getApplicationContext()) + "/capturetemp.jpg";    
				// If the file is missing or can't be decoded, the getWidth call throws. The catch
				// below logs it and nothing is added.
				Bitmap pointBmp = BitmapFactory.decodeFile(localTempImgFile);
				int sourceWidth = pointBmp.getWidth();
				if(sourceWidth > classGlobal.labelWidth)//按最大宽度缩放
				{
					int sourceHeight = pointBmp.getHeight();
					// Height is scaled by the same ratio, multiplying before dividing so integer
					// division loses less. For example, a 1024x768 image with a label width of 384
					// becomes 384 x (768*384/1024) = 384 x 288.
					pointBmp = ImageHelper.scaleBitmap(pointBmp, classGlobal.labelWidth, sourceHeight * classGlobal.labelWidth / sourceWidth);
				}
				addCenteredImage(pointBmp, "pointpic");
				setHintVisible(true);
			}
			catch (Exception err)
			{
				Log.e("TemplateEmpty", classpublic.describeException(err));
			}
		}
		
		//拍照
		if(requestCode == 101 && resultCode == RESULT_OK)
		{
			try
			{
				String localTempImgFile = classpublic.getAppRootPath(getApplicationContext()) + "/capturetemp.jpg";   
				Bitmap pointBmp = BitmapFactory.decodeFile(localTempImgFile);
				int sourceWidth = pointBmp.getWidth();
				if(sourceWidth > classGlobal.labelWidth)//按最大宽度缩放
				{
					int sourceHeight = pointBmp.getHeight();
					// Same proportional scaling as request code 100. Images no wider than the
					// label are kept at their original size.
					pointBmp = ImageHelper.scaleBitmap(pointBmp, classGlobal.labelWidth, sourceHeight * classGlobal.labelWidth / sourceWidth);
				}
				addPhotoImage(pointBmp, "pointpic");
				setHintVisible(true);
			}
			catch (Exception err)
			{
				Log.e("TemplateEmpty", classpublic.describeException(err));
			}
		}
		
		//二维码识别
		if(requestCode == 200)
		{
			// The scanner reports success with 500, not RESULT_OK. Any other result code is
			// ignored.
			if(resultCode == 500)
			{
				// retrive the result and display it in pop up window
				Bundle bunde = data.getExtras();

				String format = bunde.getString("str_format");
				String value = bunde.getString("str_value");

				Toast.makeText(this, format + ": " + value, Toast.LENGTH_SHORT).show();
				
				try
				{
					// If format is null, the call throws inside this try and is logged. No barcode
					// is added, but the hint below is still shown.
					if(format.equalsIgnoreCase("QR_CODE"))
					{
						// Formats that are not listed fall through to the same arguments as
						// QR_CODE. Only the four linear formats use 4, 0.
						addBarcode(5, 4, value, classGlobal.labelWidth, classGlobal.labelWidth, 0);
					}
					else if((format.equalsIgnoreCase("EAN_13"))||(format.equalsIgnoreCase("EAN_8"))||(format.equalsIgnoreCase("CODE_128"))||(format.equalsIgnoreCase("CODE_39")))
					{
						addBarcode(4, 0, value, classGlobal.labelWidth, classGlobal.labelWidth, 0);
					}
					else
					{
						addBarcode(5, 4, value, classGlobal.labelWidth, classGlobal.labelWidth, 0);
					}
				}
				catch (Exception err)
				{
					Log.e("TemplateEmpty", classpublic.describeException(err));
				}
				setHintVisible(true);
			}
		}

		//保存打印模板界面返回值
		if(requestCode == 400)
		{
			if(resultCode == RESULT_OK)
			{
				String path = data.getStringExtra("filepath");
				// The state is copied before the save flow starts, so the clear or new step acts
				// on the value at the time of the result.
				final int tmpState = connectState;
				if (l.r(path))
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(TemplateEmpty.this);
					alertDialog.setMessage("文件已经存在，是否覆盖？");
					alertDialog.setTitle("保存");
					alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Only the confirm button saves. Cancel leaves the existing file
							// untouched.
							saveTemplate(path);
						}
					});
					alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
				else saveTemplate(path);
				//保存后清空和新建
				if(tmpState == 1)
				{
					//清空
					clearAll();
				}
				else if(tmpState == 2)
				{
					//新建
					clearAll();
					openFileBrowser();
				}
			}
		}
		
		//打开模板界面返回值
		if(requestCode == 401)
		{
			if(resultCode == RESULT_OK)
			{
				String tempFullPath = data.getStringExtra("filepath");
				String tempFileType =data.getStringExtra("filetype");
				
				File openFile = new File(tempFullPath);
				if(openFile.exists())
				{
					// File types other than bpl and txt are silently ignored.
					if (tempFileType.equals("bpl"))
					{
						// loadTemplate reports failure by returning false. The hint stays visible
						// only when loading fails.
						if(!loadTemplate(openFile))
						{
							Toast.makeText(this, "文件打开失败！\n" + tempFullPath, Toast.LENGTH_LONG).show();
						}
						else
						{
							setHintVisible(false);
						}
						// The path and label are updated even when loading failed.
						filePath = tempFullPath;
						fileNameView.setText(tempFullPath);
					}
					else if (tempFileType.equals("txt"))
					{
						//打开 txt 文件只能以“小票”的模式
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(TemplateEmpty.this);
						alertDialog.setMessage("对不起，txt文件请使用小票模板加载。");
						alertDialog.setTitle("无法加载");
						alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						alertDialog.create().show();
					}
				}
				else
				{
					Log.i("TemplateEmpty", "文件不存在" + tempFullPath);
					Toast.makeText(this, "文件不存在！\n" + tempFullPath, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		// 连接打印机
		if(requestCode == 600)
		{
			if(resultCode == RESULT_OK)
			{
				try
				{
					// Returning here skips the super.onActivityResult call at the end of the
					// method.
					if(data == null)return;
					Bundle bunde = data.getExtras();
					printerMac = bunde.getString("macaddress");
					//至少要使用蓝牙吧？
					if(ensureBluetoothEnabled())
					{
						connectPrinter();
					}
				}
				catch (Exception err)
				{
					Log.e("TemplateEmpty", classpublic.describeException(err));
				}
			}
		}
		
		//添加联系人
		if(requestCode == 700)
		{
			if(resultCode == RESULT_OK)
			{
				// Early returns here and below skip the final super call. That is why the failure
				// paths call super themselves before returning.
				if(data == null)return;
				try
				{
					Uri contactData = data.getData();//获取系统返回的联系人
					if(contactData == null)return;
					//开始vcard格式拼写
					String vCard = "BEGIN:VCARD";
					//查询联系人的相关信息
					Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
					// If the cursor is empty, the vCard holds only BEGIN and END, and a barcode is
					// still created from it.
					if (cursor.moveToFirst())
					{
						String name;
						String hasPhone;
						String contactId;
						try
						{
							name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));//获取联系人的姓名
							hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));//获取联系人是否包含电话
							contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));//获取联系人的ID号
							//"1"表示包含电话，转换为布尔字符串
							hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
						}
						catch (Exception err)
						{
							//读取失败时不生成条码，也不记录日志
							super.onActivityResult(requestCode, resultCode, data);
							return;
						}
						//VCARD中的名字是一定需要的
						vCard = vCard + "\nFN:" + name;
						//VCARD中的工作经历，如果有的话
						if (Boolean.parseBoolean(hasPhone))
						{
							//表示包含有联系电话
							String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
							String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
							Cursor orgCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
							while (orgCur.moveToNext())
							{
								String company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
								String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
								//加入title
								vCard = vCard + "\nTITLE:"+title;
								//加入公司名称
								vCard = vCard + "\nORG:"+company;
							}
							orgCur.close();
						}
						//VCARD中的电话，如果有的话
						if (Boolean.parseBoolean(hasPhone))
						{
							//表示包含有联系电话，那么去查询这些电话
							Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
							while (phones.moveToNext())
							{
								String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								String phoneType = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								// TYPE comes back as a string, so each int constant is turned into
								// a string before comparing. Unmatched types are written as a
								// plain TEL line.
								if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME + ""))
									vCard+="\nTEL;HOME:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + ""))
									vCard+="\nTEL;CELL:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK + ""))
									vCard+="\nTEL;WORK:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK + ""))
									vCard+="\nTEL;WORK;FAX:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME + ""))
									vCard+="\nTEL;HOME;FAX:"+phoneNumber;
								else
									vCard+="\nTEL:"+phoneNumber;
							}
							phones.close();
						}
						// The IM cursor is declared outside the try so it can be closed after the
						// try ends. If the try fails, the method returns first.
						Cursor imCur = null;
						try
						{
							//VCARD中的地址，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
					            String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					            String[] addrWhereParams = new String[]{contactId,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
					            Cursor addrCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);
					            while (addrCur.moveToNext())
					            {
					                String poBox = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.POBOX));
					                String street = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.STREET));
					                String city = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.CITY));
					                String region = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.REGION));
					                String postcode = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.POSTCODE));
					                String country = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.COUNTRY));
					                String adressType = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.TYPE));
					                //拼接结果永不为null，故只追加邮编
					                if ( adressType.equals(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME + ""))
										vCard+=("\nADR;HOME:" + country + region + city + street + poBox + postcode != null ? postcode : "");
									else if (adressType.equals(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK + ""))
										vCard+=("\nADR;WORK:" + country + region + city + street + poBox + postcode != null ? postcode : "");
					            }
					            addrCur.close();				          
							}
							//VCARD中的网站，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								String websiteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
								String[] websiteWhereParams = new String[]{contactId,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
								Cursor websiteCur =getContentResolver().query(ContactsContract.Data.CONTENT_URI,null,websiteWhere,websiteWhereParams,null);
								while (websiteCur.moveToNext())
								{
									String url = websiteCur.getString(websiteCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
									websiteCur.getString(websiteCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
									vCard+="\nURL:"+url;
								}
								websiteCur.close();
							}
							//VCARD中的邮件，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
								while (emails.moveToNext())
								{
									String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
									String emailType = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
									if (emailType.equals(ContactsContract.CommonDataKinds.Email.TYPE_HOME + ""))
										vCard+="\nEMAIL;HOME:"+emailAddress;
									else if (emailType.equals(ContactsContract.CommonDataKinds.Email.TYPE_WORK + ""))
										vCard+="\nEMAIL;WORK:"+emailAddress;
									else
										vCard+="\nEMAIL:"+emailAddress;
								}
								emails.close();
							}
							//VCARD中的注释，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					            String[] noteWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
					            Cursor noteCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);				
								// Only the first note row is used, even if the contact has
								// several.
								if (noteCur.moveToFirst())
								{
									//加入note
									vCard = vCard + "\nNOTE:" + noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
								}
								noteCur.close();
							}
							//VCARD中的IM，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
								String[] imWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
								
								imCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, imWhere, imWhereParams, null);
								while (imCur.moveToNext())
								{
									// This try wraps each row separately, so a bad IM row, such as
									// one with a null protocol, is logged and skipped while later
									// rows are still read.
									try
									{
										String imdata = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
										String imProtocol = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
										// The protocol is compared as a string code from 0 to 7.
										// Any other value, including custom protocols, becomes
										// X-IM.
										if(imProtocol.equals("0"))vCard+="\nX-AIM:"+imdata;
										else if(imProtocol.equals("1"))vCard+="\nX-WINDOWSLIVES:"+imdata;
										else if(imProtocol.equals("2"))vCard+="\nX-YAHOO:"+imdata;
										else if(imProtocol.equals("3"))vCard+="\nX-SKYPE:"+imdata;
										else if(imProtocol.equals("4"))vCard+="\nX-QQ:"+imdata;
										else if(imProtocol.equals("5"))vCard+="\nX-GOOGLETALK:"+imdata;
										else if(imProtocol.equals("6"))vCard+="\nX-ICQ:"+imdata;
										else if(imProtocol.equals("7"))vCard+="\nX-JABBER:"+imdata;
										else vCard+="\nX-IM:"+imdata;
									}
									catch (Exception err)
									{
										Log.e("TemplateEmpty", classpublic.describeException(err));
									}
								}
							}
						}
						catch (Exception err)
						{
							//读取失败时不生成条码，也不记录日志
							super.onActivityResult(requestCode, resultCode, data);
							return;
						}
						if(imCur != null)imCur.close();
					}
					//结束vcard格式拼写
					vCard += "\nEND:VCARD";					
					// The contact barcode uses a fixed 384 for both sizes, not
					// classGlobal.labelWidth like the scanned codes.
					addBarcode(5, 4, vCard, 384, 384, 0);
					setHintVisible(true);
				}
				catch (Exception err)
				{
					Log.e("TemplateEmpty", classpublic.describeException(err));
				}
			}
		}
		
		//添加短信
		if(requestCode == 800 && resultCode == RESULT_OK)
		{	
			try
			{
				if (data == null)
					return;
				Bundle bunde = data.getExtras();
				String name = bunde.getString("sms_name");
				String lastTime = bunde.getString("sms_lasttime");
				String lastContact = bunde.getString("sms_lastcontact");
				// If no field has focus, the SMS text is dropped without notice.
				if(focusedEditText != null)
				{
					focusedEditText.append(name+":\n"+lastContact);
				}
			}
			catch (Exception err)
			{
				Log.e("TemplateEmpty", classpublic.describeException(err));
			}
		}
		// Every branch that doesn't return early reaches this call, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
