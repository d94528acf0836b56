/*
 * Shows each CardContact's name and phone in a RecyclerView row. A tap reports the row's current
 * adapter position to an optional listener, so the host can act on that contact.
 */
package com.obteria.macyandlarry.adapter.ecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.CardContact;

import java.util.List;

/**
 * 学生卡上的号码(只读)：每行姓名和手机号；设了 OnItemClickListener 时点一行交给它。
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<CardContact> contacts;
    /**
     * Optional. Rows bound before it is set still report taps once it is set, because the check
     * happens at click time.
     */
    private OnItemClickListener onItemClickListener;

    public ContactAdapter(Context context, List<CardContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_card_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        CardContact contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getPhone());
        // The listener is reattached on every bind. It reads the position from the holder when
        // clicked, not the position captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition gives the row's index at the moment of the click, so
                    // inserts or removals since the bind don't shift it. It can be
                    // RecyclerView.NO_POSITION while a layout is pending.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return contacts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_contact_name);
            phone = (TextView) itemView.findViewById(R.id.tv_contact_phone);
        }
    }
}
