/*
 * Adds one new product record from ten text fields. It rejects the entry if any field is empty, or
 * if its code or name already appears in the static Data.smokeData list. Otherwise it builds a
 * SmokeInfo and passes it to SaveToSdcard.add_new_data. onCreate must run before handle_add_data,
 * because that is where the EditText fields are bound. Each attempt ends with exactly one long
 * Toast.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityAddHoutaiNewData extends Activity{
	private List<HashMap<String, SmokeInfo>> test = new ArrayList<HashMap<String, SmokeInfo>>();
	public EditText code_edit;
	public EditText price_edit;
	public EditText name_edit;
	public EditText spell_edit;
	public EditText pinyin_edit;
	public EditText madeaddress_edit;
	public EditText specification_edit;
	public EditText unit_edit;
	public EditText jiaoyou_edit;
	public EditText type_edit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below; without it every lookup
		// returns null and handle_add_data would throw.
		setContentView(R.layout.layout_addnewdata);
		
		code_edit 			= (EditText)findViewById(R.id.editTextCode);
		price_edit 			= (EditText)findViewById(R.id.editTextPrice);
		name_edit 			= (EditText)findViewById(R.id.editTextName);
		spell_edit 			= (EditText)findViewById(R.id.editTextSpell);
		pinyin_edit 		= (EditText)findViewById(R.id.editTextPinYin);
		madeaddress_edit 	= (EditText)findViewById(R.id.editTextMadeAddress);
		specification_edit 	= (EditText)findViewById(R.id.editTextSpecification);
		unit_edit 			= (EditText)findViewById(R.id.editTextUnit);
		jiaoyou_edit 		= (EditText)findViewById(R.id.editTextjiaoyou);
		type_edit 			= (EditText)findViewById(R.id.editTextType);
	}
	/**
	 * The View argument is not read. The method shows exactly one Toast per call: a clash message
	 * and an early return, the incomplete-data message, or the success message.
	 */
	public void handle_add_data(View v){
		String code 			= code_edit.getText().toString();
		String price 			= price_edit.getText().toString();
		String name 			= name_edit.getText().toString();
		String spell 			= spell_edit.getText().toString();
		String pinyin 			= pinyin_edit.getText().toString();
		String madeaddress 		= madeaddress_edit.getText().toString();
		String specification 	= specification_edit.getText().toString();
		String unit 			= unit_edit.getText().toString();
		String jiaoyou 			= jiaoyou_edit.getText().toString();
		String type 			= type_edit.getText().toString();
		
		String mess = "";
		// Only emptiness is tested, so a field holding just a space passes and price is kept as
		// text without a numeric check.
		if(code.length() > 0 && price.length() > 0 && name.length() > 0 && spell.length() > 0 && pinyin.length() > 0 && 
				madeaddress.length() > 0&& specification.length() > 0&& type.length() > 0&& jiaoyou.length() > 0&& unit.length() > 0){
			// When the shared list is null the duplicate scan is skipped and the record goes
			// straight to the save call.
			if(Data.smokeData != null){
				// For each entry the code is compared before the name, so the first matching entry
				// decides the message: if entry 0 shares the name and entry 1 shares the code, the
				// name message is shown.
				for(int i = 0 ; i < Data.smokeData.size(); ++i){
					SmokeInfo smoke = Data.smokeData.get(i);
					String code_i = smoke.getCode();
					if(code.equals(code_i)){
						Toast.makeText(this, "对不起,该条形码已存在!", Toast.LENGTH_LONG).show();
						return ;
					}
					String name_i = smoke.getName();
					if(name.equals(name_i)){
						Toast.makeText(this, "对不起,该品名已存在!", Toast.LENGTH_LONG).show();
						return ;
					}
				}
			}
			SmokeInfo data = new SmokeInfo();
			data.setCode(code);
			data.setPrice(price);
			data.setName(name);
			data.setSpell(spell);
			data.setPinyin(pinyin);
			data.setMadeaddress(madeaddress);
			data.setSpecification(specification);
			data.settype(type);
			data.setjiaoyou(jiaoyou);
			data.setUnit(unit);
			data.setPrinterTotal(0);
			// Data.smokeData is replaced with whatever list the save call returns, so the next
			// duplicate scan runs against that list.
			Data.smokeData = SaveToSdcard.add_new_data(this,data);
			mess += "添加成功!";
		}else{
			mess += "数据填写不完整,请您检查!";
		}
		Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
	}
}
