/*
 * Checks what the splash screen opens and restores, and how the guide leaves. No server is
 * started, so setUp resets Config's static fields itself and points both server addresses at
 * 127.0.0.1. splashNext builds the splash and lets 1100 ms of main-looper time pass. It then
 * asserts that the splash closed and returns the intent the splash started. A first start is
 * recognised by ktv_first_time being absent from the default preferences.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RadioGroup;

import com.melmelia.vod.config.Config;
import com.melmelia.vod.web.UDPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Config.IS_BIND = false;
        Config.LIST_ACTIVITY.clear();
        // Set to loopback so any request the screens send stays on this machine.
        UDPUtils.B_SERVER = "127.0.0.1";
        UDPUtils.C_SERVER = "127.0.0.1";
    }

    private Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs every main-looper task posted for the next 1100 ms, including the splash's delayed
        // move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideThenMain() {
        Intent next = splashNext();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // A first start must write IsOver "F" and set ktv_first_time to false.
        assertEquals("F", context.getSharedPreferences("updateData", 0).getString("IsOver", ""));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ktv_first_time", true));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.myViewPager_MAct);
        // The pager has four pages and one indicator button for each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((RadioGroup) guide.findViewById(R.id.radioGroup_MAct)).getChildCount());
        ((Button) guide.findViewById(R.id.entBtn)).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongDragOnTheLastGuidePageLeavesOnce() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.myViewPager_MAct);
        // Jumps to the last page (index 3) without animation before the fake drag.
        pager.setCurrentItem(3, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-10);
        pager.endFakeDrag();
        // Touches go straight to the activity's listener: down at x 500, then moves to 380 and
        // 360, which are 120 and 140 px to the left.
        guide.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        guide.onTouch(pager, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 380, 100, 0));
        guide.onTouch(pager, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 360, 100, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Only one MainActivity start, even though both moves went left past the first.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void laterStartRestoresTheStoredBinding() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ktv_first_time", false).commit();
        // A stored address and MAC under code-config are what a later start restores from.
        context.getSharedPreferences("code-config", 0).edit().putString("code-ip", "127.0.0.1").putString("code-mac", "AA:BB").commit();
        // Emptied so the check at 474 shows the address came from the preferences.
        UDPUtils.C_SERVER = "";
        Intent next = splashNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Config.IS_BIND);
        // SCAN_MAC takes the stored code-mac.
        assertEquals("AA:BB", Config.SCAN_MAC);
        assertEquals("127.0.0.1", UDPUtils.C_SERVER);
    }

    @Test
    public void laterStartWithoutBindingStaysUnbound() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ktv_first_time", false).commit();
        Intent next = splashNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Config.IS_BIND);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity opens on the "song" tab.
        assertEquals("song", main.getTabHost().getCurrentTabTag());
    }
}
