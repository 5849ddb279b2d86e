/*
 * Feeds a sticky-header list with one row per contact, showing its name and e-mail, and groups the
 * rows under headers holding the upper-cased first letter of the name. The header id and the
 * header text both come from initial(), so rows share a header exactly when their names start with
 * the same letter after upper-casing. If the list is not ordered by name, one letter can split
 * into several header runs.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.Contact;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Contacts with e-mail (already sorted by name) under sticky headers by the name's initial.
 */
public class AddGroupMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<Contact> contacts;
    private LayoutInflater inflater;

    public AddGroupMemberAdapter(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row from the list is reused; only a fresh row is inflated, and it is not
        // attached to parent here because the list does that.
        if (v == null)
            v = inflater.inflate(R.layout.item_add_group_member, parent, false);

        Contact contact = contacts.get(position);
        ((TextView) v.findViewById(R.id.tvName)).setText(contact.getName());
        ((TextView) v.findViewById(R.id.tvEmail)).setText(contact.getEmail());
        return v;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = inflater.inflate(R.layout.item_add_group_member_header, parent, false);

        ((TextView) v.findViewById(R.id.tvHeader)).setText(String.valueOf(initial(position)));
        return v;
    }

    @Override
    public long getHeaderId(int position) {
        // The char widens to its code value, so names starting with 'a' and 'A' both give 65 and
        // share one header.
        return initial(position);
    }

    private char initial(int position) {
        String name = contacts.get(position).getName();
        // An empty name falls under the blank-space header instead of failing on charAt(0).
        return name.length() > 0 ? Character.toUpperCase(name.charAt(0)) : ' ';
    }
}
