/*
 * Shows discovered devices in a RecyclerView, one row per DeviceDiscoveryActivity.DiscoveredDevice
 * entry. onCreateViewHolder inflates a row and DeviceViewHolder caches its child views.
 * onBindViewHolder fills in name, address and status and picks the button text from the bonded
 * flag. Clicks on the action button and on the whole row both reach the same OnDeviceClickListener
 * through DeviceItemClickListener, told apart by a 0 or 1 argument.
 */
package com.example.Tobaccoprinter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DiscoveredDeviceAdapter extends RecyclerView.Adapter<DiscoveredDeviceAdapter.DeviceViewHolder>
{
    /**
     * Held by reference, so changes to the caller's list appear only after the caller notifies the
     * adapter.
     */
    public List<DeviceDiscoveryActivity.DiscoveredDevice> devices;
    public OnDeviceClickListener listener;
    
    public interface OnDeviceClickListener
    {
        void onDeviceClick(DeviceDiscoveryActivity.DiscoveredDevice device);
    }
    
    public DiscoveredDeviceAdapter(List<DeviceDiscoveryActivity.DiscoveredDevice> devices, OnDeviceClickListener listener)
    {
        this.devices = devices;
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_discovered_device, parent, false);
        return new DeviceViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position)
    {
        DeviceDiscoveryActivity.DiscoveredDevice device = devices.get(position);
        // Copied into a local final so each row's click handlers get the listener that is current
        // at bind time.
        final OnDeviceClickListener listener = this.listener;

        holder.nameText.setText(device.deviceName);
        holder.addressText.setText(device.address);
        holder.typeText.setText(device.status);

        // 根据配对状态设置按钮和状态图标
        if (device.bonded) {
            // GONE rather than INVISIBLE, so the marker takes no space in the rows of devices that
            // are not bonded.
            holder.pairedIcon.setVisibility(View.VISIBLE);
            holder.actionButton.setText("连接");
        } else {
            holder.pairedIcon.setVisibility(View.GONE);
            holder.actionButton.setText("配对并连接");
        }

        // 设置点击事件
        holder.actionButton.setOnClickListener(new DeviceItemClickListener(listener, device, 0));
        // Button clicks pass 0 and row clicks pass 1, and both carry the device bound to this
        // position at the time.
        holder.itemView.setOnClickListener(new DeviceItemClickListener(listener, device, 1));
    }
    
    @Override
    public int getItemCount()
    {
        return devices.size();
    }
    
    public static class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        public static final int ZERO_FLAG = 0;
        public TextView nameText;
        public TextView addressText;
        public TextView typeText;
        public TextView pairedIcon;
        public Button actionButton;
        
        /**
         * Looks each child view up once per inflated row, so binding does not search the view
         * hierarchy again.
         */
        public DeviceViewHolder(@NonNull View itemView)
        {
            super(itemView);
            ImageView iconView = itemView.findViewById(R.id.device_icon);
            nameText = itemView.findViewById(R.id.device_name);
            addressText = itemView.findViewById(R.id.device_address);
            typeText = itemView.findViewById(R.id.device_type);
            pairedIcon = itemView.findViewById(R.id.paired_icon);
            actionButton = itemView.findViewById(R.id.connect_button);
            itemView.findViewById(R.id.device_rssi);
        }
    }
}
