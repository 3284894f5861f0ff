/*
 * Shows a two-item list of sort orders and saves the chosen one under the "sort" preference before
 * closing. Each row pairs a display label with a SortEnum string. A tap, the back button and the
 * back key all go through RedirectSettingActivity. It writes either the choice or the inherited
 * current sort, then finishes with a slide-down transition.
 */
package com.melmelia.vod.activity.setting;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.config.SortEnum;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingDisplayActivity extends BaseActivity {
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> map_list = null;
	private Button back = null;
	private ListView listView;
	private int id = 0;
	/**
	 * Null until a row is tapped; RedirectSettingActivity uses it to choose between the new pick
	 * and the saved sort.
	 */
	public String value = null;
	private Resources res;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_display_layout);

		res = this.getResources();

		InitialView();

	}

	private void InitialView() {
		back = (Button) findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RedirectSettingActivity();

			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.txtAppTitle);
		titleTextView.setText(getString(R.string.lab_setting_order));

		map_list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();

		map1.put("title",
				res.getString(R.string.lab_setting_sort_default));
		map1.put("title_value", SortEnum.DEFAULT.toString());

		map2.put("title",res.getString(R.string.lab_setting_sort_click));
		map2.put("title_value", SortEnum.CLICK.toString());

		// Click order is added first, so position 0 maps to SortEnum.CLICK and position 1 to
		// SortEnum.DEFAULT.
		map_list.add(map2);
		map_list.add(map1);

		adapter = new SimpleAdapter(this, map_list,
				R.layout.setting_display_item, new String[] { "title",
						"title_value" }, new int[] { R.id.item_title,
						R.id.item_title_value });

		listView = (ListView) this.findViewById(R.id.display_list);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(onItemClickListener);

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// Reads the enum string back from the tapped row's map; for example, position 0 yields
			// SortEnum.CLICK.toString().
			value = map_list.get(position).get("title_value").toString();

			RedirectSettingActivity();

		}
	};

	private void RedirectSettingActivity() {
		// Runs on back too, with value still null if nothing was picked; the saved sort then stays.
		SharedPreferences.Editor pEdit = prefs.edit();
		pEdit.putString("sort", value != null ? value : sort);
		pEdit.commit();
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press acts, so a held key saves and closes once; every key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			RedirectSettingActivity();
		}

		return false;

	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
