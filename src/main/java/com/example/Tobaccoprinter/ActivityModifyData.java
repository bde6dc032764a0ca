/*
 * Shows one record received from the list screen in editable fields and, on save, writes a rebuilt
 * copy back through SaveToSdcard. onCreate must run first: it reads the serialized SmokeInfo from
 * the "DATA" extra and fills the fields that handle_modify_data later reads. Save rejects
 * incomplete input with a toast; otherwise it stores the returned list in Data.smokeData and
 * finishes, so the list screen's onRestart picks up the change.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.tools.ChangeActivityFunc;

public class ActivityModifyData extends Activity {
    public EditText priceEdit;
    public EditText nameEdit;
    public EditText spellEdit;
    public EditText pinyinEdit;
    public EditText madeAddressEdit;
    public EditText typeEdit;
    public EditText specificationEdit;
    public EditText unitEdit;
    public EditText jiaoyouEdit;
    /**
     * The record as received. Its code and carton fields are copied into the saved record, since
     * no field on this screen edits them.
     */
    public SmokeInfo smokeInfo;

    public ActivityModifyData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_data);

        priceEdit = findViewById(R.id.new_smole_price);
        nameEdit = findViewById(R.id.new_smole_name);
        spellEdit = findViewById(R.id.new_smole_spell);
        pinyinEdit = findViewById(R.id.new_smole_pinyin);
        madeAddressEdit = findViewById(R.id.new_smole_madeaddress);
        specificationEdit = findViewById(R.id.new_smole_specification);
        typeEdit = findViewById(R.id.new_smole_type);
        unitEdit = findViewById(R.id.new_smole_unit);
        jiaoyouEdit = findViewById(R.id.new_smole_jiaoyou);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the "DATA" extra put by the list screen; without it the cast yields null and the
        // field filling below cannot proceed.
        smokeInfo = (SmokeInfo) bundle.getSerializable("DATA");

        priceEdit.setText(smokeInfo.getPrice());
        nameEdit.setText(smokeInfo.getName());
        spellEdit.setText(smokeInfo.getSpell());
        pinyinEdit.setText(smokeInfo.getPinyin());
        madeAddressEdit.setText(smokeInfo.getMadeaddress());
        specificationEdit.setText(smokeInfo.getSpecification());
        typeEdit.setText(smokeInfo.gettype());
        unitEdit.setText(smokeInfo.getUnit());
        jiaoyouEdit.setText(smokeInfo.getjiaoyou());
    }

    /**
     * Has the View parameter of an onClick handler, but the argument is not read.
     */
    public void handle_modify_data(View view) {
        String price;
        String name;
        String spell;
        String pinyin;
        String madeaddress;
        String specification;
        String unit;
        String jiaoyou;
        String type;

        price = priceEdit.getText().toString();
        name = nameEdit.getText().toString();
        spell = spellEdit.getText().toString();
        pinyin = pinyinEdit.getText().toString();
        madeaddress = madeAddressEdit.getText().toString();
        specification = specificationEdit.getText().toString();
        unit = unitEdit.getText().toString();
        jiaoyou = jiaoyouEdit.getText().toString();
        type = typeEdit.getText().toString();

        // Eight of the nine fields are required; unit is not checked, so it may be saved empty.
        // Lengths are not trimmed, so a field holding only spaces counts as filled.
        if (price.length() <= 0 || name.length() <= 0 ||
                spell.length() <= 0 || pinyin.length() <= 0 ||
                madeaddress.length() <= 0 || specification.length() <= 0 ||
                type.length() <= 0 || jiaoyou.length() <= 0) {
            Toast.makeText(this, "数据填写不完整,请您检查!", Toast.LENGTH_LONG).show();
            return;
        }

        // A fresh record is built instead of changing smokeInfo; the code and the carton fields,
        // which this screen does not show, are carried over. The print total is always reset to 0
        // by an edit.
        SmokeInfo new_smoke_date = new SmokeInfo();


        // 条码（编号)
        new_smoke_date.setCode(smokeInfo.getCode());
        new_smoke_date.settiaocode(smokeInfo.gettiaocode());
        new_smoke_date.settiaoprice(smokeInfo.gettiaoprice());
        new_smoke_date.settiaounit(smokeInfo.gettiaounit());

        // 价格
        new_smoke_date.setPrice(price);

        // 名称
        new_smoke_date.setName(name);

        // 拼音
        new_smoke_date.setSpell(spell);

        // 助记
        new_smoke_date.setPinyin(pinyin);

        // 出产地
        new_smoke_date.setMadeaddress(madeaddress);

        // 规格
        new_smoke_date.setSpecification(specification);

        //单位
        new_smoke_date.setUnit(unit);

        // 打印次数总和
        new_smoke_date.setPrinterTotal(Integer.valueOf("0"));

        // 类型
        new_smoke_date.settype(type);

        // 焦油
        new_smoke_date.setjiaoyou(jiaoyou);

        // The returned list replaces the shared data, which the list screen refilters in
        // onRestart.
        Data.smokeData = SaveToSdcard.update_smoke_data(ActivityModifyData.this, new_smoke_date);
        Toast.makeText(this, "修改成功!", Toast.LENGTH_LONG).show();

        // Finishing returns to the list screen, which then restarts and refilters against the
        // updated data.
        ChangeActivityFunc.finishActivity(this);
    }
}
