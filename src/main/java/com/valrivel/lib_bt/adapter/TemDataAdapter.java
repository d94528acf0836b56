/*
 * Shows TemData measurements in a RecyclerView, with one row per item in list order. The list is
 * held by reference and is never sorted or filtered here. The owner adds items and then notifies
 * the adapter.
 */
package com.valrivel.lib_bt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivel.lib_bt.R;
import com.valrivel.lib_bt.db.bean.TemData;

import java.util.List;

/**
 * 体温枪页面的测量列表：每行卡 ID、体温、测量时间。
 */
public class TemDataAdapter extends RecyclerView.Adapter<TemDataAdapter.Holder> {

    private final Context context;
    private final List<TemData> temDataList;

    public TemDataAdapter(Context context, List<TemData> temDataList) {
        this.context = context;
        this.temDataList = temDataList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_bt_tem_data, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TemData temData = temDataList.get(position);
        holder.name.setText(temData.getName());
        // getTem is passed as the format argument of bt_tem_value, so the string resource decides
        // how the value is framed.
        holder.tem.setText(context.getString(R.string.bt_tem_value, temData.getTem()));
        holder.time.setText(temData.getTime());
    }

    @Override
    public int getItemCount() {
        return temDataList.size();
    }

    /**
     * Holds a row's name, temperature and time views, looked up once when the row is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView tem;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_bt_tem_name);
            tem = (TextView) itemView.findViewById(R.id.tv_bt_tem_value);
            time = (TextView) itemView.findViewById(R.id.tv_bt_tem_time);
        }
    }
}
