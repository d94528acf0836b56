/*
 * A RecyclerView adapter that shows each ClassPatternTime as a row with its time and week text.
 * Holder looks up the two TextViews once per row view.
 */
package com.obteria.macyandlarry.adapter.ecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.ClassPatternTime;

import java.util.List;

/**
 * 班级模式的上课时段：每行时间和星期。
 */
public class ClassPatternAdapter extends RecyclerView.Adapter<ClassPatternAdapter.Holder> {

    private final Context context;
    private final List<ClassPatternTime> times;

    public ClassPatternAdapter(Context context, List<ClassPatternTime> times) {
        this.context = context;
        this.times = times;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the RecyclerView gets correct
        // layout params and adds the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_class_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ClassPatternTime time = times.get(position);
        holder.time.setText(time.getTime());
        holder.week.setText(time.getWeek());
    }

    @Override
    public int getItemCount() {
        // The list must not be null. Its size is read directly.
        return times.size();
    }

    /**
     * Caches the two TextViews so a bind does not search the view tree.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView week;

        Holder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.tv_pattern_time);
            week = (TextView) itemView.findViewById(R.id.tv_pattern_week);
        }
    }
}
