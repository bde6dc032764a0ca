/*
 * Runs a two-pane template picker. titles holds four category rows, and four Object[][] tables
 * hold each category's templates as rows of code, label, drawable id and size note. Tapping a
 * category sets selectedTitle, points currModel at the matching table, and has loadModels build a
 * fresh MyAdapter from it. Both adapters decide the highlight from shared state each time a row is
 * drawn: MyTitleAdapter paints the row whose code equals selectedTitle white, and MyAdapter gives
 * the row matching classGlobal.deviceName a thick red border. onCreate must create titleAdapter
 * before loadModels runs, because refreshAdapters notifies both adapters.
 */
package com.example.Tobaccoprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Template picker. The left list shows categories and the right list shows the templates of the
 * chosen category. Tapping a template stores its code in classGlobal.deviceName and model.txt
 * and opens MainActivity.
 */
@SuppressLint("WrongConstant")
public class ActivityModel extends Activity {
	public static final int defaultIndex = 0;

	public ListView titleList;
	public ListView modelList;
	public MyAdapter modelAdapter;
	public MyTitleAdapter titleAdapter;
	/**
	 * Starts on title_02 to stay in step with currModel starting on tobacoModels, so the second
	 * category is highlighted when the screen opens.
	 */
	public String selectedTitle = "title_02";
	/**
	 * Each row is {code, display name}. The codes are matched by the switch in titleClickListener
	 * and by MyTitleAdapter against selectedTitle.
	 */
	public Object[][] titles = {{"title_01", "超市"}, {"title_02", "烟草"}, {"title_03", "医药"}, {"title_04", "其他"}};

	/**
	 * Every model row must keep this column order, because loadModels reads by index: 0 is the
	 * code compared with classGlobal.deviceName, 1 the label, 2 the drawable id (cast to Integer
	 * in getView), 3 the size note.
	 */
	public Object[][] supermarketModels = {{"model_05", "模板1", R.drawable.model_05, "宽度53毫米，高度30毫米"}, 
											 {"model_27", "模板2", R.drawable.model_27, "宽度75毫米，高度35毫米"}, 
											 {"model_28", "模板3", R.drawable.model_28, "宽度75毫米，高度35毫米"}, 
											 {"model_31", "模板4", R.drawable.model_31, "宽度53毫米，高度30毫米"}};

	public Object[][] medicineModels = {{"model_14",   "模板1",    R.drawable.model_14,  "宽度90毫米，高度40毫米"}};

	public Object[][] otherModels =    {{"model_15", "模板1",    R.drawable.model_15,  "宽度80毫米，高度40毫米"}};

	/**
	 * Labels follow position, not code order; for example, model_32 sits fifth and is shown as
	 * 模板5, between model_04 and model_06.
	 */
	public Object[][] tobacoModels = {
		{"model_01", "模板1", R.drawable.model_01, "宽度53毫米，高度30毫米"},
	    {"model_02", "模板2", R.drawable.model_02, "宽度53毫米，高度30毫米"},
	    {"model_03", "模板3", R.drawable.model_03, "宽度53毫米，高度30毫米"},
	    {"model_04", "模板4", R.drawable.model_04, "宽度53毫米，高度30毫米"}, 
	    {"model_32", "模板5", R.drawable.model_32, "宽度53毫米，高度30毫米"}, 
	    {"model_06", "模板6", R.drawable.model_06, "宽度53毫米，高度30毫米"}, 
	    {"model_07", "模板7", R.drawable.model_07, "宽度53毫米，高度30毫米"}, 
	    {"model_08", "模板8", R.drawable.model_08, "宽度53毫米，高度39毫米"}, 
	    {"model_09", "模板9", R.drawable.model_09, "卡纸，宽度53毫米，高度28毫米"}, 
	    {"model_10", "模板10", R.drawable.model_10, "卡纸，宽度53毫米，高度33毫米"}, 
	    {"model_11", "模板11", R.drawable.model_11, "卡纸，宽度55毫米，高度35毫米"}, 
	    {"model_12", "模板12", R.drawable.model_12, "宽度85毫米，高度50毫米"}, 
	    {"model_13", "模板13", R.drawable.model_13, "宽度50毫米，高度30毫米"}, 
	    {"model_16", "模板14", R.drawable.model_16,  "宽度50毫米，高度35毫米"}, 
	    {"model_17", "模板15", R.drawable.model_17,  "宽度52毫米，高度30毫米"}, 
	    {"model_18", "模板16", R.drawable.model_18,  "宽度52毫米，高度30毫米"}, 
	    {"model_19", "模板17", R.drawable.model_19,  "宽度52毫米，高度30毫米"}, 
	    {"model_20", "模板18", R.drawable.model_20,  "宽度52毫米，高度26毫米"}, 
	    {"model_21", "模板19", R.drawable.model_21, "宽度52毫米，高度28毫米"}, 
	    {"model_22", "模板20", R.drawable.model_22, "宽度52毫米，高度38毫米"}, 
	    {"model_23", "模板21", R.drawable.model_23, "宽度52毫米，高度28毫米"}, 
	    {"model_24", "模板22", R.drawable.model_24, "宽度53毫米，高度30毫米"}, 
	    {"model_25", "模板23", R.drawable.model_25, "宽度52毫米，高度32毫米"}, 
	    {"model_26", "模板24", R.drawable.model_26, "宽度53毫米，高度30毫米"}, 
	    {"model_29", "模板25", R.drawable.model_29, "宽度53毫米，高度40毫米"}, 
	    {"model_30", "模板26", R.drawable.model_30, "宽度50毫米，高度30毫米"},
	    {"model_33", "模板27", R.drawable.model_33, "宽度50毫米，高度30毫米"}};

    /**
     * Holds the table the right-hand list is built from; loadModels reads it, and
     * titleClickListener reassigns it.
     */
    public Object[][] currModel =  tobacoModels;
    /**
     * A single listener instance, reattached to every new adapter that loadModels builds.
     */
    public final AdapterView.OnItemClickListener modelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // i indexes currModel directly. This holds because loadModels builds the adapter rows
            // from currModel in the same order. MyAdapter later compares each row's code with this
            // value to draw the selected border.
            // The dispatcher writes model.txt, sets classGlobal.deviceName and says so.
            new ItemClickDispatcher(ActivityModel.this, 0).onItemClick(adapterView, view, i, l);
            // This activity is not finished here, so it stays on the back stack beneath
            // MainActivity.
            Intent intent = new Intent();
            intent.setClass(ActivityModel.this, MainActivity.class);
            ActivityModel.this.startActivity(intent);
        }
    };

    public AdapterView.OnItemClickListener titleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // selectedTitle is set first so the title list redraws with the new white row. The
            // model list is still the old one at this point; loadModels rebuilds it and notifies
            // both adapters again.
            selectedTitle = titles[i][0].toString();
            refreshAdapters();
            // Each code in titles has a case; a code without one would leave currModel on the
            // previously shown table.
            switch (titles[i][0].toString()) {
                case "title_01":
                    currModel = supermarketModels;
                    break;
                case "title_02":
                    currModel = tobacoModels;
                    break;
                case "title_03":
                    currModel = medicineModels;
                    break;
                case "title_04":
                    currModel = otherModels;
                    break;
            }
            loadModels();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_model);

        Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleList = findViewById(R.id.titleListView);
        modelList = findViewById(R.id.listView);

        try {
            List<Map<String, Object>> titleLstMap = new ArrayList<Map<String, Object>>();
            // A new HashMap is made for every row; reusing one map would make every row show the
            // last title.
            HashMap<String, Object> tableMap = new HashMap();
            for (int index = 0; index < titles.length; index++) {
                tableMap = new HashMap();
                tableMap.put("code", titles[index][0]);
                tableMap.put("name", titles[index][1]);
                titleLstMap.add(tableMap);
            }
            titleAdapter = new MyTitleAdapter(ActivityModel.this, titleLstMap);
            titleList.setAdapter(titleAdapter);
            titleList.setOnItemClickListener(titleClickListener);

            titleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Errors are only logged, so onCreate still goes on to loadModels.
            Log.e("ActivityModel", classpublic.describeException(e));
        }
        loadModels();
    }


    /**
     * Builds a new list and a new adapter on each call instead of changing the old ones. Choosing
     * title_03, for example, leaves a one-row list built from medicineModels.
     */
    public final void loadModels() {
        try {
            List<Map<String, Object>> modelsList = new ArrayList<Map<String, Object>>();
            HashMap<String, Object> modelMap  = new HashMap();
            for (int i = 0; i < currModel.length; i++) {
                // Each row gets its own map so rows never share values.
                modelMap  = new HashMap();
                modelMap.put("code",  currModel[i][0]);
                modelMap.put("name",  currModel[i][1]);
                modelMap.put("image", currModel[i][2]);
                modelMap.put("mark",  currModel[i][3]);
                modelsList.add(modelMap);
            }
            modelAdapter = new MyAdapter(ActivityModel.this, modelsList);
            this.modelList.setAdapter(this.modelAdapter);
            this.modelList.setOnItemClickListener(this.modelClickListener);

            refreshAdapters();
        } catch (Exception e) {
            Log.e("ActivityModel", classpublic.describeException(e));
        }
    }

    /**
     * Both adapters must already exist; loadModels and the title listener call this after onCreate
     * has set them up.
     */
    public final void refreshAdapters() {
        this.modelAdapter.notifyDataSetChanged();
        this.titleAdapter.notifyDataSetChanged();
    }

    /**
     * Draws the category column from maps holding "code" and "name".
     */
    public class MyTitleAdapter extends BaseAdapter {
        public List<Map<String, Object>> items = null;
        public LayoutInflater inflater;
        /**
         * Reassigned on every getView call, so it only ever refers to the row currently being
         * bound.
         */
        public ViewHolder holder;     //自定义控件集合

        public MyTitleAdapter(Context context, List<Map<String, Object>> items) {
            this.inflater = LayoutInflater.from(context);     //创建视图容器并设置上下文
            this.items = items;
        }

        public int getCount()   {
            return items.size();
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            final int index = i;
            // A recycled row already carries its holder in its tag, so inflation and lookup happen
            // only for new rows.
            if (view == null)   {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.model_title_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.titleName);
                //为view设置标签
                view.setTag(holder);
            } else {
                //取出holder
                holder = (ViewHolder) view.getTag();
            }

            holder.titleView.setText(this.items.get(index).get("name").toString());
            // A fresh drawable with no colour is set on every bind, so a recycled row that was
            // white loses the highlight unless it is the selected title.
            GradientDrawable gd = new GradientDrawable();
            if (this.items.get(index).get("code").equals(ActivityModel.this.selectedTitle)) {
                gd.setColor(Color.WHITE);
            }
            view.setBackgroundDrawable(gd);
            return view;
        }

        public final class ViewHolder { public TextView  titleView; }
    }


    @SuppressLint("SetTextI18n")
    public class MyAdapter extends BaseAdapter
    {
        /**
         * Row index at which a missing edit button is logged, so the warning is written once per
         * draw of the first row and not for every row.
         */
        public static final int defaultValue = 0;

        public final List<Map<String, Object>> items;
        public final LayoutInflater inflater;
        public final ActivityModel activity = ActivityModel.this;
        public MyAdapter(Context context, List<Map<String, Object>> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one template row: image, label and size note, a border showing whether it is the
         * current device template, and the two buttons.
         */
        public View getView(final int index, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.model_listitem, parent, false);
                holder.imageView = convertView.findViewById(R.id.model_image);
                holder.nameView = convertView.findViewById(R.id.modelName);
                holder.markView = convertView.findViewById(R.id.modelMark);
                holder.selectButton = convertView.findViewById(R.id.selected_btn);
                holder.editButton = convertView.findViewById(R.id.editButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map itemMap = this.items.get(index);
            String code = itemMap.get("code").toString();
            // Column 2 holds an R.drawable id autoboxed into Object, so it is cast back to Integer
            // for the resource lookup.
            holder.imageView.setImageResource((Integer) itemMap.get("image"));
            holder.nameView.setText(itemMap.get("name").toString());
            holder.markView.setText(itemMap.get("mark").toString());

            // A new drawable per bind keeps recycled rows from keeping another row's border; the
            // corner radius is 20 pixels.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(20.0f);

            // Only the row whose code equals classGlobal.deviceName gets the 10-pixel red stroke;
            // every other row, including all rows while deviceName is null, gets a 5-pixel blue
            // one. With deviceName "model_05", for example, the first supermarket template is
            // drawn red.
            if (code.equals((classGlobal.deviceName))) {
                gradientDrawable.setStroke(10, Color.RED);
            } else {
                gradientDrawable.setStroke(5, Color.BLUE);
            }
            convertView.setBackground(gradientDrawable);

            // findViewById returns null when the row layout lacks an id, so each button is checked
            // before use.
            if (holder.selectButton != null) {
                holder.selectButton.setOnClickListener(new ActivityClickListener(MyAdapter.this, 0));
                // A focusable child inside a ListView row stops the row from receiving item
                // clicks, so the buttons are made non-focusable to keep modelClickListener
                // working.
                holder.selectButton.setFocusable(false);
                holder.selectButton.setFocusableInTouchMode(false);
            }
            if (holder.editButton != null) {
                // This row's code is passed to the edit listener, so each button acts on its own
                // template.
                holder.editButton.setOnClickListener(new ActionClickListener(MyAdapter.this, code, 0));
                holder.editButton.setFocusable(false);
                holder.editButton.setFocusableInTouchMode(false);
            } else if (index == defaultValue) {
                Log.w("ActivityModel", "Edit button (R.id.editButton) not found in model_listitem layout.");
            }
            return convertView;
        }
        /**
         * Caches the row's five views in the row's tag, so recycled rows skip findViewById.
         */
        public final class ViewHolder {
            public TextView  nameView;
            public TextView  markView;
            public ImageView imageView;
            public Button    editButton;
            public Button    selectButton;
        }
    }
}
