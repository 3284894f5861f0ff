/*
 * Tests the main shell without a room server: the five tabs and their radio buttons, the back-key
 * quit dialog that closes every open screen, and the options menu. The binding flag, the
 * open-screen list and the server addresses are static, so each test resets them first and depends
 * on no other test. Quitting works through Config.LIST_ACTIVITY, which a screen joins when it is
 * set up and leaves when it is destroyed.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.melmelia.vod.activity.control.ControlActivity;
import com.melmelia.vod.activity.drink.DrinksActivity;
import com.melmelia.vod.activity.order.OrderActivity;
import com.melmelia.vod.activity.setting.SettingAboutActivity;
import com.melmelia.vod.activity.setting.SettingActivity;
import com.melmelia.vod.activity.vod.VODActivity;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.web.UDPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        Config.IS_BIND = false;
        Config.LIST_ACTIVITY.clear();
        // Both addresses point at this machine, so any request a screen sends while opening stays
        // local.
        UDPUtils.B_SERVER = "127.0.0.1";
        UDPUtils.C_SERVER = "127.0.0.1";
    }

    @Test
    public void mainBuildsFiveTabsAndSwitchesByRadioButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.getTabHost();
        // The song tab is current and its button checked as soon as the main screen opens.
        assertEquals("song", tabHost.getCurrentTabTag());
        assertTrue(((RadioButton) main.findViewById(R.id.TabSong)).isChecked());
        Class<?>[] expected = {VODActivity.class, OrderActivity.class, DrinksActivity.class, ControlActivity.class, SettingActivity.class};
        String[] tags = {"song", "order", "drinks", "control", "setting"};
        int[] buttons = {R.id.TabSong, R.id.TabOrder, R.id.TabDrinks, R.id.TabControl, R.id.TabSetting};
        // Song starts checked, so going from setting down to song makes every setChecked a real
        // change of the checked button, with song last.
        for (int i = 4; i >= 0; i--) {
            RadioButton button = main.findViewById(buttons[i]);
            button.setChecked(true);
            assertEquals(tags[i], tabHost.getCurrentTabTag());
            assertEquals(tags[i], main.whichTab);
            // Each tab's content is an intent for its screen's class, read from the tab spec by
            // its tag.
            Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(expected[i].getName(), content.getComponent().getClassName());
            assertNotNull(button.getBackground());
        }
        // The song tab's activity is started by its own intent and opens with its layout.
        Intent songIntent = new Intent(main, VODActivity.class);
        // Built from its own intent rather than through the tab host, the song screen must still
        // inflate its layout and give body a background.
        VODActivity vod = Robolectric.buildActivity(VODActivity.class, songIntent).setup().get();
        assertNotNull(vod.findViewById(R.id.songNameLinear));
        assertNotNull(vod.body.getBackground());
    }

    @Test
    public void backAsksToQuitAndOkClosesEveryScreen() {
        VODActivity vod = Robolectric.buildActivity(VODActivity.class).setup().get();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();

        vod.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes only the dialog; idling the main looper runs any posted work before vod is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vod.isFinishing());

        vod.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vod.isFinishing());
        assertTrue(about.isFinishing());

        // A destroyed screen leaves the list that the quit dialog finishes.
        ActivityController<SettingAboutActivity> closed = Robolectric.buildActivity(SettingAboutActivity.class).setup();
        assertTrue(Config.LIST_ACTIVITY.contains(closed.get()));
        closed.destroy();
        assertFalse(Config.LIST_ACTIVITY.contains(closed.get()));
    }

    @Test
    public void optionsMenuOpensAboutAndExitAsks() {
        VODActivity vod = Robolectric.buildActivity(VODActivity.class).setup().get();
        // A RoboMenu receives the inflated items so they can be looked up by id.
        Menu menu = new RoboMenu(vod);
        assertTrue(vod.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.menu_main_exit));
        assertNotNull(menu.findItem(R.id.menu_main_about));
        shadowOf(vod).clickMenuItem(R.id.menu_main_about);
        assertEquals(SettingAboutActivity.class.getName(), shadowOf(vod).getNextStartedActivity().getComponent().getClassName());
        // Exit does not finish the screen at once; it shows a dialog.
        shadowOf(vod).clickMenuItem(R.id.menu_main_exit);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
