package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateEmpty extends Activity
{
	/**
	 * Multiplier applied to the stored font size and line spacing when they are set on an edit
	 * box.
	 */
	public int scale=1;
	
	public ImageButton insertImageButton;
	
	public PopupWindow editPopup;//文本工具栏
	public boolean readOnly=false;
	
	public String filePath="";
	
	public PrintHelper printHelper;
	
	public EditText focusedEditText;//处于选中状态的编辑框
	public FrameLayout canvasLayout;//文本框所在的容器
	
	public static Handler mainHandler=new Handler();
	
	public int counter=0;
	
	/**
	 * Each entry is matched to its edit box by textId equal to the view id, and keeps size and
	 * spacing before scaling.
	 */
	public List<classViewText> textItems=new ArrayList<classViewText>();//保存文本项的列表
	
	public MyRelativeLayout relativeLayout;
	
	/**
	 * Handles taps on the text toolbar: 0 font, 1 size, 2 line spacing, 3 browse messages, 4
	 * switch to text editing, 5 delete the box. Every choice then closes the toolbar popup.
	 */
	public class ItemClickListenerTextTool implements AdapterView.OnItemClickListener//文字工具选项单击事件
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
		{
			switch(position)
			{
				case 0://字体
					if(focusedEditText!=null)
					{
						try
						{
							ArrayList<String> alString=new ArrayList<String>();
							if(new File(classpublic.getAppDir(getApplicationContext())+"/fonts/simsun.ttf").exists())
								alString.add("宋体");
							if(new File(classpublic.getAppDir(getApplicationContext())+"/fonts/boldface.ttf").exists())
								alString.add("黑体");
							
							// The default entry is always last; the font files are listed only
							// when present.
							alString.add("操作系统默认");
							
							String[] strList=new String[alString.size()];
							for(int i=0;i<alString.size();i++)
								strList[i]=alString.get(i);
							
							//当前编辑的文本
							final int viewId=focusedEditText.getId();
							
							int selIndex=findTextById(viewId).fontIndex;
							
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("字体选择").setIcon(R.drawable.question).setSingleChoiceItems(strList,selIndex,new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// If the font file is absent or fails to load, the box
										// falls back to the default typeface and the stored font
										// index is left unchanged.
										Typeface tf=Typeface.DEFAULT;
										
										switch(which)
										{
											case 0:
												try
												{
													String str=classpublic.getAppDir(getApplicationContext())+"/fonts/simsun.ttf";
													File file=new File(str);
													if(file.exists())
													{
														tf=Typeface.createFromFile(file);
														TemplateEmpty.setTextStyle(TemplateEmpty.this,viewId,0);
													}
												}
												catch(Exception exp)
												{
													Log.e("TemplateEmpty",classpublic.getErrorText(exp));
												}
												break;
												
											case 1:
												try
												{
													String str=classpublic.getAppDir(getApplicationContext())+"/fonts/boldface.ttf";
													File file=new File(str);
													if(file.exists())
													{
														tf=Typeface.createFromFile(file);
														TemplateEmpty.setTextStyle(TemplateEmpty.this,viewId,1);
													}
												}
												catch(Exception exp)
												{
													Log.e("TemplateEmpty",classpublic.getErrorText(exp));
												}
												break;
												
											default:
												TemplateEmpty.setTextStyle(TemplateEmpty.this,viewId,2);
												break;
										}
										
										//设置编辑框的字体
										focusedEditText.setTypeface(tf);
										setHintVisible(true);
										
										dialog.dismiss();
									}
								}).setNegativeButton("取消",null).show();
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.getErrorText(exp));
						}
					}
					break;
					
				case 1://字号
					if(focusedEditText!=null)
					{
						try
						{
							//当前编辑的文本
							final int viewId=focusedEditText.getId();
							
							classViewText myCViewText=findTextById(viewId);
							
							final String[] strList=new String[]{"15(小三)号","18(小二)号","24(小一)号","30号","36(小初)号","42(初号)号","72号"};
							final int[] sizeList=new int[]{15,18,24,30,36,42,72};
							int selIndex=0;
							// A stored size not in the list leaves the first entry, 15,
							// preselected.
							for(int i=0;i<sizeList.length;i++)
							{
								if(myCViewText.fontSize==sizeList[i])
								{
									selIndex=i;
									break;
								}
							}
							
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("字体选择").setIcon(R.drawable.question).setSingleChoiceItems(strList,selIndex,new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										//保存文本项的字号
										try
										{
											for(int j=0;j<textItems.size();j++)
											{
												classViewText text=textItems.get(j);
												if(text.textId==viewId)
												{
													// The size is stored as chosen; the box gets
													// size*4/3*scale pixels, so 18 at scale 1 gives 24
													// px. Multiplying before dividing keeps it exact,
													// since every listed size is a multiple of 3.
													text.fontSize=sizeList[which];
													break;
												}
											}
										}
										catch(Exception exp)
										{
											Log.e("TemplateEmpty",classpublic.getErrorText(exp));
										}
										
										//设置编辑框的字号
										focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeList[which]*4/3*scale);
										setHintVisible(true);
										
										dialog.dismiss();
									}
								}).setNegativeButton("取消",null).show();
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.getErrorText(exp));
						}
					}
					break;
					
				case 2://行间距
					if(focusedEditText!=null)
					{
						try
						{
							//当前编辑的文本
							final int viewId=focusedEditText.getId();
							
							classViewText myCViewText=findTextById(viewId);
							
							final EditText et=new EditText(TemplateEmpty.this);
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
							et.setText(myCViewText.lineSpacing+"");
							et.selectAll();
							
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("请输入行间距").setMessage("行间距单位像素(px).").setIcon(R.drawable.question).setView(et).setPositiveButton("确定",new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										String str=et.getText().toString();
										
										// Empty or unparsable input sets the spacing to 0.
										int i=0;
										try
										{
											i=Integer.parseInt(str);
										}
										catch(Exception exp)
										{}
										
										//保存文本项的行间距
										try
										{
											for(int j=0;j<textItems.size();j++)
											{
												classViewText text=textItems.get(j);
												if(text.textId==viewId)
												{
													// The spacing is stored unscaled; the box gets
													// i*scale pixels added to each line, with the
													// multiplier kept at 1.0.
													text.lineSpacing=i;
													break;
												}
											}
										}
										catch(Exception exp)
										{
											Log.e("TemplateEmpty",classpublic.getErrorText(exp));
										}
										
										//设置编辑框的行间距
										focusedEditText.setLineSpacing(i*scale,1.0F);
										setHintVisible(true);
									}
								}).setNegativeButton("取消",null).show();
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.getErrorText(exp));
						}
					}
					break;
					
				case 3://浏览短信
					if(focusedEditText!=null)
					{
						try
						{
							Intent intent=new Intent(TemplateEmpty.this,BrowseSMS.class);
							// Request code 800 tags the result of the message browser.
							startActivityForResult(intent,800);
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.getErrorText(exp));
						}
					}
					break;
					
				case 4://切换到文字编辑
					insertImageButton.setImageResource(R.drawable.i_insert);
					// Leaves toolbar mode and drops the current selection, so the toolbar options
					// above do nothing until a box is focused again.
					readOnly=true;
					TemplateEmpty.clearTextFocus(TemplateEmpty.this);
					Toast.makeText(TemplateEmpty.this,"打开了文字编辑功能。\n关闭了文字工具栏功能。",Toast.LENGTH_LONG).show();
					break;
					
				case 5://删除文本框
					try
					{
						if(focusedEditText!=null)
						{
							String str=focusedEditText.getText().toString();
							
							// Empty text is shown as a placeholder so the confirmation message is
							// not left blank.
							if(str.equals(""))
								str="<空白>";
							
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("删除确认").setIcon(android.R.drawable.ic_dialog_alert).setMessage("您是否要删除选中的文本框？当前选中的文本如下：\n"+str).setPositiveButton("确定",new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// focusedEditText is read when the user confirms, not when
										// the dialog opened. Its id is read before it is set to
										// null.
										try
										{
											//移除当前编辑框
											canvasLayout.removeView(focusedEditText);
											
											//获取当前编辑框的id
											int viewId=focusedEditText.getId();
											
											//从列表中清除
											try
											{
												for(int j=0;j<textItems.size();j++)
												{
													if(textItems.get(j).textId==viewId)
													{
														// Stops at the first match, so only one entry is
														// removed and the loop index never skips an item.
														textItems.remove(j);
														break;
													}
												}
											}
											catch(Exception exp)
											{
												Log.e("TemplateEmpty",classpublic.getErrorText(exp));
											}
											
											//清空当前选中的编辑框
											focusedEditText=null;
											
											setHintVisible(true);
										}
										catch(Exception exp)
										{
											Log.e("TemplateEmpty",classpublic.getErrorText(exp));
										}
									}
								}).setNegativeButton("取消",null).show();
						}
					}
					catch(Exception exp)
					{
						Log.e("TemplateEmpty",classpublic.getErrorText(exp));
					}
					break;
			}
			
			//编辑弹出窗口消失
			editPopup.dismiss();
		}
	}
	
}
