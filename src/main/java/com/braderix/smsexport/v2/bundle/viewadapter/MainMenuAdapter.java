/*
 * Supplies the rows of a menu list from a list of MainMenu entries. Each row is inflated from
 * menu_item and shows the entry's name and description. Its icon is chosen by the row's position
 * rather than by the entry, and item ids are simply the positions.
 */
package com.braderix.smsexport.v2.bundle.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderix.smsexport.v2.bundle.R;
import com.braderix.smsexport.v2.bundle.entity.MainMenu;

import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	private Context context;
	private List<MainMenu> menus;

	public MainMenuAdapter(Context context, List<MainMenu> menus) {
		this.context = context;
		this.menus = menus;
	}

	public int getCount() {
		return menus.size();
	}

	public Object getItem(int position) {
		return menus.get(position);
	}

	/**
	 * The position doubles as the id, so ids change whenever the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MainMenu menu = menus.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call, and the recycled convertView passed in is
		// discarded.
		convertView = inflater.inflate(R.layout.menu_item, null);
		ImageView icon_img = (ImageView) convertView
				.findViewById(R.id.icon_img);

		// Icons are fixed to positions 0 to 3, so reordering the list moves icons between entries,
		// and a row at position 4 or later gets no icon set here.
		if (position == 0) {
			icon_img.setImageResource(R.drawable.email_export32);
		} else if (position == 1) {
			icon_img.setImageResource(R.drawable.schedule);
		} else if (position == 2) {
			icon_img.setImageResource(R.drawable.search_sms64x64);
		} else if (position == 3) {
			icon_img.setImageResource(R.drawable.settings64);
		}

		TextView item_menu = (TextView) convertView.findViewById(R.id.text1);
		item_menu.setText(menu.getMenuName());

		TextView item_desc = (TextView) convertView.findViewById(R.id.text2);
		item_desc.setText(menu.getDesciption());

		return convertView;
	}

}
