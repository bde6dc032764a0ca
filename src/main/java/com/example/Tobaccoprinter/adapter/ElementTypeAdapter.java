/*
 * Offers six element types as a clickable list of icon and label rows. The constructor fixes the
 * list, and each bind maps the row's ElementType to a drawable and a fixed label. A click goes
 * through AdapterClickListener to whatever OnElementTypeClickListener is in the public listener
 * field at that moment.
 */
package com.example.Tobaccoprinter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.model.ElementType;

import java.util.ArrayList;
import java.util.List;

public class ElementTypeAdapter extends RecyclerView.Adapter<ElementTypeAdapter.ElementTypeViewHolder> {

    public interface OnElementTypeClickListener {
        void onElementTypeClick(ElementType elementType);
    }

    public Context context;
    public List<ElementType> types;
    /**
     * Has no setter and starts null; while it is null, row clicks are ignored because
     * AdapterClickListener checks it before calling.
     */
    public OnElementTypeClickListener listener;

    /**
     * The context is kept for inflating rows, so row views use its theme rather than the parent's.
     */
    public ElementTypeAdapter(Context context) {
        this.context = context;
        
        // 初始化所有元素类型
        types = new ArrayList<>();
        // The order here is the display order, so position 0 is TEXT and position 5 is TABLE.
        types.add(ElementType.TEXT);
        types.add(ElementType.BARCODE);
        types.add(ElementType.QRCODE);
        types.add(ElementType.IMAGE);
        types.add(ElementType.SHAPE);
        types.add(ElementType.TABLE);
    }

    @NonNull
    @Override
    public ElementTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_element_type, parent, false);
        return new ElementTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ElementTypeViewHolder holder, int position) {
        ElementType type = types.get(position);
        
        // 设置图标
        int iconResId;
        // The default branch covers any ElementType constant not named here and reuses the text
        // icon; with the six types added in the constructor it is never reached.
        switch (type) {
            case TEXT:
                iconResId = R.drawable.text;
                break;
            case BARCODE:
                iconResId = R.drawable.barcode;
                break;
            case QRCODE:
                iconResId = R.drawable.qrcode;
                break;
            case IMAGE:
                iconResId = R.drawable.image;
                break;
            case SHAPE:
                iconResId = R.drawable.shap;
                break;
            case TABLE:
                iconResId = R.drawable.table;
                break;
            default:
                iconResId = R.drawable.text;
                break;
        }
        holder.image.setImageResource(iconResId);
        
        // 设置名称
        String name;
        // Labels are fixed strings rather than string resources, so they do not follow the device
        // language; an unlisted type shows 未知.
        switch (type) {
            case TEXT:
                name = "文本";
                break;
            case BARCODE:
                name = "条码";
                break;
            case QRCODE:
                name = "二维码";
                break;
            case IMAGE:
                name = "图片";
                break;
            case SHAPE:
                name = "形状";
                break;
            case TABLE:
                name = "表格";
                break;
            default:
                name = "未知";
                break;
        }
        holder.label.setText(name);
        
        // 添加点击事件
        holder.itemView.setOnClickListener(new AdapterClickListener(
                this,
                type,
                AdapterClickListener.KIND_ELEMENT_TYPE
        ));
    }

    @Override
    public int getItemCount() {
        // Always six unless the public types list is changed from outside.
        return types.size();
    }

    /**
     * 元素类型视图持有者
     */
    public static class ElementTypeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView label;

        public ElementTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.element_type_icon);
            label = itemView.findViewById(R.id.element_type_label);
        }
    }
}
