/*
 * Feeds a RecyclerView with one row per BdDevice from a list the caller keeps. Each bound row
 * shows the device name, falling back to a string resource when the name is empty, along with the
 * MAC and a connected or connect label. A tap on a row that is not connected passes its MAC to the
 * hosting TemperatureActivity's connectDevice. The adapter never edits the list, so the caller
 * must call the notify methods after changing it.
 */
package com.valrivel.lib_bt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivel.lib_bt.R;
import com.valrivel.lib_bt.activity.TemperatureActivity;
import com.valrivel.lib_bt.db.bean.BdDevice;
import com.valrivel.utils.ToastUtils;

import java.util.List;

/**
 * 体温枪页面“连接设备”对话框里的设备：每行名称、MAC 和是否已连接；点未连接的一行就连接它。
 */
public class BdDeviceAdapter extends RecyclerView.Adapter<BdDeviceAdapter.Holder> {

    private final Context context;
    /**
     * Held by reference, so getItemCount and onBindViewHolder always read the list's current size
     * and contents.
     */
    private final List<BdDevice> devices;

    public BdDeviceAdapter(Context context, List<BdDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_bt_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Declared final so the click listener can capture it. The listener reads isConnect when
        // the row is tapped, not when it was bound.
        final BdDevice device = devices.get(position);
        holder.name.setText(TextUtils.isEmpty(device.getBName()) ? context.getString(R.string.bt_device_unnamed)
                : device.getBName());
        holder.mac.setText(device.getMac());
        holder.state.setText(device.isConnect() ? R.string.bt_device_connected : R.string.bt_device_connect);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.isConnect()) {
                    ToastUtils.show("该设备已连接");
                } else if (context instanceof TemperatureActivity) {
                    ((TemperatureActivity) context).connectDevice(device.getMac());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding needs no findViewById calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mac;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_bt_device_name);
            mac = (TextView) itemView.findViewById(R.id.tv_bt_device_mac);
            state = (TextView) itemView.findViewById(R.id.tv_bt_device_state);
        }
    }
}
