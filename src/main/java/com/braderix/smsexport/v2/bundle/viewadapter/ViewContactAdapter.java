/*
 * Shows each contact as a row with a name, a phone number and a checkbox, using widths derived
 * from the metricsSize passed in. Ticking a box records the choice on that Contact in the shared
 * list, and only when the context is a ContactFilter, so the owner can read the selections back
 * from the list it supplied. Item ids come from each contact's own id.
 */
package com.braderix.smsexport.v2.bundle.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braderix.smsexport.v2.bundle.ContactFilter;
import com.braderix.smsexport.v2.bundle.R;
import com.braderix.smsexport.v2.bundle.entity.Contact;

import java.util.List;

public class ViewContactAdapter extends BaseAdapter {
	private Context context;
	private List<Contact> listContact;
	private int metricsSize;

	public ViewContactAdapter(Context context, List<Contact> listContact, int metricsSize) {
		this.context = context;
		this.listContact = listContact;
		this.metricsSize = metricsSize;
	}

	public int getCount() {
		return listContact.size();
	}

	public Object getItem(int position) {
		return listContact.get(position);
	}

	public long getItemId(int position) {
		return listContact.get(position).getId();
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final Contact contact = listContact.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.one_contact_adapter, null);

		TextView text_contact_name = (TextView) view
				.findViewById(R.id.text_contact_name);
		// The division happens first: for a metricsSize of 1080, 1080 / 4 = 270 and 270 * 2 = 540,
		// so the name takes half of it.
		text_contact_name.setWidth(metricsSize / 4 * 2);

		TextView text_phone_number = (TextView) view
				.findViewById(R.id.text_phone_number);
		// This is the same half less 50, so for 1080 the number column is 540 - 50 = 490.
		text_phone_number.setWidth(metricsSize / 4 * 2 - 50);

		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.check_contacts);
		// The listener holds this row's contact and position and copies the box's state into the
		// contact when the user taps it.
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (context instanceof ContactFilter) {
					if (checkBox.isChecked())
						contact.setSelected(true);
					else
						contact.setSelected(false);
					// The contact is stored back at its position, which keeps the same object in
					// the list.
					listContact.set(position, contact);
				}
			}
		});
		// This runs after the listener is attached, but setChecked does not trigger an
		// OnClickListener, so restoring the saved state writes nothing back.
		checkBox.setChecked(contact.isSelected());

		if (contact != null) {
			text_contact_name.setText(contact.getContactName());
			text_phone_number.setText(contact.getPhoneNumber());
		} else {
			text_phone_number.setText("No Item Found");
			text_phone_number.setText("");
		}
		return view;
	}

}
