package com.example.Tobaccoprinter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds a list of PrinterDevice entries to item_printer rows in a RecyclerView and forwards the
 * row button's clicks to an OnPrinterActionListener. onBindViewHolder picks one of two looks from
 * device.connected, setting status text, colors, backgrounds, icon and button label. The click
 * handler uses the same flag to choose between onConnect and onDisconnect. The adapter keeps the
 * list object it was given, so getItemCount and binding reflect whatever the caller has put in it.
 */
class PrinterAdapter extends RecyclerView.Adapter<PrinterAdapter.ViewHolder> {
    // 数据集
    public List<PrinterDevice> devices;
    // 上下文（用于加载资源）
    public Context context;
    // 事件监听器
    public OnPrinterActionListener listener;

    // 构造方法
    public PrinterAdapter(List<PrinterDevice> devices, Context context, OnPrinterActionListener listener) {
        this.devices = devices;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_printer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PrinterDevice device = devices.get(position);

        // 设置打印机基本信息
        holder.nameText.setText(device.name);
        holder.codeText.setText(device.code);

        // 设置上次连接时间
        holder.lastConnectedText.setText(device.lastConnected != null ? "上次连接: " + device.lastConnected : "上次连接: N/A");

        // 根据连接状态设置UI
        if (device.connected) {
            // 已连接状态
            holder.statusText.setText("已连接");
            // Both branches set the same set of properties, so a recycled holder never keeps
            // colors, icon or text from the row it showed before.
            holder.statusText.setTextColor(context.getResources().getColor(R.color.success_color));
            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_status_connected));

            holder.actionButton.setText("断开");
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.bg_button_disconnect));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));

            // 设置连接时的视觉效果
            holder.statusBar.setBackgroundColor(context.getResources().getColor(R.color.success_color));
            holder.iconView.setImageResource(R.drawable.ic_printer_connected);
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.success_light));
        } else {
            // 未连接状态
            holder.statusText.setText("未连接");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text_disabled));
            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_status_disconnected));

            holder.actionButton.setText("连接");
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.bg_button_connect));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));

            // 设置未连接时的视觉效果
            holder.statusBar.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
            holder.iconView.setImageResource(R.drawable.ic_printer);
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.divider_light));
        }

        // 设置按钮点击事件
        holder.actionButton.setOnClickListener(v -> {
            // device.connected is read when the button is tapped, not at bind time, and the
            // listener is replaced on every bind so a recycled row calls back with its current
            // device.
            if (device.connected) {
                listener.onDisconnect(device);
            } else {
                listener.onConnect(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list directly.
        return devices.size();
    }

    // ViewHolder类，持有列表项的视图引用
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView codeText;
        public TextView statusText;
        public TextView lastConnectedText;
        public Button actionButton;
        public View statusBar;
        public ImageView iconView;
        public View dividerView;

        public ViewHolder(View itemView) {
            // Views are looked up once per inflated row so binding does not repeat findViewById;
            // these ids must exist in item_printer.
            super(itemView);
            nameText = itemView.findViewById(R.id.printer_name);
            codeText = itemView.findViewById(R.id.printer_code);
            statusText = itemView.findViewById(R.id.printer_status);
            lastConnectedText = itemView.findViewById(R.id.last_connected);
            actionButton = itemView.findViewById(R.id.btn_action);
            statusBar = itemView.findViewById(R.id.status_bar);
            iconView = itemView.findViewById(R.id.icon_printer);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    // 事件监听器接口
    public interface OnPrinterActionListener {
        /**
         * 连接打印机
         */
        void onConnect(PrinterDevice device);

        /**
         * 断开打印机
         */
        void onDisconnect(PrinterDevice device);
    }
}
