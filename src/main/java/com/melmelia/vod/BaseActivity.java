/*
 * Shared base for screens that need a common skin background, wake lock handling, a back-key quit
 * prompt and the options menu. On resume it acquires the application wake lock, looks up the body
 * view and reloads the settings fields. Unless a subclass has cleared checkSkin, it then paints
 * body with the background matching skin. On pause it releases the lock again. A subclass changes
 * checkSkin before calling super.onResume(), so the choice takes effect on that same resume.
 */
package com.melmelia.vod;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melmelia.vod.activity.setting.SettingAboutActivity;
import com.melmelia.vod.app.VODApp;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.GroupEnum;
import com.melmelia.vod.config.LanauageEnum;
import com.melmelia.vod.config.SkinEnum;
import com.melmelia.vod.config.SortEnum;
import com.melmelia.vod.util.Tools;

/**
 * Base for the app's screens: registers each instance in Config.LIST_ACTIVITY until it is destroyed
 * and rereads skin, sort, group and language from the "Setting" preferences on every resume.
 */
public class BaseActivity extends Activity {

	public SharedPreferences prefs;
	public LinearLayout body;
	public String skin;
	public String sort;
	public String group;
	public String language;
	/**
	 * Read only in onResume(). While it stays true, the current layout needs a LinearLayout with
	 * id body, because onSkin() paints that view.
	 */
	public boolean checkSkin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.LIST_ACTIVITY.add(this);
		
		// Preferences that onResume() reads skin, sort, group and language from. A subclass may
		// replace this field before its first resume, and later resumes then read from the
		// replacement.
		prefs=getSharedPreferences("Setting", Activity.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Config.LIST_ACTIVITY.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acquired here and released in onPause(), so each resume is paired with the pause that
		// follows it.
		if(VODApp.wakelock != null)
			VODApp.wakelock.acquire();
		// Looked up on every resume rather than in onCreate(), because subclasses call
		// setContentView() only after super.onCreate() has returned.
		body = (LinearLayout)findViewById(R.id.body);
		// Missing keys fall back to defaults. For example, with no saved skin the value is SKIN_F,
		// which gives background bg6.
		skin=prefs.getString("skin", SkinEnum.SKIN_F.toString());
		sort=prefs.getString("sort", SortEnum.CLICK.toString());
		group=prefs.getString("group", GroupEnum.CHINA.toString());
		language=prefs.getString("language", LanauageEnum.ZH.toString());
		if(checkSkin)
			onSkin();
		
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//始终隐藏软键盘
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(VODApp.wakelock != null)
			VODApp.wakelock.release();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the first event of a press opens the quit prompt and consumes the key. Repeat
            // events from a held key go to the default handling.
            if (event.getRepeatCount() == 0) {
                Tools.QuitHintDialog(this);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
            break;
            
        case KeyEvent.KEYCODE_SEARCH:
            // Returning false leaves the search key unhandled by this screen.
            result = false;
            break;

        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
    	
	public void onSkin(){
		// Skin names SKIN_A to SKIN_F map in order to bg1 to bg6. A value that matches none of
		// them leaves body's background unchanged.
		if (SkinEnum.SKIN_A.toString().equals(skin)) {
			body.setBackgroundResource(R.drawable.bg1);
		}else if (SkinEnum.SKIN_B.toString().equals(skin)) {
			body.setBackgroundResource(R.drawable.bg2);	
		}else if (SkinEnum.SKIN_C.toString().equals(skin)) {
			body.setBackgroundResource(R.drawable.bg3);	
		}else if (SkinEnum.SKIN_D.toString().equals(skin)) {
			body.setBackgroundResource(R.drawable.bg4);	
		}else if (SkinEnum.SKIN_E.toString().equals(skin)) {
			body.setBackgroundResource(R.drawable.bg5);	
		}else if (SkinEnum.SKIN_F.toString().equals(skin)) {
			body.setBackgroundResource(R.drawable.bg6);	
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tab_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_main_exit:
        	Tools.QuitHintDialog(this);
            break;
        case R.id.menu_main_about:
            RedirectAboutActivity();
            break;
        }
        // Returns false even after handling an item, so normal menu processing carries on.
        return false;
    }
    
    	
	/**
	 * 关于界面
	 */
	private void RedirectAboutActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SettingAboutActivity.class);
		startActivity(intent);
	}
	
}
