/*
 * Hosts five feature screens as TabHost tabs and switches between them from a custom row of radio
 * buttons. Checking a button clears every button's background, highlights the checked one, records
 * its tag in whichTab and switches the host to the tab with that tag. On creation, the tab named
 * in a preferences entry is checked, which runs the same path. The tag strings therefore have to
 * match across the buildTabSpec calls, onCheckedChanged and InitialSelectedTab. The class extends
 * TabActivity rather than BaseActivity, so it handles the wake lock itself and is never added to
 * Config.LIST_ACTIVITY.
 */
package com.melmelia.vod;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.melmelia.vod.activity.control.ControlActivity;
import com.melmelia.vod.activity.drink.DrinksActivity;
import com.melmelia.vod.activity.order.OrderActivity;
import com.melmelia.vod.activity.setting.SettingActivity;
import com.melmelia.vod.activity.vod.VODActivity;
import com.melmelia.vod.app.VODApp;

public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{

	private TabHost tabHost;
	private Intent intentSong;
	private Intent intentOrder;
	private Intent intentDrinks;
	private Intent intentControl;
	private Intent intentSetting;
	private RadioButton rbSong;
	private RadioButton rbOrder;
	private RadioButton rbDrinks;
	private RadioButton rbControl;
	private RadioButton rbSetting;
	Resources res;
	private Context context;
	
	/**
	 * Tag of the tab last chosen through a radio button. It stays empty until InitialSelectedTab()
	 * sets it.
	 */
	public String whichTab="";
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_layout);
        res = getResources();
        
        context = MainActivity.this;
        
        intentSong = new Intent(this, VODActivity.class);
        intentOrder = new Intent(this, OrderActivity.class);
        intentDrinks = new Intent(this, DrinksActivity.class);
        intentControl= new Intent(this, ControlActivity.class);
        intentSetting= new Intent(this, SettingActivity.class);
        
        // Order matters here. The radio fields and listeners, and then the tabs, must exist before
        // InitialSelectedTab() checks a button, because that check calls onCheckedChanged(), which
        // uses tabHost.
        InitialRadios();
        InitialTab();
        InitialSelectedTab();
    }
    
    private void InitialRadios() {
    	rbSong = (RadioButton) findViewById(R.id.TabSong);
    	rbSong.setOnCheckedChangeListener(this); 
    	rbOrder = (RadioButton) findViewById(R.id.TabOrder);
    	rbOrder.setOnCheckedChangeListener(this); 
    	rbDrinks = (RadioButton) findViewById(R.id.TabDrinks);
    	rbDrinks.setOnCheckedChangeListener(this); 
    	rbControl = (RadioButton) findViewById(R.id.TabControl);
    	rbControl.setOnCheckedChangeListener(this); 
    	rbSetting = (RadioButton) findViewById(R.id.TabSetting);
    	rbSetting.setOnCheckedChangeListener(this); 
    }
    
    private void InitialTab() {
    	tabHost = getTabHost();
    	tabHost.addTab(buildTabSpec("song", R.string.main_home, R.drawable.icon, intentSong));
    	tabHost.addTab(buildTabSpec("order", R.string.main_order, R.drawable.icon, intentOrder));
    	tabHost.addTab(buildTabSpec("drinks", R.string.main_drinks, R.drawable.icon, intentDrinks));
    	tabHost.addTab(buildTabSpec("control", R.string.main_control, R.drawable.icon, intentControl));
    	tabHost.addTab(buildTabSpec("setting", R.string.main_setting, R.drawable.icon, intentSetting));
    }

    private void InitialSelectedTab() {
    	SharedPreferences settings = getSharedPreferences(res.getString(R.string.preferences_key), Context.MODE_PRIVATE);
       	// A missing preference gives song. A stored tag that matches none of the five, such as
       	// home, also falls through to rbSong.
       	whichTab = settings.getString(res.getString(R.string.preferences_current_tab), "song");
       	if (whichTab.equals("song")){
    		rbSong.setChecked(true);
    	}else{
    		if (whichTab.equals("order")){
        		rbOrder.setChecked(true);
        	}else{
        		if (whichTab.equals("drinks")){
            		rbDrinks.setChecked(true);
            	}else{
            		if (whichTab.equals("control")){
                		rbControl.setChecked(true);
                	}else{
                		if (whichTab.equals("setting")){
                    		rbSetting.setChecked(true);
                    	}else{
                    		rbSong.setChecked(true);
                    	}
                	}
            	}
        	}
    	}
    }
    
    /**
     * Each tab's content is the activity started by the given intent. The tag is the key that
     * setCurrentTabByTag() looks up.
     */
    private TabHost.TabSpec buildTabSpec (String tag, int resLabel, int resIcon, final Intent content) {
        return tabHost.newTabSpec(tag)
                .setIndicator(getString(resLabel),
                getResources().getDrawable(resIcon))
                .setContent(content);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly checked button does any work.
		if (isChecked){
			// All five backgrounds are reset first, so only the button checked now keeps the
			// highlight.
			changeButton();
			buttonView.setBackgroundResource(R.drawable.tabbar_s_bg);
			// A button id with no case here is still highlighted, but the current tab does not
			// change.
			switch(buttonView.getId()) {
		      case R.id.TabSong:
		    	  whichTab = "song";
		    	  tabHost.setCurrentTabByTag("song");
		        break;
		      case R.id.TabOrder:
		    	  whichTab = "order";
		    	  tabHost.setCurrentTabByTag("order");
		        break;
		      case R.id.TabControl:
		    	  whichTab = "control";
		    	  tabHost.setCurrentTabByTag("control");
		        break;		        
		      case R.id.TabDrinks:
		    	  whichTab = "drinks";
		    	  tabHost.setCurrentTabByTag("drinks");
		        break;
		      case R.id.TabSetting:
		    	  whichTab = "setting";
		    	  tabHost.setCurrentTabByTag("setting");
		        break;
		        
		    }
		}
	}
    

	@Override
	protected void onResume() {
		super.onResume();
		if(VODApp.wakelock != null)
			VODApp.wakelock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing a wake lock that is not held throws an exception, so release is guarded by
		// isHeld().
		if(VODApp.wakelock != null && VODApp.wakelock.isHeld())
			VODApp.wakelock.release();
	}
	
	private void changeButton(){
		rbSong.setBackgroundColor(getResources().getColor(R.color.transparent));
		rbOrder.setBackgroundColor(getResources().getColor(R.color.transparent));
		rbDrinks.setBackgroundColor(getResources().getColor(R.color.transparent));
		rbControl.setBackgroundColor(getResources().getColor(R.color.transparent));
		rbSetting.setBackgroundColor(getResources().getColor(R.color.transparent));
	}
}
