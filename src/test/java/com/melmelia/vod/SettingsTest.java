/*
 * Drives the setting screens under Robolectric against the server started by RoomTest, checking
 * what each click sends, saves in shared preferences and shows. A request that needs a licence is
 * first checked as sent with this phone's MAC. The test then reaches the code behind it in one of
 * two ways: it passes the reply to the activity's handler through Room.grant, or it runs the
 * update task itself against 127.0.0.1. Each test builds its own screens. The only state tests
 * share is Config's static fields, the preferences and the server's request log, which one test
 * reads by position.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melmelia.vod.activity.control.ControlActivity;
import com.melmelia.vod.activity.setting.SettingAboutActivity;
import com.melmelia.vod.activity.setting.SettingActivity;
import com.melmelia.vod.activity.setting.SettingBindActivity;
import com.melmelia.vod.activity.setting.SettingDisplayActivity;
import com.melmelia.vod.activity.setting.SettingFeedbackActivity;
import com.melmelia.vod.activity.setting.SettingLanguageActivity;
import com.melmelia.vod.activity.setting.SettingSkinActivity;
import com.melmelia.vod.activity.vod.SongActivity;
import com.melmelia.vod.activity.vod.VODActivity;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.dal.SingerDal;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.service.UpdateService;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.util.UpdateClass;
import com.melmelia.vod.util.UpdatePic;
import com.melmelia.vod.util.UpdateSinger;
import com.melmelia.vod.util.UpdateSong;
import com.melmelia.vod.web.UDPUtils;
import com.melmelia.vod.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The setting tab. Binding and updates are granted by the room's server by the phone's MAC and its
 * stand-in always refuses, so each is tried through the stand-in (the MAC dialog) and then from behind
 * that check, as PROTOCOL.md says.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RoomTest {

    /**
     * Read once per test; every licence request is expected to end with it after a '#'.
     */
    private String mac;

    @Before
    public void setUp() throws Exception {
        mac = Tools.getLocalMac(context);
        // The host's media player needs to know the beep to prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * setup() runs create, start and resume, so a screen built later reads the preferences as they
     * are then; the checks at 157 and 312 depend on this.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void bindByCode() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingBindRoomRela).performClick();
        SettingBindActivity bind = Room.follow(settings, SettingBindActivity.class);
        // The bind screen sends BIND_UI#OPEN on its own when it opens; the test waits until the
        // server has logged it before clicking.
        Room.waitFor(() -> server.log().contains("BIND_UI#OPEN"));
        bind.findViewById(R.id.bindBtn).performClick();
        // With the code field still empty, the click only shows a toast.
        assertEquals(context.getString(R.string.lab_setting_bind_null), ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.bindEdit)).setText("8866");
        bind.findViewById(R.id.bindBtn).performClick();
        // The request joins the typed code and the MAC with '#'.
        Room.refused("BIND_REQ#8866#" + mac);
        assertFalse(Config.IS_BIND);

        // Room.grant is given the activity, the name of its handler field, the message code -103
        // and a reply; a VOD#ERROR reply must open a dialog saying the code is not a room.
        Room.grant(bind, "handlerUdp", -103, "VOD#ERROR");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.lab_dialog_2code_notroom), message.getText().toString());

        // A BIND reply carries the server address and then a MAC. The address must land in
        // UDPUtils.C_SERVER and the MAC in code-config under code-mac, and the bind screen must
        // close with the success toast.
        Room.grant(bind, "handlerUdp", -103, "BIND#127.0.0.1#AA:BB:CC:DD:EE:FF");
        assertTrue(Config.IS_BIND);
        assertEquals("127.0.0.1", UDPUtils.C_SERVER);
        assertEquals("AA:BB:CC:DD:EE:FF", context.getSharedPreferences("code-config", 0).getString("code-mac", ""));
        assertEquals(context.getString(R.string.lab_dialog_2code_bindRoomSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        // A fresh settings screen is built because the label is read when the screen is set up.
        settings = settings();
        assertEquals(context.getString(R.string.lab_setting_unbind_room), ((TextView) settings.findViewById(R.id.bindText)).getText().toString());
    }

    @Test
    public void bindByScanningAQrCode() throws Exception {
        // Paused before its surface exists, the screen waits for the surface again when it resumes.
        SettingBindActivity bind = Robolectric.buildActivity(SettingBindActivity.class).setup().pause().resume().get();
        SurfaceView preview = bind.findViewById(R.id.preview_view);
        // Even after the pause and resume, exactly one surface callback must be registered.
        assertEquals(1, shadowOf(preview).getFakeSurfaceHolder().getCallbacks().size());
        SurfaceHolder holder = preview.getHolder();
        // The fake holder never creates a surface on its own, so each registered callback is told
        // here; this must open the camera read below.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // CameraManager keeps its camera in a private field named camera, so reflection reads it
        // from the instance CameraManager.get() returns.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        // 90 degrees: the preview is turned for a portrait screen.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // The frame below is sized from this preview size, so it matches whatever size the app
        // configured.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame of the preview (NV21: the luminance plane first) that shows the code's QR code.
        BitMatrix code = new QRCodeWriter().encode("5566", BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds width*height luminance bytes and then half as many chroma bytes; for example
        // 480x320 gives 153600 + 76800 = 230400 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luminance bytes are overwritten by the loop below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // These offsets centre the 200x200 code. With a width of 480, (480 - 200) / 2 =
                // 140, so frame column 140 is code column 0.
                int cx = x - (size.width - 200) / 2;
                int cy = y - (size.height - 200) / 2;
                // Pixels outside the code's square count as light and add to the code's white
                // margin.
                boolean dark = cx >= 0 && cy >= 0 && cx < 200 && cy < 200 && code.get(cx, cy);
                // Row-major index into the luminance plane: dark modules become 0 and all else
                // 255.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the app registered, as if the camera had
        // produced it. Decoding finishes later, hence the wait that follows.
        shadowOf(camera).invokePreviewCallback(frame);
        // The decoded text appears in txtResult, and then the same BIND_REQ goes out as for a
        // typed code.
        Room.waitFor(() -> ((TextView) bind.findViewById(R.id.txtResult)).getText().toString().contains("5566"));
        Room.refused("BIND_REQ#5566#" + mac);
    }

    @Test
    public void unbindingForgetsTheRoomAtTheNextStart() {
        // Room.bind is expected to set up the bound state before the screen is built, so the bind
        // row opens the unbind dialog instead of the bind screen.
        Room.bind(context);
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingBindRoomRela).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Config.IS_BIND);
        // Unbinding empties the stored address as well as the flag.
        assertEquals("", context.getSharedPreferences("code-config", 0).getString("code-ip", ""));
        assertEquals(context.getString(R.string.lab_setting_bind_room), ((TextView) settings.findViewById(R.id.bindText)).getText().toString());
        // Bound again to test the second way to unbind, from the control screen.
        Room.bind(context);
        assertTrue(Config.IS_BIND);

        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        control.findViewById(R.id.btn_normal_bind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", context.getSharedPreferences("code-config", 0).getString("code-ip", ""));
        // IS_BIND is cleared by hand so the splash decides from the preferences alone. With
        // code-ip empty it must not restore a binding, unlike
        // StartTest.laterStartRestoresTheStoredBinding.
        Config.IS_BIND = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The same 1100 ms StartTest lets pass for the splash to move on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertFalse(Config.IS_BIND);
    }

    @Test
    public void updatesOfSingersSongsAndClassesImportTheServersFiles() throws Exception {
        SettingActivity settings = settings();
        // Each row sends UPDATE_REQ with its kind: SONG, SINGER or CLASS.
        settings.findViewById(R.id.settingUpdateSongRela).performClick();
        Room.refused("UPDATE_REQ#SONG#" + mac);
        settings.findViewById(R.id.settingUpdateSingerRela).performClick();
        Room.refused("UPDATE_REQ#SINGER#" + mac);
        settings.findViewById(R.id.settingTypeRela).performClick();
        Room.refused("UPDATE_REQ#CLASS#" + mac);

        // The folder is still empty, so the server answers ERROR for singer.txt and the task must
        // show the no-data toast.
        new UpdateSinger(settings).execute("127.0.0.1");
        Room.waitForToast(context, R.string.lab_no_data_msg);

        Files.write(new File(folder.getRoot(), "song.txt").toPath(), Room.SONGS.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), "singer.txt").toPath(), Room.SINGERS.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), "class.txt").toPath(), Room.CLASSES.getBytes(StandardCharsets.UTF_8));
        // Each import waits for its completion toast before the next starts, so the log order
        // checked at 243 is fixed.
        new UpdateSong(settings).execute("127.0.0.1");
        Room.waitForToast(context, R.string.lab_setting_updating_songs_complete);
        new UpdateSinger(settings).execute("127.0.0.1");
        Room.waitForToast(context, R.string.lab_setting_updating_singer_complete);
        new UpdateClass(settings).execute("127.0.0.1");
        Room.waitForToast(context, R.string.lab_setting_updating_type_complete);

        SongActivity songs = Robolectric.buildActivity(SongActivity.class, new Intent(context, SongActivity.class).putExtra("id", 1)).setup().get();
        ListView list = songs.findViewById(R.id.song_list);
        Room.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Log entries 0-2 are the three UPDATE_REQ requests. After them come index 3, the failed
        // singer request, then index 4, song, index 5, singer, and index 6, class; each task asks
        // only for its own file.
        assertEquals(Arrays.asList("UPDATEFILE#singer.txt", "UPDATEFILE#song.txt", "UPDATEFILE#singer.txt", "UPDATEFILE#class.txt"),
                server.log().subList(3, 7));

        // Clearing before a reimport empties each table alone, after queries closed the connection.
        assertTrue(SongDal.ClearSongDBData(context));
        assertNull(new SongDal(context).getSongListNoWhere(false, 1, 20));
        // An empty keyword with the where clause "1 = 1" matches every row.
        assertEquals(3, new SingerDal(context).getSingerListByKewords("", "1 = 1", false).size());
        assertTrue(SingerDal.ClearSingerDBData(context));
        assertNull(new SingerDal(context).getSingerListByKewords("", "1 = 1", false));
    }

    @Test
    public void picturesAreUnpackedAndASongRowShowsItsSinger() throws Exception {
        // A width of 7 lets the asserts at 277-278 tell this picture from the default icon.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "resource.zip")))) {
            // The entry is named .jpg but holds PNG bytes. Its path inside the zip must survive
            // unpacking, as the check at 269 shows.
            zip.putNextEntry(new ZipEntry("resource/singer_name/邓丽君.jpg"));
            zip.write(png.toByteArray());
            zip.closeEntry();
        }
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingUpdatePicRela).performClick();
        Room.refused("UPDATE_REQ#RESOURCE#" + mac);
        // resource.zip is the only file in the folder, so this is the name UpdatePic has to ask
        // for.
        new UpdatePic(settings).execute("127.0.0.1");
        Room.waitForToast(context, R.string.lab_setting_updating_pic_complete);
        // Files are unpacked under melmelia/xlvod/images on external storage, keeping the zip's
        // own path.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "melmelia/xlvod/images/resource/singer_name/邓丽君.jpg").isFile());

        Room.loadCatalogue(context);
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, new Intent(context, SongActivity.class).putExtra("id", 1)).setup().get();
        ListView list = songs.findViewById(R.id.song_list);
        Room.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Row 1's singer has the unpacked picture. Row 3's singer has none and must fall back to
        // another bitmap, whose width is not 7.
        ImageView withPicture = list.getAdapter().getView(1, null, list).findViewById(R.id.singerIconImg);
        ImageView fallback = list.getAdapter().getView(3, null, list).findViewById(R.id.singerIconImg);
        assertEquals(7, ((BitmapDrawable) withPicture.getDrawable()).getBitmap().getWidth());
        assertTrue(((BitmapDrawable) fallback.getDrawable()).getBitmap().getWidth() != 7);
    }

    @Test
    public void skinChangesAtOnceAndIsKeptForEveryScreen() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingSkinRela).performClick();
        SettingSkinActivity skin = Room.follow(settings, SettingSkinActivity.class);
        // With no skin saved, F is the one ticked.
        assertEquals(View.VISIBLE, skin.findViewById(R.id.Skin_FImg).getVisibility());
        // Choosing C moves the tick to C and changes the body background at once, while F's own
        // swatch keeps skin6.
        skin.findViewById(R.id.Skin_C).performClick();
        assertEquals(View.VISIBLE, skin.findViewById(R.id.Skin_CImg).getVisibility());
        assertEquals(View.INVISIBLE, skin.findViewById(R.id.Skin_FImg).getVisibility());
        assertEquals(R.drawable.ok, shadowOf(((ImageView) skin.findViewById(R.id.Skin_CImg)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.skin6, shadowOf(skin.findViewById(R.id.Skin_F).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg3, shadowOf(skin.body.getBackground()).getCreatedFromResId());
        skin.findViewById(R.id.backBtn).performClick();
        // The choice is checked after leaving by the back button.
        assertEquals("SKIN_C", context.getSharedPreferences("Setting", 0).getString("skin", ""));
        settings.findViewById(R.id.settingSkinRela).performClick();
        // Reopening and going back without a choice must keep SKIN_C.
        Room.follow(settings, SettingSkinActivity.class).findViewById(R.id.backBtn).performClick();
        assertEquals("SKIN_C", context.getSharedPreferences("Setting", 0).getString("skin", ""));
        VODActivity vod = Robolectric.buildActivity(VODActivity.class).setup().get();
        // A different screen built later reads the saved skin, giving bg3.
        assertEquals(R.drawable.bg3, shadowOf(vod.body.getBackground()).getCreatedFromResId());
    }

    @Test
    public void sortChoiceIsShownAndSaved() {
        SettingActivity settings = settings();
        // With no sort saved, the label asks for a choice.
        assertEquals(context.getString(R.string.lab_setting_sort_click), ((TextView) settings.findViewById(R.id.sortText)).getText().toString());
        settings.findViewById(R.id.settingOrderRela).performClick();
        SettingDisplayActivity display = Room.follow(settings, SettingDisplayActivity.class);
        ListView list = display.findViewById(R.id.display_list);
        // Position 1 is DEFAULT. A null view is enough because only the position is checked here;
        // the choice saves and closes the screen.
        list.performItemClick(null, 1, 0);
        assertTrue(display.isFinishing());
        assertEquals("DEFAULT", context.getSharedPreferences("Setting", 0).getString("sort", ""));
        // Read from a fresh settings screen, since the label is set when the screen is built.
        assertEquals(context.getString(R.string.lab_setting_sort_default), ((TextView) settings().findViewById(R.id.sortText)).getText().toString());
        settings.findViewById(R.id.settingOrderRela).performClick();
        Room.follow(settings, SettingDisplayActivity.class).findViewById(R.id.backBtn).performClick();
        assertEquals("DEFAULT", context.getSharedPreferences("Setting", 0).getString("sort", ""));
    }

    @Test
    public void aboutShowsTheGuideAgainAndReturns() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingAboutRela).performClick();
        SettingAboutActivity about = Room.follow(settings, SettingAboutActivity.class);
        about.findViewById(R.id.settingGuideRela).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        // The extra 1 marks the guide as opened from About.
        assertEquals(1, intent.getIntExtra("isFromAbout", 0));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        guide.findViewById(R.id.entBtn).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void feedbackNeedsTextAndThenOpensMail() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingFeedBackRela).performClick();
        SettingFeedbackActivity feedback = Room.follow(settings, SettingFeedbackActivity.class);
        feedback.findViewById(R.id.submitBtn).performClick();
        assertEquals(context.getString(R.string.lab_setting_feedback_null_message), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("More songs, please");
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. The app must then toast public_error and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        feedback.findViewById(R.id.submitBtn).performClick();
        assertEquals(context.getString(R.string.public_error), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // With checking off, the intent is only recorded: a SENDTO that carries the typed text.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        feedback.findViewById(R.id.submitBtn).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("More songs, please", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void rateOpensTheStoreOrSaysThereIsNone() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingRateRela).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        // The store intent's data is exactly the app_market_url string.
        assertEquals(context.getString(R.string.app_market_url), market.getDataString());

        // With no store to resolve, the click must toast lab_setting_mark instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.settingRateRela).performClick();
        assertEquals(context.getString(R.string.lab_setting_mark), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageListsThreeAndSavesTheChoice() {
        SettingLanguageActivity language = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        ListView list = language.findViewById(R.id.display_list);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is ZH_TW.
        list.performItemClick(null, 2, 0);
        assertEquals("ZH_TW", context.getSharedPreferences("Setting", 0).getString("language", ""));
        language = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        // Going back on a new screen without a choice keeps the saved language.
        language.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("ZH_TW", context.getSharedPreferences("Setting", 0).getString("language", ""));
    }

    @Test
    public void updateServiceMarksTheUpdateOver() {
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        Room.waitFor(() -> "T".equals(context.getSharedPreferences("updateData", 0).getString("IsOver", "")));
    }
}
