/*
 * Binds a list of SmokeInfo records to list rows and supplies a section index for fast scrolling.
 * The constructor computes one title per item from Alpha.indexLetter of its spell, keeps the
 * titles in position order in sectionTitles and records the first position of each title in
 * sectionIndexMap; getSections returns the per-item array, and getPositionForSection maps back
 * through the map. getView reuses a row view and fills its text fields from the item at that
 * position. checkedMap is static, so each new adapter resets the one map shared by all instances
 * to false for every position.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BaseAdapter implements SectionIndexer {  
    /**
     * The constructor assigns the caller's list itself, so both share one list, but titles and
     * checked flags are computed only once, at construction.
     */
    public ArrayList<SmokeInfo> items = new ArrayList<SmokeInfo>();  
    public LayoutInflater inflater;  
    public HashMap<String,Integer> sectionIndexMap;  
    /**
     * Holds one entry per item, duplicates included, so section numbers equal positions. Example:
     * titles A, A, B give sectionTitles [A, A, B] and sectionIndexMap {A=0, B=2}.
     */
    public String[] sectionTitles;  
    public static HashMap<Integer,Boolean> checkedMap;  
    public SearchAdapter(Context context, ArrayList<SmokeInfo> datas) {  
        inflater = (LayoutInflater) context.getSystemService(  
            Context.LAYOUT_INFLATER_SERVICE);  
        items = datas;  
        sectionIndexMap = new HashMap<String,Integer>();  
        sectionTitles = new String[datas.size()];  
        checkedMap=new HashMap<Integer, Boolean>();  
        for (int i = 0; i < datas.size(); i++) {  
            String title = Alpha.indexLetter(datas.get(i).getSpell());  
            // When several items share a title, the first position wins, so jumping to that title
            // lands on its first item.
            if (!sectionIndexMap.containsKey(title)) sectionIndexMap.put(title, i);
            sectionTitles[i] = title;  
            checkedMap.put(i, false);  
        }  
    }  
    @Override  
    public Object getItem(int position) {  
        return (SmokeInfo) items.get(position);  
    }  
    @Override  
    public int getCount() {  
        return items.size();  
    }  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    @Override  
    public int getPositionForSection(int section) {  
        // Every section looks up its own title.
        // Example: section 5 reads sectionTitles[5]. A section at or past the item count throws.
        return sectionIndexMap.get(sectionTitles[section]);
    }  
    @Override  
    public int getSectionForPosition(int position) {  
        // Every position reports section 0, whatever its title.
        return 0;  
    }  
    @Override  
    public Object[] getSections() {  
        return sectionTitles;  
    }  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        // A null convertView is inflated; a recycled one is reused as it is, and every text field
        // below is overwritten.
        if(convertView == null){  
        	convertView = inflater.inflate(R.layout.argrecord, null);  
        }

        // The tag holds the position of the item the view currently shows.
        convertView.setTag(position);  
        TextView codelist = (TextView) convertView.findViewById(R.id.textcode);
        codelist.setText("条形码：" + items.get(position).getCode());
        TextView pricelist = (TextView) convertView.findViewById(R.id.textprinter);
        pricelist.setText("￥" + items.get(position).getPrice());
        TextView madeaddresslist = (TextView) convertView.findViewById(R.id.madeaddress);
        madeaddresslist.setText("产地：" + items.get(position).getMadeaddress());
        TextView smokenamelist = (TextView) convertView.findViewById(R.id.smokename);
        smokenamelist.setText(items.get(position).getName());
        TextView specificationlist = (TextView) convertView.findViewById(R.id.specification);
        specificationlist.setText("规格：" + items.get(position).getSpecification());
        TextView smoketypelist = (TextView) convertView.findViewById(R.id.jiagetype);
        smoketypelist.setText("类型：" + items.get(position).gettype());
        TextView smoketiaolist = (TextView) convertView.findViewById(R.id.argliyou);
        smoketiaolist.setText("焦油：" + items.get(position).getjiaoyou());
        
         TextView xuhaotext = (TextView) convertView.findViewById(R.id.xuhao);
         // Row numbers shown to the user start at 1, so position 0 displays as 1.
         String test =  "序号:"+String.valueOf(position + 1);
         xuhaotext.setText(test);
         
         return convertView;  
    }  
    public final class ViewHolder {  
    }  
}
