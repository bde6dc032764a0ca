/*
 * Binds a list of template items to rows that show a thumbnail, a name, a size in millimetres and
 * a delete button. getView inflates item_template_view only when no recycled row is offered. It
 * caches the row's child views in a ViewHolder kept as the row tag, then refills every field from
 * the item at that position, so content left from a previous item is overwritten. Delete clicks go
 * through an ActionClickListener built from this adapter and the bound item.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 模板列表适配器
 */
public class TemplateAdapter extends BaseAdapter {
    public Context context;
    /**
     * This is the caller's own list object, not a copy. Items added to or removed from it appear
     * in the rows after notifyDataSetChanged, and positions index straight into it.
     */
    public List<MyTemplatesFragment.TemplateItem> templates;
    public LayoutInflater inflater;
    public OnTemplateDeleteListener deleteListener;

    public TemplateAdapter(Context context, List<MyTemplatesFragment.TemplateItem> templates, OnTemplateDeleteListener deleteListener) {
        this.context = context;
        this.templates = templates;
        this.inflater = LayoutInflater.from(context);
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id names a different item once the list is reordered
        // or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // A null convertView means no row is available for reuse. The findViewById lookups then
        // run once and are cached in the tag, so a reused row skips them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_template_view, parent, false);
            holder = new ViewHolder();
            
            holder.thumbnailView = convertView.findViewById(R.id.thumbnail);
            holder.nameText = convertView.findViewById(R.id.templateName);
            holder.sizeText = convertView.findViewById(R.id.templateSize);
            holder.deleteButton = convertView.findViewById(R.id.deleteButton);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        MyTemplatesFragment.TemplateItem template = templates.get(position);
        
        // 设置缩略图
        if (template.thumbnailPath != null && !template.thumbnailPath.isEmpty()) {
            // 使用Glide加载本地图片
            File file = new File(template.thumbnailPath);
            // Both caches are skipped, so every bind reads the file again and a thumbnail
            // rewritten at the same path appears at once. A missing or unreadable file falls back
            // to the placeholder.
            Glide.with(context)
                    .load(file)
                    .skipMemoryCache(true) // 设置跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)  // 不缓存到磁盘
                    .placeholder(R.drawable.ic_image_placeholder)  // 添加占位图
                    .error(R.drawable.ic_image_placeholder)  // 添加错误占位图
                    .into(holder.thumbnailView);
        } else {
            // 设置默认图片
            holder.thumbnailView.setImageResource(R.drawable.ic_image_placeholder);
        }
        
        // 设置模板名称和尺寸
        holder.nameText.setText(template.templateName);
        
        // 显示尺寸（宽度*高度mm）
        if (template.widthMm > 0 && template.heightMm > 0) {
            // Each side is rounded to a whole number: 40.0 by 29.6 gives "40*30mm". A zero or
            // negative side shows the unknown-size text instead.
            String sizeText = String.format(Locale.getDefault(), "%.0f*%.0fmm", 
                    template.widthMm, template.heightMm);
            holder.sizeText.setText(sizeText);
        } else {
            holder.sizeText.setText("尺寸未知");
        }
        
        // 设置删除按钮点击事件
        // The listener is set again on every bind, so a recycled row reports its current item. A
        // null listener leaves the button inert.
        holder.deleteButton.setOnClickListener(new ActionClickListener(this, template, 3));
        
        return convertView;
    }
    
    /**
     * 列表项的视图持有者
     */
    public static class ViewHolder {
        public ImageView thumbnailView;
        public TextView nameText;
        public TextView sizeText;
        public ImageView deleteButton;
    }
}
