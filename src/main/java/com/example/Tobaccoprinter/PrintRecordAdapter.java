/*
 * Binds each print record to an item_print_record row, reusing inflated rows through a ViewHolder
 * kept as the view's tag. Printer name and paper size hide their views when empty, and the pin
 * icon follows the record's pin flag. The thumbnail comes from the app's assets when its path
 * starts with CloudTemplates/, otherwise from a file path, and falls back to a default drawable.
 * formatTime is static so the details dialog in the tap listener shows the same time text as the
 * row.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.LogHelper;

/**
 * 打印记录列表适配器
 */
public class PrintRecordAdapter extends BaseAdapter {

    public Context context;
    public List<PrintRecord> records;
    public LayoutInflater inflater;
    /**
     * Used for timestamps not on today's date: month-day plus hour-minute, with no year.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public PrintRecordAdapter(Context context, List<PrintRecord> records) {
        this.context = context;
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the ListView never asks getItem, getItemId or
        // getView for any position.
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's own id field.
        return records.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the row to it; the ListView attaches it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_print_record, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.icon_template);
            holder.title = convertView.findViewById(R.id.template_name);
            holder.time = convertView.findViewById(R.id.print_time);
            holder.printer = convertView.findViewById(R.id.printer_name);
            holder.copies = convertView.findViewById(R.id.copies);
            holder.paperSize = convertView.findViewById(R.id.paper_size);
            holder.pinIcon = convertView.findViewById(R.id.pin_icon);
            holder.goodsLabel = convertView.findViewById(R.id.smoke_info);
            convertView.setTag(holder);
        } else {
            // A recycled row may still show another record's data, so every view below is set on
            // each call.
            holder = (ViewHolder) convertView.getTag();
        }

        // 绑定数据
        PrintRecord record = records.get(position);

        // 标题
        holder.title.setText(record.templateName);

        // 打印时间
        holder.time.setText(formatTime(record.printTime));

        // 打印机信息
        if (!TextUtils.isEmpty(record.printerName)) {
            holder.printer.setText(record.printerName);
            holder.printer.setVisibility(View.VISIBLE);
        } else {
            // Hiding in this branch clears any printer name left from the record this recycled row
            // showed before.
            holder.printer.setVisibility(View.GONE);
        }

        // 打印份数
        holder.copies.setText(record.copies + "张");

        // 纸张尺寸
        if (!TextUtils.isEmpty(record.paperSize)) {
            holder.paperSize.setText(record.paperSize);
            holder.paperSize.setVisibility(View.VISIBLE);
        } else {
            holder.paperSize.setVisibility(View.GONE);
        }

        // 置顶图标
        holder.pinIcon.setVisibility(record.isPinned ? View.VISIBLE : View.GONE);

        // 商品标签
        if (!TextUtils.isEmpty(record.smokeInfo)) {
            holder.goodsLabel.setText("包含商品信息");
            holder.goodsLabel.setVisibility(View.GONE);
        } else {
            holder.goodsLabel.setVisibility(View.GONE);
        }

        // 加载缩略图
        ImageView imageView = holder.thumbnail;
        try {
            Log.d("PrintRecordAdapter", "加载缩略图 - 模板名称: " + record.templateName);
            Log.d("PrintRecordAdapter", "缩略图路径: " + record.thumbnailPath);

            // An empty or missing path skips both loaders and goes straight to the default icon
            // below.
            if (!TextUtils.isEmpty(record.thumbnailPath)) {
                String path = record.thumbnailPath;

                // 检查是否是云端预设模板的assets路径
                if (path.startsWith("CloudTemplates/")) {
                    Log.d("PrintRecordAdapter", "从assets加载预设模板缩略图: " + path);
                    // A successful asset load returns the row at once; a failure falls through to
                    // the default icon.
                    if (loadThumbnailFromAssets(imageView, path)) {
                        Log.d("PrintRecordAdapter", "成功从assets加载缩略图: " + record.templateName);
                        return convertView; // 加载成功，直接返回
                    } else {
                        Log.w("PrintRecordAdapter", "从assets加载缩略图失败: " + path);
                    }
                } else {
                    // 否则从文件系统加载用户模板缩略图
                    File file = new File(path);
                    Log.d("PrintRecordAdapter", "缩略图文件存在: " + file.exists() + ", 路径: " + file.getAbsolutePath());
                    // A missing file or a null decode, as for a file that is not an image, also
                    // falls through to the default icon.
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            Log.d("PrintRecordAdapter", "成功加载用户模板缩略图: " + record.templateName);
                            imageView.setImageBitmap(bitmap);
                            return convertView; // 加载成功，直接返回
                        } else {
                            Log.w("PrintRecordAdapter", "缩略图文件解码失败: " + file.getAbsolutePath());
                        }
                    }
                }
            } else {
                Log.w("PrintRecordAdapter", "缩略图路径为空: " + record.templateName);
            }

            // 如果加载失败或没有路径，使用默认图标
            Log.d("PrintRecordAdapter", "使用默认图标: " + record.templateName);
            // Reached only when no thumbnail was set above, so recycled rows never keep the
            // previous record's image.
            imageView.setImageResource(R.drawable.ic_ljbb);
        } catch (Exception e) {
            Log.e("PrintRecordAdapter", LogHelper.q("加载缩略图失败: ").append(e.getMessage()).toString(), e);
            imageView.setImageResource(R.drawable.ic_ljbb);
        }

        return convertView;
    }

    /**
     * 从assets目录加载缩略图
     */
    public final boolean loadThumbnailFromAssets(ImageView imageView, String assetPath) {
        // Returns true only when a bitmap was decoded and set. A missing asset throws and a
        // non-image decodes to null; both give false and leave the ImageView unchanged for getView
        // to fill.
        try {
            android.content.res.AssetManager assetManager = context.getAssets();
            java.io.InputStream inputStream = assetManager.open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        } catch (Exception e) {
            com.baidu.b.a.l.m(e, LogHelper.q("从assets加载缩略图失败: "), "PrintRecordAdapter");
        }
        return false;
    }

    /**
     * 格式化时间显示
     */
    public static String formatTime(long timestamp) {
        // Compares the day of the timestamp and of now as yyyy-MM-dd strings in the default time
        // zone. A same-day time shows as 今天 plus HH:mm, and any other day uses DATE_FORMAT. So a
        // record from an earlier year with the same month and day shows only month-day and time,
        // with no year.
        try {
            Date date = new Date(timestamp);
            Date now = new Date();

            // 判断是否是今天
            SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateStr = todayFormat.format(date);
            String todayStr = todayFormat.format(now);

            if (dateStr.equals(todayStr)) {
                return "今天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            } else {
                return DATE_FORMAT.format(date);
            }
        } catch (Exception e) {
            // Any formatting exception yields this fixed text instead of propagating into getView
            // or the details dialog.
            return "未知时间";
        }
    }

    /**
     * ViewHolder缓存类
     */
    public static class ViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public TextView time;
        public TextView printer;
        public TextView copies;
        public TextView paperSize;
        public ImageView pinIcon;
        public TextView goodsLabel;
    }
}
