package com.braderix.smsexport.v2.bundle.viewadapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braderix.smsexport.v2.bundle.R;
import com.braderix.smsexport.v2.bundle.SearchSMS;
import com.braderix.smsexport.v2.bundle.entity.SMS;

import java.util.List;

public class ViewSMSAdapter extends BaseAdapter {
	private Context context;
	private List<SMS> listSMS;
	private static int SHORT_SMS = 40;

	public ViewSMSAdapter(Context context, List<SMS> listSMS, DisplayMetrics dis) {
		this.context = context;
		this.listSMS = listSMS;
	}

	public int getCount() {
		return listSMS.size();
	}

	public Object getItem(int position) {
		return listSMS.get(position);
	}

	public long getItemId(int position) {
		return listSMS.get(position).getId();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final SMS smsObj = listSMS.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		convertView = inflater.inflate(R.layout.one_sms_adapter, null);

		TextView text_contact_name = (TextView) convertView
				.findViewById(R.id.text_contact_name);
		TextView text_date_sms = (TextView) convertView
				.findViewById(R.id.text_date_sms);
		TextView text_sms_content = (TextView) convertView
				.findViewById(R.id.text_smsContent);
		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.check_sms);

		if (smsObj != null) {
			String contact = smsObj.getSender() + ": ";
			text_contact_name.setText(contact);
			// "hh" with "aaa" gives a 12-hour clock with an AM/PM marker.
			text_date_sms.setText("Sent: "
					+ DateFormat.format("dd/MM/yyyy hh:mm:ss aaa",
							smsObj.getSmsdate()));

			String content = smsObj.getSmscontent();

			// The preview and the sender prefix share SHORT_SMS characters. With sender "Bob", the
			// prefix "Bob: " is 5 characters, which leaves 35 for the text. A prefix of 40 or more
			// leaves none.
			if (content.length() > SHORT_SMS - contact.length()) {
				content = content.substring(0, Math.max(0, SHORT_SMS - contact.length()));
				// With no space in the cut text, lastIndexOf gives -1 and substring throws. The
				// exception is swallowed, so the hard cut stays.
				try {
					// cut back to the last whole word if there is one
					content = content.substring(0, content.lastIndexOf(' '));
				} catch (Exception e) {
				}
				content += " ...";
			}

			text_sms_content.setText(content);
			checkBox.setChecked(smsObj.isSelected());
		}
		// Attached after setChecked, so restoring the saved state does not trigger it.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (context instanceof SearchSMS) {
					smsObj.setSelected(isChecked);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (context instanceof SearchSMS) {
					// The tapped message is stored in the static field before the detail dialog
					// opens, so the dialog can read it.
					SearchSMS.selectedSMS = smsObj;
					((SearchSMS) context).showDialog(SearchSMS.DIALOG_DETAIL_SMS);
				}
			}
		});
		return convertView;
	}

}
