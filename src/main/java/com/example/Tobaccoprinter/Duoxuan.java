/*
 * Lists SmokeInfo records with a checkbox on each row and a letter index for fast scrolling. The
 * constructor takes an index letter from each record's spelling through Alpha.indexLetter,
 * remembers the first position of each letter, and marks every position unchecked. Check states
 * live in the static map checkedStates, keyed by list position, so they are shared by every
 * instance and are reset whenever a new adapter is built. getView reads the map to set each
 * checkbox, the checkbox click handler toggles it, and selectAll replaces it with a new set of
 * values.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Duoxuan extends BaseAdapter implements SectionIndexer
{
    public LayoutInflater inflater;
    public ArrayList<SmokeInfo> smokeList = new ArrayList<SmokeInfo>();
    /**
     * Maps each index letter to the first list position that has it.
     */
    public HashMap<String, Integer> indexMap;
    /**
     * Holds one letter per list position, not one per distinct letter, so section numbers line up
     * with positions.
     */
    public String[] sectionLetters;
    /**
     * Must hold an entry for every position from 0 to size-1, because getView and the click
     * handler unbox its values and a missing key would throw.
     */
    public static HashMap<Integer, Boolean> checkedStates;
    public static HashMap<Integer, Boolean> newStates;

    public final class ViewHolder
    {
        public TextView codeText;
        public TextView priceText;
        public TextView addressText;
        public TextView nameText;
        public TextView specText;
        public TextView printCountText;

        public CheckBox checkBox;
    }
    
    /**
     * smokeList is kept by reference. The maps are filled to its length at construction, so items
     * added later have no check state.
     */
    public Duoxuan(Context context, ArrayList<SmokeInfo> smokeList)
    {
        new ArrayList<SmokeInfo>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.smokeList=smokeList;
        indexMap = new HashMap<String, Integer>();
        sectionLetters = new String[smokeList.size()];
        

        checkedStates = new HashMap<Integer, Boolean>();
        newStates = new HashMap<Integer, Boolean>();
         
        
        for (int i = 0; i < smokeList.size(); i++)
        {
            String currentStr = Alpha.indexLetter(smokeList.get(i).getSpell());
            // Only the first position with each letter is kept. For example,
            // letters A, A, B give A→0 and B→2.
            if (!indexMap.containsKey(currentStr)) indexMap.put(currentStr, i);
            sectionLetters[i] = currentStr;
            checkedStates.put(i, false);
        }
    } 
    

    //选中或重置listView中所有项
    public void selectAll(boolean selectAll) {
        // newStates is cleared and refilled, and then checkedStates is pointed at it, so after
        // this call both static fields refer to the same map.
        newStates.clear();

        //选中
        if(selectAll){            
            for (int i = 0; i < smokeList.size(); i++) {
                newStates.put(i, true);
            }
            checkedStates = newStates;

        }
        else        //重置
        {
            for (int i = 0; i < smokeList.size(); i++) {
                newStates.put(i, false);
            }
            
            
            checkedStates = newStates;
            
        }
    }
    
    @Override
    public Object getItem(int position)
    {
        return smokeList.get(position);
    }

    @Override
    public int getCount()
    {
        return smokeList.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A recycled row reuses the ViewHolder stored in its tag instead of inflating a new
        // layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_dx_item, null);
            holder = new ViewHolder();

            holder.codeText = (TextView) convertView.findViewById(R.id.dx_code_text);
            holder.priceText = (TextView) convertView.findViewById(R.id.dx_price_text);
            holder.addressText = (TextView) convertView.findViewById(R.id.dx_addres_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.dx_tobacconame_text);
            holder.specText = (TextView) convertView.findViewById(R.id.dx_size_text);
            holder.printCountText = (TextView) convertView.findViewById(R.id.dx_printernum_text);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.dx_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.codeText.setText("条形码：" + smokeList.get(position).getCode());
        holder.priceText.setText("￥" + smokeList.get(position).getPrice());
        holder.addressText.setText("产地：" + smokeList.get(position).getMadeaddress());
        holder.nameText.setText(smokeList.get(position).getName());
        holder.specText.setText("规格：" +smokeList.get(position).getSpecification());
        holder.printCountText.setText("打印次数：" + smokeList.get(position).getPrinterTotal());


        // Taking focus away from the checkbox lets the list row itself still receive item clicks.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setFocusableInTouchMode(false);
        holder.checkBox.setChecked(false);
        // The handler reads checkedStates when the click happens, not a copy taken earlier, so
        // after selectAll it toggles the new map. For example, clicking row 2 when its entry is
        // false sets it to true.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                if (checkedStates.get(position)){
                    checkedStates.put(position, false);
                }
                else{
                    checkedStates.put(position, true);
                }
                checkedStates = checkedStates;
                
            }
        });

        // setChecked does not fire the OnClickListener, so restoring the saved state here cannot
        // toggle the map.
        holder.checkBox.setChecked(checkedStates.get(position));      

        return convertView;
    } 
    @Override
    public Object[] getSections()
    {
        // Returns one letter per row, in list order.
        return sectionLetters;
    }

    /**
     * The section must be a valid index into sectionLetters. The letter found there always has an
     * indexMap entry, because the constructor recorded every letter.
     */
    @Override  
    public int getPositionForSection(int section)
    {
        // The letter is read from the section's own entry. For example, section 3 uses
        // sectionLetters[3] and returns the first position with that letter.
        return indexMap.get(sectionLetters[section]);

    }  

    //得到当前位置属于哪个分类
    @Override
    public int getSectionForPosition(int position)
    {
        // Every position reports section 0.
        return 0;
    } 
}
