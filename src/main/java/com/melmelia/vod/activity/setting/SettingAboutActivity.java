/*
 * Shows the about screen under settings, with one row that opens the guide and a back button that
 * closes the screen. The guide opens for a result with the extra isFromAbout set to 1 and a
 * slide-up animation, and closing uses the matching slide-down animation, whether from the button
 * or the Back key.
 */
package com.melmelia.vod.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.GuideActivity;
import com.melmelia.vod.R;

public class SettingAboutActivity extends BaseActivity {
	private Context context;
	private Resources res;
	/**
	 * Used both as the isFromAbout extra value and as the request code.
	 */
	private static final int GUIDEACTIVITY = 1;
	private TextView titleText;
	private RelativeLayout settingGuideRela;
	private Button back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_layout);
		res = getResources();
		InitialView();
	}

	private void InitialView() {
		context = this;
		back = (Button) findViewById(R.id.backBtn);
		// The back button is labeled with the settings title, naming the screen it returns to.
		back.setText(context.getString(R.string.lab_setting_title));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedirectSettingActivity();
			}
		});
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		titleText.setText(context.getString(R.string.lab_setting_about));
		settingGuideRela = (RelativeLayout) findViewById(R.id.settingGuideRela);
		settingGuideRela.setOnClickListener(viewClickListener);
	}

	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.settingGuideRela) {
				RedirectGuideActivity();
			}
		}
	};

	private void RedirectGuideActivity() {
		Intent intent = new Intent(this, GuideActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("isFromAbout", GUIDEACTIVITY);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, GUIDEACTIVITY);
		overridePendingTransition(R.anim.slide_up_in, R.anim.hold);
	}

	private void RedirectSettingActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero makes a held key close the screen once; false is returned for
		// every key, so none is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			RedirectSettingActivity();
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
