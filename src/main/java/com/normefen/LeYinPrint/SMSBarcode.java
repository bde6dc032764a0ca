/*
 * Collects an SMS receiver and message text and returns them to the activity that started this
 * one. Generate checks the receiver first and then the content, showing a toast for the first one
 * that is empty. When both pass, it trims the values, puts them in the result intent with
 * RESULT_OK and finishes. Close finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.Tobaccoprinter.MiscUtils;

public class SMSBarcode extends Activity {
	public EditText receiverInput, contentInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.sms);
		Button closeButton = (Button) findViewById(R.id.close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		receiverInput = (EditText) findViewById(R.id.receiver);
		contentInput = (EditText) findViewById(R.id.content);
		Button generateButton = (Button) findViewById(R.id.gererate_btn);
		generateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because the receiver is checked first, leaving both fields empty shows only the
				// receiver toast.
				if (!MiscUtils.isTextEqual(receiverInput, "")) {
					if (!MiscUtils.isTextEqual(contentInput, "")) {
						Intent resultIntent = new Intent();
						Bundle b = new Bundle();
						// The caller reads these two keys; the message text is stored under
						// "str_contact".
						b.putString("str_receiver", receiverInput.getText().toString().trim());
						b.putString("str_contact", contentInput.getText().toString().trim());
						resultIntent.putExtras(b);
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					} else {
						Toast.makeText(SMSBarcode.this, "发送内容必须填写！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SMSBarcode.this, "接收人必须填写！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
