/*
 * Shows a form for a new product tied to the barcode passed in the "barcode" extra, and closes at
 * once if that extra is empty. The barcode field is filled and locked, while name, spec, origin,
 * spelling and price are typed by the user. Both buttons hand this activity to
 * ProductInputClickListener together with a flag choosing the action.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ProductInputActivity extends Activity {
    public EditText nameInput, barcodeInput, specInput, originInput, spellInput, priceInput;
    public String barcode;
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_new_input);

        // 获取传入的条码
        barcode = getIntent().getStringExtra("barcode");
        // Checked before any view lookup, so the rest of onCreate can assume a non-empty barcode;
        // the return stops setup after finish.
        if (TextUtils.isEmpty(barcode)) {
            Toast.makeText(this, "条码信息缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 初始化控件
        nameInput = findViewById(R.id.et_name);          // 商品名称输入框
        barcodeInput = findViewById(R.id.et_barcode);    // 条码输入框
        specInput = findViewById(R.id.et_spec);          // 规格输入框
        originInput = findViewById(R.id.et_origin);      // 产地输入框
        spellInput = findViewById(R.id.et_spell);        // 拼音名称输入框
        priceInput = findViewById(R.id.et_price);        // 零售价输入框

        Button btnCancel = findViewById(R.id.btn_cancel);      // 取消按钮
        Button btnSubmit = findViewById(R.id.btn_confirm); 

        // 自动填充条码
        barcodeInput.setText(barcode);
        // Disabled so the barcode stays exactly as it was received.
        barcodeInput.setEnabled(false); // 禁用条码编辑

        // 按钮点击事件
        Button btnCancelRef = findViewById(R.id.btn_cancel);
        Button btnSubmitRef = findViewById(R.id.btn_confirm);
        
        // Cancel finishes with RESULT_CANCELED; submit checks the fields and returns "product_info".
        btnCancelRef.setOnClickListener(new ProductInputClickListener(this, 1));
        btnSubmitRef.setOnClickListener(new ProductInputClickListener(this, 0));
    }

}
