/*
 * Each row has two EditTexts, and their watchers write every edit back into the CardContact the
 * row holder points to. The host reads the same list instances when saving. onBindViewHolder
 * detaches the holder, fills the fields, then attaches the new contact. setEditPosition marks one
 * row to take focus on its name field when bound.
 */
package com.obteria.macyandlarry.adapter.ecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.CardContact;

import java.util.List;

/**
 * 可编辑的号码表：每行姓名和手机号两个输入框，输入直接写回列表里的 CardContact(页面保存时读取列表)。
 * setEditPosition 指定的行(如刚加的空行)的姓名框取得焦点。
 */
public class ContactAdapter2 extends RecyclerView.Adapter<ContactAdapter2.Holder> {

    private final Context context;
    private final List<CardContact> contacts;
    /**
     * -1 means no row should take focus.
     */
    private int editPosition = -1;

    public ContactAdapter2(Context context, List<CardContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setEditPosition(int position) {
        this.editPosition = position;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_card_contact_edit, parent, false));
        // Watchers are added once per holder, not once per bind. They write into whichever contact
        // the holder points to at the time of the edit.
        holder.name.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (holder.contact != null) {
                    // The stored value is trimmed, while the field keeps what was typed. For
                    // example, " 138 " is saved as "138".
                    holder.contact.setName(s.toString().trim());
                }
            }
        });
        holder.phone.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (holder.contact != null) {
                    holder.contact.setPhone(s.toString().trim());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // 先解开旧的联系人，免得填入新行的文字写到旧行上
        holder.contact = null;
        CardContact contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getPhone());
        // Attached only after both setText calls. Otherwise those calls would write the new row's
        // text into the old contact through the watchers.
        holder.contact = contact;
        // editPosition is never reset here, so each later rebind of that row asks for focus again.
        if (position == editPosition) {
            holder.name.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final EditText name;
        final EditText phone;
        CardContact contact;

        Holder(View itemView) {
            super(itemView);
            name = (EditText) itemView.findViewById(R.id.et_contact_name);
            phone = (EditText) itemView.findViewById(R.id.et_contact_phone);
        }
    }

    /**
     * Leaves both change callbacks empty, so each watcher above only needs afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
