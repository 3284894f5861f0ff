/*
 * Lets the user pick one of six skin tiles, previews each pick by swapping the background of the
 * inherited body view, and marks the pick with a tick image. Tapping a tile stores its tag in
 * value. Leaving through the back button or back key returns the caller's id, value and a readable
 * label as the activity result, and for id 0 also writes the skin preference. onResume ticks the
 * tile whose tag equals the inherited skin string. InitialView runs in onCreate, so every tile and
 * tick field is set before onResume or any click reads it.
 */
package com.melmelia.vod.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.SkinEnum;

public class SettingSkinActivity extends BaseActivity {
	private Resources res;
	/**
	 * Tag of the last tapped tile; null until a tile is tapped.
	 */
	private String value;
	private Context context;
	private Button back = null;
	private RelativeLayout SkinA;
	private RelativeLayout SkinB;
	private RelativeLayout SkinC;
	private RelativeLayout SkinD;
	private RelativeLayout SkinE;
	private RelativeLayout SkinF;
	private ImageView Skin_AImg;
	private ImageView Skin_BImg;
	private ImageView Skin_CImg;
	private ImageView Skin_DImg;
	private ImageView Skin_EImg;
	private ImageView Skin_FImg;
	
	/**
	 * Read from the launching intent with default 0, echoed back in the result, and checked to
	 * decide whether the choice is written to prefs.
	 */
	private int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_skin_layout);

		res = getResources();
		id = this.getIntent().getIntExtra("id", 0);

		InitialView();
	}

	private void InitialView() {

		context = SettingSkinActivity.this;

		back = (Button) findViewById(R.id.backBtn);
		// The back button goes through the same exit path as the hardware back key.
		back.setText(context.getString(R.string.lab_setting_title));
		back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				RedirectSettingActivity();
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.txtAppTitle);
		titleTextView.setText(getString(R.string.lab_setting_skin));

		SkinA = (RelativeLayout) findViewById(R.id.Skin_A);
		SkinA.setOnClickListener(onClickListener); 
		SkinB = (RelativeLayout) findViewById(R.id.Skin_B);
		SkinB.setOnClickListener(onClickListener);
		SkinC = (RelativeLayout) findViewById(R.id.Skin_C);
		SkinC.setOnClickListener(onClickListener);
		SkinD = (RelativeLayout) findViewById(R.id.Skin_D);
		SkinD.setOnClickListener(onClickListener);
		SkinE = (RelativeLayout) findViewById(R.id.Skin_E);
		SkinE.setOnClickListener(onClickListener);
		SkinF = (RelativeLayout) findViewById(R.id.Skin_F);
		SkinF.setOnClickListener(onClickListener);

		Skin_AImg = (ImageView) findViewById(R.id.Skin_AImg);
		Skin_BImg = (ImageView) findViewById(R.id.Skin_BImg);
		Skin_CImg = (ImageView) findViewById(R.id.Skin_CImg);
		Skin_DImg = (ImageView) findViewById(R.id.Skin_DImg);
		Skin_EImg = (ImageView) findViewById(R.id.Skin_EImg);
		Skin_FImg = (ImageView) findViewById(R.id.Skin_FImg);
		
	}

	/**
	 * The cast in onClick holds only because this listener is attached only to the six
	 * RelativeLayout tiles.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			setSkinOk((RelativeLayout) v);	
		}
	};
	
	private void setSkinOk(RelativeLayout v) {
		// Each tile needs a tag in the layout, since a missing tag makes toString throw a
		// NullPointerException; this tag string is later matched against SkinEnum and the saved
		// skin.
		value = v.getTag().toString();
		Skin_AImg.setVisibility(View.INVISIBLE);
		Skin_BImg.setVisibility(View.INVISIBLE);
		Skin_CImg.setVisibility(View.INVISIBLE);
		Skin_DImg.setVisibility(View.INVISIBLE);
		Skin_EImg.setVisibility(View.INVISIBLE);
		Skin_FImg.setVisibility(View.INVISIBLE);
		// Both branches map tile A through F to backgrounds 1, 2, 3, 4, 5, 6 and differ only in
		// the tablet drawables; every case breaks, so case order does not matter.
		if (Config.IS_PAD) {
			switch (v.getId()) {
			case R.id.Skin_A:
				body.setBackgroundResource(R.drawable.bg1_tablet);
				break;
			case R.id.Skin_D:
				body.setBackgroundResource(R.drawable.bg4_tablet);
				break;
			case R.id.Skin_B:
				body.setBackgroundResource(R.drawable.bg2_tablet);
				break;
			case R.id.Skin_E:
				body.setBackgroundResource(R.drawable.bg5_tablet);
				break;
			case R.id.Skin_C:
				body.setBackgroundResource(R.drawable.bg3_tablet);
				break;
			case R.id.Skin_F:
				body.setBackgroundResource(R.drawable.bg6_tablet);
				break;
			}
		} else {			
			switch (v.getId()) {
			case R.id.Skin_A:
				body.setBackgroundResource(R.drawable.bg1);
				break;
			case R.id.Skin_D:
				body.setBackgroundResource(R.drawable.bg4);
				break;
			case R.id.Skin_B:
				body.setBackgroundResource(R.drawable.bg2);
				break;
			case R.id.Skin_E:
				body.setBackgroundResource(R.drawable.bg5);
				break;
			case R.id.Skin_C:
				body.setBackgroundResource(R.drawable.bg3);
				break;
			case R.id.Skin_F:
				body.setBackgroundResource(R.drawable.bg6);
				break;
			}
		}
		setSkinOkIcon(v);
	}
	
	/**
	 * All six ticks are hidden first, so at most one is visible afterwards; a view whose id is
	 * none of the six tiles leaves every tick hidden.
	 */
	private void setSkinOkIcon(RelativeLayout v) {
		Skin_AImg.setVisibility(View.INVISIBLE);
		Skin_BImg.setVisibility(View.INVISIBLE);
		Skin_CImg.setVisibility(View.INVISIBLE);
		Skin_DImg.setVisibility(View.INVISIBLE);
		Skin_EImg.setVisibility(View.INVISIBLE);
		Skin_FImg.setVisibility(View.INVISIBLE);
		
		if (v.getId() == R.id.Skin_A) {					
			Skin_AImg.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.Skin_B) {				
			Skin_BImg.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.Skin_C) {				
			Skin_CImg.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.Skin_D) {			
			Skin_DImg.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.Skin_E) {				
			Skin_EImg.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.Skin_F) {				
			Skin_FImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits the redirect to the first event of a held key; it returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			RedirectSettingActivity();
		}
		return false;
	}

	private void RedirectSettingActivity() {
		Intent intent = new Intent(this, SettingActivity.class);	
		setResult(RESULT_OK, intent);
		Bundle extras = new Bundle();
		extras.putInt("id", id);
		extras.putString("value", value);
		// Default label used when value matches no SkinEnum string, for example value null when
		// nothing was tapped, so the label then reads as skin A.
		String des = res.getString(R.string.lab_setting_skin_a);
		if (SkinEnum.SKIN_A.toString().equals(value)) {
			des = res.getString(R.string.lab_setting_skin_a);
		} else if (SkinEnum.SKIN_B.toString().equals(value)) {
			des = res.getString(R.string.lab_setting_skin_b);
		}else if (SkinEnum.SKIN_C.toString().equals(value)) {
			des = res.getString(R.string.lab_setting_skin_c);
		}else if (SkinEnum.SKIN_D.toString().equals(value)) {
			des = res.getString(R.string.lab_setting_skin_d);
		}else if (SkinEnum.SKIN_E.toString().equals(value)) {
			des = res.getString(R.string.lab_setting_skin_e);
		}else if (SkinEnum.SKIN_F.toString().equals(value)) {
			des = res.getString(R.string.lab_setting_skin_f);
		}
		extras.putString("descript", des);
		intent.putExtras(extras);		
		// The result extras are already built here, so the saved-skin fallback below reaches only
		// prefs, not the returned "value".
		SharedPreferences.Editor pEdit = prefs.edit();
		// Only id 0 writes the skin preference; for any other id the editor is committed with no
		// changes.
		if (id == 0) {
			// value stays null until a tile is tapped, so backing out without a choice keeps
			// the saved skin.
			if (value == null || "".equals(value)) {
				value = skin;
			}
			pEdit.putString("skin", value);
		}
		pEdit.commit();
		// After finish, the caller stays in place while this screen slides down out.
		finish();
		this.overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
	}
	
	
	
	/**
	 * The tick follows the inherited skin string, not value, so a pick that has not yet been saved
	 * loses its tick on resume while the body keeps the previewed background; if no tag matches,
	 * no tick is changed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (skin.equals(SkinA.getTag().toString())) {
			setSkinOkIcon(SkinA);
		} else if (skin.equals(SkinB.getTag().toString())) {
			setSkinOkIcon(SkinB);
		} else if (skin.equals(SkinC.getTag().toString())) {
			setSkinOkIcon(SkinC);
		} else if (skin.equals(SkinD.getTag().toString())) {
			setSkinOkIcon(SkinD);
		} else if (skin.equals(SkinE.getTag().toString())) {
			setSkinOkIcon(SkinE);
		} else if (skin.equals(SkinF.getTag().toString())) {
			setSkinOkIcon(SkinF);
		}
	}
}
