/*
 * Lists the shared Data.smokeData records, filters them by a typed keyword, and offers an
 * edit-or-delete dialog for a tapped row. onCreate builds the dialog and adapter, and leaves at
 * once if no data is loaded. The text watcher rebuilds filteredList and points the adapter's items
 * at it. Edit hands the chosen record to ActivityModifyData, whose save replaces Data.smokeData,
 * and onRestart then reapplies the keyword. Row lookups, deletion and refiltering all share
 * keyword and filteredList, and an empty filtered list means the full data is used.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tools.ChangeActivityFunc;

import java.util.ArrayList;

public class ActivityModificationDataList extends Activity {
    public EditText searchInput;

    public ListView listView;

    public SearchAdapter adapter;

    public RelativeLayout popupLayout;
    /**
     * One dialog is built once and reused for every row; each tap rebinds its two buttons before
     * showing it.
     */
    public Dialog popupDialog;

    /**
     * Held in upper case, since onTextChanged upper-cases the input before storing it; onRestart
     * and the delete handler reuse it to refilter.
     */
    public String keyword = ""; // 查询关键字

    // 过滤符合条件的数据集合
    public ArrayList<SmokeInfo> filteredList = new ArrayList<SmokeInfo>();



    public ActivityModificationDataList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_data_list);

        listView = findViewById(R.id.data_list);
        searchInput = findViewById(R.id.manual_search_input);

        //listview自定义布局
        popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_modify_delete, null);
        popupDialog = new Dialog(this, R.style.PopDialog);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);

        popupDialog.setContentView(popupLayout);


        // With no loaded data the screen toasts and finishes before any adapter or text watcher is
        // attached.
        if(Data.smokeData==null){
            Toast.makeText(this,"对不起,没有导入数据,请在数据管理中下载数据!",Toast.LENGTH_LONG).show();
            ChangeActivityFunc.finishActivity(this);
            return;
        }else if(Data.smokeData.size()<=0){
            Toast.makeText(this,"对不起,没有导入数据,请在数据管理中下载数据!",Toast.LENGTH_LONG).show();
            ChangeActivityFunc.finishActivity(this);
            return;
        }


        adapter = new SearchAdapter(this, Data.smokeData);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row view's tag, not the click position, is taken as the index. It selects
                // from filteredList when that holds anything and otherwise from Data.smokeData, so
                // it must index whichever list the adapter is showing.
                int index = (int) v.getTag();


                SmokeInfo smokeInfo = (filteredList.size() > 0 ? filteredList : Data.smokeData).get(index);

                // The index is stored on the button so its handler reads it back from the clicked
                // view rather than capturing this tap's local.
                popupLayout.findViewById(R.id.dialog_amend).setTag(index);
                popupLayout.findViewById(R.id.dialog_amend).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupDialog.dismiss();

                        int index_ = (int) view.getTag();
                        SmokeInfo smokeInfo_ = (filteredList.size() > 0 ? filteredList : Data.smokeData).get(index_);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DATA", smokeInfo_);
                        Activity activity = ActivityModificationDataList.this;
                        Intent intent = new Intent(activity, ActivityModifyData.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        ChangeActivityFunc.activityStack.add(activity);
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });

                // Delete is keyed by the record's code rather than the index, so removal does not
                // depend on the position in the shown list.
                popupLayout.findViewById(R.id.dialog_amend_delete).setTag(smokeInfo.getCode());
                popupLayout.findViewById(R.id.dialog_amend_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupDialog.dismiss();

                        String code_ = (String) view.getTag();

                        // The returned list replaces the shared data, and the view is then
                        // rebuilt. With keyword "ZH", only records whose upper-cased code, pinyin,
                        // spell or name contains "ZH" stay listed; with no keyword the full list
                        // is shown and filteredList is emptied.
                        Data.smokeData = SaveToSdcard.delete_once_data(ActivityModificationDataList.this,code_);

                        if (keyword.length() > 0) {
                            filteredList.clear();
                            for (SmokeInfo info : Data.smokeData) {
                                if (info.getCode().toUpperCase().contains(keyword) || info.getPinyin().toUpperCase().contains(keyword) ||
                                        info.getSpell().toUpperCase().contains(keyword) || info.getName().toUpperCase().contains(keyword)) {
                                    filteredList.add(info);
                                }
                            }
                            adapter.items = filteredList;
                            adapter.notifyDataSetChanged();
                        } else {
                            filteredList.clear();
                            adapter.items = Data.smokeData;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                popupDialog.show();
            }
        });


        searchInput.addTextChangedListener(textWatcher);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Every keystroke refilters from scratch against the full data. An empty string is
            // contained in every field, so clearing the box puts all records into filteredList.
            keyword = charSequence.toString().toUpperCase();
            filteredList.clear();
            for (SmokeInfo info : Data.smokeData) {
                if (info.getCode().toUpperCase().contains(keyword) ||
                        info.getPinyin().toUpperCase().contains(keyword) ||
                        info.getSpell().toUpperCase().contains(keyword) ||
                        info.getName().toUpperCase().contains(keyword)) {
                    filteredList.add(info);
                }
            }

            adapter.items = filteredList;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public void handle_clear_edittext(View view) {
        // Setting empty text fires onTextChanged, which resets keyword to empty and refills
        // filteredList with every record.
        searchInput.setText("");
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Runs on return from the edit screen, whose save replaces Data.smokeData. The adapter
        // must be repointed at the new list, or it keeps showing the old one.
        if (keyword.length() > 0) {
            filteredList.clear();
            for (SmokeInfo info : Data.smokeData) {
                if (info.getCode().toUpperCase().contains(keyword) || info.getPinyin().toUpperCase().contains(keyword) ||
                        info.getSpell().toUpperCase().contains(keyword) || info.getName().toUpperCase().contains(keyword)) {
                    filteredList.add(info);
                }
            }
            adapter.items = filteredList;
            adapter.notifyDataSetChanged();
        } else {
            filteredList.clear();
            adapter.items = Data.smokeData;
            adapter.notifyDataSetChanged();
        }
    }

    public void odf1(View View){
    }

    public void odf2(View View){
    }

    public void odf3(View View){
    }

    public void odf4(View View){
    }
}
