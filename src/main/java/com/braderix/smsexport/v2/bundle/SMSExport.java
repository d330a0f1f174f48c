/*
 * The start screen lists four menu entries: export, schedule, search and settings. A tapped row
 * opens the activity at the same index in SCREENS. BundleApp.check runs after the list adapter is
 * set.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.braderix.smsexport.v2.bundle.entity.MainMenu;
import com.braderix.smsexport.v2.bundle.viewadapter.MainMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: checks the licence, then lists the four jobs in the order of MainMenuAdapter's
 * icons.
 */
public class SMSExport extends ListActivity {
	/**
	 * Each index must match the order of the menus added in onCreate. Export and schedule both
	 * open ContactFilter. A new menu entry without a matching class here fails with an array index
	 * error when that row is tapped.
	 */
	private static final Class<?>[] SCREENS = { ContactFilter.class, ContactFilter.class, SearchSMS.class, MySetting.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<MainMenu> menus = new ArrayList<MainMenu>();
		menus.add(new MainMenu(getString(R.string.menu_export), getString(R.string.menu_export_desc)));
		menus.add(new MainMenu(getString(R.string.menu_schedule), getString(R.string.menu_schedule_desc)));
		menus.add(new MainMenu(getString(R.string.menu_search), getString(R.string.menu_search_desc)));
		menus.add(new MainMenu(getString(R.string.menu_settings), getString(R.string.menu_settings_desc)));
		setListAdapter(new MainMenuAdapter(this, menus));
		BundleApp.check(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position is used directly as the index into SCREENS.
		startActivity(new Intent(this, SCREENS[position]));
	}
}
