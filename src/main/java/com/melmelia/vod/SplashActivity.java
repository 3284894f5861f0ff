/*
 * Startup screen that stores the screen size and tablet status in Config. After one second it
 * opens the guide on first launch, or the main screen otherwise. The first-run flag lives in the
 * default shared preferences; on the first run the flag is cleared and an updateData entry is
 * reset before leaving. Before the main screen opens, a saved server address and hardware address
 * are copied into Config and UDPUtils, so later screens start in the bound state.
 */
package com.melmelia.vod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.RelativeLayout;

import com.melmelia.vod.config.Config;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPUtils;

public class SplashActivity extends BaseActivity {

    private SharedPreferences sprefs;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before any content is set, so this comes before
        // setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        RelativeLayout lauch = (RelativeLayout) findViewById(R.id.lauch);

        context = getApplicationContext();

        checkSkin = false;// 启动屏不需要判断皮肤

        // 获取屏幕高度
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        Config.heightPixels = displaysMetrics.heightPixels;
        Config.widthPixels = displaysMetrics.widthPixels;
        // GuideActivity reads IS_PAD to choose tablet pictures, so it is set here before either
        // redirect.
        Config.IS_PAD = Tools.isPad(SplashActivity.this);

        if (Config.IS_PAD) {
            lauch.setBackgroundResource(R.drawable.wt_tablet_launch);
        }

        // Replaces the Setting preferences that BaseActivity assigned, so this screen's resume
        // reads skin and the related values from the default preferences instead.
        sprefs = prefs = PreferenceManager.getDefaultSharedPreferences(this);
        context = this;
        final boolean firstTime = sprefs.getBoolean("ktv_first_time", true);

        // 延迟一秒进入页面
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (firstTime) {
                    SharedPreferences sp = context.getSharedPreferences("updateData", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("IsOver", "F");
                    // commit() writes synchronously, so the value is stored before this activity
                    // finishes.
                    editor.commit();
                    SharedPreferences.Editor pEdit = sprefs.edit();
                    pEdit.putBoolean("ktv_first_time", false);
                    pEdit.commit();
                    RedirectGuideActivity();
                } else {
                    RedirectMainActivity();
                }
            }
        }, 1000);
    }

    /**
     * 跳转到欢迎界面
     */
    private void RedirectGuideActivity() {
        Intent i = new Intent();
        i.setClass(SplashActivity.this, GuideActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * 跳转到主界面
     */
    private void RedirectMainActivity() {
        SharedPreferences spf = context.getSharedPreferences("code-config", 0);
        String ip = spf.getString("code-ip", "");
        String mac = spf.getString("code-mac", "");

        // The bound state is restored only when both saved values are non-empty. Otherwise Config
        // keeps whatever values it already holds.
        if (ip != null && !ip.equals("") && mac != null && !mac.equals("")) {
            Config.SCAN_IP = ip;
            Config.SCAN_MAC = mac;
            UDPUtils.C_SERVER = ip;
            Config.IS_BIND = true;
        }
        Intent i = new Intent();
        i.setClass(SplashActivity.this, MainActivity.class);
        // Finishing after starting the next screen keeps the splash off the back stack.
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
