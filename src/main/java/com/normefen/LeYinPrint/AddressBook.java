/*
 * Collects contact details in a form and turns them into a vCard text that is handed to
 * PlayBarcodeResult. onCreate binds every input field and both buttons, then attaches one shared
 * listener that tells the buttons apart by view id. Cancel closes the activity. Save requires the
 * name and mobile fields and then appends each optional field that is not empty, in a fixed order,
 * each with its own property prefix. The card is closed with END:VCARD and sent as the "value"
 * extra, with "command" set to "addressbook"; if a required field is empty, a toast is shown
 * instead and nothing starts.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.Tobaccoprinter.MiscUtils;

import common.StringHelper;

public class AddressBook extends Activity
{
	/**
	 * Every input is looked up once in onCreate, and the save branch reads them in its own order,
	 * which sets the order of lines in the card, not the order of these declarations.
	 */
	public EditText nameInput; 
	public EditText organizationInput;
	public EditText titleInput;
	public EditText mobileInput;
	public EditText cellInput;
	public EditText workPhoneInput;
	public EditText faxInput;
	public EditText addressInput;
	public EditText emailInput;
	public EditText urlInput;
	public EditText noteInput;
	
	
	public Button cancelButton;
	public Button saveButton;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{		
		super.onCreate( savedInstanceState );	
			 
		// Android accepts this call only before any content is set, so it has to come before
		// setContentView.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.personal_address );
			
		nameInput          = (EditText)this.findViewById( R.id.et_name );
		mobileInput        = (EditText)this.findViewById( R.id.et_mobile );
		cellInput          = (EditText)this.findViewById( R.id.et_cell );
		workPhoneInput     = (EditText)this.findViewById( R.id.et_work_phone );
		faxInput           = (EditText)this.findViewById( R.id.et_fax );		
		organizationInput  = (EditText)this.findViewById( R.id.et_organization) ;
		titleInput         = (EditText)this.findViewById( R.id.et_title);
		addressInput       = (EditText)this.findViewById( R.id.et_address );
		emailInput         = (EditText)this.findViewById( R.id.et_email );
		urlInput           = (EditText)this.findViewById( R.id.et_url );
		noteInput          = (EditText)this.findViewById( R.id.et_note );
		
		cancelButton       = (Button)  this.findViewById( R.id.btn_cancel_personal_address );
		saveButton         = (Button)  this.findViewById( R.id.btn_save_personal_address );
		
		// Both buttons share one listener, so any new button needs its id added to the switch in
		// onClick or its clicks are ignored.
		cancelButton.setOnClickListener( clickListener );
		saveButton.setOnClickListener( clickListener );
	}
	
	
	/**
	 * This field is initialised when the object is constructed, before onCreate runs, so it is
	 * ready when onCreate passes it to the buttons.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch( v.getId() )
			{
				case R.id.btn_cancel_personal_address:
					AddressBook.this.finish();
					break;
				
				case R.id.btn_save_personal_address:
					String VCard = null;
					// The name is required, and the else at the end of this block shows the name
					// toast when it is empty.
					if( !MiscUtils.isTextEqual( nameInput, "" ) )
					{
						VCard = MiscUtils.appendEditText( nameInput, StringHelper.newBuilder( "BEGIN:VCARD", "\nFN:" ) );
						
						// All optional fields are nested inside the mobile check, so with an empty
						// mobile field nothing else is appended and no activity starts, only the
						// toast.
						if( !MiscUtils.isTextEqual( mobileInput, "" ) )
						{
							VCard = MiscUtils.appendEditText( mobileInput, StringHelper.newBuilder( VCard, "\nTEL;CELL:" ) );
							
							// The second number uses the same TEL;CELL prefix as the mobile field,
							// so a card can carry two TEL;CELL lines.
							if( !MiscUtils.isTextEqual( cellInput, "" ) )
								VCard = MiscUtils.appendEditText( cellInput, StringHelper.newBuilder( VCard, "\nTEL;CELL:" ) );
							if( !MiscUtils.isTextEqual( workPhoneInput, "" ) )
								VCard = MiscUtils.appendEditText( workPhoneInput, StringHelper.newBuilder( VCard, "\nTEL;WORK:" ) );
							if( !MiscUtils.isTextEqual( faxInput, "" ) )
								VCard = MiscUtils.appendEditText( faxInput, StringHelper.newBuilder( VCard, "\nTEL;WORK;FAX:" ) );
							if( !MiscUtils.isTextEqual( organizationInput, "" ) )
								VCard = MiscUtils.appendEditText( organizationInput, StringHelper.newBuilder( VCard, "\nORG:" ) );
							if( !MiscUtils.isTextEqual( titleInput, "" ) )
								VCard = MiscUtils.appendEditText( titleInput, StringHelper.newBuilder( VCard, "\nTITLE:" ) );
							if( !MiscUtils.isTextEqual( addressInput, "" ) )
								VCard = MiscUtils.appendEditText( addressInput, StringHelper.newBuilder( VCard, "\nADR:" ) );
							if( !MiscUtils.isTextEqual( emailInput, "" ) )
								VCard = MiscUtils.appendEditText( emailInput, StringHelper.newBuilder( VCard, "\nEMAIL;WORK:" ) );
							if( !MiscUtils.isTextEqual( urlInput, "" ) )
								VCard = MiscUtils.appendEditText( urlInput, StringHelper.newBuilder( VCard, "\nURL:" ) );
							if( !MiscUtils.isTextEqual( noteInput, "" ) )
								VCard = MiscUtils.appendEditText( noteInput, StringHelper.newBuilder( VCard, "\nNOTE:" ) );
							
							// The closing line is appended after every optional field; with only
							// name and mobile filled, the card has four lines: BEGIN, FN, TEL;CELL
							// and END.
							VCard = StringHelper.concat( VCard, "\nEND:VCARD" );

							Intent intentPlayBarcodeResult = null;
							
							// If starting the result activity throws, the exception is only
							// logged, and the form stays open with its input intact.
							try
							{						
								intentPlayBarcodeResult = new Intent();
								intentPlayBarcodeResult.setClass( AddressBook.this, PlayBarcodeResult.class );
								intentPlayBarcodeResult.putExtra( "command", "addressbook" );
								intentPlayBarcodeResult.putExtra( "value", VCard );
								startActivity( intentPlayBarcodeResult);
							}
							catch( Exception e )
							{
								Log.e( "AddressBook", classpublic.describeException( e ) );
							}
						}
						else
							Toast.makeText( AddressBook.this, "手机号1必须填写!", Toast.LENGTH_LONG ).show();			
					}
					else
						Toast.makeText( AddressBook.this, "姓名必须填写!", Toast.LENGTH_LONG ).show();						
					
					break;					
			}
		}
		
	};	
}
