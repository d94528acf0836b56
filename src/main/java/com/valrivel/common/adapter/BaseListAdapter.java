package com.valrivel.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List; subclasses build each row in bindView. Clicks on views inside a row can be handed to
 * listeners by view id, with the row's position and item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    private List<T> list;
    /** View id in a row → the listener told of clicks (long clicks) on that view. */
    private final SparseArray<OnInternalClickListener> clickListeners = new SparseArray<OnInternalClickListener>();
    private final SparseArray<OnInternalLongClickListener> longClickListeners = new SparseArray<OnInternalLongClickListener>();

    /** A click on a view inside a row: the row, the view, the row's position and item. */
    public interface OnInternalClickListener {
        void OnInternalClick(View parentV, View v, Integer position, Object values);
    }

    /** A long click on a view inside a row: the row, the view, the row's position and item. */
    public interface OnInternalLongClickListener {
        void onInternalLongClick(View parentV, View v, Integer position, Object values);
    }

    public BaseListAdapter(Context context, List<T> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list = list;
    }

    /** Clicks on the view viewId of each row go to the listener. */
    public void setOnInViewClickListener(int viewId, OnInternalClickListener listener) {
        clickListeners.put(viewId, listener);
    }

    /** Long clicks on the view viewId of each row go to the listener. */
    public void setOnInViewLongClickListener(int viewId, OnInternalLongClickListener listener) {
        longClickListeners.put(viewId, listener);
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = bindView(position, convertView, parent);
        for (int i = 0; i < clickListeners.size(); i++) {
            final OnInternalClickListener listener = clickListeners.valueAt(i);
            View view = row.findViewById(clickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnInternalClick(row, v, position, getItem(position));
                    }
                });
            }
        }
        for (int i = 0; i < longClickListeners.size(); i++) {
            final OnInternalLongClickListener listener = longClickListeners.valueAt(i);
            View view = row.findViewById(longClickListeners.keyAt(i));
            if (view != null) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onInternalLongClick(row, v, position, getItem(position));
                        return true;
                    }
                });
            }
        }
        return row;
    }
}
