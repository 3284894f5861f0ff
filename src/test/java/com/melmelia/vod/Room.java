/*
 * Shared test support. It starts and stops the room server on loopback, stores a binding that the
 * splash screen restores, and writes a small song, singer and class catalogue that the app's DAL
 * classes import. It also drives Robolectric's main looper while background threads work. refused
 * and grant let a screen that needs a MAC grant be checked up to the refusal dialog and then past
 * it. Tests call bind before opening a bound screen and loadCatalogue before screens that look up
 * songs.
 */
package com.melmelia.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.melmelia.vod.config.Config;
import com.melmelia.vod.dal.SingerDal;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.dal.TypeDal;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPUtils;

import room.RoomServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support: the room's stand-in, a bound app and a small catalogue imported by the app's own code. */
final class Room {

    /**
     * Rows are |-separated in header order; 1001, 1002 and 1003 are the ids the order tests queue.
     */
    static final String SONGS = "SONG_ID|SONG_NAME|SINGER_NAME|LANGUAGE|CLASS|SPELL|WORD_COUNT|STROKES|IS_NEW|VERSION|KARAOKE|VOLUME|CLICK|FLAG1\n"
            + "1001|月亮代表我的心|邓丽君|1|1|YLDBWDX|7|0|0|0|0|0|a|0\n"
            + "1002|甜蜜蜜|邓丽君|1|2|TMM|3|0|1|0|0|0|64|0\n"
            + "1003|Hello|Adele|2|3|HELLO|1|0|1|0|0|0|0|0\n";
    static final String SINGERS = "SINGER_ID|NAME|GENRES|AREA|PY|WORDS|CLICKS\n"
            + "1|邓丽君|2|1|DLJ|0|5\n"
            + "2|Adele|2|2|ADELE|0|3\n"
            + "3|5566|1|1|5566|0|1\n";
    /**
     * Each [..._CLASS=] section has its own header line followed by its rows.
     */
    static final String CLASSES = "[LANGUAGE_CLASS=]\nID|NAME|VALUE\n1|国语|1\n2|英语|2\n"
            + "[SONG_CLASS=]\nID|NAME|VALUE\n1|情歌|1\n2|民歌|2\n"
            + "[POP_CLASS=]\nID|NAME|FLAG|VALUE1|VALUE2\n1|总排行|0|0|0\n"
            + "[NEW_CLASS=]\nID|NAME|FLAG|VALUE1|VALUE2\n1|新歌|0|0|0\n"
            + "[MOVIE_CLASS=]\nID|NAME|VALUE\n1|电影|1\n"
            + "[SINGER_CLASS=]\nID|NAME|CLSID|REGID\n1|全部歌手|0|0\n2|港台女歌手|2|1\n";

    /**
     * Static, so every test and helper shares the one running server; stop clears it.
     */
    static RoomServer server;

    private Room() {
    }

    /** Starts the stand-in on this machine and points the app's servers at it. */
    static RoomServer start(File folder) throws IOException {
        // Both addresses are set before the server starts, so the app's requests go to the server
        // on this machine.
        UDPUtils.B_SERVER = "127.0.0.1";
        UDPUtils.C_SERVER = "127.0.0.1";
        server = new RoomServer(folder).start();
        return server;
    }

    static void stop() {
        if (server != null) {
            server.stop();
            // Clearing the field makes a second stop do nothing.
            server = null;
        }
    }

    /** A later start with a stored binding: SplashActivity restores it. */
    static void bind(Context context) {
        // The flag is cleared first so the binding comes from the stored preferences: not a first
        // run, with the IP and MAC that the drinks bill request carries. Idling 1100 ms of looper
        // time runs posted work due within that span before returning.
        Config.IS_BIND = false;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ktv_first_time", false).commit();
        context.getSharedPreferences("code-config", 0).edit().putString("code-ip", "127.0.0.1").putString("code-mac", "00:11:22:33:44:55").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Writes song.txt, singer.txt and class.txt where the app downloads them and imports them as the app does. */
    static void loadCatalogue(Context context) throws Exception {
        loadCatalogue(context, 0);
    }

    /** The same catalogue with more songs ("Song n", no clicks) for paging. */
    static void loadCatalogue(Context context, int extraSongs) throws Exception {
        StringBuilder songs = new StringBuilder(SONGS);
        for (int n = 1; n <= extraSongs; n++) {
            // Extra rows take ids from 2001 upward; with extraSongs 2 they are 2001 Song 1 and
            // 2002 Song 2, both by Band.
            songs.append(2000 + n).append("|Song ").append(n).append("|Band|1|1|SONG|2|0|0|0|0|0|0|0\n");
        }
        loadCatalogue(context, songs.toString(), SINGERS);
    }

    /** The catalogue with the given song and singer rows. */
    static void loadCatalogue(Context context, String songs, String singers) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Config.TEMP_DB_PATH);
        // mkdirs comes first because Files.write does not create missing folders.
        dir.mkdirs();
        Files.write(new File(dir, "song.txt").toPath(), songs.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "singer.txt").toPath(), singers.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "class.txt").toPath(), CLASSES.getBytes(StandardCharsets.UTF_8));
        // The importers are given a handler on the main looper; the idle after them delivers
        // whatever they posted to it.
        Handler handler = new Handler(Looper.getMainLooper());
        new SongDal(context).InsertSongDBDataFromSQLFile(context, handler);
        new SingerDal(context).InsertSingerDBDataFromSQLFile(context, handler);
        new TypeDal(context).InsertSingerDBDataFromSQLFile(context, handler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's requests and tasks run on their own threads. */
    static void waitFor(BooleanSupplier condition) {
        // Gives a 10 s deadline. Each round advances the main looper by 20 ms of its clock and
        // sleeps 20 ms of real time so request threads can progress. A timeout or an interruption
        // fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen that the last click on the given screen started. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // once; building from that same intent keeps its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the request and the stand-in's licence refusal, which opens the dialog that shows this phone's MAC. */
    static void refused(String request) {
        Context context = RuntimeEnvironment.getApplication();
        // The dialog text is the MAC message followed directly by this phone's MAC.
        String expected = context.getString(R.string.mac_dialog_message) + Tools.getLocalMac(context);
        waitFor(() -> server.log().contains(request));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && expected.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // Dismissing makes isShowing false, so the next refused call waits for a new dialog rather
        // than matching this one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Hands a granted reply to the screen's handler as VODThread hands it (what = -opcode, obj = reply). */
    static void grant(Activity activity, String handler, int what, String reply) throws Exception {
        // getDeclaredField looks only at the activity's own class, so the handler field must be
        // declared there.
        Field field = activity.getClass().getDeclaredField(handler);
        field.setAccessible(true);
        ((Handler) field.get(activity)).obtainMessage(what, reply).sendToTarget();
        // Idling runs handleMessage before returning, so the caller can check the screen at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(Context context, int text) {
        String expected = context.getString(text);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
