/*
 * Screen that gathers a Wi-Fi network name, password and security type and hands them back to the
 * calling activity as result extras. The radio group keeps securityType current as the user picks
 * an option. The OK button reads both text fields and finishes with RESULT_OK. The close button
 * finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.Tobaccoprinter.MiscUtils;

public class WIFIBarcode extends Activity {
    /**
     * Starts as "WPA" and is replaced only by the radio listener, so a user who never touches the
     * selector returns WPA.
     */
    public String securityType="WPA";
    public EditText ssidEdit;
    public EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.print_wifi);

        Button closeButton = this.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WIFIBarcode.this.finish();
            }
        });

        ssidEdit = (EditText) this.findViewById(R.id.edit_ssid);
        passwordEdit = (EditText) this.findViewById(R.id.edit_pwd);
        Button editCrylogo = this.findViewById(R.id.btn_ok);
        editCrylogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!MiscUtils.isTextEqual(ssidEdit, "")) {
                    String text = ssidEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString().trim();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // The caller reads the three values under these keys. Both strings are
                    // trimmed, and the password may be empty.
                    bundle.putString("str_servername", text);
                    bundle.putString("str_password", password);
                    bundle.putString("str_type", securityType);
                    intent.putExtras(bundle);
                    WIFIBarcode.this.setResult(RESULT_OK, intent);
                    WIFIBarcode.this.finish();
                } else {
                    Toast.makeText(WIFIBarcode.this, "网络账号必须填写！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        RadioGroup radioGroup = findViewById(R.id.security_selector);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current checked id rather than the checkedId argument. Any id
                // outside the three options, including -1 when the check is cleared, leaves
                // securityType as it was.
                switch(group.getCheckedRadioButtonId()) {
                    case R.id.radio_none:
                        securityType="nopass";
                        break;
                    case R.id.radio_wep:
                        securityType="WEP";
                        break;
                    case R.id.radio_wpa:
                        securityType="WPA";
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
