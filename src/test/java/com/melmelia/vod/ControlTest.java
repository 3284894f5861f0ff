/*
 * Checks that every button on the control screen sends its command to the room server and shows
 * its own result toast. Each test starts from a bound app and a freshly built ControlActivity. The
 * press helper switches layouts through the radio buttons, clicks a button, waits for the toast
 * and then reads the newest entry of the server's request log. The other tests cover requests sent
 * at the same moment, a server that never replies, the blessing box and an unbound app.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import com.melmelia.vod.activity.control.ControlActivity;
import com.melmelia.vod.activity.setting.SettingBindActivity;
import com.melmelia.vod.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** The control tab: each of the six layouts, its buttons and what reaches the room. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest extends RoomTest {

    private ControlActivity activity;

    @Before
    public void setUp() throws Exception {
        // Binding comes before the activity is built, so the screen opens in a bound app; the
        // unbound test clears the flag and rebuilds the screen itself.
        Room.bind(context);
        activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
    }

    /**
     * A tab of 0 keeps the layout already shown. Waiting for the success toast means the reply has
     * come back, so the last logged request is this press's command, as long as presses run one
     * after another.
     */
    private void press(int tab, int button, String command, int success) {
        if (tab != 0) {
            ((RadioButton) activity.findViewById(tab)).setChecked(true);
        }
        activity.findViewById(button).performClick();
        Room.waitForToast(context, success);
        assertEquals(command, server.log().get(server.log().size() - 1));
    }

    @Test
    public void everyLayoutSendsItsCommandsAndShowsTheirResult() {
        press(0, R.id.nextLinear, "PLAYER#NEXT", R.string.control_con_next_success);
        press(0, R.id.pauseLinear, "PLAYER#PLAY_PAUSE", R.string.control_con_play_pause_success);
        press(0, R.id.replayLinear, "PLAYER#REPLAY", R.string.control_con_replay_success);
        press(0, R.id.orginalLinear, "PLAYER#KARAOKE", R.string.control_con_org_success);
        press(0, R.id.hyLinear, "PLAYER#VIDEO", R.string.control_con_record_hy_success);
        press(0, R.id.muteLinear, "PLAYER#MUTE", R.string.control_con_mute_success);
        // Checking a radio button swaps the visible layout; the presses after it pass 0 and reuse
        // that layout, so their order matters.
        press(R.id.atmosphereBtn, R.id.applauseLinear, "AMBI#HC1", R.string.control_con_gz_success);
        press(0, R.id.cheerLinear, "AMBI#HC2", R.string.control_con_hc_success);
        press(0, R.id.whistleLinear, "AMBI#DC1", R.string.control_con_ks_success);
        press(0, R.id.catcallLinear, "AMBI#DC2", R.string.control_con_dc_success);
        press(R.id.recordBtn, R.id.recordStartLinear, "RECORD#START", R.string.control_con_record_start_success);
        press(0, R.id.recrodStopLinear, "RECORD#STOP", R.string.control_con_record_stop_success);
        press(R.id.amplifierBtn, R.id.risingtoneLinear, "CTRL#TONE+", R.string.control_con_sd_success);
        press(0, R.id.fullingtoneLinear, "CTRL#TONE-", R.string.control_con_jd_success);
        press(0, R.id.toneLinear, "CTRL#TONE=", R.string.control_con_mic_org_success);
        press(R.id.lightBtn, R.id.light1Linear, "CTRL#LIGHT1", R.string.control_con_light1_success);
        press(0, R.id.light4Linear, "CTRL#LIGHT4", R.string.control_con_light4_success);
        press(R.id.callBtn, R.id.callWaiterLinear, "CALL#01", R.string.control_con_waiter_success);
        press(0, R.id.callDrinkLinear, "CALL#02", R.string.control_con_drink_success);
        press(0, R.id.callPayLinear, "CALL#03", R.string.control_con_pay_success);
        press(0, R.id.callClearLinear, "CALL#04", R.string.control_con_clear_success);
        press(0, R.id.callYxLinear, "CALL#05", R.string.control_con_yx_success);
        press(0, R.id.callOrderLinear, "CALL#06", R.string.control_con_dgwh_success);
        // Going back to the play layout shows that a layout can be shown again after the others.
        press(R.id.playControlBtn, R.id.nextLinear, "PLAYER#NEXT", R.string.control_con_next_success);
    }

    @Test
    public void volumeAndMicCommandsReachTheRoom() {
        // These clicks wait for no toast, so all six requests are in flight together.
        activity.findViewById(R.id.loestvolLinear).performClick();
        activity.findViewById(R.id.fullvolLinear).performClick();
        ((RadioButton) activity.findViewById(R.id.amplifierBtn)).setChecked(true);
        activity.findViewById(R.id.musicMinusLinear).performClick();
        activity.findViewById(R.id.musicPlusLinear).performClick();
        activity.findViewById(R.id.micMinusLinear).performClick();
        activity.findViewById(R.id.micPlusLinear).performClick();
        // Six distinct expected commands plus a log of exactly six entries means each command was
        // sent once.
        Room.waitFor(() -> server.log().size() == 6);
        // Each command goes out on its own thread, so they may arrive in any order.
        assertEquals(new HashSet<>(Arrays.asList("PLAYER#VOL-", "PLAYER#VOL+", "CTRL#MUSIC-", "CTRL#MUSIC+", "CTRL#MIC-", "CTRL#MIC+")),
                new HashSet<>(server.log()));
    }

    @Test
    public void noReplyShowsTheFailure() {
        // With the server stopped no reply comes, so the click must end in the failure toast
        // rather than the success one.
        Room.stop();
        activity.findViewById(R.id.nextLinear).performClick();
        Room.waitForToast(context, R.string.control_con_next_failed);
    }

    @Test
    public void blessingGoesOutAsUtf8AndClearsTheBox() {
        EditText bless = activity.findViewById(R.id.blessEdit);
        // An empty box only shows a prompt and sends nothing.
        activity.findViewById(R.id.sendBlessBtn).performClick();
        assertEquals(context.getString(R.string.control_bless_message), ShadowToast.getTextOfLatestToast());
        assertTrue(server.log().isEmpty());

        // Focus goes to the box before the text is set, as it would when typing into it.
        shadowOf(activity).setCurrentFocus(bless);
        bless.setText("生日快乐");
        activity.findViewById(R.id.sendBlessBtn).performClick();
        Room.waitForToast(context, R.string.control_bless_success);
        // The typed text follows BLESS#UTF8# unchanged, and the box is emptied once the send
        // succeeds.
        assertEquals("BLESS#UTF8#生日快乐", server.log().get(0));
        assertEquals("", bless.getText().toString());
    }

    @Test
    public void unboundSendsNothingAndTheBindButtonOpensBinding() {
        Config.IS_BIND = false;
        // The screen is rebuilt after clearing the flag; a click must then show the not-bound
        // toast and leave the log empty.
        activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        activity.findViewById(R.id.nextLinear).performClick();
        assertEquals(context.getString(R.string.com_btn_notbind), ShadowToast.getTextOfLatestToast());
        assertTrue(server.log().isEmpty());
        activity.findViewById(R.id.btn_normal_bind).performClick();
        assertEquals(SettingBindActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
